/*
 * Robolectric tests of the parts-used block of task T-1004, "Compressor C1 500 h service", which
 * starts with three consumptions. openParts logs in with an optional configuration and opens the
 * block. The helpers add, pick and quantity drive the wizard through its search, location and
 * quantity steps. Results are checked on the screen, in the actions app.server acknowledged and in
 * rows read with OperationsTest.query. Several tests pass the same argument list, which sets
 * issue, entry, inventory, locationChange and preparedInventory to false; with it no stock
 * movement is created.
 */
package com.zallevia.touch.android.detail;

import static com.zallevia.touch.android.detail.OperationsTest.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.EditText;

import com.zallevia.touch.android.AppHarness;
import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.activity.CommentActivity;
import com.zallevia.touch.android.activity.SimpleDetailActivity;
import com.zallevia.touch.android.activity.SynthesisEntityDetailActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The parts used on a task (D1-D4): recorded, reserved ones consumed, changed, the item's detail. */
@RunWith(RobolectricTestRunner.class)
public class ConsumptionTest {

    private AppHarness app;

    @After
    public void stop() throws Exception {
        app.stop();
    }

    /** Logs in with these settings, then opens the parts of the started task. */
    private void openParts(Object... configuration) throws Exception {
        // The configuration is handed as-is to the harness as name and value pairs.
        app = AppHarness.loggedIn("tech1", "tech1pass", configuration);
        app.tap("Compressor C1 500 h service");
        app.tap("3 item(s) used", R.id.detail_icon);
    }

    /** Adds a consumption of this item, found among the task's parts on the server. */
    private void add(String item) {
        // Opens the add wizard, then picks the item's row from its search results.
        app.tap(Prefs.label(R.string.add_consumption));
        pick(item);
    }

    /** Taps this row of a wizard's search once its results show. */
    private void pick(String row) {
        // Search results come in asynchronously, so the row is waited for before the tap.
        app.until(row + " found", () -> app.screen().contains(row));
        app.tap(row);
    }

    /** Waits for the quantity step, then types this quantity. */
    private void quantity(String quantity) {
        // The quantity field exists only once the wizard reaches that step, so the current
        // activity is polled for it.
        app.until("the quantity step", () -> app.current().findViewById(R.id.qty_consumption_left) != null);
        type(R.id.qty_consumption_left, quantity);
    }

    /**
     * Sets the text straight on the current activity's EditText, without key events.
     */
    private void type(int id, String text) {
        ((EditText) app.current().findViewById(id)).setText(text);
    }

    @Test
    public void recordsAPartUsedWithItsStockIssue() throws Exception {
        openParts();
        add("Air filter (FILTER-A)");
        quantity("2");
        // Opens the comment screen from the quantity step. The first save below closes that screen
        // and the second ends the wizard.
        app.click(R.id.detail_icon);
        type(R.id.comment_edit, "New filter fitted");
        app.tap(Prefs.label(R.string.save));
        app.tap(Prefs.label(R.string.save));

        app.waitFor(SynthesisEntityDetailActivity.class);
        // Each entry is shown on three lines: the item, then store - location, then quantity with
        // its unit, the last two indented.
        assertTrue(app.screen(), app.screen().contains("Air filter (FILTER-A)\n  Main store (MAIN) - Aisle A shelf 2 (A2)\n  2 pcs"));
        JSONObject consumption = app.acknowledged("ActionAddConsumption").getJSONObject("targetObject");
        assertEquals("New filter fitted", consumption.getString("comment"));
        assertEquals("2", query("select quantity from consumption where id = ?", consumption.getString("id")));
        // With stock rights the consumption also sends a stock issue of movement type MT-ISSUE for
        // 2. Batch B-FILTER-A2 goes from 12, the level the no-rights test keeps, down to 10.
        JSONObject issue = app.acknowledged("CreateAction").getJSONObject("targetObject");
        assertEquals("MT-ISSUE", issue.getJSONObject("movementType").getString("id"));
        assertEquals(2, issue.getInt("movementQuantity"));
        assertEquals("10", query("select quantity from batch where id = 'B-FILTER-A2'"));
    }

    @Test
    public void withoutStockRightsOnlyTheConsumptionIsRecorded() throws Exception {
        // Stock rights off.
        openParts("issue", false, "entry", false, "inventory", false, "locationChange", false, "preparedInventory", false);
        add("Air filter (FILTER-A)");
        quantity("2");
        app.tap(Prefs.label(R.string.save));

        JSONObject consumption = app.acknowledged("ActionAddConsumption").getJSONObject("targetObject");
        // The consumption still records location LOC-A2, but it is the only action received. The
        // batch keeps 12, and no stock movement row exists for the task and item.
        assertEquals("LOC-A2", consumption.getJSONObject("location").getString("id"));
        assertEquals(1, app.server.received().size());
        assertEquals("12", query("select quantity from batch where id = 'B-FILTER-A2'"));
        assertNull(query("select id from stockMovement where task_id = 'T-1004' and item_id = 'IT-FILTER'"));
    }

    @Test
    public void consumesAReservedItemFromTheBatchPicked() throws Exception {
        openParts();
        // Tapping the 0.00 l line starts consuming the reserved line, which the assertions show is
        // C-1004-3.
        app.tap("0.00 l");
        pick("LOT-2402");
        quantity("5");
        app.tap(Prefs.label(R.string.save));

        // The reserved line is updated in place to 5, rather than a new line being added. Its
        // location becomes LOC-A2, batch B-OIL-2402 ends at 7.25, and a stock movement names lot
        // LOT-2402.
        JSONObject consumption = app.acknowledged("ActionUpdateConsumption").getJSONObject("targetObject");
        assertEquals("C-1004-3", consumption.getString("id"));
        assertEquals(5, consumption.getInt("quantity"));
        assertEquals("LOC-A2", query("select locationId from consumption where id = 'C-1004-3'"));
        assertEquals("7.25", query("select quantity from batch where id = 'B-OIL-2402'"));
        assertEquals("LOT-2402", app.acknowledged("CreateAction").getJSONObject("targetObject").getString("batchNum"));
    }

    /** Without stock rights, consuming a reserved item updates its line and adds none. */
    @Test
    public void withoutStockRightsAReservedItemConsumedUpdatesItsLine() throws Exception {
        openParts("issue", false, "entry", false, "inventory", false, "locationChange", false, "preparedInventory", false);
        app.tap("0.00 l");
        pick("LOT-2402");
        quantity("5");
        app.tap(Prefs.label(R.string.save));

        assertEquals("C-1004-3", app.acknowledged("ActionUpdateConsumption").getJSONObject("targetObject").getString("id"));
        // Still three consumptions for T-1004, since the reserved line was updated rather than a
        // line added.
        assertEquals("3", query("select count(*) from consumption where taskId = 'T-1004'"));
    }

    @Test
    public void changesAConsumptionsQuantityAndCommentWithItsStockMovement() throws Exception {
        openParts();
        // Tapping the 4 pcs quantity opens a popup, and 5 is typed into its value field.
        app.tap("4 pcs");
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.charact_popup_value)).setText("5");
        // Opens the comment of that consumption through its detail icon.
        app.tap("Replaced the cover bolts", R.id.detail_icon);
        app.waitFor(CommentActivity.class);
        type(R.id.comment_edit, "Replaced all the bolts");
        app.tap(Prefs.label(R.string.save));
        // The first OK leads to a screen showing the quantity label with 5 pcs, and a second OK
        // completes the change.
        app.tap(Prefs.label(R.string.ok));
        assertTrue(app.screen(), app.screen().contains(Prefs.label(R.string.consumption_quantity) + " 5 pcs"));
        app.tap(Prefs.label(R.string.ok));

        assertTrue(app.screen(), app.screen().contains("Bolt M8 (BOLT-M8)\n  Main store (MAIN) - Aisle A shelf 1 (A1)\n  5 pcs"));
        JSONObject consumption = app.acknowledged("ActionUpdateConsumption").getJSONObject("targetObject");
        assertEquals("Replaced all the bolts", consumption.getString("comment"));
        assertEquals(5, consumption.getInt("quantity"));
        // The change also updates the existing stock movement SM-2 to 5 and copies the new comment
        // into its comments column.
        JSONObject movement = app.acknowledged("CreateAction").getJSONObject("targetObject");
        assertEquals("SM-2", movement.getString("id"));
        assertEquals(5, movement.getInt("movementQuantity"));
        assertEquals("Replaced all the bolts", query("select comments from stockMovement where id = 'SM-2'"));
    }

    @Test
    public void opensTheConsumedItemsDetail() throws Exception {
        openParts();
        app.tap("Bolt M8 (BOLT-M8)");

        app.waitFor(SimpleDetailActivity.class);
        // The item's detail shows its code in parentheses as the action bar subtitle.
        assertEquals("(BOLT-M8)", app.current().getActionBar().getSubtitle());
        assertTrue(app.screen(), app.screen().contains("Main store (MAIN) - Aisle A shelf 1 (A1)\n  Quantity in stock 50 pcs"));
    }

    @Test
    @Config(qualifiers = "h1280dp")
    public void partsAreAddedOnlyToAStartedOrPausedTaskAndOnceFromTheSameStock() throws Exception {
        openParts();
        // Bolt M8 is already consumed from Aisle A shelf 1, so picking that location shows the
        // already-exists message, and OK returns to the synthesis screen.
        add("Bolt M8 (BOLT-M8)");
        pick("Aisle A shelf 1 (A1)");
        assertTrue(app.screen(), app.screen().contains(Prefs.label(R.string.msg_task_consumption_exist)));
        app.tap(Prefs.label(R.string.ok));
        app.waitFor(SynthesisEntityDetailActivity.class);

        // Two steps back reach the task list, and the task Noisy compressor C1 has no
        // add-consumption button.
        app.back();
        app.back();
        app.tap("Noisy compressor C1");
        app.tap("0 item(s) used", R.id.detail_icon);
        assertFalse(app.screen(), app.screen().contains(Prefs.label(R.string.add_consumption)));
        // Nothing was added: T-1004 keeps three consumptions, and B-BOLT-A1 keeps 50.
        assertEquals("3", query("select count(*) from consumption where taskId = 'T-1004'"));
        assertEquals("50", query("select quantity from batch where id = 'B-BOLT-A1'"));
    }

    @Test
    public void offlineWithoutStockRightsAnUnknownItemTypedIsCreated() throws Exception {
        openParts("issue", false, "entry", false, "inventory", false, "locationChange", false, "preparedInventory", false);
        app.offline();
        app.tap(Prefs.label(R.string.add_consumption));
        EditText search = app.current().findViewById(R.id.search_edit_text);
        // Waiting for the searching label to go makes sure the Enter key acts on finished results
        // for a code that matches no item.
        search.setText("GREASE-5");
        app.until("the search done", () -> !app.screen().contains(Prefs.label(R.string.on_search)));
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // The location row label carries "(empty)" for this location.
        pick("Aisle B shelf 1 (empty) (B1)");
        quantity("3");
        app.tap(Prefs.label(R.string.save));

        app.waitFor(SynthesisEntityDetailActivity.class);
        // A single concatenated value checks the created item's stockable flag, the quantity and
        // the location: 1, 3 and LOC-B1.
        assertEquals("1/3/LOC-B1", query("select i.stockable || '/' || c.quantity || '/' || c.locationId from consumption c"
                + " join item i on i.id_touch = c.itemId where i.code = 'GREASE-5' and c.taskId = 'T-1004'"));
        // The consumption add is the only action queued while offline.
        assertEquals("com.zallevia.touch.domain.action.ActionAddConsumption", query("select classname from action"));
    }
}
