/*
 * Carries a flat set of configuration values, namely sort settings for several lists, feature
 * flags, timeouts and media limits, between Java fields and an org.json JSONObject. toJSONObject
 * lets the parent CARLDTO build the object first and then adds one key per field. fromJSONObject
 * lets the parent read its own part first, then assigns every field here from the matching key and
 * returns the same instance. The two methods are meant to be inverses, so a field added to one
 * must be added to the other under an identical key. Most keys equal the field names; the two
 * exceptions are noted where they are written and read.
 */
package com.zallevia.touch.dto;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigurationDTO  extends CARLDTO {
	
	/**
	 * Sort key strings. Nothing in this class compares the *DefaultSort fields with these
	 * constants, so those fields accept any string that arrives in the JSON.
	 */
	public static final String SORT_LOCATIONBOX = "locationBox";
	public static final String SORT_FAMILY = "family";
	public static final String SORT_ITEM = "item";
	public static final String SORT_WAREHOUSE = "warehouse";
	public static final String SORT_DESCRIPTION = "description";
	public static final String SORT_SITE = "site";
	public static final String SORT_EQPTTYPE = "eqptType";
	public static final String SORT_MOVEMENTTYPE = "movementType";
	public static final String SORT_PRIORITY = "priority";
	public static final String SORT_PROXIMITY = "proximity";
	public static final String SORT_PRIMARY = "primary";
	public static final String SORT_DATE = "date";
	
	/**
	 * Three management modes, each carrying a French label that can be read through the public
	 * field or through getDescription.
	 */
	public enum TaskOccupationMode {
		MANUAL("Gestion manuelle"),
		HYBRID("Gestion semi-automatique"),
		AUTO("Gestion automatique");
		
		public final String description;

		/**
		 * Each constant passes its label here once, when the enum is initialised; the label cannot
		 * change afterwards because the field is final.
		 */
		private TaskOccupationMode(String description) {
			this.description = description;
		}

		public String getDescription() {
			return description;
		}
	}
	/**
	 * Every field uses a boxed type, so null can stand for an unset value. In toJSONObject a null
	 * field produces no key at all, because org.json's put removes the key when it is given null.
	 */
	public Integer horizon;
	public String defaultSort;
	/**
	 * Each list section (task, mat, pat, locationBox, stockMovement, preparedInventory) repeats
	 * one pattern: a default sort string, then a primary and a secondary sort, each made of a
	 * description string, an attribute string and a Boolean OrderDesc flag.
	 */
	public String taskPrimarySortDescription;
	public String taskPrimarySortAttribute;
	public Boolean taskPrimarySortOrderDesc;
	public String taskSecondarySortDescription;
	public String taskSecondarySortAttribute;
	public Boolean taskSecondarySortOrderDesc;
	public Boolean taskRefusedAllowed;
	public Boolean taskConsumptionAllowed;
	public Boolean taskPauseReason;
	/**
	 * Held as a String rather than as TaskOccupationMode, so fromJSONObject stores whatever text
	 * arrives and nothing checks it against the three constants. Converting it with
	 * TaskOccupationMode.valueOf throws IllegalArgumentException for a name that matches no
	 * constant, and NullPointerException when the field is null.
	 */
	public String taskOccupationMode;
	public Boolean deleteMandatoryProcessAllowed;
	public String matDefaultSort;
	public String matPrimarySortDescription;
	public String matPrimarySortAttribute;
	public Boolean matPrimarySortOrderDesc;
	public String matSecondarySortDescription;
	public String matSecondarySortAttribute;
	public Boolean matSecondarySortOrderDesc;
	public Boolean matHistoTask;
	public String patDefaultSort;
	public String patPrimarySortDescription;
	public String patPrimarySortAttribute;
	public Boolean patPrimarySortOrderDesc;
	public String patSecondarySortDescription;
	public String patSecondarySortAttribute;
	public Boolean patSecondarySortOrderDesc;
	public Boolean patHistoTask;
	public String locationBoxDefaultSort;
	public String locationBoxPrimarySortDescription;
	public String locationBoxPrimarySortAttribute;
	public Boolean locationBoxPrimarySortOrderDesc;
	public String locationBoxSecondarySortDescription;
	public String locationBoxSecondarySortAttribute;
	public Boolean locationBoxSecondarySortOrderDesc;
	public Boolean locationBoxHistoTask;
	public String stockMovementDefaultSort;
	/**
	 * This group declares Attribute before Description, unlike the other groups. The order does
	 * not matter, because both methods address each value by key rather than by position.
	 */
	public String stockMovementPrimarySortAttribute;
	public String stockMovementPrimarySortDescription;
	public Boolean stockMovementPrimarySortOrderDesc;
	public String stockMovementSecondarySortAttribute;
	public String stockMovementSecondarySortDescription;
	public Boolean stockMovementSecondarySortOrderDesc;
	public String preparedInventoryDefaultSort;
	public String preparedInventoryPrimarySortDescription;
	public String preparedInventoryPrimarySortAttribute;
	public Boolean preparedInventoryPrimarySortOrderDesc;
	public String preparedInventorySecondarySortDescription;
	public String preparedInventorySecondarySortAttribute;
	public Boolean preparedInventorySecondarySortOrderDesc;
	public Boolean preparedInventoryHistoTask;
	public Boolean preparedInventoryPauseReason;
	public Boolean preparedInventoryRefusedAllowed;
	public Integer oldDataMaxAge;
	public Long keepAliveTimeout;
	public Boolean locationSharingEnabled;
	public Boolean autoSyncEnabled;
	public Boolean mobileDocumentSyncEnabled;
	public Boolean equipmentLocationChangeAllowed;
	/**
	 * Written and read under the key defaultActionType, not under the field name.
	 */
	public String defaultActionTypeCode;
	/**
	 * Written and read under the key barcodePrefix, not under the field name.
	 */
	public String scanBarcodePrefix;
	public Long newVersionApkTimer;
	public Integer photoWidth;
	public Long videoMaxSize;


    @Override
    public JSONObject toJSONObject() throws JSONException {
        // The parent's keys go in first. A key below that has the same name as a parent key would
        // overwrite the parent's value in the returned object.
        JSONObject jsonObject = super.toJSONObject();
        // These are boxed values, so Java selects put(String, Object). A null field therefore
        // leaves its key absent instead of writing JSON null, and a reader sees a missing key, not
        // an explicit null.
        jsonObject.put("horizon", horizon);		
        jsonObject.put("defaultSort", defaultSort);	
        jsonObject.put("taskPrimarySortDescription", taskPrimarySortDescription);	
        jsonObject.put("taskPrimarySortAttribute", taskPrimarySortAttribute);	
        jsonObject.put("taskPrimarySortOrderDesc", taskPrimarySortOrderDesc);	
        jsonObject.put("taskSecondarySortDescription", taskSecondarySortDescription);	
        jsonObject.put("taskSecondarySortAttribute", taskSecondarySortAttribute);	
        jsonObject.put("taskSecondarySortOrderDesc", taskSecondarySortOrderDesc);	
        jsonObject.put("taskRefusedAllowed", taskRefusedAllowed);	
        jsonObject.put("taskConsumptionAllowed", taskConsumptionAllowed);	
        jsonObject.put("taskPauseReason", taskPauseReason);	
        // Written as the raw string held in the field, not as an enum value.
        jsonObject.put("taskOccupationMode", taskOccupationMode);	
        jsonObject.put("deleteMandatoryProcessAllowed", deleteMandatoryProcessAllowed);	
        jsonObject.put("matDefaultSort", matDefaultSort);	
        jsonObject.put("matPrimarySortDescription", matPrimarySortDescription);	
        jsonObject.put("matPrimarySortAttribute", matPrimarySortAttribute);	
        jsonObject.put("matPrimarySortOrderDesc", matPrimarySortOrderDesc);	
        jsonObject.put("matSecondarySortDescription", matSecondarySortDescription);	
        jsonObject.put("matSecondarySortAttribute", matSecondarySortAttribute);	
        jsonObject.put("matSecondarySortOrderDesc", matSecondarySortOrderDesc);	
        jsonObject.put("matHistoTask", matHistoTask);	
        jsonObject.put("patDefaultSort", patDefaultSort);	
        jsonObject.put("patPrimarySortDescription", patPrimarySortDescription);	
        jsonObject.put("patPrimarySortAttribute", patPrimarySortAttribute);	
        jsonObject.put("patPrimarySortOrderDesc", patPrimarySortOrderDesc);	
        jsonObject.put("patSecondarySortDescription", patSecondarySortDescription);	
        jsonObject.put("patSecondarySortAttribute", patSecondarySortAttribute);	
        jsonObject.put("patSecondarySortOrderDesc", patSecondarySortOrderDesc);	
        jsonObject.put("patHistoTask", patHistoTask);	
        jsonObject.put("locationBoxDefaultSort", locationBoxDefaultSort);	
        jsonObject.put("locationBoxPrimarySortDescription", locationBoxPrimarySortDescription);	
        jsonObject.put("locationBoxPrimarySortAttribute", locationBoxPrimarySortAttribute);	
        jsonObject.put("locationBoxPrimarySortOrderDesc", locationBoxPrimarySortOrderDesc);	
        jsonObject.put("locationBoxSecondarySortDescription", locationBoxSecondarySortDescription);	
        jsonObject.put("locationBoxSecondarySortAttribute", locationBoxSecondarySortAttribute);	
        jsonObject.put("locationBoxSecondarySortOrderDesc", locationBoxSecondarySortOrderDesc);	
        jsonObject.put("locationBoxHistoTask", locationBoxHistoTask);	
        jsonObject.put("stockMovementDefaultSort", stockMovementDefaultSort);	
        jsonObject.put("stockMovementPrimarySortAttribute", stockMovementPrimarySortAttribute);	
        jsonObject.put("stockMovementPrimarySortDescription", stockMovementPrimarySortDescription);	
        jsonObject.put("stockMovementPrimarySortOrderDesc", stockMovementPrimarySortOrderDesc);	
        jsonObject.put("stockMovementSecondarySortAttribute", stockMovementSecondarySortAttribute);	
        jsonObject.put("stockMovementSecondarySortDescription", stockMovementSecondarySortDescription);	
        jsonObject.put("stockMovementSecondarySortOrderDesc", stockMovementSecondarySortOrderDesc);
        jsonObject.put("preparedInventoryDefaultSort", preparedInventoryDefaultSort);	
        jsonObject.put("preparedInventoryPrimarySortDescription", preparedInventoryPrimarySortDescription);	
        jsonObject.put("preparedInventoryPrimarySortAttribute", preparedInventoryPrimarySortAttribute);	
        jsonObject.put("preparedInventoryPrimarySortOrderDesc", preparedInventoryPrimarySortOrderDesc);	
        jsonObject.put("preparedInventorySecondarySortDescription", preparedInventorySecondarySortDescription);	
        jsonObject.put("preparedInventorySecondarySortAttribute", preparedInventorySecondarySortAttribute);	
        jsonObject.put("preparedInventorySecondarySortOrderDesc", preparedInventorySecondarySortOrderDesc);	
        jsonObject.put("preparedInventoryHistoTask", preparedInventoryHistoTask);	
        jsonObject.put("preparedInventoryPauseReason", preparedInventoryPauseReason);	
        jsonObject.put("preparedInventoryRefusedAllowed", preparedInventoryRefusedAllowed);
        // From here on the keys are general settings rather than per-list sort options. They keep
        // the same one-key-per-field rule.
        jsonObject.put("oldDataMaxAge", oldDataMaxAge);
        jsonObject.put("keepAliveTimeout", keepAliveTimeout);
        jsonObject.put("locationSharingEnabled", locationSharingEnabled);
        jsonObject.put("autoSyncEnabled", autoSyncEnabled);
        jsonObject.put("mobileDocumentSyncEnabled", mobileDocumentSyncEnabled);
        jsonObject.put("equipmentLocationChangeAllowed", equipmentLocationChangeAllowed);
        // The key differs from the field name, and fromJSONObject reads this same key back.
        // Renaming only one side would break the round trip, leaving defaultActionTypeCode filled
        // from a key that is never written.
        jsonObject.put("defaultActionType", defaultActionTypeCode);
        jsonObject.put("barcodePrefix", scanBarcodePrefix);
        jsonObject.put("newVersionApkTimer", newVersionApkTimer);
        jsonObject.put("photoWidth", photoWidth);
        jsonObject.put("videoMaxSize", videoMaxSize);

        // The result holds the parent's keys plus one key for each non-null field of this class.
        return jsonObject;
    }

    @Override
    public ConfigurationDTO fromJSONObject(JSONObject jsonObject) throws JSONException {
        // The parent reads its own fields first. After that, every field here is assigned without
        // any condition, so a key missing from the JSON replaces the field's earlier value with
        // whatever JSONUtils returns for an absent key.
        super.fromJSONObject(jsonObject);
        // The JSONUtils getter for each field is chosen to match the field's boxed type:
        // getInteger for Integer, getLong for Long, getBoolean for Boolean, getString for String.
        horizon = JSONUtils.getInteger(jsonObject, "horizon");
        defaultSort = JSONUtils.getString(jsonObject, "defaultSort");
        taskPrimarySortDescription = JSONUtils.getString(jsonObject, "taskPrimarySortDescription");
        taskPrimarySortAttribute = JSONUtils.getString(jsonObject, "taskPrimarySortAttribute");
        taskPrimarySortOrderDesc = JSONUtils.getBoolean(jsonObject, "taskPrimarySortOrderDesc");
        taskSecondarySortDescription = JSONUtils.getString(jsonObject, "taskSecondarySortDescription");
        taskSecondarySortAttribute = JSONUtils.getString(jsonObject, "taskSecondarySortAttribute");
        taskSecondarySortOrderDesc = JSONUtils.getBoolean(jsonObject, "taskSecondarySortOrderDesc");
        taskRefusedAllowed = JSONUtils.getBoolean(jsonObject, "taskRefusedAllowed");
        // This read order differs from the write order in toJSONObject. That has no effect,
        // because each value is looked up by its key.
        taskPauseReason = JSONUtils.getBoolean(jsonObject, "taskPauseReason");
        taskConsumptionAllowed = JSONUtils.getBoolean(jsonObject, "taskConsumptionAllowed");
        taskOccupationMode = JSONUtils.getString(jsonObject, "taskOccupationMode");
        deleteMandatoryProcessAllowed = JSONUtils.getBoolean(jsonObject, "deleteMandatoryProcessAllowed");
        matDefaultSort = JSONUtils.getString(jsonObject, "matDefaultSort");
        matPrimarySortDescription = JSONUtils.getString(jsonObject, "matPrimarySortDescription");
        matPrimarySortAttribute = JSONUtils.getString(jsonObject, "matPrimarySortAttribute");
        matPrimarySortOrderDesc = JSONUtils.getBoolean(jsonObject, "matPrimarySortOrderDesc");
        matSecondarySortDescription = JSONUtils.getString(jsonObject, "matSecondarySortDescription");
        matSecondarySortAttribute = JSONUtils.getString(jsonObject, "matSecondarySortAttribute");
        matSecondarySortOrderDesc = JSONUtils.getBoolean(jsonObject, "matSecondarySortOrderDesc");
        matHistoTask = JSONUtils.getBoolean(jsonObject, "matHistoTask");
        patDefaultSort= JSONUtils.getString(jsonObject, "patDefaultSort");
        patPrimarySortDescription = JSONUtils.getString(jsonObject, "patPrimarySortDescription");
        patPrimarySortAttribute = JSONUtils.getString(jsonObject, "patPrimarySortAttribute");
        patPrimarySortOrderDesc = JSONUtils.getBoolean(jsonObject, "patPrimarySortOrderDesc");
        patSecondarySortDescription = JSONUtils.getString(jsonObject, "patSecondarySortDescription");
        patSecondarySortAttribute = JSONUtils.getString(jsonObject, "patSecondarySortAttribute");
        patSecondarySortOrderDesc = JSONUtils.getBoolean(jsonObject, "patSecondarySortOrderDesc");
        patHistoTask = JSONUtils.getBoolean(jsonObject, "patHistoTask");
        locationBoxDefaultSort = JSONUtils.getString(jsonObject, "locationBoxDefaultSort");
        locationBoxPrimarySortDescription = JSONUtils.getString(jsonObject, "locationBoxPrimarySortDescription");
        locationBoxPrimarySortAttribute = JSONUtils.getString(jsonObject, "locationBoxPrimarySortAttribute");
        locationBoxPrimarySortOrderDesc = JSONUtils.getBoolean(jsonObject, "locationBoxPrimarySortOrderDesc");
        locationBoxSecondarySortDescription = JSONUtils.getString(jsonObject, "locationBoxSecondarySortDescription");
        locationBoxSecondarySortAttribute = JSONUtils.getString(jsonObject, "locationBoxSecondarySortAttribute");
        locationBoxSecondarySortOrderDesc = JSONUtils.getBoolean(jsonObject, "locationBoxSecondarySortOrderDesc");
        locationBoxHistoTask = JSONUtils.getBoolean(jsonObject, "locationBoxHistoTask");
        stockMovementDefaultSort = JSONUtils.getString(jsonObject, "stockMovementDefaultSort");
        stockMovementPrimarySortDescription = JSONUtils.getString(jsonObject, "stockMovementPrimarySortDescription");
        stockMovementPrimarySortAttribute = JSONUtils.getString(jsonObject, "stockMovementPrimarySortAttribute");
        stockMovementPrimarySortOrderDesc = JSONUtils.getBoolean(jsonObject, "stockMovementPrimarySortOrderDesc");
        stockMovementSecondarySortDescription = JSONUtils.getString(jsonObject, "stockMovementSecondarySortDescription");
        stockMovementSecondarySortAttribute = JSONUtils.getString(jsonObject, "stockMovementSecondarySortAttribute");
        stockMovementSecondarySortOrderDesc = JSONUtils.getBoolean(jsonObject, "stockMovementSecondarySortOrderDesc");
        preparedInventoryDefaultSort = JSONUtils.getString(jsonObject, "preparedInventoryDefaultSort");
        preparedInventoryPrimarySortDescription = JSONUtils.getString(jsonObject, "preparedInventoryPrimarySortDescription");
        preparedInventoryPrimarySortAttribute = JSONUtils.getString(jsonObject, "preparedInventoryPrimarySortAttribute");
        preparedInventoryPrimarySortOrderDesc = JSONUtils.getBoolean(jsonObject, "preparedInventoryPrimarySortOrderDesc");
        preparedInventorySecondarySortDescription = JSONUtils.getString(jsonObject, "preparedInventorySecondarySortDescription");
        preparedInventorySecondarySortAttribute = JSONUtils.getString(jsonObject, "preparedInventorySecondarySortAttribute");
        preparedInventorySecondarySortOrderDesc = JSONUtils.getBoolean(jsonObject, "preparedInventorySecondarySortOrderDesc");
        preparedInventoryHistoTask =  JSONUtils.getBoolean(jsonObject, "preparedInventoryHistoTask");
        preparedInventoryPauseReason =  JSONUtils.getBoolean(jsonObject, "preparedInventoryPauseReason");
        preparedInventoryRefusedAllowed =  JSONUtils.getBoolean(jsonObject, "preparedInventoryRefusedAllowed");
        // oldDataMaxAge is read as an Integer and keepAliveTimeout as a Long, which mirrors their
        // declared types. Swapping the getters would not compile without a cast.
        oldDataMaxAge = JSONUtils.getInteger(jsonObject,"oldDataMaxAge");
        keepAliveTimeout = JSONUtils.getLong(jsonObject,"keepAliveTimeout");
        locationSharingEnabled = JSONUtils.getBoolean(jsonObject, "locationSharingEnabled");
        autoSyncEnabled = JSONUtils.getBoolean(jsonObject, "autoSyncEnabled");
        mobileDocumentSyncEnabled = JSONUtils.getBoolean(jsonObject, "mobileDocumentSyncEnabled");
        equipmentLocationChangeAllowed = JSONUtils.getBoolean(jsonObject, "equipmentLocationChangeAllowed");
        // Reads the defaultActionType key into defaultActionTypeCode, matching the key that
        // toJSONObject writes.
        defaultActionTypeCode = JSONUtils.getString(jsonObject, "defaultActionType");
        // Reads the barcodePrefix key into scanBarcodePrefix, the counterpart of the renamed key
        // written in toJSONObject.
        scanBarcodePrefix = JSONUtils.getString(jsonObject, "barcodePrefix");
        newVersionApkTimer = JSONUtils.getLong(jsonObject, "newVersionApkTimer");
        photoWidth = JSONUtils.getInteger(jsonObject, "photoWidth");
        videoMaxSize = JSONUtils.getLong(jsonObject, "videoMaxSize");
        // Returns this same instance, changed in place, so creating and filling an object can be
        // done in one expression.
        return this;
    }
}
