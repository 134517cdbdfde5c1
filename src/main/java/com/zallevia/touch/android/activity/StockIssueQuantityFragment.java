/*
 * Builds and checks the quantity step of a wizard that records a stock issue (consumption). In
 * onAttach it copies the reserved and already-consumed quantities, batch number, expiry date and
 * material code from the host, which must be a StockIssueActivity or the casts throw
 * ClassCastException. fillViewOnCreate then fills, in order, the batch or material line, the
 * expiry line, the quantities, the movement type, the comment and the actor, reading the fields
 * set earlier in onAttach. The chain and delete buttons run validate(), which shows at most one
 * error popup. Only on success do they pass the result to the wizard through onFragmentAction as
 * "chain" or "delete".
 */
package com.zallevia.touch.android.activity;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.dao.StockMovementDAO;
import com.zallevia.touch.android.utils.DateUtils;
import com.zallevia.touch.android.utils.KeyboardUtils;
import com.zallevia.touch.android.utils.PopupUtils;
import com.zallevia.touch.android.utils.StockUtils;
import com.zallevia.touch.domain.MovementTypeCategory;
import com.zallevia.touch.domain.StockMovement;

public class StockIssueQuantityFragment extends AbstractStockQuantityFragment {

	/**
	 * Quantities for the task taken from the host activity; they are displayed only when taskCode
	 * is set.
	 */
	private Double initialConsumptionQuantity;
	private Double initialReservedQuantity;
	protected String batchNum;
	protected String batchMaterialCode;
	/**
	 * Expiry timestamp, taken from the batch when there is one and otherwise from the activity;
	 * fillPeremptionDatePart may replace it again from the batch.
	 */
	private Long peremptionDate;

	@Override
	protected void init() {
		// Chooses the issue layout and the ISSUE movement category for the inherited behaviour to
		// use.
		stockLayout = R.layout.stock_issue_quantity;
		movementTypeCategory = MovementTypeCategory.ISSUE;
	}

	@Override
	protected void fillViewOnCreate(View view) {
		super.fillViewOnCreate(view);

		fillLotMaterialPart(view);
		fillPeremptionDatePart(view);
		fillQtyPart(view);
		fillMouvementTypePart(view);
		fillCommentViewPart(view);
		fillActorPart(view);
	}

	@Override
	protected void fillTextForm(View view) {

		((TextView) view.findViewById(R.id.stock_issue_lot_label)).setText(Prefs.label(R.string.stock_issue_label_batch));
		((TextView) view.findViewById(R.id.stock_issue_material_label)).setText(Prefs.label(R.string.stock_issue_label_material));
		((TextView) view.findViewById(R.id.stock_issue_peremption_date_label)).setText(Prefs.label(R.string.stock_spontaneousinventory_peremption_date_label));
		((TextView) view.findViewById(R.id.qty_stock_label)).setText(Prefs.label(R.string.stock_issue_label_stock_quantity));
		((TextView) view.findViewById(R.id.qty_reserved_label)).setText(Prefs.label(R.string.stock_issue_label_reserved_quantity));
		((TextView) view.findViewById(R.id.qty_prev_consumption_label)).setText(Prefs.label(R.string.stock_issue_label_already_consumed_quantity));
		((TextView) view.findViewById(R.id.qty_issue_left_label)).setText(Prefs.label(R.string.stock_issue_label_quantity_left_to_consume));
		((TextView) view.findViewById(R.id.qty_consumption_label)).setText(Prefs.label(R.string.stock_issue_label_consumed_quantity));
		((TextView) view.findViewById(R.id.qty_location_left_label)).setText(Prefs.label(R.string.stock_issue_label_quantity_left));
		((TextView) view.findViewById(R.id.issue_type_label)).setText(Prefs.label(R.string.stock_issue_label_issue_type));
		((TextView) view.findViewById(R.id.actor_label)).setText(Prefs.label(R.string.stock_issue_label_actor));
		((TextView) view.findViewById(R.id.entity_item_label_edit)).setText(Prefs.label(R.string.stock_issue_comment));
	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		initialReservedQuantity = ((StockIssueActivity) wizard).getInitialReservedQuantity();
		initialConsumptionQuantity = ((StockIssueActivity) wizard).getInitialConsumptionQuantity();
		// A batch already known to the base class takes precedence, so the activity's batch number
		// and expiry apply only when batch is null.
		batchNum = batch == null? ((StockIssueActivity) wizard).getBatchNum() : batch.batchNum;
		peremptionDate = batch == null? ((StockIssueActivity) wizard).getPeremptionDate() : batch.peremption;
		batchMaterialCode = ((StockIssueActivity) wizard).getBatchMaterialCode();
	}

	@Override
	protected void fillChainActionPart(View view) {
		final TextView chainActionButton = (TextView) view.findViewById(R.id.rightActionButton);
		chainActionButton.setText(Prefs.label(R.string.linkUp));

		final TextView deleteActionButton = (TextView) view.findViewById(R.id.deleteActionButton);
		deleteActionButton.setText(Prefs.label(R.string.delete));

		// While an existing movement is being edited, chaining is hidden and delete is offered
		// instead; delete still requires validate() to pass even though no StockInfo is sent.
		if (wizard.modifiedStockMovementIdTouch != null) {
			// si on est en cours de modification, il n'est pas possible d'enchainer
			chainActionButton.setVisibility(View.GONE);
			deleteActionButton.setVisibility(View.VISIBLE);
			deleteActionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(validate()) {
						wizard.onFragmentAction(StockIssueQuantityFragment.this, "delete", null);
					}
				}
			});
		}
		else {
			// INVISIBLE rather than GONE keeps the button's space in the layout. Chaining is
			// blocked only when the activity has reserved items and this item code is not allowed
			// to chain on them.
			if (((StockIssueActivity) wizard).hasReservedItems() && !((StockIssueActivity) wizard).canChainOnReservedItem(item.code)) {
				chainActionButton.setVisibility(View.INVISIBLE);
			}
			else {
				chainActionButton.setVisibility(View.VISIBLE);
				chainActionButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (validate()) {
							// The keyboard is hidden before the wizard receives the StockInfo
							// built from the current form under the "chain" action.
							KeyboardUtils.hideKeyboard(getActivity());
							wizard.onFragmentAction(StockIssueQuantityFragment.this, "chain", buildStockInfo());
						}
					}
				});
			}
			deleteActionButton.setVisibility(View.GONE);
		}

	}


	@Override
	protected void fillLotMaterialPart(View view){
		// Both lines start hidden, so an item that is neither batch-managed nor registered shows
		// neither line; a batch item never shows the material line.
		View lotLine = view.findViewById(R.id.stock_issue_lot_line);
		lotLine.setVisibility(View.GONE);
		TextView lotCode = (TextView) view.findViewById(R.id.stock_issue_lot_code);

		View materialLine = view.findViewById(R.id.stock_issue_material_line);
		materialLine.setVisibility(View.GONE);
		TextView materialCode = (TextView) view.findViewById(R.id.stock_issue_material_code);

		if (item.batch) {
			lotLine.setVisibility(View.VISIBLE);
			lotCode.setText(batchNum);
		}
		else if (item.registered){
			materialLine.setVisibility(View.VISIBLE);
			materialCode.setText(batchMaterialCode);
		}
	}

	@Override
	protected void fillPeremptionDatePart(View view){
		View lineLotMaterial = view.findViewById(R.id.stock_issue_peremption_date_line);
		lineLotMaterial.setVisibility(View.GONE);
		TextView peremptionDateLabel;

		if (item.batch || item.registered) {
			lineLotMaterial.setVisibility(View.VISIBLE);
			peremptionDateLabel = (TextView) view.findViewById(R.id.stock_issue_peremption_date);
			// The text starts from the batch description and is replaced by the formatted
			// timestamp when one is known. If it ends null or empty, the whole line is hidden
			// again. For example, with no batch, no stored date and a null description, nothing is
			// shown.
			String peremptionDateFormat = getPeremptionDateDescription(batch);

			if(batch != null){
				peremptionDate = batch.peremption;
			}

			if (peremptionDate != null) {
				peremptionDateFormat = DateUtils.simpleDateFormat.format(peremptionDate);
			}

			if(peremptionDateFormat != null && !peremptionDateFormat.isEmpty()){
				peremptionDateLabel.setText(peremptionDateFormat);
				peremptionDateLabel.setVisibility(View.VISIBLE);
			} else {
				peremptionDateLabel.setText(null);
				peremptionDateLabel.setVisibility(View.GONE);
				lineLotMaterial.setVisibility(View.GONE);
			}
		}

	}
	@Override
	protected void fillQtyPart(View view) {

		TextView quantityStock = (TextView) view.findViewById(R.id.qty_stock);
		Double stockQuantity = stockQuantityInDB;
		// Only when editing is the stored movement loaded. Its expectedQuantity wins if it belongs
		// to the current batch. Otherwise, a quantity already entered for this same batch is added
		// to the database quantity and clamped at zero. For example, 5 in the database with a
		// default of 2 gives 7, and with a default of -8 gives 0.
		StockMovement stockMovement = wizard.modifiedStockMovementIdTouch == null? null : StockMovementDAO.getStockMovement(db, wizard.modifiedStockMovementIdTouch);
		if (stockMovement != null && stockMovement.batchId != null && stockMovement.batchId.equals(wizard.getIdBatch())
				&& stockMovement.expectedQuantity != null) {
			// On affiche la quantite en stock au moment où on ouvre le mouvement à modifier
			stockQuantity = stockMovement.expectedQuantity;
		} else if(wizard.defaultMovementBatchId != null && wizard.defaultMovementBatchId.equals(wizard.idBatch)
				&& wizard.defaultMovementQuantity != null){
			// On tient compte de la quantité déjà saisie pour ce lot
			stockQuantity = Math.max(0, stockQuantity + wizard.defaultMovementQuantity);
		}
		quantityStock.setText(StockUtils.getQuantity(stockQuantity, wizard.decimal));
		((TextView) view.findViewById(R.id.qty_stock_unit)).setText(wizard.unit);

		View lineQtyReserved = view.findViewById(R.id.reserved_quantity_line);
		TextView quantityReserved;
		((TextView) view.findViewById(R.id.qty_reserved_unit)).setText(wizard.unit);

		View lineQtyPreviouslyConsumed = view.findViewById(R.id.prev_consumption_quantity_line);
		TextView quantityPreviouslyConsumed;
		((TextView) view.findViewById(R.id.qty_prev_consumption_unit)).setText(wizard.unit);

		View lineQtyIssueLeft = view.findViewById(R.id.issue_quantity_line);
		TextView quantityIssueLeft;
		((TextView) view.findViewById(R.id.qty_issue_left_unit)).setText(wizard.unit);

		// Without a task code, the reserved, previously consumed and left-to-consume lines are
		// hidden. With one, they show the initial values and their difference as computed by
		// getQuantityDiff.
		if (taskCode == null) {
			lineQtyReserved.setVisibility(View.GONE);
			lineQtyPreviouslyConsumed.setVisibility(View.GONE);
			lineQtyIssueLeft.setVisibility(View.GONE);
		} else {
			quantityReserved = (TextView) view.findViewById(R.id.qty_reserved);
			quantityReserved.setText(StockUtils.getQuantity(initialReservedQuantity, wizard.decimal));
			quantityPreviouslyConsumed = (TextView) view.findViewById(R.id.qty_prev_consumption);
			quantityPreviouslyConsumed.setText(StockUtils.getQuantity(initialConsumptionQuantity, wizard.decimal));
			quantityIssueLeft = (TextView) view.findViewById(R.id.qty_issue_left);
			quantityIssueLeft.setText(getQuantityDiff(initialReservedQuantity, initialConsumptionQuantity));
			lineQtyReserved.setVisibility(View.VISIBLE);
			lineQtyPreviouslyConsumed.setVisibility(View.VISIBLE);
			lineQtyIssueLeft.setVisibility(View.VISIBLE);
		}

		movement_quantity = ((EditText) view.findViewById(R.id.qty_consumption_left));
		StockUtils.setNumberType(movement_quantity, wizard.decimal, false);

		//Si on déplace les stock, on garde la quantité
		if(wizard.defaultMovementQuantity != null){
			movement_quantity.setText(StockUtils.getQuantity(wizard.defaultMovementQuantity, wizard.decimal));
		}

		// A registered item is issued one unit at a time, so the field is fixed to 1 and disabled.
		// Other items are cleared and then refilled from the wizard's default quantity when
		// present.
		if (item.registered){
			movement_quantity.setText("1");
			movement_quantity.setEnabled(false);
		} else {
			movement_quantity.setText(null);
			//Si on déplace les stock, on garde la quantité
			if(wizard.defaultMovementQuantity != null){
				movement_quantity.setText(StockUtils.getQuantity(wizard.defaultMovementQuantity, wizard.decimal));
			}
			movement_quantity.setEnabled(true);
		}

		// Runs after movement_quantity has been assigned and filled.
		fillQtyLeftPart(view);

		StockUtils.setTextMandatory((TextView)view.findViewById(R.id.qty_consumption_label));
		StockUtils.setTextMandatory((TextView)view.findViewById(R.id.issue_type_label));
		StockUtils.setTextMandatory((TextView)view.findViewById(R.id.actor_label));
	}

	@Override
	protected boolean validate() {
		// Checks run in a fixed order: consumed quantity, quantity left, actor, then issue type.
		// Each check runs only while ret is still true, so the first failure shows its popup and
		// the later ones are skipped.
		boolean ret = true;

		if (ret) {
			String errorMessage = validateMandatoryValue(Prefs.label(R.string.stock_issue_label_consumed_quantity), movement_quantity.getText());
			if (errorMessage != null) {
				ret = false;
				PopupUtils.displaySimplePopup(getActivity(), errorMessage);
			}
		}

		// The quantity-left field is checked only when it contains text, which makes it optional.
		if (ret && location_quantity.length() > 0) {
			String errorMessage = validateMandatoryValue(Prefs.label(R.string.stock_issue_label_quantity_left), location_quantity.getText());
			if (errorMessage != null) {
				ret = false;
				PopupUtils.displaySimplePopup(getActivity(), errorMessage);
			}
		}

		if (ret) {
			String errorMessage = validateMandatoryValue(Prefs.label(R.string.stock_issue_label_actor), actorCode);
			if (errorMessage != null) {
				ret = false;
				PopupUtils.displaySimplePopup(getActivity(), errorMessage);
			}
		}

		if (ret) {
			// The spinner's selected item itself is checked, so an empty spinner with no selection
			// fails here.
			String errorMessage = validateMandatoryValue(Prefs.label(R.string.stock_issue_label_issue_type), mvtSpinner.getSelectedItem());
			if (errorMessage != null) {
				ret = false;
				PopupUtils.displaySimplePopup(getActivity(), errorMessage);
			}
		}

		return ret;
	}

	/**
	 * Exposes the expiry timestamp that onAttach and fillPeremptionDatePart keep up to date.
	 */
	public Long getPeremptionDate() {
		return peremptionDate;
	}

	public void setPeremptionDate(Long peremptionDate) {
		this.peremptionDate = peremptionDate;
	}
	@Override
	protected AbstractStockQuantityFragment.StockInfo buildStockInfo() {
		// Adds the material code read in onAttach to the base StockInfo, so chained movements keep
		// it.
		AbstractStockQuantityFragment.StockInfo stockInfo = super.buildStockInfo();
		stockInfo.setBatchMaterialCode(batchMaterialCode);
		return stockInfo;
	}

	@Override
	protected View getFocusedView() {
		// The consumed-quantity field is the view reported for focus.
		return movement_quantity;
	}

}
