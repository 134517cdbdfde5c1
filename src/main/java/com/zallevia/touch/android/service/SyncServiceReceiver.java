package com.zallevia.touch.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The incoming action is ignored. Every broadcast just re-checks whether the sync service should
 * run.
 */
public class SyncServiceReceiver extends BroadcastReceiver
{
    /**
     * Start or stop our synchronization service as needed
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        SyncService.ensureServiceIsStartedOrStoppedAsNeeded(context);
    }

}
