/*
 * Reads and writes document rows and their entity_document link rows, which tie a document to an
 * entity by entity id and entity type, using SQL strings built with DBUtils.quote and
 * DBUtils.bool. Every query that selects all eleven document columns feeds documentFromCursor,
 * which turns one row into a Document. Rows flagged to_delete are pending: saveDocumentsCreated
 * clears the flag and records an add action for the entity, while deleteDocumentToDelete discards
 * them. A row whose file_version is null or below version is picked by findDocumentsToDownload,
 * and updateDownloadedDocument writes the local path and file_version back. deleteDocument removes
 * the links, then the row, then the local file.
 */
package com.zallevia.touch.android.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallevia.touch.android.utils.IDGeneration;
import com.zallevia.touch.android.utils.Log;
import com.zallevia.touch.android.utils.database.DBUtils;
import com.zallevia.touch.android.utils.database.QueryBuilder;
import com.zallevia.touch.domain.Document;
import com.zallevia.touch.domain.action.ActionAddEntityDocument;
import com.zallevia.touch.dto.CARLDTO;
import com.zallevia.touch.dto.EntityType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DocumentDAO {
	/**
	 * Recherche tous les documents d'une entité
	 * 
	 * @param db
	 * @param columns
	 * @param entityId
	 * @param entityType
	 * @return
	 */
	public static Cursor findDocuments(SQLiteDatabase db, String[] columns,String entityId, EntityType entityType) {
		QueryBuilder builder = new QueryBuilder();
		builder.select(columns);
		// Joins each link row for the given entity id and type to its document. Rows with a null
		// name are left out, so a linked document without a name never shows up in the entity's
		// list.
		String sql = builder.toString() + " from document d, entity_document td " +
										  " where  td.id_entity = " + DBUtils.quote(entityId) +
										  " and  td.entity_type = " + DBUtils.quote(entityType.getValue()) +
										  " and  td.id_document = d.id " +
										  " and d.name is not null";

		return db.rawQuery(sql, null);
	}

	/**
	 * Initialise la document à partir d'un curseur
	 * 
	 * @param cursor
	 * @return
	 */
	private static Document documentFromCursor(Cursor cursor) {
		Document document = new Document();

		// Columns are looked up by name, so the cursor must carry every one of these eleven
		// columns; each query in this class selects exactly them.
		document.id = cursor.getString(cursor.getColumnIndex("id"));
		document.version = cursor.getLong(cursor.getColumnIndex("version"));
		document.type = cursor.getInt(cursor.getColumnIndex("type"));
		document.name = cursor.getString(cursor.getColumnIndex("name"));
		document.fileName = cursor.getString(cursor.getColumnIndex("file_name"));
		document.path = cursor.getString(cursor.getColumnIndex("path"));
		document.creationDate = DBUtils.getLong(cursor,cursor.getColumnIndex("creation_date"));
		document.updateDate = DBUtils.getLong(cursor,cursor.getColumnIndex("update_date"));
		document.creator = cursor.getString(cursor.getColumnIndex("creator"));
		// Boolean.TRUE.equals maps both false and a missing value to false, so toDelete is never
		// left unset.
		document.toDelete = Boolean.TRUE.equals(DBUtils.getBoolean(cursor,cursor.getColumnIndex("to_delete")));
		document.fileVersion = DBUtils.getLong(cursor,cursor.getColumnIndex("file_version"));
		return document;
	}

	/**
	 * Récupère tous les documents d'une entité
	 * 
	 * @param db
	 * @param entityId
	 * @param entityType
	 * @return
	 */
	public static List<Document> getEntityDocuments( SQLiteDatabase db, String entityId, EntityType entityType) {
		// Recherche tous les documents
		String[] columns = new String[] { "id", "version", "type", "name", "file_name", "path", "creation_date","update_date", "creator", "to_delete", "file_version" };
		// Column names are unqualified because the builder's select list is placed in front of the
		// joined tables.
		Cursor cursor = findDocuments(db, columns, entityId, entityType);

		int documentsCount = cursor.getCount();

		List<Document> documents = new ArrayList<Document>(documentsCount);
		// Rows are read by position from 0 to getCount-1; an empty result gives an empty list, and
		// the cursor is closed once all rows are copied.
		for (int i = 0; i < documentsCount; i++) {
			cursor.moveToPosition(i);
			Document document = DocumentDAO.documentFromCursor(cursor);
			documents.add(document);
		}

		cursor.close();

		return documents;
	}

	/**
	 * Recherche les documents pour lesquels le fichier à télécharger
	 * 
	 * @param db
	 * @return
	 */
	public static List<Document> findDocumentsToDownload(SQLiteDatabase db) {
		// Picks documents whose local file is missing or stale. For example, version 4 with
		// file_version 3 is selected, version 4 with file_version 4 is not, and a null
		// file_version is always selected. Rows of type 1 and rows without a name are skipped.
		String sql = "select d.id,d.version,d.type,d.name,d.file_name,d.path,d.creation_date,d.update_date,d.creator,d.to_delete,d.file_version " +
					 " from document d " +
					 " where d.type <> 1" +
					 " and name is not null "  +
					 " and (d.file_version is null " + 
					 " or d.file_version < version)";

		Cursor cursor = db.rawQuery(sql, null);
		int documentsCount = cursor.getCount();
		List<Document> documents = new ArrayList<Document>(documentsCount);
		for (int i = 0; i < documentsCount; i++) {
			cursor.moveToPosition(i);
			Document document = DocumentDAO.documentFromCursor(cursor);
			documents.add(document);
		}
		cursor.close();
		return documents;
	}
	
	/**
	 * Supprime les documents marqués comme supprimables
	 * 
	 * @param db
	 */
	public static void deleteDocumentToDelete(SQLiteDatabase db) {
		String sql = "select d.id,d.version,d.type,d.name,d.file_name,d.path,d.creation_date,d.update_date,d.creator,d.to_delete,d.file_version " +
					 " from document d " +
					 " where d.to_delete = " + DBUtils.bool(Boolean.TRUE);

		Cursor cursor = db.rawQuery(sql, null);
		int documentsCount = cursor.getCount();
		for (int i = 0; i < documentsCount; i++) {
			cursor.moveToPosition(i);
			Document document = DocumentDAO.documentFromCursor(cursor);
			// Each flagged row goes through deleteDocument, so its links and its local file are
			// removed along with the row.
			deleteDocument(db,document);
		}
		cursor.close();
	}

	/**
	 * Renvoie un document sur si à partir de son identifiant
	 * 
	 * @param db
	 * @param documentId
	 * @return
	 */
	public static Document getDocument(SQLiteDatabase db, String documentId) {
		Document document =null;
		String sql = "select d.id,d.version,d.type,d.name,d.file_name,d.path,d.creation_date,d.update_date,d.creator,d.to_delete,d.file_version " +
					 " from document d " + 
					 " where d.id = " + DBUtils.quote(documentId);

		Cursor cursor = db.rawQuery(sql, null);
		// Returns null when no row has this id; if several rows matched, only the first is used.
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			document = DocumentDAO.documentFromCursor(cursor);
		}
		cursor.close();
		return document;
	}

	/**
	 * Recherche les documents à sauvegarder
	 * 
	 * @param db
	 * @return
	 */
	public static List<Document> findDocumentsToSave(SQLiteDatabase db) {
		// Same filter as deleteDocumentToDelete: the rows returned are the ones still flagged
		// to_delete, which saveDocumentsCreated then unflags.
		String sql = "select d.id,d.version,d.type,d.name,d.file_name,d.path,d.creation_date,d.update_date,d.creator,d.to_delete,d.file_version " +
					 " from document d " +
					 " where d.to_delete = " + DBUtils.bool(Boolean.TRUE);

		Cursor cursor = db.rawQuery(sql, null);
		int documentsCount = cursor.getCount();
		List<Document> documents = new ArrayList<Document>(documentsCount);
		for (int i = 0; i < documentsCount; i++) {
			cursor.moveToPosition(i);
			Document document = DocumentDAO.documentFromCursor(cursor);
			documents.add(document);
		}
		cursor.close();
		return documents;
	}
	/**
	 * Insertion des documents créés
	 * 
	 * @param db
	 * @param entity
	 * @param entityType
	 * @return
	 */
	public static List<Document> saveDocumentsCreated(SQLiteDatabase db,CARLDTO entity, EntityType entityType) {
		List<Document> docsToSave = findDocumentsToSave(db);
		for (Document doc : docsToSave) {
			// Clearing the flag before the rewrite stores the row as saved, so
			// deleteDocumentToDelete no longer picks it.
			doc.toDelete = Boolean.FALSE;
			DocumentDAO.insertOrReplaceDocument(db, doc);
			new ActionAddEntityDocument(entity, doc, entityType).record(db);
		}

		// Links are not written here, so a saved document appears in the returned list only if a
		// link for entity.id and entityType exists.
		return getEntityDocuments(db, entity.id, entityType);
	}
	
	/**
	 * Scans every document and runs one link-count query per row. Each document with no link left
	 * is deleted together with its local file.
	 */
	public static void deleteOrphanDocuments(SQLiteDatabase db) {
		String sql = "select d.id,d.version,d.type,d.name,d.file_name,d.path,d.creation_date,d.update_date,d.creator,d.to_delete,d.file_version " +
					 " from document d ";

		Cursor cursor = db.rawQuery(sql, null);
		int documentsCount = cursor.getCount();
		for (int i = 0; i < documentsCount; i++) {
			cursor.moveToPosition(i);
			Document document = DocumentDAO.documentFromCursor(cursor);
			if (isDocumentOrphan(db, document.id)) {
				deleteDocument(db, document);
			}
		}
		cursor.close();
	}
	
	public static void removeDocumentLink(SQLiteDatabase db,String entityId, EntityType entityType,Document document,boolean immediatlyRemoveDocIfOrphan) {
		String sql = "delete from entity_document " +
						 " where id_entity = " + DBUtils.quote(entityId) +
						 " and entity_type = " + DBUtils.quote(entityType.getValue()) +
						 " and id_document = " + DBUtils.quote(document.id);
		db.execSQL(sql);
		
		// With immediatlyRemoveDocIfOrphan false, an unlinked document stays in the table until
		// deleteOrphanDocuments removes it.
		if (isDocumentOrphan(db,document.id) && immediatlyRemoveDocIfOrphan) {
			deleteDocument(db, document);
		}
	}

	/**
	 * Insertion du document
	 * 
	 * @param db
	 * @param document
	 * @return
	 */
	public static String insertOrReplaceDocument(SQLiteDatabase db,Document document) {
		if (document.id == null) {
			// A new document gets a generated id; its fileVersion is kept as given.
			document.id = IDGeneration.getNextId();
		} else if (document.fileVersion == null) {
			// On a rewrite with no fileVersion, the stored one is copied. Otherwise the replace
			// would store NULL, and findDocumentsToDownload would fetch the file again.
			Document oldDoc = DocumentDAO.getDocument(db, document.id);
			if (oldDoc != null) {
				document.fileVersion = oldDoc.fileVersion;
			}
		}
		
		// Conserve le chemin local déjà enregistré
		if (document.type == Document.TYPE_STORED) {
			// For TYPE_STORED, the stored path overrides the path passed in. A freshly generated id
			// finds no row, so the given path is kept.
			Document oldDoc = DocumentDAO.getDocument(db, document.id);
			if (oldDoc != null) {
				document.path = oldDoc.path;
			}
		}

		// The whole row is replaced. A null fileVersion concatenates as the text null and is
		// stored as SQL NULL.
		String insert = "insert or replace into document " + 
							" (id,version,type,name,creation_date,update_date,file_name,path,creator,to_delete,file_version) values " +
							" (" + DBUtils.quote(document.id) +
							"," + document.version + 
							"," + document.type + 
							"," + DBUtils.quote(document.name) +
							"," + document.creationDate +
							"," + document.updateDate +
							"," + DBUtils.quote(document.fileName) + 	
							"," + DBUtils.quote(document.path) + 
							"," + DBUtils.quote(document.creator) + 		
							"," + DBUtils.bool(document.toDelete)  + 
							"," + document.fileVersion +
							")";

		db.execSQL(insert);

		// Returns the id, which is a freshly generated one for new documents.
		return document.id;
	}
	/**
	 * Insertion ou modidication du lien entre Document et entité.
	 * 
	 * @param db
	 * @param document
	 * @param entityId
	 * @param entityType
	 */
	public static void insertOrReplaceDocument(SQLiteDatabase db,Document document,String entityId, EntityType entityType) {
		// The document row is written first, so document.id is set before the link uses it.
		insertOrReplaceDocument(db, document);
		insertOrReplaceDocumentLink(db,entityId,entityType,document.id);
	}
	
	public static void insertOrReplaceDocumentLink(SQLiteDatabase db,String entityId, EntityType entityType,String idDocument) {
		String insert = "insert or replace into entity_document ("+
				" id_entity, "+
				" entity_type, "+
				" id_document)  "+
				" values (" + DBUtils.quote(entityId) +", " +
				DBUtils.quote(entityType.getValue()) + ", " +
				DBUtils.quote(idDocument) + ");";

		db.execSQL(insert);
	}

	/**
	 * Suppression du document
	 * 
	 * @param db
	 * @param document
	 */
	public static void deleteDocument(SQLiteDatabase db, Document document) {
		// Supprime le lien document/entite
		String sql = "delete from entity_document where id_document = " + DBUtils.quote(document.id);
		// Links are removed before the document row, and the file comes last. A failed file
		// deletion is only logged, and the database deletions are kept.
		db.execSQL(sql);
		
		// Suppression du document
		sql = "delete from document where id = " + DBUtils.quote(document.id);
		db.execSQL(sql);
		
		// Suppression du fichier
		if (document.path != null) {
			File docFile = new File(document.path);
			if (docFile.exists()) {
				if (! docFile.delete()) {
					Log.e("CARLTouch", "Cannot delete file: " + docFile.getAbsolutePath());
				}	
			}
		}
	}

	/**
	 * Met à jour le path (après téléchargement).
	 * 
	 * @param db
	 * @param document
	 */
	public static void updateDownloadedDocument(SQLiteDatabase db, Document document) {
		// Only path and file_version change. Writing a file_version equal to version takes the row
		// out of findDocumentsToDownload.
		String sql = "update document set " + 
					 " path = " + DBUtils.quote(document.path) +
					 ",file_version = " + document.fileVersion +
					 " where id = " + DBUtils.quote(document.id);
		db.execSQL(sql);
	}

	/**
	 * Met à jour le document
	 * 
	 * @param db
	 * @param document
	 */
	public static void updateDocument(SQLiteDatabase db, Document document) {
		// Leaves creation_date, to_delete and file_version untouched. Raising version above the
		// stored file_version makes the document downloadable again, for example version 5 against
		// file_version 4.
		String sql = "update document set " + "version = " + document.version
				+ ",type = " + document.type + ",name = "+ DBUtils.quote(document.name)
				+ ",update_date = " + document.updateDate + ",file_name = "
				+ DBUtils.quote(document.fileName) + ",path = " + DBUtils.quote(document.path) 
				+ ",creator = " + DBUtils.quote(document.creator) 
				+ " where id = "+ DBUtils.quote(document.id);
		db.execSQL(sql);
	}
	
	public static boolean isDocumentOrphan (SQLiteDatabase db, String documentId) {
		boolean isOrphan=false;
		// count(*) always yields one row. The document is an orphan when that count is 0; if no
		// row comes back, false is returned.
		String sql = "select count(*) as nb from entity_document where id_document = " + DBUtils.quote(documentId);
		Cursor cursor = db.rawQuery(sql,null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			if(cursor.getInt(0)==0){
				isOrphan=true;
			} else isOrphan=false;
		}
		cursor.close();
		return isOrphan;
	}
}
