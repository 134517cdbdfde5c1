/*
 * Static helpers that talk to the server over HTTP. They check network state, attach
 * identification and credential headers, and send connection, search, entity-detail, document
 * download and document upload requests through an Apache HttpClient that the caller passes in,
 * plus an APK-version query through the OkHttp client from HttpClient.getInstance(). Each request
 * method checks connectivity, and most also check the authenticated flag in Prefs, before building
 * headers with addRequestAuthHeaders and addRequestHeaders and executing the request. A 401 reply
 * clears that flag, which makes later search and transfer calls return early. A successful connect
 * with full credentials sets the flag again. Failures are logged and become an empty list, null or
 * false rather than being thrown.
 */
package com.zallevia.touch.android.service;

import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.TouchApplication;
import com.zallevia.touch.android.utils.Closer;
import com.zallevia.touch.android.utils.FileUtils;
import com.zallevia.touch.android.utils.Installation;
import com.zallevia.touch.android.utils.LocationUtils;
import com.zallevia.touch.android.utils.Log;
import com.zallevia.touch.android.utils.PasswordUtils;
import com.zallevia.touch.android.utils.TextUtils;
import com.zallevia.touch.domain.Connection;
import com.zallevia.touch.domain.Document;
import com.zallevia.touch.dto.CARLDTO;
import com.zallevia.touch.dto.CARLHTTP;
import com.zallevia.touch.dto.EntityType;
import com.zallevia.touch.dto.JSONUtils;
import com.zallevia.touch.dto.SearchResultDTO;
import com.zallevia.touch.dto.SearchType;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpMessage;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields; every member is static, and the state shared between calls is kept in Prefs.
 */
public class HttpServices {

    /**
     * A null active network means the device has no usable connection, so the result is false
     * without asking the system for anything further.
     */
    public static boolean isConnected(final Context context) {
        final ConnectivityManager cnxManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo networkInfo = cnxManager.getActiveNetworkInfo();
        return (networkInfo != null ? networkInfo.isConnected() : false);
    }

    /**
     * Packs the network type into the high 32 bits and the subtype into the low 32 bits, so one
     * long tells both apart. For example, type 1 with subtype 0 gives 1 << 32 = 4294967296, and
     * type 0 with subtype 13 gives 13. The method returns -1 when there is no active network.
     */
    public static long connectionType(final Context context) {
        final ConnectivityManager cnxManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo networkInfo = cnxManager.getActiveNetworkInfo();
        return (networkInfo != null ? ((long) networkInfo.getType() << 32) + networkInfo.getSubtype() : -1);
    }

    /**
     * Every transfer needs an active, connected network and the authenticated flag from Prefs, so
     * a 401 seen anywhere in this class also blocks transfers.
     */
    public static boolean isDocumentTransfertAllowed(final Context context, final boolean uploadDocument) {
        final ConnectivityManager cnxManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo networkInfo = cnxManager.getActiveNetworkInfo();
        final boolean isAuthenticated = Prefs.authenticated();
        boolean result = (networkInfo != null && networkInfo.isConnected() && isAuthenticated);
        if (result) {
            // Once connected and authenticated, the mobile document sync setting allows any
            // network type. Without that setting, uploads are still allowed on any network, but
            // downloads (uploadDocument false) need Wi-Fi.
            result = (Prefs.mobileDocumentSyncEnabled() ? true : (uploadDocument == true) || networkInfo.getType() == ConnectivityManager.TYPE_WIFI);
        }
        return result;
    }

    // ---------------------------------------------------------------------------
    /**
     * Create a default {@link DefaultHttpClient} configured with connection and
     * socket timeouts.
     */
    public static DefaultHttpClient newHttpClient() {
        final DefaultHttpClient httpClient = new DefaultHttpClient();
        final HttpParams params = httpClient.getParams();
        HttpConnectionParams.setConnectionTimeout(params, 10 * 1000); // Wait
        // 10s
        // to
        // make
        // connection
        HttpConnectionParams.setSoTimeout(params, 60 * 1000); // Wait 60s for
        // data
        // packet
        return httpClient;
    }

    /**
     * Sets the install id, DB id, optional coordinates, optional user code, login and hashed
     * password headers. It returns false when the salt, crypt method or password is missing; in
     * that case no password header is sent. connect uses the result to decide whether a successful
     * reply may mark the user as authenticated. The other callers ignore it.
     */
    public static boolean addRequestAuthHeaders(final Context context, final HttpMessage httpMessage) {
        boolean fullAuthentication = true;
        addRequestHeaders(httpMessage, "CARLSource-INSTALLID", Installation.id(context));
        addRequestHeaders(httpMessage, "CARLSource-DBId", Prefs.DBId());
        // Coordinates are only looked up and sent when location sharing is enabled in Prefs and a
        // current location is available. Otherwise the header is simply omitted.
        boolean locationSharingEnabled = Prefs.locationSharingEnabled();
        if (locationSharingEnabled) {
            final Location loc = LocationUtils.getCurrentLocation(context);
            if (loc != null) {
                // The value has the form latitude,longitude,accuracy, for example 48.85,2.35,20.0,
                // built with the default Java number formatting.
                final String locationHeaderValue = Double.toString(loc.getLatitude())
                        + ","
                        + Double.toString(loc.getLongitude())
                        + "," + Float.toString(loc.getAccuracy());
                addRequestHeaders(httpMessage, "CARLSource-Coordinates", locationHeaderValue);
            }
        }
        final String userCode = Prefs.userCode();
        // The user code header is omitted when no code is stored. The login header below is always
        // set, and a null login is sent as an empty value.
        if (userCode != null) {
            addRequestHeaders(httpMessage, "CARLSource-UserCode", userCode);
        }
        // Login
        addRequestHeaders(httpMessage, "CARLSource-UserLogin", Prefs.userLogin());
        // Password
        final String salt = Prefs.userSalt();
        final String cryptMethod = Prefs.userCryptMethod();
        final String password = Prefs.userPassword();
        if (salt == null || cryptMethod == null || password == null) {
            fullAuthentication = false;
        } else {
            // The header carries the result of hashing the password with the stored crypt method
            // and salt; the plain password itself is not put into any header here.
            final String passwordHash = PasswordUtils.hashedPassword(Prefs.userCryptMethod(),
                    Prefs.userSalt(),
                    Prefs.userPassword());
            addRequestHeaders(httpMessage, "CARLSource-UserPassword", passwordHash);
        }
        return fullAuthentication;
    }

    /**
     * The varargs are read as name/value pairs, two at a time, so callers must pass an even number
     * of strings, or the last name would index past the array. setHeader replaces any existing
     * header with the same name, so a later call for a name overrides an earlier one. Non-null
     * values go through CARLHTTP.encodedHeaderValue before being set.
     */
    private static void addRequestHeaders(final HttpMessage httpMessage, final String... headers) {
        for (int i = 0; i < headers.length; i = i + 2) {
            final String headerName = headers[i];
            final String headerValue = headers[i + 1];
            // A null value is sent as an empty header
            if (headerValue != null) {
                final String encodedHeaderValue = CARLHTTP.encodedHeaderValue(headerValue);
                httpMessage.setHeader(headerName, encodedHeaderValue);
            } else {
                httpMessage.setHeader(headerName, "");
            }
        }
    }

    /**
     * Send a connection request to the server
     */
    public static Connection connect(final Context context, final org.apache.http.client.HttpClient httpClient) {

        // The result stays null when there is no network, on a 401 or 404, when the body is empty
        // or blank, and on any exception.
        Connection connection;
        if (!HttpServices.isConnected(context)) {
            Log.w("CARLTouch", "Cannot send new user connection to server as there is no network connection!");
            connection = null;
        } else {
            if (Log.isLoggable("CARLTouch", 3)) {
                Log.d("CARLTouch", "Sending new user connection to server");
            }
            final String searchURL = Prefs.connectionURL();
            final HttpGet httpGet = new HttpGet(searchURL);
            final boolean fullAuthentication = addRequestAuthHeaders(context, httpGet);
            try {
                final HttpResponse response = httpClient.execute(httpGet);
                final int statusCode = response.getStatusLine().getStatusCode();
                // A 401 clears the authenticated flag, so search, searchEntityDetail and both
                // document transfers refuse to run until a later connect succeeds.
                if (statusCode == HttpStatus.SC_UNAUTHORIZED) {
                    Prefs.setAuthenticated(context, false);
                    connection = null;
                } else if (statusCode == HttpStatus.SC_NOT_FOUND) {
                    // Ask the server which APK version is available
                    requestApkVersionOnServer();
                    // The version code returned by requestApkVersionOnServer is discarded here.
                    // The only lasting effect is the server-version flag that method may set in
                    // Prefs.
                    connection = null;
                } else {
                    // The flag is set only when all three credential parts were sent. A successful
                    // reply to a request with partial credentials leaves the flag as it was.
                    if (fullAuthentication)
                        Prefs.setAuthenticated(context, true);
                    // Every status other than 401 and 404, including server errors, reaches this
                    // branch, clears the server-version flag and has its body parsed.
                    Prefs.setServerVersionUpdatedTo5(false);
                    // A null body becomes an empty string and the text is trimmed, so a blank body
                    // yields a null connection instead of a JSON parse error.
                    String jsonResult = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
                    if (jsonResult != null)
                        jsonResult = jsonResult.trim();
                    else
                        jsonResult = "";
                    if (jsonResult.length() > 0) {
                        // A body that is not a JSON object throws JSONException, which is caught
                        // below and gives null.
                        final JSONObject json = new JSONObject(jsonResult);
                        connection = JSONUtils.fromJSONObject(json, Connection.class);
                    } else {
                        connection = null;
                    }
                }
            } catch (final ClientProtocolException cpe) {
                Log.e("CARLTouch", "Error while sending connection request to server", cpe);
                connection = null;
            } catch (final JSONException jse) {
                Log.e("CARLTouch", "Error while sending connection request to server", jse);
                connection = null;
            } catch (final IOException ioe) {
                Log.w("CARLTouch", "Error while sending connection request to server", ioe);
                connection = null;
            } catch (final Exception e) {
                Log.w("CARLTouch", "Error while sending connection request to server", e);
                connection = null;
            }
        }
        return connection;
    }

    /**
     * Builds a description used only in log messages. A null context prints as an empty string,
     * while null type or keywords print as the word null.
     */
    private static String searchInfo(final String searchType, final String searchKeywords,
            final Map<String, Serializable> searchContext) {
        return new StringBuilder().append("searchType=")
                .append(searchType).append(", searchKeywords=")
                .append(searchKeywords).append(", searchContext=")
                .append(searchContext != null ? searchContext.toString() : "").toString();
    }

    /**
     * Send a search request to the server
     */
    public static List<? extends SearchResultDTO> search(final Context context,
            final org.apache.http.client.HttpClient httpClient,
            final SearchType searchType,
            final String searchKeywords,
            final Map<String, Serializable> searchContextMap,
            final String searchFromLine) {

        // The result is never null: every path assigns either Collections.emptyList() or a list
        // that has been checked for null. Only checked request and parse exceptions are caught
        // here, so runtime exceptions from the JSON mapping propagate to the caller.
        List<? extends SearchResultDTO> searchResults;
        if (!Prefs.authenticated()) {
            Log.w("CARLTouch", "Cannot send search query to server as there is no working authentication!");
            searchResults = Collections.emptyList();
        } else if (!HttpServices.isConnected(context)) {
            Log.w("CARLTouch", "Cannot send search query to server as there is no network connection!");
            searchResults = Collections.emptyList();
        } else {
            if (Log.isLoggable("CARLTouch", 3)) {
                Log.d("CARLTouch",
                        new StringBuilder().append("Sending search query to server: ")
                                .append(searchInfo(searchType.getValue(), searchKeywords,
                                        searchContextMap)).toString());
            }
            final String searchURL = Prefs.searchURL();
            final HttpGet httpGet = createHttpGet(context, searchType, searchKeywords, searchContextMap, searchFromLine, searchURL);
            try {
                final HttpResponse response = httpClient.execute(httpGet);
                // Only 401 is treated specially. Any other status has its body parsed as a JSON
                // array, so an error page that is not an array ends in the JSONException branch
                // and an empty list.
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_UNAUTHORIZED) {
                    Prefs.setAuthenticated(context, false);
                    searchResults = Collections.emptyList();
                } else {
                    String jsonResult = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
                    if (jsonResult != null)
                        jsonResult = jsonResult.trim();
                    else
                        jsonResult = "";
                    if (jsonResult.length() > 0) {
                        final JSONArray jsonArray = new JSONArray(jsonResult);
                        // The DTO class is chosen from the search type so that each array element
                        // is mapped to the result type matching the request.
                        final Class<? extends SearchResultDTO> dtoType = SearchType.getSearchDTO(searchType);
                        searchResults = JSONUtils.fromJSONArray(jsonArray, dtoType);
                        if (searchResults == null) {
                            searchResults = Collections.emptyList();
                        }
                    } else {
                        searchResults = Collections.emptyList();
                    }
                }
            } catch (final ClientProtocolException cpe) {
                Log.e("CARLTouch", new StringBuilder().append(
                        "Error while sending search query to server: ")
                        .append(searchInfo(searchType.getValue(), searchKeywords,
                                searchContextMap)).toString(), cpe);
                searchResults = Collections.emptyList();
            } catch (final JSONException jse) {
                Log.e("CARLTouch", new StringBuilder().append(
                        "Error while sending search query to server: ")
                        .append(searchInfo(searchType.getValue(), searchKeywords,
                                searchContextMap)).toString(), jse);
                searchResults = Collections.emptyList();
            } catch (final IOException ioe) {
                Log.w("CARLTouch", new StringBuilder().append(
                        "Error while sending search query to server: ")
                        .append(searchInfo(searchType.getValue(), searchKeywords,
                                searchContextMap)).toString(), ioe);
                searchResults = Collections.emptyList();
            }
        }
        return searchResults;
    }

    /**
     * Auth headers are added first, and their return value is ignored. Then come the type,
     * keywords and from-line headers; null keywords or a null from-line are sent as empty values.
     * Context entries with a null value are skipped. Each other entry becomes
     * CARLSource-SearchContext-<key> with its toString value, for example key site with value 12
     * gives header CARLSource-SearchContext-site carrying the encoded 12.
     */
    private static HttpGet createHttpGet(final Context context,
            final SearchType searchType,
            final String searchKeywords,
            final Map<String, Serializable> searchContextMap,
            final String searchFromLine,
            final String searchURL) {
        final HttpGet httpGet = new HttpGet(searchURL);
        addRequestAuthHeaders(context, httpGet);
        addRequestHeaders(httpGet,
                "CARLSource-SearchType",
                searchType.getValue());
        addRequestHeaders(httpGet,
                "CARLSource-SearchKeywords",
                searchKeywords);
        addRequestHeaders(httpGet,
                "CARLSource-SearchFromLine",
                searchFromLine);
        if (searchContextMap != null) {
            for (final String attributName : searchContextMap.keySet()) {
                final Serializable header = searchContextMap.get(attributName);
                if (header != null) {
                    addRequestHeaders(httpGet, "CARLSource-SearchContext-" + attributName, header.toString());
                }
            }
        }
        return httpGet;
    }

    public static CARLDTO searchEntityDetail(final Context context, final org.apache.http.client.HttpClient httpClient,
            final Map<String, String> searchContextMap, EntityType entityType) {

        // Works like search but expects one JSON object for an ENTITY_DETAIL request, with an
        // extra entity type header, and returns null on every failure path. searchContextMap and
        // entityType are dereferenced without checks, so both must be non-null. Unlike
        // createHttpGet, null map values are sent as empty headers rather than skipped.
        CARLDTO carldto;
        if (!Prefs.authenticated()) {
            Log.w("CARLTouch", "Cannot send search query to server as there is no working authentication!");
            carldto = null;
        } else if (!HttpServices.isConnected(context)) {
            Log.w("CARLTouch", "Cannot send search query to server as there is no network connection!");
            carldto = null;
        } else {
            if (Log.isLoggable("CARLTouch", 3)) {
                // The raw Map cast lets the String-valued map reuse searchInfo, whose parameter is
                // typed with Serializable values; Java generics do not allow that conversion
                // without it.
                Log.d("CARLTouch", "Sending request to the server " + searchInfo(SearchType.ENTITY_DETAIL.getValue(), "", (Map) searchContextMap));
            }
            final String searchURL = Prefs.searchURL();
            final HttpGet httpGet = new HttpGet(searchURL);
            addRequestAuthHeaders(context, httpGet);
            addRequestHeaders(httpGet,
                    "CARLSource-SearchType",
                    SearchType.ENTITY_DETAIL.getValue());
            addRequestHeaders(httpGet,
                    "CARLSource-EntityType",
                    entityType.getValue());
            for (final String attributName : searchContextMap.keySet()) {
                addRequestHeaders(httpGet, "CARLSource-SearchContext-" + attributName, searchContextMap.get(attributName));
            }
            try {
                final HttpResponse response = httpClient.execute(httpGet);
                // As in search, only 401 is special. Other error statuses fall through to JSON
                // parsing, and a body that is not an object gives null through the JSONException
                // catch.
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_UNAUTHORIZED) {
                    Prefs.setAuthenticated(context, false);
                    carldto = null;
                } else {
                    String jsonResult = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
                    if (jsonResult != null)
                        jsonResult = jsonResult.trim();
                    else
                        jsonResult = "";
                    if (jsonResult.length() > 0) {
                        final JSONObject json = new JSONObject(jsonResult);
                        carldto = JSONUtils.fromJSONObject(json);
                    } else {
                        carldto = null;
                    }
                }
            } catch (final ClientProtocolException cpe) {
                // These handlers log only the exception message, not its stack trace, together
                // with the request description.
                Log.e("CARLTouch", "Error ClientProtocolException while sending search query to server: "
                        + searchInfo(SearchType.ENTITY_DETAIL.getValue(), "",
                                (Map) searchContextMap) + ". Cause : " + cpe.getMessage()
                        );
                carldto = null;
            } catch (final IOException ioe) {
                Log.e("CARLTouch", "Error IOException while sending search query to server: "
                        + searchInfo(SearchType.ENTITY_DETAIL.getValue(), "",
                                (Map) searchContextMap) + ". Cause : " + ioe.getMessage()
                        );
                carldto = null;
            } catch (final JSONException jse) {
                Log.e("CARLTouch", "Error JSONException while sending search query to server: "
                        + searchInfo(SearchType.ENTITY_DETAIL.getValue(), "",
                                (Map) searchContextMap) + ". Cause : " + jse.getMessage()
                        );
                carldto = null;
            }
        }
        return carldto;
    }

    /**
     * Builds a log-only description that also names the owning entity; entityType must be non-null
     * because its value is read.
     */
    private static String documentInfo(final String entityId, final Document document, final EntityType entityType) {
        return new StringBuilder()
        .append("entityId=").append(entityId)
        .append(", entityType=").append(entityType.getValue())
        .append(", id=").append(document.id)
        .append(", fileName=").append(document.fileName)
        .append(", path=").append(document.path)
        .toString();
    }

    /**
     * Builds a log-only description of a document alone, used by the download path.
     */
    private static String documentInfo(final Document document) {
        return new StringBuilder()
        .append("id=").append(document.id)
        .append(", fileName=").append(document.fileName)
        .append(", path=").append(document.path)
        .toString();
    }

    public static boolean downloadDocument(final Context context,
            final org.apache.http.client.HttpClient httpClient,
            final byte[] buffer,
            final Document document) {

        // The caller-supplied buffer is reused as the copy buffer and must have a length greater
        // than zero: reading into an empty array returns 0, never -1, so the copy loop would not
        // end. The method returns true without any request when document.path already names an
        // existing file. On a real download it stores the new path and file version in the
        // document.
        boolean downloaded;
        if (!HttpServices.isDocumentTransfertAllowed(context, false)) {
            Log.w("CARLTouch", "Cannot download any document according to current application configuration and network connection!");
            downloaded = false;
        } else {
            if (Log.isLoggable("CARLTouch", 3)) {
                Log.d("CARLTouch", "Downloading document: " + documentInfo(document));
            }
            // This early return leaves document.path and document.fileVersion exactly as they
            // were.
            if (document.path != null) {
                final File docFile = new File(document.path);
                if (docFile.isFile()) {
                    Log.w("CARLTouch", "Will not download an already existing file document: " + documentInfo(document));
                    downloaded = true;
                    return downloaded;
                }
            }
            // Create directory where CARLSource documents are stored
            final File documentsDir = new File(FileUtils.documentsDir());
            // mkdirs creates any missing parent directories. Its result is not checked, so a
            // failure shows up later as an IOException when the file is opened.
            if (!documentsDir.exists()) {
                documentsDir.mkdirs();
            }
            // Create CARLSource document as we did not find it locally
            final String fileName = new StringBuilder().append(document.id)
            .append(FileUtils.fileNameExtension(document.fileName, ".dat")).append(".tmp").toString();
            final File docFile = new File(documentsDir, fileName);
            // Starts from the version already known for the document. A parseable
            // CARLSource-DocVersion header in the reply replaces it.
            long downloadedDocVersion = document.version;
            final String downloadURL = Prefs.documentsURL();
            final HttpGet httpGet = new HttpGet(downloadURL);
            InputStream inputStream = null;
            OutputStream outputStream = null;
            addRequestAuthHeaders(context, httpGet);
            addRequestHeaders(httpGet, "CARLSource-DocId", document.id);
            try {
                final HttpResponse response = httpClient.execute(httpGet);
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_UNAUTHORIZED) {
                    Prefs.setAuthenticated(context, false);
                    downloaded = false;
                } else if (response.getStatusLine().getStatusCode() < 200
                        || response.getStatusLine().getStatusCode() >= 300) {
                    // Consuming the error body lets the Apache client release the connection
                    // before the method returns false.
                    final HttpEntity errorEntity = response.getEntity();
                    if (errorEntity != null) {
                        errorEntity.consumeContent();
                    }
                    Log.w("CARLTouch", "Unable to download a document, server returned status "
                            + response.getStatusLine().getStatusCode() + ": " + documentInfo(document));
                    downloaded = false;
                } else {
                    // Only a 2xx status is written to disk and counted as a download.
                    final HttpEntity entity = response.getEntity();
                    // Use the document version returned by the server, if any
                    final Header headerValueDocVersion = response.getFirstHeader("CARLSource-DocVersion");
                    if (headerValueDocVersion != null) {
                        final String docVersionString = headerValueDocVersion.getValue();
                        try {
                            // A header that does not parse is logged, and the version known before
                            // the request is kept; the download itself still goes ahead.
                            downloadedDocVersion = Long.parseLong(docVersionString);
                        } catch (final NumberFormatException nfe) {
                            Log.e("CARLTouch", new StringBuilder()
                                    .append("Invalid document version returned while downloading a document: docVersion=")
                                    .append(docVersionString).toString());
                        }
                    }
                    // Download and save CARLSource document to disk
                    inputStream = entity.getContent();
                    outputStream = new BufferedOutputStream(new FileOutputStream(docFile));
                    int readBytes;
                    // Copies the body in chunks of at most buffer.length bytes until read reports
                    // end of stream (-1).
                    while ((readBytes = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, readBytes);
                    }
                    downloaded = true;
                }
            } catch (final ClientProtocolException cpe) {
                Log.e("CARLTouch", "Unable to download a document: " + documentInfo(document), cpe);
                downloaded = false;
            } catch (final IOException ioe) {
                Log.w("CARLTouch", "Unable to download a document: " + documentInfo(document), ioe);
                downloaded = false;
            } finally {
                // Both streams are closed whether the copy succeeded or threw. Close errors are
                // only logged at debug level and do not change the result.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (final IOException ioe) {
                        Log.d("CARLTouch", "Error while closing a stream", ioe);
                    }
                }
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (final IOException ioe) {
                        Log.d("CARLTouch", "Error while closing a stream", ioe);
                    }
                }
            }
            // The path and file version are recorded only after a 2xx reply has been fully copied;
            // every failure leaves both fields unchanged.
            if (downloaded) {
                document.path = docFile.getAbsolutePath();
                document.fileVersion = downloadedDocVersion;
            }
        }
        return downloaded;
    }

    public static boolean uploadNewEntityDocument(final Context context,
            final org.apache.http.client.HttpClient httpClient,
            final String actionId,
            final String entityId,
            final Document document,
            final EntityType entityType) {

        // Uses the upload mode of isDocumentTransfertAllowed, so any connected network is enough
        // once the user is authenticated. document.path must be non-null, since it is used to
        // build the File. The file is sent as the raw request body, and its metadata travels in
        // headers.
        boolean uploaded;
        if (!HttpServices.isDocumentTransfertAllowed(context, true)) {
            Log.w("CARLTouch", "Cannot upload any document according to current application configuration and network connection!");
            uploaded = false;
        } else {
            if (Log.isLoggable("CARLTouch", 3)) {
                Log.d("CARLTouch", "Uploading new entity document: " + documentInfo(entityId, document, entityType));
            }
            final File docFile = new File(document.path);
            if (!docFile.isFile()) {
                Log.e("CARLTouch", "Unable to upload new entity document as file does not exists: "
                        + documentInfo(entityId, document, entityType));
                uploaded = false;
            } else {
                final String uploadURL = Prefs.documentsURL();
                final HttpPost httpPost = new HttpPost(uploadURL);
                addRequestAuthHeaders(context, httpPost);
                // A missing creation date is sent as an empty header value through
                // addRequestHeaders; otherwise the value's own toString text is sent.
                final String creationDate;
                if (document.creationDate != null) {
                    creationDate = document.creationDate.toString();
                } else {
                    creationDate = null;
                }
                // The body is streamed from the file with content type binary/octet-stream, and
                // the DocLength header repeats the entity's content length, which is the file
                // size.
                final FileEntity entity = new FileEntity(docFile, "binary/octet-stream");
                addRequestHeaders(httpPost,
                        "CARLSource-ActionId", actionId,
                        "CARLSource-EntityId", entityId,
                        "CARLSource-EntityType", entityType.getValue(),
                        "CARLSource-DocId", document.id,
                        "CARLSource-DocName", document.name,
                        "CARLSource-DocFileName", document.fileName,
                        "CARLSource-CreationDate", creationDate,
                        "CARLSource-DocLength", String.valueOf(entity.getContentLength()));
                httpPost.setEntity(entity);
                try {
                    final HttpResponse response = httpClient.execute(httpPost);
                    // The reply body is consumed before the status is checked, so the connection
                    // is released on the success and error paths alike.
                    final HttpEntity responseEntity = response.getEntity();
                    if (responseEntity != null) {
                        responseEntity.consumeContent();
                    }
                    Log.d("CARLTouch", new StringBuilder().append("Uploaded new entity document, server returned: (")
                            .append(response.getStatusLine().getStatusCode()).append(") ")
                            .append(response.getStatusLine().getReasonPhrase()).toString());
                    // Only a 2xx status counts as uploaded.
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_UNAUTHORIZED) {
                        Prefs.setAuthenticated(context, false);
                        Log.w("CARLTouch", new StringBuilder().append("Unable to upload new entity document : Authentication error ")
                                .append(response.getStatusLine().getStatusCode()).toString());
                        uploaded = false;
                    } else if (response.getStatusLine().getStatusCode() < 200
                            || response.getStatusLine().getStatusCode() >= 300) {
                        Log.w("CARLTouch", new StringBuilder().append("Unable to upload new entity document : server error ")
                                .append(response.getStatusLine().getStatusCode()).toString());
                        uploaded = false;
                    } else {
                         // successful upload
                        uploaded = true;
                    }

                } catch (final ClientProtocolException cpe) {
                    Log.e("CARLTouch", "Unable to upload new entity document: "
                            + documentInfo(entityId, document, entityType), cpe);
                    uploaded = false;
                } catch (final IOException ioe) {
                    Log.w("CARLTouch", "Unable to upload new entity document: "
                            + documentInfo(entityId, document, entityType), ioe);
                    uploaded = false;
                }
            }
        }
        return uploaded;
    }

    /**
     * Retrieves from the server if a new apk version is available.
     *
     * @return the version code if available or null
     *
     */
    public static Integer requestApkVersionOnServer() {
        TouchApplication.getInstance();
        // Queries the APK version service URL from Prefs through OkHttp instead of the caller's
        // Apache client; Request.Builder sends a GET by default.
        String apkVersionServiceURL = Prefs.apkVersionServiceURLForServerV5();
        Integer availableVersionCode = null;
        Request request = new Request.Builder().url(apkVersionServiceURL).build();

        Response response = null;
        try {
            // Any failure from the call, including an IOException or a missing body, is caught
            // below and leaves the result null.
            response = execute(request);
            String responseBody = response.body().string();
            if (TextUtils.isNotEmptyOrBlank(responseBody)) {
                try {
                    JSONObject jsonObject = new JSONObject(responseBody);
                    // getInt throws JSONException when the key is missing or not numeric. In that
                    // case the result stays null and the server-version flag is not set, because
                    // that flag is written only after a successful parse.
                    availableVersionCode = jsonObject.getInt("availableVersionCode");
                    Prefs.setServerVersionUpdatedTo5(true);
                } catch (JSONException e) {
                    Log.e("CARLTouch", "Error while parsing connection error response from server", e);
                }
            }
        } catch (Exception e) {
            Log.e("CARLTouch", "Error occurred while sending logout notification request to the server", e);
        } finally {
            // The response is handed to Closer.close on every path, including when execute threw
            // and response is still null.
            Closer.close(response);
        }
        return availableVersionCode;
    }

    /**
     * Runs the request synchronously on the calling thread, using the OkHttp client returned by
     * HttpClient.getInstance(). The caller owns the returned Response and must close it, as
     * requestApkVersionOnServer does.
     */
    public static Response execute(final Request request) throws IOException {
        final OkHttpClient httpClient = HttpClient.getInstance();

        return httpClient.newCall(request).execute();
    }
}
