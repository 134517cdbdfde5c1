/*
 * Converts a warehouse's code, description, site and locations to and from JSON, extending the
 * fields handled by CARLDTO; the site is nested as one object and the locations as an array, each
 * converted through JSONUtils.
 */
package com.zallevia.touch.dto;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WarehouseDTO extends CARLDTO {

    /**
     * Code
     */
    public String code;

    /**
     * Description
     */
    public String description;


    /**
     * Site
     */
    public ExternalEntityDTO site;


    /**
     * The wildcard type lets a list of any LocationDTO subclass be assigned here, while reading
     * from JSON requests elements of class LocationDTO.
     */
    public List<? extends LocationDTO> locations;


    @Override
    public JSONObject toJSONObject() throws JSONException {
        JSONObject obj = super.toJSONObject();

        obj.put("code", code);
        obj.put("description", description);
        obj.put("site", JSONUtils.toJSONObject(site));
        obj.put("locations", JSONUtils.toJSONArray(locations));

        return obj;
    }

    @Override
    public WarehouseDTO fromJSONObject(JSONObject obj) throws JSONException {
        super.fromJSONObject(obj);

        code = JSONUtils.getString(obj, "code");
        description = JSONUtils.getString(obj, "description");
        site = JSONUtils.getObject(obj, "site", ExternalEntityDTO.class);
        locations = JSONUtils.getArray(obj, "locations", LocationDTO.class);


        return this;
    }
}
