/*
 * Stores the link between one entity (id and type) and a characteristic value in "entity_charact".
 * Rows are keyed by a local idTouch, and two indexes support lookups by server id and by entity.
 * Insert and update both call insert-or-replace. Delete removes rows by server id. Equality and
 * hashing use id, not idTouch.
 */
package com.zallevia.touch.domain;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zallevia.touch.android.dao.EntityCharactDAO;
import com.zallevia.touch.dto.EntityCharactDTO;
import com.zallevia.touch.dto.EntityType;

/**
 * Technical coordinate of an entity with the corresponding characteristic ids
 */
public class EntityCharact extends EntityCharactDTO implements CARLObject {

    public static final String TABLE_NAME = "entity_charact";
    public static final String INDEX_NAME = "id_index";
    public static final String INDEX_NAME_ENTITY = "entity_index";
    
    public static final String ID_TOUCH = "id_touch";
    public static final String ID = "id";
    public static final String VERSION = "version";
    public static final String ENTITY_ID = "entityId";
    public static final String ENTITY_TYPE = "entityType";
    public static final String VALUE = "value";
    public static final String MANDATORY = "mandatory";
    public static final String TO_DELETE = "to_delete";
    public static final String CHARACT_COPY = "charactCopy";
    public static final String CHARACT_ID = "charactId";

    /**
     * Id unique entre les EntityCharact (local)
     */
    public String idTouch;
    public Charact charact;
    public String entityId;
    public EntityType entityType;
    public boolean toDelete;

    // SQL //
    
    public static final String CREATE_INDEX = 
    		"CREATE INDEX IF NOT EXISTS " + TABLE_NAME + "_" + INDEX_NAME + " ON " + TABLE_NAME + " ( " + ID + " );";
    /**
     * The index lists entityId first. SQLite can therefore also use it for queries that filter on
     * entityId alone, as well as on entityId together with entityType.
     */
    public static final String CREATE_INDEX_ENTITY = 
    		"CREATE INDEX IF NOT EXISTS " + TABLE_NAME + "_" + INDEX_NAME_ENTITY + " ON " + TABLE_NAME + " ( " + ENTITY_ID + ", " + ENTITY_TYPE + " );";
    
    /**
     * Only id_touch is unique and non-null. The server id column accepts NULL and repeated values.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE " + TABLE_NAME + " (" //
            + ID_TOUCH + " TEXT NOT NULL PRIMARY KEY, " //
            + ID + " TEXT, " //
            + VERSION + " INTEGER, " //
            + ENTITY_ID + " TEXT, " //
            + ENTITY_TYPE + " TEXT, " //
            + VALUE + " TEXT, " //
            +  MANDATORY + " TEXT, "
            + TO_DELETE + " TEXT, " //
            + CHARACT_COPY + " TEXT, "
            + CHARACT_ID + " TEXT " //
            + ")";

    public static final String DROP_TABLE_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME;

    // CARLObject //

    @Override
    public void insert(SQLiteDatabase db, Context context) {
        EntityCharactDAO.insertOrReplaceEntityCharact(db, this);
    }

    @Override
    public void update(SQLiteDatabase db, Context context) {
        EntityCharactDAO.insertOrReplaceEntityCharact(db, this);
    }

    @Override
    public void delete(SQLiteDatabase db, Context context) {
        // Deletion uses the server id rather than idTouch, so the DAO receives only that id.
        EntityCharactDAO.deleteEntityCharact(db, this.id);
    }

    @Override
    public int hashCode() {
        // A null id hashes to 31, which matches equals.
        return 31 + (this.id == null ? 0 : this.id.hashCode());
    }

    @Override
    public boolean equals(Object obj) {
        // Two instances with null ids are equal even if their idTouch values differ, because only
        // id is compared.
        boolean result = true;
        if (this != obj) { 
            if (obj == null) { 
                result = false; 
            } else if (this.getClass() != obj.getClass()) { 
                result = false; 
            } else { 
                EntityCharact other = (EntityCharact) obj; 
                if (this.id == null) { 
                    if (other.id != null) { 
                        result = false; 
                    } 
                } else if (!this.id.equals(other.id)) { 
                    result = false; 
                } 
            }
        }
        return result; 
    }
}
