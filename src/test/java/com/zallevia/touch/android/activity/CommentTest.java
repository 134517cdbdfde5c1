/*
 * Each test logs in as tech1 with a fresh harness, stops it afterwards, and drives one screen that
 * opens CommentActivity. The write helper does the shared step: it opens the comment editor from a
 * row, types the text, saves, and checks the text is back on the calling screen. After that, each
 * test finishes the job and reads the comment from the acknowledged server action, the local
 * database, or both. The last test opens a saved comment read-only instead of editing it.
 */
package com.zallevia.touch.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.zallevia.touch.android.AppHarness;
import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A free comment read or written in CommentActivity (issue 11, H1) from each screen that opens it:
 * the text comes back to that screen and is saved with its job. The consumption dialog, the
 * consumption wizard's quantity step (the stock wizards') and a time line's row are tested with
 * their jobs in ConsumptionTest and TimeSheetTest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class CommentTest {

    /**
     * Set up in logIn and stopped in stop, so no harness state carries from one test to the next.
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

    /** Opens the comment beside this text for editing, replaces it by this one and saves it. */
    private void write(String beside, String comment) {
        // The detail icon in the row showing this text opens CommentActivity; waitFor returns that
        // activity so its edit field can be filled.
        app.tap(beside, R.id.detail_icon);
        ((TextView) app.waitFor(CommentActivity.class).findViewById(R.id.comment_edit)).setText(comment);
        app.click(R.id.rightActionButton);
        // The comment must appear as a whole line indented by two spaces in the screen dump, so
        // text merely contained in a longer line does not pass; the dump is also the failure
        // message.
        assertTrue(app.screen(), app.screen().contains("\n  " + comment + "\n"));
    }

    @Test
    public void newTimeLineCommentIsSavedWithIt() throws Exception {
        app.tap("Compressor C1 500 h service");
        app.tap("1:30", R.id.detail_icon);
        app.tap(Prefs.label(R.string.add_occupation));
        app.tap("Tom Tech (TECH1)");
        // The comment row belongs to the duration step, so the test waits for that step before
        // calling write.
        app.until("the duration step", () -> app.screen().contains("*Duration"));
        write("Comment", "Adjusted the belt");
        app.tap(Prefs.label(R.string.time_sheet_duration_validate));

        assertEquals("Adjusted the belt", app.acknowledged("ActionAddOccupation").getJSONObject("details").getString("comment"));
        // Excluding OC-1004-1 leaves only the occupation just created for T-1004, so the query
        // returns one comment.
        assertEquals("Adjusted the belt", StockMovementTest.query("select comment from occupation where id <> 'OC-1004-1' and task_id = 'T-1004'"));
    }

    @Test
    public void spontaneousCountCommentIsSavedWithTheMovement() throws Exception {
        app.openDrawer("Spontaneous inventory");
        app.tap("By location");
        StockMovementTest.pick(app, "Aisle A shelf 1 (A1)");
        app.until("the lines", () -> app.screen().contains("[Add item]"));
        app.tap("50 pcs");
        // A counted 48 against the 50 shown makes the count differ before the comment is added.
        StockMovementTest.type(app, R.id.collected_quantity, "48");
        write("Comment", "Two in the bin");
        // The centre button confirms the line and returns to the list; only the save button there
        // creates the MT-INV movement that the queries read.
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

        // Only the acknowledged action is checked here; no database query follows.
        assertEquals("Drum dented", app.acknowledged("ActionCompletePreparedInventoryLine").getJSONObject("details").getString("comment"));
    }

    /**
     * Runs on a wide landscape configuration, where the movement's detail and its comment open
     * from the list screen.
     */
    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void stockMovementCommentIsReadInFull() {
        app.openDrawer("Stock movements");
        app.tap("Bolt M8 (BOLT-M8)");
        app.until("the detail", () -> app.screen().contains("Replaced the cover bolts"));
        app.tap("Replaced the cover bolts");

        CommentActivity reader = app.waitFor(CommentActivity.class);
        assertEquals("Replaced the cover bolts", ((TextView) reader.findViewById(R.id.comment)).getText().toString());
        // A stored comment opens for reading: the plain text view is shown and the edit field is
        // hidden.
        assertTrue(reader.findViewById(R.id.comment).isShown() && !reader.findViewById(R.id.comment_edit).isShown());
        app.back();
        // Back closes the reader and returns to the movement list it was opened from.
        assertTrue(app.screen(), app.current() instanceof StockMovementListActivity);
    }
}
