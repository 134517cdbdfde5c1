/*
 * Reads and writes rows of the SQLite locationBox table as LocationBox objects, building every
 * statement by concatenating quoted values into SQL text. Writes go through insertLocationBox,
 * which first takes the stored id_touch and server-known flag from any row sharing the code or id.
 * It then saves the linked customer, item, supervisor, cost centre, safety, linked box and site
 * through their own DAOs to obtain their ids, inserts or replaces the row and its documents and
 * characteristics, and asks the application singleton to reset cached box data and refresh counts.
 * List screens get SQL from findLocationBoxFiltered and grouped block cursors from
 * findBlocksFiltered. Both share addGeneralConditions for the WHERE clause and the private helpers
 * for sort columns, joins and block labels.
 */
package com.zallevia.touch.android.dao;

import static com.zallevia.touch.android.utils.database.DBUtils.quote;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.SortInfo;
import com.zallevia.touch.android.TouchApplication;
import com.zallevia.touch.android.utils.IDGeneration;
import com.zallevia.touch.android.utils.LabelUtils;
import com.zallevia.touch.android.utils.database.DBUtils;
import com.zallevia.touch.android.utils.database.QueryBuilder;
import com.zallevia.touch.domain.Action;
import com.zallevia.touch.domain.Actor;
import com.zallevia.touch.domain.CostCenter;
import com.zallevia.touch.domain.CustomDetail;
import com.zallevia.touch.domain.Document;
import com.zallevia.touch.domain.EntityCharact;
import com.zallevia.touch.domain.ExternalEntity;
import com.zallevia.touch.domain.Item;
import com.zallevia.touch.domain.LocationBox;
import com.zallevia.touch.dto.EntityType;
import com.zallevia.touch.dto.LocationBoxDTOField;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Holds no state: every member is static, and each call receives the SQLiteDatabase it works on,
 * so the caller owns the database and any transaction around these calls.
 */
public class LocationBoxDAO {

	/**
	 * Sort modes picked inside findLocationBoxFiltered and findBlocksFiltered. Proximity wins when
	 * both coordinates are given; otherwise attribute mode applies when a primary attribute is
	 * named; otherwise no sort mode. Attribute mode drops back to none when the attribute is not a
	 * LocationBoxDTOField name.
	 */
	private static final int SORT_OPTION_NONE = -1;
	private static final int SORT_OPTION_ATTRIBUTE = 0;
	private static final int SORT_OPTION_PROXIMITY = 1;

	/**
	 * Maps the row the cursor currently points at into a new LocationBox by looking up each column
	 * by name. The cursor must already be positioned on a row, and its query must select every
	 * column named here; the select lists in this class's getters name them all.
	 */
	@SuppressWarnings("deprecation")
	public static LocationBox locationBoxFromCursor(Cursor cursor) {
		LocationBox loc = new LocationBox();
		loc.id = cursor.getString(cursor.getColumnIndex("id"));
		loc.idTouch = cursor.getString(cursor.getColumnIndex("id_touch"));
		loc.version = cursor.getLong(cursor.getColumnIndex("version"));
		loc.code = cursor.getString(cursor.getColumnIndex("code"));
		loc.description = cursor.getString(cursor.getColumnIndex("description"));
		loc.typeName = cursor.getString(cursor.getColumnIndex("type_name"));
		loc.latitude = DBUtils.getDouble(cursor,cursor.getColumnIndex("latitude"));
		loc.longitude = DBUtils.getDouble(cursor,cursor.getColumnIndex("longitude"));
		loc.status = cursor.getString(cursor.getColumnIndex("status"));
		loc.statusDesc = cursor.getString(cursor.getColumnIndex("statusDesc"));
		loc.structure = cursor.getString(cursor.getColumnIndex("structure"));
		loc.xtraTxt01 = cursor.getString(cursor.getColumnIndex("xtraTxt01"));
		loc.xtraTxt02 = cursor.getString(cursor.getColumnIndex("xtraTxt02"));
		loc.xtraTxt03 = cursor.getString(cursor.getColumnIndex("xtraTxt03"));
		loc.xtraTxt04 = cursor.getString(cursor.getColumnIndex("xtraTxt04"));
		loc.xtraTxt05 = cursor.getString(cursor.getColumnIndex("xtraTxt05"));
		loc.xtraTxt06 = cursor.getString(cursor.getColumnIndex("xtraTxt06"));
		loc.xtraTxt07 = cursor.getString(cursor.getColumnIndex("xtraTxt07"));
		loc.xtraTxt08 = cursor.getString(cursor.getColumnIndex("xtraTxt08"));
		loc.xtraTxt09 = cursor.getString(cursor.getColumnIndex("xtraTxt09"));
		loc.xtraTxt10 = cursor.getString(cursor.getColumnIndex("xtraTxt10"));
		loc.xtraDate01 = DBUtils.getLong(cursor,cursor.getColumnIndex("xtraDate01"));
		loc.xtraDate02 = DBUtils.getLong(cursor,cursor.getColumnIndex("xtraDate02"));
		loc.xtraDate03 = DBUtils.getLong(cursor,cursor.getColumnIndex("xtraDate03"));
		loc.xtraNum01 = DBUtils.getDouble(cursor, cursor.getColumnIndex("xtraNum01"));
		loc.xtraNum02 = DBUtils.getDouble(cursor, cursor.getColumnIndex("xtraNum02"));
		loc.xtraNum03 = DBUtils.getDouble(cursor, cursor.getColumnIndex("xtraNum03"));
		// Boolean.TRUE.equals turns both a false and a null result from DBUtils.getBoolean into
		// false, so the primitive flags never receive a null.
		loc.xtraBool01 = Boolean.TRUE.equals(DBUtils.getBoolean(cursor,cursor.getColumnIndex("xtraBool01")));
		loc.xtraBool02 = Boolean.TRUE.equals(DBUtils.getBoolean(cursor,cursor.getColumnIndex("xtraBool02")));
		loc.xtraBool03 = Boolean.TRUE.equals(DBUtils.getBoolean(cursor,cursor.getColumnIndex("xtraBool03")));
		loc.siteId = cursor.getString(cursor.getColumnIndex("siteId"));
		loc.comment = cursor.getString(cursor.getColumnIndex("comment"));
		loc.WOAuthorized = Boolean.TRUE.equals(DBUtils.getBoolean(cursor,cursor.getColumnIndex("WOAuthorized")));
		loc.readOnly = Boolean.TRUE.equals(DBUtils.getBoolean(cursor,cursor.getColumnIndex("readOnly")));
		loc.inheritedSurfaces = Boolean.TRUE.equals(DBUtils.getBoolean(cursor,cursor.getColumnIndex("inheritedSurfaces")));
		loc.customerId = cursor.getString(cursor.getColumnIndex("customer_id"));
		loc.costCenterId = cursor.getString(cursor.getColumnIndex("cost_center_id"));
		loc.safetyId = cursor.getString(cursor.getColumnIndex("safety_id"));
		loc.itemId = cursor.getString(cursor.getColumnIndex("item_id"));
		loc.eqptType = cursor.getString(cursor.getColumnIndex("eqptType"));
		loc.inventoryNumber = cursor.getString(cursor.getColumnIndex("inventoryNumber"));
		loc.use = cursor.getString(cursor.getColumnIndex("use"));
		loc.SUL = cursor.getDouble(cursor.getColumnIndex("SUL"));
		loc.SHON = cursor.getDouble(cursor.getColumnIndex("SHON"));
		loc.SHOB = cursor.getDouble(cursor.getColumnIndex("SHOB"));
		loc.capacity = cursor.getInt(cursor.getColumnIndex("capacity"));
		loc.insideParkingPlace = cursor.getInt(cursor.getColumnIndex("insideParkingPlace"));
		loc.outsideParkingPlace = cursor.getInt(cursor.getColumnIndex("outsideParkingPlace"));
		loc.supervisorId = cursor.getString(cursor.getColumnIndex("supervisor_id"));
		loc.locationBoxLinkId = cursor.getString(cursor.getColumnIndex("location_box_link_id"));
		loc.number = cursor.getInt(cursor.getColumnIndex("number"));
		loc.mention = cursor.getString(cursor.getColumnIndex("mention"));
		loc.address1 = cursor.getString(cursor.getColumnIndex("address1"));
		loc.address2 = cursor.getString(cursor.getColumnIndex("address2"));
		loc.address3 = cursor.getString(cursor.getColumnIndex("address3"));
		loc.zipCode = cursor.getString(cursor.getColumnIndex("zipCode"));
		loc.city = cursor.getString(cursor.getColumnIndex("city"));
		loc.state = cursor.getString(cursor.getColumnIndex("state"));
		loc.country = cursor.getString(cursor.getColumnIndex("country"));
		loc.timeZone = cursor.getInt(cursor.getColumnIndex("timeZone"));
		loc.serverKnown = Boolean.TRUE.equals(DBUtils.getBoolean(cursor, cursor.getColumnIndex("server_known")));
		return loc;
	}

	/**
	 * Saves a box and what hangs off it, and returns the box's id_touch rather than its id. With
	 * deleteList true, the document and characteristic lists are rebuilt from the DAO calls below.
	 * With deleteList false, each list entry is written one by one. The context is only used by
	 * the deleteList branch and by the recursive save of a linked box.
	 */
	public static String insertLocationBox(SQLiteDatabase db,
			LocationBox loc, boolean deleteList, Context context) {

		// getLocByIdOrCode returns the very object passed in, after copying id_touch from a stored
		// row with the same code or id. From here on, locationBox and loc are the same instance.
		LocationBox locationBox = getLocByIdOrCode(db, loc);
		// A fresh id_touch is generated only when no stored row supplied one, so saving an already
		// known box keeps its local key and the references other rows hold to it.
		if (locationBox.idTouch == null) {
			locationBox.idTouch =  IDGeneration.getNextId();
		}
		// A box created on the device has no id yet. It gets one here so that the row, its
		// documents and its characteristics can all be keyed by it below.
		if (locationBox.id == null) {
			locationBox.id =  IDGeneration.getNextId();
		}

		// Each linked object is saved before the box row so that the id written into the row
		// refers to a row that exists. When the object is absent, the id already held by the box
		// is written unchanged.
		ExternalEntity customerObj = (ExternalEntity)locationBox.customer;
		String customerId = locationBox.customerId;
		if (customerObj != null) {
			customerId = ExternalEntityDAO.insertOrReplaceExternalEntity(db,customerObj);
		}
		Item itemDTO = (Item)locationBox.itemDTO;
		String itemId = locationBox.itemId;
		if (itemDTO != null) {
			itemId = ItemDAO.insertOrReplaceItem(db,itemDTO);
		}
		Actor a = (Actor) locationBox.supervisor;
		String supervisorId = locationBox.supervisorId;
		if (a != null) {
			// The supervisor is not saved in full. It is found or created by its code alone, and
			// only the resulting actor id is kept.
			supervisorId = ActorDAO.findOrcreateActor(db,a.code).id;
		}
		CostCenter costCenter = (CostCenter)locationBox.costCenter;
		String costCenterId = locationBox.costCenterId;
		if (costCenter != null) {
			costCenterId = CostCenterDAO.insertOrReplaceCostCenter(db,costCenter);
		}
		ExternalEntity safety = (ExternalEntity)locationBox.safety;
		String safetyId = locationBox.safetyId;
		if (safety != null) {
			safetyId = ExternalEntityDAO.insertOrReplaceExternalEntity(db,safety);
		}
		LocationBox locBox = (LocationBox)locationBox.locationBoxLink;
		String locationBoxLinkId = locationBox.locationBoxLinkId;
		if (locBox != null) {
			// The linked box is saved by a recursive call with deleteList false. Its return value
			// is the linked box's id_touch, which is what getCompleteLocationBoxById and the
			// locationBoxLink join later match location_box_link_id against.
			locationBoxLinkId = insertLocationBox(db,locBox,false,context);
		}
		
		ExternalEntity site = (ExternalEntity)locationBox.site;
		String siteId = locationBox.siteId;
		if (site != null) {
			siteId = ExternalEntityDAO.insertOrReplaceExternalEntity(db,site);
		}


		// With createOnly, "insert or ignore" leaves an existing row that conflicts on a unique
		// key untouched. Otherwise "insert or replace" overwrites it with the values built below.
		String sql = "insert or ";
		if (loc.createOnly) {
			sql = sql + " ignore ";
		} else {
			sql = sql + " replace ";
		}
		// The column list and the value list must stay in the same order. Text goes through quote,
		// while numbers and DBUtils.bool results are concatenated directly. Adding a column
		// therefore means adding it at the same position in both lists and in
		// locationBoxFromCursor.
		sql = sql + " into locationBox ("
				+ "id,version,code,description,latitude,longitude,type_name,id_touch,"
				+ "status,statusDesc,structure,xtraTxt01,xtraTxt02,xtraTxt03,xtraTxt04,xtraTxt05,xtraTxt06,xtraTxt07,xtraTxt08,xtraTxt09,xtraTxt10,"
				+ "xtraDate01,xtraDate02,xtraDate03,"
				+ "xtraNum01,xtraNum02,xtraNum03,"
				+ "xtraBool01,xtraBool02,xtraBool03," 
				+ "comment,siteId,item_id,WOAuthorized,customer_id,supervisor_id,cost_center_id,safety_id,"
				+ "eqptType,SUL,SHON,SHOB,inheritedSurfaces,use,capacity,insideParkingPlace,outsideParkingPlace,inventoryNumber,"
				+ "location_box_link_id,readOnly,number,mention,address1,address2,address3,zipCode,city,state,country,timeZone,server_known"
				+ ") values ("
				+ quote(locationBox.id) + "," + locationBox.version + ","
				+ quote(locationBox.code) + "," + quote(locationBox.description) + "," + locationBox.latitude + "," + locationBox.longitude + ","
				+ quote(locationBox.typeName) + ","
				+ quote(locationBox.idTouch) + "," 
				+ quote(locationBox.status) + "," + quote(locationBox.statusDesc) + "," + quote(locationBox.structure) + ","
				+ quote(locationBox.xtraTxt01) + "," + quote(locationBox.xtraTxt02) + "," + quote(locationBox.xtraTxt03) + "," + quote(locationBox.xtraTxt04) + 
				"," + 
					quote(locationBox.xtraTxt05) + "," + quote(locationBox.xtraTxt06) + "," + quote(locationBox.xtraTxt07) + "," + quote(locationBox.xtraTxt08) + 
				"," + 
					quote(locationBox.xtraTxt09) + "," + quote(locationBox.xtraTxt10) + "," + 
					
					locationBox.xtraDate01 + "," + locationBox.xtraDate02 + "," + locationBox.xtraDate03 + "," +
					
					locationBox.xtraNum01 + "," + locationBox.xtraNum02 + "," + locationBox.xtraNum03 + "," + 
					DBUtils.bool(locationBox.xtraBool01) + "," + DBUtils.bool(locationBox.xtraBool02) + "," + DBUtils.bool(locationBox.xtraBool03) + "," +
					quote(locationBox.comment) + "," +
					quote(siteId)+ "," + quote(itemId) +"," + DBUtils.bool(locationBox.WOAuthorized) + "," + quote(customerId) + "," + quote(supervisorId) + ","
					+ quote(costCenterId) +"," + quote(safetyId) + "," +
					quote(locationBox.eqptType) + "," + locationBox.SUL + "," + locationBox.SHON + "," + locationBox.SHOB + "," +
					DBUtils.bool(locationBox.inheritedSurfaces) + "," + quote(locationBox.use) + "," + locationBox.capacity + "," + locationBox.insideParkingPlace + "," +
					locationBox.outsideParkingPlace + "," + quote(locationBox.inventoryNumber) + "," +
					quote(locationBoxLinkId) + "," + DBUtils.bool(locationBox.readOnly) + "," + locationBox.number + "," +
					quote(locationBox.mention) + "," + quote(locationBox.address1) + "," + quote(locationBox.address2) + "," + quote(locationBox.address3) + "," +
					quote(locationBox.zipCode) + "," + quote(locationBox.city) + "," + quote(locationBox.state) + "," + quote(locationBox.country) + "," +
					locationBox.timeZone + "," +
					DBUtils.bool(locationBox.serverKnown) 
					+ ");";		

			db.execSQL(sql);

			// The lists are read before branching because the deleteList branch empties them
			// before replacing the fields.
			List<Document> docs = locationBox.getDocuments();
			List<EntityCharact> entityCharacts = locationBox.getEntityCharacts();
			// The in-memory lists are emptied, and the fields are then set to whatever the
			// DocumentDAO and EntityCharactDAO calls return for this box and entity type.
			if (deleteList) {
				if (docs != null) {
					docs.clear();
				}
				locationBox.documents = DocumentDAO.saveDocumentsCreated(db,locationBox,EntityType.LOCATION_BOX);
				if (entityCharacts != null) {
					entityCharacts.clear();
				}
				locationBox.characts = EntityCharactDAO.saveEntityCharactsCreated(db,locationBox,context,EntityType.LOCATION_BOX);
			} else {
				// Each document is written against this box's id. The characteristics below are
				// first stamped with that id and the LOCATION_BOX type, so they attach to this box
				// even if they arrived without an owner.
				if (docs != null){
					for (Document doc : docs) {
						DocumentDAO.insertOrReplaceDocument(db,doc,locationBox.id,EntityType.LOCATION_BOX);
					}
				}
				if (entityCharacts != null) {
					for (EntityCharact entChar : entityCharacts) {
						entChar.entityId = locationBox.id;
						entChar.entityType  = EntityType.LOCATION_BOX;
						EntityCharactDAO.insertOrReplaceEntityCharact(db,entChar);
					}
				}
			}
			
		// Every save ends by clearing cached box data and requesting fresh counts. This also
		// happens once for each recursive save of a linked box.
		TouchApplication.getInstance().resetEntityDatas(EntityType.LOCATION_BOX,null);
		TouchApplication.getInstance().askForRefreshEntityCounts(EntityType.LOCATION_BOX);

		return locationBox.idTouch;
}

	/**
	 * Looks for a stored row whose code or id matches and copies its id_touch onto the given
	 * object, even when that value is null. The server-known flag is only ever raised to true
	 * here, never cleared. When several rows match, only the first one returned is used. The given
	 * object itself is returned, not the stored row.
	 */
	private static LocationBox getLocByIdOrCode(SQLiteDatabase db,
			LocationBox loc) {

		LocationBox locationBox = null;
		String locationBoxSelect = "select l.id,l.id_touch,l.version,l.type_name,l.code,l.description,l.latitude,l.longitude,l.status,l.statusDesc,l.structure,l.xtraTxt01,l.xtraTxt02,l.xtraTxt03,l.xtraTxt04,l.xtraTxt05,l.xtraTxt06,l.xtraTxt07,l.xtraTxt08,l.xtraTxt09,l.xtraTxt10,l.xtraNum01,l.xtraNum02,l.xtraNum03,l.xtraDate01,l.xtraDate02,l.xtraDate03,l.xtraBool01,l.xtraBool02,l.xtraBool03,l.comment,l.siteId,l.item_id,l.WOAuthorized,l.customer_id,l.supervisor_id,l.cost_center_id,l.safety_id,l.eqptType,l.SUL,l.SHON,l.SHOB,l.inheritedSurfaces,l.use,l.capacity,l.insideParkingPlace,l.outsideParkingPlace,l.inventoryNumber,l.location_box_link_id,l.readOnly,l.number,l.mention,l.address1,l.address2,l.address3,l.zipCode,l.city,l.state,l.country,l.timeZone,l.server_known"
				+ " from locationBox l " 
				+ " where l.code = " + quote(loc.code) + " or l.id = " + quote(loc.id);
		Cursor result = db.rawQuery(locationBoxSelect, null);

		// An empty result leaves locationBox null, so the given object is returned untouched.
		if (result.getCount() > 0) {
			result.moveToFirst();

			locationBox = locationBoxFromCursor(result);

		}
		result.close();

		if (locationBox != null) {
			loc.idTouch = locationBox.idTouch;
			if (locationBox.serverKnown) {
				loc.serverKnown = true;
			}
		}

		return loc;
	}

	/**
	 * Loads the row by id and then fills every linked object from the ids stored in it. The item
	 * and the linked box are looked up by id_touch, while documents and characteristics are keyed
	 * by the id argument. Returns null when no row has that id.
	 */
	public static LocationBox getCompleteLocationBoxById(SQLiteDatabase db,
			String locationBoxId) {
		LocationBox locBox  = getLocationBoxById(db,locationBoxId);
		if (locBox != null) {
			locBox.customer = ExternalEntityDAO.getExternalEntity(db,locBox.customerId,"customer");
			locBox.safety = ExternalEntityDAO.getExternalEntity(db,locBox.safetyId,"safety");
			locBox.itemDTO = ItemDAO.getItemByIdTouch(db,locBox.itemId);
			locBox.supervisor = ActorDAO.getActorById(db,locBox.supervisorId);
			locBox.costCenter = CostCenterDAO.getCostCenter(db,locBox.costCenterId);
			locBox.locationBoxLink = getLocationBoxByIdTouch(db,locBox.locationBoxLinkId);
			locBox.documents = DocumentDAO.getEntityDocuments(db, locationBoxId, EntityType.LOCATION_BOX);
			locBox.characts = EntityCharactDAO.getEntityCharacts(db, locationBoxId, EntityType.LOCATION_BOX);
			locBox.site = ExternalEntityDAO.getExternalEntity(db,locBox.siteId,"site");
		}
		return locBox;
	}

	/**
	 * Returns the first row whose id matches, or null when none does. The cursor is closed on both
	 * paths before returning.
	 */
	public static LocationBox getLocationBoxById(SQLiteDatabase db,
			String locationBoxId) {

		LocationBox locationBox = null;

		String locationBoxSelect = "select l.id,l.id_touch,l.version,l.code,l.description,l.type_name,l.latitude,l.longitude,l.status,l.statusDesc,l.structure,l.xtraTxt01,l.xtraTxt02,l.xtraTxt03,l.xtraTxt04,l.xtraTxt05,l.xtraTxt06,l.xtraTxt07,l.xtraTxt08,l.xtraTxt09,l.xtraTxt10,l.xtraNum01,l.xtraNum02,l.xtraNum03,l.xtraDate01,l.xtraDate02,l.xtraDate03,l.xtraBool01,l.xtraBool02,l.xtraBool03,l.comment,l.siteId,l.item_id,l.WOAuthorized,l.customer_id,l.supervisor_id,l.cost_center_id,l.safety_id,l.eqptType,l.SUL,l.SHON,l.SHOB,l.inheritedSurfaces,l.use,l.capacity,l.insideParkingPlace,l.outsideParkingPlace,l.inventoryNumber,l.location_box_link_id,l.readOnly,l.number,l.mention,l.address1,l.address2,l.address3,l.zipCode,l.city,l.state,l.country,l.timeZone,l.server_known"
			+ " from locationBox l " 
			+ " where l.id = " + quote(locationBoxId);
		Cursor cursor = db.rawQuery(locationBoxSelect, null);

		if (cursor.getCount() > 0) {
			cursor.moveToFirst();

			locationBox = locationBoxFromCursor(cursor);

		}
		cursor.close();

		return locationBox;
	}

	/**
	 * Same lookup keyed on id_touch. This is the key insertLocationBox returns and the one
	 * location_box_link_id holds.
	 */
	public static LocationBox getLocationBoxByIdTouch(SQLiteDatabase db,
			String locationBoxId) {

		LocationBox locationBox = null;

		String locationBoxSelect = "select l.id,l.id_touch,l.version,l.code,l.description,l.type_name,l.latitude,l.longitude,l.status,l.statusDesc,l.structure,l.xtraTxt01,l.xtraTxt02,l.xtraTxt03,l.xtraTxt04,l.xtraTxt05,l.xtraTxt06,l.xtraTxt07,l.xtraTxt08,l.xtraTxt09,l.xtraTxt10,l.xtraNum01,l.xtraNum02,l.xtraNum03,l.xtraDate01,l.xtraDate02,l.xtraDate03,l.xtraBool01,l.xtraBool02,l.xtraBool03,l.comment,l.siteId,l.item_id,l.WOAuthorized,l.customer_id,l.supervisor_id,l.cost_center_id,l.safety_id,l.eqptType,l.SUL,l.SHON,l.SHOB,l.inheritedSurfaces,l.use,l.capacity,l.insideParkingPlace,l.outsideParkingPlace,l.inventoryNumber,l.location_box_link_id,l.readOnly,l.number,l.mention,l.address1,l.address2,l.address3,l.zipCode,l.city,l.state,l.country,l.timeZone,l.server_known"
			+ " from locationBox l " 
			+ " where l.id_touch = " + quote(locationBoxId);
		Cursor cursor = db.rawQuery(locationBoxSelect, null);

		if (cursor.getCount() > 0) {
			cursor.moveToFirst();

			locationBox = locationBoxFromCursor(cursor);

		}
		cursor.close();

		return locationBox;
	}
	
	/**
	 * When the data is a String wrapped in the DBUtils serial brackets, it is read as a set of box
	 * codes, and each code is turned into that box's id_touch. Codes with no stored box are
	 * skipped, and an empty or null code set yields null. Any other data is passed to
	 * DBUtils.toSetOfString unchanged. For example, codes {A, B} where only A is stored give a
	 * one-element set holding A's id_touch.
	 */
	public static Set<String> toIds(SQLiteDatabase db, Object data) {
		Set<String> set = null;
		if (data != null
				&& data instanceof String
				&& ((String) data)
						.startsWith(DBUtils.SERIAL_OPEN_BRACKET)
				&& ((String) data)
						.endsWith(DBUtils.SERIAL_CLOSE_BRACKET)) {
			Set<String> codes = DBUtils.toSetOfString(data);
			if (codes != null && codes.size() > 0) {
				set = new HashSet<String>();
				for (String code : codes) {
					LocationBox loc = LocationBoxDAO.getLocationBoxByCode(
							db, code);
					if (loc != null) {
						set.add(loc.idTouch);
					}
				}
			}
		} else {
			set = DBUtils.toSetOfString(data);
		}
		return set;
	}

	/**
	 * Returns the first row with this code, or null. getLocByIdOrCode and toIds rely on the code
	 * to identify a box.
	 */
	public static LocationBox getLocationBoxByCode(SQLiteDatabase db, String locationBoxCode) {
		LocationBox locationBox = null;

		String locationBoxSelect = "select l.id,l.id_touch,l.version,l.code,l.description,l.type_name,l.latitude,l.longitude,l.status,l.statusDesc,l.structure,l.xtraTxt01,l.xtraTxt02,l.xtraTxt03,l.xtraTxt04,l.xtraTxt05,l.xtraTxt06,l.xtraTxt07,l.xtraTxt08,l.xtraTxt09,l.xtraTxt10,l.xtraNum01,l.xtraNum02,l.xtraNum03,l.xtraDate01,l.xtraDate02,l.xtraDate03,l.xtraBool01,l.xtraBool02,l.xtraBool03,l.comment,l.siteId,l.item_id,l.WOAuthorized,l.customer_id,l.supervisor_id,l.cost_center_id,l.safety_id,l.eqptType,l.SUL,l.SHON,l.SHOB,l.inheritedSurfaces,l.use,l.capacity,l.insideParkingPlace,l.outsideParkingPlace,l.inventoryNumber,l.location_box_link_id,l.readOnly,l.number,l.mention,l.address1,l.address2,l.address3,l.zipCode,l.city,l.state,l.country,l.timeZone,l.server_known"
			+ " from locationBox l " 
			+ " where l.code = " + quote(locationBoxCode);
		Cursor cursor = db.rawQuery(locationBoxSelect, null);

		if (cursor.getCount() > 0) {
			cursor.moveToFirst();

			locationBox = locationBoxFromCursor(cursor);

		}
		cursor.close();

		return locationBox;
	}

	/**
	 * Matches both the type name and the id, so a row with the right id but another type_name
	 * gives null.
	 */
	public static LocationBox getLocationBoxByCSId(SQLiteDatabase db, String csId, String locationBoxType) {
		LocationBox locationBox = null;

		String locationBoxSelect = "select l.id,l.id_touch,l.version,l.code,l.description,l.type_name,l.latitude,l.longitude,l.status,l.statusDesc,l.structure,l.xtraTxt01,l.xtraTxt02,l.xtraTxt03,l.xtraTxt04,l.xtraTxt05,l.xtraTxt06,l.xtraTxt07,l.xtraTxt08,l.xtraTxt09,l.xtraTxt10,l.xtraNum01,l.xtraNum02,l.xtraNum03,l.xtraDate01,l.xtraDate02,l.xtraDate03,l.xtraBool01,l.xtraBool02,l.xtraBool03,l.comment,l.siteId,l.item_id,l.WOAuthorized,l.customer_id,l.supervisor_id,l.cost_center_id,l.safety_id,l.eqptType,l.SUL,l.SHON,l.SHOB,l.inheritedSurfaces,l.use,l.capacity,l.insideParkingPlace,l.outsideParkingPlace,l.inventoryNumber,l.location_box_link_id,l.readOnly,l.number,l.mention,l.address1,l.address2,l.address3,l.zipCode,l.city,l.state,l.country,l.timeZone,l.server_known"
				+ " from locationBox l " 
				+ " where l.type_name = " + quote(locationBoxType) + " and l.id = " + quote(csId);
		Cursor cursor = db.rawQuery(locationBoxSelect, null);

		if (cursor.getCount() > 0) {
			cursor.moveToFirst();

			locationBox = locationBoxFromCursor(cursor);

		}
		cursor.close();

		return locationBox;
	}

	/**
	 * Removes only the box row; its documents and characteristics are left in their own tables.
	 * The cache reset mirrors the one in insertLocationBox.
	 */
	public static void deleteLocationBox(SQLiteDatabase db, String id) {
		String sql = "delete from locationBox where id = " + quote(id);

		db.execSQL(sql);
		
		TouchApplication.getInstance().resetEntityDatas(EntityType.LOCATION_BOX,null);
		TouchApplication.getInstance().askForRefreshEntityCounts(EntityType.LOCATION_BOX);

	}

	/**
	 * Changes the object and the stored row together. A null coordinate is concatenated as the
	 * literal null, which stores SQL NULL. No cache reset or count refresh follows this update.
	 */
	public static void updateLocationBoxCoordinates(SQLiteDatabase db,
			LocationBox locationBox, Double latitude, Double longitude) {
		locationBox.latitude = latitude;
		locationBox.longitude = longitude;

		String sql = "update locationBox set latitude = " + latitude + ", longitude = " + longitude + " where id = " + quote(locationBox.id);
		db.execSQL(sql);
	}

	/**
	 * Reconciles stored documents and characteristics with the lists on the new object before
	 * saving it. A null list means that kind of child is left as stored. When no row has the new
	 * object's id, the reconciliation is skipped and the box is simply inserted.
	 */
	public static void updateLocationBox(SQLiteDatabase db,
			LocationBox newLocationBox) {

		LocationBox oldMaterial = getLocationBoxById(db, newLocationBox.id);
		if (oldMaterial != null) {
			if (newLocationBox.documents != null) {
				// Membership below uses contains and indexOf, so which stored documents count as
				// still present follows the equals of Document.
				List<Document> oldDocuments = DocumentDAO
						.getEntityDocuments(db, oldMaterial.id,EntityType.LOCATION_BOX);
				List<Action> addMaterialDocumentActions = ActionDAO
						.findEntityDocumentUploadingPendingActions(db,
								oldMaterial.id, EntityType.LOCATION_BOX);

				for (Document oldDoc : oldDocuments) {
					if (!newLocationBox.documents.contains(oldDoc)) {
						boolean pendingAddDocumentAction = false;
						// A stored document that has dropped out of the new list is kept when a
						// pending upload action carries its id as documentId in the action
						// details.
						for (Action action : addMaterialDocumentActions) {
							String docId = action.details
									.optString("documentId");
							if (docId != null && docId.equals(oldDoc.id)) {
								pendingAddDocumentAction = true;
								break;
							}
						}
						// si le doc. a etait uploade mais le lien n'a pas ete
						// encore sauvegarde, on ne
						// peut pas le supprimer
						if (!pendingAddDocumentAction) {
							DocumentDAO.removeDocumentLink(db,
									oldMaterial.id, EntityType.LOCATION_BOX, oldDoc, true);
						}
					}
				}

				// get into the new list every file version that is among the
				// old list
				for (Document newDoc : newLocationBox.getDocuments()) {
					// indexOf finds the stored copy equal to the new document, so the new entry
					// keeps the stored file version instead of whatever it arrived with.
					int idx = oldDocuments.indexOf(newDoc);
					if (idx != -1) {
						newDoc.fileVersion = oldDocuments.get(idx).fileVersion;
					}
				}

			}
			if (newLocationBox.characts != null) {
				List<EntityCharact> oldEntityCharacts = EntityCharactDAO
						.getEntityCharacts(db, oldMaterial.id,
								EntityType.LOCATION_BOX);
				// Stored characteristics not found in the new list, by EntityCharact equals, are
				// deleted outright; no pending-action check applies to them.
				for (EntityCharact oldEntityCharact : oldEntityCharacts) {
					if (!newLocationBox.characts
							.contains(oldEntityCharact)) {
						EntityCharactDAO.deleteEntityCharact(db,
								oldEntityCharact.id);
					}
				}
			}
		}

		// Saved with deleteList false, so the lists are written entry by entry. Along that path
		// the null context is only handed on to the recursive save of a linked box, which also
		// uses false.
		insertLocationBox(db, newLocationBox, false,null);

	}

	/**
	 * Writes the box's documents and characteristics without touching the box row. Unlike
	 * insertLocationBox, the characteristics are not stamped with the box id or type here, so they
	 * must already carry them.
	 */
	public static void saveOrUpdateListsLocationBox(SQLiteDatabase db,
			LocationBox locationBox, Context context) {
		List<Document> docs = locationBox.getDocuments();
		if (docs != null){
			for (Document doc : docs) {
				DocumentDAO.insertOrReplaceDocument(db,doc,locationBox.id,EntityType.LOCATION_BOX);
			}
		}
		List<EntityCharact> entityCharacts = locationBox.getEntityCharacts();
		if (entityCharacts != null) {
			for (EntityCharact entityCharact : entityCharacts) {
				EntityCharactDAO.insertOrReplaceEntityCharact(db,entityCharact);
			}
		}
	}

	/**
	 * Leaves the locationBox table alone. It only asks the document and characteristic DAOs to
	 * delete the rows they hold as pending deletion.
	 */
	public static void purgeTable(SQLiteDatabase db) {
		DocumentDAO.deleteDocumentToDelete(db);
		EntityCharactDAO.deleteEntityCharactsToDelete(db);
		
	}
	
	/**
	 * Counts with the same conditions the list queries use, so the count matches the rows
	 * findLocationBoxFiltered would return for the same keyword and conflict flag.
	 */
	public static int countLocationBox(SQLiteDatabase db, String filterKeyword, boolean onlyConflict) {
		String prefix = "_l.";
		String from = "locationBox AS _l";
		QueryBuilder builder = new QueryBuilder();
		String[] prefixedColumnNames = new String[] { "count(" + prefix + "id"
				+ ")" };
		builder.select(prefixedColumnNames).from(from);
		String sqlQuery = addGeneralConditions(db, onlyConflict, builder, prefix, filterKeyword).toString();
		Cursor cursor = db.rawQuery(sqlQuery, null);
		int res = 0;
		// A count query yields one row; the guard leaves res at 0 if none comes back.
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			res = cursor.getInt(0);
		}
		cursor.close();
		return res;
	}

	/**
	 * Loads full boxes without their linked objects, matching the keyword over description, code
	 * and xtraTxt01. The empty prefix means the conditions name the columns unqualified, as this
	 * query has no alias. Results are sorted by code in ascending order.
	 */
	public static List<LocationBox> findLocationBoxes(SQLiteDatabase db, String searchKeywords) {
		QueryBuilder builder = new QueryBuilder();
		builder.select(LocationBox.ALL_COLUMNS);
		builder.from("locationBox");

		addGeneralConditions(db, false, builder, "",searchKeywords);
		builder.orderby("code", false);

		String sqlQuery = builder.toString();

		Cursor result = db.rawQuery(sqlQuery, null);
		List<LocationBox> locationBoxes = new ArrayList<LocationBox>();
		while (result.moveToNext()) {
			LocationBox partSku = locationBoxFromCursor(result);
			locationBoxes.add(partSku);
		}
		result.close();

		return locationBoxes;
	}

	/**
	 * Returns the SQL text, not a cursor, for the caller to run. The select holds the requested
	 * columns prefixed with _l. and a per-row _conflictCount. In a sort mode it adds a primary
	 * sort column (_sortcol1 or _distance), a _blockName label and, when requested, _sortcol2.
	 * Ordering always ends on description and then id, so rows with equal sort keys still come out
	 * in a fixed order.
	 */
	public static String findLocationBoxFiltered(SQLiteDatabase db, String[] columns, String filterKeyword, 
			Double currentLatitude, Double currentLongitude, String primarySortAttribute, boolean primarySortOrderDesc,
			String secondarySortAttribute, boolean secondarySortOrderDesc, boolean onlyConflict) {
		String prefix = "_l.";
		String from = "locationBox AS _l";

		QueryBuilder builder = new QueryBuilder();

		boolean useSecondarySort = secondarySortAttribute != null
				&& secondarySortAttribute.length() > 0;

		  
		String secondValueList = null;
		// A secondary attribute that is not a LocationBoxDTOField name, including an empty string,
		// gives null here and disables the secondary sort.
		Boolean isAttributeSecondAnEntity = LocationBoxDAO.isAttributeAnEntity(secondarySortAttribute);
		if (isAttributeSecondAnEntity == null)
			useSecondarySort = false;
		else {
			// When the attribute's custom detail names a non-empty value list, sorting follows
			// that list's ordering through a join on the value table instead of the raw attribute
			// value.
			CustomDetail secondCustomDetail = CustomDetailDAO.getCustom(db, secondarySortAttribute, EntityType.LOCATION_BOX);
			if (secondCustomDetail != null && secondCustomDetail != null && secondCustomDetail.valueList != null && secondCustomDetail.valueList.length() > 0)
				secondValueList = secondCustomDetail.valueList;

		}

		int sortOption = SORT_OPTION_NONE;
		if (currentLatitude != null && currentLongitude != null)
			sortOption = SORT_OPTION_PROXIMITY;
		else if (primarySortAttribute != null)
			sortOption = SORT_OPTION_ATTRIBUTE;
		
		// Correlated subquery that counts the conflict rows recorded for each box id under the
		// LOCATION_BOX entity value.
		String conflictCountSQL = "(SELECT COUNT(*) FROM conflict WHERE entity = " + DBUtils.quote(EntityType.LOCATION_BOX.value) + " and entity_id = " + prefix + "id ) as _conflictCount";
		String[] prefixedColumnNames;
		if ((sortOption == SORT_OPTION_ATTRIBUTE || sortOption == SORT_OPTION_PROXIMITY)) {
			int extraColumns = 1/*_sortcol1 or _distance OR 1*/+1/*_conflictCount*/+1/*_blockName*/;
			if (useSecondarySort)
				extraColumns++;/*_sortcol2*/
			prefixedColumnNames = new String[columns.length + extraColumns];
			int i = 0;
			for (String column : columns) {
				prefixedColumnNames[i++] = prefix + column;
			}
			prefixedColumnNames[i++] = conflictCountSQL;
			if (sortOption == SORT_OPTION_ATTRIBUTE) {
				Boolean isAttributeAnEntity = LocationBoxDAO.isAttributeAnEntity(primarySortAttribute);
				if (isAttributeAnEntity == null) {
					// this slot is reused by the secondary sort column if any
					prefixedColumnNames[i] = "1"; 
					// Resetting the mode here keeps the ORDER BY below from naming a _sortcol1
					// column that was never selected.
					sortOption = SORT_OPTION_NONE;
				} else {

					CustomDetail customDetail = CustomDetailDAO.getCustom(db, primarySortAttribute, EntityType.LOCATION_BOX);
					String valueList = null;
					if (customDetail != null && customDetail != null && customDetail.valueList != null && customDetail.valueList.length() > 0)
						valueList = customDetail.valueList;
					
					// Rows whose value has no ordering, or an empty one, sort as 0. Entity
					// attributes sort by the joined entity's description or code, and plain
					// attributes sort by their own column.
					if (valueList != null)
						prefixedColumnNames[i++] = "(CASE WHEN NULLIF(_v1.ordering,'') IS NOT NULL THEN _v1.ordering ELSE 0 END) AS _sortcol1";
					else if (isAttributeAnEntity)
						prefixedColumnNames[i++] = getEntityDescriptionOrCodeSQL("_entity1", primarySortAttribute)
						+ " AS _sortcol1";
					else
						prefixedColumnNames[i++] = prefix + primarySortAttribute
						+ " AS _sortcol1";
					
					//block name

					prefixedColumnNames[i++] = generateBlockNameExpression(prefix, sortOption,
							primarySortAttribute, currentLatitude, currentLongitude, valueList)+" AS "+"_blockName";

					// The entity join is appended to FROM under the alias _entity1, which the
					// _sortcol1 and _blockName expressions above refer to.
					if (isAttributeAnEntity)
						from += getJoinFromSortAttribute(primarySortAttribute,
								"_entity1", prefix);

					
					//list
					if (valueList != null)
					{
						// The value row is matched on the joined entity's code for entity
						// attributes, or on the box column itself, and restricted to the chosen
						// value list. LEFT JOIN keeps boxes that have no matching value.
						from += " LEFT JOIN value AS _v1 ON _v1.code = ";
						if (isAttributeAnEntity)
							from += "_entity1.code";
						else
							from += prefix + primarySortAttribute;
						from += " AND _v1.value_list = "+DBUtils.quote(valueList);
					}
					
				}
			} else {
				// _distance is the squared difference in degrees, with no square root and no
				// scaling. It is only used for ordering. Current (48.3, 2.4) against a box at
				// (48.0, 2.0) gives 0.09 + 0.16 = 0.25.
				String partLat = "(" + prefix + "latitude - "
						+ currentLatitude.toString() + ")";
				String partLong = "(" + prefix + "longitude - "
						+ currentLongitude.toString() + ")";
				prefixedColumnNames[i++] = "(" + partLat + " * " + partLat
						+ " + " + partLong + " * " + partLong
						+ ") as _distance";
			}
			// The secondary column and its joins use the aliases _entity2 and _v2, so they cannot
			// clash with the primary ones.
			if (isAttributeSecondAnEntity != null) {

				if (secondValueList != null)
					prefixedColumnNames[i++] = "_v2.ordering AS _sortcol2";
				else if (isAttributeSecondAnEntity)
					prefixedColumnNames[i++] = getEntityDescriptionOrCodeSQL(
							"_entity2", secondarySortAttribute)
					+ " AS _sortcol2";
				else
					prefixedColumnNames[i++] = prefix + secondarySortAttribute
					+ " AS _sortcol2";

				if (isAttributeSecondAnEntity)
					from += getJoinFromSortAttribute(secondarySortAttribute,
							"_entity2", prefix);

				
				//list
				if (secondValueList != null)
				{
					from += " LEFT JOIN value AS _v2 ON _v2.code = ";
					if (isAttributeSecondAnEntity)
						from += "_entity2.code";
					else
						from += prefix + secondarySortAttribute;
					from += " AND _v2.value_list = "+DBUtils.quote(secondValueList);
				}

			}

		} else {
			prefixedColumnNames = new String[columns.length];
			int i = 0;
			for (String column : columns) {
				prefixedColumnNames[i++] = prefix + column;
			}
		}
		// The FROM text carries every join appended above, so it must be handed to the builder
		// only after all sort columns are chosen.
		builder.select(prefixedColumnNames).from(from);

		builder = addGeneralConditions(db, onlyConflict, builder, prefix,filterKeyword);

		if (sortOption == SORT_OPTION_ATTRIBUTE)
			builder.orderby("_sortcol1", primarySortOrderDesc);
		else if (sortOption == SORT_OPTION_PROXIMITY)
			builder.orderby("_distance", primarySortOrderDesc);

		if (useSecondarySort)
			builder.orderby("_sortcol2", secondarySortOrderDesc);

		// Description and then id are appended after any sort columns, so they only break ties.
		builder.orderby(prefix + "description", false);
		builder.orderby(prefix + "id", false);
		String sqlQuery = builder.toString();
		return sqlQuery;
	}

	
	/**
	 * Runs a grouped query instead of returning SQL. Each result row is one block, carrying its
	 * _blockName label, the primary sort value, the optional _sortcol2, and _numberInTheBlock, the
	 * count of boxes sharing that label. The same keyword and conflict conditions as the list
	 * query apply, so block counts match the filtered list.
	 */
	public static Cursor findBlocksFiltered(SQLiteDatabase db, Set<String> states, int horizon, String filterKeyword, 
			Double currentLatitude, Double currentLongitude, String primarySortAttribute, boolean primarySortOrderDesc,
			String secondarySortAttribute, boolean secondarySortOrderDesc, boolean onlyConflict, Context ctx) {
		String prefix = "_l.";
		String from = "locationBox AS _l";

		QueryBuilder builder = new QueryBuilder();
		String[] prefixedColumnNames = new String[0];

		boolean useSecondarySort = secondarySortAttribute != null
				&& secondarySortAttribute.length() > 0;

		  
		String secondValueList = null;
		Boolean isAttributeSecondAnEntity = LocationBoxDAO.isAttributeAnEntity(secondarySortAttribute);
		if (isAttributeSecondAnEntity == null)
			useSecondarySort = false;
		else {
			CustomDetail secondCustomDetail = CustomDetailDAO.getCustom(db, secondarySortAttribute, EntityType.LOCATION_BOX);
			if (secondCustomDetail != null && secondCustomDetail != null && secondCustomDetail.valueList != null && secondCustomDetail.valueList.length() > 0)
				secondValueList = secondCustomDetail.valueList;

		}

		int sortOption = SORT_OPTION_NONE;
		if (currentLatitude != null && currentLongitude != null)
			sortOption = SORT_OPTION_PROXIMITY;
		else if (primarySortAttribute != null)
			sortOption = SORT_OPTION_ATTRIBUTE;
		
		
		// Unlike findLocationBoxFiltered, the select holds only computed columns; no box columns
		// are included because the rows are grouped.
		if ((sortOption == SORT_OPTION_ATTRIBUTE || sortOption == SORT_OPTION_PROXIMITY)) {
			int extraColumns = 1/*_sortcol1 or _distance OR 1*/+1/*_blockName*/+1/*_numberInTheBlock*/;
			if (useSecondarySort)
				extraColumns++;/*_sortcol2*/
			prefixedColumnNames = new String[extraColumns];
			int i = 0;
			if (sortOption == SORT_OPTION_ATTRIBUTE) {
				Boolean isAttributeAnEntity = LocationBoxDAO.isAttributeAnEntity(primarySortAttribute);
				if (isAttributeAnEntity == null) {
					// The placeholder stands in for the primary sort column when the attribute is
					// unknown, and the mode falls back to none so that no grouping or primary
					// ordering is added.
					prefixedColumnNames[i++] = "1"; 
					sortOption = SORT_OPTION_NONE;
				} else {

					CustomDetail customDetail = CustomDetailDAO.getCustom(db, primarySortAttribute, EntityType.LOCATION_BOX);
					String valueList = null;
					if (customDetail != null && customDetail != null && customDetail.valueList != null && customDetail.valueList.length() > 0)
						valueList = customDetail.valueList;
					
					if (valueList != null)
						prefixedColumnNames[i++] = "(CASE WHEN NULLIF(_v1.ordering,'') IS NOT NULL THEN _v1.ordering ELSE 0 END) AS _sortcol1";
					else if (isAttributeAnEntity)
						prefixedColumnNames[i++] = getEntityDescriptionOrCodeSQL("_entity1", primarySortAttribute)
						+ " AS _sortcol1";
					else
						prefixedColumnNames[i++] = prefix + primarySortAttribute
						+ " AS _sortcol1";
					
					//block name

					prefixedColumnNames[i++] = generateBlockNameExpression(prefix, sortOption,
							primarySortAttribute, currentLatitude, currentLongitude, valueList)+" AS "+"_blockName";

					if (isAttributeAnEntity)
						from += getJoinFromSortAttribute(primarySortAttribute,
								"_entity1", prefix);

					
					//list
					if (valueList != null)
					{
						from += " LEFT JOIN value AS _v1 ON _v1.code = ";
						if (isAttributeAnEntity)
							from += "_entity1.code";
						else
							from += prefix + primarySortAttribute;
						from += " AND _v1.value_list = "+DBUtils.quote(valueList);
					}
					
				}
			} else {
				// Proximity blocks use the same squared-degree distance as
				// findLocationBoxFiltered, and their label comes from the distance steps in
				// generateBlockNameExpression.
				String partLat = "(" + prefix + "latitude - "
						+ currentLatitude.toString() + ")";
				String partLong = "(" + prefix + "longitude - "
						+ currentLongitude.toString() + ")";
				prefixedColumnNames[i++] = "(" + partLat + " * " + partLat
						+ " + " + partLong + " * " + partLong
						+ ") as _distance";
				//block name

				prefixedColumnNames[i++] = generateBlockNameExpression(prefix, sortOption,
						primarySortAttribute, currentLatitude, currentLongitude, null)+" AS "+"_blockName";

			}
			//number in the block
			prefixedColumnNames[i++] = " COUNT("+prefix+"id_touch"+") as _numberInTheBlock";
			
			
			if (isAttributeSecondAnEntity != null) {

				if (secondValueList != null)
					prefixedColumnNames[i++] = "_v2.ordering AS _sortcol2";
				else if (isAttributeSecondAnEntity)
					prefixedColumnNames[i++] = getEntityDescriptionOrCodeSQL(
							"_entity2", secondarySortAttribute)
					+ " AS _sortcol2";
				else
					prefixedColumnNames[i++] = prefix + secondarySortAttribute
					+ " AS _sortcol2";

				if (isAttributeSecondAnEntity)
					from += getJoinFromSortAttribute(secondarySortAttribute,
							"_entity2", prefix);

				
				//list
				if (secondValueList != null)
				{
					from += " LEFT JOIN value AS _v2 ON _v2.code = ";
					if (isAttributeSecondAnEntity)
						from += "_entity2.code";
					else
						from += prefix + secondarySortAttribute;
					from += " AND _v2.value_list = "+DBUtils.quote(secondValueList);
				}

			}

		} 
		builder.select(prefixedColumnNames).from(from);

		builder = addGeneralConditions(db, onlyConflict, builder, prefix,filterKeyword);
		
		// Grouping by the label only happens in a sort mode, so the count in each row covers the
		// boxes sharing one label.
		if (sortOption != SORT_OPTION_NONE)
			builder.groupBy("_blockName");

		if (sortOption == SORT_OPTION_ATTRIBUTE)
			builder.orderby("_sortcol1", primarySortOrderDesc);
		else if (sortOption == SORT_OPTION_PROXIMITY)
			builder.orderby("_distance", primarySortOrderDesc);

		if (useSecondarySort)
		{
			builder.orderby("_sortcol2", secondarySortOrderDesc);
		}

		
		String sqlQuery = builder.toString();
		Cursor cursor = db.rawQuery(sqlQuery,null);
		return cursor;
	}

	/**
	 * Builds the WHERE clause shared by the count, list and block queries. The first condition is
	 * either the conflict test or the always-true " 1 ", so the keyword and type conditions can
	 * always follow with AND. The type_name condition is added in every case. The given builder is
	 * returned for chaining.
	 */
	private static QueryBuilder addGeneralConditions(SQLiteDatabase db, boolean onlyConflict,
			QueryBuilder builder, String prefix, String filterKeyword) {
		if (onlyConflict) {
			// Produces "(select count(*) from conflict where entity_id = <prefix>id and entity =
			// ...) > 0", keeping only boxes that have at least one recorded conflict.
			QueryBuilder hasConflictBuilder = new QueryBuilder();
			hasConflictBuilder.openBracket()
					.select(new String[] { "count(*)" }).from("conflict")
					.where("entity_id", prefix + "id").addAndOperation()
					.addString("entity=" + DBUtils.quote(EntityType.LOCATION_BOX.value))
					.closeBracket();
			hasConflictBuilder.addString(" > ");
			hasConflictBuilder.addString(" 0");
			builder.where(hasConflictBuilder.toString());
		} else {
			builder.where(" 1 ");
		}
		if (filterKeyword != null && filterKeyword.length() > 0) {
			// LIKE wildcards in the keyword are escaped first, so a keyword such as "pump" becomes
			// "%pump%" and matches it anywhere in description, code or xtraTxt01.
			String pattern = "%"
					+ QueryBuilder.escapeStringForLikePattern(filterKeyword)
					+ "%";
			builder.addAndOperation().openBracket();
			builder.like(prefix + "description", pattern)
					.addOrOperation();
			builder.like(prefix + "code", pattern).addOrOperation();
			builder.like(prefix + "xtraTxt01", pattern)
					.closeBracket();
		}
		builder.where(prefix + "type_name = 'locationBox'");
		return builder;
	}

	/**
	 * Builds a label expression that shows an entity's description, or its code when the
	 * description is null or empty. Actors use full_name instead of description. Callers only
	 * reach this after isAttributeAnEntity returned non-null, so valueOf is given a valid field
	 * name.
	 */
	private static String getEntityDescriptionOrCodeSQL(String alias,
			String attribute) {
		String s;
		LocationBoxDTOField dtoField = LocationBoxDTOField.valueOf(attribute);
		switch (dtoField.getDomain()) {
		case ACTOR:
			s =  "(CASE WHEN NULLIF(" + alias + ".full_name,'') IS NOT NULL THEN " + alias+".full_name ELSE "
					+ alias+".code END)";
			break;
		case EQUIPMENT:
			s=  "(CASE WHEN NULLIF(" + alias + ".description,'') IS NOT NULL THEN " + alias+ ".description ELSE "
					+ alias+".code END)";
			break;
		case LOCATIONBOX:
			s=  "(CASE WHEN NULLIF(" + alias + ".description,'') IS NOT NULL THEN " + alias+ ".description ELSE "
					+ alias+".code END)";
			break;
		case MATERIAL:
			s=  "(CASE WHEN NULLIF(" + alias + ".description,'') IS NOT NULL THEN " + alias+ ".description ELSE "
					+ alias+".code END)";
			break;
		case ITEM:
		case PATTERN:
			s=  "(CASE WHEN NULLIF(" + alias + ".description,'') IS NOT NULL THEN " + alias+ ".description ELSE "
					+ alias+".code END)";
			break;
		case EXTERNALENTITY:
			s= "(CASE WHEN NULLIF(" + alias + ".description,'') IS NOT NULL THEN " + alias+ ".description ELSE "
		+ alias+".code END)";
			break;
		default:
			s = "(CASE WHEN NULLIF(" + alias + ".description,'') IS NOT NULL THEN " + alias+ ".description ELSE "
					+ alias+".code END)";
		}
		return s;
	}

	/**
	 * Three-way result: null when the attribute is null or not a LocationBoxDTOField name,
	 * otherwise whether DAOUtils treats the field as an entity. Callers read null as "cannot sort
	 * by this attribute".
	 */
	private static Boolean isAttributeAnEntity(String sortAttribute) {
		Boolean b = null;
		if (sortAttribute != null) {
			try {
				LocationBoxDTOField dtoField = LocationBoxDTOField.valueOf(sortAttribute);
				b = DAOUtils.isAttributeAnEntity(dtoField);
			} catch (IllegalArgumentException e) {

			}
		}
		return b;

	}

	/**
	 * Returns the LEFT JOIN that brings in the entity behind a sort attribute, so boxes without
	 * that link stay in the results. Every key compared is id_touch except the cost centre, which
	 * joins on its id. Fields outside the switch, and names that are not fields, give an empty
	 * string, and no join is added.
	 */
	private static String getJoinFromSortAttribute(String sortAttribute,
			String entityAlias, String prefix) {
		String s = "";
		try {
			LocationBoxDTOField field = LocationBoxDTOField.valueOf(sortAttribute);
			switch (field) {
			case locationBoxLink:
				s =  " LEFT JOIN locationBox AS " + entityAlias + " ON +" + prefix
						+ "location_box_link_id" + " = "
						+ entityAlias + "." + "id_touch";
				break;
			case item:
				s =  " LEFT JOIN item AS " + entityAlias + " ON +" + prefix
						+ "item_id" + " = "
						+ entityAlias + "." + "id_touch";
				break;
			case customer:
				s= " LEFT JOIN externalEntity AS " + entityAlias + " ON " + prefix + "customer_id"
					+ " = " + entityAlias + "." + "id_touch";
				break;
				case costCenter:
					s= " LEFT JOIN costCenter AS " + entityAlias + " ON " + prefix + "cost_center_id"
							+ " = " + entityAlias + ".id";
					break;
				case safety:
					s= " LEFT JOIN externalEntity AS " + entityAlias + " ON " + prefix + "safety_id"
							+ " = " + entityAlias + "." + "id_touch";
					break;
					case site:
						s= " LEFT JOIN externalEntity AS " + entityAlias + " ON " + prefix + "siteId"
								+ " = " + entityAlias + "." + "id_touch";
						break;
			case supervisor:
				s = " LEFT JOIN actor AS " + entityAlias + " ON " + prefix + "supervisor_id"
						+ " = " + entityAlias + "."
						+ "id_touch";
				break;
			default:
				s = "";
			}
		} catch (IllegalArgumentException e) {

		}
		return s;
	}
	
	/**
	 * Builds the SQL expression that names the block a row falls in. In attribute mode it uses the
	 * value list's description or code, the entity's description or code, 'oui' or 'non' for the
	 * three boolean fields, or else the raw column. In proximity mode it uses distance-band
	 * labels. The final wrap maps an empty label to NULL, so empty and missing values fall into
	 * one block.
	 */
	private static String generateBlockNameExpression(String prefix,
			int sortOption, String primarySortAttribute,
			Double currentLatitude, Double currentLongitude, String valueList) {
		String blockNameExpr = null;

		if (sortOption == SORT_OPTION_ATTRIBUTE) {
			
			if (valueList != null)
				blockNameExpr = "(CASE WHEN NULLIF(_v1.description,'') IS NOT NULL THEN _v1.description ELSE _v1.code END)";
			else if (isAttributeAnEntity(primarySortAttribute)) 
				blockNameExpr = getEntityDescriptionOrCodeSQL(
						"_entity1", primarySortAttribute);
			else if (isABooleanSort(primarySortAttribute)) {
	
				// A null boolean stays NULL instead of being labelled 'non', so boxes with no
				// value form their own block.
				blockNameExpr = " ( CASE " 
						+ " WHEN "
						+ prefix + primarySortAttribute + " THEN 'oui' "
						+ " WHEN "
						+ prefix + primarySortAttribute + " IS NULL THEN NULL ELSE 'non' "
						+ "END )";
				
			} 

		} else if (sortOption == SORT_OPTION_PROXIMITY) {

			String partLat = "(" + prefix + "latitude - "
					+ currentLatitude.toString() + ")";
			String partLong = "(" + prefix + "longitude - "
					+ currentLongitude.toString() + ")";
			// Same squared-degree distance as the _distance column, so the step values in
			// SortInfo.STEPS_DISTANCE are compared on that scale.
			String d2 = "(" + partLat + " * " + partLat + " + " + partLong
					+ " * " + partLong + ")";

			//block name

			blockNameExpr = " ( CASE WHEN " + d2 + "IS NULL THEN NULL ";
			Integer lastValue = null;
			// SQL CASE takes the first WHEN that holds, so the labels depend on the order in which
			// the map yields its keys. Each label is the resource text formatted with the key, and
			// values past the last step get the "more than" label with the last key.
			for (Integer j : SortInfo.STEPS_DISTANCE.keySet()) {
				double i = SortInfo.STEPS_DISTANCE.get(j);
				blockNameExpr += " WHEN " + d2 + "< " + i + " THEN '"+LabelUtils.format(Prefs.label(R.string.less_than_x_km),j)+"' ";	
				lastValue = j;
			}
			blockNameExpr += " ELSE '"+LabelUtils.format(Prefs.label(R.string.more_than_x_km),lastValue)+"' END)";

		}

		// Used in attribute mode for plain attributes that are neither in a value list, an entity
		// nor a boolean: the raw column is the label.
		if (blockNameExpr == null)
			blockNameExpr = prefix + primarySortAttribute;
		
		blockNameExpr = "( CASE WHEN NULLIF("+blockNameExpr+",'') IS NOT NULL THEN "+blockNameExpr+" ELSE NULL END )";

		return blockNameExpr;
	}
	
	/**
	 * Only these three field names count as boolean sorts. The attribute must be non-null, which
	 * holds in attribute mode, the only place this is called here.
	 */
	public static boolean isABooleanSort(String sortAttribute){
		return sortAttribute.equals("WOAuthorized") ||
			   sortAttribute.equals("readOnly") ||
			   sortAttribute.equals("inheritedSurfaces");
	}


}
