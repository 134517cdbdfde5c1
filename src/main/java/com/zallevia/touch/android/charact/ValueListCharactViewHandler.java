/*
 * Shows a value-list characteristic as either an editable spinner or a read-only text view.
 * initCreate looks up the description for the stored code. In editable mode it fills the spinner
 * with all descriptions, puts an empty entry first, and preselects the current one. Each selection
 * is mapped back to a code through ValueListDAO and stored with setValue then updateCharact.
 * Mandatory checks in validateValue run on selection only outside edit layout, and again whenever
 * validateView is called.
 */
package com.zallevia.touch.android.charact;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.dao.ValueListDAO;
import com.zallevia.touch.android.utils.PopupUtils;
import com.zallevia.touch.android.utils.database.DataBaseHelper;
import com.zallevia.touch.domain.EntityCharact;
import com.zallevia.touch.domain.ValueList;

import java.util.List;

public class ValueListCharactViewHandler extends CharactViewHandler {

	/**
	 * Holds the spinner when editable and the text view otherwise, so each use casts it to match
	 * the branch taken in initCreate.
	 */
	View attributeView;

	public ValueListCharactViewHandler(
		CharactViewHandlerListener listener,
		EntityCharact entityCharact,
		boolean editable)
	{
		super(listener, entityCharact, editable);
	}

	protected View initCreate() {
		View view = inflater.inflate(R.layout.charact_value_list, null);

		SQLiteDatabase db = DataBaseHelper.getReadableDatabase(fragment.getActivity());

		// Yields null when the stored code has no row, which leaves description empty.
		ValueList valueList = ValueListDAO.getValue(db, entityCharact.charact.valueList,entityCharact.value);

		String description = "";
		if (valueList != null) description = valueList.description;

		if (editable) {
			attributeView = view.findViewById(R.id.charact_item_spinner);
			ArrayAdapter<String> adapter = setAttributeAdapter(fragment.getActivity(), db, entityCharact.charact.valueList, attributeView);
			// Because the adapter's first entry is the empty string, a characteristic with no
			// value has description "" and gets position 0, the blank entry.
			int pos = adapter.getPosition(description);
			((Spinner) attributeView).setSelection(pos, false);
			((Spinner) attributeView).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
					// The spinner shows descriptions, so the chosen text is mapped back to its
					// code. The blank entry finds no row and falls through to the empty-string
					// branch.
					String value = parent.getItemAtPosition(pos).toString();
					ValueList valueList = ValueListDAO.getValueCode(db, entityCharact.charact.valueList, value);
					if (valueList != null) {
						// The check and popup apply only outside edit layout. On failure the
						// method returns before setValue, so the previous value stays stored.
						if (! fragment.isEditLayout()) {
							String errorMessage = validateValue(valueList.code);
							if (errorMessage != null) {
								PopupUtils.displaySimplePopup(fragment.getActivity(), errorMessage);
								return;
							}
						}
						ValueListCharactViewHandler.this.setValue(valueList.code);
						updateCharact();
					} else if ("".equals(value)) {
						if (! fragment.isEditLayout()) {
							String errorMessage = validateValue(null);
							if (errorMessage != null) {
								PopupUtils.displaySimplePopup(fragment.getActivity(), errorMessage);
								return;
							}
						}
						ValueListCharactViewHandler.this.setValue(null);
						updateCharact();
					}
				}
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {}
			});
		} else {
			attributeView = view.findViewById(R.id.charact_item_textview);
			((TextView) attributeView).setText(description);
		}

		// Only the view picked above is made visible here.
		attributeView.setVisibility(View.VISIBLE);

		return view;
	}

	public void updateView() {
	}

	@Override
	public Object getValue() {
		return entityCharact.value;
	}

	@Override
	public void setValue(Object obj) {
		entityCharact.value = (String)obj;
	}

	/**
	 * Returns the mandatory label when the characteristic is mandatory and the value is null or
	 * whitespace, so "  " fails. In every other case it returns null.
	 */
	private String validateValue(Object obj) {
		String errorMessage = null ;
		if (entityCharact.mandatory) {
			if (obj == null || obj.toString().trim().length() == 0) {
				errorMessage = Prefs.label(R.string.attribut_mandatory);
			}
		}
		return errorMessage;
	}

	@Override
	public String validateView() {
		return validateValue(getValue());
	}

	private static ArrayAdapter<String> setAttributeAdapter (Context context, SQLiteDatabase db, String valueListId, View attributeView) {
		// Stays null when valueListId is null, and the spinner then gets no adapter.
		ArrayAdapter<String> adapter = null;
		if (valueListId != null) {
			List<String> valueList = ValueListDAO.getDescriptionList(db, valueListId);
			// Puts an empty entry at index 0 of the list returned by the DAO so the user can clear
			// the selection.
			valueList.add(0, "");

			adapter = new ArrayAdapter<String>(context, R.layout.spinner_item, valueList);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			((Spinner) attributeView).setAdapter(adapter);
		}
		return adapter;

	}

}
