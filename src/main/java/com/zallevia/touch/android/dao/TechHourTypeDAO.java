/*
 * Stores and reads a technician's hour-type assignments in the techHourType table, each row
 * linking a technician id to an hour type id and carrying a default flag. Saving an assignment
 * first saves its attached HourType, if it has one, and uses the id that save returns. Reads build
 * their SQL with QueryBuilder and map rows through techHourTypeFromCursor. The filtering query
 * joins hourType as well, to return each assignment's code and description and to match search
 * keywords against them.
 */
package com.zallevia.touch.android.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallevia.touch.android.utils.IDGeneration;
import com.zallevia.touch.android.utils.database.DBUtils;
import com.zallevia.touch.android.utils.database.QueryBuilder;
import com.zallevia.touch.domain.HourType;
import com.zallevia.touch.domain.TechHourType;

import java.util.ArrayList;
import java.util.List;

import static com.zallevia.touch.android.utils.database.DBUtils.getBoolean;
import static com.zallevia.touch.android.utils.database.DBUtils.getLong;
import static java.lang.Boolean.TRUE;

public class TechHourTypeDAO {
	/**
	 * Assigns a fresh id when none is set and returns the row id. An existing row with that id is
	 * replaced.
	 */
	public static String insertOrReplaceTechHourType(SQLiteDatabase db, TechHourType techHourType) {
		if (techHourType.id == null) {
			techHourType.id = IDGeneration.getNextId();
		}

        // When an HourType object is attached, it is saved first and the id returned by that save
        // is stored in the row in place of the hourTypeId field. The field itself on the object is
        // not updated.
        HourType hourType = (HourType) techHourType.hourType;
        String hourTypeId = techHourType.hourTypeId;
        if (hourType != null) {
            hourTypeId = HourTypeDAO.insertOrReplaceHourType(db, hourType);
        }

		String query = "insert or replace into techHourType (id,version,default_HourType,hourType_id,technician_id) " + 
				"values (" + DBUtils.quote(techHourType.id) + "," + 
				techHourType.version + "," +
				DBUtils.bool(techHourType.defaultHourType) + "," +
				DBUtils.quote(hourTypeId) + "," +
				DBUtils.quote(techHourType.technicianId) + ")";

		db.execSQL(query);

		return techHourType.id;
	}

	public static void deleteItem(SQLiteDatabase db, String id) {
		String query = "delete from techHourType where id= " + DBUtils.quote(id);
		db.execSQL(query);
	}


	/**
	 * Returns null when no row has this id.
	 */
	public static TechHourType getTechHourType(SQLiteDatabase db, String techHourTypeId) {
		TechHourType result = null;
		QueryBuilder builder = new QueryBuilder().select(TechHourType.ALL_COLUMNS).from("techHourType");
		builder.addString(" WHERE ").addString("id").addString(" = ").addString(DBUtils.quote(techHourTypeId));
		String query = builder.toString();
		Cursor cursor = db.rawQuery(query, null);
		int nbRes = cursor.getCount();
		if (nbRes > 0) {
			cursor.moveToFirst();
			result = techHourTypeFromCursor(cursor);
		}
		cursor.close();
		return result;
	}


    public static List<TechHourType> findAll(SQLiteDatabase db) {
        List<TechHourType> result = new ArrayList<TechHourType>();
        QueryBuilder builder = new QueryBuilder().select(TechHourType.ALL_COLUMNS).from("techHourType");
        String query = builder.toString();
        Cursor cursor = db.rawQuery(query, null);
        int nbRes = cursor.getCount();
        for (int i = 0; i < nbRes; i++) {
            cursor.moveToPosition(i);
            result.add(techHourTypeFromCursor(cursor));
        }
        cursor.close();
        return result;
    }

    /**
     * Columns are found by name, so any query that selects TechHourType.ALL_COLUMNS can use this.
     * A default flag read as null becomes false.
     */
    private static TechHourType techHourTypeFromCursor(Cursor cursor) {
        TechHourType techHourType = new TechHourType();
        techHourType.id = cursor.getString(cursor.getColumnIndex("id"));
        techHourType.hourTypeId = cursor.getString(cursor.getColumnIndex("hourType_id"));
        techHourType.technicianId = cursor.getString(cursor.getColumnIndex("technician_id"));
        techHourType.defaultHourType = TRUE.equals(getBoolean(cursor, cursor.getColumnIndex("default_HourType")));
        techHourType.version = getLong(cursor, cursor.getColumnIndex("version"));
        return techHourType;
    }

	/**
	 * Goes through insert or replace, so a row that does not exist yet is created.
	 */
	public static void updateTechHourType(SQLiteDatabase db, TechHourType newTechHourType) {
		insertOrReplaceTechHourType(db, newTechHourType);
	}

    public static List<TechHourType> findTechHourTypeByTechnicianId(SQLiteDatabase db, String technicianId) {
        List<TechHourType> listTechHourTypes = new ArrayList<TechHourType>();
        QueryBuilder builder = new QueryBuilder().select(TechHourType.ALL_COLUMNS).from("techHourType");
        builder.where("technician_id", DBUtils.quote(technicianId));
        // Rows are sorted first on the default flag and then on id, with the direction for each
        // set by the boolean given to orderby.
        builder.orderby("default_HourType", true);
        builder.orderby("id", false);

        String query = builder.toString();
        Cursor cursor = db.rawQuery(query, null);
        int nbRes = cursor.getCount();
        for (int i = 0; i < nbRes; i++) {
            cursor.moveToPosition(i);
            listTechHourTypes.add(techHourTypeFromCursor(cursor));
        }
        cursor.close();
        return listTechHourTypes;
    }

    /**
     * Adds the hour type's code and description from the joined hourType row. Both are null when
     * no hourType row matches, because the join is a left join.
     */
    public static class TechHourTypeCompleted extends TechHourType {
        public String hourTypeCode;
        public String hourTypeDesc;
    }

    public static List<TechHourTypeCompleted> filterTechHourTypeByTechnicianId(SQLiteDatabase db, String technicianId, String searchKeywords) {
        List<TechHourTypeCompleted> listTechHourTypes = new ArrayList<TechHourTypeCompleted>();
        QueryBuilder builder = new QueryBuilder().select(new String[]{
                        "tht.id", "tht.hourType_id", "tht.technician_id", "tht.default_HourType", "tht.version",
                        "ht.code", "ht.description" });
        builder.from("techHourType AS tht LEFT JOIN hourType AS ht ON tht.hourType_id=ht.id");
        builder.where("technician_id", DBUtils.quote(technicianId));

        // A null or empty keyword string applies no text filter. Otherwise the code or description
        // must contain the keyword, which is wrapped in % on both sides. The brackets keep the OR
        // inside the condition that is joined to the technician filter by AND.
        if(searchKeywords!=null && !searchKeywords.isEmpty()) {
            builder.addAndOperation().openBracket();
            String likeExpr = "%"+QueryBuilder.escapeStringForLikePattern(searchKeywords)+"%";
            builder.like("ht.code", likeExpr);
            builder.addOrOperation();
            builder.like("ht.description", likeExpr);
            builder.closeBracket();
        }
        builder.orderby("tht.default_HourType", true);
        builder.orderby("tht.id", false);

        String query = builder.toString();
        Cursor cursor = db.rawQuery(query, null);
        int nbRes = cursor.getCount();
        for (int i = 0; i < nbRes; i++) {
            cursor.moveToPosition(i);
            // Fields are read by position, so indexes 0 to 6 must follow the order of the select
            // array above.
            TechHourTypeCompleted techHourType = new TechHourTypeCompleted();
            techHourType.id = cursor.getString(0);
            techHourType.hourTypeId = cursor.getString(1);
            techHourType.technicianId = cursor.getString(2);
            techHourType.defaultHourType = TRUE.equals(getBoolean(cursor, 3));
            techHourType.version = getLong(cursor, 4);
            techHourType.hourTypeCode = cursor.getString(5);
            techHourType.hourTypeDesc = cursor.getString(6);

            listTechHourTypes.add(techHourType);
        }
        cursor.close();
        return listTechHourTypes;
    }

}
