/*
 * Lists stock movements read from the local SQLite database and opens a matching wizard to edit a
 * chosen one. The three view switches set conflictFetch and serverKnown. The list query, the cache
 * and the adapter's bindHolder all read these flags, so a switch only takes effect once the query
 * runs again and the cache is rebuilt. Tapping a row's quantity button loads the full movement and
 * picks an activity by its movement type category. It then packs the movement's fields into that
 * activity's intent, and the result comes back through onActivityResult under CALL_STOCK_WIZARD.
 * On tablets, rows also open a detail pane, and reinit makes the next row bound after a wizard
 * return click itself.
 */
package com.zallevia.touch.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallevia.touch.android.R;
import com.zallevia.touch.android.SortInfo;
import com.zallevia.touch.android.TouchApplication;
import com.zallevia.touch.android.dao.ActionDAO;
import com.zallevia.touch.android.dao.ItemDAO;
import com.zallevia.touch.android.dao.StockMovementDAO;
import com.zallevia.touch.android.service.StockHeaderSearchContext;
import com.zallevia.touch.android.utils.EntityLruCache;
import com.zallevia.touch.android.utils.PictoUtils;
import com.zallevia.touch.android.utils.StockMovementLruCache;
import com.zallevia.touch.android.utils.adapter.SearchSpontaneousInventoryLineResultItem;
import com.zallevia.touch.android.utils.database.DataBaseHelper;
import com.zallevia.touch.domain.MovementTypeCategory;
import com.zallevia.touch.domain.StockMovement;
import com.zallevia.touch.dto.CostCenterDTO;
import com.zallevia.touch.dto.DTOField;
import com.zallevia.touch.dto.EntityType;
import com.zallevia.touch.dto.EquipmentDTO;
import com.zallevia.touch.dto.ItemDTO;
import com.zallevia.touch.dto.LocationDTO;
import com.zallevia.touch.dto.MaterialDTO;
import com.zallevia.touch.dto.SearchType;
import com.zallevia.touch.dto.StockMovementDTOField;
import com.zallevia.touch.dto.TaskDTO;
import com.zallevia.touch.dto.WarehouseDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class StockMovementListFragment extends AbstractEntityListFragment
{
	/**
	 * True only in the historic view; it is passed to the DAO query and to the cache, and outside
	 * conflict mode it makes every row's quantity button disabled.
	 */
	private boolean serverKnown;

	/**
	 * Only the keyword, the equipment filters, both sort settings, the conflict flag and
	 * serverKnown reach the DAO; states, horizon and the coordinates are ignored for stock
	 * movements.
	 */
	@Override
	protected Cursor findBlocksFiltered(SQLiteDatabase db, Set<String> states, int horizon, String filterKeyword, String filterEqptCode, String filterEqptType, Double currentLatitude,
			Double currentLongitude, String primarySortAttribute, boolean primarySortOrderDesc, String secondarySortAttribute, boolean secondarySortOrderDesc, boolean onlyConflict,
			Context ctx)
	{
		return StockMovementDAO.findBlocksFiltered(db, filterKeyword, filterEqptCode, filterEqptType, primarySortAttribute, primarySortOrderDesc, secondarySortAttribute,
				secondarySortOrderDesc, onlyConflict, serverKnown, ctx);
	}

	/**
	 * The id column is selected twice, once aliased as _id, because Android cursor adapters
	 * require an _id column.
	 */
	public static final String[] QUERY_STOCK_MOUVEMENT_COLUMNS = new String[]{"id as _id", "id",
			"movementType_id", "movementDate", "warehouseId",
			"location_id", "movementQty", "materialMoved_id",
			"batch_id", "batch_num", "item_id", "unit",
			"locationOrigin_id"};

	@Override
	protected String[] getQueryColumns()
	{
		return QUERY_STOCK_MOUVEMENT_COLUMNS;
	}

	@Override
	protected void purgeTable(SQLiteDatabase dbWritable)
    {

	}

	/**
	 * In-progress mode is neither conflict nor server-known; releaseMemory asks SQLite to free
	 * cache memory it no longer needs before the list is reloaded.
	 */
	@Override
	public void switchToInProgressView()
    {
		conflictFetch = false;
		serverKnown = false;
		SQLiteDatabase.releaseMemory();
	}

	/**
	 * With serverKnown true and no conflict, bindHolder disables editing on every row.
	 */
	@Override
	public void switchToHistoricView()
    {
		conflictFetch = false;
		serverKnown = true;
		SQLiteDatabase.releaseMemory();
	}

	/**
	 * Conflict mode wins over serverKnown in bindHolder: rows are always editable and conflict
	 * icons are used.
	 */
	@Override
	public void switchToConflictView()
    {
		conflictFetch = true;
		serverKnown = false;
		SQLiteDatabase.releaseMemory();
	}

	@Override
	public SortInfo[] getSortInfoFromPrefs(Context ctx)
    {
		return SortInfo.fromPrefsStockMovement(ctx);
	}

	@Override
	public EntityType getEntityType()
    {
		return EntityType.STOCKMOVEMENT;
	}

	/**
	 * Only tablets react here; on a phone the wizard result is ignored by this fragment.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
		if (isTablet())
        {
			switch (requestCode)
            {
				case StockMovementListFragment.CALL_STOCK_WIZARD:
					// Any result code other than 2 drops the detail pane and sets reinit so the
					// next row bound on a tablet clicks itself; it then refreshes counts and cache
					// and reselects the displayed element without forcing a click.
					if (resultCode != 2)
                    {
						((AbstractEntityListActivity) getActivity()).deleteDetailFragment();
						reinit = true;
						refreshTabs(TabBehavior.create().refreshCountsAndCache().selectElement(getDisplayedEntityId(), false, getDisplayedFragmentSubType()));
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Request code passed to startActivityForResult in launchStockWizard and matched in
	 * onActivityResult.
	 */
	public static final int CALL_STOCK_WIZARD = 1;

	/**
	 * Reloads the complete movement from the database by the row's id, then builds the wizard's
	 * header from one linked entity and its step parameters from the movement fields.
	 */
	private void launchStockWizard(StockMovementItem stockMovementItem)
    {

		Activity activity = getActivity();
		StockMovement stockMovement = StockMovementDAO.getCompleteStockMovement(dbReadable, stockMovementItem.id, false);
		Bundle bundleItem = new Bundle();
		TaskDTO task = stockMovement.task;
		// When only a code was stored, a new DTO holding just that code takes the entity's place,
		// so the header and step parameters still carry it; its id and description stay null.
		if (task == null && stockMovement.taskCode != null)
        {
			task = new TaskDTO();
			task.code = stockMovement.taskCode;
		}
		MaterialDTO material = stockMovement.material;
		if (material == null && stockMovement.materialCode != null)
        {
			material = new MaterialDTO();
			material.code = stockMovement.materialCode;
		}
		EquipmentDTO box = stockMovement.box;
		if (box == null && stockMovement.boxCode != null)
        {
			box = new EquipmentDTO();
			box.code = stockMovement.boxCode;
		}
		CostCenterDTO costCenter = stockMovement.costCenter;
		if (costCenter == null && stockMovement.costCenterCode != null)
        {
			costCenter = new CostCenterDTO();
			costCenter.code = stockMovement.costCenterCode;
		}
		String id = null;
		String code = null;
		String description = null;
		SearchType searchType = null;
		Map<String, String> searchContextMap = new HashMap<String, String>();
		// The item is looked up separately only when the movement has an itemId.
		ItemDTO item = stockMovement.itemId == null ? null : ItemDAO.getCompleteItem(dbReadable, stockMovement.itemId);
		// Priority is task, then cost center, then material, then box; the first non-null one sets
		// provenance, e.g. a movement with both a task and a box gets SearchType.TASK, and the box
		// reaches the wizard only through the step parameters.
		if (task != null)
        {
			id = task.id;
			code = task.code;
			description = task.description;
			searchType = SearchType.TASK;
			if (item != null)
            {
				if (item.material != null)
				{
					searchContextMap.put(StockHeaderSearchContext.MATERIAL.value, item.material.code);
				}
				searchContextMap.put(StockHeaderSearchContext.ITEM.value, item.code);
			}
		}
		else if (costCenter != null)
        {
			id = costCenter.id;
			code = costCenter.code;
			description = costCenter.description;
			searchType = SearchType.COST_CENTER;
		}
		else if (material != null)
        {
			id = material.id;
			code = material.code;
			description = material.description;
			searchType = SearchType.MATERIAL;
        }
		else if (box != null)
        {
			id = box.id;
			code = box.code;
			description = box.description;
			searchType = SearchType.BOXSTOCK;
			if (item != null)
            {
				searchContextMap.put(StockHeaderSearchContext.ITEM.value, item.code);
			}
		}
		// When none of the four entities is present, the provenance and searchResult keys are left
		// out of the bundle entirely.
		if (searchType != null)
        {
			bundleItem.putString("provenance", searchType.value);
			bundleItem.putString("searchResultId", id);
			bundleItem.putString("searchResultCode", code);
			bundleItem.putString("searchResultDescription", description);
		}
		bundleItem.putInt("stepInit", Integer.MAX_VALUE);
		bundleItem.putBoolean("hasConflicts", conflictFetch);

		ArrayList<Object> stepParams = new ArrayList<Object>();
		bundleItem.putSerializable("stepParams", stepParams);

		// Enum valueOf throws IllegalArgumentException when the stored category string names no
		// constant.
		MovementTypeCategory movementTypeCat = MovementTypeCategory.valueOf(stockMovement.movementType.category);
		Intent intent;
		switch (movementTypeCat)
        {
			case ENTRY:
				intent = new Intent(activity, StockEntryActivity.class);
				break;
			case ISSUE:
				intent = new Intent(activity, StockIssueActivity.class);
				break;
			case LOCATIONCHANGE:
				intent = new Intent(activity, StockLocationChangeActivity.class);
				break;
			case INVENTORY:
				intent = new Intent(activity, SpontaneousInventoryFormActivity.class);
				break;
			// Any other category gets a bare Intent with no target class, and the switch below
			// adds no extras to it.
			default:
				intent = new Intent();
				break;
		}
		// The wizard reads the step parameters by position
		switch (movementTypeCat)
        {
			// ENTRY and ISSUE share one 16-entry layout starting with idTouch; the last entry is
			// the moved material's code, or an empty string when there is none.
			case ENTRY:
			case ISSUE:
				intent.putExtras(bundleItem);
				stepParams.add(stockMovement.idTouch);
				stepParams.add(stockMovement.item);
				stepParams.add(stockMovement.batch);
				stepParams.add(stockMovement.movementQuantity);
				stepParams.add(stockMovement.movementType);
				stepParams.add(stockMovement.actor.code);
				stepParams.add(stockMovement.comments);
				stepParams.add(stockMovement.warehouse);
				stepParams.add(stockMovement.location);
				stepParams.add(task);
				stepParams.add(material);
				stepParams.add(box);
				stepParams.add(costCenter);
				stepParams.add(stockMovement.batchNum);
				stepParams.add(stockMovement.peremption);
				if (stockMovement.materialMoved != null)
				{
					stepParams.add(stockMovement.materialMoved.code);
				} else {
					stepParams.add("");
				}
				break;
			// LOCATIONCHANGE uses its own 10-entry order, in which location comes before quantity,
			// unlike the entry and issue layout.
			case LOCATIONCHANGE:
				intent.putExtras(bundleItem);
				stepParams.add(stockMovement.idTouch);
				stepParams.add(stockMovement.item);
				stepParams.add(stockMovement.batch);
				stepParams.add(stockMovement.deleteItemLocation);
				stepParams.add(stockMovement.location);
				stepParams.add(stockMovement.movementQuantity);
				stepParams.add(stockMovement.movementType);
				stepParams.add(stockMovement.actor.code);
				stepParams.add(stockMovement.comments);
				stepParams.add(stockMovement.locationOriginId);
				break;
			// Inventory does not use bundleItem or stepParams; it fills a separate bundle with one
			// prefilled inventory line so the form opens in Update mode.
			case INVENTORY:
				Bundle bundle = new Bundle();
				bundle.putBoolean("hasConflicts", conflictFetch);
				SearchSpontaneousInventoryLineResultItem spontaneousInventoryItem = new SearchSpontaneousInventoryLineResultItem();
				if (stockMovement.item != null)
				{
					spontaneousInventoryItem.setItemCode(stockMovement.item.code);
					spontaneousInventoryItem.setItemDesc(stockMovement.item.description);
					spontaneousInventoryItem.setItemRegistered(stockMovement.item.registered);
					spontaneousInventoryItem.setItemBatch(stockMovement.item.batch);
					spontaneousInventoryItem.setItemDecimal(stockMovement.item.decimal);
					spontaneousInventoryItem.setUnit(stockMovement.item.unit);
				}
				if (stockMovement.warehouse != null)
				{
					spontaneousInventoryItem.setWarehouseId(((WarehouseDTO) stockMovement.warehouse).id);
					spontaneousInventoryItem.setWarehouseCode(stockMovement.warehouse.code);
					spontaneousInventoryItem.setWarehouseDesc(stockMovement.warehouse.description);
				}
				if (stockMovement.location != null)
				{
					spontaneousInventoryItem.setLocationId(((LocationDTO) stockMovement.location).id);
					spontaneousInventoryItem.setLocationCode(stockMovement.location.code);
					spontaneousInventoryItem.setLocationDesc(stockMovement.location.description);
				}
				spontaneousInventoryItem.setBatchId(stockMovement.batchId);
				spontaneousInventoryItem.setBatchNum(stockMovement.batchNum);
				if (stockMovement.materialMoved != null)
				{
					spontaneousInventoryItem.setMaterialId(((MaterialDTO) stockMovement.materialMoved).id);
					spontaneousInventoryItem.setMaterialCode(stockMovement.materialMoved.code);
					spontaneousInventoryItem.setMaterialDesc(stockMovement.materialMoved.description);
				}
				spontaneousInventoryItem.setPeremption(stockMovement.peremption);
				// Expected quantity comes from the stored movement, while the movement quantity
				// becomes the collected quantity.
				spontaneousInventoryItem.setExpectedQuantity(stockMovement.expectedQuantity);
				spontaneousInventoryItem.setCollectedQuantity(stockMovement.movementQuantity);
				spontaneousInventoryItem.setActorCode(stockMovement.actor.code);
				spontaneousInventoryItem.setComment(stockMovement.comments);
				spontaneousInventoryItem.setChecked(false);
				spontaneousInventoryItem.setMovementType(stockMovement.movementType);
				intent.putExtra("formType", SpontaneousInventoryFormFragment.FormType.Update);
				bundle.putString("mvtStockId", stockMovement.id);
				bundle.putSerializable("spontaneousInventoryItem", spontaneousInventoryItem);
				//set the next button not displayed for update, all fields is in one page
				bundle.putBoolean("nextButtonDisplayed", false);
				intent.putExtras(bundle);
				break;
			default:
				break;
		}
		// On tablets, the detail pane for this movement is opened at block order 0 before the
		// wizard starts.
		if (isTablet())
        {
			openCorrespondingDetail(stockMovement.id, 0, stockMovement.movementType.category);
		}
		startActivityForResult(intent, CALL_STOCK_WIZARD);
	}

	/**
	 * Holds the row views looked up once in buildHolder so that bindHolder does not search the
	 * layout again.
	 */
	protected static class StockMovementViewHolder extends EntityViewHolder
    {
		public TextView movementType;
		public TextView movementDate;
		public TextView article;
		public TextView warehouse;
		public TextView location;
		public TextView location2;
		public Button quantity;
		public TextView lot;
		//Pour les pictos d'origine et d'aya
		ImageView origin_state_icon;
	}

	/**
	 * Carries one row's values, already formatted as display strings; its category name is used as
	 * the fragment subtype when a row is selected or its detail opened.
	 */
	public static class StockMovementItem extends EntityItem
    {

		@Override
		public String getFragmentSubType()
        {
			return movementTypeCategory.name();
		}

		public String movementTypeCode;
		public String movementTypeDescription;
		public String movementDate;
		public String article;
		public String material;
		public String batchNum;
		public String warehouse;
		public String location;
		public String location2;
		public String quantity;
		public MovementTypeCategory movementTypeCategory;
	}

	/**
	 * This inner class reads the fragment's conflictFetch, serverKnown and reinit directly, so the
	 * current mode applies on each bind.
	 */
	class StockMovementListAdapter extends AbstractEntityListAdapter<StockMovementItem, StockMovementViewHolder>
    {

		public StockMovementListAdapter(Context context, int textViewResourceId)
        {
			super(context, textViewResourceId, R.layout.stock_movements_list_item);
		}

		@Override
		protected StockMovementViewHolder buildHolder(View retval)
        {
			StockMovementViewHolder holder = new StockMovementViewHolder();
			holder.origin_state_icon = (ImageView) retval.findViewById(R.id.origin_state_icon);
			holder.movementType = (TextView) retval.findViewById(R.id.movementType);
			holder.movementDate = (TextView) retval.findViewById(R.id.movementDate);
			holder.article = (TextView) retval.findViewById(R.id.article_label);
			holder.warehouse = (TextView) retval.findViewById(R.id.warehouse);
			holder.location = (TextView) retval.findViewById(R.id.location);
			holder.location2 = (TextView) retval.findViewById(R.id.location2);
			holder.quantity = (Button) retval.findViewById(R.id.quantity);
			holder.lot = (TextView) retval.findViewById(R.id.lot);
			holder.mainPart = (RelativeLayout) retval.findViewById(R.id.stock_movements_list_item_mainpart);
			holder.groupByHeader = (LinearLayout) retval.findViewById(R.id.groupByHeader);
			holder.groupByNumber = (TextView) retval.findViewById(R.id.groubByNumber);
			holder.groupByValue = (TextView) retval.findViewById(R.id.groubByValue);
			holder.groupByIcon = (ImageView) retval.findViewById(R.id.groupByIcon);
			return holder;
		}

		/**
		 * Editing is enabled in conflict mode and disabled in historic mode; in in-progress mode
		 * it is enabled only when ActionDAO finds an action that targets this entity's id.
		 */
		@Override
		protected void bindHolder(StockMovementViewHolder holder, final StockMovementItem entity, final int position)
        {
			super.bindHolder(holder, entity, position);

			if (entity.movementTypeDescription != null)
            {
				holder.movementType.setText(entity.movementTypeDescription);
			}
			else
            {
				holder.movementType.setText(entity.movementTypeCode);
			}

			holder.movementDate.setText(entity.movementDate);
			holder.article.setText(entity.article);
			holder.warehouse.setText(entity.warehouse);
			if (entity.location != null && !entity.location.isEmpty())
            {
				holder.location.setText(entity.location);
				holder.location.setVisibility(View.VISIBLE);
			}
			else
			{
				// An empty first location is made INVISIBLE and keeps its space, while an empty
				// second location is GONE and collapses.
				holder.location.setVisibility(View.INVISIBLE);
			}
			if (entity.location2 != null && !entity.location2.isEmpty())
			{
				holder.location2.setText(entity.location2);
				holder.location2.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.location2.setVisibility(View.GONE);
			}
			holder.quantity.setText(entity.quantity);
			boolean editEnabled = false;
			if (conflictFetch)
			{
				editEnabled = true;
			}
			else
			{
				if (serverKnown)
				{ // History mode
					editEnabled = false;
				}
				else
				{ // In progress mode
					// Is there an action associated with this entity ?
					editEnabled = ActionDAO.getActionFromTargetEntityId(DataBaseHelper.getReadableDatabase(getContext()), entity.id) != null;
					if (!editEnabled)
					{
						refreshTabs(TabBehavior.create().selectElement(entity.id, true, entity.movementTypeCategory.name()));
					}
				}
			}

			holder.quantity.setEnabled(editEnabled);
			// The listener is attached even when the button is disabled, and the click re-checks
			// the action itself rather than trusting the state from binding time.
			holder.quantity.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Outside conflict mode, the wizard only opens when an action is associated with this entity
					if (!conflictFetch
							&& ActionDAO.getActionFromTargetEntityId(DataBaseHelper.getReadableDatabase(getContext()), entity.id) == null)
					{
						refreshTabs(TabBehavior.create().refreshCountsAndCache().selectElement(entity.id, true, entity.movementTypeCategory.name()));
					}
					else
					{
						// The application-wide flag is raised before the detail pane and the
						// wizard open.
						TouchApplication.getInstance().setShouldPreventSendingActions(true);
						if (isTablet())
						{
							openCorrespondingDetail(entity.id, position, entity.movementTypeCategory.name());
						}
						launchStockWizard(entity);
					}
				}
			});
			// The lot field shows the batch number first, otherwise the material, otherwise it is
			// hidden; e.g. with no batch and material set, the material is shown.
			if (entity.batchNum != null)
            {
				holder.lot.setText(entity.batchNum);
				holder.lot.setVisibility(View.VISIBLE);
			}
			else if (entity.material != null)
            {
				holder.lot.setText(entity.material);
				holder.lot.setVisibility(View.VISIBLE);
			}
			else
            {
				holder.lot.setVisibility(View.GONE);
			}
			// The icon level is derived from the movement category, with a separate set of levels
			// in conflict mode.
			if (!conflictFetch)
            {
				holder.origin_state_icon.setImageLevel(PictoUtils.iconLevelForStockFromType(entity.movementTypeCategory));
			}
			else
            {
				holder.origin_state_icon.setImageLevel(PictoUtils.iconConflictLevelForStockFromType(entity.movementTypeCategory));
			}
			if (isTablet())
            {
				holder.mainPart.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						openCorrespondingDetail(entity.id, position, entity.movementTypeCategory.name());
					}
				});
				// reinit is consumed by the first row bound on a tablet, and performClick opens
				// that row's detail just like a tap.
				if (reinit)
                {
					reinit = false;
					holder.mainPart.performClick();
				}
			}
		}
	}

	/**
	 * serverKnown and states are passed when the cache is built, so a cache reflects the mode that
	 * was active at its creation.
	 */
	@Override
	protected EntityLruCache instantiateCache()
    {
		return new StockMovementLruCache(dbReadable, getActivity(), getQueryColumns(), states, serverKnown);
	}

	/**
	 * Unknown attribute names yield null instead of propagating the enum's
	 * IllegalArgumentException.
	 */
	@Override
	protected DTOField getDTOField(String attribute)
    {
		DTOField field = null;
		try
        {
			field = StockMovementDTOField.valueOf(attribute);
		}
		catch (IllegalArgumentException e)
        {
			field = null;
		}
		return field;
	}

	/**
	 * The adapter is created on first request and then reused, so it keeps a single instance for
	 * the fragment.
	 */
	@Override
	protected AbstractEntityListAdapter getItemListAdapter()
    {
		if (listAdapter == null)
		{
			listAdapter = new StockMovementListAdapter(getActivity(), R.layout.stock_movements_list_item);
		}
		return listAdapter;
	}

	@Override
	protected int getNoEntitiesStringId()
    {
		return R.string.stock_no_movement;
	}
}
