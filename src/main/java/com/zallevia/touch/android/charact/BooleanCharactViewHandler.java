/*
 * Shows a boolean characteristic as a check box, ticked from the characteristic's string value.
 * When editable, each toggle writes "true" or "false" back and saves through the base class;
 * otherwise clicks are blocked.
 */
package com.zallevia.touch.android.charact;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.zallevia.touch.android.R;
import com.zallevia.touch.domain.EntityCharact;

public class BooleanCharactViewHandler extends CharactViewHandler {

    CheckBox attributeView;

    public BooleanCharactViewHandler(CharactViewHandlerListener listener, EntityCharact entityCharact, boolean editable) {
        super(listener, entityCharact, editable);
    }

    @Override
    protected View initCreate() {
        // inflate the check box view
        View view = inflater.inflate(R.layout.charact_check_box, null);
        // initialize the view
        attributeView = (CheckBox) view.findViewById(R.id.charact_check_box);
        // populate the view with the value
        attributeView.setChecked(Boolean.valueOf(entityCharact.value));
        // Only editable handlers react to toggles, and the listener is attached after setChecked,
        // so setting the initial state does not trigger a save.
        if (editable) {
            attributeView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    setValue(isChecked);
                    updateCharact();
                }
            });
        } else {
            attributeView.setClickable(false);
        }
        return view;
    }

    @Override
    public void updateView() {
        // nothing todo
    }

    @Override
    public Object getValue() {
        return null;
    }

    @Override
    public void setValue(Object value) {
        // Boolean.toString gives "true" or "false", which Boolean.valueOf reads back when the view
        // is rebuilt.
        entityCharact.value = value.toString();
    }

    @Override
    public String validateView() {
        // nothing todo
        return null;
    }

}
