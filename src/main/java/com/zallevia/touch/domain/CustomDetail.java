/*
 * Maps one customization rule for a single attribute to a SQLite row, and answers whether that
 * attribute is shown, editable, mandatory or duplicated on a given entity. The column constants
 * build CREATE_TABLE_SQL. Insert, update and delete each clear the application's cached list of
 * custom details before calling the DAO, so the next read rebuilds that list from the table. The
 * four visibility checks all go through isSameOrigin. getField looks up the attribute name in the
 * field set of the rule's entity type.
 */
package com.zallevia.touch.domain;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zallevia.touch.android.TouchApplication;
import com.zallevia.touch.android.dao.CustomDetailDAO;
import com.zallevia.touch.dto.CARLDTO;
import com.zallevia.touch.dto.CustomDetailDTO;
import com.zallevia.touch.dto.DTOField;
import com.zallevia.touch.dto.ItemDTOField;
import com.zallevia.touch.dto.LocationBoxDTOField;
import com.zallevia.touch.dto.MaterialDTOField;
import com.zallevia.touch.dto.MaterialFilterDTOField;
import com.zallevia.touch.dto.PreparedInventoryDTOField;
import com.zallevia.touch.dto.TaskDTO;
import com.zallevia.touch.dto.TaskDTOField;

/**
 * POJO (SQLite Serializable) -- represents a technical coordinate of a material/location/task
 */
public class CustomDetail extends CustomDetailDTO implements CARLObject {

    public static final String TABLE_NAME = "customDetail";
    public static final String ID = "id";
    public static final String VERSION = "version";
    public static final String ATTRIBUTE_NAME = "attribute_name";
    public static final String DISPLAYED = "displayed";
    public static final String MANDATORY = "mandatory";
    public static final String UPDATED = "updated";
    public static final String DESCRIPTION = "description";
    public static final String ORDERING = "ordering";
    public static final String VALUE_LIST = "value_list";
    public static final String SYNTHESIS_BLOCK = "synthesisBlock";
    public static final String SYNTHESIS_DESCRIPTION = "synthesisDesc";
    public static final String ENTITY_TYPE = "entityType";
    public static final String DUPLICATE = "duplicate";

    /**
     * id is the only primary key, so each rule is one row per id. The
     * displayed/mandatory/updated/duplicate conditions are stored as TEXT, while ordering and
     * synthesisBlock are stored as INTEGER.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE " + TABLE_NAME + " (" //
            + ID + " TEXT NOT NULL, " + VERSION + " INTEGER, " //
            + ATTRIBUTE_NAME + " TEXT, " //
            + DISPLAYED + " TEXT, " //
            + MANDATORY + " TEXT, " //
            + UPDATED + " TEXT, " //
            + DESCRIPTION + " TEXT, " //            
            + ORDERING + " INTEGER, " //
            + VALUE_LIST + " TEXT, " //
            + SYNTHESIS_BLOCK + " INTEGER, " //
            + SYNTHESIS_DESCRIPTION + " TEXT, " //
            + ENTITY_TYPE + " TEXT, " //
            + DUPLICATE + " TEXT, "
            + " PRIMARY KEY (" + ID + "))";
    public static final String DROP_TABLE_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME;

    @Override
    public void insert(SQLiteDatabase db, Context context) {
    	// The cached list is cleared on every write path, so readers never keep a list that lacks
    	// this change. Insert and update make the same DAO call.
    	TouchApplication.getInstance().resetListCustomDetail();
        CustomDetailDAO.insertOrReplaceCustomDetail(db, this);
    }

    @Override
    public void update(SQLiteDatabase db, Context context) {
    	TouchApplication.getInstance().resetListCustomDetail();
        CustomDetailDAO.insertOrReplaceCustomDetail(db, this);
    }

    @Override
    public void delete(SQLiteDatabase db, Context context) {
    	TouchApplication.getInstance().resetListCustomDetail();
        CustomDetailDAO.delete(db, this);
    }

    /**
     * Each of these four checks passes one of the rule's Condition fields to isSameOrigin against
     * the same entity.
     */
    public boolean isDisplayed(CARLDTO entity) {
        return isSameOrigin(displayed, entity);
    }

    public boolean isEditable(CARLDTO entity) {
        return isSameOrigin(updated, entity);
    }

    public boolean isMandatory(CARLDTO entity) {
        return isSameOrigin(mandatory, entity);
    }

    public boolean isDuplicate(CARLDTO entity) {
    	return isSameOrigin(duplicate, entity);
    }
    
    /**
     * Matches "block" in any case, such as "BLOCK" or "Block". A synthesis block must be a block
     * and also have synthesisBlock set.
     */
    public boolean isABlock() {
        return "block".equalsIgnoreCase(attribute);
    }

    public boolean isASynthesisBlock() {
        return isABlock() && synthesisBlock;
    }

    /**
     * 
     * @param condition
     *            value of a custom attribute -- indicates whether this attribute is displayed, editable or mandatory
     * @param entity
     *            a customizable entity
     * @return true : if the attribute is displayable, editable or mandatory <br>
     *         false : if the attribute is <b>not</b> displayable, editable or mandatory
     */
    public static boolean isSameOrigin(Condition condition, CARLDTO entity) {
        // Example: with ORIGIN_MR, a task whose origin is "customer" gives true and one whose
        // origin is "supervisor" gives false; ORIGIN_WO is the reverse. Any other condition gives
        // true only for Condition.TRUE, so a null condition gives false. Both origin cases cast
        // the entity to TaskDTO, so a non-task entity throws ClassCastException. A null origin
        // gives false.
        return condition == Condition.ORIGIN_MR ? "customer".equals(((TaskDTO) entity).origin) : condition == Condition.ORIGIN_WO ? "supervisor".equals(((TaskDTO) entity).origin)
                : condition == Condition.TRUE;
    }

    /**
     * Get the corresponding DTO field on the entity
     */
    public DTOField getField() {
        DTOField field;
        // The switch throws NullPointerException when entityType is null. Types not listed fall to
        // default and get no field.
        switch (entityType) {
            case TASK:
                field = TaskDTOField.findByNameIgnoreCase(attribute);
                break;
            case MATERIAL:
                field = MaterialDTOField.findByNameIgnoreCase(attribute);
                break;
            case LOCATION_BOX:
                field = LocationBoxDTOField.findByNameIgnoreCase(attribute);
                break;
            case PATTERN:
            // PATTERN rules resolve against the item field set, the same as ITEM.
            case ITEM:
                field = ItemDTOField.findByNameIgnoreCase(attribute);
                break;
            case MATERIAL_FILTER:
                field = MaterialFilterDTOField.findByNameIgnoreCase(attribute);
                break;
            case PREPAREDINVENTORY:
                field = PreparedInventoryDTOField.findByNameIgnoreCase(attribute);
                break;
            default:
                field = null;
        }
        return field;
    }

    @Override
    public String toString() {
        // Prints only id, version and attribute, for example
        // CustomDetail{id='A1',version=3,attribute=block}. getSimpleName means a subclass prints
        // its own name.
        return new StringBuilder(getClass().getSimpleName()) //
                .append("{id='") //
                .append(id) //
                .append("',version=") //
                .append(version) // 
                .append(",attribute=") //
                .append(attribute) //
                .append('}') //
                .toString();
    }
}
