/*
 * Drives a logged-in app through a ReinitRequired creation pushed by the test server, then checks
 * the reinit message screen at its two levels. A MANDATORY request that is postponed comes back
 * after a minute of device time, and once confirmed it ends on the login screen with data wiped.
 * An ADVICED request that is cancelled is not asked again. Each test builds its harness through
 * serverAsks, and stop releases it afterwards.
 */
package com.zallevia.touch.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.os.Looper;
import android.widget.TextView;

import com.zallevia.touch.android.AppHarness;
import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;

import java.time.Duration;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A re-initialisation the server asks for (A12): accepted, or postponed. */
@RunWith(RobolectricTestRunner.class)
public class ReinitTest {

    /**
     * Set only by serverAsks, so stop expects every test to begin with that call.
     */
    private AppHarness app;

    @After
    public void stop() throws Exception {
        app.stop();
    }

    private ReinitMessageActivity serverAsks(String level) throws Exception {
        app = AppHarness.loggedIn("tech1", "tech1pass");
        // The level is inserted into the JSON text as it stands, and the single-quoted keys rely
        // on the lenient parsing of org.json.
        app.server.push(new JSONArray("[{'class':'action.CreateAction','targetObject':{'class':'ReinitRequired','level':'" + level + "'}}]"));
        return app.waitFor(ReinitMessageActivity.class);
    }

    /** A minute passes on the device. */
    private void aMinuteLater() {
        // Runs the main looper's tasks that fall due within 60 seconds, such as a postponed
        // reminder, and then lets the harness follow the result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        app.follow();
    }

    @Test
    public void mandatoryReinitPostponedAsksAgainAfterAMinuteThenWipesAndLogsInAgain() throws Exception {
        Activity first = serverAsks("MANDATORY");
        assertTrue(app.screen(), app.screen().contains(Prefs.label(R.string.reinit_mandatory_message)));
        app.tap(Prefs.label(R.string.reinit_report_button));
        // Postponing keeps the very same message activity in front, with no new screen.
        assertSame(first, app.current());
        aMinuteLater();
        // A minute later a fresh ReinitMessageActivity instance asks again.
        assertNotSame(first, app.waitFor(ReinitMessageActivity.class));

        app.tap(Prefs.label(R.string.ok));
        IdentificationActivity login = app.waitFor(IdentificationActivity.class);
        // The wipe keeps the user name: the login field is prefilled with "tech1".
        assertEquals("tech1", ((TextView) login.findViewById(R.id.login_edit)).getText().toString());
        assertFalse(Prefs.configAndDatabaseReady());
        // The task table still exists but holds zero rows after the wipe.
        try (Cursor c = AppHarness.db().rawQuery("select count(*) from task", null)) {
            c.moveToFirst();
            assertEquals(0, c.getInt(0));
        }
    }

    @Test
    public void advisedReinitCancelledIsNotAskedAgain() throws Exception {
        Activity asked = serverAsks("ADVICED");
        assertTrue(app.screen(), app.screen().contains(Prefs.label(R.string.reinit_adviced_message)));
        app.tap(Prefs.label(R.string.cancel));
        aMinuteLater();
        // The same activity stays current after a minute, and the configuration remains ready, so
        // no wipe happened.
        assertSame(asked, app.current());
        assertTrue(Prefs.configAndDatabaseReady());
    }
}
