package com.zallevia.touch.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import com.zallevia.touch.android.AppHarness;
import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.dao.MovementTypeDAO;
import com.zallevia.touch.android.dao.StockMovementDAO;
import com.zallevia.touch.dto.JSONUtils;

import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Stock movements (issue 13, L1-L7): the wizards of the drawer's stock menus and the movement list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class StockMovementTest {

    private AppHarness app;

    @After
    public void stop() throws Exception {
        app.stop();
    }

    private void logIn() throws Exception {
        app = AppHarness.loggedIn("tech1", "tech1pass");
    }

    /** L2: an issue from each origin of the popup drops its batch, floored at 0, and reaches the server. */
    @Test
    public void issueFromEachOriginDropsTheBatch() throws Exception {
        logIn();
        record("Stock issue", "From a cost center", "Maintenance (MAINT)", "Bolt M8 (BOLT-M8)", "Aisle A shelf 1 (A1)", "5");
        record("Stock issue", "From a work order", "Comment : Follow the safety procedure", "Air filter (FILTER-A)", null, "2");
        record("Stock issue", "From an equipment", "Compressor C1 (CMP-001)", "Bolt M8 (BOLT-M8)", "Aisle A shelf 1 (A1)", "5");
        record("Stock issue", "From a location", "Workshop A (WKS-A)", "Air filter (FILTER-A)", null, "1");
        // Above the 20 in stock: the code takes it, the batch stops at 0.
        record("Stock issue", "Without reference", null, "Bolt M8 (BOLT-M8)", "Van drawer 1 (V1)", "25");
        assertEquals("Stock issue saved", ShadowToast.getTextOfLatestToast());

        assertEquals("40 0 9", batches());
        assertEquals("MAINT,5 WO-1004,2 CMP-001,5 WKS-A,1 -,25", movements());
        app.until("the server's acknowledgements", () -> query("select count(*) from action").equals("0"));
        assertEquals(5, app.server.received().size());
        JSONObject movement = app.server.received().get(4).getJSONObject("targetObject");
        assertEquals("StockMovement", movement.getString("class"));
        assertEquals("ISS", movement.getJSONObject("movementType").getString("code"));
        assertTrue(app.screen().contains("[25 pcs]"));
    }

    /** L2: "Link up" saves the issue and starts the wizard again on its first step. */
    @Test
    public void issueLinkUpSavesAndStartsAgain() throws Exception {
        logIn();
        app.openDrawer("Stock issue");
        app.tap("Without reference");
        pick("Bolt M8 (BOLT-M8)");
        pick("Aisle A shelf 1 (A1)");
        type(R.id.qty_consumption_left, "3");
        app.click(R.id.rightActionButton);

        assertTrue(app.current() instanceof StockIssueActivity);
        app.until("the item step", () -> app.screen().contains("Item catalog"));
        assertEquals("47", query("select quantity from batch where id = 'B-BOLT-A1'"));
        assertEquals("1", query("select count(*) from stockMovement where movementQty = 3"));
    }

    /** L2: "Link" carries to the next form the type that the spinner shows, and that type is saved. */
    @Test
    public void linkedIssuesKeepTheTypeShown() throws Exception {
        logIn();
        app.openDrawer("Stock issue");
        app.tap("From a work order");
        pick("Comment : Follow the safety procedure");
        pick("Air filter (FILTER-A)");
        type(R.id.qty_consumption_left, "2");
        app.click(R.id.rightActionButton);
        // The work order's next consumption, then its reserved oil.
        app.until("the bolts' form", () -> app.screen().contains("Bolt M8 (BOLT-M8)"));
        type(R.id.qty_consumption_left, "4.5");
        app.click(R.id.rightActionButton);
        pick("LOT-2401");
        type(R.id.qty_consumption_left, "1");
        app.click(R.id.centerActionButton);
        app.waitFor(StockMovementListActivity.class);

        assertEquals("MT-ISSUE,2 MT-ISSUE,4.5 MT-ISSUE,1", query("select group_concat(movementType_id || ',' || movementQty, ' ')"
                + " from (select * from stockMovement where id not like 'SM-%' order by movementDate)"));
    }

    /** L2: the popup lists only the origins the privileges allow; without any, the drawer has no issue. */
    @Test
    public void issueOriginsFollowThePrivileges() throws Exception {
        logIn();
        Prefs.setCostCenterIssue(false);
        Prefs.setNoCostCenterIssue(false);
        app.openDrawer("Stock issue");
        String popup = app.screen();
        assertTrue(popup, popup.contains("From a work order") && popup.contains("From an equipment") && popup.contains("From a location"));
        assertFalse(popup, popup.contains("From a cost center") || popup.contains("Without reference"));

        app.tap("From a work order");
        app.back();
        Prefs.setWoIssue(false);
        Prefs.setEquipmentIssue(false);
        // A list screen opened now builds its drawer without the issue.
        app.openDrawer("Equipment");
        assertEquals(null, app.openDrawer("Stock issue"));
    }

    /** L3: an entry from each origin raises its batch; from a task it returns a consumed quantity. */
    @Test
    public void entryFromEachOriginRaisesTheBatch() throws Exception {
        logIn();
        app.openDrawer("Stock entry");
        app.tap("From a work order");
        pick("Comment : Follow the safety procedure");
        // The task's consumption of 4 bolts at A1 comes first.
        pick("Bolt M8 (BOLT-M8)");
        app.until("the quantity form", () -> app.current().findViewById(R.id.qty_return_left) != null);
        assertEquals("4", ((TextView) app.current().findViewById(R.id.qty_consumed)).getText().toString());
        type(R.id.qty_return_left, "3");
        app.click(R.id.centerActionButton);
        app.waitFor(StockMovementListActivity.class);
        record("Stock entry", "From a cost center", "Production (PROD)", "Air filter (FILTER-A)", null, "10");
        record("Stock entry", "From an equipment", "Conveyor belt 1 (CNV-001)", "Bolt M8 (BOLT-M8)", "Van drawer 1 (V1)", "5");
        record("Stock entry", "From a location", "Building B (BLD-B)", "Air filter (FILTER-A)", null, "2");
        record("Stock entry", "Without reference", null, "Air filter (FILTER-A)", null, "1");

        assertEquals("53 25 25", batches());
        assertEquals("WO-1004,3 PROD,10 CNV-001,5 BLD-B,2 -,1", movements());
    }

    /** L3: an entry of a new lot of a batch-managed item stores and sends the expiry date picked for it. */
    @Test
    public void entryOfANewLotKeepsThePickedExpiryDate() throws Exception {
        logIn();
        app.openDrawer("Stock entry");
        app.tap("Without reference");
        pick("Hydraulic oil (OIL-HYD)");
        pick("LOT-2401");
        type(R.id.stock_entry_lot_code_edit, "LOT-2403");
        app.click(R.id.stock_entry_peremption_date_edit);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker().updateDate(2027, 0, 31);
        app.tap("OK");
        type(R.id.qty_return_left, "4");
        app.click(R.id.centerActionButton);
        app.waitFor(StockMovementListActivity.class);

        String peremption = query("select ifnull(peremption, 0) from stockMovement where batch_num = 'LOT-2403'");
        assertEquals("2027-01-31", new SimpleDateFormat("yyyy-MM-dd").format(Long.parseLong(peremption)));
        app.until("the entry at the server", () -> app.server.received().size() == 1);
        assertEquals(peremption, app.server.received().get(0).getJSONObject("targetObject").getString("peremption"));
    }

    /** L4: moving all the stock of a location may free it; the summary shows both locations. */
    @Test
    public void moveFreesTheSourceLocation() throws Exception {
        logIn();
        app.openDrawer("Location change");
        pick("Bolt M8 (BOLT-M8)");
        pick("Aisle A shelf 1 (A1)");
        type(R.id.qty_moved, "50");
        app.click(R.id.free_location_check_box);
        app.click(R.id.centerActionButton);
        pick("Aisle A shelf 2 (A2)");
        String summary = app.screen();
        assertTrue(summary, summary.contains("From location\n  Aisle A shelf 1 (A1)\n  To location\n  Aisle A shelf 2 (A2)\n  Moved quantity\n  50"));
        app.click(R.id.centerActionButton);
        app.waitFor(StockMovementListActivity.class);

        assertEquals("LOC-A1,LOC-A2,1,50", query("select locationOrigin_id || ',' || location_id || ',' || deleteItemLocation || ',' || movementQty"
                + " from stockMovement where id not like 'SM-%'"));
        assertEquals("0 50", query("select group_concat(b.quantity, ' ') from (select quantity from batch b join itemLocation il"
                + " on il.id = b.item_location_id where il.item_id = 'IT-BOLT' and il.location_id in ('LOC-A1', 'LOC-A2') order by il.location_id) b"));
        app.until("the move at the server", () -> app.server.received().size() == 1);
        assertTrue(app.server.received().get(0).getJSONObject("targetObject").getBoolean("deleteItemLocation"));
    }

    /** L4: the origin batch picked is the one moved, also once the server has taken the stock menus away. */
    @Test
    public void moveTakesThePickedBatchAfterTheStockMenusAreTakenAway() throws Exception {
        logIn();
        app.openDrawer("Location change");
        pick("Bolt M8 (BOLT-M8)");
        app.server.push(new JSONArray("[{'class':'action.CreateAction','targetObject':{'class':'Menu','entry':false,'issue':false,"
                + "'inventory':false,'locationChange':false,'preparedInventory':false}}]"));
        app.until("the stock menus taken away", () -> !Prefs.stockMenuAccess());
        pick("Aisle A shelf 1 (A1)");
        type(R.id.qty_moved, "5");
        app.click(R.id.centerActionButton);
        pick("Aisle A shelf 2 (A2)");
        app.click(R.id.rightActionButton);

        assertEquals("45", query("select quantity from batch where id = 'B-BOLT-A1'"));
    }

    /** L1: pending movements are in progress, refused ones in conflict, the server's in history. */
    @Test
    public void listShowsMovementsInProgressInConflictAndInHistory() throws Exception {
        logIn();
        String refused = issueInConflict();
        // Offline, the next issue stays in progress.
        app.offline();
        record("Stock issue", "Without reference", null, "Air filter (FILTER-A)", null, "4");

        app.until("the three tabs", () -> app.screen().contains("IN PROGRESS\n  1\n  CONFLICTS\n  1\n  HISTORY\n  2"));
        pick("IN PROGRESS");
        app.until("the pending issue", () -> app.screen().contains("[4 pcs]"));
        pick("CONFLICTS");
        app.until("the refused issue alone", () -> app.screen().contains("[5 pcs]") && !app.screen().contains("[4 pcs]"));
        pick("HISTORY");
        app.until("the server's issues alone", () -> app.screen().contains("[2 pcs]") && !app.screen().contains("[5 pcs]"));
        assertEquals("1", query("select count(*) from conflict where entity_id = '" + refused + "'"));
    }

    /** L5: a pending movement re-opens filled in; Update rewrites its queued action and the batch. */
    @Test
    public void editPendingIssueRewritesTheQueuedAction() throws Exception {
        logIn();
        app.offline();
        record("Stock issue", "Without reference", null, "Bolt M8 (BOLT-M8)", "Aisle A shelf 1 (A1)", "5");
        pick("IN PROGRESS");
        pick("5 pcs");
        app.until("the filled in form", () -> app.screen().contains("*Consumed quantity\n  <5>"));
        type(R.id.qty_consumption_left, "7");
        app.click(R.id.centerActionButton);
        app.waitFor(StockMovementListActivity.class);

        assertEquals("43", query("select quantity from batch where id = 'B-BOLT-A1'"));
        assertEquals("1", query("select count(*) from action"));
        assertEquals(7, new JSONObject(query("select targetObject from action")).getInt("movementQuantity"));
    }

    /** L5: a movement in conflict has no queued action left: Update sends a new creation of it. */
    @Test
    public void editConflictingIssueSendsItAgain() throws Exception {
        logIn();
        issueInConflict();
        pick("CONFLICTS");
        pick("5 pcs");
        app.until("the filled in form", () -> app.screen().contains("*Consumed quantity\n  <5>"));
        type(R.id.qty_consumption_left, "6");
        app.click(R.id.centerActionButton);

        app.until("the new creation at the server", () -> app.server.received().size() == 2);
        assertEquals(6, app.server.received().get(1).getJSONObject("targetObject").getInt("movementQuantity"));
        assertEquals("44", query("select quantity from batch where id = 'B-BOLT-A1'"));
    }

    /** L5: "Add an item" on the first step of a re-opened movement starts its wizard again, on the movement's form. */
    @Test
    public void addItemInAReopenedIssueStartsItAgain() throws Exception {
        logIn();
        record("Stock issue", "From an equipment", "Compressor C1 (CMP-001)", "Bolt M8 (BOLT-M8)", "Aisle A shelf 1 (A1)", "5");
        app.until("the server's acknowledgement", () -> query("select count(*) from action").equals("0"));
        refuse(app, query("select id from stockMovement where movementQty = 5"), "Not enough stock");
        pick("CONFLICTS");
        pick("5 pcs");
        app.until("the filled in form", () -> app.screen().contains("*Consumed quantity\n  <5>"));
        app.back();
        app.back();
        pick(Prefs.label(R.string.stock_add_item));

        app.until("the form again", () -> app.screen().contains("*Consumed quantity\n  <5>"));
    }

    /** L6: deleting a movement in conflict gives its quantity back and asks the server to delete it. */
    @Test
    public void deleteConflictingIssueRestoresTheBatch() throws Exception {
        logIn();
        String refused = issueInConflict();
        pick("CONFLICTS");
        pick("5 pcs");
        app.until("the form", () -> app.current().findViewById(R.id.deleteActionButton) != null);
        app.click(R.id.deleteActionButton);
        app.tap("OK");
        app.waitFor(StockMovementListActivity.class);

        assertEquals("50", query("select quantity from batch where id = 'B-BOLT-A1'"));
        assertEquals("0", query("select count(*) from stockMovement where id = '" + refused + "'"));
        app.until("the delete at the server", () -> app.server.received().size() == 2);
        assertEquals("action.ActionDeleteMvtStock", app.server.received().get(1).getString("class"));
    }

    /** L6: deleting a pending entry takes its quantity off the batch again. */
    @Test
    public void deletePendingEntryTakesItsQuantityBack() throws Exception {
        logIn();
        app.offline();
        record("Stock entry", "Without reference", null, "Bolt M8 (BOLT-M8)", "Van drawer 1 (V1)", "9");
        assertEquals("29", query("select quantity from batch where id = 'B-BOLT-V1'"));
        pick("IN PROGRESS");
        pick("9 pcs");
        app.until("the form", () -> app.current().findViewById(R.id.deleteActionButton) != null);
        app.click(R.id.deleteActionButton);
        app.tap("OK");
        app.waitFor(StockMovementListActivity.class);

        assertEquals("20 0", query("select quantity || ' ' || (select count(*) from action) from batch where id = 'B-BOLT-V1'"));
    }

    /** L7: on a tablet, a movement's row opens the detail of its kind beside the list. */
    @Test
    @Config(qualifiers = "w2600dp-h2000dp-land")
    public void tabletShowsTheDetailOfEachKindOfMovement() throws Exception {
        logIn();
        // Movements of the other kinds, made elsewhere, reach the device through the sync.
        app.server.push(new JSONArray().put(fromServer("SM-E", "MT-ENTRY")).put(fromServer("SM-M", "MT-MOVE")).put(fromServer("SM-I", "MT-INV")));
        app.until("the movements", () -> query("select count(*) from stockMovement").equals("5"));
        app.openDrawer("Stock movements");
        String[][] kinds = {{"Stock issue", "StockIssueDetailFragment"}, {"Stock entry", "StockEntryDetailFragment"},
                {"Location change", "StockLocationChangeDetailFragment"}, {"Spontaneous inventory", "SpontaneousInventoryDetailFragment"}};
        for (String[] kind : kinds) {
            pick(kind[0]);
            app.until(kind[1], () -> String.valueOf(app.current().getFragmentManager().findFragmentByTag("tagAbstractEntityDetailFragment"))
                    .startsWith(kind[1]));
        }
        assertTrue(app.screen(), app.screen().contains("Counted quantity\n  2 pcs"));
    }

    /** The server's copy of SM-1 (2 filters from A2) under another id and movement type. */
    private static JSONObject fromServer(String id, String type) throws Exception {
        SQLiteDatabase db = AppHarness.db();
        return new JSONObject().put("class", "action.CreateAction").put("targetObject", JSONUtils.toTypedJSONObject(
                StockMovementDAO.getCompleteStockMovement(db, "SM-1", false)).put("id", id)
                .put("movementType", MovementTypeDAO.getMovementType(db, type).toJSONObject()));
    }

    /** Issues 5 bolts from A1, which the server takes, then refuses in a conflict; returns the movement's id. */
    private String issueInConflict() throws Exception {
        record("Stock issue", "Without reference", null, "Bolt M8 (BOLT-M8)", "Aisle A shelf 1 (A1)", "5");
        app.until("the server's acknowledgement", () -> query("select count(*) from action").equals("0"));
        String id = query("select id from stockMovement where movementQty = 5");
        refuse(app, id, "Not enough stock");
        return id;
    }

    /** The server refuses this movement's quantity in a conflict; waits for the list's conflicts tab. */
    static void refuse(AppHarness app, String id, String reason) throws Exception {
        app.server.push(new JSONArray().put(new JSONObject().put("class", "action.CreateAction").put("targetObject", new JSONObject()
                .put("class", "Conflict").put("id", "CF-1").put("entity", "stockMovement").put("entityId", id)
                .put("attribute", "movementQuantity").put("reason", reason))));
        app.until("the conflict", () -> app.screen().contains("CONFLICTS"));
    }

    /** Opens the drawer's Issue or Entry popup, runs the wizard from this origin, and saves. */
    private void record(String menu, String origin, String from, String item, String location, String quantity) {
        app.openDrawer(menu);
        app.tap(origin);
        if (from != null) {
            pick(from);
        }
        pick(item);
        if (location != null) {
            pick(location);
        }
        int field = menu.equals("Stock issue") ? R.id.qty_consumption_left : R.id.qty_return_left;
        app.until("the quantity form", () -> app.current().findViewById(field) != null);
        type(field, quantity);
        app.click(R.id.centerActionButton);
        app.waitFor(StockMovementListActivity.class);
    }

    /** Taps this text, or button, once the screen shows it (lists and tabs fill in the background). */
    static void pick(AppHarness app, String text) {
        app.until(text, () -> app.screen().contains("\n  " + text + "\n") || app.screen().contains("[" + text + "]"));
        app.tap(text);
    }

    private void pick(String text) {
        pick(app, text);
    }

    /** Types into this field once the screen shows it. */
    static void type(AppHarness app, int field, String value) {
        app.until("the field", () -> app.current().findViewById(field) != null);
        ((TextView) app.current().findViewById(field)).setText(value);
    }

    private void type(int field, String value) {
        type(app, field, value);
    }

    /** The quantities of the bolts' batches at A1 and V1, then of the filters' at A2. */
    private static String batches() {
        return query("select group_concat(quantity, ' ') from (select quantity from batch"
                + " where id in ('B-BOLT-A1', 'B-BOLT-V1', 'B-FILTER-A2') order by id)");
    }

    /** The movements recorded on the device, oldest first: origin code, quantity. */
    private static String movements() {
        return query("select group_concat(coalesce(costCenter_code, task_code, material_code, box_code, '-') || ',' || movementQty, ' ')"
                + " from (select * from stockMovement where id not like 'SM-%' order by movementDate)");
    }

    static String query(String sql) {
        try (Cursor c = AppHarness.db().rawQuery(sql, null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }
}
