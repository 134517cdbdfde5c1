/*
 * Reads and writes rows of the charact table, mapping each row to a Charact through
 * charactFromCursor. The lookups by id or by code run a single-row select, close their cursor, and
 * return null when nothing matches. findCharacts instead hands back an open cursor for the caller
 * to iterate and close. Saving goes through insertOrReplaceCharact, which first reads any row
 * sharing the id or code so that row's idTouch is kept; a new idTouch is generated only when
 * neither the stored row nor the caller supplies one.
 */
package com.zallevia.touch.android.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallevia.touch.android.utils.IDGeneration;
import com.zallevia.touch.android.utils.database.DBUtils;
import com.zallevia.touch.android.utils.database.QueryBuilder;
import com.zallevia.touch.domain.Charact;

public class CharactDAO {
	public String idTouch;



	/**
	 * Reads only the current row, so the cursor must already be positioned on a row and must
	 * contain every column named here. The single-row selects in this class list all of them,
	 * while findCharacts returns whatever columns its caller asked for.
	 */
	public static Charact charactFromCursor(Cursor cursor) {
		Charact charact = new Charact();
		charact.id                = cursor.getString (cursor.getColumnIndex("id"));
		charact.idTouch           = cursor.getString (cursor.getColumnIndex("id_touch"));
		charact.version             = cursor.getLong (cursor.getColumnIndex("version"));
		charact.code                = cursor.getString (cursor.getColumnIndex("code"));
		charact.description         = cursor.getString (cursor.getColumnIndex("description"));
		charact.length              = cursor.getInt (cursor.getColumnIndex("length"));
		charact.minValue            = cursor.getDouble (cursor.getColumnIndex("min_value"));
		charact.maxValue            = cursor.getDouble (cursor.getColumnIndex("max_value"));
		charact.precision           = cursor.getInt (cursor.getColumnIndex("precision"));
		charact.scale               = cursor.getInt (cursor.getColumnIndex("scale"));
		charact.valueList           = cursor.getString (cursor.getColumnIndex("value_list"));
		charact.valueType           = cursor.getString (cursor.getColumnIndex("value_type"));
		charact.unit                = cursor.getString (cursor.getColumnIndex("unit"));
		return charact;
	}
 


	public static Cursor findCharacts(SQLiteDatabase readableDatabase, String[] tableColumns, String filter) {
		QueryBuilder builder =  new QueryBuilder().select(tableColumns).from("charact");
		// A null, empty or blank filter adds no where clause, so every charact is returned.
		// Otherwise the trimmed text is escaped for LIKE and wrapped in percent signs, so " ab "
		// becomes %ab% and matches anywhere in either the description or the code.
		String tokenFilter = filter == null ? "" : filter.trim();
		if (tokenFilter.length() > 0) {
			String stringToken = "%" + QueryBuilder.escapeStringForLikePattern(tokenFilter) + "%";
			builder
				.addString(" where ")
				.like("description", stringToken)
				.addOrOperation()
				.like("code", stringToken);
		}
		builder.orderby("code", false);
		String sql = builder.toString();
		// The cursor is returned open, and closing it is the caller's job.
		return readableDatabase.rawQuery(sql, null);
	}

	public static Charact getCharact(SQLiteDatabase readableDatabase, String id) {
	    Charact aCharact = null;
	    String sql = "select c.id,c.id_touch,c.version,c.code,c.description"
		        +",c.length"
		        +",c.min_value,c.max_value,c.precision,c.scale"
		        +",c.value_list,c.unit,c.value_type"
	        +" from charact c "
	        +" where c.id = "+ DBUtils.quote(id);
	    Cursor c = readableDatabase.rawQuery(sql, null);
	    // When no row matches, the result stays null; when several match, only the first one is
	    // mapped.
	    if (c.getCount()>0){
	    	c.moveToFirst();
	    	aCharact = charactFromCursor(c);
	    }
	    c.close();
	    return aCharact;

	}
	public static Charact getCharactByCode(SQLiteDatabase readableDatabase, String code) {
		Charact aCharact = null;
	    String sql = "select c.id,c.id_touch,c.version,c.code,c.description"
		        +",c.length"
		        +",c.min_value,c.max_value,c.precision,c.scale"
		        +",c.value_list,c.unit,c.value_type"
	        +" from charact c "
	        +" where c.code = "+ DBUtils.quote(code);
	    Cursor c = readableDatabase.rawQuery(sql, null);
	    if (c.getCount()>0){
	    	c.moveToFirst();
	    	aCharact = charactFromCursor(c);
	    }
	    c.close();
	    return aCharact;
	}

	public static String insertOrReplaceCharact(SQLiteDatabase writeableDatabase, Charact aCharact) {
		// returns aCharact itself, with the idTouch of any stored row sharing its id or code
		Charact stored = getCharactByIdOrCode(writeableDatabase, aCharact);
		// The caller's idTouch was overwritten only when a stored row matched, so a fresh id is
		// drawn only when both are missing. This way, re-saving an existing charact keeps its
		// idTouch.
		if (stored.idTouch == null) {
			stored.idTouch = IDGeneration.getNextId();
		}
		
		// insert or replace drops any row that conflicts on a key column before inserting, so the
		// row is written whole from aCharact. Numeric fields are concatenated unquoted, and text
		// fields go through DBUtils.quote.
		String insert = "insert or replace into charact ("
            +"id"
            +",version"
            +",id_touch"
        +",code"
        +",description"
        +",length"
        +",min_value"
        +",max_value"
        +",precision"
        +",scale"
        +",value_list"
        +",unit"
        +",value_type)"
			
			+" values ("
			+          DBUtils.quote(aCharact.id) 
            +","+ aCharact.version 
            +","+ DBUtils.quote(stored.idTouch) 
            +","+ DBUtils.quote(aCharact.code) 
            +","+ DBUtils.quote(aCharact.description) 
            +","+ aCharact.length 
            +","+ aCharact.minValue 
            +","+ aCharact.maxValue 
            +","+ aCharact.precision 
            +","+ aCharact.scale 
            +","+ DBUtils.quote(aCharact.valueList) 
        +","+ DBUtils.quote(aCharact.unit) 
        +","+ DBUtils.quote(aCharact.valueType) +")";
		writeableDatabase.execSQL(insert);
		return stored.idTouch;
	}

	
	private static Charact getCharactByIdOrCode(SQLiteDatabase writeableDatabase, Charact charact) {
		Charact ret = null;
	    String sql = "select c.id,c.id_touch,c.version,c.code"
	    		+",c.description,c.length"
	            +",c.min_value,c.max_value,c.precision,c.scale"
		        +",c.value_list,c.unit,c.value_type"
	        +" from charact c "
	        +" where c.id = "+ DBUtils.quote(charact.id)
	        + " or c.code = "+ DBUtils.quote(charact.code);
	    Cursor cursor = writeableDatabase.rawQuery(sql, null);
	    // Id and code are combined with or, so a row found by either one supplies its idTouch;
	    // when several rows match, the first one returned wins.
	    if (cursor.getCount()>0){
	    	cursor.moveToFirst();
	    	ret = charactFromCursor(cursor);
	    }
	    cursor.close();
	    if (ret != null) {
	    	charact.idTouch = ret.idTouch;
	    }
	    return charact;
	}

	public static void deleteCharact (SQLiteDatabase writeableDatabase, String id) {
		String sql = "delete from charact where id= "
				+ DBUtils.quote(id);
		writeableDatabase.execSQL(sql);
	}


}
