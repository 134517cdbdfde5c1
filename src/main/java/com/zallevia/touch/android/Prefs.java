/*
 * Stores and reads the app's settings in the default SharedPreferences: string keys, fallback
 * defaults, and typed static getter and setter pairs. No value is cached, so every accessor
 * fetches the store through sharedPrefs() and sees the latest committed write, and every setter
 * commits at once. initPrefs records the debug flag and install and update times when the app
 * starts. Other methods combine stored values: setup readiness, menu visibility from menu flags
 * and privilege flags, and server URLs built by appending fixed paths to the stored base URL. The
 * application instance must exist before any accessor runs, because it supplies the Context.
 */
package com.zallevia.touch.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.media.RingtoneManager;
import android.preference.PreferenceManager;

import com.zallevia.touch.android.dao.ActorDAO;
import com.zallevia.touch.android.utils.Log;
import com.zallevia.touch.android.utils.NotificationUtils;
import com.zallevia.touch.domain.Actor;
import com.zallevia.touch.dto.ConfigurationDTO;

import java.util.Calendar;
import java.util.UUID;

/**
 * Holds only static members and no instance state, so the SharedPreferences store is the single
 * shared state behind every call, whatever thread it comes from.
 */
public class Prefs {

    // Default values
    public final static String DEFAULT_USER_LOGIN = null;
    /**
     * These identity and server defaults are null, so the matching getters return null until a
     * setter has stored a value; callers must expect null before configuration.
     */
    public final static String DEFAULT_USER_CODE = null;
    public final static String DEFAULT_USER_DESCRIPTION = null;
    public final static String DEFAULT_ACTOR_ID = null;
    public final static String DEFAULT_TECHNICIAN_ID = null;
    public final static String DEFAULT_HTTP_URL = null;
    public final static String DEFAULT_SYNC_URL = null;
    /**
     * Used twice in oldDataMaxAge: as the string fallback when the key is absent, and as the
     * result when the stored text does not parse as an integer.
     */
    public final static int DEFAULT_MAX_AGE = 7;
    /**
     * Returned by keepAliveTimeout only while PREFS_KEEP_ALIVE_TIMEOUT has never been written; a
     * stored value, even zero, replaces it.
     */
    public final static long DEFAULT_KEEP_ALIVE_TIMEOUT = 20000;
    /**
     * Sort order defaults are returned by the matching getters until a setter stores a user
     * choice; the pattern-list default is an empty string rather than a named order.
     */
    public static final String DEFAULT_TASK_SORT_ORDER = "priority";
    public static final String DEFAULT_MAT_SORT_ORDER = "eqptType";
    public static final String DEFAULT_PAT_SORT_ORDER = "";
    public static final String DEFAULT_LOCATIONBOX_SORT_ORDER = "proximity";
    public static final String DEFAULT_STOCK_SORT_ORDER = "date";
    public final static String DEFAULT_PREPARED_INVENTORY_SORT_ORDER = "date";

    // Keys for Shared prefs
    public final static String PREFS_DEBUGGING = "Debugging";
    /**
     * Holds the generated database identifier; DBId() creates it on demand and clearDBId() removes
     * it, so the next DBId() call issues a new one.
     */
    public final static String PREFS_DBID = "DBId";
    public final static String PREFS_TECHNICIAN_ID = "technician_Id";
    public final static String PREFS_USER_LOGIN = "user_login";
    public final static String PREFS_USER_PASSWORD = "user_password";
    public final static String PREFS_USER_SALT = "user_salt";
    public final static String PREFS_USER_CRYPT_METHOD = "user_crypt_method";
    /**
     * Stays true while a database download is in progress; configAndDatabaseReady treats the setup
     * as not ready while it is set.
     */
    public static final String PREFS_DB_DOWNLOAD_PROCESS = "db_download_process";
    public final static String PREFS_USER_CODE = "user_code";
    public final static String PREFS_USER_DESCRIPTION = "user_description";
    public final static String PREFS_ACTOR_ID = "actor_Id";
    public final static String PREFS_HTTP_SERVER_URL = "server_http_url";
    public final static String PREFS_SYNC_SERVER_URL = "server_sync_url";
    /**
     * Whether this key is present matters as well as its value: authenticationStatus returns null
     * when it is absent, so removing it differs from storing false.
     */
    public static final String PREFS_AUTHENTICATED = "authenticated";
    public static final String PREFS_CONFIG_COMPLETED = "config_completed";
    /**
     * Private, so other classes reach this flag only through databaseDownloaded and
     * setDatabaseDownloaded.
     */
    private static final String PREFS_DATABASE_DOWNLOADED = "database_downloaded";
    public static final String PREFS_AUTO_SYNC_ENABLED = "auto_sync_enabled";
    public static final String PREFS_INITIAL_AUTO_SYNC_ENABLED = "initial_auto_sync_enabled";
    public static final String PREFS_MOBILE_DOCUMENT_SYNC_ENABLED = "mobile_document_sync_enabled";
    /**
     * Holds its value as text, not as an int. The getter parses it and the setter writes
     * Integer.toString, so both sides must keep using strings for this key.
     */
    public final static String PREFS_OLD_DATA_MAX_AGE = "old_data_max_age";
    public final static String PREFS_KEEP_ALIVE_TIMEOUT = "keep_alive_timeout";
    public final static String PREFS_LOCATION_SHARING_ENABLED = "location_sharing_enabled";
    public final static String PREFS_EQPT_LOCATION_CHANGE_ALLOWED = "equipment_location_change_allowed";
    public static final String PREFS_TASK_SORT_ORDER = "tasks_sort_order";
    public final static String PREFS_MAT_SORT_ORDER = "mat_sort_order";
    public static final String PREFS_PAT_SORT_ORDER = "pat_sort_order";
    public static final String PREFS_LOCATIONBOX_SORT_ORDER = "locationbox_sort_order";
    /**
     * Read and written with getInt, so the value must stay an int; horizon() returns 0 when it is
     * unset.
     */
    public final static String PREFS_HORIZON = "prefs_horizon";
    public final static String PREFS_DEFAULT_ACTION_TYPE_CODE = "default_action_type";
    public static final String PREFS_SOUND = "sound";
    public static final String PREFS_LAST_SYNC_TIMESTAMP = "last_sync_timestamp";
    public static final String PREFS_TASK_PRIMARY_SORT_DESCRIPTION = "prefs_task_primary_sort_description";
    public static final String PREFS_TASK_PRIMARY_SORT_ATTRIBUTE = "prefs_task_primary_sort_attribute";
    public static final String PREFS_TASK_PRIMARY_SORT_ORDER = "prefs_task_primary_sort_order";
    public static final String PREFS_TASK_SECONDARY_SORT_DESCRIPTION = "prefs_task_secondary_sort_description";
    public static final String PREFS_TASK_SECONDARY_SORT_ATTRIBUTE = "prefs_task_secondary_sort_attribute";
    public static final String PREFS_TASK_SECONDARY_SORT_ORDER = "prefs_task_secondary_sort_order";
    public static final String PREFS_MAT_PRIMARY_SORT_DESCRIPTION = "prefs_mat_primary_sort_description";
    public static final String PREFS_MAT_PRIMARY_SORT_ATTRIBUTE = "prefs_mat_primary_sort_attribute";
    public static final String PREFS_MAT_PRIMARY_SORT_ORDER = "prefs_mat_primary_sort_order";
    public static final String PREFS_MAT_SECONDARY_SORT_DESCRIPTION = "prefs_mat_secondary_sort_description";
    public static final String PREFS_MAT_SECONDARY_SORT_ATTRIBUTE = "prefs_mat_secondary_sort_attribute";
    public static final String PREFS_MAT_SECONDARY_SORT_ORDER = "prefs_mat_secondary_sort_order";
    public static final String PREFS_MAT_HISTO_TASK = "prefs_mat_histo_task";
    public static final String PREFS_PAT_PRIMARY_SORT_DESCRIPTION = "prefs_pat_primary_sort_description";
    public static final String PREFS_PAT_PRIMARY_SORT_ATTRIBUTE = "prefs_pat_primary_sort_attribute";
    public static final String PREFS_PAT_PRIMARY_SORT_ORDER = "prefs_pat_primary_sort_order";
    public static final String PREFS_PAT_SECONDARY_SORT_DESCRIPTION = "prefs_pat_secondary_sort_description";
    public static final String PREFS_PAT_SECONDARY_SORT_ATTRIBUTE = "prefs_pat_secondary_sort_attribute";
    public static final String PREFS_PAT_SECONDARY_SORT_ORDER = "prefs_pat_secondary_sort_order";
    public static final String PREFS_PAT_HISTO_TASK = "prefs_pat_histo_task";
    public static final String PREFS_TOUCH_VERSION_CODE_AVAILABLE_ON_SERVER = "touch_version_code_available_on_server";
    public static final String PREFS_LOCATIONBOX_PRIMARY_SORT_DESCRIPTION = "prefs_locationbox_primary_sort_description";
    public static final String PREFS_LOCATIONBOX_PRIMARY_SORT_ATTRIBUTE = "prefs_locationbox_primary_sort_attribute";
    public static final String PREFS_LOCATIONBOX_PRIMARY_SORT_ORDER = "prefs_locationbox_primary_sort_order";
    public static final String PREFS_LOCATIONBOX_SECONDARY_SORT_DESCRIPTION = "prefs_locationbox_secondary_sort_description";
    public static final String PREFS_LOCATIONBOX_SECONDARY_SORT_ATTRIBUTE = "prefs_locationbox_secondary_sort_attribute";
    public static final String PREFS_LOCATIONBOX_SECONDARY_SORT_ORDER = "prefs_locationbox_secondary_sort_order";
    public static final String PREFS_LOCATIONBOX_HISTO_TASK = "prefs_locationbox_histo_task";
    public static final String PREFS_TOUCH_VERSION_NAME_AVAILABLE_ON_SERVER = "touch_version_name_available_on_server";
    /**
     * Default false; read and written only through serverVersionUpdatedTo5 and its setter.
     */
    public static final String PREFS_SERVER_VERSION_UPDATED_TO_5 = "server_version_updated_to_5";
    public static final String PREFS_APK_UPDATE_REQUIRE_REINIT = "apk_update_require_reinit";
    /**
     * Written once by initPrefs, on the first run, when the stored value is still 0.
     */
    public static final String PREFS_FIRST_INSTALL_TIME = "first_install_time";
    /**
     * These two keys together let initPrefs detect a newly installed package version by comparing
     * the stored code with the running one.
     */
    public static final String PREFS_LAST_UPDATE_TIME = "last_update_time";
    public static final String PREFS_LAST_UPDATE_CODE = "last_update_code";
    public static final String PREFS_BARCODE_PREFIX = "scanBarcodePrefix";
    public static final String PREFS_TASK_REFUSED_ALLOWED = "taskRefusedAllowed";
    public static final String PREFS_TASK_CONSUMPTION_ALLOWED = "taskConsumptionAllowed";
    /**
     * Private like PREFS_TASK_PAUSE_REASON below, so these flags are reachable only through their
     * accessor pairs.
     */
    private static final String PREFS_DELETE_MANDATORY_PROCESS_ALLOWED = "deleteMandatoryProcessAllowed";
    public static final String PREFS_NEW_VERSION_APK_TIMER = "newVersionApkTimer";
    private static final String PREFS_TASK_PAUSE_REASON = "taskPauseReason";
    public static final String PREFS_STOCK_SORT_ORDER = "stock_sort_order";
    public static final String PREFS_STOCK_PRIMARY_SORT_DESCRIPTION = "prefs_stock_primary_sort_description";
    public static final String PREFS_STOCK_PRIMARY_SORT_ATTRIBUTE = "prefs_stock_primary_sort_attribute";
    public static final String PREFS_STOCK_PRIMARY_SORT_ORDER = "prefs_stock_primary_sort_order";
    public static final String PREFS_STOCK_SECONDARY_SORT_DESCRIPTION = "prefs_stock_secondary_sort_description";
    public static final String PREFS_STOCK_SECONDARY_SORT_ATTRIBUTE = "prefs_stock_secondary_sort_attribute";
    public static final String PREFS_STOCK_SECONDARY_SORT_ORDER = "prefs_stock_secondary_sort_order";
    public static final String PREFS_PRIV_COST_CENTER_ENTRY = "prefs_priv_cost_center_entry";
    public static final String PREFS_PRIV_COST_CENTER_ISSUE = "prefs_priv_cost_center_issue";
    public static final String PREFS_PRIV_EQPT_ISSUE = "prefs_priv_eqpt_issue";
    public static final String PREFS_PRIV_EQPT_ENTRY = "prefs_priv_eqpt_entry";
    public static final String PREFS_PRIV_INVENTORY_CREATE = "prefs_priv_inventory_create";
    public static final String PREFS_PRIV_LOCATIONBOX_CREATE = "prefs_priv_locationbox_create";
    public static final String PREFS_PRIV_MATERIAL_CREATE = "prefs_priv_material_create";
    public static final String PREFS_PRIV_NO_COSTCENTER_ENTRY = "prefs_priv_no_costcenter_entry";
    public static final String PREFS_PRIV_NO_COSTCENTER_ISSUE = "prefs_priv_no_costcenter_issue";
    public static final String PREFS_PRIV_PERMANENT_INVENTORY = "prefs_priv_permanent_inventory";
    public static final String PREFS_PRIV_TASK_CREATE = "prefs_priv_task_create";
    public static final String PREFS_PRIV_WO_ENTRY = "prefs_priv_wo_entry";
    public static final String PREFS_PRIV_WO_ISSUE = "prefs_priv_wo_issue";
    public static final String PREFS_ENTRY_MENU_ACCESS = "prefs_entry_menu_access";
    public static final String PREFS_INVENTORY_MENU_ACCESS = "prefs_inventory_menu_access";
    public static final String PREFS_LOCATION_CHG_MENU_ACCESS = "prefs_location_chg_menu_access";
    public static final String PREFS_ISSUE_MENU_ACCESS = "prefs_issue_menu_access";
    public static final String PREFS_LOCATION_BOX_MENU_ACCESS = "prefs_location_box_menu_access";
    public static final String PREFS_MATERIAL_MENU_ACCESS = "prefs_material_menu_access";
    public static final String PREFS_TASK_MENU_ACCESS = "prefs_task_menu_access";
    public static final String PREFS_PREPARED_INVENTORY_MENU_ACCESS = "prefs_prepared_inventory_menu_access";
    public static final String PREFS_PREPARED_INVENTORY_SORT_ORDER = "prepared_inventory_sort_order";
    public static final String PREFS_PREPARED_INVENTORY_PRIMARY_SORT_DESCRIPTION = "prefs_prepared_inventory_primary_sort_description";
    public static final String PREFS_PREPARED_INVENTORY_PRIMARY_SORT_ATTRIBUTE = "prefs_prepared_inventory_primary_sort_attribute";
    public static final String PREFS_PREPARED_INVENTORY_PRIMARY_SORT_ORDER = "prefs_prepared_inventory_primary_sort_order";
    public static final String PREFS_PREPARED_INVENTORY_SECONDARY_SORT_DESCRIPTION = "prefs_prepared_inventory_secondary_sort_description";
    public static final String PREFS_PREPARED_INVENTORY_SECONDARY_SORT_ATTRIBUTE = "prefs_prepared_inventory_secondary_sort_attribute";
    public static final String PREFS_PREPARED_INVENTORY_SECONDARY_SORT_ORDER = "prefs_prepared_inventory_secondary_sort_order";
    public static final String PREFS_PREPARED_INVENTORY_REFUSED_ALLOWED = "preparedInventoryRefusedAllowed";
    public static final String PREFS_PREPARED_INVENTORY_HISTO_TASK = "preparedInventoryHistoTask";
    public static final String PREFS_PREPARED_INVENTORY_PAUSE_REASON = "preparedInventoryPauseReason";
    public static final String PREFS_TASK_OCCUPATION_MODE = "taskOccupationMode";
    /**
     * Holds a millisecond timestamp written by updateLastUpdatePopupDisplay from the current
     * Calendar time.
     */
    public static final String PREFS_LAST_UPDATE_POPUP_DISPLAY = "lastUpdatePopupDisplay";
    /**
     * Photo width and video size are optional: when the key is absent, the getters return null
     * rather than a number, so absence acts as a separate state.
     */
    public static final String PREFS_PHOTO_WIDTH = "photo_width";
    public static final String PREFS_VIDEO_MAX_SIZE = "video_max_size";

    /**
     * Fetches the default preferences file through the application instance on every call, rather
     * than holding a reference, so each accessor works on the current store; it needs that
     * instance to exist already.
     */
    public static SharedPreferences sharedPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(TouchApplication.getInstance());
    }

    /**
     * init default values in sharedPrefs
     */
    static public void initPrefs(Context context) {
        // One timestamp is taken up front, so the first-install and last-update times written in
        // the same run are equal.
        long now = System.currentTimeMillis();
        SharedPreferences prefs = sharedPrefs();

        // The editor is created lazily, only when a key needs writing, so a start-up where nothing
        // changed commits nothing.
        SharedPreferences.Editor edit = null;
        // Seeds the debug flag to false only if it has never been stored, which keeps any value
        // set earlier.
        if (!prefs.contains(PREFS_DEBUGGING)) {
            if (edit == null)
                edit = prefs.edit();
            edit.putBoolean(PREFS_DEBUGGING, false);
        }
        // A stored 0, or a missing key, is read as "never installed", so the current time becomes
        // the first-install time; later runs see a non-zero value and skip this step.
        long firstInstallTime = prefs.getLong(PREFS_FIRST_INSTALL_TIME, 0);
        if (firstInstallTime == 0) {
            if (edit == null)
                edit = prefs.edit();
            edit.putLong(PREFS_FIRST_INSTALL_TIME, now);
        }

        // Both fallbacks are 0, so on a fresh store the time test below is true and both update
        // fields get written.
        long lastUpdateTime = prefs.getLong(PREFS_LAST_UPDATE_TIME, 0);
        int lastUpdateCode = prefs.getInt(PREFS_LAST_UPDATE_CODE, 0);
        // getPackageInfo throws rather than returning null, so pInfo can be dereferenced below
        // without a null check.
        PackageInfo pInfo = Prefs.getPackageInfo(context);

        // Rewrites the update record when none exists or when the installed version code differs
        // from the stored one. For example, stored code 41 with a running code of 42 stores now
        // and 42; running 42 again later leaves both unchanged.
        if (lastUpdateTime == 0 || pInfo.versionCode != lastUpdateCode) {
            if (edit == null)
                edit = prefs.edit();
            edit.putLong(PREFS_LAST_UPDATE_TIME, now);
            edit.putInt(PREFS_LAST_UPDATE_CODE, pInfo.versionCode);
        }

        // All changes from the three blocks go out in one commit; when the editor was never
        // created, nothing was pending and no write happens.
        if (edit != null)
            edit.commit();

    }

    /**
     * Get a label from Shared prefs if it exists, otherwise from the resources.
     */
    static public String label(int res_id) {
        // Resource ids of zero or below are treated as "no label" and return null without touching
        // the preferences or the resources.
        if (res_id > 0) {
            // The override key is "label." followed by the resource name from LabelMap.resName,
            // the same form setLabel writes; the two must stay in step for overrides to be found.
            String key = "label." + LabelMap.resName(res_id);
            String label = sharedPrefs().getString(key, null);
            // Falls back to the packaged string resource only when no override was stored under
            // the key.
            if (label == null) {
                label = TouchApplication.getInstance().getString(res_id);
            }
            return label;
        } else
            return null;
    }

    // Record a new label into the preferences, for displaying by default
    public static void setLabel(final String resName, final String value) {
        // The key prefix matches the one label() builds, so a value stored here takes precedence
        // over the resource string for that name from then on.
        final String key = "label." + resName;
        sharedPrefs().edit().putString(key, value).commit();

    }

    /**
     * Besides reading the flag, the first call stores an explicit false when the key is absent, so
     * the key exists afterwards even if initPrefs never ran.
     */
    public static boolean debugging() {
        SharedPreferences sp = sharedPrefs();
        if (!sp.contains(PREFS_DEBUGGING)) {
            sp.edit().putBoolean(PREFS_DEBUGGING, false).commit();
        }
        return sp.getBoolean(PREFS_DEBUGGING, false);
    }

    public static String DBId() {
        SharedPreferences prefs = sharedPrefs();
        // A missing key and an empty stored string are handled alike: both lead to a new
        // identifier.
        String dbid = prefs.getString(PREFS_DBID, "");
        if (dbid == null || dbid.length() == 0) {
            // Creates a random UUID string and persists it at once, so later calls return the same
            // value until clearDBId removes it.
            dbid = UUID.randomUUID().toString();
            prefs.edit().putString(PREFS_DBID, dbid).commit();
        }
        return dbid;
    }

    public static void clearDBId() {
        // After removal, the next DBId() call produces a different identifier, not the old one.
        sharedPrefs().edit().remove(PREFS_DBID).commit();
    }

    // User prefs

    public static String userLogin() {
        // Returns DEFAULT_USER_LOGIN, which is null, when no login has been stored.
        return sharedPrefs().getString(PREFS_USER_LOGIN, DEFAULT_USER_LOGIN);
    }

    /**
     * Per the Android SharedPreferences contract, putting a null string removes the key, which
     * also makes hasConnectionConfigScanned false.
     */
    public static void setUserLogin(String login) {
        sharedPrefs().edit().putString(PREFS_USER_LOGIN, login).commit();
    }

    public static String userPassword() {
        return sharedPrefs().getString(PREFS_USER_PASSWORD, null);
    }

    public static void setUserPassword(String password) {
        sharedPrefs().edit().putString(PREFS_USER_PASSWORD, password).commit();
    }

    public static String userSalt() {
        return sharedPrefs().getString(PREFS_USER_SALT, null);
    }

    public static void setUserSalt(String salt) {
        sharedPrefs().edit().putString(PREFS_USER_SALT, salt).commit();
    }

    public static String userCryptMethod() {
        return sharedPrefs().getString(PREFS_USER_CRYPT_METHOD, null);
    }

    public static void setUserCryptMethod(String userCryptMethod) {
        sharedPrefs().edit().putString(PREFS_USER_CRYPT_METHOD, userCryptMethod).commit();
    }

    /**
     * Default false, so the download is treated as not in progress until a setter turns the flag
     * on.
     */
    public static boolean dbDownloadProcess() {
        return sharedPrefs().getBoolean(PREFS_DB_DOWNLOAD_PROCESS, false);
    }

    public static void setDbDownloadProcess(boolean dbDownloadProcess) {
        sharedPrefs().edit().putBoolean(PREFS_DB_DOWNLOAD_PROCESS, dbDownloadProcess).commit();
    }

    /**
     * @return authentication sharedPref as a Boolean (null if not defined)
     */
    public static Boolean authenticationStatus() {
        // Uses contains() first, so the result tells "never set" (null) apart from a stored false.
        SharedPreferences prefs = sharedPrefs();
        if (prefs.contains(PREFS_AUTHENTICATED))
            return Boolean.valueOf(prefs.getBoolean(PREFS_AUTHENTICATED, false));
        else
            return null;
    }

    public static void clearAuthenticationStatus() {
        // Removes the authenticated flag, salt and crypt method in one commit, so
        // authenticationStatus then returns null; login and password are left in place.
        sharedPrefs().edit().remove(PREFS_AUTHENTICATED).remove(PREFS_USER_SALT).remove(PREFS_USER_CRYPT_METHOD)
                .commit();
    }

    /**
     * Unlike authenticationStatus, this folds "never set" into false.
     */
    public static boolean authenticated() {
        return sharedPrefs().getBoolean(PREFS_AUTHENTICATED, false);
    }

    /** set authentication status and display notification if config is completed */
    public static void setAuthenticated(Context context, boolean authenticated) {
        // The flag is committed before the configuration check, so it is stored even when no
        // message is shown.
        sharedPrefs().edit().putBoolean(PREFS_AUTHENTICATED, authenticated).commit();
        // A message is shown only once configuration is complete; before that, the status changes
        // silently.
        if (configCompleted()) {
            if (authenticated)
                NotificationUtils.displayUserMessage(context, label(R.string.authentication_successful));
            else
                NotificationUtils.displayUserMessage(context, label(R.string.authentication_failed));
        }
    }

    public static boolean configAndDatabaseReady() {
        // All three must hold: configuration completed, database downloaded, and no download in
        // progress. For example, a completed config with a downloaded database returns false while
        // PREFS_DB_DOWNLOAD_PROCESS is still true.
        return configCompleted() && databaseDownloaded() && !dbDownloadProcess();
    }

    public static boolean configCompleted() {
        return sharedPrefs().getBoolean(PREFS_CONFIG_COMPLETED, false);
    }

    public static void setConfigCompleted(boolean configCompleted) {
        sharedPrefs().edit().putBoolean(PREFS_CONFIG_COMPLETED, configCompleted).commit();
    }

    public static boolean databaseDownloaded() {
        return sharedPrefs().getBoolean(PREFS_DATABASE_DOWNLOADED, false);
    }

    public static void setDatabaseDownloaded(boolean databaseDownloaded) {
        sharedPrefs().edit().putBoolean(PREFS_DATABASE_DOWNLOADED, databaseDownloaded).commit();
    }

    public static boolean hasConnectionConfigScanned() {
        SharedPreferences prefs = sharedPrefs();
        // Checks only that the three keys exist, not their values, so any stored string, even an
        // empty one, counts as present.
        return (prefs.contains(PREFS_HTTP_SERVER_URL) && prefs.contains(PREFS_SYNC_SERVER_URL) && prefs.contains(PREFS_USER_LOGIN));
    }

    public static String userCode() {
        return sharedPrefs().getString(PREFS_USER_CODE, DEFAULT_USER_CODE);
    }

    /**
     * The parameter is a database handle passed through to the actor lookup; this method does not
     * open or close it.
     */
    public static Actor getUserActor(SQLiteDatabase reade) {
        Actor actor = null;
        String actorId = Prefs.actorId();

        // With no stored actor id, the method returns null without querying the database;
        // otherwise the result is whatever ActorDAO.getActorById returns for that id.
        if (null != actorId) {
            actor = ActorDAO.getActorById(reade, actorId);
        }
        return actor;
    }

    public static void setUserCode(String userCode) {
        sharedPrefs().edit().putString(PREFS_USER_CODE, userCode).commit();
    }

    public static String userDescription() {
        return sharedPrefs().getString(PREFS_USER_DESCRIPTION, DEFAULT_USER_DESCRIPTION);
    }

    public static void setUserDescription(String userDescription) {
        sharedPrefs().edit().putString(PREFS_USER_DESCRIPTION, userDescription).commit();
    }

    public static String actorId() {
        return sharedPrefs().getString(PREFS_ACTOR_ID, DEFAULT_ACTOR_ID);
    }

    public static void setActorId(String actorId) {
        sharedPrefs().edit().putString(PREFS_ACTOR_ID, actorId).commit();
    }

    public static String technicianId() {
        return sharedPrefs().getString(PREFS_TECHNICIAN_ID, DEFAULT_TECHNICIAN_ID);
    }

    public static void setTechnicianId(String technicianId) {
        sharedPrefs().edit().putString(PREFS_TECHNICIAN_ID, technicianId).commit();
    }

    // Server prefs

    /**
     * @return The Http base server URL
     */
    public static String httpServerURL() {
        // Every URL builder below starts from this value, so changing it changes all the derived
        // server addresses at once.
        return sharedPrefs().getString(PREFS_HTTP_SERVER_URL, DEFAULT_HTTP_URL);
    }

    public static void setHttpServerURL(String httpServerURL) {
        sharedPrefs().edit().putString(PREFS_HTTP_SERVER_URL, httpServerURL).commit();
    }

    public static String apkVersionServiceURLForServerV5() {
        // Appends the path with plain string concatenation and no separator handling, so a stored
        // base that ends with a slash yields a double slash before "api".
        return httpServerURL() + "/api/touch/v1/conf/apkVersion";
    }

    public static String syncServerURL() {
        return sharedPrefs().getString(PREFS_SYNC_SERVER_URL, DEFAULT_SYNC_URL);
    }

    public static void setSyncServerURL(String syncServerURL) {
        sharedPrefs().edit().putString(PREFS_SYNC_SERVER_URL, syncServerURL).commit();
    }

    public static boolean autoSyncEnabled() {
        // Defaults to true, so automatic sync stays on until a setter stores false.
        return sharedPrefs().getBoolean(PREFS_AUTO_SYNC_ENABLED, true);
    }

    public static void setAutoSyncEnabled(boolean autoSyncEnabled) {
        sharedPrefs().edit().putBoolean(PREFS_AUTO_SYNC_ENABLED, autoSyncEnabled).commit();
    }

    public static boolean initialAutoSyncEnabled() {
        // Also defaults to true, and is kept under its own key, separate from the regular
        // auto-sync flag.
        return sharedPrefs().getBoolean(PREFS_INITIAL_AUTO_SYNC_ENABLED, true);
    }

    public static void setInitialAutoSyncEnabled(boolean initialAutoSyncEnabled) {
        sharedPrefs().edit().putBoolean(PREFS_INITIAL_AUTO_SYNC_ENABLED, initialAutoSyncEnabled).commit();
    }

    public static long lastSyncTimestamp() {
        // Returns 0 when no sync has been recorded, and callers can treat that as "never synced".
        return sharedPrefs().getLong(PREFS_LAST_SYNC_TIMESTAMP, 0);
    }

    public static void setLastSyncTimestamp(long timestamp) {
        sharedPrefs().edit().putLong(PREFS_LAST_SYNC_TIMESTAMP, timestamp).commit();
    }

    public static boolean mobileDocumentSyncEnabled() {
        // Unlike the other sync flags, this one defaults to false, so document sync stays off
        // until it is enabled.
        return sharedPrefs().getBoolean(PREFS_MOBILE_DOCUMENT_SYNC_ENABLED, false);
    }

    public static void setMobileDocumentSyncEnabled(boolean mobileDocumentSyncEnabled) {
        sharedPrefs().edit().putBoolean(PREFS_MOBILE_DOCUMENT_SYNC_ENABLED, mobileDocumentSyncEnabled).commit();
    }

    // Servers URL

    public static String connectionURL() {
        // Connection, documents, search and update URLs are all built as the stored HTTP base plus
        // a fixed path, read afresh on each call.
        return httpServerURL() + "/touch/connection";
    }

    public static String documentsURL() {
        return httpServerURL() + "/touch/documents";
    }

    public static String searchURL() {
        return httpServerURL() + "/touch/search";
    }

    public static String applicationUpdateURL() {
        return httpServerURL() + "/touch/CARLTouch.apk";
    }

    // Max age of data before purging them

    public static int oldDataMaxAge() {
        // The default is preloaded, so the catch block below can leave it in place when parsing
        // fails.
        int age = DEFAULT_MAX_AGE;
        try {
            // The fallback is the default as a string, so an absent key parses to 7. A stored "14"
            // returns 14; a stored "abc" raises NumberFormatException and 7 is returned.
            String str = sharedPrefs().getString(PREFS_OLD_DATA_MAX_AGE, Integer.toString(DEFAULT_MAX_AGE));
            age = Integer.parseInt(str);
        } catch (NumberFormatException e) {
        }
        return age;
    }

    public static void setOldDataMaxAge(int old_data_max_age) {
        // Writes the number as a string to match the string-based read in oldDataMaxAge.
        sharedPrefs().edit().putString(PREFS_OLD_DATA_MAX_AGE, Integer.toString(old_data_max_age)).commit();
    }

    // Keep alive timeout

    public static long keepAliveTimeout() {
        // Read with getLong, so the key must be stored as a long; setKeepAliveTimeout writes it
        // that way.
        return sharedPrefs().getLong(PREFS_KEEP_ALIVE_TIMEOUT, DEFAULT_KEEP_ALIVE_TIMEOUT);
    }

    public static void setKeepAliveTimeout(long keepAliveTimeout) {
        sharedPrefs().edit().putLong(PREFS_KEEP_ALIVE_TIMEOUT, keepAliveTimeout).commit();
    }

    // GPS location sharing

    public static boolean locationSharingEnabled() {
        // Location sharing and equipment location change both default to false and stay off until
        // a setter stores true.
        return sharedPrefs().getBoolean(PREFS_LOCATION_SHARING_ENABLED, false);
    }

    public static void setLocationSharingEnabled(boolean locationSharingEnabled) {
        sharedPrefs().edit().putBoolean(PREFS_LOCATION_SHARING_ENABLED, locationSharingEnabled).commit();
    }

    public static boolean equipmentLocationChangeAllowed() {
        return sharedPrefs().getBoolean(PREFS_EQPT_LOCATION_CHANGE_ALLOWED, false);
    }

    public static void setEquipmentLocationChangeAllowed(boolean eqptLocationChangeAllowed) {
        sharedPrefs().edit().putBoolean(PREFS_EQPT_LOCATION_CHANGE_ALLOWED, eqptLocationChangeAllowed).commit();
    }

    // Sort order application by user

    public static String taskSortOrder() {
        // Returns the stored order token or DEFAULT_TASK_SORT_ORDER; the token is not checked
        // against any list of allowed orders.
        return sharedPrefs().getString(PREFS_TASK_SORT_ORDER, DEFAULT_TASK_SORT_ORDER);
    }

    public static void setTaskSortOrder(String taskSortOrder) {
        sharedPrefs().edit().putString(PREFS_TASK_SORT_ORDER, taskSortOrder).commit();
    }

    public static String matSortOrder() {
        return sharedPrefs().getString(PREFS_MAT_SORT_ORDER, DEFAULT_MAT_SORT_ORDER);
    }

    public static void setMatSortOrder(String matSortOrder) {
        sharedPrefs().edit().putString(PREFS_MAT_SORT_ORDER, matSortOrder).commit();
    }

    public static String patSortOrder() {
        return sharedPrefs().getString(PREFS_PAT_SORT_ORDER, DEFAULT_PAT_SORT_ORDER);
    }

    public static void setPatSortOrder(String patSortOrder) {
        sharedPrefs().edit().putString(PREFS_PAT_SORT_ORDER, patSortOrder).commit();
    }

    public static String locationBoxSortOrder() {
        return sharedPrefs().getString(PREFS_LOCATIONBOX_SORT_ORDER, DEFAULT_LOCATIONBOX_SORT_ORDER);
    }

    public static void setLocationBoxSortOrder(String locationBoxSortOrder) {
        sharedPrefs().edit().putString(PREFS_LOCATIONBOX_SORT_ORDER, locationBoxSortOrder).commit();
    }

    // Horizon

    public static int horizon() {
        // Returns 0 when no horizon has been stored.
        return sharedPrefs().getInt(PREFS_HORIZON, 0);
    }

    public static void setHorizon(int horizon) {
        sharedPrefs().edit().putInt(PREFS_HORIZON, horizon).commit();
    }

    // default action type code
    public static String defaultActionTypeCode() {
        // Has no default, so it returns null until a default action type code is stored.
        return sharedPrefs().getString(PREFS_DEFAULT_ACTION_TYPE_CODE, null);
    }

    public static void setDefaultActionTypeCode(String defaultActionType) {
        sharedPrefs().edit().putString(PREFS_DEFAULT_ACTION_TYPE_CODE, defaultActionType).commit();
    }

    // Notification sound

    public static String soundURI() {
        // The default is looked up on every call: the system's default notification sound.
        return sharedPrefs().getString(PREFS_SOUND, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString());
    }

    /**
     * Once a URI is stored, the system default is no longer consulted, even if it changes later.
     */
    public static void setSoundURI(String soundURI) {
        sharedPrefs().edit().putString(PREFS_SOUND, soundURI).commit();
    }

    // Sort to reapply on tasks for primary sort

    public static String taskPrimarySortDescription() {
        // Each list keeps a primary sort as a description, an attribute and a descending flag. A
        // description or attribute never stored comes back as an empty string here.
        return sharedPrefs().getString(PREFS_TASK_PRIMARY_SORT_DESCRIPTION, "");
    }

    public static void setTaskPrimarySortDescription(String sortDescription) {
        sharedPrefs().edit().putString(PREFS_TASK_PRIMARY_SORT_DESCRIPTION, sortDescription).commit();
    }

    public static String taskPrimarySortAttribute() {
        return sharedPrefs().getString(PREFS_TASK_PRIMARY_SORT_ATTRIBUTE, "");
    }

    public static void setTaskPrimarySortAttribute(String sortAttribute) {
        sharedPrefs().edit().putString(PREFS_TASK_PRIMARY_SORT_ATTRIBUTE, sortAttribute).commit();
    }

    public static boolean taskPrimarySortOrderDesc() {
        // The descending flag defaults to true, so an unset sort is applied in descending order.
        return sharedPrefs().getBoolean(PREFS_TASK_PRIMARY_SORT_ORDER, true);
    }

    public static void setTaskPrimarySortOrderDesc(boolean sortOrderDesc) {
        sharedPrefs().edit().putBoolean(PREFS_TASK_PRIMARY_SORT_ORDER, sortOrderDesc).commit();
    }

    // Sort to reapply on tasks for seconday sort

    public static String taskSecondarySortDescription() {
        return sharedPrefs().getString(PREFS_TASK_SECONDARY_SORT_DESCRIPTION, "");
    }

    public static void setTaskSecondarySortDescription(String sortDescription) {
        sharedPrefs().edit().putString(PREFS_TASK_SECONDARY_SORT_DESCRIPTION, sortDescription).commit();
    }

    public static String taskSecondarySortAttribute() {
        // Unlike the primary attribute, the secondary attribute defaults to null, so callers must
        // handle null when no secondary sort was chosen.
        return sharedPrefs().getString(PREFS_TASK_SECONDARY_SORT_ATTRIBUTE, null);
    }

    public static void setTaskSecondarySortAttribute(String sortAttribute) {
        sharedPrefs().edit().putString(PREFS_TASK_SECONDARY_SORT_ATTRIBUTE, sortAttribute).commit();
    }

    public static boolean taskSecondarySortOrderDesc() {
        return sharedPrefs().getBoolean(PREFS_TASK_SECONDARY_SORT_ORDER, true);
    }

    public static void setTaskSecondarySortOrderDesc(boolean sortOrderDesc) {
        sharedPrefs().edit().putBoolean(PREFS_TASK_SECONDARY_SORT_ORDER, sortOrderDesc).commit();
    }

    // Sort to reapply on materials for primary sort

    public static String matPrimarySortDescription() {
        return sharedPrefs().getString(PREFS_MAT_PRIMARY_SORT_DESCRIPTION, "");
    }

    public static void setMatPrimarySortDescription(String sortDescription) {
        sharedPrefs().edit().putString(PREFS_MAT_PRIMARY_SORT_DESCRIPTION, sortDescription).commit();
    }

    public static String matPrimarySortAttribute() {
        return sharedPrefs().getString(PREFS_MAT_PRIMARY_SORT_ATTRIBUTE, "");
    }

    public static void setMatPrimarySortAttribute(String sortAttribute) {
        sharedPrefs().edit().putString(PREFS_MAT_PRIMARY_SORT_ATTRIBUTE, sortAttribute).commit();
    }

    public static boolean matPrimarySortOrderDesc() {
        return sharedPrefs().getBoolean(PREFS_MAT_PRIMARY_SORT_ORDER, true);
    }

    public static void setMatPrimarySortOrderDesc(boolean sortOrderDesc) {
        sharedPrefs().edit().putBoolean(PREFS_MAT_PRIMARY_SORT_ORDER, sortOrderDesc).commit();
    }

    // Sort to reapply on materials for secondary sort

    public static String matSecondarySortDescription() {
        return sharedPrefs().getString(PREFS_MAT_SECONDARY_SORT_DESCRIPTION, "");
    }

    public static void setMatSecondarySortDescription(String sortDescription) {
        sharedPrefs().edit().putString(PREFS_MAT_SECONDARY_SORT_DESCRIPTION, sortDescription).commit();
    }

    public static String matSecondarySortAttribute() {
        // As for tasks, the material secondary attribute defaults to null while its description
        // defaults to an empty string.
        return sharedPrefs().getString(PREFS_MAT_SECONDARY_SORT_ATTRIBUTE, null);
    }

    public static void setMatSecondarySortAttribute(String sortAttribute) {
        sharedPrefs().edit().putString(PREFS_MAT_SECONDARY_SORT_ATTRIBUTE, sortAttribute).commit();
    }

    public static boolean matSecondarySortOrderDesc() {
        return sharedPrefs().getBoolean(PREFS_MAT_SECONDARY_SORT_ORDER, true);
    }

    public static void setMatSecondarySortOrderDesc(boolean sortOrderDesc) {
        sharedPrefs().edit().putBoolean(PREFS_MAT_SECONDARY_SORT_ORDER, sortOrderDesc).commit();
    }

    // Display tasks or histo task for materials

    public static boolean matHistoTask() {
        // Defaults to true. The setter's parameter is named sortOrderDesc, but the value stored is
        // this history flag, not a sort direction.
        return sharedPrefs().getBoolean(PREFS_MAT_HISTO_TASK, true);
    }

    public static void setMatHistoTask(boolean sortOrderDesc) {
        sharedPrefs().edit().putBoolean(PREFS_MAT_HISTO_TASK, sortOrderDesc).commit();
    }

    // Sort to reapply on pats for primary sort

    public static String patPrimarySortDescription() {
        return sharedPrefs().getString(PREFS_PAT_PRIMARY_SORT_DESCRIPTION, "");
    }

    public static void setPatPrimarySortDescription(String sortDescription) {
        sharedPrefs().edit().putString(PREFS_PAT_PRIMARY_SORT_DESCRIPTION, sortDescription).commit();
    }

    public static String patPrimarySortAttribute() {
        return sharedPrefs().getString(PREFS_PAT_PRIMARY_SORT_ATTRIBUTE, "");
    }

    public static void setPatPrimarySortAttribute(String sortAttribute) {
        sharedPrefs().edit().putString(PREFS_PAT_PRIMARY_SORT_ATTRIBUTE, sortAttribute).commit();
    }

    public static boolean patPrimarySortOrderDesc() {
        return sharedPrefs().getBoolean(PREFS_PAT_PRIMARY_SORT_ORDER, true);
    }

    public static void setPatPrimarySortOrderDesc(boolean sortOrderDesc) {
        sharedPrefs().edit().putBoolean(PREFS_PAT_PRIMARY_SORT_ORDER, sortOrderDesc).commit();
    }

    // Sort to reapply on pats for secondary sort

    public static String patSecondarySortDescription() {
        return sharedPrefs().getString(PREFS_PAT_SECONDARY_SORT_DESCRIPTION, "");
    }

    public static void setPatSecondarySortDescription(String sortDescription) {
        sharedPrefs().edit().putString(PREFS_PAT_SECONDARY_SORT_DESCRIPTION, sortDescription).commit();
    }

    public static String patSecondarySortAttribute() {
        // Pattern lists follow the same convention: secondary attribute null by default,
        // descending flags true.
        return sharedPrefs().getString(PREFS_PAT_SECONDARY_SORT_ATTRIBUTE, null);
    }

    public static void setPatSecondarySortAttribute(String sortAttribute) {
        sharedPrefs().edit().putString(PREFS_PAT_SECONDARY_SORT_ATTRIBUTE, sortAttribute).commit();
    }

    public static boolean patSecondarySortOrderDesc() {
        return sharedPrefs().getBoolean(PREFS_PAT_SECONDARY_SORT_ORDER, true);
    }

    public static void setPatSecondarySortOrderDesc(boolean sortOrderDesc) {
        sharedPrefs().edit().putBoolean(PREFS_PAT_SECONDARY_SORT_ORDER, sortOrderDesc).commit();
    }

    // Display tasks or histo task for pats

    public static boolean patHistoTask() {
        return sharedPrefs().getBoolean(PREFS_PAT_HISTO_TASK, true);
    }

    public static void setPatHistoTask(boolean sortOrderDesc) {
        sharedPrefs().edit().putBoolean(PREFS_PAT_HISTO_TASK, sortOrderDesc).commit();
    }

    // Sort to reapply on locationBoxs for primary sort

    public static String locationBoxPrimarySortDescription() {
        return sharedPrefs().getString(PREFS_LOCATIONBOX_PRIMARY_SORT_DESCRIPTION, "");
    }

    public static void setLocationBoxPrimarySortDescription(String sortDescription) {
        sharedPrefs().edit().putString(PREFS_LOCATIONBOX_PRIMARY_SORT_DESCRIPTION, sortDescription).commit();
    }

    public static String locationBoxPrimarySortAttribute() {
        return sharedPrefs().getString(PREFS_LOCATIONBOX_PRIMARY_SORT_ATTRIBUTE, "");
    }

    public static void setLocationBoxPrimarySortAttribute(String sortAttribute) {
        sharedPrefs().edit().putString(PREFS_LOCATIONBOX_PRIMARY_SORT_ATTRIBUTE, sortAttribute).commit();
    }

    public static boolean locationBoxPrimarySortOrderDesc() {
        return sharedPrefs().getBoolean(PREFS_LOCATIONBOX_PRIMARY_SORT_ORDER, true);
    }

    public static void setLocationBoxPrimarySortOrderDesc(boolean sortOrderDesc) {
        sharedPrefs().edit().putBoolean(PREFS_LOCATIONBOX_PRIMARY_SORT_ORDER, sortOrderDesc).commit();
    }

    // Sort to reapply on locationBoxs for seconday sort

    public static String locationBoxSecondarySortDescription() {
        return sharedPrefs().getString(PREFS_LOCATIONBOX_SECONDARY_SORT_DESCRIPTION, "");
    }

    public static void setLocationBoxSecondarySortDescription(String sortDescription) {
        sharedPrefs().edit().putString(PREFS_LOCATIONBOX_SECONDARY_SORT_DESCRIPTION, sortDescription).commit();
    }

    public static String locationBoxSecondarySortAttribute() {
        // Location box lists follow the same convention, with a null default for the secondary
        // attribute.
        return sharedPrefs().getString(PREFS_LOCATIONBOX_SECONDARY_SORT_ATTRIBUTE, null);
    }

    public static void setLocationBoxSecondarySortAttribute(String sortAttribute) {
        sharedPrefs().edit().putString(PREFS_LOCATIONBOX_SECONDARY_SORT_ATTRIBUTE, sortAttribute).commit();
    }

    public static boolean locationBoxSecondarySortOrderDesc() {
        return sharedPrefs().getBoolean(PREFS_LOCATIONBOX_SECONDARY_SORT_ORDER, true);
    }

    public static void setLocationBoxSecondarySortOrderDesc(boolean sortOrderDesc) {
        sharedPrefs().edit().putBoolean(PREFS_LOCATIONBOX_SECONDARY_SORT_ORDER, sortOrderDesc).commit();
    }

    // Display tasks or histo task for locationBoxs

    public static boolean locationBoxHistoTask() {
        return sharedPrefs().getBoolean(PREFS_LOCATIONBOX_HISTO_TASK, true);
    }

    public static void setLocationBoxHistoTask(boolean sortOrderDesc) {
        sharedPrefs().edit().putBoolean(PREFS_LOCATIONBOX_HISTO_TASK, sortOrderDesc).commit();
    }

    public static int touchVersionCodeAvailableOnServer() {
        // Returns 0 when the server has not reported any version code.
        return sharedPrefs().getInt(PREFS_TOUCH_VERSION_CODE_AVAILABLE_ON_SERVER, 0);
    }

    public static void setTouchVersionCodeAvailableOnServer(int versionCode) {
        sharedPrefs().edit().putInt(PREFS_TOUCH_VERSION_CODE_AVAILABLE_ON_SERVER, versionCode).commit();
    }

    public static boolean apkUpdateWillRequireDataReset() {
        // Defaults to false; a stored true marks that installing the pending package will require
        // the data to be reset.
        return sharedPrefs().getBoolean(PREFS_APK_UPDATE_REQUIRE_REINIT, false);
    }

    public static void setApkUpdateWillRequireDataReset(boolean reset) {
        sharedPrefs().edit().putBoolean(PREFS_APK_UPDATE_REQUIRE_REINIT, reset).commit();
    }

    public static String touchVersionNameAvailableOnServer() {
        // Returns null until a server version name has been stored.
        return sharedPrefs().getString(PREFS_TOUCH_VERSION_NAME_AVAILABLE_ON_SERVER, null);
    }

    public static void setTouchVersionNameAvailableOnServer(String versionName) {
        sharedPrefs().edit().putString(PREFS_TOUCH_VERSION_NAME_AVAILABLE_ON_SERVER, versionName).commit();
    }

    public static boolean serverVersionUpdatedTo5() {
        return sharedPrefs().getBoolean(PREFS_SERVER_VERSION_UPDATED_TO_5, false);
    }

    public static void setServerVersionUpdatedTo5(boolean serverVersionUpdatedTo5) {
        sharedPrefs().edit().putBoolean(PREFS_SERVER_VERSION_UPDATED_TO_5, serverVersionUpdatedTo5).commit();
    }

    public static long firstInstallTime() {
        // Returns 0 before initPrefs has recorded the first install, the same value initPrefs
        // treats as "not yet recorded".
        return sharedPrefs().getLong(PREFS_FIRST_INSTALL_TIME, 0l);
    }

    public static void setFirstInstallTime(long time) {
        // Overwriting this with 0 makes the next initPrefs call record the current time again.
        sharedPrefs().edit().putLong(PREFS_FIRST_INSTALL_TIME, time).commit();
    }

    public static long lastUpdateTime() {
        return sharedPrefs().getLong(PREFS_LAST_UPDATE_TIME, 0l);
    }

    public static void setLastUpdateTime(long time) {
        // initPrefs also rewrites this value whenever the stored version code no longer matches
        // the running package.
        sharedPrefs().edit().putLong(PREFS_LAST_UPDATE_TIME, time).commit();
    }

    public static String barcodePrefix() {
        // Returns null when no barcode prefix is configured.
        return sharedPrefs().getString(PREFS_BARCODE_PREFIX, null);
    }

    public static void setBarcodePrefix(String barcodePrefix) {
        sharedPrefs().edit().putString(PREFS_BARCODE_PREFIX, barcodePrefix).commit();
    }

    public static boolean taskRefusedAllowed() {
        // Task refusal, consumption and mandatory-process deletion default to true, so each is
        // permitted until a setter stores false.
        return sharedPrefs().getBoolean(PREFS_TASK_REFUSED_ALLOWED, true);
    }

    public static void setTaskRefusedAllowed(boolean taskRefusedAllowed) {
        sharedPrefs().edit().putBoolean(PREFS_TASK_REFUSED_ALLOWED, taskRefusedAllowed).commit();
    }

    public static boolean taskConsumptionAllowed() {
        return sharedPrefs().getBoolean(PREFS_TASK_CONSUMPTION_ALLOWED, true);
    }

    public static void setTaskConsumptionAllowed(boolean taskConsumptionAllowed) {
        sharedPrefs().edit().putBoolean(PREFS_TASK_CONSUMPTION_ALLOWED, taskConsumptionAllowed).commit();
    }

    public static boolean deleteMandatoryProcessAllowed() {
        return sharedPrefs().getBoolean(PREFS_DELETE_MANDATORY_PROCESS_ALLOWED, true);
    }

    public static void setDeleteMandatoryProcessAllowed(boolean deleteMandatoryProcessAllowed) {
        sharedPrefs().edit().putBoolean(PREFS_DELETE_MANDATORY_PROCESS_ALLOWED, deleteMandatoryProcessAllowed).commit();
    }

    public static long newVersionApkTimer() {
        // The default is 4 * 60 * 60000 = 14,400,000, computed in int arithmetic; that is below
        // Integer.MAX_VALUE, so it widens to long without overflow.
        return sharedPrefs().getLong(PREFS_NEW_VERSION_APK_TIMER, 4 * 60 * 60000);
    }

    public static void setNewVersionApkTimer(long newVersionApkTimer) {
        sharedPrefs().edit().putLong(PREFS_NEW_VERSION_APK_TIMER, newVersionApkTimer).commit();
    }

    public static boolean taskPauseReason() {
        // Defaults to false, unlike preparedInventoryPauseReason, which defaults to true.
        return sharedPrefs().getBoolean(PREFS_TASK_PAUSE_REASON, false);
    }

    public static void setTaskPauseReason(boolean taskPauseReason) {
        sharedPrefs().edit().putBoolean(PREFS_TASK_PAUSE_REASON, taskPauseReason).commit();
    }

    public static String stockMovementSortOrder() {
        // Defaults to DEFAULT_STOCK_SORT_ORDER, the same default prepared inventories use.
        return sharedPrefs().getString(PREFS_STOCK_SORT_ORDER, DEFAULT_STOCK_SORT_ORDER);
    }

    public static void setStockMovementSortOrder(String stockMovementSortOrder) {
        sharedPrefs().edit().putString(PREFS_STOCK_SORT_ORDER, stockMovementSortOrder).commit();
    }

    // Sort to reapply on Stock movements for primary sort

    public static String stockMovementPrimarySortDescription() {
        return sharedPrefs().getString(PREFS_STOCK_PRIMARY_SORT_DESCRIPTION, "");
    }

    public static void setStockMovementPrimarySortDescription(String sortDescription) {
        sharedPrefs().edit().putString(PREFS_STOCK_PRIMARY_SORT_DESCRIPTION, sortDescription).commit();
    }

    public static String stockMovementPrimarySortAttribute() {
        return sharedPrefs().getString(PREFS_STOCK_PRIMARY_SORT_ATTRIBUTE, "");
    }

    public static void setStockMovementPrimarySortAttribute(String sortAttribute) {
        sharedPrefs().edit().putString(PREFS_STOCK_PRIMARY_SORT_ATTRIBUTE, sortAttribute).commit();
    }

    public static boolean stockMovementPrimarySortOrderDesc() {
        return sharedPrefs().getBoolean(PREFS_STOCK_PRIMARY_SORT_ORDER, true);
    }

    public static void setStockMovementPrimarySortOrderDesc(boolean sortOrderDesc) {
        sharedPrefs().edit().putBoolean(PREFS_STOCK_PRIMARY_SORT_ORDER, sortOrderDesc).commit();
    }

    // Sort to reapply on stock movements for secondary sort

    public static String stockMovementSecondarySortDescription() {
        return sharedPrefs().getString(PREFS_STOCK_SECONDARY_SORT_DESCRIPTION, "");
    }

    public static void setStockMovementSecondarySortDescription(String sortDescription) {
        sharedPrefs().edit().putString(PREFS_STOCK_SECONDARY_SORT_DESCRIPTION, sortDescription).commit();
    }

    public static String stockMovementSecondarySortAttribute() {
        // The stock-movement secondary attribute defaults to null, in line with the other lists
        // apart from prepared inventory.
        return sharedPrefs().getString(PREFS_STOCK_SECONDARY_SORT_ATTRIBUTE, null);
    }

    public static void setStockMovementSecondarySortAttribute(String sortAttribute) {
        sharedPrefs().edit().putString(PREFS_STOCK_SECONDARY_SORT_ATTRIBUTE, sortAttribute).commit();
    }

    public static boolean stockMovementSecondarySortOrderDesc() {
        return sharedPrefs().getBoolean(PREFS_STOCK_SECONDARY_SORT_ORDER, true);
    }

    public static void setStockMovementSecondarySortOrderDesc(boolean sortOrderDesc) {
        sharedPrefs().edit().putBoolean(PREFS_STOCK_SECONDARY_SORT_ORDER, sortOrderDesc).commit();
    }

    //costCenterEntry privilege
    public static void setCostCenterEntry(Boolean costCenterEntry) {
        // The Boolean parameter is unboxed when passed to putBoolean, so passing null throws a
        // NullPointerException before anything is written; the same holds for every
        // Boolean-parameter setter below.
        sharedPrefs().edit().putBoolean(PREFS_PRIV_COST_CENTER_ENTRY, costCenterEntry).commit();
    }

    public static boolean costCenterEntry() {
        // Every privilege flag defaults to true, so a privilege counts as granted until a false
        // value is stored.
        return sharedPrefs().getBoolean(PREFS_PRIV_COST_CENTER_ENTRY, true);
    }

    //costCenterIssue privilege
    public static void setCostCenterIssue(Boolean costCenterIssue) {
        sharedPrefs().edit().putBoolean(PREFS_PRIV_COST_CENTER_ISSUE, costCenterIssue).commit();
    }

    public static boolean costCenterIssue() {
        return sharedPrefs().getBoolean(PREFS_PRIV_COST_CENTER_ISSUE, true);
    }

    //equipmentIssue privilege
    public static void setEquipmentIssue(Boolean equipmentIssue) {
        sharedPrefs().edit().putBoolean(PREFS_PRIV_EQPT_ISSUE, equipmentIssue).commit();
    }

    public static boolean equipmentIssue() {
        return sharedPrefs().getBoolean(PREFS_PRIV_EQPT_ISSUE, true);
    }

    //equipmentEntry privilege
    public static void setEquipmentEntry(Boolean equipmentEntry) {
        sharedPrefs().edit().putBoolean(PREFS_PRIV_EQPT_ENTRY, equipmentEntry).commit();
    }

    public static boolean equipmentEntry() {
        return sharedPrefs().getBoolean(PREFS_PRIV_EQPT_ENTRY, true);
    }

    //inventoryCreate privilege
    public static void setInventoryCreate(Boolean inventoryCreate) {
        sharedPrefs().edit().putBoolean(PREFS_PRIV_INVENTORY_CREATE, inventoryCreate).commit();
    }

    public static boolean inventoryCreate() {
        return sharedPrefs().getBoolean(PREFS_PRIV_INVENTORY_CREATE, true);
    }

    //locationBoxCreate privilege
    public static void setLocationBoxCreate(Boolean locationBoxCreate) {
        sharedPrefs().edit().putBoolean(PREFS_PRIV_LOCATIONBOX_CREATE, locationBoxCreate).commit();
    }

    public static boolean locationBoxCreate() {
        return sharedPrefs().getBoolean(PREFS_PRIV_LOCATIONBOX_CREATE, true);
    }

    //materialCreate privilege
    public static void setMaterialCreate(Boolean materialCreate) {
        sharedPrefs().edit().putBoolean(PREFS_PRIV_MATERIAL_CREATE, materialCreate).commit();
    }

    public static boolean materialCreate() {
        return sharedPrefs().getBoolean(PREFS_PRIV_MATERIAL_CREATE, true);
    }

    //noCostCenterEntry privilege
    public static void setNoCostCenterEntry(Boolean noCostCenterEntry) {
        sharedPrefs().edit().putBoolean(PREFS_PRIV_NO_COSTCENTER_ENTRY, noCostCenterEntry).commit();
    }

    public static boolean noCostCenterEntry() {
        // These "no cost center" flags also feed into the entry and issue menu checks below.
        return sharedPrefs().getBoolean(PREFS_PRIV_NO_COSTCENTER_ENTRY, true);
    }

    //noCostCenterIssue privilege
    public static void setNoCostCenterIssue(Boolean noCostCenterIssue) {
        sharedPrefs().edit().putBoolean(PREFS_PRIV_NO_COSTCENTER_ISSUE, noCostCenterIssue).commit();
    }

    public static boolean noCostCenterIssue() {
        return sharedPrefs().getBoolean(PREFS_PRIV_NO_COSTCENTER_ISSUE, true);
    }

    //permanentInventory privilege
    public static void setPermanentInventory(Boolean permanentInventory) {
        sharedPrefs().edit().putBoolean(PREFS_PRIV_PERMANENT_INVENTORY, permanentInventory).commit();
    }

    public static boolean permanentInventory() {
        return sharedPrefs().getBoolean(PREFS_PRIV_PERMANENT_INVENTORY, true);
    }

    //taskcreate privilege
    public static void setTaskcreate(Boolean taskcreate) {
        sharedPrefs().edit().putBoolean(PREFS_PRIV_TASK_CREATE, taskcreate).commit();
    }

    public static boolean taskcreate() {
        return sharedPrefs().getBoolean(PREFS_PRIV_TASK_CREATE, true);
    }

    //woEntry privilege
    public static void setWoEntry(Boolean woEntry) {
        sharedPrefs().edit().putBoolean(PREFS_PRIV_WO_ENTRY, woEntry).commit();
    }

    public static boolean woEntry() {
        return sharedPrefs().getBoolean(PREFS_PRIV_WO_ENTRY, true);
    }

    //woIssue privilege
    public static void setWoIssue(Boolean woIssue) {
        sharedPrefs().edit().putBoolean(PREFS_PRIV_WO_ISSUE, woIssue).commit();
    }

    public static boolean woIssue() {
        return sharedPrefs().getBoolean(PREFS_PRIV_WO_ISSUE, true);
    }

    //Entry Menu Access
    public static void setEntryMenuAccess(Boolean entry) {
        sharedPrefs().edit().putBoolean(PREFS_ENTRY_MENU_ACCESS, entry).commit();
    }

    public static boolean entryMenuAccess() {
        // The stored menu flag alone is not enough: at least one of the four entry privileges must
        // also be true.
        boolean menuAccess = sharedPrefs().getBoolean(PREFS_ENTRY_MENU_ACCESS, true);
        boolean privilege = costCenterEntry() || Prefs.woEntry() || Prefs.equipmentEntry() || Prefs.noCostCenterEntry();

        // Example: menu flag true with cost-center, work-order, equipment and no-cost-center entry
        // all false gives false; setting any one privilege to true gives true.
        return menuAccess && privilege;
    }

    //Inventory Menu Access
    public static void setInventoryMenuAcess(Boolean inventory) {
        sharedPrefs().edit().putBoolean(PREFS_INVENTORY_MENU_ACCESS, inventory).commit();
    }

    /**
     * Unlike the entry and issue checks, the inventory menu depends only on its stored flag, with
     * no privilege condition.
     */
    public static boolean inventoryMenuAcess() {
        return sharedPrefs().getBoolean(PREFS_INVENTORY_MENU_ACCESS, true);
    }

    //LocationChange Menu Access
    public static void setLocationChangeMenuAccess(Boolean locationChange) {
        sharedPrefs().edit().putBoolean(PREFS_LOCATION_CHG_MENU_ACCESS, locationChange).commit();
    }

    public static boolean locationChangeMenuAccess() {
        return sharedPrefs().getBoolean(PREFS_LOCATION_CHG_MENU_ACCESS, true);
    }

    //Issue Menu Access
    public static void setIssueMenuAccess(Boolean inventory) {
        // The parameter is named inventory but sets the issue menu flag.
        sharedPrefs().edit().putBoolean(PREFS_ISSUE_MENU_ACCESS, inventory).commit();
    }

    public static boolean issueMenuAccess() {
        boolean menuAccess = sharedPrefs().getBoolean(PREFS_ISSUE_MENU_ACCESS, true);
        // Like entryMenuAccess, requires the stored issue-menu flag and at least one of the four
        // issue privileges.
        boolean priviliege = costCenterIssue() || woIssue() || equipmentIssue() || noCostCenterIssue();

        return menuAccess && priviliege;
    }

    //LocationBox Menu Access
    public static void setLocationBoxMenuAccess(Boolean locationBox) {
        sharedPrefs().edit().putBoolean(PREFS_LOCATION_BOX_MENU_ACCESS, locationBox).commit();
    }

    public static boolean locationBoxMenuAccess() {
        return sharedPrefs().getBoolean(PREFS_LOCATION_BOX_MENU_ACCESS, true);
    }

    //Materiel Menu Access
    public static void setMaterialMenuAccess(Boolean material) {
        sharedPrefs().edit().putBoolean(PREFS_MATERIAL_MENU_ACCESS, material).commit();
    }

    public static boolean materialMenuAccess() {
        return sharedPrefs().getBoolean(PREFS_MATERIAL_MENU_ACCESS, true);
    }

    //Task Menu Access
    public static void setTaskMenuAccess(Boolean task) {
        sharedPrefs().edit().putBoolean(PREFS_TASK_MENU_ACCESS, task).commit();
    }

    public static boolean taskMenuAccess() {
        return sharedPrefs().getBoolean(PREFS_TASK_MENU_ACCESS, true);
    }

    //StockMovement Menu Access

    public static boolean stockMovementMenuAccess() {
        // True if any one of the four stock-movement menus is open. Issue and entry already
        // include their privilege checks, so a true issue-menu flag with every issue privilege
        // false adds nothing here.
        return issueMenuAccess() || entryMenuAccess() || inventoryMenuAcess() || locationChangeMenuAccess();
    }

    //Stock Menu Access
    public static boolean stockMenuAccess() {
        // The stock menu is shown when either stock movements or prepared inventories are
        // reachable.
        return stockMovementMenuAccess() || preparedInventoryMenuAccess();
    }

    //Maintenance Menu Access
    public static boolean maintenanceMenuAccess() {
        // Purely flag-based: any one of task, material or location box menu access is enough.
        return taskMenuAccess() || materialMenuAccess() || locationBoxMenuAccess();
    }

    public static boolean preparedInventoryMenuAccess() {
        return sharedPrefs().getBoolean(PREFS_PREPARED_INVENTORY_MENU_ACCESS, true);
    }

    public static void setPreparedInventoryMenuAccess(Boolean preparedInventory) {
        sharedPrefs().edit().putBoolean(PREFS_PREPARED_INVENTORY_MENU_ACCESS, preparedInventory).commit();
    }

    public static void setPreparedInventorySortOrder(String preparedInventoryDefaultSort) {
        sharedPrefs().edit().putString(PREFS_PREPARED_INVENTORY_SORT_ORDER, preparedInventoryDefaultSort).commit();
    }

    public static String preparedInventorySortOrder() {
        return sharedPrefs().getString(PREFS_PREPARED_INVENTORY_SORT_ORDER, DEFAULT_PREPARED_INVENTORY_SORT_ORDER);
    }

    public static void setPreparedInventoryPrimarySortDescription(String preparedInventoryPrimarySortDescription) {
        sharedPrefs().edit().putString(PREFS_PREPARED_INVENTORY_PRIMARY_SORT_DESCRIPTION,
                preparedInventoryPrimarySortDescription).commit();
    }

    public static String preparedInventoryPrimarySortDescription() {
        return sharedPrefs().getString(PREFS_PREPARED_INVENTORY_PRIMARY_SORT_DESCRIPTION, "");
    }

    public static void setPreparedInventoryPrimarySortAttribute(String preparedInventoryPrimarySortAttribute) {
        sharedPrefs().edit().putString(PREFS_PREPARED_INVENTORY_PRIMARY_SORT_ATTRIBUTE,
                preparedInventoryPrimarySortAttribute).commit();
    }

    public static String preparedInventoryPrimarySortAttribute() {
        return sharedPrefs().getString(PREFS_PREPARED_INVENTORY_PRIMARY_SORT_ATTRIBUTE, "");
    }

    /**
     * This setter takes a Boolean, so a null argument fails on unboxing like the privilege
     * setters.
     */
    public static void setPreparedInventoryPrimarySortOrderDesc(Boolean preparedInventoryPrimarySortOrderDesc) {
        sharedPrefs().edit().putBoolean(PREFS_PREPARED_INVENTORY_PRIMARY_SORT_ORDER,
                preparedInventoryPrimarySortOrderDesc).commit();
    }

    public static boolean preparedInventoryPrimarySortOrderDesc() {
        return sharedPrefs().getBoolean(PREFS_PREPARED_INVENTORY_PRIMARY_SORT_ORDER, true);
    }

    public static void setPreparedInventorySecondarySortDescription(String preparedInventorySecondarySortDescription) {
        sharedPrefs().edit().putString(PREFS_PREPARED_INVENTORY_SECONDARY_SORT_DESCRIPTION,
                preparedInventorySecondarySortDescription).commit();
    }

    public static String preparedInventorySecondarySortDescription() {
        return sharedPrefs().getString(PREFS_PREPARED_INVENTORY_SECONDARY_SORT_DESCRIPTION, "");
    }

    public static void setPreparedInventorySecondarySortAttribute(String preparedInventorySecondarySortAttribute) {
        sharedPrefs().edit().putString(PREFS_PREPARED_INVENTORY_SECONDARY_SORT_ATTRIBUTE,
                preparedInventorySecondarySortAttribute).commit();
    }

    public static String preparedInventorySecondarySortAttribute() {
        // Unlike the other lists, the prepared-inventory secondary attribute defaults to an empty
        // string, not null.
        return sharedPrefs().getString(PREFS_PREPARED_INVENTORY_SECONDARY_SORT_ATTRIBUTE, "");
    }

    public static void setPreparedInventorySecondarySortOrderDesc(Boolean preparedInventorySecondarySortOrderDesc) {
        sharedPrefs().edit().putBoolean(PREFS_PREPARED_INVENTORY_SECONDARY_SORT_ORDER,
                preparedInventorySecondarySortOrderDesc).commit();
    }

    public static boolean preparedInventorySecondarySortOrderDesc() {
        return sharedPrefs().getBoolean(PREFS_PREPARED_INVENTORY_SECONDARY_SORT_ORDER, true);
    }

    public static boolean preparedInventoryRefusedAllowed() {
        return sharedPrefs().getBoolean(PREFS_PREPARED_INVENTORY_REFUSED_ALLOWED, true);
    }

    public static void setPreparedInventoryRefusedAllowed(boolean preparedInventoryRefusedAllowed) {
        sharedPrefs().edit().putBoolean(PREFS_PREPARED_INVENTORY_REFUSED_ALLOWED, preparedInventoryRefusedAllowed)
                .commit();
    }

    public static boolean preparedInventoryHistoTask() {
        return sharedPrefs().getBoolean(PREFS_PREPARED_INVENTORY_HISTO_TASK, true);
    }

    public static void setPreparedInventoryHistoTask(boolean preparedInventoryHistoTask) {
        sharedPrefs().edit().putBoolean(PREFS_PREPARED_INVENTORY_HISTO_TASK, preparedInventoryHistoTask).commit();
    }

    public static boolean preparedInventoryPauseReason() {
        // Defaults to true, the opposite of taskPauseReason's default.
        return sharedPrefs().getBoolean(PREFS_PREPARED_INVENTORY_PAUSE_REASON, true);
    }

    public static void setPreparedInventoryPauseReason(boolean preparedInventoryPauseReason) {
        sharedPrefs().edit().putBoolean(PREFS_PREPARED_INVENTORY_PAUSE_REASON, preparedInventoryPauseReason).commit();
    }

    public static String taskOccupationMode() {
        // Falls back to the name() of the HYBRID constant, so the stored value is expected to
        // match one of the TaskOccupationMode constant names.
        return sharedPrefs().getString(PREFS_TASK_OCCUPATION_MODE, ConfigurationDTO.TaskOccupationMode.HYBRID.name());
    }

    public static void updateLastUpdatePopupDisplay() {
        // Stores the current time in milliseconds from Calendar, the same clock the read side uses
        // for its default.
        sharedPrefs().edit().putLong(PREFS_LAST_UPDATE_POPUP_DISPLAY, Calendar.getInstance().getTimeInMillis())
                .commit();
    }

    public static long lastUpdatePopupDisplay() {
        // When nothing was ever stored, it returns the current time, so a caller measuring the gap
        // from now sees about zero on the first read.
        return sharedPrefs().getLong(PREFS_LAST_UPDATE_POPUP_DISPLAY, Calendar.getInstance().getTimeInMillis());
    }

    public static void setTaskOccupationMode(String value) {
        sharedPrefs().edit().putString(PREFS_TASK_OCCUPATION_MODE, value).commit();
    }

    public static Integer photoWidth() {
        // contains() and the read are two separate sharedPrefs() calls; the fallback of 0 is used
        // only if the key vanishes between them.
        if (sharedPrefs().contains(PREFS_PHOTO_WIDTH))
            return sharedPrefs().getInt(PREFS_PHOTO_WIDTH, 0);
        else
            return null;
    }

    public static void setPhotoWidth(Integer photoWidth) {
        // Passing null removes the key rather than storing a number, so photoWidth() returns null
        // afterwards.
        if (photoWidth == null)
            sharedPrefs().edit().remove(PREFS_PHOTO_WIDTH).commit();
        else
            sharedPrefs().edit().putInt(PREFS_PHOTO_WIDTH, photoWidth).commit();
    }

    public static Long videoMaxSize() {
        // Follows the same pattern as photoWidth, returning a Long only when the key is present.
        if (sharedPrefs().contains(PREFS_VIDEO_MAX_SIZE))
            return sharedPrefs().getLong(PREFS_VIDEO_MAX_SIZE, 0);
        else
            return null;
    }

    public static void setVideoMaxSize(Long videoMaxSize) {
        // A null argument removes the key, so videoMaxSize() goes back to returning null.
        if (videoMaxSize == null)
            sharedPrefs().edit().remove(PREFS_VIDEO_MAX_SIZE).commit();
        else
            sharedPrefs().edit().putLong(PREFS_VIDEO_MAX_SIZE, videoMaxSize).commit();
    }

    static public PackageInfo getPackageInfo(Context context) {
        PackageManager manager = context.getPackageManager();
        PackageInfo pInfo = null;
        try {
            // Flag 0 asks for the basic package fields only, which is enough for versionCode as
            // used in initPrefs.
            pInfo = manager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("CARLTouch", "Unable to get package information about the application!");
            // The checked exception is logged and rethrown unchecked, so callers either get a
            // non-null PackageInfo or an exception, never null.
            throw new RuntimeException(e);
        }
        return pInfo;

    }

}
