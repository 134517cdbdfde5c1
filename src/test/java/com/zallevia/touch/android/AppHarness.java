/*
 * Shared test harness: drives the app as a user does, under Robolectric, against the stand-in
 * server (standin.server.StandInServer). Robolectric only records what the app starts; the harness
 * plays the device: it creates the activities and services the app starts (singleTop and
 * CLEAR_TASK kept), destroys those that finish or are stopped (handing a result to the screen
 * that asked for it), runs Handler delays in real time, and plays ProcessPhoenix's restart (old
 * activities, services, threads and database helpers gone, TouchApplication.onCreate again, then
 * the intents the restart hands on) without Runtime.exit. Intents to other apps are kept in
 * `outside`. Every wait is on a real condition, bounded by TIMEOUT. One harness per test; stop()
 * it in @After.
 *
 *   AppHarness app = AppHarness.loggedIn("tech1", "tech1pass"); // first list, server data in db()
 *
 * start(): server up, app not launched.       launch(): MainActivity's launch intent.
 * tap(text) / click(id) / menu(id): a view, list row or dialog button / action-bar item. openDrawer(): the list's drawer;
 * openDrawer(entry): and taps that entry of it.   offline(): the device loses its network.
 * tap(text, id) / view(text, id): the view of that id in the row or block that shows the text.
 * type(label, text): into the text field of the row that shows the label.
 * scanResult(text): the ZXing app's answer to the top screen's SCAN request; answer(action, data): another app's.
 * Shared storage is mounted, with a media scanner (a camera's file output stays as is).
 * hardwareScan(text): a built-in scanner's read.   logIn(login, password): typed, then Connect.
 * waitFor(class), until(what, condition), follow(): run the app until something shows, e.g.
 *   app.until("the action acknowledged", () -> !app.server.received().isEmpty());
 * acknowledged(type): waits until the server has received and acknowledged a client action.
 * standAt(latitude, longitude): the GPS's last fix.   installMaps(): a maps app is installed.
 * enter(title, value): a text setting typed.   back(): the Back key.   endProcess(): the app's process dies (what it stored stays).
 * pullDown(id): a finger scrolls that view to its top, pulls it down and lets go (pull to refresh).
 * service(class): a running service of the app.
 * screen(): the top screen as text (activity, title, texts, [buttons]).   find(view, text): the shown view with this text.
 */
package com.zallevia.touch.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jakewharton.processphoenix.ProcessPhoenix;
import com.zallevia.touch.android.activity.AbstractEntityListActivity;
import com.zallevia.touch.android.scan.ScanVisitable;
import com.zallevia.touch.android.service.SyncService;
import com.zallevia.touch.android.utils.AsyncCache;
import com.zallevia.touch.android.utils.database.DataBaseHelper;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import standin.server.StandInServer;

public final class AppHarness {

    /** Bound of every wait, in ms. */
    public static final long TIMEOUT = 60000;
    /** The app's threads that end with its process: endProcess waits them out. */
    private static final String[] APP_THREADS = {"SyncServiceThread", "DbDownloadThread", "DB Downloading"};
    /** The name OkHttp gives a thread while it runs a call, such as the sync socket's reader. */
    private static final String OKHTTP_CALL = "OkHttp http";

    public final StandInServer server;
    /** Intents to other apps (browser, ZXing, installer ...), in the order the app sent them. */
    public final List<Intent> outside = new ArrayList<>();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    /** Requests for a result not answered yet, with the screen that asked; and who answers. */
    private final Map<ShadowActivity.IntentForResult, Activity> requests = new LinkedHashMap<>();
    private final Map<Activity, ShadowActivity.IntentForResult> answering = new HashMap<>();
    private int startId;
    private long clock = System.nanoTime();

    private AppHarness(StandInServer server) {
        this.server = server;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The app's local database. */
    public static SQLiteDatabase db() {
        return DataBaseHelper.getReadableDatabase(app());
    }

    /** The device's GPS gives this position as its last fix. */
    public static void standAt(double latitude, double longitude) {
        LocationManager locations = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).simulateLocation(here);
    }

    /** A maps app, that opens geo: links, is installed; what the app sends it shows in outside. */
    public static void installMaps() throws Exception {
        ComponentName maps = new ComponentName("org.example.maps", "org.example.maps.Map");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(maps);
        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        geo.addDataScheme("geo");
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(maps, geo);
    }

    /** Starts the stand-in server on loopback; the app is installed but not launched. */
    public static AppHarness start() throws Exception {
        // Helpers left open by an earlier test would still point at its files.
        closeDatabase();
        // The device's shared storage and media provider.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        return new AppHarness(StandInServer.start(app()));
    }

    /**
     * A fresh install scans the server's code for this login and logs in: the first list shows.
     * Settings given as name, value ... change the configuration the server pushes first.
     */
    public static AppHarness loggedIn(String login, String password, Object... configuration) throws Exception {
        AppHarness app = start();
        try {
            for (int i = 0; i < configuration.length; i += 2) {
                app.server.configure((String) configuration[i], configuration[i + 1]);
            }
            app.launch();
            app.click(R.id.scan_btn);
            app.scanResult(app.server.configCode(login));
            app.logIn(login, password);
            app.waitFor(AbstractEntityListActivity.class);
            return app;
        } catch (Throwable t) {
            app.stop();
            throw t;
        }
    }

    /** Starts the app as the launcher does; returns the screen that shows. */
    public Activity launch() {
        startActivity(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
        follow();
        return current();
    }

    /** The top activity, null when none is left. */
    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** The running service of this type, null when it is not running. */
    public <T extends Service> T service(Class<T> type) {
        ServiceController<? extends Service> service = services.get(type);
        return service == null ? null : type.cast(service.get());
    }

    /** Follows what the app does until an activity of this type is on top; returns it. */
    public <T extends Activity> T waitFor(Class<T> type) {
        until(type.getSimpleName() + " on top", () -> type.isInstance(current()));
        return type.cast(current());
    }

    /** Follows the app until the condition holds; fails after TIMEOUT. */
    public void until(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + TIMEOUT;
        while (true) {
            follow();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting for " + what + " on " + screen());
            }
            // A short poll leaves the CPU to the app's own threads (AsyncTask, sync, download).
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Clicks a view of the top activity, then runs what is due. */
    public Activity click(int viewId) {
        current().findViewById(viewId).performClick();
        follow();
        return current();
    }

    /** A finger scrolls this view of the top screen to its top, then pulls it down and lets go. */
    public Activity pullDown(int viewId) {
        View view = current().findViewById(viewId);
        while (view instanceof AbsListView && view.canScrollVertically(-1)) {
            ((AbsListView) view).scrollListBy(-view.getHeight());
        }
        long time = SystemClock.uptimeMillis();
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 1}, {MotionEvent.ACTION_MOVE, 500}, {MotionEvent.ACTION_UP, 1000}}) {
            MotionEvent event = MotionEvent.obtain(time, time, step[0], 10, step[1], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        follow();
        return current();
    }

    /** Taps the text setting that shows this title, types the value in its dialog, then OK. */
    public Activity enter(String title, String value) {
        tap(title);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(android.R.id.edit)).setText(value);
        return tap("OK");
    }

    /** Presses Back on the top screen, then runs what is due. */
    public Activity back() {
        current().onBackPressed();
        follow();
        return current();
    }

    /** Picks an item of the top screen's action bar, then runs what is due. */
    public Activity menu(int itemId) {
        Menu bar = shadowOf(current()).getOptionsMenu();
        // An item of the bar runs as a tap runs it (its listener, its action view); home is not in it.
        if (bar != null && bar.findItem(itemId) != null) {
            bar.performIdentifierAction(itemId, 0);
        } else {
            shadowOf(current()).clickMenuItem(itemId);
        }
        follow();
        return current();
    }

    /** Opens the list screen's navigation drawer by its action-bar button; its slide runs frame by frame. */
    public Activity openDrawer() {
        menu(android.R.id.home);
        DrawerLayout drawer = current().findViewById(R.id.drawer_layout);
        until("the drawer open", () -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(Gravity.START);
        });
        return current();
    }

    /** Opens the drawer and taps this entry of it (not a list row of the same text); null when it has none. */
    public Activity openDrawer(String entry) {
        ListView list = openDrawer().findViewById(R.id.left_drawer);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (entry.contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.menu_title_text)).getText())) {
                list.performItemClick(list.getChildAt(i), i, i);
                follow();
                return current();
            }
        }
        return null;
    }

    /** The device loses its network, as its connectivity broadcast tells the app: the sync stops. */
    public void offline() {
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        until("the sync stopped", () -> !SyncService.isStarted());
    }

    /**
     * Taps what shows this text: a button of the dialog on top, else a view or list row of the top
     * activity (a preference, a drawer or popup row ...); then runs what is due.
     */
    public Activity tap(String text) {
        View view = shown(text);
        while (!view.isClickable() && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        // A row with its own click listener takes the tap; the list's item click does not run.
        if (!view.isClickable()) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        follow();
        return current();
    }

    /**
     * Clicks the view of this id (a checkbox, an icon, a button) in the row or block that shows
     * this text, then runs what is due.
     */
    public Activity tap(String text, int viewId) {
        view(text, viewId).performClick();
        follow();
        return current();
    }

    /** The view of this id in the row or block that shows this text. */
    public View view(String text, int viewId) {
        View target = null;
        for (View row = shown(text); target == null && row != null; row = row.getParent() instanceof View ? (View) row.getParent() : null) {
            target = row.findViewById(viewId);
        }
        return target;
    }

    /** Types this text into the text field of the row that shows this label, then runs what is due. */
    public Activity type(String label, String text) {
        View row = shown(label);
        while (editText(row) == null) {
            row = (View) row.getParent();
        }
        editText(row).setText(text);
        follow();
        return current();
    }

    private static EditText editText(View view) {
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return view instanceof EditText ? (EditText) view : null;
    }

    /** The view that shows this text: in a spinner's open list, the dialog on top, else the top activity. */
    private View shown(String text) {
        View view = null;
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListPopupWindow popup = shadowOf(app()).getLatestListPopupWindow();
        if (popup != null && popup.isShowing()) {
            view = find(popup.getListView(), text);
        }
        if (view == null && dialog != null && dialog.isShowing()) {
            view = find(dialog.getWindow().getDecorView(), text);
        }
        if (view == null) {
            view = find(current().getWindow().getDecorView(), text);
        }
        if (view == null) {
            fail("No \"" + text + "\" on " + screen());
        }
        return view;
    }

    /** The shown view, in this one, that shows this text; null if none. */
    public static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        } else if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The top screen as text: its activity, title, then its texts and [buttons], dialog last. */
    public String screen() {
        Activity activity = current();
        if (activity == null) {
            return "no screen";
        }
        StringBuilder out = new StringBuilder(activity.getClass().getSimpleName()).append(": ").append(activity.getTitle());
        describe(activity.getWindow().getDecorView(), out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("\n  dialog:");
            describe(dialog.getWindow().getDecorView(), out);
        }
        return out.toString();
    }

    private static void describe(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String text = ((TextView) view).getText().toString();
            out.append("\n  ").append(view instanceof Button ? "[" + text + "]" : view instanceof EditText ? "<" + text + ">" : text);
        } else if (view instanceof EditText) {
            out.append("\n  <").append(((EditText) view).getHint() == null ? "" : ((EditText) view).getHint()).append(">");
        } else if (view instanceof Spinner && ((Spinner) view).getSelectedItem() != null) {
            out.append("\n  (").append(((Spinner) view).getSelectedItem()).append(")");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * Waits until the server has received an action of this class (e.g. "ActionTakeTask") and the
     * app, acknowledged, has none of it left to send; returns the last one received.
     */
    public JSONObject acknowledged(String type) {
        until(type + " acknowledged", () -> {
            try (Cursor c = db().rawQuery("select 1 from action where classname = ?", new String[]{"com.zallevia.touch.domain.action." + type})) {
                return received(type) != null && !c.moveToFirst();
            }
        });
        return received(type);
    }

    private JSONObject received(String type) {
        JSONObject last = null;
        for (JSONObject action : server.received()) {
            last = ("action." + type).equals(action.optString("class")) ? action : last;
        }
        return last;
    }

    /** Answers the top screen's last ZXing SCAN request with this text, as the ZXing app does. */
    public Activity scanResult(String text) {
        return answer("com.google.zxing.client.android.SCAN", new Intent().putExtra("SCAN_RESULT", text));
    }

    /** Another app's OK answer to the last request for a result with this action (ringtone picker ...). */
    public Activity answer(String action, Intent result) {
        ShadowActivity.IntentForResult request = request(intent -> action.equals(intent.getAction()));
        if (request == null) {
            fail("No " + action + " asked on " + screen());
        }
        outside.remove(request.intent);
        shadowOf(requests.remove(request)).receiveResult(request.intent, Activity.RESULT_OK, result);
        follow();
        return current();
    }

    /** The last request for a result, not answered yet, whose intent matches; null if none. */
    private ShadowActivity.IntentForResult request(Predicate<Intent> matching) {
        // Robolectric keeps one list for all screens: a request is the top screen's.
        if (current() != null) {
            for (ShadowActivity.IntentForResult next; (next = shadowOf(current()).getNextStartedActivityForResult()) != null; ) {
                requests.put(next, current());
            }
        }
        ShadowActivity.IntentForResult found = null;
        for (ShadowActivity.IntentForResult request : requests.keySet()) {
            if (request.requestCode >= 0 && matching.test(request.intent)) {
                found = request;
            }
        }
        return found;
    }

    /** A read of the built-in scanner, handed to the top screen as each scanner's manager does. */
    public Activity hardwareScan(String text) {
        ((ScanVisitable) current()).onScanResultReceived(text);
        follow();
        return current();
    }

    /** Types login and password on IdentificationActivity and presses Connect. */
    public Activity logIn(String login, String password) {
        Activity activity = current();
        ((TextView) activity.findViewById(R.id.login_edit)).setText(login);
        ((TextView) activity.findViewById(R.id.pwd_edit)).setText(password);
        return click(R.id.connect_btn);
    }

    /**
     * Runs what is due now: the main looper's messages, then each activity and service the app
     * started or stopped, each finished activity, until nothing is left to do. Handler delays,
     * on the main looper as on the app's threads, pass in real time.
     */
    public void follow() {
        // The device's clock (SystemClock, that Handler delays run on) keeps pace with real time.
        // It counts whole milliseconds: the rest of the time waits for the next call.
        long elapsed = (System.nanoTime() - clock) / 1000000;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(elapsed));
        clock += elapsed * 1000000;
        boolean busy = true;
        while (busy) {
            shadowOf(Looper.getMainLooper()).idle();
            request(intent -> false);
            busy = false;
            for (Intent intent; (intent = shadowOf(app()).getNextStoppedService()) != null; busy = true) {
                ServiceController<? extends Service> service = services.remove(componentClass(intent));
                if (service != null) {
                    service.destroy();
                }
            }
            for (Intent intent; (intent = shadowOf(app()).getNextStartedService()) != null; busy = true) {
                startService(intent);
            }
            for (Class<?> type : new ArrayList<>(services.keySet())) {
                if (shadowOf(services.get(type).get()).isStoppedBySelf()) {
                    services.remove(type).destroy();
                    busy = true;
                }
            }
            for (Intent intent; (intent = shadowOf(app()).getNextStartedActivity()) != null; busy = true) {
                startActivity(intent);
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().isFinishing()) {
                    finish(i);
                    busy = true;
                }
            }
        }
    }

    /** Stops the app's services and activities, then the server. */
    public void stop() throws Exception {
        // Server first: nothing reaches the app's sockets once it is gone.
        server.shutdown();
        endProcess();
    }

    private static Class<?> componentClass(Intent intent) {
        if (intent.getComponent() == null) {
            return null;
        }
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        Class<? extends Service> type = (Class<? extends Service>) componentClass(intent);
        ServiceController<? extends Service> service = services.get(type);
        if (service == null) {
            service = Robolectric.buildService(type, intent).create();
            services.put(type, service);
        }
        service.withIntent(intent).startCommand(0, ++startId);
    }

    @SuppressWarnings("unchecked")
    private void startActivity(Intent intent) {
        Class<?> type = componentClass(intent);
        if (type == ProcessPhoenix.class) {
            restart(intent.<Intent>getParcelableArrayListExtra("phoenix_restart_intents"));
            return;
        } else if (type == null) {
            outside.add(intent);
            return;
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                stack.get(stack.size() - 1).get().finish();
                finish(stack.size() - 1);
            }
        }
        Activity top = current();
        if (top != null && top.getClass() == type && singleTop(intent)) {
            stack.get(stack.size() - 1).newIntent(intent);
            return;
        }
        ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null) {
            below.pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity((Class<? extends Activity>) type, intent);
        ShadowActivity.IntentForResult request = request(intent::filterEquals);
        if (request != null) {
            answering.put(controller.get(), request);
        }
        stack.add(controller);
        controller.setup();
        if (below != null) {
            below.stop();
        }
    }

    private static boolean singleTop(Intent intent) {
        try {
            ActivityInfo info = app().getPackageManager().getActivityInfo(intent.getComponent(), 0);
            return info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Ends the activity at this place of the stack; the one below comes back on top. */
    private void finish(int index) {
        ActivityController<? extends Activity> controller = stack.remove(index);
        boolean wasTop = index == stack.size();
        if (wasTop) {
            controller.pause();
            // A screen started for a result hands it to the one that asked.
            ShadowActivity.IntentForResult request = answering.remove(controller.get());
            Activity caller = request == null ? null : requests.remove(request);
            if (caller != null && !caller.isDestroyed()) {
                ShadowActivity finished = shadowOf(controller.get());
                shadowOf(caller).receiveResult(request.intent, finished.getResultCode(), finished.getResultIntent());
            }
            if (!stack.isEmpty()) {
                stack.get(stack.size() - 1).restart().start().resume();
            }
        }
        controller.stop().destroy();
    }

    /**
     * The app's process dies: its activities, services, threads, sockets and open databases go;
     * what it stored stays. launch() starts it again.
     */
    public void endProcess() throws Exception {
        follow();
        while (!stack.isEmpty()) {
            stack.get(stack.size() - 1).get().finish();
            finish(stack.size() - 1);
        }
        for (ServiceController<? extends Service> service : services.values()) {
            service.destroy();
        }
        services.clear();
        requests.clear();
        answering.clear();
        // The counts cache's thread never ends: it is emptied and left waiting.
        Object cache = field(TouchApplication.class, "cache").get(app());
        if (cache != null) {
            ((Collection<?>) field(AsyncCache.class, "refreshQueue").get(cache)).clear();
            field(TouchApplication.class, "cache").set(app(), null);
        }
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("AsyncCache-Refresher-Thread")) {
                // One busy with a load ends it, then waits for more.
                long end = System.currentTimeMillis() + TIMEOUT;
                while (EnumSet.of(Thread.State.RUNNABLE, Thread.State.BLOCKED).contains(thread.getState()) && System.currentTimeMillis() < end) {
                    Thread.yield();
                }
            } else if (Arrays.asList(APP_THREADS).contains(thread.getName())) {
                thread.join(TIMEOUT);
            }
        }
        // Its sockets' last callbacks (they may start the sync again) come before the next start.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            long end = System.currentTimeMillis() + TIMEOUT;
            while (thread.getName().startsWith(OKHTTP_CALL) && System.currentTimeMillis() < end) {
                Thread.yield();
            }
        }
        closeDatabase();
        shadowOf(app()).clearNextStartedActivities();
        shadowOf(app()).clearStartedServices();
    }

    /** Closes the app's database helpers: the next use opens them for this app again. */
    private static void closeDatabase() throws Exception {
        for (String name : new String[]{"dbWritableHelper", "dbReadableHelper"}) {
            DataBaseHelper helper = (DataBaseHelper) field(DataBaseHelper.class, name).get(null);
            if (helper != null) {
                helper.close();
                field(DataBaseHelper.class, name).set(null, null);
            }
        }
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * The device's media provider as far as the app reaches it: the scan that a camera request
     * with a file output asks for. It indexes nothing here: the camera gets the file's own URI.
     */
    private static final class MediaScanner extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return scanned;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** ProcessPhoenix's restart: a new process runs TouchApplication, then these intents. */
    private void restart(List<Intent> intents) {
        try {
            endProcess();
        } catch (Exception e) {
            throw new AssertionError("restart", e);
        }
        app().onCreate();
        for (Intent intent : intents) {
            startActivity(intent);
        }
    }
}
