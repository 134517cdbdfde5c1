/*
 * Shows and edits one actor reference on an entity detail screen. createView inflates either a
 * button (edit layout on an editable field) or a text row with a menu icon, and sets the label
 * with the mandatory flag. updateViewFromEntity reads the actor from the field, falls back to a
 * database lookup through the associated id field, and caches the result back on the entity;
 * getContextValue repeats that lookup. In edit mode the button shows the actor code and opens an
 * actor search, and updateEntityFromView turns the button text back into an actor and its id. In
 * read mode, an icon offers call, SMS or email when the actor has a phone number or email.
 */
package com.zallevia.touch.android.detail;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.dao.ActorDAO;
import com.zallevia.touch.android.utils.EntityFieldUtils;
import com.zallevia.touch.android.utils.IListDialogListener;
import com.zallevia.touch.android.utils.Intents;
import com.zallevia.touch.android.utils.ListDialogFragment;
import com.zallevia.touch.android.utils.PopupUtils;
import com.zallevia.touch.android.utils.TextUtils;
import com.zallevia.touch.android.utils.ViewHandlerUtils;
import com.zallevia.touch.domain.Actor;
import com.zallevia.touch.domain.CustomDetail;
import com.zallevia.touch.domain.EntityField;
import com.zallevia.touch.dto.ActorDTO;
import com.zallevia.touch.dto.CARLDTO;
import com.zallevia.touch.dto.DTOField;
import com.zallevia.touch.dto.SearchType;

import java.util.ArrayList;
import java.util.List;

public class ActorViewHandler extends ViewHandler {
	public TextView labelView;
	/**
	 * Holds a Button in edit mode and a TextView otherwise; contextMenuIconView is only assigned
	 * in read mode, so only updateVisuView may touch it.
	 */
	public View attributeView;
	public View contextMenuIconView;

	public ActorViewHandler(CustomDetail customDetail) {
		super(customDetail);
	}

	@Override
	public View createView(CARLDTO entity) {
		View view;
		// The same editLayout && editable test is repeated in updateViewFromEntity, getValue and
		// setValue, so the casts there always match the widget inflated here.
		if (editLayout && editable) {
			view = inflater.inflate(R.layout.entity_detail_button_item, null);
			attributeView = view.findViewById(R.id.entity_item_button);
		}
		else {
			view = inflater.inflate(R.layout.entity_detail_text_item, null);
			attributeView = view.findViewById(R.id.entity_item_text_view);
			contextMenuIconView = view.findViewById(R.id.open_item_menu);
		}

		//Create label
		boolean mandatory = customDetail.isMandatory(entity);
		labelView = (TextView) view.findViewById(R.id.entity_item_label_view);
		String label = ViewHandlerUtils.formatLabel(customDetail.description, mandatory);
		labelView.setText(label);
		return view;
	}

	public void updateViewFromEntity(CARLDTO entity) {
		super.updateViewFromEntity(entity);
		DTOField entityField = customDetail.getField();
		//fetch actor
		Actor actor = (Actor) entityField.get(entity);

		//Fetch actor by id
		if (actor == null) {
			// When the object field is empty but the entity carries the actor's id, the actor is
			// loaded from the readable database and stored on the entity, so getContextValue and
			// later refreshes reuse it; with no associated id field the actor stays null and the
			// view is cleared.
			EntityField associatedField = EntityFieldUtils.associatedIdField(entityField);
			if (associatedField != null) {
				actor = ActorDAO.getActorById(activity.dbReadable, (String) associatedField.get(entity));
				entityField.set(entity, actor);
			}
		}

		//update view according to actor
		if (editLayout && editable) {
			updateEditView(actor);
		}
		else {
			updateVisuView(actor);
		}
	}

	private void updateEditView(Actor actor) {
		// A null actor leaves the button empty, so getValue returns an empty string and
		// updateEntityFromView clears the reference.
		if (actor != null) {
			((Button) attributeView).setText(TextUtils.trim(actor.code));
		}
		else {
			((Button) attributeView).setText("");
		}
		((View) attributeView.getParent()).setFocusable(true);
		attributeView.setOnClickListener(fragment.newSearchClickListener(SearchType.ACTOR, customDetail.getField(), false));
	}

	private void updateVisuView(final Actor actor) {
		((TextView) attributeView).setText(ViewHandlerUtils.showDescActor(actor));
		// The icon is shown only when there is at least one contact channel; otherwise it is
		// hidden so an empty menu can never open.
		if (actor != null && (actor.phoneNumber != null || actor.email != null)) {
			contextMenuIconView.setVisibility(View.VISIBLE);
			contextMenuIconView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					displayActorMenu(actor, activity);
				}
			});
		}
		else {
			contextMenuIconView.setVisibility(View.GONE);
		}
	}

	private void displayActorMenu(final ActorDTO actor, final Activity activity) {
		if (actor != null && (actor.phoneNumber != null || actor.email != null)) {
			List<ListDialogFragment.LabelRef> actorLabels = getActionActorLabels(actor, activity);
			PopupUtils.displayPopupWithList(this.fragment.getFragmentManager(), actorLabels, new IListDialogListener() {
				public void onListItemSelected(View parentListItem, String value, int position, int reference, String id) {
					// reference is the string resource id given to each LabelRef in
					// getActionActorLabels, so the cases match those ids; any other value does
					// nothing.
					switch (reference) {
						case R.string.label_call:
							activity.startActivity(Intents.call(actor.phoneNumber));
							break;

						case R.string.label_send_email:
							activity.startActivity(Intents.mailTo(actor.email));
							break;

						case R.string.label_sms:
							activity.startActivity(Intents.sms(actor.phoneNumber, null));
							break;
					}
				}
			});
		}
	}

	private List<ListDialogFragment.LabelRef> getActionActorLabels(final ActorDTO actor, final Context context) {
		List<ListDialogFragment.LabelRef> actionActorLabels = new ArrayList<ListDialogFragment.LabelRef>();
		// Phone only gives SMS and call; email only gives send email; both give all three. Callers
		// reach this only when at least one of the two is set.
		if (actor.email == null && actor.phoneNumber != null) {
			actionActorLabels.add(new ListDialogFragment.LabelRef(context, R.string.label_sms));
			actionActorLabels.add(new ListDialogFragment.LabelRef(context, R.string.label_call));
		}
		else if (actor.email != null && actor.phoneNumber == null) {
			actionActorLabels.add(new ListDialogFragment.LabelRef(context, R.string.label_send_email));
		}
		else {
			actionActorLabels.add(new ListDialogFragment.LabelRef(context, R.string.label_send_email));
			actionActorLabels.add(new ListDialogFragment.LabelRef(context, R.string.label_sms));
			actionActorLabels.add(new ListDialogFragment.LabelRef(context, R.string.label_call));
		}
		return actionActorLabels;
	}

	/**
	 * Returns the widget text, not an Actor; in edit mode that text is the actor code.
	 */
	public Object getValue() {
		String value;
		if (editLayout && editable) {
			value = ((Button) attributeView).getText().toString();
		}
		else {
			value = ((TextView) attributeView).getText().toString();
		}
		return value;
	}

	public String getContextValue(CARLDTO entity) {
		DTOField entityField = customDetail.getField();
		Actor actor = (Actor) entityField.get(entity);
		//Fetch actor by id
		if (actor == null) {
			EntityField associatedField = EntityFieldUtils.associatedIdField(entityField);
			if (associatedField != null) {
				actor = ActorDAO.getActorById(activity.dbReadable, (String) associatedField.get(entity));
				entityField.set(entity, actor);
			}
		}
		return actor != null ? actor.code : null;
	}

	public String validateView() {
		String errorMessage = null;
		if (editable) {
			// A code that is blank or only whitespace fails the mandatory check.
			if (mandatory && (getValue() == null || ((String) getValue()).trim().length() == 0)) {
				errorMessage = Prefs.label(R.string.attribut_mandatory);
			}
		}
		return errorMessage;
	}

	public void updateEntityFromView(CARLDTO entity) {
		if (editable) {
			DTOField dtoField = customDetail.getField();
			String codeActor = (String) getValue();
			// If the field is not empty
			if (codeActor != null && codeActor.length() > 0) {
				// The typed code is resolved through findOrcreateActor on the writable database;
				// the returned actor goes into the object field and its idTouch into the id field.
				Actor actor = ActorDAO.findOrcreateActor(activity.dbWritable, codeActor);
				dtoField.set(entity, actor);
				EntityField entityField = EntityFieldUtils.associatedIdField(dtoField);
				if (entityField != null) {
					entityField.set(entity, actor.idTouch);
				}
			}
			else {
				// Both fields are cleared, because a leftover id would make updateViewFromEntity
				// reload the old actor.
				dtoField.set(entity, null);
				EntityField entityField = EntityFieldUtils.associatedIdField(dtoField);
				if (entityField != null) {
					entityField.set(entity, null);
				}
			}
		}
	}

	/**
	 * value.toString() throws on null.
	 */
	public void setValue(Object value) {
		if (editLayout && editable) {
			((Button) attributeView).setText(value.toString());
		}
		else {
			((TextView) attributeView).setText(value.toString());
		}
	}

	@Override
	public boolean requestFocus() {
		// Returns false until createView has set attributeView.
		return (attributeView != null) ? attributeView.requestFocus() : false;
	}

}
