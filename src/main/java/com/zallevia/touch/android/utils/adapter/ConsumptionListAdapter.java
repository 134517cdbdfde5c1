/*
 * Builds the views and dialogs that show and edit a task's consumptions. fetchConsumptionItems
 * reads rows for the current task into display-ready ConsumptionItem objects, and
 * createConsumptionView turns each one into a row view. Tapping a row's quantity reloads the full
 * Consumption by id. It then either opens the consumption screen or runs a two-step dialog flow:
 * displayEditPopup asks for a new quantity and comment, and displayConfirmPopup shows a summary
 * before saving. The commentView field carries the comment editor from the edit popup to its
 * button listener. The task field is shared by every step and can be replaced through
 * updateEntity.
 */
package com.zallevia.touch.android.utils.adapter;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.activity.AbstractEntityActivity;
import com.zallevia.touch.android.activity.ConsumptionTaskActivity;
import com.zallevia.touch.android.activity.SimpleDetailActivity;
import com.zallevia.touch.android.dao.ConflictDAO;
import com.zallevia.touch.android.dao.ConsumptionDAO;
import com.zallevia.touch.android.dao.StockMovementDAO;
import com.zallevia.touch.android.detail.ConsumptionViewHandler;
import com.zallevia.touch.android.utils.EditTextDialogFragment;
import com.zallevia.touch.android.utils.IEditTextDialogListener;
import com.zallevia.touch.android.utils.IViewDialogListener;
import com.zallevia.touch.android.utils.PictoUtils;
import com.zallevia.touch.android.utils.ViewDialogFragment;
import com.zallevia.touch.android.utils.database.DBUtils;
import com.zallevia.touch.android.utils.database.DataBaseHelper;
import com.zallevia.touch.domain.Consumption;
import com.zallevia.touch.domain.StockMovement;
import com.zallevia.touch.domain.Task;
import com.zallevia.touch.domain.action.ActionUpdateConsumption;
import com.zallevia.touch.domain.action.CreateAction;
import com.zallevia.touch.dto.EntityType;
import com.zallevia.touch.dto.SearchType;

import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.List;

public class ConsumptionListAdapter {

	/**
	 * Supplies the inflater, the readable and writable databases, and the host for started
	 * activities and dialogs.
	 */
	AbstractEntityActivity activity;
	/**
	 * Current task; its status controls whether quantities can be edited, and its id scopes the
	 * consumption queries.
	 */
	private Task task;
	private final boolean editLayout;
	private final ConsumptionViewHandler viewHandler;
	/**
	 * Comment editor built by the latest displayEditPopup call; the edit listener reads it when
	 * its button is pressed, so each new popup replaces the one read.
	 */
	private View commentView;


	public ConsumptionListAdapter(Task task, AbstractEntityActivity activity, boolean editLayout, ConsumptionViewHandler viewHandler) {
		this.activity = activity;
		this.viewHandler = viewHandler;
		this.editLayout = editLayout;
		this.task = task;

	}

	/**
	 * Swaps in a refreshed task so later status checks, queries and view refreshes use the new
	 * state.
	 */
	public void updateEntity(Task task) {
		this.task = task;
	}

	/**
	 * The fragment argument is not read; the row is built only from the item, the task and the
	 * preferences.
	 */
	public View createConsumptionView(ConsumptionItem item, Fragment fragment) {
		View convertView = activity.inflater.inflate(R.layout.consumption_list_item, null);
		final ConsumptionViewHolder holder = new ConsumptionViewHolder();
		holder.place = (TextView) convertView.findViewById(R.id.consumption_place);
		holder.quantity = (TextView) convertView.findViewById(R.id.consumption_quantity);
		holder.reserveQuantity = (TextView) convertView.findViewById(R.id.consumption_reserveQuantity);
		holder.item = (TextView) convertView.findViewById(R.id.consumption_item);
		// Tags the quantity view with its holder so the click listener can recover the consumption
		// id from the clicked view.
		holder.quantity.setTag(holder);
		// Joins the non-blank parts with " - ", for example warehouse "W1" and location "A3" give
		// "W1 - A3"; if the warehouse is blank the text starts with " - ".
		String place = "";
		if (item.warehouse != null && !item.warehouse.trim().isEmpty()) {
			place += item.warehouse;
		}
		if (item.location != null && !item.location.trim().isEmpty()) {
			place += (" - " + item.location);
		}
		if (item.material != null && !item.material.trim().isEmpty()) {
			place += (" - " + item.material);
		}
		if (item.batchNum!= null && !item.batchNum.trim().isEmpty()) {
			place += (" - " + item.batchNum);
		}
		// An all-blank place leaves the layout's own text in the place view.
		if (!place.trim().isEmpty()) {
			holder.place.setText(place);
		}
		holder.quantity.setText(item.quantity);
		// A null reserve quantity hides the reserve line; otherwise the raw double is shown after
		// its label.
		if (null != item.reserveQuantity) {
			holder.reserveQuantity.setVisibility(View.VISIBLE);
			holder.reserveQuantity.setText(Prefs.label(R.string.consumption_reserve_quantity_left) + " " + Double.toString(item.reserveQuantity));
		} else {
			holder.reserveQuantity.setVisibility(View.GONE);
		}
		holder.item.setText(item.item);
		holder.item.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, SimpleDetailActivity.class)
						.putExtra("extraEntityCreate", false)
						.putExtra("extraEntityId", item.itemId)
						.putExtra("extraEntityType", EntityType.ITEM.value)
						.putExtra("extraIsSynthesis", false)
						.putExtra("extraIsEdit", false);
				activity.startActivity(intent);
			}

		});
		holder.id = item.id;
		// Quantity editing is offered only for tasks in "started" or "paused" status when the
		// preferences allow task consumption; in every other case the quantity view is disabled.
		if (("started".equals(task.status) || "paused".equals(task.status)) && Prefs.taskConsumptionAllowed()) {
			holder.quantity.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ConsumptionViewHolder holder = (ConsumptionViewHolder) v.getTag();
					// Reloads the complete consumption from the database instead of using the
					// display strings, so the flows below see the item, its decimals and its unit.
					Consumption cons = ConsumptionDAO.getCompleteConsumption(activity.dbReadable, holder.id);
					if (cons != null) {

						// A null or non-positive consumed quantity combined with a positive
						// reserved quantity counts as "reserved but not yet consumed".
						if (cons.reserveQuantity != null && cons.reserveQuantity > 0
								&& (cons.quantity == null || cons.quantity <= 0)) {
							// reserved but not yet consumed => open the consumption screen
							boolean hasConflicts = !ConflictDAO.findEntityConflicts(activity.dbReadable, task.id, EntityType.TASK).isEmpty();
							Intent intentConso = new Intent(activity, ConsumptionTaskActivity.class);
							intentConso.putExtra("iconId", R.drawable.task_origin_state_icon);
							// Conflicts on the task change the icon level shown on the consumption
							// screen.
							intentConso.putExtra("iconLevel", PictoUtils.iconLevelFromOriginState(task.origin, task.status, hasConflicts));
							intentConso.putExtra("title", task.description);
							intentConso.putExtra("subtitle", "(" + task.code + ")");
							intentConso.putExtra("consoId", cons.id);
							intentConso.putExtra("reservedItemId", cons.item.id);
							intentConso.putExtra("reservedItemCode", cons.item.code);
							intentConso.putExtra("reservedQuantity", cons.reserveQuantity);
							intentConso.putExtra("consumedQuantity", cons.quantity);
							intentConso.putExtra("provenance", SearchType.TASK.getValue());
							intentConso.putExtra("searchResultId", task.id);
							intentConso.putExtra("searchResultCode", task.code);
							intentConso.putExtra("searchResultDescription", task.description);
							// The result comes back to the activity's onActivityResult under
							// request code 3528.
							activity.startActivityForResult(intentConso, 3528);
						} else {
							// otherwise => edit the quantity in a popup
							displayEditPopup(activity, cons, null);
						}
					}
				}
			});
		} else {
			holder.quantity.setEnabled(false);
		}
		convertView.setTag(holder);
		return convertView;
	}

	/**
	 * Builds the quantity edit dialog. stockQuantity is optional text shown with the item unit,
	 * and the row click passes null, which hides the stock line. The extra lines depend on the
	 * total consumed quantity for the same item, warehouse and location.
	 */
	public void displayEditPopup(Context ctx, Consumption cons, String stockQuantity) {
		IEditTextDialogListener listener = new IEditTextDialogListener() {

			@Override
			public void onPositiveButtonClicked(String value) {
				Double newValue = null;
				// An empty entry is allowed and leads to a confirmation with a null quantity.
				if (!value.isEmpty()) {
					// Replaces the locale's decimal separator with '.', so in a comma locale "2,5"
					// parses as 2.5.
					char separator = DecimalFormatSymbols.getInstance().getDecimalSeparator();
					try {
						newValue = Double.valueOf(value.replace(separator, '.'));
					} catch (NumberFormatException e) {
						// Text that still fails to parse ends the handler without showing the
						// confirmation popup.
						return;
					}
				}
				TextView commentText = (TextView) commentView.findViewById(R.id.comment);
				String newComment = null;
				// An empty comment is passed on as null rather than "".
				if (commentText.getText().length() > 0) {
					newComment = commentText.getText().toString();
				}
				displayConfirmPopup(activity, cons, newValue, newComment);
			}
		};

		View popupView = activity.getLayoutInflater().inflate(R.layout.consumption_edit_popup, null);
		Double sumConsumedQuantity = getTotalConsumedQuantity(cons);
		// The reserved quantity is shown only while nothing has been consumed across the matching
		// consumptions, formatted with exactly the item's decimal count.
		if (cons.reserveQuantity != null && cons.reserveQuantity > 0 && sumConsumedQuantity == 0) {
			popupView.findViewById(R.id.consumption_popup_line_reserveQuantity).setVisibility(View.VISIBLE);
			TextView label = (TextView) popupView.findViewById(R.id.consumption_popup_label_reserveQuantity);
			label.setText(Prefs.label(R.string.consumption_reserve_quantity));
			TextView value = (TextView) popupView.findViewById(R.id.consumption_popup_value_reserveQuantity);

			NumberFormat nf = NumberFormat.getNumberInstance();
			nf.setMaximumFractionDigits(cons.item.decimal);
			nf.setMinimumFractionDigits(cons.item.decimal);

			value.setText(nf.format(cons.reserveQuantity) + ((cons.item.unit != null) ? " " + cons.item.unit : ""));
		} else {
			popupView.findViewById(R.id.consumption_popup_line_reserveQuantity).setVisibility(View.GONE);
		}
		if (stockQuantity != null) {
			popupView.findViewById(R.id.consumption_popup_line_stock).setVisibility(View.VISIBLE);
			TextView label = (TextView) popupView.findViewById(R.id.consumption_popup_label_stock);
			label.setText(Prefs.label(R.string.consumption_quantity_stock));
			TextView value = (TextView) popupView.findViewById(R.id.consumption_popup_value_stock);
			value.setText(stockQuantity + ((cons.item.unit != null) ? " " + cons.item.unit : ""));

		} else {
			popupView.findViewById(R.id.consumption_popup_line_stock).setVisibility(View.GONE);
		}

		// A positive total puts the "current consumed" line in the popup, formatted with the
		// item's decimals; for example 3.5 with 2 decimals shows "3.50" in an English locale.
		if (sumConsumedQuantity > 0) {
			popupView.findViewById(R.id.consumption_popup_line_current_consumed).setVisibility(View.VISIBLE);
			TextView tvLabelCurrentConsumedQuantity = (TextView) popupView.findViewById(R.id.consumption_popup_label_current);
			tvLabelCurrentConsumedQuantity.setText(Prefs.label(R.string.consumption_current_consumed_quantity));
			TextView tvCurrentConsumedQuantity = (TextView) popupView.findViewById(R.id.consumption_popup_value_current);
			String formattedQuantity = "0";
			if (sumConsumedQuantity != null) {
				NumberFormat nf = NumberFormat.getNumberInstance();
				nf.setMaximumFractionDigits(cons.item.decimal);
				nf.setMinimumFractionDigits(cons.item.decimal);
				formattedQuantity = nf.format(sumConsumedQuantity);
			}
			tvCurrentConsumedQuantity.setText(formattedQuantity + ((cons.item.unit != null) ? " " + cons.item.unit : ""));
		} else {
			popupView.findViewById(R.id.consumption_popup_line_current_consumed).setVisibility(View.GONE);
		}

		String label = Prefs.label(R.string.consumption_quantity_used);
		boolean orientationVertical = false;
		// A new comment editor is created for each popup and stored in the field so the listener
		// above reads this instance.
		commentView = activity.getLayoutInflater().inflate(R.layout.entity_one_column_item, null);
		commentView.setBackgroundColor(Color.TRANSPARENT);
		String comment;
		// The comment is prefilled from the stock movement linked to this consumption, if one
		// exists.
		StockMovement stockMovement = StockMovementDAO.findStockMovementByConsumption(activity.dbReadable, cons);
		if (stockMovement != null) {
			comment = stockMovement.comments;
		} else {
			comment = "";
		}
		TextView commentText = (TextView) commentView.findViewById(R.id.comment);
		if (comment != null) {
			commentText.setText(comment);
		}
		// When a current consumed total is shown, the input asks for the new consumed quantity and
		// the dialog is laid out vertically.
		if (popupView.findViewById(R.id.consumption_popup_line_current_consumed).getVisibility() == View.VISIBLE) {
			label = Prefs.label(R.string.consumption_new_consumed_quantity);
			orientationVertical = true;
		}
		String title = ((cons.item.description == null) ? "" : cons.item.description)
				+ " " + ((cons.item.code == null) ? "" : " ( " + cons.item.code+" ) " );
		EditTextDialogFragment dialog = EditTextDialogFragment.create(title, label, listener, ctx, popupView, orientationVertical, commentView);
		dialog.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		dialog.show(activity.getFragmentManager(), "test");

	}

	/**
	 * Shows a read-only summary of the pending change; nothing is written until its positive
	 * button is pressed.
	 */
	private void displayConfirmPopup(Context ctx, final Consumption cons, final Double newValue, final String newComment) {

		IViewDialogListener listener = new IViewDialogListener() {

			@Override
			public void onPositiveButtonClicked() {
				// Saves the consumption first, then reloads the complete row so the recorded
				// update action holds the stored entity.
				cons.quantity = newValue;
				cons.comment = newComment;
				ConsumptionDAO.insertOrReplaceConsumption(activity.dbWritable, cons);
				Consumption newConsumption = ConsumptionDAO.getCompleteConsumption(activity.dbReadable, cons.id);
				new ActionUpdateConsumption(newConsumption, newConsumption.taskId, EntityType.TASK).record(activity.dbWritable);
				// Any stock movement linked to the consumption gets the same quantity and comment,
				// possibly null, and its own recorded action.
				StockMovement stockMovement = StockMovementDAO.findStockMovementByConsumption(activity.dbReadable, newConsumption);
				if (stockMovement != null) {
					stockMovement.movementQuantity = newValue;
					stockMovement.comments = newComment;
					StockMovementDAO.insertOrReplaceStockMovement(activity.dbWritable, stockMovement);
					new CreateAction(stockMovement, EntityType.STOCKMOVEMENT).record(activity.dbWritable);
				}

				// Redraws the task view so the list shows the saved quantity.
				viewHandler.updateViewFromEntity(task);
			}
		};
		View popupView = activity.getLayoutInflater().inflate(R.layout.consumption_text_confirm_popup, null);
		String title = Prefs.label(R.string.consumption_save);
		TextView tvItem = (TextView) popupView.findViewById(R.id.consumption_popup_item);
		if (cons.item != null) {
			tvItem.setText(((cons.item.description == null) ? "" : cons.item.description)
					+ " " + ((cons.item.code == null) ? "" : " ( " + cons.item.code +" ) " ));
		}
		TextView tvWarehouse = (TextView) popupView.findViewById(R.id.consumption_popup_warehouse);
		if (cons.warehouse != null) {
			tvWarehouse.setText(((cons.warehouse.description == null) ? "" : cons.warehouse.description)
					+ " " + ((cons.warehouse.code == null) ? "" : " ( " + cons.warehouse.code+" ) " ));
		}
		TextView tvLocation = (TextView) popupView.findViewById(R.id.consumption_popup_location);
		if (cons.location != null) {
			tvLocation.setText(((cons.location.description == null) ? "" : cons.location.description)
					+ " " + ((cons.location.code == null) ? "" : " ( " + cons.location.code +" ) " ));
		}
		TextView tvmaterial = (TextView) popupView.findViewById(R.id.consumption_popup_material);
		if (cons.material != null) {
			tvmaterial.setText(((cons.material.description == null) ? "" : cons.material.description)
					+ " " + ((cons.material.code == null) ? "" : " ( " + cons.material.code +" ) " ));
		} else {
			// With no material, the material field shows the batch number instead.
			tvmaterial.setText((cons.batchNum == null) ? "" : cons.batchNum);
		}
		TextView tvquantity = (TextView) popupView.findViewById(R.id.consumption_popup_quantity);
		String quantityTxt = "";

		// A null new value shows only the quantity label. Otherwise the value is formatted with
		// the item's decimals and unit, for example 3 with 2 decimals and unit "kg" gives "3.00
		// kg" in an English locale, or plain Double.toString when there is no item.
		if (newValue != null) {
			quantityTxt += Prefs.label(R.string.consumption_quantity) ;
			if (cons.item != null) {

				NumberFormat nf = NumberFormat.getNumberInstance();
				nf.setMaximumFractionDigits(cons.item.decimal);
				nf.setMinimumFractionDigits(cons.item.decimal);

				quantityTxt += " " + nf.format(newValue);
				quantityTxt += ((cons.item.unit != null) ? " " + cons.item.unit : "");
			} else {
				quantityTxt += " " + Double.toString(newValue);
			}
		} else {
			quantityTxt = Prefs.label(R.string.consumption_quantity);
		}
		tvquantity.setText(quantityTxt);

		ViewDialogFragment dialog = ViewDialogFragment.create(title, popupView, listener, ctx);
		dialog.show(activity.getFragmentManager(), "test");
	}

	/**
	 * Returns one display item per consumption row of the current task, in cursor order; zero rows
	 * give an empty array. The cursor is closed before returning.
	 */
	public ConsumptionItem[] fetchConsumptionItems() {
		Cursor cursor = ConsumptionDAO.findDetailedConsumptions(activity.dbReadable, task.id);

		int rowCount = cursor.getCount();

		ConsumptionItem[] consumptionItems = new ConsumptionItem[rowCount];

		if (rowCount > 0) {
			// Result columns
			int idIndex = cursor.getColumnIndex("_id");
			int itemIdIndex = cursor.getColumnIndex("_itemId");
			int iitemDescriptionIndex = cursor.getColumnIndex("_itemDescription");

			int locationIndex = cursor.getColumnIndex("_locationDescription");
			int materialIndex = cursor.getColumnIndex("_materialDescription");
			int warehouseIndex = cursor.getColumnIndex("_warehouseDescription");

			int quantityIndex = cursor.getColumnIndex("_quantityValue");
			int inReserveQuantityIndex = cursor.getColumnIndex("_reserveQuantityValue");

			int itemCodeIndex = cursor.getColumnIndex("_itemCode");
			int iitemDecimalIndex = cursor.getColumnIndex("_itemDecimal");
			int itemUnitIndex = cursor.getColumnIndex("_itemUnit");
			int locationCodeIndex = cursor.getColumnIndex("_locationCode");
			int materialCodeIndex = cursor.getColumnIndex("_materialCode");
			int warehouseCodeIndex = cursor.getColumnIndex("_warehouseCode");
			int batchNumIndex = cursor.getColumnIndex("_batchNumValue");

			for (int i = 0; i < rowCount; i++) {

				cursor.moveToPosition(i);

				ConsumptionItem item = new ConsumptionItem();
				item.id = cursor.getString(idIndex);
				item.itemId = cursor.getString(itemIdIndex);

				// Each description gets its code appended as " (code)". Because the fields start
				// as "", a missing description with a code gives " (code)" on its own.
				if (DBUtils.getString(cursor, iitemDescriptionIndex) != null) {
					item.item = DBUtils.getString(cursor, iitemDescriptionIndex);
				}
				if (DBUtils.getString(cursor, itemCodeIndex) != null) {
					item.item += (" (" + DBUtils.getString(cursor, itemCodeIndex) + ")");
				}
				if (DBUtils.getString(cursor, locationIndex) != null) {
					item.location = DBUtils.getString(cursor, locationIndex);
				}
				if (DBUtils.getString(cursor, locationCodeIndex) != null) {
					item.location += (" (" + DBUtils.getString(cursor, locationCodeIndex) + ")");
				}
				if (DBUtils.getString(cursor, materialIndex) != null) {
					item.material = DBUtils.getString(cursor, materialIndex);
				}
				if (DBUtils.getString(cursor, materialCodeIndex) != null) {
					item.material += (" (" + DBUtils.getString(cursor, materialCodeIndex) + ")");
				}
				
				if (DBUtils.getString(cursor, batchNumIndex) != null) {
					item.batchNum += DBUtils.getString(cursor, batchNumIndex);
				}
				if (DBUtils.getString(cursor, warehouseIndex) != null) {
					item.warehouse = DBUtils.getString(cursor, warehouseIndex);
				}
				if (DBUtils.getString(cursor, warehouseCodeIndex) != null) {
					item.warehouse += (" (" + DBUtils.getString(cursor, warehouseCodeIndex) + ")");
				}
				Double quantityFromCursor = DBUtils.getDouble(cursor, quantityIndex);
				// A missing quantity shows the empty-quantity label. Otherwise it is formatted
				// with the item's decimals when known, so 12.5 with 1 decimal and unit "kg" gives
				// "12.5 kg".
				if (null == quantityFromCursor) {
					item.quantity = Prefs.label(R.string.consumption_empty_quantity);
				} else {
					Integer decimalFromCursor = DBUtils.getInt(cursor, iitemDecimalIndex);
					if (decimalFromCursor != null) {
						NumberFormat nf = NumberFormat.getNumberInstance();
						nf.setMaximumFractionDigits(decimalFromCursor);
						nf.setMinimumFractionDigits(decimalFromCursor);
						item.quantity = nf.format(quantityFromCursor);
					} else {
						item.quantity = Double.toString(quantityFromCursor);
					}
					item.quantity += ((DBUtils.getString(cursor, itemUnitIndex) != null ? " " + DBUtils.getString(cursor, itemUnitIndex) : ""));
				}
				// Kept as a raw value so createConsumptionView can show or hide the reserve line.
				item.reserveQuantity = DBUtils.getDouble(cursor, inReserveQuantityIndex);

				consumptionItems[i] = item;
			}
		}
		cursor.close();

		return consumptionItems;
	}

	/**
	 * Links a row's views to the consumption id that the quantity click handler reloads.
	 */
	public static class ConsumptionViewHolder {

		public TextView item;
		public TextView quantity;
		public TextView reserveQuantity;
		public String id;
		public TextView place;
	}

	/**
	 * Preformatted strings for one row; every field except id and reserveQuantity defaults to "".
	 */
	public static class ConsumptionItem {

		public ConsumptionItem() {
		}

		public String id;
		public String itemId = "";
		public String item = "";
		public String location = "";
		public String material = "";
		public String quantity = "";
		public String warehouse = "";
		public String batchNum = "";
		public Double reserveQuantity;
	}

	/**
	 * Adds the consumption's own quantity to the quantities of the task's other consumptions with
	 * the same item, warehouse and location, but only when this one has a positive reservation.
	 * For example, own 2 plus others 1.5 and null gives 3.5. Without a reservation only its own
	 * quantity counts.
	 */
	private Double getTotalConsumedQuantity(Consumption cons) {
		Double consumedQuantity = 0.0;
		if (cons.quantity != null) {
			consumedQuantity += cons.quantity;
		}
		// find other consumptions (identical items, locations, warehouses)
		if (cons.reserveQuantity != null && cons.reserveQuantity > 0) {
			List<Consumption> consos = ConsumptionDAO.getConsumptionsWithItemWarehouseLocation(DataBaseHelper.getReadableDatabase(activity),
					task.id, cons.itemId, cons.warehouseId, cons.locationId);
			if (null != consos && consos.size() > 0) {
				for (Consumption c : consos) {
					// Skips the consumption itself, matched by id, so its quantity is not counted
					// twice.
					if (!c.id.equals(cons.id) && c.quantity != null) {
						consumedQuantity += c.quantity;
					}
				}
			}
		}
		return consumedQuantity;
	}

}
