/*
 * Binds stock-location search results into list rows that show the location and stock quantity,
 * plus a button to pick another location on the last row only. Rows are grouped under collapsible
 * category headers, and each row's group key indexes the shared blockState map. A header click
 * flips that entry and calls notifyDataSetChanged, so every row of the group is redrawn open or
 * closed. Items with no category description take the grouping title given to the constructor, and
 * the add button forwards the last item to the owning wizard activity.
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
import com.zallevia.touch.android.activity.AbstractWizardActivity;
import com.zallevia.touch.android.activity.SearchResultListFragment;
import com.zallevia.touch.domain.CARLObject;
import com.zallevia.touch.domain.SearchBatchResult;
import com.zallevia.touch.dto.EntityType;
import com.zallevia.touch.dto.SearchResultDTO;

public class SearchDetailStockageWithAddResultListAdapter extends AbstractSearchResultListAdapter {


	/**
	 * Cached row views; locationInfo and quantityInfo are built with the holder and added to the
	 * row once, so a recycled row reuses them instead of stacking new ones.
	 */
	class ViewHolder {
		View openMenuIcon;
		LinearLayout groupByHeader;
		TextView groupByNumber;
		TextView groupByValue;
		ImageView groupByIcon;
		RelativeLayout mainPart;
		TextView locationInfo = createTextView(ownerActivity);
		TextView quantityInfo = createTextView(ownerActivity);
		TextView addItem;
	}

	/**
	 * Fallback header for items lacking a category description; when it is null, those items keep
	 * their own description.
	 */
	private final String titreRegroupement;

	public SearchDetailStockageWithAddResultListAdapter(SearchResultListFragment ownerFragment, String titreRegroupement) {
		super(ownerFragment, false, false);
		this.titreRegroupement = titreRegroupement;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate( R.layout.search_result_item_with_add, null);
			holder = new ViewHolder();
			LinearLayout linear = (LinearLayout)convertView.findViewById(R.id.result_line);
			linear.addView(holder.locationInfo);
			linear.addView(holder.quantityInfo);
			holder.addItem = (TextView)convertView.findViewById(R.id.add_item);
			holder.groupByHeader = (LinearLayout) convertView.findViewById(R.id.groupByHeader);
			holder.groupByNumber = (TextView) convertView.findViewById(R.id.groubByNumber);
			holder.groupByValue = (TextView) convertView.findViewById(R.id.groubByValue);
			holder.groupByIcon = (ImageView) convertView.findViewById(R.id.groupByIcon);
			holder.mainPart = (RelativeLayout) convertView.findViewById(R.id.main_part);
			holder.openMenuIcon = convertView.findViewById(R.id.open_menu_icon);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}

		final SearchBatchResultItem item = (SearchBatchResultItem)searchResults.get(position);

		// "Shelf A" and "A1" give "Shelf A (A1)", a missing description gives " (A1)", and the
		// line is hidden when both are missing.
		String locationCode = "";
		if (item.getLocationCode() != null && !item.getLocationCode().isEmpty())
			locationCode = " (" + item.getLocationCode() + ")";
		String locationDisplay = "";
		if (item.getLocationDesc() != null)
			locationDisplay = item.getLocationDesc() + locationCode;
		else
			locationDisplay = locationCode;

		if(!locationDisplay.isEmpty()) {
			holder.locationInfo.setText(locationDisplay);
			holder.locationInfo.setVisibility(View.VISIBLE);
		} else {
			holder.locationInfo.setVisibility(View.GONE);
		}

		// With quantity "12" and unit "pcs" the line reads the label followed by " 12 pcs"; a null
		// or empty quantity hides the line even when a unit is set.
		String qtValue = "";
		if (item.getStockQuantityStr() != null && !item.getStockQuantityStr().isEmpty())
			qtValue = " " + item.getStockQuantityStr();

		if(!qtValue.isEmpty()) {
			String qtLabel = Prefs.label(R.string.consumption_quantity);
			String qtDisplay = qtLabel + qtValue + (item.getUnit() != null ? " " + item.getUnit() : "");
			holder.quantityInfo.setText(qtDisplay);
			holder.quantityInfo.setVisibility(View.VISIBLE);
		} else {
			holder.quantityInfo.setVisibility(View.GONE);
		}

		// Only the final row carries the add button; the else branch hides it again when a
		// recycled last-row view is bound to another position.
		if(position == getCount() - 1) {
			holder.addItem.setTag(holder);
			holder.addItem.setText(Prefs.label(R.string.stock_locationchange_select_other_location));
			convertView.findViewById(R.id.add_button).setVisibility(View.VISIBLE);
			// Non-focusable so that the list row itself can still receive item clicks.
			holder.addItem.setFocusable(false);
			// Sends the last row's item with the "addLocation" action; the owner activity must be
			// an AbstractWizardActivity or the cast fails.
			holder.addItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((AbstractWizardActivity)ownerActivity).onFragmentAction(ownerFragment, "addLocation", item);
				}
			});
		} else {
			convertView.findViewById(R.id.add_button).setVisibility(View.GONE);
		}
		

		// Stored into the item so its group key stays stable on later redraws.
		if ((item.categoryDesc == null || item.categoryDesc.isEmpty()) && getTitreRegroupement() != null) {
			item.categoryDesc = getTitreRegroupement();
		}
		final String categoryFullDesc = getItemFullDesc(item);
		if(categoryFullDesc != null) {
			if(item.displayHeader) {
				holder.groupByValue.setText(item.getCategoryDesc());
				holder.groupByNumber.setText(item.getCategoryNbElts());
				holder.groupByHeader.setVisibility(View.VISIBLE);
			} else {
				holder.groupByHeader.setVisibility(View.GONE);
			}
			// A group seen for the first time starts open.
			if(blockState.get(categoryFullDesc) == null) {
				blockState.put(categoryFullDesc, true);
				holder.mainPart.setVisibility(View.VISIBLE);
				holder.groupByIcon.setImageResource(R.drawable.close_icon);
			} else {
				Boolean isOpen = blockState.get(categoryFullDesc);
				if(isOpen) {
					holder.mainPart.setVisibility(View.VISIBLE);
					holder.groupByIcon.setImageResource(R.drawable.close_icon);
				} else {
					holder.mainPart.setVisibility(View.GONE);
					holder.groupByIcon.setImageResource(R.drawable.open_icon);
				}
			}
			// Reset on every bind since a recycled header may now belong to another group.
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
	 * Group key made of description, dash and code: "Pumps" and "P1" give "Pumps-P1", only "P1"
	 * gives "-P1", and both null give an empty string, never null.
	 */
	private String getItemFullDesc(SearchBatchResultItem item) {
		StringBuilder sb = new StringBuilder();
		if(item.getCategoryDesc() != null)
			sb.append(item.getCategoryDesc());
		if(item.getCategoryCode() != null)
			sb.append("-").append(item.getCategoryCode());
		return sb.toString();
	}

	/**
	 * Casts the DTO to SearchBatchResult, so any other DTO type throws ClassCastException.
	 */
	@Override
	public SearchResultItem convertSearchItemFromSearchDTO(SearchResultDTO searchDTO) {
		return new SearchBatchResultItem((SearchBatchResult) searchDTO, ownerActivity);
	}


	@Override
	public void onEntityDetailReceived(CARLObject result, EntityType entityType) {

	}

	public String getTitreRegroupement() {
		return titreRegroupement;
	}
}
