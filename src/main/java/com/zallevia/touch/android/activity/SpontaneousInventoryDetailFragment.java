/*
 * Shows a spontaneous inventory stock movement on top of AbstractStockDetailFragment. The
 * constructor picks the layout, fillTextForm sets each label from Prefs.label, fillQtyPart fills
 * the expected and collected quantities, and the action bar gets the spontaneous inventory icon.
 */
package com.zallevia.touch.android.activity;

import android.view.View;
import android.widget.TextView;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;

public class SpontaneousInventoryDetailFragment extends AbstractStockDetailFragment {

	public SpontaneousInventoryDetailFragment() {
		// The layout is chosen at construction, before any view is created.
		setLayout(R.layout.spontaneous_inventory_detail);
	}

	@Override
	protected void fillTextForm(View view) {
		TextView lotTextView = (TextView) view.findViewById(R.id.lot_label);
		lotTextView.setText(Prefs.label(R.string.stock_spontaneousinventory_batch_label));

		TextView materialTextView = (TextView) view.findViewById(R.id.material_label);
		materialTextView.setText(Prefs.label(R.string.stock_spontaneousinventory_material_label));

		TextView peremptionDateTextView = (TextView) view.findViewById(R.id.peremption_date_label);
		peremptionDateTextView.setText(Prefs.label(R.string.stock_spontaneousinventory_peremption_date_label));

		TextView expectedQuantityTextView = (TextView) view.findViewById(R.id.expected_quantity_label);
		expectedQuantityTextView.setText(Prefs.label(R.string.stock_spontaneousinventory_stock_quantity_label));

		TextView collectQuantityTextView = (TextView) view.findViewById(R.id.collected_quantity_label);
		collectQuantityTextView.setText(Prefs.label(R.string.stock_spontaneousinventory_inventory_quantity_label));

		TextView mvtTypeTextView = (TextView) view.findViewById(R.id.mvt_type_label);
		mvtTypeTextView.setText(Prefs.label(R.string.stock_spontaneousinventory_mvt_type_label));

		TextView actorTextView = (TextView) view.findViewById(R.id.actor_label);
		actorTextView.setText(Prefs.label(R.string.stock_spontaneousinventory_actor_label));

		// The comment label uses the shared entity_item_label_edit id rather than an id specific
		// to this layout.
		TextView commentTextView = (TextView) view.findViewById(R.id.entity_item_label_edit);
		commentTextView.setText(Prefs.label(R.string.stock_spontaneousinventory_comment));

	}

	@Override
	protected void fillQtyPart(View view) {
		// A null expected quantity is shown as 0.0; the boxed value is unwrapped only when
		// present, while movementQuantity is passed as it is.
		fillLineQty(view, getStockMvt().expectedQuantity != null ? getStockMvt().expectedQuantity.doubleValue() : 0.0, R.id.expected_quantity);
		fillLineQty(view, getStockMvt().movementQuantity, R.id.collected_quantity);
	}

	@Override
	protected int getActionBarIcon() {
		return R.drawable.ic_stock_inventory_spontaneous;
	}
}
