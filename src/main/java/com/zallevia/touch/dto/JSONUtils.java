/*
 * Provides the null-aware helpers that each DTO's toJSONObject and fromJSONObject lean on for
 * reading and writing org.json values. The get helpers treat a missing key and JSON null alike and
 * return null, and the to helpers map null to null so that put drops the key. Nested CARLDTO
 * objects are rebuilt by name: toTypeName reduces a class to a short name, and fromTypeName turns
 * that name into a class in the domain package. fromJSONObject then instantiates that class
 * through its no-argument constructor and lets it fill itself. When no class is given, the name
 * must come from a class key, which only the toTyped methods write.
 */
package com.zallevia.touch.dto;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {

    /**
     * isNull is true both for an absent key and for JSONObject.NULL, so either gives null. Any
     * other value goes to the matching org.json getter, which throws JSONException if it cannot
     * convert it.
     */
    public static Boolean getBoolean(JSONObject parent, String key) throws JSONException {
        return parent.isNull(key) ? null : parent.getBoolean(key);
    }

    public static Integer getInteger(JSONObject parent, String key) throws JSONException {
        return parent.isNull(key) ? null : parent.getInt(key);
    }

    public static Long getLong(JSONObject parent, String key) throws JSONException {
        return parent.isNull(key) ? null : parent.getLong(key);
    }

    public static Double getDouble(JSONObject parent, String key) throws JSONException {
        return parent.isNull(key) ? null : parent.getDouble(key);
    }

    public static String getString(JSONObject parent, String key) throws JSONException {
        return parent.isNull(key) ? null : parent.getString(key);
    }

    public static JSONObject getJSONObject(JSONObject parent, String key) throws JSONException {
        return parent.isNull(key) ? null : parent.getJSONObject(key);
    }

    /**
     * The declared type, not the payload, picks the class: getObject(jo, "item", ItemDTO.class)
     * resolves the short name Item.
     */
    public static <T extends CARLDTO> T getObject(JSONObject parent, String key, Class<T> type) throws JSONException {
        return parent.isNull(key) ? null : JSONUtils.<T>fromJSONObject(parent.getJSONObject(key), type);
    }

    /**
     * A missing or null key gives null, while an empty JSON array gives an empty list.
     */
    public static <T extends CARLDTO> List<T> getArray(JSONObject parent, String key, Class<T> type) throws JSONException {
        return parent.isNull(key) ? null : JSONUtils.<T>fromJSONArray(parent.getJSONArray(key), type);
    }

    public static List<String> getStringArray(JSONObject parent, String key) throws JSONException {
        return parent.isNull(key) ? null : fromStringJSONArray(parent.getJSONArray(key));
    }

    /**
     * The string is handed to the enum's own lookup, and what comes back for an unknown string is
     * decided there.
     */
    public static CustomDetailDTO.Condition getCondition(JSONObject parent, String key) throws JSONException {
        return parent.isNull(key) ? null : CustomDetailDTO.Condition.getCondition(getString(parent, key));
    }

    public static EntityType getEntityType(JSONObject parent, String key) throws JSONException {
        return parent.isNull(key) ? null : EntityType.getEntityType(getString(parent, key));
    }

    public static LogDTO.LogLevel getLogLevel(JSONObject parent, String key) throws JSONException {
        return parent.isNull(key) ? null : LogDTO.LogLevel.getLogLevel(getString(parent, key));
    }

    /**
     * These three write enums back as the string from getValue, the reverse of the readers above,
     * with null passing straight through.
     */
    public static String getLogLevelValue(LogDTO.LogLevel logLevel) throws JSONException {
        return logLevel == null ? null : logLevel.getValue();
    }

    public static String getEntityTypeValue(EntityType entityType) throws JSONException {
        return entityType == null ? null : entityType.getValue();
    }

    public static String getConditionValue(CustomDetailDTO.Condition condition) throws JSONException {
        return condition == null ? null : condition.getValue();
    }

    public static JSONObject toJSONObject(CARLDTO object) throws JSONException {
        return object == null ? null : object.toJSONObject();
    }

    /**
     * The class key is added after the DTO has written its own keys, with the value from
     * toTypeName, so fromJSONObject(jo) can later rebuild the object without a class argument.
     */
    public static JSONObject toTypedJSONObject(CARLDTO object) throws JSONException {
        JSONObject jo;
        if (object == null) {
            jo = null;
        } else {
            jo = object.toJSONObject();
            String type = toTypeName(object.getClass());
            jo.put("class", type);
        }
        return jo;
    }

    /**
     * With no type given, jo must hold a class key, otherwise getString throws JSONException.
     */
    public static CARLDTO fromJSONObject(JSONObject jo) throws JSONException {
        return fromJSONObject(jo, (String) null);
    }

    @SuppressWarnings("unchecked")
    public static <T extends CARLDTO> T fromJSONObject(JSONObject jo, Class<T> type) throws JSONException {
        if (jo == null) {
            return null;
        }
        String typeName = null;
        // A null type falls through to reading the class key, which fromJSONArray(array) relies
        // on.
        if (type != null) {
            typeName = toTypeName(type);
        }
        // The cast to T is unchecked, so a class key naming some other type only fails at the
        // caller's assignment, with ClassCastException.
        return (T) fromJSONObject(jo, typeName);
    }

    public static CARLDTO fromJSONObject(JSONObject jo, String typeName) throws JSONException {
        if (jo == null) {
            return null;
        }
        String className;
        if (typeName == null) {
            className = jo.getString("class");
        } else {
            className = typeName;
        }
        // Every failure inside is rethrown as an unchecked RuntimeException naming the class. This
        // covers the class lookup, the cast to CARLDTO and a JSONException from the object's own
        // fromJSONObject.
        try {
            Class<?> type = fromTypeName(className);
            // newInstance needs an accessible no-argument constructor on the resolved class.
            CARLDTO object = (CARLDTO) type.newInstance();
            object.fromJSONObject(jo);
            return object;
        } catch (Exception exc) {
            throw new RuntimeException("unable to instanciate object from type: " + className, exc);
        }
    }

    /**
     * Null elements are skipped, so the array can be shorter than the list. Elements carry no
     * class key, so reading them back needs the element class.
     */
    public static JSONArray toJSONArray(List<? extends CARLDTO> objects) throws JSONException {
        JSONArray jsonArray;
        if (objects == null) {
            jsonArray = null;
        } else {
            jsonArray = new JSONArray();
            for (CARLDTO object : objects) {
                if (object != null) {
                    JSONObject jo = object.toJSONObject();
                    jsonArray.put(jo);
                }
            }
        }
        return jsonArray;
    }

    /**
     * Same as the List version, but for an array of DTOs.
     */
    public static <T extends CARLDTO> JSONArray toJSONArray(T[] objects) throws JSONException {
        JSONArray jsonArray;
        if (objects == null) {
            jsonArray = null;
        } else {
            jsonArray = new JSONArray();
            for (CARLDTO object : objects) {
                if (object != null) {
                    JSONObject jo = object.toJSONObject();
                    jsonArray.put(jo);
                }
            }
        }
        return jsonArray;
    }

    public static JSONArray toStringJSONArray(List<String> objects) throws JSONException {
        JSONArray jsonArray;
        if (objects == null) {
            jsonArray = null;
        } else {
            jsonArray = new JSONArray();
            for (String object : objects) {
                if (object != null) {
                    jsonArray.put(object);
                }
            }
        }
        return jsonArray;
    }

    /**
     * Pairs with fromJSONArray(array): each element gets a class key, so a list mixing subclasses
     * can be read back without naming a type.
     */
    public static JSONArray toTypedJSONArray(List<? extends CARLDTO> objects) throws JSONException {
        JSONArray jsonArray;
        if (objects == null) {
            jsonArray = null;
        } else {
            jsonArray = new JSONArray();
            for (CARLDTO object : objects) {
                if (object != null) {
                    JSONObject jo = toTypedJSONObject(object);
                    jsonArray.put(jo);
                }
            }
        }
        return jsonArray;
    }

    public static <T extends CARLDTO> List<T> fromJSONArray(JSONArray array) throws JSONException {
        return fromJSONArray(array, null);
    }

    /**
     * JSON null entries are skipped, so index i in the array need not match index i in the list.
     * An entry that is not an object makes getJSONObject throw JSONException.
     */
    public static <T extends CARLDTO> List<T> fromJSONArray(JSONArray array, Class<T> type) throws JSONException {
        List<T> result;
        if (array == null) {
            result = null;
        } else {
            // The capacity is only a size hint; skipped nulls leave the list shorter.
            result = new ArrayList<T>(array.length());
            for (int i = 0; i < array.length(); i++) {
                if (!array.isNull(i)) {
                    JSONObject jo = array.getJSONObject(i);
                    T object = JSONUtils.<T>fromJSONObject(jo, type);
                    result.add(object);
                }
            }
        }
        return result;
    }

    public static <T extends CARLDTO> Object[] fromJSONArrayToArray(JSONArray array, Class<T> type) throws JSONException {
        // The result is Object[], not T[], because List.toArray() without an argument returns
        // Object[].
        return fromJSONArray(array, type).toArray();
    }

    public static List<String> fromStringJSONArray(JSONArray array) throws JSONException {
        List<String> result;
        if (array == null) {
            result = null;
        } else {
            result = new ArrayList<String>(array.length());
            for (int i = 0; i < array.length(); i++) {
                if (!array.isNull(i)) {
                    // A non-null element that is not a JSON string, such as a number, fails this
                    // cast with ClassCastException instead of JSONException.
                    String s = (String) array.get(i);
                    result.add(s);
                }
            }
        }
        return result;
    }

    public static String toTypeName(Class<?> type) {
        // Worked example: ItemWarehouseDTO becomes ItemWarehouse, and ActionDTO becomes Action
        // with no prefix. A subclass of ActionDTO named CloseDTO would become action.Close.
        String typeName = type.getSimpleName();
        if (typeName.endsWith("DTO")) {
            // remove the DTO suffix (last 3 characters)
            typeName = typeName.substring(0, typeName.length() - 3);
        }
        if (ActionDTO.class.isAssignableFrom(type) && !typeName.equals("Action")) {
            // subclasses of ActionDTO get the "action." prefix
            typeName = "action." + typeName;
        }
        return typeName;
    }

    public static Class<?> fromTypeName(String className) {
        // Names resolve in the domain package, not this one. "ItemWarehouse" becomes
        // com.zallevia.touch.domain.ItemWarehouse, and a prefixed "action.X" maps into the subpackage
        // com.zallevia.touch.domain.action.
        final String typeName = "com.zallevia.touch.domain." + className;
        try {
            // throws exc if type name not found
            return Class.forName(typeName);
        } catch (Exception exc) {
            // The lookup failure is kept as the cause of the unchecked exception.
            throw new RuntimeException("unable to find class: " + typeName, exc);
        }
    }
}
