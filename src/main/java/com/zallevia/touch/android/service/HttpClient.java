package com.zallevia.touch.android.service;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Shared HTTP client.
 * 
 * <p>
 * Uses OkHttp.
 * </p>
 */
final class HttpClient {

    private static OkHttpClient instance;

    /**
     * No need to instantiate this.
     */
    private HttpClient() {
    }

    /**
     * Get current instance of the singleton.
     * 
     * @return the instance.
     */
    public static synchronized OkHttpClient getInstance() {
        // Built lazily once; synchronized so concurrent first calls share one client.
        if (instance == null) {
            // Reads time out after one minute of silence.
            instance = new OkHttpClient.Builder().readTimeout(1, TimeUnit.MINUTES).build();
        }
        return instance;
    }

}
