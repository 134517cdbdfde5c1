/*
 * Quantity step of the location-change wizard, where the user enters how much of a batch or item
 * to move and whether the source location is freed. init() sets the layout and movement category,
 * and fillViewOnCreate fills the screen part by part; the expiry date part reads the visibility
 * that the lot/material part sets, so that order matters. fillQtyPart shows the stock quantity,
 * prepares the movement field and attaches a watcher that calls checkFreeStatus on every edit,
 * enabling the "free location" box only for a full move or a zero remaining quantity. Validation
 * runs when the center button is pressed, and the result of buildStockInfo, carrying the free
 * flag, goes to the wizard as a "save" action.
 */
package com.zallevia.touch.android.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.dao.StockMovementDAO;
import com.zallevia.touch.android.utils.PopupUtils;
import com.zallevia.touch.android.utils.StockUtils;
import com.zallevia.touch.domain.MovementTypeCategory;
import com.zallevia.touch.domain.StockMovement;

/**
 * Fragment used to set quantity to move to another location
 */
public class StockLocationChangeQuantityFragment extends AbstractStockQuantityFragment {

	protected CheckBox cbFree;
	/**
	 * Mirrors the checkbox through its listener; this value, not the box, is what buildStockInfo
	 * sends.
	 */
	protected boolean freeLocation;

	@Override
	protected void init() {
		stockLayout = R.layout.stock_locationchange_quantity;
		movementTypeCategory = MovementTypeCategory.LOCATIONCHANGE;
	}

	protected void fillViewOnCreate(View view) {
		super.fillViewOnCreate(view);

		// Must run before fillPeremptionDatePart, which checks the visibility of the line set
		// here.
		fillLotMaterialPart(view);

		fillPeremptionDatePart(view);

		fillQtyPart(view);

		fillMouvementTypePart(view);

		fillCommentViewPart(view);

		fillActorPart(view);

	}

	protected void fillTextForm(View view) {
		((TextView) view.findViewById(R.id.qty_stock_label))
				.setText(Prefs.label(R.string.stock_locationchange_label_stock_quantity));
		((TextView) view.findViewById(R.id.qty_moved_label))
				.setText(Prefs.label(R.string.stock_locationchange_label_moved_quantity));
		((TextView) view.findViewById(R.id.qty_free_location_label))
				.setText(Prefs.label(R.string.stock_locationchange_free_location));
		((TextView) view.findViewById(R.id.qty_location_left_label))
				.setText(Prefs.label(R.string.stock_locationchange_label_quantity_left));

		((TextView) view.findViewById(R.id.mvt_type_label)).setText(Prefs.label(R.string.stock_locationchange_label_mvt_type));
		((TextView) view.findViewById(R.id.actor_label)).setText(Prefs.label(R.string.stock_locationchange_label_actor));
		((TextView) view.findViewById(R.id.entity_item_label_edit)).setText(Prefs.label(R.string.stock_locationchange_comment));
	}

	protected View getFocusedView() {
		return movement_quantity;
	}

	protected void fillLotMaterialPart(View view) {
		View lineLotMaterial = view.findViewById(R.id.lot_material_line);
		String lotPrincipalLabelValue = getLotDescription(batch);
		String materialCodeValue = getMaterialCode(batch);
		// A batch item shows its lot description; otherwise a registered item shows its material
		// code.
		if (!item.batch && !item.registered) {
			lineLotMaterial.setVisibility(View.GONE);
		} else {
			TextView lotLabel = (TextView) view.findViewById(R.id.lot_code);
			TextView materialLabel = (TextView) view.findViewById(R.id.material_code);
			if (item.batch) {
				lotLabel.setText(lotPrincipalLabelValue);
				lotLabel.setVisibility(View.VISIBLE);
				materialLabel.setVisibility(View.GONE);
			} else if (item.registered) {
				lotLabel.setVisibility(View.GONE);
				materialLabel.setText(materialCodeValue);
				materialLabel.setVisibility(View.VISIBLE);
			}
			lineLotMaterial.setVisibility(View.VISIBLE);
		}
	}

	protected void fillPeremptionDatePart(View view) {
		View lineLotMaterial = view.findViewById(R.id.lot_material_line);
		// When the lot/material line is hidden, the expiry label is left as the layout gives it.
		if (lineLotMaterial.getVisibility() == View.VISIBLE) {
			TextView peremptionLabel = (TextView) view.findViewById(R.id.expiry_date);
			String peremptionDateValue = getPeremptionDateDescription(batch);
			if (peremptionDateValue == null || peremptionDateValue.isEmpty()) {
				peremptionLabel.setText(null);
				peremptionLabel.setVisibility(View.GONE);
			} else {
				peremptionLabel.setText(peremptionDateValue);
				peremptionLabel.setVisibility(View.VISIBLE);
			}
		}
	}

	protected void fillQtyPart(View view) {
		final TextView quantityStock = (TextView) view.findViewById(R.id.qty_stock);
		Double stockQuantity = stockQuantityShown();
		// Shows the adjusted quantity from stockQuantityShown, not the raw database value.
		quantityStock.setText(StockUtils.getQuantity(stockQuantity,wizard.decimal));
		((TextView) view.findViewById(R.id.qty_stock_unit)).setText(wizard.unit);

		movement_quantity = (EditText) view.findViewById(R.id.qty_moved);
		StockUtils.setNumberType(movement_quantity, wizard.decimal, false);
		movement_quantity.setText(null);

		// A registered item moves exactly one unit, so the field is fixed to 1 and locked, and the
		// recopy button is hidden.
		if (item.registered) {
			movement_quantity.setText("1");
			movement_quantity.setEnabled(false);
		} else {
			movement_quantity.setText(null);
			if (wizard.defaultMovementQuantity != null) {
				movement_quantity.setText(StockUtils.getQuantity(wizard.defaultMovementQuantity,wizard.decimal));
			}
		}

		final View recopyQuantityButton = view.findViewById(R.id.recopy_quantity_btn);
		recopyQuantityButton.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Copies the displayed stock quantity into the movement field, making it a full
				// move.
				movement_quantity.setText(quantityStock.getText());
				checkFreeStatus();
			}
		});
		if (item.registered) {
			recopyQuantityButton.setVisibility(View.GONE);
		} else {
			recopyQuantityButton.setVisibility(View.VISIBLE);
		}

		fillQtyLeftPart(view);

		TextWatcher qtyWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				checkFreeStatus();
			}
		};
		// The same watcher serves both fields, so editing either one re-evaluates the free
		// checkbox.
		movement_quantity.addTextChangedListener(qtyWatcher);
		location_quantity.addTextChangedListener(qtyWatcher);

		cbFree = (CheckBox) view.findViewById(R.id.free_location_check_box);
		cbFree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				freeLocation = b;
			}
		});
		// Check free status at init
		freeLocation = wizard.defaultFreeLocation;
		cbFree.setChecked(wizard.defaultFreeLocation);
		// This may uncheck the default again, which through the listener resets freeLocation to
		// false.
		checkFreeStatus();

		// Mandatory Text Style
		StockUtils.setTextMandatory(
				(TextView) view.findViewById(R.id.qty_moved_label));
		StockUtils.setTextMandatory((TextView) view.findViewById(R.id.mvt_type_label));
		StockUtils.setTextMandatory((TextView) view.findViewById(R.id.actor_label));

	}

	/**
	 * Picks the stock figure to show. When editing a movement of the current batch that has an
	 * expected quantity, that quantity is used. Otherwise, when the default movement targets this
	 * batch, its quantity is added back and floored at zero: 7 in the database plus 3 gives 10,
	 * while -5 plus 3 gives 0. Each call reads the database when a modified movement id is set.
	 */
	private Double stockQuantityShown() {
		Double stockQuantity = stockQuantityInDB;
		final StockMovement stockMvt = wizard.modifiedStockMovementIdTouch == null ? null
				: StockMovementDAO.getStockMovement(db,wizard.modifiedStockMovementIdTouch);
		if (stockMvt != null && stockMvt.batchId!=null && stockMvt.batchId.equals(wizard.getIdBatch())
				&& stockMvt.expectedQuantity!=null) {
			stockQuantity = stockMvt.expectedQuantity;
		} else if (wizard.defaultMovementBatchId != null && wizard.defaultMovementBatchId.equals(wizard.idBatch)
				&& wizard.defaultMovementQuantity != null) {
			stockQuantity = Math.max(0,stockQuantity+ wizard.defaultMovementQuantity);
		}
		return stockQuantity;
	}

	private void checkFreeStatus(){
		// Check if free status
		Double movementQty = null;
		Double locationQty = null;
		if (movement_quantity.getText() != null && movement_quantity.getText().length() > 0) {
			movementQty = textToDouble(movement_quantity);
		}
		if (location_quantity.getText() != null && location_quantity.getText().length() > 0) {
			locationQty = textToDouble(location_quantity);
		}
		Double stockQuantity = stockQuantityShown();
		// Free is allowed when the moved quantity exactly equals the shown stock and no remaining
		// quantity is entered, or when the remaining quantity is 0. For example, with stock 10 and
		// 10 moved it is allowed, but with 4 moved it is not. Double.equals compares exact values.
		boolean freeEnable = (stockQuantity!= null && movementQty!=null && stockQuantity.equals(movementQty) && locationQty==null) ||
				(locationQty!=null && locationQty==0);
		if (freeEnable) {
			cbFree.setClickable(true);
		} else {
			// Unchecking also clears freeLocation through the checkbox listener.
			cbFree.setChecked(false);
			cbFree.setClickable(false);
		}
	}

	protected void fillCenterActionPart(View view) {
		TextView centerActionButton = (TextView) view.findViewById(R.id.centerActionButton);
		centerActionButton.setText(Prefs.label(R.string.valider));
		centerActionButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Validate form here, call callback only if form is valid
				if (validate()) {
					// The save action is sent only after validation succeeds.
					wizard.onFragmentAction(StockLocationChangeQuantityFragment.this, "save", buildStockInfo());
				}
			}
		});
	}

	/**
	 * Left empty, so this step offers no chained action.
	 */
	protected void fillChainActionPart(View view) {
	}

	/**
	 * Checks run in order: moved quantity, then actor, then movement type. Later checks are
	 * skipped after the first failure, so only that message appears in the popup.
	 */
	protected boolean validate() {
		boolean ret = true;
		String message = null;
		if (ret) {
			message = validateMandatoryValue(Prefs.label(R.string.stock_locationchange_label_moved_quantity), movement_quantity.getText());
			if (message != null) {
				ret = false;
			}
		}
		if (ret) {
			message = validateMandatoryValue(Prefs.label(R.string.stock_locationchange_label_actor), actorCode);
			if (message != null) {
				ret = false;
			}
		}

		if (ret) {
			message = validateMandatoryValue(Prefs.label(R.string.stock_locationchange_label_mvt_type), mvtSpinner.getSelectedItem());
			if (message != null) {
				ret = false;
			}
		}
		if (message != null) {
			PopupUtils.displaySimplePopup(getActivity(), message);
		}
		return ret;
	}

	protected StockInfo buildStockInfo() {
		StockInfo ret = super.buildStockInfo();
		// Adds the free-location choice to the information built by the base class.
		ret.setFreeLocation(freeLocation);
		return ret;
	}
}
