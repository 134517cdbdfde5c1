/*
 * Reads and writes rows of the SQLite item table, turning cursor rows into Item or ItemLight
 * objects and turning Item objects back into insert-or-replace statements built as SQL text. The
 * lookups by id, id_touch and code all select the same column list and pass the cursor to
 * itemFromCursor. getCompleteItem adds the related rows (characteristics, documents, batches and
 * referenced entities) through the other DAOs. Writes go through insertOrReplaceItem, which
 * resolves the existing id_touch, saves each referenced entity to get its key, then writes the
 * item row and finally its children; updateItem removes stale children before calling it. The
 * search methods build their queries with QueryBuilder and left-join the equipment table as the
 * item's family.
 */
package com.zallevia.touch.android.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallevia.touch.android.utils.IDGeneration;
import com.zallevia.touch.android.utils.database.DBUtils;
import com.zallevia.touch.android.utils.database.QueryBuilder;
import com.zallevia.touch.domain.Action;
import com.zallevia.touch.domain.Actor;
import com.zallevia.touch.domain.CostCenter;
import com.zallevia.touch.domain.Document;
import com.zallevia.touch.domain.EntityCharact;
import com.zallevia.touch.domain.Equipment;
import com.zallevia.touch.domain.ExternalEntity;
import com.zallevia.touch.domain.Item;
import com.zallevia.touch.domain.ItemBatch;
import com.zallevia.touch.domain.ItemLight;
import com.zallevia.touch.domain.Material;
import com.zallevia.touch.dto.EntityType;
import com.zallevia.touch.dto.SearchResultDTO;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Holds only static methods, and each one takes the open database from the caller. No method here
 * begins or ends a transaction, so a multi-statement write such as insertOrReplaceItem is atomic
 * only if the caller wraps it in one.
 */
public class ItemDAO {

	
	/**
	 * Column aliases shared by the light-weight queries and itemLightFromCursor. Each SELECT entry
	 * gives a column one of these names as a space-separated alias, and the reader looks columns
	 * up by the same names, so changing only one side breaks the lookup.
	 */
	public static final String ITEM_ID_TOUCH = "_itemIdTouch";
	public static final String ITEM_CODE = "_itemCode";
	public static final String EQUIPMENT_CODE = "_equipmentCode";
	public static final String ITEM_DESCRIPTION = "_itemDescription";
	public static final String EQUIPMENT_DESCRIPTION = "_equipmentDescription";
	
	/**
	 * Maps the current cursor row to a full Item by looking up each column by name, so the SELECT
	 * may list columns in any order but must include every name read here. Flags go through
	 * Boolean.TRUE.equals, so a null from DBUtils.getBoolean becomes false. Nullable numbers and
	 * dates go through the DBUtils helpers, while decimal and mode_qty are read with plain getInt.
	 * The cursor must already sit on a row, and it is neither moved nor closed here.
	 */
	public static Item itemFromCursor(Cursor c) {
		Item item = new Item();
		
		item.id = c.getString(c.getColumnIndex("id"));
		item.idTouch = c.getString(c.getColumnIndex("id_touch"));
		item.version = c.getLong(c.getColumnIndex("version"));
		
		item.code = c.getString(c.getColumnIndex("code"));
		item.description = c.getString(c.getColumnIndex("description"));
		item.typeName = c.getString(c.getColumnIndex("type_name"));

		item.latitude = DBUtils.getDouble(c, c.getColumnIndex("latitude"));
		item.longitude = DBUtils.getDouble(c, c.getColumnIndex("longitude"));
		
		item.status = c.getString(c.getColumnIndex("status"));
		item.statusDesc = c.getString(c.getColumnIndex("statusDesc"));
		item.structure = c.getString(c.getColumnIndex("structure"));
		
		item.xtraTxt01 = c.getString(c.getColumnIndex("xtraTxt01"));
		item.xtraTxt02 = c.getString(c.getColumnIndex("xtraTxt02"));
		item.xtraTxt03 = c.getString(c.getColumnIndex("xtraTxt03"));
		item.xtraTxt04 = c.getString(c.getColumnIndex("xtraTxt04"));
		item.xtraTxt05 = c.getString(c.getColumnIndex("xtraTxt05"));
		item.xtraTxt06 = c.getString(c.getColumnIndex("xtraTxt06"));
		item.xtraTxt07 = c.getString(c.getColumnIndex("xtraTxt07"));
		item.xtraTxt08 = c.getString(c.getColumnIndex("xtraTxt08"));
		item.xtraTxt09 = c.getString(c.getColumnIndex("xtraTxt09"));
		item.xtraTxt10 = c.getString(c.getColumnIndex("xtraTxt10"));
		
		item.xtraDate01 = DBUtils.getLong(c, c.getColumnIndex("xtraDate01"));
		item.xtraDate02 = DBUtils.getLong(c, c.getColumnIndex("xtraDate02"));
		item.xtraDate03 = DBUtils.getLong(c, c.getColumnIndex("xtraDate03"));
		
		item.xtraNum01 = DBUtils.getDouble(c, c.getColumnIndex("xtraNum01"));
		item.xtraNum02 = DBUtils.getDouble(c, c.getColumnIndex("xtraNum02"));
		item.xtraNum03 = DBUtils.getDouble(c, c.getColumnIndex("xtraNum03"));
		
		item.xtraBool01 = Boolean.TRUE.equals(DBUtils.getBoolean(c, c.getColumnIndex("xtraBool01")));
		item.xtraBool02 = Boolean.TRUE.equals(DBUtils.getBoolean(c, c.getColumnIndex("xtraBool02")));
		item.xtraBool03 = Boolean.TRUE.equals(DBUtils.getBoolean(c, c.getColumnIndex("xtraBool03")));
		
		item.comment = c.getString(c.getColumnIndex("comment"));
		item.siteId = c.getString(c.getColumnIndex("siteId"));
		
		item.pattern = Boolean.TRUE.equals(DBUtils.getBoolean(c, c.getColumnIndex("pattern")));
		item.canCopy = Boolean.TRUE.equals(DBUtils.getBoolean(c, c.getColumnIndex("can_copy")));
		item.typeCopy = Boolean.TRUE.equals(DBUtils.getBoolean(c, c.getColumnIndex("type_copy")));
		
		item.PMP = DBUtils.getDouble(c, c.getColumnIndex("pmp"));
		item.standardPr = DBUtils.getDouble(c, c.getColumnIndex("standard_pr"));
		item.unit = c.getString(c.getColumnIndex("unit"));
		item.categoryType = c.getString(c.getColumnIndex("category_type"));
		item.decimal = c.getInt(c.getColumnIndex("decimal"));
		
		item.budgAccId = c.getString(c.getColumnIndex("budg_acc_id"));
		item.costCenterId = c.getString(c.getColumnIndex("cost_center_id"));
		item.purchaseTypeId = c.getString(c.getColumnIndex("purchase_type_id"));
		item.accountId = c.getString(c.getColumnIndex("account_id"));
		item.materialId = c.getString(c.getColumnIndex("material_id"));
		item.barCode = c.getString(c.getColumnIndex("bar_code"));
		
		item.stockable = Boolean.TRUE.equals(DBUtils.getBoolean(c, c.getColumnIndex("stockable")));
		item.batch = Boolean.TRUE.equals(DBUtils.getBoolean(c, c.getColumnIndex("batch")));
		item.reparable = Boolean.TRUE.equals(DBUtils.getBoolean(c, c.getColumnIndex("reparable")));
		item.outStockPurchase = Boolean.TRUE.equals(DBUtils.getBoolean(c, c.getColumnIndex("out_stock_purchase")));
		item.overBook = Boolean.TRUE.equals(DBUtils.getBoolean(c, c.getColumnIndex("over_book")));
		
		item.registered = Boolean.TRUE.equals(DBUtils.getBoolean(c, c.getColumnIndex("registered")));
		item.immobilization = Boolean.TRUE.equals(DBUtils.getBoolean(c, c.getColumnIndex("immobilization")));
		item.deliveryCtrl = Boolean.TRUE.equals(DBUtils.getBoolean(c, c.getColumnIndex("delivery_ctrl")));
		
		item.manufacturerReference = c.getString(c.getColumnIndex("manufacturer_reference"));
		item.weight = DBUtils.getDouble(c, c.getColumnIndex("weight"));
		item.familyLinkId = c.getString(c.getColumnIndex("family_link_id"));
		item.manufacturerId = c.getString(c.getColumnIndex("manufacturer_id"));
		item.brandId = c.getString(c.getColumnIndex("brand_id"));
		item.modifiedById = c.getString(c.getColumnIndex("modified_by_id"));
		item.taxId = c.getString(c.getColumnIndex("tax_id"));
		item.lastUpdate = DBUtils.getLong(c, c.getColumnIndex("last_update"));
		
		item.mainVendorId = c.getString(c.getColumnIndex("main_vendor_id"));
		item.stockPurchase = Boolean.TRUE.equals(DBUtils.getBoolean(c, c.getColumnIndex("stock_purchase")));
		item.miniQty = DBUtils.getDouble(c, c.getColumnIndex("mini_qty"));
		item.modeQty = c.getInt(c.getColumnIndex("mode_qty"));
		item.testBreakPeriodicity = DBUtils.getDouble(c, c.getColumnIndex("test_break_periodicity"));
		item.maxiQty = DBUtils.getDouble(c, c.getColumnIndex("maxi_qty"));
		item.reorderQty = DBUtils.getDouble(c, c.getColumnIndex("reorder_qty"));
		item.lastTestBreak = DBUtils.getLong(c, c.getColumnIndex("last_test_break"));
		item.safetyQty = DBUtils.getDouble(c, c.getColumnIndex("safety_qty"));
		item.printLabel = Boolean.TRUE.equals(DBUtils.getBoolean(c, c.getColumnIndex("print_label")));
		item.itemPerLabelQty = DBUtils.getDouble(c, c.getColumnIndex("item_per_label_qty"));
		item.possessionRate = DBUtils.getDouble(c, c.getColumnIndex("possession_rate"));
		item.conditioning = c.getString(c.getColumnIndex("conditioning"));
		item.reorderCost = DBUtils.getDouble(c, c.getColumnIndex("reorder_cost"));
		item.eqptType = c.getString(c.getColumnIndex("eqpt_type"));
		item.availGroupId = c.getString(c.getColumnIndex("avail_group_id"));
		item.referItem = Boolean.TRUE.equals(DBUtils.getBoolean(c, c.getColumnIndex("refer_item")));
		item.life = DBUtils.getDouble(c, c.getColumnIndex("life"));
		item.increaseRate = DBUtils.getDouble(c, c.getColumnIndex("increase_rate"));
		item.readOnly = Boolean.TRUE.equals(DBUtils.getBoolean(c, c.getColumnIndex("read_only")));
		item.electricClass = c.getString(c.getColumnIndex("electricClass"));
		item.electricType = c.getString(c.getColumnIndex("electricType"));
		item.ECClass = c.getString(c.getColumnIndex("ECClass"));
		return item;
	}
	
	/**
	 * Reads only the five aliased columns produced by the stockable and warehouse searches, so a
	 * cursor from the full-column queries lacks these aliases and cannot be read here. The
	 * equipment code and description come from a LEFT JOIN, so they are null for an item without a
	 * family.
	 */
	public static ItemLight itemLightFromCursor(Cursor c) {
		ItemLight item = new ItemLight(); 
		item.setIdTouch(c.getString(c.getColumnIndex(ITEM_ID_TOUCH)));
		item.setCode(c.getString(c.getColumnIndex(ITEM_CODE)));
		item.setDescription(c.getString(c.getColumnIndex(ITEM_DESCRIPTION)));
		item.setEquipmentCode(c.getString(c.getColumnIndex(EQUIPMENT_CODE)));
		item.setEquipmentDescription(c.getString(c.getColumnIndex(EQUIPMENT_DESCRIPTION)));		
		return item;
	}
	
	/**
	 * @param itemId id ou id_touch
	 */
	public static Item getCompleteItem(SQLiteDatabase db, String itemId) {
		// The key is tried as id_touch first and only then as id, so a value that matches both
		// picks the row found by id_touch.
		Item item = getItemByIdTouch(db, itemId);
		if(item == null) {
			item = getItemById(db, itemId);
		}
		
		// When neither lookup matches, null is returned and no related rows are loaded.
		if(item != null) {
			// Characteristics, documents and batches are stored against the item id under PATTERN
			// or ITEM, so a pattern row must be queried with PATTERN to find its children.
			EntityType entityType = (Boolean.TRUE.equals(item.pattern) ?
					EntityType.PATTERN : EntityType.ITEM);
			item.characts = EntityCharactDAO.getEntityCharacts(db, item.id, entityType);
			item.documents = DocumentDAO.getEntityDocuments(db, item.id, entityType);
			item.batches = ItemBatchDAO.getBatches(db, item.id, entityType);
			
			// Each reference is resolved only when its key is set. External entities share one
			// lookup told apart by a kind string, and both the manufacturer and the main vendor
			// use the vendor kind.
			if(item.budgAccId != null) { 
				item.budgAcc = ExternalEntityDAO.getExternalEntity(db, item.budgAccId, "budgAcc");
			}
			if(item.costCenterId != null) { 
				item.costCenter = CostCenterDAO.getCostCenter(db, item.costCenterId);
			}
			if(item.purchaseTypeId != null) { 
				item.purchaseType = ExternalEntityDAO.getExternalEntity(db, item.purchaseTypeId, "purchaseType");
			}
			if(item.accountId != null) { 
				item.account = ExternalEntityDAO.getExternalEntity(db, item.accountId, "account");
			}
			if(item.materialId != null) { 
				item.material = MaterialDAO.getMaterialByIdTouch(db, item.materialId);
			}
			if(item.familyLinkId != null) { 
				item.parentFamily = EquipmentDAO.getEquipment(db, item.familyLinkId);
			}
			if(item.manufacturerId != null) { 
				item.manufacturer = ExternalEntityDAO.getExternalEntity(db, item.manufacturerId, "vendor");
			}
			if(item.brandId != null) { 
				item.brand = ExternalEntityDAO.getExternalEntity(db, item.brandId, "brand");
			}
			if(item.modifiedById != null) { 
				item.modifiedBy = ActorDAO.getActorById(db, item.modifiedById);
			}
			if(item.taxId != null) { 
				item.tax = ExternalEntityDAO.getExternalEntity(db, item.taxId, "tax");
			}
			if(item.mainVendorId != null) {
				item.mainVendor = ExternalEntityDAO.getExternalEntity(db, item.mainVendorId, "vendor");
			}
			if(item.availGroupId != null) {
				item.availGroup = ExternalEntityDAO.getExternalEntity(db, item.availGroupId, "availGroup");
			}
			if(item.siteId != null) {
				item.site = ExternalEntityDAO.getExternalEntity(db, item.siteId, "site");
			}
		}
		return item;
	}
	
	/**
	 * Loads one item by its server id, or returns null when no row matches; if several rows match,
	 * the first one SQLite returns is used. The cursor is closed before returning in both cases.
	 */
	public static Item getItemById(SQLiteDatabase db, String itemId) {
		Item item = null;
		
		String query = "select i.id,i.id_touch,i.version,i.type_name,i.code,i.description,i.latitude,i.longitude,i.status,i.statusDesc,i.structure,i.xtraTxt01,i.xtraTxt02,i.xtraTxt03,i.xtraTxt04,i.xtraTxt05,i.xtraTxt06,i.xtraTxt07,i.xtraTxt08,i.xtraTxt09,i.xtraTxt10,i.xtraNum01,i.xtraNum02,i.xtraNum03,i.xtraDate01,i.xtraDate02,i.xtraDate03,i.xtraBool01,i.xtraBool02,i.xtraBool03,i.comment,i.siteId,i.pattern,i.can_copy,i.type_copy,i.pmp,i.standard_pr,i.unit,i.category_type,i.decimal,i.budg_acc_id,i.cost_center_id,i.purchase_type_id,i.account_id,i.material_id,i.bar_code,i.stockable,i.batch,i.reparable,i.out_stock_purchase,i.over_book,i.registered,i.immobilization,i.delivery_ctrl,i.manufacturer_reference,i.weight,i.family_link_id,i.manufacturer_id,i.brand_id,i.modified_by_id,i.tax_id,i.last_update,i.main_vendor_id,i.stock_purchase,i.mini_qty,i.mode_qty,i.test_break_periodicity,i.maxi_qty,i.reorder_qty,i.last_test_break,i.safety_qty,i.print_label,i.item_per_label_qty,i.possession_rate,i.conditioning,i.reorder_cost,i.eqpt_type,i.avail_group_id,i.refer_item,i.life,i.electricClass,i.electricType,i.ECClass,i.increase_rate,i.read_only from item i "
		+ " where i.id = " + DBUtils.quote(itemId);
		
		// No bind arguments are passed because the key is already quoted into the query text.
		Cursor c = db.rawQuery(query, null);
		if(c.getCount() > 0) {
			c.moveToFirst();
			item = itemFromCursor(c);
			
		}
		c.close();
		return item;
	}
	
	/**
	 * Works like getItemById but matches on id_touch, the key that insertOrReplaceItem generates
	 * with IDGeneration when it is absent.
	 */
	public static Item getItemByIdTouch(SQLiteDatabase db, String itemIdTouch) {
		Item item = null;
		
		String query = "select i.id,i.id_touch,i.version,i.type_name,i.code,i.description,i.latitude,i.longitude,i.status,i.statusDesc,i.structure,i.xtraTxt01,i.xtraTxt02,i.xtraTxt03,i.xtraTxt04,i.xtraTxt05,i.xtraTxt06,i.xtraTxt07,i.xtraTxt08,i.xtraTxt09,i.xtraTxt10,i.xtraNum01,i.xtraNum02,i.xtraNum03,i.xtraDate01,i.xtraDate02,i.xtraDate03,i.xtraBool01,i.xtraBool02,i.xtraBool03,i.comment,i.siteId,i.pattern,i.can_copy,i.type_copy,i.pmp,i.standard_pr,i.unit,i.category_type,i.decimal,i.budg_acc_id,i.cost_center_id,i.purchase_type_id,i.account_id,i.material_id,i.bar_code,i.stockable,i.batch,i.reparable,i.out_stock_purchase,i.over_book,i.registered,i.immobilization,i.delivery_ctrl,i.manufacturer_reference,i.weight,i.family_link_id,i.manufacturer_id,i.brand_id,i.modified_by_id,i.tax_id,i.last_update,i.main_vendor_id,i.stock_purchase,i.mini_qty,i.mode_qty,i.test_break_periodicity,i.maxi_qty,i.reorder_qty,i.last_test_break,i.safety_qty,i.print_label,i.item_per_label_qty,i.possession_rate,i.conditioning,i.reorder_cost,i.eqpt_type,i.avail_group_id,i.refer_item,i.life,i.electricClass,i.electricType,i.ECClass,i.increase_rate,i.read_only from item i "
		+ " where i.id_touch = " + DBUtils.quote(itemIdTouch);
		
		Cursor c = db.rawQuery(query, null);
		if(c.getCount() > 0) {
			c.moveToFirst();
			item = itemFromCursor(c);
		}
		c.close();
		return item;
	}
	
	/**
	 * Saves the item and everything attached to it, then returns its id_touch. getItemByIdOrCode
	 * returns the object passed in, so item and it are the same instance and reads from either see
	 * the same values. Referenced entities are saved before the row so their returned keys go into
	 * the foreign-key columns, and children are saved after it because they need item.id.
	 */
	public static String insertOrReplaceItem(SQLiteDatabase db, Item it) {
		
		Item item = getItemByIdOrCode(db, it);
		
		// Both keys are filled when absent, so the row is never written with a null id or
		// id_touch. Example: a new item with no id and an unknown code gets two fresh ids, while
		// one whose code is already stored keeps the stored id_touch but still gets a new id if
		// its own id was null.
		if(item.idTouch == null) {
			item.idTouch = IDGeneration.getNextId();
		}
		if(item.id == null) {
			item.id = IDGeneration.getNextId();
		}
		
		// Every reference follows one rule: if the object is attached it is saved and its returned
		// key is used; otherwise the raw id field is written unchanged, even when it is null.
		ExternalEntity budgAccEntity = (ExternalEntity) it.budgAcc;
		String budgAccId = it.budgAccId; 
		if(budgAccEntity != null) {
			budgAccId = ExternalEntityDAO.insertOrReplaceExternalEntity(db, budgAccEntity);
		} 
		
		CostCenter costCenter = (CostCenter) it.costCenter;
		String costCenterId = it.costCenterId; 
		if(costCenter != null) {
			costCenterId = CostCenterDAO.insertOrReplaceCostCenter(db, costCenter);
		} 
		
		ExternalEntity purchaseTypeEntity = (ExternalEntity) it.purchaseType;
		String purchaseTypeId = it.purchaseTypeId; 
		if(purchaseTypeEntity != null) {
			purchaseTypeId = ExternalEntityDAO.insertOrReplaceExternalEntity(db, purchaseTypeEntity);
		} 
		
		ExternalEntity accountEntity = (ExternalEntity) it.account;
		String accountId = it.accountId; 
		if(accountEntity != null) {
			accountId = ExternalEntityDAO.insertOrReplaceExternalEntity(db, accountEntity);
		} 
		
		Material material = (Material) item.material;
		String materialId = item.materialId; 
		if(material != null) {
			materialId = MaterialDAO.insertMaterial(db, material, false, null);			
		} 

		Equipment eqpt = (Equipment) item.parentFamily;
		String parentFamilyId = item.familyLinkId; 
		if(eqpt != null) {
			parentFamilyId = EquipmentDAO.insertOrReplaceEquipment(db, eqpt);
		} 
		
		ExternalEntity manufacturerEntity = (ExternalEntity) it.manufacturer;
		String manufacturerId = it.manufacturerId; 
		if(manufacturerEntity != null) {
			manufacturerId = ExternalEntityDAO.insertOrReplaceExternalEntity(db, manufacturerEntity);
		} 
		
		ExternalEntity brandEntity = (ExternalEntity) it.brand;
		String brandId = it.brandId; 
		if(brandEntity != null) {
			brandId = ExternalEntityDAO.insertOrReplaceExternalEntity(db, brandEntity);
		} 
		
		// The actor is not written field by field; it is found or created by its code alone, and
		// only its id is kept.
		Actor modifiedBy = (Actor) it.modifiedBy;
		String modifiedById = it.modifiedById; 
		if(modifiedBy != null) {
			modifiedById = ActorDAO.findOrcreateActor(db, modifiedBy.code).id;
		} 
		
		ExternalEntity taxEntity = (ExternalEntity) it.tax;
		String taxId = it.taxId; 
		if(taxEntity != null) {
			taxId = ExternalEntityDAO.insertOrReplaceExternalEntity(db, taxEntity);
		} 
		
		ExternalEntity mainVendorEntity = (ExternalEntity) it.mainVendor;
		String mainVendorId = it.mainVendorId; 
		if(mainVendorEntity != null) {
			mainVendorId = ExternalEntityDAO.insertOrReplaceExternalEntity(db, mainVendorEntity);
		} 
		
		ExternalEntity availGroupEntity = (ExternalEntity) it.availGroup;
		String availGroupId = it.availGroupId; 
		if(availGroupEntity != null) {
			availGroupId = ExternalEntityDAO.insertOrReplaceExternalEntity(db, availGroupEntity);
		} 
		
		ExternalEntity siteEntity = (ExternalEntity) it.site;
		String siteId = it.siteId; 
		if(siteEntity != null) {
			siteId = ExternalEntityDAO.insertOrReplaceExternalEntity(db, siteEntity);
		} 
		
		// With insert or replace, SQLite deletes any row that conflicts on a unique or primary key
		// before inserting, so saving again overwrites the earlier row instead of failing. Every
		// value is concatenated into the SQL text: strings go through DBUtils.quote, flags through
		// DBUtils.bool, and numbers through Java string conversion. The value list must therefore
		// stay in the exact order of the column list.
		String query = "insert or replace into item (id,version,code,description,latitude,longitude,type_name,id_touch,status,statusDesc,structure,xtraTxt01,xtraTxt02,xtraTxt03,xtraTxt04,xtraTxt05,xtraTxt06,xtraTxt07,xtraTxt08,xtraTxt09,xtraTxt10,xtraDate01,xtraDate02,xtraDate03,xtraNum01,xtraNum02,xtraNum03,xtraBool01,xtraBool02,xtraBool03,comment,siteId,pattern,can_copy,type_copy,pmp,standard_pr,unit,category_type,decimal,budg_acc_id,cost_center_id,purchase_type_id,account_id,material_id,bar_code,stockable,batch,reparable,out_stock_purchase,over_book,registered,immobilization,delivery_ctrl,manufacturer_reference,weight,family_link_id,manufacturer_id,brand_id,modified_by_id,tax_id,last_update,main_vendor_id,stock_purchase,mini_qty,mode_qty,test_break_periodicity,maxi_qty,reorder_qty,last_test_break,safety_qty,print_label,item_per_label_qty,possession_rate,conditioning,reorder_cost,eqpt_type,avail_group_id,refer_item,life,increase_rate,electricClass,electricType,ECClass,read_only) values ("
		+ DBUtils.quote(item.id) +","
		+ item.version +","
		+ DBUtils.quote(item.code) +","
		+ DBUtils.quote(item.description) +","
		+ item.latitude +","
		+ item.longitude +","
		+ DBUtils.quote(item.typeName) +","
		+ DBUtils.quote(item.idTouch) +","
		+ DBUtils.quote(item.status) +","
		+ DBUtils.quote(item.statusDesc) +","
		+ DBUtils.quote(item.structure) +","
		+ DBUtils.quote(item.xtraTxt01) +","
		+ DBUtils.quote(item.xtraTxt02) +","
		+ DBUtils.quote(item.xtraTxt03) +","
		+ DBUtils.quote(item.xtraTxt04) +","
		+ DBUtils.quote(item.xtraTxt05) +","
		+ DBUtils.quote(item.xtraTxt06) +","
		+ DBUtils.quote(item.xtraTxt07) +","
		+ DBUtils.quote(item.xtraTxt08) +","
		+ DBUtils.quote(item.xtraTxt09) +","
		+ DBUtils.quote(item.xtraTxt10) +","
		+ item.xtraDate01 +","
		+ item.xtraDate02 +","
		+ item.xtraDate03 +","
		+ item.xtraNum01 +","
		+ item.xtraNum02 +","
		+ item.xtraNum03 +","
		+ DBUtils.bool(item.xtraBool01) +","
		+ DBUtils.bool(item.xtraBool02) +","
		+ DBUtils.bool(item.xtraBool03) +","
		+ DBUtils.quote(item.comment) +","
		+ DBUtils.quote(siteId) +","
		+ DBUtils.bool(item.pattern) +","
		+ DBUtils.bool(item.canCopy) +","
		+ DBUtils.bool(item.typeCopy) +","
		+ item.PMP +","
		+ item.standardPr +","
		+ DBUtils.quote(item.unit) +","
		+ DBUtils.quote(item.categoryType) +","
		+ item.decimal +","
		+ DBUtils.quote(budgAccId) +","
		+ DBUtils.quote(costCenterId) +","
		+ DBUtils.quote(purchaseTypeId) +","
		+ DBUtils.quote(accountId) +","
		+ DBUtils.quote(materialId) +","
		+ DBUtils.quote(item.barCode) +","
		+ DBUtils.bool(item.stockable) +","
		+ DBUtils.bool(item.batch) +","
		+ DBUtils.bool(item.reparable) +","
		+ DBUtils.bool(item.outStockPurchase) +","
		+ DBUtils.bool(item.overBook) +","
		+ DBUtils.bool(item.registered) +","
		+ DBUtils.bool(item.immobilization) +","
		+ DBUtils.bool(item.deliveryCtrl) +","
		+ DBUtils.quote(item.manufacturerReference) +","
		+ item.weight +","
		+ DBUtils.quote(parentFamilyId) +","
		+ DBUtils.quote(manufacturerId) +","
		+ DBUtils.quote(brandId) +","
		+ DBUtils.quote(modifiedById) +","
		+ DBUtils.quote(taxId) +","
		+ item.lastUpdate +","
		+ DBUtils.quote(mainVendorId) +","
		+ DBUtils.bool(item.stockPurchase) +","
		+ item.miniQty +","
		+ item.modeQty +","
		+ item.testBreakPeriodicity +","
		+ item.maxiQty +","
		+ item.reorderQty +","
		+ item.lastTestBreak +","
		+ item.safetyQty +","
		+ DBUtils.bool(item.printLabel) +","
		+ item.itemPerLabelQty +","
		+ item.possessionRate +","
		+ DBUtils.quote(item.conditioning) +","
		+ item.reorderCost +","
		+ DBUtils.quote(item.eqptType) +","
		+ DBUtils.quote(availGroupId) +","
		+ DBUtils.bool(item.referItem) +","
		+ item.life +","
		+ item.increaseRate +","
		+ DBUtils.quote(item.electricClass) +","
		+ DBUtils.quote(item.electricType) +","
		+ DBUtils.quote(item.ECClass) +","
		+ DBUtils.bool(item.readOnly)
		+ ")";
		
		// Runs before any child is written, so the owning row exists when the children are saved.
		db.execSQL(query);
		
		List<Document> docs = item.getDocuments();
		List<EntityCharact> entityCharacts = item.getEntityCharacts();
		List<ItemBatch> batches = item.getBatches();
		
		// The entity type is computed again from the item so children are tagged the same way
		// getCompleteItem will look them up.
		EntityType entityType = (Boolean.TRUE.equals(item.pattern) ?
				EntityType.PATTERN : EntityType.ITEM);
		
		// Each characteristic is rebound to this item's id and type before it is saved, replacing
		// whatever owner it carried.
		if(entityCharacts != null) {
			for(EntityCharact entChar : entityCharacts) {
				entChar.entityId = item.id;
				entChar.entityType = entityType;
				EntityCharactDAO.insertOrReplaceEntityCharact(db, entChar);
			}
		}
		
		// Documents and batches receive the owner as arguments instead. A null list skips that
		// group, and no stored child is removed here; removal is done by updateItem.
		if(docs != null) {
			for(Document doc : docs) {
				DocumentDAO.insertOrReplaceDocument(db, doc, item.id, entityType);
			}
		}
		if(batches != null) {
			for(ItemBatch itemBatch : batches) {
				ItemBatchDAO.insertOrReplaceItemBatch(db, itemBatch, item.id);
			}
		}
		
		// Returns the id_touch, which is either the stored one found by id or code or a newly
		// generated one.
		return item.idTouch;
	}

	/**
	 * Finds a stored row whose id or code matches the incoming item and copies only its id_touch
	 * onto the incoming object, which is what gets returned; all other fields of the stored row
	 * are discarded. When several rows match, for example one by id and another by code, the first
	 * row SQLite returns supplies the id_touch.
	 */
	private static Item getItemByIdOrCode(SQLiteDatabase db, Item it) {
		Item item = null;
		
		String query = "select i.id,i.id_touch,i.version,i.type_name,i.code,i.description,i.latitude,i.longitude,i.status,i.statusDesc,i.structure,i.xtraTxt01,i.xtraTxt02,i.xtraTxt03,i.xtraTxt04,i.xtraTxt05,i.xtraTxt06,i.xtraTxt07,i.xtraTxt08,i.xtraTxt09,i.xtraTxt10,i.xtraNum01,i.xtraNum02,i.xtraNum03,i.xtraDate01,i.xtraDate02,i.xtraDate03,i.xtraBool01,i.xtraBool02,i.xtraBool03,i.comment,i.siteId,i.pattern,i.can_copy,i.type_copy,i.pmp,i.standard_pr,i.unit,i.category_type,i.decimal,i.budg_acc_id,i.cost_center_id,i.purchase_type_id,i.account_id,i.material_id,i.bar_code,i.stockable,i.batch,i.reparable,i.out_stock_purchase,i.over_book,i.registered,i.immobilization,i.delivery_ctrl,i.manufacturer_reference,i.weight,i.family_link_id,i.manufacturer_id,i.brand_id,i.modified_by_id,i.tax_id,i.last_update,i.main_vendor_id,i.stock_purchase,i.mini_qty,i.mode_qty,i.test_break_periodicity,i.maxi_qty,i.reorder_qty,i.last_test_break,i.safety_qty,i.print_label,i.item_per_label_qty,i.possession_rate,i.conditioning,i.reorder_cost,i.eqpt_type,i.avail_group_id,i.refer_item,i.life,i.electricClass,i.electricType,i.ECClass,i.increase_rate,i.read_only from item i "
				+ " where i.id = " + DBUtils.quote(it.id)
				+ " or i.code = " + DBUtils.quote(it.code);
				
		Cursor c = db.rawQuery(query, null);
		if(c.getCount() > 0) {
			c.moveToFirst();
			item = itemFromCursor(c);
		}
		c.close();
		if(item != null) {
			it.idTouch = item.idTouch;
		}
		return it;
	}
	
	/**
	 * Turns a serialised value into a set of item id_touch keys. A string wrapped in the DBUtils
	 * serial brackets is read as a set of item codes, and each code is resolved through
	 * getItemByCode. Any other value is passed unchanged to DBUtils.toSetOfString.
	 */
	public static Set<String> toIds(SQLiteDatabase db, Object data) {
		Set<String> set = null;
		if(data != null && data instanceof String && ((String)data).startsWith(DBUtils.SERIAL_OPEN_BRACKET) &&
				((String)data).endsWith(DBUtils.SERIAL_CLOSE_BRACKET)) {
			Set<String> codes = DBUtils.toSetOfString(data);
			// Codes with no stored item are dropped without notice, so two codes of which one is
			// unknown give a one-element set. A null or empty code set leaves the result null
			// rather than an empty set.
			if(codes != null && codes.size() > 0) {
				set = new HashSet<String>();
				for(String code : codes) {
					Item item = getItemByCode(db, code);
					if(item != null) {
						set.add(item.idTouch);
					}
				}
			}
			
		} else {
			set = DBUtils.toSetOfString(data);
		}
		return set;
	}
	
	/**
	 * Loads the first item whose code matches, or null; toIds relies on that null to skip unknown
	 * codes.
	 */
	public static Item getItemByCode(SQLiteDatabase db, String itemCode) {
		Item item = null;
		
		String query = "select i.id,i.id_touch,i.version,i.type_name,i.code,i.description,i.latitude,i.longitude,i.status,i.statusDesc,i.structure,i.xtraTxt01,i.xtraTxt02,i.xtraTxt03,i.xtraTxt04,i.xtraTxt05,i.xtraTxt06,i.xtraTxt07,i.xtraTxt08,i.xtraTxt09,i.xtraTxt10,i.xtraNum01,i.xtraNum02,i.xtraNum03,i.xtraDate01,i.xtraDate02,i.xtraDate03,i.xtraBool01,i.xtraBool02,i.xtraBool03,i.comment,i.siteId,i.pattern,i.can_copy,i.type_copy,i.pmp,i.standard_pr,i.unit,i.category_type,i.decimal,i.budg_acc_id,i.cost_center_id,i.purchase_type_id,i.account_id,i.material_id,i.bar_code,i.stockable,i.batch,i.reparable,i.out_stock_purchase,i.over_book,i.registered,i.immobilization,i.delivery_ctrl,i.manufacturer_reference,i.weight,i.family_link_id,i.manufacturer_id,i.brand_id,i.modified_by_id,i.tax_id,i.last_update,i.main_vendor_id,i.stock_purchase,i.mini_qty,i.mode_qty,i.test_break_periodicity,i.maxi_qty,i.reorder_qty,i.last_test_break,i.safety_qty,i.print_label,i.item_per_label_qty,i.possession_rate,i.conditioning,i.reorder_cost,i.eqpt_type,i.avail_group_id,i.refer_item,i.life,i.electricClass,i.electricType,i.ECClass,i.increase_rate,i.read_only from item i "
				+ " where i.code = " + DBUtils.quote(itemCode);
				
		Cursor c = db.rawQuery(query, null);
		if(c.getCount() > 0) {
			c.moveToFirst();
			item = itemFromCursor(c);
		}
		c.close();
		return item;
	}

	/**
	 * Deletes only the item row matched by id; the characteristics, documents and batches stored
	 * for the item are left in place.
	 */
	public static void deleteItem(SQLiteDatabase db, String id) {
		String query= "delete from item where id= " + DBUtils.quote(id);
		db.execSQL(query);
	}

	/**
	 * Updates the in-memory item and its stored row together, matching the row by id, with the
	 * coordinates written in their Java string form.
	 */
	public static void updateItemCoordinates(SQLiteDatabase db, Item item, Double latitude, Double longitude) {
		item.latitude = latitude;
		item.longitude = longitude;
		
		String query = "update item set latitude = " + latitude 
				+ ", longitude = " + longitude
				+ " where id = " + DBUtils.quote(item.id);
		db.execSQL(query);
		
	}

	/**
	 * Reconciles child rows before the item is saved. A null documents or characts list on the new
	 * item leaves that group alone, while a non-null list is taken as the full set, so stored
	 * children missing from it are removed. Matching relies on the children's equals. If no row is
	 * stored under the id, nothing is removed and the item is simply saved.
	 */
	public static void updateItem(SQLiteDatabase db, Item newItem) {
		Item oldItem = getItemById(db, newItem.id);
		EntityType entityType = (Boolean.TRUE.equals(newItem.pattern) ?
				EntityType.PATTERN : EntityType.ITEM);
		if(oldItem != null) {
			if(newItem.documents != null) {
				List<Document> oldDocuments = DocumentDAO.getEntityDocuments(db, oldItem.id, entityType);
				// Pending upload actions are fetched once so that a document still waiting to
				// upload is not unlinked just because the new list lacks it.
				List<Action> addMaterialDocumentActions = 
						ActionDAO.findEntityDocumentUploadingPendingActions(db, oldItem.id, entityType);
				for(Document oldDoc : oldDocuments) {
					if(!newItem.documents.contains(oldDoc)) {
						boolean pendingAddDocumentAction = false;
						for(Action action : addMaterialDocumentActions) {
							// The documentId is read from the action's JSON details with
							// optString. If an action carries a different documentId, the document
							// can still be removed.
							String docId = action.details.optString("documentId");
							if(docId != null && docId.equals(oldDoc.id)) {
								pendingAddDocumentAction = true;
								break;
							}
						}
						if(!pendingAddDocumentAction) {
							DocumentDAO.removeDocumentLink(db, oldItem.id, entityType, oldDoc, true);
						}
					}
				}
				
				// Documents kept from the old list take over the stored fileVersion, so an
				// incoming copy without that value does not reset it on save. Example: if the
				// stored document equal to an incoming one has fileVersion 3, the incoming one is
				// set to 3.
				for(Document newDoc : newItem.getDocuments()) {
					int idx = oldDocuments.indexOf(newDoc);
					if(idx != -1) {
						newDoc.fileVersion = oldDocuments.get(idx).fileVersion;
					}
				}
			}
			
			// Characteristics absent from the new list are deleted by id; new or changed ones are
			// written later by insertOrReplaceItem.
			if(newItem.characts != null) {
				List<EntityCharact> oldEntityCharacts = EntityCharactDAO.getEntityCharacts(db, oldItem.id, entityType);
				for(EntityCharact oldEntityCharact : oldEntityCharacts) {
					if(!newItem.characts.contains(oldEntityCharact)) {
						EntityCharactDAO.deleteEntityCharact(db, oldEntityCharact.id);
					}
				}
			}
		}
		// Runs whether or not a stored row was found, so updateItem also inserts new items.
		insertOrReplaceItem(db, newItem);
		
	}
	
	/**
	 * Full-row search. With isStockable false, the other overload only ever adds Item objects,
	 * which keeps this cast valid.
	 */
	public static List<Item> findItems(SQLiteDatabase db, String searchKeywords, boolean isAPattern) {
		return (List<Item>) findItems(db, searchKeywords, isAPattern, false);
	}

	/**
	 * Searches rows with type_name 'item' and returns either full Item objects or, when
	 * isStockable is true, ItemLight objects built from five aliased columns. Stockable mode
	 * filters on stockable = 1 and ignores isAPattern, while the other mode requires pattern to
	 * match isAPattern. The equipment table is left-joined on family_link_id = id_touch, so items
	 * without a family still appear, with null family columns.
	 */
	public static List<?> findItems(SQLiteDatabase db, String searchKeywords, boolean isAPattern,boolean isStockable) {
		QueryBuilder builder = new QueryBuilder();
		final String prefixItem = "i.";
		final String prefixFamille = "eqpt.";
		String[] prefixedColumns;
		if(!isStockable) {
			// Each Item column is qualified with the i. prefix so it refers to the item table
			// inside the joined query.
			prefixedColumns = new String[Item.ALL_COLUMNS.length];
			for(int i = 0; i < Item.ALL_COLUMNS.length; i++) {
				prefixedColumns[i] = prefixItem + Item.ALL_COLUMNS[i];
			}
		}else {
			// Each entry has the form 'table.column alias', and the aliases are the constants that
			// itemLightFromCursor reads back.
			prefixedColumns = new String[5];
			prefixedColumns[0] = prefixItem + "id_touch" + " " + ITEM_ID_TOUCH;
			prefixedColumns[1] = prefixItem + "code" + " " + ITEM_CODE;
			prefixedColumns[2] = prefixItem + "description" + " " + ITEM_DESCRIPTION;
			prefixedColumns[3] = prefixFamille + "code" + " " + EQUIPMENT_CODE;
			prefixedColumns[4] = prefixFamille + "description" + " " + EQUIPMENT_DESCRIPTION;
		}
		
		builder.select(prefixedColumns);
		// The alias eqpt is made by trimming the trailing dot from prefixFamille, which keeps the
		// join alias and the column prefix in step.
		builder.from("item as i LEFT JOIN equipment AS "
						+ prefixFamille.substring(0, prefixFamille.length()-1) + " ON +" 
						+ prefixItem + "family_link_id = "+ prefixFamille
						+ "id_touch");
		if(isStockable) {
			builder.where(prefixItem + "stockable" + " = 1");			
		}else {
			builder.where(prefixItem + "pattern" + " = " + (isAPattern ? 1 :0 ));
		}
		builder.where(prefixItem + "type_name" + " = 'item'");
		// Keywords are escaped for LIKE and wrapped in % on both sides. For example, 'pump'
		// matches any item code or description, family code or description, or xtraTxt01 that
		// contains pump. The five LIKE clauses are bracketed after an AND so the OR cannot bypass
		// the earlier filters.
		if(searchKeywords != null && searchKeywords.length() > 0) {
			String pattern = "%" + QueryBuilder.escapeStringForLikePattern(searchKeywords) + "%";
			builder.addAndOperation().openBracket();
			builder.like(prefixItem + "code", pattern).addOrOperation();
			builder.like(prefixItem + "description", pattern).addOrOperation();
			builder.like(prefixFamille + "code", pattern).addOrOperation();
			builder.like(prefixFamille + "description", pattern).addOrOperation();
			builder.like(prefixItem + "xtraTxt01", pattern);
			builder.closeBracket();
		}
		builder.orderby(prefixItem + "code", false);
		String sqlQuery = builder.toString();
		Cursor c = db.rawQuery(sqlQuery, null);
		List<Object> items = new ArrayList<Object>();
		// The reader must match the select list: full columns for Item, aliases for ItemLight.
		if(!isStockable) {
			while(c.moveToNext()) {
				Item item = itemFromCursor(c);
				items.add(item);
			}
		}else {
			while(c.moveToNext()) {
				ItemLight item = itemLightFromCursor(c);
				items.add(item);
			}
			
		}

		c.close();
		return items;
	}
	
	/**
	 * Looks up a stockable item by exact code and builds a search result only when exactly one row
	 * matches; no match or several matches give null.
	 */
	public static SearchResultDTO getStockableItemByCode(SQLiteDatabase db, String code){
		QueryBuilder builder = new QueryBuilder();
		final String prefixItem = "i.";
		final String prefixFamille = "eqpt.";
		String[] prefixedColumns= new String[5];
		prefixedColumns[0] = prefixItem + "id_touch" + " " + ITEM_ID_TOUCH;
		prefixedColumns[1] = prefixItem + "code" + " " + ITEM_CODE;
		prefixedColumns[2] = prefixItem + "description" + " " + ITEM_DESCRIPTION;
		prefixedColumns[3] = prefixFamille + "code" + " " + EQUIPMENT_CODE;
		prefixedColumns[4] = prefixFamille + "description" + " " + EQUIPMENT_DESCRIPTION;
		
		builder.select(prefixedColumns);
		builder.from("item as i LEFT JOIN equipment AS "
						+ prefixFamille.substring(0, prefixFamille.length()-1) + " ON +" 
						+ prefixItem + "family_link_id = "+ prefixFamille
						+ "id_touch");
		builder.where(prefixItem + "stockable" + " = 1");
		// The code is quoted before it is passed to the two-argument where.
		builder.where(prefixItem + "code", DBUtils.quote(code));
		builder.orderby(prefixItem + "code", false);
		String sqlQuery = builder.toString();
		Cursor c = db.rawQuery(sqlQuery, null);
		List<ItemLight> items = new ArrayList<>();
		while(c.moveToNext()) {
			ItemLight item = itemLightFromCursor(c);
			items.add(item);
		}
		c.close();
		SearchResultDTO result = null;
		if(items.size()==1){
			result = new SearchResultDTO();
			ItemLight item = items.get(0);
			result.code=item.getCode();
			result.description = item.getDescription();
			// The family text is filled only when both family fields are present. Example: family
			// description Pumps and code P1 give 'Pumps - P1', while an item without a family
			// leaves xtraTxt01 unset.
			if((item.getEquipmentCode() != null) && (item.getEquipmentDescription() != null)) {
				result.xtraTxt01=
						item.getEquipmentDescription() + " - "+ item.getEquipmentCode();
			}
			// The result id carries the item's id_touch, not its server id.
			result.id=item.getIdTouch();
		}
		return result;
	}
	
	/**
	 * Lists, as ItemLight, the items that have at least one itemWarehouse row, optionally filtered
	 * by keywords and excluding the given codes.
	 */
	public static List<ItemLight> findItemsWithWarehouse(SQLiteDatabase db, String searchKeywords,Set<String> itemCodes) {
		QueryBuilder builder = new QueryBuilder();
		final String prefixItem = "i.";
		final String prefixItemWarehouse = "iwh.";
		final String prefixFamille = "eqpt.";
		String[] prefixedColumns= new String[5];
		// The inner join produces one row per warehouse link, so distinct is placed before the
		// first column; an item stocked in three warehouses then comes back as a single row.
		prefixedColumns[0] = " distinct " +prefixItem + "id_touch" + " " + ITEM_ID_TOUCH;
		prefixedColumns[1] = prefixItem + "code" + " " + ITEM_CODE;
		prefixedColumns[2] = prefixItem + "description" + " " + ITEM_DESCRIPTION;
		prefixedColumns[3] = prefixFamille + "code" + " " + EQUIPMENT_CODE;
		prefixedColumns[4] = prefixFamille + "description" + " " + EQUIPMENT_DESCRIPTION;
		
		builder.select(prefixedColumns);
		builder.from("item AS i " + " INNER JOIN itemWarehouse as "
						+ prefixItemWarehouse.substring(0, prefixItemWarehouse.length()-1)+" ON " 
						+ prefixItemWarehouse + "item_id" + " = " 
						+ prefixItem + "id_touch" + " LEFT JOIN "
						+ "equipment" + " AS "
						+ prefixFamille.substring(0, prefixFamille.length()-1) + " ON +" 
						+ prefixItem + "family_link_id = "+ prefixFamille
						+ "id_touch");
		// This always-true condition gives the AND clauses that follow something to attach to when
		// no other filter exists.
		builder.where("1 = 1");
		
		if(searchKeywords != null && searchKeywords.length() > 0) {
			String pattern = "%" + QueryBuilder.escapeStringForLikePattern(searchKeywords) + "%";
			builder.addAndOperation().openBracket();
			builder.like(prefixItem + "code", pattern).addOrOperation();
			builder.like(prefixItem + "description", pattern).addOrOperation();
			builder.like(prefixFamille + "code", pattern).addOrOperation();
			builder.like(prefixFamille + "description", pattern).addOrOperation();
			builder.like(prefixItem + "xtraTxt01", pattern);
			builder.closeBracket();
		}
		// A null set skips the exclusion; otherwise the listed codes are excluded with NOT IN on
		// the item code.
		if(itemCodes != null) {
			builder.whereNotIn(prefixItem + "code", itemCodes);			
		}
		builder.orderby(prefixItem + "code", false);
		String sqlQuery = builder.toString();
		Cursor c = db.rawQuery(sqlQuery, null);
		List<ItemLight> items = new ArrayList<>();
		while(c.moveToNext()) {
			ItemLight item = itemLightFromCursor(c);
			items.add(item);
		}
		c.close();
		return items;
	}
}
