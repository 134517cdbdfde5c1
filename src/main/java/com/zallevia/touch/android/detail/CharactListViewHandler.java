/*
 * Shows the characteristics attached to the fragment's entity as a list of child views, and opens
 * a picker screen to add more. updateViewFromEntity wires the add button and then rebuilds the
 * list. updateListCharacts reads the entity's characteristics from the readable database, builds
 * one CharactViewHandler per row and appends each row's view. validateView and
 * updateViewWithConflict walk the same child views and reach each row's handler through the view
 * tag. As the listener passed to every row handler, this class rebuilds the list from the database
 * in onCharactDeleted.
 */
package com.zallevia.touch.android.detail;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.activity.CharactsListActivity;
import com.zallevia.touch.android.charact.CharactViewHandler;
import com.zallevia.touch.android.dao.EntityCharactDAO;
import com.zallevia.touch.android.utils.CharactViewHandlerUtils;
import com.zallevia.touch.android.utils.database.DataBaseHelper;
import com.zallevia.touch.domain.Conflict;
import com.zallevia.touch.domain.CustomDetail;
import com.zallevia.touch.domain.EntityCharact;
import com.zallevia.touch.dto.CARLDTO;

import java.util.ArrayList;
import java.util.List;

public class CharactListViewHandler extends ListViewHandler implements CharactViewHandler.CharactViewHandlerListener {

	public CharactListViewHandler(CustomDetail pCustomDetail) {
		super(pCustomDetail);
	}

	@Override
	public View createView(CARLDTO dto) {
		View convertView = super.createView(dto);
		addButton.setText(Prefs.label(R.string.add_charact));
		return convertView;
	}

	/**
	 * Clears the container and refills it from the database, so the list reflects rows deleted or
	 * added since the last refresh. A null or empty query result leaves the list blank. Each row
	 * handler receives this object as its listener, along with the current editable flag.
	 */
	private void updateListCharacts() {
		attributeView.removeAllViews();
		// sélectionner les caractéristiques et les afficher dans un attributeView
		SQLiteDatabase dbReadable = DataBaseHelper.getReadableDatabase(fragment.getActivity());
		List<EntityCharact> listCharact = EntityCharactDAO.getEntityCharacts(dbReadable, fragment.entityId, fragment.entityType);
		if (listCharact != null && !listCharact.isEmpty()) {
			List<CharactViewHandler> listViewHandler = CharactViewHandlerUtils.createListCharactViewHandler(this, listCharact, editable);
			// afficher 
			for (CharactViewHandler viewHandler : listViewHandler) {
				attributeView.addView(viewHandler.createView(fragment));
				// The row is filled only after its view has been created and attached.
				viewHandler.updateView();
			}
		}
	}

	@Override
	public void updateViewFromEntity(final CARLDTO dto) {
		super.updateViewFromEntity(dto);
		// The click listener is set only when the base class built an add button; the list is
		// refreshed either way.
		if (addButton != null) {
			// on retourne sur le layout parent (view)
			View parent = (View) addButton.getParent();
			parent.setFocusable(true);
			addButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((View) v.getParent()).requestFocusFromTouch();
					SQLiteDatabase dbReadable = DataBaseHelper.getReadableDatabase(fragment.getActivity());
					// filtrer les caractéristiques déjà ajoutées
					List<EntityCharact> listCharact = EntityCharactDAO.getEntityCharacts(dbReadable, fragment.entityId, fragment.entityType);
					// The ids of characteristics already on the entity go to the picker so that it
					// can filter them out. A null query result sends an empty list.
					ArrayList<String> alreadyAddedCharactIds = new ArrayList<String>();
					if (listCharact != null) {
						for (EntityCharact ec : listCharact) {
							alreadyAddedCharactIds.add(ec.charactId);
						}
					}
					// on passe l'Id, version et le type de l'entité
					Intent addCharactIntent = new Intent(fragment.getActivity(), CharactsListActivity.class)
						.putExtra("entityId", dto.id)
						.putExtra("entityVersion", dto.version)
						.putExtra("entityType", customDetail.entityType.value)
						.putExtra("editEntity", fragment.isEditLayout())
						.putStringArrayListExtra("alreadyAddedCharacts", alreadyAddedCharactIds); 
					// Request code 123 is started from the fragment, so the result comes back to
					// the fragment.
					fragment.startActivityForResult(addCharactIntent, 123);
				}
			});
		}
		updateListCharacts();
	}

	@Override
	public String validateView() {
		// Returns the first row error found and stops there. Null means that every row passed or
		// that the list is empty. Each child's tag is cast to CharactViewHandler without a null
		// check.
		String error = null;
		// valider chaque caractéristique
		for (int i = 0; i < attributeView.getChildCount(); i++) {
			View view = attributeView.getChildAt(i);
			CharactViewHandler charactViewHandler = (CharactViewHandler)view.getTag();
			error = charactViewHandler.validateView();
			if (error != null) {
				break;
			}
		}
		return error;
	}

	@Override
	public void updateViewWithConflict(Conflict conflict) {
		for (int i = 0; i < attributeView.getChildCount(); i++) {
			View view = attributeView.getChildAt(i);
			CharactViewHandler charactViewHandler = (CharactViewHandler)view.getTag();
			// Only the row whose characteristic id equals the conflict's attributeId is marked,
			// and at most one row is updated. Rows with no handler or no characteristic are
			// skipped.
			if (charactViewHandler != null && charactViewHandler.entityCharact != null 
					&& charactViewHandler.entityCharact.id.equals(conflict.attributeId)) {
				charactViewHandler.updateViewWithConflict(conflict);
				break;
			}
		}
	}

	@Override
	public void onCharactDeleted() {
		updateListCharacts();
	}

	@Override
	public boolean requestFocus() {
		// Returns false when no list container was built.
		return attributeView != null ? attributeView.requestFocus() : false;
	}

}
