/*
 * Fetches one entity's detail from the server on a background thread and delivers it to a listener
 * on the UI thread. The constructor only stores the search map, entity type, context and listener;
 * doInBackground queries over HTTP only while SyncService reports a connected state, otherwise it
 * returns null. onPostExecute then passes that result, possibly null, together with the entity
 * type to the listener.
 */
package com.zallevia.touch.android.service;

import android.content.Context;
import android.os.AsyncTask;

import com.zallevia.touch.android.connection.ConnectionStatusListener;
import com.zallevia.touch.domain.CARLObject;
import com.zallevia.touch.dto.EntityType;

import org.apache.http.client.HttpClient;

import java.util.HashMap;

public class RequestEntity<T extends CARLObject>  extends AsyncTask<Object, Void, T>
{
    public RequestEntity(HashMap<String,String> searchContextMap, EntityType entityType, RequestEntityListener requestEntityListener, Context context)
    {
        this.searchContextMap = searchContextMap;
        this.entityType = entityType;
        this.context = context;
        this.requestEntityListener = requestEntityListener;
    }
    protected T doInBackground(Object... params)
    {
        // Stays null unless the connected branch runs, so the listener must handle null results.
        T entity = null;
        switch(SyncService.getConnectionStatus())
        {
            case ConnectionStatusListener.STATUS_CONNECTED:
            {
                HttpClient httpClient = HttpServices.newHttpClient();
                // Unchecked cast: the caller's type argument must match the entityType passed in,
                // or a ClassCastException surfaces later in the listener.
                entity = (T)HttpServices.searchEntityDetail(context, httpClient,searchContextMap, entityType);
                break;
            }
            case ConnectionStatusListener.STATUS_CONNECTING:
            {
                //DO NOTHING
                break;
            }
            case ConnectionStatusListener.STATUS_DISCONNECTED:
            case ConnectionStatusListener.STATUS_DISCONNECTING:
            default:
            {
                //DO NOTHING
                break;
            }
        }
        return entity;
    }
    
    protected void onPostExecute(T result)
    {
        // Runs on the UI thread; requestEntityListener must be non-null or this throws.
        requestEntityListener.onEntityDetailReceived(result, entityType);
    }

    HashMap<String,String> searchContextMap;
    EntityType entityType;
    Context context;
    RequestEntityListener requestEntityListener;
}
