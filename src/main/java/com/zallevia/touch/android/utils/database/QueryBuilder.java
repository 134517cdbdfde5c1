package com.zallevia.touch.android.utils.database;

import android.database.DatabaseUtils;

import java.util.Set;

/**
 * Clauses are appended strictly in call order, with no reordering. Callers must follow SQL order:
 * select, from, where, group by, order by, LIMIT, then OFFSET.
 */
public class QueryBuilder {

    public static final String SELECT_ALL = "select *";
    public static final String SELECT = "select ";
    public static final String FROM = " from ";
    public static final String WHERE = " where ";
    public static final String OP_AND = " and ";
    public static final String OP_OR = " or ";
    public static final String NEGATION = " NOT ";
    public static final String OPEN_BRACKET = "(";
    public static final String CLOSE_BRACKET = ")";
    public static final String ORDER_BY = " order by ";
    public static final String GROUP_BY = " group by ";
    public static final String LIMIT = " LIMIT ";
    public static final String OFFSET = " OFFSET ";
    public static final String EQUAL = "=";
    public static final String GREATER = ">";
    public static final String GREATER_OR_EQUAL = ">=";
    public static final String LESSER_OR_EQUAL = "<=";
    public static final String NOT_EQUAL = "<>";
    public static final String IS_NOT = " IS NOT ";
    public static final String IS = " IS ";
    public static final String COL_SEP = ",";
    public static final String ORDER_ASC = " asc ";
    public static final String ORDER_DESC = " desc ";
    public static final String IN = " in ";
    public static final String LIKE = " like ";
    public static final String LIKE_ESCAPE = " escape ";
    // escaped forms of the LIKE wildcards % and _
    public static final String LIKE_ESCAPED_PERCENT = "\\%";
    public static final String LIKE_ESCAPED_UNDERSCORE = "\\_";
    // escaped form of the escape character itself
    public static final String LIKE_ESCAPED_ESCAPE = "\\\\";
    // escape character used in LIKE clauses
    public static final String LIKE_ESCAPE_CHAR = "\\";
    public static final String LIKE_PERCENT = "%";
    public static final String LIKE_UNDERSCORE = "_";

    private final StringBuilder buf = new StringBuilder(255);
    /**
     * These flags make the first call of each kind write the keyword and every later call write
     * only the separator.
     */
    private boolean whereAppended = false;
    private boolean orderByAppended = false;
    private boolean groupByAppended = false;

    /**
     * Adds the columns.
     *
     * @param columns the columns
     *
     * @return the criteria builder
     */
    public QueryBuilder select(final String[] columns) {
        if (columns != null && columns.length != 0) {
            buf.append(SELECT);
            for (int i = 0, length = columns.length; i < length; i++) {
                if (i>0) {
                    buf.append(COL_SEP);
                }
                buf.append(columns[i]);
            }
        } else {
            buf.append(SELECT_ALL);
        }
        return this;
    }

    /**
     * From.
     *
     * @param tableName the table name
     *
     * @return the criteria builder
     */
    public QueryBuilder from(final CharSequence tableName) {
        buf.append(FROM).append(tableName);
        return this;
    }

    /**
     * Append where.
     *
     * @return the criteria builder
     */
    public QueryBuilder appendWhere() {
        if (whereAppended) {
            buf.append(OP_AND);
        } else {
            buf.append(WHERE);
            whereAppended = true;
        }
        return this;
    }

    /**
     * Adds the Where clause "expr".
     *
     * @param expr the expr
     *
     * @return the criteria builder
     */
    public QueryBuilder where(final String expr) {
        appendWhere();
        buf.append(expr);
        return this;
    }

    /**
     * Where equal clause " col1"="col2'.
     *
     * @param col1 the first column name
     * @param col2 the second column name
     *
     * @return the criteria builder
     */
    public QueryBuilder where(final String col1, final String col2) {
        appendWhere();
        buf.append(col1);
        // SQL "= null" never matches, so the "null" literal produced by DBUtils.quote switches to
        // IS. col2 is inserted raw and must be non-null and already quoted.
        if ( col2.equals("null")) {
        	buf.append(IS);
        } else { 
        	buf.append(EQUAL);
        }
        
        buf.append(col2);
        return this;
    }


    /**
     * Adds a "where" clause on a field in a colleciton value set.
     *
     * @param columnName the name of the column used in the where clause.
     * @param valueSet the set of values to match in the where clause.
     *
     * @return this such that multiple method calls may be chained together.
     */
    public QueryBuilder whereIn(final String columnName, final Set<?> valueSet) {
        return whereIn(columnName, valueSet, false);
    }
    /**
     * Adds a "where not in" clause on a field in a colleciton value set.
     *
     * @param columnName the name of the column used in the where clause.
     * @param valueSet the set of values to match in the where clause.
     *
     * @return this such that multiple method calls may be chained together.
     */
    public QueryBuilder whereNotIn(final String columnName, final Set<?> valueSet) {
        return whereIn(columnName, valueSet, true);
    }
    /**
     * Adds a "where" clause on a field in a collection value set.
     *
     * @param notIn a boolean indicating that the query will be a NOT IN clause
     *
     * @return this such that multiple method calls may be chained together.
     */
    protected QueryBuilder whereIn(final String columnName, final Set<?> valueSet, final boolean notIn) {
        // A null set adds nothing, while an empty set produces "col in ()". NOT is written before
        // the column, as in " NOT col in (...)".
        if (valueSet != null) {
            appendWhere();
            if (notIn) {
                buf.append(NEGATION);
            }
            buf.append(columnName);
            buf.append(IN).append(OPEN_BRACKET);
            // Numbers are appended as-is, any other value as an escaped SQL string.
            boolean isFirst=true;
            for (final Object value : valueSet) {
                if(isFirst){
                    isFirst=false;
                }else{
                    buf.append(COL_SEP);
                }
                // Boxed numbers are written bare and everything else is quoted, so {3, "a"} gives
                // (3,'a') in the set's iteration order.
                if (value instanceof Long || value instanceof Integer || value instanceof Double || value instanceof Float) {
                    buf.append(value);
                } else {
                    DatabaseUtils.appendEscapedSQLString(buf, value.toString());
                }
            }
            buf.append(CLOSE_BRACKET);
        }
        return this;
    }

    /**
     * Append order by.
     *
     * @return the criteria builder
     */
    private QueryBuilder appendOrderBy() {
        if (orderByAppended) {
            buf.append(",");
        } else {
            buf.append(ORDER_BY);
            orderByAppended = true;
        }
        return this;
    }


    /**
     * Append group by.
     *
     * @return the criteria builder
     */
    private QueryBuilder appendGroupBy() {
        if (groupByAppended) {
            buf.append(COL_SEP);
        } else {
            buf.append(GROUP_BY);
            groupByAppended = true;
        }
        return this;
    }


    /**
     * specify an orderby on a column
     *
     * @param orderby the column to order by
     * @param desc is descending order
     *
     * @return the criteria builder
     */
    public QueryBuilder orderby(final CharSequence orderby, final boolean desc) {
        // COLLATE NOCASE in SQLite folds only ASCII letters, so accented letters still sort by
        // case.
        appendOrderBy();
        buf.append(orderby);
        // case-insensitive sort
        buf.append(" COLLATE NOCASE ");
        if (desc) {
            buf.append(ORDER_DESC);
        } else {
            buf.append(ORDER_ASC);
        }
        return this;
    }

    /**
     * specify an groupBY on a column
     *
     * @param groupBy the column to order by
     *
     * @return the criteria builder
     */
    public QueryBuilder groupBy(final CharSequence groupBy) {
        appendGroupBy();
        buf.append(groupBy);
        return this;
    }


    /**
     * Adds a "LIKE" clause using the escape character '\\'. The value is
     * appended as an escaped SQL string; wildcards in it are not altered.
     *
     * @param column the column name to attach the LIKE clause to.
     * @param value the value of the LIKE phrase.
     *
     * @return the QueryBuilder to allow chaining.
     */
    public QueryBuilder like(final String column, final String value) {
        // Unlike where(), this does not add " where " or " and ", so the caller must write the
        // connector first. The output looks like name like 'ab\%%' escape '\'.
        buf.append(column)
                .append(LIKE);
        DatabaseUtils.appendEscapedSQLString(buf, value);
        buf.append(LIKE_ESCAPE);
        DatabaseUtils.appendEscapedSQLString(buf, LIKE_ESCAPE_CHAR);
        return this;
    }

    /**
     * Backslashes must be doubled first; otherwise the ones added for % and _ would be doubled
     * too. "5%_a\b" becomes "5\%\_a\\b", matching the escape character used by like().
     */
    public static final String escapeStringForLikePattern(String likePattern){
        return likePattern.replace(LIKE_ESCAPE_CHAR, LIKE_ESCAPED_ESCAPE)
                .replace(LIKE_PERCENT, LIKE_ESCAPED_PERCENT)
                .replace(LIKE_UNDERSCORE, LIKE_ESCAPED_UNDERSCORE);
    }


    /**
     * Open bracket.
     *
     * @return the criteria builder
     */
    public QueryBuilder openBracket() {
        // Brackets and the and/or operators leave whereAppended unchanged, so a later where()
        // still writes its own " and " prefix.
        buf.append(OPEN_BRACKET);
        return this;
    }


    /**
     * Close bracket.
     *
     * @return the criteria builder
     */
    public QueryBuilder closeBracket() {
        buf.append(CLOSE_BRACKET);
        return this;
    }


    /**
     * Adds the and operation.
     *
     * @return the criteria builder
     */
    public QueryBuilder addAndOperation() {
        buf.append(OP_AND);
        return this;
    }


    /**
     * Adds the or operation.
     *
     * @return the criteria builder
     */
    public QueryBuilder addOrOperation() {
        buf.append(OP_OR);
        return this;
    }

    /**
     * ne pas utiliser inconsidérément !
     *
     * @param str
     *
     * @return QueryBuilder
     */
    public QueryBuilder addString(final String str) {
        buf.append(str);
        return this;
    }

    /**
     * Adds the offset.
     *
     * @param _offset the offset
     *
     * @return the criteria builder
     */
    public QueryBuilder offset(final int _offset) {
        // SQLite accepts OFFSET only after LIMIT, so call limit() before offset().
        buf.append(OFFSET);
        buf.append(_offset);
        return this;
    }


    /**
     * Adds the limit.
     *
     * @param _limit the limit
     *
     * @return the criteria builder
     */
    public QueryBuilder limit(final int _limit) {
        buf.append(LIMIT);
        buf.append(_limit);
        return this;
    }


    /**
     * To string.
     *
     * @return the string
     */
    @Override
    public String toString() {
        return buf.toString();
    }

    public QueryBuilder whereGreater(String field, String value) {
        appendWhere();
        buf.append(field);
        // The comparison is inclusive (>=), and value is inserted raw, so it must already be a
        // number or a quoted literal.
        buf.append(GREATER_OR_EQUAL);
        buf.append(value);
        return this;
    }
    public QueryBuilder whereLesser(String field, String value) {
        appendWhere();
        buf.append(field);
        buf.append(LESSER_OR_EQUAL);
        buf.append(value);
        return this;
    }
}
