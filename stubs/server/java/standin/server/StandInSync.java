/*
 * The sync WebSocket of the stand-in server (see StandInServer): the handshake check, the
 * configuration and database URL on SendDBAction, an AckAction for each client action kept, the
 * device's acks of the server's messages noted, the relay of server-only messages to the connected
 * device, and the deletion of the conflicts of an entity that the device sends again.
 */
package standin.server;

import android.util.Log;

import com.zallevia.touch.domain.Action;
import com.zallevia.touch.domain.action.AckAction;
import com.zallevia.touch.domain.action.ActionInitDataStatus;
import com.zallevia.touch.domain.action.ActionInitDbUrl;
import com.zallevia.touch.domain.action.CreateAction;
import com.zallevia.touch.dto.JSONUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One device at a time: the last socket that sent ConnectAction receives what is pushed.
 */
class StandInSync {

    private final StandInServer server;
    private final List<JSONObject> queue = new ArrayList<>();
    /** The conflicts pushed to the device, until it sends their entity again. */
    private final List<JSONObject> conflicts = new ArrayList<>();
    private WebSocket device;
    private int lastId;

    StandInSync(StandInServer server) {
        this.server = server;
    }

    /**
     * Upgrades the request to a WebSocket when its login and password hash match a user; the
     * login header is sent as is, the password URL-encoded.
     */
    MockResponse handshake(RecordedRequest request) throws JSONException {
        JSONObject user = server.user(request.getHeader("CARLSource-UserLogin"), StandInServer.header(request, "CARLSource-UserPassword"));
        if (user == null) {
            return new MockResponse().setResponseCode(401);
        }
        return new MockResponse().withWebSocketUpgrade(new Connection(user, request.getHeader("CARLSource-DBId")));
    }

    /**
     * Sends to the connected device, or queues for its next ConnectAction. An action without an
     * id gets one, so that the device's AckAction names it.
     */
    synchronized void push(JSONArray messages) throws JSONException {
        for (int i = 0; i < messages.length(); i++) {
            JSONObject message = messages.getJSONObject(i);
            if (message.isNull("id")) {
                message.put("id", nextId());
            }
            JSONObject target = message.optJSONObject("targetObject");
            if ("action.CreateAction".equals(message.optString("class")) && target != null && "Conflict".equals(target.optString("class"))) {
                // The device keeps the server's id, so that a later DeleteAction names its copy.
                if (target.isNull("id")) {
                    target.put("id", nextId());
                }
                conflicts.add(target);
            }
            queue.add(message);
        }
        flush();
    }

    /**
     * The device sent an entity again (the user edited it): its conflicts are settled, and the
     * device is told to delete them.
     */
    private void settleConflicts(JSONObject action) throws JSONException {
        JSONObject entity = action.optJSONObject("targetObject");
        JSONArray deletions = new JSONArray();
        synchronized (this) {
            for (Iterator<JSONObject> i = conflicts.iterator(); entity != null && i.hasNext(); ) {
                JSONObject conflict = i.next();
                if (conflict.optString("entityId").equals(entity.optString("id"))) {
                    deletions.put(new JSONObject().put("class", "action.DeleteAction").put("targetObject", conflict));
                    i.remove();
                }
            }
        }
        if (deletions.length() > 0) {
            push(deletions);
        }
    }

    private synchronized String nextId() {
        return "S" + (++lastId);
    }

    private synchronized void flush() {
        if (device != null && !queue.isEmpty()) {
            device.send(new JSONArray(queue).toString());
            queue.clear();
        }
    }

    private void send(WebSocket socket, List<? extends Action> actions) throws JSONException {
        socket.send(JSONUtils.toTypedJSONArray(actions).toString(2));
    }

    /**
     * Pushes the configuration, privileges, labels and menu rights, then CONF_COMPLETE and the
     * URL of the database made for this DBId.
     */
    private void sendDatabase(WebSocket socket, JSONObject user, String dbId) throws Exception {
        List<Action> actions = new ArrayList<>();
        actions.add(create("Configuration", server.data.getJSONObject("configuration")));
        actions.add(create("FunctPriv", server.data.getJSONObject("functPriv")));
        JSONObject labels = server.data.getJSONObject("labels");
        for (Iterator<String> names = labels.keys(); names.hasNext(); ) {
            String name = names.next();
            actions.add(create("Label", new JSONObject().put("name", name).put("value", labels.getString(name))));
        }
        actions.add(create("Menu", server.data.getJSONObject("menu")));
        ActionInitDataStatus status = new ActionInitDataStatus();
        status.id = nextId();
        status.details = new JSONObject().put(ActionInitDataStatus.STATUS_ATTRIBUT, ActionInitDataStatus.Status.CONF_COMPLETE.name());
        actions.add(status);
        ActionInitDbUrl url = new ActionInitDbUrl();
        url.id = nextId();
        url.details = new JSONObject().put(ActionInitDbUrl.URL, server.makeDatabase(dbId, user));
        actions.add(url);
        send(socket, actions);
    }

    private CreateAction create(String type, JSONObject fields) throws JSONException {
        CreateAction action = new CreateAction();
        action.id = nextId();
        action.targetObject = JSONUtils.fromJSONObject(fields, type);
        return action;
    }

    /**
     * The server side of one device's socket.
     */
    private final class Connection extends WebSocketListener {
        private final JSONObject user;
        private final String dbId;

        Connection(JSONObject user, String dbId) {
            this.user = user;
            this.dbId = dbId;
        }

        @Override
        public void onMessage(WebSocket socket, String text) {
            try {
                JSONArray frame = new JSONArray(text);
                for (int i = 0; i < frame.length(); i++) {
                    receive(socket, frame.getJSONObject(i));
                }
            } catch (Exception e) {
                Log.e("StandInServer", "Cannot handle a message from the device: " + text, e);
            }
        }

        private void receive(WebSocket socket, JSONObject action) throws Exception {
            String type = action.getString("class");
            if (type.equals("action.SendDBAction")) {
                JSONObject details = action.getJSONObject("details");
                sendDatabase(socket, user, details.isNull("DBId") ? dbId : details.getString("DBId"));
            } else if (type.equals("action.ConnectAction")) {
                synchronized (StandInSync.this) {
                    device = socket;
                    flush();
                }
            } else if (type.equals("action.AckAction")) {
                server.ack(action.optString("id", null));
            } else {
                server.keep(action, dbId);
                // A repeat is acknowledged again: its first ack did not reach the device.
                AckAction ack = new AckAction();
                ack.id = action.optString("id", null);
                send(socket, Collections.singletonList(ack));
                settleConflicts(action);
            }
        }

        @Override
        public void onClosing(WebSocket socket, int code, String reason) {
            socket.close(code, null);
        }

        @Override
        public void onClosed(WebSocket socket, int code, String reason) {
            forget(socket);
        }

        @Override
        public void onFailure(WebSocket socket, Throwable t, Response response) {
            forget(socket);
        }

        private void forget(WebSocket socket) {
            synchronized (StandInSync.this) {
                if (device == socket) {
                    device = null;
                }
            }
        }
    }
}
