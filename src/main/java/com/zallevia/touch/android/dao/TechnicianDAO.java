/*
 * Reads and writes technician rows in SQLite through static methods that build SQL strings,
 * quoting values with DBUtils.quote. Saving works outward first: an attached actor is resolved or
 * created through ActorDAO, and each hour-type line is saved through TechHourTypeDAO. Only then is
 * the technician row inserted or replaced. Reads map rows with technicianFromCursor, which fills
 * only the plain columns, and getCompleteTechnician then attaches hour types and the actor.
 * Listing can put the technician matched by actor id first, followed by the others ordered by
 * description, optionally filtered by a substring of code or description.
 */
package com.zallevia.touch.android.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallevia.touch.android.utils.IDGeneration;
import com.zallevia.touch.android.utils.database.DBUtils;
import com.zallevia.touch.android.utils.database.QueryBuilder;
import com.zallevia.touch.domain.Actor;
import com.zallevia.touch.domain.TechHourType;
import com.zallevia.touch.domain.Technician;
import com.zallevia.touch.dto.SearchTechnicianResultDTO;

import java.util.ArrayList;
import java.util.List;

public class TechnicianDAO {

	// ----------------- CRUD -------------------------

	public static String insertOrReplaceTechnician(SQLiteDatabase db,
			Technician technician) {
		// Assigns a fresh id when none is set, and writes it into the passed object, so the
		// returned id and technician.id agree.
		if (technician.id == null) {
			technician.id = IDGeneration.getNextId();
		
	
		}
		
		// An attached actor object takes precedence over the stored actorId. Its code is resolved
		// through ActorDAO.findOrcreateActor, and the resulting row's id is what gets written to
		// actor_id.
		Actor actor = (Actor) technician.actor;
		String actorId = technician.actorId;
		if (actor != null) { 
			actorId = ActorDAO.findOrcreateActor(db,
					actor.code).id;
		

		}

		// Hour-type lines are saved before the technician row. A null list skips this step and
		// deletes nothing.
		List<TechHourType> lines=technician.getLines();
		if(lines!=null){
			for (TechHourType line:lines){
				TechHourTypeDAO.insertOrReplaceTechHourType(db, line);
			}
		
		}

		// insert or replace keeps one row per id, so calling this with an existing id overwrites
		// its version, description, code and actor_id.
		String insert = "insert or replace into technician (id,version,description,code,actor_id) values ("
				+ DBUtils.quote(technician.id)
				+ ","
				+ technician.version
				+ ","
				+ DBUtils.quote(technician.description)
				+ ","
				+ DBUtils.quote(technician.code)
				+ ","
				+ DBUtils.quote(actorId)
		
				+ ")";
		db.execSQL(insert);
		return technician.id;
	}

	public static void deleteItem(SQLiteDatabase db, String id) {
		
		// Loads the full technician so its hour-type lines can be deleted one by one before the
		// technician row. For an unknown id this yields null, so no lines are deleted and the
		// final delete matches no row.
		Technician technician=getCompleteTechnician(db, id);
		List<TechHourType> lines=technician!=null ? technician.getLines() : null;
		if(lines!=null){
			for (TechHourType item:lines){
				TechHourTypeDAO.deleteItem(db, item.id);
			}
		}
		
		
		String sql = ("delete from technician where id= ") + DBUtils.quote(id);
		db.execSQL(sql);	
		
	}

	/**
	 * Ne charge pas les lignes (types d'heures) ni l'acteur.
	 * 
	 * @param db
	 * @param technicianId
	 * @return le technicien, ou null s'il n'existe pas
	 */
	public static Technician getTechnician(SQLiteDatabase db, String technicianId) {
		Technician itemtype = null;
		QueryBuilder query = new QueryBuilder()
				.select(Technician.ALL_COLUMNS)
				.from("technician");

		 			// Builds the WHERE clause piece by piece, quoting the id so it is compared as
		 			// a string literal.
		 			query.addString(" WHERE ")
					.addString("id")
					.addString(" = ")
					.addString(
							DBUtils.quote(technicianId));
		String s = query.toString();
		Cursor result = db.rawQuery(s, null);
		// Only the first matching row is read, and with no match the method returns null.
		if (result.getCount() > 0) {
			result.moveToFirst();
			itemtype = technicianFromCursor(result);

		}
		result.close();
		return itemtype;
	}
	
	public static List<Technician> findAll(SQLiteDatabase db) {
		List<Technician> result = new ArrayList<Technician>();
		QueryBuilder query = new QueryBuilder()
		.select(Technician.ALL_COLUMNS)
		.from("technician");
		  
		// Walks the cursor by position from 0 to count-1. There is no ORDER BY, so the list
		// follows the order SQLite returns.
		Cursor cursor =  db.rawQuery(query.toString(), null);
		int l = cursor.getCount();
		for (int i=0;i<l;i++){
			cursor.moveToPosition(i);
			result.add( technicianFromCursor( cursor));
		}
		cursor.close();
		return result;	
	}
	
	/**
	 * Maps each technician from findAllWithConnectedFirst to a DTO holding only id, code and
	 * description, keeping the same order.
	 */
	public static List<SearchTechnicianResultDTO> findSearchResultWithConnectedFirst(SQLiteDatabase db,String connectedTechnicianId, String search) {
		List<Technician> technicians=findAllWithConnectedFirst(db, connectedTechnicianId, search);
		List<SearchTechnicianResultDTO> searchTechnicianResultDTOs=new ArrayList<SearchTechnicianResultDTO>() ;
		for(Technician technician : technicians){
			SearchTechnicianResultDTO searchResult=new SearchTechnicianResultDTO();
			searchResult.id=technician.id;
			searchResult.technicianCode=technician.code;
			searchResult.technicianDesc=technician.description;
					
			searchTechnicianResultDTOs.add(searchResult);
		}
		
		return searchTechnicianResultDTOs;	
	}
	
	public static List<Technician> findAllWithConnectedFirst(SQLiteDatabase db,
			String connectedTechnicianId, String search) {
		List<Technician> result;
		// Without a connected id there is no filtering. The search text is ignored and findAll's
		// list is returned as is.
		if (connectedTechnicianId==null) {
			result =findAll(db);
		}else {
			result = new ArrayList<Technician>();
			Technician connectedTechnician = null;
	
				// The first query selects technicians whose actor_id equals the given id, narrowed
				// by the search when present. Only its first row is kept, placed at index 0.
				QueryBuilder query = new QueryBuilder()
				.select(Technician.ALL_COLUMNS)
				.from("technician")
				.where("actor_id", DBUtils.quote(connectedTechnicianId));
				if (search != null && !search.isEmpty()) {
					query.addAndOperation().openBracket();
					// The search text is escaped for LIKE and wrapped in % on both sides. For
					// example, search "ab" matches a code or description such as "xaby".
					String searchString = "%" + QueryBuilder.escapeStringForLikePattern(search) + "%";
					query.like("code", searchString);
					query.addOrOperation();
					query.like("description", searchString);
					query.closeBracket();
				}
				Cursor cursor = db.rawQuery(query.toString(), null);
				if (cursor.moveToFirst()) {
					connectedTechnician = technicianFromCursor(cursor);
					result.add(connectedTechnician);
				}
				cursor.close();
			
			
			// The second query selects every other technician (actor_id <> id) with the same
			// search filter, ordered by description, and appends them after the connected one. In
			// SQL a null actor_id makes both = and <> unknown, so such rows appear in neither
			// query.
			query = new QueryBuilder()
			.select(Technician.ALL_COLUMNS)
			.from(
					"technician")
			.appendWhere().addString("actor_id").addString(
					"<>").addString(
					DBUtils.quote(connectedTechnicianId));
			if (search != null && !search.isEmpty()) {
				query.addAndOperation().openBracket();
				String searchString = "%" + QueryBuilder.escapeStringForLikePattern(search) + "%";
				query.like("code", searchString);
				query.addOrOperation();
				query.like("description", searchString);
				query.closeBracket();
			}
			query.orderby("description", false);
			
			cursor =  db.rawQuery(query.toString(), null);
			int l = cursor.getCount();
			for (int i=0;i<l;i++){
				cursor.moveToPosition(i);
				result.add( technicianFromCursor(cursor));
			}
			cursor.close();
		

		
			
		}
		return result;
	}

	
	/**
	 * The argument is matched against actor_id. A null argument skips the query and returns null,
	 * and with several matches only the first row is used.
	 */
	public static Technician findTechnicianByActorId(SQLiteDatabase db,
			String technicianId) {

		Technician connectedTechnician = null;

		if (technicianId != null) {
			QueryBuilder query = new QueryBuilder()
					.select(Technician.ALL_COLUMNS)
					.from("technician")
					.where("actor_id", DBUtils.quote(technicianId));

			Cursor cursor = db.rawQuery(query.toString(), null);
			if (cursor.getCount() > 0) {
				cursor.moveToPosition(0);
				connectedTechnician = technicianFromCursor(cursor);
			}
			cursor.close();
			
		}
		return connectedTechnician;
	}

	
	/**
	 * Fills only the scalar columns and leaves actor and hour types unset. Version is read through
	 * DBUtils.getLong.
	 */
	private static Technician technicianFromCursor(Cursor cursor) {
		Technician technician = new Technician();
		technician.id = cursor.getString(cursor.getColumnIndex("id"));
		technician.code = cursor.getString(cursor.getColumnIndex("code"));
		technician.actorId = cursor.getString(cursor.getColumnIndex("actor_id"));
		technician.description = cursor.getString(cursor
				.getColumnIndex("description"));

		technician.version = DBUtils.getLong(cursor, cursor
				.getColumnIndex("version"));
		return technician;
	}

	public static void updateTechnician(SQLiteDatabase db, Technician technician) {

		getTechnician(db, technician.id);

		// Writes through the same insert or replace, so the row with this id is overwritten, or
		// inserted if absent.
		insertOrReplaceTechnician(db, technician);

	}
	
	/**
	 * When the row exists, hour types are loaded by technician id and the actor by the stored
	 * actorId. A missing row returns null without further queries.
	 */
	public static Technician getCompleteTechnician(SQLiteDatabase db, String technicianId) {
		Technician technician=getTechnician(db, technicianId);
		if(technician!=null){
			technician.hourTypes=TechHourTypeDAO.findTechHourTypeByTechnicianId(db, technicianId);
			technician.actor=ActorDAO.getActorById(db, technician.actorId);
		}
		return technician;
		
	}	
	
}
