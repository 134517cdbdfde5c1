/*
 * Shows inventory lines in a list grouped by category, with a collapsible header over each group,
 * a line count, an all-checked marker and an add button on the last row. Lines are kept in
 * itemsByGroup under a lock. The constructor, addItem and updateItem all end in refreshItemList,
 * which rebuilds the flat searchResults list through computeNewItemList and replaceItems. Keyword
 * search goes through fetchItems and FilterAsyncTask, which filter the held lines off the UI
 * thread. Header counts are swapped in on the UI thread, and the inherited blockState map keeps
 * each group open or closed across rebuilds.
 */
package com.zallevia.touch.android.utils.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.activity.SearchResultListFragment;
import com.zallevia.touch.android.activity.SpontaneousInventoryListActivity;
import com.zallevia.touch.android.activity.SpontaneousInventoryListFragment;
import com.zallevia.touch.android.utils.DateUtils;
import com.zallevia.touch.android.utils.StockUtils;
import com.zallevia.touch.android.utils.TextUtils;
import com.zallevia.touch.domain.CARLObject;
import com.zallevia.touch.dto.EntityType;
import com.zallevia.touch.dto.SearchResultDTO;
import com.zallevia.touch.dto.SearchType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Pattern;

public final class SearchSpontaneousInventoryResultListAdapter extends AbstractSearchResultListAdapter {

    /**
     * Groups are keyed by category full code, with blank codes grouped under the "without
     * location" label. Each TreeSet orders lines with SpontaneousInventoryLineComparator. A line
     * that compares equal to one already present on all seven compared fields is not added again.
     */
    private final Map<String, Set<SearchSpontaneousInventoryLineResultItem>> itemsByGroup = new TreeMap<String, Set<SearchSpontaneousInventoryLineResultItem>>();
    /**
     * Number of lines per group shown in the header. It starts as the total per group and is
     * replaced after each rebuild by the counts of the lines that survived the filter, including
     * zero for groups with no match.
     */
    private final Map<String, Integer> nbItemsPerGroupShown = new HashMap<String, Integer>();
    /**
     * Category codes whose rows were all checked when drawn. getView adds to it and the checkbox
     * handler removes a code when an already checked line of that group is clicked.
     */
    private final Set<String> allCheckedPerGroupShown;
    /**
     * When true, rows hide the warehouse and the last row's button adds an item. Otherwise the
     * warehouse is shown and the button adds a location.
     */
    private final boolean displayAddItem;

    /**
     * Puts every given line into its group, then builds the first displayed list unfiltered. The
     * counts kept here rise even for lines the set rejects as equal. refreshItemList later
     * replaces them with counts taken from the set sizes.
     */
    public SearchSpontaneousInventoryResultListAdapter(SpontaneousInventoryListFragment ownerFragment, List<SearchSpontaneousInventoryLineResultItem> allItems, boolean displayAddItem) {
        super(ownerFragment, false, false);

        // group by
        for (SearchSpontaneousInventoryLineResultItem item : allItems) {
            String catCode = item.getCategoryFullCode();
            // The same blank-code fallback is repeated in addItem, getView and
            // areAllLinesCheckedForACategory so that all of them reach the same key.
            if (TextUtils.isEmptyOrBlank(catCode)) {
                catCode = Prefs.label(R.string.stock_without_location);
            }
            if (!itemsByGroup.containsKey(catCode)) {
                itemsByGroup.put(catCode, new TreeSet<SearchSpontaneousInventoryLineResultItem>(new SpontaneousInventoryLineComparator()));
                nbItemsPerGroupShown.put(catCode, 0);
            }
            nbItemsPerGroupShown.put(catCode, nbItemsPerGroupShown.get(catCode) + 1);
            Set<SearchSpontaneousInventoryLineResultItem> listItems = itemsByGroup.get(catCode);
            listItems.add(item);
        }

        allCheckedPerGroupShown = new HashSet<String>(nbItemsPerGroupShown.size());

        searchResults = new ArrayList<SearchResultItem>();
        this.displayAddItem = displayAddItem;
        // Resets the owner fragment's search and displays every line. This needs searchResults and
        // the grouping to be ready first.
        refreshItemList();
    }

    /**
     * Flattens the groups in ascending group-key order, then in comparator order within each
     * group. The result is a new list, so adding to or removing from it leaves the groups
     * unchanged.
     */
    public List<SearchSpontaneousInventoryLineResultItem> getAllItems() {
        List<SearchSpontaneousInventoryLineResultItem> allItems = new ArrayList<SearchSpontaneousInventoryLineResultItem>();
        for (Set<SearchSpontaneousInventoryLineResultItem> set : itemsByGroup.values()) {
            allItems.addAll(set);
        }
        return allItems;
    }

    public void addItem(SearchSpontaneousInventoryLineResultItem item) {
        String catCode = item.getCategoryFullCode();
        if (TextUtils.isEmptyOrBlank(catCode)) {
            catCode = Prefs.label(R.string.stock_without_location);
        }
        // The lock is needed because computeNewItemList iterates the same map from
        // FilterAsyncTask's background thread.
        synchronized (itemsByGroup) {
            if (!itemsByGroup.containsKey(catCode)) {
                itemsByGroup.put(catCode, new TreeSet<SearchSpontaneousInventoryLineResultItem>(new SpontaneousInventoryLineComparator()));
                nbItemsPerGroupShown.put(catCode, 0);
            }
            nbItemsPerGroupShown.put(catCode, nbItemsPerGroupShown.get(catCode) + 1);
            Set<SearchSpontaneousInventoryLineResultItem> listItems = itemsByGroup.get(catCode);
            listItems.add(item);
        }
        refreshItemList();
    }

    /**
     * Changes the batch number and/or material code of a held line and redraws. A null argument
     * keeps the old value. The category is not touched, so the line stays in its group.
     */
    public void updateItem(SearchSpontaneousInventoryLineResultItem item, String newBatchNum, String newMaterialCode) {
        synchronized (itemsByGroup) {
            for (Set<SearchSpontaneousInventoryLineResultItem> set : itemsByGroup.values()) {
                if (set.contains(item)) {
                    // Batch number and material code are part of the comparator. The line must
                    // leave the TreeSet before they change and be re-added afterwards. Changing
                    // them in place could leave it in the wrong position, where later contains or
                    // remove calls would miss it.
                    set.remove(item);
                    if (newBatchNum != null) {
                        item.setBatchNum(newBatchNum);
                    }
                    if (newMaterialCode != null) {
                        item.setMaterialCode(newMaterialCode);
                    }
                    set.add(item);
                    break;
                }
            }
        }
        refreshItemList();
    }

    private void refreshItemList() {
        ownerFragment.resetSearch();
        replaceItems(computeNewItemList(null));
    }

    /**
     * The double cast reuses the list of lines as a list of SearchResultItem without copying it.
     * searchResults is assigned on the calling thread, while the redraw is posted to the UI
     * thread.
     */
    private void replaceItems(List<SearchSpontaneousInventoryLineResultItem> newItems) {
        searchResults = (List<SearchResultItem>) (List<?>) newItems;
        ownerActivity.runOnUiThread(new Runnable() {
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * A null or empty keyword keeps every line. Otherwise only lines that keywordMatch accepts are
     * kept. For example, two groups of 3 and 2 lines with one match in the first give counts 1 and
     * 0. The counts are applied on the UI thread because the header drawing in getView reads
     * nbItemsPerGroupShown there.
     */
    private List<SearchSpontaneousInventoryLineResultItem> computeNewItemList(String searchKeywords) {
        List<SearchSpontaneousInventoryLineResultItem> newItems = new ArrayList<SearchSpontaneousInventoryLineResultItem>();
        final Map<String, Integer> counts = new HashMap<String, Integer>();
        synchronized (itemsByGroup) {
            for (Map.Entry<String, Set<SearchSpontaneousInventoryLineResultItem>> entry : itemsByGroup.entrySet()) {
                String cat = entry.getKey();
                Set<SearchSpontaneousInventoryLineResultItem> items = entry.getValue();
                if (searchKeywords != null && !searchKeywords.isEmpty()) {
                    int nb = 0;
                    for (SearchSpontaneousInventoryLineResultItem item : items) {
                        if (keywordMatch(item, searchKeywords)) {
                            nb++;
                            newItems.add(item);
                        }
                    }
                    counts.put(cat, nb);
                } else {
                    newItems.addAll(items);
                    counts.put(cat, items.size());
                }
            }
        }
        ownerActivity.runOnUiThread(new Runnable() {
            public void run() {
                nbItemsPerGroupShown.clear();
                nbItemsPerGroupShown.putAll(counts);
            }
        });
        // Sorting the merged list with the line comparator replaces the TreeMap's group-key order.
        // getView then places a header wherever two adjacent rows have different category
        // descriptions.
        Collections.sort(newItems, new SpontaneousInventoryLineComparator());
        return newItems;
    }

    private boolean keywordMatch(SearchSpontaneousInventoryLineResultItem item, String keywords) {
        boolean matched = true;
        if (keywords != null && !keywords.isEmpty()) {
            // case-insensitive search
            Pattern pattern = Pattern.compile(".*" + Pattern.quote(keywords) + ".*", Pattern.CASE_INSENSITIVE);
            // A line is kept if any of the warehouse, location or item code or description
            // contains the keyword.
            if (!(keywordMatchString(item.getWarehouseCode(), pattern) || keywordMatchString(item.getWarehouseDesc(), pattern)
                    || keywordMatchString(item.getLocationCode(), pattern) || keywordMatchString(item.getLocationDesc(), pattern)
                    || keywordMatchString(item.getItemCode(), pattern) || keywordMatchString(item.getItemDesc(), pattern))) {
                matched = false;
            }
        }
        return matched;
    }

    /**
     * A null field never matches.
     */
    private boolean keywordMatchString(String categoryCode, Pattern pattern) {
        return categoryCode != null && pattern.matcher(categoryCode).matches();
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        final SearchSpontaneousInventoryLineResultItem item = (SearchSpontaneousInventoryLineResultItem) searchResults.get(position);

        ViewHolder holder;
        // A new row is inflated and its views are looked up once into a ViewHolder. A recycled row
        // reuses its holder, so every field below is set again on each call to clear values left
        // by a previous line.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.search_result_spontaneous_inventory, null);

            holder = new ViewHolder();

            holder.mainPart = (RelativeLayout) convertView.findViewById(R.id.inventory_main_part);
            holder.item = (TextView) convertView.findViewById(R.id.inventory_item);
            holder.warehouse = (TextView) convertView.findViewById(R.id.inventory_warehouse);
            holder.lineLotOrMaterial = (LinearLayout) convertView.findViewById(R.id.line_lot_or_material);
            holder.batch = (TextView) convertView.findViewById(R.id.inventory_batch);
            holder.peremption = (TextView) convertView.findViewById(R.id.inventory_peremption);
            holder.quantityLabel = (TextView) convertView.findViewById(R.id.inventory_quantity_label);
            holder.quantity = (TextView) convertView.findViewById(R.id.inventory_quantity);
            holder.addButton = (Button) convertView.findViewById(R.id.inventory_add_item);
            holder.addLayout = (LinearLayout) convertView.findViewById(R.id.inventory_add_button);
            holder.confirm = (CheckBox) convertView.findViewById(R.id.inventory_confirm_qty);

            // (can be) plugged on the non group view
            holder.groupByHeader = (LinearLayout) convertView.findViewById(R.id.groupByHeader);
            holder.groupByNumber = (TextView) convertView.findViewById(R.id.groubByNumber);
            holder.groupByValue = (TextView) convertView.findViewById(R.id.groubByValue);
            holder.groupByIcon = (ImageView) convertView.findViewById(R.id.groupByIcon);
            holder.groupByAllChecked = (ImageView) convertView.findViewById(R.id.groupByAllChecked);

            convertView.setTag(holder);
            
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // local store for thread passing
        final Context ctx = getThisActivity();
        // for dynamic update from external object and not from task
        holder.quantity.setTag(holder);
        holder.confirm.setTag(holder);

        {
            // Builds "description (code)". For example, "Screw" with code "S1" gives "Screw (S1)".
            // With no description it gives " (S1)", and when both are null it gives an empty
            // string.
            String itemCode = item.getItemCode() != null ? " (" + item.getItemCode() + ")" : "";
            String itemDisplay = item.getItemDesc() != null ? item.getItemDesc() + itemCode : itemCode;
            holder.item.setText(itemDisplay);
        }

        if (displayAddItem) {
            holder.warehouse.setVisibility(View.GONE);
        } else {
            String warehouseCode = item.getWarehouseCode() != null ? " (" + item.getWarehouseCode() + ")" : "";
            String warehouseDisplay = item.getWarehouseDesc() != null ? item.getWarehouseDesc() + warehouseCode : warehouseCode;
            holder.warehouse.setText(warehouseDisplay);
        }

        // The batch number takes priority over the material code. Both use the same text view, and
        // the row is hidden when neither applies or the value is blank.
        if (item.isItemBatch() && item.getBatchNum() != null && !item.getBatchNum().trim().isEmpty()) {
            holder.batch.setText(item.getBatchNum());
            holder.lineLotOrMaterial.setVisibility(View.VISIBLE);
        } else if (item.isItemRegistered() && item.getMaterialCode() != null && !item.getMaterialCode().trim().isEmpty()) {
            holder.batch.setText(item.getMaterialCode());
            holder.lineLotOrMaterial.setVisibility(View.VISIBLE);
        } else {
            holder.lineLotOrMaterial.setVisibility(View.GONE);
        }

        if (item.getPeremption() != null) {
            holder.peremption.setText(DateUtils.dateWithoutHours(item.getPeremption(), ctx));
            holder.peremption.setVisibility(View.VISIBLE);
        } else {
            holder.peremption.setVisibility(View.GONE);
        }

        holder.quantityLabel.setText(Prefs.label(R.string.stock_spontaneousinventory_qty));

        String unit = item.getUnit();
        String unitSuffix = unit != null ? (" " + unit) : "";

        // Checked lines show the collected quantity and unchecked lines show the expected
        // quantity, each with its own style, formatted to the item's decimals.
        if (item.isChecked()) {
            String qtyStr = StockUtils.getQuantity(item.getCollectedQuantity(), item.getItemDecimal()) + unitSuffix;
            holder.quantity.setText(qtyStr);
            holder.quantity.setTextAppearance(ctx, R.style.inventory_quantity_collected);
        } else {
            String qtyStr = StockUtils.getQuantity(item.getExpectedQuantity(), item.getItemDecimal()) + unitSuffix;
            holder.quantity.setText(qtyStr);
            holder.quantity.setTextAppearance(ctx, R.style.inventory_quantity_expected);
        }
        holder.confirm.setChecked(item.isChecked());
        convertView.findViewById(R.id.line3).setVisibility(View.VISIBLE);

        // Captured when the row is drawn, so the click handler reports the state the line had
        // before the click, not the box's toggled state.
        final boolean isChecked = holder.confirm.isChecked();
        String itemCategoryFullCode = item.getCategoryFullCode();
        if (TextUtils.isEmptyOrBlank(itemCategoryFullCode)) {
            itemCategoryFullCode = Prefs.label(R.string.stock_without_location);
        }
        // The fallback code keys itemsByGroup, the counts, blockState and allCheckedPerGroupShown,
        // while the header text uses categoryFullDesc.
        final String categoryFullCode = itemCategoryFullCode;
        final String categoryFullDesc = buildCategoryDescription(item);

        holder.quantity.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                getThisActivity().showFormForLine(item, false);
            }
        });

        final AbstractSearchResultListAdapter adapter1 = this;
        holder.confirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (isChecked) {
                    allCheckedPerGroupShown.remove(categoryFullCode);
                }
                getThisActivity().onCheckboxClicked(adapter1, item, isChecked);
            }
        });

        // add result button
        if (position == this.getCount() - 1) {
            holder.addLayout.setVisibility(View.VISIBLE);
            holder.addButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_add_btn, 0, 0, 0);
            holder.addButton.setTag(holder);
            if (displayAddItem) {
                holder.addButton.setText(Prefs.label(R.string.stock_spontaneousinventory_add_item));
                holder.addButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        getThisActivity().showAddItem();
                    }
                });
            } else {
                holder.addButton.setText(Prefs.label(R.string.stock_spontaneousinventory_add_location));
                holder.addButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        getThisActivity().showAddLocation();
                    }
                });
            }
        } else {
            holder.addLayout.setVisibility(View.GONE);
        }

        // A header is drawn on the first row and on any row whose category description differs
        // from the previous row's. For example, rows with descriptions A, A, B get headers at
        // positions 0 and 2.
        SearchSpontaneousInventoryLineResultItem previousItem = position > 0 ? (SearchSpontaneousInventoryLineResultItem) searchResults.get(position - 1) : null;
        boolean displayed = true;
        if (previousItem != null) {
            String previousDesciption = buildCategoryDescription(previousItem);
            if (!TextUtils.areEquals(categoryFullDesc, previousDesciption)) {

                displayed = true;
            } else {
                displayed = false;
            }
        }

        // Scans the whole displayed list for this group on every row drawn. A group with no
        // displayed rows counts as all checked.
        boolean allChecked = areAllLinesCheckedForACategory(categoryFullCode);
        if (displayed) {
            holder.groupByValue.setText(categoryFullDesc);
            holder.groupByNumber.setText(nbItemsPerGroupShown.get(categoryFullCode).toString());
            holder.groupByHeader.setVisibility(View.VISIBLE);
            if (allChecked) {
                holder.groupByHeader.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.back_header_checked_group));
                holder.groupByAllChecked.setVisibility(View.VISIBLE);
                if(!allCheckedPerGroupShown.contains(categoryFullCode)) {
                    allCheckedPerGroupShown.add(categoryFullCode);
                }
            } else {
                holder.groupByHeader.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.back_header_group));
                holder.groupByAllChecked.setVisibility(View.GONE);
            }

        } else {
            holder.groupByHeader.setVisibility(View.GONE);
            if(allChecked && !allCheckedPerGroupShown.contains(categoryFullCode)) {
                allCheckedPerGroupShown.add(categoryFullCode);
            }
        }

        // The first time a group is drawn, it opens unless all its lines are checked. After that,
        // the stored state wins, including the user's toggles.
        if (blockState.get(categoryFullCode) == null) {
            blockState.put(categoryFullCode, !allChecked);
        }
        if (blockState.get(categoryFullCode) != null) {
            boolean isOpen = blockState.get(categoryFullCode);
            // Only mainPart is hidden, so a closed group still shows its header row. Every row of
            // the group reads the same key, so they open and close together.
            if (isOpen) {
                holder.mainPart.setVisibility(View.VISIBLE);
                holder.groupByIcon.setImageResource(R.drawable.close_icon);
            } else {
                holder.mainPart.setVisibility(View.GONE);
                holder.groupByIcon.setImageResource(R.drawable.open_icon);
            }
        }
        holder.groupByHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the group's state, then redraws every row.
                blockState.put(categoryFullCode, !blockState.get(categoryFullCode));
                notifyDataSetChanged();
            }
        });

        return convertView;
    }


    /**
     * Formats the category description with its code, and falls back to the "without location"
     * label when the result is blank.
     */
    private String buildCategoryDescription(SearchSpontaneousInventoryLineResultItem lineResult) {
        String description = TextUtils.formatDescriptionLabel(lineResult.getCategoryDesc(), lineResult.getCategoryCode());
        if (TextUtils.isEmptyOrBlank(description)) {
            description = Prefs.label(R.string.stock_without_location);
        }
        return description;
    }

    /**
     * Uses the same blank-code fallback as the grouping and stops at the first unchecked line of
     * the group.
     */
    private boolean areAllLinesCheckedForACategory(String group) {
        boolean ret = true;
        for (SearchResultItem item : searchResults) {
            SearchSpontaneousInventoryLineResultItem siItem = (SearchSpontaneousInventoryLineResultItem) item;
            String categoryFullCode = siItem.getCategoryFullCode();
            if (TextUtils.isEmptyOrBlank(categoryFullCode)) {
                categoryFullCode = Prefs.label(R.string.stock_without_location);
            }
            if (categoryFullCode.equals(group) && !siItem.isChecked()) {
                ret = false;
                break;
            }
        }
        return ret;
    }

    @Override
    public SearchResultItem convertSearchItemFromSearchDTO(SearchResultDTO searchDTO) {
        // Lines come in through the constructor and addItem, so no search DTO is converted here.
        return null;
    }

    @Override
    public void onEntityDetailReceived(CARLObject result, EntityType entityType) {
    }

    private class ViewHolder {

        public RelativeLayout mainPart;
        public TextView item;
        public TextView warehouse;
        public LinearLayout lineLotOrMaterial;
        public TextView batch;
        public TextView peremption;
        public TextView quantityLabel;
        public TextView quantity;
        public Button addButton;
        public LinearLayout addLayout;
        public CheckBox confirm;
        // (can be) plugged on the non group view
        public LinearLayout groupByHeader;
        public TextView groupByNumber;
        public TextView groupByValue;
        public ImageView groupByIcon;
        public ImageView groupByAllChecked;
    }

    private SpontaneousInventoryListActivity getThisActivity() {
        // This cast throws ClassCastException if the owner activity is not a
        // SpontaneousInventoryListActivity.
        return ((SpontaneousInventoryListActivity) ownerActivity);
    }

    @Override
    public void fetchItems(SearchType searchType, String searchKeyword, HashMap<String, Serializable> searchContextMap, String searchAttributeName, int lineFrom, SearchResultListFragment.SearchServerType searchServerType, List<String> searchTypeOther, boolean consumptionMode, boolean searchByCodeFirst) {
        this.searchAttributeName = searchAttributeName;
        cancelSearch();
        // filtering is done locally on the already loaded lines
        task = (AsyncTask<String, Void, List<?>>) (AsyncTask) new FilterAsyncTask(searchKeyword).execute();
    }

    /**
     * Runs computeNewItemList in the background and applies its result on the UI thread, wrapped
     * by onSearchStart and onSearchStopped.
     */
    private class FilterAsyncTask extends AsyncTask<String, Void, List<SearchSpontaneousInventoryLineResultItem>> {

        public String searchKeywords;

        public FilterAsyncTask(String searchKeywords) {
            this.searchKeywords = searchKeywords;
        }

        protected void onPreExecute() {
            onSearchStart();
        }

        protected List<SearchSpontaneousInventoryLineResultItem> doInBackground(String... params) {
            return computeNewItemList(searchKeywords);
        }

        protected void onPostExecute(List<SearchSpontaneousInventoryLineResultItem> items) {
            // Reads the adapter's task field, which holds the task started by the most recent
            // fetchItems. With no results, the empty state is shown first, then onSearchStopped
            // receives 0.
            if (!task.isCancelled()) {
                replaceItems(items);
                int i = items == null ? 0 : items.size();
                if (i == 0) {
                    displayWithoutResults(searchKeywords);
                }
                onSearchStopped(i);
            }
        }
    }

    /**
     * Orders lines by location id, location description, item code, item description, batch
     * number, material code, then warehouse id. Null sorts before any string. For example, lines
     * at the same location with item codes "A1" and "B2" put "A1" first.
     */
    private class SpontaneousInventoryLineComparator implements Comparator<SearchSpontaneousInventoryLineResultItem> {
        private int stringCompare(String s1, String s2) {
            return s1 == null && s2 == null ? 0 : (s1 == null ? -1 : (s2 == null ? 1 : s1.compareTo(s2)));
        }
        @Override
        public int compare(SearchSpontaneousInventoryLineResultItem lhs, SearchSpontaneousInventoryLineResultItem rhs) {
            int ret  = stringCompare(lhs.getLocationId(), rhs.getLocationId());
            if(ret == 0) {ret  = stringCompare(lhs.getLocationDesc(), rhs.getLocationDesc());}
            if(ret == 0) {ret  = stringCompare(lhs.getItemCode(), rhs.getItemCode());}
            if(ret == 0) {ret  = stringCompare(lhs.getItemDesc(), rhs.getItemDesc());}
            if(ret == 0) {ret  = stringCompare(lhs.getBatchNum(), rhs.getBatchNum());}
            if(ret == 0) {ret  = stringCompare(lhs.getMaterialCode(), rhs.getMaterialCode());}
            if(ret == 0) {ret  = stringCompare(lhs.getWarehouseId(), rhs.getWarehouseId());}
            return ret;
        }
    }
}
