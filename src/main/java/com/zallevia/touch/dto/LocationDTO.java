/*
 * Holds a location's warehouse reference, code, description and three Double dimensions, and
 * round-trips them through JSON on top of the base fields handled by CARLDTO.
 */
package com.zallevia.touch.dto;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data Transfer Object for a location
 */

public class LocationDTO extends CARLDTO
{
    //
    // Members
    //

    public String warehouseId;
    public String code;
    public String description;
    public Double width;
    public Double height;
    public Double depth;

    //
    // JSON serialization
    //

    @Override
    public JSONObject toJSONObject() throws JSONException
    {
        JSONObject result = super.toJSONObject();

        // warehouseId is written under the key "warehouse", and fromJSONObject reads it back from
        // that same key.
        result.put("warehouse", warehouseId);
        result.put("code", code);
        result.put("description", description);
        result.put("width", width);
        result.put("height", height);
        result.put("depth", depth);
        return result;
    }

    @Override
    public LocationDTO fromJSONObject(JSONObject json) throws JSONException
    {
        // Base fields are read first; the method then fills this object's own fields and returns
        // this, so calls can be chained.
        super.fromJSONObject(json);

        this.warehouseId = JSONUtils.getString(json, "warehouse");
        this.code = JSONUtils.getString(json, "code");
        this.description = JSONUtils.getString(json, "description");
        this.width = JSONUtils.getDouble(json, "width");
        this.height = JSONUtils.getDouble(json, "height");
        this.depth = JSONUtils.getDouble(json, "depth");

        return this;
    }
}
