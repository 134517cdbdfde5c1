/*
 * Carries an actor's code, full name, email and phone number, adding these four string keys to the
 * JSON that CARLDTO produces and reads.
 */
package com.zallevia.touch.dto;

import org.json.JSONException;
import org.json.JSONObject;

public class ActorDTO extends CARLDTO {

    public String code;
    public String fullName;
    public String email;
    public String phoneNumber;

    @Override
    public JSONObject toJSONObject() throws JSONException {
        JSONObject ret = super.toJSONObject();
        ret.put("code", code);
        ret.put("fullName", fullName);
        ret.put("email", email);
        ret.put("phoneNumber", phoneNumber);
        return ret;
    }

    @Override
    public ActorDTO fromJSONObject(JSONObject json) throws JSONException {
        // The base class reads its own fields first. Each string is then read under the same key
        // that toJSONObject writes, so a round trip keeps all four values.
        super.fromJSONObject(json);
        code = JSONUtils.getString(json, "code");
        fullName = JSONUtils.getString(json, "fullName");
        email = JSONUtils.getString(json, "email");
        phoneNumber = JSONUtils.getString(json, "phoneNumber");
        return this;
    }

}
