/*
 * Holds one occupation record (hour type, duration, date, comment, technician and task references)
 * and converts it to and from an org.json object. Each method hands off to the base class first
 * and then handles its own seven keys, which carry the same names as the fields, so the two
 * methods must keep their key strings identical for a round trip to work.
 */
package com.zallevia.touch.dto;

import org.json.JSONException;
import org.json.JSONObject;

public class OccupationDTO extends CARLDTO {

    public HourTypeDTO hourType;

    public Double duration;

    public Long occupationDate;

    public String comment;

    public TechnicianDTO technician;

    public String taskId;

    public String taskProcessId;

    @Override
    public JSONObject toJSONObject() throws JSONException {
        // The base class builds the object first. The keys below are added to it, and because
        // JSONObject.put with a null value removes the key, a null field leaves its key out of the
        // output.
        JSONObject json = super.toJSONObject();

        json.put("hourType", JSONUtils.toJSONObject(this.hourType));
        json.put("duration", this.duration);
        json.put("occupationDate", this.occupationDate);
        json.put("comment", this.comment);
        json.put("technician", JSONUtils.toJSONObject(this.technician));
        json.put("taskId", this.taskId);
        json.put("taskProcessId", this.taskProcessId);
        return json;
    }

    @Override
    public OccupationDTO fromJSONObject(JSONObject json) throws JSONException {
        super.fromJSONObject(json);

        this.hourType=JSONUtils.getObject(json, "hourType", HourTypeDTO.class);
        this.duration=JSONUtils.getDouble(json, "duration");
        this.occupationDate=JSONUtils.getLong(json, "occupationDate");
        this.comment=JSONUtils.getString(json, "comment");
        this.technician=JSONUtils.getObject(json, "technician", TechnicianDTO.class);
        this.taskId=JSONUtils.getString(json, "taskId");
        this.taskProcessId=JSONUtils.getString(json, "taskProcessId");
        return this;
    }
    
}
