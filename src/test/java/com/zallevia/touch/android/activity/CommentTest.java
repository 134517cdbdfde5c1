package com.zallevia.touch.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.zallevia.touch.android.AppHarness;
import com.zallevia.touch.android.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * A free comment read or written in CommentActivity (issue 11, H1) from each screen that opens it:
 * the text comes back to that screen and is saved with its job.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class CommentTest {

    private AppHarness app;

    @Before
    public void logIn() throws Exception {
        app = AppHarness.loggedIn("tech1", "tech1pass");
    }

    @After
    public void stop() throws Exception {
        app.stop();
    }

    /** Opens the comment beside this text for editing, replaces it by this one and saves it. */
    private void write(String beside, String comment) {
        app.tap(beside, R.id.detail_icon);
        ((TextView) app.waitFor(CommentActivity.class).findViewById(R.id.comment_edit)).setText(comment);
        app.click(R.id.rightActionButton);
        assertTrue(app.screen(), app.screen().contains("\n  " + comment + "\n"));
    }

    /** Opens this block of task WO-1004 (its synthesis screen). */
    private void openTaskBlock(String summary) {
        app.tap("Compressor C1 500 h service");
        app.tap(summary, R.id.detail_icon);
    }

    @Test
    public void consumptionCommentIsSavedWithTheNewQuantity() throws Exception {
        openTaskBlock("3 item(s) used");
        app.tap("4 pcs");
        assertEquals("Replaced the cover bolts", ((TextView) app.view("Replaced the cover bolts", R.id.comment)).getText().toString());
        write("Replaced the cover bolts", "Cover bolts and washers");
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.charact_popup_value)).setText("6");
        app.tap("OK");
        app.tap("OK");

        JSONObject consumption = app.acknowledged("ActionUpdateConsumption").getJSONObject("targetObject");
        assertEquals("Cover bolts and washers", consumption.getString("comment"));
        assertEquals(6, consumption.getInt("quantity"));
        assertEquals("Cover bolts and washers", app.acknowledged("CreateAction").getJSONObject("targetObject").getString("comments"));
        assertEquals("Cover bolts and washers", StockMovementTest.query("select comments from stockMovement where id = 'SM-2'"));
    }

    @Test
    public void timeLineCommentIsSavedWithTheTimeLine() throws Exception {
        openTaskBlock("1:30");
        write("Dismantling", "Dismantling and cleaning");
        assertEquals("Dismantling and cleaning", app.acknowledged("ActionUpdateOccupation").getJSONObject("details").getString("comment"));
        assertEquals("Dismantling and cleaning", StockMovementTest.query("select comment from occupation where id = 'OC-1004-1'"));
    }

    @Test
    public void newTimeLineCommentIsSavedWithIt() throws Exception {
        openTaskBlock("1:30");
        app.tap("Add a time entry");
        app.tap("Tom Tech (TECH1)");
        app.until("the duration step", () -> app.screen().contains("*Duration"));
        write("Comment", "Adjusted the belt");
        app.tap("Validate");

        assertEquals("Adjusted the belt", app.acknowledged("ActionAddOccupation").getJSONObject("details").getString("comment"));
        assertEquals("Adjusted the belt", StockMovementTest.query("select comment from occupation where id <> 'OC-1004-1' and task_id = 'T-1004'"));
    }

    @Test
    public void stockIssueCommentIsSavedWithTheMovement() throws Exception {
        app.openDrawer("Stock issue");
        app.tap("Without reference");
        StockMovementTest.pick(app, "Bolt M8 (BOLT-M8)");
        StockMovementTest.pick(app, "Aisle A shelf 1 (A1)");
        StockMovementTest.type(app, R.id.qty_consumption_left, "3");
        write("Comment", "For the guard");
        app.click(R.id.centerActionButton);
        app.waitFor(StockMovementListActivity.class);

        assertEquals("For the guard", StockMovementTest.query("select comments from stockMovement where movementQty = 3"));
        assertEquals("For the guard", app.acknowledged("CreateAction").getJSONObject("targetObject").getString("comments"));
    }

    @Test
    public void spontaneousCountCommentIsSavedWithTheMovement() throws Exception {
        app.openDrawer("Spontaneous inventory");
        app.tap("By location");
        StockMovementTest.pick(app, "Aisle A shelf 1 (A1)");
        app.until("the lines", () -> app.screen().contains("[Add item]"));
        app.tap("50 pcs");
        StockMovementTest.type(app, R.id.collected_quantity, "48");
        write("Comment", "Two in the bin");
        app.click(R.id.centerActionButton);
        app.waitFor(SpontaneousInventoryListActivity.class);
        app.click(R.id.save_button);
        app.waitFor(StockMovementListActivity.class);

        assertEquals("Two in the bin", StockMovementTest.query("select comments from stockMovement where movementType_id = 'MT-INV'"));
        assertEquals("Two in the bin", app.acknowledged("CreateAction").getJSONObject("targetObject").getString("comments"));
    }

    @Test
    public void preparedCountCommentIsSavedWithTheLine() throws Exception {
        app.openDrawer("Prepared inventory");
        app.tap("Hydraulic oil count (INV-003)");
        app.tap("12.25 l");
        StockMovementTest.type(app, R.id.collected_quantity, "12");
        write("Comment", "Drum dented");
        app.tap("Save");
        app.waitFor(PreparedInventoryLineListActivity.class);

        assertEquals("Drum dented", app.acknowledged("ActionCompletePreparedInventoryLine").getJSONObject("details").getString("comment"));
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void stockMovementCommentIsReadInFull() {
        app.openDrawer("Stock movements");
        app.tap("Bolt M8 (BOLT-M8)");
        app.until("the detail", () -> app.screen().contains("Replaced the cover bolts"));
        app.tap("Replaced the cover bolts");

        CommentActivity reader = app.waitFor(CommentActivity.class);
        assertEquals("Replaced the cover bolts", ((TextView) reader.findViewById(R.id.comment)).getText().toString());
        assertTrue(reader.findViewById(R.id.comment).isShown() && !reader.findViewById(R.id.comment_edit).isShown());
        app.back();
        assertTrue(app.screen(), app.current() instanceof StockMovementListActivity);
    }
}
