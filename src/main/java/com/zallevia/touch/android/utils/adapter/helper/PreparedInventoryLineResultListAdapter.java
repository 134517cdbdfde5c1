/*
 * Binds prepared-inventory line search results into a grouped, collapsible list. Each row shows
 * the item, warehouse, location, batch or material, expiry date, and either the expected or the
 * collected quantity. Rows are grouped by a category key built from each item's category
 * description and code. The open/closed state (inherited blockState) and an all-collected flag for
 * each key are computed lazily by reduceAllCheckedGroup the first time a key is bound, and
 * removeAllItems clears them. Quantity edits, line checks and batch/material additions are
 * forwarded to the owning PreparedInventoryLineListActivity, whose read-only flag swaps them for
 * an "unavailable" popup. Conflicts loaded once in the constructor mark matching rows with a
 * distinct background and reason text.
 */
package com.zallevia.touch.android.utils.adapter.helper;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.activity.PreparedInventoryLineListActivity;
import com.zallevia.touch.android.activity.SearchResultListFragment;
import com.zallevia.touch.android.dao.ConflictDAO;
import com.zallevia.touch.android.utils.IListDialogListener;
import com.zallevia.touch.android.utils.ListDialogFragment;
import com.zallevia.touch.android.utils.PopupUtils;
import com.zallevia.touch.android.utils.adapter.AbstractSearchResultListAdapter;
import com.zallevia.touch.android.utils.adapter.SearchBatchResultItem;
import com.zallevia.touch.android.utils.adapter.SearchResultItem;
import com.zallevia.touch.android.utils.database.DataBaseHelper;
import com.zallevia.touch.domain.CARLObject;
import com.zallevia.touch.domain.Conflict;
import com.zallevia.touch.domain.SearchBatchResult;
import com.zallevia.touch.dto.EntityType;
import com.zallevia.touch.dto.SearchResultDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Relies on the inherited searchResults, blockState, inflater, ownerActivity and ownerFragment.
 * Every entry of searchResults is cast to SearchBatchResultItem, which is the type
 * convertSearchItemFromSearchDTO builds.
 */
public class PreparedInventoryLineResultListAdapter extends AbstractSearchResultListAdapter
{
    /**
     * Maps a category key to true when every row with that key has a collected quantity. It is
     * filled by reduceAllCheckedGroup, read only when a group header is visible, and emptied by
     * removeAllItems.
     */
    public Map<String, Boolean>     blockAllCheckedState = new HashMap<String, Boolean>();

    /**
     * Maps a conflict's attributeId to the conflict and is matched against each row's
     * preparedInventoryLineId. It is filled only in the constructor, so conflicts stored later do
     * not show until a new adapter is built.
     */
    private final Map<String, Conflict> linesIdWithConflict;

    /**
     * Default constructor of PreparedInventoryLineResultListAdapter
     */
    public PreparedInventoryLineResultListAdapter(SearchResultListFragment ownerFragment)
    {
        super(ownerFragment, false, false);
        linesIdWithConflict = new HashMap<>();
        // getThisActivity is already usable here because the super constructor sets ownerActivity;
        // an owner that is not a PreparedInventoryLineListActivity fails with ClassCastException
        // at this point.
        List<Conflict> conflictList = ConflictDAO.findEntityConflicts(DataBaseHelper.getReadableDatabase(getThisActivity()),
                getThisActivity().getPreparedInventoryId(), EntityType.PREPAREDINVENTORY);
        for (Conflict conflict : conflictList)
        {
            // If two conflicts share an attributeId, the later one in the list replaces the
            // earlier one, so only one reason is shown per line.
            linesIdWithConflict.put(conflict.attributeId, conflict);
        }
    }

    /**
     * Formats a label: ("Bolt", "B12") gives "Bolt (B12)", and (null, "B12") gives just "B12".
     */
    protected String getDescAndCode(String description, String code)
    {
        StringBuilder sb = new StringBuilder();
        if (description != null)
        {
            sb.append(description).append(" (").append(code).append(")");
        }
        else
        {
            sb.append(code);
        }
        return sb.toString();
    }

    private PreparedInventoryLineListActivity getThisActivity()
    {
        // Unchecked downcast: every activity-specific call in this adapter (sort map, read-only
        // flag, quantity and check callbacks) depends on it.
        return (PreparedInventoryLineListActivity) ownerActivity;
    }

    @Override
    public void removeAllItems()
    {
        // Clearing both maps makes the next getView recompute the open and all-checked state of
        // each group from the new results instead of reusing stale keys.
        super.removeAllItems();
        this.blockState.clear();
        this.blockAllCheckedState.clear();
    }

    @Override
    @SuppressLint("WrongViewCast")
    public View getView(int position, View view, ViewGroup parent)
    {
        final ViewHolder holder;

        // Views are recycled, so the code below must set every visibility, text and listener on
        // each call; anything left unset keeps the previous row's value.
        if (view == null) {
            view = inflater.inflate(R.layout.search_result_prepared_inventory, null);
            holder = new ViewHolder();
            holder.mainPart = (LinearLayout) view.findViewById(R.id.main_part);
            holder.conflict =  (TextView) view.findViewById(R.id.item_conflict);
            holder.item = (TextView) view.findViewById(R.id.inventory_item);
            holder.lineItem = (LinearLayout) view.findViewById(R.id.line_item);
            holder.warehouse = (TextView) view.findViewById(R.id.inventory_warehouse);
            holder.location = (TextView) view.findViewById(R.id.inventory_location);
            holder.lineLocation = (LinearLayout) view.findViewById(R.id.line_location);
            holder.lineLotOrMaterial = (LinearLayout) view.findViewById(R.id.line_lot_or_material);
            holder.lotOrMaterial = (TextView) view.findViewById(R.id.inventory_lot_or_material);
            holder.expiryDate = (TextView) view.findViewById(R.id.inventory_expiry_date);
            holder.quantityLabel = (TextView) view.findViewById(R.id.inventory_quantity_label);
            holder.quantity = (Button) view.findViewById(R.id.inventory_quantity);
            holder.confirmQty = (CheckBox) view.findViewById(R.id.inventory_confirm_qty);
            holder.openMenuIcon = (View) view.findViewById(R.id.open_menu_icon);
            holder.groupByHeader = (LinearLayout) view.findViewById(R.id.groupByHeader);
            holder.groupByNumber = (TextView) view.findViewById(R.id.groubByNumber);
            holder.groupByValue = (TextView) view.findViewById(R.id.groubByValue);
            holder.groupByIcon = (ImageView) view.findViewById(R.id.groupByIcon);
            holder.groupByAllChecked = (ImageView) view.findViewById(R.id.groupByAllChecked);
            view.setTag(holder);
        }
        else {
            holder = (ViewHolder) view.getTag();
        }


        // The position indexes searchResults directly, so the list size and positions must stay in
        // step with what the ListView shows.
        final SearchBatchResultItem item = (SearchBatchResultItem) searchResults.get(position);

        //line
        holder.item.setText(getDescAndCode(item.getItemDescription(),
                item.getItemCode()));
        holder.warehouse.setText(getDescAndCode(
                item.getWarehouseDesc(), item.getWarehouseCode()));
        holder.location.setText(getDescAndCode(
                item.getLocationDesc(), item.getLocationCode()));
        // get the sort way
        PreparedInventoryLineListActivity.SortType sortWay = PreparedInventoryLineListActivity.SortType
                .valueOf(getThisActivity().getSortMap().get("preparedInventoryLineSort")
                        .toString());
        // Sorting by Location shows the item line and hides the location line; sorting by Item
        // does the opposite. valueOf throws if the stored sort value names no SortType constant.
        switch (sortWay) {
            case Location:
                holder.lineItem.setVisibility(View.VISIBLE);
                holder.lineLocation.setVisibility(View.GONE);
                break;
            case Item:
                holder.lineItem.setVisibility(View.GONE);
                holder.lineLocation.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        // A row with no location code never shows the location line, whatever the sort.
        if(item.getLocationCode() == null){
            holder.lineLocation.setVisibility(View.GONE);
        }

        // batch or material menu
        if (!(item.isItemBatch() || item.isItemRegistered())) {
            holder.lineLotOrMaterial.setVisibility(View.GONE);
            holder.openMenuIcon.setVisibility(View.GONE);
        } else {
            final List<ListDialogFragment.LabelRef> menuLabel = new ArrayList<ListDialogFragment.LabelRef>();
            int labelId = 0;
            // When an item is both batch-tracked and registered, the batch branch wins and the
            // menu offers adding a batch.
            if (item.isItemBatch()) {
                labelId = R.string.iz_add_batch;
                if (item.getBatchNum() != null) {
                    holder.lineLotOrMaterial.setVisibility(View.VISIBLE);
                    holder.lotOrMaterial.setVisibility(View.VISIBLE);
                    holder.lotOrMaterial.setText(item.getBatchNum());
                } else {
                    holder.lineLotOrMaterial.setVisibility(View.VISIBLE);
                    holder.lotOrMaterial.setVisibility(View.GONE);
                }
            } else {
                labelId = R.string.iz_add_material;
                if (item.getMaterialCode() != null) {
                    holder.lineLotOrMaterial.setVisibility(View.VISIBLE);
                    holder.lotOrMaterial.setVisibility(View.VISIBLE);
                    holder.lotOrMaterial.setText(item.getMaterialCode());
                } else {
                    holder.lotOrMaterial.setVisibility(View.GONE);
                }
            }
            // expire date
            if (item.getPeremptionStr() != null) {
                holder.expiryDate.setVisibility(View.VISIBLE);
                holder.expiryDate.setText(item.getPeremptionStr());
            } else {
                holder.expiryDate.setVisibility(View.GONE);
            }

            if (getThisActivity().isReadOnly())
            {
                holder.openMenuIcon.setVisibility(View.GONE);
            }
            else
            {
                menuLabel.add(new ListDialogFragment.LabelRef(ownerActivity, labelId));
                // canChain is captured when the row is bound, so it reflects the collected
                // quantities at bind time, not at click time.
                final boolean canChain = displayNextButton(position);
                holder.openMenuIcon.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        PopupUtils.displayPopupWithList(ownerFragment.getFragmentManager(), menuLabel, new IListDialogListener()
                        {
                            @Override
                            public void onListItemSelected(View view, String string, int param, int param2, String label)
                            {
                                // The dialog's param is passed through as the first argument,
                                // together with the row's item and the current prepared inventory
                                // id.
                                getThisActivity().launchQuantityActivity(param, item, true, canChain, getThisActivity().getPreparedInventoryId(), false);
                            }
                        });
                    }
                });
                holder.openMenuIcon.setVisibility(View.VISIBLE);
            }
        }

        // quantity
        holder.quantityLabel.setText(Prefs.label(R.string.stock_spontaneousinventory_qty));
        // Detaching the listener first stops the setChecked calls below from firing the previous
        // row's listener on a recycled checkbox.
        holder.confirmQty.setOnCheckedChangeListener(null);
        // A null collected quantity means the line is not counted yet: it shows the expected stock
        // in the "expected" style and stays unchecked. Otherwise it shows the collected quantity
        // in the "collected" style and is checked.
        if (item.getCollectedStockQuantity() == null) {
            holder.quantity.setText(item.getStockQuantityStr() + " "
                    + item.getUnit());
            holder.quantity.setTextAppearance(getThisActivity(),
                    R.style.inventory_quantity_expected);

            holder.confirmQty.setChecked(false);
        } else {
            holder.quantity.setText(item.getCollectedStockQuantityStr() + " "
                    + item.getUnit());
            holder.quantity.setTextAppearance(getThisActivity(),
                    R.style.inventory_quantity_collected);

            holder.confirmQty.setChecked(true);
        }

        // These two layouts are looked up on every bind because the holder does not cache them.
        final View theView = view;
        final LinearLayout quantityLayout = (LinearLayout) theView
                .findViewById(R.id.quantity_layout);
        final LinearLayout confirmLayout = (LinearLayout) theView
                .findViewById(R.id.confirm_layout);
        // In read-only mode the button and checkbox are disabled, and their surrounding layouts
        // take the clicks to show the "unavailable" message instead.
        if (getThisActivity().isReadOnly()) {
            holder.quantity.setEnabled(false);
            holder.quantity.setClickable(false);
            quantityLayout.setClickable(true);
            quantityLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupUtils.displaySimplePopup(getThisActivity(), Prefs
                            .label(R.string.msg_prepared_inventory_unvailable));
                }
            });
            holder.confirmQty.setEnabled(false);
            holder.confirmQty.setClickable(false);
            confirmLayout.setClickable(true);
            confirmLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupUtils.displaySimplePopup(getThisActivity(), Prefs
                            .label(R.string.msg_prepared_inventory_unvailable));
                }
            });
        } else {
            holder.quantity.setEnabled(true);
            holder.quantity.setClickable(true);
            holder.quantity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the menu path, canChain is recomputed at click time, so it accounts
                    // for quantities collected since the row was bound.
                    boolean canChain = displayNextButton(position);

                    getThisActivity().onQuantityClicked(position, item,
                            canChain);
                }
            });
            holder.confirmQty.setEnabled(true);
            holder.confirmQty.setClickable(true);

            final AbstractSearchResultListAdapter adapter = this;
            holder.confirmQty.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    // Reverts the toggle at once, so the checkbox keeps its old state unless the
                    // activity accepts the change.
                    buttonView.setChecked(!isChecked);

                    // The new state is applied only when onLineChecked returns true; on false the
                    // box stays as it was before the tap.
                    if (getThisActivity().onLineChecked(adapter, (CheckBox) buttonView, isChecked, item)) {
                        buttonView.setChecked(isChecked);
                    }
                }
            });
            // In editable mode the layouts stop intercepting clicks so that the button and
            // checkbox inside them receive the taps.
            quantityLayout.setClickable(false);
            confirmLayout.setClickable(false);
        }

        // The key is the same string used by blockState, blockAllCheckedState and
        // reduceAllCheckedGroup, so all three must build it the same way.
        final String categoryFullDesc = this
                .getSearchBatchResultFullDesc(item);

        // prepare the header of result, this is the first line of the block
        if (categoryFullDesc != null) {
            // Only the item flagged with displayHeader draws the header; the other rows of the
            // block hide it but still follow the block's open/closed state.
            if (item.displayHeader) {
                holder.groupByValue.setText(item.getCategoryDesc());
                holder.groupByNumber.setText(item.getCategoryNbElts());

                holder.groupByHeader.setVisibility(View.VISIBLE);
            } else {
                holder.groupByHeader.setVisibility(View.GONE);
            }

            // The first bind of a key computes its state: blocks with an uncollected line start
            // open, and fully collected blocks start closed.
            if (this.blockState.get(categoryFullDesc) == null) {
                // if first time, compute the default state of the block
                this.reduceAllCheckedGroup(categoryFullDesc);
            }

            // manage if this is open or not
            if (this.blockState.get(categoryFullDesc)) {
                // this group is open

                holder.mainPart.setVisibility(View.VISIBLE);
                holder.groupByIcon.setImageResource(R.drawable.close_icon);
            } else {
                // this group is close

                holder.mainPart.setVisibility(View.GONE);
                holder.groupByIcon.setImageResource(R.drawable.open_icon);
            }

            // A tap flips the block's stored state and redraws the list, so every row of the block
            // hides or shows its mainPart together.
            holder.groupByHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Boolean isOpen = PreparedInventoryLineResultListAdapter.this.blockState
                            .get(categoryFullDesc);

                    PreparedInventoryLineResultListAdapter.this.blockState.put(
                            categoryFullDesc, !isOpen);
                    notifyDataSetChanged();
                }
            });

            // manage checking indicator on header
            if (holder.groupByHeader.getVisibility() == View.VISIBLE) {
                if (Boolean.TRUE.equals(this.blockAllCheckedState
                        .get(categoryFullDesc))) {

                    holder.groupByHeader
                            .setBackgroundDrawable(getThisActivity()
                                    .getResources()
                                    .getDrawable(
                                            R.drawable.back_header_checked_group));

                    holder.groupByAllChecked.setVisibility(View.VISIBLE);

                } else {
                    holder.groupByHeader
                            .setBackgroundDrawable(getThisActivity()
                                    .getResources()
                                    .getDrawable(R.drawable.back_header_group));

                    holder.groupByAllChecked.setVisibility(View.GONE);
                }
            }
        }
        // The padding is read before changing the background because a background resource can
        // replace the view's padding; it is restored right after.
        int paddingBottom = holder.mainPart.getPaddingBottom();
        int paddingTop = holder.mainPart.getPaddingTop();
        int paddingRight = holder.mainPart.getPaddingRight();
        int paddingLeft = holder.mainPart.getPaddingLeft();
        // A row is marked as conflicting when its preparedInventoryLineId matches a conflict's
        // attributeId loaded in the constructor.
        if (linesIdWithConflict.keySet().contains(item.getPreparedInventoryLineId())) {
            holder.mainPart.setBackgroundResource(R.drawable.bg_item_entity_detail_conflict);
            holder.mainPart.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            holder.conflict.setText(linesIdWithConflict.get(item.getPreparedInventoryLineId()).reason);
            holder.conflict.setVisibility(View.VISIBLE);
        } else {
            holder.mainPart.setBackgroundResource(R.drawable.bg_item_entity_detail);
            holder.mainPart.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            holder.conflict.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * in search batch result, desc + code
     *
     * @param searchBatchResult
     * @return empty string if no category
     */
    public String getSearchBatchResultFullDesc(
            SearchBatchResultItem searchBatchResult)
    {
        // Builds the grouping key from the category: ("Shelf A", "SA") gives "Shelf A-SA", code
        // only gives "-SA", and neither gives an empty string, so all rows without a category
        // share one key.
        StringBuilder sb = new StringBuilder();
        if (searchBatchResult.getCategoryDesc() != null) {
            sb.append(searchBatchResult.getCategoryDesc());
        }

        if (searchBatchResult.getCategoryCode() != null) {
            sb.append("-").append(searchBatchResult.getCategoryCode());
        }

        return sb.toString();
    }

    /**
     * Scans every row to set the default state of one category key; it costs one pass over
     * searchResults per key and runs only while the key has no entry in blockState.
     */
    public void reduceAllCheckedGroup(String categoryFullDesc)
    {
        if (categoryFullDesc != null) {
            boolean isCategoryFound = false;
            boolean isOpen = false;
            // i put open, when no find or if one element of block is not yet
            // checked
            for (SearchResultItem searchResult : this.searchResults) {
                // Rows are compared by their computed key, so rows whose description and code join
                // to the same string count as one category.
                SearchBatchResultItem searchBatchResult = (SearchBatchResultItem) searchResult;
                if (categoryFullDesc.equals(this
                        .getSearchBatchResultFullDesc(searchBatchResult))) {
                    isCategoryFound = true;
                    // One uncollected row is enough to decide that the block stays open, so the
                    // scan stops there.
                    if (searchBatchResult.getCollectedStockQuantity() == null) {
                        isOpen = true;
                        break;
                    }
                }
            }

            // Example: a category with rows collected, collected, uncollected ends as open and not
            // all-checked; with all three collected it ends as closed and all-checked.
            if (isCategoryFound) {
                this.blockAllCheckedState
                        .put(categoryFullDesc, isOpen ? false : true);

                this.blockState.put(categoryFullDesc, isOpen);
            } else {
                // An unknown key gets open and not all-checked, so an unmatched group is never
                // collapsed.
                this.blockAllCheckedState.put(categoryFullDesc, false);

                this.blockState.put(categoryFullDesc, true);
            }
        }
    }

    @Override
    public SearchResultItem convertSearchItemFromSearchDTO(SearchResultDTO searchDTO)
    {
        // The search DTO must be a SearchBatchResult, otherwise this cast throws
        // ClassCastException.
        return new SearchBatchResultItem((SearchBatchResult) searchDTO, ownerActivity);
    }

    @Override
    public void onEntityDetailReceived(CARLObject result, EntityType entityType)
    {

    }

    /**
     * Get next item who need a confirm quantity
     *
     * @return null if all items are quantity confirmed
     */
    public Integer getNextItemEmptyCollectedQuantity(int currentPosition)
    {
        // Searches forward from the row after currentPosition, then wraps to the start, skipping
        // currentPosition itself. For example, with 5 rows, current 3 and uncollected rows 1 and
        // 3, the first loop finds nothing at 4 and the second returns 1.
        int size = this.searchResults.size();
        for (int i = currentPosition + 1; i < size; i++) {
            if (((SearchBatchResultItem) this.searchResults.get(i)).getCollectedStockQuantity() == null) {
                return i;
            }
        }
        for (int i = 0; i < currentPosition; i++) {
            if (((SearchBatchResultItem) this.searchResults.get(i)).getCollectedStockQuantity() == null) {
                return i;
            }
        }
        // Null means no row other than currentPosition is uncollected, even when currentPosition
        // itself is.
        return null;
    }

    /**
     * Tells whether some row other than currentPosition still lacks a collected quantity, which is
     * what the activity calls canChain.
     */
    public boolean displayNextButton(int currentPosition)
    {
        int nbNonChecked = 0;
        int oneNonChecked = -1;

        int size = this.searchResults.size();
        for (int i = 0; i < size; i++) {
            if (((SearchBatchResultItem) this.searchResults.get(i)).getCollectedStockQuantity() == null) {
                nbNonChecked++;
                oneNonChecked = i;
            }
        }
        // Two or more uncollected rows always leave another row, since only one can be the current
        // one. With exactly one, for example row 2, the result is false for current 2 and true for
        // current 4.
        if (nbNonChecked >= 2 || (nbNonChecked == 1 && oneNonChecked != currentPosition)) {
            return true;
        }
        return false;
    }

    /**
     * ViewHolder - cache of the view to ensure best performance of ListView
     */
	private class ViewHolder {

        /**
         * This nested ViewHolder shadows the package-level ViewHolder class inside this adapter,
         * so the tags set in getView hold this type. mainPart is hidden when its block is
         * collapsed and carries the conflict background.
         */
        public LinearLayout mainPart;
        public View openMenuIcon;
        public LinearLayout groupByHeader;
        public ImageView groupByIcon;
        public TextView groupByNumber;
        public TextView groupByValue;

        public TextView item;
        public LinearLayout lineItem;
        public TextView warehouse;
        public TextView location;
        public LinearLayout lineLocation;
        public LinearLayout lineLotOrMaterial;
        public TextView lotOrMaterial;
        public TextView expiryDate;

        public TextView quantityLabel;
        public Button quantity;
        public CheckBox confirmQty;
        public ImageView groupByAllChecked;

        public TextView conflict;
	}

}
