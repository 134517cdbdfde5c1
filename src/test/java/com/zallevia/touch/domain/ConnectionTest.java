/*
 * Checks the password that ConnectAction puts in its details for each crypt method. Also checks
 * that performing the server's ConnectAction answer writes the salt, crypt method, user code and
 * description into Prefs and leaves the actor id alone. Both tests use the Prefs of the
 * Robolectric application.
 */
package com.zallevia.touch.domain;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.domain.action.ConnectAction;
import com.zallevia.touch.dto.JSONUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * The connection payload the device sends first on the sync socket, and the server's answer to it.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * The crypt method is set before the ConnectAction is built, so each call sets it and then
	 * builds a new action.
	 */
	private String sentPassword(String cryptMethod) throws Exception {
		Prefs.setUserCryptMethod(cryptMethod);
		return new ConnectAction(context, "socket-1").details.getString("password");
	}

	private static String digest(String algorithm, String text) throws Exception {
		byte[] hash = MessageDigest.getInstance(algorithm).digest(text.getBytes("UTF-8"));
		// Hex of the hash padded to two digits per byte: MD5 gives 16 bytes, so the format is
		// %032x, and leading zero bytes stay as 00.
		return String.format("%0" + hash.length * 2 + "x", new BigInteger(1, hash));
	}

	@Test
	public void passwordIsHashedWithTheStoredCryptMethodAndSalt() throws Exception {
		Prefs.setUserLogin("tech1");
		Prefs.setUserPassword("tech1pass");
		Prefs.setUserSalt("NaCl-1");
		// The salt goes before the password. A null or blank crypt method falls back to MD5,
		// SHA-256 is used when named, and NONE sends the password as typed.
		assertEquals(digest("MD5", "NaCl-1tech1pass"), sentPassword(null));
		assertEquals(digest("MD5", "NaCl-1tech1pass"), sentPassword(" "));
		assertEquals(digest("SHA-256", "NaCl-1tech1pass"), sentPassword("SHA-256"));
		assertEquals("tech1pass", sentPassword("NONE"));
	}

	@Test
	public void serverAnswerIsStoredAndAbsentKeysKeepTheirValue() throws Exception {
		Prefs.setActorId("ACT1");
		Action answer = (Action) JSONUtils.fromJSONObject(new JSONObject("{\"class\":\"action.ConnectAction\",\"details\":"
				+ "{\"salt\":\"NaCl-2\",\"cryptMethod\":\"SHA-256\",\"userCode\":\"TECH2\",\"userDescription\":\"Tina Tech\"}}"));
		answer.perform(null, context);
		assertEquals("NaCl-2", Prefs.userSalt());
		assertEquals("SHA-256", Prefs.userCryptMethod());
		assertEquals("TECH2", Prefs.userCode());
		assertEquals("Tina Tech", Prefs.userDescription());
		// The answer has no actorId key, so the earlier ACT1 stays.
		assertEquals("ACT1", Prefs.actorId());
	}
}
