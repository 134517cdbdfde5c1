/*
 * Stores stock movements in the local SQLite table stockMovement, reads them back, and builds the
 * SQL that lists, counts and groups them. insertOrReplaceStockMovement first saves each attached
 * related object through that object's own DAO, recursing for an origin movement. It then writes
 * one "insert or replace" row and asks the application to reset its cached stock movement data and
 * refresh the counts. The list, count and block queries share addLeftJoin, addGeneralConditions
 * and getMovementSentBuilder, which add the keyword joins, the conflict test and the test on
 * whether the create action was sent. Reading works the other way: stockMovementFromCursor fills
 * ids and plain values, and completeWithDTOInfo loads the related objects from those ids or codes.
 */
package com.zallevia.touch.android.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.TouchApplication;
import com.zallevia.touch.android.utils.IDGeneration;
import com.zallevia.touch.android.utils.Log;
import com.zallevia.touch.android.utils.database.DBUtils;
import com.zallevia.touch.android.utils.database.DataBaseHelper;
import com.zallevia.touch.android.utils.database.QueryBuilder;
import com.zallevia.touch.domain.Actor;
import com.zallevia.touch.domain.Batch;
import com.zallevia.touch.domain.Consumption;
import com.zallevia.touch.domain.CostCenter;
import com.zallevia.touch.domain.CustomDetail;
import com.zallevia.touch.domain.Equipment;
import com.zallevia.touch.domain.Item;
import com.zallevia.touch.domain.Location;
import com.zallevia.touch.domain.LocationBox;
import com.zallevia.touch.domain.Material;
import com.zallevia.touch.domain.MovementType;
import com.zallevia.touch.domain.StockMovement;
import com.zallevia.touch.domain.Task;
import com.zallevia.touch.domain.Warehouse;
import com.zallevia.touch.domain.action.CreateAction;
import com.zallevia.touch.dto.EntityType;
import com.zallevia.touch.dto.EquipmentDTO;
import com.zallevia.touch.dto.FieldType;
import com.zallevia.touch.dto.MaterialDTO;
import com.zallevia.touch.dto.StockMovementDTOField;
import com.zallevia.touch.dto.TaskDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * Every member is static and the only fields are constants, so no state is kept between calls;
 * each method works on the database handle it is given.
 */
public class StockMovementDAO {

	/**
	 * Sort options
	 */
	private final static int SORT_OPTION_NONE = -1;
	/**
	 * sortOption takes this value whenever a primary sort attribute is given. It drops back to
	 * SORT_OPTION_NONE when isAttributeAnEntity finds that the attribute is not a stock movement
	 * field.
	 */
	private final static int SORT_OPTION_ATTRIBUTE  = 0;
	
	/**
	 * The product is 86,400,000, which fits in an int. Because the constant is a long, nbDays *
	 * MILLIS_IN_A_DAY in purgeOldData is computed as a long and cannot overflow.
	 */
	private final static long MILLIS_IN_A_DAY = 24 * 60 * 60 * 1000;

	/**
	 * Returns the idTouch of the written row and changes the passed object, filling idTouch and id
	 * when they are missing. Each relation follows the same rule: if the related object is
	 * attached, it is saved first and the id returned by its DAO is stored. Otherwise the id (and
	 * the code, where one is kept) already on the movement is stored unchanged.
	 */
	public static String insertOrReplaceStockMovement(final SQLiteDatabase database, final StockMovement stockMovement) {
		
		// A new idTouch is given only when none exists, so writing the same object a second time
		// replaces its row instead of adding a new one.
		if (stockMovement.idTouch == null) {
			stockMovement.idTouch = IDGeneration.getNextId();
		}
		// id always mirrors idTouch. stockMovementFromCursor does the same, so objects that are
		// written and objects that are read agree on both fields.
		stockMovement.id = stockMovement.idTouch;
		
		// For the cost center, the code column takes the attached object's code when one is
		// present, even if the movement also carries its own costCenterCode.
		final CostCenter costCenter = (CostCenter) stockMovement.costCenter;
		String costCenterId;
		if (costCenter != null) {
			costCenterId = CostCenterDAO.insertOrReplaceCostCenter(database,costCenter);
		} else {
			costCenterId = stockMovement.costCenterId;
		}
		String costCenterCode;
		if (costCenter != null) {
			costCenterCode = costCenter.code;
		} else {
			costCenterCode = stockMovement.costCenterCode;
		}
		
		// The second cost center keeps only an id. The table has no code column for it.
		final CostCenter costCenter2 = (CostCenter) stockMovement.costCenter2;
		String costCenter2Id;
		if (costCenter2 != null) {
			costCenter2Id = CostCenterDAO.insertOrReplaceCostCenter(database,costCenter2);
		} else {
			costCenter2Id = stockMovement.costcenter2Id;
		}
		
		final Actor actor = (Actor) stockMovement.actor;
		String actorId;
		if (actor != null) {
			// Only the attached actor's code is used here. findOrcreateActor returns the actor
			// that matches that code, and its id is stored, so no other field of the attached
			// actor is written by this method.
			actorId = ActorDAO.findOrcreateActor(database, actor.code).id;
		} else {
			actorId = stockMovement.actorId;
		}
		
		final Actor createdBy = (Actor) stockMovement.createdBy;
		String createdById;
		if (createdBy != null) {
			// The creator is resolved by code in the same way as the actor.
			createdById = ActorDAO.findOrcreateActor(database, createdBy.code).id;
		} else {
			createdById = stockMovement.createdById;
		}
		
		final Material material = (Material) stockMovement.material;
		String materialId;
		if (material != null) {
			// The attached material is saved through MaterialDAO, and the id it returns becomes
			// material_id. material_code is taken from the same object just below.
			materialId = MaterialDAO.insertMaterial(database, material, false, null);
		} else {
			materialId = stockMovement.materialId;
		}
		String materialCode;
		if (material != null) {
			materialCode = material.code;
		} else {
			materialCode = stockMovement.materialCode;
		}
		
		final Material materialMoved = (Material) stockMovement.materialMoved;
		String materialMovedId;
		if (materialMoved != null) {
			materialMovedId = MaterialDAO.insertMaterial(database, materialMoved, false, null);
		} else {
			materialMovedId = stockMovement.materialMovedId;
		}
		
		final Item item = (Item) stockMovement.item;
		String itemIdTouch;
		if (item != null) {
			itemIdTouch = ItemDAO
				.insertOrReplaceItem(database, item);
		} else {
			itemIdTouch = stockMovement.itemId;
		}
		
		final Location location = (Location) stockMovement.location;
		String locationId;
		if (location != null) {
			locationId = LocationDAO
				.insertOrReplaceLocation(database, location);

		} else {
			locationId = stockMovement.locationId;
		}
		
		final Batch batch = (Batch) stockMovement.batch;
		String batchId;
		if (batch != null) {
			batchId = BatchDAO
				.insertOrReplaceBatch(database, batch);
		} else {
			batchId = stockMovement.batchId;
		}
		
		// The box is already typed as EquipmentDTO, so no cast is needed. Its code also goes to
		// box_code.
		final EquipmentDTO box = stockMovement.box;
		String boxId;
		if (box != null) {
			boxId = EquipmentDAO.insertOrReplaceEquipment(database,box);
		} else {
			boxId = stockMovement.boxId;
		}
		String boxCode;
		if (box != null) {
			boxCode = box.code;
		} else {
			boxCode = stockMovement.boxCode;
		}
		
		final MovementType movementType = (MovementType) stockMovement.movementType;
		String movementTypeId;
		if (movementType != null) {
			movementTypeId = MovementTypeDAO
				.insertOrReplaceMovementType(database, movementType);
		} else {
			movementTypeId = stockMovement.movementTypeId;
		}
		
		final StockMovement origin = (StockMovement) stockMovement.origin;
		String originId;
		if (origin != null) {
			// An attached origin movement is written first by a recursive call. That call gives
			// the origin an idTouch if it has none and resets the caches itself. A chain of
			// origins is written from the deepest one upward.
			originId = insertOrReplaceStockMovement(database,origin);
		} else {
			originId = stockMovement.originMovementId;
		}
		
		final Task task = (Task) stockMovement.task;
		String taskId;
		if (task != null) {
			// A saved task also supplies task_code, so that column always matches the attached
			// task's code.
			taskId = TaskDAO.insertOrReplaceTask(database, task, false, null);
		} else {
			taskId = stockMovement.taskId;
		}
		String taskCode;
		if (task != null) {
			taskCode = task.code;
		} else {
			taskCode = stockMovement.taskCode;
		}
		
		final Warehouse warehouse = (Warehouse) stockMovement.warehouse;
		String warehouseId;
		if (warehouse != null) {
			warehouseId = WarehouseDAO.insertOrReplaceWarehouse(database,warehouse);
		} else {
			warehouseId = stockMovement.warehouseId;
		}

		// we need final variables for the anonymous inner class below.
		final String
			actorIdForSql = actorId,
			batchIdForSql = batchId,
			boxIdForSql = boxId,
			boxCodeForSql = boxCode,
			costCenterIdForSql = costCenterId,
			costCenterCodeForSql = costCenterCode,
			costCenter2IdForSql = costCenter2Id,
			createdByIdForSql = createdById,
			itemIdForSql = itemIdTouch,
			locationIdForSql = locationId,
			materialIdForSql = materialId,
			materialCodeForSql = materialCode,
			materialMovedIdForSql = materialMovedId,
			movementTypeIdForSql = movementTypeId,
			originIdForSql = originId,
			taskIdForSql = taskId,
			taskCodeForSql = taskCode,
			warehouseIdForSql = warehouseId;
		
		// The list is filled by an instance initializer of an anonymous ArrayList subclass. Each
		// entry pairs a column with its SQL text: text ids and codes go through DBUtils.quote,
		// booleans through DBUtils.bool, and numbers and dates are passed as they are. The order
		// of the entries only sets the column order, because columns and values are joined side by
		// side below.
		final List<FieldValue> fieldsAndValues = new ArrayList<FieldValue>() {
			{
			add(new FieldValue("id", DBUtils.quote(stockMovement.idTouch)));	
			add(new FieldValue("version",stockMovement.version));	
			add(new FieldValue("description",DBUtils.quote(stockMovement.description)));			
			add(new FieldValue("actor_id",DBUtils.quote(actorIdForSql)));		
			add(new FieldValue("batch_id",DBUtils.quote(batchIdForSql)));		
			add(new FieldValue("batch_num",DBUtils.quote(stockMovement.batchNum)));	
			add(new FieldValue("box_id",DBUtils.quote(boxIdForSql)));		
			add(new FieldValue("box_code",DBUtils.quote(boxCodeForSql)));			
			add(new FieldValue("comments",DBUtils.quote(stockMovement.comments)));		
			add(new FieldValue("costCenter_id",DBUtils.quote(costCenterIdForSql)));
			add(new FieldValue("costCenter_code",DBUtils.quote(costCenterCodeForSql)));			
			add(new FieldValue("costCenter2_id",DBUtils.quote(costCenter2IdForSql)));		
			add(new FieldValue("createdBy",DBUtils.quote(createdByIdForSql)));
			add(new FieldValue("dontCheckMovementDate", DBUtils.bool(stockMovement.dontCheckMovementDate)));			
			add(new FieldValue("entry_id",DBUtils.quote(stockMovement.entryID)));		
			add(new FieldValue("externCost", stockMovement.externCost));			
			add(new FieldValue("fromBatch",DBUtils.bool(stockMovement.fromBatch)));		
			add(new FieldValue("inventoryId",DBUtils.quote(stockMovement.inventoryID)));			
			add(new FieldValue("item_id",DBUtils.quote(itemIdForSql)));			
			add(new FieldValue("location_id",DBUtils.quote(locationIdForSql)));		
			add(new FieldValue("material_id",DBUtils.quote(materialIdForSql)));
			add(new FieldValue("material_code",DBUtils.quote(materialCodeForSql)));			
			add(new FieldValue("materialMoved_id",DBUtils.quote(materialMovedIdForSql)));			
			add(new FieldValue("movementDate",stockMovement.movementDate));		
			add(new FieldValue("movementQty",stockMovement.movementQuantity));			
			add(new FieldValue("movementType_id",DBUtils.quote(movementTypeIdForSql)));				
			add(new FieldValue("originMvt_id",DBUtils.quote(originIdForSql)));			
			add(new FieldValue("peremption",stockMovement.peremption));		
			add(new FieldValue("stockCost",stockMovement.stockCost));			
			add(new FieldValue("task_id",DBUtils.quote(taskIdForSql)));	
			add(new FieldValue("task_code",DBUtils.quote(taskCodeForSql)));			
			add(new FieldValue("transfert",DBUtils.bool(stockMovement.transfert)));		
			add(new FieldValue("unit",DBUtils.quote(stockMovement.unit)));
			add(new FieldValue("valorisation_date",stockMovement.valorisationDate));		
			add(new FieldValue("warehouseId",DBUtils.quote(warehouseIdForSql)));
			add(new FieldValue("deleteItemLocation", DBUtils.bool(stockMovement.deleteItemLocation)));
			add(new FieldValue("permanentInventoryQuantity", stockMovement.permanentInventoryQuantity));
			add(new FieldValue("expectedQuantity",stockMovement.expectedQuantity));
			add(new FieldValue("locationOrigin_id", DBUtils.quote(stockMovement.locationOriginId)));
			}
		};
		
		StringBuilder fieldsSql = new StringBuilder();
		StringBuilder valuesSql = new StringBuilder();
		
		// A comma is added before every entry but the first, and to both lists at once, so the nth
		// column always lines up with the nth value. For the fields a, b and c the result is
		// "a,b,c".
		for (FieldValue fieldValue : fieldsAndValues) {
			if (fieldsSql.length() > 0) {
				fieldsSql.append(",");
				valuesSql.append(",");
			}
			fieldsSql.append(fieldValue.field);
			valuesSql.append(fieldValue.value);
		}
		
		// In SQLite, "insert or replace" deletes any row that clashes on a unique key before
		// inserting. A stored row with the same key is therefore replaced whole, and any column
		// left out of this list gets its default value.
		StringBuilder insertSql = new StringBuilder("insert or replace into ");		
		insertSql.append("stockMovement").append("(");		
		insertSql.append(fieldsSql.toString());
		insertSql.append(") values (");		
		insertSql.append(valuesSql.toString());
		insertSql.append(")");		
		
		// The statement is a single literal string, with no bound arguments. Every text value must
		// already be quoted by DBUtils.quote above.
		database.execSQL(insertSql.toString());
				
		// The cached data is reset before the counts are refreshed, after every write. This
		// includes each recursive write of an origin.
		TouchApplication.getInstance().resetEntityDatas(EntityType.STOCKMOVEMENT, null);
		TouchApplication.getInstance().refreshEntityCounts(EntityType.STOCKMOVEMENT, false);
				
		return stockMovement.idTouch;
	}
	
	/**
	 * Deletes the row with the given id, if there is one. Pass refresh false when deleting many
	 * rows at once, and refresh a single time afterwards, as purgeOldData does.
	 */
	public static void deleteStockMovement(final SQLiteDatabase database, final String idTouch, boolean refresh) {
		
		String sql = "delete from stockMovement where id= " + DBUtils.quote(idTouch);
		database.execSQL(sql);
		
		if (refresh) {
			TouchApplication.getInstance().resetEntityDatas(EntityType.STOCKMOVEMENT, null);
			TouchApplication.getInstance().refreshEntityCounts(EntityType.STOCKMOVEMENT, false);
		}

	}

	/**
	 * Removes movements older than Prefs.oldDataMaxAge() days, except those with a conflict row or
	 * a creation not sent yet.
	 * Nothing happens when shouldReinitDataBecauseUpdateApkMajor returns true.
	 */
	public static void purgeOldData(Context context) {
		// The age limit is a number of days read from the preferences.
		int nbDays = Prefs.oldDataMaxAge();
		long now = System.currentTimeMillis();
		// The limit is counted back from the current time. For example, with 30 days the limit is
		// now - 2,592,000,000 ms. That value is larger than an int can hold, which is why
		// MILLIS_IN_A_DAY is a long.
		long oldestDateLimit  = now - nbDays * MILLIS_IN_A_DAY;
		SQLiteDatabase database = DataBaseHelper.getWritableDatabase(context);
		// The purge runs only in this branch, so the database handle is opened even when nothing
		// is purged.
		if (!TouchApplication.getInstance().shouldReinitDataBecauseUpdateApkMajor(database,context)) {
			QueryBuilder builder = new QueryBuilder().select(StockMovement.ALL_COLUMNS);
			builder.from("stockMovement AS _sm ");
			// Keeps movements dated strictly before the limit. movementDate holds epoch
			// milliseconds, as the division by 1000 before 'unixepoch' in
			// generateBlockNameExpression shows.
			builder.whereLesser("movementDate","" + oldestDateLimit);	
			
			// conflict
			QueryBuilder hasConflictBuilder = new QueryBuilder();
			String[] countAll = new String[]{"count(*)"};
			hasConflictBuilder.openBracket().select(countAll).from("conflict")
				.where("entity_id","_sm.id")
				.addAndOperation().addString("entity=" + DBUtils.quote(EntityType.STOCKMOVEMENT.value)).closeBracket();
			// The appended " = 0" keeps only movements that have no row in the conflict table for
			// the stock movement entity.
			hasConflictBuilder.addString(" = 0 ");
			builder.where(hasConflictBuilder.toString());
			
			// no creation left unsent: a movement the server does not know yet is kept
			QueryBuilder isMovmentSentBuilder = getMovementSentBuilder(false,"_sm.", countAll);
			// getMovementSentBuilder(false) ends in "> 0". In SQLite, > binds tighter than =, so
			// the text becomes ((count of unsent create actions) > 0) = 0. That is true only when
			// no such action is pending.
			isMovmentSentBuilder.addString(" = 0 ");
			builder.where(isMovmentSentBuilder.toString());
						
			// The query selects full rows, so stockMovementFromCursor can read them by column
			// name.
			Cursor cursor = database.rawQuery(builder.toString(), null);
			final int movementsCount = cursor.getCount();
			// All matching rows are copied into a list before any delete runs, so the table is not
			// changed while the cursor is still being read.
			List<StockMovement> movements = new ArrayList<StockMovement>(movementsCount);
			for (int i = 0; i < movementsCount; i++) {
				cursor.moveToPosition(i);
				StockMovement stockMovement = stockMovementFromCursor(cursor);
				movements.add(stockMovement);
			}
			for (StockMovement movement :  movements) {
				// Each delete runs in its own try block. A failure is logged and the remaining
				// movements are still deleted.
				try {
					StockMovementDAO.deleteStockMovement(database, movement.idTouch, false);
				} catch (Exception e) {
					Log.e("CARLTouch","Error while trying to delete old task: id=" + movement.idTouch,e);
				}
			}
			cursor.close();
			// The refresh happens once, and only if at least one row matched, even if some of the
			// deletes failed.
			if (movementsCount > 0) {
				TouchApplication.getInstance().resetEntityDatas(EntityType.STOCKMOVEMENT, null);
				TouchApplication.getInstance().refreshEntityCounts(EntityType.STOCKMOVEMENT, false);
			}
		}
	}
	
	/**
	 * Returns a cursor with one row per block, used to show movements grouped by the value of the
	 * primary sort attribute. The columns are _sortcol1, _blockName and _numberInTheBlock (the
	 * count of movements in the block), plus _sortcol2 when a secondary sort is used. The
	 * conflict, sent-state and keyword conditions are the same as in the list query.
	 */
	public static Cursor findBlocksFiltered(SQLiteDatabase database,
			String filterKeyword,
			String filterEqptCode,String filterEqptType,
			String primarySortAttribute, boolean primarySortOrderDesc,
			String secondarySortAttribute, boolean secondarySortOrderDesc,
			boolean onlyConflict,boolean serverKnown,
			Context ctx) {
		
		final String STOCK_ALIAS = "_sm.";
		
		// append left join if needed
		String from =  "stockMovement AS _sm";
		// The keyword joins are added only when a keyword is given, because addGeneralConditions
		// refers to the _item, _whs, _loc and _loc2 aliases only in that case.
		from = addLeftJoin(filterKeyword, STOCK_ALIAS, from);
		
		//------------------
		// build the request
		//------------------
		QueryBuilder builder = new QueryBuilder();
		String[] prefixedColumnNames = new String[0];
		boolean useSecondarySort = secondarySortAttribute   != null && secondarySortAttribute.length() > 0;
		// isAttributeAnEntity returns null for a null, empty or unknown attribute, so
		// useSecondarySort ends up true exactly when this value is non-null. This keeps the array
		// size computed below in step with the slot filled further down.
		Boolean isAttributeSecondAnEntity = isAttributeAnEntity(secondarySortAttribute);
		if (isAttributeSecondAnEntity == null) {
			useSecondarySort = false;
		}
	
		int sortOption = SORT_OPTION_NONE;
		// Any non-null primary attribute first selects attribute sorting. The check below turns it
		// off again when the attribute is not a known field.
		if (primarySortAttribute != null) {
			sortOption = SORT_OPTION_ATTRIBUTE;
		} 

		if (sortOption == SORT_OPTION_ATTRIBUTE) {
			int length = 0;			
			length += 3; //sort_col1, _blockName, COUNT(id)
			if (useSecondarySort) {
				length += 1; //sort col _sortcol2
			}
			prefixedColumnNames = new String[length];
			int _i=0;
			//selected fields
			if (sortOption == SORT_OPTION_ATTRIBUTE) {
				Boolean isAttributeAnEntity = isAttributeAnEntity(primarySortAttribute);
				if (isAttributeAnEntity == null) {
					prefixedColumnNames[_i] = "1";
					sortOption  = SORT_OPTION_NONE;
				} else {
					if (isAttributeAnEntity) {
						// When the attribute is an entity, the sort value is the joined entity's
						// description, or its fallback column, read through the alias _entity1.
						// That alias is the one the join added just below uses.
						prefixedColumnNames[_i++] = getEntityDescriptionOrCodeSQL("_entity1",primarySortAttribute) + " AS _sortcol1";
					} else  {
						prefixedColumnNames[_i++] = STOCK_ALIAS + primarySortAttribute + " AS _sortcol1";
					}
					// The block name uses the same display value as the sort column for entities.
					// For dates and booleans it uses a formatted form (see
					// generateBlockNameExpression).
					prefixedColumnNames[_i++] = generateBlockNameExpression(STOCK_ALIAS,sortOption,primarySortAttribute) + " AS _blockName";
					if (isAttributeAnEntity) {
						//join
						from += getJoinFromSortAttribute(primarySortAttribute,"_entity1",STOCK_ALIAS);
					}				
				}
			} 
			// COUNT works together with the GROUP BY on _blockName below, so it counts the
			// movements in each block.
			prefixedColumnNames[_i++] = " COUNT(" + STOCK_ALIAS + "id) as _numberInTheBlock";		
			if (isAttributeSecondAnEntity != null) {
				if (isAttributeSecondAnEntity) {
					// Unlike the list query, the secondary sort here always uses the joined
					// entity's code, never its description.
					prefixedColumnNames[_i] = "_entity2.code AS _sortcol2";
				} else {
					prefixedColumnNames[_i] = STOCK_ALIAS + secondarySortAttribute + " AS _sortcol2";
				}
				if (isAttributeSecondAnEntity) {
					//join
					from += getJoinFromSortAttribute(secondarySortAttribute,"_entity2",STOCK_ALIAS);
				}	
			}
		}

		builder.select(prefixedColumnNames).from(from);
		builder = addGeneralConditions(onlyConflict, serverKnown, builder,
										STOCK_ALIAS, filterKeyword);
		if (sortOption == SORT_OPTION_ATTRIBUTE) {
			// Grouping by _blockName merges all movements that share a display value. Because
			// generateBlockNameExpression turns empty strings into NULL, empty and missing values
			// form one block.
			builder.groupBy("_blockName");
		}
		if (sortOption == SORT_OPTION_ATTRIBUTE) {
			// The blocks are ordered by the primary sort value and then by the secondary one, each
			// in its own direction.
			builder.orderby("_sortcol1", primarySortOrderDesc);
		}
		if (useSecondarySort) {
			builder.orderby("_sortcol2", secondarySortOrderDesc);		
		}

		final String sqlQuery = builder.toString();
		return database.rawQuery(sqlQuery, null);
	}
	
	/**
	 * Builds the SQL for a block's display name. Entities show their description or fallback
	 * column. DATE fields become day/month/year text: the milliseconds are divided by 1000 to give
	 * the seconds that 'unixepoch' expects. BOOLEAN fields become 'oui', 'non' or NULL. Any other
	 * field uses the raw column. The attribute must be a valid field name: valueOf throws
	 * otherwise, and the unboxed Boolean test below requires a non-null result.
	 */
	private static String generateBlockNameExpression(String prefix,int sortOption,String primarySortAttribute) {
		String blockNameExpr = null;
		if (sortOption == SORT_OPTION_ATTRIBUTE) {
			StockMovementDTOField dtoField = StockMovementDTOField.valueOf(primarySortAttribute);
			if (isAttributeAnEntity(primarySortAttribute)) {
				blockNameExpr = getEntityDescriptionOrCodeSQL("_entity1", primarySortAttribute);
			} else {
				if (FieldType.DATE.equals(dtoField.getDomain())) {
					blockNameExpr = "strftime('%d/%m/%Y'," + prefix + primarySortAttribute + "/1000,'unixepoch')";
				} else if (FieldType.BOOLEAN.equals(dtoField.getDomain())) {
					blockNameExpr = " ( CASE  WHEN "+prefix + primarySortAttribute+" THEN 'oui'  WHEN "+prefix + primarySortAttribute+" IS NULL THEN NULL ELSE 'non' END )";
				}
			}
		}
		if (blockNameExpr == null) {
			blockNameExpr = prefix + primarySortAttribute; 
		}
		
		// NULLIF maps '' to NULL, so a blank value and a missing value both give a NULL block
		// name.
		return "( CASE WHEN NULLIF(" + blockNameExpr + ",'') IS NOT NULL THEN " + blockNameExpr + " ELSE NULL END )";
	}
	
	/**
	 * Returns the number of movements that pass the same conflict, sent-state and keyword
	 * conditions as findStockMovementFiltered.
	 */
	public static int countStockMovement(final SQLiteDatabase database,
			String filterKeyword,
			boolean onlyConflict,boolean serverKnown) {
		
		final String STOCK_ALIAS = "_sm.";
		
		// append left join if needed
		String from =  "stockMovement AS _sm";
		// The keyword joins are needed here as well, because the keyword conditions refer to the
		// joined aliases.
		from = addLeftJoin(filterKeyword, STOCK_ALIAS, from);
		
		//------------------
		// build the request
		//------------------
		QueryBuilder builder = new QueryBuilder();
		String[] prefixedColumnNames = new String[] { "count(" + STOCK_ALIAS + "id)"};

		builder.select(prefixedColumnNames).from(from);
		if (onlyConflict) {
			// conflict
			QueryBuilder hasConflictBuilder = new QueryBuilder();
			String[] countAll = new String[]{"count(*)"};
			hasConflictBuilder.openBracket().select(countAll).from("conflict")
				.where("entity_id",STOCK_ALIAS+"id")
				.addAndOperation().addString("entity=" + DBUtils.quote(EntityType.STOCKMOVEMENT.value)).closeBracket();
			hasConflictBuilder.addString(" > ");
			hasConflictBuilder.addString(" 0" );
			builder.where(hasConflictBuilder.toString());
		}
		final String sqlQuery = addGeneralConditions(onlyConflict, serverKnown, builder,
										STOCK_ALIAS, filterKeyword).toString();
		Cursor cursor = database.rawQuery(sqlQuery, null);
		int res = 0;
		// Returns 0 if the query gives no row. Otherwise it returns the count in the first column.
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			res = cursor.getInt(0);
		}
		cursor.close();
		return res;
	}

	/**
	 * Adds the joins that the keyword search in addGeneralConditions relies on, but only for a
	 * non-empty keyword. _loc2 is reached through the batch and its item location, so a keyword
	 * can match either the movement's own location or the batch's location. The unary + in the ON
	 * clauses leaves each value unchanged, and in SQLite it keeps the planner from using an index
	 * on that column for that term.
	 */
	private static String addLeftJoin(String filterKeyword, final String STOCK_ALIAS,String from) {
		if (filterKeyword != null && filterKeyword.length() > 0) {
			from += " LEFT JOIN equipment AS _efk ON +"+ STOCK_ALIAS + "box_id = _efk.id_touch";
			from += " LEFT JOIN material AS _mat ON +"+ STOCK_ALIAS + "materialMoved_id = _mat.id_touch";
			from += " LEFT JOIN item AS _item ON +"+ STOCK_ALIAS + "item_id = _item.id_touch";
			from += " LEFT JOIN warehouse AS _whs ON +"+ STOCK_ALIAS + "warehouseId = _whs.id";
			from += " LEFT JOIN location AS _loc ON +"+ STOCK_ALIAS + "location_id = _loc.id";
			from += " LEFT JOIN batch AS _batch "+" ON +"+ STOCK_ALIAS + "batch_id = _batch.id";
			from += " LEFT JOIN itemLocation AS _itemloc"+" ON +"+"_batch.item_location_id= _itemloc.id";
			from += " LEFT JOIN location AS _loc2"+" ON "+"_itemloc.location_id= _loc2.id";
		}
		return from;
	}

	/**
	 * Returns the SQL text rather than a cursor. Each requested column is prefixed with _sm. When
	 * a valid primary sort attribute is given, _conflictCount and _sortcol1 (and _sortcol2 when
	 * there is a secondary sort) are added. The rows always end in order of description and then
	 * id, so movements with equal sort values still come in a fixed order.
	 */
	public static String findStockMovementFiltered(final SQLiteDatabase database,
			final String[] columns,
			String filterKeyword,
			String primarySortAttribute, boolean primarySortOrderDesc,
			String secondarySortAttribute, boolean secondarySortOrderDesc,
			boolean onlyConflict,boolean serverKnown) {
		
		final String STOCK_ALIAS = "_sm.";
		
		// append left join if needed
		String from =  "stockMovement AS _sm";
		from = addLeftJoin(filterKeyword, STOCK_ALIAS, from);
		
		//------------------
		// build the request
		//------------------
		QueryBuilder builder = new QueryBuilder();
		boolean useSecondarySort = secondarySortAttribute   != null && secondarySortAttribute.length() > 0;
		Boolean isAttributeSecondAnEntity = isAttributeAnEntity(secondarySortAttribute);
		String secondValueList = null;
		if (isAttributeSecondAnEntity == null) {
			useSecondarySort = false;
		} else {
			// If the secondary attribute has a custom detail with a non-empty value list, the sort
			// uses each value's ordering in that list instead of the raw value.
			CustomDetail secondCustomDetail = CustomDetailDAO.getCustom(database, secondarySortAttribute,EntityType.STOCKMOVEMENT);
			if (secondCustomDetail != null && secondCustomDetail.valueList != null && secondCustomDetail.valueList.length() > 0) {
				secondValueList = secondCustomDetail.valueList;
			}
		}
		
		int sortOption = SORT_OPTION_NONE;
		if (primarySortAttribute != null) {
			sortOption = SORT_OPTION_ATTRIBUTE;
		}
		String[]  prefixedColumnNames;

		//Select :  nombre de conflit
		String conflictCountSQL = "(SELECT COUNT(*) FROM conflict WHERE entity = " + DBUtils.quote(EntityType.STOCKMOVEMENT.value) + " and entity_id = "+STOCK_ALIAS+"id ) as _conflictCount"; 

		if (sortOption == SORT_OPTION_ATTRIBUTE) {
			int length = 0;			
			// The array holds the requested columns, _sortcol1, _conflictCount, and one more slot
			// when there is a secondary sort. For example, 5 columns with a secondary sort give 8
			// slots.
			length += 1 + columns.length;//sort col _sortcol1 +  requested columns
			length += 1; //conflict count
			if (useSecondarySort) {
				length += 1; //sort col _sortcol2
			}
			prefixedColumnNames = new String[length];

			int i = 0;
			for (String column : columns) {
				prefixedColumnNames[i++] = STOCK_ALIAS + column;
			}		
			// The conflict count is a correlated subquery on the conflict rows of each movement.
			// It is selected only when a sort attribute is given.
			prefixedColumnNames[i++] = conflictCountSQL;
			//selected fields
			if (sortOption == SORT_OPTION_ATTRIBUTE) {
				Boolean isAttributeAnEntity = isAttributeAnEntity(primarySortAttribute);
				if (isAttributeAnEntity == null) {
					// For an unknown primary attribute, a constant 1 stands in for the sort column
					// and primary ordering is turned off. i is not advanced.
					prefixedColumnNames[i] = "1";
					sortOption  = SORT_OPTION_NONE;
				} else {
					CustomDetail customDetail = CustomDetailDAO.getCustom(database, primarySortAttribute,EntityType.STOCKMOVEMENT);
					String valueList = null;
					if (customDetail != null && customDetail.valueList != null && customDetail.valueList.length() > 0) {
						valueList = customDetail.valueList;
					}
					if (valueList != null) {
						// With a value list, the movement sorts by the ordering of the matching
						// value. A blank or missing ordering becomes 0, so values that are not in
						// the list sort together at 0.
						prefixedColumnNames[i++] = "(CASE WHEN NULLIF(_v1.ordering,'') IS NOT NULL THEN _v1.ordering ELSE 0 END)" + " AS _sortcol1";
					} else if (isAttributeAnEntity) {
						prefixedColumnNames[i++] = getEntityDescriptionOrCodeSQL("_entity1", primarySortAttribute) + " AS _sortcol1";
					} else  {
						prefixedColumnNames[i++] = STOCK_ALIAS + primarySortAttribute + " AS _sortcol1";
					}
					if (isAttributeAnEntity) {
						//join
						from += getJoinFromSortAttribute(primarySortAttribute,"_entity1",STOCK_ALIAS);
					}
					if (valueList != null) {
						// The value row is matched on code, taken from the joined entity's code or
						// from the movement's own column, and limited to the value list found
						// above.
						from += " LEFT JOIN value AS _v1 ON _v1.code = ";
						if (isAttributeAnEntity) {
							from += "_entity1" + ".code";
						} else {
							from += STOCK_ALIAS + primarySortAttribute;
						}
						from += " AND _v1.value_list = " + DBUtils.quote(valueList);
					}
				}
			}
			if (isAttributeSecondAnEntity != null) {
				if (secondValueList != null) {
					// The secondary value-list sort reads _v2.ordering as it is, so a movement
					// with no matching value gets a NULL sort value.
					prefixedColumnNames[i++] = "_v2.ordering AS _sortcol2";
				} else if (isAttributeSecondAnEntity) {
					prefixedColumnNames[i++] = getEntityDescriptionOrCodeSQL("_entity2", secondarySortAttribute) + " AS _sortcol2";
				} else {
					prefixedColumnNames[i++] = STOCK_ALIAS + secondarySortAttribute + " AS _sortcol2";
				}
				if (isAttributeSecondAnEntity) {
					//join
					from += getJoinFromSortAttribute(secondarySortAttribute,"_entity2",STOCK_ALIAS);
				}	
				if (secondValueList != null) {
					from += " LEFT JOIN value AS _v2 ON _v2.code = ";
					if (isAttributeSecondAnEntity) {
						from += "_entity2" + ".code";
					} else {
						from += STOCK_ALIAS + secondarySortAttribute;
					}
					from += " AND _v2.value_list = " + DBUtils.quote(secondValueList);
				}
			}
		} else {
			// With no sort attribute, only the requested columns are selected, and there is no
			// _conflictCount column.
			int length = 0;			
			length += columns.length;//requested columns
			prefixedColumnNames = new String[length];

			int i = 0;
			for (String column : columns) {
				prefixedColumnNames[i++] = STOCK_ALIAS + column;
			}		
		}

		builder.select(prefixedColumnNames).from(from);
		builder = addGeneralConditions(onlyConflict, serverKnown, builder,
										STOCK_ALIAS, filterKeyword);

		if (sortOption == SORT_OPTION_ATTRIBUTE) {
			builder.orderby("_sortcol1", primarySortOrderDesc);
		}
		if (useSecondarySort) {
			builder.orderby("_sortcol2", secondarySortOrderDesc);		
		}
		
		// The two final orderings, ascending by description and then by id, act as tie-breaks
		// after any sort columns.
		builder.orderby(STOCK_ALIAS + "description", false);
		builder.orderby(STOCK_ALIAS + "id", false);

		return builder.toString();
	}	
	
	/**
	 * Adds the conditions shared by the list, count and block queries. First it filters on the
	 * number of conflict rows: more than zero when onlyConflict is set, exactly zero otherwise.
	 * Next, only in non-conflict mode, it adds the sent-state filter. Last, for a non-empty
	 * keyword, it adds a LIKE search. The caller must have passed the same keyword to addLeftJoin
	 * so that the aliases used here exist.
	 */
	private static QueryBuilder addGeneralConditions(boolean onlyConflict, boolean serverKnown,
			QueryBuilder builder, final String STOCK_ALIAS, String filterKeyword) {
		
		// conflict
		QueryBuilder hasConflictBuilder = new QueryBuilder();
		String[] countAll = new String[]{"count(*)"};
		hasConflictBuilder.openBracket().select(countAll).from("conflict")
			.where("entity_id",STOCK_ALIAS+"id")
			.addAndOperation().addString("entity=" + DBUtils.quote(EntityType.STOCKMOVEMENT.value)).closeBracket();
		// One subquery serves both modes: normal lists hide every movement that has a conflict,
		// and conflict mode shows only those movements.
		hasConflictBuilder.addString(onlyConflict?">":"=");
		hasConflictBuilder.addString(" 0" );
		builder.where(hasConflictBuilder.toString());
		
		if (!onlyConflict) {
			// not sent
			QueryBuilder isMovmentSentBuilder = getMovementSentBuilder(serverKnown, STOCK_ALIAS, countAll);
			// When onlyConflict is set, no sent-state condition is added, so conflicting movements
			// are listed whatever their create action's state.
			builder.where(isMovmentSentBuilder.toString());
		}
		
		if (filterKeyword != null && filterKeyword.length() > 0) {
			// The keyword goes through QueryBuilder.escapeStringForLikePattern and is wrapped in
			// %, so it matches anywhere in a column. For example, "12" matches the batch number
			// "A123".
			String pattern = "%" + QueryBuilder.escapeStringForLikePattern(filterKeyword) + "%";
			
			// The bracket groups all the LIKE tests as one term, so the ORs do not loosen the
			// conditions added before it.
			builder.addAndOperation().openBracket();
			builder.like(STOCK_ALIAS + "batch_num",pattern).addOrOperation();
			// SQLite turns the numeric quantity into text for LIKE, so a quantity of 12.5 matches
			// the keyword "2.5".
			builder.like(STOCK_ALIAS + "movementQty",pattern).addOrOperation();
			
			builder.like("_item.code",pattern).addOrOperation();
			builder.like("_item.description",pattern).addOrOperation();
			
			builder.like("_whs.code",pattern).addOrOperation();			
			builder.like("_whs.description",pattern).addOrOperation();
			
			builder.like("_loc.code",pattern).addOrOperation();
			builder.like("_loc.description",pattern).addOrOperation();
			builder.like("_loc2.code",pattern).addOrOperation();
			builder.like("_loc2.description",pattern);
			
			builder.closeBracket();			
		}
		
		return builder;
	}

	/**
	 * Builds a condition on the create actions recorded for the movement. With serverKnown, it
	 * keeps movements whose create action has been sent, or that have no create action at all.
	 * Otherwise it keeps movements that have at least one create action that has not been sent
	 * yet. purgeOldData appends " = 0" to the second form to turn it around.
	 */
	private static QueryBuilder getMovementSentBuilder(boolean serverKnown,
			final String STOCK_ALIAS, String[] countAll) {
		QueryBuilder isMovmentSentBuilder = new QueryBuilder();
		if (serverKnown) {
			QueryBuilder ssQueryBuilderNotNull = new QueryBuilder();
			ssQueryBuilderNotNull.openBracket().
				select(countAll).
				from("action").
				where("target_entity_id", STOCK_ALIAS+"id").addAndOperation().
				addString(
					"entity_type="+DBUtils.quote(EntityType.STOCKMOVEMENT.value)).addAndOperation().
					addString("classname="+DBUtils.quote(CreateAction.class.getName())).addAndOperation().
					addString("sent_on_connection IS NOT NULL").
				closeBracket().addString(" > 0");			
			QueryBuilder ssQueryBuilderNotExist = new QueryBuilder();
			ssQueryBuilderNotExist.openBracket().
				select(countAll).
				from("action").
				where("target_entity_id", STOCK_ALIAS+"id").addAndOperation().
				addString("entity_type="+DBUtils.quote(EntityType.STOCKMOVEMENT.value)).addAndOperation().
				addString("classname="+DBUtils.quote(CreateAction.class.getName())).
			closeBracket().addString(" = 0");			
			// The two counts are joined by OR inside one bracket, so the pair acts as a single
			// condition next to the others.
			isMovmentSentBuilder.openBracket().addString(ssQueryBuilderNotNull.toString()).addOrOperation().addString(ssQueryBuilderNotExist.toString()).closeBracket();
		
		} else {
			isMovmentSentBuilder.openBracket().
				select(countAll).
				from("action").
				where("target_entity_id", STOCK_ALIAS+"id").
				addAndOperation().
				addString("entity_type="+DBUtils.quote(EntityType.STOCKMOVEMENT.value)).
				addAndOperation().
				addString("classname="+DBUtils.quote(CreateAction.class.getName())).
				addAndOperation().
				addString("sent_on_connection IS NULL").
				closeBracket().addString(" > 0");
		}
		return isMovmentSentBuilder;
	}
	
	/**
	 * Writes the given movement over the stored row with the same idTouch through
	 * insertOrReplaceStockMovement. Attached related objects are saved again along the way.
	 */
	public static void updateStockMovement(final SQLiteDatabase database, final StockMovement stockMovement) {

		StockMovement newStockMovement = stockMovement;
		getStockMovement(database,stockMovement.idTouch);
	
		insertOrReplaceStockMovement(database, newStockMovement);
	}
	
	/**
	 * Returns the first movement whose item, warehouse, location and batch number all equal those
	 * of the consumption, or null if none matches. There is no ORDER BY, so when several rows
	 * match, which one comes first is not fixed.
	 */
	public static StockMovement findStockMovementByConsumption(final SQLiteDatabase database,Consumption consumption) {
		StockMovement stockMovement = null;
		QueryBuilder builder = new QueryBuilder()
				.select(StockMovement.ALL_COLUMNS)
				.from("stockMovement");
		builder.where("item_id", DBUtils.quote(consumption.itemId));
		builder.where("warehouseId", DBUtils.quote(consumption.warehouseId));
		builder.where("location_id", DBUtils.quote(consumption.locationId));
		builder.where("batch_num", DBUtils.quote(consumption.batchNum));

		final String sql = builder.toString();
		Cursor cursor = database.rawQuery(sql, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			stockMovement = stockMovementFromCursor(cursor);
		}
		cursor.close();

		return stockMovement;
	}

	/**
	 * Looks up one movement by its id column and returns null if none is found. The cursor is
	 * closed before returning.
	 */
	public static StockMovement getStockMovement(final SQLiteDatabase database,String stockMovementIdTouch) {
		StockMovement stockMovement = null;
		QueryBuilder builder = new QueryBuilder()
			.select(StockMovement.ALL_COLUMNS)
			.from("stockMovement");
		
		// The WHERE clause is built by hand and the id is passed through DBUtils.quote.
		builder.addString(" WHERE ").addString("id").addString(" = ").addString(DBUtils.quote(stockMovementIdTouch));
		
		final String sql = builder.toString();
		Cursor cursor = database.rawQuery(sql, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			stockMovement = stockMovementFromCursor(cursor);			
		} 
		cursor.close();

		return stockMovement;
	}
	
	/**
	 * The cursor must already be on a row, and that row must hold every column read here under its
	 * plain name. Only ids, codes and plain values are filled. Related objects stay unset until
	 * completeWithDTOInfo loads them.
	 */
	public static StockMovement stockMovementFromCursor(Cursor cursor) {
		StockMovement stockMovement = new StockMovement();
		
		stockMovement.idTouch = cursor.getString(cursor.getColumnIndex("id"));
		stockMovement.id = stockMovement.idTouch;
		
		stockMovement.actorId = cursor.getString(cursor.getColumnIndex("actor_id"));
		stockMovement.batchId = cursor.getString(cursor.getColumnIndex("batch_id"));
		stockMovement.batchNum = cursor.getString(cursor.getColumnIndex("batch_num"));
		stockMovement.comments = cursor.getString(cursor.getColumnIndex("comments"));
		stockMovement.costCenterId = cursor.getString(cursor.getColumnIndex("costCenter_id"));
		stockMovement.costCenterCode = cursor.getString(cursor.getColumnIndex("costCenter_code"));
		stockMovement.costcenter2Id = cursor.getString(cursor.getColumnIndex("costCenter2_id"));
		stockMovement.createdById = cursor.getString(cursor.getColumnIndex("createdBy"));
		stockMovement.description = cursor.getString(cursor.getColumnIndex("description"));
		// Boolean.TRUE.equals makes a NULL boolean column read as false.
		stockMovement.dontCheckMovementDate = Boolean.TRUE.equals(DBUtils.getBoolean(cursor,cursor.getColumnIndex("dontCheckMovementDate")));
		stockMovement.entryID = cursor.getString(cursor.getColumnIndex("entry_id"));
		stockMovement.externCost = DBUtils.getDouble(cursor,cursor.getColumnIndex("externCost"));
		stockMovement.fromBatch = Boolean.TRUE.equals(DBUtils.getBoolean(cursor,cursor.getColumnIndex("fromBatch")));
		stockMovement.inventoryID = cursor.getString(cursor.getColumnIndex("inventoryId"));
		stockMovement.itemId = cursor.getString(cursor.getColumnIndex("item_id"));
		
		stockMovement.boxId = cursor.getString(cursor.getColumnIndex("box_id"));
		stockMovement.boxCode = cursor.getString(cursor.getColumnIndex("box_code"));
		
		stockMovement.locationId = cursor.getString(cursor.getColumnIndex("location_id"));
		stockMovement.materialId = cursor.getString(cursor.getColumnIndex("material_id"));
		stockMovement.materialCode = cursor.getString(cursor.getColumnIndex("material_code"));
		stockMovement.materialMovedId = cursor.getString(cursor.getColumnIndex("materialMoved_id"));
		stockMovement.movementDate = DBUtils.getLong(cursor,cursor.getColumnIndex("movementDate"));
		stockMovement.movementQuantity = DBUtils.getDouble(cursor,cursor.getColumnIndex("movementQty"));
		stockMovement.movementTypeId = cursor.getString(cursor.getColumnIndex("movementType_id"));
		stockMovement.originMovementId = cursor.getString(cursor.getColumnIndex("originMvt_id"));
		stockMovement.peremption = DBUtils.getLong(cursor,cursor.getColumnIndex("peremption"));
		stockMovement.stockCost = DBUtils.getDouble(cursor,cursor.getColumnIndex("stockCost"));
		stockMovement.taskId = cursor.getString(cursor.getColumnIndex("task_id"));
		stockMovement.taskCode = cursor.getString(cursor.getColumnIndex("task_code"));
		stockMovement.transfert = Boolean.TRUE.equals(DBUtils.getBoolean(cursor,cursor.getColumnIndex("transfert")));
		stockMovement.unit = cursor.getString(cursor.getColumnIndex("unit"));
		stockMovement.valorisationDate  = DBUtils.getLong(cursor,cursor.getColumnIndex("valorisation_date"));
		stockMovement.version = DBUtils.getLong(cursor,cursor.getColumnIndex("version"));
		stockMovement.warehouseId = cursor.getString(cursor.getColumnIndex("warehouseId"));
		stockMovement.permanentInventoryQuantity = DBUtils.getDouble(cursor,cursor.getColumnIndex("permanentInventoryQuantity"));
		stockMovement.expectedQuantity = DBUtils.getDouble(cursor,cursor.getColumnIndex("expectedQuantity"));
		stockMovement.locationOriginId = DBUtils.getString(cursor,cursor.getColumnIndex("locationOrigin_id"));	
		return stockMovement;
	}

	/**
	 * Same as the overload below, with the batch always loaded.
	 */
	public static void completeWithDTOInfo(final SQLiteDatabase database,final StockMovement stockMovement, boolean withLocationsInWarehouse) {
		completeWithDTOInfo(database,stockMovement,true, withLocationsInWarehouse);
	}
		
	/**
	 * Loads each related object from its stored id. For the box, cost center, material and task,
	 * it falls back to the stored code when there is no id. When a lookup finds nothing for the
	 * cost center, material, task or box, a placeholder carrying the known id or code is set, so
	 * that value is not lost.
	 */
	public static void completeWithDTOInfo(final SQLiteDatabase database,final StockMovement stockMovement,boolean withBatch, boolean withLocationsInWarehouse) {
		if (stockMovement.actorId != null) {
			stockMovement.actor = ActorDAO.getActorById(database, stockMovement.actorId);
		}
		if (withBatch && stockMovement.batchId != null) {
			stockMovement.batch = BatchDAO.getBatch(database,stockMovement.batchId); 			
		}
		
		// The box is looked up as equipment by idTouch first, then as a location box with the same
		// id. If neither exists, createEquipment builds a placeholder.
		if (stockMovement.boxId != null) {
			stockMovement.box = EquipmentDAO.getEquipmentByIdTouch(database, stockMovement.boxId);
			if (stockMovement.box == null) {
				LocationBox locationBox = LocationBoxDAO.getLocationBoxByCSId(database,stockMovement.boxId,"locationBox");
				stockMovement.box = createEquipment(locationBox, stockMovement);
			}
		} else if (stockMovement.boxCode != null) {
			// Without a box id, the box is looked up as equipment of type "box" by code, then as a
			// location box by code.
			stockMovement.box = EquipmentDAO.getEquipmentByCode(database, stockMovement.boxCode,"box");
			if (stockMovement.box == null) {
				LocationBox locationBox = LocationBoxDAO.getLocationBoxByCode(database,stockMovement.boxCode);
				stockMovement.box = createEquipment(locationBox, stockMovement);
			}
		}
		if (stockMovement.costCenterId != null) {
			stockMovement.costCenter = CostCenterDAO.getCostCenter(database,stockMovement.costCenterId);
		} else if (stockMovement.costCenterCode != null) {
			// A cost center that cannot be found by code is replaced by a new one carrying only
			// the stored code.
			stockMovement.costCenter = CostCenterDAO.getCostCenterByCode(database,stockMovement.costCenterCode);
			if (stockMovement.costCenter == null) {
				stockMovement.costCenter = new CostCenter();
				stockMovement.costCenter.code = stockMovement.costCenterCode;
			}
		}
		if (stockMovement.costcenter2Id != null) {
			stockMovement.costCenter2 = CostCenterDAO.getCostCenter(database,stockMovement.costcenter2Id);
		}
		if (stockMovement.createdById != null) {
			stockMovement.createdBy = ActorDAO.getActorById(database, stockMovement.createdById);
		}
		
		if (stockMovement.itemId != null) {
			// The item id is tried first as an idTouch and then as a plain id.
			stockMovement.item = ItemDAO.getItemByIdTouch(database, stockMovement.itemId);
			if (stockMovement.item == null) {
				stockMovement.item = ItemDAO.getItemById(database, stockMovement.itemId);
			}
		}
		if (stockMovement.locationId != null) {
			stockMovement.location = LocationDAO.getLocation(database, stockMovement.locationId);
		}
		
		if (stockMovement.materialId != null) {
			stockMovement.material = MaterialDAO.getCompleteMaterial(database,stockMovement.materialId);
			if (stockMovement.material == null) {
				stockMovement.material = new Material();
				((MaterialDTO) stockMovement.material).id = stockMovement.materialId;
				stockMovement.material.code = stockMovement.materialCode;
			} 
		} else if (stockMovement.materialCode != null) {
			stockMovement.material = MaterialDAO.getMaterialByCode(database,stockMovement.materialCode);
			if (stockMovement.material == null) {
				stockMovement.material = new Material();
				stockMovement.material.code = stockMovement.materialCode;				
			}
		}

		if (stockMovement.materialMovedId != null) {
			stockMovement.materialMoved = MaterialDAO.getCompleteMaterialByIdTouch(database,stockMovement.materialMovedId);
		}
		if (stockMovement.movementTypeId != null) {
			stockMovement.movementType = MovementTypeDAO.getMovementType(database, stockMovement.movementTypeId);
		}
		if (stockMovement.originMovementId != null) {
			// The origin is loaded by a recursive call that fully completes it as well, with the
			// batch loaded and the same warehouse option.
			stockMovement.origin = StockMovementDAO.getCompleteStockMovement(database,stockMovement.originMovementId,withLocationsInWarehouse);
		}
		if (stockMovement.taskId != null) {
			stockMovement.task = TaskDAO.getCompleteTask(database, stockMovement.taskId);
			if (stockMovement.task == null) {
				// A task that cannot be found keeps its id in a new Task.
				stockMovement.task = new Task();
				((TaskDTO) stockMovement.task).id = stockMovement.taskId;
			} 
		} else if (stockMovement.taskCode != null) {
			stockMovement.task = TaskDAO.getTaskByCode(database,stockMovement.taskCode);
			if (stockMovement.task == null) {
				stockMovement.task = new Task();
				stockMovement.task.code = stockMovement.taskCode;				
			}
		}
		if (stockMovement.warehouseId != null) {
			// withLocationsInWarehouse chooses between the complete warehouse from
			// getCompleteWarehouse and the plain one from getWarehouse.
			stockMovement.warehouse = withLocationsInWarehouse?
								WarehouseDAO.getCompleteWarehouse(database, stockMovement.warehouseId):
								WarehouseDAO.getWarehouse(database, stockMovement.warehouseId);
		}
}

	/**
	 * Builds a placeholder box equipment, from the location box when one was found,
	 * otherwise from the box id and code of the movement.
	 */
	private static Equipment createEquipment(LocationBox locationBox, final StockMovement stockMovement) {
		Equipment 	equipment;
		equipment = new Equipment();
		if (locationBox != null) {
			equipment.id = locationBox.id;
			equipment.code = locationBox.code;
			equipment.description = locationBox.description;
			// typeName records which source the placeholder came from: "locationBox" here, and
			// "box" when it is built from the movement's own fields.
			equipment.typeName = "locationBox";
		} else {
			equipment.id = stockMovement.boxId;
			equipment.code = stockMovement.boxCode;
			equipment.typeName = "box";
		}
		return equipment;
	}

	/**
	 * Returns null when no row has this id. Otherwise it returns the movement with its related
	 * objects loaded by completeWithDTOInfo.
	 */
	public static StockMovement getCompleteStockMovement(final SQLiteDatabase database,String stockMovementIdTouch, boolean withLocationsInWarehouse) {
		StockMovement stockMovement = getStockMovement(database,stockMovementIdTouch);
		if (stockMovement != null) {
			completeWithDTOInfo(database, stockMovement,withLocationsInWarehouse);
		}
		return stockMovement;
		
	}

	/**
	 * Returns null when the attribute is not a stock movement field.
	 */
	private static Boolean isAttributeAnEntity(String sortAttribute) {
		// Callers read three outcomes: true means the sort needs a join, false means a plain
		// stockMovement column, and null turns the sort off. An empty string also gives null,
		// because valueOf throws for it.
		Boolean b = null;
		if (sortAttribute != null) {
			try {
				final StockMovementDTOField dtoField = StockMovementDTOField.valueOf(sortAttribute);
				b = DAOUtils.isAttributeAnEntity(dtoField);
			} catch (IllegalArgumentException e) {
			}
		}
		return b;
	}

	private static String getEntityDescriptionOrCodeSQL(String alias, String attribute) {
		final StockMovementDTOField dtoField = StockMovementDTOField.valueOf(attribute);
		String s;
		// Shows the entity's description when it is not blank, and otherwise a fallback column:
		// full_name then code for actors, batch_num for batches, id for stock movements, and code
		// for every other domain. The alias must be the one passed to getJoinFromSortAttribute for
		// the same attribute.
		switch (dtoField.getDomain()) {

			case ACTOR: {
				s = "(CASE WHEN NULLIF(" + alias + ".full_name," + "'') IS NOT NULL THEN " + alias + ".full_name ELSE " + alias + ".code END)";	
				break;
			}
			case EQUIPMENT: {
				s = "(CASE WHEN NULLIF(" + alias + ".description," + "'') IS NOT NULL THEN " + alias + ".description ELSE " + alias + ".code END)";	
				break;
			}
			case LOCATIONBOX: {
				s = "(CASE WHEN NULLIF(" + alias + ".description," + "'') IS NOT NULL THEN " + alias + ".description ELSE " + alias + ".code END)";	
				break;
			}
			case MATERIAL: {
				s = "(CASE WHEN NULLIF(" + alias + ".description," + "'') IS NOT NULL THEN " + alias + ".description ELSE " + alias + ".code END)";	
				break;
			}
			case ITEM: {
				s = "(CASE WHEN NULLIF(" + alias + ".description," + "'') IS NOT NULL THEN " + alias + ".description ELSE " + alias + ".code END)";	
				break;
			}
			case PATTERN: {
				s = "(CASE WHEN NULLIF(" + alias + ".description," + "'') IS NOT NULL THEN " + alias + ".description ELSE " + alias + ".code END)";	
				break;
			}
			case EXTERNALENTITY: {
				s = "(CASE WHEN NULLIF(" + alias + ".description," + "'') IS NOT NULL THEN " + alias + ".description ELSE " + alias + ".code END)";	
				break;
			}
			case BATCH: {
				s = "(CASE WHEN NULLIF(" + alias + ".description," + "'') IS NOT NULL THEN " + alias + ".description ELSE " + alias + ".batch_num END)";	
				break;
			}
			case LOCATION: {
				s = "(CASE WHEN NULLIF(" + alias + ".description," + "'') IS NOT NULL THEN " + alias + ".description ELSE " + alias + ".code END)";	
				break;
			}
			case MOVEMENTTYPE: {
				s = "(CASE WHEN NULLIF(" + alias + ".description," + "'') IS NOT NULL THEN " + alias + ".description ELSE " + alias + ".code END)";	
				break;
			}
			case STOCKMOVEMENT: {
				s = "(CASE WHEN NULLIF(" + alias + ".description," + "'') IS NOT NULL THEN " + alias + ".description ELSE " + alias + ".id END)";	
				break;
			}
			case TASK: {
				s = "(CASE WHEN NULLIF(" + alias + ".description," + "'') IS NOT NULL THEN " + alias + ".description ELSE " + alias + ".code END)";	
				break;
			}
			case WAREHOUSE: {
				s = "(CASE WHEN NULLIF(" + alias + ".description," + "'') IS NOT NULL THEN " + alias + ".description ELSE " + alias + ".code END)";	
				break;
			}
			default: {
				s = "(CASE WHEN NULLIF(" + alias + ".description,'') IS NOT NULL THEN " + alias + ".description ELSE " + alias + ".code END)";	
				break;
			}
		}
		return s;
	}
	
	/**
	 * Maps a sort field to the LEFT JOIN that brings its entity in under entityAlias. Actors,
	 * equipment, external entities, items and materials are matched on id_touch. Batches,
	 * locations, movement types, stock movements, tasks and warehouses are matched on id. Both
	 * cost center fields join externalEntity. A LEFT JOIN keeps movements that have no related
	 * row, and their sort value is NULL. An unknown name or a field with no case gives an empty
	 * string, so no join is added.
	 */
	private static String getJoinFromSortAttribute(String sortAttribute,String entityAlias,String stockMovementPrefix) {
		String s = "";
		try {
			final StockMovementDTOField field = StockMovementDTOField.valueOf(sortAttribute);
			switch (field) {
				case actor: {
					s = " LEFT JOIN actor AS " + entityAlias+" ON +"+stockMovementPrefix + "actor_id = " + entityAlias+".id_touch";				
					break;
				}
				case batch: {
					s = " LEFT JOIN batch AS " + entityAlias+" ON +"+stockMovementPrefix + "batch_id = " + entityAlias+".id";				
					break;
				}
				case box: {
					s = " LEFT JOIN equipment AS " + entityAlias+" ON +"+stockMovementPrefix + "box_id = " + entityAlias+".id_touch";				
					break;
				}
				case costCenter:  {
					s = " LEFT JOIN externalEntity AS " + entityAlias+" ON "+stockMovementPrefix + "costCenter_id = " + entityAlias+".id_touch";				
					break;
				}
				case costCenter2:  {
					s = " LEFT JOIN externalEntity AS " + entityAlias+" ON "+stockMovementPrefix + "costCenter2_id = " + entityAlias+".id_touch";				
					break;
				}
				case createdBy: {
					s = " LEFT JOIN actor AS " + entityAlias+" ON "+stockMovementPrefix + "createdBy = " + entityAlias+".id_touch";				
					break;
				}
				case item: {
					s = " LEFT JOIN item AS " + entityAlias+" ON +"+stockMovementPrefix + "item_id = " + entityAlias+".id_touch";				
					break;
				}
				case location: {
					s = " LEFT JOIN location AS " + entityAlias+" ON +"+stockMovementPrefix + "location_id = " + entityAlias+".id";				
					break;
				}
				case locationOrigin: {
					s = " LEFT JOIN location AS " + entityAlias+" ON +"+stockMovementPrefix + "locationOrigin_id = " + entityAlias+".id";				
					break;
				}
				case material: {
					s = " LEFT JOIN material AS " + entityAlias+" ON +"+stockMovementPrefix + "material_id = " + entityAlias+".id_touch";				
					break;
				}
				case materialMoved: {
					s = " LEFT JOIN material AS " + entityAlias+" ON +"+stockMovementPrefix + "materialMoved_id = " + entityAlias+".id_touch";				
					break;
				}
				case movementType:  {
					s = " LEFT JOIN movementType AS " + entityAlias+" ON +"+stockMovementPrefix + "movementType_id = " + entityAlias+".id";				
					break;
				}
				case origin: {
					s = " LEFT JOIN stockMovement AS " + entityAlias+" ON +"+stockMovementPrefix + "originMvt_id = " + entityAlias+".id";				
					break;
				}
				case task: {
					s = " LEFT JOIN task AS " + entityAlias+" ON +"+stockMovementPrefix + "task_id = " + entityAlias+".id";				
					break;
				}
				case warehouse: {
					s = " LEFT JOIN warehouse AS " + entityAlias+" ON +"+stockMovementPrefix + "warehouseId = " + entityAlias+".id";				
					break;
				}
				default: {
					s = "";
				}
			}
		} catch (IllegalArgumentException e) {
		} 		
		return s;
	}
		
}
