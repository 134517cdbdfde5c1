/*
 * Exercises the location box screens as tech1 with the device placed at fixed coordinates: the
 * list by distance, search, scan, creation from a model, editing, locating, the map, the task
 * history and add buttons driven by server privileges. The @Before logs in, calls standAt and
 * opens the list, so every test starts there with distances measured from the same point. Results
 * are checked on the screen text, in the local database through MaterialsTest.column, and in the
 * action the server acknowledged.
 */
package com.zallevia.touch.android.activity;

import static com.zallevia.touch.android.activity.MaterialsTest.column;
import static com.zallevia.touch.android.activity.MaterialsTest.pickModel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.zallevia.touch.android.AppHarness;
import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.service.SyncService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The location box list and a box's detail (J1-J5), on tech1's data, the device in Workshop A. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class LocationBoxesTest {

    private AppHarness app;

    @Before
    public void openLocationBoxes() throws Exception {
        app = AppHarness.loggedIn("tech1", "tech1pass");
        // standAt runs before the list opens, and the assertion that follows reads the distances
        // without waiting, Workshop A at 0 m and Building B at 687 m.
        AppHarness.standAt(45.7578, 4.8320);
        app.openDrawer();
        app.tap(Prefs.label(R.string.menu_locations));
    }

    @After
    public void stop() throws Exception {
        app.stop();
    }

    @Test
    public void browseByProximitySearchAndScanLocationBoxes() {
        assertTrue(app.current() instanceof LocationBoxListActivity);
        assertTrue(app.screen(), app.screen().contains("\n  Workshop A\n  (WKS-A) 0 m\n   : Main plant\n  Building B\n  (BLD-B) 687 m"));

        app.menu(R.id.search_menuitem);
        ((TextView) app.current().findViewById(R.id.search_edit_text)).setText("Building");
        // The list refreshes after the search text changes, so the test waits until Workshop A
        // drops out before checking that Building B remains.
        app.until("the search", () -> !app.screen().contains("(WKS-A)"));
        assertTrue(app.screen(), app.screen().contains("(BLD-B) 687 m"));

        // A hardware scan replaces the typed search with the scanned code, so Building B, which
        // matched "Building", drops out and Workshop A returns.
        app.hardwareScan("WKS-A");
        app.until("the scanned code searched", () -> !app.screen().contains("(BLD-B)"));
        assertTrue(app.screen(), app.screen().contains("(WKS-A) 0 m"));
    }

    @Test
    public void createALocationBoxFromAModel() throws Exception {
        app.menu(R.id.add);
        // Picking the model fills the description, model and type shown in the next assert; the
        // code is then typed by hand before saving.
        pickModel(app, "Centrifugal pump model (MOD-PUMP)");
        assertTrue(app.screen(), app.screen().contains("<Centrifugal pump model>\n  Model\n  [MOD-PUMP]"));
        ((TextView) app.view("*Code", R.id.entity_item_text_edit)).setText("WKS-C");
        app.tap(Prefs.label(R.string.save));

        assertEquals(Prefs.label(R.string.msg_location_box_save), ShadowToast.getTextOfLatestToast());
        assertTrue(app.screen(), app.screen().contains("Centrifugal pump model\n  (WKS-C)"));
        assertEquals("PUMP", column("locationBox", "eqptType", "WKS-C"));
        JSONObject created = app.acknowledged("CreateAction").getJSONObject("targetObject");
        assertEquals("WKS-C", created.getString("code"));
        // The two characteristics sent come with the model, as they do when a material is created
        // from the same model in MaterialsTest.
        assertEquals(2, created.getJSONArray("characts").length());
    }

    @Test
    public void editALocationBox() throws Exception {
        app.tap("Building B");
        app.tap("General", R.id.edit_icon);
        ((TextView) app.view("City", R.id.entity_item_text_edit)).setText("Villeurbanne");
        app.tap(Prefs.label(R.string.save));

        assertTrue(app.current() instanceof VisuEntityDetailActivity);
        assertTrue(app.screen(), app.screen().contains("City\n  Villeurbanne"));
        assertEquals("Villeurbanne", column("locationBox", "city", "BLD-B"));
        // An edit also goes out as a CreateAction, but its target keeps the existing id LB-200 and
        // carries the changed city.
        JSONObject saved = app.acknowledged("CreateAction").getJSONObject("targetObject");
        assertEquals("LB-200", saved.getString("id"));
        assertEquals("Villeurbanne", saved.getString("city"));
    }

    @Test
    public void locateALocationBoxFromItsRow() throws Exception {
        app.tap("Building B", R.id.open_menu_icon);
        app.tap(Prefs.label(R.string.label_localization));
        assertEquals(Prefs.label(R.string.msg_location_stored), ShadowToast.getTextOfLatestToast());
        assertEquals("45.7578", column("locationBox", "latitude", "BLD-B"));
        // Locating from the row menu stores the device's position on the box and queues an
        // ActionChangeEquipmentCoordinates whose details name the box's id and its entity type.
        JSONObject details = app.acknowledged("ActionChangeEquipmentCoordinates").getJSONObject("details");
        assertEquals("LB-200", details.getString("id"));
        assertEquals("locationBox", details.getString("entityType"));
        assertEquals(4.832, details.getDouble("longitude"), 0);
    }

    @Test
    public void showALocationBoxOnAMapAndItsTaskHistory() throws Exception {
        AppHarness.installMaps();
        app.tap("Building B");
        app.menu(R.id.show_map);
        // The last intent in app.outside is a geo URI with Building B's stored coordinates, not
        // the device's 45.7578, 4.8320 set by standAt.
        assertEquals("geo:0,0?q=45.7601,4.8402", app.outside.get(app.outside.size() - 1).getDataString());

        // The task history is read online, so the test waits for a live sync connection before
        // asking for it.
        app.until("connected", () -> SyncService.getConnectionStatus() == SyncService.STATUS_CONNECTED);
        app.tap("Workshop A");
        app.menu(R.id.task_history);
        app.waitFor(SearchResultListActivity.class);
        app.until("the history", () -> app.screen().contains("Comment : Done by Tina"));
        assertTrue(app.screen(), app.screen().contains("(WO-1002)"));
    }

    @Test
    public void theAddButtonsFollowTheServersPrivileges() throws Exception {
        // The server pushes a FunctPriv update that sets materialCreate to false, and the test
        // waits until Prefs reflects it before opening either list.
        app.server.push(new JSONArray("[{\"class\":\"action.CreateAction\",\"targetObject\":{\"class\":\"FunctPriv\",\"materialCreate\":false}}]"));
        app.until("the privileges", () -> !Prefs.materialCreate());
        app.openDrawer();
        app.tap(Prefs.label(R.string.menu_materials));
        assertFalse(shadowOf(app.current()).getOptionsMenu().findItem(R.id.add).isVisible());
        app.openDrawer();
        app.tap(Prefs.label(R.string.menu_locations));
        // The privilege governs material creation only: the location box list still offers add.
        assertTrue(shadowOf(app.current()).getOptionsMenu().findItem(R.id.add).isVisible());
    }
}
