/*
 * Reads and writes material rows in the local SQLite database and builds the SQL used to list,
 * count, search and group them. Saving goes through insertMaterial, which first stores every
 * linked object through its own DAO and then writes the material row with the ids those calls
 * return; reading goes the other way, from one of three single-row selects through
 * materialFromCursor and, for a complete object, fillCompleteMaterial. The list, count and block
 * queries share one recipe: a FROM clause with optional joins, then addGeneralConditions, then
 * sort columns and ORDER BY. addGeneralConditions refers to the join aliases _efk, _item and
 * _valuePrefix, so any caller that passes a keyword must add those joins first. Writes and deletes
 * end by asking TouchApplication to reset material data and refresh material counts.
 */
package com.zallevia.touch.android.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.SortInfo;
import com.zallevia.touch.android.TouchApplication;
import com.zallevia.touch.android.utils.IDGeneration;
import com.zallevia.touch.android.utils.LabelUtils;
import com.zallevia.touch.android.utils.database.DBUtils;
import com.zallevia.touch.android.utils.database.QueryBuilder;
import com.zallevia.touch.domain.Action;
import com.zallevia.touch.domain.Actor;
import com.zallevia.touch.domain.CostCenter;
import com.zallevia.touch.domain.CustomDetail;
import com.zallevia.touch.domain.Document;
import com.zallevia.touch.domain.EntityCharact;
import com.zallevia.touch.domain.Equipment;
import com.zallevia.touch.domain.ExternalEntity;
import com.zallevia.touch.domain.Item;
import com.zallevia.touch.domain.LocationBox;
import com.zallevia.touch.domain.Material;
import com.zallevia.touch.domain.MaterialFilter;
import com.zallevia.touch.domain.MeasurePoint;
import com.zallevia.touch.domain.SearchMaterialResult;
import com.zallevia.touch.dto.EntityType;
import com.zallevia.touch.dto.FieldType;
import com.zallevia.touch.dto.MaterialDTOField;
import com.zallevia.touch.dto.MaterialFilterDTOField;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stateless collection of static helpers; every method receives the open database from the caller,
 * and nothing here opens, closes or wraps writes in a transaction.
 */
public class MaterialDAO {

	/**
	 * Column aliases used in the select list of findMaterials(db, searchKeywords) and read back by
	 * searchMaterialResultFromCursor, so the two must keep using the same constants.
	 */
	public static final String MATERIAL_ID = "_locationId";
	public static final String MATERIAL_CODE = "_materialCode";
	public static final String MATERIAL_DESCRIPTION = "_materialDescription";
	public static final String ITEM_CODE = "_itemCode";

	/**
	 * Builds a Material from the cursor's current row by looking up each column by name, so the
	 * query behind the cursor must select every column named here; the three single-row selects
	 * below and Material.ALL_COLUMNS in findMaterials feed it. Linked objects are not loaded, only
	 * their id columns.
	 */
	public static Material materialFromCursor(Cursor cursor) {

		Material material = new Material();
		// The row has two identifiers: id is the one used for the primary lookup and for child
		// rows, id_touch is the one other tables and this class's own link columns point at.
		material.id = cursor.getString(cursor.getColumnIndex("id"));

		material.idTouch = cursor.getString(cursor.getColumnIndex("id_touch"));
		material.version = cursor.getLong(cursor.getColumnIndex("version"));

		material.code = cursor.getString(cursor.getColumnIndex("code"));
		material.description = cursor.getString(cursor.getColumnIndex("description"));
		material.typeName = cursor.getString(cursor.getColumnIndex("type_name"));

		// Numeric and date columns go through DBUtils helpers rather than cursor getters directly,
		// keeping their column-type handling in one place.
		material.latitude = DBUtils.getDouble(cursor, cursor.getColumnIndex("latitude"));
		material.longitude = DBUtils.getDouble(cursor, cursor.getColumnIndex("longitude"));

		material.status = cursor.getString(cursor.getColumnIndex("status"));
		material.statusDesc = cursor.getString(cursor.getColumnIndex("statusDesc"));
		material.structure = cursor.getString(cursor.getColumnIndex("structure"));

		material.xtraTxt01 = cursor.getString(cursor.getColumnIndex("xtraTxt01"));
		material.xtraTxt02 = cursor.getString(cursor.getColumnIndex("xtraTxt02"));
		material.xtraTxt03 = cursor.getString(cursor.getColumnIndex("xtraTxt03"));
		material.xtraTxt04 = cursor.getString(cursor.getColumnIndex("xtraTxt04"));
		material.xtraTxt05 = cursor.getString(cursor.getColumnIndex("xtraTxt05"));
		material.xtraTxt06 = cursor.getString(cursor.getColumnIndex("xtraTxt06"));
		material.xtraTxt07 = cursor.getString(cursor.getColumnIndex("xtraTxt07"));
		material.xtraTxt08 = cursor.getString(cursor.getColumnIndex("xtraTxt08"));
		material.xtraTxt09 = cursor.getString(cursor.getColumnIndex("xtraTxt09"));
		material.xtraTxt10 = cursor.getString(cursor.getColumnIndex("xtraTxt10"));

		material.xtraDate01 = DBUtils.getLong(cursor, cursor.getColumnIndex("xtraDate01"));
		material.xtraDate02 = DBUtils.getLong(cursor, cursor.getColumnIndex("xtraDate02"));
		material.xtraDate03 = DBUtils.getLong(cursor, cursor.getColumnIndex("xtraDate03"));

		material.xtraNum01 = DBUtils.getDouble(cursor, cursor.getColumnIndex("xtraNum01"));
		material.xtraNum02 = DBUtils.getDouble(cursor, cursor.getColumnIndex("xtraNum02"));
		material.xtraNum03 = DBUtils.getDouble(cursor, cursor.getColumnIndex("xtraNum03"));

		// Boolean.TRUE.equals maps a NULL or absent value to false, so a flag that was never
		// written reads back as false.
		material.xtraBool01 = Boolean.TRUE.equals(DBUtils.getBoolean(cursor, cursor.getColumnIndex("xtraBool01")));
		material.xtraBool02 = Boolean.TRUE.equals(DBUtils.getBoolean(cursor, cursor.getColumnIndex("xtraBool02")));
		material.xtraBool03 = Boolean.TRUE.equals(DBUtils.getBoolean(cursor, cursor.getColumnIndex("xtraBool03")));

		material.comment = cursor.getString(cursor.getColumnIndex("comment"));

		material.siteId = cursor.getString(cursor.getColumnIndex("siteId"));
		material.itemId = cursor.getString(cursor.getColumnIndex("itemId"));
		material.supplierId = cursor.getString(cursor.getColumnIndex("supplierId"));
		material.manufacturerId = cursor.getString(cursor.getColumnIndex("manufacturerId"));

		material.supportId = cursor.getString(cursor.getColumnIndex("supportId"));
		material.brandId = cursor.getString(cursor.getColumnIndex("brandId"));
		material.customerId = cursor.getString(cursor.getColumnIndex("customerId"));

		material.reparable = Boolean.TRUE.equals(DBUtils.getBoolean(cursor, cursor.getColumnIndex("reparable")));
		material.referMaterial = Boolean.TRUE.equals(DBUtils.getBoolean(cursor, cursor.getColumnIndex("referMaterial")));

		material.depreciation = cursor.getString(cursor.getColumnIndex("depreciation"));
		material.depreciationBegin = DBUtils.getLong(cursor, cursor.getColumnIndex("depreciationBegin"));
		material.depreciationDuration = DBUtils.getDouble(cursor, cursor.getColumnIndex("depreciationDuration"));
		material.residValueDate = DBUtils.getLong(cursor, cursor.getColumnIndex("residValueDate"));

		material.orderRef = cursor.getString(cursor.getColumnIndex("orderRef"));
		material.orderRefRenewal = cursor.getString(cursor.getColumnIndex("orderRefRenewal"));
		material.purchaseDate = DBUtils.getLong(cursor, cursor.getColumnIndex("purchaseDate"));
		material.lastInventory = DBUtils.getLong(cursor, cursor.getColumnIndex("lastInventory"));

		material.replacementPr = DBUtils.getDouble(cursor, cursor.getColumnIndex("replacementPr"));
		material.purchasePr = DBUtils.getDouble(cursor, cursor.getColumnIndex("purchasePr"));
		material.residualPr = DBUtils.getDouble(cursor, cursor.getColumnIndex("residualPr"));
		material.computeResidualPr = DBUtils.getDouble(cursor, cursor.getColumnIndex("computeResidualPr"));

		material.putInServiceDate = DBUtils.getLong(cursor, cursor.getColumnIndex("putInServiceDate"));
		material.registerDate = DBUtils.getLong(cursor, cursor.getColumnIndex("registerDate"));

		material.serialNumber = cursor.getString(cursor.getColumnIndex("serialNumber"));
		material.guaranteeId = cursor.getString(cursor.getColumnIndex("guaranteeId"));
		material.endGuarantee = DBUtils.getLong(cursor, cursor.getColumnIndex("endGuarantee"));
		// The column is spelled guaranteeMainMesure while the field is guaranteeMainMeasure; the
		// insert, the selects and the filter code all use the column spelling, and a rename has to
		// touch every one of them.
		material.guaranteeMainMeasure = DBUtils.getDouble(cursor, cursor.getColumnIndex("guaranteeMainMesure"));
		material.guaranteeMainMeasure2 = DBUtils.getDouble(cursor, cursor.getColumnIndex("guaranteeMainMesure2"));

		material.eqptType = cursor.getString(cursor.getColumnIndex("eqptType"));
		material.safetyId = cursor.getString(cursor.getColumnIndex("safetyId"));
		material.supervisorId = cursor.getString(cursor.getColumnIndex("supervisorId"));
		material.costCenterId = cursor.getString(cursor.getColumnIndex("costCenterId"));
		material.criticality = cursor.getString(cursor.getColumnIndex("criticality"));

		material.electricType = cursor.getString(cursor.getColumnIndex("electricType"));
		material.electricClass = cursor.getString(cursor.getColumnIndex("electricClass"));
		material.ECClass = cursor.getString(cursor.getColumnIndex("ECClass"));
		material.logVersion = cursor.getString(cursor.getColumnIndex("logVersion"));
		material.chassisNumber = cursor.getString(cursor.getColumnIndex("chassisNumber"));

		material.licenceNumber = cursor.getString(cursor.getColumnIndex("licenceNumber"));
		material.life = DBUtils.getDouble(cursor, cursor.getColumnIndex("life"));
		material.increaseRate = DBUtils.getDouble(cursor, cursor.getColumnIndex("increaseRate"));

		material.availGroupId = cursor.getString(cursor.getColumnIndex("availGroupId"));
		material.replacementDate = DBUtils.getLong(cursor, cursor.getColumnIndex("replacementDate"));

		material.locationBoxLinkId = cursor.getString(cursor.getColumnIndex("locationBoxLinkId"));
		material.mainBoxLinkId = cursor.getString(cursor.getColumnIndex("mainBoxLinkId"));
		material.materialLinkId = cursor.getString(cursor.getColumnIndex("materialLinkId"));
		material.familyId = cursor.getString(cursor.getColumnIndex("familyId"));

		material.readOnly = Boolean.TRUE.equals(DBUtils.getBoolean(cursor, cursor.getColumnIndex("readOnly")));

		// The SQL column is server_known, not serverKnown; updateFromExisting copies this flag
		// from the stored row so that a resave keeps it.
		material.serverKnown = Boolean.TRUE.equals(DBUtils.getBoolean(cursor, cursor.getColumnIndex("server_known")));

		material.mainMeasurePointId = cursor.getString(cursor.getColumnIndex("mainMeasurePointId"));
		material.mainMeasurePoint2Id = cursor.getString(cursor.getColumnIndex("mainMeasurePoint2Id"));
		material.budgAccId = cursor.getString(cursor.getColumnIndex("budgAccId"));

		return material;
	}

	/**
	 * Saves the material and all its linked objects and returns the material's idTouch, not its
	 * id. Steps run in a fixed order: recover idTouch and serverKnown from an existing row, assign
	 * missing ids, save linked objects to learn their ids, write the material row, then save
	 * documents and characteristics, which need material.id. ctx is only forwarded to the location
	 * box, linked material and characteristic saves; updateMaterial passes null here.
	 */
	public static String insertMaterial(SQLiteDatabase db, Material material, boolean deleteList, Context ctx) {

		// Must run before the id generation below: otherwise a material arriving without idTouch
		// would get a fresh one and the replace would overwrite the stored idTouch and
		// server_known values that other rows may depend on.
		updateFromExisting(db, material);

		// Only a still-missing id or idTouch is generated, so a value recovered from the database
		// or supplied by the caller is kept.
		if (material.idTouch == null) {
			material.idTouch = IDGeneration.getNextId();
		}
		if (material.id == null) {
			material.id = IDGeneration.getNextId();
		}

		// Each linked object follows the same rule: when the object is present it is written first
		// and the id its DAO returns replaces the stored foreign key; when it is null the existing
		// id field is written unchanged.
		Item item = (Item) material.item;
		String itemId = material.itemId;
		if (item != null) {
			itemId = ItemDAO.insertOrReplaceItem(db, item);
		}

		ExternalEntity supplier = (ExternalEntity) material.supplier;
		String supplierId = material.supplierId;
		if (supplier != null) {
			supplierId = ExternalEntityDAO.insertOrReplaceExternalEntity(db, supplier);
		}

		ExternalEntity manufacturer = (ExternalEntity) material.manufacturer;
		String manufacturerId = material.manufacturerId;
		if (manufacturer != null) {
			manufacturerId = ExternalEntityDAO.insertOrReplaceExternalEntity(db, manufacturer);
		}

		ExternalEntity support = (ExternalEntity) material.support;
		String supportId = material.supportId;
		if (support != null) {
			supportId = ExternalEntityDAO.insertOrReplaceExternalEntity(db, support);
		}

		ExternalEntity brand = (ExternalEntity) material.brand;
		String brandId = material.brandId;
		if (brand != null) {
			brandId = ExternalEntityDAO.insertOrReplaceExternalEntity(db, brand);
		}

		ExternalEntity customer = (ExternalEntity) material.customer;
		String customerId = material.customerId;
		if (customer != null) {
			customerId = ExternalEntityDAO.insertOrReplaceExternalEntity(db, customer);
		}

		ExternalEntity guarantee = (ExternalEntity) material.guarantee;
		String guaranteeId = material.guaranteeId;
		if (guarantee != null) {
			guaranteeId = ExternalEntityDAO.insertOrReplaceExternalEntity(db, guarantee);
		}

		ExternalEntity safety = (ExternalEntity) material.safety;
		String safetyId = material.safetyId;
		if (safety != null) {
			safetyId = ExternalEntityDAO.insertOrReplaceExternalEntity(db, safety);
		}

		MeasurePoint mainMeasurePoint = (MeasurePoint) material.mainMeasurePoint;
		String mainMeasurePointId = material.mainMeasurePointId;
		if (mainMeasurePoint != null) {
			mainMeasurePointId = MeasurePointDAO.insertOrReplaceMeasurePoint(db, mainMeasurePoint);
		}

		MeasurePoint mainMeasurePoint2 = (MeasurePoint) material.mainMeasurePoint2;
		String mainMeasurePoint2Id = material.mainMeasurePoint2Id;
		if (mainMeasurePoint2 != null) {
			mainMeasurePoint2Id = MeasurePointDAO.insertOrReplaceMeasurePoint(db, mainMeasurePoint2);
		}

		ExternalEntity budgAcc = (ExternalEntity) material.budgAcc;
		String budgAccId = material.budgAccId;
		if (budgAcc != null) {
			budgAccId = ExternalEntityDAO.insertOrReplaceExternalEntity(db, budgAcc);
		}

		Actor supervisor = (Actor) material.supervisor;
		String supervisorId = material.supervisorId;
		if (supervisor != null) {
			// The supervisor is resolved by its code through findOrcreateActor, and its id is
			// stored rather than an id returned by an insert, unlike the other links.
			supervisorId = ActorDAO.findOrcreateActor(db, supervisor.code).id;
		}

		CostCenter costCenter = (CostCenter) material.costCenter;
		String costCenterId = material.costCenterId;
		if (costCenter != null) {
			costCenterId = CostCenterDAO.insertOrReplaceCostCenter(db, costCenter);
		}

		ExternalEntity availGroup = (ExternalEntity) material.availGroup;
		String availGroupId = material.availGroupId;
		if (availGroup != null) {
			availGroupId = ExternalEntityDAO.insertOrReplaceExternalEntity(db, availGroup);
		}

		LocationBox locBox = (LocationBox) material.locationBoxLink;
		String locationBoxLinkId = material.locationBoxLinkId;
		if (locBox != null) {
			// The location box is saved with its own lists left in place (false) and the same
			// Context, and the id it returns becomes locationBoxLinkId.
			locationBoxLinkId = LocationBoxDAO.insertLocationBox(db, locBox, false, ctx);
		}

		Equipment eqpt = (Equipment) material.mainBoxLink;
		String mainBoxLinkId = material.mainBoxLinkId;
		if (eqpt != null) {
			mainBoxLinkId = EquipmentDAO.insertOrReplaceEquipment(db, eqpt);
		}

		Material mater = (Material) material.materialLink;
		String materialLinkId = material.materialLinkId;
		if (mater != null) {
			// A linked material is saved through this same method with deleteList false, so its
			// own links are saved first; the returned value is the linked material's idTouch,
			// which fillCompleteMaterial later resolves with getMaterialByIdTouch.
			materialLinkId = insertMaterial(db, mater, false, ctx);
		}

		Equipment fam = (Equipment) material.family;
		String familyId = material.familyId;
		if (fam != null) {
			familyId = EquipmentDAO.insertOrReplaceEquipment(db, fam);
		}

		ExternalEntity site = (ExternalEntity) material.site;
		String siteId = material.siteId;
		if (site != null) {
			siteId = ExternalEntityDAO.insertOrReplaceExternalEntity(db, site);
		}

		// createOnly selects SQLite's INSERT OR IGNORE, which leaves an existing row with the same
		// key untouched; otherwise INSERT OR REPLACE deletes the conflicting row and writes this
		// one.
		String sql = "insert or ";
		if (material.createOnly) {
			sql += " ignore ";
		} else {
			sql += " replace ";
		}
		// The column list and the value list are positional: each value must sit at the same index
		// as its column, so a new column is added to both lists at the same place. Text values go
		// through DBUtils.quote and flags through DBUtils.bool, while numbers are appended as they
		// are; the foreign keys come from the local variables resolved above, not from the
		// material's fields.
		sql += " into material (" + "id" + "," + "version" + "," + "code" + "," + "description" + "," + "latitude" + "," + "longitude" + "," + "type_name" + "," + "id_touch" + "," + "status" + "," + "statusDesc" + "," + "structure" + "," + "xtraTxt01" + ","
				+ "xtraTxt02" + "," + "xtraTxt03" + "," + "xtraTxt04" + "," + "xtraTxt05" + "," + "xtraTxt06" + "," + "xtraTxt07" + "," + "xtraTxt08" + "," + "xtraTxt09" + "," + "xtraTxt10" + "," + "xtraDate01" + "," + "xtraDate02" + "," + "xtraDate03" + ","
				+ "xtraNum01" + "," + "xtraNum02" + "," + "xtraNum03" + "," + "xtraBool01" + "," + "xtraBool02" + "," + "xtraBool03" + "," + "comment" + "," + "siteId" + "," + "itemId" + "," + "supplierId" + "," + "manufacturerId" + "," + "supportId" + ","
				+ "brandId" + "," + "customerId" + "," + "reparable" + "," + "referMaterial" + "," + "depreciation" + "," + "depreciationBegin" + "," + "depreciationDuration" + "," + "residValueDate" + "," + "orderRef" + "," + "orderRefRenewal" + ","
				+ "purchaseDate" + "," + "lastInventory" + "," + "replacementPr" + "," + "purchasePr" + "," + "residualPr" + "," + "computeResidualPr" + "," + "putInServiceDate" + "," + "serialNumber" + "," + "guaranteeId" + "," + "endGuarantee" + ","
				+ "guaranteeMainMesure" + "," + "guaranteeMainMesure2" + "," + "eqptType" + "," + "safetyId" + "," + "supervisorId" + "," + "costCenterId" + "," + "criticality" + "," + "electricType" + "," + "electricClass" + "," + "ECClass" + "," + "logVersion" + ","
				+ "chassisNumber" + "," + "licenceNumber" + "," + "registerDate" + "," + "life" + "," + "increaseRate" + "," + "availGroupId" + "," + "replacementDate" + "," + "locationBoxLinkId" + "," + "mainBoxLinkId" + "," + "materialLinkId" + "," + "familyId" + ","
				+ "mainMeasurePointId" + "," + "mainMeasurePoint2Id" + "," + "budgAccId" + "," + "readOnly" + "," + "server_known" + ") values (" + DBUtils.quote(material.id) + "," + "" + material.version + "," + "" + DBUtils.quote(material.code) + ","
				+ DBUtils.quote(material.description) + "," + "" + material.latitude + "," + "" + material.longitude + "," + DBUtils.quote(material.typeName) + "," + DBUtils.quote(material.idTouch) + "," + DBUtils.quote(material.status) + ","
				+ DBUtils.quote(material.statusDesc) + "," + DBUtils.quote(material.structure) + "," + DBUtils.quote(material.xtraTxt01) + "," + DBUtils.quote(material.xtraTxt02) + "," + DBUtils.quote(material.xtraTxt03) + "," + DBUtils.quote(material.xtraTxt04)
				+ "," + DBUtils.quote(material.xtraTxt05) + "," + DBUtils.quote(material.xtraTxt06) + "," + DBUtils.quote(material.xtraTxt07) + "," + DBUtils.quote(material.xtraTxt08) + "," + DBUtils.quote(material.xtraTxt09) + "," + DBUtils.quote(material.xtraTxt10) + ","
				+ material.xtraDate01 + "," + material.xtraDate02 + "," + material.xtraDate03 + "," + material.xtraNum01 + "," + material.xtraNum02 + "," + material.xtraNum03 + "," + DBUtils.bool(material.xtraBool01) + "," + DBUtils.bool(material.xtraBool02) + ","
				+ DBUtils.bool(material.xtraBool03) + "," + DBUtils.quote(material.comment) + "," + DBUtils.quote(siteId) + "," + DBUtils.quote(itemId) + "," + DBUtils.quote(supplierId) + "," + DBUtils.quote(manufacturerId) + "," + DBUtils.quote(supportId) + ","
				+ DBUtils.quote(brandId) + "," + DBUtils.quote(customerId) + "," + DBUtils.bool(material.reparable) + "," + DBUtils.bool(material.referMaterial) + "," + DBUtils.quote(material.depreciation) + "," + material.depreciationBegin + ","
				+ material.depreciationDuration + "," + material.residValueDate + "," + DBUtils.quote(material.orderRef) + "," + DBUtils.quote(material.orderRefRenewal) + "," + material.purchaseDate + "," + material.lastInventory + "," + material.replacementPr + ","
				+ material.purchasePr + "," + material.residualPr + "," + material.computeResidualPr + "," + material.putInServiceDate + "," + DBUtils.quote(material.serialNumber) + "," + DBUtils.quote(guaranteeId) + "," + material.endGuarantee + ","
				+ material.guaranteeMainMeasure + "," + material.guaranteeMainMeasure2 + "," + DBUtils.quote(material.eqptType) + "," + DBUtils.quote(safetyId) + "," + DBUtils.quote(supervisorId) + "," + DBUtils.quote(costCenterId) + ","
				+ DBUtils.quote(material.criticality) + "," + DBUtils.quote(material.electricType) + "," + DBUtils.quote(material.electricClass) + "," + DBUtils.quote(material.ECClass) + "," + DBUtils.quote(material.logVersion) + "," + DBUtils.quote(material.chassisNumber)
				+ "," + DBUtils.quote(material.licenceNumber) + "," + material.registerDate + "," + material.life + "," + material.increaseRate + "," + DBUtils.quote(availGroupId) + "," + material.replacementDate + "," + DBUtils.quote(locationBoxLinkId) + ","
				+ DBUtils.quote(mainBoxLinkId) + "," + DBUtils.quote(materialLinkId) + "," + DBUtils.quote(familyId) + "," + DBUtils.quote(mainMeasurePointId) + "," + DBUtils.quote(mainMeasurePoint2Id) + "," + DBUtils.quote(budgAccId) + "," + DBUtils.bool(material.readOnly)
				+ "," + DBUtils.bool(material.serverKnown) + ");";

		// execSQL runs the single statement and returns nothing, so whether IGNORE kept an older
		// row cannot be seen here.
		db.execSQL(sql);

		List<Document> docs = material.getDocuments();
		List<EntityCharact> entityCharacts = material.getEntityCharacts();

		// With deleteList true, the in-memory document and characteristic lists are emptied and
		// replaced by whatever DocumentDAO.saveDocumentsCreated and
		// EntityCharactDAO.saveEntityCharactsCreated return for this material; otherwise every
		// element in the lists is written against material.id.
		if (deleteList) {
			if (docs != null) {
				docs.clear();
			}
			material.documents = DocumentDAO.saveDocumentsCreated(db, material, EntityType.MATERIAL);
			if (entityCharacts != null) {
				entityCharacts.clear();
			}
			material.characts = EntityCharactDAO.saveEntityCharactsCreated(db, material, ctx, EntityType.MATERIAL);
		} else {
			if (docs != null) {
				for (Document doc : docs) {
					DocumentDAO.insertOrReplaceDocument(db, doc, material.id, EntityType.MATERIAL);
				}
			}

			if (entityCharacts != null) {
				for (EntityCharact entChar : entityCharacts) {
					// Characteristics are stamped with the material id and type before saving, so
					// callers may pass characteristics that do not yet carry their owner.
					entChar.entityId = material.id;
					entChar.entityType = EntityType.MATERIAL;
					EntityCharactDAO.insertOrReplaceEntityCharact(db, entChar);
				}
			}
		}

		// The write changes what lists and counters show, so the application is told to drop
		// cached material data and recount; deleteMaterial does the same after its delete.
		TouchApplication.getInstance().resetEntityDatas(EntityType.MATERIAL, null);
		TouchApplication.getInstance().askForRefreshEntityCounts(EntityType.MATERIAL);

		// Callers receive idTouch, the value that other rows store as their link to this material.
		return material.idTouch;

	}

	/**
	 * Looks for a stored row first by id and then, if none, by a row whose code equals
	 * material.id; when one is found its idTouch and serverKnown overwrite the incoming values.
	 * When neither exists the material is left unchanged and insertMaterial generates what is
	 * missing.
	 */
	private static void updateFromExisting(SQLiteDatabase db, Material material) {
		Material existingMaterial = getMaterial(db, material.id);
		if (existingMaterial != null) {
			material.idTouch = existingMaterial.idTouch;
			material.serverKnown = existingMaterial.serverKnown;
		} else {
			existingMaterial = getMaterialByCode(db, material.id);
			if (existingMaterial != null) {
				material.idTouch = existingMaterial.idTouch;
				material.serverKnown = existingMaterial.serverKnown;
			}
		}
	}

	/**
	 * Loads the row by id and then all linked objects; a missing id yields null, since
	 * fillCompleteMaterial skips a null material.
	 */
	public static Material getCompleteMaterial(SQLiteDatabase db, String materialId) {
		Material material = getMaterial(db, materialId);

		fillCompleteMaterial(db, materialId, material);
		return material;
	}

	/**
	 * Resolves every stored foreign key into its object with one lookup per link. Characteristics
	 * and documents are keyed by materialId, while the item, location box and linked material are
	 * looked up by idTouch, matching the ids insertMaterial wrote into those columns.
	 */
	private static void fillCompleteMaterial(SQLiteDatabase db, String materialId, Material material) {
		if (material != null) {
			material.characts = EntityCharactDAO.getEntityCharacts(db, materialId, EntityType.MATERIAL);

			material.item = ItemDAO.getItemByIdTouch(db, material.itemId);
			material.supplier = ExternalEntityDAO.getExternalEntity(db, material.supplierId, "supplier");
			// Manufacturer and support both pass the same subtype string to getExternalEntity;
			// each link passes its own string as the second argument.
			material.manufacturer = ExternalEntityDAO.getExternalEntity(db, material.manufacturerId, "vendor");
			material.support = ExternalEntityDAO.getExternalEntity(db, material.supportId, "vendor");
			material.brand = ExternalEntityDAO.getExternalEntity(db, material.brandId, "brand");
			material.customer = ExternalEntityDAO.getExternalEntity(db, material.customerId, "customer");
			material.guarantee = ExternalEntityDAO.getExternalEntity(db, material.guaranteeId, "guarantee");
			material.safety = ExternalEntityDAO.getExternalEntity(db, material.safetyId, "safety");
			material.supervisor = ActorDAO.getActorById(db, material.supervisorId);
			material.costCenter = CostCenterDAO.getCostCenter(db, material.costCenterId);
			material.availGroup = ExternalEntityDAO.getExternalEntity(db, material.availGroupId, "availGroup");
			material.locationBoxLink = LocationBoxDAO.getLocationBoxByIdTouch(db, material.locationBoxLinkId);
			material.mainBoxLink = EquipmentDAO.getEquipment(db, material.mainBoxLinkId);
			// A linked material is loaded plain, without its own links, so loading never recurses
			// through chains of linked materials.
			material.materialLink = getMaterialByIdTouch(db, material.materialLinkId);
			material.family = EquipmentDAO.getEquipment(db, material.familyId);
			material.site = ExternalEntityDAO.getExternalEntity(db, material.siteId, "site");

			material.documents = DocumentDAO.getEntityDocuments(db, materialId, EntityType.MATERIAL);

			material.mainMeasurePoint = MeasurePointDAO.getMeasurePoint(db, material.mainMeasurePointId);
			material.mainMeasurePoint2 = MeasurePointDAO.getMeasurePoint(db, material.mainMeasurePoint2Id);
			material.budgAcc = ExternalEntityDAO.getExternalEntity(db, material.budgAccId, "budgAcc");
		}
	}

	/**
	 * Same as getCompleteMaterial but starts from idTouch; the child lists are still fetched with
	 * material.id, because those rows are keyed on id.
	 */
	public static Material getCompleteMaterialByIdTouch(SQLiteDatabase db, String materialIdTouch) {
		Material material = getMaterialByIdTouch(db, materialIdTouch);
		if (material != null) {
			fillCompleteMaterial(db, material.id, material);
		}
		return material;
	}

	/**
	 * Returns the row whose id equals materialId, or null when there is none; the select names
	 * every column materialFromCursor reads.
	 */
	public static Material getMaterial(SQLiteDatabase db, String materialId) {
		Material material = null;

		String sql = "select " + "m." + "id" + "," + "m." + "id_touch" + "," + "m." + "version" + "," + "m." + "type_name" + "," + "m." + "code" + "," + "m." + "description" + "," + "m." + "latitude" + "," + "m." + "longitude" + "," + "m."
				+ "status" + "," + "m." + "statusDesc" + "," + "m." + "structure" + "," + "m." + "xtraTxt01" + "," + "m." + "xtraTxt02" + "," + "m." + "xtraTxt03" + "," + "m." + "xtraTxt04" + "," + "m." + "xtraTxt05" + "," + "m." + "xtraTxt06" + ","
				+ "m." + "xtraTxt07" + "," + "m." + "xtraTxt08" + "," + "m." + "xtraTxt09" + "," + "m." + "xtraTxt10" + "," + "m." + "xtraNum01" + "," + "m." + "xtraNum02" + "," + "m." + "xtraNum03" + "," + "m." + "xtraDate01" + "," + "m." + "xtraDate02"
				+ "," + "m." + "xtraDate03" + "," + "m." + "xtraBool01" + "," + "m." + "xtraBool02" + "," + "m." + "xtraBool03" + "," + "m." + "comment" + "," + "m." + "siteId" + "," + "m." + "itemId" + "," + "m." + "supplierId" + "," + "m." + "manufacturerId"
				+ "," + "m." + "supportId" + "," + "m." + "brandId" + "," + "m." + "customerId" + "," + "m." + "reparable" + "," + "m." + "referMaterial" + "," + "m." + "depreciation" + "," + "m." + "depreciationBegin" + "," + "m." + "depreciationDuration"
				+ "," + "m." + "residValueDate" + "," + "m." + "orderRef" + "," + "m." + "orderRefRenewal" + "," + "m." + "purchaseDate" + "," + "m." + "lastInventory" + "," + "m." + "replacementPr" + "," + "m." + "purchasePr" + "," + "m." + "residualPr" + ","
				+ "m." + "computeResidualPr" + "," + "m." + "putInServiceDate" + "," + "m." + "serialNumber" + "," + "m." + "guaranteeId" + "," + "m." + "endGuarantee" + "," + "m." + "guaranteeMainMesure" + "," + "m." + "guaranteeMainMesure2" + "," + "m." + "eqptType"
				+ "," + "m." + "safetyId" + "," + "m." + "supervisorId" + "," + "m." + "costCenterId" + "," + "m." + "criticality" + "," + "m." + "life" + "," + "m." + "electricType" + "," + "m." + "electricClass" + "," + "m." + "ECClass" + "," + "m." + "logVersion"
				+ "," + "m." + "chassisNumber" + "," + "m." + "licenceNumber" + "," + "m." + "registerDate" + "," + "m." + "increaseRate" + "," + "m." + "availGroupId" + "," + "m." + "replacementDate" + "," + "m." + "locationBoxLinkId" + "," + "m." + "mainBoxLinkId"
				+ "," + "m." + "familyId" + "," + "m." + "materialLinkId" + "," + "m." + "mainMeasurePointId" + "," + "m." + "mainMeasurePoint2Id" + "," + "m." + "budgAccId" + "," + "m." + "readOnly" + "," + "m." + "server_known" + " from material m " + " where m.id = " + DBUtils.quote(materialId) + " LIMIT 1";

		// The cursor is closed before returning on both branches, and the returned Material keeps
		// no reference to it.
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			material = materialFromCursor(cursor);
		}
		cursor.close();

		return material;
	}

	/**
	 * Same select as getMaterial but matched on id_touch; moveToFirst returning false covers the
	 * empty result that getMaterial tests with getCount.
	 */
	public static Material getMaterialByIdTouch(SQLiteDatabase db, String materialIdTouch) {
		Material material = null;

		String sql = "select " + "m." + "id" + "," + "m." + "id_touch" + "," + "m." + "version" + "," + "m." + "type_name" + "," + "m." + "code" + "," + "m." + "description" + "," + "m." + "latitude" + "," + "m." + "longitude" + "," + "m." + "status" + ","
				+ "m." + "statusDesc" + "," + "m." + "structure" + "," + "m." + "xtraTxt01" + "," + "m." + "xtraTxt02" + "," + "m." + "xtraTxt03" + "," + "m." + "xtraTxt04" + "," + "m." + "xtraTxt05" + "," + "m." + "xtraTxt06" + "," + "m." + "xtraTxt07" + "," + "m."
				+ "xtraTxt08" + "," + "m." + "xtraTxt09" + "," + "m." + "xtraTxt10" + "," + "m." + "xtraNum01" + "," + "m." + "xtraNum02" + "," + "m." + "xtraNum03" + "," + "m." + "xtraDate01" + "," + "m." + "xtraDate02" + "," + "m." + "xtraDate03" + ","
				+ "m." + "xtraBool01" + "," + "m." + "xtraBool02" + "," + "m." + "xtraBool03" + "," + "m." + "comment" + "," + "m." + "siteId" + "," + "m." + "itemId" + "," + "m." + "supplierId" + "," + "m." + "manufacturerId" + "," + "m." + "supportId" + "," + "m."
				+ "brandId" + "," + "m." + "customerId" + "," + "m." + "reparable" + "," + "m." + "referMaterial" + "," + "m." + "depreciation" + "," + "m." + "depreciationBegin" + "," + "m." + "depreciationDuration" + "," + "m." + "residValueDate" + "," + "m."
				+ "orderRef" + "," + "m." + "orderRefRenewal" + "," + "m." + "purchaseDate" + "," + "m." + "lastInventory" + "," + "m." + "replacementPr" + "," + "m." + "purchasePr" + "," + "m." + "residualPr" + "," + "m." + "computeResidualPr" + "," + "m." + "putInServiceDate"
				+ "," + "m." + "serialNumber" + "," + "m." + "guaranteeId" + "," + "m." + "endGuarantee" + "," + "m." + "guaranteeMainMesure" + "," + "m." + "guaranteeMainMesure2" + "," + "m." + "eqptType" + "," + "m." + "safetyId" + "," + "m." + "supervisorId" + ","
				+ "m." + "costCenterId" + "," + "m." + "criticality" + "," + "m." + "life" + "," + "m." + "electricType" + "," + "m." + "electricClass" + "," + "m." + "ECClass" + "," + "m." + "logVersion" + "," + "m." + "chassisNumber" + "," + "m." + "licenceNumber" + ","
				+ "m." + "registerDate" + "," + "m." + "increaseRate" + "," + "m." + "availGroupId" + "," + "m." + "replacementDate" + "," + "m." + "locationBoxLinkId" + "," + "m." + "mainBoxLinkId" + "," + "m." + "familyId" + "," + "m." + "materialLinkId" + "," + "m."
				+ "mainMeasurePointId" + "," + "m." + "mainMeasurePoint2Id" + "," + "m." + "budgAccId" + "," + "m." + "readOnly" + "," + "m." + "server_known" + " from material m " + " where m.id_touch = " + DBUtils.quote(materialIdTouch) + " LIMIT 1";

		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			material = materialFromCursor(cursor);
		}
		cursor.close();

		return material;
	}

	/**
	 * Turns a filter value into a set of material idTouch values. A string wrapped in DBUtils'
	 * serial brackets is read as a list of material codes and each code is looked up; any other
	 * value is handed to DBUtils.toSetOfString and taken as ids already.
	 */
	public static Set<String> toIds(SQLiteDatabase db, Object data) {

		Set<String> set;
		if (data != null && data instanceof String && ((String) data).startsWith(DBUtils.SERIAL_OPEN_BRACKET) && ((String) data).endsWith(DBUtils.SERIAL_CLOSE_BRACKET)) {
			Set<String> codes = DBUtils.toSetOfString(data);
			set = null;
			// Codes that match no material are skipped, so the result can be an empty set; it
			// stays null when the bracketed string yields no codes at all.
			if (codes != null && codes.size() > 0) {
				set = new HashSet<String>();
				for (String code : codes) {
					Material mat = getMaterialByCode(db, code);
					if (mat != null) {
						set.add(mat.idTouch);
					}
				}
			}
		} else {
			// Non-bracketed input, including null, goes through DBUtils.toSetOfString without any
			// database lookup.
			set = DBUtils.toSetOfString(data);
		}
		return set;
	}

	/**
	 * Lookup by business code with LIMIT 1; if several rows share a code, which one is returned
	 * depends on SQLite's scan order.
	 */
	public static Material getMaterialByCode(SQLiteDatabase db, String materialCode) {
		Material material = null;

		String sql = "select " + "m." + "id" + "," + "m." + "id_touch" + "," + "m." + "version" + "," + "m." + "type_name" + "," + "m." + "code" + "," + "m." + "description" + "," + "m." + "latitude" + "," + "m." + "longitude" + "," + "m." + "status" + "," + "m."
				+ "statusDesc" + "," + "m." + "structure" + "," + "m." + "xtraTxt01" + "," + "m." + "xtraTxt02" + "," + "m." + "xtraTxt03" + "," + "m." + "xtraTxt04" + "," + "m." + "xtraTxt05" + "," + "m." + "xtraTxt06" + "," + "m." + "xtraTxt07" + "," + "m."
				+ "xtraTxt08" + "," + "m." + "xtraTxt09" + "," + "m." + "xtraTxt10" + "," + "m." + "xtraNum01" + "," + "m." + "xtraNum02" + "," + "m." + "xtraNum03" + "," + "m." + "xtraDate01" + "," + "m." + "xtraDate02" + "," + "m." + "xtraDate03" + ","
				+ "m." + "xtraBool01" + "," + "m." + "xtraBool02" + "," + "m." + "xtraBool03" + "," + "m." + "comment" + "," + "m." + "siteId" + "," + "m." + "itemId" + "," + "m." + "supplierId" + "," + "m." + "manufacturerId" + "," + "m." + "supportId" + "," + "m."
				+ "brandId" + "," + "m." + "customerId" + "," + "m." + "reparable" + "," + "m." + "referMaterial" + "," + "m." + "depreciation" + "," + "m." + "depreciationBegin" + "," + "m." + "depreciationDuration" + "," + "m." + "residValueDate" + "," + "m."
				+ "orderRef" + "," + "m." + "orderRefRenewal" + "," + "m." + "purchaseDate" + "," + "m." + "lastInventory" + "," + "m." + "replacementPr" + "," + "m." + "purchasePr" + "," + "m." + "residualPr" + "," + "m." + "computeResidualPr" + "," + "m." + "putInServiceDate"
				+ "," + "m." + "serialNumber" + "," + "m." + "guaranteeId" + "," + "m." + "endGuarantee" + "," + "m." + "guaranteeMainMesure" + "," + "m." + "guaranteeMainMesure2" + "," + "m." + "eqptType" + "," + "m." + "safetyId" + "," + "m." + "supervisorId" + ","
				+ "m." + "costCenterId" + "," + "m." + "criticality" + "," + "m." + "life" + "," + "m." + "electricType" + "," + "m." + "electricClass" + "," + "m." + "ECClass" + "," + "m." + "logVersion" + "," + "m." + "chassisNumber" + "," + "m." + "licenceNumber" + ","
				+ "m." + "registerDate" + "," + "m." + "increaseRate" + "," + "m." + "availGroupId" + "," + "m." + "replacementDate" + "," + "m." + "locationBoxLinkId" + "," + "m." + "mainBoxLinkId" + "," + "m." + "familyId" + "," + "m." + "materialLinkId" + "," + "m."
				+ "mainMeasurePointId" + "," + "m." + "mainMeasurePoint2Id" + "," + "m." + "budgAccId" + "," + "m." + "readOnly" + "," + "m." + "server_known" + " from material m " + " where m.code = " + DBUtils.quote(materialCode) + " LIMIT 1";

		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			material = materialFromCursor(cursor);
		}
		cursor.close();

		return material;
	}

	/**
	 * Document links are removed before the row so they are looked up while the material still
	 * exists; the true flag is passed through to removeDocumentLink for every document.
	 */
	public static void deleteMaterial(SQLiteDatabase db, String id) {

		List<Document> taskDocuments = DocumentDAO.getEntityDocuments(db, id, EntityType.MATERIAL);
		if (taskDocuments != null) {
			for (Document document : taskDocuments) {
				DocumentDAO.removeDocumentLink(db, id, EntityType.MATERIAL, document, true);
			}
		}

		// Deletes by id only; rows in other tables that point at this material's idTouch are not
		// touched here.
		String sql = "delete from " + "material" + " where " + "id" + " = " + DBUtils.quote(id);
		db.execSQL(sql);

		TouchApplication.getInstance().resetEntityDatas(EntityType.MATERIAL, null);
		TouchApplication.getInstance().askForRefreshEntityCounts(EntityType.MATERIAL);
	}

	/**
	 * Updates both the in-memory object and the row by id. A null Double becomes the text null
	 * through string concatenation, which SQLite reads as SQL NULL, so passing null clears the
	 * coordinate.
	 */
	public static void updateMaterialCoordinates(SQLiteDatabase db, Material material, Double latitude, Double longitude) {

		material.latitude = latitude;
		material.longitude = longitude;

		String sql = "update " + "material " + "set " + "latitude" + " = " + latitude + ", " + "longitude" + " = " + longitude + " where " + "id" + " = " + DBUtils.quote(material.id);
		db.execSQL(sql);
	}

	/**
	 * Counts materials that pass the same conditions as the list query, so a badge matches the
	 * list. The keyword joins must be added when, and only when, addGeneralConditions will
	 * reference their aliases.
	 */
	public static int countMaterial(SQLiteDatabase db, String filterKeyword, boolean onlyConflict) {

		// The main table with alias prefix
		String prefix = "_m.";
		String from = "material AS _m";

		if (filterKeyword != null && filterKeyword.length() > 0) {

			// For search
			from += " LEFT JOIN locationBox AS _efk ON " + "+" + prefix + "locationBoxLinkId" + " = _efk." + "id_touch";
			// In SQLite a unary + on a column keeps the planner from using an index on that column
			// for this join term; the value compared is unchanged.
			from += " LEFT JOIN item AS _item ON " + "+" + prefix + "itemId" + " = _item." + "id_touch";

			// For search on value's description
			CustomDetail eqptTypeCustom = TouchApplication.getInstance().getCustomDetail(EntityType.MATERIAL, MaterialDTOField.eqptType);
			// The value-list join is added only when the eqptType custom detail has a value list,
			// the same test addGeneralConditions applies before it searches
			// _valuePrefix.description.
			if (eqptTypeCustom.valueList != null) {
				from += " LEFT JOIN value AS _valuePrefix ON _valuePrefix.value_list = " + DBUtils.quote(eqptTypeCustom.valueList) + " AND _valuePrefix.code = " + prefix + "eqptType";
			}
		}

		QueryBuilder builder = new QueryBuilder();
		// A single aggregate column, so the query returns exactly one row; res stays 0 only if no
		// row comes back.
		String[] prefixedColumnNames = new String[] { "count(" + prefix + "id)" };
		builder.select(prefixedColumnNames).from(from);

		// addGeneralConditions adds the conflict, keyword, type and stored-filter conditions;
		// onlyConflict narrows the count to materials that have a conflict row.
		String sqlQuery = addGeneralConditions(db, onlyConflict, builder, prefix, filterKeyword).toString();

		Cursor cursor = db.rawQuery(sqlQuery, null);
		int res = 0;

		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			res = cursor.getInt(0);
		}
		cursor.close();

		return res;

	}

	/**
	 * Returns the SQL text, not a cursor, for a material list built from the given columns plus
	 * computed sort columns. A proximity sort is chosen when both coordinates are given, otherwise
	 * an attribute sort when a primary attribute is given, otherwise no computed sort. Ties always
	 * fall back to description and then id in ascending order.
	 */
	public static String findMaterialsFiltered(SQLiteDatabase db, String[] columns, String filterKeyword, Double currentLatitude, Double currentLongitude, String primarySortAttribute, boolean primarySortOrderDesc, String secondarySortAttribute, boolean secondarySortOrderDesc, boolean onlyConflict) {

		// The main table with alias prefix
		String prefix = "_m.";
		String from = "material AS _m";
		if (filterKeyword != null && filterKeyword.length() > 0) {

			// For search
			from += " LEFT JOIN locationBox AS _efk ON " + "+" + prefix + "locationBoxLinkId" + " = _efk." + "id_touch";
			from += " LEFT JOIN item AS _item ON " + "+" + prefix + "itemId" + " = _item." + "id_touch";

			// For search on value's description
			CustomDetail eqptTypeCustom = TouchApplication.getInstance().getCustomDetail(EntityType.MATERIAL, MaterialDTOField.eqptType);
			if (eqptTypeCustom.valueList != null) {
				from += " LEFT JOIN value AS _valuePrefix ON _valuePrefix.value_list = " + DBUtils.quote(eqptTypeCustom.valueList) + " AND _valuePrefix.code = " + prefix + "eqptType";
			}
		}

		QueryBuilder builder = new QueryBuilder();
		// A secondary sort needs a non-empty attribute that names a known field;
		// isAttributeAnEntity returns null for unknown names, which turns the secondary sort off.
		boolean useSecondarySort = secondarySortAttribute != null && secondarySortAttribute.length() > 0;
		String secondValueList = null;
		// For a known secondary attribute, a value list in its custom detail means the value
		// table's ordering is used instead of the raw column.
		Boolean isAttributeSecondAnEntity = isAttributeAnEntity(secondarySortAttribute);
		if (isAttributeSecondAnEntity == null) {
			useSecondarySort = false;
		} else {
			CustomDetail cd = CustomDetailDAO.getCustom(db, secondarySortAttribute, EntityType.MATERIAL);
			if (cd != null && cd.valueList != null && cd.valueList.length() > 0) {
				secondValueList = cd.valueList;
			}
		}
		String[] prefixedColumnNames;

		// Proximity wins over attribute sorting: with both coordinates set, primarySortAttribute
		// is ignored for ordering.
		int sortOption = SORT_OPTION_NONE;
		if (currentLatitude != null && currentLongitude != null) {
			sortOption = SORT_OPTION_PROXIMITY;
		} else if (primarySortAttribute != null) {
			sortOption = SORT_OPTION_ATTRIBUTE;
		}

		// Correlated subquery giving each row its number of conflict rows for entity type
		// MATERIAL; it is added only in the two computed-sort branches below.
		String conflictCountSQL = "(SELECT COUNT(*) FROM conflict WHERE entity = " + DBUtils.quote(EntityType.MATERIAL.value) + " and " + "entity_id" + " = " + prefix + "id" + " ) as " + "_conflictCount";
		// set the columns prefix with an alias and a new column to compute distance to current coords for proximity sort
		if (sortOption == SORT_OPTION_ATTRIBUTE || sortOption == SORT_OPTION_PROXIMITY) {

			// the columns are the same + the computed ones for sort 
			int extraColumnSize = 0;
			extraColumnSize += 1; // _conflictCount
			extraColumnSize++; // _sortcol1 or _distance
			if (useSecondarySort) {
				extraColumnSize++; // _sortcol2
			}
			// Example: 5 requested columns with a secondary sort gives 5 + 3 = 8 slots, the last
			// three for _conflictCount, _sortcol1 or _distance, and _sortcol2.
			prefixedColumnNames = new String[columns.length + extraColumnSize];

			int index = 0;
			for (String column : columns) {
				prefixedColumnNames[index++] = prefix + column;
			}

			// _conflictCount sits right after the requested columns, so the sort columns always
			// follow it.
			prefixedColumnNames[index++] = conflictCountSQL;

			if (sortOption == SORT_OPTION_ATTRIBUTE) {

				Boolean isAttributeAnEntity = isAttributeAnEntity(primarySortAttribute);
				if (isAttributeAnEntity == null) {
					// An unknown primary attribute gets a constant column and drops back to no
					// primary ordering, so an invalid attribute never reaches the SQL as a column
					// name.
					prefixedColumnNames[index] = "1";
					sortOption = SORT_OPTION_NONE; // for order
				} else {
					CustomDetail cd = CustomDetailDAO.getCustom(db, primarySortAttribute, EntityType.MATERIAL);
					String valueList = null;
					if (cd != null && cd.valueList != null && cd.valueList.length() > 0) {
						valueList = cd.valueList;
					}
					if (valueList != null) {
						// With a value list the rank comes from the value row's ordering; a
						// missing or empty ordering sorts as 0, so unmatched codes sort together
						// at one end.
						prefixedColumnNames[index] = "(CASE WHEN NULLIF(_v1.ordering,'') IS NOT NULL THEN _v1.ordering ELSE 0 END)" + " AS " + "_sortcol1";
					} else if (isAttributeAnEntity) {
						// Entity links sort by the linked row's description, falling back to its
						// code when the description is NULL or empty, which needs the _entity1
						// join added just below.
						prefixedColumnNames[index] = getEntityDescriptionOrCodeSQL("_entity1", primarySortAttribute) + " AS " + "_sortcol1";
					} else {
						prefixedColumnNames[index] = prefix + primarySortAttribute + " AS " + "_sortcol1";
					}
					index++;
					if (isAttributeAnEntity) {
						// Without this join the _entity1 alias used in _sortcol1 would not exist;
						// non-entity attributes read the material's own column and need no join.
						from += getJoinFromSortAttribute(primarySortAttribute, "_entity1", prefix);
					}

					// The value row is matched on code and value list; for an entity link the code
					// compared is the linked row's code, otherwise the material's own column
					// value.
					if (valueList != null) {
						from += " LEFT JOIN value AS _v1 ON _v1.code = ";
						if (isAttributeAnEntity) {
							from += "_entity1.code";
						} else {
							from += prefix + primarySortAttribute;
						}
						from += " AND _v1.value_list = " + DBUtils.quote(valueList);
					}
				}
			} else {

				// Squared difference in degrees, with no square root, which keeps the same order
				// as the true planar distance. Example: current 45.0, 5.0 and material 45.03, 5.04
				// give 0.03 squared plus 0.04 squared, 0.0009 + 0.0016 = 0.0025.
				String partLat = "(" + prefix + "latitude" + " - " + currentLatitude.toString() + ")";
				String partLong = "(" + prefix + "longitude" + " - " + currentLongitude.toString() + ")";
				prefixedColumnNames[index++] = "(" + partLat + " * " + partLat + " + " + partLong + " * " + partLong + ") as " + "_distance";

			}

			// The secondary column is built for any known attribute; the join and value-list rules
			// mirror the primary ones with the _entity2 and _v2 aliases.
			if (isAttributeSecondAnEntity != null) {
				if (secondValueList != null) {
					// Unlike the primary rank, the secondary ordering is used as stored, so NULL
					// orderings keep SQLite's NULL placement.
					prefixedColumnNames[index] = "_v2.ordering AS _sortcol2";
				} else if (isAttributeSecondAnEntity) {
					prefixedColumnNames[index] = getEntityDescriptionOrCodeSQL("_entity2", secondarySortAttribute) + " AS " + "_sortcol2";
				} else {
					prefixedColumnNames[index] = prefix + secondarySortAttribute + " AS " + "_sortcol2";
				}
				if (isAttributeSecondAnEntity) {
					from += getJoinFromSortAttribute(secondarySortAttribute, "_entity2", prefix);
				}
				if (secondValueList != null) {
					from += " LEFT JOIN value AS _v2 ON _v2.code = ";
					if (isAttributeSecondAnEntity) {
						from += "_entity2.code";
					} else {
						from += prefix + secondarySortAttribute;
					}
					from += " AND _v2.value_list = " + DBUtils.quote(secondValueList);
				}
			}
		} else {
			// Just add _m. to each column name
			prefixedColumnNames = new String[columns.length];
			// Without a computed sort only the requested columns are selected, with no
			// _conflictCount column.
			int index = 0;
			for (String column : columns) {
				prefixedColumnNames[index++] = prefix + column;
			}
		}

		builder.select(prefixedColumnNames).from(from);

		// The general conditions are added after select and from are set, and the builder returned
		// is reused for ordering.
		builder = addGeneralConditions(db, onlyConflict, builder, prefix, filterKeyword);

		// primarySortOrderDesc applies to whichever primary key was chosen, so for proximity true
		// lists the farthest materials first.
		if (sortOption == SORT_OPTION_ATTRIBUTE) {
			builder.orderby("_sortcol1", primarySortOrderDesc);
		} else if (sortOption == SORT_OPTION_PROXIMITY) {
			builder.orderby("_distance", primarySortOrderDesc);
		}
		if (useSecondarySort) {
			builder.orderby("_sortcol2", secondarySortOrderDesc);
		}
		// description then id make the order fully determined, so rows with equal sort keys keep a
		// stable position between queries.
		builder.orderby(prefix + "description", false);
		builder.orderby(prefix + "id", false);

		return builder.toString();
	}

	/**
	 * Quick search returning only id, code, description and item code for each material, sorted by
	 * code. The item join is always present because its code is selected; the other keyword joins
	 * are added only for a non-empty keyword, which matches when addGeneralConditions uses them.
	 */
	public static List<SearchMaterialResult> findMaterials(SQLiteDatabase db, String searchKeywords) {

		QueryBuilder builder = new QueryBuilder();
		String prefixMaterialTable = "_m.";

		// Each column carries one of the class's alias constants so searchMaterialResultFromCursor
		// can read it by name.
		String[] prefixedColumns = new String[] { prefixMaterialTable + "id" + " as " + MATERIAL_ID, prefixMaterialTable + "code" + " as " + MATERIAL_CODE, prefixMaterialTable + "description" + " as " + MATERIAL_DESCRIPTION, "_item.code" + " as " + ITEM_CODE };

		builder.select(prefixedColumns);

		String from = "material as _m ";
		// For search
		from += " LEFT JOIN item AS _item ON " + prefixMaterialTable + "itemId" + " = _item." + "id_touch";

		if (searchKeywords != null && searchKeywords.length() > 0) {

			// For search
			from += " LEFT JOIN locationBox AS _efk ON " + prefixMaterialTable + "locationBoxLinkId" + " = _efk." + "id_touch";

			// For search on value's description
			CustomDetail eqptTypeCustom = TouchApplication.getInstance().getCustomDetail(EntityType.MATERIAL, MaterialDTOField.eqptType);
			if (eqptTypeCustom.valueList != null) {
				from += " LEFT JOIN value AS _valuePrefix ON _valuePrefix.value_list = " + DBUtils.quote(eqptTypeCustom.valueList) + " AND _valuePrefix.code = " + prefixMaterialTable + "eqptType";
			}
		}

		builder.from(from);

		// Conflicts are never required here; the keyword, the material type and the stored filter
		// still apply.
		addGeneralConditions(db, false, builder, prefixMaterialTable, searchKeywords);

		builder.orderby(prefixMaterialTable + "code", false);

		String sqlQuery = builder.toString();
		Cursor cursor = db.rawQuery(sqlQuery, null);

		// The cursor is walked by position up to its count and each row mapped to a result; the
		// list is sized to the count up front.
		int entityCount = cursor.getCount();
		List<SearchMaterialResult> results = new ArrayList<SearchMaterialResult>(entityCount);
		for (int i = 0; i < entityCount; i++) {
			cursor.moveToPosition(i);
			results.add(searchMaterialResultFromCursor(cursor));
		}
		cursor.close();

		return results;
	}

	/**
	 * Returns full Material objects for a keyword search, optionally limited to one item code and
	 * to materials with no positive batch quantity. The select uses Material.ALL_COLUMNS, so that
	 * array must hold every column materialFromCursor reads.
	 */
	public static List<Material> findMaterials(SQLiteDatabase db, String searchKeywords, boolean notInStock, String itemCode) {

		QueryBuilder builder = new QueryBuilder();
		String prefixMaterialTable = "_m.";

		String[] prefixedColumns = new String[Material.ALL_COLUMNS.length];
		for (int i = 0; i < Material.ALL_COLUMNS.length; i++) {
			prefixedColumns[i] = prefixMaterialTable + Material.ALL_COLUMNS[i];
		}

		builder.select(prefixedColumns);

		String from = "material as _m ";

		if (searchKeywords != null && searchKeywords.length() > 0) {

			// For search
			from += " LEFT JOIN locationBox AS _efk ON " + prefixMaterialTable + "locationBoxLinkId" + " = _efk." + "id_touch";
			from += " LEFT JOIN item AS _item ON " + prefixMaterialTable + "itemId" + " = _item." + "id_touch";

			// For search on value's description
			CustomDetail eqptTypeCustom = TouchApplication.getInstance().getCustomDetail(EntityType.MATERIAL, MaterialDTOField.eqptType);
			if (eqptTypeCustom.valueList != null) {
				from += " LEFT JOIN value AS _valuePrefix ON _valuePrefix.value_list = " + DBUtils.quote(eqptTypeCustom.valueList) + " AND _valuePrefix.code = " + prefixMaterialTable + "eqptType";
			}
		}

		// The item table is only joined here when the keyword search did not join it already
		String searchItemCode = itemCode;
		if ((searchKeywords == null || searchKeywords.length() == 0) && searchItemCode != null && !searchItemCode.isEmpty()) {
			from += " LEFT JOIN item AS _item ON " + prefixMaterialTable + "itemId" + " = _item." + "id_touch";
		}

		builder.from(from);

		addGeneralConditions(db, false, builder, prefixMaterialTable, searchKeywords);

		// The item-code condition is added only for a non-blank code and needs the _item alias,
		// which comes from either the keyword joins or the join just above.
		if (searchItemCode != null && !searchItemCode.trim().isEmpty()) {
			builder.where("_item.code").addString("=").addString(DBUtils.quote(searchItemCode));
		}

		// Excludes any material that has a batch row with its code and a quantity above 0; a
		// material with no batch rows, or only zero or negative quantities, still matches.
		if (notInStock) {
			builder.where(" NOT EXISTS ( SELECT _b.id FROM batch _b WHERE _b.material_code= _m.code AND _b.quantity> 0 ) ");
		}

		builder.orderby(prefixMaterialTable + "code", false);

		String sqlQuery = builder.toString();
		Cursor result = db.rawQuery(sqlQuery, null);

		List<Material> materials = new ArrayList<Material>();

		// moveToNext starts before the first row, so every row is mapped and an empty result gives
		// an empty list, never null.
		while (result.moveToNext()) {
			Material material = materialFromCursor(result);
			materials.add(material);
		}
		result.close();

		return materials;
	}

	/**
	 * Runs a grouped query and returns an open cursor with one row per block: the block label
	 * _blockName, its sort key and _numberInTheBlock; the caller must close it. Sort choice
	 * follows findMaterialsFiltered: proximity when both coordinates are given, otherwise
	 * attribute; with proximity, grouping uses distance bands instead of single values. states and
	 * horizon are not used in the query.
	 */
	public static Cursor findBlocksFiltered(SQLiteDatabase db, Set<String> states, int horizon, String filterKeyword, Double currentLatitude, Double currentLongitude, String primarySortAttribute, boolean primarySortOrderDesc, String secondarySortAttribute,
			boolean secondarySortOrderDesc, boolean onlyConflict, Context ctx) {

		// The main table with alias prefix
		String prefix = "_m.";
		String from = "material AS _m";
		if (filterKeyword != null && filterKeyword.length() > 0) {

			// For search
			from += " LEFT JOIN locationBox AS _efk ON " + prefix + "locationBoxLinkId" + " = _efk." + "id_touch";
			from += " LEFT JOIN item AS _item ON " + prefix + "itemId" + " = _item." + "id_touch";

			// For search on value's description
			CustomDetail eqptTypeCustom = TouchApplication.getInstance().getCustomDetail(EntityType.MATERIAL, MaterialDTOField.eqptType);
			if (eqptTypeCustom.valueList != null) {
				from += " LEFT JOIN value AS _valuePrefix ON _valuePrefix.value_list = " + DBUtils.quote(eqptTypeCustom.valueList) + " AND _valuePrefix.code = " + prefix + "eqptType";
			}
		}

		QueryBuilder builder = new QueryBuilder();
		// Only computed columns are selected: the sort key, the block label, the count and the
		// optional secondary key, never the material's own columns.
		String[] prefixedColumnNames = new String[0];
		boolean useSecondarySort = secondarySortAttribute != null && secondarySortAttribute.length() > 0;
		String secondValueList = null;
		Boolean isAttributeSecondAnEntity = isAttributeAnEntity(secondarySortAttribute);
		if (isAttributeSecondAnEntity == null) {
			useSecondarySort = false;
		} else {
			CustomDetail cd = CustomDetailDAO.getCustom(db, secondarySortAttribute, EntityType.MATERIAL);
			if (cd != null && cd.valueList != null && cd.valueList.length() > 0) {
				secondValueList = cd.valueList;
			}
		}

		int sortOption = SORT_OPTION_NONE;
		if (currentLatitude != null && currentLongitude != null) {
			sortOption = SORT_OPTION_PROXIMITY;
		} else if (primarySortAttribute != null) {
			sortOption = SORT_OPTION_ATTRIBUTE;
		}

		if (sortOption == SORT_OPTION_ATTRIBUTE || sortOption == SORT_OPTION_PROXIMITY) {

			// the computed columns for sort and grouping
			int extraColumnSize = 0;
			extraColumnSize++;// for sort1 or distance col
			extraColumnSize++;// for block name
			extraColumnSize++;// for count
			if (useSecondarySort) {
				extraColumnSize++; // _sortcol2
			}
			// Example: attribute sort with a secondary sort gives 4 slots, filled in the order
			// sort key, block name, count, secondary key.
			prefixedColumnNames = new String[extraColumnSize];

			int index = 0;
			if (sortOption == SORT_OPTION_ATTRIBUTE) {

				Boolean isAttributeAnEntity = isAttributeAnEntity(primarySortAttribute);
				if (isAttributeAnEntity == null) {
					prefixedColumnNames[index] = "1";
					sortOption = SORT_OPTION_NONE; // for order
				} else {
					CustomDetail cd = CustomDetailDAO.getCustom(db, primarySortAttribute, EntityType.MATERIAL);
					String valueList = null;
					if (cd != null && cd.valueList != null && cd.valueList.length() > 0) {
						valueList = cd.valueList;
					}
					if (valueList != null) {
						// The sort key per block is the value-list rank, the entity description or
						// the raw column, built as in findMaterialsFiltered so the grouped and
						// plain lists order the same way.
						prefixedColumnNames[index] = "(CASE WHEN NULLIF(_v1.ordering,'') IS NOT NULL THEN _v1.ordering ELSE 0 END)" + " AS " + "_sortcol1";
					} else if (isAttributeAnEntity) {
						prefixedColumnNames[index] = getEntityDescriptionOrCodeSQL("_entity1", primarySortAttribute) + "  AS " + "_sortcol1";
					} else {
						prefixedColumnNames[index] = prefix + primarySortAttribute + " AS " + "_sortcol1";
					}
					index++;

					// Create block name
					prefixedColumnNames[index] = generateBlockNameExpression(prefix, sortOption, valueList, primarySortAttribute, currentLatitude, currentLongitude, ctx) + " AS " + "_blockName";
					// The block label uses the same joins as the sort key (_v1 or _entity1), which
					// are appended to from right after.
					index++;

					if (isAttributeAnEntity) {
						from += getJoinFromSortAttribute(primarySortAttribute, "_entity1", prefix);
					}

					if (valueList != null) {
						from += " LEFT JOIN value AS _v1 ON _v1.code = ";
						if (isAttributeAnEntity) {
							from += "_entity1.code";
						} else {
							from += prefix + primarySortAttribute;
						}
						from += " AND _v1.value_list = " + DBUtils.quote(valueList);
					}
				}
			} else {

				String partLat = "(" + prefix + "latitude" + " - " + currentLatitude.toString() + ")";
				String partLong = "(" + prefix + "longitude" + " - " + currentLongitude.toString() + ")";
				prefixedColumnNames[index] = "(" + partLat + " * " + partLat + " + " + partLong + " * " + partLong + ") as " + "_distance";
				index++;

				// Create block name
				prefixedColumnNames[index] = generateBlockNameExpression(prefix, sortOption, null, primarySortAttribute, currentLatitude, currentLongitude, ctx) + " AS " + "_blockName";
				index++;
			}

			// Count
			prefixedColumnNames[index] = " COUNT(" + prefix + "id_touch" + ") as _numberInTheBlock";
			// COUNT over id_touch counts the materials in each group once GROUP BY _blockName is
			// applied.
			index++;

			if (isAttributeSecondAnEntity != null) {
				if (secondValueList != null) {
					prefixedColumnNames[index++] = "_v2.ordering AS _sortcol2";
				} else if (isAttributeSecondAnEntity) {
					// For the secondary key an entity link is ranked by its code, not by
					// description as in findMaterialsFiltered.
					prefixedColumnNames[index++] = "_entity2.code AS _sortcol2";
				} else {
					prefixedColumnNames[index++] = prefix + secondarySortAttribute + " AS " + "_sortcol2";
				}
				if (isAttributeSecondAnEntity) {
					from += getJoinFromSortAttribute(secondarySortAttribute, "_entity2", prefix);
				}
				if (secondValueList != null) {
					from += " LEFT JOIN value AS _v2 ON _v2.code = ";
					if (isAttributeSecondAnEntity) {
						from += "_entity2.code";
					} else {
						from += prefix + secondarySortAttribute;
					}
					from += " AND _v2.value_list = " + DBUtils.quote(secondValueList);
				}
			}
		}

		builder.select(prefixedColumnNames).from(from);

		builder = addGeneralConditions(db, onlyConflict, builder, prefix, filterKeyword);

		// Grouping applies only when a computed sort is active; rows with NULL labels fall into
		// one group, because SQLite groups NULL values together.
		if (sortOption != SORT_OPTION_NONE) {
			builder.groupBy("_blockName");
		}

		if (sortOption == SORT_OPTION_ATTRIBUTE) {
			builder.orderby("_sortcol1", primarySortOrderDesc);
		} else if (sortOption == SORT_OPTION_PROXIMITY) {
			builder.orderby("_distance", primarySortOrderDesc);
		}
		if (useSecondarySort) {
			builder.orderby("_sortcol2", secondarySortOrderDesc);
		}

		String sqlQuery = builder.toString();
		// The raw cursor is handed to the caller, who owns it and must close it.
		return db.rawQuery(sqlQuery, null);
	}

	/**
	 * Adds the WHERE conditions shared by every list, count and search query and returns the same
	 * builder. The conflict test, then the optional keyword test, then the type_name check, then
	 * the stored filter are appended in that order.
	 */
	private static QueryBuilder addGeneralConditions(SQLiteDatabase db, boolean onlyConflict, QueryBuilder builder, String prefix, String filterKeyword) {

		// Compares the correlated conflict count for this row with 0, so only materials with at
		// least one conflict row pass.
		if (onlyConflict) {
			QueryBuilder hasConflictBuilder = new QueryBuilder();
			hasConflictBuilder.openBracket().select(new String[] { "count(*)" }).from("conflict").where("entity_id", prefix + "id").addAndOperation().addString("entity" + "=" + DBUtils.quote(EntityType.MATERIAL.value)).closeBracket();

			hasConflictBuilder.addString(" > ");
			hasConflictBuilder.addString(" 0");

			builder.where(hasConflictBuilder.toString());

		} else {
			// Without the conflict test a constant true condition is used, which leaves the rows
			// unfiltered.
			builder.where(" 1 ");
		}

		if (filterKeyword != null && filterKeyword.length() > 0) {
			// The keyword is escaped for LIKE and wrapped in wildcards, so "pump" becomes "%pump%"
			// and matches the term anywhere in any of the columns below.
			String pattern = "%" + QueryBuilder.escapeStringForLikePattern(filterKeyword) + "%";
			builder.addAndOperation().openBracket();

			builder.like(prefix + "description", pattern).addOrOperation();
			builder.like(prefix + "code", pattern).addOrOperation();

			// For search on value's description
			builder.like(prefix + "eqptType", pattern).addOrOperation();
			CustomDetail eqptTypeCustom = TouchApplication.getInstance().getCustomDetail(EntityType.MATERIAL, MaterialDTOField.eqptType);
			if (eqptTypeCustom.valueList != null) {
				// Searched only when the value-list join was added under the same condition,
				// otherwise _valuePrefix would not exist in the query.
				builder.like("_valuePrefix.description", pattern).addOrOperation();
			}

			builder.like("_efk.code", pattern).addOrOperation();
			builder.like("_efk.description", pattern).addOrOperation();
			builder.like("_item.code", pattern).addOrOperation();
			builder.like("_item.description", pattern).addOrOperation();
			builder.like(prefix + "serialNumber", pattern).addOrOperation();

			// The last term closes the bracket opened above, so all keyword alternatives form one
			// OR group joined to the earlier conditions by AND.
			builder.like(prefix + "xtraTxt01", pattern).closeBracket();
		}

		// Only rows whose type_name is the literal 'material' are listed, whatever the other
		// conditions are.
		builder.where(prefix + "type_name" + " = " + "'material'");

		// The stored filter is always the one with id "1", so every query here is narrowed by that
		// same record when it exists.
		return addFilterConditions(db, builder, prefix, "1");
	}

	/**
	 * Adds one condition for a stored filter field; a null value adds nothing. The field must be
	 * known both as a material filter custom detail and as a MaterialDTOField (matched ignoring
	 * case); otherwise an error is logged and the field is skipped.
	 */
	private static void addFilterCondition(SQLiteDatabase db, QueryBuilder builder, String prefixedColumnName, String attributeName, Object value) {

		CustomDetail cd = CustomDetailDAO.getCustom(db, attributeName, EntityType.MATERIAL_FILTER);
		MaterialDTOField dtoField = MaterialDTOField.findByNameIgnoreCase(attributeName);

		if (value != null) {

			// Both lookups are needed: the custom detail says whether a value list exists and the
			// DTO field gives the domain that chooses the SQL form.
			if (cd != null && dtoField != null) {

				// Text fields without a value list are matched with LIKE
				if (cd.valueList == null
						&& (dtoField.getDomain() == FieldType.STRING 
						|| dtoField.getDomain() == FieldType.LONG_STRING 
						|| dtoField.getDomain() == FieldType.CODE)
					) {
					// Free text is matched with escaped wildcards on both sides, so a filter of
					// "A1" also matches "XA12"; the cast assumes the stored value is a String for
					// these domains.
					builder.appendWhere().like(prefixedColumnName, "%" + QueryBuilder.escapeStringForLikePattern((String) value) + "%");
				} else {
					// Linked-entity domains turn the stored value into a set of ids through each
					// DAO's toIds and test membership, so the filter can hold several values at
					// once.
					switch (dtoField.getDomain()) {
					case ACTOR:
						builder.whereIn(prefixedColumnName, ActorDAO.toIds(db, value));
						break;

					case EQUIPMENT:
						// Equipment and external-entity lookups pass fixed subtype names taken
						// from two MaterialFilterDTOField constants.
						builder.whereIn(prefixedColumnName, EquipmentDAO.toIds(db, value, MaterialFilterDTOField.familyLink.getSubTypeName()));
						break;

					case EXTERNALENTITY:
						builder.whereIn(prefixedColumnName, ExternalEntityDAO.toIds(db, value, MaterialFilterDTOField.supplier.getSubTypeName()));
						break;

					case ITEM:
					case PATTERN:
						builder.whereIn(prefixedColumnName, ItemDAO.toIds(db, value));
						break;

					case LOCATIONBOX:
						builder.whereIn(prefixedColumnName, LocationBoxDAO.toIds(db, value));
						break;

					case MATERIAL:
						builder.whereIn(prefixedColumnName, MaterialDAO.toIds(db, value));
						break;

					case MEASURE_POINT:
						builder.whereIn(prefixedColumnName, MeasurePointDAO.toIds(db, value));
						break;

					case BOOLEAN:
						// Boolean filters compare with 1 or 0, the same encoding insertMaterial
						// writes through DBUtils.bool.
						builder.where(prefixedColumnName, value == Boolean.TRUE ? "1" : "0");
						break;

					default:
						// Other domains, and text fields that have a value list, match the column
						// against the value's set of strings.
						builder.whereIn(prefixedColumnName, DBUtils.toSetOfString(value));
						break;
					}
				}
			} else {
				// The log message says the filter criterion named by attributeName is invalid; the
				// query still runs without that condition.
				Log.e("CARLTouch", "Le critère de filtre " + attributeName + " est invalide");
			}

		}

	}

	/**
	 * Loads the stored material filter and applies each non-null field as a condition; with no
	 * such filter the builder is returned unchanged. Link fields pass the attribute name used by
	 * MaterialDTOField, not the column name, so both columns must be kept in step when fields
	 * change.
	 */
	private static QueryBuilder addFilterConditions(SQLiteDatabase db, QueryBuilder builder, String prefix, String materialFilterId) {

		MaterialFilter materialFilter = MaterialFilterDAO.getMaterialFilterById(db, materialFilterId);

		if (materialFilter != null) {

			addFilterCondition(db, builder, prefix + "code", "code", materialFilter.code);
			addFilterCondition(db, builder, prefix + "description", "description", materialFilter.description);
			addFilterCondition(db, builder, prefix + "latitude", "latitude", materialFilter.latitude);
			addFilterCondition(db, builder, prefix + "longitude", "longitude", materialFilter.longitude);
			addFilterCondition(db, builder, prefix + "type_name", "typeName", materialFilter.typeName);
			addFilterCondition(db, builder, prefix + "status", "status", materialFilter.status);
			addFilterCondition(db, builder, prefix + "statusDesc", "statusDesc", materialFilter.statusDesc);
			addFilterCondition(db, builder, prefix + "structure", "structure", materialFilter.structure);

			addFilterCondition(db, builder, prefix + "xtraTxt01", "xtraTxt01", materialFilter.xtraTxt01);
			addFilterCondition(db, builder, prefix + "xtraTxt02", "xtraTxt02", materialFilter.xtraTxt02);
			addFilterCondition(db, builder, prefix + "xtraTxt03", "xtraTxt03", materialFilter.xtraTxt03);
			addFilterCondition(db, builder, prefix + "xtraTxt04", "xtraTxt04", materialFilter.xtraTxt04);
			addFilterCondition(db, builder, prefix + "xtraTxt05", "xtraTxt05", materialFilter.xtraTxt05);
			addFilterCondition(db, builder, prefix + "xtraTxt06", "xtraTxt06", materialFilter.xtraTxt06);
			addFilterCondition(db, builder, prefix + "xtraTxt07", "xtraTxt07", materialFilter.xtraTxt07);
			addFilterCondition(db, builder, prefix + "xtraTxt08", "xtraTxt08", materialFilter.xtraTxt08);
			addFilterCondition(db, builder, prefix + "xtraTxt09", "xtraTxt09", materialFilter.xtraTxt09);
			addFilterCondition(db, builder, prefix + "xtraTxt10", "xtraTxt10", materialFilter.xtraTxt10);

			// Date ranges are split into a lower bound and an upper bound; each bound is applied
			// only when set, so a filter with only a minimum is open at the top.
			addFilterCondition(db, builder, prefix + "xtraDate01", "xtraDate01", materialFilter.xtraDate01Min, ">=");
			addFilterCondition(db, builder, prefix + "xtraDate01", "xtraDate01", materialFilter.xtraDate01Max, "<=");

			addFilterCondition(db, builder, prefix + "xtraDate02", "xtraDate02", materialFilter.xtraDate02Min, ">=");
			addFilterCondition(db, builder, prefix + "xtraDate02", "xtraDate02", materialFilter.xtraDate02Max, "<=");

			addFilterCondition(db, builder, prefix + "xtraDate03", "xtraDate03", materialFilter.xtraDate03Min, ">=");
			addFilterCondition(db, builder, prefix + "xtraDate03", "xtraDate03", materialFilter.xtraDate03Max, "<=");

			addFilterCondition(db, builder, prefix + "xtraNum01", "xtraNum01", materialFilter.xtraNum01);
			addFilterCondition(db, builder, prefix + "xtraNum02", "xtraNum02", materialFilter.xtraNum02);
			addFilterCondition(db, builder, prefix + "xtraNum03", "xtraNum03", materialFilter.xtraNum03);

			addFilterCondition(db, builder, prefix + "xtraBool01", "xtraBool01", materialFilter.xtraBool01);
			addFilterCondition(db, builder, prefix + "xtraBool02", "xtraBool02", materialFilter.xtraBool02);
			addFilterCondition(db, builder, prefix + "xtraBool03", "xtraBool03", materialFilter.xtraBool03);

			addFilterCondition(db, builder, prefix + "comment", "comment", materialFilter.comment);
			// Link columns hold ids but are named by their relation (item, supplier, ...), which
			// is how addFilterCondition finds the field's domain.
			addFilterCondition(db, builder, prefix + "itemId", "item", materialFilter.itemId);
			addFilterCondition(db, builder, prefix + "supplierId", "supplier", materialFilter.supplierId);
			addFilterCondition(db, builder, prefix + "manufacturerId", "manufacturer", materialFilter.manufacturerId);
			addFilterCondition(db, builder, prefix + "supportId", "support", materialFilter.supportId);
			addFilterCondition(db, builder, prefix + "brandId", "brand", materialFilter.brandId);
			addFilterCondition(db, builder, prefix + "customerId", "customer", materialFilter.customerId);
			addFilterCondition(db, builder, prefix + "reparable", "reparable", materialFilter.reparable);
			addFilterCondition(db, builder, prefix + "referMaterial", "referMaterial", materialFilter.referMaterial);
			addFilterCondition(db, builder, prefix + "depreciation", "depreciation", materialFilter.depreciation);
			addFilterCondition(db, builder, prefix + "depreciationBegin", "depreciationBegin", materialFilter.depreciationBeginMin, ">=");
			addFilterCondition(db, builder, prefix + "depreciationBegin", "depreciationBegin", materialFilter.depreciationBeginMax, "<=");
			addFilterCondition(db, builder, prefix + "depreciationDuration", "depreciationDuration", materialFilter.depreciationDuration);
			addFilterCondition(db, builder, prefix + "residValueDate", "residValueDate", materialFilter.residValueDateMin, ">=");
			addFilterCondition(db, builder, prefix + "residValueDate", "residValueDate", materialFilter.residValueDateMax, "<=");
			addFilterCondition(db, builder, prefix + "orderRef", "orderRef", materialFilter.orderRef);
			addFilterCondition(db, builder, prefix + "orderRefRenewal", "orderRefRenewal", materialFilter.orderRefRenewal);
			addFilterCondition(db, builder, prefix + "purchaseDate", "purchaseDate", materialFilter.purchaseDateMin, ">=");
			addFilterCondition(db, builder, prefix + "purchaseDate", "purchaseDate", materialFilter.purchaseDateMax, "<=");
			addFilterCondition(db, builder, prefix + "lastInventory", "lastInventory", materialFilter.lastInventoryMin, ">=");
			addFilterCondition(db, builder, prefix + "lastInventory", "lastInventory", materialFilter.lastInventoryMax, "<=");
			addFilterCondition(db, builder, prefix + "replacementPr", "replacementPr", materialFilter.replacementPr);
			addFilterCondition(db, builder, prefix + "purchasePr", "purchasePr", materialFilter.purchasePr);
			addFilterCondition(db, builder, prefix + "residualPr", "residualPr", materialFilter.residualPr);
			addFilterCondition(db, builder, prefix + "computeResidualPr", "computeResidualPr", materialFilter.computeResidualPr);
			addFilterCondition(db, builder, prefix + "putInServiceDate", "putInServiceDate", materialFilter.putInServiceDateMin, ">=");
			addFilterCondition(db, builder, prefix + "putInServiceDate", "putInServiceDate", materialFilter.putInServiceDateMax, "<=");
			addFilterCondition(db, builder, prefix + "serialNumber", "serialNumber", materialFilter.serialNumber);
			addFilterCondition(db, builder, prefix + "guaranteeId", "guarantee", materialFilter.guaranteeId);
			addFilterCondition(db, builder, prefix + "endGuarantee", "endGuarantee", materialFilter.endGuaranteeMin, ">=");
			addFilterCondition(db, builder, prefix + "endGuarantee", "endGuarantee", materialFilter.endGuaranteeMax, "<=");
			addFilterCondition(db, builder, prefix + "guaranteeMainMesure", "guaranteeMainMeasure", materialFilter.guaranteeMainMeasure);
			addFilterCondition(db, builder, prefix + "guaranteeMainMesure2", "guaranteeMainMeasure2", materialFilter.guaranteeMainMeasure2);
			addFilterCondition(db, builder, prefix + "eqptType", "eqptType", materialFilter.eqptType);
			addFilterCondition(db, builder, prefix + "safetyId", "safety", materialFilter.safetyId);
			addFilterCondition(db, builder, prefix + "supervisorId", "supervisor", materialFilter.supervisorId);
			addFilterCondition(db, builder, prefix + "costCenterId", "costCenter", materialFilter.costCenterId);
			addFilterCondition(db, builder, prefix + "criticality", "criticality", materialFilter.criticality);
			addFilterCondition(db, builder, prefix + "electricType", "electricType", materialFilter.electricType);
			addFilterCondition(db, builder, prefix + "electricClass", "electricClass", materialFilter.electricClass);
			addFilterCondition(db, builder, prefix + "ECClass", "ECClass", materialFilter.ECClass);
			addFilterCondition(db, builder, prefix + "logVersion", "logVersion", materialFilter.logVersion);
			addFilterCondition(db, builder, prefix + "chassisNumber", "chassisNumber", materialFilter.chassisNumber);
			addFilterCondition(db, builder, prefix + "licenceNumber", "licenceNumber", materialFilter.licenceNumber);
			addFilterCondition(db, builder, prefix + "life", "life", materialFilter.life);
			addFilterCondition(db, builder, prefix + "increaseRate", "increaseRate", materialFilter.increaseRate);
			addFilterCondition(db, builder, prefix + "availGroupId", "availGroup", materialFilter.availGroupId);
			addFilterCondition(db, builder, prefix + "replacementDate", "replacementDate", materialFilter.replacementDateMin, ">=");
			addFilterCondition(db, builder, prefix + "replacementDate", "replacementDate", materialFilter.replacementDateMax, "<=");
			addFilterCondition(db, builder, prefix + "registerDate", "registerDate", materialFilter.registerDateMin, ">=");
			addFilterCondition(db, builder, prefix + "registerDate", "registerDate", materialFilter.registerDateMax, "<=");
			addFilterCondition(db, builder, prefix + "locationBoxLinkId", "locationBoxLink", materialFilter.locationBoxLinkId);
			addFilterCondition(db, builder, prefix + "mainBoxLinkId", "mainBoxLink", materialFilter.mainBoxLinkId);
			addFilterCondition(db, builder, prefix + "familyId", "family", materialFilter.familyId);
			addFilterCondition(db, builder, prefix + "siteId", "site", materialFilter.siteId);
			addFilterCondition(db, builder, prefix + "materialLinkId", "materialLink", materialFilter.materialLinkId);
			addFilterCondition(db, builder, prefix + "mainMeasurePointId", "mainMeasurePoint", materialFilter.mainMeasurePointId);
			addFilterCondition(db, builder, prefix + "mainMeasurePoint2Id", "mainMeasurePoint2", materialFilter.mainMeasurePoint2Id);
			addFilterCondition(db, builder, prefix + "budgAccId", "budgAcc", materialFilter.budgAccId);
			addFilterCondition(db, builder, prefix + "readOnly", "readOnly", materialFilter.readOnly);
			addFilterCondition(db, builder, prefix + "server_known", "serverKnown", materialFilter.serverKnown);
		}
		return builder;
	}

	/**
	 * Range variant: adds a lower or upper bound on the column for a non-null value; an operator
	 * other than the two handled adds nothing. It needs only the DTO field to exist, not a custom
	 * detail.
	 */
	private static void addFilterCondition(SQLiteDatabase db, QueryBuilder builder, String prefixedColumnName, String attributeName, Object value, String operator) {

		MaterialDTOField dtoField = MaterialDTOField.findByNameIgnoreCase(attributeName);
		if (value != null) {

			if (dtoField == null) {
				Log.e("CARLTouch", "Le critère de filtre " + attributeName + " est invalide");
			} else if (">=".equals(operator)) {
				// oneOrMultipleToString turns the stored bound into the text passed to the
				// comparison.
				builder.whereGreater(prefixedColumnName, DBUtils.oneOrMultipleToString(value));
			} else if ("<=".equals(operator)) {
				builder.whereLesser(prefixedColumnName, DBUtils.oneOrMultipleToString(value));
			}

		}
	}

	/**
	 * Three-way answer used by the sort code: null when the attribute is null or is not an exact
	 * MaterialDTOField constant name, otherwise whether that field is a link to another entity.
	 */
	private static Boolean isAttributeAnEntity(String sortAttribute) {

		Boolean b = null;
		if (sortAttribute != null) {
			MaterialDTOField dtoField;
			try {
				// valueOf is case-sensitive, unlike findByNameIgnoreCase in the filter code, so
				// sort attributes must match the constant name exactly.
				dtoField = MaterialDTOField.valueOf(sortAttribute);
				b = DAOUtils.isAttributeAnEntity(dtoField);
			} catch (IllegalArgumentException e) {
				// Unknown attribute: not sortable
			}
		}
		return b;
	}

	/**
	 * Builds the LEFT JOIN that brings a linked entity under the given alias for sorting and block
	 * names; an attribute with no case here, or an unknown name, returns an empty string, adding
	 * no join.
	 */
	private static String getJoinFromSortAttribute(String sortAttribute, String entityAlias, String materialPrefix) {
		String s;
		try {
			MaterialDTOField field = MaterialDTOField.valueOf(sortAttribute);
			switch (field) {
			case locationBoxLink:
				// The location box and item joins put a unary + on the material column, as in the
				// keyword joins; the other cases do not.
				s = " LEFT JOIN locationBox AS " + entityAlias + " ON +" + materialPrefix + "locationBoxLinkId" + " = " + entityAlias + ".id_touch";
				break;

			case item:
				s = " LEFT JOIN item AS " + entityAlias + " ON +" + materialPrefix + "itemId" + " = " + entityAlias + ".id_touch";
				break;

			case supplier:
				s = " LEFT JOIN externalEntity AS " + entityAlias + " ON " + materialPrefix + "supplierId" + " = " + entityAlias + ".id_touch";
				break;

			case manufacturer:
				s = " LEFT JOIN externalEntity AS " + entityAlias + " ON " + materialPrefix + "manufacturerId" + " = " + entityAlias + ".id_touch";
				break;

			case support:
				s = " LEFT JOIN externalEntity AS " + entityAlias + " ON " + materialPrefix + "supportId" + " = " + entityAlias + ".id_touch";
				break;

			case brand:
				s = " LEFT JOIN externalEntity AS " + entityAlias + " ON " + materialPrefix + "brandId" + " = " + entityAlias + ".id_touch";
				break;

			case customer:
				s = " LEFT JOIN externalEntity AS " + entityAlias + " ON " + materialPrefix + "customerId" + " = " + entityAlias + ".id_touch";
				break;

			case guarantee:
				s = " LEFT JOIN externalEntity AS " + entityAlias + " ON " + materialPrefix + "guaranteeId" + " = " + entityAlias + ".id_touch";
				break;

			case safety:
				s = " LEFT JOIN externalEntity AS " + entityAlias + " ON " + materialPrefix + "safetyId" + " = " + entityAlias + ".id_touch";
				break;

			case supervisor:
				s = " LEFT JOIN actor AS " + entityAlias + " ON " + materialPrefix + "supervisorId" + " = " + entityAlias + ".id_touch";
				break;

			case costCenter:
				// Cost centers are joined on their id column, while every other link here is
				// joined on id_touch.
				s = " LEFT JOIN costCenter AS " + entityAlias + " ON " + materialPrefix + "costCenterId" + " = " + entityAlias + ".id";
				break;

			case availGroup:
				s = " LEFT JOIN externalEntity AS " + entityAlias + " ON " + materialPrefix + "availGroupId" + " = " + entityAlias + ".id_touch";
				break;

			case site:
				s = " LEFT JOIN externalEntity AS " + entityAlias + " ON " + materialPrefix + "siteId" + " = " + entityAlias + ".id_touch";
				break;

			case mainBoxLink:
				s = " LEFT JOIN equipment AS " + entityAlias + " ON " + materialPrefix + "mainBoxLinkId" + " = " + entityAlias + ".id_touch";
				break;

			case family:
				s = " LEFT JOIN equipment AS " + entityAlias + " ON " + materialPrefix + "familyId" + " = " + entityAlias + ".id_touch";
				break;

			case materialLink:
				s = " LEFT JOIN material AS " + entityAlias + " ON " + materialPrefix + "materialLinkId" + " = " + entityAlias + ".id_touch";
				break;

			case mainMeasurePoint:
				s = " LEFT JOIN externalEntity AS " + entityAlias + " ON " + materialPrefix + "mainMeasurePointId" + " = " + entityAlias + ".id_touch";
				break;

			case mainMeasurePoint2:
				s = " LEFT JOIN externalEntity AS " + entityAlias + " ON " + materialPrefix + "mainMeasurePoint2Id" + " = " + entityAlias + ".id_touch";
				break;

			case budgAcc:
				s = " LEFT JOIN externalEntity AS " + entityAlias + " ON " + materialPrefix + "budgAccId" + " = " + entityAlias + ".id_touch";
				break;

			default:
				s = "";

			}
		} catch (IllegalArgumentException e) {
			// An unknown name is caught here as well, so the method never throws for bad input.
			s = "";
		}
		return s;
	}

	/**
	 * Returns an SQL expression giving the aliased row's description, or its code when the
	 * description is NULL or empty. valueOf throws for unknown names, so callers only call this
	 * after isAttributeAnEntity returned non-null.
	 */
	private static String getEntityDescriptionOrCodeSQL(String alias, String attribute) {

		String s;
		MaterialDTOField dtoField = MaterialDTOField.valueOf(attribute);
		switch (dtoField.getDomain()) {
		case ACTOR:
			// Actors are labelled by full_name instead of description; every other domain uses
			// description then code.
			s = "(CASE WHEN NULLIF(" + alias + ".full_name,'') IS NOT NULL THEN " + alias + ".full_name ELSE " + alias + ".code END)";
			break;
		case EQUIPMENT:
			s = "(CASE WHEN NULLIF(" + alias + ".description,'') IS NOT NULL THEN " + alias + ".description ELSE " + alias + ".code END)";
			break;
		case EXTERNALENTITY:
			s = "(CASE WHEN NULLIF(" + alias + ".description,'') IS NOT NULL THEN " + alias + ".description ELSE " + alias + ".code END)";
			break;
		case ITEM:
		case PATTERN:
			s = "(CASE WHEN NULLIF(" + alias + ".description,'') IS NOT NULL THEN " + alias + ".description ELSE " + alias + ".code END)";
			break;
		case LOCATIONBOX:
			s = "(CASE WHEN NULLIF(" + alias + ".description,'') IS NOT NULL THEN " + alias + ".description ELSE " + alias + ".code END)";
			break;
		case MATERIAL:
			s = "(CASE WHEN NULLIF(" + alias + ".description,'') IS NOT NULL THEN " + alias + ".description ELSE " + alias + ".code END)";
			break;
		default:
			s = "(CASE WHEN NULLIF(" + alias + ".description,'') IS NOT NULL THEN " + alias + ".description ELSE " + alias + ".code END)";
		}
		return s;
	}

	/**
	 * Builds the SQL expression that labels a block. For an attribute sort the label is the value
	 * list description or code, the linked entity's description or code, a fixed label per boolean
	 * state, or the raw column; for proximity it is a distance band. The result is wrapped so an
	 * empty label becomes NULL.
	 */
	private static String generateBlockNameExpression(String prefix, int sortOption, String valueList, String primarySortAttribute, Double currentLatitude, Double currentLongitude, Context context) {
		String blockNameExpr = null;
		if (sortOption == SORT_OPTION_ATTRIBUTE) {

			if (valueList != null) {
				// Uses the _v1 alias, so it only works when findBlocksFiltered has added the value
				// join for the same attribute.
				blockNameExpr = "(CASE WHEN NULLIF(_v1.description,'') IS NOT NULL THEN _v1.description ELSE _v1.code END)";
			} else if (isAttributeAnEntity(primarySortAttribute)) {

				// Entity description, falling back to its code
				blockNameExpr = getEntityDescriptionOrCodeSQL("_entity1", primarySortAttribute);

			} else if (Material.isABooleanSort(primarySortAttribute)) {
				// A boolean column produces one fixed label for true, another for false, and NULL
				// when the column is NULL, so unset flags form their own block.
				blockNameExpr = " ( CASE " + " WHEN " + prefix + primarySortAttribute + " THEN 'oui' " + " WHEN " + prefix + primarySortAttribute + " IS NULL THEN NULL" + " ELSE 'non' END )";
			}
		} else if (sortOption == SORT_OPTION_PROXIMITY) {

			// Same squared degree distance as the _distance sort column, recomputed here so the
			// label can be derived from it.
			String partLat = "(" + prefix + "latitude" + " - " + currentLatitude.toString() + ")";
			String partLong = "(" + prefix + "longitude" + " - " + currentLongitude.toString() + ")";
			String d2 = "(" + partLat + " * " + partLat + " + " + partLong + " * " + partLong + ")";
			blockNameExpr = " ( CASE" + " WHEN " + d2 + "IS NULL THEN NULL ";
			Integer lastValue = null;
			// SQLite takes the first WHEN that matches, so each material gets the label of the
			// first threshold in the map's iteration order that its squared distance falls under.
			for (Integer i : SortInfo.STEPS_DISTANCE.keySet()) {
				double j = SortInfo.STEPS_DISTANCE.get(i).doubleValue();
				// The map's value is the threshold compared against the squared distance, and its
				// key is the number shown in the label.
				blockNameExpr += " WHEN " + d2 + "< " + j + " THEN '" + LabelUtils.format(Prefs.label(R.string.less_than_x_km), i) + "' ";
				lastValue = i;
			}
			// Anything beyond every threshold gets the more-than label built from the last key
			// seen.
			blockNameExpr += " ELSE '" + LabelUtils.format(Prefs.label(R.string.more_than_x_km), lastValue) + "' " + "END)";
		}

		// Attributes with no special handling are grouped by the raw column value.
		if (blockNameExpr == null) {
			blockNameExpr = prefix + primarySortAttribute;
		}

		// NULLIF turns an empty label into NULL, so blank and missing values fall into the same
		// NULL block.
		return "( CASE WHEN NULLIF(" + blockNameExpr + ",'') IS NOT NULL THEN " + blockNameExpr + " ELSE NULL END" + " )";
	}

	/**
	 * Sort modes used only inside this class; NONE is negative so it matches neither computed-sort
	 * branch.
	 */
	private static final int SORT_OPTION_NONE = -1;
	private static final int SORT_OPTION_PROXIMITY = 1;
	private static final int SORT_OPTION_ATTRIBUTE = 0;

	/**
	 * Writes the material's document and characteristic lists without touching the material row.
	 * Characteristics are saved as they are, so unlike insertMaterial they must already carry
	 * their entity id and type.
	 */
	public static void saveOrUpdateListsMaterial(SQLiteDatabase db, Material material, Context ctx) {

		List<Document> docs = material.getDocuments();

		if (docs != null) {
			for (Document doc : docs) {
				DocumentDAO.insertOrReplaceDocument(db, doc, material.id, EntityType.MATERIAL);
			}
		}

		List<EntityCharact> entityCharacts = material.getEntityCharacts();

		if (entityCharacts != null) {
			for (EntityCharact entityCharact : entityCharacts) {
				EntityCharactDAO.insertOrReplaceEntityCharact(db, entityCharact);
			}
		}
	}

	/**
	 * Purges only document and characteristic rows already marked for deletion; the material table
	 * itself is not touched.
	 */
	public static void purgeTable(SQLiteDatabase db) {
		DocumentDAO.deleteDocumentToDelete(db);
		EntityCharactDAO.deleteEntityCharactsToDelete(db);
	}

	/**
	 * Saves an updated material, first removing stored child rows that the new object no longer
	 * lists. A null documents or characts list means that list is left alone, while an empty list
	 * removes every old entry, subject to the pending-upload rule. Example: stored documents A and
	 * B, new list B and C: A is unlinked unless an upload for A is pending, B keeps its stored
	 * fileVersion, and C is written by insertMaterial.
	 */
	public static void updateMaterial(SQLiteDatabase db, Material material) {
		// Document links missing from the new material are removed unless an upload is pending,
		// and the remaining ones keep the version already downloaded
		Material newMaterial = material;
		// The old row is read by id before anything is written, since insertMaterial replaces it.
		Material oldMaterial = getMaterial(db, material.id);

		if (oldMaterial != null) {
			if (newMaterial.documents != null) {
				List<Document> oldDocuments = DocumentDAO.getEntityDocuments(db, oldMaterial.id, EntityType.MATERIAL);
				// Pending upload actions are read once and checked against each removed document,
				// so a document still waiting to upload keeps its link.
				List<Action> addMaterialDocumentActions = ActionDAO.findEntityDocumentUploadingPendingActions(db, oldMaterial.id, EntityType.MATERIAL);
				for (Document oldDoc : oldDocuments) {
					if (!newMaterial.documents.contains(oldDoc)) {
						boolean pendingAddDocumentAction = false;
						for (Action action : addMaterialDocumentActions) {
							// Each action carries the document id in its details under
							// "documentId"; optString returns an empty string when the key is
							// absent, which matches no document id.
							String docId = action.details.optString("documentId");
							if (docId != null && docId.equals(oldDoc.id)) {
								pendingAddDocumentAction = true;
								break;
							}
						}
						if (!pendingAddDocumentAction) {
							DocumentDAO.removeDocumentLink(db, oldMaterial.id, EntityType.MATERIAL, oldDoc, true);
						}
					}
				}

				// We try to change the version field of remaining document links with the version already downloaded
				for (Document newDoc : newMaterial.getDocuments()) {
					// contains and indexOf rely on Document.equals, so this matching follows
					// whatever equality Document defines.
					int idx = oldDocuments.indexOf(newDoc);
					if (idx != -1) {
						newDoc.fileVersion = oldDocuments.get(idx).fileVersion;
					}
				}
			}

			if (newMaterial.characts != null) {
				// We delete the entity characts previously registered that are missing from the new material
				List<EntityCharact> oldEntityCharacts = EntityCharactDAO.getEntityCharacts(db, oldMaterial.id, EntityType.MATERIAL);
				for (EntityCharact oldEntityCharact : oldEntityCharacts) {
					// Old characteristics absent from the new list, by EntityCharact.equals, are
					// deleted by id; those still present are rewritten by insertMaterial.
					if (!newMaterial.characts.contains(oldEntityCharact)) {
						EntityCharactDAO.deleteEntityCharact(db, oldEntityCharact.id);
					}
				}
			}

		}

		// Written with deleteList false so each document and characteristic in the new lists is
		// inserted or replaced individually; the Context is null.
		MaterialDAO.insertMaterial(db, newMaterial, false, null);
	}

	/**
	 * Maps one row of the quick-search query using the alias constants, reading each value through
	 * DBUtils.getString.
	 */
	private static SearchMaterialResult searchMaterialResultFromCursor(Cursor cursor) {

		SearchMaterialResult material = new SearchMaterialResult();

		material.id = DBUtils.getString(cursor, cursor.getColumnIndex(MATERIAL_ID));
		material.code = DBUtils.getString(cursor, cursor.getColumnIndex(MATERIAL_CODE));
		material.description = DBUtils.getString(cursor, cursor.getColumnIndex(MATERIAL_DESCRIPTION));
		material.itemCode = DBUtils.getString(cursor, cursor.getColumnIndex(ITEM_CODE));

		return material;
	}
}
