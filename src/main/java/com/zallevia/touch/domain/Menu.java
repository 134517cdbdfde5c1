/*
 * Applies a downloaded menu configuration by writing each access setting into Prefs rather than
 * into a database table, then marks the configuration as completed.
 */
package com.zallevia.touch.domain;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.utils.Log;
import com.zallevia.touch.dto.MenuDTO;

public class Menu extends MenuDTO implements CARLObject {
	
	public Menu() {
		super();
	}

	/**
	 * Menus have no table, so insert uses the same Prefs write path as update.
	 */
	@Override
	public void insert(SQLiteDatabase db, Context context) {
        // no db for actuel menu design.
        update(db, context);
	}

	@Override
	public void update(SQLiteDatabase db, Context context) {
        // Writes happen only while a database download is in progress or once configuration has
        // completed; otherwise the call does nothing and the completed flag is not set.
        if (Prefs.dbDownloadProcess() || Prefs.configCompleted()) {
		  // Each setting is written only when it is non-null, so a field left null in the DTO
		  // keeps whatever value Prefs already holds.
		  if (this.entry != null) {
    		  Prefs.setEntryMenuAccess(this.entry);
		  }
		  if (this.inventory != null) {
    		  Prefs.setInventoryMenuAcess(this.inventory);
		  }
		  if (this.issue != null) {
    		  Prefs.setIssueMenuAccess(this.issue);
		  }
		  if (this.locationBox != null) {
    		  Prefs.setLocationBoxMenuAccess(this.locationBox);
		  }
		  if (this.locationChange != null) {
    		  Prefs.setLocationChangeMenuAccess(this.locationChange);
		  }
		  if (this.material != null) {
    		  Prefs.setMaterialMenuAccess(this.material);
		  }
		  if (this.task != null) {
    		  Prefs.setTaskMenuAccess(this.task);
		  }
		  if (this.preparedInventory != null) {
    		  Prefs.setPreparedInventoryMenuAccess(this.preparedInventory);
		  }
		  // Set after the access values are written, and even when every field was null, so any
		  // non-skipped update leaves the configuration marked complete.
		  Prefs.setConfigCompleted(true);
        }
	}

	@Override
	public void delete(SQLiteDatabase db, Context context) {
        // Deletion only logs a warning, so the stored menu access settings in Prefs stay
        // unchanged.
        Log.w("CARLTouch", "Unhandled deletion of menu configuration!");
	}

}
