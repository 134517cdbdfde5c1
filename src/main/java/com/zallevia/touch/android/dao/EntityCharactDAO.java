/*
 * Persists entity_charact rows, each tying a charact value to an entity identified by entityId and
 * entityType. Every row has an id and a locally generated id_touch. insertOrReplaceEntityCharact
 * keeps id_touch stable by copying it from the stored row with the same id. Rows flagged to_delete
 * are pending: saveEntityCharactsCreated clears the flag and deleteEntityCharactsToDelete removes
 * them. getEntityCharacts also loads each row's charact through CharactDAO.
 */
package com.zallevia.touch.android.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallevia.touch.android.utils.IDGeneration;
import com.zallevia.touch.android.utils.database.DBUtils;
import com.zallevia.touch.domain.EntityCharact;
import com.zallevia.touch.dto.CARLDTO;
import com.zallevia.touch.dto.EntityType;

import java.util.ArrayList;
import java.util.List;

public class EntityCharactDAO {

	public static EntityCharact entityCharactFromCursor(Cursor cursor) {
		EntityCharact charact = new EntityCharact();
		// Columns are read by name, so each query here selects all ten of them.
		charact.id = DBUtils.getString(cursor, cursor.getColumnIndex("id"));
		charact.idTouch = DBUtils.getString(cursor, cursor.getColumnIndex("id_touch"));
		charact.value = DBUtils.getString(cursor, cursor.getColumnIndex("value"));
		charact.entityId = DBUtils.getString(cursor, cursor.getColumnIndex("entityId"));
		charact.charactId = DBUtils.getString(cursor, cursor.getColumnIndex("charactId"));
		charact.version = cursor.getLong(cursor.getColumnIndex("version"));
		// The stored type string is turned back into an EntityType through
		// EntityType.getEntityType.
		charact.entityType = EntityType.getEntityType(DBUtils.getString(cursor, cursor.getColumnIndex("entityType")));
		charact.mandatory = Boolean.TRUE.equals(DBUtils.getBoolean(cursor, cursor.getColumnIndex("mandatory")));
		charact.toDelete = Boolean.TRUE.equals(DBUtils.getBoolean(cursor, cursor.getColumnIndex("to_delete")));
		charact.charactCopy = Boolean.TRUE.equals(DBUtils.getBoolean(cursor, cursor.getColumnIndex("charactCopy")));

		return charact;
	}

	public static EntityCharact getEntityCharactByIdTouch(SQLiteDatabase db,String entityCharactIdTouch) {
		EntityCharact entityCharact = null;
		String sql = "select i.id,i.id_touch,i.version,i.charactId,i.entityId,i.entityType,i.value,i.mandatory,i.to_delete,i.charactCopy "
				+ " from entity_charact i "
				+ " where i.id_touch = " + DBUtils.quote(entityCharactIdTouch);

		Cursor result = db.rawQuery(sql, null);
		if (result.getCount() > 0) {
			result.moveToFirst();
			entityCharact = entityCharactFromCursor(result);
		}
		result.close();
		return entityCharact;
	}
	
	public static String insertOrReplaceEntityCharact(SQLiteDatabase db,EntityCharact entityCh) {
		// getEntityCharactById returns the argument itself, so entityCharact is never null and the
		// ids assigned below land on the caller's object. For example, a caller passes id A with a
		// null idTouch and the stored row for A has id_touch T1: the insert reuses T1 and returns
		// it.
		EntityCharact entityCharact = getEntityCharactById(db,entityCh);
		
		// A new id_touch is generated only when neither the caller nor a stored row with the same
		// id supplied one.
		if (entityCharact.idTouch == null) {
			entityCharact.idTouch = IDGeneration.getNextId();
		}
		if (entityCharact.id == null)
			entityCharact.id = IDGeneration.getNextId();
		
		String insert = "insert or replace into entity_charact (id,version,id_touch,charactId,entityId,entityType,value,mandatory,to_delete,charactCopy) values "
				+ " ("	+ DBUtils.quote(entityCharact.id) 
				+ "," + entityCharact.version
				+ "," + DBUtils.quote(entityCharact.idTouch) 
				+ "," + DBUtils.quote(entityCharact.charactId) 
				+ "," + DBUtils.quote(entityCharact.entityId) 
				+ "," + DBUtils.quote(entityCharact.entityType.getValue())
				+ "," + DBUtils.quote(entityCharact.value) 
				+ "," + DBUtils.bool(entityCharact.mandatory)
			    + "," + DBUtils.bool(Boolean.valueOf(entityCharact.toDelete))
			    + "," + DBUtils.bool(entityCharact.charactCopy)
			    + ")";

		db.execSQL(insert);

		// Returns id_touch, not id; getEntityCharactByIdTouch looks rows up by this value.
		return entityCharact.idTouch;
	}
	
	private static EntityCharact getEntityCharactById(SQLiteDatabase db,EntityCharact entityCh) {
		EntityCharact entityCharact = null;
		String sql = "select i.id,i.id_touch,i.version,i.charactId,i.entityId,i.entityType,i.value,i.mandatory,i.to_delete,i.charactCopy "
				+ " from entity_charact i "
				+ " where i.id = " + DBUtils.quote(entityCh.id);

		Cursor result = db.rawQuery(sql, null);
		if (result.getCount() > 0) {
			result.moveToFirst();
			entityCharact = entityCharactFromCursor(result);
		}
		result.close(); 
		if (entityCharact!=null)
			entityCh.idTouch=entityCharact.idTouch;
		return entityCh;
	}
	
	
	public static List<EntityCharact> getEntityCharacts(SQLiteDatabase db,String entityId, EntityType entityType) {
		// Rows come back ordered by id. Each row triggers one CharactDAO.getCharact query to fill
		// in charact.
		String sql = "select m.id,m.id_touch,m.version,m.charactId,m.entityId,m.entityType,m.mandatory,m.to_delete,m.charactCopy,m.value "
				+ " from entity_charact m "
				+ " where m.entityId = "+ DBUtils.quote(entityId) 
				+ " and m.entityType = " + DBUtils.quote(entityType.getValue())
				+ "order by m.id";
		Cursor cursor = db.rawQuery(sql, null);

		int entityCount = cursor.getCount();
		List<EntityCharact> entityCharacts = new ArrayList<EntityCharact>(
				entityCount);

		for (int i = 0; i < entityCount; i++) {

			cursor.moveToPosition(i);
			EntityCharact entityCharact = EntityCharactDAO.entityCharactFromCursor(cursor);
			if (entityCharact != null)
				entityCharact.charact = CharactDAO.getCharact(db,entityCharact.charactId);
			entityCharacts.add(entityCharact);
 		}
		cursor.close();

		return entityCharacts;
	}
	
	/**
	* Recherche les entitycharacts à sauvegarder
	* 
	* @param db
	* @return
	*/
	public static List<EntityCharact> findEntityCharactsToSave(SQLiteDatabase db) {
		// Returns every row still flagged to_delete, whatever entity it belongs to.
		String sql = "select m.id,m.id_touch,m.version,m.charactId,m.entityId,m.entityType,m.mandatory,m.to_delete,m.charactCopy,m.value "
		+ " from entity_charact m "
		+ " where m.to_delete = "
		+ DBUtils.bool(Boolean.TRUE);
		
		Cursor cursor = db.rawQuery(sql, null);
		
		int entityCharactsCount = cursor.getCount();
		
		List<EntityCharact> entityCharacts = new ArrayList<EntityCharact>(
			entityCharactsCount);
		for (int i = 0; i < entityCharactsCount; i++) {
			cursor.moveToPosition(i);
			EntityCharact entityCharact = EntityCharactDAO.entityCharactFromCursor(cursor);
			entityCharacts.add(entityCharact);
		 }
		
		cursor.close();

		return entityCharacts;
	}
	
	/**
	* Insertion des entities charact créés
	* 
	* @param db
	* @return
	*/
	public static List<EntityCharact> saveEntityCharactsCreated(SQLiteDatabase db, CARLDTO entity, Context context,EntityType entityType) {
		List<EntityCharact> entityCharactsToSave = findEntityCharactsToSave(db);
		for (EntityCharact doc : entityCharactsToSave) {
			// Each pending row is unflagged and rewritten. The returned list, however, covers only
			// the given entity and type.
			doc.toDelete = Boolean.FALSE;
			EntityCharactDAO.insertOrReplaceEntityCharact(db, doc);
		}
		
		return getEntityCharacts(db, entity.id, entityType);
	}
	
	public static void deleteEntityCharact(SQLiteDatabase db, String id){
		String sql = "delete from entity_charact where id= "
			+ DBUtils.quote(id);
		db.execSQL(sql);
	}
	
	public static void deleteEntityCharactsToDelete(SQLiteDatabase db){
		// Removes flagged rows of all entities at once.
		String sql = "delete from entity_charact where to_delete= "
			+ DBUtils.bool(Boolean.TRUE);
		db.execSQL(sql);
	}
	
	public static void deleteEntityCharactFromEntity(SQLiteDatabase db, EntityType entityType, String entityId) {
		// Removes every charact row of the entity, whether flagged or not.
		String sql = "delete from entity_charact where entityType = " + DBUtils.quote(entityType.value) +" AND entityId = " + DBUtils.quote(entityId);
		db.execSQL(sql);
	}

}
