/*
 * Backs a selectable list of characts. fetchItems loads the rows that match a filter, resets the
 * selection flags to the same length and refreshes the list. getView binds rows through recycled
 * holders and greys out ids in the ignore list; clicking any other row toggles its flag and shows
 * or hides the activity's footer. getSelectedItems reports the selected ids. fetchItems must run
 * before rows are drawn or the selection is queried, because selected is null until then.
 */
package com.zallevia.touch.android.utils.adapter;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallevia.touch.android.R;
import com.zallevia.touch.android.dao.CharactDAO;
import com.zallevia.touch.dto.EntityType;

import java.util.ArrayList;

public class CharactsListAdapter extends BaseAdapter {

	/**
	 * This shared empty array is the initial value of items, so getCount returns 0 before the
	 * first fetch.
	 */
	public final static CharactItem[] NO_CHARACT_ITEMS = new CharactItem[0];

	private LayoutInflater inflater;
	private Activity ownerActivity;
	SQLiteDatabase db;
	public static final String[] QUERY_CHARACTS_COLUMNS = { "id", "code", "description" };

	/**
	 * Data to display about the characts. Synchronised with
	 * QUERY_CHARACTS_COLUMNS
	 */
	public static class CharactItem {
		String description;
		String code;
		String id;
	}

	CharactItem[] items = NO_CHARACT_ITEMS;

	/**
	 * Ids of the characts already added, which cannot be selected
	 */
	ArrayList<String> alreadyAddedCharacts = new ArrayList<String>();
	public String charactId;

	/**
	 * Holds one flag per entry of items, at the same index; every fetchItems call replaces it with
	 * all-false flags, so a new filter clears the selection.
	 */
	public boolean[] selected;
	String entityId;
	EntityType entityType;
	long entityVersion;
	boolean editEntity;

	public CharactsListAdapter(Activity context, SQLiteDatabase db,
			String entityId, EntityType entityType, long entityVersion,
			boolean editEntity, ArrayList<String> charactsToIgnore) {
		inflater = LayoutInflater.from(context);
		this.db = db;
		ownerActivity = context;
		this.entityId = entityId;
		this.entityType = entityType;
		this.entityVersion = entityVersion;
		this.editEntity = editEntity;
		// The caller's list is kept by reference, so the ids it holds at bind time decide which
		// rows are disabled.
		alreadyAddedCharacts = charactsToIgnore;
	}

	public int getCount() {
		return items.length;
	}

	public Object getItem(int position) {
		return items[position];
	}

	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder {
		/**
		 * description of the charact
		 */
		TextView description;
		/**
		 * Code of the charact
		 */
		TextView code;

		/**
		 * charact's identifier
		 */
		String charactId;
	}

	private void updateBackground(View convertView, boolean selected,
			boolean hide) {
		// An already-added row always gets the unclickable color, whatever its selection flag.
		if (hide) {
			convertView.setBackgroundColor(convertView.getResources().getColor(
					R.color.color_unclickable));
		} else {
			if (selected) {
				convertView.setBackgroundColor(convertView.getResources()
						.getColor(R.color.color_selected));
			} else {
				convertView.setBackgroundColor(convertView.getResources()
						.getColor(R.color.color_default));
			}
		}
	}

	protected void toogle(int position) {
		selected[position] = !selected[position];
		// The footer is looked up in the owner activity on each toggle; it is visible while at
		// least one row is selected and gone when none are.
		LinearLayout footer = (LinearLayout) ownerActivity
				.findViewById(R.id.footer);
		if (footer != null) {
			if (!hasSelectedElement()) {
				footer.setVisibility(View.GONE);
			} else {
				footer.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 
	 * @return true if there is a selected element, false otherwise
	 */
	public boolean hasSelectedElement() {
		boolean hasSelected = false;
		for (boolean isSelected : selected) {
			if (isSelected) {
				hasSelected = true;
				break;
			}
		}
		return hasSelected;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled view already carries its holder as a tag, so the text views are looked up
		// only once per inflated row.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.charact_list_item, null);
			holder = new ViewHolder();

			holder.description = (TextView) convertView
					.findViewById(R.id.charact_description);

			holder.code = (TextView) convertView.findViewById(R.id.charact_code);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CharactItem charact = items[position];
		holder.description.setText(charact.description);
		if (charact.code != null) {
			holder.code.setText(charact.code);
		} else {
			// The code is reset to empty rather than left alone, because a recycled row may still
			// show the previous charact's code.
			holder.code.setText("");
		}
		holder.charactId = charact.id;
		updateBackground(convertView, selected[position],
				alreadyAddedCharacts.contains(holder.charactId));
		final String charactId = holder.charactId;
		if (!alreadyAddedCharacts.contains(charactId)) {
			convertView.setClickable(true);
			// The listener is set on every bind so that it toggles the position this row currently
			// shows, then repaints the clicked view.
			convertView.setOnClickListener(new View.OnClickListener() {

				public void onClick(View view) {
					toogle(position);
					updateBackground(view, selected[position],
							alreadyAddedCharacts.contains(charactId));
				}

			});
		} else {
			convertView.setClickable(false);
		}
		return convertView;
	}

	/**
	 * Fetch the list of items.
	 */
	public void fetchItems(String filter) {
		Cursor cursor = CharactDAO.findCharacts(db,
				QUERY_CHARACTS_COLUMNS, filter);
		int nbRow = cursor.getCount();
		int idIndex, descriptionIndex, codeIndex;
		if (nbRow > 0) {
			items = new CharactItem[nbRow];
			idIndex = cursor.getColumnIndex("id");
			descriptionIndex = cursor.getColumnIndex("description");
			codeIndex = cursor.getColumnIndex("code");

			for (int i = 0; i < nbRow; i++) {
				cursor.moveToPosition(i);
				CharactItem charact = new CharactItem();
				charact.id = cursor.getString(idIndex);
				// Codes are wrapped in parentheses, so A1 becomes (A1); a null or empty code stays
				// null, and getView shows it as empty text.
				String code = cursor.getString(codeIndex);
				if (null != code && code.length() > 0) {
					charact.code = "(" + code + ")";
				}
				charact.description = cursor.getString(descriptionIndex);
				items[i] = charact;
			}

		} else {
			items = new CharactItem[0];
		}
		cursor.close();
		// The flags are rebuilt after items so that both arrays have the same length before the
		// list redraws.
		selected = new boolean[items.length];
		notifyDataSetChanged();
	}

	/**
	 * 
	 * @return ids of the selected items.
	 */
	public ArrayList<String> getSelectedItems() {
		ArrayList<String> selectedItems = new ArrayList<String>();
		// Relies on selected matching items in length, which fetchItems ensures; the ids come back
		// in list order.
		for (int i = 0; i < items.length; i++) {
			if (selected[i]) {
				String itemId = items[i].id;
				selectedItems.add(itemId);
			}
		}
		return selectedItems;
	}

}
