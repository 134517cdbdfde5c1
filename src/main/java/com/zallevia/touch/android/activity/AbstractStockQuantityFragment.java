/*
 * Builds the shared screen for a single stock movement inside a stock wizard activity, with
 * subclasses supplying the layout and the form-specific parts. On attach it copies the wizard's
 * state: item, batch, warehouse and location, actor, comment, movement type and, when an existing
 * movement is being edited, its conflicts. onCreateView then inflates the subclass layout and
 * fills the item, location, action-button, form and conflict parts in a fixed order. The save
 * button runs the subclass validate() and hands a StockInfo snapshot to the wizard. Comment and
 * actor pickers come back through onActivityResult, which writes the new value back into the
 * wizard.
 */
package com.zallevia.touch.android.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.TouchApplication;
import com.zallevia.touch.android.dao.BatchDAO;
import com.zallevia.touch.android.dao.ConflictDAO;
import com.zallevia.touch.android.dao.ItemDAO;
import com.zallevia.touch.android.dao.MaterialDAO;
import com.zallevia.touch.android.dao.MovementTypeDAO;
import com.zallevia.touch.android.utils.KeyboardUtils;
import com.zallevia.touch.android.utils.LabelUtils;
import com.zallevia.touch.android.utils.StockUtils;
import com.zallevia.touch.android.utils.database.DataBaseHelper;
import com.zallevia.touch.domain.Batch;
import com.zallevia.touch.domain.Conflict;
import com.zallevia.touch.domain.Item;
import com.zallevia.touch.domain.Material;
import com.zallevia.touch.domain.MovementType;
import com.zallevia.touch.domain.MovementTypeCategory;
import com.zallevia.touch.dto.EntityType;
import com.zallevia.touch.dto.FieldType;
import com.zallevia.touch.dto.SearchType;
import com.zallevia.touch.dto.StockMovementDTOField;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public abstract class AbstractStockQuantityFragment extends Fragment {
	/**
	 * Writable database handle used by the item, batch, material and movement-type lookups below.
	 */
	protected final SQLiteDatabase db;
	protected AbstractWizardStockActivity wizard;

	protected Item item;
	protected Batch batch;
	protected String selectedLocationCode;
	protected String selectedLocationDesc;
	protected String selectedWarehouseCode;
	protected String selectedWarehouseDesc;
	/**
	 * Stock quantity taken from the wizard when the fragment attaches.
	 */
	protected Double stockQuantityInDB;

	protected Spinner mvtSpinner;
	protected EditText movement_quantity;
	protected EditText location_quantity;
	protected String actorCode;

	protected String taskCode;

	/**
	 * Starts as an empty list rather than null, so hasConflict() is false until setConflicts is
	 * called.
	 */
	private List<Conflict> conflicts = Collections.emptyList();

	protected MovementType movementType;
	protected MovementTypeCategory movementTypeCategory;

	protected AbstractEntityDetailFragment.SearchClickListener actorListener;

	protected String comment;
	protected TextView commentView;

	protected int stockLayout;

	/**
	 * Request codes for CommentActivity: 1 opens the comment read-only and 2 opens it for editing.
	 */
	protected static final int RESULT_VIEW_COMMENT = 1;
	protected static final int RESULT_EDIT_COMMENT = 2;

	public AbstractStockQuantityFragment() {

		// init() runs before db is assigned, so a subclass's init sees db as null. onCreateView
		// inflates stockLayout, which this class never assigns, so a subclass must set it before
		// the view is created.
		init();
		db = DataBaseHelper.getWritableDatabase(getActivity());
	}

	@Override
	public void onAttach(Activity activity) {
		// The cast requires the host to be an AbstractWizardStockActivity; any other host throws
		// ClassCastException here.
		wizard = (AbstractWizardStockActivity) getActivity();
		super.onAttach(activity);
		if (wizard == null)
			throw new IllegalStateException("Erreur technique, ce cas ne devrait pas arriver");

		// Initialisation à partir du wizard
		String itemCode = wizard.getItemCode();
		if (itemCode != null) {
			item = ItemDAO.getItemByCode(db, itemCode);
		}
		// If there was no item code, or no stored item matched it, a placeholder is built: not
		// batch-managed, not registered, keeping the wizard's code (possibly null).
		if (item == null) {
			item = new Item();
			item.batch = false;
			item.registered = false;
			item.code = wizard.getItemCode();
		}
		String idBatch = wizard.getIdBatch();
		// The batch is re-read from the database by id each time the fragment attaches; with no id
		// it is reset to null.
		if (idBatch != null) {
			batch = BatchDAO.getBatch(db, idBatch);
		} else {
			batch = null;
		}
		stockQuantityInDB = wizard.getStockQuantityInDB();

		selectedWarehouseCode = wizard.getSelectedWarehouseCode();
		selectedWarehouseDesc = wizard.getSelectedWarehouseDesc();
		selectedLocationCode = wizard.getSelectedLocationCode();
		selectedLocationDesc = wizard.getSelectedLocationDesc();
		taskCode = wizard.getCodeTask();
		actorCode = wizard.getActorCode();
		comment = wizard.getComment();
		movementType = wizard.getMovementType();

		if (!(this instanceof StockLocationChangeSyntheseFragment)) {
			// En formulaire de changement d'emplacement, le remplissage de la
			// liste des conflits se fait dans
			// StockLocationChangeSyntheseFragment
			if (wizard.modifiedStockMovementIdTouch != null) {
				// On vient modifier un mouvement existant
				SQLiteDatabase dbReadable = DataBaseHelper.getReadableDatabase(getActivity());
				setConflicts(ConflictDAO.findEntityConflicts(dbReadable,
						wizard.modifiedStockMovementIdTouch, EntityType.STOCKMOVEMENT));
			}
		}
	}

	private String getItemDescription(Item item) {
		// Example: description "Screw" and code "123" give "Screw (123)"; with no description the
		// bare code is returned.
		return item.description != null ? item.description + " (" + item.code + ")" : item.code;
	}

	private String getLocationDescription(String warehouseCode, String warehouseDesc,
			String locCode, String locDesc) {
		// Each of the four parts is appended only when present, and empty location strings are
		// skipped. Example: "Main", "W1", "Shelf", "A3" give "Main (W1) - Shelf (A3)"; with no
		// warehouse description the result starts with " (W1)".
		StringBuilder sb = new StringBuilder();
		if (warehouseDesc != null) {
			sb.append(warehouseDesc);
		}

		if (warehouseCode != null) {
			sb.append(" (").append(warehouseCode).append(")");
		}
		if (locDesc != null && !locDesc.isEmpty()) {
			sb.append(" - ").append(locDesc);
		}
		if (locCode != null && !locCode.isEmpty()) {
			sb.append(" (").append(locCode).append(")");
		}
		return sb.toString();
	}

	protected String getLotDescription(Batch batch) {
		// Returns null when there is no batch, whereas the expiry description below returns an
		// empty string.
		return batch == null ? null : batch.batchNum;
	}

	protected String getPeremptionDateDescription(Batch batch) {
		// peremption is read as epoch milliseconds and shown as day/month/year; a missing batch or
		// date gives "".
		return batch != null && batch.peremption != null ? new SimpleDateFormat("dd/MM/yyyy")
				.format(new Date(batch.peremption)) : "";
	}

	protected String getMaterialCode(Batch batch) {
		String s = null;
		if (batch != null) {
			// A material code stored on the batch wins; otherwise the material is looked up by the
			// batch's material id. The result is null when neither yields a code.
			if (batch.materialCode != null) {
				s = batch.materialCode;
			} else {
				Material material = MaterialDAO.getMaterialByIdTouch(db, batch.materialId);
				if (material != null) {
					s = material.code;
				}
			}
		}

		return s;
	}

	protected String getQuantityDiff(Double qty1, Double qty2) {
		// Subtracts qty2 from qty1, clamps the result at zero and formats it with the wizard's
		// decimal setting. Example: 5 and 8 give max(0, -3) = 0. A null qty2 formats qty1 alone,
		// and a null qty1 returns the literal "0".
		return qty1 != null ? (qty2 != null ? StockUtils.getQuantity(
				Math.max(0, qty1 - qty2),
				wizard.decimal) : StockUtils.getQuantity(qty1, wizard.decimal)) : "0";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(stockLayout, container, false);

		// The view parts must be filled before focus is requested, because getFocusedView normally
		// refers to a widget that the fill methods look up.
		fillViewOnCreate(view);

		// Affectation du focus
		if (getFocusedView() != null) {
			getFocusedView().requestFocus();
		}

		return view;
	}

	protected void fillViewOnCreate(View view) {
		// The parts are filled in this order: item, location, cancel button, save button, chained
		// action, and the subclass text form. Conflicts come last so they are shown over the
		// populated widgets.
		fillItemPart(view);
		fillLocationPart(view);
		fillLeftActionPart(view);
		fillCenterActionPart(view);
		fillChainActionPart(view);
		fillTextForm(view);
		if (!(this instanceof StockLocationChangeSyntheseFragment)) {
			// En formulaire de changement d'emplacement, le remplissage de la
			// liste des conflits se fait dans
			// StockLocationChangeSyntheseFragment
			fillConflicts(view);
		}
	}

	protected boolean isInventairePermanentVisible() {
		// Shown only when permanent inventory is enabled and the item is not known to be
		// registered; a null registered flag counts as unregistered.
		return (Prefs.permanentInventory() && !Boolean.TRUE.equals(item.registered));
	}

	@Override
	public void onResume() {
		super.onResume();

		if (getFocusedView() != null) {
			// The keyboard is shown on every resume, not only on first display, as long as the
			// subclass supplies a focused view.
			showKeyBoard(getFocusedView());
		}
	}

	// --------- Partie centre, action chainée ------------
	protected abstract void fillChainActionPart(View view);

	// --------- Partie centrale, validation + action
	// principale------------
	protected void fillCenterActionPart(View view) {
		TextView buttonView = (TextView) view.findViewById(R.id.centerActionButton);
		buttonView.setText(Prefs.label(R.string.save));
		// Dans le cas d'une édition d'un mouvement existant on met à jour et
		// non pas on sauvegarde

		final boolean isStockMovementModified = wizard.modifiedStockMovementIdTouch != null;

		buttonView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Nothing happens unless the subclass validate() accepts the form; the subclass is
				// responsible for showing any error.
				if (validate()) {
					KeyboardUtils.hideKeyboard(getActivity());
					if (isStockMovementModified) {
						// Before the wizard handles an update, the application-wide flag that
						// holds back sending actions is cleared.
						TouchApplication.getInstance().setShouldPreventSendingActions(false);
						wizard.onFragmentAction(AbstractStockQuantityFragment.this,
								"update", buildStockInfo());

					} else {
						wizard.onFragmentAction(AbstractStockQuantityFragment.this,
								"save", buildStockInfo());
					}
				}
			}
		});
	}

	protected void fillLeftActionPart(View view) {
		TextView buttonView = (TextView) view.findViewById(R.id.leftActionButton);
		// The cancel button is optional in a layout; without it this part is skipped.
		if (buttonView != null) {
			buttonView.setText(Prefs.label(R.string.cancel));
			buttonView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					wizard.onFragmentAction(AbstractStockQuantityFragment.this,
							"cancel", null);
				}
			});
		}
	}

	// --------- Partie gauche, actions annexes ------------

	protected void fillActorPart(final View view) {

		// Search context handed to the actor picker: the current actor as createdBy and mobility
		// set to false.
		final HashMap<String, String> contextMap = new HashMap<>();
		contextMap.put(StockMovementDTOField.createdBy.name(), actorCode);

		contextMap.put("mobility", String.valueOf(false));

		actorListener = new AbstractEntityDetailFragment.SearchClickListener(SearchType.ACTOR,
				FieldType.ACTOR.name(), false, actorCode, contextMap, null,
				AbstractStockQuantityFragment.this);

		// The listener must exist before updateActorButton, which pushes the current actor code
		// into it as the search keyword.
		updateActorButton(view);
		view.findViewById(R.id.actor).setOnClickListener(actorListener);
	}


	protected void fillCommentViewPart(View view) {
		commentView = (TextView) view.findViewById(R.id.comment);
		// A comment already held by the wizard wins; otherwise the wizard's default comment is
		// pre-filled.
		if (comment != null) {
			commentView.setText(comment);
		} else {
			commentView.setText(wizard.defaultComment);
		}
		commentView.setVisibility(View.VISIBLE);

		((View) commentView.getParent()).setFocusable(true);
		commentView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((View) v.getParent()).requestFocusFromTouch();
				Intent intent = new Intent(getActivity(), CommentActivity.class)
						.putExtra("fragmentIsEditLayout", true)
						.putExtra("entityCharactMandatory", false).putExtra("edit", false)
						.putExtra("value", commentView.getText().toString())
						.putExtra("iconId",
								((AbstractWizardActivity) getActivity())
										.getActionBarIcon(hasConflict()))
						.putExtra("iconLevel",
								((AbstractWizardActivity) getActivity()).getActionBarIconLevel())
						.putExtra("title",
								getActivity().getActionBar() == null ? null : getActivity()
										.getActionBar().getTitle())
						.putExtra(
								"subTitle",
								getActivity().getActionBar() != null ? getActivity()
										.getActionBar().getSubtitle() : null);
				// Opened read-only (edit=false). onActivityResult never stores a comment for this
				// request code, so viewing never changes the comment.
				startActivityForResult(intent, RESULT_VIEW_COMMENT);
			}
		});

		view.findViewById(R.id.separator_label_cb).setVisibility(View.VISIBLE);
		View commentEditButton = view.findViewById(R.id.detail_icon);
		commentEditButton.setFocusable(true);
		commentEditButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				v.requestFocusFromTouch();
				Intent intent = new Intent(getActivity(), CommentActivity.class)
						.putExtra("fragmentIsEditLayout", true)
						.putExtra("entityCharactMandatory", false).putExtra("edit", true)
						.putExtra("value", commentView.getText().toString())
						.putExtra("iconId",
								((AbstractWizardActivity) getActivity())
										.getActionBarIcon(hasConflict()))
						.putExtra("iconLevel",
								((AbstractWizardActivity) getActivity()).getActionBarIconLevel())
						.putExtra("title",
								getActivity().getActionBar() == null ? null : getActivity()
										.getActionBar().getTitle())
						.putExtra(
								"subTitle",
								getActivity().getActionBar() != null ? getActivity()
										.getActionBar().getSubtitle() : null);
				// Opened for editing (edit=true). On RESULT_OK, onActivityResult stores the
				// returned "value" in this fragment and in the wizard.
				startActivityForResult(intent, RESULT_EDIT_COMMENT);
			}
		});
	}

	protected void fillMouvementTypePart(View view) {
		// Lists only the movement types of movementTypeCategory, which a subclass must set before
		// this runs.
		List<MovementType> movementTypes = MovementTypeDAO.findByCategory(db, movementTypeCategory);

		ArrayAdapter<MovementType> movementTypeAdapter = new ArrayAdapter<MovementType>(
				getActivity(), R.layout.spinner_item, movementTypes) {
			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				View view = super.getDropDownView(position, convertView, parent);

				((TextView) view).setText(getItem(position).description != null ? getItem(position)
						.description : getItem(position).code);
				return view;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				MovementType type = getItem(position);

				// Rendering the selected row also updates movementType and pushes it to the
				// wizard, so the field follows whatever the spinner currently shows. The spinner
				// also renders other rows (position 0 for its baseline); those change nothing.
				if (position == mvtSpinner.getSelectedItemPosition()) {
					movementType = type;
					((AbstractWizardStockActivity) getActivity()).setMovementType(movementType);
				}

				((TextView) view).setText(type.description != null ? type.description : type.code);

				return view;
			}

		};
		movementTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		mvtSpinner = (Spinner) view.findViewById(R.id.mvt_type);
		mvtSpinner.setAdapter(movementTypeAdapter);

		// Sélection du type de mouvement par défaut
		MovementType defaultMovementType = wizard.defaultMovementType;

		// Picks the initial row by priority. A movementType that is already set (editing, or
		// returning to this step) wins, then the wizard's preconfigured default, then the first
		// type flagged defaultMovement. Only the highest applicable rule is tried. If it matches
		// no row, no selection is made and the spinner keeps its initial first row.
		for (int i = 0; i < movementTypes.size(); i++) {
			MovementType type = (MovementType) movementTypeAdapter.getItem(i);
			if (movementType != null) {
				// En cours d'édition d'un mouvement existant, soit après retour
				// arrière
				if (movementType.code.equals(type.code)) {
					mvtSpinner.setSelection(i);
					break;
				}
			} else if (defaultMovementType != null) {
				// Préconfiguré dans le wizard
				if (type.code.equals(defaultMovementType.code)) {
					mvtSpinner.setSelection(i);
					break;
				}
			} else {
				// utiliser le premier mouvement défini par défaut, ou par défaut
				// le premier de la liste
				if (type.defaultMovement) {
					mvtSpinner.setSelection(i);
					break;
				}
			}
		}

		// With exactly one movement type there is nothing to choose, so the whole line is hidden.
		if (movementTypes.size() == 1) {
			view.findViewById(R.id.mvt_type_line).setVisibility(View.GONE);
		} else {
			view.findViewById(R.id.mvt_type_line).setVisibility(View.VISIBLE);
		}
	}

	// --------- Partie haut, choix emplacements et liste des lots
	// --------
	protected void fillItemPart(View view) {
		TextView itemLabel = (TextView) view.findViewById(R.id.item_label);
		itemLabel.setText(getItemDescription(item));
	}

	protected void fillLocationPart(View view) {
		TextView locationLabel = (TextView) view.findViewById(R.id.location_label);
		locationLabel.setText(getLocationDescription(selectedWarehouseCode, selectedWarehouseDesc,
				selectedLocationCode, selectedLocationDesc));
	}

	// --------- conflits lot, matériel, emplacements et liste des lots
	// --------
	protected void fillConflicts(View view) {

		// Every dedicated conflict field starts hidden, so fields from an earlier fill do not stay
		// visible once their conflict is gone.
		for (StockMovementConflict smc : StockMovementConflict.values()) {
			TextView textView = (TextView) view.findViewById(smc.getAndroidId());
			if (textView != null) {
				textView.setVisibility(View.GONE);
			}
		}

		TextView conflictTitleView = (TextView) view.findViewById(R.id.conflict_title_view);

		if (hasConflict()) {
			conflictTitleView.setVisibility(View.VISIBLE);
			conflictTitleView.setText(LabelUtils.format(Prefs.label(R.string.conflicts_detail),
					conflicts.size()));
			ViewGroup vg = (ViewGroup) conflictTitleView.getParent();
			// The title is assumed to be the first child of its container. Every generic conflict
			// row added after it on a previous fill is removed so rows do not pile up.
			vg.removeViews(1, vg.getChildCount() - 1);// Enlève tout sauf le
														// premier enfant
			for (Conflict conflict : getConflicts()) {


				// A conflict gets its own field only when its attribute names a known field and
				// the layout has that field. All other conflicts become a generic "name: reason"
				// row under the title.
				StockMovementConflict smc = StockMovementConflict.findByDtoFieldName(conflict.attribute);
				boolean found = false;
				if (smc != null) {
					TextView textView = (TextView) view.findViewById(smc.getAndroidId());
					if (textView != null) {
						textView.setVisibility(View.VISIBLE);
						textView.setText(conflict.reason);
						found = true;
					}
				}
				if (!found) {
					// Affichage par défaut du conflit dans la partie conflits
					TextView tv = (TextView) getActivity().getLayoutInflater().inflate(
							R.layout.conflict_textview, null);
					tv.setText(getConflictAttributeName(conflict.attribute) + ": " + conflict.reason);
					vg.addView(tv);
				}
			}
		} else {
			conflictTitleView.setVisibility(View.GONE);
		}
	}

	private String getConflictAttributeName(String attribute) {
		// Maps the four attributes with dedicated labels; any other attribute name is shown as it
		// is.
		String name;
		if ("box".equals(attribute)) {
			name = Prefs.label(R.string.conflict_box);
		} else if ("costCenter".equals(attribute)) {
			name = Prefs.label(R.string.conflict_costCenter);
		} else if ("material".equals(attribute)) {
			name = Prefs.label(R.string.conflict_material);
		} else if ("task".equals(attribute)) {
			name = Prefs.label(R.string.conflict_task);
		} else {
			name = attribute;
		}
		return name;
	}

	private enum StockMovementConflict {

		/**
		 * Links each stock-movement DTO field to the view that displays its conflict.
		 * locationOrigin has id -1, which findViewById never resolves, so its conflicts always use
		 * the generic row.
		 */
		batch(StockMovementDTOField.batch, R.id.batch_conflict), item(StockMovementDTOField.item,
				R.id.item_conflict), warehouse(StockMovementDTOField.warehouse,
				R.id.warehouse_conflict), location(StockMovementDTOField.location,
				R.id.location_conflict), batchNum(StockMovementDTOField.batchNum,
				R.id.batchNum_conflict), materialMoved(StockMovementDTOField.materialMoved,
				R.id.materialMoved_conflict), peremption(StockMovementDTOField.peremption,
				R.id.peremption_conflict), movementQuantity(StockMovementDTOField.movementQuantity,
				R.id.qty_conflict), movementType(StockMovementDTOField.movementType,
				R.id.movementType_conflict), actor(StockMovementDTOField.actor,
				R.id.actor_conflict), comments(StockMovementDTOField.comments,
				R.id.comments_conflict), locationOrigin(StockMovementDTOField.locationOrigin, -1);

		private int androidId;
		private StockMovementDTOField dtoField;

		private StockMovementConflict(StockMovementDTOField dtoField, int androidId) {
			this.androidId = androidId;
			this.dtoField = dtoField;
		}

		public int getAndroidId() {
			return androidId;
		}

		public static StockMovementConflict findByDtoFieldName(String dtoFieldName) {

			if (dtoFieldName != null) {
				// The match ignores case. Example: "MOVEMENTQUANTITY" resolves to
				// movementQuantity. Null or unknown names return null.
				String dtoFieldNameLC = dtoFieldName.toLowerCase();
				for (StockMovementConflict conflict : values()) {
					if (dtoFieldNameLC.equals(conflict.dtoField.name().toLowerCase())) {
						return conflict;
					}
				}
				return null;
			} else {
				return null;
			}
		}
	};

	// --------- Partie quantités ------------

	protected void fillQtyLeftPart(View view) {

		location_quantity = (EditText) view.findViewById(R.id.qty_location_left_edit);
		// The location quantity field always starts empty, with its input type set from the
		// wizard's decimal setting.
		StockUtils.setNumberType(location_quantity, wizard.decimal, false);
		location_quantity.setText(null);
		View locationQuantityLeft = view.findViewById(R.id.location_quantity_left_line);
		locationQuantityLeft.setVisibility(isInventairePermanentVisible() ? View.VISIBLE
				: View.GONE);

		// The separator copies the line's visibility, so both appear or hide together.
		view.findViewById(R.id.location_quantity_left_sep).setVisibility(
				locationQuantityLeft.getVisibility());
	}

	protected abstract void fillQtyPart(View view);

	protected String validateMandatoryValue(String fieldName, Object value) {
		String errorMessage = null;
		// Whitespace-only text counts as missing, and any non-null object is checked through its
		// toString. Returns null when the value is present, otherwise a formatted message naming
		// the field.
		if (value == null || value.toString().trim().isEmpty()) {
			errorMessage = LabelUtils.format(Prefs.label(R.string.validation_mandatory_field),
					fieldName);
		}
		return errorMessage;
	}


	// --------- Partie caractéristiques lot/matériel ------------

	protected abstract void fillLotMaterialPart(View view);

	protected abstract void fillPeremptionDatePart(View view);

	// --------- Partie dictée/saisie recherche code article ------------

	protected abstract void fillTextForm(View view);

	// --------- Méthodes utilitaires ------------
	protected abstract View getFocusedView();

	protected void updateActorButton(View view) {
		// actorListener must already be built by fillActorPart; the keyword and the button label
		// both follow actorCode.
		actorListener.setSearchKeyword(actorCode);
		((Button) view.findViewById(R.id.actor)).setText(actorCode);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is handled as the actor search result, read from the "searchResultCode"
		// extra and copied to the wizard.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			actorCode = data.getExtras().getString("searchResultCode");
			((AbstractWizardStockActivity) getActivity()).setActorCode(actorCode);

			updateActorButton(getView());
		} else if (requestCode == RESULT_EDIT_COMMENT && resultCode == Activity.RESULT_OK) {
			comment = data.getExtras().getString("value");
			commentView.setText(comment);
			((AbstractWizardStockActivity) getActivity()).setComment(comment);
		}
	}

	protected StockInfo buildStockInfo() {
		// Expects mvtSpinner, movement_quantity, location_quantity and commentView to have been
		// set by the fill methods. The comment is read from the view rather than the comment
		// field, so a pre-filled default is included.
		StockInfo stockInfo = new StockInfo();
		stockInfo.setBatchNum(batch != null ? batch.batchNum : null);
		stockInfo.setPeremptionDate(batch != null ? batch.peremption : null);
		stockInfo.setBatchMaterialCode(batch != null ? batch.materialCode : null);
		stockInfo.setMovementType((MovementType) mvtSpinner.getSelectedItem());

		// Quantities that are empty or unparsable become null, not zero.
		Double mvtQty = textToDouble(movement_quantity);
		stockInfo.setMovement_qty(mvtQty);
		Double locQty = textToDouble(location_quantity);
		stockInfo.setLocation_qty(locQty);
		stockInfo.setActorCode(actorCode);
		stockInfo.setComment(commentView.getText().toString());
		stockInfo.setOriginLocationCode(selectedLocationCode);
		stockInfo.setOriginLocationDesc(selectedLocationDesc);
		stockInfo.setOriginWarehouseCode(selectedWarehouseCode);
		stockInfo.setOriginWarehouseDesc(selectedWarehouseDesc);
		return stockInfo;
	}

	protected Double textToDouble(EditText text) {
		String s = text.getText().toString();
		Double d = null;
		try {
			// Example: "12.5" gives 12.5, while "", "abc" and "1,5" all give null, because
			// parseDouble only accepts a dot as the decimal separator.
			d = Double.parseDouble(s);

		} catch (NumberFormatException nfe) {
			// On ne fait rien
		}
		return d;
	}

	private void showKeyBoard(View view) {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// SHOW_IMPLICIT asks for the soft keyboard without forcing it, so the system may decline.
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	protected abstract boolean validate();

	protected abstract void init();

	/**
	 * Value snapshot of the form that is passed to the wizard on save or update. freeLocation is
	 * never set by buildStockInfo, so it stays false unless a subclass sets it.
	 */
	public static final class StockInfo {
		private String batchNum;
		private String batchMaterialCode;
		private Long peremptionDate;
		private MovementType movementType;
		private Double movement_qty;
		private Double location_qty;
		private String actorCode;
		private String comment;
		private String originWarehouseCode;
		private String originWarehouseDesc;
		private String originLocationCode;
		private String originLocationDesc;
		private boolean freeLocation;

		public MovementType getMovementType() {
			return movementType;
		}

		public void setMovementType(MovementType movementType) {
			this.movementType = movementType;
		}

		public Double getMovement_qty() {
			return movement_qty;
		}

		public void setMovement_qty(Double movement_qty) {
			this.movement_qty = movement_qty;
		}

		public Double getLocation_qty() {
			return location_qty;
		}

		public void setLocation_qty(Double location_qty) {
			this.location_qty = location_qty;
		}

		public String getActorCode() {
			return actorCode;
		}

		public void setActorCode(String actorCode) {
			this.actorCode = actorCode;
		}

		public String getComment() {
			return comment;
		}

		public void setComment(String comment) {
			this.comment = comment;
		}

		public String getBatchNum() {
			return batchNum;
		}

		public void setBatchNum(String batchNum) {
			this.batchNum = batchNum;
		}

		public boolean isFreeLocation() {
			return freeLocation;
		}

		public void setFreeLocation(boolean freeLocation) {
			this.freeLocation = freeLocation;
		}

		public String getOriginLocationCode() {
			return originLocationCode;
		}

		public void setOriginLocationCode(String originLocationCode) {
			this.originLocationCode = originLocationCode;
		}

		public String getOriginLocationDesc() {
			return originLocationDesc;
		}

		public void setOriginLocationDesc(String originLocationDesc) {
			this.originLocationDesc = originLocationDesc;
		}

		public String getOriginWarehouseCode() {
			return originWarehouseCode;
		}

		public void setOriginWarehouseCode(String originWarehouseCode) {
			this.originWarehouseCode = originWarehouseCode;
		}

		public String getOriginWarehouseDesc() {
			return originWarehouseDesc;
		}

		public void setOriginWarehouseDesc(String originWarehouseDesc) {
			this.originWarehouseDesc = originWarehouseDesc;
		}

		public String getBatchMaterialCode() {
			return batchMaterialCode;
		}

		public void setBatchMaterialCode(String batchMaterialCode) {
			this.batchMaterialCode = batchMaterialCode;
		}

		public Long getPeremptionDate() {
			return peremptionDate;
		}

		public void setPeremptionDate(Long peremptionDate) {
			this.peremptionDate = peremptionDate;
		}

	}

	public boolean hasConflict() {
		// Null-safe, since setConflicts may store null.
		return getConflicts() != null && !getConflicts().isEmpty();
	}

	public List<Conflict> getConflicts() {
		return conflicts;
	}

	public void setConflicts(List<Conflict> conflicts) {
		this.conflicts = conflicts;
	}

}
