/*
 * Stores and reads rows of the SQLite evaluation table, which holds id, version, description and
 * code, as Evaluation objects. insertOrReplace assembles an insert-or-replace statement from a
 * list of column and value pairs. The readers build selects over Evaluation.ALL_COLUMNS with
 * QueryBuilder and map each row through evaluationFromCursor. Single-row lookups return the first
 * row or null, and findEvaluations returns a list that is empty when nothing matches.
 */
package com.zallevia.touch.android.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallevia.touch.android.utils.IDGeneration;
import com.zallevia.touch.android.utils.database.DBUtils;
import com.zallevia.touch.android.utils.database.QueryBuilder;
import com.zallevia.touch.domain.Evaluation;

import java.util.ArrayList;
import java.util.List;

public class EvaluationDAO {

    /**
     * Writes the generated id back into the passed evaluation, so the caller sees the same id that
     * is returned. The replace variant overwrites a row with a conflicting key.
     */
    public static String insertOrReplace(SQLiteDatabase db, final Evaluation evaluation) {


        if (evaluation.id==null) {
            evaluation.id = IDGeneration.getNextId();
        }

        //columns and already quoted values to insert
        List<FieldValue> fieldsAndValues = new ArrayList<FieldValue>() {{
            add(new FieldValue("id", DBUtils.quote(evaluation.id)));
            add(new FieldValue("version", evaluation.version));
            add(new FieldValue("description", DBUtils.quote(evaluation.description)));
            add(new FieldValue("code", DBUtils.quote(evaluation.code)));
        }};
        StringBuilder fields = new StringBuilder();
        StringBuilder values = new StringBuilder();
        // Puts a comma before every entry except the first, keeping the columns and values aligned
        // in the same order. For example, the four pairs give "id,version,description,code".
        for (FieldValue fieldValue : fieldsAndValues) {
            if (fields.length() > 0) {
                fields.append(",");
                values.append(",");
            }
            fields.append(fieldValue.field);
            values.append(fieldValue.value);
        }


        StringBuilder query = new StringBuilder();
        query.append("insert or replace into ");
        query.append("evaluation").append("(");
        query.append(fields.toString());
        query.append(") values (");
        query.append(values.toString());
        query.append(")");
        db.execSQL(query.toString());

        return evaluation.id;
    }

    public static void delete(SQLiteDatabase db, String id) {
        String sql = "delete from evaluation where id= " + DBUtils.quote(id);
        db.execSQL(sql);
    }

    /**
     * The cursor must already be positioned on a row; columns are read by name, so any select that
     * includes them works.
     */
    public static Evaluation evaluationFromCursor(Cursor cursor) {
        Evaluation evaluation = new Evaluation();
        evaluation.id = cursor.getString(cursor.getColumnIndex("id"));
        evaluation.description = cursor.getString(cursor.getColumnIndex("description"));
        evaluation.version = DBUtils.getLong(cursor,cursor.getColumnIndex("version"));
        evaluation.code = cursor.getString(cursor.getColumnIndex("code"));
        return evaluation;
    }

    /**
     * Builds the WHERE clause by hand and gives the same result as getById for a non-null id.
     */
    public static Evaluation getEvaluation(SQLiteDatabase db, String evaluationId) {
        Evaluation evaluation = null;
        QueryBuilder queryBuilder = new QueryBuilder()
                .select( Evaluation.ALL_COLUMNS)
                .from("evaluation");
        queryBuilder.addString(" WHERE ").addString("id").addString(" = ").addString(DBUtils.quote(evaluationId));
        String sql = queryBuilder.toString();
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            evaluation = evaluationFromCursor(cursor);
        }
        cursor.close();

        return evaluation;
    }

    /**
     * finds the evaluations whose code or description contains the keywords
     *
     * @param db database connection
     * @param searchKeywords keywords to look for, all evaluations when null or empty
     * @return the matching evaluations ordered by description
     */
    public static List<Evaluation> findEvaluations(SQLiteDatabase db, String searchKeywords) {

        QueryBuilder queryBuilder = new QueryBuilder()
                    .select( Evaluation.ALL_COLUMNS)
                    .from("evaluation");
        // The constant condition lets the optional keyword filter begin with AND without checking
        // whether a WHERE clause already exists.
        queryBuilder.where(" 1=1 ");

        if ((searchKeywords!=null)&&(!searchKeywords.isEmpty())) {
            // The brackets keep the OR between code and description inside the AND, so other
            // conditions still apply to both.
            queryBuilder.addAndOperation().openBracket();
            // Wraps the escaped keywords in % on both sides, so a match may occur anywhere in code
            // or description. For example, "pump" matches a code "XPUMP1" only if the LIKE
            // comparison ignores case.
            String likeString = "%"+QueryBuilder.escapeStringForLikePattern(searchKeywords)+"%";
            queryBuilder.like("code",likeString);
            queryBuilder.addOrOperation();
            queryBuilder.like("description",likeString);
            queryBuilder.closeBracket();
        }
        queryBuilder.orderby("description",false);
        String sql = queryBuilder.toString();

        Cursor cursor = db.rawQuery(sql, null);

        int count = cursor.getCount();
        List<Evaluation> result = new ArrayList<>();
        // Visits every row by position in the order the query returned, so the list follows the
        // description ordering.
        for (int i = 0; i < count; i++) {
            cursor.moveToPosition(i);
            Evaluation evaluation = evaluationFromCursor(cursor);
            result.add(evaluation);
        }
        cursor.close();
        return result;
    }

    /**
     * Returns null for a null id without running a query.
     */
    public static Evaluation getById(SQLiteDatabase db, String idItem) {
        Evaluation item = null;
        if (idItem != null) {
            QueryBuilder builder = new QueryBuilder()
                    .select(Evaluation.ALL_COLUMNS)
                    .from("evaluation")
                    .where("id", DBUtils.quote(idItem));
            String sql = builder.toString();

            Cursor cursor = db.rawQuery(sql, null);
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                item = evaluationFromCursor(cursor);
            }
            cursor.close();

        }
        return item;
    }

    /**
     * Returns null for a null code without querying. When several rows share a code, only the
     * first one returned is used.
     */
    public static Evaluation getByCode(SQLiteDatabase db, String code) {
        Evaluation item = null;
        if (code != null) {
            QueryBuilder builder = new QueryBuilder()
                    .select(Evaluation.ALL_COLUMNS)
                    .from("evaluation")
                    .where("code", DBUtils.quote(code));
            String sql = builder.toString();

            Cursor cursor = db.rawQuery(sql, null);
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                item = evaluationFromCursor(cursor);
            }
            cursor.close();

        }
        return item;
    }
}
