/*
 * Describes a characteristic definition, with its code, description, value type and list, unit,
 * numeric bounds and sizing integers, and maps it to and from org.json alongside the CARLDTO base
 * fields.
 */
package com.zallevia.touch.dto;

import org.json.JSONException;
import org.json.JSONObject;

public class CharactDTO extends CARLDTO {

    public String code;
    public String description;
    public String valueType;
    public String valueList;
    public String unit;
    /**
     * The bounds are nullable Doubles, so an unset bound is left out of the JSON. Precision, scale
     * and length are primitive ints that default to 0 and are always written.
     */
    public Double minValue;
    public Double maxValue;
    public int precision;
    public int scale;
    public int length;

    @Override
    public JSONObject toJSONObject() throws JSONException {
        JSONObject ret = super.toJSONObject();
        ret.put("code", code);
        ret.put("description", description);
        ret.put("valueType", valueType);
        ret.put("valueList", valueList);
        ret.put("unit", unit);
        ret.put("minValue", minValue);
        ret.put("maxValue", maxValue);
        ret.put("precision", precision);
        ret.put("scale", scale);
        ret.put("length", length);
        return ret;
    }

    @Override
    public CharactDTO fromJSONObject(JSONObject json) throws JSONException {
        // Base fields are read first, then each key that toJSONObject writes is read back under
        // the same name.
        super.fromJSONObject(json);
        code = JSONUtils.getString(json, "code");
        description = JSONUtils.getString(json, "description");
        valueType = JSONUtils.getString(json, "valueType");
        valueList = JSONUtils.getString(json, "valueList");
        unit = JSONUtils.getString(json, "unit");
        minValue = JSONUtils.getDouble(json, "minValue");
        maxValue = JSONUtils.getDouble(json, "maxValue");
        precision = JSONUtils.getInteger(json, "precision");
        scale = JSONUtils.getInteger(json, "scale");
        length = JSONUtils.getInteger(json, "length");
        return this;
    }

}
