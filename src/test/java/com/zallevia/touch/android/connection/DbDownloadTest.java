/*
 * Robolectric tests of login and the database download that follows it, driven through AppHarness.
 * A good login ends on the tasks list with preferences and task rows filled in. A refused
 * connection, wrong credentials, a cancelled download and a failed download are each checked for
 * the screen and flags they leave. Each test assigns app itself, directly or through logIn(), and
 * stop() ends it afterwards.
 */
package com.zallevia.touch.android.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.zallevia.touch.android.AppHarness;
import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.activity.DbDownloadActivity;
import com.zallevia.touch.android.activity.IdentificationActivity;
import com.zallevia.touch.android.activity.TasksListActivity;

import com.zallevia.touch.android.service.DbDownloadService;
import com.zallevia.touch.android.service.SyncService;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Logging in downloads the user's database (A4); the download can be cancelled or retried (A5). */
@RunWith(RobolectricTestRunner.class)
public class DbDownloadTest {

    private AppHarness app;

    @After
    public void stop() throws Exception {
        app.stop();
    }

    private static List<String> taskCodes() {
        // Codes of the tasks in the downloaded database, ordered by code; try-with-resources
        // closes the cursor.
        List<String> codes = new ArrayList<>();
        try (Cursor c = AppHarness.db().rawQuery("select code from task order by code", null)) {
            while (c.moveToNext()) {
                codes.add(c.getString(0));
            }
        }
        return codes;
    }

    @Test
    public void logInDownloadsTheUsersDatabaseThenRestartsOnTasks() throws Exception {
        app = AppHarness.loggedIn("tech1", "tech1pass");
        assertTrue(app.current() instanceof TasksListActivity);
        // These preferences can only be filled from the downloaded configuration.
        assertTrue(Prefs.configAndDatabaseReady());
        assertEquals("TECH1", Prefs.userCode());
        assertEquals("HYBRID", Prefs.taskOccupationMode());
        assertEquals("https://help.example.com/touch", Prefs.label(R.string.app_help_url));
        List<String> codes = taskCodes();
        // WO-1001 and WO-1002 must have arrived, while WO-2001 must not be in the user's database.
        assertTrue(codes.toString(), codes.contains("WO-1002") && codes.contains("WO-1001") && !codes.contains("WO-2001"));
    }

    /** A fresh install scans tech1's config code and logs in with this password. */
    private void logIn(String password) throws Exception {
        // Fresh install: launch, tap the scan button, then feed tech1's config code as the scan
        // result before logging in.
        app = AppHarness.start();
        app.launch();
        app.click(R.id.scan_btn);
        app.scanResult(app.server.configCode("tech1"));
        app.logIn("tech1", password);
    }

    /** The login screen's error once the connection is tried. */
    private String loginError() {
        TextView error = app.current().findViewById(R.id.ident_error);
        // Waits until the connect button is enabled again and the error view is visible, so the
        // text read is the final error and not a state in the middle of the attempt.
        app.until("a login error", () -> app.current().findViewById(R.id.connect_btn).isEnabled() && error.getVisibility() == View.VISIBLE);
        return error.getText().toString();
    }

    @Test
    public void loginErrorsShowOnTheLoginScreen() throws Exception {
        app = AppHarness.start();
        app.launch();
        int closedPort;
        // Binding port 0 lets the system pick a free port, which is closed again at once, so
        // connecting to it is almost surely refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        app.click(R.id.scan_btn);
        // The config code has the same shape as a scanned one, a server URL followed by
        // ?-separated userLogin and syncServerURL, with both addresses pointing at the closed
        // port.
        app.scanResult("http://127.0.0.1:" + closedPort + "?userLogin=tech1?syncServerURL=ws://127.0.0.1:" + closedPort);
        app.logIn("tech1", "tech1pass");
        assertEquals(Prefs.label(R.string.server_connection_error), loginError());

        // Goes back to the scan, and this time the real config code with a wrong password must
        // give the credentials error.
        app.back();
        app.click(R.id.scan_btn);
        app.scanResult(app.server.configCode("tech1"));
        app.logIn("tech1", "wrong");
        assertEquals(Prefs.label(R.string.identification_incorrect), loginError());
        assertTrue(app.current() instanceof IdentificationActivity);
        // A failed login leaves no download in progress and no authentication.
        assertFalse(Prefs.dbDownloadProcess());
        assertFalse(Prefs.authenticated());
    }

    @Test
    public void cancelledDownloadGoesBackToLogin() throws Exception {
        logIn("tech1pass");
        app.waitFor(DbDownloadActivity.class);
        // The action button asks for confirmation, and OK cancels the download.
        app.click(R.id.action_btn);
        app.tap(Prefs.label(R.string.ok));
        app.waitFor(IdentificationActivity.class);
        // Cancelling undoes the whole login: not authenticated, no download flagged and the sync
        // service stopped.
        assertFalse(Prefs.authenticated());
        assertFalse(Prefs.dbDownloadProcess());
        assertFalse(SyncService.isStarted());
    }

    @Test
    public void failedDownloadIsRetried() throws Exception {
        // The device cannot write the download: a folder with a file in it holds its place.
        File tmp = DbDownloadService.getTemporaryFile(AppHarness.app());
        // The directory gets a file inside because File.delete removes only an empty directory, so
        // the path stays blocked.
        File obstacle = new File(tmp, "obstacle");
        assertTrue(tmp.mkdirs() && obstacle.createNewFile());
        logIn("tech1pass");
        DbDownloadActivity download = app.waitFor(DbDownloadActivity.class);
        TextView information = download.findViewById(R.id.information_text);
        // Waits for the information text to show the download error.
        app.until("the download error", () -> information.getText().toString().equals(Prefs.label(R.string.db_download_error)));
        // The file is deleted before its directory, since the directory can only be removed once
        // it is empty; this frees the path for the retry.
        assertTrue(obstacle.delete() && tmp.delete());
        app.tap(Prefs.label(R.string.db_download_retry));
        app.waitFor(TasksListActivity.class);
        // The retried download completes and brings the user's tasks.
        assertTrue(taskCodes().contains("WO-1002"));
    }
}
