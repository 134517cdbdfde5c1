package com.zallevia.touch.android.detail;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.activity.SimpleDetailActivity;
import com.zallevia.touch.android.utils.ViewHandlerUtils;
import com.zallevia.touch.domain.CustomDetail;
import com.zallevia.touch.domain.Task;
import com.zallevia.touch.dto.CARLDTO;

/**
 * Long text handler.
 */
public class LongTextViewHandler extends ViewHandler {

	/**
	 * attributeView is rebound on every update to one of three text views in the same layout,
	 * chosen by display mode. getValue reads whichever view was bound last.
	 */
	TextView attributeView, labelView;
	ImageView iconMenuView;
	View view;
	
	/**
	 * Constructor
	 * 
	 * @param customDetail
	 *            Custom detail model
	 */
	public LongTextViewHandler(CustomDetail customDetail) {

		// initialize
		super(customDetail);
	}

	/**
	 * Only the label is set here. The value view is chosen in updateViewFromEntity, because the
	 * mode depends on the fragment arguments.
	 */
	@Override
	protected View createView(CARLDTO entity) {

		// Initialize variable
		// inflate the layout
		this.view = inflater.inflate(R.layout.entity_one_column_item, null);

		// get reference to the single attribute field view
		labelView = ((TextView) this.view
				.findViewById(R.id.entity_item_label_edit));
		iconMenuView = (ImageView) this.view
				.findViewById(R.id.detail_icon);

		// set label text
		String item = customDetail.description;
		String strMandatory = ViewHandlerUtils.formatLabel(item, mandatory);
		labelView.setText(strMandatory);

		// return inflated view
		return this.view;
	}

	@Override
	public void updateViewFromEntity(final CARLDTO entity) {
		
		super.updateViewFromEntity(entity);

		// a single element can have other format
		final boolean isVerySimpleVisu = fragment
				.getArguments().getBoolean(
						"extraSingleElement");

		final boolean isCreation = fragment.getArguments().getBoolean(
				"extraEntityCreate");

        	// check edit mode
        ViewHandlerUtils.DisplayType viewMode;
		
		// The order of these checks matters. Signature blocks win first, then edit. The editable
		// miniature also needs an editable entity and a screen that is not single-element. A
		// read-only single-element screen falls through to full-screen display.
		if ( entity instanceof Task && ViewHandlerUtils.isSignatureRelative(this) ) {
			// signature blocks have their own display type
			viewMode = ViewHandlerUtils.getSignatureBlockDisplayType(fragment, editLayout, editable, null, (Task) entity);
        } else if (editLayout && editable) {
			// display the editable form of the text
			viewMode = ViewHandlerUtils.DisplayType.EDIT;
        } else if (!editLayout && editable && fragment.isEntityEditable() && !isVerySimpleVisu) {
			// display the miniature of the text (edit possible)
			viewMode = ViewHandlerUtils.DisplayType.MINIATURE_EDITABLE;
		} else if (!isVerySimpleVisu) {
			// display the non editable miniature form of the text
			viewMode = ViewHandlerUtils.DisplayType.MINIATURE_NON_EDITABLE;
		} else {
			// display the non editable full view screen of the text (not cut, not link)
			viewMode = ViewHandlerUtils.DisplayType.FULL_SCREEN_VISU;
		}
        	

        // now that view Mode is identified, deal with the view part
		View rootView = this.view;
		// The block is made visible again on each update because HIDE sets it to GONE below.
		// Without this, a block hidden once would stay hidden.
		rootView.setVisibility(View.VISIBLE);

		if (viewMode == ViewHandlerUtils.DisplayType.EDIT) {

			// display the editable form of the text
			attributeView = ((EditText) rootView.findViewById(R.id.comment_edit));
			iconMenuView.setVisibility(View.GONE);
			rootView.findViewById(R.id.separator_label_cb).setVisibility(
					View.GONE);

			// give focus to the comment box
			if (!isCreation && fragment.getActivity().getCurrentFocus() == null) {
				// Focus is taken only for an existing entity and only when nothing else has focus,
				// so it does not move focus away from another field.
				attributeView.requestFocus();
			}

		} else if (viewMode == ViewHandlerUtils.DisplayType.MINIATURE_EDITABLE) {

			// display the miniature of the text (edit possible)
			attributeView = ((TextView) rootView.findViewById(R.id.comment));

			iconMenuView.setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.separator_label_cb).setVisibility(
					View.VISIBLE);

			// open second level screen in edit mode on click
			// observer for the menu icon
			iconMenuView.setFocusable(true);
			
			// The menu icon opens this block alone on a second screen in edit mode.
			iconMenuView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					v.requestFocusFromTouch();

					// get entity Type
					final String entityType = fragment.getArguments().getString(
							"extraEntityType");

					// Creation state is read from the fragment arguments at click time.
					final boolean isCreation = fragment.getArguments().getBoolean(
							"extraEntityCreate");

					final Intent intent = new Intent(activity,
							SimpleDetailActivity.class);

					intent.putExtra(
							"extraBlockOrder",
							customDetail.ordering);

					// pass isNew
					intent.putExtra(
							"extraEntityCreate",
							isCreation);

					// pass entity id to parent activity
					intent.putExtra(
							"extraEntityId",
							entity.id);

					// add entity type as extra argument
					intent.putExtra(
							"extraEntityType",
							entityType);

					// pass mode (edition/visu)
					intent.putExtra(
							"extraIsSynthesis",
							false);
					
					// pass edit mode
							intent.putExtra(
									"extraIsEdit",
									true);

					// display a single element
					intent.putExtra(
							"extraSingleElement",
							true);

					// start second level screen
					activity.startActivity(intent);
				}
			});

		} else if (viewMode == ViewHandlerUtils.DisplayType.MINIATURE_NON_EDITABLE) {

			// hide separator and menu
			iconMenuView.setVisibility(View.GONE);
			rootView.findViewById(R.id.separator_label_cb).setVisibility(
					View.GONE);
			
			// display the non editable miniature form of the text
			attributeView = (TextView) rootView
					.findViewById(R.id.comment);

		} else {

			// display the non editable full view screen of the text (not cut,
			// not link)
			iconMenuView.setVisibility(View.GONE);
			// This branch covers full-screen display and any other type a signature block may
			// return, such as HIDE.
			rootView.findViewById(R.id.separator_label_cb).setVisibility(
					View.GONE);

			attributeView = (TextView) rootView
					.findViewById(R.id.comment_not_cut);
			
			// check hide view mode
			if ( viewMode == ViewHandlerUtils.DisplayType.HIDE ) {
				// attributeView is still bound and filled below, even when the whole block is
				// hidden.
				rootView.setVisibility(View.GONE);
			}
		}

		attributeView.setVisibility(View.VISIBLE);

		// open second level screen with a detail not cut on click
		// observer for the comment field
		if (viewMode != ViewHandlerUtils.DisplayType.FULL_SCREEN_VISU && viewMode != ViewHandlerUtils.DisplayType.EDIT ) {
			
			// set the parent of attributeView focusable
			final View parent = ((View)attributeView.getParent());
			// Every mode except edit and full screen opens the full, uncut text read-only in a
			// single-element synthesis screen.
			parent.setFocusable(true);			
			
			attributeView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					((View)v.getParent()).requestFocusFromTouch();

					// get entity Type
					final String entityType = fragment.getArguments().getString(
							"extraEntityType");

					final boolean isCreation = fragment.getArguments().getBoolean(
							"extraEntityCreate");

					final Intent intent = new Intent(activity,
							SimpleDetailActivity.class);

					// pass block order
					intent.putExtra(
							"extraBlockOrder",
							customDetail.ordering);

					// pass isNew
					intent.putExtra(
							"extraEntityCreate",
							isCreation);

					// pass entity id to parent activity
					intent.putExtra(
							"extraEntityId",
							entity.id);

					// add entity type as extra argument
					intent.putExtra(
							"extraEntityType",
							entityType);

					// pass mode (edition/visu)
					intent.putExtra(
							"extraIsSynthesis",
							true);

					// pass edit mode
					intent.putExtra(
							"extraIsEdit",
							false);

					// display a single element
					intent.putExtra(
							"extraSingleElement",
							true);

					// start second level screen
					activity.startActivity(intent);
				}
			});
			
		}

		// set the attribute value
		String value = (String) customDetail.getField().get(entity);

		// check not null
		if (null == value) {
			// A null attribute shows as empty text. getValue then returns "", and an editable save
			// writes "" back.
			value = "";
		}

		// update the text
		attributeView.setText(value);
	}

	@Override
	public Object getValue() {
		// This returns the text of whichever view the last update bound, including read-only
		// views.
		return attributeView.getText().toString();
	}

	@Override
	public void setValue(Object value) {
		// Not used
	}

	@Override
	public void updateEntityFromView(CARLDTO entity) {

		// If editable action
		if (editable) {

			// Update entity with value from view
			customDetail.getField().set(entity, getValue());
		}		
	}

	@Override
	public boolean requestFocus() {
		// Returns false until a view has been bound.
		return (attributeView != null) ? attributeView.requestFocus() : false;

	}

	@Override
	public String validateView() {
		String errorMessage = null;
		// Whitespace-only text counts as missing for a mandatory field.
		if (editable && mandatory
				&& (getValue() == null || ((String) getValue()).trim().length() == 0)) {
			errorMessage = Prefs.label(R.string.attribut_mandatory);
		}
		return errorMessage;
	}
	
	@Override
	public String getContextValue(CARLDTO entity) {
		// Empty text gives a null context value rather than "".
		return (attributeView != null) && (attributeView.getText() != null)
				&& (attributeView.getText().length() != 0) ? attributeView
				.getText().toString() : null;
	}

}
