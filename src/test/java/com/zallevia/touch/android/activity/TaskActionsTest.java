package com.zallevia.touch.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.zallevia.touch.android.AppHarness;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.utils.adapter.DetailFragmentPagerAdapter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The task's state buttons and menus on its detail (issue 9, B10-B23). A tall screen shows every task row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class TaskActionsTest {

    private AppHarness app;

    @After
    public void stop() throws Exception {
        app.stop();
    }

    /** Logs in as tech1 and opens the task of this description from the list. */
    private void open(String description) throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        app = AppHarness.loggedIn("tech1", "tech1pass");
        app.tap(description);
        app.waitFor(VisuEntityDetailActivity.class);
    }

    /** The task detail that shows, of the pages the detail screen swipes through. */
    private View page() {
        ViewPager pager = app.current().findViewById(R.id.pager);
        return ((DetailFragmentPagerAdapter) pager.getAdapter()).getFragment(pager.getCurrentItem()).getView();
    }

    /** The footer's buttons of the page that shows. */
    private String buttons() {
        StringBuilder out = new StringBuilder();
        for (int id : new int[]{R.id.leftActionButton, R.id.rightActionButton, R.id.thirdActionButton}) {
            TextView button = page().findViewById(id);
            out.append(button.getVisibility() == View.VISIBLE ? "[" + button.getText() + "]" : "");
        }
        return out.toString();
    }

    private static String column(String column, String taskId) {
        try (Cursor c = AppHarness.db().rawQuery("select " + column + " from task where id = ?", new String[]{taskId})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Test
    public void takeAnUnassignedTask() throws Exception {
        open("Preventive check of conveyor 1");
        app.tap("Take");
        assertEquals("assigned", column("status", "T-1001"));
        assertEquals("T-1001", app.acknowledged("ActionTakeTask").getJSONObject("details").getString("id"));
        assertEquals("[Start][Transfer][Refuse]", buttons());
    }

    @Test
    public void takingACustomerTaskAsksItsActionType() throws Exception {
        app = AppHarness.loggedIn("tech1", "tech1pass");
        app.tap("HISTORY");
        app.tap("Paint the workshop door");
        app.waitFor(VisuEntityDetailActivity.class);
        app.tap("Take");
        assertEquals("refused", column("status", "T-1008"));
        app.tap("Corrective");
        assertEquals("assigned", column("status", "T-1008"));
        assertEquals("AT-CUR", column("actionTypeId", "T-1008"));
        assertEquals("CUR", app.acknowledged("ActionTakeTask").getJSONObject("details").getString("actionTypeCode"));
    }

    @Test
    public void refuseATask() throws Exception {
        open("Noisy compressor C1");
        app.tap("Refuse");
        assertEquals("refused", column("status", "T-1002"));
        app.acknowledged("ActionRefuseTask");
        app.waitFor(TasksListActivity.class);
        app.tap("HISTORY");
        assertTrue(app.screen(), app.screen().contains("Noisy compressor C1"));
    }

    @Test
    public void startingATaskPausesTheStartedOne() throws Exception {
        open("Noisy compressor C1");
        app.tap("Start");
        assertEquals("started", column("status", "T-1002"));
        assertEquals("paused", column("status", "T-1004"));
        app.acknowledged("ActionStartTask");
        assertTrue(app.acknowledged("ActionPauseTask").getJSONObject("details").toString(), app.acknowledged("ActionPauseTask").getJSONObject("details").getBoolean("autoPause"));
        assertEquals("[Pause][Transfer][Complete]", buttons());
    }

    @Test
    public void geolocateATask() throws Exception {
        open("Noisy compressor C1");
        LocationManager locations = (LocationManager) AppHarness.app().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(45.5);
        here.setLongitude(4.5);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).simulateLocation(here);
        app.menu(R.id.geolocate);
        assertEquals("45.5", column("latitude", "T-1002"));
        JSONObject details = app.acknowledged("ActionChangeTaskCoordinates").getJSONObject("details");
        System.out.println("COORD " + details + "\n" + app.screen());
    }

    @Test
    public void showATaskOnAMap() throws Exception {
        open("Noisy compressor C1");
        app.menu(R.id.show_map);
        assertEquals(AppHarness.app().getString(R.string.error_no_map_app), ShadowToast.getTextOfLatestToast());
        // A maps app is installed.
        ComponentName maps = new ComponentName("org.example.maps", "org.example.maps.Map");
        shadowOf(AppHarness.app().getPackageManager()).addActivityIfNotPresent(maps);
        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        geo.addDataScheme("geo");
        shadowOf(AppHarness.app().getPackageManager()).addIntentFilterForActivity(maps, geo);
        app.menu(R.id.show_map);
        assertEquals("geo:0,0?q=45.7579,4.8321", app.outside.get(app.outside.size() - 1).getDataString());
    }

    @Test
    public void resetTheSignature() throws Exception {
        open("Conveyor 1 belt tension");
        app.menu(R.id.reset_signature);
        app.tap("OK");
        assertEquals(null, column("signature", "T-1005"));
        assertEquals("T-1005", app.acknowledged("ActionReinitSignature").getJSONObject("details").getString("id"));
        System.out.println("RESET " + app.screen());
    }

    @Test
    public void openTheTasksMaterial() throws Exception {
        open("Noisy compressor C1");
        app.tap("Compressor C1");
        app.waitFor(SimpleDetailActivity.class);
        System.out.println("MATERIAL " + app.screen());
    }

    @Test
    public void callTheSupervisor() throws Exception {
        open("Noisy compressor C1");
        TextView label = (TextView) findText(page(), "Supervisor");
        ((View) label.getParent()).findViewById(R.id.open_item_menu).performClick();
        app.follow();
        app.tap("Call");
        System.out.println("CALL " + app.outside);
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = findText(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
