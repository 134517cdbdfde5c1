/*
 * Edits or shows a duration stored as a Double. In edit mode it is a numeric text box holding the
 * raw number, and otherwise it shows `DateUtils.duration` of it. The label, including the
 * mandatory mark, is set once in `createView`. `getValue` returns the widget text, and
 * `updateEntityFromView` parses it back into the field.
 */
package com.zallevia.touch.android.detail;

import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.utils.DateUtils;
import com.zallevia.touch.android.utils.ViewHandlerUtils;
import com.zallevia.touch.domain.CustomDetail;
import com.zallevia.touch.dto.CARLDTO;

public class TimeViewHandler extends ViewHandler {

    public TextView attributeView;
    public TextView labelView;

    public TimeViewHandler( CustomDetail detail ) {
        super( detail );
    }

    public View createView( CARLDTO dto ) {

        View view;
        if( editLayout && editable ) {
            view = inflater.inflate( R.layout.entity_detail_time_edit_item, null );
            attributeView = (EditText) view.findViewById( R.id.entity_item_text_edit );
            // Allows digits with a decimal part in the edit box.
            attributeView.setInputType( InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL );
        } else {
            view = inflater.inflate( R.layout.entity_detail_time_visu_item, null );
            attributeView = (TextView) view.findViewById( R.id.entity_item_text_view );
        }

        labelView = (TextView) view.findViewById( R.id.entity_item_label_view );
        String label = ViewHandlerUtils.formatLabel( customDetail.description, mandatory );
        labelView.setText( label );
        return view;
    }

    public void updateViewFromEntity( CARLDTO dto ) {
        super.updateViewFromEntity( dto );
        Double value = (Double) customDetail.getField().get( dto );
        if( value != null ) {
            if( editLayout && editable ) {
                // The edit box gets `Double.toString`, so 1.5 shows as "1.5" and can be parsed
                // back unchanged.
                attributeView.setText( value.toString() );
            } else {
                attributeView.setText( DateUtils.duration( value ) );
            }
        } else {
            attributeView.setText( "" );
        }
    }

    public Object getValue() {
        // Returns the text, or "" if the widget has none, never null.
        String value = "";
        if( attributeView.getText() != null ) {
            value = attributeView.getText().toString();
        }
        return value;
    }

    public void setValue( Object value ) {}

    @Override
    public boolean requestFocus() {
        return attributeView != null ? attributeView.requestFocus() : false;
    }

    @Override
    public String getContextValue( CARLDTO dto ) {
        Double value = (Double) customDetail.getField().get( dto );
        // The context value is the stored number as text, for example 2.0 gives "2.0", and null
        // when unset.
        return value == null ? null : String.valueOf( value );
    }

    @Override
    public String validateView() {
        String message = null;

        // Whitespace-only text counts as empty for a mandatory field.
        if( this.editable && mandatory && ( getValue() == null || getValue().toString().trim().length() == 0 ) ) {
            message = Prefs.label( R.string.attribut_mandatory );
        }

        return message;
    }

    @Override
    public void updateEntityFromView( CARLDTO dto ) {
        if( this.editable ) {
            String value = (String) getValue();
            // Empty or unparsable text stores null. Otherwise the text is parsed as a Double, e.g.
            // "1.5" or "1,5" stores 1.5.
            if( value == null || value.length() <= 0 ) {
                customDetail.getField().set( dto, null );
            } else {
                try {
                    customDetail.getField().set( dto, Double.valueOf( value.trim().replace( ',', '.' ) ) );
                } catch( NumberFormatException e ) {
                    customDetail.getField().set( dto, null );
                }
            }
        }
    }
}
