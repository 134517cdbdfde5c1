/*
 * Reads and writes rows of the SQLite equipment table as Equipment objects. Each lookup selects
 * the same set of columns, filters by id_touch, by type_name plus code, or by type_name plus id,
 * and hands the first row to equipmentFromCursor; it returns null when nothing matches.
 * insertOrReplaceEquipment first calls getEqpByIdOrCode to find a stored row with the same
 * type_name and code. A matching row keeps its id and idTouch, and the DTO's values are used only
 * when no such row exists. toIds resolves serialized sets of codes to idTouch values through
 * getEquipmentByCode. Deletes key on the id column, while coordinate updates key on id_touch.
 */
package com.zallevia.touch.android.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallevia.touch.android.utils.IDGeneration;
import com.zallevia.touch.android.utils.database.DBUtils;
import com.zallevia.touch.domain.Equipment;
import com.zallevia.touch.dto.EquipmentDTO;

import java.util.HashSet;
import java.util.Set;

/**
 * Holds only static methods and no state; every call works on the open SQLiteDatabase it is given.
 */
public class EquipmentDAO {

    /**
     * Maps the row the cursor currently points at, so the caller must move the cursor onto a row
     * first. Columns are looked up by name, so their order in a select does not matter, but every
     * column named here has to be present in the cursor.
     */
    public static Equipment equipmentFromCursor(final Cursor cursor) {
        Equipment equipment = new Equipment();
        equipment.id = cursor.getString(cursor.getColumnIndex("id"));
        equipment.idTouch = cursor.getString(cursor.getColumnIndex("id_touch"));
        equipment.version = cursor.getLong(cursor.getColumnIndex("version"));
        equipment.code = cursor.getString(cursor.getColumnIndex("code"));
        equipment.description = cursor.getString(cursor.getColumnIndex("description"));
        equipment.typeName = cursor.getString(cursor.getColumnIndex("type_name"));
        equipment.latitude = DBUtils.getDouble(cursor, cursor.getColumnIndex("latitude"));
        equipment.longitude = DBUtils.getDouble(cursor, cursor.getColumnIndex("longitude"));
        equipment.status = cursor.getString(cursor.getColumnIndex("status"));
        equipment.statusDesc = cursor.getString(cursor.getColumnIndex("statusDesc"));
        equipment.structure = cursor.getString(cursor.getColumnIndex("structure"));
        equipment.comment = cursor.getString(cursor.getColumnIndex("comment"));
        equipment.xtraTxt01 = cursor.getString(cursor.getColumnIndex("xtraTxt01"));
        equipment.xtraTxt02 = cursor.getString(cursor.getColumnIndex("xtraTxt02"));
        equipment.xtraTxt03 = cursor.getString(cursor.getColumnIndex("xtraTxt03"));
        equipment.xtraTxt04 = cursor.getString(cursor.getColumnIndex("xtraTxt04"));
        equipment.xtraTxt05 = cursor.getString(cursor.getColumnIndex("xtraTxt05"));
        equipment.xtraTxt06 = cursor.getString(cursor.getColumnIndex("xtraTxt06"));
        equipment.xtraTxt07 = cursor.getString(cursor.getColumnIndex("xtraTxt07"));
        equipment.xtraTxt08 = cursor.getString(cursor.getColumnIndex("xtraTxt08"));
        equipment.xtraTxt09 = cursor.getString(cursor.getColumnIndex("xtraTxt09"));
        equipment.xtraTxt10 = cursor.getString(cursor.getColumnIndex("xtraTxt10"));
        equipment.xtraDate01 = DBUtils.getLong(cursor, cursor.getColumnIndex("xtraDate01"));
        equipment.xtraDate02 = DBUtils.getLong(cursor, cursor.getColumnIndex("xtraDate02"));
        equipment.xtraDate03 = DBUtils.getLong(cursor, cursor.getColumnIndex("xtraDate03"));
        equipment.xtraNum01 = DBUtils.getDouble(cursor, cursor.getColumnIndex("xtraNum01"));
        equipment.xtraNum02 = DBUtils.getDouble(cursor, cursor.getColumnIndex("xtraNum02"));
        equipment.xtraNum03 = DBUtils.getDouble(cursor, cursor.getColumnIndex("xtraNum03"));
        // Boolean.TRUE.equals turns a null from DBUtils.getBoolean into false, as it does false
        // itself, so the field is true only when the helper returns TRUE.
        equipment.xtraBool01 = Boolean.TRUE
                .equals(DBUtils.getBoolean(cursor, cursor.getColumnIndex("xtraBool01")));
        equipment.xtraBool02 = Boolean.TRUE
                .equals(DBUtils.getBoolean(cursor, cursor.getColumnIndex("xtraBool02")));
        equipment.xtraBool03 = Boolean.TRUE
                .equals(DBUtils.getBoolean(cursor, cursor.getColumnIndex("xtraBool03")));
        equipment.siteId = cursor.getString(cursor.getColumnIndex("siteId"));
        return equipment;
    }

    /**
     * @return idTouch
     */
    public static String insertOrReplaceEquipment(SQLiteDatabase db, EquipmentDTO eqp) {
        // Yields the stored row when one has the same type_name and code, otherwise a new
        // Equipment filled from the DTO with no idTouch. When a stored row is found, the statement
        // below writes that row's values back, not the DTO's.
        Equipment equipment = getEqpByIdOrCode(db, eqp);

        // Only entities built from the DTO reach this point without an idTouch, so new equipment
        // gets a freshly generated one and stored equipment keeps its own.
        if (equipment.idTouch == null) {
            equipment.idTouch = IDGeneration.getNextId();
        }
        // When the DTO carries no id, the id falls back to the idTouch, so both columns get a
        // value. For example, a new DTO with a null id ends up with id and idTouch equal to the
        // same generated value.
        if (equipment.id == null) {
            equipment.id = equipment.idTouch;
        }
        String sql = "insert or ";
        // createOnly selects SQLite's "insert or ignore", which silently skips the row on a
        // constraint conflict. Otherwise "insert or replace" deletes the conflicting row and
        // inserts this one.
        if(eqp.createOnly) {
            sql += " ignore ";
        } else {
            sql += " replace ";
        }
        // The column list and the values list must stay in the same order. Text fields go through
        // DBUtils.quote and booleans through DBUtils.bool. Numeric fields are appended with plain
        // string concatenation, so a boxed value holding null is written as the word null, which
        // SQLite reads as NULL.
        sql += " into equipment " //
                + "(id,"
                + "version,"
                + "code,"
                + "description,"
                + "latitude,"
                + "longitude,"
                + "type_name,"
                + "id_touch,"
                + "status,"
                + "statusDesc,"
                + "structure,"
                + "xtraTxt01,"
                + "xtraTxt02,"
                + "xtraTxt03,"
                + "xtraTxt04,"
                + "xtraTxt05,"
                + "xtraTxt06,"
                + "xtraTxt07,"
                + "xtraTxt08,"
                + "xtraTxt09,"
                + "xtraTxt10,"
                + "xtraDate01,"
                + "xtraDate02,"
                + "xtraDate03,"
                + "xtraNum01,"
                + "xtraNum02,"
                + "xtraNum03,"
                + "xtraBool01,"
                + "xtraBool02,"
                + "xtraBool03," //
                + "comment,"
                + "siteId)" //
                + " values ("
                + DBUtils.quote(equipment.id) //
                + "," + equipment.version //
                + "," + DBUtils.quote(equipment.code) //
                + "," + DBUtils.quote(equipment.description) //
                + "," + equipment.latitude //
                + "," + equipment.longitude //
                + "," + DBUtils.quote(equipment.typeName) //
                + "," + DBUtils.quote(equipment.idTouch) //
                + "," + DBUtils.quote(equipment.status) //
                + "," + DBUtils.quote(equipment.statusDesc) //
                + "," + DBUtils.quote(equipment.structure) //
                + "," + DBUtils.quote(equipment.xtraTxt01) //
                + "," + DBUtils.quote(equipment.xtraTxt02) //
                + "," + DBUtils.quote(equipment.xtraTxt03) //
                + "," + DBUtils.quote(equipment.xtraTxt04) //
                + "," + DBUtils.quote(equipment.xtraTxt05) //
                + "," + DBUtils.quote(equipment.xtraTxt06) //
                + "," + DBUtils.quote(equipment.xtraTxt07) //
                + "," + DBUtils.quote(equipment.xtraTxt08) //
                + "," + DBUtils.quote(equipment.xtraTxt09) //
                + "," + DBUtils.quote(equipment.xtraTxt10) //
                + "," + equipment.xtraDate01 //
                + "," + equipment.xtraDate02 //
                + "," + equipment.xtraDate03 //
                + "," + equipment.xtraNum01 //
                + "," + equipment.xtraNum02 //
                + "," + equipment.xtraNum03 //
                + "," + DBUtils.bool(equipment.xtraBool01) //
                + "," + DBUtils.bool(equipment.xtraBool02) //
                + "," + DBUtils.bool(equipment.xtraBool03) //
                + "," + DBUtils.quote(equipment.comment)  //
                + "," + DBUtils.quote(equipment.siteId) //
                + ");";

        db.execSQL(sql);
        // Returns the idTouch that was computed whether the row was inserted, replaced or, with
        // createOnly, ignored.
        return equipment.idTouch;
    }

    /**
     * The match uses only type_name and code; the DTO's id plays no part in finding a stored row.
     */
    private static Equipment getEqpByIdOrCode(SQLiteDatabase db, EquipmentDTO eqp) {

        String sql = "select e.id,"
                + "e.id_touch,"
                + "e.version,"
                + "e.type_name,"
                + "e.code,"
                + "e.description,"
                + "e.latitude,"
                + "e.longitude,"
                + "e.status,"
                + "e.statusDesc,"
                + "e.structure,"
                + "e.xtraTxt01,"
                + "e.xtraTxt02,"
                + "e.xtraTxt03,"
                + "e.xtraTxt04,"
                + "e.xtraTxt05,"
                + "e.xtraTxt06,"
                + "e.xtraTxt07,"
                + "e.xtraTxt08,"
                + "e.xtraTxt09,"
                + "e.xtraTxt10,"
                + "e.xtraNum01,"
                + "e.xtraNum02,"
                + "e.xtraNum03,"
                + "e.xtraDate01,"
                + "e.xtraDate02,"
                + "e.xtraDate03,"
                + "e.xtraBool01,"
                + "e.xtraBool02,"
                + "e.xtraBool03,"
                + "e.comment,"
                + "e.siteId" ;

        sql+= " from equipment e ";
        sql+= " where e.type_name = " + DBUtils.quote(eqp.typeName);
        sql += " and e.code = " + DBUtils.quote(eqp.code);

        Cursor cursor = db.rawQuery(sql, null);

        Equipment externalEntity = null;
        // When several rows share type_name and code, only the first one the cursor returns is
        // used.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            externalEntity = equipmentFromCursor(cursor);
        }
        cursor.close();

        // The fallback copies the DTO field by field but leaves idTouch unset, which lets the
        // caller generate one. siteId comes from the DTO's nested site object and is null when
        // there is no site.
        if (externalEntity == null) {
            externalEntity = new Equipment();
            externalEntity.id = eqp.id;
            externalEntity.version = eqp.version;
            externalEntity.code = eqp.code;
            externalEntity.description = eqp.description;
            externalEntity.latitude = eqp.latitude;
            externalEntity.longitude = eqp.longitude;
            externalEntity.typeName = eqp.typeName;
            externalEntity.status = eqp.status;
            externalEntity.statusDesc = eqp.statusDesc;
            externalEntity.structure = eqp.structure;
            externalEntity.xtraTxt01 = eqp.xtraTxt01;
            externalEntity.xtraTxt02 = eqp.xtraTxt02;
            externalEntity.xtraTxt03 = eqp.xtraTxt03;
            externalEntity.xtraTxt04 = eqp.xtraTxt04;
            externalEntity.xtraTxt05 = eqp.xtraTxt05;
            externalEntity.xtraTxt06 = eqp.xtraTxt06;
            externalEntity.xtraTxt07 = eqp.xtraTxt07;
            externalEntity.xtraTxt08 = eqp.xtraTxt08;
            externalEntity.xtraTxt09 = eqp.xtraTxt09;
            externalEntity.xtraTxt10 = eqp.xtraTxt10;
            externalEntity.xtraDate01 = eqp.xtraDate01;
            externalEntity.xtraDate02 = eqp.xtraDate02;
            externalEntity.xtraDate03 = eqp.xtraDate03;
            externalEntity.xtraNum01 = eqp.xtraNum01;
            externalEntity.xtraNum02 = eqp.xtraNum02;
            externalEntity.xtraNum03 = eqp.xtraNum03;
            externalEntity.xtraBool01 = eqp.xtraBool01;
            externalEntity.xtraBool02 = eqp.xtraBool02;
            externalEntity.xtraBool03 = eqp.xtraBool03;
            externalEntity.comment = eqp.comment;
            externalEntity.siteId =(eqp.site != null) ? eqp.site.id : null;
        }
        return externalEntity;
    }

    /**
     * Despite the parameter name, this filters on id_touch, not id, so it returns the same row as
     * getEquipmentByIdTouch. It gives null when no row matches.
     */
    public static Equipment getEquipment(SQLiteDatabase db, String equipmentId) {

        String sql = "select e.id,"
                + "e.id_touch,"
                + "e.version,"
                + "e.code,"
                + "e.description,"
                + "e.type_name,"
                + "e.latitude,"
                + "e.longitude,"
                + "e.status,"
                + "e.statusDesc,"
                + "e.structure,"
                + "e.xtraTxt01,"
                + "e.xtraTxt02,"
                + "e.xtraTxt03,"
                + "e.xtraTxt04,"
                + "e.xtraTxt05,"
                + "e.xtraTxt06,"
                + "e.xtraTxt07,"
                + "e.xtraTxt08,"
                + "e.xtraTxt09,"
                + "e.xtraTxt10,"
                + "e.xtraNum01,"
                + "e.xtraNum02,"
                + "e.xtraNum03,"
                + "e.xtraDate01,"
                + "e.xtraDate02,"
                + "e.xtraDate03,"
                + "e.xtraBool01,"
                + "e.xtraBool02,"
                + "e.xtraBool03,"
                + "e.comment,"
                + "e.siteId";

        sql += " from equipment e ";
        sql += " where e.id_touch = " + DBUtils.quote(equipmentId);

        Cursor cursor = db.rawQuery(sql, null);

        Equipment equipment = null;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            equipment = equipmentFromCursor(cursor);
        }
        cursor.close();
        return equipment;
    }

    /**
     * Handles two cases. A String wrapped in DBUtils.SERIAL_OPEN_BRACKET and
     * DBUtils.SERIAL_CLOSE_BRACKET is parsed into codes, and each code is looked up within
     * equipmentType. Anything else goes straight to DBUtils.toSetOfString, and its values are
     * returned without any lookup.
     */
    public static Set<String> toIds(SQLiteDatabase db, Object data, String equipmentType) {
        Set<String> result = null;
        if (data != null && data instanceof String && ((String) data).startsWith(DBUtils.SERIAL_OPEN_BRACKET)
                && ((String) data).endsWith(DBUtils.SERIAL_CLOSE_BRACKET)) {
            Set<String> setCodes = DBUtils.toSetOfString(data);
            // Returns null rather than an empty set when the bracketed string yields no codes.
            if (setCodes != null && setCodes.size() > 0) {
                result = new HashSet<>();
                // Codes with no matching equipment are dropped, and the HashSet merges repeats.
                // For example, three codes of which two exist give a set of two idTouch values.
                for (String code : setCodes) {
                    Equipment equipement = getEquipmentByCode(db, code, equipmentType);
                    if (equipement != null) {
                        result.add(equipement.idTouch);
                    }
                }

            }
        } else {
            result = DBUtils.toSetOfString(data);
        }

        return result;
    }

    /**
     * Matches on both type_name and code and takes the first row, so the same code under another
     * type is not found. Returns null when there is no match.
     */
    public static Equipment getEquipmentByCode(SQLiteDatabase db, String code, String typeName) {

        String sql = "select e.id,"
                + "e.id_touch,"
                + "e.version,"
                + "e.code,"
                + "e.description,"
                + "e.type_name,"
                + "e.latitude,"
                + "e.longitude,"
                + "e.status,"
                + "e.statusDesc,"
                + "e.structure,"
                + "e.xtraTxt01,"
                + "e.xtraTxt02,"
                + "e.xtraTxt03,"
                + "e.xtraTxt04,"
                + "e.xtraTxt05,"
                + "e.xtraTxt06,"
                + "e.xtraTxt07,"
                + "e.xtraTxt08,"
                + "e.xtraTxt09,"
                + "e.xtraTxt10,"
                + "e.xtraNum01,"
                + "e.xtraNum02,"
                + "e.xtraNum03,"
                + "e.xtraDate01,"
                + "e.xtraDate02,"
                + "e.xtraDate03,"
                + "e.xtraBool01,"
                + "e.xtraBool02,"
                + "e.xtraBool03,"
                + "e.comment,"
                + "e.siteId";

        sql += " from equipment e ";
        sql += " where e.type_name = " + DBUtils.quote(typeName);
        sql += " and e.code = " + DBUtils.quote(code);

        Cursor cursor = db.rawQuery(sql, null);
        Equipment equipment = null;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            equipment = equipmentFromCursor(cursor);
        }
        cursor.close();
        return equipment;

    }

    /**
     * Filters on the id column, not id_touch, together with type_name. Returns the first matching
     * row, or null when none matches.
     */
    public static Equipment getEquipmentByCSId(SQLiteDatabase db, String csId, String typeName) {

        String sql = "select e.id,"
                + "e.id_touch,"
                + "e.version,"
                + "e.code,"
                + "e.description,"
                + "e.type_name,"
                + "e.latitude,"
                + "e.longitude,"
                + "e.status,"
                + "e.statusDesc,"
                + "e.structure,"
                + "e.xtraTxt01,"
                + "e.xtraTxt02,"
                + "e.xtraTxt03,"
                + "e.xtraTxt04,"
                + "e.xtraTxt05,"
                + "e.xtraTxt06,"
                + "e.xtraTxt07,"
                + "e.xtraTxt08,"
                + "e.xtraTxt09,"
                + "e.xtraTxt10,"
                + "e.xtraNum01,"
                + "e.xtraNum02,"
                + "e.xtraNum03,"
                + "e.xtraDate01,"
                + "e.xtraDate02,"
                + "e.xtraDate03,"
                + "e.xtraBool01,"
                + "e.xtraBool02,"
                + "e.xtraBool03,"
                + "e.comment,"
                + "e.siteId";

        sql += " from equipment e ";
        sql += " where e.type_name = " + DBUtils.quote(typeName);
        sql += " and e.id = " + DBUtils.quote(csId);

        Cursor cursor = db.rawQuery(sql, null);
        Equipment equipment = null;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            equipment = equipmentFromCursor(cursor);
        }
        cursor.close();

        return equipment;
    }

    /**
     * Looks up by the locally generated id_touch value and returns null when no row has it.
     */
    public static Equipment getEquipmentByIdTouch(SQLiteDatabase db, String idTouch) {


        String sql = "select e.id,"
                + "e.id_touch,"
                + "e.version,"
                + "e.code,"
                + "e.description,"
                + "e.type_name,"
                + "e.latitude,"
                + "e.longitude,"
                + "e.status,"
                + "e.statusDesc,"
                + "e.structure,"
                + "e.xtraTxt01,"
                + "e.xtraTxt02,"
                + "e.xtraTxt03,"
                + "e.xtraTxt04,"
                + "e.xtraTxt05,"
                + "e.xtraTxt06,"
                + "e.xtraTxt07,"
                + "e.xtraTxt08,"
                + "e.xtraTxt09,"
                + "e.xtraTxt10,"
                + "e.xtraNum01,"
                + "e.xtraNum02,"
                + "e.xtraNum03,"
                + "e.xtraDate01,"
                + "e.xtraDate02,"
                + "e.xtraDate03,"
                + "e.xtraBool01,"
                + "e.xtraBool02,"
                + "e.xtraBool03,"
                + "e.comment,"
                + "e.siteId";

        sql += " from equipment e ";
        sql += " where e.id_touch = " + DBUtils.quote(idTouch);

        Cursor cursor = db.rawQuery(sql, null);
        Equipment equipment = null;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            equipment = equipmentFromCursor(cursor);
        }
        cursor.close();

        return equipment;
    }

    /**
     * Deletes by the id column, so callers holding only an idTouch must resolve the id first. A
     * missing id deletes nothing.
     */
    public static void deleteEquipment(SQLiteDatabase db, String id) {

        String sql = "delete from equipment where id = " + DBUtils.quote(id);
        db.execSQL(sql);
    }

    /**
     * Sets the coordinates on the passed object before writing, so the object changes even when no
     * row has its idTouch. Null coordinates are appended as the word null and stored as NULL.
     */
    public static void updateEquipmentCoordinates(SQLiteDatabase db, Equipment equipment, Double latitude, Double longitude) {
        equipment.latitude = latitude;
        equipment.longitude = longitude;

        String sql = "update equipment set latitude = " + latitude + ", longitude = " + longitude
                + " where id_touch = " + DBUtils.quote(equipment.idTouch);
        db.execSQL(sql);
    }
}
