package com.zallevia.touch.android.service;

/**
 * Listening this, will tell the listener to reload its data
 */
public interface SyncDataChangedListener
{
    void onSyncDataChanged();
    /**
     * Fires only for listeners registered through SyncService.addListener.
     */
    void onSyncCountsCalculated();
}
