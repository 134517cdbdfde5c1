/*
 * Acts as the process-wide Android Application: it installs a crash handler that reports uncaught
 * exceptions, opens the local SQLite database or checks for a replacement at startup, and, once
 * configuration and database are ready, builds an asynchronous count cache and acts on any pending
 * app-update notification. It turns per-entity custom field definitions read from the database
 * into ViewHandler instances, picking each handler class by field type or by block kind. It also
 * holds UI state shared across screens, keyed by entity type and by one of the tab names
 * "tab_in_progress", "tab_conflict" and "tab_historic": per-tab list caches, their refresh flags,
 * header-state maps and counts read from the async cache. Restart and the end of a database
 * download go through a registered download activity and flags kept in Prefs.
 */
package com.zallevia.touch.android;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;

import com.zallevia.touch.android.activity.UpdateAppActivity;
import com.zallevia.touch.android.cache.TouchApplicationCacheEntry;
import com.zallevia.touch.android.cache.TouchApplicationCacheLoader;
import com.zallevia.touch.android.connection.DbDownloadAndReplaceHandler;
import com.zallevia.touch.android.connection.DbReinitHandler;
import com.zallevia.touch.android.dao.ActionDAO;
import com.zallevia.touch.android.dao.CustomDetailDAO;
import com.zallevia.touch.android.dao.ValueListDAO;
import com.zallevia.touch.android.detail.ActorViewHandler;
import com.zallevia.touch.android.detail.BatchListViewHandler;
import com.zallevia.touch.android.detail.BlockDetailViewHandler;
import com.zallevia.touch.android.detail.BlockSynthesisViewHandler;
import com.zallevia.touch.android.detail.BooleanNullableViewHandler;
import com.zallevia.touch.android.detail.BooleanViewHandler;
import com.zallevia.touch.android.detail.CharactListViewHandler;
import com.zallevia.touch.android.detail.CodeViewHandler;
import com.zallevia.touch.android.detail.ConsumptionViewHandler;
import com.zallevia.touch.android.detail.CostCenterViewHandler;
import com.zallevia.touch.android.detail.DateViewHandler;
import com.zallevia.touch.android.detail.DocumentViewHandler;
import com.zallevia.touch.android.detail.DoubleViewHandler;
import com.zallevia.touch.android.detail.EquipmentViewHandler;
import com.zallevia.touch.android.detail.ExternalEntityViewHandler;
import com.zallevia.touch.android.detail.IntegerViewHandler;
import com.zallevia.touch.android.detail.ItemViewHandler;
import com.zallevia.touch.android.detail.LocationBoxViewHandler;
import com.zallevia.touch.android.detail.LongTextViewHandler;
import com.zallevia.touch.android.detail.LongViewHandler;
import com.zallevia.touch.android.detail.MaterialViewHandler;
import com.zallevia.touch.android.detail.MultiWarehousesViewHandler;
import com.zallevia.touch.android.detail.OccupationViewHandler;
import com.zallevia.touch.android.detail.PatternViewHandler;
import com.zallevia.touch.android.detail.PreparedInventoryLinesViewHandler;
import com.zallevia.touch.android.detail.ProcessViewHandler;
import com.zallevia.touch.android.detail.SignatureViewHandler;
import com.zallevia.touch.android.detail.TextViewHandler;
import com.zallevia.touch.android.detail.TimeViewHandler;
import com.zallevia.touch.android.detail.ValueListMultiSelectionnableViewHandler;
import com.zallevia.touch.android.detail.ViewHandler;
import com.zallevia.touch.android.scan.ScanAPIType;
import com.zallevia.touch.android.service.SyncService;
import com.zallevia.touch.android.utils.AsyncCache;
import com.zallevia.touch.android.utils.CacheLoader;
import com.zallevia.touch.android.utils.EntityLruCache;
import com.zallevia.touch.android.utils.LabelUtils;
import com.zallevia.touch.android.utils.LocationBoxLruCache;
import com.zallevia.touch.android.utils.Log;
import com.zallevia.touch.android.utils.MaterialLruCache;
import com.zallevia.touch.android.utils.PreparedInventoryLruCache;
import com.zallevia.touch.android.utils.StockMovementLruCache;
import com.zallevia.touch.android.utils.TaskLruCache;
import com.zallevia.touch.android.utils.TextUtils;
import com.zallevia.touch.android.utils.database.DataBaseHelper;
import com.zallevia.touch.domain.Action;
import com.zallevia.touch.domain.CustomDetail;
import com.zallevia.touch.domain.ValueList;
import com.zallevia.touch.domain.action.ActionUpdateApk;
import com.zallevia.touch.dto.CustomDetailDTO;
import com.zallevia.touch.dto.DTOField;
import com.zallevia.touch.dto.EntityType;
import com.zallevia.touch.dto.FieldType;
import com.zallevia.touch.dto.LogDTO;
import com.zallevia.touch.dto.TaskDTO;
import com.jakewharton.processphoenix.ProcessPhoenix;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TouchApplication extends Application {

    /**
     * Handler that was installed before this class replaced it; the replacement forwards every
     * crash here so the platform's normal crash behaviour still runs after reporting.
     */
    private final Thread.UncaughtExceptionHandler defaultUEH;
    /**
     * Filled with every EntityType as a key mapped to null; EnumMap accepts null values, so each
     * key is present from construction on.
     */
    private EnumMap<EntityType, String> previouslySelectedIdMap;
    /**
     * Lookup from a field's domain type to the ViewHandler class that renders it; built once in
     * the constructor and read by getViewHandlerClass.
     */
    private EnumMap<FieldType, Class<? extends ViewHandler>> map;
    /**
     * Set in onCreate, so getInstance returns null for any caller running before the platform has
     * called onCreate on this object.
     */
    private static TouchApplication instance;
    /**
     * Stays null until initCache runs, which only happens when Prefs reports configuration and
     * database ready; every count getter returns 0 and every refresh method does nothing while it
     * is null.
     */
    private AsyncCache<TouchApplicationCacheEntry, Object> cache = null;
    /**
     * Per-entity "counts are stale" flags. They start true so the first launchRefreshEntityCounts
     * call refreshes every entity; refreshEntityCounts with delayed=true sets them, and
     * launchRefreshEntityCounts clears each one after scheduling its refresh.
     */
    private boolean shouldRefreshTaskCounts = true;
    private boolean shouldRefreshMaterialCounts = true;
    private boolean shouldRefreshLocationBoxCounts = true;
    private boolean shouldRefreshStockMovementCounts = true;
    private boolean shouldRefreshPreparedInventoryCounts = true;
    /**
     * Per-entity custom detail lists; resetListCustomDetail sets all of them back to null, and
     * fillCustomDetailList reads the list from the database whenever the one it is given is null.
     */
    private List<CustomDetail> listCustomTaskDetail;
    private List<CustomDetail> listCustomMaterialDetail;
    private List<CustomDetail> listCustomPatternDetail;
    private List<CustomDetail> listCustomItemDetail;
    private List<CustomDetail> listCustomMaterialFilterDetail;
    private List<CustomDetail> listCustomLocationBoxDetail;
    private List<CustomDetail> listCustomPreparedInventoryDetail;
    /**
     * Lazily built state-name sets; each getter builds its set on first call and hands back that
     * same mutable set afterwards.
     */
    private Set<String> taskInProgressStates;
    private Set<String> taskHistoricStates;
    private Set<String> preparedInventoryInProgressStates;
    private Set<String> preparedInventoryHistoricStates;
    /**
     * Per-entity, per-tab "list cache is stale" flags, all true at start. resetEntityDatas sets
     * them; setEntityTabCache clears the matching one when a fresh cache is stored. Material and
     * location box have no historic flag.
     */
    private boolean shouldRefreshTaskInProgressCache = true;
    private boolean shouldRefreshTaskInConflictCache = true;
    private boolean shouldRefreshTaskHistoricCache = true;
    private boolean shouldRefreshPreparedInventoryInProgressCache = true;
    private boolean shouldRefreshPreparedInventoryInConflictCache = true;
    private boolean shouldRefreshPreparedInventoryHistoricCache = true;
    private boolean shouldRefreshStockMovementInProgressCache = true;
    private boolean shouldRefreshStockMovementInConflictCache = true;
    private boolean shouldRefreshStockMovementHistoricCache = true;
    private boolean shouldRefreshMaterialInProgressCache = true;
    private boolean shouldRefreshMaterialInConflictCache = true;
    private boolean shouldRefreshLocationBoxInProgressCache = true;
    private boolean shouldRefreshLocationBoxInConflictCache = true;
    /**
     * Per-tab list caches, null until setEntityTabCache stores one; material and location box keep
     * only in-progress and conflict caches.
     */
    private TaskLruCache taskInProgressCache;
    private TaskLruCache taskInConflictCache;
    private TaskLruCache taskHistoricCache;
    /**
     * Per-tab header-state maps returned live by getEntityTabPreviousHeadersState, so changes a
     * caller makes to them persist until resetBlocksState clears them.
     */
    private Map<String, Boolean> stockMovementInProgressHeadersState = new HashMap<>();
    private Map<String, Boolean> stockMovementInConflictHeadersState = new HashMap<>();
    private Map<String, Boolean> stockMovementHistoricHeadersState = new HashMap<>();
    private Map<String, Boolean> preparedInventoryInProgressHeadersState = new HashMap<>();
    private Map<String, Boolean> preparedInventoryInConflictHeadersState = new HashMap<>();
    private Map<String, Boolean> preparedInventoryHistoricHeadersState = new HashMap<>();
    private Map<String, Boolean> taskInProgressHeadersState = new HashMap<>();
    private Map<String, Boolean> taskInConflictHeadersState = new HashMap<>();
    private Map<String, Boolean> taskHistoricHeadersState = new HashMap<>();
    private Map<String, Boolean> materialInProgressHeadersState = new HashMap<>();
    private Map<String, Boolean> materialInConflictHeadersState = new HashMap<>();
    private Map<String, Boolean> locationBoxInProgressHeadersState = new HashMap<>();
    private Map<String, Boolean> locationBoxInConflictHeadersState = new HashMap<>();
    private StockMovementLruCache stockMovementInProgressCache;
    private StockMovementLruCache stockMovementInConflictCache;
    private StockMovementLruCache stockMovementHistoricCache;
    private PreparedInventoryLruCache preparedInventoryInProgressCache;
    private PreparedInventoryLruCache preparedInventoryInConflictCache;
    private PreparedInventoryLruCache preparedInventoryHistoricCache;
    private MaterialLruCache materialInProgressCache;
    private MaterialLruCache materialInConflictCache;
    private LocationBoxLruCache locationBoxInProgressCache;
    private LocationBoxLruCache locationBoxInConflictCache;
    /**
     * All value lists keyed by name, loaded in one query on first use by getValueList and dropped
     * by resetValueList.
     */
    private Map<String, List<ValueList>> valueList;
    /**
     * Activity driving a database download; doRestart finishes it, and isConfAndDbLoaded requires
     * it to be registered before a download can end in a restart.
     */
    private Activity dbDownloadActivity;
    private boolean shouldPreventSendingActions;
    private boolean inStockMovementList;
    /**
     * Chosen by initScanAPI in onCreate; stays null if no ScanAPIType reports itself available and
     * nothing calls setScanAPI.
     */
    private ScanAPIType scanAPI;

    /**
     * Runs before onCreate, so only work that needs no Context happens here: the crash handler and
     * the two lookup maps.
     */
    public TouchApplication() {

        // get the default handler
        this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();

        // Setup handler for uncaught exceptions.
        Thread.UncaughtExceptionHandler unCaughtExceptionHandle = new Thread.UncaughtExceptionHandler() {
            // In the database download process the crash is only forwarded; otherwise it is first
            // reported through Log.reportLog at ERROR level, then forwarded so the process still
            // terminates as it normally would.
            @Override
            public void uncaughtException(Thread thread, Throwable ex)
            {
                if(Prefs.dbDownloadProcess()) {
                    defaultUEH.uncaughtException(thread, ex);
                } else {
                    Log.reportLog(LogDTO.LogLevel.ERROR, "CARLTouch", "uncaught exception", ex);
                    defaultUEH.uncaughtException(thread, ex);
                }
            }
        };

        Thread.setDefaultUncaughtExceptionHandler(unCaughtExceptionHandle);
        // Both maps must exist before any ViewHandler creation; building them here means they are
        // ready before onCreate runs.
        initFieldViewHandlerMap();
        initPreviouslySelectedIdMap();
    }

    /**
     * Returns the object set in onCreate; null before then.
     */
    public static TouchApplication getInstance() {
        return instance;
    }

    /**
     * Tries the scan APIs in enum declaration order and keeps the first one that reports itself
     * available for this context. For example, if the first constant is unavailable and the second
     * is available, the second is kept and later ones are not checked.
     */
    private void initScanAPI() {
        for(ScanAPIType currentAPI: ScanAPIType.values()) {
            if(currentAPI.isAvailable(this)) {
                scanAPI = currentAPI;
                break;
            }
        }
    }

    public void setScanAPI(ScanAPIType scanAPI) {
        this.scanAPI = scanAPI;
    }

    /**
     * Each class listed here must have a public constructor taking one CustomDetail, because
     * createViewHandlers finds it with getConstructor; field types not listed map to null, and
     * details of those types get no handler.
     */
    private void initFieldViewHandlerMap() {
        map = new EnumMap<FieldType, Class<? extends ViewHandler>>(FieldType.class);
        map.put(FieldType.DOUBLE, DoubleViewHandler.class);
        map.put(FieldType.STRING, TextViewHandler.class);
        map.put(FieldType.LONG_STRING, LongTextViewHandler.class);
        map.put(FieldType.BOOLEAN, BooleanViewHandler.class);
        map.put(FieldType.LONG, LongViewHandler.class);
        map.put(FieldType.DATE, DateViewHandler.class);
        map.put(FieldType.TIME, TimeViewHandler.class);
        map.put(FieldType.ACTOR, ActorViewHandler.class);
        map.put(FieldType.EQUIPMENT, EquipmentViewHandler.class);
        map.put(FieldType.EXTERNALENTITY, ExternalEntityViewHandler.class);
        map.put(FieldType.LIST_DOCUMENTS, DocumentViewHandler.class);
        map.put(FieldType.LIST_PROCESSES, ProcessViewHandler.class);
        map.put(FieldType.LIST_CHARACTERISTICS, CharactListViewHandler.class);
        map.put(FieldType.ITEM, ItemViewHandler.class);
        map.put(FieldType.PATTERN, PatternViewHandler.class);
        map.put(FieldType.MATERIAL, MaterialViewHandler.class);
        map.put(FieldType.LOCATIONBOX, LocationBoxViewHandler.class);
        map.put(FieldType.INTEGER, IntegerViewHandler.class);
        map.put(FieldType.LIST_CONSUMPTIONS, ConsumptionViewHandler.class);
        map.put(FieldType.CODE, CodeViewHandler.class);
        map.put(FieldType.LIST_BATCHES, BatchListViewHandler.class);
        map.put(FieldType.SIGNATURE, SignatureViewHandler.class);
        map.put(FieldType.COST_CENTER, CostCenterViewHandler.class);
        map.put(FieldType.LIST_PREPAREDINVENTORYLINES, PreparedInventoryLinesViewHandler.class);
        map.put(FieldType.WAREHOUSE, MultiWarehousesViewHandler.class);
        map.put(FieldType.LIST_OCCUPATIONS, OccupationViewHandler.class);
    }

    private EnumMap<FieldType, Class<? extends ViewHandler>> getFieldViewHandlerMap() {
        return map;
    }

    /**
     * Puts every EntityType in as a key with a null value, so the map holds one entry per constant
     * from the start.
     */
    private void initPreviouslySelectedIdMap() {
        previouslySelectedIdMap = new EnumMap<>(EntityType.class);
        for(EntityType entityType : EntityType.values()) {
            previouslySelectedIdMap.put(entityType, null);
        }
    }

    private EnumMap<EntityType, String> getPreviouslySelectedIdMap() {
        return previouslySelectedIdMap;
    }

    /**
     * Order matters: instance is published first, then the database is opened or a replacement is
     * checked, and only when Prefs says configuration and database are both ready are the cache
     * built and the update check run. If not ready, cache stays null and counts read as 0.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;

        Prefs.debugging();

        // In the download process the new database is checked for instead of opening the current
        // one for writing.
        if( Prefs.dbDownloadProcess() ) {
            DataBaseHelper.checkForNewDatabase(this);
        } else {
            DataBaseHelper.getWritableDatabase(this);
        }

        if( Prefs.configAndDatabaseReady() ) {
            initCache();
            startUpdateProcessIfNecessary();
        }

        initScanAPI();
    }

    /**
     * Builds the asynchronous count cache around a TouchApplicationCacheLoader; the two numeric
     * arguments are passed to AsyncCache as given. It then asks for a delayed load of every cache
     * entry, so counts fill in without blocking startup.
     */
    protected void initCache() {
        CacheLoader<TouchApplicationCacheEntry, Object> loader
                = new TouchApplicationCacheLoader(this);
        cache = new AsyncCache<>(loader, 2000l, 30000l);
        cache.refreshDelayed(EnumSet.allOf(TouchApplicationCacheEntry.class));
    }

    /**
     * return true if a pending apk update notification targets the installed
     * version of the apk and requires a device reinit
     */
    public boolean shouldReinitDataBecauseUpdateApkMajor(SQLiteDatabase db, Context context) {
        // Returns true only when all three hold: a pending new-apk notification exists, its
        // "newVersionApk" equals the installed version converted by
        // TextUtils.parseVersionCodeToString, and its "deviceInit" is true. Any exception while
        // reading the details (missing key, null deviceInit being unboxed, unreadable package
        // info) is logged, the notification is deleted and false is returned.
        Action actionUpdateApk = ActionDAO.findNewApkNotifAction(db);
        if( actionUpdateApk != null ) {
            try {
                String newVersionApk = actionUpdateApk.details.getString("newVersionApk");
                Boolean deviceInit = actionUpdateApk.details.getBoolean("deviceInit");
                PackageInfo packageInfo = Prefs.getPackageInfo(context);
                int versionCode = packageInfo.versionCode;
                String currentVersion = TextUtils.parseVersionCodeToString(versionCode);

                // Example: if the installed version converts to the same string as newVersionApk
                // and deviceInit is true, the method returns true; if deviceInit is false, or the
                // versions differ, it falls through to false and the notification stays in the
                // database.
                if( currentVersion.equals(newVersionApk) && deviceInit) {
                    return true;
                }
            } catch (Exception e) {
                Log.e("CARLTouch","Error while deserializing details attribute of "
                        + ActionUpdateApk.class.getName(), e);
                ActionDAO.deleteNewApkNotifAction(db);
            }
        }
        return false;
    }

    /**
     * Finishes the db download activity, if any, and restarts the application.
     */
    public void doRestart(Context ctx) {

        // The download activity is finished before the restart is attempted, and even when the
        // restart then fails.
        if(getDbDownloadActivity() != null) {
            getDbDownloadActivity().finish();
        }
        // Each lookup that can yield null is turned into an IllegalStateException so the single
        // catch below logs it; in that case the restart simply does not happen and the method
        // returns normally.
        try {
            if (ctx == null) {
                throw new IllegalStateException("Context null");
            }
            PackageManager pm= ctx.getPackageManager();
            if (pm == null) {
                throw new IllegalStateException("PM null");
            }
            Intent startActivity = pm.getLaunchIntentForPackage(ctx.getPackageName());
            if (startActivity == null) {
                throw new IllegalStateException("startActivity null");
            }
            // NEW_TASK is needed because the launch can come from a non-activity context;
            // CLEAR_TOP clears activities above the launcher activity in the relaunched task.
            startActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Relaunches the app in a fresh process through the ProcessPhoenix library, with the
            // launcher intent as the first activity.
            ProcessPhoenix.triggerRebirth(ctx, startActivity);
        } catch (Exception ex) {
            Log.e("CARLTouch", "Unable to restart the application", ex);
        }
    }

    /**
     * Linear scan of the entity's displayable custom details; returns the first whose field is
     * non-null and equals dtoField, or null when there is none or the entity type has no list.
     */
    public CustomDetail getCustomDetail(EntityType entityType, DTOField dtoField) {
        List<CustomDetail> customs = getListCustomDetail(entityType);
        if(customs != null) {
            for(CustomDetail detail : customs) {
                if(detail.getField() != null && detail.getField().equals(dtoField)) {
                    return detail;
                }
            }
        }
        return null;
    }

    /**
     * Only seven entity types have custom detail lists; any other type is logged as an error and
     * gives null, which callers that iterate the result must handle.
     */
    private List<CustomDetail> getListCustomDetail(EntityType entityType) {
        List<CustomDetail> res;
        switch(entityType) {
            case TASK:
                res = fillCustomDetailList(entityType, listCustomTaskDetail);
                break;
            case MATERIAL:
                res = fillCustomDetailList(entityType, listCustomMaterialDetail);
                break;
            case ITEM:
                res = fillCustomDetailList(entityType, listCustomItemDetail);
                break;
            case PATTERN:
                res = fillCustomDetailList(entityType, listCustomPatternDetail);
                break;
            case LOCATION_BOX:
                res = fillCustomDetailList(entityType, listCustomLocationBoxDetail);
                break;
            case MATERIAL_FILTER:
                res = fillCustomDetailList(entityType, listCustomMaterialFilterDetail);
                break;
            case PREPAREDINVENTORY:
                res = fillCustomDetailList(entityType, listCustomPreparedInventoryDetail);
                break;
            default:
                Log.e("CARLTouch", "Impossible to get the customDetail for an not defined entityType : " + entityType.getValue());
                res = null;
                break;
        }
        return res;
    }

    /**
     * Returns the passed list when it is non-null; otherwise reads the displayable details for the
     * entity from a readable database and returns that result. The field the caller passed in is
     * not assigned here.
     */
    private List<CustomDetail> fillCustomDetailList(EntityType entityType, List<CustomDetail> customDetailList) {
        if(customDetailList == null) {
            SQLiteDatabase db = DataBaseHelper.getReadableDatabase(this);
            customDetailList = CustomDetailDAO.findCustomsToDisplay(db, entityType);
        }
        return customDetailList;
    }

    /**
     * Wraps the single detail at the given block order in a one-element list, so it goes through
     * the same handler creation as a full block.
     */
    private List<CustomDetail> getSingleCustom(Integer blockOrder, EntityType entityType) {
        SQLiteDatabase db = DataBaseHelper.getReadableDatabase(this);
        List<CustomDetail> res = new ArrayList<>();
        res.add(CustomDetailDAO.getCustomByOrder(db, blockOrder, entityType));
        return res;
    }

    /**
     * Reads the details belonging to the block at blockOrder, filtered for display by entity type
     * and task origin.
     */
    private List<CustomDetail> getListCustomDetail(Integer blockOrder, EntityType entityType, String originOfTask) {
            SQLiteDatabase db = DataBaseHelper.getReadableDatabase(this);
            return CustomDetailDAO.findCustomsFromBlockToDisplay(db, blockOrder, entityType, originOfTask);
    }

    /**
     * Sets every per-entity custom detail list to null so the next lookup reads definitions from
     * the database.
     */
    public void resetListCustomDetail() {
        listCustomTaskDetail = null;
        listCustomMaterialDetail = null;
        listCustomPatternDetail = null;
        listCustomItemDetail = null;
        listCustomMaterialFilterDetail = null;
        listCustomLocationBoxDetail = null;
        listCustomPreparedInventoryDetail = null;
    }

    /**
     * Keeps only details whose displayed condition is exactly CustomDetailDTO.Condition.TRUE, then
     * builds one handler per kept detail in list order.
     */
    public List<ViewHandler> createViewHandlers(EntityType entityType) {
        List<CustomDetail> customDetails = getListCustomDetail(entityType);
        List<CustomDetail> displayedCustomDetails = new ArrayList<>();
        for(CustomDetail customDetail : customDetails) {
            if( customDetail.displayed == CustomDetailDTO.Condition.TRUE ) {
                displayedCustomDetails.add(customDetail);
            }
        }
        return createViewHandlers(displayedCustomDetails);
    }

    /**
     * Unlike the generic variant, each task detail is kept when CustomDetail.isSameOrigin accepts
     * its displayed condition for this task, so which fields appear can differ from one task to
     * another.
     */
    public List<ViewHandler> createViewHandlersForTask(TaskDTO task) {
        List<CustomDetail> customDetails = getListCustomDetail(EntityType.TASK);
        List<CustomDetail> displayedCustomDetails = new ArrayList<>();
        for(CustomDetail customDetail : customDetails) {
            if( CustomDetail.isSameOrigin(customDetail.displayed, task) ) {
                displayedCustomDetails.add(customDetail);
            }
        }
        return createViewHandlers(displayedCustomDetails);
    }

    /**
     * singleElement picks one detail by block order; otherwise the whole block is read, and only
     * that path uses originOfTask.
     */
    public List<ViewHandler> createViewHandlers(Integer blockOrder, boolean singleElement, EntityType entityType, String originOfTask) {
        return createViewHandlers(
                singleElement? getSingleCustom(blockOrder, entityType) :
                        getListCustomDetail(blockOrder, entityType, originOfTask));
    }

    /**
     * Output follows input order. A detail with a field gets the handler class for its domain,
     * built by reflection; a detail without a field becomes a block handler only when its
     * attribute is "block", compared case-insensitively. Details matching neither, and reflective
     * failures, are logged and skipped, so the result can be shorter than the input.
     */
    private List<ViewHandler> createViewHandlers(List<CustomDetail> customsTotreat) {
        List<ViewHandler> list = new ArrayList<>();

        for(CustomDetail customDetail : customsTotreat) {
            if(customDetail.getField() != null) {
                Class<? extends ViewHandler> handlerClass = getViewHandlerClass(customDetail);

                // A null class means the field's domain has no entry in the map and is not a
                // material-filter special case; the detail is dropped without a log entry.
                if(handlerClass!=null) {
                    try {
                        // Needs a public constructor that takes exactly one CustomDetail; any of
                        // the reflective failures below is logged and only that detail is skipped.
                        Constructor<? extends ViewHandler> constructor = handlerClass.getConstructor(CustomDetail.class);
                        ViewHandler viewHandler = constructor.newInstance(customDetail);
                        list.add(viewHandler);
                    } catch (NoSuchMethodException e) {
                        Log.e("CARLTouch", e.getMessage(), e);
                    } catch (IllegalArgumentException e) {
                        Log.e("CARLTouch", e.getMessage(), e);
                    } catch (InstantiationException e) {
                        Log.e("CARLTouch", e.getMessage(), e);
                    } catch (IllegalAccessException e) {
                        Log.e("CARLTouch", e.getMessage(), e);
                    } catch (InvocationTargetException e) {
                        Log.e("CARLTouch", e.getMessage(), e);
                    }
                }
            } else {
                if("block".equalsIgnoreCase(customDetail.attribute)) {
                    ViewHandler viewHandler;
                    // Boolean.TRUE.equals treats a null synthesisBlock as false, so such a block
                    // gets a BlockDetailViewHandler.
                    if(Boolean.TRUE.equals(customDetail.synthesisBlock)) {
                        // Synthesis blocks of prepared inventories whose description contains
                        // LabelUtils.CHARACTER get the prepared-inventory-lines handler; all other
                        // synthesis blocks get the generic synthesis handler.
                        if(isPreparedInventoryLinesBlock(customDetail)) {
                            viewHandler = new PreparedInventoryLinesViewHandler(customDetail);
                        } else {
                            viewHandler = new BlockSynthesisViewHandler(customDetail);
                        }
                    } else {
                        viewHandler = new BlockDetailViewHandler(customDetail);
                    }
                    list.add(viewHandler);
                } else {
                    Log.w("CARLTouch", "Unhandled field: " + customDetail.attribute);
                }
            }
        }

        return list;
    }

    /**
     * All three conditions must hold: isASynthesisBlock is true, the entity is PREPAREDINVENTORY,
     * and synthesisDesc contains LabelUtils.CHARACTER.
     */
    private boolean isPreparedInventoryLinesBlock(CustomDetail customDetail) {
        return customDetail.isASynthesisBlock() && customDetail.entityType == EntityType.PREPAREDINVENTORY
                && customDetail.synthesisDesc.contains(LabelUtils.CHARACTER);
    }

    /**
     * Conditions are checked in order: a material-filter detail with a value list gets
     * multi-selection even when its domain is BOOLEAN, a material-filter BOOLEAN detail without a
     * value list gets the nullable boolean handler, and everything else is looked up by domain,
     * which gives null for unmapped domains.
     */
    private Class<? extends ViewHandler> getViewHandlerClass(CustomDetail customDetail) {
        return customDetail.entityType == EntityType.MATERIAL_FILTER && customDetail.valueList != null ? ValueListMultiSelectionnableViewHandler.class :
                customDetail.entityType == EntityType.MATERIAL_FILTER && FieldType.BOOLEAN.equals(customDetail.getField().getDomain()) ? BooleanNullableViewHandler.class :
                        getFieldViewHandlerMap().get(customDetail.getField().getDomain());
    }

    /**
     * Reads the count entry the cache associates with the entity type and casts it to Long; with
     * no cache yet it returns 0.
     */
    public Long getCount(EntityType entityType) {
        return cache == null ? 0l : (Long)cache.get(TouchApplicationCacheEntry.getCountEntry(entityType));
    }

    /**
     * In-progress task states are "assigned", "unassigned", "started" and "paused"; the set is
     * built on first call and the same set object is returned afterwards.
     */
    public Set<String> getTaskInProgressStates() {
        if (taskInProgressStates == null) {
            taskInProgressStates = new HashSet<>();
            String[] states = {"assigned", "unassigned", "started", "paused"};
            Collections.addAll(taskInProgressStates, states);
        }
        return taskInProgressStates;
    }

    /**
     * Historic task states are "completed" and "refused", built once like the in-progress set.
     */
    public Set<String> getTaskHistoricStates() {
        if (taskHistoricStates == null) {
            taskHistoricStates = new HashSet<>();
            String[] states = {"completed", "refused"};
            Collections.addAll(taskHistoricStates, states);
        }
        return taskHistoricStates;
    }

    /**
     * Same four in-progress states as tasks, but held in a separate set, so changing one set does
     * not affect the other.
     */
    public Set<String> getPreparedInventoryInProgressStates() {
        if (preparedInventoryInProgressStates == null) {
            preparedInventoryInProgressStates = new HashSet<>(
                    Arrays.asList(
                            "assigned",
                            "unassigned",
                            "started",
                            "paused"));
        }

        return preparedInventoryInProgressStates;
    }

    public Set<String> getPreparedInventoryHistoricStates() {
        if (preparedInventoryHistoricStates == null) {
            preparedInventoryHistoricStates= new HashSet<>(
                    Arrays.asList("completed",
                            "refused"));
        }

        return preparedInventoryHistoricStates;
    }

    /**
     * Clears every header-state map of the entity so the next list display starts with no
     * remembered header state; null or other entity types do nothing.
     */
    public void resetBlocksState(EntityType entityType) {
        if (entityType != null) {
            switch(entityType) {
                case TASK:
                    taskInConflictHeadersState.clear();
                    taskInProgressHeadersState.clear();
                    taskHistoricHeadersState.clear();
                    break;
                case MATERIAL:
                    materialInProgressHeadersState.clear();
                    materialInConflictHeadersState.clear();
                    break;
                case LOCATION_BOX:
                    locationBoxInProgressHeadersState.clear();
                    locationBoxInConflictHeadersState.clear();
                    break;
                case PREPAREDINVENTORY:
                    preparedInventoryInProgressHeadersState.clear();
                    preparedInventoryHistoricHeadersState.clear();
                    preparedInventoryInConflictHeadersState.clear();
                    break;
                case STOCKMOVEMENT:
                    stockMovementInProgressHeadersState.clear();
                    stockMovementHistoricHeadersState.clear();
                    stockMovementInConflictHeadersState.clear();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Only marks the entity's counts stale; nothing is loaded until launchRefreshEntityCounts
     * runs.
     */
    public void askForRefreshEntityCounts(EntityType entityType) {
        refreshEntityCounts(entityType, true);
    }

    /**
     * With delayed=true only the stale flag is set and launchRefreshEntityCounts does the work
     * later; with delayed=false the entity's cache entries are refreshed immediately and the flag
     * is left as it is. A null entityType applies to all five entities; other entity types, or a
     * null cache, do nothing.
     */
    public void refreshEntityCounts(EntityType entityType, boolean delayed) {
        if(cache != null) {
            if (entityType != null) {
                switch(entityType) {
                    case TASK:
                        if (delayed) {
                            shouldRefreshTaskCounts = true;
                        } else {
                            cache.refreshNow(TouchApplicationCacheEntry.TASK_ENTRIES);
                        }
                        break;
                    case MATERIAL:
                        if (delayed) {
                            shouldRefreshMaterialCounts = true;
                        } else {
                            cache.refreshNow(TouchApplicationCacheEntry.MATERIAL_ENTRIES);
                        }
                        break;
                    case LOCATION_BOX:
                        if (delayed) {
                            shouldRefreshLocationBoxCounts = true;
                        } else {
                            cache.refreshNow(TouchApplicationCacheEntry.LOCATIONBOX_ENTRIES);
                        }
                        break;
                    case PREPAREDINVENTORY:
                        if (delayed) {
                            shouldRefreshPreparedInventoryCounts = true;
                        } else {
                            cache.refreshNow(TouchApplicationCacheEntry.PREPARED_INVENTORY_ENTRIES);
                        }
                        break;
                    case STOCKMOVEMENT:
                        if (delayed) {
                            shouldRefreshStockMovementCounts = true;
                        } else {
                            cache.refreshNow(TouchApplicationCacheEntry.STOCK_ENTRIES);
                        }
                        break;
                    default:
                        break;
                }
            } else {
                if (delayed) {
                    shouldRefreshTaskCounts = true;
                    shouldRefreshMaterialCounts = true;
                    shouldRefreshLocationBoxCounts = true;
                    shouldRefreshStockMovementCounts = true;
                    shouldRefreshPreparedInventoryCounts = true;
                } else {
                    cache.refreshNow(EnumSet.allOf(TouchApplicationCacheEntry.class));
                }
            }
        }
    }

    /**
     * A null entityType marks all five entities, and a null tab marks every tab of each; the flags
     * are only read later through getShouldRefreshEntityTabCache.
     */
    public void resetEntityDatas(EntityType entityType, String tab) {
        if (entityType == null || EntityType.TASK == entityType) {
            resetTaskDatas(tab);
        }
        if (entityType == null || EntityType.STOCKMOVEMENT == entityType) {
            resetStockMovementDatas(tab);
        }
        if (entityType == null || EntityType.MATERIAL == entityType) {
            resetMaterialDatas(tab);
        }
        if (entityType == null || EntityType.LOCATION_BOX == entityType) {
            resetLocationBoxDatas(tab);
        }
        if (entityType == null || EntityType.PREPAREDINVENTORY == entityType) {
            resetPreparedInventoryData(tab);
        }
    }

    /**
     * Example: tab "tab_conflict" marks only the conflict cache stale; a null tab marks all three;
     * an unknown tab name marks none.
     */
    private void resetTaskDatas(String tab) {
        if (tab == null || "tab_in_progress".equals(tab)) {
            shouldRefreshTaskInProgressCache = true;
        }
        if (tab == null || "tab_conflict".equals(tab)) {
            shouldRefreshTaskInConflictCache = true;
        }
        if (tab == null || "tab_historic".equals(tab)) {
            shouldRefreshTaskHistoricCache = true;
        }
    }

    private void resetStockMovementDatas(String tab) {
        if (tab == null || "tab_in_progress".equals(tab)) {
            shouldRefreshStockMovementInProgressCache = true;
        }
        if (tab == null || "tab_conflict".equals(tab)) {
            shouldRefreshStockMovementInConflictCache = true;
        }
        if (tab == null || "tab_historic".equals(tab)) {
            shouldRefreshStockMovementHistoricCache = true;
        }
    }

    private void resetPreparedInventoryData(String tab) {
        if (tab == null || "tab_in_progress".equals(tab)) {
            shouldRefreshPreparedInventoryInProgressCache = true;
        }
        if (tab == null || "tab_conflict".equals(tab)) {
            shouldRefreshPreparedInventoryInConflictCache = true;
        }
        if (tab == null || "tab_historic".equals(tab)) {
            shouldRefreshPreparedInventoryHistoricCache = true;
        }
    }

    /**
     * Material has no historic tab, so only two flags exist here.
     */
    private void resetMaterialDatas(String tab) {
        if (tab == null || "tab_in_progress".equals(tab)) {
            shouldRefreshMaterialInProgressCache = true;
        }
        if (tab == null || "tab_conflict".equals(tab)) {
            shouldRefreshMaterialInConflictCache = true;
        }
    }

    /**
     * Location box, like material, keeps only in-progress and conflict flags.
     */
    private void resetLocationBoxDatas(String tab) {
        if (tab == null || "tab_in_progress".equals(tab)) {
            shouldRefreshLocationBoxInProgressCache = true;
        }
        if (tab == null || "tab_conflict".equals(tab)) {
            shouldRefreshLocationBoxInConflictCache = true;
        }
    }

    /*
        STORAGE ENTITY TAB CACHE
     */

    public EntityLruCache getEntityTabCache(EntityType entityType, String tab) {
        // Returns the list cache stored for this entity and tab, or null when none has been
        // stored, the tab name is unknown, or the entity has no such tab (material and location
        // box historic).
        EntityLruCache cache = null;
        switch(entityType) {
            case TASK:
                if ("tab_in_progress".equals(tab)) {
                    cache = taskInProgressCache;
                } else if ("tab_conflict".equals(tab)) {
                    cache = taskInConflictCache;
                } else if ("tab_historic".equals(tab)) {
                    cache = taskHistoricCache;
                }
                break;
            case MATERIAL:
                if ("tab_in_progress".equals(tab)) {
                    cache = materialInProgressCache;
                } else if ("tab_conflict".equals(tab)) {
                    cache = materialInConflictCache;
                } else if ("tab_historic".equals(tab)) {
                    ;
                }
                break;
            case LOCATION_BOX:
                if ("tab_in_progress".equals(tab)) {
                    cache = locationBoxInProgressCache;
                } else if ("tab_conflict".equals(tab)) {
                    cache = locationBoxInConflictCache;
                } else if ("tab_historic".equals(tab)) {
                    ;
                }
                break;
            case PREPAREDINVENTORY:
                if ("tab_in_progress".equals(tab)) {
                    cache = preparedInventoryInProgressCache;
                } else if ("tab_conflict".equals(tab)) {
                    cache = preparedInventoryInConflictCache;
                } else if ("tab_historic".equals(tab)) {
                    cache = preparedInventoryHistoricCache;
                }
                break;
            case STOCKMOVEMENT:
                if ("tab_in_progress".equals(tab)) {
                    cache = stockMovementInProgressCache;
                } else if ("tab_conflict".equals(tab)) {
                    cache = stockMovementInConflictCache;
                } else if ("tab_historic".equals(tab)) {
                    cache = stockMovementHistoricCache;
                }
                break;
        }
        return cache;
    }

    /**
     * The stored value is cast to the entity's cache subtype, so passing a cache of another
     * subtype throws ClassCastException. The matching refresh flag is cleared afterwards, marking
     * the stored cache as current.
     */
    public void setEntityTabCache(EntityType entityType, String tab, EntityLruCache cache) {
        switch(entityType) {
            case TASK:
                if ("tab_in_progress".equals(tab)) {
                    taskInProgressCache = (TaskLruCache) cache;
                } else if ("tab_conflict".equals(tab)) {
                    taskInConflictCache = (TaskLruCache) cache;
                } else if ("tab_historic".equals(tab)) {
                    taskHistoricCache = (TaskLruCache) cache;
                }
                break;
            case MATERIAL:
                if ("tab_in_progress".equals(tab)) {
                    materialInProgressCache = (MaterialLruCache) cache;
                } else if ("tab_conflict".equals(tab)) {
                    materialInConflictCache = (MaterialLruCache) cache;
                } else if ("tab_historic".equals(tab)) {
                    ;
                }
                break;
            case LOCATION_BOX:
                if ("tab_in_progress".equals(tab)) {
                    locationBoxInProgressCache = (LocationBoxLruCache) cache;
                } else if ("tab_conflict".equals(tab)) {
                    locationBoxInConflictCache = (LocationBoxLruCache) cache;
                } else if ("tab_historic".equals(tab)) {
                    ;
                }
                break;
            case PREPAREDINVENTORY:
                if ("tab_in_progress".equals(tab)) {
                    preparedInventoryInProgressCache = (PreparedInventoryLruCache) cache;
                } else if ("tab_conflict".equals(tab)) {
                    preparedInventoryInConflictCache = (PreparedInventoryLruCache) cache;
                } else if ("tab_historic".equals(tab)) {
                    preparedInventoryHistoricCache = (PreparedInventoryLruCache) cache;
                }
                break;
            case STOCKMOVEMENT:
                if ("tab_in_progress".equals(tab)) {
                    stockMovementInProgressCache = (StockMovementLruCache) cache;
                } else if ("tab_conflict".equals(tab)) {
                    stockMovementInConflictCache = (StockMovementLruCache) cache;
                } else if ("tab_historic".equals(tab)) {
                    stockMovementHistoricCache = (StockMovementLruCache) cache;
                }
                break;
            default:
                break;
        }
        // Runs after the switch even when nothing was stored (for example a historic tab of
        // material), which is harmless because those combinations have no flag.
        setShouldRefreshEntityTabCache(entityType, tab, false);
    }

    /**
     * Returns false for tabs or entities without a flag, so callers see "no refresh needed" for
     * combinations that do not exist.
     */
    public boolean getShouldRefreshEntityTabCache(EntityType entityType, String tab) {
        boolean shouldRefresh = false;
        switch(entityType) {
            case TASK:
                if ("tab_in_progress".equals(tab)) {
                    shouldRefresh = shouldRefreshTaskInProgressCache;
                } else if ("tab_conflict".equals(tab)) {
                    shouldRefresh = shouldRefreshTaskInConflictCache;
                } else if ("tab_historic".equals(tab)) {
                    shouldRefresh = shouldRefreshTaskHistoricCache;
                }
                break;
            case MATERIAL:
                if ("tab_in_progress".equals(tab)) {
                    shouldRefresh = shouldRefreshMaterialInProgressCache;
                } else if ("tab_conflict".equals(tab)) {
                    shouldRefresh = shouldRefreshMaterialInConflictCache;
                } else if ("tab_historic".equals(tab)) {
                    ;
                }
                break;
            case LOCATION_BOX:
                if ("tab_in_progress".equals(tab)) {
                    shouldRefresh = shouldRefreshLocationBoxInProgressCache;
                } else if ("tab_conflict".equals(tab)) {
                    shouldRefresh = shouldRefreshLocationBoxInConflictCache;
                } else if ("tab_historic".equals(tab)) {
                    ;
                }
                break;
            case PREPAREDINVENTORY:
                if ("tab_in_progress".equals(tab)) {
                    shouldRefresh = shouldRefreshPreparedInventoryInProgressCache;
                } else if ("tab_conflict".equals(tab)) {
                    shouldRefresh = shouldRefreshPreparedInventoryInConflictCache;
                } else if ("tab_historic".equals(tab)) {
                    shouldRefresh = shouldRefreshPreparedInventoryHistoricCache;
                }
                break;
            case STOCKMOVEMENT:
                if ("tab_in_progress".equals(tab)) {
                    shouldRefresh = shouldRefreshStockMovementInProgressCache;
                } else if ("tab_conflict".equals(tab)) {
                    shouldRefresh = shouldRefreshStockMovementInConflictCache;
                } else if ("tab_historic".equals(tab)) {
                    shouldRefresh = shouldRefreshStockMovementHistoricCache;
                }
                break;
            default:
                break;
        }
        return shouldRefresh;
    }

    /**
     * Combinations without a flag, such as material "tab_historic", are ignored.
     */
    public void setShouldRefreshEntityTabCache(EntityType entityType, String tab, boolean shouldRefresh) {
        switch(entityType) {
            case TASK:
                if ("tab_in_progress".equals(tab)) {
                    shouldRefreshTaskInProgressCache = shouldRefresh;
                } else if ("tab_conflict".equals(tab)) {
                    shouldRefreshTaskInConflictCache = shouldRefresh;
                } else if ("tab_historic".equals(tab)) {
                    shouldRefreshTaskHistoricCache = shouldRefresh;
                }
                break;
            case MATERIAL:
                if ("tab_in_progress".equals(tab)) {
                    shouldRefreshMaterialInProgressCache = shouldRefresh;
                } else if ("tab_conflict".equals(tab)) {
                    shouldRefreshMaterialInConflictCache = shouldRefresh;
                } else if ("tab_historic".equals(tab)) {
                    ;
                }
                break;
            case LOCATION_BOX:
                if ("tab_in_progress".equals(tab)) {
                    shouldRefreshLocationBoxInProgressCache = shouldRefresh;
                } else if ("tab_conflict".equals(tab)) {
                    shouldRefreshLocationBoxInConflictCache = shouldRefresh;
                } else if ("tab_historic".equals(tab)) {
                    ;
                }
                break;
            case PREPAREDINVENTORY:
                if ("tab_in_progress".equals(tab)) {
                    shouldRefreshPreparedInventoryInProgressCache = shouldRefresh;
                } else if ("tab_conflict".equals(tab)) {
                    shouldRefreshPreparedInventoryInConflictCache = shouldRefresh;
                } else if ("tab_historic".equals(tab)) {
                    shouldRefreshPreparedInventoryHistoricCache = shouldRefresh;
                }
                break;
            case STOCKMOVEMENT:
                if ("tab_in_progress".equals(tab)) {
                    shouldRefreshStockMovementInProgressCache = shouldRefresh;
                } else if ("tab_conflict".equals(tab)) {
                    shouldRefreshStockMovementInConflictCache = shouldRefresh;
                } else if ("tab_historic".equals(tab)) {
                    shouldRefreshStockMovementHistoricCache = shouldRefresh;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns the live map for a known entity and tab, so caller updates are kept; for any other
     * combination a new empty map is returned and updates to it are lost.
     */
    public Map<String, Boolean> getEntityTabPreviousHeadersState(EntityType entityType, String tab) {
        Map<String, Boolean> headers = new HashMap<>();
        switch(entityType) {
            case TASK:
                if ("tab_in_progress".equals(tab)) {
                    headers = taskInProgressHeadersState;
                } else if ("tab_conflict".equals(tab)) {
                    headers = taskInConflictHeadersState;
                } else if ("tab_historic".equals(tab)) {
                    headers = taskHistoricHeadersState;
                }
                break;
            case MATERIAL:
                if ("tab_in_progress".equals(tab)) {
                    headers = materialInProgressHeadersState;
                } else if ("tab_conflict".equals(tab)) {
                    headers = materialInConflictHeadersState;
                } else if ("tab_historic".equals(tab)) {
                    ;
                }
                break;
            case LOCATION_BOX:
                if ("tab_in_progress".equals(tab)) {
                    headers = locationBoxInProgressHeadersState;
                } else if ("tab_conflict".equals(tab)) {
                    headers = locationBoxInConflictHeadersState;
                } else if ("tab_historic".equals(tab)) {
                    ;
                }
                break;
            case PREPAREDINVENTORY:
                if ("tab_in_progress".equals(tab)) {
                    headers = preparedInventoryInProgressHeadersState;
                } else if ("tab_conflict".equals(tab)) {
                    headers = preparedInventoryInConflictHeadersState;
                } else if ("tab_historic".equals(tab)) {
                    headers = preparedInventoryHistoricHeadersState;
                }
                break;
            case STOCKMOVEMENT:
                if ("tab_in_progress".equals(tab)) {
                    headers = stockMovementInProgressHeadersState;
                } else if ("tab_conflict".equals(tab)) {
                    headers = stockMovementInConflictHeadersState;
                } else if ("tab_historic".equals(tab)) {
                    headers = stockMovementHistoricHeadersState;
                }
                break;
            default:
                break;
        }
        return headers;
    }

    /**
     * Returns 0 for unknown tabs and for the historic tab of material and location box, which keep
     * no historic count.
     */
    public int getEntityTabCount(EntityType entityType, String tab) {
        int count = 0;
        switch(entityType) {
            case TASK:
                if ("tab_in_progress".equals(tab)) {
                    count = getTaskInProgressCount();
                } else if ("tab_conflict".equals(tab)) {
                    count = getTaskInConflictCount();
                } else if ("tab_historic".equals(tab)) {
                    count = getTaskHistoricCount();
                }
                break;
            case MATERIAL:
                if ("tab_in_progress".equals(tab)) {
                    count = getMaterialInProgressCount();
                } else if ("tab_conflict".equals(tab)) {
                    count = getMaterialInConflictCount();
                } else if ("tab_historic".equals(tab)) {
                    count = 0;
                }
                break;
            case LOCATION_BOX:
                if ("tab_in_progress".equals(tab)) {
                    count = getLocationBoxInProgressCount();
                } else if ("tab_conflict".equals(tab)) {
                    count = getLocationBoxInConflictCount();
                } else if ("tab_historic".equals(tab)) {
                    count = 0;
                }
                break;
            case PREPAREDINVENTORY:
                if ("tab_in_progress".equals(tab)) {
                    count = getPreparedInventoryInProgressCount();
                } else if ("tab_conflict".equals(tab)) {
                    count = getPreparedInventoryInConflictCount();
                } else if ("tab_historic".equals(tab)) {
                    count = getPreparedInventoryHistoricCount();
                }
                break;
            case STOCKMOVEMENT:
                if ("tab_in_progress".equals(tab)) {
                    count = getStockMovementInProgressCount();
                } else if ("tab_conflict".equals(tab)) {
                    count = getStockMovementInConflictCount();
                } else if ("tab_historic".equals(tab)) {
                    count = getStockMovementHistoricCount();
                }
                break;
            default:
                break;
        }
        return count;
    }

    /*
        TASK COUNTS
     */

    private int getTaskInProgressCount() {
        // Unboxes the cached Integer; with no cache yet it returns 0.
        return cache == null ? 0 : (Integer)cache.get(TouchApplicationCacheEntry.taskInProgressCount);
    }

    private int getTaskInConflictCount() {
        return cache == null ? 0 : (Integer)cache.get(TouchApplicationCacheEntry.taskInConflictCount);
    }

    private int getTaskHistoricCount() {
        return cache == null ? 0 : (Integer)cache.get(TouchApplicationCacheEntry.taskHistoricCount);
    }

    /*
        PREPARED INVENTORY COUNTS
     */
    private int getPreparedInventoryInProgressCount() {
        // Same pattern as the task counts, reading the prepared-inventory entries.
        return cache == null ? 0 : (Integer)cache.get(TouchApplicationCacheEntry.preparedInventoryInProgressCount);
    }

    private int getPreparedInventoryInConflictCount() {
        return cache == null ? 0 : (Integer)cache.get(TouchApplicationCacheEntry.preparedInventoryInConflictCount);
    }

    private int getPreparedInventoryHistoricCount() {
        return cache == null ? 0 : (Integer)cache.get(TouchApplicationCacheEntry.preparedInventoryHistoricCount);
    }

    /*
        STOCK MOVEMENT COUNTS
     */

    private int getStockMovementInProgressCount() {
        // Same pattern for stock movements, which have all three tabs.
        return cache == null ? 0 : (Integer) cache.get(TouchApplicationCacheEntry.stockMovementInProgressCount);
    }

    private int getStockMovementInConflictCount() {
        return cache == null ? 0 : (Integer) cache.get(TouchApplicationCacheEntry.stockMovementInConflictCount);
    }

    private int getStockMovementHistoricCount() {
        return cache == null ? 0 : (Integer) cache.get(TouchApplicationCacheEntry.stockMovementHistoricCount);
    }

    /*
        MATERIAL COUNTS
     */

    public int getMaterialInProgressCount() {
        // Public unlike the other per-tab count getters; 0 when the cache has not been built.
        return cache == null ? 0 : (Integer)cache.get(TouchApplicationCacheEntry.materialInProgressCount);
    }

    public int getMaterialInConflictCount() {
        return cache == null ? 0 : (Integer)cache.get(TouchApplicationCacheEntry.materialInConflictCount);
    }

    /**
     * Location box counts read the cache the same way as the material counts.
     */
    public int getLocationBoxInProgressCount() {
        return cache == null ? 0 : (Integer)cache.get(TouchApplicationCacheEntry.locationBoxInProgressCount);
    }

    public int getLocationBoxInConflictCount() {
        return cache == null ? 0 : (Integer)cache.get(TouchApplicationCacheEntry.locationBoxInConflictCount);
    }

    /*
        VALUE LIST
     */

    public List<ValueList> getValueList(String valueListName) {
        // Loads every value list in one query on first call and keeps the map; an unknown name
        // gives null, and resetValueList forces a reload on the next call.
        if(valueList == null) {
            SQLiteDatabase db = DataBaseHelper.getReadableDatabase(this);
            valueList = ValueListDAO.findAllValueLists(db);
        }
        return valueList.get(valueListName);
    }

    /**
     * Drops the loaded map so the next getValueList call reads the database again.
     */
    public void resetValueList() {
        valueList = null;
    }

    /**
     * True when some running process shares this app's uid and has foreground importance; false
     * otherwise.
     */
    public boolean isAppForeground() {
        ActivityManager mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = mActivityManager
                .getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo info : runningProcesses) {
            if (info.uid == getApplicationInfo().uid && info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called from onCreate once the app is ready. If the pending notification names a different
     * version, the update screen is launched and the notification is kept; if it names the
     * installed version, a device reinit runs when deviceInit is true and the notification is
     * deleted. Read errors delete it.
     */
    private void startUpdateProcessIfNecessary() {
        SQLiteDatabase db = DataBaseHelper.getWritableDatabase(this);
        Action actionUpdateApk = ActionDAO.findNewApkNotifAction(db);
        if( actionUpdateApk != null ) {
            try {
                String newVersionApk = actionUpdateApk.details.getString("newVersionApk");
                Boolean deviceInit = actionUpdateApk.details.getBoolean("deviceInit");
                PackageInfo packageInfo = Prefs.getPackageInfo(this);
                int versionCode = packageInfo.versionCode;
                String currentVersion = TextUtils.parseVersionCodeToString(versionCode);

                // Example: installed version converts to a string unequal to newVersionApk, so the
                // update activity starts with both extras; NEW_TASK is required because the
                // activity is started from the application context.
                if( !currentVersion.equals(newVersionApk) ) {
                    Intent intent = new Intent(this, UpdateAppActivity.class);
                    intent.putExtra("newVersionApk", newVersionApk);
                    intent.putExtra("deviceInit", deviceInit);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    if( deviceInit ) {
                        // The notification is deleted after the reinit call, so it is acted on
                        // once per matching version.
                        DbReinitHandler.changeUser(false, Prefs.userLogin(), true);
                    }
                    ActionDAO.deleteNewApkNotifAction(db);
                }
            } catch (Exception e) {
                Log.e("CARLTouch","Error while deserializing details attribute of " + ActionUpdateApk.class.getName(), e);
                ActionDAO.deleteNewApkNotifAction(db);
            }
        }
    }

    /**
     * Consumes the stale flags set by refreshEntityCounts: each entity that is marked stale and
     * matches entityType (null matches all) gets an immediate or delayed refresh, and its flag is
     * then cleared. Entities not marked are skipped, so repeated calls without new marks do
     * nothing.
     */
    public void launchRefreshEntityCounts(EntityType entityType, boolean now) {
        if( cache != null ) {
            if (shouldRefreshTaskCounts && (entityType == null || entityType.equals(EntityType.TASK))) {
                if (now) {
                    cache.refreshNow(TouchApplicationCacheEntry.TASK_ENTRIES);
                } else {
                    cache.refreshDelayed(TouchApplicationCacheEntry.TASK_ENTRIES);
                }
                shouldRefreshTaskCounts = false;
            }
            if (shouldRefreshMaterialCounts && (entityType == null || entityType.equals(EntityType.MATERIAL))) {
                if (now) {
                    cache.refreshNow(TouchApplicationCacheEntry.MATERIAL_ENTRIES);
                } else {
                    cache.refreshDelayed(TouchApplicationCacheEntry.MATERIAL_ENTRIES);
                }
                shouldRefreshMaterialCounts = false;
            }
            if (shouldRefreshLocationBoxCounts && (entityType == null || entityType.equals(EntityType.LOCATION_BOX))) {
                if (now) {
                    cache.refreshNow(TouchApplicationCacheEntry.LOCATIONBOX_ENTRIES);
                } else {
                    cache.refreshDelayed(TouchApplicationCacheEntry.LOCATIONBOX_ENTRIES);
                }
                shouldRefreshLocationBoxCounts = false;
            }
            if (shouldRefreshStockMovementCounts && (entityType == null || entityType.equals(EntityType.STOCKMOVEMENT))) {
                if (now) {
                    cache.refreshNow(TouchApplicationCacheEntry.STOCK_ENTRIES);
                } else {
                    cache.refreshDelayed(TouchApplicationCacheEntry.STOCK_ENTRIES);
                }
                shouldRefreshStockMovementCounts = false;
            }
            if (shouldRefreshPreparedInventoryCounts && (entityType == null || entityType.equals(EntityType.PREPAREDINVENTORY))) {
                if (now) {
                    cache.refreshNow(TouchApplicationCacheEntry.PREPARED_INVENTORY_ENTRIES);
                } else {
                    cache.refreshDelayed(TouchApplicationCacheEntry.PREPARED_INVENTORY_ENTRIES);
                }
                shouldRefreshPreparedInventoryCounts = false;
            }
        }
    }

    /**
     * Reads from the database whether the initial data load has been started.
     */
    private boolean isInitDataLoadingStarted() {
        return ActionDAO.isInitDataStarted(DataBaseHelper.getReadableDatabase(this));
    }

    /**
     * True only when the initial load is started and the sync service reports a connected status;
     * a started load while offline gives false.
     */
    public boolean isInitDataLoading() {
        return isInitDataLoadingStarted() && SyncService.getConnectionStatus() ==SyncService.STATUS_CONNECTED;
    }

    /**
     * The database status is written before listeners are notified, so any listener reading it
     * sees the new value.
     */
    public void setInitDataloadingStarted(SQLiteDatabase db, Action action) {
        ActionDAO.updateInitDataLoadingStatus(db, action);
        SyncService.notifyListenersInitDataStatusChanged();
    }

    /**
     * Only one download activity is held; registering another replaces the previous one.
     */
    public void registerDbDownloadActivity(Activity activity) {
        this.dbDownloadActivity = activity;
    }

    public void unregisterDbDownloadActivity() {
        this.dbDownloadActivity = null;
    }

    public Activity getDbDownloadActivity() {
        return this.dbDownloadActivity;
    }

    /**
     * Does not record the configuration flag itself; it only checks whether the download can now
     * finish, and restarts the app if the activity is registered and both Prefs flags are set.
     */
    public void setConfigurationLoaded() {

        if(isConfAndDbLoaded()) {
            DbDownloadAndReplaceHandler.endProcessAndRestart(getApplicationContext());
        }
    }

    /**
     * The downloaded flag is written first so the check below can see it; whichever of this method
     * and setConfigurationLoaded completes the conditions triggers the end of the process and the
     * restart.
     */
    public void setDatabaseLoaded() {
        Prefs.setDatabaseDownloaded(true);

        if(isConfAndDbLoaded()) {
            DbDownloadAndReplaceHandler.endProcessAndRestart(getApplicationContext());
        }
    }

    /**
     * All three must hold: a registered download activity, configuration completed and database
     * downloaded, as recorded in Prefs.
     */
    private boolean isConfAndDbLoaded() {
        return getDbDownloadActivity() != null && Prefs.configCompleted() && Prefs.databaseDownloaded();
    }

    /**
     * Flag held in memory only, so it starts false in each new process.
     */
    public boolean isShouldPreventSendingActions() {
        return shouldPreventSendingActions;
    }

    public void setShouldPreventSendingActions(boolean shouldPreventSendingActions) {
        this.shouldPreventSendingActions = shouldPreventSendingActions;
    }

    /**
     * In-memory flag set by callers to mark that the stock movement list is showing; false in each
     * new process.
     */
    public void setInStockMovementList(boolean inStockMovementList) {
        this.inStockMovementList = inStockMovementList;
    }

    public boolean isInStockMovementList() {
        return inStockMovementList;
    }

    /**
     * May be null when no scan API was found available at startup and none was set.
     */
    public ScanAPIType getScanAPI() {
        return scanAPI;
    }
}
