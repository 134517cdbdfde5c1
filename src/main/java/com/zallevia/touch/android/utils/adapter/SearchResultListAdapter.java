/*
 * Adapts search results into list rows grouped by category, with collapsible groups and a per-row
 * menu that opens an entity's detail screen. getView binds each row through a ViewHolder kept in
 * the view's tag. It shows the menu icon for pattern, item, material and location box searches and
 * hides it for the others. It reads or seeds blockState, keyed by category description, to show or
 * hide the row body. The menu first looks the entity up by code in the local database; if it is
 * absent, a RequestEntity is sent and its answer reaches onEntityDetailReceived, which stores the
 * entity and opens the same screen.
 */
package com.zallevia.touch.android.utils.adapter;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.activity.SearchResultListFragment;
import com.zallevia.touch.android.activity.SimpleDetailActivity;
import com.zallevia.touch.android.dao.ItemDAO;
import com.zallevia.touch.android.dao.LocationBoxDAO;
import com.zallevia.touch.android.dao.MaterialDAO;
import com.zallevia.touch.android.service.RequestEntity;
import com.zallevia.touch.android.utils.IListDialogListener;
import com.zallevia.touch.android.utils.ListDialogFragment;
import com.zallevia.touch.android.utils.NotificationUtils;
import com.zallevia.touch.android.utils.PopupUtils;
import com.zallevia.touch.android.utils.database.DataBaseHelper;
import com.zallevia.touch.domain.CARLObject;
import com.zallevia.touch.dto.CARLDTO;
import com.zallevia.touch.dto.EntityType;
import com.zallevia.touch.dto.ItemDTOField;
import com.zallevia.touch.dto.SearchResultDTO;
import com.zallevia.touch.dto.SearchType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchResultListAdapter extends AbstractSearchResultListAdapter {

	private String titreRegroupement;

	/**
	 * titreRegroupement is kept as the category given to rows whose own category is null or empty.
	 */
	public SearchResultListAdapter(SearchResultListFragment ownerFragment, String titreRegroupement,
			boolean okEnabledOnEmptyResult, boolean allowEmptyCodeResult) {
		super(ownerFragment, okEnabledOnEmptyResult, allowEmptyCodeResult);
		this.titreRegroupement = titreRegroupement;
	}

	/**
	 * Caches the row's views; the three text views are created in code and appended to result_line
	 * when the row is inflated.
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

		View openMenuIcon;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;

		// A row is inflated and its views looked up only once; recycled rows get their holder back
		// from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.search_result_item, null);
			holder = new ViewHolder();

			LinearLayout linear = (LinearLayout) convertView.findViewById(R.id.result_line);
			linear.addView(holder.description);
			linear.addView(holder.xtraTxt01);
			linear.addView(holder.xtraTxt02);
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

		final SearchResultItem searchResult = searchResults.get(position);
		// For example description "Pump" with code "P12" shows "Pump (P12)"; with no description
		// only " (P12)" is shown.
		String code = (searchResult.code != null) ? " (" + searchResult.code + ")" : "";
		String description = searchResult.description != null ? searchResult.description + code : code;
		holder.description.setText(description);

		// Both branches set visibility, since a recycled row may still show the previous item's
		// text.
		if (searchResult.xtraTxt01 != null) {
			holder.xtraTxt01.setText(searchResult.xtraTxt01);
			holder.xtraTxt01.setVisibility(View.VISIBLE);
		} else {
			holder.xtraTxt01.setVisibility(View.GONE);
		}

		if (searchResult.xtraTxt02 != null) {
			holder.xtraTxt02.setText(searchResult.xtraTxt02);
			holder.xtraTxt02.setVisibility(View.VISIBLE);
		} else {
			holder.xtraTxt02.setVisibility(View.GONE);
		}

		// Without fragment arguments the menu icon keeps whatever visibility and listener the
		// inflated or recycled row already had.
		if (ownerFragment.getArguments() != null) {

			String searchTypeValue = ownerFragment.getArguments().getString("searchType");
			// The search type is read on every bind and captured by the listener, which maps it
			// onto the matching EntityType.
			final SearchType searchType = SearchType.getSearchType(searchTypeValue);

			if (SearchType.PATTERN.equals(searchType) || SearchType.ITEM.equals(searchType)
					|| SearchType.MATERIAL.equals(searchType) || SearchType.LOCATION_BOX.equals(searchType)) {
				holder.openMenuIcon.setVisibility(View.VISIBLE);

				holder.openMenuIcon.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						EntityType entityType = null;
						if (searchType.equals(SearchType.PATTERN)) {
							entityType = EntityType.PATTERN;
						} else if (searchType.equals(SearchType.ITEM)) {
							entityType = EntityType.ITEM;
						} else if (searchType.equals(SearchType.MATERIAL)) {
							entityType = EntityType.MATERIAL;
						} else if (searchType.equals(SearchType.LOCATION_BOX)) {
							entityType = EntityType.LOCATION_BOX;
						}

						displayContextualMenu(ownerActivity, searchResult, entityType);
					}
				});
			} else {
				holder.openMenuIcon.setVisibility(View.GONE);
			}
		}

		// The fallback is written into the item, so later binds and the header listener use it as
		// the blockState key too.
		if ((searchResult.categoryDesc == null || searchResult.categoryDesc.isEmpty())
				&& this.getTitreRegroupement() != null) {
			searchResult.categoryDesc = this.getTitreRegroupement();
		}

		// Rows that share a category share one blockState entry; displayHeader decides only
		// whether this row draws the header, not whether its body is shown.
		if (searchResult.categoryDesc != null) {
			if (searchResult.displayHeader) {
				holder.groupByValue.setText(searchResult.categoryDesc);
				holder.groupByNumber.setText(searchResult.categoryNbElts);
				holder.groupByHeader.setVisibility(View.VISIBLE);
			} else {
				holder.groupByHeader.setVisibility(View.GONE);
			}

			// The first time a category is seen it is recorded as open; afterwards a stored false
			// hides the body and swaps in the open icon.
			if (blockState.get(searchResult.categoryDesc) == null) {
				blockState.put(searchResult.categoryDesc, true);
				holder.mainPart.setVisibility(View.VISIBLE);
				holder.groupByIcon.setImageResource(R.drawable.close_icon);
			} else {
				Boolean isOpen = blockState.get(searchResult.categoryDesc);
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
					// Flips the category's state and rebinds the visible rows, so all rows of the
					// group collapse or expand together; the unboxing expects the entry stored
					// above.
					Boolean isOpen = blockState.get(searchResult.categoryDesc);
					blockState.put(searchResult.categoryDesc, !isOpen);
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
	 * Wraps each DTO in a SearchResultItem through its copying constructor.
	 */
	@Override
	public SearchResultItem convertSearchItemFromSearchDTO(SearchResultDTO searchDTO) {
		return new SearchResultItem(searchDTO);
	}

	/**
	 * called when an entity detail has been received.
	 * 
	 * @param result
	 *            : the result from the webService
	 * @param entityType
	 *            : the type of entity
	 */
	@Override
	public void onEntityDetailReceived(CARLObject result, EntityType entityType) {
		// A null result means the detail could not be obtained, and the user gets a message
		// instead of a screen.
		if (result != null) {
			// The entity is inserted into the local database before the detail screen is started
			// with its id; result must be a CARLDTO for the id cast.
			result.insert(DataBaseHelper.getWritableDatabase(ownerActivity), ownerActivity);

			final Intent intent = new Intent(ownerActivity, SimpleDetailActivity.class)
					.putExtra("extraEntityCreate", false)
					.putExtra("extraEntityId", ((CARLDTO) result).id)
					.putExtra("extraEntityType", entityType.getValue())
					.putExtra("extraIsSynthesis", false)
					.putExtra("extraIsEdit", false);

			ownerActivity.startActivity(intent);
		} else {
			NotificationUtils.displayUserMessage(ownerActivity, Prefs.label(R.string.pb_getting_detail));
		}
	}

	/**
	 * Shows a popup giving access to the detail of the entity, read locally or requested from the server.
	 */
	protected void displayContextualMenu(Activity activity, final SearchResultItem resultItem,
			final EntityType entityType) {
		// The popup holds a single entry, the detail access label; its string resource id comes
		// back as reference on selection.
		List<ListDialogFragment.LabelRef> menuLabel = new ArrayList<ListDialogFragment.LabelRef>();
		menuLabel.add(new ListDialogFragment.LabelRef(ownerActivity, R.string.iz_detail_access));
		PopupUtils.displayPopupWithList(activity.getFragmentManager(), menuLabel, new IListDialogListener() {

			public void onListItemSelected(View v, String value, int position, int reference, String id) {
				if (reference == R.string.iz_detail_access) {
					final SQLiteDatabase db = DataBaseHelper.getReadableDatabase(ownerActivity);
					CARLDTO object = null;

					// ITEM and PATTERN are both looked up through ItemDAO; any other type leaves
					// object null and goes to the server.
					switch (entityType) {
					case ITEM:
					case PATTERN:
						object = ItemDAO.getItemByCode(db, resultItem.code);
						break;

					case MATERIAL:
						object = MaterialDAO.getMaterialByCode(db, resultItem.code);
						break;
					case LOCATION_BOX:
						object = LocationBoxDAO.getLocationBoxByCode(db, resultItem.code);
						break;
					default:
						break;
					}
					// The request context carries only the result's code, under the name of
					// ItemDTOField.code; the answer is delivered to this adapter's
					// onEntityDetailReceived, which a subclass may override.
					if (object == null) {
						HashMap<String, String> ctxMap = new HashMap<String, String>();
						ctxMap.put(ItemDTOField.code.name(), resultItem.code);
						new RequestEntity<CARLObject>(ctxMap, entityType, SearchResultListAdapter.this, ownerActivity)
								.execute();
					} else {
						// An entity found locally is opened at once, with the create, synthesis
						// and edit flags all false.
						Intent intent = new Intent(ownerActivity, SimpleDetailActivity.class) //
								.putExtra("extraEntityCreate", false) //
								.putExtra("extraEntityId", object.id) //
								.putExtra("extraEntityType", entityType.getValue())//
								.putExtra("extraIsSynthesis", false)//
								.putExtra("extraIsEdit", false);

						ownerActivity.startActivity(intent);
					}
				}
			}
		});

	}

	public String getTitreRegroupement() {
		return titreRegroupement;
	}

	public void setTitreRegroupement(String titreRegroupement) {
		this.titreRegroupement = titreRegroupement;
	}
}
