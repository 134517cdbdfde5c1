/*
 * Defines the local batch table and applies inserts, updates and deletes for batches. Before each
 * write, updateBatchIdBeforeUpdate looks for a stored batch with the same item, warehouse,
 * location and material codes and batch number. If that batch carries a different id, insert asks
 * BatchDAO.updateBatchId to reconcile the stored row with this id. Update and delete instead adopt
 * the stored id, so they land on the row that already exists. item, itemWarehouse, itemLocation,
 * materialCode and batchNum are inherited from BatchDTO.
 */
package com.zallevia.touch.domain;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zallevia.touch.android.dao.BatchDAO;
import com.zallevia.touch.dto.BatchDTO;

public class Batch extends BatchDTO implements CARLObject {

	public static final String TABLE_NAME = "batch";
	public static final String ID = "id";
	public static final String VERSION = "version";
	public static final String DESCRIPTION = "description";
	public static final String LAST_INVENTORY = "lastInventory";
	public static final String ITEM_ID = "item_id";
	public static final String BATCH_NUM = "batch_num";
	public static final String ITEM_LOCATION_ID = "item_location_id";
	public static final String ITEM_WAREHOUSE_ID = "item_warehouse_id";
	public static final String MATERIAL_ID = "material_id";
	public static final String MATERIAL_CODE = "material_code";
	public static final String MODIFY_DATE = "modify_date";
	public static final String MOVEMENT_TYPE = "movementType";
	public static final String PEREMPTION = "peremption";
	public static final String QUANTITY = "quantity";
	public static final String STOCK_ENTRY = "stockEntry";
	public static final String STOCK_MOVEMENT_ISSUE_ID = "stockMovementIssue_id";
	public static final String UNIT = "unit";
	public static final String UNIT_PRICE_HT = "unitPriceHT";
	public static final String VALORISATION = "valorisation";

	/**
	 * Lists the same 19 columns, in the same order, as CREATE_TABLE_SQL.
	 */
	public static final String[] ALL_COLUMNS = {ID, VERSION, DESCRIPTION, LAST_INVENTORY, ITEM_ID, BATCH_NUM, ITEM_LOCATION_ID, ITEM_WAREHOUSE_ID, MATERIAL_ID, MATERIAL_CODE, MODIFY_DATE, MOVEMENT_TYPE, PEREMPTION, QUANTITY, STOCK_ENTRY, STOCK_MOVEMENT_ISSUE_ID, UNIT, UNIT_PRICE_HT, VALORISATION};
	public static final String CREATE_TABLE_SQL =
			"CREATE TABLE " + TABLE_NAME +
			" (" + ID + " TEXT NOT NULL PRIMARY KEY" +
			", " + VERSION + " INTEGER" +
			", " + DESCRIPTION + " TEXT" +
			", " + LAST_INVENTORY + " NUMBER" +
			", " + ITEM_ID + " TEXT" +
			", " + BATCH_NUM + " TEXT" +
			", " + ITEM_LOCATION_ID + " TEXT" +
			", " + ITEM_WAREHOUSE_ID + " TEXT" +
			", " + MATERIAL_ID + " TEXT" +
			", " + MATERIAL_CODE + " TEXT" +
			", " + MODIFY_DATE + " NUMBER" +
			", " + MOVEMENT_TYPE + " TEXT" +
			", " + PEREMPTION + " NUMBER" +
			", " + QUANTITY + " NUMBER" +
			", " + STOCK_ENTRY + " NUMBER" +
			", " + STOCK_MOVEMENT_ISSUE_ID + " TEXT" +
			", " + UNIT + " TEXT" +
			", " + UNIT_PRICE_HT + " NUMBER" +
			", " + VALORISATION + " NUMBER" +
			")";
	public static final String DROP_TABLE_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME;

	public String itemId;
	public String itemWarehouseId;
	public String itemLocationId;
	public String materialId;
	public String movementTypeId;

	@Override
	public void insert(SQLiteDatabase db, Context context) {
		// update is true here, so the stored row is reconciled with this id rather than the
		// reverse. The insert-or-replace then writes under this id.
		updateBatchIdBeforeUpdate(db, true);
		BatchDAO.insertOrReplaceBatch(db, this);
	}

	private void updateBatchIdBeforeUpdate(SQLiteDatabase db, boolean update) {
		updateBatchIdBeforeUpdate(db, update, true);
	}

	private void updateBatchIdBeforeUpdate(SQLiteDatabase db, boolean update, boolean checkItem) {
		// Un batch local peut déjà exister avec le même item, entrepôt, emplacement, matériau et numéro de lot :
		// c'est alors son id qui doit être utilisé
		if (id == null) {
			// A null id always fails, even for delete, because it is needed both for comparison
			// and for the final write.
			throw new IllegalStateException("Exception technique : identifiant id non renseigné dans batch");
		}
		String itemCode = null;
		String warehouseCode = null;
		String locationCode = null;
		// A missing item or item code is fatal only when checkItem is true. Otherwise itemCode
		// stays null and the lookup is skipped.
		if (item == null || item.code == null) {
			if (checkItem) {
				throw new IllegalStateException("Exception technique : item ou item.code non renseigné dans batch");
			}
		} else {
			itemCode = item.code;
		}
		// When any link in the warehouse or location chain is missing, its code stays null and is
		// passed to the lookup as null.
		if (itemWarehouse != null && itemWarehouse.warehouse != null && itemWarehouse.warehouse.code != null) {
			warehouseCode = itemWarehouse.warehouse.code;
		}
		if (itemLocation != null && itemLocation.location != null && itemLocation.location.code != null) {
			locationCode = itemLocation.location.code;
		}
		if (itemCode != null) {
			String existingBatchId = BatchDAO.getBatchByCriteria(db, itemCode, warehouseCode, locationCode, materialCode, batchNum);
			// Example: a stored row L1 has item A, warehouse W, no location, material M and batch
			// 7, and an update arrives with id S9 and the same keys. update is false, so id
			// becomes L1 and updateBatch writes to L1.
			if (existingBatchId != null && !existingBatchId.equals(id)) {
				if (update) {
					BatchDAO.updateBatchId(db, id, existingBatchId);
				} else {
					id = existingBatchId;
				}
			}
		}
	}

	@Override
	public void update(SQLiteDatabase db, Context context) {
		updateBatchIdBeforeUpdate(db, false);
		BatchDAO.updateBatch(db, this);
	}

	@Override
	public void delete(SQLiteDatabase db, Context context) {
		// Si l'on veut supprimer un batch avec un ID devenu obsolète, remplacer par le bon avant de le supprimer
		updateBatchIdBeforeUpdate(db, false, false);
		BatchDAO.deleteItem(db, this.id);
	}
}
