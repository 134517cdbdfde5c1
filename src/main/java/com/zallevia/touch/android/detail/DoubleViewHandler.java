/*
 * Edits a Double field, either as free decimal text or, when customDetail.valueList is set, as a
 * spinner of value-list descriptions whose codes stand for the numbers. createView inflates a
 * decimal edit text, a spinner or a read-only text. updateViewFromEntity maps the stored number to
 * display text or to a spinner position. getValue returns the typed text or the selected entry's
 * code as a String, which updateEntityFromView parses into a Double. Value-list lookups go through
 * ValueListDAO on the activity's readable database.
 */
package com.zallevia.touch.android.detail;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.InputType;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.dao.ValueListDAO;
import com.zallevia.touch.android.utils.TextUtils;
import com.zallevia.touch.android.utils.ViewHandlerUtils;
import com.zallevia.touch.domain.CustomDetail;
import com.zallevia.touch.domain.ValueList;
import com.zallevia.touch.dto.CARLDTO;

import java.util.List;

public class DoubleViewHandler extends ViewHandler{
	/**
	 * Holds an EditText, a Spinner or a TextView depending on the mode, and each caller casts it
	 * to the type it expects.
	 */
	public View attributeView;
	public TextView labelView;
	

	public DoubleViewHandler(CustomDetail customDetail) {
		super(customDetail);
	}
	
	@Override
	public void updateViewFromEntity(CARLDTO entity) {
		super.updateViewFromEntity(entity);
		
		Double value = (Double)customDetail.getField().get(entity);
		if(customDetail.valueList == null){
			// Uses Double.toString, so 3.0 shows as "3.0" and 2.5 as "2.5".
			String s = (value == null) ?  "": ((Double)value).toString();
			((TextView)attributeView).setText(s);
		}
		else{
			
			if(value != null){
				// intValue truncates toward zero, so 3.7 looks up code "3".
				Integer valueInt = ((Double)value).intValue();
				ValueList valueList = ValueListDAO.getValue(activity.dbReadable, customDetail.valueList, valueInt.toString());
				String d = "";
				// An unknown code leaves the description empty. That matches the blank entry
				// setAttributeAdapter puts at index 0, so getPosition("") gives 0.
				if(valueList != null){
					d = valueList.description;
				}
				if(editLayout && editable){
					ArrayAdapter<String> adapter = (ArrayAdapter<String>)((Spinner)attributeView).getAdapter();
					int pos = adapter.getPosition(d);
					((Spinner)attributeView).setSelection(pos);
				}
				else{
					((TextView)attributeView).setText(d);
				}
			}
			else{
				// With no value, the spinner shows the blank first entry.
				if(editLayout && editable){
					((Spinner)attributeView).setSelection(0);
				}
				else{
					((TextView)attributeView).setText("");
				}
			}
					
		}
		
	}

	@Override
	protected View createView(CARLDTO entity) {
		View view;
		if(editLayout && editable){
			if(customDetail.valueList == null){
				view =  inflater.inflate(R.layout.entity_detail_double_edit, null);			
				attributeView = view.findViewById(R.id.entity_item_double_edit);
				labelView = (TextView) view.findViewById(R.id.entity_item_label_view);
				((EditText)attributeView).setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			}
			else{
				view = inflater.inflate(R.layout.entity_detail_spinner_item, null);		
				attributeView = view.findViewById(R.id.entity_item_spinner);
				labelView = (TextView) view.findViewById(R.id.entity_item_label_edit);
				setAttributeAdapter(activity, activity.dbReadable, customDetail.valueList, attributeView);
				
			}
			
		}
		else{
			view = inflater.inflate(R.layout.entity_detail_text_item, null);
			attributeView = (TextView) view.findViewById(R.id.entity_item_text_view);		
			labelView = (TextView) view.findViewById(R.id.entity_item_label_view);
			
		}
		String label = ViewHandlerUtils.formatLabel(customDetail.description, mandatory);
		labelView.setText(label);
		
		return view;
	}
	
	private void setAttributeAdapter(Context context, SQLiteDatabase db, String valueListId, View attributeView){
		if(valueListId != null){
			List<String> valueList = ValueListDAO.getDescriptionList(db, valueListId);
			// The blank entry inserted at index 0 gives the spinner a position that stands for no
			// value.
			valueList.add(0, "");
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
			        R.layout.spinner_item, valueList);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			((Spinner) attributeView).setAdapter(adapter);
		}
	}
	

	@Override
	public Object getValue() {
		String value = "";
		// In value-list mode this casts attributeView to a Spinner and returns the code found for
		// the selected description. It returns "" when the lookup finds no code.
		if(customDetail.valueList == null){
			value = ((TextView) attributeView).getText().toString();
		}
		else{
			String valueListDescription = ((Spinner) attributeView).getSelectedItem().toString();
			ValueList newValue = ValueListDAO.getValueCode(activity.dbReadable, customDetail.valueList, valueListDescription);
			if(newValue != null){
				value = newValue.code;
			}
		}
		
		return value;
	}
	
	@Override
	public String getContextValue(CARLDTO entity) {
		Double value = (Double)customDetail.getField().get(entity);
		String valueStr = null;
		if(value != null){
			// A value of 4.0 gives "4.0". In value-list mode that text is replaced by the code
			// found for the integer part, or by null when no entry matches.
			valueStr = String.valueOf(((Double)value));
		}
		if (customDetail.valueList != null) {
			if (valueStr != null) {
				
				ValueList valueList = ValueListDAO.getValue(activity.dbReadable, customDetail.valueList, String.valueOf(value.intValue()));
				if (valueList != null) {
					valueStr = valueList.code;
				}
				else{
					valueStr = null;
				}
			}

			
		}
		return valueStr;
	}

	/**
	 * Does nothing: the view changes only through updateViewFromEntity or user input.
	 */
	@Override
	public void setValue(Object value) {

		
	}

	@Override
	public boolean requestFocus() {
		return attributeView != null ? attributeView.requestFocus() : false;
	}

	@Override
	public String validateView() {
		String errorMessage = null;
		if(editable && mandatory) {
			// getValue returns a String here, so blank or whitespace-only text fails a mandatory
			// field. Each of the two calls repeats the DAO lookup in value-list mode.
			if(getValue() == null || getValue().toString().trim().length() == 0) {
				errorMessage = Prefs.label(R.string.attribut_mandatory);
			}
		}

		return errorMessage;

	}

	@Override
	public void updateEntityFromView(CARLDTO entity) {
		if (editable) {
			// getValue returns a String in both modes, which is what makes this cast hold.
			String stringValue = (String) getValue();
			Double value = null;
			if (TextUtils.isNotEmptyOrBlank(stringValue)) {
				// Empty text stores null. Otherwise the typed text or the value-list code is
				// parsed as a Double; text that is not a number stores null.
				try {
					value = Double.valueOf(stringValue);
				} catch (NumberFormatException e) {
					value = null;
				}
			}
			// Written even when null, so clearing the text clears the stored number.
			customDetail.getField().set(entity, value);
		}

	}
}
