/*
 * Covers the material list and a material's detail as tech1: browsing, searching, scanning,
 * sorting by proximity, filtering, creating from a model, editing, locating, the map, the task
 * history and read-only materials. openMaterials logs in and opens the list before each test, and
 * stop ends the harness after it. Results are checked on the screen text, in the app's SQLite
 * database and in the actions the server acknowledged. pickModel and column are static and are
 * imported by the location box and item tests.
 */
package com.zallevia.touch.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.zallevia.touch.android.AppHarness;
import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.service.SyncService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The material list and a material's detail (I1-I7), on tech1's data. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class MaterialsTest {

    private AppHarness app;

    @Before
    public void openMaterials() throws Exception {
        app = AppHarness.loggedIn("tech1", "tech1pass");
        app.openDrawer();
        app.tap(Prefs.label(R.string.menu_materials));
    }

    @After
    public void stop() throws Exception {
        app.stop();
    }

    @Test
    public void browseSearchScanAndSortMaterials() {
        assertTrue(app.current() instanceof MaterialsListActivity);
        // Grouped by equipment type, the default sort.
        assertTrue(app.screen(), app.screen().contains("\n  Compressor\n  1\n  Compressor C1\n  (CMP-001)"));

        app.menu(R.id.search_menuitem);
        ((TextView) app.current().findViewById(R.id.search_edit_text)).setText("P200");
        // Typing P200 narrows the list to the two pumps; the wait ends once the compressor's row
        // is gone.
        app.until("the search", () -> !app.screen().contains("CMP-001"));
        assertTrue(app.screen(), app.screen().contains("PUMP-001") && app.screen().contains("PUMP-002"));

        app.hardwareScan("CNV-001");
        app.until("the scanned code searched", () -> !app.screen().contains("PUMP-001"));
        assertTrue(app.screen(), app.screen().contains("(CNV-001)"));

        // A new search starts empty: all materials, nearest first, with their distance.
        app.menu(R.id.search_menuitem);
        // The position is set only after the search reopens, and the proximity sort then orders
        // rows by distance from it: the compressor at 14 m comes before the conveyor at 699 m.
        AppHarness.standAt(45.7578, 4.8320);
        app.menu(R.id.sort_icon);
        app.tap(Prefs.label(R.string.sort_by_proximity));
        String screen = app.screen();
        assertTrue(screen, screen.indexOf("(CMP-001)   14 m") < screen.indexOf("(CNV-001)   699 m"));
    }

    /** Picks this model in the server's or the local model search of the form's Model field. */
    static void pickModel(AppHarness app, String row) {
        app.view("Model", R.id.entity_item_button).performClick();
        // The model search is its own screen whose rows arrive after it shows, so the row text is
        // awaited before it is tapped.
        app.waitFor(SearchResultListActivity.class);
        app.until("the models", () -> app.screen().contains(row));
        app.tap(row);
        // Once the row is tapped the form is back on top as a SimpleDetailActivity, and callers
        // read its filled fields from there.
        app.waitFor(SimpleDetailActivity.class);
    }

    /** A column of the row of this code in a table of the app's database. */
    static String column(String table, String column, String code) {
        // SQLite binds only values, so the table and column names are joined into the SQL text
        // while the code is bound through the ? parameter.
        try (Cursor c = AppHarness.db().rawQuery("select " + column + " from " + table + " where code = ?", new String[]{code})) {
            // A code with no row gives null, which
            // readOnlySiteAndLocationShownByTheirDescriptionsAreKeptOnSave expects for MAINPLANT;
            // try-with-resources closes the cursor either way.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Test
    public void filterTheListThenResetTheFilter() {
        app.menu(R.id.filter);
        // The equipment type spinner opens a choice list: Pump is picked, valider confirms the
        // choice and save applies the filter.
        app.tap("Equipment type", R.id.entity_item_spinner);
        app.tap("Pump");
        app.tap(Prefs.label(R.string.valider));
        app.tap(Prefs.label(R.string.save));
        assertEquals(Prefs.label(R.string.msg_material_filter_save), ShadowToast.getTextOfLatestToast());
        assertTrue(app.current() instanceof MaterialsListActivity);
        assertTrue(app.screen(), app.screen().contains("(PUMP-001)") && app.screen().contains("(PUMP-002)") && !app.screen().contains("(CMP-001)"));
        // With a filter saved the list offers modify; after reset only the list's full rows remain
        // and modify is gone.
        assertTrue(app.screen(), app.screen().contains(Prefs.label(R.string.modify)));

        app.tap(Prefs.label(R.string.reset));
        assertEquals(Prefs.label(R.string.msg_material_filter_reset), ShadowToast.getTextOfLatestToast());
        assertTrue(app.screen(), app.screen().contains("(CMP-001)") && !app.screen().contains(Prefs.label(R.string.modify)));

    }

    @Test
    public void filterByABooleanThenByADateFromTheBand() {
        app.menu(R.id.filter);
        ((Spinner) app.view("Read-only", R.id.entity_item_spinner)).setSelection(1);
        // Selecting the second entry of the Read-only spinner leaves only GEN-001 listed;
        // selecting the first entry below lets CMP-001 back in.
        app.tap(Prefs.label(R.string.save));
        assertTrue(app.screen(), app.screen().contains("(GEN-001)") && !app.screen().contains("(CMP-001)"));

        app.tap(Prefs.label(R.string.modify));
        ((Spinner) app.view("Read-only", R.id.entity_item_spinner)).setSelection(0);
        // The Purchased before button opens a date picker accepted as it stands with ok; with that
        // date only the compressor remains, without the generator or the conveyor.
        app.tap("Purchased before", R.id.entity_item_button1);
        app.tap(Prefs.label(R.string.ok));
        app.tap(Prefs.label(R.string.save));
        assertTrue(app.screen(), app.screen().contains("(CMP-001)") && !app.screen().contains("(GEN-001)") && !app.screen().contains("(CNV-001)"));
    }

    @Test
    public void readOnlySiteAndLocationShownByTheirDescriptionsAreKeptOnSave() {
        // Two custom details get updated set to 'false' and a filter row holds a site and a
        // location box id; the form must show both by their descriptions and save the ids
        // unchanged.
        AppHarness.db().execSQL("update customDetail set updated = 'false' where id in ('CD-MF-18', 'CD-MF-19')");
        AppHarness.db().execSQL("insert or replace into materialFilter (id_touch, id, siteId, locationBoxLinkId) values ('1', '1', 'SITE1', 'LB-100')");
        app.menu(R.id.filter);
        assertTrue(app.screen(), app.screen().contains("Site\n  Main plant") && app.screen().contains("Workshop A"));
        app.tap(Prefs.label(R.string.save));
        try (Cursor c = AppHarness.db().rawQuery("select siteId, locationBoxLinkId from materialFilter where id = '1'", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("SITE1", c.getString(0));
            assertEquals("LB-100", c.getString(1));
        }
        // Saving the filter must not add the site to externalEntity.
        assertNull(column("externalEntity", "id_touch", "MAINPLANT"));
    }

    @Test
    public void locateAMaterialFromItsDetail() throws Exception {
        AppHarness.standAt(45.75, 4.85);
        app.tap("Conveyor belt 1");
        app.menu(R.id.geolocate);
        // The device's position, not the material's earlier one, is written to latitude and
        // longitude and sent in the action's details with the material's id M-1002.
        assertEquals(Prefs.label(R.string.msg_location_stored), ShadowToast.getTextOfLatestToast());
        assertEquals("45.75", column("material", "latitude", "CNV-001"));
        assertEquals("4.85", column("material", "longitude", "CNV-001"));
        JSONObject details = app.acknowledged("ActionChangeEquipmentCoordinates").getJSONObject("details");
        assertEquals("M-1002", details.getString("id"));
        assertEquals("material", details.getString("entityType"));
        assertEquals(45.75, details.getDouble("latitude"), 0);
    }

    @Test
    public void withoutAPositionNeitherProximityNorLocate() {
        app.menu(R.id.sort_icon);
        app.tap(Prefs.label(R.string.sort_by_proximity));
        // No standAt ran in this test, so the proximity sort is refused with a toast and the list
        // keeps its grouping.
        assertEquals(Prefs.label(R.string.msg_current_location_unknown), ShadowToast.getTextOfLatestToast());
        // Still grouped by equipment type.
        assertTrue(app.screen(), app.screen().contains("\n  Compressor\n  1\n  Compressor C1\n  (CMP-001)\n"));

        // Clearing the recorded toasts makes the next assert see the toast from locating, not the
        // one left by the sort.
        ShadowToast.reset();
        app.tap("Conveyor belt 1");
        app.menu(R.id.geolocate);
        assertEquals(Prefs.label(R.string.msg_current_location_unknown), ShadowToast.getTextOfLatestToast());
        // The stored latitude keeps its seeded value, and the LIKE pattern finds no queued action
        // whose class name ends in Coordinates.
        assertEquals("45.7602", column("material", "latitude", "CNV-001"));
        try (Cursor c = AppHarness.db().rawQuery("select 1 from action where classname like '%Coordinates'", null)) {
            assertFalse(c.moveToFirst());
        }
    }

    @Test
    public void showAMaterialOnAMapAndItsTaskHistory() throws Exception {
        AppHarness.installMaps();
        app.tap("Compressor C1", R.id.open_menu_icon);
        app.tap(Prefs.label(R.string.label_location));
        // The last intent in app.outside is a geo URI with the compressor's stored coordinates.
        assertEquals("geo:0,0?q=45.7579,4.8321", app.outside.get(app.outside.size() - 1).getDataString());

        // Online, the history comes from the server: tech2's task on this material too.
        app.until("connected", () -> SyncService.getConnectionStatus() == 2);
        // The row menu is opened again only after the connection is up, so the history is read
        // from the server.
        app.tap("Compressor C1", R.id.open_menu_icon);
        app.tap(Prefs.label(R.string.tasks_historic));
        app.waitFor(SearchResultListActivity.class);
        app.until("the history", () -> app.screen().contains("Comment : Done by Tina"));
        assertTrue(app.screen(), app.screen().contains("(WO-1004)"));
    }

    @Test
    public void createAMaterialFromALocalModel() throws Exception {
        app.menu(R.id.add);
        pickModel(app, "Centrifugal pump model (MOD-PUMP)");
        // The model gives description, type and its copied characteristics.
        assertTrue(app.screen(), app.screen().contains("<Centrifugal pump model>\n  Model\n  [MOD-PUMP]\n  Equipment type\n  (Pump)"));
        assertTrue(app.screen(), app.screen().contains("*Power (POWER)\n  15 kW\n  Colour (COLOR)\n  (Blue)"));
        ((TextView) app.view("*Code", R.id.entity_item_text_edit)).setText("PUMP-003");
        app.tap(Prefs.label(R.string.save));

        assertEquals(Prefs.label(R.string.msg_material_save), ShadowToast.getTextOfLatestToast());
        assertTrue(app.screen(), app.screen().contains("Centrifugal pump model\n  (PUMP-003)"));
        // The equipment type code PUMP comes from the model, and the server receives that model as
        // item PAT-PUMP along with its two characteristics.
        assertEquals("PUMP", column("material", "eqptType", "PUMP-003"));
        JSONObject created = app.acknowledged("CreateAction").getJSONObject("targetObject");
        assertEquals("PUMP-003", created.getString("code"));
        assertEquals("PAT-PUMP", created.getJSONObject("item").getString("id"));
        assertEquals(2, created.getJSONArray("characts").length());
    }

    @Test
    public void aModelOnlyTheServerHoldsIsFetchedAndKept() {
        app.menu(R.id.add);
        pickModel(app, "Crane model (MOD-CRANE)");
        // The crane model is held only by the server, so its description fills in later; the item
        // row then written locally shows the model was kept.
        app.until("the model's description", () -> app.screen().contains("<Crane model>"));
        assertEquals("Crane model", column("item", "description", "MOD-CRANE"));
    }

    @Test
    public void createRefusesAMissingOrExistingCode() {
        app.menu(R.id.add);
        ((TextView) app.view("*Description", R.id.entity_item_text_edit)).setText("Another compressor");
        // Saving with a description but no code is refused with the mandatory-attribute toast.
        app.tap(Prefs.label(R.string.save));
        assertEquals(Prefs.label(R.string.attribut_mandatory), ShadowToast.getTextOfLatestToast());
        ((TextView) app.view("*Code", R.id.entity_item_text_edit)).setText("CMP-001");
        // CMP-001 already exists, so the second save is refused too, the form stays open and the
        // existing material keeps its description.
        app.tap(Prefs.label(R.string.save));
        assertEquals(Prefs.label(R.string.error_existing_code_material), ShadowToast.getTextOfLatestToast());
        assertTrue(app.current() instanceof SimpleDetailActivity);
        assertEquals("Compressor C1", column("material", "description", "CMP-001"));
    }

    @Test
    public void editAMaterial() throws Exception {
        app.tap("Conveyor belt 1");
        app.tap("General", R.id.edit_icon);
        ((TextView) app.view("Serial number", R.id.entity_item_text_edit)).setText("SN-CB-99");
        app.tap(Prefs.label(R.string.save));

        assertTrue(app.current() instanceof VisuEntityDetailActivity);
        assertTrue(app.screen(), app.screen().contains("Serial number\n  SN-CB-99"));
        assertEquals("SN-CB-99", column("material", "serialNumber", "CNV-001"));
        // An edit is sent as a CreateAction on the existing id M-1002 carrying the new serial
        // number.
        JSONObject saved = app.acknowledged("CreateAction").getJSONObject("targetObject");
        assertEquals("M-1002", saved.getString("id"));
        assertEquals("SN-CB-99", saved.getString("serialNumber"));
    }

    @Test
    public void aReadOnlyMaterialCanBeNeitherEditedNorLocated() {
        app.tap("Backup generator (read-only)");
        // The read-only material's detail hides the General edit icon and the locate menu item,
        // and its row menu keeps task history but offers no localization.
        assertEquals(View.GONE, app.view("General", R.id.edit_icon).getVisibility());
        assertFalse(shadowOf(app.current()).getOptionsMenu().findItem(R.id.geolocate).isVisible());
        app.back();
        app.tap("Backup generator (read-only)", R.id.open_menu_icon);
        assertTrue(app.screen(), app.screen().contains(Prefs.label(R.string.tasks_historic)));
        assertFalse(app.screen(), app.screen().contains(Prefs.label(R.string.label_localization)));
    }
}
