/*
 * Runs one database download at a time on a background DbDownloadThread and passes its progress
 * and outcome on to DbDownloadAndReplaceHandler. onCreate creates and starts the thread and keeps
 * it in a static AtomicReference, so the static stop and deleteAllAndStop calls can reach it
 * without a service instance. Each start command hands the URL to that thread. The thread reports
 * back through downloadProgress, decompressProgress, showRetry and databaseReplaced, and calls
 * stopMe once it quits, which clears the reference and stops the service.
 */
package com.zallevia.touch.android.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.zallevia.touch.android.connection.DbDownloadAndReplaceHandler;
import com.zallevia.touch.android.utils.Log;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

public class DbDownloadService extends Service {

    private static final String EXTRA_NAME_URL = "url";
    private static final String EXTRA_NAME_FROM_SCRATCH = "fromScratch";
    /**
     * Static so the static stop and deleteAllAndStop calls reach the thread of whichever instance
     * is running; it is null when no thread is running.
     */
    private static AtomicReference<DbDownloadThread> dbDownloadThread = new AtomicReference<>();
    /**
     * URL of the latest start command, reused by showRetry and databaseReplaced so the handler
     * receives the same address.
     */
    private String url;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // createAndStart returns only once the thread's handler exists, so onStartCommand can post
        // to it at once.
        dbDownloadThread.set(DbDownloadThread.createAndStart(getApplicationContext(), this));
    }

    @Override
    public void onDestroy() {
        // getAndSet clears the reference first, so static callers stop seeing a thread that is
        // shutting down.
        DbDownloadThread thread = dbDownloadThread.getAndSet(null);
        if (thread != null) {
            thread.stopThread();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If the process is killed, the intent is redelivered, so the download is requested again
        // with the same URL.
        int ret = Service.START_REDELIVER_INTENT;

        DbDownloadThread thread = dbDownloadThread.get();
        if (thread != null) {
            // Removing the partial file makes the thread download from byte zero instead of
            // resuming.
            if (intent.getBooleanExtra(EXTRA_NAME_FROM_SCRATCH, false)) {
                deleteTemporaryFile(getApplicationContext());
            }
            url = intent.getStringExtra(EXTRA_NAME_URL);
            thread.downloadDb(url);
        }
        return ret;
    }

    public void stopMe() {
        // Called from the looper thread while it handles STOP.
        dbDownloadThread.set(null);
        stopSelf();
    }

    public void downloadProgress(double pourcent) {
        DbDownloadAndReplaceHandler.updateDownloadProgress(pourcent);
    }

    public void decompressProgress(double pourcent) {
        DbDownloadAndReplaceHandler.updateDecompressProgress(pourcent);
    }

    public void showRetry() {
        DbDownloadAndReplaceHandler.showRetryDbDownload(url);
    }

    public void databaseReplaced() {
        DbDownloadAndReplaceHandler.databaseReplaced(getApplicationContext(), url);
    }

    public static void start(Context context, String url, boolean fromScratch) {
        Intent intent = new Intent(context, DbDownloadService.class);
        intent.putExtra(EXTRA_NAME_URL, url);
        intent.putExtra(EXTRA_NAME_FROM_SCRATCH, fromScratch);
        context.startService(intent);
    }

    public static void stop() {
        DbDownloadThread thread = dbDownloadThread.get();
        if (thread != null) {
            thread.stopThread();
        }
    }

    public static void deleteAllAndStop() {
        DbDownloadThread thread = dbDownloadThread.get();
        if (thread != null) {
            thread.deleteAllAndStop();
        }
    }

    public static File getTemporaryFile(Context context) {
        // Fixed path in the cache directory, so a partial download persists between runs and can
        // be resumed.
        return new File(context.getCacheDir() + File.separator + "tmp.db");
    }

    public static void deleteTemporaryFile(Context context) {
        File dlFile = getTemporaryFile(context);
        if (dlFile.exists()) {
            Log.d("CARLTouch", "Temporary file " + dlFile.getPath() + " deleted");
            dlFile.delete();
        }
    }

}
