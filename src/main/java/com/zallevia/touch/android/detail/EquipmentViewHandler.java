/*
 * Binds an equipment reference held in a DTO field to a detail row. In the edit layout the row is
 * a button showing the equipment code, and clicking it opens a search. In the read-only layout it
 * is a text showing the description, plus an icon that opens a context menu. getEquipment resolves
 * the equipment lazily from the associated id field and stores it back into the DTO, so later
 * reads skip the database. createView must run before the update, value and focus methods, because
 * it assigns the widgets they cast and use. updateEntityFromView finds or creates the equipment
 * from the typed code and writes both the object and its id into the DTO.
 */
package com.zallevia.touch.android.detail;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.activity.HistoTaskEquipmentActivity;
import com.zallevia.touch.android.activity.SearchResultListActivity;
import com.zallevia.touch.android.dao.EquipmentDAO;
import com.zallevia.touch.android.service.SyncService;
import com.zallevia.touch.android.utils.EntityFieldUtils;
import com.zallevia.touch.android.utils.IListDialogListener;
import com.zallevia.touch.android.utils.ListDialogFragment;
import com.zallevia.touch.android.utils.PopupUtils;
import com.zallevia.touch.android.utils.TextUtils;
import com.zallevia.touch.android.utils.ViewHandlerUtils;
import com.zallevia.touch.domain.CustomDetail;
import com.zallevia.touch.domain.EntityField;
import com.zallevia.touch.domain.Equipment;
import com.zallevia.touch.dto.CARLDTO;
import com.zallevia.touch.dto.DTOField;
import com.zallevia.touch.dto.EquipmentDTO;
import com.zallevia.touch.dto.SearchType;

import java.util.HashMap;
import java.util.List;

public class EquipmentViewHandler extends ViewHandler {

	/**
	 * Holds a Button in the edit layout and a TextView otherwise; every cast in this class picks
	 * the type with the same editLayout && editable test that chose the layout.
	 */
	public View attributeView;
	/**
	 * Assigned only when the read-only layout is inflated; updateVisuView uses it only on that
	 * path.
	 */
	public View contextMenuIconView;
	public TextView labelView;


	public EquipmentViewHandler(CustomDetail customDetail) {
		super(customDetail);
	}

	@Override
	public View createView(final CARLDTO dto) {

		View view = null;
		if ((editLayout) && (editable)) {
			view = inflater.inflate(R.layout.entity_detail_button_item, null);
			attributeView = view.findViewById(R.id.entity_item_button);
		} else {
			view = inflater.inflate(R.layout.entity_detail_text_item, null);
			attributeView = view.findViewById(R.id.entity_item_text_view);
			contextMenuIconView = view.findViewById(R.id.open_item_menu);

		}
		// This local flag only sets the label marker. validateView reads the inherited mandatory
		// field instead.
		boolean mandatory = customDetail.isMandatory(dto);
		labelView = (TextView) view.findViewById(R.id.entity_item_label_view);
		String label = ViewHandlerUtils.formatLabel(customDetail.description,
				mandatory);
		labelView.setText(label);

		return view;
	}

	@Override
	public void updateViewFromEntity(final CARLDTO entity) {
		super.updateViewFromEntity(entity);
		// May query the database and write the loaded equipment into the DTO as a side effect.
		final EquipmentDTO eqpt = getEquipment(entity);

		if ((editLayout) && (editable)) {
			updateEditView(entity, eqpt);
		} else {
			updateVisuView(entity, eqpt);
		}
	}

	/**
	 * Returns the field value if it is set. Otherwise it loads the equipment by the id held in the
	 * associated field and caches it in the DTO. It returns null when there is no associated field
	 * or no match.
	 */
	protected EquipmentDTO getEquipment(CARLDTO dto) {
		DTOField field = customDetail.getField();
		Equipment eqpt = (Equipment) field.get(dto);
		if (eqpt == null) {
			EntityField association = EntityFieldUtils.associatedIdField(field);
			if (association != null) {
				eqpt = EquipmentDAO.getEquipment(activity.dbReadable,(String) association.get(dto));
				// A null result is stored too, so the next call queries again.
				field.set(dto, eqpt);
			}
		}
		return eqpt;
	}

	/** Mise a jour de la vue (en mode edition) **/
	protected void updateEditView(final CARLDTO entity, final EquipmentDTO eqpt) {
		// Shows the trimmed code, or an empty text when no equipment is set. The click listener is
		// rebuilt on every update, so it uses the current field.
		if (eqpt != null) {
			((Button) attributeView).setText(TextUtils.trim(eqpt.code));
		} else {
			((Button) attributeView).setText("");
		}
		((View) attributeView.getParent()).setFocusable(true);
		((Button) attributeView).setOnClickListener(fragment
				.newSearchClickListener(getSearchType(), customDetail.getField(),false));
	}

	/** Mise a jour de la vue (en mode visualisation) **/
	protected void updateVisuView(final CARLDTO entity, final EquipmentDTO eqpt) {
		((TextView) attributeView).setText(ViewHandlerUtils.showDescEqpt(eqpt));
		// The menu is offered only for an equipment that has a type name; otherwise the icon is
		// hidden.
		if ((eqpt != null) && (eqpt.typeName != null)) {
			// Ajout du menu contextuel
			contextMenuIconView.setVisibility(View.VISIBLE);
			contextMenuIconView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Captures the equipment and DTO of this update; a later update installs a
					// fresh listener.
					displayEquipmentMenu(eqpt, entity);
				}
				

			});
		} else { // Efface le menu contextuel
			contextMenuIconView.setVisibility(View.GONE);
		}
	}

	@Override
	public Object getValue() {
		String value;
		// The result is the code in the edit layout but the description text in the read-only
		// layout.
		if ((editLayout) && (editable)) {
			value = ((Button) attributeView).getText().toString();
		} else {
			value = ((TextView) attributeView).getText().toString();
		}
		return value;
	}

	@Override
	public String getContextValue(CARLDTO dto) {
		EquipmentDTO eqpt = getEquipment(dto);
		return (eqpt != null) ? eqpt.code : null;
	}

	/**
	 * Builds the menu from the fragment's location labels for the equipment's coordinates, appends
	 * the task-history entry, and dispatches on the resource id of the chosen label.
	 */
	protected void displayEquipmentMenu(final EquipmentDTO eqpt,
			final CARLDTO dto) {

		// menu contextuel
		List<ListDialogFragment.LabelRef> eqptMenu = fragment.getLocationLabels(eqpt.latitude,
				eqpt.longitude, customDetail.getField());
		eqptMenu.add(new ListDialogFragment.LabelRef(activity, R.string.tasks_historic));
		
		PopupUtils.displayPopupWithList(fragment.getFragmentManager(),
				eqptMenu, new IListDialogListener() {

					@Override
					public void onListItemSelected(View caller, String item,
							int index, int ref, String value) {
						// Branches on the string resource id carried by each label, so only
						// entries with these ids act; any other ref does nothing.
						switch (ref) {
						case R.string.label_localization:
							ViewHandlerUtils.takeEquipmentLocation(activity, dto,
									eqpt, activity.dbWritable);
							break;
						case R.string.label_location:
							ViewHandlerUtils.showLocation(eqpt.latitude, eqpt.longitude, activity);
							break;
						case R.string.tasks_historic:
							Intent searchIntent;
							// When connected, it opens the search screen for HISTO_TASK with the
							// code and type as context. Offline, it opens the local history screen
							// filtered to completed tasks.
							if (SyncService.getConnectionStatus() == SyncService.STATUS_CONNECTED) {
								HashMap<String, String> searchContext = new HashMap<String, String>();
								searchContext.put("code", getEquipment(dto).code);
								searchContext.put("typeName",getEquipment(dto).typeName);
								searchIntent = new Intent(activity,SearchResultListActivity.class);
								searchIntent.putExtra("searchType",SearchType.HISTO_TASK.value);
								searchIntent.putExtra("searchKeyword", "");
								searchIntent.putExtra("searchContext",searchContext);
								searchIntent.putExtra("searchAttributeName",(String) null);
								searchIntent.putExtra("manualCodeInput",false);
								activity.startActivityForResult(searchIntent, 1);
							} else {
								searchIntent = new Intent(activity, HistoTaskEquipmentActivity.class)
										.putExtra("eqptCode",getEquipment(dto).code)
										.putExtra("eqptType",getEquipment(dto).typeName)
										.putExtra("states","completed");
								activity.startActivity(searchIntent);
							}
							break;
						}
					}
				});

	}

	@Override
	public String validateView() {
		String errorMsg = null;
		// Blank text fails the mandatory check, e.g. "  " trims to length 0 and returns the
		// mandatory message.
		if ((editable) && (mandatory)
				&& ((getValue() == null) || (((String) getValue()).trim()
						.length() == 0))) {
			errorMsg = Prefs.label(R.string.attribut_mandatory);
		}

		return errorMsg;
	}

	@Override
	public void updateEntityFromView(final CARLDTO dto) {
		// Only the editable button holds a code that can be parsed back; the read-only text can be
		// the description.
		if (!((editLayout) && (editable))) {
			// The read-only text can be the description: the DTO keeps its entity.
			return;
		}
		String value = (String) getValue();
		DTOField field = customDetail.getField();
		// A non-empty code is looked up after formatCode, within the field's sub-type. If nothing
		// matches, a new equipment with that code and type is inserted first, so the DTO always
		// points at a stored row before its id is copied.
		if ((value != null) && (value.length() > 0)) {
			Equipment eqpt = EquipmentDAO.getEquipmentByCode(activity.dbReadable,ViewHandlerUtils.formatCode(value), field.getSubTypeName());
			if (eqpt == null) {
				eqpt = new Equipment();
				eqpt.code = ViewHandlerUtils.formatCode(value);
				eqpt.typeName = field.getSubTypeName();
				EquipmentDAO.insertOrReplaceEquipment(activity.dbWritable,eqpt);
			}
			field.set(dto, eqpt);
			EntityField association = EntityFieldUtils.associatedIdField(field);
			if (association != null) {
				association.set(dto, eqpt.idTouch);
			}
		} else {
			// An empty button clears both the object and its associated id.
			field.set(dto, null);
			EntityField association = EntityFieldUtils.associatedIdField(field);
			if (association != null) {
				association.set(dto, null);
			}
		}
	}

	@Override
	public void setValue(Object value) {
		// value.toString() throws NullPointerException when value is null.
		if ((editLayout) && (editable)) {
			((Button) attributeView).setText(value.toString());
		} else {
			((TextView) attributeView).setText(value.toString());
		}
	}

	protected SearchType getSearchType() {
		// The search type comes from the field's sub-type name.
		return SearchType.getSearchType(customDetail.getField()
				.getSubTypeName());
	}

	@Override
	public boolean requestFocus() {
		// Returns false when createView has not run yet.
		return (attributeView != null) ? attributeView.requestFocus() : false;
	}
}
