/*
 * Each test sends server objects through push and checks what they leave in Prefs or in the tables
 * the DAOs read. Configuration and Label objects change settings. Conflict, Actor and Item objects
 * become rows, which later pushes can update or delete by id.
 */
package com.zallevia.touch.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.dao.ActionDAO;
import com.zallevia.touch.android.dao.ActorDAO;
import com.zallevia.touch.android.dao.ConflictDAO;
import com.zallevia.touch.android.dao.ItemDAO;
import com.zallevia.touch.android.utils.database.DataBaseHelper;
import com.zallevia.touch.dto.CARLDTO;
import com.zallevia.touch.dto.EntityType;
import com.zallevia.touch.dto.JSONUtils;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Server messages applied as SyncServiceThread.onMessage applies them: each typed object of the
 * array is rebuilt by JSONUtils and performed by ActionDAO. Only the writable database is used:
 * DataBaseHelper's helpers are static and keep the data folder of the test that opened them.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerPushTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * targetKeys is pasted in raw between the braces, so it must be valid JSON key-value pairs
	 * with escaped quotes; push("Label", "CreateAction", "\"name\":\"app_name\"") yields
	 * [{"class":"action.CreateAction","targetObject":{"class":"Label","name":"app_name"}}]. Unlike
	 * the harness server's messages, these actions carry no id.
	 */
	private void push(String targetClass, String action, String targetKeys) throws Exception {
		String message = "[{\"class\":\"action." + action + "\",\"targetObject\":{\"class\":\"" + targetClass + "\"," + targetKeys + "}}]";
		for (CARLDTO object : JSONUtils.fromJSONArray(new JSONArray(message))) {
			// Each decoded object is cast to Action, so the array may hold only actions.
			ActionDAO.performAction(DataBaseHelper.getWritableDatabase(context), context, (Action) object);
		}
	}

	@Test
	public void configurationReachesPrefsAndAbsentKeysKeepTheirValue() throws Exception {
		push("Configuration", "CreateAction", "\"horizon\":7,\"keepAliveTimeout\":15000,\"taskOccupationMode\":\"HYBRID\","
				+ "\"defaultActionType\":\"CUR\",\"photoWidth\":800,\"autoSyncEnabled\":false");
		assertEquals(7, Prefs.horizon());
		assertEquals(15000, Prefs.keepAliveTimeout());
		assertEquals("HYBRID", Prefs.taskOccupationMode());
		assertEquals("CUR", Prefs.defaultActionTypeCode());
		assertEquals(Integer.valueOf(800), Prefs.photoWidth());
		// The server's autoSyncEnabled sets the initial value, which is what
		// initialAutoSyncEnabled reads back.
		assertFalse(Prefs.initialAutoSyncEnabled());

		// A second Configuration carrying only horizon changes horizon; keepAliveTimeout and
		// defaultActionTypeCode keep their values, but photoWidth does not.
		push("Configuration", "CreateAction", "\"horizon\":14");
		assertEquals(14, Prefs.horizon());
		assertEquals(15000, Prefs.keepAliveTimeout());
		assertEquals("CUR", Prefs.defaultActionTypeCode());
		// A missing photo width means no limit.
		assertNull(Prefs.photoWidth());
	}

	@Test
	public void labelReplacesTheResourceString() throws Exception {
		push("Label", "CreateAction", "\"name\":\"app_name\",\"value\":\"Field app\"");
		assertEquals("Field app", Prefs.label(R.string.app_name));
	}

	@Test
	public void inventoryLineConflictIsFoundAsItsAdapterLooksItUpAndIsDeletedByTheServer() throws Exception {
		// The conflict is recorded on inventory PI1, with the line id PIL1 as attributeId, so it
		// is looked up by PI1 and PREPAREDINVENTORY.
		push("Conflict", "CreateAction", "\"id\":\"CF1\",\"version\":1,\"entity\":\"preparedInventory\",\"entityId\":\"PI1\","
				+ "\"attribute\":\"collectedQuantity\",\"attributeId\":\"PIL1\",\"reason\":\"Counted twice\"");
		List<Conflict> conflicts = ConflictDAO.findEntityConflicts(DataBaseHelper.getWritableDatabase(context), "PI1",
				EntityType.PREPAREDINVENTORY);
		assertEquals(1, conflicts.size());
		assertEquals("PIL1", conflicts.get(0).attributeId);
		assertEquals("Counted twice", conflicts.get(0).reason);

		// The DeleteAction needs only the conflict's id.
		push("Conflict", "DeleteAction", "\"id\":\"CF1\"");
		assertTrue(ConflictDAO.findEntityConflicts(DataBaseHelper.getWritableDatabase(context), "PI1",
				EntityType.PREPAREDINVENTORY).isEmpty());
	}

	/** An actor the server creates is stored, and its update keeps the new name. */
	@Test
	public void actorIsStoredAndUpdatedWithTheNewName() throws Exception {
		push("Actor", "CreateAction", "\"id\":\"ACT9\",\"code\":\"TECH9\",\"fullName\":\"Ann Old\"");
		push("Actor", "UpdateAction", "\"id\":\"ACT9\",\"code\":\"TECH9\",\"fullName\":\"Ann New\"");
		// Both pushes share id ACT9, so the lookup returns the name from the update.
		assertEquals("Ann New", ActorDAO.getActorById(DataBaseHelper.getWritableDatabase(context), "ACT9").fullName);
	}

	/** An item the server creates keeps its quantity mode, apart from its decimals. */
	@Test
	public void itemKeepsItsQuantityModeApartFromItsDecimals() throws Exception {
		push("Item", "CreateAction", "\"id\":\"IT9\",\"code\":\"NUT-M6\",\"decimal\":2,\"modeQty\":1");
		// decimal 2 and modeQty 1 are separate keys; modeQty still reads 1.
		assertEquals(1, ItemDAO.getItemByCode(DataBaseHelper.getWritableDatabase(context), "NUT-M6").modeQty);
	}
}
