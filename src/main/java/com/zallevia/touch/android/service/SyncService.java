package com.zallevia.touch.android.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.connection.ConnectionStatusListener;
import com.zallevia.touch.android.dao.TaskDAO;
import com.zallevia.touch.android.utils.Log;
import com.zallevia.touch.android.utils.NotificationUtils;
import com.zallevia.touch.android.utils.database.DataBaseHelper;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Owns the single sync thread. Static helpers drive it through start/stop intents, and connection
 * status is relayed to listeners held only weakly.
 */
public class SyncService extends Service implements ConnectionStatusListener
{
    private static final String EXTRA_NAME_FORCED_CONNECTION = "forcedConnection";
    private static final String EXTRA_NAME_SEND_DB = "sendDB";
    /**
     * Time of the last minute tick. Comparing its day-of-year with now detects a day change.
     */
    private long lastHandleMessage = System.currentTimeMillis();
    /**
     * Unread-task baseline taken once in onCreate. Later day changes all compare against this
     * value.
     */
    private long lastUnreadTasksNb = 0;

    /**
     * This thread object will manage the connection/synchronisation.
     */
    private static AtomicReference<SyncServiceThread> syncServiceThread = new AtomicReference<SyncServiceThread>();

    /**
     * Use this to check that the service is started or stopped properly.
     * Important to start / stop should be the same.
     * @param context
     */
    public static void ensureServiceIsStartedOrStoppedAsNeeded(Context context)
    {
        // Make sure prefs are initialized 
        Prefs.initPrefs(context);
        // Is autosync enabled in app preferences?
        boolean autoSyncEnabled = Prefs.autoSyncEnabled();
        // Ask HttpService if we're connected to the network
        boolean isConnected = HttpServices.isConnected(context);

        // Check if we're authenticated
        boolean isAuthenticated = Prefs.authenticated();
        
        /*
         * Ok we're supposed to be started when sync is enabled,
         * we're connected to the network and we're authenticated
         */
        boolean shouldBeStarted = (autoSyncEnabled && isConnected && isAuthenticated);

        /*
         * Are we started / connected / connecting ?
         * We are started when shouldBeStarted is true
         * We're not started when shouldBeStarted is false
         */
        int connectionStatus = getConnectionStatus();
        // A connection in progress counts as started, so it is not restarted.
        boolean isStartedAndConnected = (connectionStatus == STATUS_CONNECTED || connectionStatus == STATUS_CONNECTING);

        // Acts only when the actual state differs from the wanted one, so repeated calls change
        // nothing.
        if (shouldBeStarted && !isStartedAndConnected)
        {
            Log.i("CARLTouch", "SyncService needs to be started: autoSyncEnabled=" + autoSyncEnabled + ", isConnected=" + isConnected
                    + ", shouldBeStarted=" + shouldBeStarted + ", isStartedAndConnected=" + isStartedAndConnected + ".");
            // A null sendDB makes start fall back to Prefs.dbDownloadProcess().
            start(context, false, null);
        }
        else if (!shouldBeStarted && isStartedAndConnected)
        {
            Log.i("CARLTouch", "SyncService needs to be stopped: autoSyncEnabled=" + autoSyncEnabled + ", isConnected=" + isConnected
                    + ", shouldBeStarted=" + shouldBeStarted + ", isStarted=" + isStartedAndConnected + ".");
            stop(context);
        }
    }

    /**
     * A user-forced sync needs only a network connection. Autosync and authentication are not
     * checked here.
     */
    public static void forcedSynchronisation(Context context)
    {
        boolean isConnected = HttpServices.isConnected(context);
        if (isConnected)
            start(context, true, false);
    }

    /**
     * Same as forcedSynchronisation, but it always requests the database.
     */
    public static void forceAskForDB(Context context)
    {
        boolean isConnected = HttpServices.isConnected(context);
        if (isConnected)
            start(context, true, true);
    }

    public static void notifyOfNewActionsToSend()
    {
        notifyOfNewActionsToSend(false);
    }

    /**
     * Does nothing when the service is not running. The request is neither queued nor replayed
     * later.
     */
    public static void notifyOfNewActionsToSend(boolean isMvtStock)
    {
        // Tell the running sync thread, if any, that we need to synchronize again
        SyncServiceThread thread = syncServiceThread.get();
        if (thread != null)
        {
            thread.synchronize(isMvtStock);
        }
    }

    public static boolean isStarted()
    {
        return syncServiceThread.get() != null;
    }

    public static boolean isConnected()
    {
        return getConnectionStatus() == STATUS_CONNECTED;
    }

    public static int getConnectionStatus()
    {
        SyncServiceThread thread = syncServiceThread.get();
        // With no sync thread, the status reads as disconnected.
        return (thread != null ? thread.getConnectionStatus() : STATUS_DISCONNECTED);
    }

    /**
     * The authentication state comes first. Null shows not authenticated, false shows failed, and
     * only true shows the connection status.
     */
    public static String connectionStatusLabel(Context context)
    {
        String connectionStatus;
        // First try to display Not Authenticated or Not Connected
        Boolean authenticationStatus = Prefs.authenticationStatus();
        if (authenticationStatus == null)
        {
            connectionStatus = Prefs.label(R.string.not_authenticated);
        }
        else if (Boolean.FALSE.equals(authenticationStatus))
        {
            connectionStatus = Prefs.label(R.string.authentication_failed);
        }
        else
        {
            switch (getConnectionStatus())
            {
            case STATUS_CONNECTING:
            {
                connectionStatus = Prefs.label(R.string.connect_status_connecting);
                break;
            }
            case STATUS_CONNECTED:
            {
                connectionStatus = Prefs.label(R.string.connect_status_connected);
                break;
            }
            case STATUS_DISCONNECTING:
            {
                connectionStatus = Prefs.label(R.string.connect_status_disconnecting);
                break;
            }
            case STATUS_DISCONNECTED:
            default:
            {
                long lastSync = Prefs.lastSyncTimestamp();
                // A zero timestamp means no sync has ever finished.
                if (lastSync != 0)
                {
                    SimpleDateFormat dateFmt = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
                    connectionStatus = Prefs.label(R.string.last_sync) + " " + dateFmt.format(lastSync);
                }
                else
                {
                    connectionStatus = Prefs.label(R.string.never_synchronized);
                }
                break;
            }
            }
        }

        return connectionStatus;
    }

    /**
     * Tell the service to start connection / synchronization
     * 
     * @param context
     * @param forcedConnection if this is a user forced connection
     */
    private static void start(Context context, boolean forcedConnection, Boolean sendDB)
    {
        Intent intent = new Intent(context, SyncService.class);
        intent.putExtra(EXTRA_NAME_FORCED_CONNECTION, forcedConnection);
        // An explicit sendDB wins. Otherwise the stored download-process preference decides.
        intent.putExtra(EXTRA_NAME_SEND_DB, sendDB != null ? sendDB.booleanValue() : Prefs.dbDownloadProcess());
        // Each call reaches onStartCommand. onCreate runs only when the service is not already
        // alive.
        context.startService(intent);
    }

    /**
     * Tell the service to stop connection / synchronization
     * 
     * @param context
     */
    public static void stop(Context context)
    {
        Intent intent = new Intent(context, SyncService.class);
        // Stopping the service runs onDestroy, which also stops the sync thread.
        context.stopService(intent);
    }

    // //////////////////////////////////////////////
    // Private inner methods and properties
    // //////////////////////////////////////////////
    private BroadcastReceiver tickReceiver;

    @Override
    public IBinder onBind(Intent intent)
    {
        // We don't provide binding, so return null
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        Context appContext = getApplicationContext();
        // The static reference lets the static helpers reach this instance's thread.
        syncServiceThread.set(SyncServiceThread.createAndStart(appContext, this));
        lastUnreadTasksNb = TaskDAO.findUnreadTaskCount(DataBaseHelper.getReadableDatabase(appContext), Prefs.horizon(),
                Prefs.actorId());

        // On each minute tick, check whether the day changed and notify of new unread tasks
        tickReceiver = new BroadcastReceiver()
        {

            @Override
            public void onReceive(Context context, Intent intent)
            {
                // Comparing day-of-year values spots the midnight crossing. A year change also
                // alters the number.
                Calendar calendar = Calendar.getInstance();
                int jour_actuel = calendar.get(Calendar.DAY_OF_YEAR);
                calendar.setTimeInMillis(lastHandleMessage);
                int last_day = calendar.get(Calendar.DAY_OF_YEAR);

                if (jour_actuel != last_day)
                {
                    Context appContext = getApplicationContext();
                    Log.d("CARLTouch", "Day is changing : looking for news tasks");
                    int unreadCurrentTasksNb = TaskDAO.findUnreadTaskCount(DataBaseHelper.getReadableDatabase(appContext),
                            Prefs.horizon(), Prefs.actorId());
                    // A notification is shown only if the unread count grew beyond the onCreate
                    // baseline.
                    if (unreadCurrentTasksNb - lastUnreadTasksNb > 0)
                    {
                        NotificationUtils.displayNewTasksNotification(appContext, unreadCurrentTasksNb);
                        Log.d("CARLTouch", "Day is changing : news tasks founds = " + (unreadCurrentTasksNb - lastUnreadTasksNb));
                    }
                }

                // Updated on every tick, so one day change triggers only one check.
                lastHandleMessage = Calendar.getInstance().getTimeInMillis();
            }
        };

        // TIME_TICK arrives every minute and only reaches receivers registered at runtime, so this
        // registration is required.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
        registerReceiver(tickReceiver, intentFilter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // The intent is null when the system restarts the service after killing it. The check
        // below covers that case.
        int ret = super.onStartCommand(intent, flags, startId);

        // Send connection request to the sync thread
        SyncServiceThread thread = syncServiceThread.get();
        if (thread != null)
        {
            boolean forcedConnection = false;
            boolean sendDB = false;
            // Without an intent, the connection is neither forced nor asks for the database.
            if(intent != null)
            {
            forcedConnection = intent.getBooleanExtra(EXTRA_NAME_FORCED_CONNECTION, false);
                sendDB = intent.getBooleanExtra(EXTRA_NAME_SEND_DB, false);
            }

            thread.connect(forcedConnection, sendDB);
        }
        return ret;
    }

    @Override
    public void onDestroy()
    {
        // Pairs with the registration in onCreate. Skipping it leaks the receiver.
        unregisterReceiver(tickReceiver);
        // Stop the thread
        SyncServiceThread thread = syncServiceThread.getAndSet(null);
        if (thread != null)
        {
            thread.stopThread();
        }
        super.onDestroy();
    }

    /**
     * This will keep track of all listeners who want to be notified when the
     * data has changed
     */
    private static final List<WeakReference<Object>> listeners = new ArrayList<WeakReference<Object>>();

    /**
     * Any object can be added, and duplicates are kept. Only objects implementing a listener
     * interface get callbacks.
     */
    public static void addListener(Object listener)
    {
        synchronized (listeners)
        {
            listeners.add(new WeakReference<Object>(listener));
        }
    }

    /**
     * Compares by identity and removes every matching entry. It also drops entries whose referent
     * was collected.
     */
    public static void removeListener(Object listener)
    {
        synchronized (listeners)
        {
            Iterator<WeakReference<Object>> iter = listeners.iterator();
            while (iter.hasNext())
            {
                WeakReference<Object> ref = iter.next();
                if (ref.get() == null || ref.get() == listener)
                {
                    // Dereference it if it has been GC or it is to be removed
                    iter.remove();
                }
            }
            // If the activity destroys itself, and does not remove itself at onDestroy
            // Then we will keep a weak reference to it for the next calls, until it is GC.
        }
    }

    /**
     * Callbacks run on the caller's thread while the lock is held. Adding or removing a listener
     * from inside a callback changes the list during iteration and throws
     * ConcurrentModificationException.
     */
    public static void notifyListeners()
    {
        synchronized (listeners)
        {
            // Ensures at most one log line per notification round.
            boolean logOutput = false;
            Iterator<WeakReference<Object>> iter = listeners.iterator();
            while (iter.hasNext())
            {
                WeakReference<Object> ref = iter.next();
                Object listener = ref.get();
                if (listener == null)
                {
                    iter.remove();
                }
                else
                {
                    if (listener instanceof SyncDataChangedListener)
                    {
                        if (!logOutput)
                        {
                            Log.d("CARLTouch", "Notifying listeners that some data changed!");
                            logOutput = true;
                        }
                        ((SyncDataChangedListener) listener).onSyncDataChanged();
                    }
                }
            }
        }
    }

    /**
     * Same rules as notifyListeners, but it calls onSyncCountsCalculated.
     */
    public static void notifyListenersCountsAreDone()
    {
        synchronized (listeners)
        {
            boolean logOutput = false;
            Iterator<WeakReference<Object>> iter = listeners.iterator();
            while (iter.hasNext())
            {
                WeakReference<Object> ref = iter.next();
                Object listener = ref.get();
                if (listener == null)
                {
                    iter.remove();
                }
                else
                {
                    if (listener instanceof SyncDataChangedListener)
                    {
                        if (!logOutput)
                        {
                            Log.d("CARLTouch", "Notifying listeners that counts have changed!");
                            logOutput = true;
                        }
                        ((SyncDataChangedListener) listener).onSyncCountsCalculated();
                    }
                }
            }
        }
    }

    /**
     * This will repeat the logic of notifyListeners but will pass the event to
     * a listener that implements InitDataStatusChangedListener.
     */
    public static void notifyListenersInitDataStatusChanged()
    {
        synchronized (listeners)
        {
            boolean logOutput = false;
            Iterator<WeakReference<Object>> iter = listeners.iterator();
            while (iter.hasNext())
            {
                WeakReference<Object> ref = iter.next();
                Object listener = ref.get();
                if (listener == null)
                {
                    iter.remove();
                }
                else
                {
                    if (listener instanceof InitDataStatusChangedListener)
                    {
                        if (!logOutput)
                        {
                            Log.d("CARLTouch", "Notifying listeners that initDataStatus changed!");
                            logOutput = true;
                        }
                        ((InitDataStatusChangedListener) listener).onInitDataStatusChanged();
                    }
                }

            }
        }
    }

    /**
     * Called by the sync thread and forwarded only to listeners implementing
     * ConnectionStatusListener.
     */
    @Override
    public void onConnectionStatusChanged(int newStatus)
    {
        synchronized (listeners)
        {
            Iterator<WeakReference<Object>> iter = listeners.iterator();
            while (iter.hasNext())
            {
                WeakReference<Object> ref = iter.next();
                Object listener = ref.get();
                if (listener == null)
                {
                    iter.remove();
                }
                else if (listener instanceof ConnectionStatusListener)
                {
                    ((ConnectionStatusListener) listener).onConnectionStatusChanged(newStatus);
                }
            }
        }
    }
}
