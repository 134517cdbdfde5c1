/*
 * Holds small helpers for task detail screens. They write a string value into a text or checkbox
 * view, convert "true" strings to Boolean, and delete database rows marked for removal.
 */
package com.zallevia.touch.android.utils;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zallevia.touch.android.dao.ConsumptionDAO;
import com.zallevia.touch.android.dao.DocumentDAO;
import com.zallevia.touch.android.dao.TaskProcessDAO;

public class TaskDetailUtils {
	
	public final static String MANDATORY_LABEL  = "* ";

	public static void setAttributeValue(final View v,final String value){
		// Matching is by exact class, so subclasses such as EditText, or custom checkboxes, are
		// silently skipped, and so is a null view or value.
		if(v != null && value != null && v.getClass().equals(TextView.class)){
			((TextView)v).setText(value);
		}else if(v != null && value != null && v.getClass().equals(CheckBox.class)){
			((CheckBox)v).setChecked(bool(value));
		}
	}

    /**
     * Deletes rows flagged for deletion in a fixed order (task processes, documents, orphan
     * documents, consumptions), all on the given database.
     */
    public static void purgeTable(final SQLiteDatabase db) {
        TaskProcessDAO.deleteTaskProcessesToDelete(db);
		DocumentDAO.deleteDocumentToDelete(db);
		DocumentDAO.deleteOrphanDocuments(db);
        ConsumptionDAO.deleteConsumptionsToDelete(db);
    }
	
	public static Boolean bool(final String value) {
		// Only the exact string "true" maps to TRUE; "TRUE" or "yes" give FALSE, and null stays
		// null.
		return value == null ? null : Boolean.TRUE.toString().equals(value) ? Boolean.TRUE : Boolean.FALSE;
	}

}
