/*
 * Shows a numeric characteristic as text followed by its unit. When editable, tapping the widget
 * opens a text-input dialog limited to signed decimal numbers. Outside edit layout the typed
 * string is validated first; it is then stored as entityCharact.value, saved through updateCharact
 * and redisplayed.
 */
package com.zallevia.touch.android.charact;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.activity.AbstractEntityDetailFragment;
import com.zallevia.touch.android.utils.EditTextDialogFragment;
import com.zallevia.touch.android.utils.IEditTextDialogListener;
import com.zallevia.touch.android.utils.PopupUtils;
import com.zallevia.touch.domain.EntityCharact;

public class NumericCharactViewHandler extends CharactViewHandler {

    TextView valueView;

    public NumericCharactViewHandler(CharactViewHandlerListener listener, EntityCharact entityCharact, boolean editable) {
        super(listener, entityCharact, editable);
    }

    @Override
    protected View initCreate() {
        View view = inflater.inflate(R.layout.charact_numeric, null);
        valueView = (TextView) view.findViewById(R.id.numeric_value);
        if (editable) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    displayPopup(v.getContext());
                }
            });
        }
        return view;
    }

    private void displayPopup(Context ctx) {
        IEditTextDialogListener listener = new IEditTextDialogListener() {
            @Override
            public void onPositiveButtonClicked(String text) {
                // In edit layout the input is accepted without the mandatory check. Outside it, an
                // empty entry on a mandatory characteristic shows an error popup and keeps the old
                // value.
                if (!fragment.isEditLayout()) {
                    // verify the input
                    String errorMessage = validateValue(text);
                    if (errorMessage != null) {
                        PopupUtils.displaySimplePopup(fragment.getActivity(), errorMessage);
                        return;
                    }
                }
                // save the charact if no error occurs
                setValue(text);
                updateCharact();
                updateView();
            }
        };
        String label = Prefs.label(R.string.value);
        // A unit that is null or the literal "null" is left out of the field label.
        if ((entityCharact.charact.unit != null) && !entityCharact.charact.unit.equals("null")) {
            label += " (" + entityCharact.charact.unit + ")";
        }
        // Example: description "Pressure" and code "P1" give the title "Pressure  ( P1 ) ".
        String title = entityCharact.charact.description + "  ( " + entityCharact.charact.code + " ) ";
        EditTextDialogFragment dialog2 = EditTextDialogFragment.create(title, label, listener, ctx);
        // The flags are distinct bits, so adding them has the same effect as combining them with
        // |.
        dialog2.setInputType(InputType.TYPE_CLASS_NUMBER + InputType.TYPE_NUMBER_FLAG_SIGNED
                + InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // Links the dialog to the fragment under REQUEST_CODE_EDIT_CHARACT.
        dialog2.setTargetFragment(fragment, AbstractEntityDetailFragment.REQUEST_CODE_EDIT_CHARACT);
        dialog2.show(fragment.getFragmentManager(), "test");

    }

    @Override
    public void updateView() {
        valueView.setText(formatLabel(entityCharact.value, entityCharact.charact.unit));
    }

    private String formatLabel(String value, String unit) {
        // Example: value "12" with unit "bar" gives "12 bar". An empty value, or a unit that is
        // null or "null", gives the value alone, and a null value becomes "".
        String s = value == null ? "" : value;
        if ((s == null) || "".equals(s) || unit == null || unit.equals("null")) {
            return s;
        }
        return (s + " " + unit);
    }

    @Override
    public Object getValue() {
        return entityCharact.value;
    }

    @Override
    public void setValue(Object value) {
        // A null argument is ignored and the previous value stays.
        if (value != null) {
            entityCharact.value = (String) value;
        }
    }

    private String validateValue(Object value) {

        String errorMessage = null;

        // A charact is valid if it has a value when it is mandatory
        if (entityCharact.mandatory && (value == null || value.toString().trim().length() == 0)) {
            errorMessage = Prefs.label(R.string.attribut_mandatory);
        }

        return errorMessage;
    }

    @Override
    public String validateView() {
        Object value = getValue();
        return validateValue(value);
    }
}
