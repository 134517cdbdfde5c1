/*
 * GET /touch/search of the stand-in server (see StandInServer): the rows of each search type the
 * app sends online, and entityDetail, computed from the stand-in's database. Where the app has a
 * local search on the same tables (SearchResultDAO), it is reused with the same context keys.
 */
package standin.server;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallevia.touch.android.dao.ItemDAO;
import com.zallevia.touch.android.dao.LocationBoxDAO;
import com.zallevia.touch.android.dao.MaterialDAO;
import com.zallevia.touch.android.dao.SearchResultDAO;
import com.zallevia.touch.android.dao.TaskDAO;
import com.zallevia.touch.dto.CARLDTO;
import com.zallevia.touch.dto.CARLHTTP;
import com.zallevia.touch.dto.EntityType;
import com.zallevia.touch.dto.ExternalEntityDTO;
import com.zallevia.touch.dto.JSONUtils;
import com.zallevia.touch.dto.SearchResultDTO;
import com.zallevia.touch.dto.SearchType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Headers;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class StandInSearch {

    /**
     * Rows per answer; the app asks for the next page from the number of rows it shows.
     */
    private static final int PAGE_SIZE = 20;

    private static final String TASK_COLUMNS = "select t.id, t.code, t.description, t.id as taskId, t.code as taskCode,"
            + " t.description as taskDesc, t.taskBegin, t.comment, t.status, lb.id as locationBoxId, lb.code as locationBoxCode,"
            + " lb.description as locationBoxDesc, m.id as materialId, m.code as materialCode, m.description as materialDesc,"
            + " i.id as itemId, i.code as itemCode, i.description as itemDesc from task t"
            + " left join locationBox lb on lb.id_touch = t.locationBoxId left join material m on m.id_touch = t.materialId"
            + " left join item i on i.id_touch = t.itemId where (t.code like ? or t.description like ?)";

    private static final String CONSUMPTION_COLUMNS = "select c.id, i.code, i.description, i.id as itemId, i.code as itemCode,"
            + " i.description as itemDesc, i.unit, i.decimal, c.quantity as consumptionQuantity, c.reserveQuantity as reservedQuantity,"
            + " c.batchNum, w.id as warehouse, w.code as warehouseCode, w.description as warehouseDesc, l.id as locationId,"
            + " l.code as locationCode, l.description as locationDesc, m.id as materialId, m.code as materialCode,"
            + " m.description as materialDesc from consumption c join task t on t.id = c.taskId join item i on i.id_touch = c.itemId"
            + " left join warehouse w on w.id = c.warehouseId left join location l on l.id = c.locationId"
            + " left join material m on m.id_touch = c.materialId where t.code = ? and (i.code like ? or i.description like ?)";

    private final StandInServer server;
    private final SQLiteDatabase db;

    StandInSearch(StandInServer server) {
        this.server = server;
        this.db = server.db;
    }

    /**
     * The answer to a search request: one typed object for entityDetail, else a page of rows.
     */
    String answer(RecordedRequest request) throws JSONException {
        Map<String, String> context = new HashMap<>();
        Headers headers = request.getHeaders();
        String prefix = CARLHTTP.HEADER_SEARCH_CONTEXT + "-";
        for (String name : headers.names()) {
            if (name.regionMatches(true, 0, prefix, 0, prefix.length())) {
                context.put(name.substring(prefix.length()), CARLHTTP.decodedHeaderValue(headers.get(name)));
            }
        }
        String type = StandInServer.header(request, CARLHTTP.HEADER_SEARCH_TYPE);
        if (SearchType.ENTITY_DETAIL.value.equals(type)) {
            CARLDTO entity = entityDetail(EntityType.getEntityType(StandInServer.header(request, CARLHTTP.HEADER_ENTITYTYPE)), context.get("code"));
            return entity == null ? "" : JSONUtils.toTypedJSONObject(entity).toString();
        }
        String keywords = StandInServer.header(request, CARLHTTP.HEADER_SEARCH_KEYWORDS);
        String fromLine = StandInServer.header(request, CARLHTTP.HEADER_SEARCH_FROM_LINE);
        List<JSONObject> rows = rows(SearchType.getSearchType(type), type, keywords == null ? "" : keywords, context);
        int from = Math.min(fromLine == null || fromLine.isEmpty() ? 0 : Integer.parseInt(fromLine), rows.size());
        return new JSONArray(rows.subList(from, Math.min(from + PAGE_SIZE, rows.size()))).toString();
    }

    /**
     * The whole entity of this type and code, as the app stores it, or null. Entity types are
     * named after their tables, but a pattern is an item.
     */
    private CARLDTO entityDetail(EntityType entityType, String code) {
        if (entityType != EntityType.ITEM && entityType != EntityType.PATTERN && entityType != EntityType.MATERIAL
                && entityType != EntityType.LOCATION_BOX && entityType != EntityType.TASK) {
            return null;
        }
        String id = id(entityType == EntityType.PATTERN ? "item" : entityType.value, code);
        if (id == null) {
            return null;
        }
        switch (entityType) {
            case MATERIAL:
                return MaterialDAO.getCompleteMaterial(db, id);
            case LOCATION_BOX:
                return LocationBoxDAO.getCompleteLocationBoxById(db, id);
            case TASK:
                return TaskDAO.getCompleteTask(db, id);
            default:
                return ItemDAO.getCompleteItem(db, id);
        }
    }

    private String id(String table, String code) {
        if (code == null) {
            return null;
        }
        Cursor c = db.rawQuery("select id from " + table + " where code = ?", new String[]{code});
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /**
     * Every row matching the keywords and the context, in the keys the app reads for this type.
     */
    private List<JSONObject> rows(SearchType searchType, String type, String keywords, Map<String, String> context)
            throws JSONException {
        String like = "%" + keywords + "%";
        if (searchType == null) {
            return new ArrayList<>();
        }
        switch (searchType) {
            case ITEM:
                // Within a material's, location's or task's stock movement, the item of that context.
                List<JSONObject> items = dtos(SearchResultDAO.findItems(db, keywords, server.ctx));
                if (context.get("item") != null) {
                    for (JSONObject item : new ArrayList<>(items)) {
                        if (!context.get("item").equals(item.optString("code"))) {
                            items.remove(item);
                        }
                    }
                }
                return items;
            case PATTERN:
                return dtos(SearchResultDAO.findPatterns(db, keywords));
            case MATERIAL:
                return dtos(SearchResultDAO.findMaterials(db, keywords));
            case MATERIALNOTINSTOCK:
                return dtos(SearchResultDAO.findMaterials(db, keywords, true, context.get("item")));
            case LOCATION_BOX:
                return dtos(SearchResultDAO.findLocationBoxes(db, keywords));
            case COST_CENTER:
                return dtos(SearchResultDAO.findCostCenters(db, keywords));
            case ITEM_WITH_WAREHOUSE:
                return dtos(SearchResultDAO.findItemsWithWarehouse(db, keywords, set(context.get("itemCodes")), server.ctx));
            case BATCH:
                // With an item code (consumption mode), that item's stock; else the locations.
                SearchResultDAO.SearchParameters batchParameters = parameters(keywords, context);
                return dtos(context.get("code") != null ? SearchResultDAO.findDetailStockage(db, batchParameters)
                        : SearchResultDAO.findBatchs(db, batchParameters));
            case DETAIL_STOCKAGE:
            case DETAIL_STOCKAGE_WITH_BATCH:
                SearchResultDAO.SearchParameters stockParameters = parameters(keywords, context);
                stockParameters.setWithBatch(searchType == SearchType.DETAIL_STOCKAGE_WITH_BATCH);
                return dtos(SearchResultDAO.findDetailStockage(db, stockParameters));
            case DETAIL_STOCKAGE_WITH_ADD:
                return dtos(SearchResultDAO.findDetailStockageWithoutGroupby(db, parameters(keywords, context)));
            case DETAIL_STOCKAGE_MINI:
                return dtos(SearchResultDAO.findDetailStockageWithoutItemWh(db, parameters(keywords, context)));
            case ACTOR:
                // For a task transfer ("mobility"), only the actors who are technicians.
                return query("select a.id, a.code, a.full_name as description from actor a"
                        + " where (? <> 'true' or a.id in (select actor_id from technician))"
                        + " and (a.code like ? or a.full_name like ?) order by a.code", context.get("mobility"), like, like);
            case HISTO_TASK:
                // The tasks of the equipment whose code is in the context, newest first.
                return query(TASK_COLUMNS + " and ? in (m.code, lb.code, i.code) order by t.taskBegin desc", like, like, context.get("code"));
            case TASK:
                return query(TASK_COLUMNS + " and t.status not in ('completed', 'refused') order by t.code", like, like);
            case CONSUMPTION:
                return query(CONSUMPTION_COLUMNS + " and c.quantity > 0 order by i.code", context.get("task"), like, like);
            case RESERVATION:
                return query(CONSUMPTION_COLUMNS + " and c.reserveQuantity > 0 order by i.code", context.get("task"), like, like);
            case BOXSTOCK:
                return query("select lb.id, lb.code, lb.description, i.id as itemId, i.code as itemCode, i.description as itemDesc"
                        + " from locationBox lb left join item i on i.id_touch = lb.item_id"
                        + " where lb.code like ? or lb.description like ? order by lb.code", like, like);
            case BOX:
            case FAMILY:
                return query("select id, code, description from equipment where type_name = ? and (code like ? or description like ?)"
                        + " order by code", type, like, like);
            default:
                for (ExternalEntityDTO.TypeName typeName : ExternalEntityDTO.TypeName.values()) {
                    if (typeName.type.equals(type)) {
                        return query("select id, code, description from externalEntity where entity_type = ?"
                                + " and (code like ? or description like ?) order by code", type, like, like);
                    }
                }
                // The other types are searched on the device only.
                return new ArrayList<>();
        }
    }

    /**
     * The stock search criteria from the context keys the app's local search reads.
     */
    private static SearchResultDAO.SearchParameters parameters(String keywords, Map<String, String> context) {
        SearchResultDAO.SearchParameters parameters = new SearchResultDAO.SearchParameters(keywords);
        parameters.setCodeItem(context.get("code"));
        parameters.setCodeWarehouse(context.get("codeOriginWarehouse") != null ? context.get("codeOriginWarehouse") : context.get("itemCodeWarehouse"));
        parameters.setCodeLocationToExclude(context.get("codeOriginLocation"));
        parameters.setCodeItemToExclude(context.get("codeItemToExclude"));
        parameters.setForInventorySpontaneous(context.get("spontaneous") != null);
        parameters.setLocations(set(context.get("locationIds")));
        return parameters;
    }

    /**
     * A set sent as its toString(), "[a, b]"; null when absent.
     */
    private static Set<String> set(String value) {
        if (value == null) {
            return null;
        }
        String list = value.substring(1, value.length() - 1);
        return list.isEmpty() ? new HashSet<String>() : new HashSet<>(Arrays.asList(list.split(", ")));
    }

    private static List<JSONObject> dtos(List<? extends SearchResultDTO> results) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (SearchResultDTO result : results) {
            rows.add(result.toJSONObject());
        }
        return rows;
    }

    /**
     * Each row as an object whose keys are the column names; null columns are left out. A context
     * value that was not sent matches no code.
     */
    private List<JSONObject> query(String sql, String... args) throws JSONException {
        for (int i = 0; i < args.length; i++) {
            args[i] = args[i] == null ? "" : args[i];
        }
        List<JSONObject> rows = new ArrayList<>();
        Cursor c = db.rawQuery(sql, args);
        try {
            while (c.moveToNext()) {
                JSONObject row = new JSONObject();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    switch (c.getType(i)) {
                        case Cursor.FIELD_TYPE_INTEGER:
                            row.put(c.getColumnName(i), c.getLong(i));
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            row.put(c.getColumnName(i), c.getDouble(i));
                            break;
                        case Cursor.FIELD_TYPE_STRING:
                            row.put(c.getColumnName(i), c.getString(i));
                            break;
                        default:
                            break;
                    }
                }
                rows.add(row);
            }
        } finally {
            c.close();
        }
        return rows;
    }
}
