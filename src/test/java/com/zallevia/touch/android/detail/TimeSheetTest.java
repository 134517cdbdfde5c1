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
import com.zallevia.touch.android.activity.SimpleDetailActivity;
import com.zallevia.touch.android.activity.SynthesisEntityDetailActivity;
import com.zallevia.touch.android.activity.TimeSheetDurationActivity;
import com.zallevia.touch.android.activity.TimeSheetLineListActivity;
import com.zallevia.touch.android.activity.VisuEntityDetailActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A task's time sheet (E1-E4): lines added, edited, deleted, and the labour captured on a change of state. */
@RunWith(RobolectricTestRunner.class)
public class TimeSheetTest {

    private static final String TASK = "Compressor C1 500 h service";

    private AppHarness app;

    @After
    public void stop() throws Exception {
        app.stop();
    }

    /** Logs in, with these settings, and opens the started task's time sheet. */
    private void openTimeSheet(Object... configuration) throws Exception {
        app = AppHarness.loggedIn("tech1", "tech1pass", configuration);
        app.tap(TASK);
        app.tap("1:30", R.id.detail_icon);
    }

    /** Sets the duration of the screen on top through its time picker. */
    private void duration(int hours, int minutes) {
        app.click(R.id.duration_btn);
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(hours, minutes);
        app.tap(Prefs.label(R.string.ok));
    }

    private static String lines() {
        return query("select count(*) from occupation where task_id = 'T-1004'");
    }

    @Test
    public void addsATimeSheetLine() throws Exception {
        openTimeSheet();
        app.tap(Prefs.label(R.string.add_occupation));
        app.tap("Tina Tech (TECH2)");
        app.tap("Travel (TRAVEL)");
        duration(1, 45);
        app.tap(Prefs.label(R.string.time_sheet_duration_validate));

        app.waitFor(SynthesisEntityDetailActivity.class);
        assertTrue(app.screen(), app.screen().contains("Tina Tech (TECH2)\n  Travel (TRAVEL)"));
        JSONObject added = app.acknowledged("ActionAddOccupation").getJSONObject("details");
        assertEquals("TEC2", added.getString("technicianId"));
        assertEquals("HT-T", added.getString("hourTypeId"));
        assertEquals(1.75, added.getDouble("duration"), 0);
        assertEquals("1.75", query("select duration from occupation where id = ?", added.getString("occupationId")));
    }

    @Test
    public void aDefaultHourTypeSkipsItsStepAndALeftLineRecordsNothing() throws Exception {
        openTimeSheet();
        app.tap(Prefs.label(R.string.add_occupation));
        app.tap("Tom Tech (TECH1)");
        assertTrue(app.screen(), app.screen().contains(Prefs.label(R.string.time_sheet_duration_validate)));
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
        duration(2, 0);
        app.tap(Prefs.label(R.string.time_sheet_duration_validate));
        assertEquals(2, app.acknowledged("ActionUpdateOccupation").getJSONObject("details").getDouble("duration"), 0);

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
        app.tap("Dismantling", R.id.occupation_delete);
        assertFalse(app.screen(), app.screen().contains("Dismantling"));
        assertEquals("1", lines());
        app.tap(Prefs.label(R.string.save));

        assertEquals("OC-1004-1", app.acknowledged("ActionDeleteOccupation").getJSONObject("details").getString("occupationId"));
        assertEquals("0", lines());
    }

    @Test
    public void inHybridModeThePauseOpensTheLineFirst() throws Exception {
        app = AppHarness.loggedIn("tech1", "tech1pass");
        app.tap(TASK);
        app.tap(Prefs.label(R.string.task_btn_pause));
        app.tap("Waiting for parts");
        app.waitFor(SimpleDetailActivity.class);
        assertTrue(app.screen(), app.screen().contains("Tom Tech (TECH1)\n  Normal hours (NORMAL)"));
        app.tap(Prefs.label(R.string.save));

        app.waitFor(VisuEntityDetailActivity.class);
        assertEquals("WAIT_PART", app.acknowledged("ActionPauseTask").getJSONObject("details").getString("pauseReason"));
        JSONObject labour = app.acknowledged("ActionAddOccupation").getJSONObject("details");
        assertEquals("HT-N", labour.getString("hourTypeId"));
        assertEquals(2, labour.getDouble("duration"), 0.1);
        assertEquals("2", lines());
        assertEquals("paused", query("select status from task where id = 'T-1004'"));
    }

    @Test
    public void inAutoModeTheLabourIsRecordedWithoutAScreen() throws Exception {
        openTimeSheet("taskOccupationMode", "AUTO");
        assertFalse(app.screen(), app.screen().contains(Prefs.label(R.string.add_occupation)));
        app.back();
        app.tap(Prefs.label(R.string.task_btn_pause));
        app.tap("Waiting for parts");

        app.acknowledged("ActionPauseTask");
        JSONObject labour = app.acknowledged("ActionAddOccupation").getJSONObject("details");
        assertEquals("TEC1", labour.getString("technicianId"));
        assertEquals(2, labour.getDouble("duration"), 0.1);
        assertEquals("2", lines());
    }

    @Test
    public void inHybridModeATransferOpensTheLineFirst() throws Exception {
        app = AppHarness.loggedIn("tech1", "tech1pass");
        app.tap(TASK);
        app.tap(Prefs.label(R.string.task_btn_transfer));
        app.tap(Prefs.label(R.string.task_transfer_actor), R.id.btn_transfer_actor);
        app.until("the technicians", () -> app.screen().contains("Tina Tech (TECH2)"));
        app.tap("Tina Tech (TECH2)");
        app.tap(Prefs.label(R.string.ok));
        app.waitFor(SimpleDetailActivity.class);
        assertTrue(app.screen(), app.screen().contains(Prefs.label(R.string.occupation_label_computed) + "\n  Tom Tech (TECH1)"));
        app.tap(Prefs.label(R.string.save));

        assertEquals("TECH2", app.acknowledged("ActionReassignTask").getJSONObject("details").getString("actorCode"));
        assertEquals(2, app.acknowledged("ActionAddOccupation").getJSONObject("details").getDouble("duration"), 0.1);
        assertEquals("ACT2", query("select assignedToId from task where id = 'T-1004'"));
        assertEquals("2", lines());
    }
}
