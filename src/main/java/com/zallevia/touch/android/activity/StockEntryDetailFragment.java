/*
 * Shows a recorded stock entry movement, with configurable label texts, one stock line and one
 * returned-quantity line, and the warehouse and location together in a single label.
 */
package com.zallevia.touch.android.activity;

import android.view.View;
import android.widget.TextView;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;

public class StockEntryDetailFragment extends AbstractStockDetailFragment
{
    public StockEntryDetailFragment()
    {
        setLayout(R.layout.stock_entry_detail);
    }

    @Override
    protected int getActionBarIcon()
    {
        return R.drawable.ic_stock_mvt_in;
    }

    @Override
    protected void fillTextForm(View view)
    {
        ((TextView) view.findViewById(R.id.stock_entry_lot_label)).setText(Prefs.label(R.string.stock_entry_label_batch));
        ((TextView) view.findViewById(R.id.stock_entry_material_label)).setText(Prefs.label(R.string.stock_entry_label_material));
        ((TextView) view.findViewById(R.id.stock_entry_peremption_date_label)).setText(Prefs.label(R.string.stock_entry_label_peremption_date));

        ((TextView) view.findViewById(R.id.mvt_type_label)).setText(Prefs.label(R.string.stock_entry_mvt_type_label));
        ((TextView) view.findViewById(R.id.actor_label)).setText(Prefs.label(R.string.stock_entry_label_actor));
        ((TextView) view.findViewById(R.id.entity_item_label_edit)).setText(Prefs.label(R.string.stock_entry_comment));
        ((TextView) view.findViewById(R.id.qty_stock_label)).setText(Prefs.label(R.string.stock_entry_label_stock_quantity));
        ((TextView) view.findViewById(R.id.qty_return_label)).setText(Prefs.label(R.string.stock_entry_label_returned_quantity));
        ((TextView) view.findViewById(R.id.qty_location_left_label)).setText(Prefs.label(R.string.stock_entry_label_quantity_left));
    }

    @Override
    protected void fillQtyPart(View view)
    {
        // le stock actuel
        double qty = 0d;
        // The stock line uses the expected quantity when it is set. Otherwise it uses the batch
        // quantity minus the moved quantity, floored at 0 (batch 8, moved 3 gives 5; batch 2,
        // moved 3 gives 0). With neither, it shows 0.
        if (getStockMvt().expectedQuantity != null)
        {
            qty = getStockMvt().expectedQuantity;
        }
        else if (getStockMvt().batch != null)
        {
            qty = Math.max(0, getStockMvt().batch.quantity - getStockMvt().movementQuantity);
        }
        fillLineQty(view, qty, R.id.qty_stock);

        // le retour
        fillLineQty(view, getStockMvt().movementQuantity, R.id.qty_return_left);

        // The remaining-quantity line is filled by the parent class.
        fillQtyLeftPart(view);
    }

    @Override
    protected void fillWarehousePart(View view)
    {
        // l'entrepot est affiche avec l'emplacement
    }

    @Override
    protected void fillLocationPart(View view)
    {
        TextView locationLabel = (TextView) view.findViewById(R.id.location_label);
        // The warehouse and location descriptions are joined with a space, which is why
        // fillWarehousePart draws nothing itself.
        locationLabel.setText(getWarehouseDescription() + " " + getLocationDescription());
    }
}
