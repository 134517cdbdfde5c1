/*
 * Walks prepared inventories as tech1 through their list, header, lines and quantity screens:
 * taking, starting, pausing, refusing, transferring and completing them, counting lines, and
 * adding or deleting lines. open logs in, optionally after changing the server's configuration,
 * and opens the list; openLines continues to one inventory's lines; pick chooses a row on a search
 * screen. value reads one column from SQLite and linesSent lists the line actions the server
 * received. Checks pair what the screen shows with a status or quantity in the database and with
 * the action the server acknowledged.
 */
package com.zallevia.touch.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.widget.TextView;

import com.zallevia.touch.android.AppHarness;
import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.utils.LabelUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Prepared inventories (N1-N7), on tech1's data: INV-001 assigned, INV-002 unassigned, INV-003
 * started (LOT-2401 counted, LOT-2402 not), INV-004 completed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class PreparedInventoryTest {

    private AppHarness app;

    /** Logs in (the server's configuration changed first, as name, value ...), then opens the list. */
    private void open(Object... configuration) throws Exception {
        // The name, value pairs are passed to loggedIn as they are; open() with no arguments
        // passes an empty array.
        app = AppHarness.loggedIn("tech1", "tech1pass", configuration);
        app.openDrawer();
        app.tap(Prefs.label(R.string.stock_inventory_prepared));
    }

    @After
    public void stop() throws Exception {
        // app is still null if open never assigned it, for example when loggedIn throws, so stop
        // checks before stopping.
        if (app != null) {
            app.stop();
        }
    }

    private static String value(String sql) {
        try (Cursor c = AppHarness.db().rawQuery(sql, null)) {
            // An empty result gives "no row", which the delete test expects once the line is gone;
            // a NULL column gives null, so queries wrap nullable columns in ifnull.
            return c.moveToFirst() ? c.getString(0) : "no row";
        }
    }

    private static String label(int id) {
        return Prefs.label(id);
    }

    /** Types into the field of this id on the top screen. */
    private void type(int id, String text) {
        ((TextView) app.current().findViewById(id)).setText(text);
    }

    /** Opens the list, then this inventory's lines: a started one opens on them, another is started first. */
    private void openLines(String inventory) throws Exception {
        open();
        app.tap(inventory);
        // A started inventory opens straight onto its lines; any other shows its header first, and
        // its start button is tapped.
        if (!(app.current() instanceof PreparedInventoryLineListActivity)) {
            app.tap(label(R.string.stock_preparedinventory_btn_start));
        }
        waitForLines();
    }

    /** Waits for the lines screen and its rows, searched in the background. */
    private void waitForLines() {
        app.waitFor(PreparedInventoryLineListActivity.class);
        // Rows arrive after the screen itself, so the wait ends only once a quantity label is on
        // screen.
        app.until("the lines", () -> app.screen().contains(label(R.string.stock_spontaneousinventory_qty)));
    }

    /** Picks this row of the search screen once it shows. */
    private void pick(String row) {
        app.waitFor(SearchResultListActivity.class);
        // The row text serves both as the wait's description and as the text to tap.
        app.until(row, () -> app.screen().contains(row));
        app.tap(row);
    }

    /** Each line the server received, as id=collected quantity, in order. */
    private List<String> linesSent() {
        app.acknowledged("ActionCompletePreparedInventoryLine");
        List<String> sent = new ArrayList<>();
        for (JSONObject action : app.server.received()) {
            if ("action.ActionCompletePreparedInventoryLine".equals(action.optString("class"))) {
                JSONObject details = action.optJSONObject("details");
                // A cleared count gives "id=null": opt returns JSONObject.NULL, or null for a
                // missing key, and either one joins the string as "null".
                sent.add(details.optString("id") + "=" + details.opt("movementQuantity"));
            }
        }
        return sent;
    }

    @Test
    public void browseTabsAndSortPreparedInventories() throws Exception {
        open();
        // In progress: the open ones, the latest planned first.
        String screen = app.screen();
        // In progress shows INV-002, then INV-001, then INV-003, and leaves out completed INV-004;
        // tab labels are tapped in upper case.
        assertTrue(screen, screen.indexOf("Van stock count (INV-002)") < screen.indexOf("Main store count (INV-001)")
                && screen.indexOf("(INV-001)") < screen.indexOf("Hydraulic oil count (INV-003)\n  Main store (MAIN)"));
        assertFalse(screen, screen.contains("INV-004"));

        app.tap(label(R.string.menu_historic).toUpperCase());
        assertTrue(app.screen(), app.screen().contains("Van tools count (INV-004)\n  Van stock (VAN1)") && !app.screen().contains("INV-001"));

        app.tap(label(R.string.menu_in_progress).toUpperCase());
        app.menu(R.id.sort_icon);
        app.tap(label(R.string.sort_by_ip_warehouse));
        screen = app.screen();
        // Sorted by warehouse, Main store heads a group of 2 holding INV-003, and INV-002 forms a
        // Van stock group of 1 placed after INV-001.
        assertTrue(screen, screen.contains("Main store\n  2\n  Hydraulic oil count (INV-003)") && screen.indexOf("(INV-001)") < screen.indexOf("Van stock\n  1\n  Van stock count (INV-002)"));
    }

    @Test
    public void takeStartAndPauseAPreparedInventoryWithAReason() throws Exception {
        open();
        app.tap("Van stock count (INV-002)");
        app.tap(label(R.string.stock_preparedinventory_btn_take));
        // Taking moves PI-2 to assigned with ACT1 as its actor, and the server acknowledges a take
        // action for PI-2.
        assertEquals("assigned", value("select status from preparedInventory where id = 'PI-2'"));
        assertEquals("ACT1", value("select assignedToId from preparedInventory where id = 'PI-2'"));
        assertEquals("PI-2", app.acknowledged("ActionTakePreparedInventory").getJSONObject("details").getString("id"));

        // Starting opens its lines; the one started before (INV-003) is paused by itself.
        app.tap(label(R.string.stock_preparedinventory_btn_start));
        waitForLines();
        assertTrue(app.screen(), app.screen().contains("Bolt M8 (BOLT-M8)"));
        // Nothing counted yet: it cannot be completed.
        assertFalse(app.screen(), app.screen().contains(label(R.string.stock_preparedinventory_btn_close)));
        assertEquals("started", value("select status from preparedInventory where id = 'PI-2'"));
        assertEquals("PI-2", app.acknowledged("ActionStartPreparedInventory").getJSONObject("details").getString("id"));
        assertEquals("paused", value("select status from preparedInventory where id = 'PI-3'"));

        app.back();
        // Pausing from the header asks for a reason: the tapped row stores URGENT as pauseReason,
        // and autoPause is false for this pause.
        app.tap(label(R.string.stock_preparedinventory_btn_pause));
        app.tap("Urgent job elsewhere");
        assertEquals("paused URGENT", value("select status || ' ' || pauseReason from preparedInventory where id = 'PI-2'"));
        JSONObject pause = app.acknowledged("ActionPausePreparedInventory").getJSONObject("details");
        assertEquals("PI-2", pause.getString("id"));
        assertEquals("URGENT", pause.getString("pauseReason"));
        assertFalse(pause.getBoolean("autoPause"));
        assertTrue(app.screen(), app.screen().contains(label(R.string.stock_preparedinventory_btn_start)));
    }

    @Test
    public void completingIsConfirmedFirst() throws Exception {
        // A started inventory opens on its lines; one is counted, so it can be completed.
        openLines("Hydraulic oil count (INV-003)");
        app.tap(label(R.string.stock_preparedinventory_btn_close));
        // Answering false leaves PI-3 started; answering true completes it, the server
        // acknowledges it and the complete button disappears.
        app.tap(label(R.string.falseWord));
        assertEquals("started", value("select status from preparedInventory where id = 'PI-3'"));

        app.tap(label(R.string.stock_preparedinventory_btn_close));
        app.tap(label(R.string.trueWord));
        assertEquals("completed", value("select status from preparedInventory where id = 'PI-3'"));
        assertEquals("PI-3", app.acknowledged("ActionCompletePreparedInventory").getJSONObject("details").getString("id"));
        assertFalse(app.screen(), app.screen().contains(label(R.string.stock_preparedinventory_btn_close)));
    }

    @Test
    public void refuseThenTakeBackAPreparedInventory() throws Exception {
        open();
        app.tap("Main store count (INV-001)");
        app.tap(label(R.string.stock_preparedinventory_btn_refuse));
        // Refusing returns to the list and moves INV-001 into the history tab, where it is taken
        // again and goes back to assigned.
        assertTrue(app.current() instanceof PreparedInventoryListActivity);
        assertEquals("refused", value("select status from preparedInventory where id = 'PI-1'"));
        assertEquals("PI-1", app.acknowledged("ActionRefusePreparedInventory").getJSONObject("details").getString("id"));

        app.tap(label(R.string.menu_historic).toUpperCase());
        app.tap("Main store count (INV-001)");
        app.tap(label(R.string.stock_preparedinventory_btn_take));
        assertEquals("assigned", value("select status from preparedInventory where id = 'PI-1'"));
        app.acknowledged("ActionTakePreparedInventory");
    }

    @Test
    public void withoutRefusalOrPauseReasonConfigured() throws Exception {
        // Both flags set to false remove refusal and pause reasons: INV-002 offers take alone,
        // with no refuse or next, and INV-001 offers start with no refuse or
        // stock_preparedinventory_btn_null.
        open("preparedInventoryRefusedAllowed", false, "preparedInventoryPauseReason", false);
        app.tap("Van stock count (INV-002)");
        // Framing the label with line breaks matches it only as a whole screen line, not inside a
        // longer label.
        assertTrue(app.screen(), app.screen().contains("\n  " + label(R.string.stock_preparedinventory_btn_take) + "\n"));
        assertFalse(app.screen(), app.screen().contains(label(R.string.stock_preparedinventory_btn_refuse)) || app.screen().contains(label(R.string.next)));
        app.back();
        app.tap("Main store count (INV-001)");
        assertTrue(app.screen(), app.screen().contains("\n  " + label(R.string.stock_preparedinventory_btn_start) + "\n"));
        assertFalse(app.screen(), app.screen().contains(label(R.string.stock_preparedinventory_btn_refuse)) || app.screen().contains(label(R.string.stock_preparedinventory_btn_null)));
        app.back();

        // Pausing from the lines asks for no reason.
        app.tap("Hydraulic oil count (INV-003)");
        waitForLines();
        app.tap(label(R.string.stock_preparedinventory_btn_pause));
        assertEquals("paused", value("select status from preparedInventory where id = 'PI-3'"));
        // Without reasons a pause sends no pauseReason key and stays on the lines, which then
        // offer start again.
        assertFalse(app.acknowledged("ActionPausePreparedInventory").getJSONObject("details").has("pauseReason"));
        assertTrue(app.screen(), app.current() instanceof PreparedInventoryLineListActivity && app.screen().contains(label(R.string.stock_preparedinventory_btn_start)));
    }

    @Test
    public void transferAPreparedInventoryToAnotherUser() throws Exception {
        openLines("Hydraulic oil count (INV-003)");
        app.tap(label(R.string.stock_preparedinventory_btn_transfer));
        // The actor button opens a search where TECH2 is picked; after ok, PI-3 is assigned to
        // ACT2 and the action carries both the actor id and its code.
        app.tap(label(R.string.stock_preparedinventory_transfer_actor), R.id.btn_transfer_actor);
        pick("Tina Tech (TECH2)");
        app.tap(label(R.string.ok));

        // Back on the list, where it no longer shows.
        assertTrue(app.current() instanceof PreparedInventoryListActivity);
        assertFalse(app.screen(), app.screen().contains("INV-003"));
        assertEquals("assigned ACT2", value("select status || ' ' || assignedToId from preparedInventory where id = 'PI-3'"));
        JSONObject transfer = app.acknowledged("ActionReassignPreparedInventory").getJSONObject("details");
        assertEquals("PI-3", transfer.getString("id"));
        assertEquals("ACT2", transfer.getString("actor"));
        assertEquals("TECH2", transfer.getString("actorCode"));
    }

    @Test
    public void countTheLinesOfAPreparedInventory() throws Exception {
        openLines("Hydraulic oil count (INV-003)");
        // Unticking clears the count: its expected quantity shows again.
        app.tap("LOT-2401", R.id.inventory_confirm_qty);
        // Unticking the counted LOT-2401 line clears movementQuantity to NULL, which ifnull turns
        // into "no count".
        assertEquals("no count", value("select ifnull(movementQuantity, 'no count') from preparedInventoryLine where id = 'PIL-3-1'"));

        // Counted on the quantity screen, then Save & next opens the next line not counted.
        app.tap("30.50 l");
        app.waitFor(PreparedInventoryQuantityActivity.class);
        type(R.id.collected_quantity, "29");
        // rightActionButton saves 29 and shows LOT-2402 on the same screen; recopy then fills in
        // its expected 12.25 and centerActionButton saves it and returns to the lines.
        app.click(R.id.rightActionButton);
        app.until("the next line", () -> app.screen().contains("LOT-2402") && app.current() instanceof PreparedInventoryQuantityActivity);
        app.click(R.id.recopy_quantity_btn);
        assertEquals("12.25", ((TextView) app.current().findViewById(R.id.collected_quantity)).getText().toString());
        app.click(R.id.centerActionButton);
        app.waitFor(PreparedInventoryLineListActivity.class);
        assertEquals("29", value("select movementQuantity from preparedInventoryLine where id = 'PIL-3-1'"));

        // Ticking takes the expected quantity as counted (the block, all counted, is closed).
        app.tap("Aisle A shelf 2");
        // Both lines of the block are counted by now, so the block is opened first; the first tick
        // on LOT-2402 clears its count and the second takes 12.25 again.
        app.tap("LOT-2402", R.id.inventory_confirm_qty);
        app.tap("LOT-2402", R.id.inventory_confirm_qty);
        assertEquals("12.25", value("select movementQuantity from preparedInventoryLine where id = 'PIL-3-2'"));
        // The five sends follow those steps: LOT-2401 cleared and then 29, LOT-2402 saved at
        // 12.25, cleared, then ticked back to 12.25.
        assertEquals("[PIL-3-1=null, PIL-3-1=29, PIL-3-2=12.25, PIL-3-2=null, PIL-3-2=12.25]", linesSent().toString());
    }

    @Test
    public void scanSearchAndSortTheLines() throws Exception {
        openLines("Main store count (INV-001)");
        // The scanned code becomes the search, leaving only the pump's line in a location group of
        // 1.
        app.hardwareScan("PUMP-P200");
        app.until("the scanned item searched", () -> !app.screen().contains("BOLT-M8"));
        assertTrue(app.screen(), app.screen().contains("<PUMP-P200>\n  Aisle A shelf 1\n  1\n  Pump P200 (PUMP-P200)"));

        // Clearing the search brings back every line before the item sort groups them under each
        // item.
        type(R.id.search_edit_text, "");
        app.until("all lines", () -> app.screen().contains("BOLT-M8"));
        app.menu(R.id.sort_icon);
        app.tap(label(R.string.stock_preparedinventory_item_order));
        app.until("the lines grouped by item", () -> app.screen().contains("Bolt M8 (BOLT-M8)\n  1\n  Main store (MAIN)\n  Aisle A shelf 1 (A1)"));
    }

    @Test
    public void theQuantityScreenRefusesWhatItCannotSave() throws Exception {
        openLines("Main store count (INV-001)");
        String quantity = label(R.string.stock_spontaneousinventory_inventory_quantity_label);

        // A serialised material counts 0 or 1.
        app.tap("1 pcs");
        // The serialised line refuses 2; the toast names the quantity field through
        // LabelUtils.format.
        type(R.id.collected_quantity, "2");
        app.click(R.id.centerActionButton);
        assertEquals(LabelUtils.format(label(R.string.validation_material_serialized_field), quantity), ShadowToast.getTextOfLatestToast());
        // Leaving is confirmed, and saves nothing.
        app.back();
        // ok confirms leaving the quantity screen, and the lines list is back on top.
        app.tap(label(R.string.ok));
        assertTrue(app.current() instanceof PreparedInventoryLineListActivity);

        // A lone point is no quantity.
        app.tap("50 pcs");
        // A lone "." is taken as no quantity and refused as a missing mandatory field.
        type(R.id.collected_quantity, ".");
        app.click(R.id.centerActionButton);
        assertEquals(LabelUtils.format(label(R.string.validation_mandatory_field), quantity), ShadowToast.getTextOfLatestToast());
        app.back();
        app.tap(label(R.string.ok));

        // A new line may not repeat a batch of the same place.
        app.tap("LOT-2401", R.id.open_menu_icon);
        // A new batch line repeating LOT-2401 at the same place is refused as a duplicate.
        app.tap(label(R.string.iz_add_batch));
        type(R.id.lot_code_edit, "LOT-2401");
        type(R.id.collected_quantity, "3");
        app.click(R.id.centerActionButton);
        assertEquals(label(R.string.validation_preparedinventory_line_duplicate), ShadowToast.getTextOfLatestToast());
        // None of the three refused saves queued a line action, so the count is 0.
        assertEquals("0", value("select count(*) from action where classname like '%PreparedInventoryLine'"));
    }

    /** Saving a counted line again keeps the actor and comment stored on it. */
    @Test
    public void savingACountedLineAgainKeepsItsActorAndComment() throws Exception {
        open();
        // The actor and comment are written straight into SQLite; after saving 31, ifnull would
        // show "-" had either been lost.
        AppHarness.db().execSQL("update preparedInventoryLine set actorId = 'ACT2', comment = 'Drum dented' where id = 'PIL-3-1'");
        app.tap("Hydraulic oil count (INV-003)");
        waitForLines();
        app.tap("30.50 l");
        app.waitFor(PreparedInventoryQuantityActivity.class);
        type(R.id.collected_quantity, "31");
        app.click(R.id.centerActionButton);
        app.waitFor(PreparedInventoryLineListActivity.class);
        assertEquals("31 ACT2 Drum dented", value("select movementQuantity || ' ' || ifnull(actorId, '-') || ' ' || ifnull(comment, '-') from preparedInventoryLine where id = 'PIL-3-1'"));
        JSONObject line = app.acknowledged("ActionCompletePreparedInventoryLine").getJSONObject("details");
        // The server receives the stored actor by its code TECH2 together with the comment.
        assertEquals("TECH2 Drum dented", line.getJSONObject("actor").getString("code") + " " + line.getString("comment"));
    }

    /** Adds a line for batch LOT-2403 of hydraulic oil from INV-003's line menu. */
    private void addBatchLine() throws Exception {
        openLines("Hydraulic oil count (INV-003)");
        app.tap("LOT-2402", R.id.open_menu_icon);
        app.tap(label(R.string.iz_add_batch));
        app.waitFor(PreparedInventoryQuantityActivity.class);
        type(R.id.lot_code_edit, "LOT-2403");
        type(R.id.collected_quantity, "5");
        app.click(R.id.centerActionButton);
        // The location group's count rises from 2 to 3 once the new line is listed.
        app.until("the new line", () -> app.screen().contains("Aisle A shelf 2\n  3"));
    }

    @Test
    public void addALineForAnotherBatch() throws Exception {
        addBatchLine();
        assertTrue(app.screen(), app.screen().contains("LOT-2403\n  Qty\n  [5.00 l]"));
        // The new line takes item, location and warehouse from the line whose menu was used,
        // stores quantity 5 and createdOnTouch 1, and its SQLite id is the one sent.
        assertEquals("IT-OIL LOC-A2 WH-MAIN 5 1", value("select item || ' ' || location || ' ' || warehouse || ' ' || movementQuantity || ' ' || createdOnTouch from preparedInventoryLine where batchNum = 'LOT-2403' and preparedInventory = 'PI-3'"));
        JSONObject line = app.acknowledged("ActionCompletePreparedInventoryLine").getJSONObject("details");
        assertEquals("LOT-2403", line.getString("batchNum"));
        assertEquals(value("select id from preparedInventoryLine where batchNum = 'LOT-2403'"), line.getString("id"));
    }

    @Test
    public void addALineForAnotherSerialisedMaterial() throws Exception {
        openLines("Main store count (INV-001)");
        app.tap("PUMP-001", R.id.open_menu_icon);
        app.tap(label(R.string.iz_add_material));
        // material_btn opens a material search; once PUMP-002 is counted as 1, the server gets it
        // as materialMovedCode and the stored line has createdOnTouch 1.
        app.click(R.id.material_btn);
        pick("Pump P200 #2 (PUMP-002)");
        type(R.id.collected_quantity, "1");
        app.click(R.id.centerActionButton);
        app.until("the new line", () -> app.screen().contains("PUMP-002\n  Qty\n  [1 pcs]"));
        JSONObject line = app.acknowledged("ActionCompletePreparedInventoryLine").getJSONObject("details");
        assertEquals("PUMP-002", line.getString("materialMovedCode"));
        assertEquals("1", value("select createdOnTouch from preparedInventoryLine where id = '" + line.getString("id") + "'"));
    }

    @Test
    public void deleteALineCreatedOnTheDevice() throws Exception {
        addBatchLine();
        String id = value("select id from preparedInventoryLine where batchNum = 'LOT-2403'");
        // On a line added on the device, the tick button asks to delete it: cancel keeps the line,
        // and ok removes it, so the group count goes back to 2.
        app.tap("LOT-2403", R.id.inventory_confirm_qty);
        app.tap(label(R.string.cancel));
        assertTrue(app.screen(), app.screen().contains("LOT-2403"));

        app.tap("LOT-2403", R.id.inventory_confirm_qty);
        app.tap(label(R.string.ok));
        app.until("the line gone", () -> app.screen().contains("Aisle A shelf 2\n  2"));
        assertEquals("no row", value("select id from preparedInventoryLine where batchNum = 'LOT-2403'"));
        // The id read before deleting is the one sent in ActionDeletePreparedInventoryLine, while
        // value now finds no row.
        assertEquals(id, app.acknowledged("ActionDeletePreparedInventoryLine").getJSONObject("details").getString("id"));
    }

    @Test
    public void editTheHeaderAndDocumentsOfAPreparedInventory() throws Exception {
        open();
        app.tap("Main store count (INV-001)");
        app.tap("General", R.id.edit_icon);
        ((TextView) app.view("Comment", R.id.comment_edit)).setText("Count aisles A and B");
        // Saving the header sends a CreateAction whose target carries the new comment.
        app.click(R.id.prepared_inventory_rightActionButton);
        assertTrue(app.screen(), app.screen().contains("Count aisles A and B"));
        assertEquals("Count aisles A and B", app.acknowledged("CreateAction").getJSONObject("targetObject").getString("comment"));
        // Its lines keep their place: the warehouse shown is still theirs.
        assertTrue(app.screen(), app.screen().contains("Warehouse\n  Main store (MAIN)"));
        assertEquals("WH-MAIN", value("select warehouse from preparedInventoryLine where id = 'PIL-1-1'"));

        // A text document typed in the notepad is attached and the header saved again; the first
        // document in the CreateAction has to_delete 0 and is linked to PI-1 by
        // ActionAddEntityDocument.
        app.tap("Documents", R.id.edit_icon);
        app.tap(label(R.string.add_document));
        app.tap(label(R.string.label_text_document));
        type(R.id.notepad, "Shelf A2 damaged");
        app.click(R.id.rightActionButton);
        app.click(R.id.prepared_inventory_rightActionButton);
        JSONObject inventory = app.acknowledged("CreateAction").getJSONObject("targetObject");
        String document = inventory.getJSONArray("documents").getJSONObject(0).getString("id");
        assertEquals("0", value("select to_delete from document where id = '" + document + "'"));
        JSONObject upload = app.acknowledged("ActionAddEntityDocument").getJSONObject("details");
        assertEquals(document + " PI-1", upload.getString("DocId") + " " + upload.getString("EntityId"));
    }
}
