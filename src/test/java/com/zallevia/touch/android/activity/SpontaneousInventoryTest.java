/*
 * Exercises spontaneous inventory end to end on a logged-in app, reusing the pick, type, query and
 * refuse helpers of StockMovementTest. A count starts by item, by location or by a hardware scan,
 * and its lines are edited in a form. Saving turns each counted line into an MT-INV stock
 * movement, sets the batch quantity to the count and queues an action that the test server
 * receives. Movements written while offline stay pending and can be updated or deleted; a movement
 * the server refuses moves to the conflicts and, when deleted, sends an ActionDeleteMvtStock. Each
 * test logs in before it runs and stops the harness after it.
 */
package com.zallevia.touch.android.activity;

import static com.zallevia.touch.android.activity.StockMovementTest.pick;
import static com.zallevia.touch.android.activity.StockMovementTest.query;
import static com.zallevia.touch.android.activity.StockMovementTest.refuse;
import static com.zallevia.touch.android.activity.StockMovementTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.zallevia.touch.android.AppHarness;
import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Spontaneous inventory (issue 13, M1-M5): the lines of an item or a location, counted and saved as movements. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class SpontaneousInventoryTest {

    /**
     * Logged in freshly before each test and stopped after it, so database rows and server
     * messages never carry over between tests.
     */
    private AppHarness app;

    @Before
    public void logIn() throws Exception {
        app = AppHarness.loggedIn("tech1", "tech1pass");
    }

    @After
    public void stop() throws Exception {
        app.stop();
    }

    /** M1: by item, the item's line at each of its locations; a location scanned while the popup shows opens its lines. */
    @Test
    public void startByItemOrByScanningALocation() {
        app.openDrawer("Spontaneous inventory");
        app.tap("By item");
        pick(app, "Bolt M8 (BOLT-M8)");
        // The "[Add location]" button shows that the item's lines have loaded, one per location;
        // one of them holds 20 pcs.
        app.until("the lines", () -> app.screen().contains("[Add location]"));
        String lines = app.screen();
        assertTrue(lines, lines.contains("Aisle A shelf 1 (A1)") && lines.contains("Van drawer 1 (V1)") && lines.contains("20 pcs"));
        // Cancelling asks for confirmation, and OK leaves the inventory before the popup opens
        // again.
        app.click(R.id.cancel_button);
        app.tap("OK");

        app.openDrawer("Spontaneous inventory");
        // An unknown scanned code only shows the no-result toast, while a known location code such
        // as "A2" opens that location's lines.
        app.hardwareScan("NOWHERE");
        assertEquals(Prefs.label(R.string.scan_qrcode_spontaneous_inventory_noresult), ShadowToast.getTextOfLatestToast());
        app.hardwareScan("A2");
        app.until("the lines", () -> app.screen().contains("[Add item]"));
        lines = app.screen();
        // The location lists a line for each lot of its batches, so both oil lots appear alongside
        // the filter.
        assertTrue(lines, lines.contains("Air filter (FILTER-A)") && lines.contains("LOT-2401") && lines.contains("LOT-2402"));
    }

    /** M2: "Add item" picks an item in the catalog; it joins the location's lines with no expected quantity. */
    @Test
    public void addAnItemToTheLocationLines() {
        byLocation("Aisle A shelf 2 (A2)");
        app.tap("Add item");
        // The catalog opens in its own sub-activity, and picking an item returns to the list with
        // the new line.
        app.waitFor(SpontaneousInventorySubActivity.class);
        pick(app, "Bolt M8 (BOLT-M8)");
        app.waitFor(SpontaneousInventoryListActivity.class);
        app.until("the new line", () -> app.screen().contains("Bolt M8 (BOLT-M8)"));
        // The location's row is now followed by the value 4.
        assertTrue(app.screen(), app.screen().contains("Aisle A shelf 2 (A2)\n  4\n"));
    }

    /** M3: a line's form takes the count; Next opens the next line to count. */
    @Test
    public void countALineThenLinkUpToTheNext() {
        byLocation("Aisle A shelf 2 (A2)");
        // Picking the 30.50 l line opens its form, where the count 28 replaces that value.
        pick(app, "30.50 l");
        type(app, R.id.collected_quantity, "28");
        // The right-hand button moves straight to the form of the next line, lot LOT-2402, where
        // 12 is entered before closing with the centre button.
        app.click(R.id.rightActionButton);
        app.until("the next line", () -> app.current() instanceof SpontaneousInventoryFormActivity && app.screen().contains("LOT-2402"));
        type(app, R.id.collected_quantity, "12");
        app.click(R.id.centerActionButton);
        app.waitFor(SpontaneousInventoryListActivity.class);

        String lines = app.screen();
        assertTrue(lines, lines.contains("28.00 l") && lines.contains("12.00 l") && !lines.contains("30.50 l"));
        // Counting alone writes no MT-INV movement; movements are only created when the list is
        // saved.
        assertEquals("0", query("select count(*) from stockMovement where movementType_id = 'MT-INV'"));
    }

    /** M4: saving writes one INVENTORY movement per ticked line, sets its batch to the count and sends it. */
    @Test
    public void saveWritesOneMovementPerCountedLine() throws Exception {
        byLocation("Aisle A shelf 2 (A2)");
        // Ticking a line counts what is expected.
        app.tap("Air filter (FILTER-A)", R.id.inventory_confirm_qty);
        pick(app, "12.25 l");
        type(app, R.id.collected_quantity, "10");
        app.click(R.id.centerActionButton);
        app.waitFor(SpontaneousInventoryListActivity.class);
        app.click(R.id.save_button);
        app.waitFor(StockMovementListActivity.class);

        // Only the two counted lines produce movements, ordered by batch: filter 12 against 12,
        // and oil lot 2402 10 against 12.25.
        assertEquals("B-FILTER-A2,12,12 B-OIL-2402,10,12.25", query("select group_concat(batch_id || ',' || movementQty || ',' || expectedQuantity, ' ')"
                + " from (select * from stockMovement where movementType_id = 'MT-INV' order by batch_id)"));
        // Batches ordered by id hold 12, 30.5 and 10: the untouched lot 2401 keeps 30.5, and the
        // other two take their counts.
        assertEquals("12 30.5 10", query("select group_concat(quantity, ' ') from (select quantity from batch where id in ('B-FILTER-A2',"
                + " 'B-OIL-2401', 'B-OIL-2402') order by id)"));
        // One message per movement reaches the server, and each carries the movement type code
        // "INV".
        app.until("the movements at the server", () -> app.server.received().size() == 2);
        assertEquals("INV", app.server.received().get(0).getJSONObject("targetObject").getJSONObject("movementType").getString("code"));
    }

    /** M5: a pending count opens in its form; Update sets the batch again; Delete removes the movement and its actions. */
    @Test
    public void editThenDeleteAPendingLine() {
        // Offline, the saved movement stays pending and is listed under "IN PROGRESS" instead of
        // being sent.
        app.offline();
        byLocation("Aisle A shelf 1 (A1)");
        pick(app, "50 pcs");
        type(app, R.id.collected_quantity, "45");
        app.click(R.id.centerActionButton);
        app.waitFor(SpontaneousInventoryListActivity.class);
        app.click(R.id.save_button);
        app.waitFor(StockMovementListActivity.class);
        pick(app, "IN PROGRESS");
        pick(app, "45 pcs");
        app.waitFor(SpontaneousInventoryFormActivity.class);
        type(app, R.id.collected_quantity, "44");
        app.click(R.id.centerActionButton);
        app.waitFor(StockMovementListActivity.class);
        // Updating the count to 44 changes both the batch quantity and the pending movement's
        // quantity.
        assertEquals("44", query("select quantity from batch where id = 'B-BOLT-A1'"));
        assertEquals("44", query("select movementQty from stockMovement where movementType_id = 'MT-INV'"));

        pick(app, "44 pcs");
        app.waitFor(SpontaneousInventoryFormActivity.class);
        app.click(R.id.deleteActionButton);
        app.tap("OK");
        app.waitFor(StockMovementListActivity.class);
        // Deleting removes both the MT-INV movement and its queued action, so the concatenated
        // counts read "0 0".
        assertEquals("0 0", query("select (select count(*) from stockMovement where movementType_id = 'MT-INV') || ' ' || count(*) from action"));
    }

    /** M5: deleting a line in conflict while online sends the delete at once. */
    @Test
    public void deleteALineInConflictSendsItAtOnce() throws Exception {
        byLocation("Aisle A shelf 1 (A1)");
        app.tap("Bolt M8 (BOLT-M8)", R.id.inventory_confirm_qty);
        app.click(R.id.save_button);
        app.waitFor(StockMovementListActivity.class);
        // An empty action table shows that the server acknowledged the save; only then can refuse
        // put the movement in conflict with its reason.
        app.until("the server's acknowledgement", () -> query("select count(*) from action").equals("0"));
        refuse(app, query("select id from stockMovement where movementType_id = 'MT-INV'"), "Counted twice");
        pick(app, "CONFLICTS");
        pick(app, "50 pcs");
        app.waitFor(SpontaneousInventoryFormActivity.class);
        app.click(R.id.deleteActionButton);
        app.tap("OK");
        app.waitFor(StockMovementListActivity.class);

        // The first received message is the original save and the second is the delete, sent at
        // once because the app is online.
        app.until("the delete at the server", () -> app.server.received().size() == 2);
        assertEquals("action.ActionDeleteMvtStock", app.server.received().get(1).getString("class"));
    }

    /** Starts an inventory of this location from the drawer popup. */
    private void byLocation(String location) {
        // Opens the drawer popup, chooses a location and waits for its "[Add item]" button, which
        // shows that the location's lines are loaded.
        app.openDrawer("Spontaneous inventory");
        app.tap("By location");
        pick(app, location);
        app.until("the lines", () -> app.screen().contains("[Add item]"));
    }

}
