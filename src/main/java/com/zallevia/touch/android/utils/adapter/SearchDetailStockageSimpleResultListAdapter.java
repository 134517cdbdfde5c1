/*
 * Binds stock-location search results into list rows grouped under collapsible category headers.
 * getView reuses each inflated row through a ViewHolder tag and fills in an extra location line.
 * It then looks up the row's group key in the shared blockState map to decide whether the row body
 * is shown. Clicking a header flips that key's entry and calls notifyDataSetChanged, so every row
 * of the same group is redrawn open or closed together.
 */
package com.zallevia.touch.android.utils.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallevia.touch.android.R;
import com.zallevia.touch.android.activity.SearchResultListFragment;
import com.zallevia.touch.domain.CARLObject;
import com.zallevia.touch.domain.SearchBatchResult;
import com.zallevia.touch.dto.EntityType;
import com.zallevia.touch.dto.SearchResultDTO;

public class SearchDetailStockageSimpleResultListAdapter extends AbstractSearchResultListAdapter {

	/**
	 * Fallback header text for items whose category description is null or empty; when it is null,
	 * those items keep their empty description.
	 */
	private final String titreRegroupement;

	/**
	 * Cached row views; locationInfo is built when the holder is created and added to the row
	 * once, so a recycled row never gains a second location line.
	 */
	class ViewHolder {
		View openMenuIcon;
		LinearLayout groupByHeader;
		TextView groupByNumber;
		TextView groupByValue;
		ImageView groupByIcon;
		RelativeLayout mainPart;
		TextView locationInfo = createTextView(ownerActivity);

	}

	public SearchDetailStockageSimpleResultListAdapter(SearchResultListFragment ownerFragment, String titreRegroupement) {
		super(ownerFragment, false, false);
		this.titreRegroupement = titreRegroupement;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated with no parent; the holder is stored as the tag so that later calls with a
			// recycled view skip the lookups.
			convertView = inflater.inflate( R.layout.search_result_item, null);
			holder = new ViewHolder();
			LinearLayout linear = (LinearLayout)convertView.findViewById(R.id.result_line);
			linear.addView(holder.locationInfo);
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

		// Description "Shelf A" and code "A1" give "Shelf A (A1)"; with no description the text is
		// " (A1)", and with neither the line is hidden.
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

		// Writes the fallback into the item itself, so the group key and header text stay the same
		// on every later redraw.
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
			// The first time a group is seen it starts open; the entry is shared by all rows with
			// the same key, so they show or hide together.
			if(blockState.get(categoryFullDesc) == null) {
				blockState.put(categoryFullDesc, true);
				holder.mainPart.setVisibility(View.VISIBLE);
				holder.groupByIcon.setImageResource(R.drawable.close_icon);
			} else {
				boolean isOpen = blockState.get(categoryFullDesc);
				if(isOpen) {
					holder.mainPart.setVisibility(View.VISIBLE);
					holder.groupByIcon.setImageResource(R.drawable.close_icon);
				} else {
					holder.mainPart.setVisibility(View.GONE);
					holder.groupByIcon.setImageResource(R.drawable.open_icon);
				}
			}
			// Set on every bind because a recycled header may now belong to another group; the
			// closure captures this row's key.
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
