/*
 * Renders search results as grouped list rows, like the parent adapter, but adds an "add item"
 * button on the last row and always builds the row menu for the ITEM entity type. getView reuses
 * rows through a ViewHolder kept in the view's tag. It fills the label and two optional extra
 * texts, then reads the inherited blockState map, keyed by category description, to show or hide
 * the row body. A header click flips that entry and calls notifyDataSetChanged, so every row is
 * bound again.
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
import com.zallevia.touch.dto.EntityType;

public class SearchResultAddItemListAdapter extends SearchResultListAdapter {

	/**
	 * Passes false for allowEmptyCodeResult; titreRegroupement becomes the category given to rows
	 * that have none of their own.
	 */
	public SearchResultAddItemListAdapter(SearchResultListFragment ownerFragment, String titreRegroupement, boolean okEnabledOnEmptyResult) {
		super(ownerFragment, titreRegroupement, okEnabledOnEmptyResult, false);
		this.setTitreRegroupement(titreRegroupement);
	}

	/**
	 * Caches one row's views so a recycled row needs no new lookups; the three text views are
	 * created in code and appended to result_line rather than taken from the layout.
	 */
	class ViewHolder {
		TextView description = createTextView(ownerActivity);
		TextView xtraTxt01 = createTextView(ownerActivity);
		TextView xtraTxt02 = createTextView(ownerActivity);
		LinearLayout groupByHeader;
		TextView groupByValue;
		TextView groupByNumber;
		ImageView groupByIcon;
		RelativeLayout mainPart;
		TextView addItem;

		View openMenuIcon;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.search_result_item_with_add, null);
			holder = new ViewHolder();

			LinearLayout linear = (LinearLayout) convertView.findViewById(R.id.result_line);
			linear.addView(holder.description);
			linear.addView(holder.xtraTxt01);
			linear.addView(holder.xtraTxt02);

			holder.addItem = (TextView) convertView.findViewById(R.id.add_item);
			holder.openMenuIcon = convertView.findViewById(R.id.open_menu_icon);

			holder.groupByHeader = (LinearLayout) convertView.findViewById(R.id.groupByHeader);
			holder.groupByNumber = (TextView) convertView.findViewById(R.id.groubByNumber);
			holder.groupByValue = (TextView) convertView.findViewById(R.id.groubByValue);
			holder.groupByIcon = (ImageView) convertView.findViewById(R.id.groupByIcon);
			holder.mainPart = (RelativeLayout) convertView.findViewById(R.id.main_part);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Builds the label from description and code: "Pump" with "P12" gives "Pump (P12)", a null
		// description gives " (P12)", and both null give an empty text.
		final SearchResultItem item = searchResults.get(position);
		String code = (item.code != null) ? " (" + item.code + ")" : "";
		String description = item.description != null ? item.description + code : code;
		holder.description.setText(description);

		// Visibility is set on both branches because a recycled row may still show the extra text
		// of the item it held before.
		if (item.xtraTxt01 != null) {
			holder.xtraTxt01.setText(item.xtraTxt01);
			holder.xtraTxt01.setVisibility(View.VISIBLE);
		} else {
			holder.xtraTxt01.setVisibility(View.GONE);
		}

		if (item.xtraTxt02 != null) {
			holder.xtraTxt02.setText(item.xtraTxt02);
			holder.xtraTxt02.setVisibility(View.VISIBLE);
		} else {
			holder.xtraTxt02.setVisibility(View.GONE);
		}

		// only the last row shows the "add item" button
		if (position == getCount() - 1) {
			holder.addItem.setTag(holder);
			holder.addItem.setText(Prefs.label(R.string.stock_add_item));
			convertView.findViewById(R.id.add_button).setVisibility(View.VISIBLE);
			// Keeps the button from taking focus, which in a list row would stop the row itself
			// from receiving clicks.
			holder.addItem.setFocusable(false);
			// The listener captures this row's item, so the action reported to the owner activity
			// carries the last result; the owner activity must be an AbstractWizardActivity or the
			// cast fails.
			holder.addItem.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					((AbstractWizardActivity) ownerActivity).onFragmentAction(ownerFragment, "addItem", item);
				}
			});

		} else {
			convertView.findViewById(R.id.add_button).setVisibility(View.GONE);
		}

		// The entity type is fixed to ITEM here, whatever the owner fragment searched for.
		holder.openMenuIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EntityType entityType = EntityType.ITEM;
				displayContextualMenu(ownerActivity, item, entityType);
			}
		});

		// Writes the fallback into the item itself, so the header, the blockState key and the
		// click listener below all use the same category.
		if ((item.categoryDesc == null || item.categoryDesc.isEmpty()) && this.getTitreRegroupement() != null) {
			item.categoryDesc = this.getTitreRegroupement();
		}

		if (item.categoryDesc != null) {
			if (item.displayHeader) {
				holder.groupByValue.setText(item.categoryDesc);
				holder.groupByNumber.setText(item.categoryNbElts);
				holder.groupByHeader.setVisibility(View.VISIBLE);
			} else {
				holder.groupByHeader.setVisibility(View.GONE);
			}

			// A category seen for the first time starts open; a stored false hides the row body
			// and shows the open icon.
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

			holder.groupByHeader.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Boolean isOpen = blockState.get(item.categoryDesc);
					blockState.put(item.categoryDesc, !isOpen);
					notifyDataSetChanged();
				}
			});
		} else {
			holder.groupByHeader.setVisibility(View.GONE);
			holder.mainPart.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	/**
	 * Overrides the parent's handler with an empty body, so detail results delivered to this
	 * adapter are neither stored nor opened.
	 */
	@Override
	public void onEntityDetailReceived(CARLObject result, EntityType entityType) {
	}
}
