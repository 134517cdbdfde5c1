/*
 * Moves prepared inventories through their states, following the same pattern as the task helpers:
 * each change is first written through PreparedInventoryDAO and then recorded as a matching Action
 * in the same database. updateState also receives the pause reason and auto-pause flag, which are
 * null and false for every transition except pause. Starting an inventory first auto-pauses the
 * ones already started for the current user's actor. Completing a line updates it through its DAO
 * before the action is recorded.
 */
package com.zallevia.touch.android.controller;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.dao.PreparedInventoryDAO;
import com.zallevia.touch.android.dao.PreparedInventoryLineDAO;
import com.zallevia.touch.domain.PreparedInventory;
import com.zallevia.touch.domain.PreparedInventoryLine;
import com.zallevia.touch.domain.action.ActionCompletePreparedInventory;
import com.zallevia.touch.domain.action.ActionCompletePreparedInventoryLine;
import com.zallevia.touch.domain.action.ActionDeletePreparedInventoryLine;
import com.zallevia.touch.domain.action.ActionPausePreparedInventory;
import com.zallevia.touch.domain.action.ActionReadPreparedInventory;
import com.zallevia.touch.domain.action.ActionRefusePreparedInventory;
import com.zallevia.touch.domain.action.ActionStartPreparedInventory;
import com.zallevia.touch.domain.action.ActionTakePreparedInventory;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;

public class PreparedInventoryStateController {

    // State set for prepared inventorys which are started
    private static final Set<String> STARTED_PREPARED_INVENTORY_STATE = new HashSet<String>(Arrays.asList("started"));

    /**
     * Mark the prepared inventory as read.
     *
     * @param db
     * @param preparedInventory
     */
    public static void markPreparedInventoryAsRead(SQLiteDatabase db, PreparedInventory preparedInventory) {
        // Only an unread inventory is updated, so calling this again records no second read
        // action.
        if (!preparedInventory.read) {
            PreparedInventoryDAO.updateReadFlag(db, preparedInventory, true);
            new ActionReadPreparedInventory(preparedInventory).record(db);
        }
    }

    /**
     * Accept the prepared inventory.
     *
     * @param db
     * @param preparedInventory
     */
    public static void takePreparedInventory(SQLiteDatabase db, PreparedInventory preparedInventory, Context context) {
        // Transitions other than pause pass a null reason and false for auto-pause.
        PreparedInventoryDAO.updateState(db, preparedInventory, "assigned", null, false, context);
        new ActionTakePreparedInventory(preparedInventory).record(db);
    }

    /**
     * Decline the prepared inventory.
     *
     * @param db
     * @param preparedInventory
     */
    public static void refusePreparedInventory(SQLiteDatabase db, PreparedInventory preparedInventory, Context context) {
        PreparedInventoryDAO.updateState(db, preparedInventory, "refused", null, false, context);
        new ActionRefusePreparedInventory(preparedInventory).record(db);
    }

    /**
     * Start the prepared inventory.
     *
     * @param db
     * @param preparedInventory
     */
    public static void startPreparedInventory(SQLiteDatabase db, PreparedInventory preparedInventory, Context context) {
        // Unlike tasks, only inventories started by the current user's actor are auto-paused.
        List<PreparedInventory> startedPreparedInventorys = PreparedInventoryDAO.findPreparedInventory(db, STARTED_PREPARED_INVENTORY_STATE, Prefs.getUserActor(db).id);
        // Each inventory found is paused with autoPause true and no reason. If the one being
        // started is among them, it is paused and then started again.
        for (PreparedInventory startedPreparedInventory : startedPreparedInventorys) {
            // Suspendre le démarrage actuel
            pausePreparedInventory(db, startedPreparedInventory, context, null, true);
        }

        PreparedInventoryDAO.updateState(db, preparedInventory, "started", null, false, context);
        new ActionStartPreparedInventory(preparedInventory).record(db);
    }

    /**
     * Pause the prepared inventory.
     *
     * @param db
     * @param preparedInventory
     */
    public static void pausePreparedInventory(SQLiteDatabase db, PreparedInventory preparedInventory, Context context, String pauseReason, boolean autoPause) {
        // The same reason and auto-pause flag go to both the stored state and the recorded action.
        PreparedInventoryDAO.updateState(db, preparedInventory, "paused", pauseReason, autoPause, context);
        new ActionPausePreparedInventory(preparedInventory, pauseReason, autoPause).record(db);
    }

    /**
     * Complete the prepared inventory.
     *
     * @param db
     * @param preparedInventory
     */
    public static void completePreparedInventory(SQLiteDatabase db, PreparedInventory preparedInventory, Context context) {
        PreparedInventoryDAO.updateState(db, preparedInventory, "completed", null, false, context);
        new ActionCompletePreparedInventory(preparedInventory).record(db);
    }

    /**
     * Complete a prepared inventory line.
     *
     * @param db
     * @param preparedInventoryLine
     */
    public static void updatePreparedInventoryLine(SQLiteDatabase db, PreparedInventoryLine preparedInventoryLine) {
        // The line is completed in the database before the action is built.
        PreparedInventoryLineDAO.completePreparedInventoryLine(db, preparedInventoryLine);

        try {
            new ActionCompletePreparedInventoryLine(preparedInventoryLine).record(db);
        } catch (JSONException ex) {
            // A JSONException from the action is rethrown unchecked, after the line has already
            // been updated above.
            throw new RuntimeException(ex);
        }
    }

    /**
     * Delete a prepared inventory line.
     *
     * @param db
     * @param preparedInventoryLineId
     */
    public static void deletePreparedInventoryLine(SQLiteDatabase db, String preparedInventoryLineId) {
        // Only a delete action keyed by the line id is recorded; this method makes no DAO call.
        new ActionDeletePreparedInventoryLine(preparedInventoryLineId).record(db);
    }
}
