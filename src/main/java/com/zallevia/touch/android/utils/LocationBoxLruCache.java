/*
 * Turns rows of a filtered, sorted location-box query into list items, on top of the inherited
 * entity cache. updateParameters rebuilds a full-column query and an id-only query from the same
 * settings, then clears the cache. predetermineColumnIndexes resolves column positions and
 * custom-field definitions once. getEntityItem reads those indexes, so it relies on that method
 * having run on a cursor of the same query. Each item carries display text, including distance,
 * the translated equipment type and the linked location box and site names.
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
import com.zallevia.touch.android.activity.LocationBoxListFragment;
import com.zallevia.touch.android.dao.CustomDetailDAO;
import com.zallevia.touch.android.dao.ExternalEntityDAO;
import com.zallevia.touch.android.dao.LocationBoxDAO;
import com.zallevia.touch.android.utils.database.DBUtils;
import com.zallevia.touch.domain.CustomDetail;
import com.zallevia.touch.domain.ExternalEntity;
import com.zallevia.touch.domain.ValueList;
import com.zallevia.touch.dto.EntityType;
import com.zallevia.touch.dto.LocationBoxDTO;
import com.zallevia.touch.dto.LocationBoxDTOField;

import java.util.List;
import java.util.Set;

public class LocationBoxLruCache extends EntityLruCache {

	/**
	 * Cursor column positions, filled once by predetermineColumnIndexes; -1 marks a column the
	 * query does not return.
	 */
	int idTouchIndex;
	int codeIndex;
	int descriptionIndex;
	int idIndex;
	int latitudeIndex;
	int longitudeIndex;
	int locationBoxIndex;
	int eqptTypeIndex;
	int siteIndex;
	int xtraTxt01Index;
	int readOnlyIndex;
	
	int conflictCountIndex;

	float[] distanceTmpBuffer;

	/**
	 * Custom-field definitions for LOCATION_BOX; a null one makes the matching label empty in
	 * getEntityItem.
	 */
	CustomDetail locationBoxCustom;
	CustomDetail eqptTypeCustom;
	CustomDetail siteCustom;
	CustomDetail xtraTxt01Custom;
	
	/**
	 * The inherited columnsDetermined flag limits the lookups to the first call, so later cursors
	 * must expose the same columns in the same positions.
	 */
	protected void predetermineColumnIndexes(Cursor cursor) {
		if (!columnsDetermined) {
			idIndex = cursor.getColumnIndex("id");
			idTouchIndex = cursor.getColumnIndex("id_touch");
			descriptionIndex = cursor.getColumnIndex("description");
			codeIndex = cursor.getColumnIndex("code");
			latitudeIndex = cursor.getColumnIndex("latitude");
			longitudeIndex = cursor.getColumnIndex("longitude");
			locationBoxIndex = cursor.getColumnIndex("location_box_link_id");
			eqptTypeIndex = cursor.getColumnIndex("eqptType");
			siteIndex = cursor.getColumnIndex("siteId");
			xtraTxt01Index = cursor.getColumnIndex("xtraTxt01");
			readOnlyIndex = cursor.getColumnIndex("readOnly");
			conflictCountIndex = cursor.getColumnIndex("_conflictCount");
			distanceTmpBuffer = new float[1];
			// Definitions are looked up by field name under the LOCATION_BOX entity type;
			// getEntityItem tolerates a null result for any of them.
			locationBoxCustom = CustomDetailDAO.getCustom(db,LocationBoxDTOField.locationBoxLink.toString(), EntityType.LOCATION_BOX);
			xtraTxt01Custom = CustomDetailDAO.getCustom(db,LocationBoxDTOField.xtraTxt01.toString(), EntityType.LOCATION_BOX);
			siteCustom = CustomDetailDAO.getCustom(db,LocationBoxDTOField.site.toString(), EntityType.LOCATION_BOX);
			eqptTypeCustom = CustomDetailDAO.getCustom(db,LocationBoxDTOField.eqptType.toString(), EntityType.LOCATION_BOX);
			columnsDetermined = true;
		}
	}
	public LocationBoxLruCache(SQLiteDatabase db, Context context, String[] columns, Set<String> filterState){
		super(db, context, columns, filterState, 0);
	}

	@Override
	public void updateParameters(int numItems,Location currentLocation, boolean setSortByProximityToSet, String filterKeyword, String filterEqptCode, 
			String filterLbValue, String primarySortAttribute, boolean primarySortOrderDesc, String secondarySortAttribute, boolean secondarySortOrderDesc, boolean showConflict, 
			int selectedSortSite) {
		// The superclass call comes first; both queries below take the inherited latitude and
		// longitude fields, while filterEqptCode, filterLbValue and selectedSortSite go only to
		// the superclass.
		super.updateParameters(numItems,currentLocation, setSortByProximityToSet, filterKeyword, filterEqptCode, filterLbValue, primarySortAttribute, 
				primarySortOrderDesc, secondarySortAttribute, secondarySortOrderDesc, showConflict, selectedSortSite);
		sqlStatement = LocationBoxDAO.findLocationBoxFiltered(db, columns, filterKeyword, latitude, longitude, primarySortAttribute, primarySortOrderDesc, 
				secondarySortAttribute,	secondarySortOrderDesc, showConflict);
		// Same arguments as the full query but selecting only "id", so it yields the ids in the
		// same filter and sort order.
		sqlIdsStatement = LocationBoxDAO.findLocationBoxFiltered(db, new String[] {"id"}, filterKeyword, latitude, longitude, primarySortAttribute, primarySortOrderDesc, 
				secondarySortAttribute,	secondarySortOrderDesc, showConflict);
		// Drops items built under the previous parameters, whose positions no longer match the new
		// result order.
		clearCache();
	}


	/**
	 * Builds one LocationBoxItem from the cursor's current row.
	 */
	protected AbstractEntityListFragment.EntityItem getEntityItem(Cursor cursor) {
		LocationBoxListFragment.LocationBoxItem item = new LocationBoxListFragment.LocationBoxItem();
		item.id = cursor.getString(idIndex);
		item.idTouch = cursor.getString(idTouchIndex);
		item.conflictCount = cursor.getInt(conflictCountIndex);
		item.conflictCount = cursor.getInt(conflictCountIndex);
		String desc = cursor.getString(descriptionIndex);
		if (desc == null) {
			desc = Prefs.label(R.string.unknown_description);
		}
		item.description =  desc;
		String code = cursor.getString(codeIndex);
		// Code is wrapped for display, e.g. A12 becomes "(A12)"; null becomes an empty string, and
		// a null description shows the localized unknown-description label.
		item.code = (code != null) ? "(" + code + ")" : "";

		item.distance = "";
		item.latitude = DBUtils.getDouble(cursor,latitudeIndex);
		item.longitude = DBUtils.getDouble(cursor,longitudeIndex);
		// Distance is filled only when a current location and both coordinates exist; otherwise it
		// stays "". computeDistance returns text that already includes the unit.
		if (currentLocation != null && item.latitude != null && item.longitude != null) {
			float[] distanceTmpBuffer = new float[1];
			item.distance = "" + LocationUtils.computeDistance(currentLocation, item.latitude, item.longitude, distanceTmpBuffer);
		}
		item.labelLocation = locationBoxCustom != null ? 
				locationBoxCustom.description : "";
		item.labelEqptType = eqptTypeCustom != null ? 
				eqptTypeCustom.description : "";				
		item.labelSite = siteCustom != null ? 
				siteCustom.description : "";
		item.labelXtraTxt01 = xtraTxt01Custom != null ? 
				xtraTxt01Custom.description : "";
		item.xtraTxt01 = cursor.getString(xtraTxt01Index);
		item.readOnly = DBUtils.getBoolean(cursor, readOnlyIndex);
		String eqptType = cursor.getString(eqptTypeIndex);
		item.eqptType = eqptType != null ? eqptType : "";
		// When the equipment-type field has a value list, the description of a matching entry
		// replaces the raw code, e.g. code PMP with entry (PMP, Pump) gives Pump. Without a match,
		// or with a null description, the raw code stays, and a null code stays "". The loop does
		// not stop at a match, so the last matching entry wins.
		if (eqptTypeCustom != null && eqptTypeCustom.valueList != null) {
			List<ValueList> vlList = TouchApplication.getInstance().getValueList(eqptTypeCustom.valueList);
			if (vlList != null) {
				for (ValueList vl : vlList) {
					if (vl.code.equals(eqptType)) {
						if (vl.description != null) {
							item.eqptType = vl.description;
						}
					}
				}
			}
		}
		// The linked box is fetched by the id_touch held in location_box_link_id. location is set
		// only when that column is non-null and a row is found, preferring the trimmed
		// description, then the trimmed code, then "".
		LocationBoxDTO locLinkDTO = LocationBoxDAO.getLocationBoxByIdTouch(db, cursor.getString(locationBoxIndex));
		if (!cursor.isNull(locationBoxIndex) && locLinkDTO != null) {
			if (locLinkDTO.description != null) {
				item.location = locLinkDTO.description.trim();
			} else {
				item.location = (locLinkDTO.code != null ? locLinkDTO.code.trim() : "");
			}
		}
		// The site is resolved among external entities of kind "site", with the same description,
		// then code, then empty fallback.
		ExternalEntity siteDTO = 
				ExternalEntityDAO.getExternalEntity(db, cursor.getString(siteIndex), "site");
		if (!cursor.isNull(siteIndex) && siteDTO != null) {
			if (siteDTO.description != null) {
				item.site = siteDTO.description.trim();
			} else {
				item.site = (siteDTO.code != null ? siteDTO.code.trim() : "");
			}
		}
		return item;
	}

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
