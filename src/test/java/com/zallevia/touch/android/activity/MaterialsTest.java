package com.zallevia.touch.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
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
        app.until("the search", () -> !app.screen().contains("CMP-001"));
        assertTrue(app.screen(), app.screen().contains("PUMP-001") && app.screen().contains("PUMP-002"));

        app.hardwareScan("CNV-001");
        app.until("the scanned code searched", () -> !app.screen().contains("PUMP-001"));
        assertTrue(app.screen(), app.screen().contains("(CNV-001)"));

        // A new search starts empty: all materials, nearest first, with their distance.
        app.menu(R.id.search_menuitem);
        AppHarness.standAt(45.7578, 4.8320);
        app.menu(R.id.sort_icon);
        app.tap(Prefs.label(R.string.sort_by_proximity));
        String screen = app.screen();
        assertTrue(screen, screen.indexOf("(CMP-001)   14 m") < screen.indexOf("(CNV-001)   699 m"));
    }

    /** Clicks the view of this id in the row or block that shows this text. */
    private void tapBeside(String text, int viewId) {
        View row = find(app.current().getWindow().getDecorView(), text);
        while (row.findViewById(viewId) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(viewId).performClick();
        app.follow();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void filterTheListThenResetTheFilter() {
        app.menu(R.id.filter);
        tapBeside("Equipment type", R.id.entity_item_spinner);
        app.tap("Pump");
        app.tap(Prefs.label(R.string.valider));
        app.tap(Prefs.label(R.string.save));
        assertEquals(Prefs.label(R.string.msg_material_filter_save), ShadowToast.getTextOfLatestToast());
        assertTrue(app.current() instanceof MaterialsListActivity);
        assertTrue(app.screen(), app.screen().contains("(PUMP-001)") && app.screen().contains("(PUMP-002)") && !app.screen().contains("(CMP-001)"));
        assertTrue(app.screen(), app.screen().contains(Prefs.label(R.string.modify)));

        app.tap(Prefs.label(R.string.reset));
        assertEquals(Prefs.label(R.string.msg_material_filter_reset), ShadowToast.getTextOfLatestToast());
        assertTrue(app.screen(), app.screen().contains("(CMP-001)") && !app.screen().contains(Prefs.label(R.string.modify)));

    }

    @Test
    public void locateAMaterialFromItsDetail() throws Exception {
        AppHarness.standAt(45.75, 4.85);
        app.tap("Conveyor belt 1");
        app.menu(R.id.geolocate);
        assertEquals(Prefs.label(R.string.msg_location_stored), ShadowToast.getTextOfLatestToast());
        try (Cursor c = AppHarness.db().rawQuery("select latitude, longitude from material where code = 'CNV-001'", null)) {
            assertTrue(c.moveToFirst());
            assertEquals(45.75, c.getDouble(0), 0);
            assertEquals(4.85, c.getDouble(1), 0);
        }
        JSONObject details = app.acknowledged("ActionChangeEquipmentCoordinates").getJSONObject("details");
        assertEquals("M-1002", details.getString("id"));
        assertEquals("material", details.getString("entityType"));
        assertEquals(45.75, details.getDouble("latitude"), 0);
    }

    @Test
    public void showAMaterialOnAMapAndItsTaskHistory() throws Exception {
        AppHarness.installMaps();
        tapBeside("Compressor C1", R.id.open_menu_icon);
        app.tap(Prefs.label(R.string.label_location));
        assertEquals("geo:0,0?q=45.7579,4.8321", app.outside.get(app.outside.size() - 1).getDataString());

        // Online, the history comes from the server: tech2's task on this material too.
        app.until("connected", () -> SyncService.getConnectionStatus() == 2);
        tapBeside("Compressor C1", R.id.open_menu_icon);
        app.tap(Prefs.label(R.string.tasks_historic));
        app.waitFor(SearchResultListActivity.class);
        app.until("the history", () -> app.screen().contains("Comment : Done by Tina"));
        assertTrue(app.screen(), app.screen().contains("(WO-1004)"));
    }
}
