/*
 * Checks that a barcode read reaches the app by each route: a Unitech broadcast and a camera
 * result each search the task list for WO-1004, and a Honeywell read of a configuration code sets
 * the server address and the user. Each test first sets up the device through Robolectric shadows
 * of the package or activity manager, before the app picks its scan API, and the harness is
 * stopped afterwards.
 */
package com.zallevia.touch.android.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.honeywell.aidc.BarcodeReader;
import com.zallevia.touch.android.AppHarness;
import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.activity.IdentificationActivity;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Scanning: with a built-in scanner (Q1), with the camera through the ZXing app (Q2). */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    /**
     * Each test sets this first, since stop uses it.
     */
    private AppHarness app;

    @After
    public void stop() throws Exception {
        app.stop();
    }

    /** The list holds WO-1004 alone, once its search ran. */
    private void listSearchedFor1004() {
        // Polls the screen until WO-1004 shows and WO-1005 does not, as the search result may not
        // be there right after the read.
        app.until("the list searched", () -> app.screen().contains("(WO-1004)") && !app.screen().contains("(WO-1005)"));
    }

    @Test
    public void unitechScannerReadSearchesTheList() throws Exception {
        // The device's Unitech scan service answers its start broadcast.
        ResolveInfo scanService = new ResolveInfo();
        scanService.activityInfo = new ActivityInfo();
        scanService.activityInfo.packageName = "com.unitech.scanservice";
        scanService.activityInfo.name = "ScanService";
        // The resolve info is registered before login, because the scan API is expected to be
        // UNITECH right after it.
        shadowOf(AppHarness.app().getPackageManager()).addResolveInfoForIntent(new Intent(UnitechScanBroadcastReceiver.START_SERVICE_ACTION), scanService);
        app = AppHarness.loggedIn("tech1", "tech1pass");
        assertEquals(ScanAPIType.UNITECH, ((com.zallevia.touch.android.TouchApplication) AppHarness.app()).getScanAPI());

        // The read arrives as a broadcast carrying the code in its text extra.
        app.current().sendBroadcast(new Intent("unitech.scanservice.data").putExtra("text", "WO-1004"));
        listSearchedFor1004();
    }

    @Test
    public void honeywellScannerReadConfiguresTheServer() throws Exception {
        app = AppHarness.start();
        ActivityManager.RunningServiceInfo dataCollection = new ActivityManager.RunningServiceInfo();
        // A running service in the intermec package is faked, then onCreate is called again so the
        // app looks for its scanner with that service present.
        dataCollection.service = new ComponentName("com.intermec.datacollectionservice", HoneywellServiceBinder.START_SERVICE_ACTION);
        shadowOf((ActivityManager) AppHarness.app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(dataCollection));
        // The app's process starts on this device.
        AppHarness.app().onCreate();
        app.launch();
        // Repeats the scan of tech1's configuration code until it returns true; after that the
        // identification screen opens, with the server's sync URL and tech1 saved in Prefs.
        app.until("the scanner claimed", () -> BarcodeReader.scan(app.server.configCode("tech1")));
        app.waitFor(IdentificationActivity.class);
        assertEquals(app.server.syncUrl(), Prefs.syncServerURL());
        assertEquals("tech1", Prefs.userLogin());
    }

    @Test
    public void cameraScanThroughZxingSearchesTheList() throws Exception {
        app = AppHarness.loggedIn("tech1", "tech1pass");
        app.menu(R.id.search_menuitem);
        // The QR icon in the search hands off to the ZXing app, and scanResult returns WO-1004 as
        // its answer.
        app.click(R.id.white_qr_code_icon);
        app.scanResult("WO-1004");
        listSearchedFor1004();
        // app.outside must be empty after the camera scan, and its contents are printed if it is
        // not.
        assertTrue(app.outside.toString(), app.outside.isEmpty());
    }
}
