/*
 * Turns technician search results into rows for the timesheet line screen. getView inflates or
 * reuses a search_result_item row, hides its menu icon and writes the technician as "description
 * (code)". convertSearchItemFromSearchDTO wraps each DTO in a SearchTechnicianResultItem, which
 * getView later casts back. Entity details are ignored.
 */
package com.zallevia.touch.android.utils.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallevia.touch.android.R;
import com.zallevia.touch.android.activity.SearchResultListFragment;
import com.zallevia.touch.domain.CARLObject;
import com.zallevia.touch.dto.EntityType;
import com.zallevia.touch.dto.SearchResultDTO;
import com.zallevia.touch.dto.SearchTechnicianResultDTO;

/**
 * Adapter en charge de créer les vues pour les résultats de recherche de techniciens dans l'écran de ligne de feuille d'heures.
 *
 */
public class TimeSheetTechniciansLineResultListAdapter extends AbstractSearchResultListAdapter {

	public TimeSheetTechniciansLineResultListAdapter(SearchResultListFragment ownerFragment) {
		super(ownerFragment, false, false);
	}

	/**
	 * Example: description "Dupont" and code "T12" give "Dupont (T12)". A null description gives
	 * the code alone.
	 */
	protected String getDescAndCode(String description, String code) {
		StringBuilder sb = new StringBuilder();

		if(description != null) {
			sb.append(description).append(" (").append(code).append(")");

		} else {
			sb.append(code);
		}

		return sb.toString();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.search_result_item, null);

			holder = new ViewHolder();			
			holder.mainPart = (RelativeLayout) convertView.findViewById(R.id.main_part);

			LinearLayout linear = (LinearLayout) convertView.findViewById(R.id.result_line);
			// The holder's text view is added once, when the row is first inflated. Reused rows
			// keep it and only get new text.
			linear.addView(holder.technician);
			holder.menuIcon = convertView.findViewById(R.id.open_menu_icon);
			convertView.setTag(holder);

		} else {			
			holder = (ViewHolder) convertView.getTag();
		}

		// The menu icon is hidden on every bind because reused rows keep their old state.
		holder.menuIcon.setVisibility(View.GONE);
		
		// The cast holds because the items come from convertSearchItemFromSearchDTO below.
		SearchTechnicianResultItem item = (SearchTechnicianResultItem) searchResults.get(position);

		holder.technician.setText(getDescAndCode(item.getTechnicianDesc(), item.getTechnicianCode()));

		return convertView;
	}

	@Override
	public void onEntityDetailReceived(CARLObject result, EntityType entityType) {
		// Rien à faire pour ces résultats
	}

	@Override
	public SearchResultItem convertSearchItemFromSearchDTO(SearchResultDTO searchDTO) {
		return new SearchTechnicianResultItem((SearchTechnicianResultDTO) searchDTO, ownerActivity);
	}

	private class ViewHolder {

		public RelativeLayout mainPart;
		/**
		 * A new text view is made for each holder, using the owner activity's context.
		 */
		public TextView technician = AbstractSearchResultListAdapter.createTextView(ownerActivity);

		public View menuIcon;
	}
}
