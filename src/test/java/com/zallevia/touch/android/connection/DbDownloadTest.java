package com.zallevia.touch.android.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.widget.TextView;

import com.zallevia.touch.android.AppHarness;
import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.activity.DbDownloadActivity;
import com.zallevia.touch.android.activity.IdentificationActivity;
import com.zallevia.touch.android.activity.TasksListActivity;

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
        assertTrue(Prefs.configAndDatabaseReady());
        assertEquals("TECH1", Prefs.userCode());
        List<String> codes = taskCodes();
        assertTrue(codes.toString(), codes.contains("WO-1002") && codes.contains("WO-1001") && !codes.contains("WO-2001"));
    }

    @Test
    public void wrongPasswordIsRefusedOnTheLoginScreen() throws Exception {
        app = AppHarness.start();
        app.launch();
        app.click(R.id.scan_btn);
        app.scanResult(app.server.configCode("tech1"));
        IdentificationActivity login = (IdentificationActivity) app.logIn("tech1", "wrong");
        TextView error = login.findViewById(R.id.ident_error);
        app.until("the login error", () -> error.getText().toString().equals(login.getString(R.string.identification_incorrect)));
        assertTrue(login.findViewById(R.id.connect_btn).isEnabled());
        assertFalse(Prefs.dbDownloadProcess());
        assertFalse(Prefs.authenticated());
    }
}
