/*
 * Carries a reference to an entity held elsewhere (description, code, unit, id, a previous numeric
 * value and an entityType string) and converts it to and from org.json objects on top of the
 * CARLDTO base fields. The nested TypeName enum maps each short type string to a fully qualified
 * bean class name and back. getClassName works only because each enum constant is named exactly as
 * its type string in upper case. toJSONObject and fromJSONObject each let the base class act first
 * and then handle the same six keys, so the two methods must change together.
 */
package com.zallevia.touch.dto;

import org.json.JSONException;
import org.json.JSONObject;

public class ExternalEntityDTO extends CARLDTO {

	public String description = null;
	public Double previousValue = null;
	public String code = null;
	public String unit = null;
	public String entityType = null;
	public String id = null;

	/**
	 * Type strings shared by the enum below. Each one, upper-cased, must equal its enum constant's
	 * name, or getClassName cannot find it; for example "WOEstimate" becomes "WOESTIMATE".
	 */
	public static final String TYPE_NAME_WO_ESTIMATE = "WOEstimate";
	public static final String TYPE_NAME_ACTION_TYPE = "actionType";
	public static final String TYPE_NAME_SYMPTOM = "symptom";
	public static final String TYPE_NAME_FAILURE_CAUSE = "failureCause";
	public static final String TYPE_NAME_VENDOR = "vendor";
	public static final String TYPE_NAME_CURE = "cure";
	public static final String TYPE_NAME_GUARANTEE = "guarantee";
	public static final String TYPE_NAME_CONTRACT_PERIOD = "contractPeriod";
	public static final String TYPE_NAME_ACCOUNT = "account";
	public static final String TYPE_NAME_BUDGACC = "budgAcc";
	public static final String TYPE_NAME_SITE = "site";
	public static final String TYPE_NAME_CUSTOMER = "customer";
	public static final String TYPE_NAME_PROVIDER = "provider";
	public static final String TYPE_NAME_BRAND = "brand";
	public static final String TYPE_NAME_SAFETY = "safety";
	public static final String TYPE_NAME_PURCHASETYPE = "purchaseType";
	public static final String TYPE_NAME_TAX = "tax";
	public static final String TYPE_NAME_AVAILGROUP = "availGroup";
	public static final String TYPE_NAME_SUPPLIER = "supplier";

	public enum TypeName {
		
		ACTIONTYPE(TYPE_NAME_ACTION_TYPE, "com.zallevia.xnet.works.backend.bean.ActionTypeBean"),
		SYMPTOM(TYPE_NAME_SYMPTOM, "com.zallevia.xnet.equipment.backend.bean.SymptomBean"), 
		FAILURECAUSE(TYPE_NAME_FAILURE_CAUSE, "com.zallevia.xnet.equipment.backend.bean.FailureCauseBean"), 
		VENDOR(TYPE_NAME_VENDOR, "com.zallevia.xnet.purchase.backend.bean.VendorBean"), 
		CURE(TYPE_NAME_CURE, "com.zallevia.xnet.equipment.backend.bean.CureBean"), 
		GUARANTEE(TYPE_NAME_GUARANTEE, "com.zallevia.xnet.equipment.backend.bean.GuaranteeBean"),
		CONTRACTPERIOD(TYPE_NAME_CONTRACT_PERIOD, "com.zallevia.xnet.resource.backend.bean.ContractBean"),
		ACCOUNT(TYPE_NAME_ACCOUNT, "com.zallevia.xnet.budget.backend.bean.AccountBean"),
		BUDGACC(TYPE_NAME_BUDGACC, "com.zallevia.xnet.budget.backend.bean.BudgAccBean"),
		SITE(TYPE_NAME_SITE, "com.zallevia.xnet.system.backend.bean.SiteBean"),
		CUSTOMER(TYPE_NAME_CUSTOMER, "com.zallevia.xnet.customer.backend.bean.CustomerBean"),
		WOESTIMATE(TYPE_NAME_WO_ESTIMATE, "com.zallevia.xnet.customer.backend.bean.EstimateBean"),
		/**
		 * PROVIDER has the same class name as VENDOR. getType on that class returns "vendor"
		 * because VENDOR comes first in declaration order, so only getClassName can reach
		 * PROVIDER.
		 */
		PROVIDER(TYPE_NAME_PROVIDER, "com.zallevia.xnet.purchase.backend.bean.VendorBean"),
		BRAND(TYPE_NAME_BRAND, "com.zallevia.xnet.equipment.backend.bean.BrandBean"),
		SAFETY(TYPE_NAME_SAFETY, "com.zallevia.xnet.equipment.backend.bean.SafetyBean"),
		PURCHASETYPE(TYPE_NAME_PURCHASETYPE, "com.zallevia.xnet.purchase.backend.bean.PurchaseTypeBean" ),
		TAX(TYPE_NAME_TAX, "com.zallevia.xnet.purchase.backend.bean.TaxBean" ),
		AVAILGROUP(TYPE_NAME_AVAILGROUP, "com.zallevia.xnet.equipment.backend.bean.AvailGroupBean"),
		SUPPLIER(TYPE_NAME_SUPPLIER, "com.zallevia.xnet.purchase.backend.bean.SupplierBean");

		public final String type;
		public final String className;

		private TypeName(String type, String className) {
			this.type = type;
			this.className = className;
		}

		/**
		 * Resolves by enum constant name rather than by scanning: "failureCause" is upper-cased to
		 * "FAILURECAUSE" and valueOf returns that constant. Null or empty input yields null, while
		 * a string matching no constant makes valueOf throw IllegalArgumentException.
		 */
		public static String getClassName(String type) {
			String className = null;
			if (type != null && !type.isEmpty()) {
				TypeName typeName = TypeName.valueOf(type.toUpperCase());
				className = typeName.className;
			}
			return className;
		}

		/**
		 * Scans the constants in declaration order, compares class names case-insensitively and
		 * returns the type string of the first match; returns null when nothing matches.
		 */
		public static String getType(String className) {
			if (className != null && className != "") {
				for (TypeName t : values()) {
					if (t.className.equalsIgnoreCase(className)) {
						return t.type;
					}
				}
			}
			return null;
		}

	}

	@Override
	public JSONObject toJSONObject() throws JSONException {
		// With org.json, putting a null value removes the key, so unset fields are left out of the
		// output rather than written as JSON null.
		JSONObject obj = super.toJSONObject();
		obj.put("description",description);
		obj.put("previousValue",previousValue);
		obj.put("code",code);
		obj.put("unit",unit);
		obj.put("entityType",entityType);
		obj.put("id",id);
		return obj;
	}

	@Override
	public ExternalEntityDTO fromJSONObject(JSONObject obj) throws JSONException {
		// Base fields are filled before the six own keys. Returning this lets a new instance be
		// parsed and assigned in one expression.
		super.fromJSONObject(obj);
		this.description = JSONUtils.getString(obj, "description");
		this.previousValue = JSONUtils.getDouble(obj, "previousValue");
		this.code = JSONUtils.getString(obj, "code");
		this.unit = JSONUtils.getString(obj, "unit");
		this.entityType = JSONUtils.getString(obj, "entityType");
		this.id = JSONUtils.getString(obj, "id");
		return this;
	}
}
