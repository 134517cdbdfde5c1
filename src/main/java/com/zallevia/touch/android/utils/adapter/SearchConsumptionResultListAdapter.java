/*
 * Binds consumption search results to list rows and resolves the stock item and material a chosen
 * row needs before the wizard moves on. getView builds each row's place, item, quantity and
 * reserved texts. It shows an add action on the last row only, and it groups rows under
 * collapsible category headers whose open state lives in blockState. A row click goes through
 * clickForNextStep. That method looks up the item and material codes in the local database and
 * requests any missing entity with this adapter as the callback. onEntityDetailReceived stores
 * each answer, and once both waiting flags are clear it passes the remembered row to the wizard
 * activity as the "item" action.
 */
package com.zallevia.touch.android.utils.adapter;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.activity.AbstractWizardActivity;
import com.zallevia.touch.android.activity.SearchResultListFragment;
import com.zallevia.touch.android.dao.ItemDAO;
import com.zallevia.touch.android.dao.MaterialDAO;
import com.zallevia.touch.android.service.RequestEntity;
import com.zallevia.touch.android.utils.NotificationUtils;
import com.zallevia.touch.android.utils.StockUtils;
import com.zallevia.touch.android.utils.database.DataBaseHelper;
import com.zallevia.touch.domain.CARLObject;
import com.zallevia.touch.domain.Item;
import com.zallevia.touch.domain.Material;
import com.zallevia.touch.domain.SearchConsumptionResult;
import com.zallevia.touch.dto.EntityType;
import com.zallevia.touch.dto.ItemDTOField;
import com.zallevia.touch.dto.MaterialDTOField;
import com.zallevia.touch.dto.SearchResultDTO;

import java.util.HashMap;

public class SearchConsumptionResultListAdapter extends AbstractSearchResultListAdapter {

    /**
     * Row whose next step is pending. onEntityDetailReceived writes the local item and material
     * ids into it and then forwards it to the activity.
     */
    SearchConsumptionResultItem currentSearchConsumptionResultItem = null;

    /**
     * Each flag is true while a request for that entity type is outstanding. The "item" action is
     * sent only when both are false, whether from the click itself or from the last callback.
     */
    boolean waitingForItem = false;
    boolean waitingForMaterial = false;

    public SearchConsumptionResultListAdapter(SearchResultListFragment ownerFragment) {
        super(ownerFragment, false, false );
    }

    /**
     * Reuses the row's ViewHolder when Android recycles a view. Every visibility and listener is
     * therefore set on each call, so no state from a previous row stays on the view.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup arg2) {

        final SearchConsumptionResultItem item = (SearchConsumptionResultItem) searchResults.get(position);

        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.search_result_consumption, null);
            holder = new ViewHolder();
            holder.mainPart = (RelativeLayout) convertView.findViewById(R.id.main_part);
            holder.place = (TextView) convertView.findViewById(R.id.consumption_place);
            holder.quantity = (TextView) convertView.findViewById(R.id.consumption_quantity);
            holder.reserveQuantity = (TextView) convertView.findViewById(R.id.consumption_reserveQuantity);
            holder.item = (TextView) convertView.findViewById(R.id.consumption_item);
            holder.addItem = (TextView) convertView.findViewById(R.id.add_consumption);
            holder.groupByHeader = (LinearLayout) convertView.findViewById(R.id.groupByHeader);
            holder.groupByNumber = (TextView) convertView.findViewById(R.id.groubByNumber);
            holder.groupByValue = (TextView) convertView.findViewById(R.id.groubByValue);
            holder.groupByIcon = (ImageView) convertView.findViewById(R.id.groupByIcon);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // Both clickable views carry the row's holder as their tag, so code that receives one of
        // these views can reach the row's other widgets.
        holder.quantity.setTag(holder);
        holder.addItem.setTag(holder);


        // Each entity is shown as "desc (code)": "Filter" with code "F12" gives "Filter (F12)".
        // With no description only " (F12)" remains, with no code only "Filter", and with neither
        // an empty string.
        String itemCode = "";
        if (item.itemCode != null) {
            itemCode = " (" + item.itemCode + ")";
        }

        String itemDisplay = itemCode;
        if (item.itemDesc != null) {
            itemDisplay = item.itemDesc + itemCode;
        }

        String warehouseCode = "";
        if (item.warehouseCode != null) {
            warehouseCode = " (" + item.warehouseCode + ")";
        }

        String warehouseDisplay = warehouseCode;
        if (item.warehouseDesc != null) {
            warehouseDisplay = item.warehouseDesc + warehouseCode;
        }

        String locationCode = "";
        if (item.locationCode != null) {
            locationCode = " (" + item.locationCode + ")";
        }

        String locationDisplay = locationCode;
        if (item.locationDesc != null) {
            locationDisplay = item.locationDesc + locationCode;
        }

        String materialCode = "";
        if (item.materialCode != null) {
            materialCode = " (" + item.materialCode + ")";
        }

        String materialDisplay = materialCode;
        if (item.materialDesc != null) {
            materialDisplay = item.materialDesc + materialCode;
        }


        // The place line is the description followed by the warehouse, then " - " before the
        // location, material and batch parts. Empty location and material parts are skipped.
        String place = "";
        // Example: no description, warehouse "Main (W1)", location "Shelf A (L3)", no material and
        // batch "B7" give "Main (W1) - Shelf A (L3) - B7".
        if (item.getDescription() != null) {
            place += item.getDescription();
        }

        if (!warehouseDisplay.isEmpty()) {
            place += warehouseDisplay;
        }

        if (!locationDisplay.isEmpty()) {
            place += " - " + locationDisplay;
        }


        if (!materialDisplay.isEmpty()) {
            place += " - " + materialDisplay;
        }

        if ((item.batchNum != null) && (!item.batchNum.trim().isEmpty())) {
            place += " - " + item.batchNum;
        }


        // Only a non-blank place is written; otherwise the text is cleared.
        if (!place.trim().isEmpty()) {
            holder.place.setText(place);
        } else {
            holder.place.setText("");
        }


        // The leading space lets the unit follow a number directly, as in "2.5" and "kg" giving
        // "2.5 kg". Both the consumption and the reserved quantity use it.
        String unitSuffix = "";
        if (item.unit != null) {
            unitSuffix = " " + item.unit;
        }


        // The quantity is written only for rows with an id. A blank formatted quantity shows the
        // empty-quantity label instead of a bare unit.
        if (item.getId() != null) {
            if ((item.consumptionQuantityStr != null) && (!item.consumptionQuantityStr.trim().isEmpty())) {
                holder.quantity.setText(item.consumptionQuantityStr + unitSuffix);
            } else {
                holder.quantity.setText(Prefs.label(R.string.consumption_empty_quantity));
            }
        }

        holder.addItem.setText(Prefs.label(R.string.stock_add_consumption_item));

        // Only the last row shows the add action. Its listener captures that row's item and hands
        // it to the wizard as "addItem". Every other row hides the view.
        if (position == getCount() - 1) {
            holder.addItem.setVisibility(View.VISIBLE);
            holder.addItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((AbstractWizardActivity) ownerActivity).onFragmentAction(ownerFragment, "addItem", item);
                }
            });
        } else {
            holder.addItem.setVisibility(View.GONE);
        }


        // The reserved line appears only when a formatted reserved quantity exists. It reads as
        // the label, the quantity and the unit suffix.
        if ((item.reservedQuantityStr != null) && (!item.reservedQuantityStr.trim().isEmpty())) {
            holder.reserveQuantity.setVisibility(View.VISIBLE);
            holder.reserveQuantity.setText(Prefs.label(R.string.consumption_reserve_quantity_left) + " " + item.reservedQuantityStr + unitSuffix);
        } else {
            holder.reserveQuantity.setVisibility(View.GONE);
        }

        if (!itemDisplay.isEmpty()) {
            holder.item.setText(itemDisplay);
        } else {
            holder.item.setText("");
        }

        holder.id = item.id;

        // Three cases. With no id, the row is inert and its buttons are hidden. A nomenclature row
        // makes its whole main part lead to the next step, also with the buttons hidden. Any other
        // row shows the buttons, disables the main part and moves on only through the quantity
        // view.
        if ((item.getId() == null) || (item.isNomenclature())) {
            if (item.getId() != null) {
                holder.mainPart.setOnClickListener(clickForNextStep(item));
            } else {
                // Clearing the listener and clickability matters because a recycled view may still
                // carry a handler from an earlier row.
                holder.mainPart.setOnClickListener(null);
                holder.mainPart.setClickable(false);
            }
            RelativeLayout operations = (RelativeLayout) convertView.findViewById(R.id.consumption_buttons);
            operations.setVisibility(View.GONE);
        } else {
            convertView.findViewById(R.id.consumption_buttons).setVisibility(View.VISIBLE);
            holder.mainPart.setOnClickListener(null);
            holder.mainPart.setClickable(false);
            holder.quantity.setOnClickListener(clickForNextStep(item));
        }

        // The header is drawn only on the row flagged displayHeader. The open state is keyed by
        // categoryDesc, so every row of a category shares one entry in blockState.
        if (item.categoryDesc != null) {
            if (item.displayHeader) {
                holder.groupByValue.setText(item.categoryDesc);
                holder.groupByNumber.setText(item.categoryNbElts);
                holder.groupByHeader.setVisibility(View.VISIBLE);
            } else {
                holder.groupByHeader.setVisibility(View.GONE);
            }
            // The first binding for a category records it as open and shows the row.
            // Later bindings apply the stored state.
            if (blockState.get(item.categoryDesc) == null) {
                blockState.put(item.categoryDesc, true);
                holder.mainPart.setVisibility(View.VISIBLE);
                holder.groupByIcon.setImageResource(R.drawable.close_icon);
            } else {
                Boolean isOpen = blockState.get(item.categoryDesc);
                if (isOpen) {
                    holder.mainPart.setVisibility(View.VISIBLE);
                    holder.groupByIcon.setImageResource(R.drawable.close_icon);
                } else {
                    holder.mainPart.setVisibility(View.GONE);
                    holder.groupByIcon.setImageResource(R.drawable.open_icon);
                }
            }
            // Flips the stored state for this category and rebinds the whole list, so every row of
            // the category hides or shows together. The key always exists here, because the block
            // above stores it on first binding.
            holder.groupByHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Boolean isOpen = blockState.get(item.categoryDesc);
                    blockState.put(item.categoryDesc, !isOpen);
                    notifyDataSetChanged();
                }
            });
        } else {
            // Uncategorized rows force the main part visible and drop the header listener, since
            // the recycled view may come from a collapsed category.
            holder.groupByHeader.setVisibility(View.GONE);
            holder.groupByHeader.setOnClickListener(null);
            holder.mainPart.setVisibility(View.VISIBLE);
        }
        return convertView;
    }


    /**
     * Builds the listener for a row's next step. It needs the item and the material to exist in
     * the local database before the wizard continues.
     */
    protected View.OnClickListener clickForNextStep(final SearchConsumptionResultItem item) {
        View.OnClickListener returnedClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // For each non-null code missing locally, it sets the matching waiting flag and
                // starts a request keyed by that code. The answer comes back through
                // onEntityDetailReceived.
                SQLiteDatabase db = DataBaseHelper.getReadableDatabase(ownerActivity);
                if (item.itemCode != null) {
                    Item existingItem = ItemDAO.getItemByCode(db, item.itemCode);
                    if (existingItem == null) {
                        waitingForItem = true;
                        HashMap<String, String> ctxMap = new HashMap<String, String>();
                        ctxMap.put(ItemDTOField.code.name(), item.itemCode);
                        new RequestEntity<Item>(ctxMap, EntityType.ITEM, SearchConsumptionResultListAdapter.this, ownerActivity).execute();
                    }
                }

                if (item.materialCode != null) {
                    Material existingMaterial = MaterialDAO.getMaterialByCode(db, item.materialCode);
                    if (existingMaterial == null) {
                        waitingForMaterial = true;
                        HashMap<String, String> ctxMap = new HashMap<String, String>();
                        ctxMap.put(MaterialDTOField.code.name(), item.materialCode);
                        new RequestEntity<Material>(ctxMap, EntityType.MATERIAL, SearchConsumptionResultListAdapter.this, ownerActivity).execute();
                    }
                }


                // Stored before any answer is used, so the callback completes the row that was
                // clicked last.
                currentSearchConsumptionResultItem = item;

                // When nothing had to be fetched, the row goes straight to the wizard as the
                // "item" action.
                if ((!waitingForItem) && (!waitingForMaterial)) {
                    ((AbstractWizardActivity) ownerActivity).onFragmentAction(ownerFragment, "item", item);
                }
            }
        };
        return returnedClick;
    }


    /**
     * Casts the DTO to SearchConsumptionResult, so any other DTO type fails with a
     * ClassCastException.
     */
    @Override
    public SearchResultItem convertSearchItemFromSearchDTO(SearchResultDTO searchDTO) {
        return new SearchConsumptionResultItem((SearchConsumptionResult) searchDTO);
    }

    /**
     * Caches the row's views so binding skips the findViewById lookups. The holder is stored as
     * the convertView tag.
     */
    class ViewHolder {
        public TextView place;
        public TextView quantity;
        public TextView reserveQuantity;
        public TextView addItem;
        public TextView item;
        public String id;

        RelativeLayout mainPart;


        LinearLayout groupByHeader;
        TextView groupByValue;
        TextView groupByNumber;
        ImageView groupByIcon;
    }

    /**
     * Row model copied from a SearchConsumptionResult, with both quantities preformatted for
     * display.
     */
    public class SearchConsumptionResultItem extends SearchResultItem {

        String itemId;
        String itemCode;
        String itemDesc;
        String warehouseId;
        String warehouseCode;
        String warehouseDesc;
        String locationId;
        String locationCode;
        String locationDesc;
        String materialId;
        String materialCode;
        String materialDesc;
        String batchNum;
        String peremption;
        Double consumptionQuantity;
        Double reservedQuantity;
        Double returnedQuantity;
        String consumptionQuantityStr;
        String reservedQuantityStr;
        String unit;

        boolean nomenclature;


        public SearchConsumptionResultItem(SearchConsumptionResult consumptionResult) {
            super(consumptionResult);
            itemId = consumptionResult.itemId;
            itemCode = consumptionResult.itemCode;
            // The row id is the item code, not itemId.
            id = consumptionResult.itemCode;
            itemDesc = consumptionResult.itemDesc;
            warehouseId = consumptionResult.warehouseId;
            warehouseCode = consumptionResult.warehouseCode;
            warehouseDesc = consumptionResult.warehouseDesc;
            locationId = consumptionResult.locationId;
            locationCode = consumptionResult.locationCode;
            locationDesc = consumptionResult.locationDesc;
            materialId = consumptionResult.materialId;
            materialCode = consumptionResult.materialCode;
            materialDesc = consumptionResult.materialDesc;
            batchNum = consumptionResult.batchNum;
            consumptionQuantity = consumptionResult.consumptionQuantity;
            reservedQuantity = consumptionResult.reservedQuantity;

            // Falls back to zero when the result carries no decimal count. Both formatted
            // quantities use this value with StockUtils.getQuantity.
            int decimale = 0;
            if (consumptionResult.decimal != null) {
                decimale = consumptionResult.decimal;
            }

            // A null quantity keeps its formatted string null. getView treats null like blank,
            // showing the empty-quantity label or hiding the reserved line.
            if (consumptionResult.consumptionQuantity != null) {
                consumptionQuantityStr = StockUtils.getQuantity(consumptionResult.consumptionQuantity, decimale);
            } else {
                consumptionQuantityStr = null;
            }
            if (consumptionResult.reservedQuantity != null) {
                reservedQuantityStr = StockUtils.getQuantity(consumptionResult.reservedQuantity, decimale);
            } else {
                reservedQuantityStr = null;
            }
            unit = consumptionResult.unit;

            nomenclature = consumptionResult.isNomenclature();
        }

        /**
         * Leaves every field null and nomenclature false.
         */
        public SearchConsumptionResultItem() {

        }

        public String getItemId() {
            return itemId;
        }

        public String getItemCode() {
            return itemCode;
        }

        public String getItemDesc() {
            return itemDesc;
        }

        public String getWarehouseId() {
            return warehouseId;
        }

        public String getWarehouseCode() {
            return warehouseCode;
        }

        public String getWarehouseDesc() {
            return warehouseDesc;
        }

        public String getLocationId() {
            return locationId;
        }

        public String getLocationCode() {
            return locationCode;
        }

        public String getLocationDesc() {
            return locationDesc;
        }

        public String getMaterialId() {
            return materialId;
        }

        public String getMaterialCode() {
            return materialCode;
        }

        public String getMaterialDesc() {
            return materialDesc;
        }

        public String getBatchNum() {
            return batchNum;
        }

        public String getPeremption() {
            return peremption;
        }

        public String getConsumptionQuantityStr() {
            return consumptionQuantityStr;
        }

        public String getUnit() {
            return unit;
        }

        public String getReservedQuantityStr() {
            return reservedQuantityStr;
        }

        public Double getConsumptionQuantity() {
            return consumptionQuantity;
        }

        public Double getReservedQuantity() {
            return reservedQuantity;
        }

        public Double getReturnedQuantity() {
            return returnedQuantity;
        }

        public boolean isNomenclature() {
            return nomenclature;
        }

        public void setNomenclature(boolean nomenclature) {
            this.nomenclature = nomenclature;
        }


    }


    /**
     * Callback for the requests started in clickForNextStep. Each answer clears its own flag. A
     * non-null result is inserted through the writable database, and a null result shows an error
     * and finishes the activity.
     */
    @Override
    public void onEntityDetailReceived(CARLObject result, EntityType entityType) {

        SQLiteDatabase db = DataBaseHelper.getWritableDatabase(ownerActivity);

        if (EntityType.ITEM.equals(entityType)) {
            waitingForItem = false;
            if (result != null) {
                result.insert(db, ownerActivity);
                // Re-reads the entity by code after the insert to get its local idTouch, which
                // then replaces the row's id.
                currentSearchConsumptionResultItem.itemId = ItemDAO.getItemByCode(DataBaseHelper.getReadableDatabase(ownerActivity), currentSearchConsumptionResultItem.itemCode).idTouch;
            } else {
                NotificationUtils.displayUserMessage(ownerActivity, Prefs.label(R.string.pb_creating_conso_because_item));
                ownerActivity.finish();
            }
        } else if (EntityType.MATERIAL.equals(entityType)) {
            waitingForMaterial = false;
            if (result != null) {
                result.insert(db, ownerActivity);
                currentSearchConsumptionResultItem.materialId = MaterialDAO.getMaterialByCode(DataBaseHelper.getReadableDatabase(ownerActivity), currentSearchConsumptionResultItem.materialCode).idTouch;
            } else {
                NotificationUtils.displayUserMessage(ownerActivity, Prefs.label(R.string.pb_creating_conso_because_material));
                ownerActivity.finish();
            }
        }

        // The isFinishing check keeps a failed fetch from moving on, even once the other request
        // has finished.
        if ((!waitingForItem) && (!waitingForMaterial) && (!ownerActivity.isFinishing())) {
            ((AbstractWizardActivity) ownerActivity).onFragmentAction(ownerFragment, "item", currentSearchConsumptionResultItem);
        }
    }


}
