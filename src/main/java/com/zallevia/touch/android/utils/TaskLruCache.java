/*
 * Turns rows of a filtered task query into list items for a cached task list. updateParameters
 * rebuilds two statements from the same filters and sort, one with the configured columns and one
 * with only the id, then empties the cache so items are reloaded from the new query.
 * predetermineColumnIndexes resolves column positions and custom field captions once.
 * getEntityItem then reads each cursor row through those positions, so it depends on that method
 * having run for a cursor of the same shape. Each row also needs one material lookup and one
 * location lookup.
 */
package com.zallevia.touch.android.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.activity.AbstractEntityListFragment;
import com.zallevia.touch.android.activity.TasksListFragment;
import com.zallevia.touch.android.dao.CustomDetailDAO;
import com.zallevia.touch.android.dao.LocationBoxDAO;
import com.zallevia.touch.android.dao.MaterialDAO;
import com.zallevia.touch.android.dao.TaskDAO;
import com.zallevia.touch.android.utils.database.DBUtils;
import com.zallevia.touch.domain.LocationBox;
import com.zallevia.touch.domain.Material;
import com.zallevia.touch.dto.EntityType;
import com.zallevia.touch.dto.TaskDTOField;

import java.util.Set;

/**
 * Adds an assignee rule to the inherited list cache: the assignee id and the states it applies to
 * are passed to both task queries this class builds.
 */
public class TaskLruCache extends EntityLruCache {
	private String assignedToId;
	private String[] applyRuleAssignedToOnStates;

    /**
     * Cursor column positions, valid only after predetermineColumnIndexes has run; getColumnIndex
     * gives -1 for a column missing from the query, so every column read below must be part of it.
     */
    private int idIndex;
    private int descriptionIndex;
    private int xtraTxt01Index;
    private int locationIndex;
    private int stateIndex;
    private int readIndex;
    private int dateIndex;
    private int latitudeIndex;
    private int longitudeIndex;
    private int originIndex;
    private int codeIndex;
    private int commentIndex;
    private int materialIndex;
    private int conflictCountIndex;
    /**
     * Custom field captions for the task entity; a null caption leaves the item's default caption
     * in place.
     */
    private String locationBoxLabel;
    private String xtraTxt01Label;
    private String materialLabel;
    private String commentLabel;

	@Override 
	protected void predetermineColumnIndexes(Cursor cursor) {
		// The inherited flag makes positions and captions get computed once rather than per row;
		// captions read here are not refreshed while the flag stays set.
		if (!columnsDetermined) {
			idIndex = cursor.getColumnIndex("id");
			descriptionIndex = cursor.getColumnIndex("description");
			xtraTxt01Index = cursor.getColumnIndex("xtraTxt01");
			locationIndex = cursor.getColumnIndex("locationBoxId");
			stateIndex = cursor.getColumnIndex("status");
			readIndex = cursor.getColumnIndex("read");
			dateIndex = cursor.getColumnIndex("taskBegin");
			latitudeIndex = cursor.getColumnIndex("latitude");
			longitudeIndex = cursor.getColumnIndex("longitude");
			originIndex = cursor.getColumnIndex("origin");
			codeIndex = cursor.getColumnIndex("code");
			commentIndex = cursor.getColumnIndex("comment");
			materialIndex = cursor.getColumnIndex("materialId");
			conflictCountIndex = cursor.getColumnIndex("_conflictCount");
			
			// Each caption costs a database lookup, which is why they are kept alongside the
			// indexes.
			locationBoxLabel = CustomDetailDAO.getCustomDetailDescription(db, TaskDTOField.locationBox.name(), EntityType.TASK);
			xtraTxt01Label = CustomDetailDAO.getCustomDetailDescription(db, TaskDTOField.xtraTxt01.name(), EntityType.TASK);	
			materialLabel = CustomDetailDAO.getCustomDetailDescription(db, TaskDTOField.material.name(), EntityType.TASK);	
			commentLabel = CustomDetailDAO.getCustomDetailDescription(db, TaskDTOField.comment.name(), EntityType.TASK);	
			columnsDetermined = true;
		}
	}

	public TaskLruCache(SQLiteDatabase db, Context context, String[] columns, Set<String> states, int horizon, String assignedToId, String[] applyRuleAssignedToOnStates) {
		super(db, context, columns, states, horizon);
		this.assignedToId = assignedToId;
		this.applyRuleAssignedToOnStates = applyRuleAssignedToOnStates;
	}

	@Override
	public void updateParameters(int itemsCount, Location currentLocation, boolean isSortByProximity, String filterKeyword, 
			String filterEqptCode, String filterEqptType, String primarySortAttribute, boolean primarySortOrderDesc, String secondarySortAttribute, boolean secondarySortOrderDesc,
			boolean onlyConflict, int selectedSortIndex) {
		// The base update runs first, then both statements are rebuilt with identical filter and
		// sort arguments, so the id-only query lists the same rows in the same order as the full
		// one.
		super.updateParameters(itemsCount, currentLocation, isSortByProximity, filterKeyword, filterEqptCode, filterEqptType, primarySortAttribute, primarySortOrderDesc, secondarySortAttribute, secondarySortOrderDesc, onlyConflict, selectedSortIndex);
		// update the inherited query members
		sqlStatement = TaskDAO.findTasksFiltered(db, columns, states, horizon, filterKeyword, filterEqptCode, filterEqptType, 
				latitude, longitude, 
				primarySortAttribute, primarySortOrderDesc, secondarySortAttribute, secondarySortOrderDesc, onlyConflict, assignedToId, applyRuleAssignedToOnStates);
		sqlIdsStatement = TaskDAO.findTasksFiltered(db, new String[]{"id"}, states, horizon, filterKeyword, filterEqptCode, filterEqptType, 
				latitude, longitude, 
				primarySortAttribute, primarySortOrderDesc, secondarySortAttribute, secondarySortOrderDesc, onlyConflict, assignedToId, applyRuleAssignedToOnStates);
		// Items cached for the previous query would no longer match the row positions of the new
		// one, so they are dropped.
		clearCache();
	}

	@Override 
    protected AbstractEntityListFragment.EntityItem getEntityItem(Cursor cursor) {
        TasksListFragment.TaskItem item = new TasksListFragment.TaskItem();
		
		// Scratch array handed to the distance computation, allocated once per item.
		float[] distanceTmpBuffer = new float[1];
		
		item.id = cursor.getString(idIndex);
		if (locationBoxLabel != null) {
			item.label_location = locationBoxLabel;
        }
		if (xtraTxt01Label != null) {
			item.label_xtra_txt_01 = xtraTxt01Label;
        }
		if (materialLabel != null) {
			item.label_material = materialLabel;
        }
		if (commentLabel != null) {
			item.label_comment = commentLabel;
        }
		
		String description = cursor.getString(descriptionIndex);
        if (description == null) {
        	// A missing description is replaced by a localized placeholder label.
        	description = Prefs.label(R.string.unknown_description);
        }
		item.description = description;
		
		item.xtra_txt_01 = cursor.getString(xtraTxt01Index);
		
		String code = cursor.getString(codeIndex);
		// The code is shown in parentheses, e.g. "P12" becomes "(P12)"; a null code gives an empty
		// string rather than "()".
		item.code = code != null ? "(" + code + ")" : "";
		
		// DATE
		item.timestamp = DBUtils.getLong(cursor, dateIndex);
		// A null begin time leaves both the timestamp and the formatted date null.
		item.date = item.timestamp != null ? DateUtils.dateTime(item.timestamp) : null;
		
		// MATERIAL
		String materialIdTouch = cursor.getString(materialIndex);
        // Blank ids skip the lookup, and an id matching no material leaves item.material unset;
        // the location block below follows the same rule.
        if (TextUtils.isNotEmptyOrBlank(materialIdTouch)) {
			Material eqptMat = MaterialDAO.getMaterialByIdTouch(db, materialIdTouch);
			if (eqptMat != null) {
	        	item.material = TextUtils.formatDescriptionLabel(eqptMat.description, eqptMat.code);
	        }
        }
        
		// LOCATION
		String locationBoxIdTouch = cursor.getString(locationIndex);
        if (TextUtils.isNotEmptyOrBlank(locationBoxIdTouch)) {
        	LocationBox eqptLoc = LocationBoxDAO.getLocationBoxByIdTouch(db, locationBoxIdTouch);
        	if (eqptLoc != null) {
	        	item.location = TextUtils.formatDescriptionLabel(eqptLoc.description, eqptLoc.code);
	        }
        }
		
		// DISTANCE
        item.distance = "";
		item.latitude = DBUtils.getDouble(cursor, latitudeIndex);
		item.longitude = DBUtils.getDouble(cursor, longitudeIndex);
		if (currentLocation != null && item.latitude != null && item.longitude != null) {
			item.distance = LocationUtils.computeDistance(currentLocation, item.latitude, item.longitude, distanceTmpBuffer);
		}
		
		// COMMENT
		item.comment = cursor.getString(commentIndex);
		
		// READ/UNREAD
		item.read = DBUtils.getBoolean(cursor, readIndex);
		
		// STATE
		item.state = PictoUtils.iconLevelFromState(cursor.getString(stateIndex));
		
		// ORIGIN
		item.origin = PictoUtils.iconLevelFromOrigin(cursor.getString(originIndex));
		
		// EDITABLE
		String status = cursor.getString(stateIndex);
		// Only "completed" and "refused" count as ended states.
		boolean endedTask = "completed".equals(status) || "refused".equals(status);
		int conflictCount = cursor.getInt(conflictCountIndex);
		// Tasks with pending conflicts stay editable even when ended, and their origin/state icon
		// is chosen with the conflict flag set; otherwise ended tasks are read-only.
		if (conflictCount > 0 ) {
			item.isEditable = true;
			item.origin_state = PictoUtils.iconLevelFromOriginState(cursor.getString(originIndex), cursor.getString(stateIndex), true);
		} else {
			item.isEditable = !endedTask;
			item.origin_state = PictoUtils.iconLevelFromOriginState(cursor.getString(originIndex), cursor.getString(stateIndex), false);
		}
		
		return item;
	}

	@Override
	protected int getIdIndex() {
		return idIndex; 
	}	

	/**
	 * Must name the same column that the id index is read from and that the id-only query selects.
	 */
	@Override
	protected String getIdColumnName() {
		return "id"; 
	}	
}
