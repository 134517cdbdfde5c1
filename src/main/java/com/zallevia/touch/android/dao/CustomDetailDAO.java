/*
 * Stores and queries customDetail rows, each describing one configurable attribute of an entity
 * type: its label, conditions for display, mandatory, update and duplicate, its value list and its
 * ordering. Queries are built as SQL text, and their rows are mapped by customDetailFromCursor,
 * which reads thirteen columns by name, so every select list feeding it carries all of them.
 * Lookups by attribute name or ordering return the first match or null, and the list queries sort
 * by ascending ordering. Rows named BLOCK mark block boundaries, which
 * findCustomsFromBlockToDisplay uses to cut out one block.
 */
package com.zallevia.touch.android.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallevia.touch.android.utils.IDGeneration;
import com.zallevia.touch.android.utils.database.DBUtils;
import com.zallevia.touch.domain.CustomDetail;
import com.zallevia.touch.dto.CustomDetailDTO;
import com.zallevia.touch.dto.EntityType;

import java.util.ArrayList;
import java.util.List;

public class CustomDetailDAO {

    public static CustomDetail customDetailFromCursor(Cursor c) {
        CustomDetail custom = new CustomDetail();
        custom.id = c.getString(c.getColumnIndex("id"));
        custom.version = c.getLong(c.getColumnIndex("version"));
        custom.description = c.getString(c.getColumnIndex("description"));
        custom.attribute = c.getString(c.getColumnIndex("attribute_name"));
        // Condition columns hold the text that insertOrReplaceCustomDetail writes through
        // DBUtils.enumValue, mapped back by Condition.getCondition.
        custom.displayed = CustomDetailDTO.Condition.getCondition(c.getString(c.getColumnIndex("displayed")));
        custom.mandatory = CustomDetailDTO.Condition.getCondition(c.getString(c.getColumnIndex("mandatory")));
        custom.updated = CustomDetailDTO.Condition.getCondition(c.getString(c.getColumnIndex("updated")));
        custom.valueList = c.getString(c.getColumnIndex("value_list"));
        custom.ordering = c.getInt(c.getColumnIndex("ordering"));
        // Comparing with Boolean.TRUE turns a null result into false, so synthesisBlock is never
        // left unset.
        custom.synthesisBlock = Boolean.TRUE.equals(DBUtils.getBoolean(c, c.getColumnIndex("synthesisBlock")));
        custom.synthesisDesc = c.getString(c.getColumnIndex("synthesisDesc"));
        custom.entityType = EntityType.getEntityType(c.getString(c.getColumnIndex("entityType")));
        custom.duplicate = CustomDetailDTO.Condition.getCondition(c.getString(c.getColumnIndex("duplicate")));
        return custom;
    }

    public static String getCustomDetailDescription(SQLiteDatabase database, String attributeName, EntityType entityType) {
        // Returns an empty string, not null, when no row matches.
        String label = "";
        StringBuilder selectString = new StringBuilder();
        selectString.append("SELECT description FROM customDetail WHERE ");
        selectString.append("attribute_name = ").append(DBUtils.quote(attributeName));
        // A null entityType throws NullPointerException here, as getValue is called on it; the
        // same holds for every lookup in this class.
        selectString.append(" AND entityType = ").append(DBUtils.quote(entityType.getValue()));
        Cursor c = database.rawQuery(selectString.toString(), null);
        // moveToFirst returns false on an empty result, so it both checks for a row and positions
        // the cursor on it.
        if (c.moveToFirst()) {
            // if we found the content
            label = c.getString(0);
        }
        c.close();
        return label;
    }

    public static CustomDetail getCustom(SQLiteDatabase database, String attributeName, EntityType entityType) {
        CustomDetail custom = null;
        String selectString = "select c.id,c.version,c.description,c.attribute_name,c.mandatory,c.displayed,c.updated,c.value_list,c.ordering,c.synthesisBlock,c.entityType,c.duplicate,c.synthesisDesc from customDetail c  where c.attribute_name = "
                + DBUtils.quote(attributeName) + " and c.entityType = " + DBUtils.quote(entityType.getValue());
        Cursor c = database.rawQuery(selectString, null);
        if (c.moveToFirst()) {
            // if we found the content
            custom = customDetailFromCursor(c);
        } // else we return null
        c.close();
        return custom;
    }

    public static CustomDetail getCustomByOrder(SQLiteDatabase database, int order, EntityType entityType) {
        CustomDetail custom = null;
        String selectString = "select c.id,c.version,c.description,c.attribute_name,c.mandatory,c.displayed,c.updated,c.value_list,c.ordering,c.synthesisBlock,c.entityType,c.duplicate,c.synthesisDesc from customDetail c  where c.ordering = "
                + order + " and c.entityType = " + DBUtils.quote(entityType.getValue());
        Cursor c = database.rawQuery(selectString, null);
        if (c.moveToFirst()) {
            // if we found the content
            custom = customDetailFromCursor(c);
        } // else we return null
        c.close();
        return custom;
    }

    public static List<CustomDetail> findCustomsToDisplay(SQLiteDatabase database, EntityType entityType) {
        String query = "select id,version,description,attribute_name,mandatory,displayed,updated,value_list,ordering,synthesisBlock,entityType,duplicate,synthesisDesc from customDetail where entityType = "
                + DBUtils.quote(entityType.getValue()) + " order by ordering asc";
        Cursor c = database.rawQuery(query, null);
        List<CustomDetail> listCustoms = new ArrayList<CustomDetail>();
        // A fresh cursor sits before the first row, so moveToNext visits every row starting from
        // the first.
        while (c.moveToNext()) {
            CustomDetail custom = customDetailFromCursor(c);
            listCustoms.add(custom);
        }
        c.close();
        return listCustoms;
    }

    public static List<CustomDetail> findCustomsFromBlockToDisplay(SQLiteDatabase database, int blocOrdering, EntityType entityType,
            String originOfTask) {
        // Builds the IN list of accepted displayed values: TRUE always, plus ORIGIN_MR for origin
        // customer or ORIGIN_WO for origin supervisor; any other origin, null included, keeps only
        // TRUE.
        String displayedValue = " ( " + DBUtils.quote(CustomDetailDTO.Condition.TRUE.value) + " ";
        // the origin of the task adds its own display condition
        if ("customer".equals(originOfTask)) {
            displayedValue += ", " + DBUtils.quote(CustomDetailDTO.Condition.ORIGIN_MR.value);
        } else if ("supervisor".equals(originOfTask)) {
            displayedValue += ", " + DBUtils.quote(CustomDetailDTO.Condition.ORIGIN_WO.value);
        }
        displayedValue += " ) ";
        // Selects the code and description rows of this entity type only when no displayed,
        // non-synthesis BLOCK row has an ordering below blocOrdering, so they join only the first
        // displayed block.
        String subRequest = "\tselect c4.id from customDetail c4 " + " where " + "(c4.attribute_name IN ("
                + DBUtils.quote("code") + ", " + DBUtils.quote("description")
                + ")) and (( select count(id) from customDetail c5  where c5.ordering < " + blocOrdering + " and c5.entityType = "
                + DBUtils.quote(entityType.getValue()) + " and c5.attribute_name = 'BLOCK' and c5.synthesisBlock = 0 "
                + "and c5.displayed in " + displayedValue + ") = 0) and c4.entityType = " + DBUtils.quote(entityType.getValue());
        // Takes rows with ordering from blocOrdering up to, but not including, the next displayed
        // BLOCK after it. With no later block, 9999999999 acts as an open upper bound. With
        // displayed BLOCK rows at 10 and 20 and blocOrdering 10, rows 10 to 19 are returned, plus
        // code and description when no earlier displayed non-synthesis block exists. Results are
        // ordered by ordering.
        String query = "select c.id,c.version,c.description,c.attribute_name,c.mandatory,c.displayed,c.updated,c.value_list,c.ordering,c.synthesisBlock,c.entityType,c.duplicate,c.synthesisDesc from "
                + "customDetail c  where ( " + "c.ordering >= " + blocOrdering
                + " and c.ordering < "
                + "\t(select  case when count(*) > 0 then" + "\tmin(c2.ordering ) else 9999999999 end from customDetail c2  where ( "
                + "\t\tc2.ordering > " + blocOrdering + " and c2.entityType = " + DBUtils.quote(entityType.getValue())
                + " " + " \tand " + " \tc2.attribute_name = 'BLOCK' and c2.displayed in " + displayedValue + " " + "\t)"
                + "\t) " + "or c.id in (" + subRequest + ")) and c.entityType = " + DBUtils.quote(entityType.getValue()) + " "
                + "\torder by c.ordering asc";
        Cursor c = database.rawQuery(query, null);
        List<CustomDetail> listCustoms = new ArrayList<CustomDetail>();
        while (c.moveToNext()) {
            CustomDetail custom = customDetailFromCursor(c);
            listCustoms.add(custom);
        }
        c.close();
        return listCustoms;
    }

    public static String insertOrReplaceCustomDetail(SQLiteDatabase database, CustomDetail customDetail) {
        if (customDetail.id == null) {
            customDetail.id = IDGeneration.getNextId();
        }
        // The column list and value list must keep the same order. Version and ordering go in as
        // bare numbers, the enums through DBUtils.enumValue and the flag through DBUtils.bool,
        // matching how customDetailFromCursor reads them back.
        String insertString = "insert or replace into customDetail (id,version,description,attribute_name,displayed,mandatory,updated "
                + ",value_list, ordering, synthesisBlock, entityType, duplicate, synthesisDesc) values (" + DBUtils.quote(customDetail.id)
                + "," + customDetail.version + "," + DBUtils.quote(customDetail.description) + ","
                + DBUtils.quote(customDetail.attribute) + "," + DBUtils.enumValue(customDetail.displayed) + ","
                + DBUtils.enumValue(customDetail.mandatory) + ","
                + DBUtils.enumValue(customDetail.updated) + "," + DBUtils.quote(customDetail.valueList) + ","
                + customDetail.ordering + "," + DBUtils.bool(customDetail.synthesisBlock) + "," + DBUtils.enumValue(customDetail.entityType)
                + "," + DBUtils.enumValue(customDetail.duplicate) + "," + DBUtils.quote(customDetail.synthesisDesc) + ")";
        database.execSQL(insertString);
        return customDetail.id;
    }

    public static void delete(SQLiteDatabase database, CustomDetail customDetail) {
        // Rows are removed by id alone, so the object only needs its id set.
        String addString = "delete from customDetail where id = " + DBUtils.quote(customDetail.id);
        database.execSQL(addString);
    }

}
