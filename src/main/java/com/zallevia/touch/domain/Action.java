/*
 * Defines a queued action as an SQLite row (the action table, its creation SQL, a column-adding
 * upgrade and a drop statement). The variadic constructor packs name/value pairs into a JSON
 * details object. record stores the action through ActionDAO, then tells SyncService that new
 * actions are waiting to be sent. Local execution through perform is refused unless a subclass
 * overrides it.
 */
package com.zallevia.touch.domain;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zallevia.touch.android.dao.ActionDAO;
import com.zallevia.touch.android.service.SyncService;
import com.zallevia.touch.dto.ActionDTO;
import com.zallevia.touch.dto.EntityType;

import org.json.JSONException;
import org.json.JSONObject;

public class Action extends ActionDTO {
	
	public static final String TABLE_NAME = "action";
	public static final String ID = "id";
	public static final String CLASSNAME = "classname";
	public static final String TARGET_ENTITY_ID = "target_entity_id";
	public static final String TARGET_OBJECT = "targetObject";
	public static final String DETAILS = "details";
	public static final String SENT_ON_CONNECTION = "sent_on_connection";
	public static final String CREATION_TIME= "creation_time";
	public static final String ENTITY_TYPE= "entity_type";
	
	public static final String CREATE_TABLE_SQL = "CREATE TABLE action (" +
			ID + " INTEGER PRIMARY KEY ASC, "
			+ CREATION_TIME + " INTEGER, "
			+ CLASSNAME + " TEXT, "
			+ TARGET_ENTITY_ID + " TEXT, "
			+ TARGET_OBJECT + " TEXT, "
			+ DETAILS + " TEXT, "
			+ SENT_ON_CONNECTION + " TEXT, "
			+ ENTITY_TYPE + " TEXT )";
	
	/**
	 * Adds creation_time to an action table that was created without that column.
	 */
	public static final String UPGRADE_TABLE_SQL_60_61_ADD_CREATION_TIME_COLUMN = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + CREATION_TIME + " INTEGER";
	
	public static final String DROP_TABLE_SQL= "DROP TABLE IF EXISTS " + TABLE_NAME;

	public String targetEntityId;
	public EntityType entityType;

	public Action() {
		super();
	}

	/**
	 * Arguments alternate name, value: Action("qty", 3, "unit", "kg") gives {"qty":3,"unit":"kg"}.
	 * With an odd count the last item is dropped, because the loop stops at length-2. A name that
	 * is not a String throws ClassCastException, and a JSONException is rethrown unchecked.
	 */
	public Action(Object... items) {
		super();
		JSONObject details = new JSONObject();
		try {
			for (int i = 0; i <= items.length-2; i+=2) {
			    String name = (String)items[i];
				Object object = items[i+1];
				details.put(name, object);
			}
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		this.details = details;
	}

	public void record(SQLiteDatabase db) {
		record(db, false);
	}
	
	/**
	 * The sync notice follows the insert, so by the time SyncService hears of new work the row is
	 * already there. isAMouvementStock is passed straight through to it.
	 */
	public void record(SQLiteDatabase db, boolean isAMouvementStock) {
		ActionDAO.insertAction(db, this);
		SyncService.notifyOfNewActionsToSend(isAMouvementStock);
	}

	public void perform(SQLiteDatabase db, Context context) {
		throw new UnsupportedOperationException("unsupported local action: " + getClass().getSimpleName());
	}
}
