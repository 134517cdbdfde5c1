/*
 * Stores queued actions in the SQLite action table and rebuilds them as Action subclasses by
 * reflection, using the class name kept in each row. Writes build SQL strings with DBUtils.quote;
 * reads run rawQuery and pass each row to actionFromCursor, which also parses the details and
 * targetObject JSON columns. ActionUpdateApk and ActionInitDataStatus rows serve as status records
 * and are left out of the pending lists. The sent_on_connection column, stamped by
 * markSentActions, keeps a batch from being offered twice on one connection. acknowledgeAction
 * later deletes every acknowledged non-document action.
 */
package com.zallevia.touch.android.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallevia.touch.android.utils.Log;
import com.zallevia.touch.android.utils.database.DBUtils;
import com.zallevia.touch.domain.Action;
import com.zallevia.touch.domain.action.ActionAddEntityDocument;
import com.zallevia.touch.domain.action.ActionInitDataStatus;
import com.zallevia.touch.domain.action.ActionUpdateApk;
import com.zallevia.touch.dto.CARLDTO;
import com.zallevia.touch.dto.EntityType;
import com.zallevia.touch.dto.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionDAO {

	// column aliases used by findAllPendingActions
	public static final String TARGET_CODE = "action_code";
	public static final String TARGET_DESCRIPTION = "action_description";
	public static final String TARGET_ENTITY_TYPE = "action_entityType";

	/**
	 * Instantiates the class named in classname through its no-argument constructor, then fills
	 * id, creation time, target id, entity type and the two JSON columns from the current row. The
	 * select must include these column names. Any failure, such as an unknown class or malformed
	 * JSON, is rethrown as a RuntimeException.
	 */
	private static Action actionFromCursor(Cursor cursor) {
		try {
			String className = cursor
					.getString(cursor.getColumnIndex("classname"));
			Class<?> clazz = Class.forName(className);
			Action res = (Action) clazz.newInstance();
			// The integer row id is kept as text; deleteAction and acknowledgeAction parse it back
			// with Long.parseLong.
			res.id = Long.toString(cursor.getLong(cursor.getColumnIndex("id")));
			res.creationTime = DBUtils.getLong(cursor,
					cursor.getColumnIndex("creation_time"));
			res.targetEntityId = DBUtils.getString(cursor,
					cursor.getColumnIndex("target_entity_id"));
			String str = DBUtils.getString(cursor,
					cursor.getColumnIndex("entity_type"));
			// A null or empty entity_type leaves entityType unset instead of being looked up.
			if (str!=null && !str.isEmpty()) {
				res.entityType = EntityType.getEntityType(str);
			}
			str = DBUtils.getString(cursor, cursor.getColumnIndex("details"));
			res.details = str != null ? new JSONObject(str) : null;
			str = DBUtils
					.getString(cursor, cursor.getColumnIndex("targetObject"));
			// Rebuilt with JSONUtils.fromJSONObject from the string that insertAction wrote with
			// toTypedJSONObject.
			res.targetObject = str != null ? JSONUtils
					.fromJSONObject(new JSONObject(str)) : null;
			return res;
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * deleteNewApkNotifAction removes every ActionUpdateApk row first, so inserting an
	 * ActionUpdateApk here leaves exactly one such row.
	 */
	public static void insertNewApkNotifAction(SQLiteDatabase db,
			Action actionNewApkNotif) {
		deleteNewApkNotifAction(db);
		insertAction(db, actionNewApkNotif);
	}

	public static void deleteNewApkNotifAction(SQLiteDatabase db) {
		String sql = "delete from action where classname = "
				+ DBUtils.quote(ActionUpdateApk.class.getName());
		db.execSQL(sql);
	}

	/**
	 * Returns the first ActionUpdateApk row, or null when there is none.
	 */
	public static Action findNewApkNotifAction(SQLiteDatabase db) {
		String sql = "select * from action where classname = "
				+ DBUtils.quote(ActionUpdateApk.class.getName());
		Action res = null;
		Cursor rs = db.rawQuery(sql, null);
		if (rs.getCount() > 0) {
			rs.moveToFirst();
			res = actionFromCursor(rs);
		}
		rs.close();
		return res;
	}

	/**
	 * Replaces the init status record: the first existing ActionInitDataStatus row, if any, is
	 * deleted by id, then the new action is inserted.
	 */
	public static void updateInitDataLoadingStatus(SQLiteDatabase db,
			Action action) {
		String sql = "select * from action where classname = "
				+ DBUtils.quote(ActionInitDataStatus.class.getName());
		Cursor rs = db.rawQuery(sql, null);
		// delete former status
		if (rs.moveToFirst()) {

			Action prevAction = actionFromCursor(rs);
			deleteAction(db, prevAction.id);
		}
		rs.close();
		// store the new status
		insertAction(db, action);
	}

	/**
	 * False when no ActionInitDataStatus row exists; otherwise the first row decides through
	 * hasStatusInProgress. The cast holds because actionFromCursor instantiates the class named in
	 * the row.
	 */
	public static boolean isInitDataStarted(SQLiteDatabase db) {
		String sql = "select * from action where classname = "
				+ DBUtils.quote(ActionInitDataStatus.class.getName());

		Cursor rs = db.rawQuery(sql, null);
		boolean res = false;
		if (rs.moveToFirst()) {
			ActionInitDataStatus action = (ActionInitDataStatus) actionFromCursor(rs);
			// check if init action in progress
			res = action.hasStatusInProgress();
		}
		rs.close();

		return res;
	}

	/**
	 * creation_time comes from the current clock, not from action.creationTime, and id is assigned
	 * by the database. When entityType is null the entity_type column is left out of the insert,
	 * e.g. "insert into action (creation_time,classname,target_entity_id,targetObject,details)
	 * values (…)".
	 */
	public static void insertAction(SQLiteDatabase db, Action action) {
		String details = action.details != null ? action.details.toString()
				: null;
		String targetObject = null;
		if (action.targetObject != null) {
			try {
				// A JSON failure becomes a RuntimeException before any SQL runs, so nothing is
				// inserted.
				targetObject = JSONUtils.toTypedJSONObject(action.targetObject)
						.toString();
			} catch (JSONException ex) {
				throw new RuntimeException(ex);
			}
		}
		String sql = "insert into action (creation_time,classname,target_entity_id,"
				+ (action.entityType != null ? ("entity_type,") : "")
				+ "targetObject" + "," + "details" + ")"
				+ " values ("
				+ System.currentTimeMillis() + ","
				+ DBUtils.quote(action.getClass().getName()) + ","
				+ DBUtils.quote(action.targetEntityId) + ","
				+ (action.entityType != null ? (DBUtils.quote(action.entityType
						.getValue()) + ",") : "")
				+ DBUtils.quote(targetObject) + "," + DBUtils.quote(details)
				+ ")";
		db.execSQL(sql);
	}

	/**
	 * Returns at most 10 ordinary actions, oldest id first, skipping document uploads, APK
	 * notices, init status rows and rows already stamped with lastCNXId. The explicit "is null"
	 * test is needed because "<>" against NULL is not true in SQL, so never-sent rows would
	 * otherwise be dropped.
	 */
	public static List<Action> findSomeNonDocumentUploadingPendingActions(
			SQLiteDatabase db, String lastCNXId) {
		String sql = " select a.id,a.creation_time,a.classname,a.target_entity_id,a.entity_type,a.targetObject,a.details"
				+ " from action a "
				+ " where a.classname <> "
				+ DBUtils.quote(ActionAddEntityDocument.class.getName())
				+ " and a.classname <> "
				+ DBUtils.quote(ActionUpdateApk.class.getName())
				+ " and a.classname <> "
				+ DBUtils.quote(ActionInitDataStatus.class.getName())
				+ " and (a.sent_on_connection is null or a.sent_on_connection <> "
				+ DBUtils.quote(lastCNXId) + ")"
				+ " order by a.id asc"
				// at most 10 actions
				+ " limit 10 "
		;
		Cursor rs = db.rawQuery(sql, null);

		List<Action> res = null;
		{
			int nRows = rs.getCount();
			res = new ArrayList<Action>(nRows);
			// getCount sizes the list; each row is then reached with moveToPosition and converted.
			for (int i = 0; i < nRows; i++) {
				rs.moveToPosition(i);
				Action action = actionFromCursor(rs);
				res.add(action);
			}
		}
		rs.close();
		return res;
	}

	/**
	 * Concatenates four queries in fixed order: tasks, materials, location boxes, prepared
	 * inventories. Each part is ordered by id, but the combined list is not.
	 */
	public static List<Action> findAllDocumentUploadingPendingActions(
			SQLiteDatabase db, String lastCNXId) {
		List<Action> res = new ArrayList<Action>();
		res.addAll(findTaskDocumentUploadingPendingActions(db, lastCNXId));
		res.addAll(findMaterialDocumentUploadingPendingActions(db, lastCNXId));
		res.addAll(findLocationBoxDocumentUploadingPendingActions(db, lastCNXId));
		res.addAll(findPreparedInventoryDocumentUploadingPendingActions(db, lastCNXId));
		return res;
	}

	/**
	 * The join returns only actions whose target row still exists in preparedInventory, and skips
	 * rows already stamped with lastCNXId.
	 */
	private static List<Action> findPreparedInventoryDocumentUploadingPendingActions(
			SQLiteDatabase db, String lastCNXId) {
		String sql = " select a.id,a.creation_time,a.classname,a.target_entity_id,a.entity_type,a.targetObject,a.details"
				+ " from action AS a, preparedInventory AS pi "
				+ " where a.classname = "
				+ DBUtils.quote(ActionAddEntityDocument.class.getName())
				+ " and a.target_entity_id = pi.id"
				+ " and a.entity_type = "
				+ DBUtils.quote(EntityType.PREPAREDINVENTORY.getValue())
				+ " and (a.sent_on_connection is null or a.sent_on_connection <> "
				+ DBUtils.quote(lastCNXId) + ")"
				+ " order by a.id asc"
		;

		Cursor rs = db.rawQuery(sql, null);

		List<Action> res = null;
		{
			int nRows = rs.getCount();
			res = new ArrayList<Action>(nRows);
			for (int i = 0; i < nRows; i++) {
				rs.moveToPosition(i);
				Action action = actionFromCursor(rs);
				res.add(action);
			}
		}
		rs.close();
		return res;

	}

	/**
	 * Only uploads for task rows that exist and have server_known set to true; others wait until
	 * the task is known to the server.
	 */
	private static List<Action> findTaskDocumentUploadingPendingActions(
			SQLiteDatabase db, String lastCNXId) {
		String sql = " select a.id,a.creation_time,a.classname,a.target_entity_id,a.entity_type,a.targetObject,a.details"
				+ " from action a, task t "
				+ " where a.classname = "
				+ DBUtils.quote(ActionAddEntityDocument.class.getName())
				+ " and a.target_entity_id = t.id"
				+ " and a.entity_type = "
				+ DBUtils.quote(EntityType.TASK.getValue())
				+ " and t.server_known = " + DBUtils.bool(true)
				+ " and (a.sent_on_connection is null or a.sent_on_connection <> "
				+ DBUtils.quote(lastCNXId) + ")"
				+ " order by a.id asc"
		;

		Cursor rs = db.rawQuery(sql, null);

		List<Action> res = null;
		{
			int nRows = rs.getCount();
			res = new ArrayList<Action>(nRows);
			for (int i = 0; i < nRows; i++) {
				rs.moveToPosition(i);
				Action action = actionFromCursor(rs);
				res.add(action);
			}
		}
		rs.close();
		return res;
	}

	/**
	 * Same selection as for tasks, against the material table and its server_known flag.
	 */
	private static List<Action> findMaterialDocumentUploadingPendingActions(
			SQLiteDatabase db, String lastCNXId) {
		String sql = " select a.id,a.creation_time,a.classname,a.target_entity_id,a.entity_type,a.targetObject,a.details"
				+ " from action a, material m "
				+ " where a.classname = "
				+ DBUtils.quote(ActionAddEntityDocument.class.getName())
				+ " and a.target_entity_id = m.id"
				+ " and a.entity_type = "
				+ DBUtils.quote(EntityType.MATERIAL.getValue())
				+ " and m.server_known = " + DBUtils.bool(true)
				+ " and (a.sent_on_connection is null or a.sent_on_connection <> "
				+ DBUtils.quote(lastCNXId) + ")"
				+ " order by a.id asc"
		;

		Cursor rs = db.rawQuery(sql, null);

		List<Action> res = null;
		{
			int nRows = rs.getCount();
			res = new ArrayList<Action>(nRows);
			for (int i = 0; i < nRows; i++) {
				rs.moveToPosition(i);
				Action action = actionFromCursor(rs);
				res.add(action);
			}
		}
		rs.close();
		return res;
	}

	/**
	 * Same selection as for tasks, against the locationBox table and its server_known flag.
	 */
	private static List<Action> findLocationBoxDocumentUploadingPendingActions(
			SQLiteDatabase db, String lastCNXId) {
		String sql = " select a.id,a.creation_time,a.classname,a.target_entity_id,a.entity_type,a.targetObject,a.details"
				+ " from action a, locationBox m "
				+ " where a.classname = "
				+ DBUtils.quote(ActionAddEntityDocument.class.getName())
				+ " and a.target_entity_id = m.id"
				+ " and a.entity_type = "
				+ DBUtils.quote(EntityType.LOCATION_BOX.getValue())
				+ " and m.server_known = " + DBUtils.bool(true)
				+ " and (a.sent_on_connection is null or a.sent_on_connection <> "
				+ DBUtils.quote(lastCNXId) + ")"
				+ " order by a.id asc"
		;

		Cursor rs = db.rawQuery(sql, null);

		List<Action> res = null;
		{
			int nRows = rs.getCount();
			res = new ArrayList<Action>(nRows);
			for (int i = 0; i < nRows; i++) {
				rs.moveToPosition(i);
				Action action = actionFromCursor(rs);
				res.add(action);
			}
		}
		rs.close();
		return res;
	}
	
	/**
	 * All document uploads for one entity, regardless of sent_on_connection and with no ordering;
	 * entityType must be non-null because getValue is called on it.
	 */
	public static List<Action> findEntityDocumentUploadingPendingActions(
			SQLiteDatabase db, String entityId, EntityType entityType) {
		String sql = " select a.id,a.creation_time,a.classname,a.target_entity_id,a.entity_type,a.targetObject,a.details"
				+ " from action a "
				+ " where a.classname = "
				+ DBUtils.quote(ActionAddEntityDocument.class.getName())
				+ " and a.target_entity_id = "
				+ DBUtils.quote(entityId)
				+ " and a.entity_type = "
				+ DBUtils.quote(entityType.getValue())
		;

		Cursor rs = db.rawQuery(sql, null);

		List<Action> res = null;
		{
			int nRows = rs.getCount();
			res = new ArrayList<Action>(nRows);
			for (int i = 0; i < nRows; i++) {
				rs.moveToPosition(i);
				Action action = actionFromCursor(rs);
				res.add(action);
			}
		}
		rs.close();
		return res;
	}

	/**
	 * Rewrites targetObject on every action row for targetEntity.id, whatever its class, with the
	 * entity's current JSON; a JSON failure becomes a RuntimeException before the update.
	 */
	public static void updateActionTargetObjectFromTargetEntity(
			SQLiteDatabase db, CARLDTO targetEntity) {
		String targetObject = null;
		try {
			targetObject = JSONUtils.toTypedJSONObject(targetEntity).toString();
		} catch (JSONException ex) {
			throw new RuntimeException(ex);
		}
		String sql = "update action set targetObject = "
				+ DBUtils.quote(targetObject)
				+ " where target_entity_id = "
				+ DBUtils.quote(targetEntity.id);
		db.execSQL(sql);
	}

	public static Action getActionFromTargetEntity(SQLiteDatabase db,
			CARLDTO targetEntity) {
		return getActionFromTargetEntityId(db, targetEntity.id);
	}

	/**
	 * Returns the first matching row as SQLite yields it, or null; further actions on the same
	 * target are ignored.
	 */
	public static Action getActionFromTargetEntityId(SQLiteDatabase db,
			String targetEntityId) {
		String sql = "select id,creation_time,classname,target_entity_id,entity_type,targetObject,details"
				+ " from action where target_entity_id = "
				+ DBUtils.quote(targetEntityId);
		Cursor rs = db.rawQuery(sql, null);

		Action res = null;
		if (rs.getCount() > 0) {
			rs.moveToFirst();
			res = actionFromCursor(rs);
		}
		rs.close();
		return res;
	}

	/**
	 * Returns an open cursor that the caller must close. The left outer join keeps actions whose
	 * target row is missing, with null code and description. entity_type appears only under
	 * TARGET_ENTITY_TYPE, and the target's columns under TARGET_CODE and TARGET_DESCRIPTION.
	 */
	public static Cursor findAllPendingActions(SQLiteDatabase db,
			EntityType entityType) {
		String sql = " select a.id,a.creation_time,a.classname,a.target_entity_id,a.entity_type action_entityType,a.targetObject,a.details,";
		switch (entityType) {
		case PATTERN:
		case ITEM:
			sql += "t.code " + TARGET_CODE + ",t.description "
					+ TARGET_DESCRIPTION
					+ " from action a left outer join item t on a.target_entity_id = t.id";
			break;
		case MATERIAL:
			sql += "t.code " + TARGET_CODE + ",t.description "
					+ TARGET_DESCRIPTION
					+ " from action a left outer join material t on a.target_entity_id = t.id";
			break;
		case TASK:
			sql += "t.code " + TARGET_CODE + ",t.description "
					+ TARGET_DESCRIPTION
					+ " from action a left outer join task t on a.target_entity_id = t.id";
			break;
		case LOCATION_BOX:
			sql += "t.code " + TARGET_CODE + ",t.description "
					+ TARGET_DESCRIPTION
					+ " from action a left outer join locationBox t on a.target_entity_id = t.id";
			break;
		// Stock movements expose movementType_id under TARGET_CODE instead of a code column.
		case STOCKMOVEMENT:
			sql += "t.movementType_id " + TARGET_CODE + ",t.description "
					+ TARGET_DESCRIPTION
					+ " from action a left outer join stockMovement t on a.target_entity_id = t.id";
			break;
		case PREPAREDINVENTORY:
			sql += "t.code " + TARGET_CODE + ",t.description "
					+ TARGET_DESCRIPTION
					+ " from action a left outer join preparedInventory t on a.target_entity_id = t.id";
			break;
		default:
			break;
		}

		sql += " where a.entity_type=" + DBUtils.quote(entityType.getValue())
				+ " order by a.id asc";

		return db.rawQuery(sql, null);

	}

	/**
	 * Stamps the given actions with lastCNXId so the pending queries skip them on that connection.
	 * Ids 4, 7 and 9 give "where id in (4,7,9)"; a null or empty list returns early, so no empty
	 * "in ()" is built.
	 */
	public static void markSentActions(SQLiteDatabase db,
			List<Action> actionsSent, String lastCNXId) {
		if (actionsSent == null || actionsSent.isEmpty())
			return;
		StringBuilder builder = new StringBuilder("(");
		for (int i = 0; i < actionsSent.size(); i++) {
			if (i > 0)
				builder.append(",");
			Action action = actionsSent.get(i);
			builder.append(action.id);
		}
		builder.append(")");
		String idListStr = builder.toString();
		String sql = "update action set sent_on_connection = "
				+ DBUtils.quote(lastCNXId)
				+ " where id in " + idListStr;
		db.execSQL(sql);
	}

	/**
	 * A null action does nothing. Any exception from perform is caught and logged with the
	 * action's JSON indented by 2, or only with its class name if that conversion fails too. The
	 * row stays in the table.
	 */
	public static void performAction(SQLiteDatabase db, Context context,
			Action action) {
		if (action != null) {
			try {
				action.perform(db, context);
			} catch (Exception ex) {
				try {
					String str = JSONUtils.toJSONObject(action).toString(2);
					Log.e("CARLTouch", "Error occurred while performing action: "
							+ str, ex);
				} catch (JSONException jEX) {
					Log.e("CARLTouch", "Error occurred while performing (and also marshalling) action: "
							+action.getClass().getName(), ex);
				}
			}
		}
	}

	/**
	 * The id is parsed to a long, so only a number reaches the SQL; a null id is ignored, and a
	 * non-numeric id is logged without throwing.
	 */
	public static void deleteAction(SQLiteDatabase db, String actionId) {
		if (actionId != null) {
			try {
				long id = Long.parseLong(actionId);
				String sql = "delete from action where id = " + id;
				db.execSQL(sql);
			} catch (NumberFormatException ex) {
				// do not throw exception
				Log.e("CARLTouch", "Invalid action id to delete: " + actionId);
			}
		}
	}

	public static void deleteActionFromTargetEntityId(SQLiteDatabase db,
			String targetEntityId) {
		String sql = "delete from action where target_entity_id = "
				+ DBUtils.quote(targetEntityId);
		db.execSQL(sql);
	}

	/**
	 * Acknowledgement is cumulative: "12" deletes every row with id up to 12, APK and init status
	 * rows included, but keeps ActionAddEntityDocument rows. A null or non-numeric id deletes
	 * nothing.
	 */
	public static void acknowledgeAction(SQLiteDatabase db, Context context,
			String actionId) {
		if (actionId != null) {
			try {
				long id = Long.parseLong(actionId);

				String sql = "delete from action"
						+ " where classname <> "
						+ DBUtils.quote(ActionAddEntityDocument.class.getName())
						+ " and id <= " + id;
				db.execSQL(sql);
			} catch (NumberFormatException ex) {
				// do not throw exception
				Log.e("CARLTouch", "Invalid action id to acknowledge: "
						+ actionId);
			}
		}
	}

	/**
	 * Counts every row except ActionUpdateApk and ActionInitDataStatus, including document uploads
	 * and rows already marked sent; 0 if the query yields no row.
	 */
	public static int getNumberOfPendingActions(SQLiteDatabase db) {
		String sql = "select count (*)  FROM action where classname <> "
				+ DBUtils.quote(ActionUpdateApk.class.getName()) + " and classname <> "
				+ DBUtils.quote(ActionInitDataStatus.class.getName());
		Cursor cursor = db.rawQuery(sql, null);

		int res = 0;
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			res = cursor.getInt(0);
		}

		cursor.close();

		return res;
	}

}
