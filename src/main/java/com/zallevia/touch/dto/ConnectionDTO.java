/*
 * Carries a device's login details, identifiers, server addresses, app version and handset data as
 * one flat JSON object. toJSONObject first lets CARLDTO write its own keys, then adds one key per
 * field, named exactly after the field, including the case of "DBId" and "IMEI". fromJSONObject
 * reads the same keys back into this instance and returns it, so the two key lists must change
 * together for a round trip to hold. The nested ConnectionType enum maps connectionType numbers to
 * network type labels and back.
 */
package com.zallevia.touch.dto;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionDTO extends CARLDTO {
	
	public String login;
	public String password;
	public String salt;
	public String cryptMethod;
	public String userCode;
	public String userDescription;
	public String actorId;
	public String technicianId;
	public String installId;
	public String DBId;
	public String IMEI;
	public String syncServerURL;
	public String httpServerURL;
	public Integer touchVersionCode;
	public String touchVersionName;
	public Long firstInstallTime;
	public Long lastUpdateTime;
	public String brand;
	public String model;
	public String androidVersion;
	public String operator;
	/**
	 * Holds a numeric network code; ConnectionType.getType turns its string form into a label, so
	 * 13 gives "NETWORK_TYPE_LTE".
	 */
	public Integer connectionType;
	
	/**
	 * org.json removes a key when put is given null, so unset fields are left out of the output
	 * rather than written as JSON null.
	 */
	public JSONObject toJSONObject() throws JSONException {
		JSONObject jsonO = super.toJSONObject();
		
		jsonO.put("login", this.login);
		jsonO.put("password", this.password);
		jsonO.put("salt", this.salt);
		jsonO.put("cryptMethod", this.cryptMethod);
		jsonO.put("userCode", this.userCode);
		jsonO.put("userDescription", this.userDescription);
		jsonO.put("actorId", this.actorId);
		jsonO.put("technicianId", this.technicianId);
		jsonO.put("installId", this.installId);
		jsonO.put("DBId", this.DBId);
		jsonO.put("IMEI", this.IMEI);
		jsonO.put("syncServerURL", this.syncServerURL);
		jsonO.put("httpServerURL", this.httpServerURL);
		jsonO.put("touchVersionCode", this.touchVersionCode);
		jsonO.put("touchVersionName", this.touchVersionName);
		jsonO.put("firstInstallTime", this.firstInstallTime);
		jsonO.put("lastUpdateTime", this.lastUpdateTime);
		jsonO.put("brand", this.brand);
		jsonO.put("model", this.model);
		jsonO.put("androidVersion", this.androidVersion);
		jsonO.put("operator", this.operator);
		jsonO.put("connectionType", this.connectionType);
		
		return jsonO;
	}

	/**
	 * The base class is filled first, then each field is overwritten from its key; returning this
	 * lets a caller write new ConnectionDTO().fromJSONObject(json) in one expression.
	 */
	public ConnectionDTO fromJSONObject(JSONObject jsonO) throws JSONException {
		super.fromJSONObject(jsonO);
		
		this.login = JSONUtils.getString(jsonO, "login");
		this.password = JSONUtils.getString(jsonO, "password");
		this.salt = JSONUtils.getString(jsonO, "salt");
		this.cryptMethod = JSONUtils.getString(jsonO, "cryptMethod");
		this.userCode = JSONUtils.getString(jsonO, "userCode");
		this.userDescription = JSONUtils.getString(jsonO, "userDescription");
		this.actorId = JSONUtils.getString(jsonO, "actorId");
		this.technicianId = JSONUtils.getString(jsonO, "technicianId");
		this.installId = JSONUtils.getString(jsonO, "installId");
		this.DBId = JSONUtils.getString(jsonO, "DBId");
		this.IMEI = JSONUtils.getString(jsonO, "IMEI");
		this.httpServerURL = JSONUtils.getString(jsonO, "httpServerURL");
		this.syncServerURL = JSONUtils.getString(jsonO, "syncServerURL");
		this.touchVersionCode = JSONUtils.getInteger(jsonO, "touchVersionCode");
		this.touchVersionName = JSONUtils.getString(jsonO, "touchVersionName");
		this.firstInstallTime = JSONUtils.getLong(jsonO, "firstInstallTime");
		this.lastUpdateTime = JSONUtils.getLong(jsonO, "lastUpdateTime");
		this.brand = JSONUtils.getString(jsonO, "brand");
		this.model = JSONUtils.getString(jsonO, "model");
		this.androidVersion = JSONUtils.getString(jsonO, "androidVersion");
		this.operator = JSONUtils.getString(jsonO, "operator");
		this.connectionType = JSONUtils.getInteger(jsonO, "connectionType");
		
		return this;
	}
	
	/**
	 * Each constant's name ends in its own numeric code, and getType relies on that to find a
	 * constant from a code string.
	 */
	public enum ConnectionType {
		CONNECTIONTYPE_0(0,"NETWORK_TYPE_UNKNOWN"),
		CONNECTIONTYPE_1(1,"NETWORK_TYPE_GPRS"),
		CONNECTIONTYPE_2(2,"NETWORK_TYPE_EDGE"),
		CONNECTIONTYPE_3(3,"NETWORK_TYPE_UMTS"),
		CONNECTIONTYPE_4(4,"NETWORK_TYPE_CDMA"),
		CONNECTIONTYPE_5(5,"NETWORK_TYPE_EVDO_0"),
		CONNECTIONTYPE_6(6,"NETWORK_TYPE_EVDO_A"),
		CONNECTIONTYPE_7(7,"NETWORK_TYPE_1xRTT"),
		CONNECTIONTYPE_8(8,"NETWORK_TYPE_HSDPA"),
		CONNECTIONTYPE_9(9,"NETWORK_TYPE_HSUPA"),
		CONNECTIONTYPE_10(10,"NETWORK_TYPE_HSPA"),
		CONNECTIONTYPE_11(11,"NETWORK_TYPE_IDEN"),
		CONNECTIONTYPE_12(12,"NETWORK_TYPE_EVDO_B"),
		CONNECTIONTYPE_13(13,"NETWORK_TYPE_LTE"),
		CONNECTIONTYPE_14(14,"NETWORK_TYPE_EHRPD"),
		CONNECTIONTYPE_15(15,"NETWORK_TYPE_HSPAP");
		
		public final Integer value;
		public final String type;
		
		ConnectionType(Integer value, String type) {
	        this.value = value;
	        this.type = type;
	    }
		
		/**
		 * @param connect type en String
		 * @return value en Integer
		 */
		public static Integer geValue(String connectType){
			// Takes a constant name, not a code: "CONNECTIONTYPE_3" gives 3. Null or empty input
			// returns null, and any other unknown name makes valueOf throw
			// IllegalArgumentException.
			Integer value=null;
			
			if (connectType != null && !connectType.isEmpty()){
				ConnectionType CT = ConnectionDTO.ConnectionType.valueOf(connectType);
				value = CT.value;
			}
			
			return value;
		}
		/**
		 * @param code du type de connexion en String
		 * @return connect type en String
		 */
		public static String getType(String connectType){
			String type = null;
			
			if (connectType != null && !connectType.isEmpty()){
				// Builds the constant name from the code, so "13" resolves CONNECTIONTYPE_13 and
				// returns "NETWORK_TYPE_LTE"; a code with no constant, such as "16", makes valueOf
				// throw IllegalArgumentException.
				ConnectionType CT = ConnectionDTO.ConnectionType.valueOf("CONNECTIONTYPE_"+connectType);
				type = CT.type;
			}
			
			return type;
		}
	}

}
