/*
 * Binds an external-entity reference held in a DTO field to a detail row, in one of three layouts.
 * With no value list, the edit layout is a code button that opens a search, and the read-only
 * layout shows the description. With a value list, the edit layout is a spinner of descriptions
 * from that list, and the read-only layout shows the matching description. The entity is resolved
 * lazily from the associated id field and cached in the DTO. On save the chosen or typed code is
 * matched to an external entity of the field's sub-type, and a new one is inserted when none
 * exists.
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
import com.zallevia.touch.android.dao.ExternalEntityDAO;
import com.zallevia.touch.android.dao.ValueListDAO;
import com.zallevia.touch.android.utils.EntityFieldUtils;
import com.zallevia.touch.android.utils.TextUtils;
import com.zallevia.touch.android.utils.ViewHandlerUtils;
import com.zallevia.touch.domain.CustomDetail;
import com.zallevia.touch.domain.EntityField;
import com.zallevia.touch.domain.ExternalEntity;
import com.zallevia.touch.domain.ValueList;
import com.zallevia.touch.dto.CARLDTO;
import com.zallevia.touch.dto.DTOField;
import com.zallevia.touch.dto.SearchType;

import java.util.List;

public class ExternalEntityViewHandler extends ViewHandler {

	public View attributeView;
	/**
	 * Assigned only for the read-only layout without a value list.
	 */
	public View contextMenuIconView;
	public TextView labelView;

	public ExternalEntityViewHandler(CustomDetail customDetail) {
		super(customDetail);
	}

	@Override
	public View createView(final CARLDTO dto) {
		View view = null;
		// The layout depends on two things: whether a value list is configured, and whether the
		// row is editable in an edit layout.
		if (customDetail.valueList == null) {
			if ((editLayout) && (editable)) {
				view = inflater.inflate(R.layout.entity_detail_button_item, null);
				labelView = (TextView) view.findViewById(R.id.entity_item_label_view);
				attributeView = (Button) view.findViewById(R.id.entity_item_button);
			} else {
				view = inflater.inflate(R.layout.entity_detail_text_item, null);
				labelView = (TextView) view.findViewById(R.id.entity_item_label_view);
				attributeView = view.findViewById(R.id.entity_item_text_view);
				contextMenuIconView = view.findViewById(R.id.open_item_menu);
			}
		} else if ((editLayout) && (editable)) {
			view = inflater.inflate(R.layout.entity_detail_spinner_item, null);
			attributeView = (Spinner) view.findViewById(R.id.entity_item_spinner);
			labelView = (TextView) view.findViewById(R.id.entity_item_label_edit);
			// The spinner is filled once here, at creation, with the list's descriptions after a
			// leading blank entry.
			setAttributeAdapter(activity, activity.dbReadable,
					customDetail.valueList, attributeView);
		} else {
			view = inflater.inflate(R.layout.entity_detail_text_item, null);
			labelView = (TextView) view.findViewById(R.id.entity_item_label_view);
			attributeView = view.findViewById(R.id.entity_item_text_view);
		
		}
		// The mandatory marker comes from the inherited mandatory field.
		String label = ViewHandlerUtils.formatLabel(customDetail.description,mandatory);
		labelView.setText(label);
		return view;
	}

	@Override
	public void updateViewFromEntity(final CARLDTO entity) {
		super.updateViewFromEntity(entity);
		String attributeValue = "";
		DTOField field = customDetail.getField();
		// Resolves the entity the same way getContextValue does: load it by the associated id when
		// unset, then cache it in the DTO.
		ExternalEntity extEntity = (ExternalEntity) field.get(entity);
		if (extEntity == null) {
			EntityField association = EntityFieldUtils.associatedIdField(field);
			if (association != null) {
				extEntity = ExternalEntityDAO.getExternalEntity(activity.dbReadable,
						(String) association.get(entity),
						field.getSubTypeName());
				field.set(entity, extEntity);
			}
		}
		// Without a value list, the edit layout shows the code and the read-only layout shows the
		// description. With a list, both show the description matching the code, or the trimmed
		// code when the list has no entry for it.
		if (extEntity != null) {
			if (customDetail.valueList == null) {
				if ((editLayout) && (editable)) {
					attributeValue = TextUtils.trim(extEntity.code);
				} else {
					attributeValue = ViewHandlerUtils.showDescExtEntity(extEntity);
				}
			} else {
				ValueList value = ValueListDAO.getValue(activity.dbReadable,
						customDetail.valueList, extEntity.code);
				if (value != null) {
					attributeValue = value.description;
				} else {
					attributeValue = TextUtils.trim(extEntity.code);
				}
			}
		} 
		// With no entity, attributeValue stays empty, which clears the button or text.
		if (customDetail.valueList == null) {
			if ((editLayout) && (editable)) {
				((Button) attributeView).setText(attributeValue);
				attributeView.setFocusable(true);
				SearchType searchType = SearchType.getSearchType(customDetail.getField().getSubTypeName());
				((View) attributeView.getParent()).setFocusable(true);
				((Button) attributeView).setOnClickListener(fragment
						.newSearchClickListener(searchType, customDetail.getField(),false));
			} else {
				((TextView) attributeView).setText(attributeValue);
			}
		} else {
			if ((editLayout) && (editable)) {
				Spinner spinner = (Spinner) attributeView;
				ArrayAdapter<String> adapter = (ArrayAdapter<String>) spinner.getAdapter();
				// getPosition looks the text up among the adapter's items. With no entity the text
				// is empty and matches the blank entry at index 0.
				int pos = adapter.getPosition(attributeValue);
				spinner.setSelection(pos);
			} else {
				((TextView) attributeView).setText(attributeValue);
			}
		}

	}

	/**
	 * Does nothing for a null list id. It inserts the blank entry into the list returned by the
	 * DAO, so that list must accept additions.
	 */
	private static void setAttributeAdapter(final Context context,
			final SQLiteDatabase db, final String valueListId,
			final View attributeView) {
		if (valueListId != null) {
			List<String> values = ValueListDAO.getDescriptionList(db,valueListId);
			values.add(0, "");
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
					R.layout.spinner_item, values);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			((Spinner) attributeView).setAdapter(adapter);
		}
	}

	@Override
	public Object getValue() {
		String value = null;
		if ((editLayout) && (editable)) {
			if (customDetail.valueList != null) {
				// The selected description is mapped back to its code. When the DAO finds no entry
				// for the label, value stays null. validateView then reports a mandatory field as
				// empty, and updateEntityFromView clears the reference.
				String attributeLabel = ((Spinner) attributeView).getSelectedItem().toString();
				ValueList aValue = ValueListDAO.getValueCode(activity.dbReadable,
						customDetail.valueList, attributeLabel);
				if (aValue != null) {
					value = aValue.code;
				}
			} else {
				value = ((Button) attributeView).getText().toString();
			}
		} else {
			// In the read-only layout this is display text, which may be a description rather than
			// a code.
			value = ((TextView) attributeView).getText().toString();
		}
		return value;
	}

	@Override
	public String getContextValue(CARLDTO entity) {
		DTOField field = customDetail.getField();
		ExternalEntity extEntity = (ExternalEntity) field.get(entity);
		if (extEntity == null) {
			EntityField association = EntityFieldUtils.associatedIdField(field);
			if (association != null) {
				extEntity = ExternalEntityDAO.getExternalEntity(activity.dbReadable,(String) association.get(entity),field.getSubTypeName());
				field.set(entity, extEntity);
			}
		}
		return (extEntity != null) ? extEntity.code : null;
	}

	@Override
	public String validateView() {
		String errorMsg = null;
		// Null, or text that is blank after trimming, fails the mandatory check.
		if ((editable) && (mandatory)
				&& ((getValue() == null) || (((String) getValue()).trim()
						.length() == 0))) {
			errorMsg = Prefs.label(R.string.attribut_mandatory);
		}

		return errorMsg;
	}

	@Override
	public void updateEntityFromView(final CARLDTO dto) {
		// Only the edit layout yields a code; the read-only text may be a description.
		if (!((editLayout) && (editable))) {
			// The read-only text can be the description: the DTO keeps its entity.
			return;
		}
		String value = (String) getValue();
		
		DTOField field = customDetail.getField();
		// A non-empty code is formatted and looked up within the field's sub-type. A missing
		// entity is created with that code and type and inserted before its id is copied into the
		// associated field.
		if ((value != null) && (value.length() > 0)) {
			ExternalEntity ext = ExternalEntityDAO.getExternalEntityByCode(activity.dbReadable,
							ViewHandlerUtils.formatCode(value), field.getSubTypeName());
			if (ext == null) {
				ext = new ExternalEntity();
				ext.code = ViewHandlerUtils.formatCode(value);
				ext.entityType = field.getSubTypeName();
				ExternalEntityDAO.insertOrReplaceExternalEntity(activity.dbWritable, ext);
			}
			field.set(dto, ext);
			EntityField association = EntityFieldUtils.associatedIdField(field);
			if (association != null) {
				association.set(dto, ext.idTouch);
			}
		} else {
			// An empty value clears both the object and its associated id.
			field.set(dto, null);
			EntityField association = EntityFieldUtils.associatedIdField(field);
			if (association != null) {
				association.set(dto, null);
			}
		}
	}

	@Override
	public void setValue(Object value) {
		// value.toString() throws NullPointerException when value is null.
		if ((editLayout) && (editable)) {
			((Button) attributeView).setText(value.toString());
		} else {
			((TextView) attributeView).setText(value.toString());
		}
	}

	@Override
	public boolean requestFocus() {
		// Returns false before createView has assigned the widget.
		return (attributeView != null) ? attributeView.requestFocus() : false;
	}

}
