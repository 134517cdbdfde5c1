/*
 * Robolectric tests, on a tall screen qualifier, of the characteristics block of material M-1001.
 * Before each test the user logs in as tech1 and the material's characteristics are opened from
 * the drawer. The tests tap through AppHarness and then check three places: what the screen shows,
 * the rows that stored() reads back through EntityCharactDAO, and the actions app.server received,
 * found by sent(). Outside edit mode each change is sent as its own action. In edit mode changes
 * wait for the save, which sends one CreateAction holding the material and its list of
 * characteristics.
 */
package com.zallevia.touch.android.charact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zallevia.touch.android.AppHarness;
import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.activity.CharactTextActivity;
import com.zallevia.touch.android.activity.SimpleDetailActivity;
import com.zallevia.touch.android.dao.EntityCharactDAO;
import com.zallevia.touch.domain.EntityCharact;
import com.zallevia.touch.dto.EntityType;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The characteristics block of material CMP-001 (issue 11, G1-G3), that holds the mandatory
 * "Power" and the optional "ATEX zone": characteristics added from CharactsListActivity, a value of
 * each kind set, an optional one removed in edit mode.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class CharacteristicsTest {

    /**
     * Id of the material whose rows stored() reads; the saved CreateAction must carry the same id.
     */
    private static final String MATERIAL = "M-1001";

    private AppHarness app;

    @Before
    public void openCharacteristics() throws Exception {
        // Runs before every test, so every test starts on the characteristics detail of Compressor
        // C1 with a live harness in app. The last tap hits the detail icon of the row labelled
        // Characteristics.
        app = AppHarness.loggedIn("tech1", "tech1pass");
        app.openDrawer();
        app.tap(Prefs.label(R.string.menu_materials));
        app.tap("Compressor C1");
        app.tap("Characteristics", R.id.detail_icon);
    }

    @After
    public void stop() throws Exception {
        app.stop();
    }

    /** Adds these characteristics, picked in the list at once. */
    private void add(String... characteristics) {
        // Opens the add list, taps each name in the order given, then validates once. The names
        // must match the list rows exactly as they are shown.
        app.tap(Prefs.label(R.string.add_charact));
        for (String characteristic : characteristics) {
            app.tap(characteristic);
        }
        app.tap(Prefs.label(R.string.valider));
    }

    /** The material's characteristics, by code, with their stored values. */
    private static Map<String, EntityCharact> stored() {
        // Keyed by characteristic code. If two rows shared a code, only the last one the DAO
        // returned would be kept.
        Map<String, EntityCharact> byCode = new HashMap<>();
        for (EntityCharact characteristic : EntityCharactDAO.getEntityCharacts(AppHarness.db(), MATERIAL, EntityType.MATERIAL)) {
            byCode.put(characteristic.charact.code, characteristic);
        }
        return byCode;
    }

    /** The last action of this class about this characteristic that the server acknowledged. */
    private JSONObject sent(String type, EntityCharact characteristic) {
        // First waits until the server has acknowledged an action of this type, so the scan below
        // does not run ahead of the sync.
        app.acknowledged(type);
        JSONObject last = null;
        for (JSONObject action : app.server.received()) {
            // An action matches when its class is "action." plus the type and its JSON text
            // contains the characteristic id in quotes. The loop keeps going past a match, so the
            // latest action about that characteristic wins.
            if (action.optString("class").equals("action." + type) && action.toString().contains("\"" + characteristic.id + "\"")) {
                last = action;
            }
        }
        // Fails the test, naming the type and id, when no action matched.
        assertNotNull(type + " of " + characteristic.id, last);
        return last;
    }

    @Test
    public void severalCharacteristicsAreAddedAtOnce() throws Exception {
        // The block already held Power and ATEX zone, so adding two more gives the four rows
        // checked below.
        add("Colour", "Note");

        Map<String, EntityCharact> stored = stored();
        assertEquals(stored.keySet().toString(), 4, stored.size());
        assertFalse(stored.get("COLOR").mandatory);
        assertTrue(app.screen(), app.screen().contains("Colour (COLOR)") && app.screen().contains("Note (NOTE)"));
        // Each add action names the catalogue characteristic in details.charactId, which is the
        // code prefixed with CH-.
        assertEquals("CH-NOTE", sent("ActionAddCharact", stored.get("NOTE")).getJSONObject("details").getString("charactId"));
        assertEquals("CH-COLOR", sent("ActionAddCharact", stored.get("COLOR")).getJSONObject("details").getString("charactId"));
    }

    @Test
    public void aValueOfEachKindIsSetAndSent() throws Exception {
        // The four kinds added here plus the two already present give the six rows of expected
        // below.
        add("Colour", "Installed at", "Last inspection", "Note");
        // Checking ATEX's box is expected to store the text true.
        app.tap("ATEX zone (ATEX)", R.id.charact_check_box);
        // Tapping Power opens a popup, and its value field is filled with 82.5.
        app.tap("*Power (POWER)");
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.charact_popup_value)).setText("82.5");
        app.tap(Prefs.label(R.string.ok));
        Spinner colours = (Spinner) app.view("Colour (COLOR)", R.id.charact_item_spinner);
        // Index 2 of the colour spinner is the entry the assertions expect to store as RED.
        colours.setSelection(2);
        app.follow();
        // Date-only characteristic: the picker's date is expected to be stored as 2026-03-15.
        app.tap("Last inspection (INSPECT)", R.id.charact_date);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2026, Calendar.MARCH, 15);
        app.tap(Prefs.label(R.string.ok));
        // Date-time characteristic: the date is set in one picker and the time in another, each
        // confirmed with OK.
        app.tap("Installed at (INSTALL)", R.id.charact_date);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2025, Calendar.JUNE, 2);
        app.tap(Prefs.label(R.string.ok));
        app.tap("Installed at (INSTALL)", R.id.charact_date_time);
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(14, 30);
        app.tap(Prefs.label(R.string.ok));
        app.tap("Note (NOTE)", R.id.detail_icon);
        ((TextView) app.waitFor(CharactTextActivity.class).findViewById(R.id.comment_edit)).setText("Noisy bearing");
        app.click(R.id.rightActionButton);

        Map<String, EntityCharact> stored = stored();
        // The date-time is stored as epoch milliseconds in text form, so it is read back into a
        // calendar in the default time zone.
        Calendar installed = new GregorianCalendar();
        installed.setTimeInMillis(Long.parseLong(stored.get("INSTALL").value));
        // The format %1$tF %1$tR prints one calendar as an ISO date and 24-hour time, so 2 June
        // 2025 at 14:30 reads 2025-06-02 14:30.
        assertEquals("2025-06-02 14:30", String.format("%1$tF %1$tR", installed));
        // INSTALL expects whatever text was stored, since that value was already checked above;
        // for it the loop only checks that the server received the same text.
        String[][] expected = {{"ATEX", "true"}, {"POWER", "82.5"}, {"COLOR", "RED"}, {"INSPECT", "2026-03-15"}, {"INSTALL", stored.get("INSTALL").value}, {"NOTE", "Noisy bearing"}};
        for (String[] value : expected) {
            assertEquals(value[0], value[1], stored.get(value[0]).value);
            // The sent value sits under targetObject.value of the last ActionUpdateCharact about
            // that characteristic.
            assertEquals(value[0], value[1], sent("ActionUpdateCharact", stored.get(value[0])).getJSONObject("targetObject").getString("value"));
        }
        // Power is shown with its kW unit, and the note's text is shown as well.
        assertTrue(app.screen(), app.screen().contains("82.5 kW") && app.screen().contains("Noisy bearing"));
    }

    @Test
    public void optionalCharacteristicIsRemovedInEditModeOnSave() throws Exception {
        // Switches the same block into edit mode through its edit icon.
        app.tap("Characteristics", R.id.edit_icon);
        // The mandatory one has no delete icon.
        assertFalse(app.view("*Power (POWER)", R.id.charact_cb_delete).isShown());
        // Deleting the optional characteristic shows a toast and takes it off the screen at once,
        // but storage only changes on the save below.
        app.tap("ATEX zone (ATEX)", R.id.charact_cb_delete);
        assertEquals(Prefs.label(R.string.msg_entity_delete_charact), ShadowToast.getTextOfLatestToast());
        assertFalse(app.screen(), app.screen().contains("ATEX zone"));
        app.tap(Prefs.label(R.string.save));

        // Only Power is left, since 2 rows minus 1 deleted gives 1.
        assertEquals(stored().keySet().toString(), 1, stored().size());
        // The save sends a CreateAction whose targetObject is the material itself, with the
        // characteristics that remain in its characts list.
        JSONObject saved = app.acknowledged("CreateAction").getJSONObject("targetObject");
        assertEquals(MATERIAL, saved.getString("id"));
        assertTrue(saved.toString(), saved.getJSONArray("characts").toString().contains("CH-POWER"));
        assertFalse(saved.toString(), saved.getJSONArray("characts").toString().contains("CH-ATEX"));
    }

    @Test
    public void listLeavesOutThoseAlreadyThereAndFiltersOnAScan() {
        app.tap(Prefs.label(R.string.add_charact));
        // Tapping ATEX zone, already on the material, does not bring up the validate button.
        app.tap("ATEX zone");
        assertFalse(app.screen(), app.screen().contains(Prefs.label(R.string.valider)));
        // A hardware scan of the code COLOR filters the list. Waiting until ATEX zone has gone
        // shows that the filter ran, and Colour must remain.
        app.hardwareScan("COLOR");
        app.until("the scanned code searched", () -> !app.screen().contains("ATEX zone"));
        assertTrue(app.screen(), app.screen().contains("Colour"));
        app.tap("Colour");
        app.tap(Prefs.label(R.string.valider));

        assertEquals(Prefs.label(R.string.msg_entity_add_charact), ShadowToast.getTextOfLatestToast());
        // The two rows that were there plus Colour give three.
        assertEquals(stored().keySet().toString(), 3, stored().size());
    }

    @Test
    public void mandatoryValueIsCheckedAndChangesSentOnlyOutsideEditMode() throws Exception {
        // Outside edit mode, confirming Power's popup as it opened is refused with the mandatory
        // toast, and the stored value stays 75.
        app.tap("*Power (POWER)");
        app.tap(Prefs.label(R.string.ok));
        assertEquals(Prefs.label(R.string.attribut_mandatory), ShadowToast.getTextOfLatestToast());
        assertEquals("75", stored().get("POWER").value);

        // In edit mode a value is checked on the save, and an added characteristic waits for it.
        app.tap("Characteristics", R.id.edit_icon);
        // In edit mode the same confirmation is accepted, and Note is added.
        app.tap("*Power (POWER)");
        app.tap(Prefs.label(R.string.ok));
        add("Note");
        // This save is refused: the screen stays on SimpleDetailActivity. POWER's stored value is
        // now null.
        app.tap(Prefs.label(R.string.save));
        assertTrue(app.screen(), app.current() instanceof SimpleDetailActivity);
        assertNull(stored().get("POWER").value);
        // With the value typed again as 90, the action table is still empty, so in edit mode
        // nothing is queued before a save succeeds.
        app.tap("*Power (POWER)");
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.charact_popup_value)).setText("90");
        app.tap(Prefs.label(R.string.ok));
        try (Cursor actions = AppHarness.db().rawQuery("select 1 from action", null)) {
            assertEquals(0, actions.getCount());
        }
        // The successful save sends one CreateAction carrying both the added Note and the value
        // 90, and Note's row is not flagged toDelete.
        app.tap(Prefs.label(R.string.save));
        JSONObject saved = app.acknowledged("CreateAction").getJSONObject("targetObject");
        assertTrue(saved.toString(), saved.getJSONArray("characts").toString().contains("CH-NOTE"));
        assertTrue(saved.toString(), saved.getJSONArray("characts").toString().contains("\"90\""));
        assertFalse(stored().get("NOTE").toDelete);
    }

    /** An empty stored date-time and a stored date in another pattern show again without a crash. */
    @Test
    public void emptyDateTimeAndUnreadableDateShowAgain() {
        // After going back, the values are overwritten directly in SQL: an empty string for the
        // date-time characteristic and a slash-separated date for the date-only one. Neither is in
        // the format the app stores.
        add("Installed at", "Last inspection");
        app.back();
        AppHarness.db().execSQL("update entity_charact set value = ? where charactId = ?", new Object[]{"", "CH-INSTALL"});
        AppHarness.db().execSQL("update entity_charact set value = ? where charactId = ?", new Object[]{"15/03/2026", "CH-INSPECT"});
        app.tap("Characteristics", R.id.detail_icon);
        // Reopening the block must still list Installed at and show the unreadable date text
        // exactly as it was stored.
        assertTrue(app.screen(), app.screen().contains("Installed at (INSTALL)") && app.screen().contains("15/03/2026"));
    }
}
