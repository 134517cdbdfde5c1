/*
 * Shows a recorded location-change movement read-only, filling the layout chosen in the
 * constructor from the movement returned by getStockMvt(). Each fill method handles one area of
 * the screen: labels, moved and remaining quantities, origin and destination locations, batch or
 * serial code, and expiry date. The origin location is stored only as an id and is looked up in
 * the local database, while the destination comes as an object on the movement. Optional lines are
 * hidden by default and shown only when their data exists.
 */
package com.zallevia.touch.android.activity;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.dao.LocationDAO;
import com.zallevia.touch.android.utils.DateUtils;
import com.zallevia.touch.android.utils.database.DataBaseHelper;
import com.zallevia.touch.domain.Location;

/**
 * Fragment used to display details of a location change movement
 */
public class StockLocationChangeDetailFragment extends AbstractStockDetailFragment {

	public StockLocationChangeDetailFragment() {
		super();
		// Selects the layout whose view ids all the fill methods below look up.
		setLayout(R.layout.stock_locationchange_detail);
		
	}

	protected void fillTextForm(View view) {
		((TextView) view.findViewById(R.id.location_origin_label)).setText(Prefs.label(R.string.stock_locationchange_location_from_choice));
		((TextView) view.findViewById(R.id.qty_location_left_label)).setText(Prefs.label(R.string.stock_locationchange_label_quantity_left));
		((TextView) view.findViewById(R.id.location_destination_label)).setText(Prefs.label(R.string.stock_locationchange_location_to_choice));
		
		((TextView) view.findViewById(R.id.mvt_type_label)).setText(Prefs.label(R.string.stock_locationchange_label_mvt_type));
		((TextView) view.findViewById(R.id.actor_label)).setText(Prefs.label(R.string.stock_locationchange_label_actor));
		((TextView) view.findViewById(R.id.entity_item_label_edit)).setText(Prefs.label(R.string.stock_locationchange_comment));

		((TextView) view.findViewById(R.id.qty_moved_label)).setText(Prefs.label(R.string.stock_locationchange_label_moved_quantity));
	}

	protected void fillQtyPart(View view) {
		fillLineQty(view, getStockMvt().movementQuantity ,R.id.qty_moved);
		// The remaining quantity is written even when its line ends up hidden just below.
		fillLineQty(view, getStockMvt().permanentInventoryQuantity, R.id.qty_location_left);

		// hide permanent inventory quantity if not used in global preference for specific item
		View locationQuantityLeftLine = view.findViewById(R.id.location_quantity_left_line);
		// Both conditions must hold: with the preference enabled but a null
		// permanentInventoryQuantity, the whole line is still hidden.
		locationQuantityLeftLine.setVisibility(
				(isInventairePermanentVisible() && getStockMvt().permanentInventoryQuantity != null) ? View.VISIBLE : View.GONE);
	}

	protected void fillLocationPart(View view) {
		TextView locationOrigin = (TextView) view.findViewById(R.id.location_origin);
		// Cleared and hidden first, so a null origin id or an id with no matching row leaves the
		// origin empty and hidden.
		locationOrigin.setText(null);
		locationOrigin.setVisibility(View.GONE);
		if (getStockMvt().locationOriginId != null) {
			// Only the origin is resolved through the database; the destination below is read
			// directly from the movement's location object.
			SQLiteDatabase db = DataBaseHelper.getReadableDatabase(getActivity());
			Location loc0 = LocationDAO.getLocation(db, getStockMvt().locationOriginId);
			if (loc0 != null) {
				locationOrigin.setVisibility(View.VISIBLE);
				locationOrigin.setText(loc0.description);
			}
		}
		TextView locationDestination = (TextView) view.findViewById(R.id.location_destination);
		// With no destination location, the field keeps whatever text the layout gives it.
		if (getStockMvt().location != null) {
			locationDestination.setText(getStockMvt().location.description);
		}
	}

	protected void fillLotMaterialPart(View view) {
		View lineLotMaterial = view.findViewById(R.id.lot_material_line);
		// The line stays hidden when there is no item or when the item is neither batch-managed
		// nor registered.
		lineLotMaterial.setVisibility(View.GONE);
		TextView lotLabel = (TextView) view.findViewById(R.id.lot_code);
		TextView materialLabel = (TextView) view.findViewById(R.id.material_code);
		if (getStockMvt().item != null) {
			// Batch takes precedence: an item flagged both batch and registered shows only the lot
			// code.
			if (getStockMvt().item.batch ) {
				lineLotMaterial.setVisibility(View.VISIBLE);
				lotLabel.setVisibility(View.VISIBLE);
				materialLabel.setVisibility(View.GONE);
				lotLabel.setText(getStockMvt().batchNum);
			}
			else if (getStockMvt().item.registered) {
				lineLotMaterial.setVisibility(View.VISIBLE);
				materialLabel.setVisibility(View.VISIBLE);
				lotLabel.setVisibility(View.GONE);
				// The material label is made visible even when no material is attached; it then
				// keeps its layout text.
				if (getStockMvt().materialMoved != null) {
					materialLabel.setText(getStockMvt().materialMoved.code);
				}
			}
		}
	}

	protected void fillPeremptionDatePart(View view) {
		TextView peremption = (TextView) view.findViewById(R.id.peremption_date);
		peremption.setVisibility(View.GONE);
		if (getStockMvt() != null ) {
			if (getStockMvt().peremption != null) {
				peremption.setVisibility(View.VISIBLE);
				// The expiry date is formatted with the shared DateUtils.simpleDateFormat pattern.
				String peremptionFormatted = DateUtils.simpleDateFormat.format(getStockMvt().peremption);
				peremption.setText(peremptionFormatted);
			}
		}
	}

	@Override
	protected int getActionBarIcon() {
		return R.drawable.ic_stock_mvt_move;
	}

}
