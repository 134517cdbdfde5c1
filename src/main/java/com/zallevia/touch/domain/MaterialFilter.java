/*
 * Holds criteria for filtering material records: reference ids, inherited text, number and flag
 * values, and min/max bounds for several dates. It also carries the SQLite statements that create,
 * drop and extend the table those criteria are stored in. generateEmptyMaterialFilter builds a
 * baseline instance, and isEmpty checks the current filter against it through equalsIgnoreIds, a
 * null-safe comparison that goes field by field and stops at the first difference. equalsIgnoreIds
 * reads both the fields declared here and those inherited from MaterialFilterDTO on the same
 * object. Saving goes through insert, which passes the instance to MaterialFilterDAO.
 */
package com.zallevia.touch.domain;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zallevia.touch.android.dao.MaterialFilterDAO;
import com.zallevia.touch.dto.MaterialFilterDTO;

/**
 * Extends the DTO with the reference-id fields, the table schema strings and the emptiness check,
 * and takes part in the CARLObject persistence calls through insert, delete and update.
 */
public class MaterialFilter extends MaterialFilterDTO implements CARLObject{
	/**
	 * Used inside CREATE_TABLE_SQL, DROP_TABLE_SQL and UPGRADE_TABLE_SQL_63_64_ADD_FAMILY, so
	 * changing it renames the table in all three statements at once.
	 */
	public static final String TABLE_NAME = "materialFilter";

	/**
	 * Each date criterion is a pair of keys, a lower (Min) and an upper (Max) bound. Every value
	 * here matches a column name in CREATE_TABLE_SQL character for character, so renaming a
	 * constant without renaming its column breaks that match.
	 */
	public static final String DEPRECIATION_BEGIN_MIN = "depreciationBeginMin";
	public static final String DEPRECIATION_BEGIN_MAX = "depreciationBeginMax";
	public static final String END_GUARANTEE_MIN = "endGuaranteeMin";
	public static final String END_GUARANTEE_MAX = "endGuaranteeMax";
	public static final String RESID_VALUE_DATE_MIN = "residValueDateMin";
	public static final String RESID_VALUE_DATE_MAX = "residValueDateMax";
	public static final String PURCHASE_DATE_MIN = "purchaseDateMin";
	public static final String PURCHASE_DATE_MAX = "purchaseDateMax";
	public static final String LAST_INVENTORY_MIN = "lastInventoryMin";
	public static final String LAST_INVENTORY_MAX = "lastInventoryMax";
	public static final String PUT_IN_SERVICE_DATE_MIN = "putInServiceDateMin";
	public static final String PUT_IN_SERVICE_DATE_MAX = "putInServiceDateMax";
	public static final String REGISTER_DATE_MIN = "registerDateMin";
	public static final String REGISTER_DATE_MAX = "registerDateMax";
	public static final String REPLACEMENT_DATE_MIN = "replacementDateMin";
	public static final String REPLACEMENT_DATE_MAX = "replacementDateMax";
	
	/**
	 * The three extra dates follow the same Min/Max pairing, giving six keys that match the
	 * xtraDate columns of the table.
	 */
	public static final String XTRA_DATE_01_MIN = "xtraDate01Min";
	public static final String XTRA_DATE_01_MAX = "xtraDate01Max";
	public static final String XTRA_DATE_02_MIN = "xtraDate02Min";
	public static final String XTRA_DATE_02_MAX = "xtraDate02Max";
	public static final String XTRA_DATE_03_MIN = "xtraDate03Min";
	public static final String XTRA_DATE_03_MAX = "xtraDate03Max";
	/**
	 * Identifier of the current material filter.
	 */
	public String idTouch;

	/**
	 * These reference ids have no initializer and the constructor sets nothing, so a new filter
	 * has every one of them null. isEmpty relies on that, and any non-null value here makes the
	 * filter non-empty.
	 */
	public String siteId;
	public String itemId;
	public String supplierId;
	public String manufacturerId;
	public String supportId;
	public String brandId;
	public String customerId;
	
	/**
	 * These ids, along with familyId and the other link ids below, are compared one by one in
	 * equalsIgnoreIds.
	 */
	public String guaranteeId;
	public String safetyId;
	public String supervisorId;
	public String costCenterId;
	public String availGroupId;
	
	/**
	 * Compared in equalsIgnoreIds next to the inherited locationBoxLink value, as a separate
	 * check.
	 */
	public String locationBoxLinkId;
	
	/**
	 * budgAccId, mainMeasurePointId and mainMeasurePoint2Id are not read by equalsIgnoreIds, so
	 * their values do not change the result of isEmpty.
	 */
	public String budgAccId;
	public String mainBoxLinkId;
	public String familyId;
	public String materialLinkId;
	
	public String mainMeasurePointId;
	public String mainMeasurePoint2Id;
	

	/**
	 * Uses the Boolean wrapper, so it has three states: null, TRUE and FALSE. equalsIgnoreIds
	 * treats FALSE as different from null, and the empty baseline holds null, so a filter with
	 * serverKnown = FALSE is not empty.
	 */
	public Boolean serverKnown;
	
	
	/**
	 * The id_touch column is NOT NULL PRIMARY KEY, so each row needs a distinct non-null key.
	 * version is the only INTEGER column, and every other column, flag-like ones such as reparable
	 * and xtraBool01 included, has TEXT affinity, so SQLite stores numbers written there as text.
	 * The statement has no IF NOT EXISTS clause, so running it while the table exists raises an
	 * error. It creates only fresh tables, and existing ones need an ALTER statement instead.
	 */
	public static final String CREATE_TABLE_SQL = "CREATE TABLE " + TABLE_NAME + " ("
			+ "id_touch TEXT NOT NULL PRIMARY KEY, id TEXT, version INTEGER, type_name TEXT, code TEXT, description TEXT, latitude TEXT, longitude TEXT, status TEXT, statusDesc TEXT, structure TEXT, "
			+ "xtraTxt01 TEXT, xtraTxt02 TEXT, xtraTxt03 TEXT, xtraTxt04 TEXT, xtraTxt05 TEXT, xtraTxt06 TEXT, xtraTxt07 TEXT, xtraTxt08 TEXT, xtraTxt09 TEXT, xtraTxt10 TEXT, "
			+ "xtraNum01 TEXT, xtraNum02 TEXT, xtraNum03 TEXT, xtraBool01 TEXT, xtraBool02 TEXT, xtraBool03 TEXT, "
			+ "xtraDate01Min TEXT, xtraDate01Max TEXT, xtraDate02Min TEXT, xtraDate02Max TEXT, xtraDate03Min TEXT, xtraDate03Max TEXT, "
			+ "comment TEXT, siteId TEXT, itemId TEXT, supplierId TEXT, manufacturerId TEXT, supportId TEXT, brandId TEXT, customerId TEXT,reparable TEXT, referMaterial TEXT, "
			+ "depreciation TEXT, depreciationBeginMin TEXT, depreciationBeginMax TEXT, depreciationDuration TEXT, residValueDateMin TEXT, residValueDateMax TEXT, "
			+ "orderRef TEXT, orderRefRenewal TEXT, purchaseDateMin TEXT, purchaseDateMax TEXT, lastInventoryMin TEXT, lastInventoryMax TEXT, "
			+ "replacementPr TEXT, purchasePr TEXT, residualPr TEXT, computeResidualPr TEXT, putInServiceDateMin TEXT, putInServiceDateMax TEXT, "
			+ "registerDateMin TEXT, registerDateMax TEXT, serialNumber TEXT, guaranteeId TEXT, endGuaranteeMin TEXT ,endGuaranteeMax TEXT ,"
			+ "guaranteeMainMesure TEXT, guaranteeMainMesure2 TEXT, eqptType TEXT, safetyId TEXT, supervisorId TEXT, costCenterId TEXT, "
			+ "criticality TEXT, life TEXT, increaseRate TEXT, availGroupId TEXT, replacementDateMin TEXT, replacementDateMax TEXT, "
			+ "locationBoxLinkId TEXT, familyId TEXT, mainBoxLinkId TEXT, materialLinkId TEXT, mainMeasurePointId TEXT, mainMeasurePoint2Id TEXT, "
			+ "budgAccId TEXT, readOnly TEXT, server_known TEXT, electricType TEXT, electricClass TEXT, ECClass TEXT, logVersion TEXT, "
			+ "chassisNumber TEXT, licenceNumber TEXT)";

	/**
	 * Delete the old table
	 */
	public static final String DROP_TABLE_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME;
	
	/**
	 * Adds the familyId column to a table that lacks it. CREATE_TABLE_SQL already defines
	 * familyId, and SQLite rejects adding a column that already exists, so this must only run
	 * against a table built without that column.
	 */
	public static final String UPGRADE_TABLE_SQL_63_64_ADD_FAMILY = "ALTER TABLE " + TABLE_NAME
			+ " ADD 'familyId' TEXT;";

	/**
	 * Builds the baseline that isEmpty compares against. It is a new instance, so every field
	 * declared in this class is null.
	 */
	public static MaterialFilter generateEmptyMaterialFilter() {
		MaterialFilter materialFilter = new MaterialFilter();
		// equalsIgnoreIds never reads id, so this value has no effect on the result of isEmpty.
		materialFilter.id = "1";
		return materialFilter;
	}

	/**
	 * A fresh baseline is built on each call, and the result is true only when every compared
	 * field equals that baseline. For example, a filter with siteId = "S1" and nothing else set
	 * passes all earlier checks, then fails at siteId because "S1" is not equal to null, so
	 * isEmpty returns false.
	 */
	public boolean isEmpty() {
		return this.equalsIgnoreIds(generateEmptyMaterialFilter());
	}

	/**
	 * Null-safe comparison of every criterion except id and idTouch, so two filters that differ
	 * only in those keys compare as equal. A field that is null on both sides counts as a match.
	 * Otherwise the field's own equals decides, and the first mismatch returns false straight
	 * away.
	 */
	public boolean equalsIgnoreIds(Object obj) {

		// The same-reference shortcut never fires from isEmpty, because isEmpty always passes a
		// newly built instance.
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Strict class equality rather than instanceof, so a subclass instance or a plain
		// MaterialFilterDTO returns false even when its values match. Passing this check also
		// guarantees that the casts below succeed.
		if (getClass() != obj.getClass()) {
			return false;
		}
		MaterialFilter other = (MaterialFilter) obj;
		// The reference-id checks come first. Order only changes how soon a difference is found,
		// never the final answer.
		if (availGroupId == null) {
			if (other.availGroupId != null) {
				return false;
			}
		} else if (!availGroupId.equals(other.availGroupId)) {
			return false;
		}
		if (brandId == null) {
			if (other.brandId != null) {
				return false;
			}
		} else if (!brandId.equals(other.brandId)) {
			return false;
		}
		if (costCenterId == null) {
			if (other.costCenterId != null) {
				return false;
			}
		} else if (!costCenterId.equals(other.costCenterId)) {
			return false;
		}
		if (customerId == null) {
			if (other.customerId != null) {
				return false;
			}
		} else if (!customerId.equals(other.customerId)) {
			return false;
		}
		if (guaranteeId == null) {
			if (other.guaranteeId != null) {
				return false;
			}
		} else if (!guaranteeId.equals(other.guaranteeId)) {
			return false;
		}
		if (itemId == null) {
			if (other.itemId != null) {
				return false;
			}
		} else if (!itemId.equals(other.itemId)) {
			return false;
		}
		if (locationBoxLinkId == null) {
			if (other.locationBoxLinkId != null) {
				return false;
			}
		} else if (!locationBoxLinkId.equals(other.locationBoxLinkId)) {
			return false;
		}		
		if (mainBoxLinkId == null) {
			if (other.mainBoxLinkId != null) {
				return false;
			}
		} else if (!mainBoxLinkId.equals(other.mainBoxLinkId)) {
			return false;
		}
		if (familyId == null) {
			if (other.familyId != null) {
				return false;
			}
		} else if (!familyId.equals(other.familyId)) {
			return false;
		}
		if (manufacturerId == null) {
			if (other.manufacturerId != null) {
				return false;
			}
		} else if (!manufacturerId.equals(other.manufacturerId)) {
			return false;
		}
		if (materialLinkId == null) {
			if (other.materialLinkId != null) {
				return false;
			}
		} else if (!materialLinkId.equals(other.materialLinkId)) {
			return false;
		}
		if (safetyId == null) {
			if (other.safetyId != null) {
				return false;
			}
		} else if (!safetyId.equals(other.safetyId)) {
			return false;
		}
		// A wrapper compared with equals, so Boolean.TRUE matches only another TRUE, and null
		// matches only null.
		if (serverKnown == null) {
			if (other.serverKnown != null) {
				return false;
			}
		} else if (!serverKnown.equals(other.serverKnown)) {
			return false;
		}
		if (supervisorId == null) {
			if (other.supervisorId != null) {
				return false;
			}
		} else if (!supervisorId.equals(other.supervisorId)) {
			return false;
		}
		if (supplierId == null) {
			if (other.supplierId != null) {
				return false;
			}
		} else if (!supplierId.equals(other.supplierId)) {
			return false;
		}
		if (supportId == null) {
			if (other.supportId != null) {
				return false;
			}
		} else if (!supportId.equals(other.supportId)) {
			return false;
		}
		if (siteId == null) {
			if (other.siteId != null) {
				return false;
			}
		} else if (!siteId.equals(other.siteId)) {
			return false;
		}
		// A second view of the same object as other. Because obj is already known to be a
		// MaterialFilter, this cast cannot fail, and it gives access to the inherited criteria
		// compared from here on.
		MaterialFilterDTO obj2= (MaterialFilterDTO)obj;
		if (availGroup == null) {
			if (obj2.availGroup != null) {
				return false;
			}
		} else if (!availGroup.equals(obj2.availGroup)) {
			return false;
		}
		if (brand == null) {
			if (obj2.brand != null) {
				return false;
			}
		} else if (!brand.equals(obj2.brand)) {
			return false;
		}
		if (code == null) {
			if (obj2.code != null) {
				return false;
			}
		} else if (!code.equals(obj2.code)) {
			return false;
		}
		if (comment == null) {
			if (obj2.comment != null) {
				return false;
			}
		} else if (!comment.equals(obj2.comment)) {
			return false;
		}
		if (computeResidualPr == null) {
			if (obj2.computeResidualPr != null) {
				return false;
			}
		} else if (!computeResidualPr.equals(obj2.computeResidualPr)) {
			return false;
		}
		if (costCenter == null) {
			if (obj2.costCenter != null) {
				return false;
			}
		} else if (!costCenter.equals(obj2.costCenter)) {
			return false;
		}
		if (criticality == null) {
			if (obj2.criticality != null) {
				return false;
			}
		} else if (!criticality.equals(obj2.criticality)) {
			return false;
		}

		// The electric type, electric class, EC class, log version, chassis and licence values are
		// compared exactly like the other inherited fields, by null check and then equals.
		if (electricType == null) {
			if (obj2.electricType != null) {
				return false;
			}
		} else if (!electricType.equals(obj2.electricType)) {
			return false;
		}
		if (electricClass == null) {
			if (obj2.electricClass != null) {
				return false;
			}
		} else if (!electricClass.equals(obj2.electricClass)) {
			return false;
		}
		
		if (ECClass == null) {
			if (obj2.ECClass != null) {
				return false;
			}
		} else if (!ECClass.equals(obj2.ECClass)) {
			return false;
		}
		
		if (logVersion == null) {
			if (obj2.logVersion != null) {
				return false;
			}
		} else if (!logVersion.equals(obj2.logVersion)) {
			return false;
		}
		
		if (chassisNumber == null) {
			if (obj2.chassisNumber != null) {
				return false;
			}
		} else if (!chassisNumber.equals(obj2.chassisNumber)) {
			return false;
		}
		
		if (licenceNumber == null) {
			if (obj2.licenceNumber != null) {
				return false;
			}
		} else if (!licenceNumber.equals(obj2.licenceNumber)) {
			return false;
		}

		if (customer == null) {
			if (obj2.customer != null) {
				return false;
			}
		} else if (!customer.equals(obj2.customer)) {
			return false;
		}
		if (depreciation == null) {
			if (obj2.depreciation != null) {
				return false;
			}
		} else if (!depreciation.equals(obj2.depreciation)) {
			return false;
		}
		// Each range bound is compared on its own and exactly. A range with only a lower bound
		// set, or with bounds equal in meaning but stored in different objects whose equals
		// disagree, still counts as a difference.
		if (depreciationBeginMin == null) {
			if (obj2.depreciationBeginMin != null) {
				return false;
			}
		} else if (!depreciationBeginMin.equals(obj2.depreciationBeginMin)) {
			return false;
		}
		if (depreciationBeginMax == null) {
			if (obj2.depreciationBeginMax != null) {
				return false;
			}
		} else if (!depreciationBeginMax.equals(obj2.depreciationBeginMax)) {
			return false;
		}
		if (depreciationDuration == null) {
			if (obj2.depreciationDuration != null) {
				return false;
			}
		} else if (!depreciationDuration.equals(obj2.depreciationDuration)) {
			return false;
		}
		if (description == null) {
			if (obj2.description != null) {
				return false;
			}
		} else if (!description.equals(obj2.description)) {
			return false;
		}
		
		// The guarantee-end bounds are compared on their own, separately from guaranteeId, which
		// was checked earlier.
		if (endGuaranteeMin == null) {
			if (obj2.endGuaranteeMin != null) {
				return false;
			}
		} else if (!endGuaranteeMin.equals(obj2.endGuaranteeMin)) {
			return false;
		}
		if (endGuaranteeMax == null) {
			if (obj2.endGuaranteeMax != null) {
				return false;
			}
		} else if (!endGuaranteeMax.equals(obj2.endGuaranteeMax)) {
			return false;
		}
		if (eqptType == null) {
			if (obj2.eqptType != null) {
				return false;
			}
		} else if (!eqptType.equals(obj2.eqptType)) {
			return false;
		}
		if (guarantee == null) {
			if (obj2.guarantee != null) {
				return false;
			}
		} else if (!guarantee.equals(obj2.guarantee)) {
			return false;
		}
		if (guaranteeMainMeasure == null) {
			if (obj2.guaranteeMainMeasure != null) {
				return false;
			}
		} else if (!guaranteeMainMeasure.equals(obj2.guaranteeMainMeasure)) {
			return false;
		}
		if (guaranteeMainMeasure2 == null) {
			if (obj2.guaranteeMainMeasure2 != null) {
				return false;
			}
		} else if (!guaranteeMainMeasure2.equals(obj2.guaranteeMainMeasure2)) {
			return false;
		}
		if (increaseRate == null) {
			if (obj2.increaseRate != null) {
				return false;
			}
		} else if (!increaseRate.equals(obj2.increaseRate)) {
			return false;
		}
		if (item == null) {
			if (obj2.item != null) {
				return false;
			}
		} else if (!item.equals(obj2.item)) {
			return false;
		}
		if (lastInventoryMin == null) {
			if (obj2.lastInventoryMin != null) {
				return false;
			}
		} else if (!lastInventoryMin.equals(obj2.lastInventoryMin)) {
			return false;
		}
		if (lastInventoryMax == null) {
			if (obj2.lastInventoryMax != null) {
				return false;
			}
		} else if (!lastInventoryMax.equals(obj2.lastInventoryMax)) {
			return false;
		}
		if (latitude == null) {
			if (obj2.latitude != null) {
				return false;
			}
		} else if (!latitude.equals(obj2.latitude)) {
			return false;
		}
		if (life == null) {
			if (obj2.life != null) {
				return false;
			}
		} else if (!life.equals(obj2.life)) {
			return false;
		}
		if (locationBoxLink == null) {
			if (obj2.locationBoxLink != null) {
				return false;
			}
		} else if (!locationBoxLink.equals(obj2.locationBoxLink)) {
			return false;
		}		
		if (longitude == null) {
			if (obj2.longitude != null) {
				return false;
			}
		} else if (!longitude.equals(obj2.longitude)) {
			return false;
		}
		if (mainBoxLink == null) {
			if (obj2.mainBoxLink != null) {
				return false;
			}
		} else if (!mainBoxLink.equals(obj2.mainBoxLink)) {
			return false;
		}
		if (manufacturer == null) {
			if (obj2.manufacturer != null) {
				return false;
			}
		} else if (!manufacturer.equals(obj2.manufacturer)) {
			return false;
		}
		if (materialLink == null) {
			if (obj2.materialLink != null) {
				return false;
			}
		} else if (!materialLink.equals(obj2.materialLink)) {
			return false;
		}
		if (orderRef == null) {
			if (obj2.orderRef != null) {
				return false;
			}
		} else if (!orderRef.equals(obj2.orderRef)) {
			return false;
		}
		if (orderRefRenewal == null) {
			if (obj2.orderRefRenewal != null) {
				return false;
			}
		} else if (!orderRefRenewal.equals(obj2.orderRefRenewal)) {
			return false;
		}
		if (purchaseDateMin == null) {
			if (obj2.purchaseDateMin != null) {
				return false;
			}
		} else if (!purchaseDateMin.equals(obj2.purchaseDateMin)) {
			return false;
		}
		if (purchaseDateMax == null) {
			if (obj2.purchaseDateMax != null) {
				return false;
			}
		} else if (!purchaseDateMax.equals(obj2.purchaseDateMax)) {
			return false;
		}
		if (purchasePr == null) {
			if (obj2.purchasePr != null) {
				return false;
			}
		} else if (!purchasePr.equals(obj2.purchasePr)) {
			return false;
		}
		if (putInServiceDateMin == null) {
			if (obj2.putInServiceDateMin != null) {
				return false;
			}
		} else if (!putInServiceDateMin.equals(obj2.putInServiceDateMin)) {
			return false;
		}
		if (putInServiceDateMax == null) {
			if (obj2.putInServiceDateMax != null) {
				return false;
			}
		} else if (!putInServiceDateMax.equals(obj2.putInServiceDateMax)) {
			return false;
		}
		if (registerDateMin == null) {
			if (obj2.registerDateMin != null) {
				return false;
			}
		} else if (!registerDateMin.equals(obj2.registerDateMin)) {
			return false;
		}
		if (registerDateMax == null) {
			if (obj2.registerDateMax != null) {
				return false;
			}
		} else if (!registerDateMax.equals(obj2.registerDateMax)) {
			return false;
		}
		// readOnly is treated as a filter criterion here, so a baseline and a filter that differ
		// only in readOnly are not considered equal.
		if (readOnly == null) {
			if (obj2.readOnly != null) {
				return false;
			}
		} else if (!readOnly.equals(obj2.readOnly)) {
			return false;
		}
		if (referMaterial == null) {
			if (obj2.referMaterial != null) {
				return false;
			}
		} else if (!referMaterial.equals(obj2.referMaterial)) {
			return false;
		}
		if (reparable == null) {
			if (obj2.reparable != null) {
				return false;
			}
		} else if (!reparable.equals(obj2.reparable)) {
			return false;
		}
		if (replacementDateMin == null) {
			if (obj2.replacementDateMin != null) {
				return false;
			}
		} else if (!replacementDateMin.equals(obj2.replacementDateMin)) {
			return false;
		}
		if (replacementDateMax == null) {
			if (obj2.replacementDateMax != null) {
				return false;
			}
		} else if (!replacementDateMax.equals(obj2.replacementDateMax)) {
			return false;
		}
		if (replacementPr == null) {
			if (obj2.replacementPr != null) {
				return false;
			}
		} else if (!replacementPr.equals(obj2.replacementPr)) {
			return false;
		}
		if (residValueDateMin == null) {
			if (obj2.residValueDateMin != null) {
				return false;
			}
		} else if (!residValueDateMin.equals(obj2.residValueDateMin)) {
			return false;
		}
		if (residValueDateMax == null) {
			if (obj2.residValueDateMax != null) {
				return false;
			}
		} else if (!residValueDateMax.equals(obj2.residValueDateMax)) {
			return false;
		}
		if (residualPr == null) {
			if (obj2.residualPr != null) {
				return false;
			}
		} else if (!residualPr.equals(obj2.residualPr)) {
			return false;
		}
		if (safety == null) {
			if (obj2.safety != null) {
				return false;
			}
		} else if (!safety.equals(obj2.safety)) {
			return false;
		}
		if (serialNumber == null) {
			if (obj2.serialNumber != null) {
				return false;
			}
		} else if (!serialNumber.equals(obj2.serialNumber)) {
			return false;
		}
		if (status == null) {
			if (obj2.status != null) {
				return false;
			}
		} else if (!status.equals(obj2.status)) {
			return false;
		}
		if (statusDesc == null) {
			if (obj2.statusDesc != null) {
				return false;
			}
		} else if (!statusDesc.equals(obj2.statusDesc)) {
			return false;
		}
		if (structure == null) {
			if (obj2.structure != null) {
				return false;
			}
		} else if (!structure.equals(obj2.structure)) {
			return false;
		}
		if (supervisor == null) {
			if (obj2.supervisor != null) {
				return false;
			}
		} else if (!supervisor.equals(obj2.supervisor)) {
			return false;
		}
		if (supplier == null) {
			if (obj2.supplier != null) {
				return false;
			}
		} else if (!supplier.equals(obj2.supplier)) {
			return false;
		}
		if (support == null) {
			if (obj2.support != null) {
				return false;
			}
		} else if (!support.equals(obj2.support)) {
			return false;
		}
		if (typeName == null) {
			if (obj2.typeName != null) {
				return false;
			}
		} else if (!typeName.equals(obj2.typeName)) {
			return false;
		}
		if (xtraBool01 == null) {
			if (obj2.xtraBool01 != null) {
				return false;
			}
		} else if (!xtraBool01.equals(obj2.xtraBool01)) {
			return false;
		}
		if (xtraBool02 == null) {
			if (obj2.xtraBool02 != null) {
				return false;
			}
		} else if (!xtraBool02.equals(obj2.xtraBool02)) {
			return false;
		}
		if (xtraBool03 == null) {
			if (obj2.xtraBool03 != null) {
				return false;
			}
		} else if (!xtraBool03.equals(obj2.xtraBool03)) {
			return false;
		}
		// The extra date bounds follow the same Min-then-Max order as the constants at the top of
		// the class.
		if (xtraDate01Min == null) {
			if (obj2.xtraDate01Min != null) {
				return false;
			}
		} else if (!xtraDate01Min.equals(obj2.xtraDate01Min)) {
			return false;
		}
		if (xtraDate01Max == null) {
			if (obj2.xtraDate01Max != null) {
				return false;
			}
		} else if (!xtraDate01Max.equals(obj2.xtraDate01Max)) {
			return false;
		}
		if (xtraDate02Min == null) {
			if (obj2.xtraDate02Min != null) {
				return false;
			}
		} else if (!xtraDate02Min.equals(obj2.xtraDate02Min)) {
			return false;
		}
		if (xtraDate02Max == null) {
			if (obj2.xtraDate02Max != null) {
				return false;
			}
		} else if (!xtraDate02Max.equals(obj2.xtraDate02Max)) {
			return false;
		}
		if (xtraDate03Min == null) {
			if (obj2.xtraDate03Min != null) {
				return false;
			}
		} else if (!xtraDate03Min.equals(obj2.xtraDate03Min)) {
			return false;
		}
		if (xtraDate03Max == null) {
			if (obj2.xtraDate03Max != null) {
				return false;
			}
		} else if (!xtraDate03Max.equals(obj2.xtraDate03Max)) {
			return false;
		}
		// The extra number, text and flag slots are compared in numbered order, through the last
		// text slot, before the method concludes.
		if (xtraNum01 == null) {
			if (obj2.xtraNum01 != null) {
				return false;
			}
		} else if (!xtraNum01.equals(obj2.xtraNum01)) {
			return false;
		}
		if (xtraNum02 == null) {
			if (obj2.xtraNum02 != null) {
				return false;
			}
		} else if (!xtraNum02.equals(obj2.xtraNum02)) {
			return false;
		}
		if (xtraNum03 == null) {
			if (obj2.xtraNum03 != null) {
				return false;
			}
		} else if (!xtraNum03.equals(obj2.xtraNum03)) {
			return false;
		}
		if (xtraTxt01 == null) {
			if (obj2.xtraTxt01 != null) {
				return false;
			}
		} else if (!xtraTxt01.equals(obj2.xtraTxt01)) {
			return false;
		}
		if (xtraTxt02 == null) {
			if (obj2.xtraTxt02 != null) {
				return false;
			}
		} else if (!xtraTxt02.equals(obj2.xtraTxt02)) {
			return false;
		}
		if (xtraTxt03 == null) {
			if (obj2.xtraTxt03 != null) {
				return false;
			}
		} else if (!xtraTxt03.equals(obj2.xtraTxt03)) {
			return false;
		}
		if (xtraTxt04 == null) {
			if (obj2.xtraTxt04 != null) {
				return false;
			}
		} else if (!xtraTxt04.equals(obj2.xtraTxt04)) {
			return false;
		}
		if (xtraTxt05 == null) {
			if (obj2.xtraTxt05 != null) {
				return false;
			}
		} else if (!xtraTxt05.equals(obj2.xtraTxt05)) {
			return false;
		}
		if (xtraTxt06 == null) {
			if (obj2.xtraTxt06 != null) {
				return false;
			}
		} else if (!xtraTxt06.equals(obj2.xtraTxt06)) {
			return false;
		}
		if (xtraTxt07 == null) {
			if (obj2.xtraTxt07 != null) {
				return false;
			}
		} else if (!xtraTxt07.equals(obj2.xtraTxt07)) {
			return false;
		}
		if (xtraTxt08 == null) {
			if (obj2.xtraTxt08 != null) {
				return false;
			}
		} else if (!xtraTxt08.equals(obj2.xtraTxt08)) {
			return false;
		}
		if (xtraTxt09 == null) {
			if (obj2.xtraTxt09 != null) {
				return false;
			}
		} else if (!xtraTxt09.equals(obj2.xtraTxt09)) {
			return false;
		}
		if (xtraTxt10 == null) {
			if (obj2.xtraTxt10 != null) {
				return false;
			}
		} else if (!xtraTxt10.equals(obj2.xtraTxt10)) {
			return false;
		}
		// Reached only when every compared field matched, for example when both objects are
		// freshly built and all their fields are null.
		return true;
	}

	
	/**
	 * Sets nothing, which leaves every field declared in this class null.
	 * generateEmptyMaterialFilter and isEmpty depend on that starting state.
	 */
	public MaterialFilter() {
	}

	/**
	 * Passes this instance to MaterialFilterDAO.insertOrReplaceMaterialFilter with the given
	 * database. The context argument is not used.
	 */
	@Override
	public void insert(SQLiteDatabase db, Context context) {
		MaterialFilterDAO.insertOrReplaceMaterialFilter(db, this);

	}

	@Override
	public void delete(SQLiteDatabase db, Context context) {

	}

	@Override
	public void update(SQLiteDatabase db, Context context) {

	}

}
