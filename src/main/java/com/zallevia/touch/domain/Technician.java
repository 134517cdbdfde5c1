/*
 * Maps a technician onto the local SQLite table technician and forwards insert, update and delete
 * to TechnicianDAO. getLines turns the hour-type DTOs the technician carries into TechHourType
 * rows. Each row is tied back to this technician's id so it can be stored in its own table.
 */
package com.zallevia.touch.domain;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zallevia.touch.android.dao.TechnicianDAO;
import com.zallevia.touch.dto.TechHourTypeDTO;
import com.zallevia.touch.dto.TechnicianDTO;

import java.util.ArrayList;
import java.util.List;

public class Technician extends TechnicianDTO implements CARLObject {
	
	public static final String TABLE_NAME = "technician";
	public static final String ID = "id";
	public static final String VERSION = "version";
	public static final String DESCRIPTION = "description";
	public static final String CODE = "code";
	public static final String ACTOR_ID = "actor_id";
	
	/**
	 * id is the sole primary key, so each technician id occurs at most once.
	 */
	public static final String CREATE_TABLE_SQL =
			"CREATE TABLE " + TABLE_NAME + " ("
			+ ID + " TEXT NOT NULL PRIMARY KEY"
			+ ", " + VERSION + " INTEGER"
			+ ", " + DESCRIPTION + " TEXT"
			+ ", " + CODE + " TEXT"
			+ ", " + ACTOR_ID + " TEXT"
			+ ")";

	public static final String DROP_TABLE_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME;
		
	public static final String[] ALL_COLUMNS = {
		ID,
		VERSION,
		DESCRIPTION,
		CODE,
		ACTOR_ID
		};
	
	public String actorId;
	
	@Override
	public void insert(SQLiteDatabase db, Context ctx) {
		TechnicianDAO.insertOrReplaceTechnician(db, this);
	}

	@Override
	public void update(SQLiteDatabase db, Context ctx) {
		TechnicianDAO.updateTechnician(db, this);
	}

	@Override
	public void delete(SQLiteDatabase db, Context ctx) {
		TechnicianDAO.deleteItem(db, id);
	}

	/**
	 * Returns null, not an empty list, when hourTypes is null or empty, so callers must check for
	 * null. Otherwise each DTO is cloned and its technicianId set to this id. For example, three
	 * hour types yield three rows, each carrying this technician's id.
	 */
	public List<TechHourType> getLines() {
		List<TechHourType> rows = null;
		if (hourTypes != null && !hourTypes.isEmpty()) {
			rows = new ArrayList<TechHourType>(hourTypes.size());
			for (TechHourTypeDTO row : hourTypes) {
				TechHourType newRow = TechHourType.cloneFromDTO(row);
				newRow.technicianId = id;
				rows.add(newRow);
			}
		}
		return rows;
	}

}
