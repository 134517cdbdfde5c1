/*
 * Maps a prepared inventory onto the SQLite table preparedInventory and lets it be stored through
 * PreparedInventoryDAO. Its constants give the table name, the column names, ALL_COLUMNS and the
 * SQL to drop and create the table, while its public fields hold linked ids, flags and timestamps
 * next to the fields inherited from PreparedInventoryDTO. getLines turns the inherited
 * preparedInventoryLines into PreparedInventoryLine objects tied to this inventory's id, and
 * getDocuments returns the inherited documents under the Document type. insert and update call the
 * same DAO method, insertOrReplacePreparedInventory, so both behave alike, and delete removes the
 * row by id.
 */
package com.zallevia.touch.domain;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zallevia.touch.android.dao.PreparedInventoryDAO;
import com.zallevia.touch.dto.PreparedInventoryDTO;
import com.zallevia.touch.dto.PreparedInventoryLineDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * Define a prepared inventory object.
 * 
 */
public class PreparedInventory extends PreparedInventoryDTO implements CARLObject {

	/**
	 * Each constant is a column name of CREATE_TABLE_SQL and must match it exactly, case included:
	 * WAREHOUSE_ID is "wareHouseId" while the field is warehouseId, and TO_DELETE is the
	 * snake-case "to_delete".
	 */
	public static final String TABLE_NAME = "preparedInventory";
	public static final String ID = "id";
	public static final String VERSION = "version";
	public static final String CODE = "code";
	public static final String DESCRIPTION = "description";
	public static final String COST_CENTER_ID = "costCenterId";
	public static final String CREATED_BY_ID = "createdById";
	public static final String MOVEMENT_TYPE_ID = "movementTypeId";
	public static final String WAREHOUSE_ID = "wareHouseId";
	public static final String ASSIGNED_TO_ID = "assignedToId";
	public static final String COMMENT = "comment";
	public static final String EXEC_COMMENT = "execComment";
	public static final String SITE_ID = "siteId";
	public static final String CREATION_DATE = "creationDate";
	public static final String EXP_EXECUTION_DATE = "expExecutionDate";
	public static final String NB_QUANTIFIED_LINES = "nbQuantifiedLines";
	public static final String NB_INVENTORIED_ITEMS = "nbInventoriedItems";
	public static final String NB_GAP_QTY_LINES = "nbGapQtyLines";
	public static final String GAP_VALORISATION = "gapValorisation";
	public static final String NB_INVENTORIED_LOCATIONS = "nbInventoriedLocations";
	public static final String TOTAL_INVENTORY_LINES = "totalInventoryLines";
	public static final String SUPERVISOR_ID = "supervisorId";
	public static final String STATUS = "status";
	public static final String STATUS_DESC = "statusDesc";
	public static final String READONLY = "readOnly";
	public static final String READ = "read";
	public static final String READ_DATE = "readDate";
	public static final String TAKE_DATE = "takeDate";
	public static final String REFUSED_DATE = "refusedDate";
	public static final String START_DATE = "startDate";
	public static final String PAUSE_DATE = "pauseDate";
	public static final String AUTO_PAUSE = "autoPause";
	public static final String PAUSE_REASON = "pauseReason";
	public static final String COMPLETION_DATE = "completionDate";
	public static final String XTRA_TXT_01 = "xtraTxt01";
	public static final String XTRA_TXT_02 = "xtraTxt02";
	public static final String XTRA_TXT_03 = "xtraTxt03";
	public static final String XTRA_TXT_04 = "xtraTxt04";
	public static final String XTRA_TXT_05 = "xtraTxt05";
	public static final String XTRA_TXT_06 = "xtraTxt06";
	public static final String XTRA_TXT_07 = "xtraTxt07";
	public static final String XTRA_TXT_08 = "xtraTxt08";
	public static final String XTRA_TXT_09 = "xtraTxt09";
	public static final String XTRA_TXT_10 = "xtraTxt10";
	public static final String XTRA_NUM_01 = "xtraNum01";
	public static final String XTRA_NUM_02 = "xtraNum02";
	public static final String XTRA_NUM_03 = "xtraNum03";
	public static final String XTRA_BOOL_01 = "xtraBool01";
	public static final String XTRA_BOOL_02 = "xtraBool02";
	public static final String XTRA_BOOL_03 = "xtraBool03";
	public static final String XTRA_DATE_01 = "xtraDate01";
	public static final String XTRA_DATE_02 = "xtraDate02";
	public static final String XTRA_DATE_03 = "xtraDate03";
	public static final String TO_DELETE = "to_delete";
	public static final String INVENTORY_ID = "inventoryId";
	public static final String INVENTORY_CTRL = "inventoryCtrl";

	/**
	 * These underscore-prefixed names appear in neither ALL_COLUMNS nor CREATE_TABLE_SQL, so they
	 * name no column of this table.
	 */
	public static final String NUMBER_IN_THE_BLOCK = "_numberInTheBlock";
	public static final String PRIMARY_SORT_ATTRIBUTE = "_sortcol1";
	public static final String BLOCK_NAME = "_blockName";
	public static final String CONFLICT_COUNT = "_conflictCount";

	/**
	 * Lists the columns in the same order as CREATE_TABLE_SQL; adding a column means adding a
	 * constant, an entry here and a column in the create statement together.
	 */
	public static final String[] ALL_COLUMNS = { ID, VERSION, CODE, DESCRIPTION, COST_CENTER_ID, CREATED_BY_ID, MOVEMENT_TYPE_ID, WAREHOUSE_ID, ASSIGNED_TO_ID, COMMENT, EXEC_COMMENT, SITE_ID, CREATION_DATE, EXP_EXECUTION_DATE,
			NB_QUANTIFIED_LINES, NB_INVENTORIED_ITEMS, NB_GAP_QTY_LINES, GAP_VALORISATION, NB_INVENTORIED_LOCATIONS, TOTAL_INVENTORY_LINES, SUPERVISOR_ID, STATUS, STATUS_DESC, READONLY, READ, READ_DATE, TAKE_DATE,
			REFUSED_DATE, START_DATE, PAUSE_DATE, AUTO_PAUSE, PAUSE_REASON, COMPLETION_DATE, XTRA_TXT_01, XTRA_TXT_02, XTRA_TXT_03, XTRA_TXT_04, XTRA_TXT_05, XTRA_TXT_06, XTRA_TXT_07, XTRA_TXT_08, XTRA_TXT_09, XTRA_TXT_10,
			XTRA_NUM_01, XTRA_NUM_02, XTRA_NUM_03, XTRA_BOOL_01, XTRA_BOOL_02, XTRA_BOOL_03, XTRA_DATE_01, XTRA_DATE_02, XTRA_DATE_03, TO_DELETE, INVENTORY_ID, INVENTORY_CTRL };

	/**
	 * IF EXISTS lets this run on a database that has no such table yet; running it and then
	 * CREATE_TABLE_SQL leaves an empty table, so stored rows are lost.
	 */
	public static final String DROP_TABLE_SQL = "DROP TABLE IF EXISTS preparedInventory";
	/**
	 * id is TEXT NOT NULL PRIMARY KEY, so a row needs a non-null id and a second row with the same
	 * id clashes; dates are INTEGER to hold the Long timestamps, booleans are INTEGER, and the
	 * NUMBER columns get SQLite's NUMERIC affinity.
	 */
	public static final String CREATE_TABLE_SQL = "CREATE TABLE preparedInventory (id TEXT NOT NULL PRIMARY KEY, version INTEGER, code TEXT, description TEXT, costCenterId TEXT, createdById TEXT, movementTypeId TEXT, wareHouseId TEXT, assignedToId TEXT, comment TEXT, execComment TEXT, siteId TEXT, creationDate INTEGER, expExecutionDate INTEGER, nbQuantifiedLines INTEGER, nbInventoriedItems INTEGER, nbGapQtyLines INTEGER, gapValorisation NUMBER, nbInventoriedLocations INTEGER, totalInventoryLines INTEGER, supervisorId TEXT, status TEXT, statusDesc TEXT, readOnly INTEGER, read INTEGER, readDate INTEGER, takeDate INTEGER, refusedDate INTEGER, startDate INTEGER, pauseDate INTEGER, autoPause INTEGER, pauseReason TEXT, completionDate INTEGER, xtraTxt01 TEXT, xtraTxt02 TEXT, xtraTxt03 TEXT, xtraTxt04 TEXT, xtraTxt05 TEXT, xtraTxt06 TEXT, xtraTxt07 TEXT, xtraTxt08 TEXT, xtraTxt09 TEXT, xtraTxt10 TEXT, xtraNum01 NUMBER, xtraNum02 NUMBER, xtraNum03 NUMBER, xtraBool01 INTEGER, xtraBool02 INTEGER, xtraBool03 INTEGER, xtraDate01 INTEGER, xtraDate02 INTEGER, xtraDate03 INTEGER, to_delete TEXT, inventoryId TEXT,inventoryCtrl INTEGER )";

	/**
	 * Ids of linked records, kept as plain strings for the matching *Id columns.
	 */
	public String costCenterId;
	public String createdById;
	public String movementTypeId;
	public String warehouseId;
	public String assignedToId;
	public String siteId;
	public String supervisorId;
	public String pauseReason;

	/**
	 * Held as booleans in the object; read and autoPause are stored in INTEGER columns.
	 */
	public boolean read;
	public boolean autoPause;
	public boolean toDelete;

	/**
	 * Nullable timestamps for the INTEGER date columns; refuseDate pairs with the column named
	 * "refusedDate".
	 */
	public Long readDate;
	public Long takeDate;
	public Long refuseDate;
	public Long startDate;
	public Long completionDate;
	public Long pauseDate;

	/**
	 * Gets the list of documents.
	 * 
	 * @return a List<Document> that contains document entities.
	 */
	public List<Document> getDocuments() {
		// The cast through Object skips generic type checks and returns the inherited list itself,
		// not a copy, so changes made through it show in documents; an element that is not a
		// Document fails only when it is read as one, and a null documents gives null.
		return (List<Document>) (Object) documents;
	}

	/**
	 * Get the list of prepared inventory lines. The returned list can be null (if no line). Note that the list is not backed by the base collection.
	 * 
	 * @return the list of prepared inventory lines
	 */
	public List<PreparedInventoryLine> getLines() {
		// Stays null when the inherited collection is null or empty, so callers must check for
		// null instead of an empty list.
		List<PreparedInventoryLine> lines = null;
		PreparedInventoryLine pil;
		if (preparedInventoryLines != null && !preparedInventoryLines.isEmpty()) {
			// Sized to the source so the copy loop needs no growth.
			lines = (List<PreparedInventoryLine>) new ArrayList<PreparedInventoryLine>(preparedInventoryLines.size());
			for (PreparedInventoryLineDTO pilDTO : preparedInventoryLines) {
				// A line read from the database keeps its ids (item, location, warehouse ...);
				// cloneFromDTO fills only the DTO fields, so the link to this inventory is set
				// here. If id is null, every line gets a null preparedInventoryId.
				pil = pilDTO instanceof PreparedInventoryLine ? (PreparedInventoryLine) pilDTO : PreparedInventoryLine.cloneFromDTO(pilDTO);
				// The returned list is new, but an element that already is a PreparedInventoryLine
				// is the same object as in preparedInventoryLines, so this assignment also changes
				// the inherited collection's element.
				pil.preparedInventoryId = id;
				lines.add(pil);
			}
		}
		return lines;
	}

	@Override
	public void insert(SQLiteDatabase db, Context ctx) {
		// Same DAO call as update, so inserting an inventory already stored behaves like updating
		// it.
		PreparedInventoryDAO.insertOrReplacePreparedInventory(db, this);
	}

	@Override
	public void update(SQLiteDatabase db, Context ctx) {
		PreparedInventoryDAO.insertOrReplacePreparedInventory(db, this);
	}

	@Override
	public void delete(SQLiteDatabase db, Context ctx) {
		// Only the id is passed, so the other fields do not affect which row goes.
		PreparedInventoryDAO.deletePreparedInventory(db, id);
	}

}
