/*
 * Stores document metadata in the "document" table and links documents to entities through the
 * "entity_document" table. The second constructor creates a new stored document: it generates an
 * id, derives the name, file name and path from that id and the document type, and records the
 * creation time and the current user. Insert, update and delete go to DocumentDAO, with insert and
 * update using different calls. Equality and hashing depend on id alone.
 */
package com.zallevia.touch.domain;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.dao.DocumentDAO;
import com.zallevia.touch.android.utils.FileUtils;
import com.zallevia.touch.android.utils.IDGeneration;
import com.zallevia.touch.dto.DocumentDTO;

public class Document extends DocumentDTO implements CARLObject {

    public static final String TABLE_NAME = "document";
    public static final String ID = "id";
    public static final String VERSION = "version";
    public static final String TYPE = "type";
    public static final String NAME = "name";
    public static final String CREATION_DATE = "creation_date";
    public static final String UPDATE_DATE = "update_date";
    public static final String FILE_NAME = "file_name";
    public static final String PATH = "path";
    public static final String TO_DELETE = "to_delete";
    public static final String CREATOR = "creator";
    public static final String FILE_VERSION = "file_version";

    public static final String TABLE_ENTITY_DOCUMENT_NAME = "entity_document";

    public static final String COLUMN_ENTITY_DOC_ENTITY_ID = "id_entity";
    public static final String COLUMN_ENTITY_DOC_ENTITY_TYPE = "entity_type";
    public static final String COLUMN_ENTITY_DOC_DOCUMENT_ID = "id_document";

    /**
     * Creation and update dates are INTEGER columns holding epoch milliseconds, as set from
     * System.currentTimeMillis in the constructor. to_delete is stored as TEXT.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE " + TABLE_NAME + " (" //
            + ID + " TEXT NOT NULL PRIMARY KEY, " //
            + VERSION + " INTEGER, " //
            + TYPE + " INTEGER, " // 
            + NAME + " TEXT, " //
            + CREATION_DATE + " INTEGER, " //
            + UPDATE_DATE + " INTEGER, " //
            + FILE_NAME + " TEXT, " //
            + PATH + " TEXT, " //
            + TO_DELETE + " TEXT, " //
            + CREATOR + " TEXT, " //
            + FILE_VERSION + " INTEGER " //
            + ")";
    public static final String DROP_TABLE_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME;

    // Create table script for the table that links documents to entities
    public static final String CREATE_ENTITY_DOCUMENT_TABLE_SQL = "CREATE TABLE " + TABLE_ENTITY_DOCUMENT_NAME + " (" //
            + COLUMN_ENTITY_DOC_ENTITY_ID + " TEXT NOT NULL, " //
            + COLUMN_ENTITY_DOC_ENTITY_TYPE + " TEXT NOT NULL, " //
            + COLUMN_ENTITY_DOC_DOCUMENT_ID + " TEXT NOT NULL, " //
            + "PRIMARY KEY ( " //
            + COLUMN_ENTITY_DOC_ENTITY_ID + ", " //
            + COLUMN_ENTITY_DOC_ENTITY_TYPE + ", " //
            + COLUMN_ENTITY_DOC_DOCUMENT_ID //
            + ")"//
            + ")";

    public static final String DROP_ENTITY_DOCUMENT_TABLE_SQL = "DROP TABLE IF EXISTS " + TABLE_ENTITY_DOCUMENT_NAME;  

    /**
     * Whether or not the document is to be deleted
     */
    public boolean toDelete;

    /**
     * Version of the document file
     */
    public Long fileVersion;

    public Document() {}

    public Document(String documentType, Context context, boolean editTask) {
        // The id must be assigned first, because the file name and path on the lines below are
        // built from it.
        this.id = IDGeneration.getNextId();
        this.version = 0L;
        this.type = TYPE_STORED;
        this.name = FileUtils.getDocumentName(documentType);
        this.fileName = FileUtils.getDocumentFileName(this.id, documentType);
        this.path = FileUtils.getDocumentPath(this.id, documentType);
        this.creationDate = System.currentTimeMillis();
        this.updateDate = null;
        // The editTask flag becomes toDelete. updateDate starts as null, and version and
        // fileVersion start at zero.
        this.toDelete = editTask;
        this.creator = Prefs.userCode();
        this.fileVersion = 0L;
    }

    @Override
    public void insert(SQLiteDatabase db, Context context) {
        // Insert uses insert-or-replace, but update uses a separate updateDocument call.
        DocumentDAO.insertOrReplaceDocument(db, this);
    }

    @Override
    public void update(SQLiteDatabase db, Context context) {
        DocumentDAO.updateDocument(db, this);
    }

    @Override
    public void delete(SQLiteDatabase db, Context context) {
        DocumentDAO.deleteDocument(db, this);
    }

    @Override
    public int hashCode() {
        // A null id hashes to 31, which matches equals treating two null ids as equal.
        return 31 + (this.id == null ? 0 : this.id.hashCode());
    }

    @Override
    public boolean equals(Object obj) {
        // Same instance gives true. Null or a different runtime class gives false, so a subclass
        // instance never equals a plain Document. Otherwise only the ids are compared.
        boolean result = true;
        if (this != obj) { 
            if (obj == null) { 
                result = false; 
            } else if (this.getClass() != obj.getClass()) { 
                result = false; 
            } else { 
                Document other = (Document) obj; 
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
