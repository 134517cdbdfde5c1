/*
 * Drives a logged-in technician's handling of tasks under Robolectric and checks up to three
 * outcomes per action: the task row in the local database, the action the server acknowledges, and
 * the footer buttons shown afterwards. Each test builds its own AppHarness, mostly through open,
 * which passes configuration overrides to the login and opens a task from the list by its
 * description. After each test, stop ends the harness. Helpers read the current detail page of the
 * ViewPager, read columns by id, and find views by their visible text, waiting with until wherever
 * lists or searches fill in the background.
 */
package com.zallevia.touch.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zallevia.touch.android.AppHarness;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.service.SyncService;
import com.zallevia.touch.android.utils.adapter.DetailFragmentPagerAdapter;
import com.zallevia.touch.android.view.SignatureView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * What a technician does to a task from its detail (issue 9, B10-B23): its state buttons, each
 * change stored, sent to the stand-in server and acknowledged; its menus and linked entities. A
 * tall screen shows every task row of the list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class TaskActionsTest {

    /**
     * Created per test by open or AppHarness.loggedIn, and stopped after each test.
     */
    private AppHarness app;

    @After
    public void stop() throws Exception {
        app.stop();
    }

    /** Logs in as tech1 (the server's configuration changed by these settings) and opens this task. */
    private void open(String description, Object... configuration) throws Exception {
        // The configuration comes as alternating keys and values, as in "taskRefusedAllowed",
        // false; with none, the configuration is left as it is.
        app = AppHarness.loggedIn("tech1", "tech1pass", configuration);
        // The task list loads in the background, so the tap waits until the description is found,
        // then the detail activity must come up.
        tapWhenShown(description);
        app.waitFor(VisuEntityDetailActivity.class);
    }

    /** The task detail that shows, of the pages the detail screen swipes through. */
    private View page() {
        // Only the current item's fragment view is returned, so buttons on neighbouring pages that
        // the pager keeps ready are never read.
        ViewPager pager = app.current().findViewById(R.id.pager);
        return ((DetailFragmentPagerAdapter) pager.getAdapter()).getFragment(pager.getCurrentItem()).getView();
    }

    /** The footer's buttons of the page that shows. */
    private String buttons() {
        StringBuilder out = new StringBuilder();
        // The buttons are read in left, right, third order, which is the order of expected strings
        // such as [Start][Transfer][Refuse].
        for (int id : new int[]{R.id.leftActionButton, R.id.rightActionButton, R.id.thirdActionButton}) {
            TextView button = page().findViewById(id);
            // isShown also checks every ancestor, so a button counts only when it is actually
            // visible. A hidden button adds nothing, which is why a single visible one yields
            // [Take and start].
            out.append(button.getVisibility() == View.VISIBLE && button.isShown() ? "[" + button.getText() + "]" : "");
        }
        return out.toString();
    }

    private static String column(String column, String table, String id) {
        // The id is bound as a parameter, while the column and table are pasted into the SQL. An
        // id with no row gives null, which the tests use to show that a record is absent locally,
        // such as T-2001 before it is fetched.
        try (Cursor c = AppHarness.db().rawQuery("select " + column + " from " + table + " where id = ?", new String[]{id})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private static String task(String column, String taskId) {
        return column(column, "task", taskId);
    }

    private JSONObject acknowledged(String action) throws Exception {
        // Only the details object of the acknowledged action is kept, where fields such as id,
        // pauseReason or actorCode sit.
        return app.acknowledged(action).getJSONObject("details");
    }

    /** Taps this text once the top screen shows it (a search answered, a list loaded). */
    private void tapWhenShown(String text) {
        // The search starts at the current activity's decor view, so the text counts at any depth
        // of its layout. The wait covers a search result or list that is still loading.
        app.until(text, () -> AppHarness.find(app.current().getWindow().getDecorView(), text) != null);
        app.tap(text);
    }

    /** Types this text in the field of this label. */
    private void type(String label, String text) {
        // The loop climbs from the label's view through its parents until one of them holds an
        // EditText, so the field found is the nearest one sharing an ancestor with the label.
        View row = AppHarness.find(app.current().getWindow().getDecorView(), label);
        while (editText(row) == null) {
            row = (View) row.getParent();
        }
        editText(row).setText(text);
    }

    private static EditText editText(View view) {
        // The search is depth-first with children in index order, so the first EditText met wins.
        // A view that is neither an EditText nor a ViewGroup gives null.
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void takeAnUnassignedTask() throws Exception {
        open("Preventive check of conveyor 1");
        // Taking an unassigned task stores it as assigned, and the footer then offers Start,
        // Transfer and Refuse.
        app.tap("Take");
        assertEquals("assigned", task("status", "T-1001"));
        assertEquals("T-1001", acknowledged("ActionTakeTask").getString("id"));
        assertEquals("[Start][Transfer][Refuse]", buttons());
    }

    @Test
    public void takingACustomerTaskAsksItsActionType() throws Exception {
        app = AppHarness.loggedIn("tech1", "tech1pass");
        // This customer task is listed under the HISTORY tab.
        app.tap("HISTORY");
        tapWhenShown("Paint the workshop door");
        app.waitFor(VisuEntityDetailActivity.class);
        app.tap("Take");
        // After Take, the row still reads refused until an action type is chosen in the dialog.
        // Choosing Corrective stores AT-CUR and sends its code CUR.
        assertEquals("refused", task("status", "T-1008"));
        app.tap("Corrective");
        assertEquals("assigned", task("status", "T-1008"));
        assertEquals("AT-CUR", task("actionTypeId", "T-1008"));
        assertEquals("CUR", acknowledged("ActionTakeTask").getString("actionTypeCode"));
    }

    @Test
    public void withoutRefusalTakingStartsTheTask() throws Exception {
        // With refusal disabled, Take and Start merge into one button, and one tap sends both
        // actions.
        open("Preventive check of conveyor 1", "taskRefusedAllowed", false);
        assertEquals("[Take and start]", buttons());
        app.tap("Take and start");
        assertEquals("started", task("status", "T-1001"));
        app.acknowledged("ActionTakeTask");
        app.acknowledged("ActionStartTask");
        assertEquals("[Pause][Transfer][Complete]", buttons());
    }

    @Test
    public void refuseATask() throws Exception {
        open("Noisy compressor C1");
        app.tap("Refuse");
        assertEquals("refused", task("status", "T-1002"));
        app.acknowledged("ActionRefuseTask");
        // A refused task sends the user back to the list, where it now appears under HISTORY.
        app.waitFor(TasksListActivity.class);
        app.tap("HISTORY");
        app.until("the task in the history", () -> app.screen().contains("Noisy compressor C1"));
    }

    @Test
    public void startingATaskPausesTheStartedOne() throws Exception {
        open("Noisy compressor C1");
        app.tap("Start");
        assertEquals("started", task("status", "T-1002"));
        // Starting T-1002 also pauses T-1004, the task already started, and that pause is sent
        // with autoPause set.
        assertEquals("paused", task("status", "T-1004"));
        assertEquals("T-1002", acknowledged("ActionStartTask").getString("id"));
        JSONObject pause = acknowledged("ActionPauseTask");
        assertEquals("T-1004", pause.getString("id"));
        assertTrue(pause.getBoolean("autoPause"));
        assertEquals("[Pause][Transfer][Complete]", buttons());
    }

    @Test
    public void pauseWithAReasonRecordsTheOccupationFirst() throws Exception {
        open("Compressor C1 500 h service");
        app.tap("Pause");
        app.tap("Waiting for parts");
        // Hybrid occupation mode: the time line since the start is offered for editing first.
        app.waitFor(SimpleDetailActivity.class);
        // Until the occupation is saved, the task stays started; the pause is stored only after
        // Save.
        assertEquals("started", task("status", "T-1004"));
        app.tap("Save");
        app.waitFor(VisuEntityDetailActivity.class);
        assertEquals("paused", task("status", "T-1004"));
        assertEquals("WAIT_PART", acknowledged("ActionPauseTask").getString("pauseReason"));
        assertEquals("HT-N", acknowledged("ActionAddOccupation").getString("hourTypeId"));
        assertEquals("[Start][Transfer][Complete]", buttons());
    }

    @Test
    public void automaticOccupationOnAPauseWithoutReason() throws Exception {
        // In AUTO occupation mode with pause reasons off, Pause asks nothing. The pause is sent
        // without pauseReason, an occupation is added for the task, and the app returns straight
        // to the list.
        open("Noisy compressor C1", "taskOccupationMode", "AUTO", "taskPauseReason", false);
        app.tap("Start");
        app.tap("Pause");
        app.waitFor(TasksListActivity.class);
        assertEquals("paused", task("status", "T-1002"));
        JSONObject pause = acknowledged("ActionPauseTask");
        assertEquals("T-1002", pause.getString("id"));
        assertFalse(pause.has("pauseReason"));
        assertEquals("T-1002", acknowledged("ActionAddOccupation").getString("taskId"));
    }

    @Test
    public void completeATaskUpdatingItsBrokenDownMaterial() throws Exception {
        open("Pump 2 leaking");
        app.tap("Start");
        app.tap("Complete");
        // "Update the status of equipment Pump P200 #2 (PUMP-002)?"
        app.tap("Yes");
        // Answering Yes opens the equipment's form before completion. Save then ends on the list,
        // and the completion is sent with materialRepair true.
        app.waitFor(SimpleDetailActivity.class);
        app.tap("Save");
        app.waitFor(TasksListActivity.class);
        assertEquals("completed", task("status", "T-1003"));
        assertTrue(acknowledged("ActionCompleteTask").getBoolean("materialRepair"));
        app.tap("HISTORY");
        app.until("the task in the history", () -> app.screen().contains("Pump 2 leaking"));
    }

    @Test
    public void completionChecksOperationsSignatureAndMandatoryFields() throws Exception {
        open("Conveyor 1 belt tension");
        // The completion checks come in turn: unfinished operations, then a missing signature on a
        // work reception, then mandatory fields. Each refusal only shows a toast.
        app.tap("Complete");
        assertEquals(app.current().getString(R.string.msg_uncompleted_mandatory_task_processes), ShadowToast.getTextOfLatestToast());
        app.back();
        // The operation done, a work reception whose signatory is missing.
        AppHarness.db().execSQL("update taskProcess set completed = 1 where id = 'TP-1005-1'");
        AppHarness.db().execSQL("update task set workRecept = 1, signatory = null where id = 'T-1005'");
        // Going back to the list and reopening the task makes the detail read the rows changed
        // above.
        tapWhenShown("Conveyor 1 belt tension");
        app.tap("Complete");
        assertEquals(app.current().getString(R.string.msg_signature_mandatory), ShadowToast.getTextOfLatestToast());
        app.back();
        AppHarness.db().execSQL("update task set signatory = 'Carl Customer', description = null where id = 'T-1005'");
        // With the description cleared, the list row is found by its code prefix instead.
        tapWhenShown("(WO-1005) ");
        app.tap("Complete");
        assertEquals(app.current().getString(R.string.attribut_mandatory), ShadowToast.getTextOfLatestToast());
        // After three refused completions, T-1005 is still paused.
        assertEquals("paused", task("status", "T-1005"));
    }

    @Test
    public void reopenACompletedTask() throws Exception {
        app = AppHarness.loggedIn("tech1", "tech1pass");
        app.tap("HISTORY");
        tapWhenShown("Filter change in building B");
        app.waitFor(VisuEntityDetailActivity.class);
        // Restart on a completed task sends an unclose, then a start.
        app.tap("Restart");
        assertEquals("started", task("status", "T-1006"));
        assertEquals("T-1006", acknowledged("ActionUncloseTask").getString("id"));
        assertEquals("T-1006", acknowledged("ActionStartTask").getString("id"));
        assertEquals("[Pause][Transfer][Complete]", buttons());
    }

    /** Transfer, then picks this actor in the actor search and confirms. */
    private void transferTo(String actor) {
        app.tap("Transfer");
        // The transfer dialog's actor button opens the actor search, and OK confirms the pick.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_transfer_actor).performClick();
        app.waitFor(SearchResultListActivity.class);
        tapWhenShown(actor);
        app.tap("OK");
    }

    @Test
    public void transferATask() throws Exception {
        open("Noisy compressor C1");
        transferTo("Tina Tech (TECH2)");
        app.waitFor(TasksListActivity.class);
        assertEquals("ACT2", task("assignedToId", "T-1002"));
        assertEquals("TECH2", acknowledged("ActionReassignTask").getString("actorCode"));
        // A task handed to another actor leaves this technician's list.
        app.until("the task gone from the list", () -> !app.screen().contains("Noisy compressor C1"));
    }

    @Test
    public void transferringAStartedTaskRecordsItsOccupationFirst() throws Exception {
        open("Compressor C1 500 h service");
        transferTo("Tina Tech (TECH2)");
        // A started task first shows its occupation form; after Save it goes back to assigned
        // under the new actor.
        app.waitFor(SimpleDetailActivity.class);
        app.tap("Save");
        app.waitFor(TasksListActivity.class);
        assertEquals("assigned", task("status", "T-1004"));
        assertEquals("TECH2", acknowledged("ActionReassignTask").getString("actorCode"));
        assertEquals("T-1004", acknowledged("ActionAddOccupation").getString("taskId"));
    }

    @Test
    public void geolocateATask() throws Exception {
        open("Noisy compressor C1");
        app.menu(R.id.geolocate);
        // Without a known position, the menu only shows a toast. After standAt, the latitude is
        // stored and both coordinates are sent.
        assertEquals(app.current().getString(R.string.msg_current_location_unknown), ShadowToast.getTextOfLatestToast());
        AppHarness.standAt(45.5, 4.25);
        app.menu(R.id.geolocate);
        assertEquals(app.current().getString(R.string.msg_location_stored), ShadowToast.getTextOfLatestToast());
        assertEquals("45.5", task("latitude", "T-1002"));
        JSONObject coordinates = acknowledged("ActionChangeTaskCoordinates");
        // A delta of 0 requires the longitude to come back exactly.
        assertEquals(4.25, coordinates.getDouble("longitude"), 0);
    }

    @Test
    public void showATaskOnAMap() throws Exception {
        open("Noisy compressor C1");
        app.menu(R.id.show_map);
        // Without a maps app a toast shows. Once one is installed, the last intent sent out of the
        // app carries a geo URI querying 45.7579,4.8321.
        assertEquals(app.current().getString(R.string.error_no_map_app), ShadowToast.getTextOfLatestToast());
        AppHarness.installMaps();
        app.menu(R.id.show_map);
        assertEquals("geo:0,0?q=45.7579,4.8321", app.outside.get(app.outside.size() - 1).getDataString());
    }

    @Test
    public void signATask() throws Exception {
        open("Compressor C1 500 h service");
        app.tap("Not signed", R.id.detail_icon);
        app.waitFor(SynthesisEntityDetailActivity.class);
        app.tap("Signature", R.id.edit_icon);
        app.waitFor(SimpleDetailActivity.class);
        // The customer signs with a finger on the empty pad.
        SignatureView pad = app.current().findViewById(R.id.signature_edit);
        // The down, move and up points are stored as comma-separated pairs, here 10,10 then 40,30
        // then 80,20. The same string is checked in the task row and in the acknowledgement.
        pad.performClick();
        long now = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 40, 30, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 80, 20, 0));
        type("Signatory", "Carl Customer");
        type("E-mail", "carl@acme.example.com");
        type("Signature comment", "Work done");
        app.tap("Save");
        app.waitFor(SynthesisEntityDetailActivity.class);
        assertTrue(app.screen(), app.screen().contains("\n  Carl Customer\n"));
        assertEquals("10,10,40,30,80,20", task("signature", "T-1004"));
        JSONObject signature = acknowledged("ActionUpdateSignature");
        assertEquals("10,10,40,30,80,20", signature.getString("signature"));
        assertEquals("carl@acme.example.com", signature.getString("email"));
        assertEquals("Work done", signature.getString("commentSign"));
    }

    /** A task stored with an empty signature opens its synthesis on an empty pad. */
    @Test
    public void emptyStoredSignatureOpensTheSynthesisOnAnEmptyPad() throws Exception {
        open("Compressor C1 500 h service");
        // An empty string, not null, is written as the signature.
        AppHarness.db().execSQL("update task set signature = ? where id = ?", new Object[]{"", "T-1004"});
        app.tap("Not signed", R.id.detail_icon);
        app.waitFor(SynthesisEntityDetailActivity.class);
        SignatureView pad = app.current().findViewById(R.id.signature_small);
        assertTrue(app.screen(), pad.isShown() && pad.getTraits().isEmpty());
    }

    @Test
    public void resetTheSignature() throws Exception {
        open("Conveyor 1 belt tension");
        // A signed task shows no "Not signed" mark on its page. The reset clears the column to
        // null and brings the mark back.
        assertFalse(app.screen(), AppHarness.find(page(), "Not signed") != null);
        app.menu(R.id.reset_signature);
        app.tap("OK");
        assertNull(task("signature", "T-1005"));
        assertEquals("T-1005", acknowledged("ActionReinitSignature").getString("id"));
        assertTrue(app.screen(), AppHarness.find(page(), "Not signed") != null);
    }

    @Test
    public void callTheSupervisor() throws Exception {
        open("Noisy compressor C1");
        app.tap("Sam Supervisor", R.id.open_item_menu);
        app.tap("Call");
        // The last intent sent out of the app must be a dial intent with the supervisor's number.
        Intent call = app.outside.get(app.outside.size() - 1);
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:+33100000003", call.getDataString());
    }

    @Test
    public void equipmentTaskHistoryOnline() throws Exception {
        open("Noisy compressor C1");
        app.tap("Compressor C1", R.id.open_item_menu);
        app.tap("Work order history");
        app.waitFor(SearchResultListActivity.class);
        // Tina's task on the same compressor is only on the server.
        assertNull(task("code", "T-2001"));
        tapWhenShown("Comment : Done by Tina");
        app.waitFor(SimpleDetailActivity.class);
        // Opening it from the search stores the task locally under its code.
        assertEquals("WO-2001", task("code", "T-2001"));
        assertTrue(app.screen(), app.screen().contains("\n  Tina Tech\n"));
    }

    @Test
    public void equipmentTaskHistoryOffline() throws Exception {
        open("Conveyor 1 belt tension");
        // Clearing the active network and broadcasting the change takes the sync service offline;
        // the wait ends once its status is no longer connected.
        ConnectivityManager network = (ConnectivityManager) AppHarness.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);
        AppHarness.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        app.until("offline", () -> SyncService.getConnectionStatus() != SyncService.STATUS_CONNECTED);
        app.tap("Building B", R.id.open_item_menu);
        app.tap("Work order history");
        // Offline, the history opens in its own activity instead of the online search results.
        app.waitFor(HistoTaskEquipmentActivity.class);
        // The completed tasks of the location, and no other.
        app.until("the history", () -> app.screen().contains("Generator monthly test"));
        String screen = app.screen();
        assertTrue(screen, screen.contains("Filter change in building B") && screen.contains("Generator monthly test"));
        assertFalse(screen, screen.contains("Conveyor 1 belt tension"));
        tapWhenShown("Filter change in building B");
        app.waitFor(VisuEntityDetailActivity.class);
        assertTrue(app.screen(), app.screen().contains("\n  WO-1006\n"));
    }

    @Test
    public void openTheTasksMaterial() throws Exception {
        open("Noisy compressor C1");
        app.tap("Compressor C1");
        app.waitFor(SimpleDetailActivity.class);
        assertTrue(app.screen(), app.screen().contains("\n  SN-C1-778\n"));
    }

    @Test
    public void openAMaterialOnlyTheServerHolds() throws Exception {
        open("Noisy compressor C1");
        app.tap("Equipment", R.id.edit_icon);
        app.waitFor(SimpleDetailActivity.class);
        app.tap("CMP-001");
        app.waitFor(SearchResultListActivity.class);
        // The first EditText found on the search screen is its query field.
        editText(app.current().getWindow().getDecorView()).setText("CRANE");
        app.until("the crane", () -> app.screen().contains("North crane (CRANE-001)"));
        // The crane is absent locally until "Show details" stores it.
        assertNull(column("code", "material", "M-CRANE"));
        app.tap("North crane (CRANE-001)", R.id.open_menu_icon);
        app.tap("Show details");
        app.waitFor(SimpleDetailActivity.class);
        assertEquals("CRANE-001", column("code", "material", "M-CRANE"));
        assertTrue(app.screen(), app.screen().contains("\n  SN-CR-1\n"));
    }
}
