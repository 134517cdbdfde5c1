/*
 * Saves, deletes and looks up cost-center rows in the costCenter SQLite table by building SQL text
 * from the entity's fields. A first save and an update both go through insertOrReplaceCostCenter,
 * which assigns an id when none is set. Every read hands its cursor rows to costCenterFromCursor,
 * which maps columns by name. Every read method closes its cursor before returning.
 */
package com.zallevia.touch.android.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallevia.touch.android.utils.IDGeneration;
import com.zallevia.touch.android.utils.database.DBUtils;
import com.zallevia.touch.android.utils.database.QueryBuilder;
import com.zallevia.touch.domain.CostCenter;

import java.util.ArrayList;
import java.util.List;

public class CostCenterDAO {

    /**
     * Inserts or updates the CostCenter
     * 
     * @param database
     * 
     * @param costCenter
     *            The CostCenter to update
     */
    public static String insertOrReplaceCostCenter(SQLiteDatabase database, final CostCenter costCenter) {
        // Generate the id if absent
        if (costCenter.id == null) {
            // The new id is written back onto the caller's object, so that instance keeps it and
            // the same id is returned.
            costCenter.id = IDGeneration.getNextId();
        }
        // The order of these adds sets the column order in both the field list and the value list,
        // which must line up one to one.
        List<FieldValue> fieldsAndValues = new ArrayList<FieldValue>() {
            {
                add(new FieldValue("id", DBUtils.quote(costCenter.id)));
                // Version is appended without quoting; a null value is appended by StringBuilder
                // as the text null, which SQL reads as NULL.
                add(new FieldValue("version", costCenter.version));
                add(new FieldValue("description", DBUtils.quote(costCenter.description)));
                add(new FieldValue("code", DBUtils.quote(costCenter.code)));
            }
        };
        // fields and values of query
        StringBuilder fields = new StringBuilder();
        StringBuilder values = new StringBuilder();
        for (FieldValue fieldValue : fieldsAndValues) {
            // A comma goes before every pair except the first, giving for example
            // id,version,description,code.
            if (fields.length() > 0) {
                fields.append(",");
                values.append(",");
            }
            fields.append(fieldValue.field);
            values.append(fieldValue.value);
        }
        StringBuilder insertString = new StringBuilder();
        // Insert or replace overwrites a row that conflicts on a unique key instead of failing,
        // which is what lets updateCostCenter reuse this method.
        insertString.append("insert or replace into ");
        insertString.append("costCenter").append("(");
        insertString.append(fields.toString());
        insertString.append(") values (");
        insertString.append(values.toString());
        insertString.append(")");
        database.execSQL(insertString.toString());
        return costCenter.id;
    }

    /** Deletes a costCenter with its id */
    public static void deleteItem(SQLiteDatabase database, String itemId) {
        // Deleting an id that has no row affects nothing and raises no error.
        String addString = "delete from " + "costCenter" + " where id= " + DBUtils.quote(itemId);
        database.execSQL(addString);
    }

    /**
     * Same path as an insert: an item with a null id gets a fresh id and becomes a new row rather
     * than updating one.
     */
    public static void updateCostCenter(SQLiteDatabase database, CostCenter item) {
        insertOrReplaceCostCenter(database, item);
    }

    /**
     * The cursor must already sit on a row, and id, description, version and code must all be in
     * its select list, since each is looked up by name.
     */
    public static CostCenter costCenterFromCursor(Cursor c) {
        CostCenter costCenter = new CostCenter();
        costCenter.id = c.getString(c.getColumnIndex("id"));
        costCenter.description = c.getString(c.getColumnIndex("description"));
        costCenter.version = DBUtils.getLong(c, c.getColumnIndex("version"));
        costCenter.code = c.getString(c.getColumnIndex("code"));
        return costCenter;
    }

    public static CostCenter getCostCenter(SQLiteDatabase database, String costCenterId) {
        CostCenter costCenter = null;
        String selectString = "select c.id, c.version, c.code, c.description from costCenter c  where c.id = "
                + DBUtils.quote(costCenterId);
        Cursor c = database.rawQuery(selectString, null);
        // If several rows share the id, only the first is mapped; with none, null is returned.
        if (c.getCount() > 0) {
            // if we found the content
            c.moveToFirst();
            costCenter = costCenterFromCursor(c);
        }
        c.close();
        return costCenter;
    }

    public static List<CostCenter> findCostCenters(SQLiteDatabase database, String filter) {
        QueryBuilder qb = new QueryBuilder();
        // All four columns travel as one comma-separated string in a single array element.
        String[] fieldsCostCenter = new String[] { "c.id, c.code, c.version, c.description" };
        // select clause
        qb.select(fieldsCostCenter).from("costCenter" + " c ");
        // The always-true condition lets the optional filter be added with a plain AND without
        // checking whether a where clause already exists.
        qb.where(" 1=1 ");
        if (filter != null && filter.length() > 0) {
            // Filter ab becomes %ab% after QueryBuilder escapes it for LIKE, so a match anywhere
            // in description or code counts.
            String co = "%" + QueryBuilder.escapeStringForLikePattern(filter) + "%";
            // The brackets keep the OR grouped, producing 1=1 AND (description LIKE ... OR code
            // LIKE ...).
            qb.addAndOperation().openBracket();
            qb.like("c.description", co).addOrOperation();
            qb.like("c.code", co);
            qb.closeBracket();
        }

        qb.orderby("c.description", false);
        String query = qb.toString();
        Cursor c = database.rawQuery(query, null);
        List<CostCenter> costCenterItems;
        int resultCount = c.getCount();
        // The list is sized from the cursor count, and each row is reached by absolute position.
        costCenterItems = new ArrayList<CostCenter>(resultCount);
        for (int i = 0; i < resultCount; i++) {
            c.moveToPosition(i);
            CostCenter costCenter = costCenterFromCursor(c);
            costCenterItems.add(costCenter);
        }
        c.close();
        return costCenterItems;
    }

    /**
     * Same lookup as getCostCenter but keyed on code; if codes repeat, the first returned row
     * wins, and null when none match.
     */
    public static CostCenter getCostCenterByCode(SQLiteDatabase database, String code) {
        CostCenter costCenter = null;
        String selectString = "select c.id, c.version, c.code, c.description from costCenter c  where c.code = "
                + DBUtils.quote(code);
        Cursor c = database.rawQuery(selectString, null);
        if (c.getCount() > 0) {
            // if we found the content
            c.moveToFirst();
            costCenter = costCenterFromCursor(c);
        }
        c.close();
        return costCenter;
    }
}
