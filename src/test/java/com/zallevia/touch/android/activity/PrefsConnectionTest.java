/*
 * Drives Settings → Connection through AppHarness, reading settings either from the screen text or
 * straight from Prefs, SyncService and HttpServices. There is no @Before: each test builds its own
 * harness, started bare or logged in as tech1, and stop ends it afterwards. openConnectionSettings
 * reaches the screen from a list's parameter menu, and summary pulls a setting's value line from
 * the rendered text.
 */
package com.zallevia.touch.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.zallevia.touch.android.AppHarness;
import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.dao.ActionDAO;
import com.zallevia.touch.android.dao.TaskDAO;
import com.zallevia.touch.android.service.HttpServices;
import com.zallevia.touch.android.service.SyncService;
import com.zallevia.touch.android.utils.database.DataBaseHelper;
import com.zallevia.touch.domain.action.ActionTakeTask;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * Settings → Connection: typed connection settings (A3), reset (A7), automatic sync (A8), document
 * sync on mobile data (A9), and the connection status there and on the lists (A10). A tall screen
 * shows every setting at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class PrefsConnectionTest {

    private AppHarness app;

    @After
    public void stop() throws Exception {
        app.stop();
    }

    /** The summary under the setting with this title. */
    private String summary(int title) {
        // Each screen line is preceded by "\n  ", so the summary is the line after the title: for
        // "\n  Title\n  Value\n" the result is "Value". The title has to be on screen.
        String screen = app.screen();
        String line = "\n  " + Prefs.label(title) + "\n  ";
        int start = screen.indexOf(line) + line.length();
        return screen.substring(start, screen.indexOf('\n', start));
    }

    /** Settings → Connection, from a list. */
    private void openConnectionSettings() {
        app.menu(R.id.parameter);
        app.tap(Prefs.label(R.string.menu_connection));
    }

    @Test
    public void connectionSettingsTypedByHandLogIn() throws Exception {
        app = AppHarness.start();
        app.launch();
        // With no configuration the scan screen is skipped to reach the settings, where the last
        // sync summary reads not authenticated.
        app.tap(Prefs.label(R.string.scan_no_config_skip_label));
        assertEquals(Prefs.label(R.string.not_authenticated), summary(R.string.prefs_sync_last));
        // The sync URL, HTTP URL, login and password are entered in turn; the last entry leads to
        // a login that ends on the task list.
        app.enter(Prefs.label(R.string.prefs_cs_sync_url), app.server.syncUrl());
        app.enter(Prefs.label(R.string.prefs_cnx_server_url), app.server.httpUrl());
        app.enter(Prefs.label(R.string.prefs_cnx_user_login), "tech1");
        app.enter(Prefs.label(R.string.prefs_cnx_user_password), "tech1pass");
        app.waitFor(TasksListActivity.class);
        assertEquals(app.server.syncUrl(), Prefs.syncServerURL());
        // The login typed as tech1 is stored as user code TECH1, and task WO-1002 has come down
        // from the server into the local database.
        assertEquals("TECH1", Prefs.userCode());
        assertTrue(TaskDAO.getTaskByCode(AppHarness.db(), "WO-1002") != null);
    }

    @Test
    public void connectionSettingsShowAgainWhenTheScreenIsRecreated() throws Exception {
        app = AppHarness.loggedIn("tech1", "tech1pass");
        // This settings activity is built with Robolectric outside the harness, so the finally
        // block pauses, stops and destroys it even when the assert fails.
        ActivityController<PrefsConnectionActivity> settings = Robolectric.buildActivity(PrefsConnectionActivity.class).setup();
        try {
            // As on a rotation: the framework restores the settings fragment from saved state.
            settings.recreate();
            // After recreate the login text has to be found again in the restored window's view
            // tree.
            assertTrue(AppHarness.find(settings.get().getWindow().getDecorView(), "tech1") != null);
        } finally {
            settings.pause().stop().destroy();
        }
    }

    @Test
    public void pendingChangesAreConfirmedBeforeTheUserChanges() throws Exception {
        app = AppHarness.loggedIn("tech1", "tech1pass");
        // The server is out of reach, so a change stays queued; then it refuses the stored password.
        app.server.shutdown();
        // Recorded while the server is down, the ActionTakeTask stays pending; setAuthenticated
        // false then lifts the lock on the connection settings.
        new ActionTakeTask(TaskDAO.getTaskByCode(AppHarness.db(), "WO-1002"), System.currentTimeMillis())
                .record(DataBaseHelper.getWritableDatabase(AppHarness.app()));
        Prefs.setAuthenticated(AppHarness.app(), false);

        openConnectionSettings();
        app.enter(Prefs.label(R.string.prefs_cnx_user_password), "newpass");
        // A new password with pending work asks first; answering no returns to the task list and
        // keeps the one pending action.
        assertTrue(app.screen(), app.screen().contains(Prefs.label(R.string.prefs_reset_dialog_detail)));
        app.tap(Prefs.label(R.string.prefs_reset_dialog_no));
        assertTrue(app.current() instanceof TasksListActivity);
        assertEquals(1, ActionDAO.getNumberOfPendingActions(AppHarness.db()));

        openConnectionSettings();
        app.enter(Prefs.label(R.string.prefs_cnx_user_password), "newpass");
        // Answering yes drops the pending action and the local task, and the login screen opens
        // with the new password in EXTRA_PASSWORD.
        app.tap(Prefs.label(R.string.prefs_reset_dialog_yes));
        IdentificationActivity login = app.waitFor(IdentificationActivity.class);
        assertEquals("newpass", login.getIntent().getStringExtra(IdentificationActivity.EXTRA_PASSWORD));
        assertEquals(0, ActionDAO.getNumberOfPendingActions(AppHarness.db()));
        assertEquals(null, TaskDAO.getTaskByCode(AppHarness.db(), "WO-1002"));
    }

    @Test
    public void resetDownloadsANewDatabase() throws Exception {
        app = AppHarness.loggedIn("tech1", "tech1pass");
        // The current database id is kept so that, once the download and the task list are
        // through, a changed DBId shows a new database was fetched.
        String dbId = Prefs.DBId();
        openConnectionSettings();
        app.tap(Prefs.label(R.string.prefs_reset_data_title));
        app.tap(Prefs.label(R.string.prefs_reset_dialog_yes));
        assertEquals(Prefs.label(R.string.prefs_reset_done), ShadowToast.getTextOfLatestToast());
        app.waitFor(DbDownloadActivity.class);
        app.waitFor(TasksListActivity.class);
        assertNotEquals(dbId, Prefs.DBId());
        assertTrue(TaskDAO.getTaskByCode(AppHarness.db(), "WO-1002") != null);
    }

    @Test
    public void automaticSyncTurnsTheServiceOffAndOn() throws Exception {
        app = AppHarness.loggedIn("tech1", "tech1pass");
        openConnectionSettings();
        // Once authenticated, the connection settings are locked.
        app.tap(Prefs.label(R.string.prefs_cnx_user_login));
        // Tapping the locked login field must show no text marked dialog:.
        assertFalse(app.screen(), app.screen().contains("dialog:"));
        app.tap(Prefs.label(R.string.prefs_sync_auto));
        assertFalse(Prefs.autoSyncEnabled());
        // Turning automatic sync off stops SyncService; turning it on again is confirmed by the
        // last sync summary reaching the connected label.
        assertFalse(SyncService.isStarted());
        assertEquals(Prefs.label(R.string.prefs_sync_auto_off), summary(R.string.prefs_sync_auto));
        app.tap(Prefs.label(R.string.prefs_sync_auto));
        assertTrue(Prefs.autoSyncEnabled());
        app.until("the sync connected", () -> summary(R.string.prefs_sync_last).equals(Prefs.label(R.string.connect_status_connected)));
    }

    @Test
    public void documentsDownloadOverMobileDataOnlyWhenAllowed() throws Exception {
        // Robolectric's device is on mobile data; the server's configuration allows documents there.
        app = AppHarness.loggedIn("tech1", "tech1pass");
        assertTrue(HttpServices.isDocumentTransfertAllowed(AppHarness.app(), false));
        openConnectionSettings();
        app.tap(Prefs.label(R.string.prefs_sync_documents));
        assertFalse(Prefs.mobileDocumentSyncEnabled());
        // With the setting off on mobile data, a call passing false is refused while one passing
        // true is still allowed.
        assertFalse(HttpServices.isDocumentTransfertAllowed(AppHarness.app(), false));
        assertTrue(HttpServices.isDocumentTransfertAllowed(AppHarness.app(), true));
        // On Wi-Fi, documents download whatever the setting.
        ConnectivityManager network = (ConnectivityManager) AppHarness.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadow swaps the active network for a connected Wi-Fi one, after which the same call
        // passing false is allowed.
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(HttpServices.isDocumentTransfertAllowed(AppHarness.app(), false));
    }

    @Test
    public void lastSyncShowsOnListsAndInSettingsOnceTheServerIsGone() throws Exception {
        app = AppHarness.loggedIn("tech1", "tech1pass");
        TextView banner = app.current().findViewById(R.id.entity_last_sync);
        // While the sync is connected the banner stays hidden; after the server shuts down it
        // shows text starting with the last sync label.
        app.until("the banner hidden once connected", () -> banner.getVisibility() == View.GONE);
        app.server.shutdown();
        String lastSync = Prefs.label(R.string.last_sync) + " ";
        app.until("the last sync on the banner", () -> banner.getVisibility() == View.VISIBLE && banner.getText().toString().startsWith(lastSync));
        // The banner's text is kept and must appear unchanged as the last sync summary in the
        // settings.
        String shown = banner.getText().toString();
        openConnectionSettings();
        app.until("the last sync in settings", () -> summary(R.string.prefs_sync_last).equals(shown));
    }
}
