/*
 * Shows a saved stock issue movement in the stock_issue_detail layout: localized labels, a
 * combined warehouse and location line, and stock, consumed and remaining quantities.
 */
package com.zallevia.touch.android.activity;

import android.view.View;
import android.widget.TextView;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;

public class StockIssueDetailFragment extends AbstractStockDetailFragment{

	public StockIssueDetailFragment() {
		this.setLayout(R.layout.stock_issue_detail);
	}

	@Override
	protected void fillTextForm(final View view) {
		// Every label text comes from Prefs.label rather than straight from resources.
		final TextView labelTextView = (TextView) view.findViewById(R.id.stock_issue_lot_label);
		labelTextView.setText(Prefs.label(R.string.stock_issue_label_batch));

		final TextView matCodeLabelTextView = (TextView) view.findViewById(R.id.stock_issue_material_label);
		matCodeLabelTextView.setText(Prefs.label(R.string.stock_issue_label_material));

		final TextView peremptionLabelTextView = (TextView) view.findViewById(R.id.stock_issue_peremption_date_label);
		peremptionLabelTextView.setText(Prefs.label(R.string.stock_issue_label_peremption_date));

		final TextView mvtTypeLabelTextView = (TextView) view.findViewById(R.id.mvt_type_label);
		mvtTypeLabelTextView.setText(Prefs.label(R.string.stock_issue_mvt_type_label));

		final TextView actorLabelTextView = (TextView) view.findViewById(R.id.actor_label);
		actorLabelTextView.setText(Prefs.label(R.string.stock_issue_label_actor));

		final TextView commentTextView = (TextView) view.findViewById(R.id.entity_item_label_edit);
		commentTextView.setText(Prefs.label(R.string.stock_issue_comment));

		final TextView qtyStockLabelTextView = (TextView) view.findViewById(R.id.qty_stock_label);
		qtyStockLabelTextView.setText(Prefs.label(R.string.stock_issue_label_stock_quantity));

		final TextView qtyConsumptionLabelTextView = (TextView) view.findViewById(R.id.qty_consumption_label);
		qtyConsumptionLabelTextView.setText(Prefs.label(R.string.stock_issue_label_consumed_quantity));

		final TextView qtyLeftLabelTextView = (TextView) view.findViewById(R.id.qty_location_left_label);
		qtyLeftLabelTextView.setText(Prefs.label(R.string.stock_issue_label_quantity_left));
	}

	@Override
	protected void fillWarehousePart(View view) {
	}

	@Override
	protected void fillQtyPart(final View view) {
		// Stock before the issue is the expected quantity when set. Otherwise it is rebuilt from
		// the batch, e.g. 7 remaining + 3 consumed = 10. It is 0 without a batch.
		fillLineQty(view, getStockMvt().expectedQuantity != null ? getStockMvt().expectedQuantity : (getStockMvt().batch != null ? getStockMvt().batch.quantity + getStockMvt().movementQuantity : 0D), R.id.qty_stock);
		fillLineQty(view, getStockMvt().movementQuantity, R.id.qty_consumption_left);
		fillQtyLeftPart(view);
	}


	@Override
	protected void fillLocationPart(View view) {
		final TextView locationTextView = (TextView) view.findViewById(R.id.location_label);
		// The warehouse and location descriptions are joined with a single space.
		locationTextView.setText(getWarehouseDescription() + " " + getLocationDescription());
	}

	@Override
	protected int getActionBarIcon() {
		return R.drawable.ic_stock_mvt_out;
	}

}
