/*
 * Serializes an action record, made of a target object, a JSON details payload and a creation
 * timestamp, to and from org.json objects on top of the fields that CARLDTO handles.
 */
package com.zallevia.touch.dto;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionDTO extends CARLDTO {

    public CARLDTO targetObject;
    public JSONObject details;
    /**
     * Set to the current epoch-millisecond time at construction, so the object keeps the time it
     * was built when the incoming JSON has no readable creationTime.
     */
    public Long creationTime = new Date().getTime();

    @Override
    public JSONObject toJSONObject() throws JSONException {
        JSONObject ret = super.toJSONObject();
        ret.put("targetObject", JSONUtils.toTypedJSONObject(targetObject));
        ret.put("details", details);
        ret.put("creationTime", creationTime);
        return ret;
    }

    @Override
    public ActionDTO fromJSONObject(JSONObject json) throws JSONException {
        super.fromJSONObject(json);
        // Passes null where BatchDTO passes a concrete class, and is paired with toTypedJSONObject
        // on the write side.
        targetObject = JSONUtils.getObject(json, "targetObject", null);
        details = JSONUtils.getJSONObject(json, "details");
        try {
            creationTime = JSONUtils.getLong(json, "creationTime");
        } catch (JSONException ex) {
            // keep the default creation time
        }
        return this;
    }

}
