/*
 * Drives the app's screens through AppHarness as tech1 to reach a model's or an item's detail by
 * two routes, then checks the detail's text, its options menu and the local database. Each test
 * gets a fresh harness in logIn, and stop ends it afterwards, so no screen or session carries over
 * from one test to the next.
 */
package com.zallevia.touch.android.activity;

import static com.zallevia.touch.android.activity.MaterialsTest.column;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.zallevia.touch.android.AppHarness;
import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** An item's or a model's detail (K1), read-only, on tech1's data. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ItemsTest {

    private AppHarness app;

    @Before
    public void logIn() throws Exception {
        app = AppHarness.loggedIn("tech1", "tech1pass");
    }

    @After
    public void stop() throws Exception {
        app.stop();
    }

    @Test
    public void aModelOnlyTheServerHoldsFromASearchResult() {
        app.openDrawer();
        app.tap(Prefs.label(R.string.menu_materials));
        app.menu(R.id.add);
        app.view("Model", R.id.entity_item_button).performClick();
        // The Model field's search lists models as they come from the server, so the test waits
        // for the crane model's row before it opens that row's menu.
        app.until("the server's models", () -> app.screen().contains("Crane model (MOD-CRANE)"));
        app.tap("Crane model (MOD-CRANE)", R.id.open_menu_icon);
        app.tap(Prefs.label(R.string.iz_detail_access));

        app.until("the model's detail", () -> app.current() instanceof SimpleDetailActivity && app.screen().contains("(MOD-CRANE)"));
        assertTrue(app.screen(), app.screen().contains("Crane model"));
        // Opening the detail has stored the server-only model in the local item table; column
        // returns null when no row has this code.
        assertEquals("1", column("item", "pattern", "MOD-CRANE"));
        // A model's detail offers its task history, and nothing to edit or locate.
        assertTrue(shadowOf(app.current()).getOptionsMenu().findItem(R.id.task_history).isVisible());
        assertFalse(shadowOf(app.current()).getOptionsMenu().findItem(R.id.geolocate).isVisible());
    }

    @Test
    public void anItemsDetailFromAConsumptionRowAndFromAField() {
        app.tap("Compressor C1 500 h service");
        app.tap("3 item(s) used", R.id.detail_icon);
        app.tap("Hydraulic oil (OIL-HYD)");
        assertTrue(app.current() instanceof SimpleDetailActivity);
        assertTrue(app.screen(), app.screen().contains("Quantity in stock 42.75 l\n"));
        assertTrue(app.screen(), app.screen().endsWith("Hydraulic oil\n  (OIL-HYD)"));

        // Three backs undo the three taps above, on the task, the consumption rows and the item,
        // so the drawer opens from the starting screen.
        app.back();
        app.back();
        app.back();
        app.openDrawer();
        app.tap(Prefs.label(R.string.menu_materials));
        app.tap("Pump P200 #1");
        // The model's line on a material's detail leads to the same read-only item detail as a
        // consumption row does, here showing the manufacturer and the model code.
        app.tap("Pump P200");
        assertTrue(app.current() instanceof SimpleDetailActivity);
        assertTrue(app.screen(), app.screen().contains("Manufacturer\n  PumpCo\n"));
        assertTrue(app.screen(), app.screen().endsWith("Pump P200\n  (PUMP-P200)"));
    }
}
