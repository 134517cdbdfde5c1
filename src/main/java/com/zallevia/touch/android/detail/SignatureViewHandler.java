/*
 * Shows, edits and stores a handwritten signature kept in the entity field as text.
 * `serializedSignature` turns strokes (lists of alternating x,y floats) into "x,y,x,y|x,y" with
 * integer coordinates, and `deserializedSignature` parses that text back. `createView` inflates
 * the block and binds the label and icon, and must run before `updateViewFromEntity`. That method
 * picks a display type, binds `attributeView` to the large or small `SignatureView`, wires clicks
 * and loads the stored strokes. `getValue`, `validateView`, `updateEntityFromView` and
 * `setEditConfirmed` dereference `attributeView`, so they need a prior `updateViewFromEntity`.
 */
package com.zallevia.touch.android.detail;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.activity.AbstractEntityDetailFragment;
import com.zallevia.touch.android.activity.SimpleDetailActivity;
import com.zallevia.touch.android.utils.CarlTouchSimpleDialogFragment;
import com.zallevia.touch.android.utils.ViewHandlerUtils;
import com.zallevia.touch.android.utils.ViewHandlerUtils.DisplayType;
import com.zallevia.touch.android.view.SignatureView;
import com.zallevia.touch.domain.CustomDetail;
import com.zallevia.touch.domain.Task;
import com.zallevia.touch.dto.CARLDTO;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class SignatureViewHandler extends ViewHandler {

    /**
     * Upper bound on the serialized text length checked in `validateView`; a longer signature is
     * wiped from the pad instead of being saved.
     */
    public static int SERIALIZED_SIGNATURE_MAX_LENGTH = 4000;
    /**
     * Marker returned by `validateView` instead of a label when the mandatory-signature dialog has
     * already been shown.
     */
    public static String INVALID_SIGNATURE_POPUP_NO_TOAST = "doNotDisplayToast";

    /**
     * Passed to `ViewHandlerUtils.getSignatureBlockDisplayType`. It is set once the user confirms
     * re-signing, or taps an empty pad in confirm mode.
     */
    public boolean hasConfirmedEditionMode;

    private TextView labelView;
    private SignatureView attributeView;
    private ImageView iconMenuView;
    private View view;

    public SignatureViewHandler( CustomDetail detail ) {
        super( detail );
    }

    /**
     * Rounds each coordinate half-even to an integer. Commas separate coordinates and "|"
     * separates strokes. For example, [[1.4f, 2.6f, 3.5f, 4.5f], [10f, 20f]] gives
     * "1,3,4,4|10,20", since 3.5 and 4.5 both round to 4. A null list gives null and an empty list
     * gives "".
     */
    public static String serializedSignature( List<List<Float>> traits ) {
        String representation;
        if ( traits == null ) {
            representation = null;
        } else {
            representation = "";
            for ( int i = 0; i < traits.size(); i++ ) {
                List<Float> trait = traits.get( i );
                for ( int j = 0; j < trait.size(); j++ ) {
                    Float coordonnee = trait.get( j );
                    if ( j % 2 == 0 ) {
                        // Even index means an x coordinate, so a comma always follows it to join
                        // it to its y.
                        representation += new BigDecimal( coordonnee ).setScale( 0, BigDecimal.ROUND_HALF_EVEN ).toString() + ",";
                    } else {
                        representation += new BigDecimal( coordonnee ).setScale( 0, BigDecimal.ROUND_HALF_EVEN ).toString();
                        // The comma after a y is only added when more points follow, so no stroke
                        // ends with a separator.
                        if ( j < trait.size() - 1 ) {
                            representation += ",";
                        }
                    }
                }
                if ( i < traits.size() - 1 ) {
                    representation += "|";
                }
            }
        }
        return representation;
    }

    /**
     * Inverse of `serializedSignature`: "1,3|10,20" gives [[1.0, 3.0], [10.0, 20.0]]. Null stays
     * null, and "" gives an empty list.
     */
    public static List<List<Float>> deserializedSignature( String representation ) {
        List<List<Float>> traits;
        if ( representation == null ) {
            traits = null;
        } else {
            traits = new ArrayList<List<Float>>();
            // The empty check is needed because "".split gives one empty token, and
            // `Float.parseFloat("")` would then throw.
            String[] tabTraits = representation.isEmpty() ? new String[0] : representation.split( "\\|" );
            for ( String tabTrait : tabTraits ) {
                List<Float> trait = new ArrayList<Float>();
                String[] tabPoints = tabTrait.split( "," );
                for ( String tabPoint : tabPoints ) {
                    trait.add( Float.parseFloat( tabPoint ) );
                }
                traits.add( trait );
            }
        }
        return traits;
    }

    @Override
    protected View createView( final CARLDTO dto ) {
        // Only the label and icon are bound here; which `SignatureView` becomes `attributeView`
        // depends on the display type, so that is decided in `updateViewFromEntity`.
        view = inflater.inflate( R.layout.entity_detail_signature, null );

        labelView = (TextView) view.findViewById( R.id.entity_item_label_edit );
        iconMenuView = (ImageView) view.findViewById( R.id.detail_icon );

        return view;
    }

    /**
     * Clears the pad before re-rendering with the confirmed flag set. If the new display type is
     * EDIT, the update skips reloading the stored strokes, so the pad stays blank for a fresh
     * signature.
     */
    public void setEditConfirmed( CARLDTO dto ) {
        hasConfirmedEditionMode = true;
        attributeView.setTraits( null );
        updateViewFromEntity( dto );
    }

    @Override
    public void updateViewFromEntity( final CARLDTO dto ) {
        super.updateViewFromEntity( dto );

        // Read from the fragment arguments; used below only to skip forcing focus while creating
        // an entity.
        boolean isCreation = fragment.getArguments().getBoolean( "extraEntityCreate" );

        DisplayType displayType = ViewHandlerUtils.getSignatureBlockDisplayType( fragment, editLayout, editable, hasConfirmedEditionMode, (Task) dto );

        //check if required
        boolean signatureMandatory;
        // When `workRecept` is set, the star depends on `mandatory` or `workRecept`, but never on
        // a hidden block. For example, `mandatory` false, `workRecept` true and display EDIT marks
        // the label mandatory, while HIDE never does. With `workRecept` null, `mandatory` alone
        // decides.
        if( ( (Task) dto ).workRecept != null ) {
            if( ( mandatory || ( (Task) dto ).workRecept ) && displayType != DisplayType.HIDE ) {
                signatureMandatory = true;
            } else {
                signatureMandatory = false;
            }
        } else {
            signatureMandatory = mandatory;
        }
        labelView.setText( ViewHandlerUtils.formatLabel( customDetail.description, signatureMandatory ) );

        //show
        view.setVisibility( View.VISIBLE );
        // Both edit modes use the large pad and hide the icon and separator.
        if( displayType == DisplayType.EDIT || displayType == DisplayType.EDIT_IF_CONFIRM ) {
            attributeView = (SignatureView) view.findViewById( R.id.signature_edit );
            iconMenuView.setVisibility( View.GONE );
            view.findViewById( R.id.separator_label_cb ).setVisibility( View.GONE );
            if( !isCreation ) {
                //force focus on edit popup field
                if( fragment.getActivity().getCurrentFocus() == null ) {
                    attributeView.requestFocus();
                }
            }

            if( displayType == DisplayType.EDIT ) {

                attributeView.setEditable( true );

            } else if( displayType == DisplayType.EDIT_IF_CONFIRM ) {

                // Confirm mode starts read-only. A tap on an empty pad unlocks it at once, while
                // an existing drawing first needs the user's answer in a dialog.
                attributeView.setEditable( false );

                //if already drawn => ask for confirm
                attributeView.setOnClickListener( new OnClickListener() {

                    @Override
                    public void onClick( View v ) {
                        if( attributeView.getTraits() == null || attributeView.getTraits().isEmpty() ) {
                            hasConfirmedEditionMode = true;
                            attributeView.setEditable( true );
                        } else {
                            // The answer goes to the fragment under REQUEST_CODE_CONFIRM_EDITION_SIGNATURE.
                            CarlTouchSimpleDialogFragment.createBuilder( activity, activity.getFragmentManager() )
                                    .setTargetFragment( fragment, AbstractEntityDetailFragment.REQUEST_CODE_CONFIRM_EDITION_SIGNATURE ).setMessage( Prefs.label( R.string.edit_signature_dialog_title ) )
                                    .setPositiveButtonText( Prefs.label( R.string.trueWord ) ).setNegativeButtonText( Prefs.label( R.string.falseWord ) )
                                    .show();
                        }
                    }
                } );

            }
        } else {
            // The small pad is shown and the large one hidden. The icon opens
            // `SimpleDetailActivity` in edit mode for this block only, identified by its ordering
            // and the entity id.
            if( displayType == DisplayType.MINIATURE_EDITABLE ) {
                attributeView = (SignatureView) view.findViewById( R.id.signature_small );
                view.findViewById( R.id.signature_edit ).setVisibility( View.GONE );
                iconMenuView.setVisibility( View.VISIBLE );
                view.findViewById( R.id.separator_label_cb ).setVisibility( View.VISIBLE );

                //select and open on touch screen
                iconMenuView.setFocusable( true );
                iconMenuView.setOnClickListener( new OnClickListener() {

                    @Override
                    public void onClick( View v ) {
                        v.requestFocusFromTouch();

                        String entityType = fragment.getArguments().getString( "extraEntityType" );
                        boolean isCreation = fragment.getArguments().getBoolean( "extraEntityCreate" );
                        Intent intent = new Intent( activity, SimpleDetailActivity.class ) //
                        .putExtra( "extraBlockOrder", customDetail.ordering )//
                        .putExtra( "extraEntityCreate", isCreation )//
                        .putExtra( "extraEntityId", dto.id )//
                        .putExtra( "extraEntityType", entityType )//
                        .putExtra( "extraIsSynthesis", false )//
                        .putExtra( "extraSingleElement", true )//
                        .putExtra( "extraIsEdit", true );

                        activity.startActivity( intent );
                    }
                } );

            } else if( displayType == DisplayType.MINIATURE_NON_EDITABLE ) {

                // The small pad is read-only here, with no icon to open the editor.
                iconMenuView.setVisibility( View.GONE );
                view.findViewById( R.id.separator_label_cb ).setVisibility( View.GONE );
                attributeView = (SignatureView) view.findViewById( R.id.signature_small );
                view.findViewById( R.id.signature_edit ).setVisibility( View.GONE );

            } else {

                iconMenuView.setVisibility( View.GONE );
                view.findViewById( R.id.separator_label_cb ).setVisibility( View.GONE );
                // Any other type, including HIDE and FULL_SCREEN_VISU, uses the large pad. HIDE
                // hides the whole block.
                attributeView = (SignatureView) view.findViewById( R.id.signature_edit );
                view.findViewById( R.id.signature_small ).setVisibility( View.GONE );
                if( displayType == DisplayType.HIDE ) {
                    view.setVisibility( View.GONE );
                }
            }
        }
        // Undoes a GONE that an earlier pass through this method may have set on this same pad.
        attributeView.setVisibility( View.VISIBLE );

        //manage on click
        if( displayType != DisplayType.FULL_SCREEN_VISU && displayType != DisplayType.EDIT && displayType != DisplayType.EDIT_IF_CONFIRM ) {

            ( (View) attributeView.getParent() ).setFocusable( true );
            // Outside full-screen and the edit modes, a tap on the pad opens
            // `SimpleDetailActivity` read-only (synthesis, not edit). In MINIATURE_EDITABLE this
            // sits beside the icon's edit action.
            attributeView.setOnClickListener( new OnClickListener() {

                @Override
                public void onClick( View v ) {
                    ( (View) v.getParent() ).requestFocusFromTouch();

                    String entityType = fragment.getArguments().getString( "extraEntityType" );
                    boolean isCreation = fragment.getArguments().getBoolean( "extraEntityCreate" );
                    Intent intent = new Intent( activity, SimpleDetailActivity.class ) //
                    .putExtra( "extraBlockOrder", customDetail.ordering )//
                    .putExtra( "extraEntityCreate", isCreation )//
                    .putExtra( "extraEntityId", dto.id )//
                    .putExtra( "extraEntityType", entityType )//
                    .putExtra( "extraIsSynthesis", true )//
                    .putExtra( "extraIsEdit", false )//
                    .putExtra( "extraSingleElement", true );

                    activity.startActivity( intent );
                }
            } );

        }

        //update value
        if( displayType != DisplayType.EDIT ) {
            // Skipped for EDIT so an in-progress or freshly cleared drawing is not replaced by the
            // stored text.
            String representation = (String) customDetail.getField().get( dto );
            attributeView.setTraits( deserializedSignature( representation ) );
        }
    }

    @Override
    public Object getValue() {
        // Null when the pad has no strokes list, and "" when the list is empty.
        return serializedSignature( attributeView.getTraits() );
    }

    @Override
    public void setValue( Object value ) {}

    @Override
    public boolean requestFocus() {
        return attributeView != null ? attributeView.requestFocus() : false;
    }

    @Override
    public String getContextValue( CARLDTO dto ) {
        return null;
    }

    @Override
    public String validateView() {

        String message = null;
        // Only an editable, visible block is checked. The serialized value is recomputed on each
        // `getValue` call.
        if( this.editable && view.getVisibility() == View.VISIBLE ) {
            if( getValue() == null || ( (String) getValue() ).isEmpty() ) {

                // This uses the plain `mandatory` flag, not the `workRecept` rule applied to the
                // label.
                if( mandatory ) {
                    // The dialog answer goes to the fragment under REQUEST_CODE_SIGNATURE_INVALID.
                    CarlTouchSimpleDialogFragment.createBuilder( activity, activity.getFragmentManager() ) //
                    .setMessage( Prefs.label( R.string.signature_invalid ) ) //
                    .setNegativeButtonText( Prefs.label( R.string.falseWord ) ) //
                    .setPositiveButtonText( Prefs.label( R.string.trueWord ) ).setTargetFragment( fragment, AbstractEntityDetailFragment.REQUEST_CODE_SIGNATURE_INVALID ).show();

                    message = INVALID_SIGNATURE_POPUP_NO_TOAST;
                }

            } else if( ( (String) getValue() ).length() > SERIALIZED_SIGNATURE_MAX_LENGTH ) {

                // An oversized signature is wiped from the pad and a label message is returned.
                // For example, a 4001-character value fails, while one of exactly 4000 passes.
                attributeView.setTraits( null );
                message = Prefs.label( R.string.signature_too_long );

            }
        }
        return message;
    }

    @Override
    public void updateEntityFromView( final CARLDTO dto ) {
        if( this.editable ) {
            // Stores the serialized text, or null when the pad holds no strokes list.
            customDetail.getField().set( dto, getValue() );
        }
    }
}
