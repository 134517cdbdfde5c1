/*
 * Maps a technician-to-hour-type link onto the local SQLite table techHourType. The string
 * constants name its columns and build the create and drop statements. The insert, update and
 * delete callbacks hand the object to TechHourTypeDAO. cloneFromDTO turns a transfer object into
 * this persistable type, which Technician.getLines uses before stamping the technician id on each
 * copy.
 */
package com.zallevia.touch.domain;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zallevia.touch.android.dao.TechHourTypeDAO;
import com.zallevia.touch.dto.TechHourTypeDTO;

public class TechHourType extends TechHourTypeDTO implements CARLObject {
	
	public static final String TABLE_NAME = "techHourType";
	public static final String ID = "id";
	public static final String VERSION = "version";
	public static final String TECHNICIAN_ID = "technician_id";
	public static final String HOUR_TYPE_ID = "hourType_id";
	public static final String DEFAULT_HOUR_TYPE = "default_HourType";
	
	/**
	 * id is the sole primary key, so each link id can exist only once in the table.
	 */
	public static final String CREATE_TABLE_SQL =
			"CREATE TABLE " + TABLE_NAME + " ("
			+ ID + " TEXT NOT NULL PRIMARY KEY"
			+ ", " + VERSION + " INTEGER"
			+ ", " + DEFAULT_HOUR_TYPE + " TEXT"
			+ ", " + HOUR_TYPE_ID + " TEXT"
			+ ", " + TECHNICIAN_ID + " TEXT"
			+ ")";

	public static final String DROP_TABLE_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME;
		
	/**
	 * Same column order as CREATE_TABLE_SQL; a new column has to be added to both.
	 */
	public static final String[] ALL_COLUMNS = {
		ID,
		VERSION,
		DEFAULT_HOUR_TYPE,
		HOUR_TYPE_ID,
		TECHNICIAN_ID
		};
	
	public String technicianId;
	public String hourTypeId;

    
    
    @Override
	public void insert(SQLiteDatabase db, Context ctx) {
	    TechHourTypeDAO.insertOrReplaceTechHourType(db,this);
	}

	@Override
	public void update(SQLiteDatabase db, Context ctx) {
		TechHourTypeDAO.updateTechHourType(db, this);
	}

	@Override
	public void delete(SQLiteDatabase db, Context ctx) {
		TechHourTypeDAO.deleteItem(db, id);
	}

	/**
	 * Copies id, version, defaultHourType and hourType from the DTO into a new instance.
	 * technicianId is not set here, so the caller fills it in, as Technician.getLines does.
	 */
	public static TechHourType cloneFromDTO(TechHourTypeDTO dto) {
		TechHourType result = new TechHourType();
		result.id          = dto.id;
		result.version     = dto.version;
		result.defaultHourType = dto.defaultHourType;
		result.hourType    = dto.hourType;
		return result;
	}
	
	

}
