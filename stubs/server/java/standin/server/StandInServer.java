/*
 * Stand-in for the maintenance server the app talks to, which cannot be had here. It is not the
 * product's server: it answers the calls the app makes (HTTP on /touch/..., the sync WebSocket)
 * from its own SQLite database, built with the app's DataBaseHelper and filled from seed.sql, and
 * from server-data.json (users, configuration, privileges, labels, menu rights, APK version). It
 * serves no APK unless a test gives it one (setApk).
 * Served by okhttp's MockWebServer on 127.0.0.1, HTTP and WebSocket on one free port.
 */
package standin.server;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallevia.touch.android.utils.database.DataBaseHelper;
import com.zallevia.touch.dto.CARLHTTP;
import com.zallevia.touch.dto.ConnectionDTO;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPOutputStream;

import okhttp3.Headers;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The running stand-in. {@link #start(Context)} builds its database and serves it; the tests and
 * the start command read what the device sent with {@link #received()} and send it server-only
 * messages with {@link #push(JSONArray)} (or a POST of the same array to {@link #PUSH_PATH}).
 */
public class StandInServer {

    /**
     * Folder of seed.sql and server-data.json, relative to the repository root (the working
     * directory of the build and of the start command).
     */
    static final File DATA_DIR = new File("stubs/server");
    static final String SYNC_PATH = "/touch/sync";
    public static final String PUSH_PATH = "/standin/push";
    private static final String DB_PATH = "/touch/db/";

    /**
     * Tables whose rows belong to a site: a device gets only those of its user's site, or of none.
     */
    private static final String[] SITE_TABLES = {"task", "item", "material", "locationBox", "equipment", "warehouse", "preparedInventory"};

    final Context ctx;
    final SQLiteDatabase db;
    final JSONObject data;
    final StandInSearch search;
    final StandInSync sync;
    private final File dir;
    private final MockWebServer web = new MockWebServer();
    private final Map<String, byte[]> dbCopies = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, Integer> uploadVersions = new HashMap<>();
    private final List<JSONObject> received = new ArrayList<>();
    private final Set<String> receivedKeys = new HashSet<>();
    private final List<String> acked = new ArrayList<>();
    private final Set<String> retired = Collections.synchronizedSet(new HashSet<String>());
    private volatile byte[] apk;

    private StandInServer(Context ctx) throws IOException, JSONException {
        this.ctx = ctx;
        this.dir = Files.createTempDirectory("standin-server").toFile();
        this.db = SQLiteDatabase.openOrCreateDatabase(new File(dir, "server.db"), null);
        // A rollback journal keeps every committed row in the file that copyFor copies.
        this.db.disableWriteAheadLogging();
        // The app's own schema; the app's stored DB id is kept.
        DataBaseHelper.dropAndCreateAllTables(db, ctx, false, true);
        runSeed(read("seed.sql"));
        this.data = new JSONObject(read("server-data.json"));
        this.search = new StandInSearch(this);
        this.sync = new StandInSync(this);
        web.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    return answer(request);
                } catch (Exception e) {
                    android.util.Log.e("StandInServer", "Cannot answer " + request.getRequestLine(), e);
                    return new MockResponse().setResponseCode(500);
                }
            }

            @Override
            public MockResponse peek() {
                // Answers "Expect: 100-continue" of the document uploads at once.
                return new MockResponse().setSocketPolicy(SocketPolicy.EXPECT_CONTINUE);
            }
        });
    }

    /**
     * Builds the stand-in's database and serves it on 127.0.0.1, on a free port.
     */
    public static StandInServer start(Context ctx) throws IOException, JSONException {
        StandInServer server = new StandInServer(ctx);
        server.web.start(InetAddress.getByName("127.0.0.1"), 0);
        return server;
    }

    /**
     * The server URL the app stores (H), without a trailing slash.
     */
    public String httpUrl() {
        return "http://127.0.0.1:" + web.getPort();
    }

    /**
     * The sync URL the app stores (W).
     */
    public String syncUrl() {
        return "ws://127.0.0.1:" + web.getPort() + SYNC_PATH;
    }

    /**
     * The text of the config code that ScanWhenNoConfigActivity reads.
     */
    public String configCode(String login) {
        return httpUrl() + "?userLogin=" + login + "?syncServerURL=" + syncUrl();
    }

    /**
     * The client actions kept so far, in the order they arrived.
     */
    public synchronized List<JSONObject> received() {
        return new ArrayList<>(received);
    }

    /**
     * The ids of the server's messages the device acknowledged, in order.
     */
    public synchronized List<String> acked() {
        return new ArrayList<>(acked);
    }

    synchronized void ack(String id) {
        acked.add(id);
    }

    /**
     * Serves these bytes as the app's update (/touch/CARLTouch.apk); without them it is 404.
     */
    public void setApk(byte[] apk) {
        this.apk = apk;
    }

    /**
     * From now on this path answers 404, as on a newer server that no longer serves it.
     */
    public void retire(String path) {
        retired.add(path);
    }

    /**
     * Sends server-only messages (typed objects, e.g. action.CreateAction of a Toast) to the
     * connected device, or keeps them for its next ConnectAction.
     */
    public void push(JSONArray messages) throws JSONException {
        sync.push(messages);
    }

    /**
     * Changes a setting of the configuration, privileges or menu rights pushed to each device that
     * asks for its database: the one of the part that holds this name.
     */
    public void configure(String name, Object value) throws JSONException {
        for (String part : new String[]{"configuration", "functPriv", "menu"}) {
            if (data.getJSONObject(part).has(name)) {
                data.getJSONObject(part).put(name, value);
            }
        }
    }

    /** Stops serving and deletes its files; a second call does nothing. */
    public void shutdown() throws IOException {
        if (!dir.exists()) {
            return;
        }
        web.shutdown();
        db.close();
        for (File f : dir.listFiles()) {
            f.delete();
        }
        dir.delete();
    }

    /**
     * Keeps a client action once: a device resends what was not acknowledged, with the same id
     * and creation time. Returns false for a repeat.
     */
    synchronized boolean keep(JSONObject action, String dbId) {
        String key = dbId + "|" + action.opt("id") + "|" + action.opt("creationTime");
        if (!receivedKeys.add(key)) {
            return false;
        }
        received.add(action);
        return true;
    }

    /**
     * The user whose login this is, or null.
     */
    JSONObject user(String login) throws JSONException {
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("login").equals(login)) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * The user whose login and password hash these are, or null.
     */
    JSONObject user(String login, String passwordHash) throws JSONException {
        JSONObject user = user(login);
        return user != null && user.getString("password").equals(passwordHash) ? user : null;
    }

    /**
     * A header's value, URL-decoded as the app encodes it; null when absent.
     */
    static String header(RecordedRequest request, String name) {
        return CARLHTTP.decodedHeaderValue(request.getHeader(name));
    }

    private MockResponse answer(RecordedRequest request) throws Exception {
        String path = request.getPath();
        String method = request.getMethod();
        if (retired.contains(path)) {
            return new MockResponse().setResponseCode(404);
        } else if (path.equals("/touch/connection")) {
            return connection(request);
        } else if (path.equals(SYNC_PATH)) {
            return sync.handshake(request);
        } else if (path.equals("/api/touch/v1/conf/apkVersion")) {
            return json(new JSONObject().put("availableVersionCode", data.getInt("availableVersionCode")).toString());
        } else if (path.equals("/touch/CARLTouch.apk") && apk != null) {
            return new MockResponse().setBody(new Buffer().write(apk));
        } else if (path.equals(PUSH_PATH) && method.equals("POST")) {
            push(new JSONArray(request.getBody().readUtf8()));
            return new MockResponse();
        } else if (!path.equals("/touch/search") && !path.equals("/touch/documents") && !path.startsWith(DB_PATH)) {
            // /touch/CARLTouch.apk among others, unless a test set an APK.
            return new MockResponse().setResponseCode(404);
        }
        JSONObject user = user(header(request, "CARLSource-UserLogin"), header(request, "CARLSource-UserPassword"));
        if (user == null) {
            return new MockResponse().setResponseCode(401);
        } else if (path.equals("/touch/search")) {
            return json(search.answer(request));
        } else if (path.equals("/touch/documents")) {
            return method.equals("POST") ? upload(request) : document(header(request, "CARLSource-DocId"));
        }
        return database(request, path.substring(DB_PATH.length(), path.length() - ".db.gz".length()));
    }

    /**
     * The two-step login: without a password header, the salt and crypt method of the login (an
     * unknown login gets an empty salt, so its second step fails); with a matching hash, the
     * user's connection; with another hash, 401.
     */
    private MockResponse connection(RecordedRequest request) throws JSONException {
        String login = header(request, "CARLSource-UserLogin");
        String hash = header(request, "CARLSource-UserPassword");
        JSONObject user = user(login);
        ConnectionDTO connection = new ConnectionDTO();
        connection.login = login;
        connection.salt = user == null ? "" : user.getString("salt");
        connection.cryptMethod = user == null ? "MD5" : user.getString("cryptMethod");
        if (hash != null) {
            if (user(login, hash) == null) {
                return new MockResponse().setResponseCode(401);
            }
            connection.userCode = user.getString("userCode");
            connection.userDescription = user.getString("userDescription");
            connection.actorId = user.getString("actorId");
            connection.technicianId = user.getString("technicianId");
            connection.DBId = header(request, "CARLSource-DBId");
            connection.httpServerURL = httpUrl();
            connection.syncServerURL = syncUrl();
            connection.touchVersionCode = data.getInt("availableVersionCode");
            connection.touchVersionName = data.getString("availableVersionName");
        }
        return json(connection.toJSONObject().toString());
    }

    /**
     * Keeps an uploaded file under its document id, and the upload as a kept client action whose
     * details are its headers (but the password).
     */
    private MockResponse upload(RecordedRequest request) throws JSONException {
        String docId = header(request, "CARLSource-DocId");
        JSONObject details = new JSONObject();
        Headers headers = request.getHeaders();
        for (String name : headers.names()) {
            if (name.startsWith(CARLHTTP.HEADER_CARLSOURCE_PREFIX) && !name.equals(CARLHTTP.HEADER_USER_PASSWORD)) {
                details.put(name.substring(CARLHTTP.HEADER_CARLSOURCE_PREFIX.length()), CARLHTTP.decodedHeaderValue(headers.get(name)));
            }
        }
        JSONObject action = new JSONObject().put("class", "action.ActionAddEntityDocument")
                .put("id", header(request, "CARLSource-ActionId")).put("details", details);
        synchronized (this) {
            uploads.put(docId, request.getBody().readByteArray());
            uploadVersions.put(docId, uploadVersions.containsKey(docId) ? uploadVersions.get(docId) + 1 : 1);
            keep(action, header(request, "CARLSource-DBId"));
        }
        return new MockResponse();
    }

    /**
     * A document's bytes with its version: an uploaded one, or a seeded one whose content is in
     * server-data.json. An unknown id gets 404.
     */
    private synchronized MockResponse document(String docId) throws JSONException {
        if (uploads.containsKey(docId)) {
            return new MockResponse().setBody(new Buffer().write(uploads.get(docId)))
                    .setHeader(CARLHTTP.HEADER_DOCUMENT_VERSION, uploadVersions.get(docId));
        }
        JSONObject contents = data.getJSONObject("documents");
        Cursor c = db.rawQuery("select version from document where id = ?", new String[]{docId});
        try {
            if (!contents.has(docId) || !c.moveToFirst()) {
                return new MockResponse().setResponseCode(404);
            }
            return new MockResponse().setBody(contents.getString(docId)).setHeader(CARLHTTP.HEADER_DOCUMENT_VERSION, c.getLong(0));
        } finally {
            c.close();
        }
    }

    /**
     * HEAD gives the length of the gzipped database made for a DBId; GET its bytes, from the
     * offset of a "Range: bytes=N-" with 206.
     */
    private synchronized MockResponse database(RecordedRequest request, String dbId) {
        byte[] gz = dbCopies.get(dbId);
        if (gz == null) {
            return new MockResponse().setResponseCode(404);
        } else if (request.getMethod().equals("HEAD")) {
            return new MockResponse().setHeader("Content-Length", gz.length);
        }
        String range = request.getHeader("Range");
        if (range == null) {
            return new MockResponse().setBody(new Buffer().write(gz));
        }
        int from = Integer.parseInt(range.substring("bytes=".length(), range.indexOf('-')));
        return new MockResponse().setResponseCode(206)
                .setHeader("Content-Range", "bytes " + from + "-" + (gz.length - 1) + "/" + gz.length)
                .setBody(new Buffer().write(Arrays.copyOfRange(gz, from, gz.length)));
    }

    /**
     * Makes the gzipped copy of the database for a device's DBId: everything but the tasks of
     * other actors and the rows of other sites. Returns its path on this server.
     */
    String makeDatabase(String dbId, JSONObject user) throws IOException, JSONException {
        File copy = new File(dir, dbId + ".db");
        synchronized (this) {
            Files.copy(new File(db.getPath()).toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        SQLiteDatabase device = SQLiteDatabase.openDatabase(copy.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        try {
            device.disableWriteAheadLogging();
            device.delete("task", "assignedToId is not null and assignedToId <> ?", new String[]{user.getString("actorId")});
            for (String table : SITE_TABLES) {
                device.delete(table, "siteId is not null and siteId <> ?", new String[]{user.getString("siteId")});
            }
        } finally {
            device.close();
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (OutputStream gz = new GZIPOutputStream(bytes)) {
            Files.copy(copy.toPath(), gz);
        }
        copy.delete();
        synchronized (this) {
            dbCopies.put(dbId, bytes.toByteArray());
        }
        return DB_PATH + dbId + ".db.gz";
    }

    private static MockResponse json(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(body);
    }

    private static String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(DATA_DIR, name).toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Runs the seed's statements, each ended by a semicolon at the end of a line; lines starting
     * with "--" are comments.
     */
    private void runSeed(String seed) {
        db.beginTransaction();
        try {
            StringBuilder statement = new StringBuilder();
            for (String line : seed.split("\n")) {
                if (line.trim().startsWith("--")) {
                    continue;
                }
                statement.append(line).append('\n');
                if (line.trim().endsWith(";")) {
                    db.execSQL(statement.toString());
                    statement.setLength(0);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
