/*
 * Shared column names, plus the column part of a CREATE TABLE statement, for equipment-style
 * tables. Equipment wraps TABLE_EQPT_FIELD_TYPE in its own CREATE TABLE. Because these are
 * interface constants, they are implicitly public static final, and implementing classes refer to
 * them without qualification.
 */
package com.zallevia.touch.domain;

/**
 * Balise des informations principales de l'entité Equipment
 */
public interface EquipmentGeneric {
    /**
     * id_touch is the local primary key. id holds the server id and may be null or repeated.
     */
    String ID_TOUCH = "id_touch";
    String ID = "id";
    String VERSION = "version";
    String TYPE_NAME_FIELD = "type_name";
    String CODE = "code";
    String DESCRIPTION = "description";
    String LATITUDE = "latitude";
    String LONGITUDE = "longitude";
    String STATUS = "status";
    String STATUS_DESC = "statusDesc";
    String STRUCTURE = "structure";
    String COMMENT = "comment";

    // Extra attributes
    String XTRA_TXT_01 = "xtraTxt01";
    /**
     * The spare slots are ten text, three numeric, three boolean and three date fields. In the
     * fragment, booleans and dates are INTEGER columns, and numerics are NUMBER, which SQLite
     * gives NUMERIC affinity.
     */
    String XTRA_TXT_02 = "xtraTxt02";
    String XTRA_TXT_03 = "xtraTxt03";
    String XTRA_TXT_04 = "xtraTxt04";
    String XTRA_TXT_05 = "xtraTxt05";
    String XTRA_TXT_06 = "xtraTxt06";
    String XTRA_TXT_07 = "xtraTxt07";
    String XTRA_TXT_08 = "xtraTxt08";
    String XTRA_TXT_09 = "xtraTxt09";
    String XTRA_TXT_10 = "xtraTxt10";
    String XTRA_NUM_01 = "xtraNum01";
    String XTRA_NUM_02 = "xtraNum02";
    String XTRA_NUM_03 = "xtraNum03";
    String XTRA_BOOL_01 = "xtraBool01";
    String XTRA_BOOL_02 = "xtraBool02";
    String XTRA_BOOL_03 = "xtraBool03";
    String XTRA_DATE_01 = "xtraDate01";
    String XTRA_DATE_02 = "xtraDate02";
    String XTRA_DATE_03 = "xtraDate03";
    /**
     * siteId is the last column in the fragment and has no trailing comma, so the outer statement
     * can close it with ")". A column added after it needs a comma added before it. The fragment
     * has no opening parenthesis of its own.
     */
    String SITE_ID = "siteId";

    // CONSTANT PARTIEL DE LA CREATION DE LA TABLE ( Si le champs est redefini dans la class qui l'implémente il ecrase le champs d'ici )
    String TABLE_EQPT_FIELD_TYPE = ID_TOUCH + " TEXT NOT NULL PRIMARY KEY, " //
            + ID + " TEXT, " //
            + VERSION + " INTEGER, " //
            + TYPE_NAME_FIELD + " TEXT, " //
            +  CODE + " TEXT, "
            +  DESCRIPTION + " TEXT, "
            +  LATITUDE + " NUMBER, "
            +  LONGITUDE + " NUMBER, "
            +  STATUS + " TEXT, "
            +  STATUS_DESC + " TEXT, "
            +  STRUCTURE + " TEXT, "
            // Extra attributes
            +  XTRA_TXT_01 + " TEXT, "
            +  XTRA_TXT_02 + " TEXT, "
            +  XTRA_TXT_03 + " TEXT, "
            +  XTRA_TXT_04 + " TEXT, "
            +  XTRA_TXT_05 + " TEXT, "
            +  XTRA_TXT_06 + " TEXT, "
            +  XTRA_TXT_07 + " TEXT, "
            +  XTRA_TXT_08 + " TEXT, "
            +  XTRA_TXT_09 + " TEXT, "
            +  XTRA_TXT_10 + " TEXT, "
            +  XTRA_NUM_01 + " NUMBER, "
            +  XTRA_NUM_02 + " NUMBER, "
            +  XTRA_NUM_03 + " NUMBER, "
            +  XTRA_BOOL_01 + " INTEGER, "
            +  XTRA_BOOL_02 + " INTEGER, "
            +  XTRA_BOOL_03 + " INTEGER, "
            +  XTRA_DATE_01 + " INTEGER, "
            +  XTRA_DATE_02 + " INTEGER, "
            +  XTRA_DATE_03 + " INTEGER, "
            +  COMMENT + " TEXT, "
            +  SITE_ID + " TEXT ";
}
