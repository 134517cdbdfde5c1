/*
 * Defines and manages the local SQLite schema. Three parallel string arrays hold the table names,
 * the DROP statements and the CREATE statements, and a fourth holds the indexes. The
 * SQLiteOpenHelper callbacks build the schema when the file has no version yet. When the stored
 * version is lower, they drop and rebuild every table and index, discarding stored rows. Two
 * lazily created static helpers hand out shared writable and readable connections, both with
 * write-ahead logging from API 16 on. checkForNewDatabase swaps a replacement file in place of the
 * current database and must run before either helper opens it, while clearDatabase empties every
 * table without touching the schema.
 */
package com.zallevia.touch.android.utils.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.utils.Log;
import com.zallevia.touch.domain.Evaluation;

import java.io.File;

/**
 * Every connection it opens works on DATABASE_NAME at DATABASE_VERSION. The schema is the static
 * arrays below plus Evaluation's create and drop statements.
 */
public class DataBaseHelper extends SQLiteOpenHelper {
	/**
	 * File name inside the app's database directory; checkForNewDatabase deletes this file and
	 * renames the replacement onto it.
	 */
	public static final String	DATABASE_NAME			= "CARLTouch.db";
	/**
	 * Raising this makes onUpgrade drop and rebuild everything on the next open, discarding all
	 * rows. A device whose stored version is higher reaches SQLiteOpenHelper's default
	 * onDowngrade, which throws.
	 */
	public static final int		DATABASE_VERSION		= 79;
	/**
	 * Name of the replacement file that checkForNewDatabase looks for beside DATABASE_NAME and
	 * renames to it.
	 */
	public static final String	DATABASE_NEW_NAME		= "new.db";

	/**
	 * Tables that clearDatabase empties, one DELETE per entry in this order, starting with the
	 * link tables entity_document and task_process. It names the same tables as TABLE_DROP_LIST
	 * and TABLE_CREATE_LIST, so a new table has to go into all three lists or it will either
	 * survive a clear or be missing after a rebuild.
	 */
	private static final String [] TABLE_LIST = {
		"entity_document",
		"task_process",

		"action",
		"actor",
		"equipment",
		"document",
		"value",
		"taskProcess",
		"task",
		"process",
		Evaluation.TABLE_NAME,
		"conflict",
		"customDetail",
		"externalEntity",
		"material",
		"entity_charact",
		"charact",
		"materialFilter",
		"locationBox",
		"location",
		
		"itemBatch",
		"consumption",
		"item",
		"warehouse",
		"batch",
		
		"itemWarehouse",
		"itemLocation",
		
		"stockMovement",
		"movementType",
		"costCenter",

		"preparedInventory",
		"preparedInventoryLine",

		"hourType",
		"techHourType",
		"technician",
		"occupation",
		
		"measurePoint"
	};

	/**
	 * dropAllTables runs these in order inside one transaction. IF EXISTS lets a statement succeed
	 * on a database where that table was never created, so a partly built schema can still be
	 * wiped. Any statement that does throw rolls back every drop before it.
	 */
	private static final String [] TABLE_DROP_LIST = {
		"DROP TABLE IF EXISTS task_process",
		"DROP TABLE IF EXISTS entity_charact",
		"DROP TABLE IF EXISTS action",
		"DROP TABLE IF EXISTS actor",
		"DROP TABLE IF EXISTS equipment",
		"DROP TABLE IF EXISTS document",
		"DROP TABLE IF EXISTS entity_document",
		"DROP TABLE IF EXISTS taskProcess",
		"DROP TABLE IF EXISTS value",
		"DROP TABLE IF EXISTS task",
		"DROP TABLE IF EXISTS process",
		Evaluation.DROP_TABLE_SQL,
		"DROP TABLE IF EXISTS conflict",
		"DROP TABLE IF EXISTS customDetail",
		"DROP TABLE IF EXISTS externalEntity",
		"DROP TABLE IF EXISTS item",
		"DROP TABLE IF EXISTS locationBox",
		"DROP TABLE IF EXISTS material",
		"DROP TABLE IF EXISTS charact",
		"DROP TABLE IF EXISTS materialFilter",
		"DROP TABLE IF EXISTS location",
		"DROP TABLE IF EXISTS locationBox",
		"DROP TABLE IF EXISTS consumption",
		"DROP TABLE IF EXISTS warehouse",
		"DROP TABLE IF EXISTS itemBatch",
		"DROP TABLE IF EXISTS batch",
		"DROP TABLE IF EXISTS itemLocation",
		"DROP TABLE IF EXISTS itemWarehouse",
		"DROP TABLE IF EXISTS stockMovement",
		"DROP TABLE IF EXISTS movementType",
		"DROP TABLE IF EXISTS costCenter",
		"DROP TABLE IF EXISTS preparedInventory",
		"DROP TABLE IF EXISTS preparedInventoryLine",
		"DROP TABLE IF EXISTS hourType",
		"DROP TABLE IF EXISTS techHourType",
		"DROP TABLE IF EXISTS technician",
		"DROP TABLE IF EXISTS occupation",
		"DROP TABLE IF EXISTS measurePoint"
	};

	/**
	 * createAllTables runs these in order. None of the statements has IF NOT EXISTS, so each
	 * throws on a database that already holds its table; only the tolerant mode of createAllTables
	 * swallows that. SQLite accepts the foreign keys in task even though item, locationBox and
	 * material are created after it. It enforces such references only when foreign-key support is
	 * enabled on the connection, which nothing in this class does. Columns declared NUMBER get
	 * NUMERIC affinity, so numeric-looking text is stored as an integer or real.
	 */
	private static final String [] TABLE_CREATE_LIST = {
		// An acknowledgement removes every action up to its id: ids are never reused.
		"CREATE TABLE action ("
				+ "id INTEGER PRIMARY KEY ASC AUTOINCREMENT,"
				+ " creation_time INTEGER,"
				+ " classname TEXT,"
				+ " target_entity_id TEXT,"
				+ " targetObject TEXT,"
				+ " details TEXT,"
				+ " sent_on_connection TEXT,"
				+ " entity_type TEXT "
				+ ")",
	
		"CREATE TABLE actor ("
				+ "id_touch TEXT NOT NULL PRIMARY KEY,"
				+ " id TEXT,"
				+ " version INTEGER,"
				+ " full_name TEXT,"
				+ " email TEXT,"
				+ " code TEXT,"
				+ " phone_number TEXT"
				+ ")",
	
		"CREATE TABLE equipment ("
				+ "id_touch TEXT NOT NULL PRIMARY KEY,"
				+ " id TEXT,"
				+ " version INTEGER,"
				+ " type_name TEXT,"
				+ " code TEXT,"
				+ " description TEXT,"
				+ " latitude NUMBER,"
				+ " longitude NUMBER,"
				+ " status TEXT,"
				+ " statusDesc TEXT,"
				+ " structure TEXT,"
				+ " xtraTxt01 TEXT,"
				+ " xtraTxt02 TEXT,"
				+ " xtraTxt03 TEXT,"
				+ " xtraTxt04 TEXT,"
				+ " xtraTxt05 TEXT,"
				+ " xtraTxt06 TEXT,"
				+ " xtraTxt07 TEXT,"
				+ " xtraTxt08 TEXT,"
				+ " xtraTxt09 TEXT,"
				+ " xtraTxt10 TEXT,"
				+ " xtraNum01 NUMBER,"
				+ " xtraNum02 NUMBER,"
				+ " xtraNum03 NUMBER,"
				+ " xtraBool01 INTEGER,"
				+ " xtraBool02 INTEGER,"
				+ " xtraBool03 INTEGER,"
				+ " xtraDate01 INTEGER,"
				+ " xtraDate02 INTEGER,"
				+ " xtraDate03 INTEGER,"
				+ " comment TEXT,"
				+ " siteId TEXT "
				+ ")",
	
		"CREATE TABLE document ("
				+ "id TEXT NOT NULL PRIMARY KEY,"
				+ " version INTEGER,"
				+ " type INTEGER,"
				+ " name TEXT,"
				+ " creation_date INTEGER,"
				+ " update_date INTEGER,"
				+ " file_name TEXT,"
				+ " path TEXT,"
				+ " to_delete TEXT,"
				+ " creator TEXT,"
				+ " file_version INTEGER "
				+ ")",
	
		"CREATE TABLE entity_document ("
				+ "id_entity TEXT NOT NULL,"
				+ " entity_type TEXT NOT NULL,"
				+ " id_document TEXT NOT NULL,"
						+ " PRIMARY KEY ( id_entity, entity_type, id_document)"
						+ ")",
	
		"CREATE TABLE taskProcess ("
				+ "id TEXT NOT NULL PRIMARY KEY,"
				+ " process_id TEXT,"
				+ " version INTEGER,"
				+ " description TEXT,"
				+ " mandatory INTEGER,"
				+ " completed INTEGER,"
				+ " type TEXT,"
				+ " previous_value NUMBER,"
				+ " equipment_id TEXT,"
				+ " measure_point_id TEXT,"
				+ " evaluation_id TEXT,"
				+ " value NUMBER,"
				+ " unit TEXT,"
				+ " completion_date INTEGER,"
				+ " ordering INTEGER,"
				+ " to_delete TEXT,"
				+ " correction INTEGER,"
				+ " process_code TEXT "
				+ ")",
	
		"CREATE TABLE value ("
				+ "id TEXT NOT NULL,"
				+ " version INTEGER,"
				+ " code TEXT NOT NULL,"
				+ " description TEXT,"
				+ " ordering INTEGER,"
				+ " value_list TEXT, "
				+ " PRIMARY KEY (id, code)"
				+ ")",

		"CREATE TABLE task ("
				+ "id TEXT NOT NULL PRIMARY KEY,"
				+ " version INTEGER,"
				+ " description TEXT,"
				+ " locationBoxId TEXT,"
				+ " mainBoxId TEXT,"
				+ " materialId TEXT,"
				+ " itemId TEXT,"
				+ " familyId TEXT,"
				+ " referMaterialId TEXT,"
				+ " status TEXT,"
				+ " workPriority TEXT,"
				+ " origin TEXT,"
				+ " creationDate INTEGER,"
				+ " startDate INTEGER,"
				+ " restartDate INTEGER,"
				+ " totalTime NUMBER,"
				+ " completionDate INTEGER,"
				+ " expEnd INTEGER,"
				+ " latitude NUMBER,"
				+ " longitude NUMBER,"
				+ " expectedTime INTEGER,"
				+ " maintStopTime INTEGER,"
				+ " eqptBroken INTEGER,"
				+ " exceptView INTEGER,"
				+ " createdById TEXT,"
				+ " supervisorId TEXT,"
				+ " assignedToId TEXT,"
				+ " eqptStop INTEGER,"
				+ " actionTypeId TEXT,"
				+ " symptomId TEXT,"
				+ " failureCauseId TEXT,"
				+ " cureId TEXT,"
				+ " workRecept INTEGER,"
				+ " workType TEXT,"
				+ " vendorId TEXT,"
				+ " siteId TEXT,"
				+ " guaranteeId TEXT,"
				+ " outOfGuarantee INTEGER,"
				+ " contractPeriodId TEXT,"
				+ " availability INTEGER,"
				+ " taskBegin INTEGER,"
				+ " taskEnd INTEGER,"
				+ " read INTEGER,"
				+ " comment TEXT,"
				+ " code TEXT,"
				+ " commentMR TEXT,"
				+ " costCenterId TEXT,"
				+ " xtraTxt01 TEXT,"
				+ " xtraTxt02 TEXT,"
				+ " xtraTxt03 TEXT,"
				+ " xtraTxt04 TEXT,"
				+ " xtraTxt05 TEXT,"
				+ " xtraTxt06 TEXT,"
				+ " xtraTxt07 TEXT,"
				+ " xtraTxt08 TEXT,"
				+ " xtraTxt09 TEXT,"
				+ " xtraTxt10 TEXT,"
				+ " xtraNum01 NUMBER,"
				+ " xtraNum02 NUMBER,"
				+ " xtraNum03 NUMBER,"
				+ " xtraBool01 INTEGER,"
				+ " xtraBool02 INTEGER,"
				+ " xtraBool03 INTEGER,"
				+ " xtraDate01 INTEGER,"
				+ " xtraDate02 INTEGER,"
				+ " xtraDate03 INTEGER,"
				+ " to_delete TEXT,"
				+ " server_known INTEGER,"
				+ " customerId TEXT,"
				+ " WOEstimateId TEXT,"
				+ " WOFromEstimate INTEGER,"
				+ " providerId TEXT,"
				+ " providerSite TEXT,"
				+ " providerVersion TEXT,"
				+ " providerWorkId TEXT,"
				+ " reportDate INTEGER,"
				+ " workInvoice INTEGER,"
				+ " issueDate INTEGER,"
				+ " returnDate INTEGER,"
				+ " eventDate INTEGER,"
				+ " WOResult TEXT,"
				+ " continuation TEXT,"
				+ " consequence TEXT,"
				+ " weatherConditions TEXT,"
				+ " serviceNumber TEXT,"
				+ " lineNumber TEXT,"
				+ " delay NUMBER,"
				+ " technicalDomain TEXT "
				+ ", signature TEXT "
				+ ", signature_date INTEGER "
				+ ", signatory TEXT "
				+ ", email TEXT "
				+ ", comment_sign TEXT "
				+ ", asked_by TEXT "
				+ ", asked_by_phone TEXT "
				+ ", unClose INTEGER"
				+ ", amount INTEGER "
				+ ", FOREIGN KEY(itemId) REFERENCES item(id_touch)"
				+ ",  FOREIGN KEY(locationBoxId) REFERENCES locationBox(id_touch)"
				+ ",  FOREIGN KEY(materialId) REFERENCES material(id_touch)"
				+ ",  FOREIGN KEY(referMaterialId) REFERENCES material(id_touch)"
				+ ")",
		"CREATE TABLE process ("
				+ "id TEXT NOT NULL PRIMARY KEY,"
				+ " version INTEGER,"
				+ " description TEXT,"
				+ " type TEXT,"
				+ " code TEXT,"
				+ " unit TEXT,"
				+ " evaluation TEXT,"
				+ " ordering INTEGER "
				+ ")",
	
		Evaluation.CREATE_TABLE_SQL,
		"CREATE TABLE conflict ("
				+ "id TEXT NOT NULL PRIMARY KEY,"
				+ " version INTEGER,"
				+ " entity TEXT,"
				+ " entity_id TEXT,"
				+ " attribute TEXT,"
				+ " attribute_id TEXT,"
				+ " db_id TEXT,"
				+ " reason TEXT,"
				+ " conflict_date INTEGER"
				+ ")",
	
		"CREATE TABLE customDetail ("
				+ "id TEXT NOT NULL,"
				+ " version INTEGER,"
				+ " attribute_name TEXT,"
				+ " displayed TEXT,"
				+ " mandatory TEXT,"
				+ " updated TEXT,"
				+ " description TEXT,"
				+ " ordering INTEGER,"
				+ " value_list TEXT,"
				+ " synthesisBlock INTEGER,"
				+ " synthesisDesc TEXT,"
				+ " entityType TEXT,"
				+ " duplicate TEXT, "
				+ " PRIMARY KEY (id)"
				+ ")",
	
		"CREATE TABLE externalEntity ("
				+ "id_touch TEXT NOT NULL PRIMARY KEY,"
				+ " id TEXT,"
				+ " version INTEGER,"
				+ " code TEXT,"
				+ " previous_value TEXT,"
				+ " unit TEXT,"
				+ " entity_type TEXT,"
				+ " description TEXT"
				+ ")",
	
		"CREATE TABLE item ("
				+ "id_touch TEXT NOT NULL PRIMARY KEY,"
				+ " id TEXT,"
				+ " version INTEGER,"
				+ " type_name TEXT,"
				+ " code TEXT,"
				+ " description TEXT,"
				+ " latitude NUMBER,"
				+ " longitude NUMBER,"
				+ " status TEXT,"
				+ " statusDesc TEXT,"
				+ " structure TEXT,"
				+ " xtraTxt01 TEXT,"
				+ " xtraTxt02 TEXT,"
				+ " xtraTxt03 TEXT,"
				+ " xtraTxt04 TEXT,"
				+ " xtraTxt05 TEXT,"
				+ " xtraTxt06 TEXT,"
				+ " xtraTxt07 TEXT,"
				+ " xtraTxt08 TEXT,"
				+ " xtraTxt09 TEXT,"
				+ " xtraTxt10 TEXT,"
				+ " xtraNum01 NUMBER,"
				+ " xtraNum02 NUMBER,"
				+ " xtraNum03 NUMBER,"
				+ " xtraBool01 INTEGER,"
				+ " xtraBool02 INTEGER,"
				+ " xtraBool03 INTEGER,"
				+ " xtraDate01 INTEGER,"
				+ " xtraDate02 INTEGER,"
				+ " xtraDate03 INTEGER,"
				+ " comment TEXT,"
				+ " siteId TEXT "
				// type item
				+ ", pattern INTEGER"
				+ ", can_copy INTEGER"
				+ ", type_copy INTEGER"
				+ ", pmp NUMBER"
				+ ", standard_pr NUMBER"
				+ ", unit TEXT"
				// category
				+ ", category_type TEXT "
				+ ",decimal INTEGER"
				+ ", budg_acc_id TEXT"
				+ ", cost_center_id TEXT"
				+ ", purchase_type_id TEXT"
				+ ", account_id TEXT"
				+ ", material_id TEXT"
				// field
				+ ", bar_code TEXT"
				+ ", stockable INTEGER"
				+ ", batch INTEGER"
				+ ", reparable INTEGER"
				+ ", out_stock_purchase INTEGER"
				+ ", over_book INTEGER"
				+ ", registered INTEGER"
				+ ", immobilization INTEGER"
				+ ", delivery_ctrl INTEGER"
				+ ", manufacturer_reference TEXT"
				+ ", weight NUMBER "
				+ ",family_link_id TEXT"
				+ ", manufacturer_id TEXT"
				+ ", brand_id TEXT"
				+ ", modified_by_id TEXT"
				+ ", tax_id TEXT"
				+ ", last_update NUMBER"
				+ ", main_vendor_id TEXT"
				// item warehouse
				+ ", stock_purchase INTEGER"
				+ ", mini_qty NUMBER"
				+ ", mode_qty INTEGER"
				+ ", test_break_periodicity NUMBER"
				+ ", maxi_qty NUMBER"
				+ ", reorder_qty NUMBER"
				+ ", last_test_break NUMBER"
				+ ", safety_qty NUMBER"
				+ ", print_label INTEGER "
				+ ",item_per_label_qty NUMBER"
				+ ", possession_rate NUMBER"
				+ ", conditioning TEXT"
				+ ", reorder_cost NUMBER"
				+ ", eqpt_type TEXT"
				
				+ ", avail_group_id INTEGER"
				+ ", refer_item INTEGER"
				+ ", life NUMBER"
				+ ", increase_rate NUMBER"
				+ ", read_only INTEGER"
				+ ", electricClass TEXT"
				+ ", electricType TEXT"
				+ ", ECClass TEXT "
				+ ")",
	
		"CREATE TABLE locationBox ("
				+ "id_touch TEXT NOT NULL PRIMARY KEY,"
				+ " id TEXT,"
				+ " version INTEGER,"
				+ " type_name TEXT,"
				+ " code TEXT,"
				+ " description TEXT,"
				+ " latitude NUMBER,"
				+ " longitude NUMBER,"
				+ " status TEXT,"
				+ " statusDesc TEXT,"
				+ " structure TEXT,"
				+ " xtraTxt01 TEXT,"
				+ " xtraTxt02 TEXT,"
				+ " xtraTxt03 TEXT,"
				+ " xtraTxt04 TEXT,"
				+ " xtraTxt05 TEXT,"
				+ " xtraTxt06 TEXT,"
				+ " xtraTxt07 TEXT,"
				+ " xtraTxt08 TEXT,"
				+ " xtraTxt09 TEXT,"
				+ " xtraTxt10 TEXT,"
				+ " xtraNum01 NUMBER,"
				+ " xtraNum02 NUMBER,"
				+ " xtraNum03 NUMBER,"
				+ " xtraBool01 INTEGER,"
				+ " xtraBool02 INTEGER,"
				+ " xtraBool03 INTEGER,"
				+ " xtraDate01 INTEGER,"
				+ " xtraDate02 INTEGER,"
				+ " xtraDate03 INTEGER,"
				+ " comment TEXT,"
				+ " siteId TEXT "
				+ ", item_id TEXT"
				+ ", WOAuthorized INTEGER"
				+ ", customer_id TEXT"
				+ ", supervisor_id TEXT"
				+ ", cost_center_id TEXT"
				+ ", safety_id TEXT "
				+ ",eqptType TEXT"
				+ ", SUL NUMBER"
				+ ", SHON NUMBER"
				+ ", SHOB NUMBER"
				+ ", inheritedSurfaces INTEGER"
				+ ", use TEXT"
				+ ", capacity INTEGER"
				+ ", insideParkingPlace INTEGER"
				+ ", outsideParkingPlace INTEGER"
				+ ", inventoryNumber TEXT"
				+ ", location_box_link_id TEXT"
				+ ", readOnly INTEGER"
				+ ", number INTEGER"
				+ ", mention TEXT"
				+ ", address1 TEXT"
				+ ", address2 TEXT"
				+ ", address3 TEXT"
				+ ", zipCode TEXT"
				+ ", city TEXT"
				+ ", state TEXT"
				+ ", country TEXT"
				+ ", timeZone INTEGER"
				
				+ ", server_known INTEGER "
				+ ",  FOREIGN KEY(item_id) REFERENCES item(id_touch)"
				+ ",  FOREIGN KEY(location_box_link_id) REFERENCES locationBox(id_touch)"
				+ ")",
	
		"CREATE TABLE material ("
				+ "id_touch TEXT NOT NULL PRIMARY KEY,"
				+ " id TEXT,"
				+ " version INTEGER,"
				+ " type_name TEXT,"
				+ " code TEXT,"
				+ " description TEXT,"
				+ " latitude NUMBER,"
				+ " longitude NUMBER,"
				+ " status TEXT,"
				+ " statusDesc TEXT,"
				+ " structure TEXT,"
				+ " xtraTxt01 TEXT,"
				+ " xtraTxt02 TEXT,"
				+ " xtraTxt03 TEXT,"
				+ " xtraTxt04 TEXT,"
				+ " xtraTxt05 TEXT,"
				+ " xtraTxt06 TEXT,"
				+ " xtraTxt07 TEXT,"
				+ " xtraTxt08 TEXT,"
				+ " xtraTxt09 TEXT,"
				+ " xtraTxt10 TEXT,"
				+ " xtraNum01 NUMBER,"
				+ " xtraNum02 NUMBER,"
				+ " xtraNum03 NUMBER,"
				+ " xtraBool01 INTEGER,"
				+ " xtraBool02 INTEGER,"
				+ " xtraBool03 INTEGER,"
				+ " xtraDate01 INTEGER,"
				+ " xtraDate02 INTEGER,"
				+ " xtraDate03 INTEGER,"
				+ " comment TEXT,"
				+ " siteId TEXT "
				+ ", itemId TEXT"
				+ ", supplierId TEXT"
				+ ", manufacturerId TEXT"
				+ ", supportId TEXT"
				+ ", brandId TEXT"
				+ ", customerId TEXT"
				+ ",reparable INTEGER"
				+ ", referMaterial INTEGER"
				+ ", depreciation TEXT"
				+ ", depreciationBegin NUMBER"
				+ ", depreciationDuration NUMBER"
				+ ", residValueDate NUMBER"
				+ ", orderRef TEXT"
				+ ", orderRefRenewal TEXT"
				+ ", purchaseDate NUMBER"
				+ ", lastInventory NUMBER"
				+ ", replacementPr NUMBER"
				+ ", purchasePr NUMBER"
				+ ", residualPr NUMBER"
				+ ", computeResidualPr NUMBER"
				+ ", putInServiceDate NUMBER"
				+ ", serialNumber TEXT"
				+ ", guaranteeId INTEGER"
				+ ", endGuarantee NUMBER "
				+ ",guaranteeMainMesure NUMBER"
				+ ", guaranteeMainMesure2 NUMBER"
				+ ", eqptType TEXT"
				+ ", electricType TEXT"
				+ ", electricClass TEXT"
				+ ", ECClass TEXT"
				+ ", logVersion TEXT"
				+ ", chassisNumber TEXT"
				+ ", licenceNumber TEXT"
				+ ", registerDate NUMBER"
				+ ", safetyId INTEGER"
				+ ", supervisorId INTEGER"
				+ ", costCenterId INTEGER"
				+ ", criticality TEXT"
				+ ", life NUMBER"
				+ ", increaseRate NUMBER"
				+ ", availGroupId INTEGER"
				+ ", replacementDate NUMBER"
				+ ", locationBoxLinkId INTEGER"
				+ ", mainBoxLinkId INTEGER"
				+ ", materialLinkId INTEGER"
				+ ", familyId TEXT"
				+ ", readOnly INTEGER"
				+ ", server_known INTEGER"
				+ ", mainMeasurePointId INTEGER"
				+ ", mainMeasurePoint2Id INTEGER"
				+ ", budgAccId INTEGER"
				+ ",  FOREIGN KEY(itemId) REFERENCES item(id_touch)"
				+ ",  FOREIGN KEY(locationBoxLinkId) REFERENCES locationBox(id_touch)"
				+ ")",
	
		"CREATE TABLE materialFilter ("
				+ "id_touch TEXT NOT NULL PRIMARY KEY,"
				+ " id TEXT,"
				+ " version INTEGER,"
				+ " type_name TEXT,"
				+ " code TEXT,"
				+ " description TEXT,"
				+ " latitude TEXT,"
				+ " longitude TEXT,"
				+ " status TEXT,"
				+ " statusDesc TEXT,"
				+ " structure TEXT,"
				+ " xtraTxt01 TEXT,"
				+ " xtraTxt02 TEXT,"
				+ " xtraTxt03 TEXT,"
				+ " xtraTxt04 TEXT,"
				+ " xtraTxt05 TEXT,"
				+ " xtraTxt06 TEXT,"
				+ " xtraTxt07 TEXT,"
				+ " xtraTxt08 TEXT,"
				+ " xtraTxt09 TEXT,"
				+ " xtraTxt10 TEXT,"
				+ " xtraNum01 TEXT,"
				+ " xtraNum02 TEXT,"
				+ " xtraNum03 TEXT,"
				+ " xtraBool01 TEXT,"
				+ " xtraBool02 TEXT,"
				+ " xtraBool03 TEXT,"
				+ " xtraDate01Min TEXT,"
				+ " xtraDate01Max TEXT,"
				+ " xtraDate02Min TEXT,"
				+ " xtraDate02Max TEXT,"
				+ " xtraDate03Min TEXT,"
				+ " xtraDate03Max TEXT,"
				+ " comment TEXT,"
				+ " siteId TEXT"
				+ ", itemId TEXT"
				+ ", supplierId TEXT"
				+ ", manufacturerId TEXT"
				+ ", supportId TEXT"
				+ ", brandId TEXT"
				+ ", customerId TEXT"
				+ ",reparable TEXT"
				+ ", referMaterial TEXT"
				+ ", depreciation TEXT"
				+ ", depreciationBeginMin TEXT"
				+ ", depreciationBeginMax TEXT"
				+ ", depreciationDuration TEXT"
				+ ", residValueDateMin TEXT"
				+ ", residValueDateMax TEXT"
				+ ", orderRef TEXT"
				+ ", orderRefRenewal TEXT"
				+ ", purchaseDateMin TEXT"
				+ ", purchaseDateMax TEXT"
				+ ", lastInventoryMin TEXT"
				+ ", lastInventoryMax TEXT"
				+ ", replacementPr TEXT"
				+ ", purchasePr TEXT"
				+ ", residualPr TEXT"
				+ ", computeResidualPr TEXT"
				+ ", putInServiceDateMin TEXT"
				+ ", putInServiceDateMax TEXT"
				+ ", registerDateMin TEXT"
				+ ", registerDateMax TEXT"
				+ ", serialNumber TEXT"
				+ ", guaranteeId TEXT"
				+ ", endGuaranteeMin TEXT "
				+ ",endGuaranteeMax TEXT "
				+ ",guaranteeMainMesure TEXT"
				+ ", guaranteeMainMesure2 TEXT"
				+ ", eqptType TEXT"
				+ ", safetyId TEXT"
				+ ", supervisorId TEXT"
				+ ", costCenterId TEXT"
				+ ", criticality TEXT"
				+ ", life TEXT"
				+ ", increaseRate TEXT"
				+ ", availGroupId TEXT"
				+ ", replacementDateMin TEXT"
				+ ", replacementDateMax TEXT"
				+ ", locationBoxLinkId TEXT"
				+ ", familyId TEXT"
				+ ", mainBoxLinkId TEXT"
				+ ", materialLinkId TEXT"
				+ ", mainMeasurePointId TEXT"
				+ ", mainMeasurePoint2Id TEXT"
				+ ", budgAccId TEXT"
				+ ", readOnly TEXT"
				+ ", server_known TEXT"
				+ ", electricType TEXT"
				+ ", electricClass TEXT"
				+ ", ECClass TEXT"
				+ ", logVersion TEXT"
				+ ", chassisNumber TEXT"
				+ ", licenceNumber TEXT"
				+ ")",
	
		"CREATE TABLE task_process ("
				+ "id_task TEXT NOT NULL,"
				+ " id_process TEXT NOT NULL,"
				+ " PRIMARY KEY (id_task, id_process)"
				+ ")",
	
		"CREATE TABLE charact ("
				+ "id_touch TEXT NOT NULL PRIMARY KEY,"
				+ " id TEXT,"
				+ " version INTEGER,"
				+ " code TEXT,"
				+ " description TEXT,"
				+ " length INTEGER,"
				+ " min_value NUMBER,"
				+ " max_value NUMBER,"
				+ " precision INTEGER,"
				+ " scale INTEGER,"
				+ " unit TEXT,"
				+ " value_list TEXT,"
				+ " value_type TEXT "
				+ ")",
	
		"CREATE TABLE entity_charact ("
				+ "id_touch TEXT NOT NULL PRIMARY KEY,"
				+ " id TEXT,"
				+ " version INTEGER,"
				+ " entityId TEXT,"
				+ " entityType TEXT,"
				+ " value TEXT,"
				+ " mandatory TEXT,"
				+ " to_delete TEXT,"
				+ " charactCopy TEXT,"
				+ " charactId TEXT "
				+ ")",
	
		"CREATE TABLE consumption ("
				+ "id TEXT NOT NULL PRIMARY KEY,"
				+ " version INTEGER,"
				+ " taskId TEXT,"
				+ " itemId TEXT,"
				+ " warehouseId TEXT,"
				+ " locationId TEXT,"
				+ " materialId TEXT,"
				+ " batchNum TEXT,"
				+ " comment TEXT,"
				+ " quantity INTEGER,"
				+ " reserveQuantity INTEGER,"
				+ " toDelete TEXT "
				+ ")",
	
		"CREATE TABLE warehouse ("
				+ "id TEXT NOT NULL PRIMARY KEY,"
				+ " version INTEGER,"
				+ " code TEXT,"
				+ " description TEXT, "
				+ " siteId TEXT "
				+ ")",
	
		"CREATE TABLE location ("
				+ "id TEXT NOT NULL PRIMARY KEY,"
				+ " version INTEGER,"
				+ " warehouseId TEXT,"
				+ " code TEXT,"
				+ " description TEXT,"
				+ " width INTEGER,"
				+ " height INTEGER,"
				+ " depth INTEGER "
				+ ")",
	
		"CREATE TABLE itemBatch ("
				+ "id TEXT NOT NULL PRIMARY KEY,"
				+ " version INTEGER,"
				+ " itemId TEXT,"
				+ " warehouseId TEXT,"
				+ " locationId TEXT,"
				+ " quantity NUMBER,"
				+ " unit TEXT "
				+ ")",
	
		// item location
		"CREATE TABLE itemLocation ("
				+ "id TEXT NOT NULL PRIMARY KEY,"
				+ " version INTEGER,"
				+ " description TEXT,"
				+ " lastInventory NUMBER,"
				+ " item_id TEXT,"
				+ " location_id TEXT "
				+ ")",
	
		"CREATE TABLE itemWarehouse ("
				+ "id TEXT NOT NULL PRIMARY KEY,"
				+ " version INTEGER,"
				+ " print_label INTEGER,"
				+ " pmp NUMBER,"
				+ " standard_pr NUMBER,"
				+ " mini_qty NUMBER,"
				+ " test_break_periodicity NUMBER,"
				+ " maxi_qty NUMBER,"
				+ " reorder_qty NUMBER,"
				+ " safety_qty NUMBER,"
				+ " item_per_label_qty NUMBER,"
				+ " possession_rate NUMBER,"
				+ " reorder_cost NUMBER,"
				+ " last_test_break NUMBER,"
				+ " mode_qty INTEGER,"
				+ " conditioning TEXT,"
				+ " budg_acc_id TEXT,"
				+ " account_id TEXT,"
				+ " description TEXT,"
				+ " item_id TEXT,"
				+ " lastInventory NUMBER,"
				+ " supplier_id TEXT,"
				+ " warehouse_id TEXT,"
				+ " reorder_type INTEGER "
				+ ")",
	
		// batch
		"CREATE TABLE batch ("
				+ "id TEXT NOT NULL PRIMARY KEY,"
				+ " version INTEGER,"
				+ " description TEXT,"
				+ " lastInventory NUMBER,"
				+ " item_id TEXT,"
				+ " batch_num TEXT,"
				+ " item_location_id TEXT,"
				+ " item_warehouse_id TEXT,"
				+ " material_id TEXT,"
				+ " material_code TEXT,"
				+ " modify_date NUMBER,"
				+ " movementType TEXT,"
				+ " peremption NUMBER,"
				+ " quantity NUMBER,"
				+ " stockEntry NUMBER,"
				+ " stockMovementIssue_id TEXT,"
				+ " unit TEXT,"
				+ " unitPriceHT NUMBER,"
				+ " valorisation NUMBER"
				+ ")",
	
		// mouvement de stock
		"CREATE TABLE movementType ("
				+ "id TEXT NOT NULL PRIMARY KEY,"
				+ " version INTEGER,"
				+ " description TEXT,"
				+ " category TEXT,"
				+ " code TEXT,"
				+ " defaultMovement TEXT,"
				+ " costCenter_id TEXT"
				+ ")",
	
		// mouvement des objets
		"CREATE TABLE stockMovement ("
				+ "id TEXT NOT NULL PRIMARY KEY,"
				+ " version INTEGER,"
				+ " description TEXT,"
				+ " actor_id TEXT,"
				+ " batch_id TEXT,"
				+ " batch_num TEXT,"
				+ " box_id TEXT,"
				+ " box_code TEXT,"
				+ " comments TEXT,"
				+ " costCenter_id TEXT,"
				+ " costCenter_code TEXT,"
				+ " costCenter2_id TEXT,"
				+ " createdBy TEXT,"
				+ "dontCheckMovementDate TEXT,"
				+ " entry_id TEXT,"
				+ " externCost TEXT,"
				+ " fromBatch TEXT,"
				+ " inventoryId TEXT,"
				+ " item_id TEXT,"
				+ " location_id TEXT,"
				+ " material_id TEXT,"
				+ " material_code TEXT,"
				+ " materialMoved_id TEXT,"
				+ " movementDate NUMBER,"
				+ " movementQty NUMBER,"
				+ " movementType_id TEXT,"
				+ " originMvt_id TEXT,"
				+ " peremption NUMBER,"
				+ " stockCost NUMBER,"
				+ " task_id TEXT,"
				+ " task_code TEXT,"
				+ " transfert TEXT,"
				+ " unit TEXT,"
				+ " valorisation_date NUMBER,"
				+ " warehouseId TEXT,"
				+ " deleteItemLocation TEXT,"
				+ " permanentInventoryQuantity NUMBER,"
				+ " expectedQuantity NUMBER,"
				+ " locationOrigin_id TEXT"
				+ ")",
		"CREATE TABLE costCenter ("
				+ "id TEXT NOT NULL PRIMARY KEY,"
				+ " version INTEGER,"
				+ " description TEXT,"
				+ " code TEXT"
				+ ")",
		
		// prepared inventory
		"CREATE TABLE preparedInventory ("
				+ "id TEXT NOT NULL PRIMARY KEY,"
				+ " version INTEGER,"
				+ " code TEXT,"
				+ " description TEXT,"
				+ " costCenterId TEXT,"
				+ " createdById TEXT,"
				+ " movementTypeId TEXT,"
				+ " wareHouseId TEXT,"
				+ " assignedToId TEXT,"
				+ " comment TEXT,"
				+ " execComment TEXT,"
				+ " siteId TEXT,"
				+ " creationDate INTEGER,"
				+ " expExecutionDate INTEGER,"
				+ " nbQuantifiedLines INTEGER,"
				+ " nbInventoriedItems INTEGER,"
				+ " nbGapQtyLines INTEGER,"
				+ " gapValorisation NUMBER,"
				+ " nbInventoriedLocations INTEGER,"
				+ " totalInventoryLines INTEGER,"
				+ " supervisorId TEXT,"
				+ " status TEXT,"
				+ " statusDesc TEXT,"
				+ " readOnly INTEGER,"
				+ " read INTEGER,"
				+ " readDate INTEGER,"
				+ " takeDate INTEGER,"
				+ " refusedDate INTEGER,"
				+ " startDate INTEGER,"
				+ " pauseDate INTEGER,"
				+ " autoPause INTEGER,"
				+ " pauseReason TEXT,"
				+ " completionDate INTEGER,"
				+ " xtraTxt01 TEXT,"
				+ " xtraTxt02 TEXT,"
				+ " xtraTxt03 TEXT,"
				+ " xtraTxt04 TEXT,"
				+ " xtraTxt05 TEXT,"
				+ " xtraTxt06 TEXT,"
				+ " xtraTxt07 TEXT,"
				+ " xtraTxt08 TEXT,"
				+ " xtraTxt09 TEXT,"
				+ " xtraTxt10 TEXT,"
				+ " xtraNum01 NUMBER,"
				+ " xtraNum02 NUMBER,"
				+ " xtraNum03 NUMBER,"
				+ " xtraBool01 INTEGER,"
				+ " xtraBool02 INTEGER,"
				+ " xtraBool03 INTEGER,"
				+ " xtraDate01 INTEGER,"
				+ " xtraDate02 INTEGER,"
				+ " xtraDate03 INTEGER,"
				+ " to_delete TEXT,"
				+ " inventoryId TEXT,"
				+ "inventoryCtrl INTEGER "
				+ ")",
		
		// prepared inventory line
		"CREATE TABLE preparedInventoryLine ("
				+ "id TEXT NOT NULL PRIMARY KEY,"
				+ " version INTEGER,"
				+ " actorId TEXT,"
				+ " batchNum TEXT,"
				+ " comment TEXT,"
				+ " item TEXT,"
				+ " location TEXT,"
				+ " materialMoved TEXT,"
				+ " movementDate INTEGER,"
				+ " movementQuantity NUMBER,"
				+ " unit TEXT,"
				+ " peremption INTEGER,"
				+ " warehouse TEXT,"
				+ " preparedInventory TEXT,"
				+ " inventory TEXT,"
				+ " createdOnTouch INTEGER"
				+ ")",
		
		"CREATE TABLE hourType ("
				+ "id TEXT NOT NULL PRIMARY KEY,"
				+ " version INTEGER,"
				+ " description TEXT,"
				+ " code TEXT "
				+ ")",
		"CREATE TABLE techHourType ("
				+ "id TEXT NOT NULL PRIMARY KEY,"
				+ " version INTEGER,"
				+ " default_HourType TEXT,"
				+ " hourType_id TEXT,"
				+ " technician_id TEXT"
				+ ")",
		"CREATE TABLE technician ("
				+ "id TEXT NOT NULL PRIMARY KEY,"
				+ " version INTEGER,"
				+ " description TEXT,"
				+ " code TEXT,"
				+ " actor_id TEXT"
				+ ")",
		"CREATE TABLE occupation ("
				+ "id TEXT NOT NULL PRIMARY KEY,"
				+ " version INTEGER,"
				+ " duration NUMBER,"
				+ " occupationDate INTEGER,"
				+ " comment TEXT,"
				+ " technician_id TEXT,"
				+ " hourType_id TEXT,"
				+ " task_id TEXT,"
				+ " taskProcess_id TEXT"
				+ ")",
		
		// measure point
		"CREATE TABLE measurePoint ("
				+ "id TEXT NOT NULL PRIMARY KEY,"
				+ " version INTEGER,"
				+ " code TEXT,"
				+ " unit TEXT,"
				+ " description TEXT,"
				+ " valMini NUMBER,"
				+ " valMaxi NUMBER,"
				+ " decimale INTEGER,"
				+ " boxId TEXT,"
				+ " materialId TEXT,"
				+ " previousValue NUMBER,"
				+ " decreaseProhibits INTEGER"
				+ ")"
	};

	/**
	 * Kept only so that onUpgrade can pass a context on to dropAndCreateAllTables.
	 */
	private final Context context;
	
	/**
	 * Lazily created helper behind getWritableDatabase. Once set it is kept for the life of the
	 * process, so every caller shares its connection.
	 */
	private static DataBaseHelper dbWritableHelper = null;
	/**
	 * A second, separate helper on the same file, used by getReadableDatabase. Both open
	 * DATABASE_NAME, so whichever opens first runs onCreate or onUpgrade and the other finds the
	 * version already stamped.
	 */
	private static DataBaseHelper dbReadableHelper = null;

	public DataBaseHelper(Context context) {
		// A null cursor factory selects the default cursor. The version is compared with the one
		// stored in the file each time a connection is opened: 0 runs onCreate, a lower value runs
		// onUpgrade, and an equal value runs neither.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context ;
	}

	/*
	 * This functions checks for an existing new.db file and renames it to the
	 * current DATABASE_NAME when found. The old DATABASE_NAME file (with all its
	 * journals) is deleted.
	 *
	 * This functions should be called at startup before the database is used.
	 */
	public static void checkForNewDatabase(Context ctx) {
		// getDatabasePath resolves both names inside the app's database directory, so the rename
		// below stays within one directory.
		File newDbFile = ctx.getDatabasePath(DATABASE_NEW_NAME);
		Log.e("CARLTouch", "Checking for " + newDbFile.getPath());
		// Without a replacement file nothing happens, Prefs included, so the method can run on
		// every start.
		if (newDbFile.exists()) {
			Log.e("CARLTouch", newDbFile.getPath() + " exists");
			File dbFile = ctx.getDatabasePath(DATABASE_NAME);

			Log.e("CARLTouch", "Checking for " + dbFile.getPath());
			// When the current file is absent, the deletes are skipped and the replacement is
			// renamed straight into place.
			if (dbFile.exists()) {
				Log.e("CARLTouch", dbFile.getPath() + " exists");
				dbFile.delete();
				
				// Delete possible journal files
				String[] journalExt = {"journal", "shm", "wal"};
				// SQLite keeps rollback and write-ahead data in side files named after the
				// database plus -journal, -shm or -wal. Left in place, they would be paired with
				// the renamed file under the same name and could be applied to it.
				for (String ext : journalExt) {
					File log = new File(dbFile.getPath() + "-" + ext);
					if (log.exists()) {
						log.delete();
					}
				}
			}

			Log.e("CARLTouch", "rename " + newDbFile.getPath() + " to " + dbFile.getPath());
			// The replacement is opened from now on as DATABASE_NAME, and its own stored version
			// decides what happens on first open. A file stamped with DATABASE_VERSION is used as
			// is. A file stamped with a lower non-zero version would be wiped by onUpgrade. A file
			// stamped 0 goes through onCreate, whose tolerant mode keeps tables that already
			// exist.
			newDbFile.renameTo(dbFile);
			// The in-progress flag is cleared only after the swap, together with a sync timestamp
			// set to the current time in milliseconds.
			Prefs.setDbDownloadProcess(false);

			Prefs.setLastSyncTimestamp(System.currentTimeMillis());

			// Restore the initial auto-sync setting.
			Prefs.setAutoSyncEnabled(Prefs.initialAutoSyncEnabled());
		}
	}

	/*
	 * Single shared helper instance for writable access
	 */
	public static synchronized SQLiteDatabase getWritableDatabase(Context ctx) {
		// Creation and the open below both hold the class lock, so two threads cannot build two
		// writable helpers. The ctx of the first call is the one kept; contexts passed later are
		// ignored.
		if (dbWritableHelper == null) {
			dbWritableHelper = new DataBaseHelper(ctx);
			// setWriteAheadLoggingEnabled exists from API 16 on. It lets reads on other
			// connections proceed while a write transaction is open. API 15 gets write-ahead
			// logging through onConfigure instead.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				dbWritableHelper.setWriteAheadLoggingEnabled(true);
			}
		}
		// The helper's own getWritableDatabase creates or upgrades the schema on its first call
		// and afterwards returns the same open database.
		return dbWritableHelper.getWritableDatabase();
	}

	/*
	 * Single shared helper instance for readable access
	 */
	public static synchronized SQLiteDatabase getReadableDatabase(Context ctx) {
		// Same lazy pattern as the writable helper, but a separate instance and therefore a
		// separate connection to the same file.
		if (dbReadableHelper == null) {
			dbReadableHelper = new DataBaseHelper(ctx);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				dbReadableHelper.setWriteAheadLoggingEnabled(true);
			}
		}
		// SQLiteOpenHelper.getReadableDatabase normally returns a writable connection too. It
		// falls back to read-only only when the file cannot be opened for writing, so callers must
		// not count on this connection refusing writes.
		return dbReadableHelper.getReadableDatabase();
	}

	/**
	 * Strict rebuild: any CREATE error propagates, and the stored database id is cleared.
	 */
	public static void dropAndCreateAllTables(SQLiteDatabase database, Context context) {
		dropAndCreateAllTables(database, context, false, false);
	}

	/**
	 * Drop and create run as two separate transactions, so a failure while creating leaves the
	 * drop committed and the database without those tables. Indexes are not rebuilt here. Dropping
	 * a table drops its indexes, and only onCreate and onUpgrade call createAllIndexes, so tables
	 * rebuilt through a direct call of this method have no indexes.
	 */
	public static void dropAndCreateAllTables(SQLiteDatabase database, Context context, boolean tryToIgnoreExistingTables, boolean keepDbId) {
		dropAllTables(database);
		// This runs between the drop and the create, so with keepDbId false the id is already
		// cleared even if createAllTables then throws.
		if (!keepDbId) {
			Prefs.clearDBId();
		}
		createAllTables(database, tryToIgnoreExistingTables);
	}

	/**
	 * Executes the statement, ignoring any SQLite error.
	 */
	protected static void tryExec(SQLiteDatabase database, String toExec) {
		// Only SQLiteException is swallowed, so an existing table, a missing table and a syntax
		// error all pass silently alike; other runtime exceptions still propagate.
		try {
			database.execSQL(toExec);
		} catch (SQLiteException e) {
			// ignored
		}
	}
	
	private static void dropAllTables(SQLiteDatabase database) {
		// beginTransactionNonExclusive starts an IMMEDIATE transaction, so with write-ahead
		// logging, readers on other connections keep working during the drop.
		database.beginTransactionNonExclusive();
		try {
			for (String sql : TABLE_DROP_LIST) {
				database.execSQL(sql);
			}
			// Reached only when every statement succeeded. If one throws, endTransaction in the
			// finally block rolls every drop back and the exception goes on to the caller.
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * In tolerant mode each CREATE goes through tryExec, so tables already present keep their rows
	 * and only the missing ones are added. An existing table also keeps its old columns even if
	 * its statement here has changed. In strict mode the first existing table throws and every
	 * create in the transaction is rolled back.
	 */
	private static void createAllTables(SQLiteDatabase database, boolean tryToIgnoreExistingTables) {
		database.beginTransactionNonExclusive();
		try {
			for (String sql : TABLE_CREATE_LIST) {
				if (tryToIgnoreExistingTables) {
					tryExec(database, sql);
				} else {
					database.execSQL(sql);
				}
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}


	/**
	 * Instead of dropping, just delete content of the database, but keep the tables intact
	 */
	public static void clearDatabase(SQLiteDatabase database) {
		// Rows are removed, but the tables, indexes and stored database id stay. DELETE does not
		// reset AUTOINCREMENT counters, so action ids keep rising past the last id used before the
		// clear.
		database.beginTransactionNonExclusive();
		
		try {
			for (String table : TABLE_LIST) {
				// Through tryExec a missing table is skipped, so the remaining tables are still
				// emptied and no error reaches the caller.
				tryExec(database, "DELETE FROM " + table);
			}
			database.setTransactionSuccessful();
			
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * SQLiteOpenHelper calls this inside its own transaction when the file's version is 0. The
	 * transactions opened by createAllTables and createAllIndexes nest inside it, and Android
	 * commits the whole set only if every level is marked successful. Tolerant mode lets a file
	 * that already holds some tables still reach the version stamp.
	 */
	@Override
	public void onCreate(SQLiteDatabase database) {
		createAllTables(database, true);
		// Runs after the tables because each CREATE INDEX needs its table to exist. IF NOT EXISTS
		// keeps indexes that are already present from failing this step.
		createAllIndexes(database);
	}
	
	/**
	 * Runs on every open, before onCreate or onUpgrade. Only on API 15 is write-ahead logging
	 * switched on directly on the connection; newer releases get it from
	 * setWriteAheadLoggingEnabled in the static accessors.
	 */
	@Override
	public void onConfigure(SQLiteDatabase db) {
		super.onConfigure(db);
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			db.enableWriteAheadLogging();
		}
	}

	/**
	 * Any higher DATABASE_VERSION, whatever oldVersion was, drops every table and recreates it
	 * empty. Nothing is migrated, so all local rows, action rows included, are lost on upgrade,
	 * and the default overload clears the database id too.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		dropAndCreateAllTables(database, context);
		// Needed because the drop removed the indexes together with their tables, and
		// dropAndCreateAllTables does not rebuild them.
		createAllIndexes(database);
		// Resets the configuration-completed preference once the empty schema is in place.
		Prefs.setConfigCompleted(false);
	}

	/**
	 * Each index is created with IF NOT EXISTS, so running the list again is harmless. The leading
	 * spaces and trailing semicolons are accepted because execSQL runs one statement at a time.
	 * The indexes cover the id column of tables keyed on id_touch, the link columns declared as
	 * foreign keys in task, material and locationBox, and the entityId and entityType pair of
	 * entity_charact.
	 */
	private static final String [] TABLE_INDEX_LIST = {
		"CREATE INDEX IF NOT EXISTS material_id_index ON material ( id );",
		" CREATE INDEX IF NOT EXISTS material_itemId_index ON material ( itemId );",
		" CREATE INDEX IF NOT EXISTS material_locationBoxLinkId_index ON material ( locationBoxLinkId );",
		
		"CREATE INDEX IF NOT EXISTS item_id_index ON item ( id );",
		
		"CREATE INDEX IF NOT EXISTS locationBox_id_index ON locationBox ( id );",
		" CREATE INDEX IF NOT EXISTS locationBox_itemId_index ON locationBox ( item_id );",
		" CREATE INDEX IF NOT EXISTS locationBox_locationBoxLinkId_index ON locationBox ( location_box_link_id );",
		
		" CREATE INDEX IF NOT EXISTS task_itemId_index ON task ( itemId );",
		" CREATE INDEX IF NOT EXISTS task_locationBoxId_index ON task ( locationBoxId );",
		" CREATE INDEX IF NOT EXISTS task_materialId_index ON task ( materialId );",
		" CREATE INDEX IF NOT EXISTS task_referMaterialId_index ON task ( referMaterialId );",
		
		"CREATE INDEX IF NOT EXISTS equipment_id_index ON equipment ( id );",
		"CREATE INDEX IF NOT EXISTS entity_charact_id_index ON entity_charact ( id );",
		"CREATE INDEX IF NOT EXISTS entity_charact_entity_index ON entity_charact ( entityId, entityType );"
	};
	/**
	 * Strict, with no tolerant mode: one failing statement skips setTransactionSuccessful, so
	 * every index in the list is rolled back and the exception reaches onCreate or onUpgrade,
	 * whose surrounding transaction fails with it.
	 */
	private void createAllIndexes(SQLiteDatabase database) {
		database.beginTransactionNonExclusive();
		try {
			for (String sql : TABLE_INDEX_LIST) {
				database.execSQL(sql);
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}
}
