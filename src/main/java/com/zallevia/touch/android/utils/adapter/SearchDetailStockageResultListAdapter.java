/*
 * Binds batch detail rows: location, material or batch number, expiry text and a stock quantity.
 * The stock of one chosen batch can be shifted by a fixed offset. Rows sit under collapsible
 * headers keyed by category description plus code, and rows with no category take the
 * constructor's grouping title. This adapter starts no entity requests, so its detail callback
 * does nothing.
 */
package com.zallevia.touch.android.utils.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.activity.SearchResultListFragment;
import com.zallevia.touch.android.utils.StockUtils;
import com.zallevia.touch.domain.CARLObject;
import com.zallevia.touch.domain.SearchBatchResult;
import com.zallevia.touch.dto.EntityType;
import com.zallevia.touch.dto.SearchResultDTO;

public class SearchDetailStockageResultListAdapter extends AbstractSearchResultListAdapter {

    /**
     * titreRegroupement is the category given to rows that have none. The offset quantity is added
     * to the stock of the row whose id equals offsetStockBatchId.
     */
    private final String titreRegroupement;
    private final String offsetStockBatchId;
    private final Double offsetStockQuantity;

    public SearchDetailStockageResultListAdapter(SearchResultListFragment ownerFragment, String titreRegroupement, String offsetStockBatchId, Double offsetStockQuantity) {
        super(ownerFragment, false, false);
        this.titreRegroupement = titreRegroupement;
        this.offsetStockBatchId = offsetStockBatchId;
        this.offsetStockQuantity = offsetStockQuantity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {

        ViewHolder holder;

        // The four text views come from the holder's field initializers. They are added to
        // result_line once per inflated view, and the order of the addView calls sets their order
        // on screen.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.search_result_item, null);
            holder = new ViewHolder();
            LinearLayout linear = (LinearLayout) convertView.findViewById(R.id.result_line);
            linear.addView(holder.locationInfo);
            linear.addView(holder.materialInfo);
            linear.addView(holder.peremptionInfo);
            linear.addView(holder.quantityInfo);
            holder.groupByHeader = (LinearLayout) convertView.findViewById(R.id.groupByHeader);
            holder.groupByNumber = (TextView) convertView.findViewById(R.id.groubByNumber);
            holder.groupByValue = (TextView) convertView.findViewById(R.id.groubByValue);
            holder.groupByIcon = (ImageView) convertView.findViewById(R.id.groupByIcon);
            holder.mainPart = (RelativeLayout) convertView.findViewById(R.id.main_part);

            holder.openMenuIcon = convertView.findViewById(R.id.open_menu_icon);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final SearchBatchResultItem item = (SearchBatchResultItem) searchResults.get(position);

        // The code part is used only when non-empty, so "Shelf" with code "S1" gives "Shelf (S1)",
        // and with an empty code just "Shelf".
        String locationCode = "";
        if ((item.getLocationCode() != null) && (!item.getLocationCode().isEmpty())) {
            locationCode = " (" + item.getLocationCode() + ")";
        }
        String locationDisplay = locationCode;
        if (item.getLocationDesc() != null) {
            locationDisplay = item.getLocationDesc() + locationCode;
        }
        if (!locationDisplay.isEmpty()) {
            holder.locationInfo.setText(locationDisplay);
            holder.locationInfo.setVisibility(View.VISIBLE);
        } else {
            holder.locationInfo.setVisibility(View.GONE);
        }
        // Made visible first because a recycled view may have hidden it. It is hidden again below
        // only when there is neither material nor batch.
        holder.materialInfo.setVisibility(View.VISIBLE);

        String materialCode = "";
        if ((item.getMaterialCode() != null) && (! item.getMaterialCode().trim().isEmpty())) {
            materialCode = " (" + item.getMaterialCode() + ")";
        }
        String materialDisplay = materialCode;
        if (item.getMaterialDesc() != null) {
            materialDisplay = item.getMaterialDesc() + materialCode;
        }
        if (! materialDisplay.trim().isEmpty()) {
            holder.materialInfo.setText(materialDisplay);
        }
        // A non-blank batch number replaces the material text, so a row with both shows only the
        // batch.
        if ((item.getBatchNum() != null) && (! item.getBatchNum().trim().isEmpty())) {
            holder.materialInfo.setText(item.getBatchNum());
        }

        if (materialDisplay.isEmpty() && ((item.getBatchNum() == null) || (item.getBatchNum().trim().isEmpty()))) {
            holder.materialInfo.setVisibility(View.GONE);
        }

        String peremption = item.getPeremptionStr();

        if ((peremption != null) && (!peremption.isEmpty())) {
            holder.peremptionInfo.setText(peremption);
            holder.peremptionInfo.setVisibility(View.VISIBLE);
        } else {
            holder.peremptionInfo.setVisibility(View.GONE);
        }

        String qtLabel = Prefs.label(R.string.consumption_quantity);
        
        Double qtValue = item.getStockQuantity();

        // Example: a stock of 10.0 on the batch whose id matches, with an offset of 2.0, shows
        // 12.0, formatted with the item's decimal count.
        if ((qtValue != null) && (!item.getId().isEmpty()) && (item.getId().equals(offsetStockBatchId))) {
            qtValue = qtValue + offsetStockQuantity;
        }

        // With no stock quantity only the label remains, followed by the unit if one exists.
        String qtStr = "";
        if (qtValue == null) {
            qtStr = "";
        } else {
            qtStr = " " + StockUtils.getQuantity(qtValue, item.getDecimal());
        }

        String qtUnit = "";
        if (item.getUnit() != null) {
            qtUnit = " " + item.getUnit();
        }
        
        String qtDisplay = qtLabel + qtStr + qtUnit;
        
        holder.quantityInfo.setText(qtDisplay);
        holder.quantityInfo.setVisibility(View.VISIBLE);

        // The grouping title is written into the item itself, so later bindings see it as the
        // row's own category.
        if (((item.categoryDesc == null) || (item.categoryDesc.isEmpty())) && (getTitreRegroupement() != null)) {
            item.categoryDesc = getTitreRegroupement();
        }

        final String categoryFullDesc = getItemFullDesc(item);

        if (categoryFullDesc != null) {
            if (item.displayHeader) {
                holder.groupByValue.setText(item.getCategoryDesc());
                holder.groupByNumber.setText(item.getCategoryNbElts());
                holder.groupByHeader.setVisibility(View.VISIBLE);
            } else {
                holder.groupByHeader.setVisibility(View.GONE);
            }

            // The first binding of a key stores it as open. Later bindings apply the stored state,
            // and the header click flips it and rebinds the list.
            if (blockState.get(categoryFullDesc) == null) {
                blockState.put(categoryFullDesc, true);
                holder.mainPart.setVisibility(View.VISIBLE);
                holder.groupByIcon.setImageResource(R.drawable.close_icon);
            } else {
                Boolean isOpen = blockState.get(categoryFullDesc);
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
                    Boolean isOpen = blockState.get(categoryFullDesc);
                    blockState.put(categoryFullDesc, !isOpen);
                    notifyDataSetChanged();
                }
            });

            holder.openMenuIcon.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Joins description and code, as in "Shelf" and "S1" giving "Shelf-S1", so equal descriptions
     * with different codes collapse apart. The result is never null: with both parts null it is
     * empty, which makes every uncategorized row share one group.
     */
    private String getItemFullDesc(SearchBatchResultItem item) {
        StringBuilder sb = new StringBuilder();
        if (item.getCategoryDesc() != null) {
            sb.append(item.getCategoryDesc());
        }
        if (item.getCategoryCode() != null) {
            sb.append("-").append(item.getCategoryCode());
        }
        return sb.toString();
    }

    @Override
    public SearchResultItem convertSearchItemFromSearchDTO(SearchResultDTO searchDTO) {
        // Casts to SearchBatchResult and passes ownerActivity along to the row.
        return new SearchBatchResultItem((SearchBatchResult) searchDTO, ownerActivity);
    }

    public String getTitreRegroupement() {
        return titreRegroupement;
    }

    @Override
    public void onEntityDetailReceived(CARLObject result, EntityType entityType) {

    }

    /**
     * Each new holder creates its four text views from ownerActivity when it is constructed, which
     * happens only when a row is inflated.
     */
    class ViewHolder {

        RelativeLayout mainPart;

        LinearLayout groupByHeader;
        TextView groupByValue;
        TextView groupByNumber;
        ImageView groupByIcon;

        TextView locationInfo = createTextView(ownerActivity);
        TextView materialInfo = createTextView(ownerActivity);
        TextView peremptionInfo = createTextView(ownerActivity);
        TextView quantityInfo = createTextView(ownerActivity);
        View openMenuIcon;
    }
}
