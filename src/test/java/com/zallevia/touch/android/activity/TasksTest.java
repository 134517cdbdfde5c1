/*
 * Robolectric tests drive the task screens through an AppHarness that is logged in before each
 * test and stopped after it. Each test checks what the screen shows, what the local database holds
 * and which actions app.acknowledged returns. Each test taps, types and scans through the harness,
 * then waits with until or waitFor for the work that runs in the background. It reads single
 * stored values back through the value helper's SQL. Some tests first change preferences or the
 * connection (barcode prefix, task creation, offline), so their expectations hold only in the
 * order the steps run.
 */
package com.zallevia.touch.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.zallevia.touch.android.AppHarness;
import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.service.SyncService;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The task list and a task's detail and edit forms (B1-B9, B24), on tech1's data. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class TasksTest {

    /**
     * Set anew by logIn before each test and stopped by stop after it; the screens, the server
     * field and the database are all reached through it.
     */
    private AppHarness app;

    @Before
    public void logIn() throws Exception {
        // Every screen assertion below relies on the data this login starts with, such as five
        // tasks in progress and three in history.
        app = AppHarness.loggedIn("tech1", "tech1pass");
    }

    /**
     * JUnit runs this after a failing test too, so a harness never outlives its test.
     */
    @After
    public void stop() throws Exception {
        app.stop();
    }

    /**
     * Returns column 0 of the first row as a string, or null when the query returns no rows.
     * Callers join several columns with || in the SQL, so one string comparison checks them all,
     * for example "3 ACT2".
     */
    private static String value(String sql) {
        // Try-with-resources closes the cursor even when getString throws.
        try (Cursor c = AppHarness.db().rawQuery(sql, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /**
     * Sets the text of the current activity's search field; callers then wait with until, since
     * results do not arrive at once.
     */
    private void search(String text) {
        ((TextView) app.current().findViewById(R.id.search_edit_text)).setText(text);
    }

    @Test
    public void browseTasksByTab() {
        String screen = app.screen();
        // The screen text puts a tab label and its count on separate lines, hence the newline and
        // two spaces; with no conflicts the conflicts tab is absent.
        assertTrue(screen, screen.contains("IN PROGRESS\n  5\n  HISTORY\n  3") && !screen.contains("CONFLICTS"));
        // Grouped by priority, the default sort, with each group's count.
        assertTrue(screen, screen.contains("Low\n  1\n  Conveyor 1 belt tension") && screen.contains("Normal\n  3")
                && screen.contains("Urgent\n  1\n  Noisy compressor C1"));

        app.tap("HISTORY");
        screen = app.screen();
        // The urgent in-progress task must vanish, proving the list switched rather than grew.
        assertTrue(screen, screen.contains("Paint the workshop door") && screen.contains("Generator monthly test")
                && screen.contains("Filter change in building B") && !screen.contains("Noisy compressor C1"));
    }

    @Test
    public void inProgressShowsTheUsersTasksUpToTheHorizon() throws Exception {
        // One day in milliseconds: 24 × 60 × 60 × 1000 = 86400000.
        long day = 86400000L;
        long now = System.currentTimeMillis();
        // Three new tasks: one assigned to another technician starting now, and two unassigned
        // starting 10 and 2 days ahead.
        app.server.push(new JSONArray("[" + task("T-1011", "Tina's job", "assigned", "TECH2", now)
                + "," + task("T-1012", "Job in ten days", "unassigned", null, now + 10 * day)
                + "," + task("T-1013", "Job in two days", "unassigned", null, now + 2 * day) + "]"));
        // Waits on the two-day task because it is the only one of the three expected on screen.
        app.until("the tasks received", () -> app.screen().contains("Job in two days"));
        // All three are stored even if not listed; max skips the two null assignedToId values,
        // leaving ACT2 mapped from TECH2 by task.
        assertEquals("3 ACT2", value("select count(*) || ' ' || max(assignedToId) from task where id in ('T-1011', 'T-1012', 'T-1013')"));
        // Another technician's task, and one beyond the 7 days' horizon, are not listed.
        assertFalse(app.screen(), app.screen().contains("Tina's job") || app.screen().contains("Job in ten days"));
    }

    /**
     * Builds the JSON text of a CreateAction wrapping a Task, e.g. id "T-1011" gets code "WO-1011"
     * and actor "TECH2" becomes assignedTo id "ACT2" with code "TECH2".
     */
    private static String task(String id, String description, String status, String actorCode, long begin) throws Exception {
        JSONObject task = new JSONObject().put("class", "Task").put("id", id).put("version", 1).put("code", id.replace("T-", "WO-"))
                .put("description", description).put("status", status).put("origin", "supervisor").put("workPriority", "2").put("taskBegin", begin);
        // A null actorCode leaves out assignedTo, so the task arrives unassigned.
        if (actorCode != null) {
            task.put("assignedTo", new JSONObject().put("id", actorCode.replace("TECH", "ACT")).put("code", actorCode));
        }
        // Returned as a string so callers can join several into JSON array text.
        return new JSONObject().put("class", "action.CreateAction").put("targetObject", task).toString();
    }

    @Test
    public void searchTasksByTextOrScannedCode() {
        app.menu(R.id.search_menuitem);
        search("Noisy");
        // The disappearance of WO-1004 shows the filter has applied; only then is WO-1002's
        // presence meaningful.
        app.until("the search", () -> !app.screen().contains("(WO-1004)"));
        assertTrue(app.screen(), app.screen().contains("(WO-1002)"));
        // Under three characters, every task shows again.
        search("No");
        // Two characters are below the threshold, so the filter lifts and WO-1004 returns.
        app.until("the list back", () -> app.screen().contains("(WO-1004)"));

        app.click(R.id.white_qr_code_icon);
        // The scanned code is searched as if typed, leaving only WO-1003.
        app.scanResult("WO-1003");
        app.until("the scanned code searched", () -> !app.screen().contains("(WO-1004)"));
        assertTrue(app.screen(), app.screen().contains("(WO-1003)"));

        // A code without the configured prefix is refused.
        Prefs.setBarcodePrefix("urn:cs:code:");
        // With the prefix set, "WO-1002" lacks it, so a toast refuses it and the list keeps the
        // earlier WO-1003 filter.
        app.hardwareScan("WO-1002");
        assertEquals(Prefs.label(R.string.error_qrcode_format), ShadowToast.getTextOfLatestToast());
        assertTrue(app.screen(), app.screen().contains("(WO-1003)") && !app.screen().contains("(WO-1002)"));
    }

    @Test
    public void sortTasksByDateOrProximity() {
        // By priority, the default, the low priority task comes first; by date, the latest.
        assertTrue(app.screen().indexOf("(WO-1005)") < app.screen().indexOf("(WO-1003)"));
        app.menu(R.id.sort_icon);
        app.tap(Prefs.label(R.string.sort_by_date));
        // Sorting by date drops the priority group headers, hence no "Normal".
        assertTrue(app.screen(), app.screen().indexOf("(WO-1003)") < app.screen().indexOf("(WO-1005)") && !app.screen().contains("Normal"));

        // Proximity needs a position.
        app.menu(R.id.sort_icon);
        app.tap(Prefs.label(R.string.sort_by_proximity));
        // No position is known yet, so a toast explains and the list is not regrouped by distance.
        assertEquals(Prefs.label(R.string.msg_current_location_unknown), ShadowToast.getTextOfLatestToast());
        assertFalse(app.screen(), app.screen().contains("Undefined"));

        AppHarness.standAt(45.7602, 4.8403);
        app.menu(R.id.sort_icon);
        app.tap(Prefs.label(R.string.sort_by_proximity));
        String screen = app.screen();
        // Proximity groups: 2 tasks with no position under "Undefined" and 3 within 10 km, again
        // the 5 tasks in progress.
        assertTrue(screen, screen.contains("Undefined\n  2") && screen.contains("Less than 10 km\n  3") && !screen.contains("Normal"));
    }

    @Test
    public void openingTasksMarksThemRead() throws Exception {
        app.tap("Pump 2 leaking");
        app.waitFor(VisuEntityDetailActivity.class);
        // Opening the detail sets read to 1 in the database and sends an ActionReadTask naming the
        // task.
        assertEquals("1", value("select read from task where id = 'T-1003'"));
        assertEquals("T-1003", app.acknowledged("ActionReadTask").getJSONObject("details").getString("id"));

        // A swipe shows the next task of the list, read too.
        String[] tasks = app.current().getIntent().getStringArrayExtra("entity_list");
        String next = tasks[app.current().getIntent().getIntExtra("entity", -1) + 1];
        ViewPager pager = app.current().findViewById(R.id.pager);
        pager.beginFakeDrag();
        // A leftward drag of 60% of the pager width, released at endFakeDrag, settles on the next
        // page.
        pager.fakeDragBy(-pager.getWidth() * 0.6f);
        pager.endFakeDrag();
        // Marking the swiped-to task read happens after the page change, so this waits instead of
        // asserting at once.
        app.until("the next task read", () -> "1".equals(value("select read from task where id = '" + next + "'")));
        assertEquals(next, app.acknowledged("ActionReadTask").getJSONObject("details").getString("id"));
    }

    @Test
    public void createATask() throws Exception {
        app.menu(R.id.add);
        app.type("*Description", "Leak under pump 1");
        app.tap(Prefs.label(R.string.save));
        assertEquals(Prefs.label(R.string.msg_task_save), ShadowToast.getTextOfLatestToast());
        // Saving returns to the list, which already shows the new task.
        assertTrue(app.screen(), app.current() instanceof TasksListActivity && app.screen().contains("Leak under pump 1"));
        // The form only set a description; status, origin and action type AT-CUR are filled in on
        // save.
        assertEquals("CARLTOUCH unassigned supervisor AT-CUR",
                value("select code || ' ' || status || ' ' || origin || ' ' || actionTypeId from task where description = 'Leak under pump 1'"));
        JSONObject task = app.acknowledged("CreateAction").getJSONObject("targetObject");
        assertEquals("Leak under pump 1", task.getString("description"));
        // The sent action names the action type by its code, CUR, while the row stores its id.
        assertEquals("CUR", task.getJSONObject("actionType").getString("code"));
    }

    @Test
    public void creatingNeedsThePrivilegeAndTheMandatoryFields() {
        app.menu(R.id.add);
        app.tap(Prefs.label(R.string.save));
        // An empty mandatory field keeps the form open, and neither a task nor an action row is
        // written.
        assertEquals(Prefs.label(R.string.attribut_mandatory), ShadowToast.getTextOfLatestToast());
        assertTrue(app.current() instanceof SimpleDetailActivity);
        assertEquals("0", value("select count(*) from task where code = 'CARLTOUCH'"));
        assertEquals("0", value("select count(*) from action"));

        app.back();
        // Leaving the form asks for confirmation, accepted with OK.
        app.tap(Prefs.label(R.string.ok));
        Prefs.setTaskcreate(false);
        // invalidateOptionsMenu makes the list rebuild its menu, and with task creation turned off
        // the add item is hidden.
        app.current().invalidateOptionsMenu();
        app.follow();
        assertFalse(shadowOf(app.current()).getOptionsMenu().findItem(R.id.add).isVisible());
    }

    @Test
    public void linkUpSavesThenOpensANewFormWithTheDuplicatedFields() {
        app.menu(R.id.add);
        app.type("*Description", "Leak under pump 1");
        app.type("Comment", "Seen by the operator");
        app.tap(Prefs.label(R.string.add_process));
        // Adds one operation to the task before saving.
        app.tap("Visual inspection");
        app.tap(Prefs.label(R.string.save));
        // linkUp saves the task first, as the toast and stored comment show, then opens a new
        // form.
        app.tap(Prefs.label(R.string.linkUp));
        assertEquals(Prefs.label(R.string.msg_task_save), ShadowToast.getTextOfLatestToast());
        assertEquals("Seen by the operator", value("select comment from task where description = 'Leak under pump 1'"));
        // The description and the operations are marked to duplicate, the comment is not.
        String screen = app.screen();
        // Angle brackets enclose a text field's value: the description is copied and the comment
        // is left empty, while the operation carries over.
        assertTrue(screen, screen.contains("*Description\n  <Leak under pump 1>") && screen.contains("Comment\n  <>") && screen.contains("Visual inspection (VISUAL)"));

        app.tap(Prefs.label(R.string.save));
        // Two tasks exist, count skips nulls so only one joined row has a comment, and the two
        // links name two distinct id_process values.
        assertEquals("2 1 2", value("select count(distinct t.id) || ' ' || count(t.comment) || ' ' || count(distinct l.id_process) from task t"
                + " join task_process l on l.id_task = t.id where t.description = 'Leak under pump 1'"));
    }

    @Test
    public void editATaskBlockThenCancelAnotherEdit() throws Exception {
        app.tap("Compressor C1 500 h service");
        // The edit icon is looked up inside the General block, so only that block becomes
        // editable.
        app.tap("General", R.id.edit_icon);
        app.type("Comment", "Wear gloves");
        app.tap("Priority", R.id.entity_item_spinner);
        app.tap("Urgent");
        app.tap("Expected end", R.id.entity_item_button1);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker().updateDate(2030, Calendar.JANUARY, 15);
        app.tap(Prefs.label(R.string.ok));
        // Confirms the picked date, then saves the block.
        app.tap(Prefs.label(R.string.save));
        assertTrue(app.screen(), app.current() instanceof VisuEntityDetailActivity && app.screen().contains("Wear gloves"));
        // expEnd is stored in milliseconds, so it is divided by 1000 and read in local time to
        // compare the day alone; Urgent is stored as workPriority 1.
        assertEquals("Wear gloves 1 2030-01-15",
                value("select comment || ' ' || workPriority || ' ' || date(expEnd / 1000, 'unixepoch', 'localtime') from task where id = 'T-1004'"));
        // An edit is sent as a CreateAction too, carrying the changed fields.
        JSONObject task = app.acknowledged("CreateAction").getJSONObject("targetObject");
        assertEquals("Wear gloves", task.getString("comment"));
        assertEquals("1", task.getString("workPriority"));

        // Cancel asks first; confirmed, nothing is saved.
        app.tap("General", R.id.edit_icon);
        app.type("Comment", "No gloves");
        app.tap(Prefs.label(R.string.cancel));
        // Cancel with unsaved changes shows a confirmation message first.
        assertTrue(app.screen(), app.screen().contains(Prefs.label(R.string.msg_entity_confirm_back)));
        app.tap(Prefs.label(R.string.ok));
        assertTrue(app.current() instanceof VisuEntityDetailActivity);
        assertEquals("Wear gloves", value("select comment from task where id = 'T-1004'"));
        // No action row remains, so the cancelled edit queued nothing.
        assertEquals("0", value("select count(*) from action"));
    }

    @Test
    public void pickAFieldValueFromTheServerSearchPageByPage() {
        // Waits until getConnectionStatus returns 2 before opening the server search.
        app.until("connected", () -> SyncService.getConnectionStatus() == 2);
        app.tap("Compressor C1 500 h service");
        app.tap("Diagnosis", R.id.edit_icon);
        app.tap("Symptom", R.id.entity_item_button);
        app.waitFor(SearchResultListActivity.class);
        // 24 symptoms: the server's first page holds 20, the next comes as the list scrolls down.
        ListView list = app.current().findViewById(android.R.id.list);
        // The first server page holds 20 of the 24 symptoms.
        app.until("the first page", () -> list.getCount() >= 20);
        // Selecting the last row scrolls to the bottom, which loads the next page containing the
        // remaining four.
        list.setSelection(list.getCount() - 1);
        app.until("the next page", () -> app.screen().contains("Vibration 22 (VIB22)"));
        app.tap("Vibration 22 (VIB22)");
        // Square brackets show the code of a picked reference value.
        assertTrue(app.screen(), app.screen().contains("Symptom\n  [VIB22]"));
        app.tap(Prefs.label(R.string.save));
        assertEquals("SY-V22", value("select symptomId from task where id = 'T-1004'"));
    }

    @Test
    public void pickAFieldValueFromTheLocalSearchOffline() {
        // Offline, the value search runs on local data.
        app.offline();
        app.tap("Compressor C1 500 h service");
        app.tap("Equipment", R.id.edit_icon);
        // Tapping the current equipment value opens the search for that field.
        app.tap("WKS-A");
        app.waitFor(SearchResultListActivity.class);
        search("Build");
        app.until("the local search", () -> app.screen().contains("Building B (BLD-B)"));
        app.tap("Building B (BLD-B)");
        // A code the list does not hold is taken as typed (Enter).
        app.tap("CMP-001");
        app.waitFor(SearchResultListActivity.class);
        search("CMP-009");
        // "CMP-009" matches nothing locally, yet pressing Enter still takes the typed code.
        app.until("no result", () -> app.screen().contains("No result for \"CMP-009\""));
        app.current().findViewById(R.id.search_edit_text).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        app.follow();
        assertTrue(app.screen(), app.screen().contains("Location\n  [BLD-B]\n  Material\n  [CMP-009]"));
        app.tap(Prefs.label(R.string.save));
        // The location stores LB-200, and the task's materialId joins to a material whose code is
        // CMP-009.
        assertEquals("LB-200 CMP-009", value("select locationBoxId || ' ' || m.code from task t join material m on m.id_touch = t.materialId where t.id = 'T-1004'"));
        // The single save of the block writes one action.
        assertEquals("1", value("select count(*) from action"));
    }

    /** A material code typed in lower case links the task to the existing material, with no copy made. */
    @Test
    public void materialCodeTypedInLowerCaseKeepsTheExistingMaterial() {
        app.offline();
        app.tap("Compressor C1 500 h service");
        app.tap("Equipment", R.id.edit_icon);
        app.tap("CMP-001");
        app.waitFor(SearchResultListActivity.class);
        search("cmp-001");
        app.until("the local search", () -> app.screen().contains("Compressor C1 (CMP-001)"));
        // Enter takes the lower-case text as typed, as in the offline test above.
        app.current().findViewById(R.id.search_edit_text).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        app.follow();
        app.tap(Prefs.label(R.string.save));
        // One material still has code CMP-001, and the task points at its existing id M-1001.
        assertEquals("1 M-1001", value("select count(*) || ' ' || (select materialId from task where id = 'T-1004') from material where code = 'CMP-001'"));
    }

    @Test
    public void fillAFieldByScanningACode() {
        Prefs.setBarcodePrefix("urn:cs:code:");
        app.tap("Compressor C1 500 h service");
        app.tap("General", R.id.edit_icon);
        app.tap("Code", R.id.qr_code_icon);
        app.scanResult("WO-2004");
        // "WO-2004" lacks the configured prefix, so a toast refuses it and the field keeps
        // WO-1004.
        assertEquals(Prefs.label(R.string.error_qrcode_format), ShadowToast.getTextOfLatestToast());
        assertTrue(app.screen(), app.screen().contains("Code\n  <WO-1004>"));

        app.tap("Code", R.id.qr_code_icon);
        app.scanResult("urn:cs:code:WO-2004");
        // With the prefix present the field receives the code without it.
        assertTrue(app.screen(), app.screen().contains("Code\n  <WO-2004>"));
        app.tap(Prefs.label(R.string.save));
        assertEquals("WO-2004", value("select code from task where id = 'T-1004'"));
    }

    @Test
    public void aConflictShowsUntilTheTaskIsEditedAgain() throws Exception {
        app.server.push(new JSONArray("[{'class':'action.CreateAction','targetObject':{'class':'Conflict','entity':'task',"
                + "'entityId':'T-1004','attribute':'comment','reason':'Changed on the server meanwhile'}}]"));
        // A conflict pushed from the server makes the conflicts tab appear with a count of 1.
        app.until("the conflicts tab", () -> app.screen().contains("CONFLICTS\n  1"));
        app.tap("CONFLICTS");
        // The conflicts tab lists only the task that has a conflict.
        assertTrue(app.screen(), app.screen().contains("(WO-1004)") && !app.screen().contains("(WO-1005)"));
        app.tap("Compressor C1 500 h service");
        String conflicts = "Conflicts (1)";
        // The detail shows a conflicts section with the reason and the field's label.
        assertTrue(app.screen(), app.screen().contains(conflicts) && app.screen().contains("Changed on the server meanwhile\n  Comment"));

        app.tap("General", R.id.edit_icon);
        app.type("Comment", "Wear gloves");
        app.tap(Prefs.label(R.string.save));
        // Saving an edit of that task removes the conflict, both from the detail and from the
        // conflict table.
        app.until("the conflict settled", () -> !app.screen().contains(conflicts));
        assertEquals("0", value("select count(*) from conflict"));
        app.back();
        // Back on the list, the tab disappears once no conflict is left.
        app.until("the tab gone", () -> !app.screen().contains("CONFLICTS"));
    }
}
