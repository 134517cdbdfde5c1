/*
 * Checks every entry of the lists' settings popup and the action-bar help against a logged-in app,
 * one fresh harness per test. The tests cover the user change with its wipe, pending messages
 * grouped by entity, retention and sort preferences, the ringtone picker, the about screen and the
 * help link. Screens are read as text through app.screen(), and intents sent outside the app are
 * read from app.outside, whose last element is the newest. The tall screen qualifier keeps every
 * row on screen, so taps by label reach rows that would otherwise need scrolling.
 */
package com.zallevia.touch.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;
import android.widget.TextView;

import com.zallevia.touch.android.AppHarness;
import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.dao.MaterialDAO;
import com.zallevia.touch.android.dao.TaskDAO;
import com.zallevia.touch.android.service.SyncService;
import com.zallevia.touch.android.utils.FileUtils;
import com.zallevia.touch.android.utils.Installation;
import com.zallevia.touch.android.utils.database.DataBaseHelper;
import com.zallevia.touch.domain.action.ActionTakeTask;
import com.zallevia.touch.domain.action.CreateAction;
import com.zallevia.touch.dto.EntityType;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The settings popup of the lists and the action-bar help: change user (A6), pending messages (O1),
 * administration (P1), ringtone (P2), about (P3), help (P4). A tall screen shows every row at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class SettingsTest {

    /**
     * Assigned at the start of each test, and stop releases it after the test.
     */
    private AppHarness app;

    @After
    public void stop() throws Exception {
        app.stop();
    }

    /** Settings → this entry, from a list. */
    private void settings(int entry) {
        // Opens the overflow item R.id.parameter, then taps the entry whose label comes from the
        // given string resource.
        app.menu(R.id.parameter);
        app.tap(Prefs.label(entry));
    }

    @Test
    public void changeUserWipesTheDataAndShowsAnEmptyLogin() throws Exception {
        app = AppHarness.loggedIn("tech1", "tech1pass");
        // A document the device keeps.
        File documents = new File(FileUtils.documentsDir());
        // mkdirs returns false when the folder already exists, so this only passes on a fresh
        // documents folder that now holds one file.
        assertTrue(documents.mkdirs() && new File(documents, "DOC-PROC.txt").createNewFile());
        settings(R.string.menu_change_user);
        // Refusing the confirmation leaves the user on the tasks list with nothing changed.
        app.tap(Prefs.label(R.string.falseWord));
        assertTrue(app.current() instanceof TasksListActivity);

        // The same change is reached again from the drawer's user row, this time confirmed.
        app.openDrawer();
        app.tap(Prefs.userDescription());
        app.tap(Prefs.label(R.string.trueWord));
        IdentificationActivity login = app.waitFor(IdentificationActivity.class);
        assertEquals("", ((TextView) login.findViewById(R.id.login_edit)).getText().toString());
        assertEquals("", ((TextView) login.findViewById(R.id.pwd_edit)).getText().toString());
        // After confirming, the work order, the documents folder, the config-ready flag and the
        // running sync service are all gone, and both login fields are empty.
        assertEquals(null, TaskDAO.getTaskByCode(AppHarness.db(), "WO-1002"));
        assertFalse(documents.exists());
        assertFalse(Prefs.configAndDatabaseReady());
        assertFalse(SyncService.isStarted());
    }

    @Test
    public void pendingMessagesAreGroupedByEntity() throws Exception {
        app = AppHarness.loggedIn("tech1", "tech1pass");
        // The server is out of reach: the changes stay queued.
        app.server.shutdown();
        SQLiteDatabase db = DataBaseHelper.getWritableDatabase(AppHarness.app());
        // Three actions are recorded straight into the database: two task takes and one material
        // creation. They are expected as "Work orders" with 2 and "Equipment" with 1.
        new ActionTakeTask(TaskDAO.getTaskByCode(db, "WO-1002"), System.currentTimeMillis()).record(db);
        new CreateAction(MaterialDAO.getMaterial(db, "M-1001"), EntityType.MATERIAL).record(db);
        new ActionTakeTask(TaskDAO.getTaskByCode(db, "WO-1003"), System.currentTimeMillis()).record(db);

        settings(R.string.menu_pending_messages);
        String taskRow = "WO-1002 - Noisy compressor C1";
        // Each group shows its title, its count, each entity's code and label, and the action
        // class name followed by an opening parenthesis.
        assertTrue(app.screen(), app.screen().contains("Pending messages : 3\n  Work orders\n  2\n  " + taskRow + "\n  ActionTakeTask ("));
        assertTrue(app.screen(), app.screen().contains("Equipment\n  1\n  CMP-001 - Compressor C1\n  CreateAction ("));
        // A tap on a group's header folds its rows away, a second one unfolds them.
        app.tap(Prefs.label(R.string.tasks));
        assertFalse(app.screen().contains(taskRow));
        assertTrue(app.screen().contains("CMP-001 - Compressor C1"));
        app.tap(Prefs.label(R.string.tasks));
        assertTrue(app.screen().contains(taskRow));
    }

    @Test
    public void administrationSetsRetentionAndDefaultTaskSort() throws Exception {
        app = AppHarness.loggedIn("tech1", "tech1pass");
        settings(R.string.menu_administration);
        // Typing "2" as the maximum age sets oldDataMaxAge to 2, which shows as "2 days"; choosing
        // date sorting stores "date".
        app.enter(Prefs.label(R.string.prefs_gen_max_age), "2");
        app.tap(Prefs.label(R.string.prefs_gen_sort_order));
        app.tap(Prefs.label(R.string.sort_by_date));
        assertEquals(2, Prefs.oldDataMaxAge());
        assertEquals("date", Prefs.taskSortOrder());
        assertTrue(app.screen(), app.screen().contains("2 days\n  Work order sort\n  Date\n"));
        // Back to the list: a settings screen listens to the settings only while it shows.
        app.back();
    }

    @Test
    public void pickedRingtoneIsTheNotificationSound() throws Exception {
        app = AppHarness.loggedIn("tech1", "tech1pass");
        settings(R.string.menu_ringTone);
        // The picker opens on the current sound: at first the system's default notification sound.
        Intent picker = app.outside.get(app.outside.size() - 1);
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, picker.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI));
        Uri sound = Uri.parse("content://media/internal/audio/media/7");
        // answer feeds the picker's result back as if the user had chosen this sound, and that
        // sound's text becomes the stored soundURI.
        app.answer(RingtoneManager.ACTION_RINGTONE_PICKER, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, sound));
        assertEquals(sound.toString(), Prefs.soundURI());

        // The same from the settings of a prepared inventory's lines.
        app.current().startActivity(new Intent(app.current(), PreparedInventoryLineListActivity.class).putExtra("preparedInventoryId", "PI-3"));
        app.waitFor(PreparedInventoryLineListActivity.class);
        settings(R.string.menu_ringTone);
        Uri other = Uri.parse("content://media/internal/audio/media/8");
        app.answer(RingtoneManager.ACTION_RINGTONE_PICKER, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, other));
        assertEquals(other.toString(), Prefs.soundURI());
    }

    @Test
    public void aboutShowsVersionsAndOpensTheSupportSite() throws Exception {
        app = AppHarness.loggedIn("tech1", "tech1pass");
        // As before the server was asked which version it offers.
        Prefs.setTouchVersionCodeAvailableOnServer(0);
        settings(R.string.menu_about);
        assertTrue(app.screen(), app.screen().contains("Installed version\n  5.0.0\n  Version on the server\n  N/C\n  Installation ID\n  "
                + Installation.id(AppHarness.app())));
        app.tap(Prefs.label(R.string.prefs_touch_search_update));
        // The search is asynchronous: the test waits until the server's version reads 5.0.0 and no
        // dialog remains on screen.
        app.until("the server's version", () -> app.screen().contains("Version on the server\n  5.0.0") && !app.screen().contains("dialog:"));
        app.tap(Prefs.label(R.string.prefs_touch_support_site));
        // The support entry sends a view intent whose data is the support URI, captured as the
        // newest outside intent.
        assertEquals(Uri.parse("https://support.example.com/touch"), app.outside.get(app.outside.size() - 1).getData());
        app.back();
    }

    @Test
    public void helpOpensTheServersHelpPage() throws Exception {
        app = AppHarness.loggedIn("tech1", "tech1pass");
        // Help is an action-bar item rather than a settings entry, and it sends an ACTION_VIEW
        // intent to the help page.
        app.menu(R.id.help);
        Intent browser = app.outside.get(app.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://help.example.com/touch"), browser.getData());
    }
}
