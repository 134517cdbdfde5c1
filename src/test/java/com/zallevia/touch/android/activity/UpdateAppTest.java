/*
 * Robolectric tests of the app update flow, driven through AppHarness. In one test a server push
 * offers a new version, and in the other a login that the server no longer serves offers a major
 * update. After the offer is accepted, each test checks the toast, the screen that follows and
 * what is left on the device. Each test builds its own harness in app, and stop() ends it after
 * every test.
 */
package com.zallevia.touch.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zallevia.touch.android.AppHarness;
import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Updating the app (A13): the update screen, the download and the signature check. */
@RunWith(RobolectricTestRunner.class)
public class UpdateAppTest {

    /**
     * Assigned at the start of each test and read by stop() after it.
     */
    private AppHarness app;

    @After
    public void stop() throws Exception {
        app.stop();
    }

    /** An APK of the app's package that no one signed. */
    private static byte[] unsignedApk() throws Exception {
        // The archive holds a single manifest entry naming the app's package and has no signature
        // entries.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write("<manifest package=\"com.zallevia.touch.android\"/>".getBytes());
        }
        // The bytes are read only after the try block has closed the ZipOutputStream, because
        // closing it writes the zip's central directory; bytes taken before that would not form a
        // complete archive.
        return bytes.toByteArray();
    }

    @Test
    public void pushedUpdateIsDownloadedButRefusedWhenNotSignedLikeTheApp() throws Exception {
        app = AppHarness.loggedIn("tech1", "tech1pass");
        app.server.setApk(unsignedApk());
        // The push is written in single-quoted JSON, which org.json's parser accepts. It asks for
        // version 5.1.0, the same text substituted into the offer label on the next line.
        app.server.push(new JSONArray("[{'class':'action.ActionUpdateApk','details':{'newVersionApk':'5.1.0','deviceInit':false}}]"));
        // The offer label carries a {0} placeholder, and the version replaces it so that the
        // screen match is exact.
        String offer = Prefs.label(R.string.prefs_touch_update_notif).replace("{0}", "5.1.0");
        app.until("the update offered", () -> app.screen().contains(offer));
        app.tap(Prefs.label(R.string.ok));
        app.waitFor(TasksListActivity.class);
        // After the offer is accepted, the flow lands on the tasks list with the update error
        // toast. No CARLTouch.apk is left in the app's files dir, and the harness's outside list
        // stays empty; the assertion message prints that list if it is not empty.
        assertEquals(Prefs.label(R.string.prefs_touch_update_error), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(AppHarness.app().getFilesDir(), "CARLTouch.apk").exists());
        assertTrue(app.outside.toString(), app.outside.isEmpty());
    }

    @Test
    public void obsoleteVersionAtLoginOffersTheMajorUpdate() throws Exception {
        app = AppHarness.start();
        app.launch();
        app.click(R.id.scan_btn);
        app.scanResult(app.server.configCode("tech1"));
        // The server moved on: the login of this version is gone, and there is no APK yet.
        app.server.retire("/touch/connection");
        app.logIn("tech1", "tech1pass");
        app.until("the major update offered", () -> app.screen().contains(Prefs.label(R.string.prefs_touch_update_major)));
        app.tap(Prefs.label(R.string.prefs_touch_update_major_button));
        // With no APK on the server, accepting the major update returns to the login screen. The
        // error toast is waited for there, and the login screen must still show the
        // obsolete-version text.
        app.waitFor(IdentificationActivity.class);
        app.until("the update error", () -> Prefs.label(R.string.prefs_touch_update_error).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(app.screen(), app.screen().contains(Prefs.label(R.string.obsolete_app_version)));
    }
}
