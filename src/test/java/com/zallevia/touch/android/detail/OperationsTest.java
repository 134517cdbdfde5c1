/*
 * Drives the app through Robolectric as the technician tech1 over the operations of one task. Each
 * change is checked three ways: on the screen text, in the local database through query, and in
 * the acknowledged message for the server. The setup opens the task's operation list before each
 * test, and the harness is stopped after each, so tests share no running app. Ids such as T-1004
 * and TP-1004-n, the catalogue, the measure bounds and the evaluations are the fixture data the
 * assertions expect.
 */
package com.zallevia.touch.android.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.zallevia.touch.android.AppHarness;
import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.activity.MeasureInputActivity;
import com.zallevia.touch.android.activity.ProcessesListActivity;
import com.zallevia.touch.android.activity.TaskProcessEditActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A task's operations (C1-C6): add, tick, answer, measure, read and edit, delete. */
@RunWith(RobolectricTestRunner.class)
public class OperationsTest {

    /**
     * Title of the started task every test opens; the setup taps it by this text.
     */
    private static final String TASK = "Compressor C1 500 h service";

    private AppHarness app;

    @Before
    public void logIn() throws Exception {
        // Logs in, opens TASK, then taps the detail icon on the row showing 1 of 5 operations
        // done, so the operation list is on top when each test begins.
        app = AppHarness.loggedIn("tech1", "tech1pass");
        app.tap(TASK);
        app.tap("1 / 5 operations done", R.id.detail_icon);
    }

    @After
    public void stop() throws Exception {
        // JUnit runs this after each test, even a failed one, so no app state leaks into the next
        // test.
        app.stop();
    }

    /** The first column of the first row, null when there is none. */
    static String query(String sql, String... args) {
        // Runs raw SQL on the app's database with ? placeholders bound from args, and
        // try-with-resources closes the cursor. Cursor.getString returns the column as text, which
        // is why counts and numbers are compared as strings such as "1" or "70.5".
        try (Cursor c = AppHarness.db().rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /**
     * Sets the text directly on the EditText of the activity on top; no key events are sent.
     */
    private void type(int id, String text) {
        ((EditText) app.current().findViewById(id)).setText(text);
    }

    @Test
    public void addsSeveralOperationsFromTheCatalogue() throws Exception {
        app.tap(Prefs.label(R.string.add_process));
        app.tap("Visual inspection");
        app.tap("Read the running hours");
        app.tap(Prefs.label(R.string.save));

        // The screen lists Read the running hours before Visual inspection, though they were
        // picked the other way round.
        assertTrue(app.screen(), app.screen().contains("Read the running hours (HOURS)\n  Visual inspection (VISUAL)\n  ["));
        JSONObject added = app.acknowledged("ActionAddTaskProcess").getJSONObject("details");
        assertEquals("T-1004", added.getString("id"));
        assertEquals("PR-VISUAL", added.getString("processId"));
        // The added row's stored ordering is 25; the row is looked up by the taskProcessId the
        // acknowledgement carries.
        assertEquals("25", query("select ordering from taskProcess where id = ?", added.getString("taskProcessId")));
        // Two operations picked give exactly two messages received by the server.
        assertEquals(2, app.server.received().size());
    }

    @Test
    public void aScanNarrowsTheCatalogueAndAnOperationAddedInEditModeWaitsForTheSave() throws Exception {
        // In edit mode a picked operation is held in the database and sent only when the task
        // itself is saved.
        app.click(R.id.edit_icon);
        app.tap(Prefs.label(R.string.add_process));
        // A hardware scan of TEMP narrows the catalogue, so an unrelated entry such as Visual
        // inspection is no longer shown.
        app.hardwareScan("TEMP");
        assertFalse(app.screen(), app.screen().contains("Visual inspection"));
        app.tap("Measure the outlet temperature");
        app.tap(Prefs.label(R.string.save));

        // After the first save, the new PR-TEMP row sits in the database with to_delete = 1, so it
        // is still pending.
        assertEquals("1", query("select count(*) from taskProcess where process_id = 'PR-TEMP' and to_delete = 1"));
        // The second save commits the task: its CreateAction carries six processes, the five
        // listed plus the new one, no row keeps to_delete = 1, and only one message reaches the
        // server.
        app.tap(Prefs.label(R.string.save));
        JSONObject task = app.acknowledged("CreateAction").getJSONObject("targetObject");
        assertEquals(6, task.getJSONArray("processes").length());
        assertEquals("0", query("select count(*) from taskProcess where to_delete = 1"));
        assertEquals(1, app.server.received().size());
    }

    @Test
    public void ticksASimpleOperationDone() throws Exception {
        // A plain tick sets completed to 1 locally and sends ActionCompleteProcess with a
        // completion date.
        app.tap("* Visual inspection (VISUAL)", R.id.task_process_done);

        assertEquals("1", query("select completed from taskProcess where id = 'TP-1004-1'"));
        JSONObject done = app.acknowledged("ActionCompleteProcess").getJSONObject("details");
        assertEquals("TP-1004-1", done.getString("id"));
        assertTrue(done.has("completionDate"));
    }

    @Test
    public void aDoneOperationStaysDoneAndOnlyAStartedTaskChanges() throws Exception {
        // TP-1004-5 is already done in the fixture, so ticking it only shows the unmodifiable
        // warning and leaves completed at 1.
        app.tap("* Clean the filters (CLEAN)", R.id.task_process_done);
        assertEquals(Prefs.label(R.string.warning_process_unmodifiable), ShadowToast.getTextOfLatestToast());
        assertEquals("1", query("select completed from taskProcess where id = 'TP-1004-5'"));

        // Going back twice returns to the task list to open Conveyor 1 belt tension, a second task
        // on which the tick is refused with the unavailable message.
        app.back();
        app.back();
        app.tap("Conveyor 1 belt tension");
        app.tap("0 / 1 operations done", R.id.detail_icon);
        app.tap("* Assess the belt condition (STATE)", R.id.task_process_done);
        assertEquals(Prefs.label(R.string.msg_task_unvailable), ShadowToast.getTextOfLatestToast());
        // After the refusal the check box is unchecked again and completed stays 0. Neither
        // refusal sends anything to the server.
        assertFalse(((CheckBox) app.view("* Assess the belt condition (STATE)", R.id.task_process_done)).isChecked());
        assertEquals("0", query("select completed from taskProcess where id = 'TP-1005-1'"));
        assertTrue(app.server.received().isEmpty());
    }

    @Test
    public void answersAChoiceFromTheEvaluations() throws Exception {
        // Ticking an operation with evaluations offers them as a list instead of completing it,
        // here three answers in this order.
        app.tap("Assess the belt condition (STATE)", R.id.task_process_done);
        assertTrue(app.screen(), app.screen().contains("Good condition\n  To replace\n  Worn, to watch"));
        app.tap("Worn, to watch");

        assertTrue(app.screen(), app.screen().contains(Prefs.label(R.string.evaluationText) + " Worn, to watch"));
        // The picked answer is stored and sent by its id, EV-WORN, not by its label.
        assertEquals("EV-WORN", query("select evaluation_id from taskProcess where id = 'TP-1004-2'"));
        assertEquals("EV-WORN", app.acknowledged("ActionCompleteProcess").getJSONObject("details").getString("evaluation"));
    }

    @Test
    public void entersAMeasureWithinTheBoundsOfItsPoint() throws Exception {
        // A measure operation with its own point opens MeasureInputActivity; 130 is out of range
        // for MP-TEMP and is refused with a toast, while 70.5 is accepted.
        app.tap("Measure the outlet temperature (TEMP)", R.id.task_process_done);
        app.waitFor(MeasureInputActivity.class);
        type(R.id.new_value_edit, "130");
        app.click(R.id.save_button);
        assertEquals(Prefs.label(R.string.measure_input_validate_value_range), ShadowToast.getTextOfLatestToast());
        type(R.id.new_value_edit, "70.5");
        app.click(R.id.save_button);

        // The reading is shown with its unit, C, and is sent together with the measurePoint id.
        assertTrue(app.screen(), app.screen().contains(Prefs.label(R.string.measureText) + " 70.5 C"));
        assertEquals("70.5", query("select value from taskProcess where id = 'TP-1004-3'"));
        JSONObject done = app.acknowledged("ActionCompleteProcess").getJSONObject("details");
        assertEquals(70.5, done.getDouble("value"), 0);
        assertEquals("MP-TEMP", done.getString("measurePoint"));
    }

    /** A measure point without a maximum takes any reading above its minimum. */
    @Test
    public void aMeasurePointWithoutMaximumTakesAnyReadingAboveItsMinimum() throws Exception {
        // Clearing valMaxi before the screen opens lets the same 130 that the previous test saw
        // refused be saved; the minimum is left unchanged.
        AppHarness.db().execSQL("update measurePoint set valMaxi = null where id = 'MP-TEMP'");
        app.tap("Measure the outlet temperature (TEMP)", R.id.task_process_done);
        app.waitFor(MeasureInputActivity.class);
        type(R.id.new_value_edit, "130");
        app.click(R.id.save_button);

        assertEquals("130", query("select value from taskProcess where id = 'TP-1004-3'"));
    }

    @Test
    public void aMeasureWithoutPointPicksOneAndMayNotDecreaseUnlessCorrected() throws Exception {
        // Read the running hours has no point of its own, so the tick first asks for one and
        // Running hours (HOURS) is picked.
        app.tap("Read the running hours (HOURS)", R.id.task_process_done);
        app.tap("Running hours (HOURS)");
        type(R.id.new_value_edit, "1100");
        // Saving 1100 is refused as a decrease; ticking the correction box lets the same value
        // through, and the message then carries correction true.
        app.click(R.id.save_button);
        assertEquals(Prefs.label(R.string.measure_input_validate_decrease), ShadowToast.getTextOfLatestToast());
        app.click(R.id.correction_check_box);
        app.click(R.id.save_button);

        // The chosen point is stored on the operation row as MP-HOURS.
        assertEquals("MP-HOURS", query("select measure_point_id from taskProcess where id = 'TP-1004-4'"));
        JSONObject done = app.acknowledged("ActionCompleteProcess").getJSONObject("details");
        assertEquals(1100, done.getDouble("value"), 0);
        assertTrue(done.getBoolean("correction"));
    }

    @Test
    public void readsAnOperationsTextAndEditsIt() throws Exception {
        // Tapping the row text rather than its check box, then the detail icon, opens
        // TaskProcessEditActivity on the operation's description.
        app.tap("Assess the belt condition (STATE)");
        app.click(R.id.detail_icon);
        app.waitFor(TaskProcessEditActivity.class);
        type(R.id.notepad, "Assess the belt and the pulleys");
        app.tap(Prefs.label(R.string.save));

        assertTrue(app.screen(), app.screen().contains("\n  Assess the belt and the pulleys"));
        assertEquals("Assess the belt and the pulleys", query("select description from taskProcess where id = 'TP-1004-2'"));
        // The update message holds the new text in targetObject and the task's id T-1004 as
        // entityId in details.
        JSONObject updated = app.acknowledged("ActionUpdateProcess");
        assertEquals("Assess the belt and the pulleys", updated.getJSONObject("targetObject").getString("description"));
        assertEquals("T-1004", updated.getJSONObject("details").getString("entityId"));
    }

    @Test
    public void deletesAnOperationNotDoneInEditModeWithTheTasksSave() throws Exception {
        app.click(R.id.edit_icon);
        // In edit mode the delete button is gone on Visual inspection and Clean the filters, so
        // only other rows, such as Assess the belt condition, can be removed here.
        assertEquals(View.GONE, app.view("* Visual inspection (VISUAL)", R.id.process_delete).getVisibility());
        assertEquals(View.GONE, app.view("* Clean the filters (CLEAN)", R.id.process_delete).getVisibility());
        app.tap("Assess the belt condition (STATE)", R.id.process_delete);
        app.tap(Prefs.label(R.string.save));

        assertFalse(app.screen(), app.screen().contains("Assess the belt condition"));
        // After the save the row is gone from the database, and the CreateAction lists four
        // processes, the five less the deleted one, none of them TP-1004-2.
        assertEquals(null, query("select id from taskProcess where id = 'TP-1004-2'"));
        JSONObject task = app.acknowledged("CreateAction").getJSONObject("targetObject");
        assertEquals(4, task.getJSONArray("processes").length());
        assertFalse(task.getJSONArray("processes").toString().contains("TP-1004-2"));
    }
}
