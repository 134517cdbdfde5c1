/*
 * Copies a server configuration into the app's preferences through the CARLObject insert, update
 * and delete calls; none of the three uses the SQLiteDatabase or Context it receives. insert hands
 * over to update, so a first push and any later push go through the same field-by-field copy. Most
 * fields land in one Prefs setter under a matching name, but some are renamed on the way, such as
 * defaultSort to setTaskSortOrder and scanBarcodePrefix to setBarcodePrefix.
 */
package com.zallevia.touch.domain;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.utils.Log;
import com.zallevia.touch.dto.ConfigurationDTO;

/**
 * The server configuration. It is not stored in a table: insert and update copy it into Prefs.
 */
public class Configuration extends ConfigurationDTO implements CARLObject {

	/**
	 * Because this only calls update, a configuration inserted with some fields null leaves those
	 * settings as Prefs already held them, exactly as a partial update would.
	 */
	@Override
	public void insert(SQLiteDatabase db, Context context) {
		update(db, context);
	}

	/**
	 * A null field keeps what Prefs held before, as FunctPriv does, except photoWidth and
	 * videoMaxSize, whose null means "no limit". autoSyncEnabled is the value restored once the
	 * downloaded database is in place; the user may change it afterwards.
	 */
	@Override
	public void update(SQLiteDatabase db, Context context) {
		// Each guard makes a null field a no-op for that one setting. For example, a push carrying
		// only horizon changes the horizon and leaves every sort order untouched.
		if (horizon != null) Prefs.setHorizon(horizon);
		// The task list's default sort goes to the task sort order key. The mat, pat, locationBox,
		// stockMovement and preparedInventory groups below follow the same pattern, each under its
		// own prefix.
		if (defaultSort != null) Prefs.setTaskSortOrder(defaultSort);
		// A primary or secondary sort arrives as a description, an attribute and a descending
		// flag, each set on its own. A push with only the attribute non-null therefore pairs the
		// new attribute with the old description and order.
		if (taskPrimarySortDescription != null) Prefs.setTaskPrimarySortDescription(taskPrimarySortDescription);
		if (taskPrimarySortAttribute != null) Prefs.setTaskPrimarySortAttribute(taskPrimarySortAttribute);
		if (taskPrimarySortOrderDesc != null) Prefs.setTaskPrimarySortOrderDesc(taskPrimarySortOrderDesc);
		if (taskSecondarySortDescription != null) Prefs.setTaskSecondarySortDescription(taskSecondarySortDescription);
		if (taskSecondarySortAttribute != null) Prefs.setTaskSecondarySortAttribute(taskSecondarySortAttribute);
		if (taskSecondarySortOrderDesc != null) Prefs.setTaskSecondarySortOrderDesc(taskSecondarySortOrderDesc);
		// These task flags share the same guard, so the server can switch one without resending
		// the others.
		if (taskRefusedAllowed != null) Prefs.setTaskRefusedAllowed(taskRefusedAllowed);
		if (taskConsumptionAllowed != null) Prefs.setTaskConsumptionAllowed(taskConsumptionAllowed);
		if (taskPauseReason != null) Prefs.setTaskPauseReason(taskPauseReason);
		if (taskOccupationMode != null) Prefs.setTaskOccupationMode(taskOccupationMode);
		if (deleteMandatoryProcessAllowed != null) Prefs.setDeleteMandatoryProcessAllowed(deleteMandatoryProcessAllowed);
		if (matDefaultSort != null) Prefs.setMatSortOrder(matDefaultSort);
		if (matPrimarySortDescription != null) Prefs.setMatPrimarySortDescription(matPrimarySortDescription);
		if (matPrimarySortAttribute != null) Prefs.setMatPrimarySortAttribute(matPrimarySortAttribute);
		if (matPrimarySortOrderDesc != null) Prefs.setMatPrimarySortOrderDesc(matPrimarySortOrderDesc);
		if (matSecondarySortDescription != null) Prefs.setMatSecondarySortDescription(matSecondarySortDescription);
		if (matSecondarySortAttribute != null) Prefs.setMatSecondarySortAttribute(matSecondarySortAttribute);
		if (matSecondarySortOrderDesc != null) Prefs.setMatSecondarySortOrderDesc(matSecondarySortOrderDesc);
		if (matHistoTask != null) Prefs.setMatHistoTask(matHistoTask);
		if (patDefaultSort != null) Prefs.setPatSortOrder(patDefaultSort);
		if (patPrimarySortDescription != null) Prefs.setPatPrimarySortDescription(patPrimarySortDescription);
		if (patPrimarySortAttribute != null) Prefs.setPatPrimarySortAttribute(patPrimarySortAttribute);
		if (patPrimarySortOrderDesc != null) Prefs.setPatPrimarySortOrderDesc(patPrimarySortOrderDesc);
		if (patSecondarySortDescription != null) Prefs.setPatSecondarySortDescription(patSecondarySortDescription);
		if (patSecondarySortAttribute != null) Prefs.setPatSecondarySortAttribute(patSecondarySortAttribute);
		if (patSecondarySortOrderDesc != null) Prefs.setPatSecondarySortOrderDesc(patSecondarySortOrderDesc);
		if (patHistoTask != null) Prefs.setPatHistoTask(patHistoTask);
		if (locationBoxDefaultSort != null) Prefs.setLocationBoxSortOrder(locationBoxDefaultSort);
		if (locationBoxPrimarySortDescription != null) Prefs.setLocationBoxPrimarySortDescription(locationBoxPrimarySortDescription);
		if (locationBoxPrimarySortAttribute != null) Prefs.setLocationBoxPrimarySortAttribute(locationBoxPrimarySortAttribute);
		if (locationBoxPrimarySortOrderDesc != null) Prefs.setLocationBoxPrimarySortOrderDesc(locationBoxPrimarySortOrderDesc);
		if (locationBoxSecondarySortDescription != null) Prefs.setLocationBoxSecondarySortDescription(locationBoxSecondarySortDescription);
		if (locationBoxSecondarySortAttribute != null) Prefs.setLocationBoxSecondarySortAttribute(locationBoxSecondarySortAttribute);
		if (locationBoxSecondarySortOrderDesc != null) Prefs.setLocationBoxSecondarySortOrderDesc(locationBoxSecondarySortOrderDesc);
		if (locationBoxHistoTask != null) Prefs.setLocationBoxHistoTask(locationBoxHistoTask);
		if (stockMovementDefaultSort != null) Prefs.setStockMovementSortOrder(stockMovementDefaultSort);
		if (stockMovementPrimarySortDescription != null) Prefs.setStockMovementPrimarySortDescription(stockMovementPrimarySortDescription);
		if (stockMovementPrimarySortAttribute != null) Prefs.setStockMovementPrimarySortAttribute(stockMovementPrimarySortAttribute);
		if (stockMovementPrimarySortOrderDesc != null) Prefs.setStockMovementPrimarySortOrderDesc(stockMovementPrimarySortOrderDesc);
		if (stockMovementSecondarySortDescription != null) Prefs.setStockMovementSecondarySortDescription(stockMovementSecondarySortDescription);
		if (stockMovementSecondarySortAttribute != null) Prefs.setStockMovementSecondarySortAttribute(stockMovementSecondarySortAttribute);
		if (stockMovementSecondarySortOrderDesc != null) Prefs.setStockMovementSecondarySortOrderDesc(stockMovementSecondarySortOrderDesc);
		// The prepared inventory group adds a pause reason and a refused flag to the usual sort
		// fields.
		if (preparedInventoryDefaultSort != null) Prefs.setPreparedInventorySortOrder(preparedInventoryDefaultSort);
		if (preparedInventoryPrimarySortDescription != null) Prefs.setPreparedInventoryPrimarySortDescription(preparedInventoryPrimarySortDescription);
		if (preparedInventoryPrimarySortAttribute != null) Prefs.setPreparedInventoryPrimarySortAttribute(preparedInventoryPrimarySortAttribute);
		if (preparedInventoryPrimarySortOrderDesc != null) Prefs.setPreparedInventoryPrimarySortOrderDesc(preparedInventoryPrimarySortOrderDesc);
		if (preparedInventorySecondarySortDescription != null) Prefs.setPreparedInventorySecondarySortDescription(preparedInventorySecondarySortDescription);
		if (preparedInventorySecondarySortAttribute != null) Prefs.setPreparedInventorySecondarySortAttribute(preparedInventorySecondarySortAttribute);
		if (preparedInventorySecondarySortOrderDesc != null) Prefs.setPreparedInventorySecondarySortOrderDesc(preparedInventorySecondarySortOrderDesc);
		if (preparedInventoryHistoTask != null) Prefs.setPreparedInventoryHistoTask(preparedInventoryHistoTask);
		if (preparedInventoryPauseReason != null) Prefs.setPreparedInventoryPauseReason(preparedInventoryPauseReason);
		if (preparedInventoryRefusedAllowed != null) Prefs.setPreparedInventoryRefusedAllowed(preparedInventoryRefusedAllowed);
		// These general limits and switches follow the same keep-on-null rule as the per-list
		// settings above.
		if (oldDataMaxAge != null) Prefs.setOldDataMaxAge(oldDataMaxAge);
		if (keepAliveTimeout != null) Prefs.setKeepAliveTimeout(keepAliveTimeout);
		if (locationSharingEnabled != null) Prefs.setLocationSharingEnabled(locationSharingEnabled);
		if (autoSyncEnabled != null) Prefs.setInitialAutoSyncEnabled(autoSyncEnabled);
		if (mobileDocumentSyncEnabled != null) Prefs.setMobileDocumentSyncEnabled(mobileDocumentSyncEnabled);
		if (equipmentLocationChangeAllowed != null) Prefs.setEquipmentLocationChangeAllowed(equipmentLocationChangeAllowed);
		if (defaultActionTypeCode != null) Prefs.setDefaultActionTypeCode(defaultActionTypeCode);
		// The scan prefix is stored under the barcode prefix key.
		if (scanBarcodePrefix != null) Prefs.setBarcodePrefix(scanBarcodePrefix);
		if (newVersionApkTimer != null) Prefs.setNewVersionApkTimer(newVersionApkTimer);
		// Written without a guard, so every push sets this value. If a push leaves photoWidth
		// null, a width limit stored by an earlier push is replaced by null.
		Prefs.setPhotoWidth(photoWidth);
		// Same unguarded write as photoWidth, so a push without videoMaxSize clears any earlier
		// size limit.
		Prefs.setVideoMaxSize(videoMaxSize);
	}

	/**
	 * The stored settings stay in Prefs after a delete. Only a warning is logged.
	 */
	@Override
	public void delete(SQLiteDatabase db, Context context) {
		// Returns normally after logging, so a delete of the configuration ends without an error.
		Log.w("CARLTouch", "Unhandled deletion of configuration!");
	}

}
