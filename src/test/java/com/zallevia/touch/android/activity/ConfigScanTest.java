/*
 * Starts the app with no config, or logged in, and feeds it configuration codes built by the
 * harness's test server. Codes arrive through scanResult after a scan button, or through
 * hardwareScan with no button. Each test then checks which activity follows and what Prefs stored.
 * Each test creates its own harness, and stop ends it.
 */
package com.zallevia.touch.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;
import android.widget.TextView;

import com.zallevia.touch.android.AppHarness;
import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The config-scan screen: its language (A1), and a scanned config code (A2), also in Settings. */
@RunWith(RobolectricTestRunner.class)
public class ConfigScanTest {

    /**
     * Assigned at the start of each test because the tests need different start states; stop uses
     * whatever the test set.
     */
    private AppHarness app;

    @After
    public void stop() throws Exception {
        app.stop();
    }

    @Test
    public void chosenLanguageRedrawsTheScreenAndIsPassedOnToLogin() throws Exception {
        app = AppHarness.start();
        app.launch();
        ((Spinner) app.current().findViewById(R.id.language_spinner)).setSelection(1);
        app.follow();
        assertTrue(app.screen(), app.screen().contains("[Scannez le code de configuration fourni par votre administrateur.]"));
        app.click(R.id.scan_btn);
        app.scanResult(app.server.configCode("tech1"));
        assertTrue(app.screen(), app.current() instanceof IdentificationActivity && app.screen().contains("[Se connecter]"));
        // The choice reaches the login screen as the "fr" extra, not only through its redrawn
        // labels.
        assertEquals("fr", app.current().getIntent().getStringExtra(IdentificationActivity.EXTRA_LANG_CODE));
    }

    @Test
    public void scannedConfigCodeIsStoredAndOpensLogin() throws Exception {
        app = AppHarness.start();
        app.launch();
        app.hardwareScan(app.server.configCode("tech1"));
        assertTrue(app.current() instanceof IdentificationActivity);
        assertEquals("tech1", ((TextView) app.current().findViewById(R.id.login_edit)).getText().toString());
        assertEquals(app.server.httpUrl(), Prefs.httpServerURL());
        assertEquals(app.server.syncUrl(), Prefs.syncServerURL());
        assertEquals("tech1", Prefs.userLogin());
    }

    @Test
    public void codeThatIsNoUrlIsRefused() throws Exception {
        app = AppHarness.start();
        app.launch();
        // The text carries a userLogin parameter but is no URL, so the screen stays, a format
        // toast appears, and no server URL is stored.
        app.hardwareScan("not a url?userLogin=tech1");
        assertTrue(app.current() instanceof ScanWhenNoConfigActivity);
        assertEquals(app.current().getString(R.string.error_qrcode_configuration_format), ShadowToast.getTextOfLatestToast());
        assertNull(Prefs.httpServerURL());
    }

    @Test
    public void scanInSettingsChangesTheServerAndLogsInAgain() throws Exception {
        app = AppHarness.loggedIn("tech1", "tech1pass");
        app.menu(R.id.parameter);
        app.tap(Prefs.label(R.string.menu_connection));
        assertTrue(app.screen(), app.current() instanceof PrefsConnectionActivity);
        app.tap(Prefs.label(R.string.prefs_conf_title));
        // A code for another user replaces the stored login and server, then ends on a fresh login
        // screen filled with tech2.
        app.scanResult(app.server.configCode("tech2"));
        IdentificationActivity login = app.waitFor(IdentificationActivity.class);
        assertEquals("tech2", Prefs.userLogin());
        assertEquals(app.server.syncUrl(), Prefs.syncServerURL());
        assertEquals("tech2", ((TextView) login.findViewById(R.id.login_edit)).getText().toString());
    }

    @Test
    public void scanOfTheSameServerAloneInSettingsKeepsTheUser() throws Exception {
        app = AppHarness.loggedIn("tech1", "tech1pass");
        app.menu(R.id.parameter);
        app.tap(Prefs.label(R.string.menu_connection));
        app.tap(Prefs.label(R.string.prefs_conf_title));
        // A bare server URL with no userLogin leaves the screen, the user and the ready database
        // as they were.
        app.scanResult(app.server.httpUrl());
        assertTrue(app.screen(), app.current() instanceof PrefsConnectionActivity);
        assertEquals("tech1", Prefs.userLogin());
        assertTrue(Prefs.configAndDatabaseReady());
    }
}
