/*
 * Shows and edits one spontaneous inventory line. onAttach reads the line, the form type and the
 * values carried over from the previous line out of the fragment arguments, and for updates also
 * loads the stock movement's conflicts from the local database. onCreateView then fills each
 * section of the layout from that line. Lot and material fields are editable, read-only or hidden
 * depending on whether the line has an origin batch and whether its item is batch-managed or
 * serialized; choosing a lot or material looks up its batch to fill and lock the expiry date. Save
 * and Next run validate, copy the widgets back into the line through SavedArguments and hand it to
 * the hosting SpontaneousInventoryFormActivity, which is cast from getActivity and so must be the
 * host.
 */
package com.zallevia.touch.android.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.zallevia.touch.android.dao.MovementTypeDAO;
import com.zallevia.touch.android.service.StockHeaderSearchContext;
import com.zallevia.touch.android.utils.CDatePickerDialog;
import com.zallevia.touch.android.utils.CarlTouchSimpleDialogFragment;
import com.zallevia.touch.android.utils.DateUtils;
import com.zallevia.touch.android.utils.LabelUtils;
import com.zallevia.touch.android.utils.PopupUtils;
import com.zallevia.touch.android.utils.StockUtils;
import com.zallevia.touch.android.utils.TextUtils;
import com.zallevia.touch.android.utils.adapter.SearchSpontaneousInventoryLineResultItem;
import com.zallevia.touch.android.utils.database.DataBaseHelper;
import com.zallevia.touch.domain.Actor;
import com.zallevia.touch.domain.Batch;
import com.zallevia.touch.domain.Conflict;
import com.zallevia.touch.domain.MovementType;
import com.zallevia.touch.domain.MovementTypeCategory;
import com.zallevia.touch.dto.EntityType;
import com.zallevia.touch.dto.FieldType;
import com.zallevia.touch.dto.MovementTypeDTO;
import com.zallevia.touch.dto.SearchType;
import com.zallevia.touch.dto.StockMovementDTOField;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class SpontaneousInventoryFormFragment extends Fragment {

	/**
	 * Request codes for the comment screen. The value 1 is also the request code that
	 * onActivityResult tests for search results.
	 */
	private final static int RESULT_VIEW_COMMENT = 1;
	private final static int RESULT_EDIT_COMMENT = 2;

	/**
	 * Decides whether the collected quantity is prefilled, where the comment comes from, whether
	 * Delete is shown and whether conflicts are loaded.
	 */
	private FormType formType;
	private SearchSpontaneousInventoryLineResultItem line;
	/**
	 * When true, the right action button becomes Next, which saves and chains to a new form
	 * carrying over movement type, actor and comment.
	 */
	private boolean nextButtonDisplayed;
	/**
	 * Movement type chosen on the previous chained line; when set, it takes precedence over the
	 * line's own type in the spinner.
	 */
	private MovementType chainMovementType;
	private String actorCode; // Renseigné dans la méthode onAttach
	private String chainComment; // Renseigné dans la méthode onAttach

	/**
	 * Attribute name given to the material search listener; onActivityResult compares the returned
	 * searchAttributeName with it to tell a material result from an actor result.
	 */
	private static final String SEARCH_FIELD = FieldType.MATERIAL.name(); // Matériaux à inventorier

	private Button materialCodeBtn;
	private AbstractEntityDetailFragment.SearchClickListener materialListener;

	private TextView expectedQuantity;
	private EditText collectedQuantity;
	private EditText lotCodeEdit;
	private Spinner mvtSpinner;

	private Button actorButton;

	private AbstractEntityDetailFragment.SearchClickListener actorListener;

	private Button peremptionDateEdit;

	private TextView commentView;

	/**
	 * Empty rather than null by default, so hasConflict is false unless onAttach loads conflicts
	 * for an update.
	 */
	private List<Conflict> conflicts = Collections.emptyList();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Every field used by onCreateView is set only inside this block, so the fragment needs
		// its arguments, including the line, before it is shown.
		if (getArguments() != null) {
			formType = (FormType) getArguments().get("formType");
			line = (SearchSpontaneousInventoryLineResultItem) getArguments().getSerializable("spontaneousInventoryItem");
			nextButtonDisplayed = getArguments().getBoolean("nextButtonDisplayed");
			chainMovementType = (MovementType) getArguments().getSerializable("chainMvtType");
			String chainActorCode = getArguments().getString("chainActorCode");
			chainComment = getArguments().getString("chainComment");
			// Gestion de l'auteur pour l'ajout au menu.
			// Celui sélectionné à la ligne précédente par défaut.
			actorCode = chainActorCode != null ? chainActorCode : line.getActorCode();
			// Sinon l'utilisateur courant.
			if (actorCode == null) {
				// Last fallback for the actor, used when neither the chained actor nor the line's
				// own actor is set.
				Actor actorPref = Prefs.getUserActor(DataBaseHelper.getReadableDatabase(getActivity()));
				actorCode = actorPref.code;
			}
			if (formType == FormType.Update) {
				// Conflicts are only looked up for updates, keyed by the stock movement id that
				// the hosting activity holds.
				SQLiteDatabase dbReadable = DataBaseHelper.getReadableDatabase(getActivity());
				setConflicts(ConflictDAO.findEntityConflicts(
						dbReadable,
						((SpontaneousInventoryFormActivity) getActivity()).getMvtStockId(),
						EntityType.STOCKMOVEMENT));
			}
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		final View ret = inflater.inflate(R.layout.spontaneous_inventory_form, container, false);

		// Order matters: fillPeremptionDatePart assigns peremptionDateEdit before
		// fillLotMaterialPart, whose lot watcher and material button write into it.
		fillItemPart(ret);
		fillWarehousePart(ret);
		fillLocationPart(ret);
		fillPeremptionDatePart(ret);
		fillLotMaterialPart(ret);
		fillQtyPart(ret);
		fillMouvementTypePart(ret);
		fillCommentViewPart(ret);
		fillActorPart(ret);

		// flag the cancel button
		fillCancelActionPart(ret);

		// flag the save button
		fillSaveActionPart(ret);

		// flag the next button
		fillNextActionPart(ret);

		// flag the delete button
		fillDeleteActionPart(ret);

		// fillConflicts runs last so the per-field conflict views and the conflict title already
		// exist in the inflated layout.
		fillTextForm(ret);
		fillConflicts(ret);

		return ret;
	}

	/**
	 * Replaces the static label texts with the ones resolved by Prefs.label.
	 */
	private void fillTextForm(View ret) {
		((TextView) ret.findViewById(R.id.lot_label)).setText(Prefs
				.label(R.string.stock_spontaneousinventory_batch_label));
		((TextView) ret.findViewById(R.id.material_label)).setText(Prefs
				.label(R.string.stock_spontaneousinventory_material_label));
		((TextView) ret.findViewById(R.id.peremption_date_label)).setText(Prefs
				.label(R.string.stock_spontaneousinventory_peremption_date_label));
		((TextView) ret.findViewById(R.id.expected_quantity_label)).setText(Prefs
				.label(R.string.stock_spontaneousinventory_stock_quantity_label));
		((TextView) ret.findViewById(R.id.collected_quantity_label)).setText(Prefs
				.label(R.string.stock_spontaneousinventory_inventory_quantity_label));
		((TextView) ret.findViewById(R.id.mvt_type_label)).setText(Prefs
				.label(R.string.stock_spontaneousinventory_mvt_type_label));
		((TextView) ret.findViewById(R.id.actor_label)).setText(Prefs
				.label(R.string.stock_spontaneousinventory_actor_label));
		((TextView) ret.findViewById(R.id.entity_item_label_edit)).setText(Prefs
				.label(R.string.stock_spontaneousinventory_comment));
	}

	/**
	 * The item line is hidden when the line has no item code.
	 */
	protected void fillItemPart(View ret) {
		TextView itemLabel = (TextView) ret.findViewById(R.id.item_label);
		// Si pas d'item : on ne l'affiche pas
		if (line.getItemCode() != null) {
			itemLabel.setText(getItemDescription());
			itemLabel.setVisibility(View.VISIBLE);
		} else {
			itemLabel.setVisibility(View.GONE);
		}
	}

	/**
	 * Puts the code after the description, for example "Screw" and "S1" give "Screw (S1)"; with no
	 * description only "S1" is shown.
	 */
	private String getItemDescription() {
		StringBuilder sb = new StringBuilder();
		if (line.getItemDesc() != null) {
			sb.append(line.getItemDesc()).append(" (").append(line.getItemCode()).append(")");
		} else {
			sb.append(line.getItemCode());
		}
		return sb.toString();
	}

	protected void fillWarehousePart(View ret) {
		TextView locationLabel = (TextView) ret.findViewById(R.id.warehouse_label);
		locationLabel.setText(getWarehouseDescription());
	}

	/**
	 * Each part is optional: description "Main" with code "W1" gives "Main (W1)", code alone gives
	 * " (W1)" with a leading space, and neither gives an empty string.
	 */
	private String getWarehouseDescription() {
		StringBuilder sb = new StringBuilder();
		if (line.getWarehouseDesc() != null) {
			sb.append(line.getWarehouseDesc());
		}
		if (line.getWarehouseCode() != null) {
			sb.append(" (").append(line.getWarehouseCode()).append(")");
		}
		return sb.toString();
	}

	protected void fillLocationPart(View ret) {
		TextView locationLabel = (TextView) ret.findViewById(R.id.location_label);
		locationLabel.setText(getLocationDescription());
	}

	/**
	 * Works like getWarehouseDescription, but empty strings count as missing too.
	 */
	private String getLocationDescription() {
		StringBuilder sb = new StringBuilder();
		if (line.getLocationDesc() != null && !line.getLocationDesc().isEmpty()) {
			sb.append(line.getLocationDesc());
		}
		if (line.getLocationCode() != null && !line.getLocationCode().isEmpty()) {
			sb.append(" (").append(line.getLocationCode()).append(")");
		}
		return sb.toString();
	}

	/**
	 * Three outcomes: no origin batch and a batch-managed or serialized item gives an editable
	 * date button; an origin batch with an expiry gives read-only text; otherwise the whole date
	 * line is hidden.
	 */
	protected void fillPeremptionDatePart(View ret) {
		final View peremptionDateLine = ret.findViewById(R.id.peremption_date_line);
		final TextView peremptionDateTxt = (TextView) ret.findViewById(R.id.peremption_date);
		peremptionDateEdit = (Button) ret.findViewById(R.id.peremption_date_edit);

		// Ligne sans lot d'origine :
		if (line.getBatchId() == null) {
			// Si pas de lot d'origine : Pas d'affichage de date de péremption
			peremptionDateTxt.setVisibility(View.GONE);
			// Sur la base de l'article :
			// Vide si pas d'article
			// Affiché si article géré en lot OU avec n° de série
			if (!line.isItemBatch() && !line.isItemRegistered()) {
				peremptionDateLine.setVisibility(View.GONE);
				peremptionDateEdit.setVisibility(View.GONE);
			} else {
				peremptionDateLine.setVisibility(View.VISIBLE);
				peremptionDateEdit.setVisibility(View.VISIBLE);
				// The line's own expiry is the starting value; null leaves the button blank.
				String peremptionDateFormatted = getFormattedDate(line.getPeremption());
				peremptionDateEdit.setText(peremptionDateFormatted);
				peremptionDateEdit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						CDatePickerDialog.OnDateSetListener onDateSetListener = new CDatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(int year, int monthOfYear, int dayOfMonth) {
								final Calendar calendar = Calendar.getInstance();
								calendar.set(year, monthOfYear, dayOfMonth); // not resetting hours take initial hours

								peremptionDateEdit.setText(DateUtils.simpleDateFormat.format(calendar.getTimeInMillis()));
							}
						};

						CDatePickerDialog.OnDateResetListener onDateResetListener = new CDatePickerDialog.OnDateResetListener() {
							@Override
							public void onDateReset() {
								peremptionDateEdit.setText("");
							}
						};

						// The picker opens on the date already in the button, parsed without
						// hours, or on today when the button is blank.
						final Calendar calendar = Calendar.getInstance();
						if (peremptionDateEdit.getText() != null && TextUtils.isNotEmptyOrBlank(peremptionDateEdit.getText().toString())) {
							calendar.setTimeInMillis(DateUtils.stringToSimpleDateWithoutHours(peremptionDateEdit.getText().toString()));
						} else {
							calendar.setTimeInMillis(new Date().getTime());
						}
						final CDatePickerDialog datePickerDialog = new CDatePickerDialog(getActivity(), calendar, onDateSetListener, onDateResetListener);
						datePickerDialog.show();

					}
				});
			}
		}
		// Ligne avec lot d'origine :
		else {
			// With an origin batch the expiry belongs to that batch, so only the read-only text
			// can appear.
			peremptionDateEdit.setVisibility(View.GONE);
			// A partir de la date de péremption du lot :
			// Si null, vide.
			// Si renseignée, affiché.
			if (line.getPeremption() != null) {
				peremptionDateLine.setVisibility(View.VISIBLE);
				peremptionDateTxt.setVisibility(View.VISIBLE);
				String peremptionDateFormatted = getFormattedDate(line.getPeremption());
				peremptionDateTxt.setText(peremptionDateFormatted);
			} else {
				peremptionDateLine.setVisibility(View.GONE);
				peremptionDateTxt.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Keeps null as null so setText(null) clears the field instead of showing a formatted date.
	 */
	private String getFormattedDate(Long date) {
		return (date == null) ? null : DateUtils.simpleDateFormat.format(date);
	}

	/**
	 * Uses the same branching as the expiry date: no origin batch gives an editable lot field or
	 * material button according to the item's management, an origin batch gives read-only codes,
	 * and other items hide both lines.
	 */
	protected void fillLotMaterialPart(View ret) {
		final Context ctx = getActivity();
		// "LOT n° XXXXXXXXX"
		final View lotLine = ret.findViewById(R.id.lot_line);
		final TextView lotCode = (TextView) ret.findViewById(R.id.lot_code);
		lotCodeEdit = (EditText) ret.findViewById(R.id.lot_code_edit);
		// Material "nnnnnnnnn : xxxxxxxxxxxxx"
		final View materialLine = ret.findViewById(R.id.material_line);
		final TextView materialCodeWidget = (TextView) ret.findViewById(R.id.material_code);
		materialCodeBtn = (Button) ret.findViewById(R.id.material_btn);

		// Ligne sans lot d'origine :
		if (line.getBatchId() == null) {
			// Pas de lot ni de matériel : Chaîne vide
			lotCode.setVisibility(View.GONE);
			materialCodeWidget.setVisibility(View.GONE);

			// Si l'article est géré en lot :
			if (line.isItemBatch()) {
				// Affichage du champ lot (editable)
				lotLine.setVisibility(View.VISIBLE);
				materialLine.setVisibility(View.GONE);

				setTextMandatory((TextView) ret.findViewById(R.id.lot_label));

				lotCodeEdit.setVisibility(View.VISIBLE);
				// On each non-empty change, looks up the batch by lot number: a known batch fills
				// in its expiry and makes the date button non-clickable, an unknown one clears the
				// date and makes it clickable again. Emptying the field leaves the date as it was.
				lotCodeEdit.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						if (s != null && s.length() > 0) {
							Batch batch = BatchDAO.getBatchByLotNum(DataBaseHelper.getReadableDatabase(ctx), s.toString());
							if (batch != null) {
								peremptionDateEdit.setText(getFormattedDate(batch.peremption));
								peremptionDateEdit.setClickable(false);
							} else {
								peremptionDateEdit.setText(null);
								peremptionDateEdit.setClickable(true);
							}
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				});

				// setText fires the watcher above, so a known lot first puts its batch expiry in
				// place; the following check then restores the line's own expiry when it has one.
				lotCodeEdit.setText(line.getBatchNum());
				if (line.getPeremption() != null) {
					String peremptionDateFormatted = getFormattedDate(line.getPeremption());
					peremptionDateEdit.setText(peremptionDateFormatted);
				}
			}
			// Si l'article est géré avec n° de série :
			else if (line.isItemRegistered()) {
				// Affichage du champ matériel (editable)
				lotLine.setVisibility(View.GONE);
				materialLine.setVisibility(View.VISIBLE);

				setTextMandatory((TextView) ret.findViewById(R.id.material_label));

				materialCodeBtn.setVisibility(View.VISIBLE);

				// With material menu access the search runs locally, otherwise it uses the other
				// server search type.
				SearchResultListFragment.SearchServerType type = Prefs.materialMenuAccess()
						? SearchResultListFragment.SearchServerType.LOCAL
						: SearchResultListFragment.SearchServerType.CARLSOURCE;

				HashMap<String, String> contextMap = new HashMap<String, String>();
				// The search context holds the line's item code, so the material search is tied to
				// that item.
				contextMap.put(StockHeaderSearchContext.ITEM.value, line.getItemCode());

				materialListener = new AbstractEntityDetailFragment.SearchClickListener(SearchType.MATERIALNOTINSTOCK, SEARCH_FIELD, false, null, contextMap, null, this, type, Prefs.label(R.string.stock_from_material), true, false);
				materialCodeBtn.setOnClickListener(materialListener);
				// Like setting the lot text, this can fill the expiry from a batch; the check
				// after it puts back the line's own expiry if present.
				updateMaterialButton(line.getMaterialCode());
				if (line.getPeremption() != null) {
					String peremptionDateFormatted = getFormattedDate(line.getPeremption());
					peremptionDateEdit.setText(peremptionDateFormatted);
				}
			}
			// Si l'article n'est pas géré en lot ni avec n° de série :
			else {
				// Pas d'affichage
				lotLine.setVisibility(View.GONE);
				materialLine.setVisibility(View.GONE);
			}
		}
		// Ligne avec lot d'origine :
		else {
			// With an origin batch the lot and material are fixed, so only their codes are shown.
			lotCodeEdit.setVisibility(View.GONE);
			materialCodeBtn.setVisibility(View.GONE);
			// Si l'article est géré en lot :
			if (line.isItemBatch()) {
				// Affichage du champ lot (uniquement le code)
				lotLine.setVisibility(View.VISIBLE);
				materialLine.setVisibility(View.GONE);
				lotCode.setVisibility(View.VISIBLE);
				lotCode.setText(line.getBatchNum());
			}
			// Si l'article est géré avec n° de série :
			else if (line.isItemRegistered()) {
				lotLine.setVisibility(View.GONE);
				// Affichage du champ matériel (uniquement le code)
				materialLine.setVisibility(View.VISIBLE);
				materialCodeWidget.setVisibility(View.VISIBLE);
				materialCodeWidget.setText(line.getMaterialCode());
			}
			// Si l'article n'est pas géré en lot ni avec n° de série :
			else {
				// Pas d'affichage
				lotLine.setVisibility(View.GONE);
				materialLine.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Keeps the listener keyword in step with the shown code so reopening the search starts from
	 * it. A null or empty code skips the batch lookup, which clears the date and makes it
	 * editable.
	 */
	private void updateMaterialButton(String materialCode) {
		materialListener.setSearchKeyword(materialCode);
		materialCodeBtn.setText(materialCode);

		Batch batch = null;
		if (materialCode != null && !materialCode.isEmpty()) {
			batch = BatchDAO.getBatchByMaterialCode(DataBaseHelper.getReadableDatabase(getActivity()), materialCode);
		}
		if (batch != null) {
			peremptionDateEdit.setText(getFormattedDate(batch.peremption));
			peremptionDateEdit.setClickable(false);
		} else {
			peremptionDateEdit.setText(null);
			peremptionDateEdit.setClickable(true);
		}
	}

	/**
	 * Expected quantity is always shown read-only; the collected quantity field is mandatory and
	 * its input type depends on whether the item allows decimals.
	 */
	protected void fillQtyPart(View ret) {
		expectedQuantity = (TextView) ret.findViewById(R.id.expected_quantity);
		collectedQuantity = (EditText) ret.findViewById(R.id.collected_quantity);

		expectedQuantity.setText(StockUtils.getQuantity(line.getExpectedQuantity(), line.getItemDecimal()));
		// Update and Edit show the already collected quantity; Creation starts blank so validate
		// rejects the line until a quantity is typed.
		switch (formType) {
			case Update:
			case Edit:
				collectedQuantity.setText(StockUtils.getQuantity(line.getCollectedQuantity(), line.getItemDecimal()));
				break;
			case Creation:
				collectedQuantity.setText(null);
				break;
			default:
		}

		((TextView) ret.findViewById(R.id.expected_quantity_unit)).setText(line.getUnit());
		StockUtils.setNumberType(collectedQuantity, line.getItemDecimal(), false);
		collectedQuantity.requestFocus();

		View recopyQuantityButton = ret.findViewById(R.id.recopy_quantity_btn);

		recopyQuantityButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Copies the formatted expected quantity text as it is into the collected field.
				collectedQuantity.setText(expectedQuantity.getText());
			}
		});
		setTextMandatory((TextView) ret.findViewById(R.id.collected_quantity_label));
	}

	/**
	 * Fills the spinner with the inventory-category movement types and picks the initial one.
	 */
	protected void fillMouvementTypePart(View ret) {
		SQLiteDatabase db = DataBaseHelper.getReadableDatabase(getActivity());
		List<MovementType> movementTypes = MovementTypeDAO.findByCategory(db, MovementTypeCategory.INVENTORY);
		// Both overrides show the type's description instead of its toString.
		ArrayAdapter<MovementType> movementTypeAdapter = new ArrayAdapter<MovementType>(getActivity(),
				R.layout.spinner_item, movementTypes) {
			@Override
			public View getDropDownView(int position, View view, ViewGroup parent) {
				view = super.getDropDownView(position, view, parent);
				((TextView) view).setText(getItem(position).description);
				return view;
			}

			@Override
			public View getView(int position, View view, ViewGroup parent) {
				view = super.getView(position, view, parent);
				((TextView) view).setText(getItem(position).description);
				return view;
			}
		};
		movementTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mvtSpinner = (Spinner) ret.findViewById(R.id.mvt_type);
		mvtSpinner.setAdapter(movementTypeAdapter);

		MovementType defaultMovementType = null;
		// Selection priority: a chained type matched by id; otherwise the line's own type matched
		// by id; otherwise, when the line has no type, the first type flagged defaultMovement. If
		// a chained type is given, only its id is tried and the other two rules are skipped.
		for (int i = 0; i < movementTypes.size(); i++) {
			MovementType type = movementTypeAdapter.getItem(i);
			// Si un type de mouvement est donné dans les paramètres (lié au
			// chaining)
			if (chainMovementType != null) {
				if (chainMovementType.id.equals(type.id)) {
					defaultMovementType = type;
					mvtSpinner.setSelection(i);
					break;
				}
			}
			// Sinon si la ligne a déjà un type de mouvement, on le sélectionne :
			else {
				// Si pas de type défini : on cherche celui marqué par défaut
				// dans la liste des types existants.
				if (line.getMovementType() == null && type.defaultMovement) {
					defaultMovementType = type;
					mvtSpinner.setSelection(i);
					break;
				} else if (line.getMovementType() != null && ((MovementTypeDTO) line.getMovementType()).id.equals(type.id)) {
					defaultMovementType = type;
					mvtSpinner.setSelection(i);
					break;
				}
			}
		}

		// Si on n'a pas trouvé de valeur par défaut : sélectionne le premier
		// élément de la liste des codes mouvements
		if (defaultMovementType == null && !movementTypes.isEmpty()) {
			// Reached when nothing matched, for example a chained type missing from the list; the
			// first type is then used. An empty list selects nothing and validate reports the
			// field as missing.
			mvtSpinner.setSelection(0);
		}

		setTextMandatory((TextView) ret.findViewById(R.id.mvt_type_label));

		// Si seul un movement est disponible
		// nous cacher la zone
		if (movementTypes.size() == 1) {
			// A single type is still selected in the spinner, so saving picks it up even though
			// its line is hidden.
			ret.findViewById(R.id.mvt_type_line).setVisibility(View.GONE);
		} else {
			ret.findViewById(R.id.mvt_type_line).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The actor search gets the current actor code as createdBy and mobility set to false in its
	 * context map.
	 */
	protected void fillActorPart(View ret) {
		HashMap<String, String> contextMap = new HashMap<String, String>();
		contextMap.put(StockMovementDTOField.createdBy.name(), actorCode);
		contextMap.put("mobility", String.valueOf(false));
		actorListener = new AbstractEntityDetailFragment.SearchClickListener(SearchType.ACTOR, FieldType.ACTOR.name(),
				false, actorCode, contextMap, null, this);

		actorButton = (Button) ret.findViewById(R.id.actor);
		actorButton.setOnClickListener(actorListener);
		updateActorButton();

		setTextMandatory((TextView) ret.findViewById(R.id.actor_label));
	}

	/**
	 * Keeps the search keyword and the button text equal to actorCode, which onActivityResult and
	 * validate read.
	 */
	protected void updateActorButton() {
		actorListener.setSearchKeyword(actorCode);
		actorButton.setText(actorCode);
	}

	/**
	 * Updates show the line's stored comment; otherwise a chained comment wins over the line's
	 * comment.
	 */
	protected void fillCommentViewPart(View ret) {
		commentView = (TextView) ret.findViewById(R.id.comment);

		if (formType == FormType.Update) {
			commentView.setText(line.getComment());
		} else if (chainComment != null) {
			commentView.setText(chainComment);
		} else {
			commentView.setText(line.getComment());
		}

		commentView.setVisibility(View.VISIBLE);
		((View) commentView.getParent()).setFocusable(true);

		// Tapping the text opens the comment screen with edit set to false.
		commentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((View) v.getParent()).requestFocusFromTouch();
				Intent intent = new Intent(getActivity(), CommentActivity.class)
						.putExtra("fragmentIsEditLayout", true)
						.putExtra("entityCharactMandatory", false)
						.putExtra("edit", false)
						.putExtra("value", commentView.getText().toString())
						.putExtra("iconId", R.drawable.ic_stock_inventory_spontaneous)
						.putExtra("title", getActivity().getActionBar() == null ? null : getActivity().getActionBar().getTitle())
						.putExtra("subTitle", getActivity().getActionBar() == null ? null : getActivity().getActionBar().getSubtitle());
				startActivityForResult(intent, RESULT_VIEW_COMMENT);
			}
		});

		ret.findViewById(R.id.separator_label_cb).setVisibility(View.VISIBLE);
		final View commentEditButton = ret.findViewById(R.id.detail_icon);
		commentEditButton.setFocusable(true);

		// The edit icon opens the same screen with edit set to true; its result is written back in
		// onActivityResult under RESULT_EDIT_COMMENT.
		commentEditButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.requestFocusFromTouch();
				Intent intent = new Intent(getActivity(), CommentActivity.class)
						.putExtra("fragmentIsEditLayout", true)
						.putExtra("entityCharactMandatory", false)
						.putExtra("edit", true)
						.putExtra("value", commentView.getText().toString())
						.putExtra("iconId", R.drawable.ic_stock_inventory_spontaneous)
						.putExtra("title", getActivity().getActionBar() == null ? null : getActivity().getActionBar().getTitle())
						.putExtra("subTitle", getActivity().getActionBar() == null ? null : getActivity().getActionBar().getSubtitle());
				startActivityForResult(intent, RESULT_EDIT_COMMENT);
			}
		});
	}

	/**
	 * Creation starts a new line, Edit reopens one not yet saved as a movement, and Update works
	 * on an existing movement, which is the only case with conflicts and Delete.
	 */
	public static enum FormType {
		Creation, Edit, Update
	}

	/**
	 * Adds a leading star once: "Qty" becomes "*Qty", "*Qty" stays as it is, and an empty label is
	 * left empty.
	 */
	private void setTextMandatory(TextView textView) {
		CharSequence label = textView.getText();
		if (label.length() > 0 && label.charAt(0) != '*') {
			textView.setText("*" + label);
		}
	}
	
	
	/**
	 * Hides every per-field conflict view first, then, when there are conflicts, shows the count
	 * in the title and places each reason either next to its field or, when no field matches, as
	 * an extra line in the title's parent. Every child of that parent after the first is dropped
	 * before new lines are added, so repeated calls do not stack lines.
	 */
	protected void fillConflicts(View ret) {
		for (StockMovementConflict smc : StockMovementConflict.values()) {
			TextView textView = (TextView) ret.findViewById(smc.getAndroidId());
			if (textView != null) {
				textView.setVisibility(View.GONE);
			}
		}
		TextView conflictTitleView = (TextView) ret.findViewById(R.id.conflict_title_view);
		if (hasConflict()) {
			conflictTitleView.setVisibility(View.VISIBLE);
			conflictTitleView.setText(LabelUtils.format(
					Prefs.label(R.string.conflicts_detail), Integer.valueOf(conflicts.size())));
			ViewGroup vg = (ViewGroup) conflictTitleView.getParent();
			//remove previous
			vg.removeViews(1, vg.getChildCount()-1);
			for (Conflict conflict : getConflicts()) {
				// Attributes are matched case-insensitively; unknown attributes, or fields whose
				// view is missing from the layout, fall back to a generic "attribute: reason"
				// line.
				StockMovementConflict smc = StockMovementConflict.findByDtoFieldName(conflict.attribute);
				boolean found = false;
				if (smc != null) {
					TextView textView = (TextView) ret.findViewById(smc.getAndroidId());
					if (textView != null) {
						textView.setVisibility(View.VISIBLE);
						textView.setText(conflict.reason);
						found = true;
					}
				}
				if (!found) {
					TextView tv = (TextView) getActivity().getLayoutInflater().inflate(R.layout.conflict_textview, null);
					tv.setText(conflict.attribute + ": " + conflict.reason);
					vg.addView(tv);
				}
			}
		} else {
			conflictTitleView.setVisibility(View.GONE);
		}
	}

	/**
	 * Maps stock movement DTO fields to the views displaying their conflicts.
	 */
	private enum StockMovementConflict {
		batch(StockMovementDTOField.batch, R.id.batch_conflict),
		item(StockMovementDTOField.item, R.id.item_conflict),
		warehouse(StockMovementDTOField.warehouse, R.id.warehouse_conflict),
		location(StockMovementDTOField.location, R.id.location_conflict),
        batchNum(StockMovementDTOField.batchNum, R.id.batchNum_conflict),
        materialMoved(StockMovementDTOField.materialMoved, R.id.materialMoved_conflict),
        peremption(StockMovementDTOField.peremption, R.id.peremption_conflict),
		movementQuantity(StockMovementDTOField.movementQuantity, R.id.qty_conflict),
		movementType(StockMovementDTOField.movementType, R.id.movementType_conflict),
		actor(StockMovementDTOField.actor, R.id.actor_conflict),
		comments(StockMovementDTOField.comments, R.id.comments_conflict);
		
		/**
		 * Id of the TextView in the form layout that shows this field's conflict reason.
		 */
		private int androidId;
		private StockMovementDTOField dtoField;
		
		private StockMovementConflict(StockMovementDTOField field, int id) {
			this.androidId = id;
			this.dtoField = field;
		}
		
		
		public int getAndroidId() {
			return androidId;
		}
		
		/**
		 * Compares lower-cased names, so "BATCHNUM" finds batchNum; null or an unknown name gives
		 * null.
		 */
		public static StockMovementConflict findByDtoFieldName(String fieldName) {
			if (fieldName != null) {
				String lc = fieldName.toLowerCase();
				for (StockMovementConflict smc : StockMovementConflict.values()) {
					if (lc.equals(smc.dtoField.name().toLowerCase())) {
						return smc;
					}
				}
				return null;
			} else {
				return null;
			}
		}
		
	}

	/**
	 * Both searches return with request code 1; a material result is told apart by its
	 * searchAttributeName, and any other OK result with data under that code is read as the chosen
	 * actor code.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bundle extras = data == null ? null : data.getExtras();
		// Recherche du matériel
		if (requestCode == 1
				&& resultCode == Activity.RESULT_OK
				&& extras != null
				&& SEARCH_FIELD.equals(extras.getString("searchAttributeName"))) {
			// updateMaterialButton also refreshes the expiry date from the chosen material's
			// batch.
			String materialCode = data.getExtras().getString("searchResultCode");
			updateMaterialButton(materialCode);
		}
		// Recherche de l'auteur
		else if (requestCode == 1
				&& resultCode == Activity.RESULT_OK
				&& data != null) {
			// Replaces the actor that validate and updateLine read, then refreshes the button.
			actorCode = data.getExtras().getString("searchResultCode");
			updateActorButton();
		}
		// Saisie du commentaire
		else if (requestCode == RESULT_EDIT_COMMENT
				&& resultCode == Activity.RESULT_OK
				&& data != null) {
			// Only edited comments are written back into the comment text.
			commentView.setText(data.getExtras().getString("value"));
		}

	}

	/**
	 * Cancel only shows a confirmation dialog; no request code is set on it here.
	 */
	protected void fillCancelActionPart(View ret) {

		TextView buttonView = (TextView) ret.findViewById(R.id.leftActionButton);
		buttonView.setText(Prefs.label(R.string.cancel));
		buttonView.setCompoundDrawablesWithIntrinsicBounds(null, getActivity().getResources().getDrawable(
				R.drawable.ic_refuse), null, null);

		buttonView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				CarlTouchSimpleDialogFragment.createBuilder(getActivity(), getFragmentManager())
						.setMessage(Prefs.label(R.string.msg_confirm_cancel_input))
						.setPositiveButtonText(Prefs.label(R.string.ok))
						.setNegativeButtonText(Prefs.label(R.string.cancel))
						.show();
			}

		});
	}

	/**
	 * After validation, clears the application's prevent-sending flag, copies the widgets into the
	 * line and asks the hosting activity to save it with the lot and material codes.
	 */
	protected void fillSaveActionPart(View ret) {
		TextView buttonView = (TextView) ret.findViewById(R.id.centerActionButton);
		buttonView.setText(Prefs.label(R.string.save));

		buttonView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (validate()) {
					TouchApplication touchApplication = TouchApplication.getInstance();
					touchApplication.setShouldPreventSendingActions(false);

					SavedArguments savedArguments = new SavedArguments().updateLine();

					((SpontaneousInventoryFormActivity) getActivity()).save(
							line,
							savedArguments.getBatchNum(),
							savedArguments.getMaterialCode());
				}
			}

		});
	}

	/**
	 * Next does the same validation and write-back as Save, but calls chain on the activity with
	 * the selected movement type, actor and comment so the next form starts from them.
	 */
	protected void fillNextActionPart(View ret) {
		TextView buttonView = (TextView) ret.findViewById(R.id.rightActionButton);

		if (nextButtonDisplayed) {
			buttonView.setCompoundDrawablesWithIntrinsicBounds(null, getActivity().getResources().getDrawable(
					R.drawable.ic_next), null, null);
			buttonView.setText(Prefs.label(R.string.next));
			buttonView.setVisibility(View.VISIBLE);

			buttonView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (validate()) {
						SavedArguments savedArguments = new SavedArguments().updateLine();
						((SpontaneousInventoryFormActivity) getActivity()).chain(
								line,
								savedArguments.getBatchNum(),
								savedArguments.getMaterialCode(),
								savedArguments.getChainMovementType(),
								savedArguments.getChainActorCode(),
								savedArguments.getChainComment());
					}
				}
			});
		} else {
			buttonView.setVisibility(View.GONE);

		}
	}

	protected void fillDeleteActionPart(View ret) {
		TextView buttonView = (TextView) ret.findViewById(R.id.deleteActionButton);
		buttonView.setText(Prefs.label(R.string.delete));
		// Delete is only offered for Update, the one form type that refers to an existing
		// movement.
		if (formType == FormType.Update) {
			buttonView.setVisibility(View.VISIBLE);
			buttonView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Uses EVENT_DELETE_WITH_CONFLICTS when the movement has conflicts and EVENT_DELETE
					// otherwise, so the confirmation handler can tell the two cases apart.
					CarlTouchSimpleDialogFragment.createBuilder(getActivity(), getFragmentManager())
							.setRequestCode(hasConflict() ? SpontaneousInventoryFormActivity.EVENT_DELETE_WITH_CONFLICTS : SpontaneousInventoryFormActivity.EVENT_DELETE)
							.setMessage(Prefs.label(R.string.msg_confirm_delete_input))
							.setPositiveButtonText(Prefs.label(R.string.ok))
							.setNegativeButtonText(Prefs.label(R.string.cancel))
							.show();
				}
			});
		} else {
			buttonView.setVisibility(View.GONE);
		}
	}

	/**
	 * Uses toString, so it works for Editable text, button text, actor codes and spinner items
	 * alike; null or whitespace-only values give the mandatory-field message, anything else gives
	 * null.
	 */
	private String validateMandatoryValue(String label, Object value) {
		String errorMessage = null;
		if (value == null || value.toString().trim().isEmpty()) {
			errorMessage = LabelUtils.format(Prefs.label(R.string.validation_mandatory_field), label);
		}
		return errorMessage;
	}

	/**
	 * For a serialized item the quantity must parse to exactly 0 or 1: "1" and "0.0" pass, while
	 * "2", "0.5", blank or not a number fail with the serialized-material message. Other items need
	 * a number.
	 */
	protected String validateQuantityValue(String label, Object value, boolean isMaterialSerialized) {
		String errorMessage;
		if (isMaterialSerialized && (value == null || value.toString().trim().isEmpty() || !StockUtils.isNumber(value.toString())
				|| (Double.parseDouble(value.toString()) != 0 && Double.parseDouble(value.toString()) != 1))) {
			errorMessage = LabelUtils.format(Prefs.label(R.string.validation_material_serialized_field), label);
		} else {
			// Non-serialized items first need a value, and then a number; a non-number gets the
			// same mandatory-field message.
			errorMessage = validateMandatoryValue(label, value);
			if (errorMessage == null && !StockUtils.isNumber(value.toString())) {
				errorMessage = LabelUtils.format(Prefs.label(R.string.validation_mandatory_field), label);
			}
		}
		return errorMessage;
	}

	/**
	 * Runs the checks in order, lot, material, quantity, actor and movement type, stops at the
	 * first failure and shows only that message in a popup.
	 */
	protected boolean validate() {
		boolean ret = true;
		String errorMessage = null;

		// empty value allowed if the field is hidden or the quantity is empty or equals to 0
		boolean isEmptyLotAllowed = lotCodeEdit.getVisibility() == View.GONE || collectedQuantity.getText().toString().trim().isEmpty() || (StockUtils.isNumber(collectedQuantity.getText().toString()) && Double.parseDouble(collectedQuantity.getText().toString()) == 0);
		boolean isEmptyMaterialSerializedAllowed = materialCodeBtn.getVisibility() == View.GONE || collectedQuantity.getText().toString().trim().isEmpty() || (StockUtils.isNumber(collectedQuantity.getText().toString()) && Double.parseDouble(collectedQuantity.getText().toString()) == 0);
		final Context ctx = getActivity();

		if (!isEmptyLotAllowed && lotCodeEdit.getVisibility() == View.VISIBLE) {
			errorMessage = validateMandatoryValue(Prefs.label(R.string.stock_spontaneousinventory_batch_label), lotCodeEdit.getText());
			if (errorMessage != null) {
				ret = false;
			}
		}
		// The material check only runs if the lot check passed, so at most one message is kept.
		if (!isEmptyMaterialSerializedAllowed && materialCodeBtn.getVisibility() == View.VISIBLE && ret) {
			errorMessage = validateMandatoryValue(Prefs.label(R.string.stock_spontaneousinventory_material_label), materialCodeBtn.getText());
			if (errorMessage != null) {
				ret = false;
			}
		}
		if (ret) {
			// The serialized rule applies when the line's item is managed with serial numbers.
			errorMessage = validateQuantityValue(Prefs.label(R.string.stock_spontaneousinventory_inventory_quantity_label), collectedQuantity.getText(), line.isItemRegistered());
			if (errorMessage != null) {
				ret = false;
			} else {
				errorMessage = validateMandatoryValue(Prefs.label(R.string.stock_spontaneousinventory_actor_label), actorCode);
				if (errorMessage != null) {
					ret = false;
				} else {
					// getSelectedItem is null when the spinner has no types, which fails this
					// check.
					errorMessage = validateMandatoryValue(Prefs.label(R.string.stock_spontaneousinventory_mvt_type_label), mvtSpinner.getSelectedItem());
					if (errorMessage != null) {
						ret = false;
					}
				}
			}
		}
		if (!ret) {
			PopupUtils.displaySimplePopup(ctx, errorMessage);
		}
		return ret;
	}
	/**
	 * True only when conflicts were loaded for an update and the list is not empty.
	 */
	protected boolean hasConflict() {
		return (getConflicts() != null && ! getConflicts().isEmpty());
	}

	/**
	 * Copies the widget values back into the line in one step and keeps the ones the activity
	 * needs as separate arguments for save or chain.
	 */
	private class SavedArguments {
		private String batchNum;
		private String materialCode;
		private MovementType chainMovementType;
		private String chainActorCode;
		private String chainComment;

		public String getBatchNum() {
			return batchNum;
		}

		public String getMaterialCode() {
			return materialCode;
		}

		public MovementType getChainMovementType() {
			return chainMovementType;
		}

		public String getChainActorCode() {
			return chainActorCode;
		}

		public String getChainComment() {
			return chainComment;
		}

		/**
		 * Fields hidden on screen give null, so a line whose lot field is hidden returns a null
		 * batch number even if the line held one.
		 */
		public SavedArguments updateLine() {
			batchNum = null;
			if (lotCodeEdit.getVisibility() == View.VISIBLE) {
				batchNum = lotCodeEdit.getText().toString();
			}
			materialCode = null;
			if (materialCodeBtn.getVisibility() == View.VISIBLE) {
				materialCode = materialCodeBtn.getText().toString();
			}
			// The expiry is only written back when the date button is shown; otherwise the line
			// keeps its own value.
			if (peremptionDateEdit.getVisibility() == View.VISIBLE) {
				line.setPeremption(DateUtils.stringToSimpleDateWithoutHours(peremptionDateEdit.getText().toString())
						);
			}
			// validate has already checked the text, so a non-blank value parses; blank is only
			// possible where validate allows it and is stored as 0.
			String collectedQuantityStr = collectedQuantity.getText().toString().trim();
			line.setCollectedQuantity(collectedQuantityStr.isEmpty()
					? 0 : Double.parseDouble(collectedQuantityStr));
			// These values are both written into the line and kept for chaining to prefill the
			// next form.
			chainMovementType = (MovementType) mvtSpinner.getSelectedItem();
			chainActorCode = actorCode;
			chainComment = commentView.getText().toString();

			line.setMovementType(chainMovementType);
			line.setActorCode(chainActorCode);
			line.setComment(chainComment);
			return this;
		}
	}

	public List<Conflict> getConflicts() {
		return conflicts;
	}

	/**
	 * Called from onAttach with the conflicts loaded for an update; fillConflicts and hasConflict
	 * read this list.
	 */
	public void setConflicts(List<Conflict> conflicts) {
		this.conflicts = conflicts;
	}
	
}
