/*
 * Displays and edits a single code string of the DTO, read and written through customDetail's
 * field accessor. createView picks an edit layout when both editLayout and editable are set: a
 * single-line text box plus a scan button. Otherwise it picks a read-only text view, and later
 * methods cast attributeView to match. validateView checks presence for mandatory fields and code
 * format for optional editable ones. updateEntityFromView writes the text back only when the field
 * is editable.
 */
package com.zallevia.touch.android.detail;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.utils.TextUtils;
import com.zallevia.touch.android.utils.ViewHandlerUtils;
import com.zallevia.touch.domain.CustomDetail;
import com.zallevia.touch.dto.CARLDTO;

import java.text.Normalizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CodeViewHandler extends ViewHandler {

	TextView labelView;
	View attributeView;
	ImageButton qrCodeView;
	
	public CodeViewHandler(CustomDetail pCustomDetail) {
		super(pCustomDetail);
	}
	
	@Override
	protected View createView(CARLDTO dto) {
		View convertView = null;
		if (editLayout && editable) {
			convertView = inflater.inflate(R.layout.entity_detail_edit_code_item, null);
			attributeView = (EditText)convertView.findViewById(R.id.entity_item_text_edit);
			((EditText)attributeView).setSingleLine(true);
			TextUtils.customizeEditTextForCode((EditText)attributeView);
			labelView = (TextView) convertView.findViewById(R.id.entity_item_label_edit);
			qrCodeView = (ImageButton) convertView.findViewById(R.id.qr_code_icon);
			// The scan button reuses the fragment's search listener, bound to this field with no
			// search type.
			qrCodeView.setOnClickListener(fragment.newSearchClickListener(null, customDetail.getField(), true))
				;
		} else {
			convertView = inflater.inflate(R.layout.entity_detail_text_item, null);
			attributeView = (TextView) convertView.findViewById(R.id.entity_item_text_view);
			labelView = (TextView) convertView.findViewById(R.id.entity_item_label_view);
		}
		labelView.setText(ViewHandlerUtils.formatLabel(customDetail.description, mandatory));
		return convertView;
	}
	
	@Override
	public void updateViewFromEntity(CARLDTO dto) {
		super.updateViewFromEntity(dto);
		// The field value is cast to String, so it must hold a String or null.
		String value = (String)customDetail.getField().get(dto);
		if (editLayout && editable) {
			((EditText)attributeView).setText(value);
		} else {
			((TextView)attributeView).setText(value, TextView.BufferType.SPANNABLE);
		}	
	}

	@Override
	public Object getValue() {
		String value = null;
		// An empty box yields null rather than an empty string; the mandatory check and
		// updateEntityFromView both receive that null.
		if (((TextView)attributeView).getText().length() > 0) {
			value = ((TextView)attributeView).getText().toString();
		}
		return value;
	}
	
	@Override
	public String getContextValue(CARLDTO dto) {
		return (String)customDetail.getField().get(dto);
	}

	@Override
	public String validateView() {
		String error = null;
		// Mandatory fields get only the presence check. The format check below runs only for
		// fields that are editable and optional.
		if (editable && mandatory) {
			// editable && mandatory
			if (getValue() == null || ((String) getValue()).trim().length() == 0) {
				error = Prefs.label(R.string.attribut_mandatory);
			}
		} else if (editable) {
			// editable && !mandatory
    		// le champ code ne doit contenir ni espaces ni accents ni caractères en minuscule
    		String codeString = (String)getValue();
    		if (codeString != null) {
    			// NFD splits an accented letter into its base letter plus a combining mark. For
    			// example, "ÉTAGE" becomes "E", a combining acute, then "TAGE", and the mark
    			// matches the third branch. \p{Lower} matches ASCII a–z and \p{Blank} matches a
    			// space or tab, so "AB 12" fails on the space.
    			String cleanString = Normalizer.normalize(codeString, java.text.Normalizer.Form.NFD);
    			Pattern pattern = Pattern.compile("\\p{Lower}|\\p{Blank}|\\p{InCombiningDiacriticalMarks}+");
    			Matcher matcher = pattern.matcher(cleanString);
    			boolean found = matcher.find();
    			if (found) {
    				error = Prefs.label(R.string.error_code_with_space);
    			}
    		}
		}
		return error;
	}

	@Override
	public void updateEntityFromView(CARLDTO dto) {
		// A read-only handler leaves the DTO untouched; an empty box sets the field to null.
		if (editable) {
			customDetail.getField().set(dto, (String)getValue());
		}
	}

	/**
	 * Requires the edit layout, where attributeView is an EditText.
	 */
	@Override
	public void setValue(Object value) {
		((EditText)attributeView).setText((String) value);
	}

	@Override
	public boolean requestFocus() {
		return attributeView != null ? attributeView.requestFocus() : false;
	}

}
