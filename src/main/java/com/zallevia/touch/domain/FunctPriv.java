/*
 * Applies the user's functional privileges to the app's stored preferences instead of a table.
 * Insert goes through update, which copies each non-null privilege into the matching Prefs setter,
 * so a null field keeps whatever value was stored before. Delete changes nothing and only logs a
 * warning.
 */
package com.zallevia.touch.domain;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.utils.Log;
import com.zallevia.touch.dto.FunctPrivDTO;

/**
 * POJO (SQLite Serializable) -- represents what an user can do
 */
public class FunctPriv extends FunctPrivDTO implements CARLObject {

    @Override
    public void insert(SQLiteDatabase db, Context context) {
        // Insert and update share one path, so both apply privileges the same way.
        update(db, context);
    }

    @Override
    public void update(SQLiteDatabase db, Context context) {

        // Every setter is guarded by a null check, so a partial payload updates only the
        // privileges it carries. For example, if only woEntry is set, only that preference
        // changes.
        if (costCenterEntry != null) {
            Prefs.setCostCenterEntry(costCenterEntry);
        }

        if (costCenterIssue != null) {
            Prefs.setCostCenterIssue(costCenterIssue);
        }

        if (equipmentIssue != null) {
            Prefs.setEquipmentIssue(equipmentIssue);
        }

        if (equipmentEntry != null) {
            Prefs.setEquipmentEntry(equipmentEntry);
        }

        if (inventoryCreate != null) {
            Prefs.setInventoryCreate(inventoryCreate);
        }
        if (locationBoxCreate != null) {
            Prefs.setLocationBoxCreate(locationBoxCreate);
        }
        if (materialCreate != null) {
            Prefs.setMaterialCreate(materialCreate);
        }
        if (noCostCenterEntry != null) {
            Prefs.setNoCostCenterEntry(noCostCenterEntry);
        }
        if (noCostCenterIssue != null) {
            Prefs.setNoCostCenterIssue(noCostCenterIssue);
        }
        if (permanentInventory != null) {
            Prefs.setPermanentInventory(permanentInventory);
        }
        if (taskcreate != null) {
            Prefs.setTaskcreate(taskcreate);
        }
        if (woEntry != null) {
            Prefs.setWoEntry(woEntry);
        }
        if (woIssue != null) {
            Prefs.setWoIssue(woIssue);
        }

    }

    /**
     * Stored preferences stay as they are when deletion is requested. The only effect is a warning
     * in the log.
     */
    @Override
    public void delete(SQLiteDatabase db, Context context) {
        // Not Implemented
        Log.w("CARLTouch", "Unhandled deletion of configuration!");
    }

}
