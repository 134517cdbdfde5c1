/*
 * Builds OkHttp clients that send WebSocket pings at the keep-alive interval read from
 * preferences, in milliseconds.
 */
package com.zallevia.touch.android.service;

import com.zallevia.touch.android.Prefs;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public final class WebsocketClient {
    private WebsocketClient() {}

    public static OkHttpClient newInstance() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.pingInterval(Prefs.keepAliveTimeout(), TimeUnit.MILLISECONDS);
        return builder.build();
    }
}
