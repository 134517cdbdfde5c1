/*
 * Shows and edits a cost center reference on a DTO. The reference is held as a CostCenter object
 * in the field plus, where one is associated, an id field. With no value list, editing uses a
 * button that opens a cost-center search. With a value list, editing uses a spinner of value-list
 * descriptions. Read-only mode shows text in both cases. updateViewFromEntity resolves the cost
 * center, loading it by id when the object field is empty, and fills the edit or read view.
 * updateEntityFromView turns the chosen code back into a CostCenter, inserting a new one when the
 * code is unknown, and sets both fields.
 */
package com.zallevia.touch.android.detail;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.dao.CostCenterDAO;
import com.zallevia.touch.android.dao.ValueListDAO;
import com.zallevia.touch.android.utils.EntityFieldUtils;
import com.zallevia.touch.android.utils.TextUtils;
import com.zallevia.touch.android.utils.ViewHandlerUtils;
import com.zallevia.touch.domain.CostCenter;
import com.zallevia.touch.domain.CustomDetail;
import com.zallevia.touch.domain.EntityField;
import com.zallevia.touch.domain.ValueList;
import com.zallevia.touch.dto.CARLDTO;
import com.zallevia.touch.dto.CostCenterDTO;
import com.zallevia.touch.dto.DTOField;
import com.zallevia.touch.dto.SearchType;

import java.util.List;

public class CostCenterViewHandler extends ViewHandler {

	public TextView labelView;
	public View attributeView;
	/**
	 * This icon is looked up only in the read-only layout without a value list.
	 */
	public View contextMenuIconView;

	public CostCenterViewHandler(CustomDetail pCustomDetail) {
		super(pCustomDetail);
	}
	
	@Override
	public boolean requestFocus() {
		return attributeView != null ? attributeView.requestFocus() : false;
	}

	@Override
	protected View createView(CARLDTO dto) {
		View convertView = null;
		if (customDetail.valueList == null) {
			if (editLayout && editable) {
				convertView = inflater.inflate(R.layout.entity_detail_button_item, null);
				labelView = (TextView) convertView.findViewById(R.id.entity_item_label_view);
				attributeView = (View) convertView.findViewById(R.id.entity_item_button);
			} else {
				convertView = inflater.inflate(R.layout.entity_detail_text_item, null);
				labelView = (TextView) convertView.findViewById(R.id.entity_item_label_view);
				attributeView = (View) convertView.findViewById(R.id.entity_item_text_view);
				contextMenuIconView = (View) convertView.findViewById(R.id.open_item_menu);
			}
		} else {
			if (editLayout && editable) {
				convertView = inflater.inflate(R.layout.entity_detail_spinner_item, null);
				attributeView = (View) convertView.findViewById(R.id.entity_item_spinner);
				labelView = (TextView) convertView.findViewById(R.id.entity_item_label_edit);
				// The spinner is filled here, at creation; updateEditView only chooses its
				// selection.
				setAttributeAdapter(activity, activity.dbReadable, customDetail.valueList, attributeView);
			} else {
				convertView = inflater.inflate(R.layout.entity_detail_text_item, null);
				labelView = (TextView) convertView.findViewById(R.id.entity_item_label_view);
				attributeView = (View) convertView.findViewById(R.id.entity_item_text_view);
			}		
		}
		String label = ViewHandlerUtils.formatLabel(customDetail.description, mandatory);
		labelView.setText(label);
		return convertView;
	}

	private static void setAttributeAdapter(final Context context, final SQLiteDatabase dbLectureExterne, final String valueListId,
			final View child) {
		if (valueListId != null) {
			// Alimentation du Spinner
			final List<String> valueList = ValueListDAO.getDescriptionList(dbLectureExterne, valueListId);
			// A blank first entry lets the spinner show no choice. updateEditView selects position
			// 0 when no code matches.
			valueList.add(0, "");
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.spinner_item, valueList);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			((Spinner)child).setAdapter(adapter);
		}
	}

	@Override
	public Object getValue() {
		String value = null;
		if (editLayout && editable) {
			if (customDetail.valueList != null) {
				// récupérer la valeur du spinner
				String attributeLabel = ((Spinner)attributeView).getSelectedItem().toString();
				ValueList valueCode = ValueListDAO.getValueCode(activity.dbReadable, customDetail.valueList, attributeLabel);
				if (valueCode != null) {
					value = valueCode.code;
				}
			} else {
				// In button mode the button text is the code itself, as set by updateEditView.
				value = ((Button)attributeView).getText().toString();
			}			
		} else {
			// In read-only mode this returns the displayed text, which may be the description
			// rather than the code.
			value = ((TextView)attributeView).getText().toString();
		} 
		return value;
	}

	@Override
	public void setValue(Object value) {
		// In edit mode attributeView is cast to Button, so this fits the button layout, not the
		// spinner layout.
		if (editLayout && editable) {
			((Button)attributeView).setText(value.toString());
		} else {
			((TextView)attributeView).setText(value.toString());
		}
	}

	@Override
	public String getContextValue(CARLDTO dto) {
		DTOField costCenterField = customDetail.getField();
		CostCenter costCenter = (CostCenter)costCenterField.get(dto);
		// When only the id is set, the object is loaded by id and stored back into the DTO, so
		// later reads skip the query.
		if (costCenter == null) {
			// lire le costCenter via le costCenterId
			EntityField costCenterIdField = EntityFieldUtils.associatedIdField(costCenterField);
			if (costCenterIdField != null) {
				costCenter = CostCenterDAO.getCostCenter(activity.dbReadable, (String)costCenterIdField.get(dto));
				costCenterField.set(dto, costCenter);
			}
		}
		return costCenter != null ? costCenter.code : null;
	}

	@Override
	public String validateView() {
		String error = null;
		// Only editable mandatory fields are checked, and they pass when getValue returns
		// non-blank text.
		if (editable && mandatory) {
			if (getValue() == null || ((String) getValue()).trim().length() == 0) {
				error = Prefs.label(R.string.attribut_mandatory);
			}
		}
		return error;
	}

	@Override
	public void updateEntityFromView(CARLDTO dto) {
		if (!(editLayout && editable)) {
			// Le texte affiché en lecture seule peut être la description : le DTO reste inchangé.
			return;
		}
		String costCenterCode = (String)getValue();
		DTOField costCenterField = customDetail.getField();
		if (costCenterCode != null && costCenterCode.length() > 0) {
			// The same formatted code is used both for the lookup and for a new row, so a later
			// save with that code finds the inserted cost center.
			CostCenter costCenter = CostCenterDAO.getCostCenterByCode(activity.dbReadable, ViewHandlerUtils.formatCode(costCenterCode));
			// créer le costCenter s'il n'existe pas
			if (costCenter == null) {
				costCenter = new CostCenter();
				costCenter.code = ViewHandlerUtils.formatCode(costCenterCode);
				CostCenterDAO.insertOrReplaceCostCenter(activity.dbWritable, costCenter);
			}
			// Both the object field and, where associated, the id field are set, keeping the two
			// consistent.
			costCenterField.set(dto, costCenter);
			EntityField costCenterIdField = EntityFieldUtils.associatedIdField(costCenterField);
			if (costCenterIdField != null) {
				costCenterIdField.set(dto, costCenter.id);
			}
		} else {
			// A null or empty code clears both the object and its id field.
			costCenterField.set(dto, null);
			EntityField costCenterIdField = EntityFieldUtils.associatedIdField(costCenterField);
			if (costCenterIdField != null) {
				costCenterIdField.set(dto, null);
			}
		}
	}

	protected void updateEditView(CARLDTO dto, CostCenterDTO costCenter) {
		if (attributeView instanceof Spinner) {
			// sélectionner dans le spinner la description correspondant au code
			Spinner spinner = (Spinner) attributeView;
			// Starting on the blank entry means a null or unmatched cost center shows nothing. The
			// loop begins at 1 to skip the blank and runs one lookup per entry until it finds a
			// match.
			spinner.setSelection(0);
			for (int i = 1; costCenter != null && i < spinner.getCount(); i++) {
				ValueList item = ValueListDAO.getValueCode(activity.dbReadable, customDetail.valueList, spinner.getItemAtPosition(i).toString());
				if (item != null && item.code != null && item.code.equals(costCenter.code)) {
					spinner.setSelection(i);
					break;
				}
			}
			// Spinner mode ends here; the button text and search listener below apply only to the
			// button layout.
			return;
		}
		// The button shows the trimmed code. Clicking it opens the cost-center search bound to
		// this field, and the listener is set again on every refresh.
		if (costCenter!= null) {
			((Button) attributeView).setText(TextUtils.trim(costCenter.code));
		} else {
			((Button) attributeView).setText("");
		}
		// le layout parent doit être focusable
		((View) attributeView.getParent()).setFocusable(true);				
		((Button) attributeView)
			.setOnClickListener(fragment.newSearchClickListener(SearchType.COST_CENTER, customDetail.getField(), false))
		;
	}
	
	@Override
	public void updateViewFromEntity(CARLDTO dto) {
		super.updateViewFromEntity(dto);
		// Resolving may query by id and caches the result in the DTO before either view is filled.
		CostCenterDTO costCenter = getCostCenter(dto);
		if (editLayout && editable) {
			updateEditView(dto, costCenter);
		} else {
			updateVisuView(dto, costCenter);
		}
	}

	protected void updateVisuView(CARLDTO dto, CostCenterDTO costCenter) {
		((TextView) attributeView).setText(showDescEqpt(costCenter));
		// contextMenu (absent du layout lorsqu'une liste de valeurs est définie)
		if (contextMenuIconView != null) {
			// The menu icon is hidden on every read-only refresh.
			contextMenuIconView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Prefers the description, falls back to the code, and returns an empty string when there is
	 * no cost center.
	 */
	private String showDescEqpt(CostCenterDTO costCenter) {
		String value = "";
		if (costCenter != null) {
			if (costCenter.description != null) {
				value = costCenter.description;
			} else {
				value = costCenter.code;
			}
		}
		return value;
	}

	/**
	 * This is the same lookup as getContextValue, but it returns the object. When no id field is
	 * associated and the object field is empty, it returns null.
	 */
	protected CostCenterDTO getCostCenter(CARLDTO dto) {			
		// lire le costCenter via le costCenterId
		DTOField costCenterField = customDetail.getField();
		CostCenter costCenter = (CostCenter)costCenterField.get(dto);
		if (costCenter == null) {
			EntityField costCenterIdField = EntityFieldUtils.associatedIdField(costCenterField);
			if (costCenterIdField != null) {
				costCenter = CostCenterDAO.getCostCenter(activity.dbReadable, (String)costCenterIdField.get(dto));
				costCenterField.set(dto, costCenter);
			}
		}
		return costCenter;
	}
}
