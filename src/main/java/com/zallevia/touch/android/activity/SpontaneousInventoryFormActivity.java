/*
 * Hosts a SpontaneousInventoryFormFragment that edits one spontaneous inventory line, and handles
 * what the user does with it. The intent extras go to the fragment as its arguments, and the stock
 * movement id among them picks the save mode. With an id, save rewrites the stored movement and
 * its batch, records a CreateAction for the movement, and closes. Without an id, save hands the
 * edited line back to the caller as an OK result, and chain does the same under the list
 * activity's RESULT_CHAIN code. A confirmed delete dialog removes the movement and its pending
 * actions. Every exit clears the application-wide flag that holds back sending actions.
 */
package com.zallevia.touch.android.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.MenuItem;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.TouchApplication;
import com.zallevia.touch.android.dao.ActionDAO;
import com.zallevia.touch.android.dao.BatchDAO;
import com.zallevia.touch.android.dao.StockMovementDAO;
import com.zallevia.touch.android.service.SyncService;
import com.zallevia.touch.android.utils.KeyboardUtils;
import com.zallevia.touch.android.utils.PopupUtils;
import com.zallevia.touch.android.utils.TabletUtils;
import com.zallevia.touch.android.utils.adapter.SearchSpontaneousInventoryLineResultItem;
import com.zallevia.touch.android.utils.database.DataBaseHelper;
import com.zallevia.touch.domain.Actor;
import com.zallevia.touch.domain.Batch;
import com.zallevia.touch.domain.Material;
import com.zallevia.touch.domain.MovementType;
import com.zallevia.touch.domain.StockMovement;
import com.zallevia.touch.domain.action.ActionDeleteMvtStock;
import com.zallevia.touch.domain.action.CreateAction;
import com.zallevia.touch.dto.EntityType;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

public class SpontaneousInventoryFormActivity extends CarlActivity implements ISimpleDialogListener {

	/**
	 * Request codes for the delete confirmation dialog, checked in onPositiveButtonClicked; only
	 * the conflicts variant also records a delete action.
	 */
	protected static final int EVENT_DELETE = 2;
	protected static final int EVENT_DELETE_WITH_CONFLICTS = 3;
	public static final int UPDATE_SPONTANEOUS_INVENTORY = 1;
	/**
	 * Read from the PARAMETER_MVT_STOCK_ID extra in onCreate; null means a new line, so save
	 * returns the line to the caller instead of writing the database.
	 */
	private String mvtStockId;
	
	public static final String PARAMETER_SPONTANEOUS_INVENTORY_ITEM = "spontaneousInventoryItem";
	public static final String PARAMETER_NEW_BATCH_NUM = "newBatchNum";
	public static final String PARAMETER_MVT_STOCK_ID = "mvtStockId";
	public static final String PARAMETER_NEW_MATERIAL_CODE = "newMaterialCode";
	public static final String PARAMETER_HAS_CONFLICTS = "hasConflicts";
	
	public static final String PARAMETER_FORM_TYPE = "formType";
	public static final String PARAMETER_CHAIN_MVT_TYPE = "chainMvtType";
	public static final String PARAMETER_CHAIN_ACTOR = "chainActorCode";
	public static final String PARAMETER_CHAIN_COMMENT = "chainComment";
	public static final String PARAMETER_NEXT_BUTTON_DISPLAYED = "nextButtonDisplayed";

	
	@Override
	public void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		TabletUtils.setActivityAsPopupIfNeeded(this);
		setContentView(R.layout.entity_detail_fragment_container);

		final ActionBar actionBar = getActionBar();
		int actionBarIconId = R.drawable.ic_stock_inventory_spontaneous;
		// getBoolean returns false when the key is absent, so only an explicit true selects the
		// conflict icon.
		if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getBoolean(PARAMETER_HAS_CONFLICTS)) {
			actionBarIconId = R.drawable.ic_stock_inventory_spontaneous_conflict;
		}
		actionBar.setIcon(actionBarIconId);
		actionBar.setDisplayShowTitleEnabled(true);
	    actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
	    actionBar.setDisplayHomeAsUpEnabled(true);
	    actionBar.setHomeButtonEnabled(true);
	    
	    final String title = Prefs.label(R.string.stock_inventory_spontaneous);
	    actionBar.setTitle(title);
	    final String subTitle = Prefs.label(R.string.stock_spontaneousinventory_item_single);
	    actionBar.setSubtitle(subTitle); 
	    
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		SpontaneousInventoryFormFragment fragment = new SpontaneousInventoryFormFragment();
		// The whole extras bundle becomes the fragment's arguments, so the fragment reads the same
		// PARAMETER_ keys the caller set.
		if (getIntent() != null && getIntent().getExtras() != null) {
			fragment.setArguments(getIntent().getExtras());
			mvtStockId = getIntent().getExtras().getString(PARAMETER_MVT_STOCK_ID);
		}
		fragmentTransaction.replace(R.id.fragment_container, fragment);
		fragmentTransaction.commit();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		TabletUtils.updateWindowPopupIfNeeded(this, newConfig);
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets the application-wide flag on every exit from this screen, whatever path closed
		// it, and tells the sync service that actions held back meanwhile can be sent.
		TouchApplication.getInstance().setShouldPreventSendingActions(false);
		SyncService.notifyOfNewActionsToSend();
	}
	
	@Override
	public void onNegativeButtonClicked(int requestCode) {
	}

	@Override
	public void onPositiveButtonClicked(int requestCode) {
		// Any other request code skips the deletion, but finish still runs for every positive
		// click.
		if (requestCode == EVENT_DELETE || requestCode == EVENT_DELETE_WITH_CONFLICTS) {
			deleteAction(mvtStockId, requestCode == EVENT_DELETE_WITH_CONFLICTS, R.string.msg_stock_movement_deleted);
		}
		finish();
	}
	
	/**
	 * Actions targeting the movement are removed first, then the movement itself; only when
	 * conflicts are flagged is an ActionDeleteMvtStock recorded for the same id.
	 */
	private void deleteAction(String stockMovementIdTouch, boolean hasConflicts, int msg) {
		SQLiteDatabase db = DataBaseHelper.getWritableDatabase(this);
		ActionDAO.deleteActionFromTargetEntityId(db, stockMovementIdTouch);
		StockMovementDAO.deleteStockMovement(db, stockMovementIdTouch, true);
		if (hasConflicts) {
			new ActionDeleteMvtStock(stockMovementIdTouch).record(db);
		}
		PopupUtils.displaySimplePopup(this, Prefs.label(msg));
	}
	
	/**
	 * The edited line is written here only when a movement id was passed in; otherwise it goes
	 * back to the caller in the result intent.
	 */
	public void save(SearchSpontaneousInventoryLineResultItem pItem, String newBatchNum, String newMaterialCode) {
		KeyboardUtils.hideKeyboard(this);
		if (mvtStockId != null) {
			saveSingleLine(pItem);
		}
		else {
			Intent intent = new Intent();
			intent.putExtra(PARAMETER_SPONTANEOUS_INVENTORY_ITEM, pItem);
			// Optional values are added only when non-null, so the caller sees a missing key
			// rather than a null extra.
			if (newBatchNum != null) {
				intent.putExtra(PARAMETER_NEW_BATCH_NUM, newBatchNum);
			}
			if (newMaterialCode != null) {
				intent.putExtra(PARAMETER_NEW_MATERIAL_CODE, newMaterialCode);
			}
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}
	
	/**
	 * Returns the same extras as save, plus movement type, actor and comment under plain keys.
	 * Unlike save, it never writes the database, even when a movement id is set.
	 */
	public void chain(SearchSpontaneousInventoryLineResultItem pItem, String newBatchNum, String newMaterialCode, MovementType mvtType, String actor, String comment) {
		Intent intent = new Intent();
		intent.putExtra(PARAMETER_SPONTANEOUS_INVENTORY_ITEM, pItem);
		if (newBatchNum != null) {
			intent.putExtra(PARAMETER_NEW_BATCH_NUM, newBatchNum);
		}
		if (newMaterialCode != null) {
			intent.putExtra(PARAMETER_NEW_MATERIAL_CODE, newMaterialCode);
		}
		intent.putExtra("mvtType", mvtType);
		intent.putExtra("actor", actor);
		intent.putExtra("comment", comment);
		setResult(SpontaneousInventoryListActivity.RESULT_CHAIN, intent);
		finish();
	}
	
	/**
	 * Loads the movement by mvtStockId and overwrites it from the line. materialMovedId and
	 * actorId are nulled, and new Material and Actor objects carry only the codes.
	 */
	public void saveSingleLine(SearchSpontaneousInventoryLineResultItem pItem) {
		SQLiteDatabase db = DataBaseHelper.getWritableDatabase(this);
		StockMovement sm = StockMovementDAO.getStockMovement(db, mvtStockId);
		sm.batchNum = pItem.getBatchNum();
		sm.materialMovedId = null;
		sm.materialMoved = new Material();
		sm.materialMoved.code = pItem.getMaterialCode();
		sm.peremption = pItem.getPeremption();
		sm.movementQuantity = pItem.getCollectedQuantity();
		sm.movementType =  pItem.getMovementType();
		sm.actorId = null;
		sm.actor = new Actor();
		sm.actor.code = pItem.getActorCode();
		sm.comments = pItem.getComment();
		StockMovementDAO.insertOrReplaceStockMovement(db, sm);
		// Runs before updateStockQty, which reads sm.batchId and sm.material, neither of which
		// this method sets itself.
		StockMovementDAO.completeWithDTOInfo(db, sm, false);
		
		// The batch is updated and the movement recorded as an action before the confirmation
		// popup and finish.
		updateStockQty(db, sm);
		sendMovementToCS(db, sm);
		PopupUtils.displaySimplePopup(this, Prefs.label(R.string.stock_spontaneousinventory_saved));
		finish();
	}

	/**
	 * The batch quantity is overwritten with the counted quantity, not adjusted by a difference: a
	 * batch at 12 counted at 9 becomes 9. Its material code is replaced only when sm.material is
	 * non-null; otherwise the batch keeps its previous code.
	 */
	private void updateStockQty(SQLiteDatabase db, StockMovement sm) {
		Batch batch = BatchDAO.getBatch(db, sm.batchId);
		batch.quantity = sm.movementQuantity;
		if(sm.material!=null){
			batch.materialCode = sm.material.code;	
		}
		batch.peremption = sm.peremption;
		batch.batchNum = sm.batchNum;
		BatchDAO.insertOrReplaceBatch(db, batch);
	}
	
	private void sendMovementToCS(SQLiteDatabase db, StockMovement sm) {
		// Records a CreateAction of type STOCKMOVEMENT for the saved movement, passing true to
		// record.
		new CreateAction(sm, EntityType.STOCKMOVEMENT).record(db, true);
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Home closes without calling setResult, so the caller receives Activity.RESULT_CANCELED.
    	switch (item.getItemId()) {
        case android.R.id.home:
            this.finish();
            return true;
        default:
            return super.onOptionsItemSelected(item);
    	}
    }

	/**
	 * Returns the id read in onCreate, or null when none was passed.
	 */
	public String getMvtStockId() {
		return mvtStockId;
	}

}
