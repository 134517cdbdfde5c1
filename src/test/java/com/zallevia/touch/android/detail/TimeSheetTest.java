/*
 * Opens the time sheet of task T-1004 as tech1 and checks that adding, editing and deleting a line
 * each show on screen, in the occupation table and in an acknowledged message. Each test calls
 * openTimeSheet itself, because one test needs extra settings at login, and the harness is stopped
 * after each. Durations are set through a time picker and travel as decimal hours.
 */
package com.zallevia.touch.android.detail;

import static com.zallevia.touch.android.detail.OperationsTest.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.TimePickerDialog;
import android.widget.EditText;

import com.zallevia.touch.android.AppHarness;
import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.activity.SynthesisEntityDetailActivity;
import com.zallevia.touch.android.activity.TimeSheetDurationActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A task's time sheet (E1-E3): lines added, edited, deleted. */
@RunWith(RobolectricTestRunner.class)
public class TimeSheetTest {

    /**
     * Set only by openTimeSheet, and stop uses it, so every test must call openTimeSheet first.
     */
    private AppHarness app;

    @After
    public void stop() throws Exception {
        app.stop();
    }

    /** Logs in, with these settings, and opens the started task's time sheet. */
    private void openTimeSheet(Object... configuration) throws Exception {
        // Extra settings are passed to the harness at login as given, for example the name and
        // value pair taskOccupationMode, AUTO.
        app = AppHarness.loggedIn("tech1", "tech1pass", configuration);
        app.tap("Compressor C1 500 h service");
        // The task detail shows the time sheet on a row reading 1:30, and its detail icon opens
        // it.
        app.tap("1:30", R.id.detail_icon);
    }

    /** Sets the duration of the screen on top through its time picker. */
    private void duration(int hours, int minutes) {
        // Opens the picker from the duration button, sets it on the latest dialog Robolectric
        // recorded, then confirms with OK.
        app.click(R.id.duration_btn);
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(hours, minutes);
        app.tap(Prefs.label(R.string.ok));
    }

    private static String lines() {
        // Counts T-1004's lines as text; the fixture holds one line, so "1" means unchanged and
        // "0" means the line is gone.
        return query("select count(*) from occupation where task_id = 'T-1004'");
    }

    @Test
    public void addsATimeSheetLine() throws Exception {
        openTimeSheet();
        app.tap(Prefs.label(R.string.add_occupation));
        app.tap("Tina Tech (TECH2)");
        app.tap("Travel (TRAVEL)");
        // 1 h 45 is stored and sent as 1.75 hours, that is 1 + 45 / 60.
        duration(1, 45);
        app.tap(Prefs.label(R.string.time_sheet_duration_validate));

        app.waitFor(SynthesisEntityDetailActivity.class);
        assertTrue(app.screen(), app.screen().contains("Tina Tech (TECH2)\n  Travel (TRAVEL)"));
        JSONObject added = app.acknowledged("ActionAddOccupation").getJSONObject("details");
        // The picked technician and hour type are sent by id, TEC2 and HT-T, not by label.
        assertEquals("TEC2", added.getString("technicianId"));
        assertEquals("HT-T", added.getString("hourTypeId"));
        assertEquals(1.75, added.getDouble("duration"), 0);
        assertEquals("1.75", query("select duration from occupation where id = ?", added.getString("occupationId")));
    }

    @Test
    public void aDefaultHourTypeSkipsItsStepAndALeftLineRecordsNothing() throws Exception {
        openTimeSheet();
        app.tap(Prefs.label(R.string.add_occupation));
        // Picking Tom Tech leads straight to the duration step, so no hour type is asked for.
        app.tap("Tom Tech (TECH1)");
        assertTrue(app.screen(), app.screen().contains(Prefs.label(R.string.time_sheet_duration_validate)));
        // Leaving by the left button and confirming with OK adds no line and sends nothing to the
        // server.
        app.click(R.id.leftActionButton);
        app.tap(Prefs.label(R.string.ok));

        app.waitFor(SynthesisEntityDetailActivity.class);
        assertEquals("1", lines());
        assertTrue(app.server.received().isEmpty());
    }

    @Test
    public void editsALinesDurationAndComment() throws Exception {
        openTimeSheet();
        app.tap("01:30");
        app.waitFor(TimeSheetDurationActivity.class);
        // Changing 01:30 to 2 h 00 sends a duration of 2 in ActionUpdateOccupation.
        duration(2, 0);
        app.tap(Prefs.label(R.string.time_sheet_duration_validate));
        assertEquals(2, app.acknowledged("ActionUpdateOccupation").getJSONObject("details").getDouble("duration"), 0);

        // The comment is edited from the line's own detail screen and goes out in a second
        // ActionUpdateOccupation.
        app.tap("Dismantling", R.id.detail_icon);
        ((EditText) app.current().findViewById(R.id.comment_edit)).setText("Dismantled the cover");
        app.tap(Prefs.label(R.string.save));

        assertTrue(app.screen(), app.screen().contains("[02:00]\n  " + Prefs.label(R.string.task_comment) + "\n  Dismantled the cover"));
        assertEquals("Dismantled the cover", app.acknowledged("ActionUpdateOccupation").getJSONObject("details").getString("comment"));
        assertEquals("2", query("select duration from occupation where id = 'OC-1004-1'"));
    }

    @Test
    public void deletesALineOnSave() throws Exception {
        openTimeSheet();
        app.click(R.id.edit_icon);
        // In edit mode the delete only hides the line; the table keeps it until the save, which
        // sends ActionDeleteOccupation and removes it.
        app.tap("Dismantling", R.id.occupation_delete);
        assertFalse(app.screen(), app.screen().contains("Dismantling"));
        assertEquals("1", lines());
        app.tap(Prefs.label(R.string.save));

        assertEquals("OC-1004-1", app.acknowledged("ActionDeleteOccupation").getJSONObject("details").getString("occupationId"));
        assertEquals("0", lines());
    }

    /** E4's labour capture on pause, completion and transfer is tested with them in TaskActionsTest. */
    @Test
    public void inAutoModeNoLineIsAddedByHand() throws Exception {
        // With taskOccupationMode AUTO the add line button is not shown at all.
        openTimeSheet("taskOccupationMode", "AUTO");
        assertFalse(app.screen(), app.screen().contains(Prefs.label(R.string.add_occupation)));
    }
}
