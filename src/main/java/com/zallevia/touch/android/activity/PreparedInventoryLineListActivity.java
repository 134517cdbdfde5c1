/*
 * Shows the lines of one prepared inventory in a list fragment and records counted quantities for
 * them. onCreate reads the inventory id from the intent and gives the fragment a local search
 * whose context map holds the sort key, which starts at Location. The sort popup rewrites that key
 * and reloads the list only when the value changes. Tapping a quantity opens
 * PreparedInventoryQuantityActivity for a result, and onActivityResult writes the returned line to
 * the database, tells the state controller, then updates the item in place or reloads the list. A
 * "chain" result opens the next line whose collected quantity is empty. Checking a line stores its
 * stock quantity as counted. Unchecking clears the count, but for a line created on the device it
 * asks first and deletes the line on OK, with currentLineId carrying the line from the check to
 * the dialog callback.
 */
package com.zallevia.touch.android.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.connection.DbReinitHandler;
import com.zallevia.touch.android.controller.PreparedInventoryStateController;
import com.zallevia.touch.android.dao.ActorDAO;
import com.zallevia.touch.android.dao.MaterialDAO;
import com.zallevia.touch.android.dao.PreparedInventoryDAO;
import com.zallevia.touch.android.dao.PreparedInventoryLineDAO;
import com.zallevia.touch.android.utils.CarlTouchSimpleDialogFragment;
import com.zallevia.touch.android.utils.DateUtils;
import com.zallevia.touch.android.utils.IListDialogListener;
import com.zallevia.touch.android.utils.KeyboardUtils;
import com.zallevia.touch.android.utils.ListDialogFragment;
import com.zallevia.touch.android.utils.PopupUtils;
import com.zallevia.touch.android.utils.StockUtils;
import com.zallevia.touch.android.utils.TabletUtils;
import com.zallevia.touch.android.utils.adapter.RadioButtonAdapter;
import com.zallevia.touch.android.utils.adapter.SearchBatchResultItem;
import com.zallevia.touch.android.utils.adapter.helper.PreparedInventoryLineResultListAdapter;
import com.zallevia.touch.android.utils.database.DataBaseHelper;
import com.zallevia.touch.domain.Actor;
import com.zallevia.touch.domain.Material;
import com.zallevia.touch.domain.PreparedInventory;
import com.zallevia.touch.domain.PreparedInventoryLine;
import com.zallevia.touch.dto.SearchType;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PreparedInventoryLineListActivity extends CarlActivity implements ISimpleDialogListener {
	
	/**
	 * Parameters for the Intent (IN):
	 */
	public static final String EXTRA_PREPARED_INVENTORY_ID					= "preparedInventoryId";

	/**
	 * Parameters for the Intent (IN/OUT):
	 */
	public static final String EXTRA_PREPARED_INVENTORY_LINE_SORT	= "preparedInventoryLineSort";
		
	/**
	 * Inputs from the intent:
	 */
	private String preparedInventoryId;
	/**
	 * Starts as the logged-in user's actor code and is replaced by the actor of each saved line;
	 * launchQuantityActivity passes it on only for chained launches.
	 */
	private String defaultActorCode;
	private String defaultComment;
	
	/**
	 * Dialogs identifiers
	 */
	protected static final int EVENT_DELETE_LINE = 168418;
		
	/**
	 * Assigned in onCreateOptionsMenu; onPrepareOptionsMenu uses it without a null check, so the
	 * menu must be created first.
	 */
	private MenuItem sortMenuItem;
	/**
	 * Created once in onCreate; getSortMap, isReadOnly, onActivityResult and the check handlers
	 * all reach the list and its adapter through it.
	 */
	private PreparedInventoryLineListFragment fragment;
	
	/**
	 * Inner state
     */
	private String currentLineId;
	
	/**
	 * The sort popup lists these constants in declaration order and maps a picked position back
	 * with values()[position], so a constant's ordinal is also its row in the popup.
	 */
	public enum SortType{
		Location(R.string.stock_preparedinventory_location_order),
		Item(R.string.stock_preparedinventory_item_order);
		
		private int resourceId;
		
		SortType(int resourceId){
			this.resourceId = resourceId;
		}
		
		/**
		 * Labels are added in values() order, so index i of the result is the label of the
		 * constant with ordinal i.
		 */
		public static List<String> getListOptions(Context ctx){
			List<String> listOptions = new ArrayList<String>();
			for(SortType st : SortType.values()){
				listOptions.add(Prefs.label(st.resourceId));
			}
			return listOptions;
		}
	} 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TabletUtils.setActivityAsPopupIfNeeded(this);
		setContentView(R.layout.entity_detail_fragment_container);
		// activate top action bar with title and home button
		final ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		final Intent intent = getIntent();
		Bundle fragmentBundle;
		
		// Requires the intent to carry extras; the id read here is later passed to every quantity
		// launch.
		preparedInventoryId = intent.getExtras().getString(EXTRA_PREPARED_INVENTORY_ID);
		// The user's actor code becomes the default actor until a saved line replaces it.
		Actor actor = Prefs.getUserActor(DataBaseHelper.getReadableDatabase(this));
		defaultActorCode = actor.code; 
		setDefaultComment(null);			
			
		fragmentBundle = new Bundle();
				
		fragmentBundle.putSerializable("searchServerType", SearchResultListFragment.SearchServerType.LOCAL);
		fragmentBundle.putString("searchType", SearchType.PREPARED_INVENTORY.value);
		fragmentBundle.putString("searchKeyword", "");
		HashMap<String, Serializable> mapContext = new HashMap<String, Serializable>();
		// The sort key is stored as the enum name; the sort dialog later parses it back with
		// SortType.valueOf.
		mapContext.put(EXTRA_PREPARED_INVENTORY_LINE_SORT, SortType.Location.name());
		fragmentBundle.putSerializable("searchContext", mapContext);
		fragmentBundle.putBoolean("manualCodeInput", false);
		
		fragment = new PreparedInventoryLineListFragment();

		showFragment(fragment, fragmentBundle);
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		TabletUtils.updateWindowPopupIfNeeded(this, newConfig);
	}

	private void showFragment(final Fragment fragment, final Bundle extras) {
		final FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		fragment.setArguments(extras);
		// Replaces whatever is in the container, so the new fragment is the only one this activity
		// shows there.
		fragmentTransaction.replace(R.id.fragment_container, fragment).commit();
	}

	/**
	 * Returns the fragment's search context; the sort listener writes the new sort key into this
	 * map.
	 */
	public HashMap<String, Serializable> getSortMap(){
		return fragment.getSearchContextMap();
	}
	
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Builds the shared list-screen action bar, then hides search and shows sort, parameters
		// and help.
		AbstractEntityListActivity.createMenuActionBar(this, menu);
		MenuItem searchItem = menu.findItem(R.id.search_menuitem);
		searchItem.setVisible(false);
		sortMenuItem = menu.findItem(R.id.sort_icon);
		sortMenuItem.setVisible(true);
		MenuItem paramItem = menu.findItem(R.id.parameter);
		paramItem.setVisible(true);
		MenuItem helpItem = menu.findItem(R.id.help);
		helpItem.setVisible(true);
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		super.onPrepareOptionsMenu(menu);

		// Changement de tri
		sortMenuItem.setTitle(Prefs.label(R.string.prepared_inventory_sort_order_choice_title));
		final List<String> listOptions2 = SortType.getListOptions(this);
		final String title2 = Prefs.label(R.string.prepared_inventory_line_sort_order_choice_title); 
		final Activity activity = this;
		
		sortMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// The sort in effect when the menu is tapped; it is kept so the dismiss listener
				// can tell whether a reload is needed.
				final SortType oldValue = SortType.valueOf(getSortMap().get(EXTRA_PREPARED_INVENTORY_LINE_SORT).toString());
				final DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface dialog) {
						// Compares the sort after the popup closes. Cancelling or picking the
						// current option leaves the value unchanged and skips the reload; picking
						// another option calls forceRefresh.
						SortType value = SortType.valueOf(getSortMap().get(EXTRA_PREPARED_INVENTORY_LINE_SORT).toString());
						if (oldValue != value){
							fragment.forceRefresh();
						}
					}
				};
				
				IListDialogListener listDialogListener = new IListDialogListener(){
					@Override
					public void onListItemSelected(View view, String newValue, int newPosition, int reference, String id) {
						// The position indexes values() because the options were built in that
						// order; for example, position 1 stores "Item".
						getSortMap().put(EXTRA_PREPARED_INVENTORY_LINE_SORT, SortType.values()[newPosition].name());												
					}
					
				};
				
				// The radio list opens with the current sort preselected, using its ordinal as the
				// row.
				final RadioButtonAdapter adapter = new RadioButtonAdapter(activity, oldValue.ordinal(), listOptions2); 
				List<ListDialogFragment.LabelRef> listOptions = new ArrayList<ListDialogFragment.LabelRef>(listOptions2.size());
				for (String s : listOptions2){
					listOptions.add(new ListDialogFragment.LabelRef(s));
				}
				PopupUtils.displayPopupWithListWithAdapter(getFragmentManager(), title2, listOptions, 
						adapter, null, null, null, 
						null, dismissListener, listDialogListener, false);
				return true;
			}
		});
		
		sortMenuItem.setVisible(true);
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		// The home button closes the activity without any result.
		case android.R.id.home:
			finish();
			break;
		case R.id.parameter:
			AbstractEntityListActivity.actionMenuParameters(this);
			break;
		case R.id.help:
			AbstractEntityListActivity.actionMenuHelp(this);
			break;
			default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	/**
	 * Accesseurs
	 */

	public String getPreparedInventoryId(){
		return preparedInventoryId;
	}
	
	public String getDefaultActorCode() {
		return defaultActorCode;
	}

	public void setDefaultActorCode(String defaultActorCode) {
		this.defaultActorCode = defaultActorCode;
	}

	public String getDefaultComment() {
		return defaultComment;
	}

	public void setDefaultComment(String defaultComment) {
		this.defaultComment = defaultComment;
	}
	
	/**
	 * Constantes
	 */

	public static final int REQUEST_CODE = 21354648 ;
	
	public void onQuantityClicked(final int position, final SearchBatchResultItem item, final boolean canChain){
		launchQuantityActivity(position, item, false, canChain, preparedInventoryId, false);
	}
	
	/**
	 * Editing is allowed only while the inventory status is "started" or the fragment reports
	 * conflicts. For example, a status other than "started" with no conflicts gives true, and any
	 * inventory with conflicts gives false.
	 */
	public boolean isReadOnly(){
		PreparedInventory preparedInventory = fragment.getPreparedInventory();
		boolean hasConflicts = fragment.isHasConflicts();
		// lecture seule sauf si l'inventaire est démarré ou en conflit
		return !"started".equals(preparedInventory.status)
				&& !hasConflicts;
	}	
	
	/**
	 * Chained launches reuse the actor and comment of the last saved line, while other launches
	 * use the user's actor and no comment. Throws if the id is null or no inventory with it
	 * exists; the inventory status is sent along so the quantity screen gets it.
	 */
	public void launchQuantityActivity(final int position, final SearchBatchResultItem item, final boolean createFrom, final boolean canChain, 
			final String preparedInventoryId, final boolean chained){
		if (preparedInventoryId == null){
			throw new IllegalStateException("Erreur technique, preparedInventoryId ne devrait pas être null");
		}
		
		Intent quantityActivity = new Intent(this, PreparedInventoryQuantityActivity.class);
		quantityActivity.putExtra("Title", getActionBar().getTitle());
		quantityActivity.putExtra("PositionItem", position);
		quantityActivity.putExtra("SearchBatchResultItem", item);
		Actor actorPref = Prefs.getUserActor(DataBaseHelper.getReadableDatabase(this));
		quantityActivity.putExtra("DefaultActor", chained ? getDefaultActorCode() : actorPref.code);
		quantityActivity.putExtra("DefaultComment", chained ? getDefaultComment() : null);
		quantityActivity.putExtra("CreateFrom", createFrom);
		quantityActivity.putExtra("CanChain", canChain);
		quantityActivity.putExtra("Chained", chained);
		PreparedInventory preparedInventory = PreparedInventoryDAO.getPreparedInventoryById(
				DataBaseHelper.getReadableDatabase(this), 
				preparedInventoryId);
		if (preparedInventory == null){
			throw new IllegalStateException("Erreur technique, preparedInventory ne devrait pas être null");
		}
		quantityActivity.putExtra("PreparedInventoryState", preparedInventory.status);
		// REQUEST_CODE lets onActivityResult route this screen's result.
		startActivityForResult(quantityActivity, REQUEST_CODE);
	}
	

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Cancel only recounts the footer. Save and chain both write the returned line and refresh
	    // the list, and chain then opens the next line.
	    if (requestCode == REQUEST_CODE){
	    	switch (resultCode) {
			case PreparedInventoryQuantityActivity.ACTION_CANCEL: // annulation
				// on recalcule le nombre de lignes
				fragment.forceRecomputeFooter();
				break;
	    	case PreparedInventoryQuantityActivity.ACTION_CHAIN: // enregistrer et suivant
	    	case PreparedInventoryQuantityActivity.ACTION_SAVE: // enregistrer
				KeyboardUtils.hideKeyboard(this);
				// on soumet les changements ON ACTIVE
				String pilId = data.getStringExtra("PreparedInventoryLineId"); 
				int position = data.getIntExtra("PositionItem", 0);
				final boolean createFrom = data.getBooleanExtra("CreateFrom", false);
				final String batchNum = data.getStringExtra("BatchNum");
				final String materialCode = data.getStringExtra("MaterialCode");
				final String peremptionDate = data.getStringExtra("PeremptionDate");
				// The quantity is -1 if the extra is absent.
				final double collectedQuantity = data.getDoubleExtra("CollectedQuantity", -1D);
				final String actorCode = data.getStringExtra("Actor");
				final String comment = data.getStringExtra("Comment");
				SQLiteDatabase readableDatabase = DataBaseHelper.getReadableDatabase(this);
				// Loads the stored line that the quantity screen worked on; the returned values
				// are applied to it before it is written back.
				final PreparedInventoryLine pil = PreparedInventoryLineDAO.getPreparedInventoryLineById(readableDatabase, pilId); 
				Material material;
				if (materialCode == null){
					material = null;
				} else {
					material = MaterialDAO.getMaterialByCode(readableDatabase, materialCode);
				}
				
				// A copy drops the id so the insert-or-replace call writes it as a separate line,
				// whose id is stored back in pil.id.
				if (createFrom){
					pil.id = null;
					pil.createdOnTouch = true;
				}
				// Batch, material and expiry date are overwritten only for copies, lines created
				// on the device, or when a non-blank batch or material code comes back. For
				// example, an existing line returned with a blank batch and no material code keeps
				// those fields and only its quantity, actor and comment change.
				if (createFrom || pil.createdOnTouch || (batchNum != null && !batchNum.trim().isEmpty()) || 
						(materialCode != null && !materialCode.trim().isEmpty())){
					pil.batchNum = batchNum;
					pil.materialMoved = null;
					pil.materialMovedId = null;
					// A known material is referenced by its idTouch. Otherwise a new Material
					// carrying only the returned code, which may be null, is attached.
					if (material != null){
						pil.materialMovedId = material.idTouch;
					} else {
						pil.materialMoved = new Material();
						pil.materialMoved.code = materialCode;
					}
					pil.peremption = DateUtils.stringToSimpleDateWithoutHours(peremptionDate);
				}
				pil.movementQuantity = collectedQuantity;
				// An actor found locally is linked by idTouch; an unknown code is kept on a new
				// Actor object instead.
				Actor actor = ActorDAO.getActorByCode(readableDatabase, actorCode);
				if (actor != null){
					pil.actorId = actor.idTouch;
					pil.actor = null;
				} else {
					pil.actorId = null;
					pil.actor = new Actor();
					pil.actor.code = actorCode;
				}
				pil.comment = comment;
				SQLiteDatabase database = DataBaseHelper.getWritableDatabase(this);
				pil.id = PreparedInventoryLineDAO.insertOrReplacePreparedInventoryLine(
						database, 
						pil);
				// The state controller is told after the line is written, using the id just
				// returned.
				PreparedInventoryStateController.updatePreparedInventoryLine(database, pil);
				// These become the defaults for the next chained launch.
				this.defaultActorCode = actorCode;
				this.defaultComment = comment;
				// on raffraichit
				PreparedInventoryLineResultListAdapter adapter = (PreparedInventoryLineResultListAdapter) fragment.getListAdapter();
				// Scans from index 0 until an item carries the returned line id; the scan is
				// skipped when the item at the returned position already matches. If no item
				// matches, the scan ends on the last item with position set to count-1.
				SearchBatchResultItem item = (SearchBatchResultItem) adapter.getItem(position);
				// A copy saved with "next" reloads the list before the next line opens, so the
				// returned line is found again by its id.
				for (int i = 0; !pilId.equals(item.getPreparedInventoryLineId()) && i < adapter.getCount(); i++) {
					item = (SearchBatchResultItem) adapter.getItem(position = i);
				}
				// The next target is looked up from the position found above.
				if (resultCode == PreparedInventoryQuantityActivity.ACTION_CHAIN){
					// A copy leaves the source item untouched; the list is reloaded below.
					if (!createFrom){
						updateItemFromAdapter(item, pil, material, peremptionDate);
					}
					final Integer nextPosition = adapter.getNextItemEmptyCollectedQuantity(position);
					boolean canChain = adapter.displayNextButton(nextPosition);
					final SearchBatchResultItem nextItem = (SearchBatchResultItem)adapter.getItem(nextPosition);
					// A copy adds a list row, so the list is reloaded. The next item was already
					// read from the adapter before the reload.
					if (createFrom){
						// on lance le raffraichissement
						fragment.forceRefresh();
					} else {
						updateAdapterViews(adapter, item);
					}
					// Marked as chained so the next screen gets the actor and comment just saved.
					launchQuantityActivity(nextPosition, nextItem, false, canChain, preparedInventoryId, true);
				} else {
					// A plain save of a copy reloads the list. Otherwise the existing item is
					// patched and redrawn, and the footer is recounted.
					if (createFrom){
						// on lance le raffraichissement
						fragment.forceRefresh();
					} else {
						updateItemFromAdapter(item, pil, material, peremptionDate);
						updateAdapterViews(adapter, item);
						// on recalcule le nombre de lignes
						fragment.forceRecomputeFooter();
					}
				}
	    	break;
	    	}
	    } else if (requestCode == AbstractEntityListActivity.ACTIVITY_SET_RINGTONE && resultCode == RESULT_OK) {
	    	// The sound picked from Settings → Ringtone, as the list and detail screens keep it.
	    	Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
	    	// The chosen sound is kept only if the picker returned a URI.
	    	if (uri != null) {
	    		Prefs.setSoundURI(uri.toString());
	    	}
	    }
	}

	/**
	 * Mirrors the saved line into the list item without reloading it. A null material clears all
	 * three material fields, and the quantity text uses the item's own decimal count.
	 */
	protected void updateItemFromAdapter(SearchBatchResultItem item, final PreparedInventoryLine pil, final Material material, final String peremptionDate){
		item.setPreparedInventoryLineId(pil.id);
		item.setBatchNum(pil.batchNum);
		if (material == null){
			item.setMaterialId(null);
			item.setMaterialCode(null);
			item.setMaterialDesc(null);
		} else {
			item.setMaterialId(material.idTouch);
			item.setMaterialCode(material.code);
			item.setMaterialDesc(material.description);
		}
		item.setPeremptionStr(peremptionDate);
		item.setCollectedStockQuantity(pil.movementQuantity);
		item.setCollectedStockQuantityStr(StockUtils.getQuantity(pil.movementQuantity, item.getDecimal()));
		item.setComment(pil.comment);
	}
	
	/**
	 * Collapses the checked group that the item's full description belongs to, then redraws the
	 * list.
	 */
	public void updateAdapterViews(PreparedInventoryLineResultListAdapter adapter, SearchBatchResultItem item){
		adapter.reduceAllCheckedGroup(adapter.getSearchBatchResultFullDesc(item));
		adapter.notifyDataSetChanged();		
	}

	/**
	 * Returns false only when a delete confirmation has been shown instead of applying the change.
	 * currentLineId is set on every call so the dialog callbacks know which line is meant.
	 */
	public boolean onLineChecked(BaseAdapter adapter, CheckBox checkBox, boolean checked, SearchBatchResultItem item) {
		boolean cancel = false;
		SQLiteDatabase database = DataBaseHelper.getWritableDatabase(this);
		currentLineId = item.getPreparedInventoryLineId();
		if (checked){
			PreparedInventoryLine pil = PreparedInventoryLineDAO.getPreparedInventoryLineById(database, currentLineId);
			// Checking counts the line as found in full: a stock quantity of 12 becomes a
			// collected quantity of 12, shown with the item's decimals.
			pil.movementQuantity = item.getStockQuantity();
			item.setCollectedStockQuantity(pil.movementQuantity);
			item.setCollectedStockQuantityStr(StockUtils.getQuantity(pil.movementQuantity, item.getDecimal()));
			PreparedInventoryLineDAO.insertOrReplacePreparedInventoryLine(database, pil);
			PreparedInventoryStateController.updatePreparedInventoryLine(database, pil);
			updateAdapterViews((PreparedInventoryLineResultListAdapter)adapter, item);
			// on recalcule le nombre de lignes
			fragment.forceRecomputeFooter();
		} else {
			// Unchecking a line created on the device asks to delete it. Any other line just has
			// its collected quantity cleared to null.
			if (item.createdOnTouch){
				cancel = true;
				CarlTouchSimpleDialogFragment.createBuilder(this, getFragmentManager()).
					setRequestCode(EVENT_DELETE_LINE).
					setMessage(Prefs.label(R.string.msg_confirm_delete_prepared_inventory_line)).
					setPositiveButtonText(Prefs.label(R.string.ok)).
					setNegativeButtonText(Prefs.label(R.string.cancel)).show();
			} else {
				PreparedInventoryLine pil = PreparedInventoryLineDAO.getPreparedInventoryLineById(database, currentLineId);
				pil.movementQuantity = null;
				item.setCollectedStockQuantity(null);
				item.setCollectedStockQuantityStr(null);
				PreparedInventoryLineDAO.insertOrReplacePreparedInventoryLine(database, pil);
				PreparedInventoryStateController.updatePreparedInventoryLine(database, pil);
				updateAdapterViews((PreparedInventoryLineResultListAdapter)adapter,  item);
				// on recalcule le nombre de lignes
				fragment.forceRecomputeFooter();
			}
		}
		return !cancel;
	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {
		// Cancel forgets the pending line, so nothing is deleted.
		if (requestCode == EVENT_DELETE_LINE){
			currentLineId = null;
		}
	}

	@Override
	public void onPositiveButtonClicked(int requestCode) {
		// Deletes the line from both the table and the state controller, then reloads the list
		// because a row has gone.
		if (requestCode == EVENT_DELETE_LINE){
			SQLiteDatabase database = DataBaseHelper.getWritableDatabase(this);
			PreparedInventoryLineDAO.deletePreparedInventoryLine(database, currentLineId);
			PreparedInventoryStateController.deletePreparedInventoryLine(database, currentLineId);
			currentLineId = null;
			fragment.forceRefresh();
		} else if (requestCode == AbstractEntityListActivity.REQUEST_CODE_CHANGE_USER){
        	DbReinitHandler.changeUser(true, "", false);
		}
	}
}
