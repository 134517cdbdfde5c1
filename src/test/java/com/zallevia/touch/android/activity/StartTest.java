/*
 * Checks, under Robolectric, which screen the app's launch lands on for a given set of stored
 * preferences. Each test gets its own AppHarness from startServer, and stop ends it after the
 * test, so harness state does not carry from one test to the next. Within a test, preferences are
 * changed and endProcess is called before each new launch.
 */
package com.zallevia.touch.android.activity;

import static org.junit.Assert.assertTrue;

import com.zallevia.touch.android.AppHarness;
import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's start (issue 6): MainActivity routes to the screen the stored state calls for. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private AppHarness app;

    @Before
    public void startServer() throws Exception {
        // Nothing is stored before the first launch, so freshInstallShowsConfigScan sees the app
        // with no configuration at all.
        app = AppHarness.start();
    }

    @After
    public void stop() throws Exception {
        app.stop();
    }

    @Test
    public void freshInstallShowsConfigScan() {
        assertTrue(app.launch() instanceof ScanWhenNoConfigActivity);
        // The screen dump shows a button as its label in square brackets, and the dump doubles as
        // the failure message.
        assertTrue(app.screen(), app.screen().contains("[" + app.current().getString(R.string.scan_no_config_scan_label) + "]"));
    }

    @Test
    public void configuredAppLandsOnFirstListItsRightsAllow() throws Exception {
        Prefs.setHttpServerURL(app.server.httpUrl());
        Prefs.setSyncServerURL(app.server.syncUrl());
        Prefs.setUserLogin("tech1");
        // A server URL and a login without the configuration and download flags still stop at
        // identification.
        assertTrue(app.launch() instanceof IdentificationActivity);

        Prefs.setConfigCompleted(true);
        Prefs.setDatabaseDownloaded(true);
        // The process is ended before each relaunch so that the next launch starts anew and routes
        // from the changed preferences.
        app.endProcess();
        assertTrue(app.launch() instanceof TasksListActivity);

        // With the task and material menus denied, routing falls through to the next allowed list,
        // the location boxes.
        Prefs.setTaskMenuAccess(false);
        Prefs.setMaterialMenuAccess(false);
        app.endProcess();
        assertTrue(app.launch() instanceof LocationBoxListActivity);

        // Denying every remaining menu leaves MainActivity itself on screen with its no-rights
        // line.
        Prefs.setLocationBoxMenuAccess(false);
        Prefs.setEntryMenuAccess(false);
        Prefs.setIssueMenuAccess(false);
        Prefs.setLocationChangeMenuAccess(false);
        Prefs.setInventoryMenuAcess(false);
        Prefs.setPreparedInventoryMenuAccess(false);
        app.endProcess();
        assertTrue(app.launch() instanceof MainActivity);
        assertTrue(app.screen(), app.screen().contains("\n  Aucune autorisation"));
    }
}
