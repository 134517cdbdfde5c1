/*
 * Turns rows of a filtered, sorted materials query into list items, on top of the inherited entity
 * cache, with status, serial number and a linked item. updateParameters rebuilds a full-column
 * query and an id-only query from the same settings and clears the cache.
 * predetermineColumnIndexes resolves column positions and reads custom-field definitions from
 * TouchApplication once, and getEntityItem depends on those indexes. Each item resolves the
 * equipment type through its value list, and the linked location box and item through DAO lookups.
 */
package com.zallevia.touch.android.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.TouchApplication;
import com.zallevia.touch.android.activity.AbstractEntityListFragment;
import com.zallevia.touch.android.activity.MaterialsListFragment;
import com.zallevia.touch.android.dao.ItemDAO;
import com.zallevia.touch.android.dao.LocationBoxDAO;
import com.zallevia.touch.android.dao.MaterialDAO;
import com.zallevia.touch.android.utils.database.DBUtils;
import com.zallevia.touch.domain.CustomDetail;
import com.zallevia.touch.domain.ValueList;
import com.zallevia.touch.dto.EntityType;
import com.zallevia.touch.dto.ItemDTO;
import com.zallevia.touch.dto.LocationBoxDTO;
import com.zallevia.touch.dto.MaterialDTOField;

import java.util.List;
import java.util.Set;

public class MaterialLruCache extends EntityLruCache {


	/**
	 * Cursor column positions set once by predetermineColumnIndexes; -1 marks a column the query
	 * does not return.
	 */
	int idIndex;
	int idTouchIndex;
	int descriptionIndex;
	int codeIndex;
	int statusIndex;

	int conflictCountIndex;
	int latitudeIndex;
	int longitudeIndex;
	int locationIndex;
	int itemIndex;
	int eqptTypeIndex;

	int xtraTxt01Index;
	int serialNumberIndex;
	
	int isFirstOfTheBlockIndex;
	
	int readOnlyIndex;

	float[] distanceTmpBuffer;

	/**
	 * Custom-field definitions for MATERIAL; a null one leaves the matching label empty.
	 */
	CustomDetail locationBoxCustom;
	CustomDetail itemCustom;
	CustomDetail xtraTxt01Custom;
	CustomDetail serialNumberCustom;
	CustomDetail eqptTypeCustom;
	
	
	@Override
	protected void predetermineColumnIndexes(Cursor cursor) {
		// Guarded by the inherited columnsDetermined flag, so only the first cursor is inspected;
		// the link columns here are named locationBoxLinkId and itemId.
		if (!columnsDetermined) {
			idIndex = cursor.getColumnIndex("id");
			idTouchIndex = cursor.getColumnIndex("id_touch");
			descriptionIndex = cursor.getColumnIndex("description");
			codeIndex = cursor.getColumnIndex("code");
			locationIndex = cursor.getColumnIndex("locationBoxLinkId");
			itemIndex = cursor.getColumnIndex("itemId");
			eqptTypeIndex = cursor.getColumnIndex("eqptType");
			xtraTxt01Index = cursor.getColumnIndex("xtraTxt01");
			serialNumberIndex = cursor.getColumnIndex("serialNumber");
			latitudeIndex = cursor.getColumnIndex("latitude");
			longitudeIndex = cursor.getColumnIndex("longitude");
			statusIndex = cursor.getColumnIndex("status");
			conflictCountIndex = cursor.getColumnIndex("_conflictCount");
			readOnlyIndex = cursor.getColumnIndex("readOnly");
			distanceTmpBuffer = new float[1];
			// Definitions come from the application object rather than a database query, keyed by
			// MATERIAL and the field enum.
			locationBoxCustom = TouchApplication.getInstance().
					getCustomDetail(EntityType.MATERIAL, MaterialDTOField.locationBoxLink);
			xtraTxt01Custom = TouchApplication.getInstance().
					getCustomDetail(EntityType.MATERIAL, MaterialDTOField.xtraTxt01);
			itemCustom = TouchApplication.getInstance().
					getCustomDetail(EntityType.MATERIAL, MaterialDTOField.item);
			eqptTypeCustom = TouchApplication.getInstance().
					getCustomDetail(EntityType.MATERIAL, MaterialDTOField.eqptType);
			serialNumberCustom = TouchApplication.getInstance().
					getCustomDetail(EntityType.MATERIAL, MaterialDTOField.serialNumber);
			columnsDetermined = true;
		}
	}
	
	public MaterialLruCache(SQLiteDatabase db, Context context, String[] columns, Set<String> filterState){
		super(db,  context, columns, filterState, 0);
	}

	@Override
	public void updateParameters(int numItems, Location currentLocation, boolean isSortByProximityToSet, String filterKeyword, String filterEqptCode, String filterEqptType, 
			String primarySortAttribute, boolean primarySortOrderDesc, String secondarySortAttribute, boolean secondarySortOrderDesc, boolean showConflict, int selectedSortSite) {		
		// The superclass call comes first; the queries use the inherited latitude and longitude,
		// and filterEqptCode, filterEqptType and selectedSortSite go only to the superclass.
		super.updateParameters(numItems, currentLocation,isSortByProximityToSet, filterKeyword, filterEqptCode, filterEqptType, 
				primarySortAttribute, primarySortOrderDesc, secondarySortAttribute, secondarySortOrderDesc, showConflict, selectedSortSite);
		sqlStatement = MaterialDAO.findMaterialsFiltered(db, columns, filterKeyword, 
				latitude, longitude, primarySortAttribute, primarySortOrderDesc, 
				secondarySortAttribute, secondarySortOrderDesc, showConflict);
		// Same arguments but selecting only "id", so ids come in the same filter and sort order as
		// the full query.
		sqlIdsStatement = MaterialDAO.findMaterialsFiltered(db, new String[] {"id"}, filterKeyword, 
				latitude, longitude, primarySortAttribute, primarySortOrderDesc, 
				secondarySortAttribute, secondarySortOrderDesc, showConflict);
		// Drops items cached under the previous parameters.
		clearCache();
	}

	/**
	 * Builds one MaterialItem from the cursor's current row.
	 */
	protected AbstractEntityListFragment.EntityItem getEntityItem(Cursor cursor) {
		MaterialsListFragment.MaterialItem item =  new MaterialsListFragment.MaterialItem();
		item.id = cursor.getString(idIndex);
		item.idTouch = cursor.getString(idTouchIndex);
		String desc = cursor.getString(descriptionIndex);
		if (desc == null) {
			desc = Prefs.label(R.string.unknown_description);
		}
		item.description =  desc;
		String code = cursor.getString(codeIndex);
		// For example, code M7 becomes "(M7)" and null becomes ""; a null description shows the
		// unknown-description label.
		item.code = (code != null) ? "(" + code + ")" : "";
		item.conflictCount = cursor.getInt(conflictCountIndex);
		item.distance = "";
		item.latitude = DBUtils.getDouble(cursor,latitudeIndex);
		item.longitude = DBUtils.getDouble(cursor,longitudeIndex);
		// Distance needs a current location and both coordinates, else it stays "". Three spaces
		// are prepended, e.g. three spaces, then 250, a space and the meter label.
		if (currentLocation != null && item.latitude != null && item.longitude != null) {
			float[] distanceTmpBuffer = new float[1];
			item.distance = "   " + LocationUtils
					.computeDistance(currentLocation, item.latitude, item.longitude, distanceTmpBuffer);
		}
		item.label_location = locationBoxCustom != null ? 
				locationBoxCustom.description : "";
		item.label_item =  itemCustom != null ? 
				itemCustom.description : "";
		item.label_xtra_txt_01 = xtraTxt01Custom != null ? 
				xtraTxt01Custom.description : "";
		item.label_serial_number = serialNumberCustom != null ? 
				serialNumberCustom.description : "";
		item.label_type = eqptTypeCustom != null ? 
				eqptTypeCustom.description : "";				
		// Serial number, extra text and status are copied raw and may be null.
		item.serial_number = cursor.getString(serialNumberIndex);
		item.xtra_txt_01 = cursor.getString(xtraTxt01Index);
		item.status = cursor.getString(statusIndex);
		item.readOnly = DBUtils.getBoolean(cursor, readOnlyIndex);
		String eqptType = cursor.getString(eqptTypeIndex);
		item.eqptType = eqptType != null ? eqptType : "";
		// A matching value-list entry with a description replaces the raw equipment-type code. The
		// loop keeps going, so the last match wins, and a null code stays "".
		if (eqptTypeCustom != null && eqptTypeCustom.valueList != null) {
			List<ValueList> vlList = TouchApplication.getInstance().getValueList(eqptTypeCustom.valueList);
			if (vlList != null) {
				for (ValueList vl : vlList) {
					if (vl.code.equals(eqptType) ) {
						if (vl.description != null) {
							item.eqptType = vl.description;
						}
					}
				}
			}
		}
		// location is set only when locationBoxLinkId is non-null and a box with that id_touch
		// exists, preferring the trimmed description, then the trimmed code, then "".
		LocationBoxDTO locLinkDTO = LocationBoxDAO.getLocationBoxByIdTouch(db, cursor.getString(locationIndex));
		if (!cursor.isNull(locationIndex) && locLinkDTO != null) {
			if (locLinkDTO.description != null) {
				item.location = locLinkDTO.description.trim();
			} else {
				item.location = (locLinkDTO.code != null ? locLinkDTO.code.trim() : "");
			}
		}
		ItemDTO itemDTO = ItemDAO.getItemByIdTouch(db, cursor.getString(itemIndex));
		if (!cursor.isNull(itemIndex) && itemDTO != null) {
			// Unlike the location fallback, a description that is blank after trimming also falls
			// through to the code, e.g. a description of two spaces with code IT-3 gives IT-3.
			if (itemDTO.description != null && itemDTO.description.trim().length() > 0) {
				item.item = itemDTO.description.trim();
			} else {
				item.item = (itemDTO.code != null ? itemDTO.code.trim() : "");
			}
		}
		return item;
	}

	/**
	 * Returns the id column position resolved in predetermineColumnIndexes.
	 */
	@Override
	protected int getIdIndex() {
		return idIndex;
	}
	
	/**
	 * Matches the single column selected by sqlIdsStatement.
	 */
	@Override
	protected String getIdColumnName() {
		return "id";
	}

}
