/*
 * Lists prepared inventories inside the shared entity list fragment. The in-progress, historic and
 * conflict view switches set the displayed states, the conflict flag and two assignee fields. Both
 * instantiateCache and findBlocksFiltered read those fields when they are called, so a view switch
 * only takes effect in caches or queries built after it. The inner adapter binds each
 * PreparedInventoryItem to a recycled PreparedInventoryViewHolder. It fills the description, state
 * icon, warehouse, line counter, date and extra-text rows, and a row click opens the matching
 * detail.
 */
package com.zallevia.touch.android.activity;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.SortInfo;
import com.zallevia.touch.android.connection.ConnectionStatusListener;
import com.zallevia.touch.android.dao.PreparedInventoryDAO;
import com.zallevia.touch.android.service.SyncDataChangedListener;
import com.zallevia.touch.android.utils.EntityLruCache;
import com.zallevia.touch.android.utils.LabelUtils;
import com.zallevia.touch.android.utils.PreparedInventoryLruCache;
import com.zallevia.touch.domain.Actor;
import com.zallevia.touch.dto.DTOField;
import com.zallevia.touch.dto.EntityType;
import com.zallevia.touch.dto.PreparedInventoryDTOField;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class PreparedInventoryListFragment extends AbstractEntityListFragment implements ConnectionStatusListener, SyncDataChangedListener {
	/**
	 * The id is selected twice, once aliased as _id (the column name Android cursor-based lists
	 * conventionally expect) and once under its own name.
	 */
	public static final String[] QUERY_PREPARED_INVENTORY_COLUMNS = {
            "id AS _id",
            "id",
            "code",
            "description",
            "expExecutionDate",
            "wareHouseId",
            "status",
            "read",
            "nbQuantifiedLines",
            "totalInventoryLines",
            "xtraTxt01"
	};
	@Override
	protected String[] getQueryColumns() {return QUERY_PREPARED_INVENTORY_COLUMNS;}

	@Override
	protected AbstractEntityListFragment.AbstractEntityListAdapter getItemListAdapter() {
		// Created lazily on first call and reused afterwards, so every caller shares the same
		// adapter instance.
		if (listAdapter == null) {
			listAdapter = new PreparedInventoryListAdapter(getActivity(), R.layout.prepared_inventory_list_item);
		}
		return listAdapter;
	}

	@Override
	protected int getNoEntitiesStringId(){
		return R.string.no_prepared_inventory;
	}
	
	/**
	 * Deletes nothing, so prepared inventory rows are left in place when the base class asks for a
	 * purge.
	 */
	@Override
	protected void purgeTable(SQLiteDatabase dbWritable){
	}
	
	
	/********************************** APPLY RULE **********************************/
	private String assignedToId;
	/**
	 * Passed with assignedToId to both the cache and the DAO; the in-progress view sets it to
	 * null, while the historic view restricts it to the completed state.
	 */
	private String[] applyRuleAssignedToOnStates;
	
	
	/**************************** EXPLOITATION VIEW OPTIONS ************************/
	@Override
	public void switchToInProgressView() {
		// In-progress view: four open states, the current user's actor id as assignee, and no
		// state list for the assignee rule.
		conflictFetch = false;
		setDisplayedStates("unassigned", 
				"assigned", 
				"started", 
				"paused");
			// actor.id is read without a check, so this view requires a user actor to be present
			// in the database.
			Actor actor = Prefs.getUserActor(dbReadable);
		assignedToId = actor.id;
		applyRuleAssignedToOnStates = null;
	}
	
	@Override
	public void switchToHistoricView() {
		conflictFetch = false;
		// Historic view shows completed and refused items but names only completed in the assignee
		// rule states.
		setDisplayedStates("completed", "refused");
		Actor actor = Prefs.getUserActor(dbReadable);
		assignedToId = actor.id;
		applyRuleAssignedToOnStates = new String[]{"completed"};
	}
	
	@Override
	public void switchToConflictView() {
		// Only the conflict flag and the assignee are changed here; the displayed states and
		// applyRuleAssignedToOnStates keep the values set by the previous view.
		conflictFetch = true;
		assignedToId = null;
	}
	/**
	 * {@inheritDoc}
	 * This method returns the sort information for prepared inventories, read from the preferences.
	 * 
	 * @param ctx the activity's context
	 * @return the sort information
	 */
	@Override
	public SortInfo[] getSortInfoFromPrefs(Context ctx) {
		return SortInfo.fromPrefsPreparedInventory(ctx); 
	}
	
	/*********************************** OVERRIDEN METHODS **************************/

	@Override
	public EntityType getEntityType() {
		return EntityType.PREPAREDINVENTORY;
	}

	@Override
	protected EntityLruCache instantiateCache() {
		// The cache captures the states, horizon and assignee fields as they are now; a later view
		// switch needs a new cache to be reflected.
		return new PreparedInventoryLruCache(dbReadable, getActivity(), getQueryColumns(), states, Prefs.horizon(), assignedToId, applyRuleAssignedToOnStates);
	}
	
	@Override
	protected Cursor findBlocksFiltered(SQLiteDatabase db, Set<String> states,
			int horizon, String filterKeyword, String filterEqptCode,
			String filterEqptType, Double currentLatitude, Double currentLongitude, String primarySortAttribute, boolean primarySortOrderDesc,
			String secondarySortAttribute, boolean secondarySortOrderDesc,
			boolean onlyConflict, Context ctx) {
		// Forwards the keyword filter, both sort levels, the conflict flag and the two assignee
		// fields to the DAO, which builds the cursor.
		return PreparedInventoryDAO.findBlocksFiltered(db, states, horizon, filterKeyword, primarySortAttribute, primarySortOrderDesc, secondarySortAttribute, secondarySortOrderDesc, onlyConflict, assignedToId, applyRuleAssignedToOnStates);
	}

	@Override
	protected DTOField getDTOField(String attribute) {
		DTOField field = null;
		// valueOf throws IllegalArgumentException for a name that is not an enum constant;
		// catching it makes unknown attributes return null instead of failing.
		try {
			field = PreparedInventoryDTOField.valueOf(attribute);
		} catch (IllegalArgumentException e) {
			// unknown attribute: no field
		}
		return field;
	}

	/**
	 * This adapter handles the filling in the views to display each item in the list.
	 */
	class PreparedInventoryListAdapter extends AbstractEntityListFragment.AbstractEntityListAdapter<PreparedInventoryItem, PreparedInventoryViewHolder> {
		public PreparedInventoryListAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId, R.layout.prepared_inventory_list_item);
		}

		@Override
		protected PreparedInventoryViewHolder buildHolder(View convertView) {
			// Each view is looked up once per inflated row; bindHolder then reuses these
			// references every time the row is recycled.
			final PreparedInventoryViewHolder holder = new PreparedInventoryViewHolder();
			holder.description = (TextView)convertView.findViewById(R.id.description);
			holder.state_icon = (ImageView)convertView.findViewById(R.id.origin_state_icon);
			holder.label_warehouse = (TextView)convertView.findViewById(R.id.warehouse);
			holder.exprected_execution_date = (TextView)convertView.findViewById(R.id.inventoryDate);
			holder.label_inventory_lines = (TextView)convertView.findViewById(R.id.inventoryLines);
			holder.xtra_txt_01 = (TextView)convertView.findViewById(R.id.xtra_txt_01);
			holder.mainPart = (RelativeLayout)convertView.findViewById(R.id.prepared_inventory_list_item_mainpart);
			return holder;
		}

		@Override
		protected void bindHolder(final PreparedInventoryViewHolder holder, final PreparedInventoryItem entity, final int position) {
			super.bindHolder(holder, entity, position);
			String description = "";
			// Description "Pump", code "P01" gives "Pump (P01)"; code alone gives "P01"; neither
			// leaves the empty string.
			if (entity.description != null) { description = entity.description; if (entity.code != null) description += " ("+entity.code+")";}
			else{if (entity.code != null) description = entity.code;}
			// The SPANNABLE buffer type is what allows getText() to be cast to Spannable on the
			// next line.
			holder.description.setText(description, TextView.BufferType.SPANNABLE);
			Spannable descSpan = (Spannable) holder.description.getText();
			// gray text if it is already read
			final int descColor;
			// Read items are grey, unread ones green; the span covers the whole description from 0
			// to its length.
			if (entity.read) descColor = R.color.grey_text;
			else descColor = R.color.green_text_title;
			descSpan.setSpan(new ForegroundColorSpan(getResources().getColor(descColor)), 0, description.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// state icon
			holder.state_icon.setImageLevel(entity.state);
			// Warehouse
			List<PreparedInventoryItem.CodeLabel> warehouses = entity.warehouseList;
			if (warehouses != null && ! warehouses.isEmpty()) {
				if (warehouses.size() == 1) {
					// SimpleWarehouse
					PreparedInventoryItem.CodeLabel warehouse = warehouses.get(0);
					if (warehouse.label != null) holder.label_warehouse.setText(warehouse.label + " ("+warehouse.code+")");
					else holder.label_warehouse.setText(warehouse.code);
				}
				else {
					// MultiWarehouse
					StringBuilder warehousesLabel = new StringBuilder(Prefs.label(R.string.stock_preparedinventory_multi_warehouse));
					boolean firstPass = true;
					for (PreparedInventoryItem.CodeLabel warehouse: warehouses) {
						if (firstPass) {
							firstPass = false;
							warehousesLabel.append("\u00A0").append(": ");
						} else {
							warehousesLabel.append("\u00A0").append("- ");
						}
						warehousesLabel.append(warehouse.code);
					}
					// Truncates the multi-warehouse line at the end when the joined codes do not
					// fit.
					holder.label_warehouse.setEllipsize(TextUtils.TruncateAt.END);
					holder.label_warehouse.setText(warehousesLabel);
				}
			} else {
				// Cleared explicitly because the holder is recycled and would otherwise keep the
				// previous row's warehouse text.
				holder.label_warehouse.setText("");
			}
			// inventory lines
			String inventory_lines_tpl = Prefs.label(R.string.prepared_inventory_nb_collected_indicator);
			final String entityId = entity.id;
			// The counter text comes from formatting a label template for this entity id, which
			// queries dbReadable on every bind.
			String inventory_lines = LabelUtils.formatLabelForSynthesis(getActivity(), dbReadable, EntityType.PREPAREDINVENTORY, entityId, inventory_lines_tpl);
			holder.label_inventory_lines.setText(inventory_lines);
			// date prevue
			if (entity.expected_execution_date != null) {
				// Style and visibility are reset on each bind because a recycled view may have
				// been hidden by an earlier row.
				setStyle(holder.exprected_execution_date, Typeface.DEFAULT, R.color.grey_text);
				holder.exprected_execution_date.setText(entity.expected_execution_date);
				holder.exprected_execution_date.setVisibility(View.VISIBLE);
			} else {
				holder.exprected_execution_date.setVisibility(View.GONE);
			}
			// xtra txt 01
			if (entity.xtra_txt_01 != null && !entity.xtra_txt_01.isEmpty()) {
				holder.xtra_txt_01.setVisibility(View.VISIBLE);
				holder.xtra_txt_01.setText(entity.label_xtra_txt_01 + " : " + entity.xtra_txt_01, TextView.BufferType.SPANNABLE);
			}
			else {
				holder.xtra_txt_01.setVisibility(View.GONE);
			}
			// handles the click on the whole row
			holder.mainPart.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					openCorrespondingDetail(entityId, position);
				}
			});
		}
	}

	/********************************* INNER CLASSES ********************************/
	/**
	 * This class holds all the graphical elements of a list item.
	 */
	static class PreparedInventoryViewHolder extends EntityViewHolder {
		public TextView description;
		public ImageView state_icon;
		public TextView label_warehouse;
		public TextView exprected_execution_date;
		public TextView label_inventory_lines;
		public TextView xtra_txt_01;
	}
	
	/**
	 * This class represents an item in the block list.
	 */
	public static class PreparedInventoryItem extends EntityItem {
		public String code = null;
		public String description = null;
        /**
         * Used directly as the image level of the state icon.
         */
        public int state;
        public String status;
        public String expected_execution_date = null;	
        public List<CodeLabel> warehouseList;
        /**
         * nb quantified lines
         */
        public Integer nbQuantifiedLines = null;
        /**
         * total inventory lines
         */
        public Integer totalInventoryLines = null;
        
        /**
         * value of the extra text for the inventory
         */
        public String xtra_txt_01 = null;
        /**
         * label definition for the extra text field
         */
        public String label_xtra_txt_01 = null;
        
        /**
         * Selects grey text when true and green when false.
         */
        public boolean read;
        
        public PreparedInventoryItem () {
        	// Starts as an empty list, which bindHolder treats the same as null: a blank warehouse
        	// label.
        	warehouseList = new ArrayList<PreparedInventoryItem.CodeLabel>();
        }
        
        public static class CodeLabel {
        	/**
        	 * When label is null, only the code is displayed.
        	 */
        	public String code = null;
        	public String label = null;
        }
	}
}
