/*
 * Maps one value-list entry, with its list name, code, description and sort order, to and from a
 * JSONObject, adding these four keys to whatever the CARLDTO base writes and reads.
 */
package com.zallevia.touch.dto;

import org.json.JSONException;
import org.json.JSONObject;

public class ValueListDTO extends CARLDTO {

    public String valueList;
    public String code;
    public String description;
    public int order;

    @Override
    public JSONObject toJSONObject() throws JSONException {
        JSONObject obj = super.toJSONObject();

        obj.put("valueList", valueList);
        obj.put("code", code);
        obj.put("description", description);
        obj.put("order", order);

        return obj;
    }

    @Override
    public ValueListDTO fromJSONObject(JSONObject obj) throws JSONException {
        super.fromJSONObject(obj);

        this.valueList = JSONUtils.getString(obj, "valueList");
        this.code = JSONUtils.getString(obj, "code");
        this.description = JSONUtils.getString(obj, "description");
        this.order = JSONUtils.getInteger(obj, "order");

        // Returns this same instance, so a new object can be filled and used in one chained call.
        return this;
    }
}
