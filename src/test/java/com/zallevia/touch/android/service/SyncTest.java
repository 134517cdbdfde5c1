/*
 * Drives the logged-in app through an AppHarness under Robolectric and checks sync by its effects:
 * rows in the local SQLite tables, what the harness's server received and acknowledged, the screen
 * text, notifications and toasts. Each test assigns app itself, and stop ends that session after
 * the test. Two tests turn automatic sync off and wait for SyncService to stop, so the work done
 * next stays queued in the action table until something forces a send. count reads single values
 * from the database for the assertions.
 */
package com.zallevia.touch.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;

import com.zallevia.touch.android.AppHarness;
import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.activity.TasksListActivity;
import com.zallevia.touch.android.controller.EntityDetailController;
import com.zallevia.touch.android.controller.NotePadController;
import com.zallevia.touch.android.dao.StockMovementDAO;
import com.zallevia.touch.android.dao.TaskDAO;
import com.zallevia.touch.android.utils.database.DataBaseHelper;
import com.zallevia.touch.domain.action.CreateAction;
import com.zallevia.touch.dto.EntityType;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The sync with the server: a forced sync (A11), what the server sends on its own (R1, O3), the
 * purge of old data (R2), the new-tasks notification at the day change (O2).
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    private AppHarness app;

    @After
    public void stop() throws Exception {
        app.stop();
    }

    /**
     * Returns the first column of the first row, or 0 when the query yields no row;
     * try-with-resources closes the cursor. After the T-1005 update, select version gives 2; for
     * an absent task it gives 0 instead of throwing.
     */
    private static long count(String sql) {
        try (Cursor c = AppHarness.db().rawQuery(sql, null)) {
            return c.moveToFirst() ? c.getLong(0) : 0;
        }
    }

    @Test
    public void pullingTheListDownSendsQueuedActionsAndDocumentsBothWays() throws Exception {
        app = AppHarness.loggedIn("tech1", "tech1pass");
        // Offline work: automatic sync is off, so what is done waits in the queue.
        Prefs.setAutoSyncEnabled(false);
        // Applies the new setting to the service; the wait below makes sure it has stopped before
        // any action is queued, so neither action is sent yet.
        SyncService.ensureServiceIsStartedOrStoppedAsNeeded(app.current());
        app.until("the sync stopped", () -> !SyncService.isStarted());
        EntityDetailController.markTaskAsRead(DataBaseHelper.getWritableDatabase(app.current()), TaskDAO.getTask(AppHarness.db(), "T-1002"));
        EditText note = new EditText(app.current());
        note.setText("Pump noisy");
        NotePadController.storeNotePad(DataBaseHelper.getWritableDatabase(app.current()), note, TaskDAO.getTask(AppHarness.db(), "T-1004"),
                app.current(), false, EntityType.TASK);
        // One queued row per step: reading T-1002 and storing the note pad of T-1004. Both are
        // still here, so nothing was sent while sync was off.
        assertEquals(2, count("select count(*) from action"));

        // Auto sync stays off, so in this test the pull-down on the list is what sends. The two
        // acknowledgements that follow name the classes of the queued actions, and the same sync
        // brings the server's DOC-PROC down.
        app.pullDown(android.R.id.list);
        app.acknowledged("ActionReadTask");
        app.acknowledged("ActionAddEntityDocument");
        // Polls until the document row exists at file version 1; its path column then points at
        // the downloaded file, whose text must start with the expected heading.
        app.until("the server's document downloaded", () -> count("select count(*) from document where id = 'DOC-PROC' and file_version = 1") == 1);
        try (Cursor c = AppHarness.db().rawQuery("select path from document where id = 'DOC-PROC'", null)) {
            c.moveToFirst();
            assertTrue(new String(Files.readAllBytes(new File(c.getString(0)).toPath())).startsWith("Safety procedure"));
        }
    }

    @Test
    @Config(qualifiers = "h2000dp") // a screen tall enough to show the whole list
    public void serverCreationsUpdatesAndDeletionsAreAppliedAcknowledgedAndListed() throws Exception {
        app = AppHarness.loggedIn("tech1", "tech1pass");
        // org.json's lenient parser accepts the single quotes. The three actions create T-1009
        // (code WO-1009), raise T-1005 to version 2 with a new status, and delete T-1003; each
        // carries an id, C1 to C3, that the server must then see acknowledged.
        app.server.push(new JSONArray("[{'class':'action.CreateAction','id':'C1','targetObject':{'class':'Task','id':'T-1009','version':1,"
                + "'code':'WO-1009','description':'Leak under pump P2','status':'assigned','origin':'supervisor','workPriority':'1',"
                + "'assignedTo':{'id':'ACT1','code':'TECH1'}}},"
                + "{'class':'action.UpdateAction','id':'C2','targetObject':{'class':'Task','id':'T-1005','version':2,'code':'WO-1005',"
                + "'description':'Conveyor 1 belt replacement','status':'paused','origin':'supervisor','workPriority':'1','assignedTo':{'id':'ACT1','code':'TECH1'}}},"
                + "{'class':'action.DeleteAction','id':'C3','targetObject':{'class':'Task','id':'T-1003'}}]"));
        // containsAll lets the acknowledgements arrive in any order and among others.
        app.until("the three acknowledged", () -> app.server.acked().containsAll(List.of("C1", "C2", "C3")));
        // Task codes appear in parentheses on the list, so a missing "(WO-1003)" means the deleted
        // task also left the screen, not just the table.
        app.until("the list shows them", () -> app.screen().contains("(WO-1009)") && app.screen().contains("Conveyor 1 belt replacement")
                && !app.screen().contains("(WO-1003)"));
        assertEquals(0, count("select count(*) from task where id = 'T-1003'"));
        // The version column now holds 2, the number sent in C2.
        assertEquals(2, count("select version from task where id = 'T-1005'"));
    }

    @Test
    public void oldTasksAndMovementsArePurgedByTheRetentionSetting() throws Exception {
        app = AppHarness.loggedIn("tech1", "tech1pass");
        // WO-1007 was completed 3 days ago, WO-1006 and movement SM-1 a day ago.
        Prefs.setOldDataMaxAge(2);
        // Waking the sync is what runs the purge here. With a maximum age of 2 days, WO-1007 (3
        // days old) goes, while WO-1006 and SM-1 (1 day old) stay.
        SyncService.notifyOfNewActionsToSend();
        app.until("WO-1007 purged", () -> count("select count(*) from task where code = 'WO-1007'") == 0);
        assertEquals(1, count("select count(*) from task where code = 'WO-1006'"));
        assertEquals(1, count("select count(*) from stockMovement where id = 'SM-1'"));

        // Offline, a movement recorded a day ago whose creation is not sent yet stays.
        Prefs.setAutoSyncEnabled(false);
        // Sync is stopped before the local rows go in, so the creation action stays queued until
        // the purge below runs.
        SyncService.ensureServiceIsStartedOrStoppedAsNeeded(app.current());
        app.until("the sync stopped", () -> !SyncService.isStarted());
        SQLiteDatabase db = DataBaseHelper.getWritableDatabase(app.current());
        ContentValues movement = new ContentValues();
        movement.put("id", "SM-LOCAL");
        // 86400000 ms is 24 h, so the movement is one day old.
        movement.put("movementDate", System.currentTimeMillis() - 86400000L);
        db.insert("stockMovement", null, movement);
        ContentValues creation = new ContentValues();
        // An action row naming CreateAction for SM-LOCAL with the stock movement entity type marks
        // that movement as created locally and not sent yet.
        creation.put("classname", CreateAction.class.getName());
        creation.put("target_entity_id", "SM-LOCAL");
        creation.put("entity_type", EntityType.STOCKMOVEMENT.getValue());
        db.insert("action", null, creation);
        // At age 0 the one-day-old SM-1 is purged, yet SM-LOCAL, just as old, stays because of its
        // queued creation. purgeOldData is called directly because the sync is stopped.
        Prefs.setOldDataMaxAge(0);
        StockMovementDAO.purgeOldData(app.current());
        assertEquals(0, count("select count(*) from stockMovement where id = 'SM-1'"));
        assertEquals(1, count("select count(*) from stockMovement where id = 'SM-LOCAL'"));
    }

    @Test
    public void dayChangeNotifiesOfNewUnreadTasks() throws Exception {
        app = AppHarness.loggedIn("tech1", "tech1pass");
        // The running service instance, needed to set its private field below.
        SyncService service = app.service(SyncService.class);
        // A task became unread since the service started; the last minute tick was yesterday.
        DataBaseHelper.getWritableDatabase(app.current()).execSQL("update task set read = 0 where id = 'T-1004'");
        // Reflection backdates lastHandleMessage by 24 h, so the next minute tick is seen as the
        // first of a new day.
        Field lastTick = SyncService.class.getDeclaredField("lastHandleMessage");
        lastTick.setAccessible(true);
        lastTick.set(service, System.currentTimeMillis() - 86400000L);

        app.current().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        app.follow();
        NotificationManager manager = (NotificationManager) app.current().getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is posted: the new-tasks one.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(Prefs.label(com.zallevia.touch.android.R.string.new_tasks_notification_title), shadowOf(notification).getContentTitle());
        // The text must hold the unread count TaskDAO reports for the same horizon and actor,
        // which includes T-1004, made unread above.
        assertTrue(String.valueOf(shadowOf(notification).getContentText()).contains(
                String.valueOf(TaskDAO.findUnreadTaskCount(AppHarness.db(), Prefs.horizon(), Prefs.actorId()))));
        // Tapping the notification opens TasksListActivity.
        assertEquals(TasksListActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // Later ticks of the same day notify nothing more.
        manager.cancelAll();
        app.current().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        app.follow();
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }

    @Test
    public void serverMessageShowsAsPopupAndIsAcknowledged() throws Exception {
        app = AppHarness.loggedIn("tech1", "tech1pass");
        // A CreateAction whose target class is Toast carries a message rather than an entity; the
        // test expects M1 to be acknowledged and its message to show as a toast.
        app.server.push(new JSONArray("[{'class':'action.CreateAction','id':'M1','targetObject':{'class':'Toast','message':'Stock audit at 3 pm'}}]"));
        app.until("the message acknowledged", () -> app.server.acked().contains("M1"));
        // ShadowToast gives the text of the latest toast shown.
        app.until("the popup", () -> "Stock audit at 3 pm".equals(ShadowToast.getTextOfLatestToast()));
    }
}
