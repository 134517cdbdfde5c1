/*
 * Edits or shows a text field in three forms: a single-line text edit, a spinner of value-list
 * descriptions read from the database, or read-only text. `createView` fixes `displayType` once
 * and inflates the matching layout. `updateViewFromEntity` fills in the label and the value.
 * `getValue` reads the widget back, mapping a spinner description to its value-list code, and
 * `validateView` and `updateEntityFromView` build on it. `signatureMandatory` stays null unless
 * the field is a task's signatory, and `validateView` then falls back to `mandatory`.
 */
package com.zallevia.touch.android.detail;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.dao.ValueListDAO;
import com.zallevia.touch.android.utils.ViewHandlerUtils;
import com.zallevia.touch.android.utils.ViewHandlerUtils.DisplayType;
import com.zallevia.touch.domain.CustomDetail;
import com.zallevia.touch.domain.Task;
import com.zallevia.touch.domain.ValueList;
import com.zallevia.touch.dto.CARLDTO;
import com.zallevia.touch.dto.TaskDTOField;

import java.util.List;

public class TextViewHandler extends ViewHandler {

    View attributeView;
    TextView labelView;
    View iconMenuView;
    /**
     * Decided in `createView` and reused by every later call to choose between text, spinner and
     * read-only handling.
     */
    DisplayType displayType = null;
    /**
     * Null means `mandatory` applies. It is set only when a task's `workRecept` is non-null and
     * the field is `signatory`.
     */
    Boolean signatureMandatory;

    public TextViewHandler( CustomDetail detail ) {
        super( detail );
    }

    @Override
    protected View createView( final CARLDTO dto ) {

        //signatures
        if( dto instanceof Task && ViewHandlerUtils.isSignatureRelative( this ) ) {

            // Signature-related task fields take their mode from the signature rules, passing null
            // for the confirmed-edit flag.
            displayType = ViewHandlerUtils.getSignatureBlockDisplayType( fragment, editLayout, editable, null, (Task) dto );

        } else {

            // Other fields are editable only when both the layout and the field allow it.
            if( editLayout && editable ) {
                displayType = DisplayType.EDIT;
            } else {
                displayType = DisplayType.VISU;
            }

        }

        View view;
        if( displayType == DisplayType.EDIT ) {
            // A field without a value list gets a plain text edit; otherwise it gets a spinner
            // filled from that list.
            if( customDetail.valueList == null ) {
                view = inflater.inflate( R.layout.entity_detail_edit_text_item, null );
                attributeView = view.findViewById( R.id.entity_item_text_edit );
                ( (TextView) attributeView ).setSingleLine( true );
                labelView = (TextView) view.findViewById( R.id.entity_item_label_edit );
            } else {
                view = inflater.inflate( R.layout.entity_detail_spinner_item, null );
                attributeView = view.findViewById( R.id.entity_item_spinner );
                labelView = (TextView) view.findViewById( R.id.entity_item_label_edit );
                setAttributeAdapter( activity, activity.dbReadable, customDetail.valueList, attributeView );
            }
        } else {

            view = inflater.inflate( R.layout.entity_detail_text_item, null );
            attributeView = view.findViewById( R.id.entity_item_text_view );
            iconMenuView = view.findViewById( R.id.open_item_menu );

            labelView = (TextView) view.findViewById( R.id.entity_item_label_view );

            // Every non-EDIT type uses the read-only layout, and HIDE hides it.
            if( displayType == DisplayType.HIDE ) {
                view.setVisibility( View.GONE );
            }
        }
        return view;
    }

    @Override
    public void updateViewFromEntity( final CARLDTO dto ) {
        super.updateViewFromEntity( dto );

        //handle mandatory specific on visu
        if( dto instanceof Task && ( (Task) dto ).workRecept != null && TaskDTOField.signatory == customDetail.getField() ) {
            DisplayType signatureDisplayType = ViewHandlerUtils.getSignatureBlockDisplayType( fragment, editLayout, editable, null, (Task) dto );

            // Same rule as the signature block. For example, `workRecept` true with any display
            // but HIDE marks the label mandatory.
            signatureMandatory = ( mandatory || ( (Task) dto ).workRecept ) && signatureDisplayType != DisplayType.HIDE;
            labelView.setText( ViewHandlerUtils.formatLabel( customDetail.description, signatureMandatory ) );

        } else {
            labelView.setText( ViewHandlerUtils.formatLabel( customDetail.description, mandatory ) );
        }

        String value = (String) customDetail.getField().get( dto );
        // The raw field text is shown as-is. A value-list code is shown as its description.
        if( customDetail.valueList == null ) {
            if( displayType == DisplayType.EDIT ) {
                ( (TextView) attributeView ).setText( value );
            } else {
                ( (TextView) attributeView ).setText( value, TextView.BufferType.SPANNABLE );
            }
        } else {
            if( value != null ) {
                ValueList valueCode = ValueListDAO.getValue( activity.dbReadable, customDetail.valueList, value );
                String valueLabel = "";
                if( valueCode != null ) {
                    valueLabel = valueCode.description;
                }
                if( displayType == DisplayType.EDIT ) {
                    ArrayAdapter<String> adapter = (ArrayAdapter<String>) ( (Spinner) attributeView ).getAdapter();
                    // The adapter's first entry is "", so a code with no matching description
                    // gives label "", position 0, and the blank entry is selected.
                    int position = adapter.getPosition( valueLabel );
                    ( (Spinner) attributeView ).setSelection( position );
                } else {
                    ( (TextView) attributeView ).setText( valueLabel );
                }
            } else {
                // A null value selects the blank entry or clears the text.
                if( displayType == DisplayType.EDIT ) {
                    ( (Spinner) attributeView ).setSelection( 0 );
                } else {
                    ( (TextView) attributeView ).setText( "" );
                }
            }
        }
    }

    private static void setAttributeAdapter( Context context, SQLiteDatabase db, String attributeReferenceTableCode, View attributeView ) {
        if( attributeReferenceTableCode != null ) {
            //initialise spinners
            List<String> list;
            list = ValueListDAO.getDescriptionList( db, attributeReferenceTableCode );
            // The blank first entry lets the spinner show "no value" and maps back to no code in
            // `getValue`.
            list.add( 0, "" );

            ArrayAdapter<String> adapter = new ArrayAdapter<String>( context, R.layout.spinner_item, list );
            adapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
            ( (Spinner) attributeView ).setAdapter( adapter );
        }
    }

    public Object getValue() {
        String value = null;
        // An empty text edit yields null, not "".
        if( customDetail.valueList == null ) {

            if( ( (TextView) attributeView ).getText().length() > 0 ) {
                value = ( (TextView) attributeView ).getText().toString();
            }
        } else {
            String stringEntityValue = ( (Spinner) attributeView ).getSelectedItem().toString();
            //get value code from description
            ValueList valueCode = ValueListDAO.getValueCode( activity.dbReadable, customDetail.valueList, stringEntityValue );
            if( valueCode != null ) {
                value = valueCode.code;
            }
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
        // For value-list fields, the stored value is looked up and its code returned, or null when
        // nothing matches. Other fields return the raw stored text.
        String contextValue = (String) customDetail.getField().get( dto );
        if( customDetail.valueList != null ) {
            if( contextValue != null ) {
                ValueList valueCode = ValueListDAO.getValue( activity.dbReadable, customDetail.valueList, contextValue );
                if( valueCode != null ) {
                    contextValue = valueCode.code;
                } else {
                    contextValue = null;
                }
            } else {
                contextValue = null;
            }
        }
        return contextValue;
    }

    @Override
    public String validateView() {
        String message = null;

        boolean isMandatory;
        // Uses the signatory rule from `updateViewFromEntity` when it has run for this field.
        if( signatureMandatory == null ) {
            isMandatory = mandatory;
        } else {
            isMandatory = signatureMandatory;
        }

        // mandatory test
        if( this.editable && isMandatory && displayType != DisplayType.HIDE ) {
            // Trimming makes whitespace-only text such as "  " fail the mandatory check.
            if( getValue() == null || ( (String) getValue() ).trim().length() == 0 ) {
                message = Prefs.label( R.string.attribut_mandatory );
            }
        }

        return message;
    }

    @Override
    public void updateEntityFromView( final CARLDTO dto ) {
        if( this.editable ) {
            // Writes null for an empty text edit or an unmatched spinner selection.
            customDetail.getField().set( dto, getValue() );
        }
    }
}
