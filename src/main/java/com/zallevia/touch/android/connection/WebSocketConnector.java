/*
 * Connects to the server over an OkHttp websocket and relays its events to a ConnectionListener.
 * start() builds the request with the configured headers, reports CONNECTING and opens the socket.
 * OkHttp then calls this object back on each event: an open reports CONNECTED, text frames are
 * passed to listener.onMessage, a close reports DISCONNECTING and then DISCONNECTED, and a failure
 * reports DISCONNECTED. stop() and sendMessage() use the socket created by start(), so start()
 * must run first. A 401 or 403 handshake response makes the client query the server and may lead
 * to a user change.
 */
package com.zallevia.touch.android.connection;

import com.zallevia.touch.android.service.HttpServices;
import com.zallevia.touch.android.service.WebsocketClient;
import com.zallevia.touch.android.utils.Log;

import java.util.Map;
import java.util.UUID;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public class WebSocketConnector extends WebSocketListener implements ServerConnector {
    /**
     * Status code 1000 is the normal-closure code defined by the WebSocket standard (RFC 6455).
     */
    private static final int CODE_CLOSE_CONNECTION_NORMAL = 1000;

    private ConnectionListener listener;
    private String connectionId;
    private WebSocket websocket;
    private String serverURL;
    private Map<String, String> headers;

    public WebSocketConnector(ConnectionListener listener, String serverURL, Map<String, String> headers) {
        this.listener = listener;
        // The id is generated once per connector, so it stays the same for the life of this
        // object.
        this.connectionId = UUID.randomUUID().toString();
        this.serverURL = serverURL;
        this.headers = headers;
    }

    @Override
    public void start() {
        try {
            Log.d("WebSocketConnector", "start");

            listener.onConnectionStatusChanged(ConnectionStatusListener.STATUS_CONNECTING);

            Request.Builder requestBuilder = new Request.Builder().url(this.serverURL);
            // A null headers map throws here, and the catch block below reports DISCONNECTED and
            // rethrows it; an empty map just adds no headers.
            for (Map.Entry<String, String> header : headers.entrySet()) {
                requestBuilder.addHeader(header.getKey(), header.getValue());
            }

            OkHttpClient client = WebsocketClient.newInstance();
            // newWebSocket returns at once and connects in the background, so CONNECTED is
            // reported later from onOpen, not here.
            websocket = client.newWebSocket(requestBuilder.build(), WebSocketConnector.this);
        } catch (Exception ex) {
            // This undoes the CONNECTING status sent above before the exception is rethrown
            // unchecked to the caller.
            listener.onConnectionStatusChanged(ConnectionStatusListener.STATUS_DISCONNECTED);

            Log.d("WebSocketConnector", "start: " + ex + ", " + android.util.Log.getStackTraceString(ex));
            throw new RuntimeException(ex);
        }
    }

    @Override
    public void stop() {
        listener.onConnectionStatusChanged(ConnectionStatusListener.STATUS_DISCONNECTING);
        // Needs a prior start(); otherwise websocket is still null. DISCONNECTED follows later,
        // from onClosed.
        websocket.close(CODE_CLOSE_CONNECTION_NORMAL, null);
    }

    @Override
    public void sendMessage(final String message) {
        websocket.send(message);
    }

    @Override
    public String getConnectionId() {
        return connectionId;
    }

    @Override
    public void onOpen(final WebSocket webSocket, Response response) {
        super.onOpen(webSocket, response);
        Log.d("WebSocketConnector", "onOpen");
        listener.onConnectionStatusChanged(ConnectionStatusListener.STATUS_CONNECTED);
    }

    @Override
    public void onMessage(WebSocket webSocket, final String text) {
        super.onMessage(webSocket, text);
        listener.onMessage(text);
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        super.onClosed(webSocket, code, reason);
        Log.d("WebSocketConnector", "onClosed: code " + code + ", reason: " + reason);
        listener.onConnectionStatusChanged(ConnectionStatusListener.STATUS_DISCONNECTED);
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        super.onClosing(webSocket, code, reason);
        Log.d("WebSocketConnector", "onClosing: code " + code + ", reason: " + reason);
        listener.onConnectionStatusChanged(ConnectionStatusListener.STATUS_DISCONNECTING);
        // This answers the peer's close frame with a normal close, which lets the closing
        // handshake finish so that onClosed runs and reports DISCONNECTED.
        webSocket.close(CODE_CLOSE_CONNECTION_NORMAL, null);
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, final Response response) {
        super.onFailure(webSocket, t, response);
        Log.d("WebSocketConnector", "onFailure: " + t + ", " + android.util.Log.getStackTraceString(t));
        listener.onConnectionStatusChanged(ConnectionStatusListener.STATUS_DISCONNECTED);
        // The response is null when the failure happened without any HTTP reply, for example a
        // network error; then only the status change above applies.
        if (response != null) {
            int code = response.code();

            switch (code) {
                case 401: // Unauthorized
                case 403: // Forbidden
                    // On an authentication rejection, the client asks the server for its APK
                    // version. A non-null answer triggers changeUser(false, null, false); a null
                    // answer does nothing more.
                    Integer result = HttpServices.requestApkVersionOnServer();
                    if (result != null) {
                        DbReinitHandler.changeUser(false, null, false);
                    }
                    break;

                default:
                    break;
            }
        }
    }
}
