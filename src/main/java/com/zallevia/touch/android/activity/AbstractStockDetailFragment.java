/*
 * Shows the read-only details of one stock movement and the conflicts recorded against it.
 * onAttach loads the movement and its conflicts from the local SQLite database, using the
 * "extraEntityId" argument as the key. onCreateView inflates the layout given to setLayout and
 * runs the fill methods in a fixed order, each filling one section from the shared stockMvt.
 * Subclasses supply the quantity section, the text form and the action bar icon. Conflicts are
 * filled last: each goes into its field's own cell when the layout has one, otherwise into a
 * generic line.
 */
package com.zallevia.touch.android.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.dao.ConflictDAO;
import com.zallevia.touch.android.dao.StockMovementDAO;
import com.zallevia.touch.android.utils.DateUtils;
import com.zallevia.touch.android.utils.LabelUtils;
import com.zallevia.touch.android.utils.StockUtils;
import com.zallevia.touch.android.utils.TextUtils;
import com.zallevia.touch.android.utils.database.DataBaseHelper;
import com.zallevia.touch.domain.Conflict;
import com.zallevia.touch.domain.StockMovement;
import com.zallevia.touch.dto.EntityType;
import com.zallevia.touch.dto.StockMovementDTOField;

import java.util.Collections;
import java.util.List;

public abstract class AbstractStockDetailFragment extends Fragment {
	/**
	 * Request code passed to startActivityForResult when the comment viewer is opened.
	 */
	protected static final int RESULT_VIEW_COMMENT = 1;

	private StockMovement stockMvt;
	private int layout;
	/**
	 * Starts as an empty list, so hasConflict is false when no entity id was given and nothing was
	 * loaded.
	 */
	private List<Conflict> conflicts = Collections.emptyList();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Without arguments, or without the id extra, nothing is loaded and stockMvt stays null
		// until setStockMvt is called.
		String entityId = getArguments() == null ? null : getArguments().getString("extraEntityId");

		// look for the data in DB
		if (entityId != null) {
			// Both queries read the same database handle, so the movement and its conflicts come
			// from one snapshot of the entity id.
			final SQLiteDatabase dbReadable = DataBaseHelper.getReadableDatabase(getActivity());
			setStockMvt(StockMovementDAO.getCompleteStockMovement(dbReadable, entityId, false));
			setConflicts(ConflictDAO.findEntityConflicts(dbReadable, entityId, EntityType.STOCKMOVEMENT));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// layout must be set through setLayout before this runs; most fill methods below also read
		// stockMvt fields directly, so a movement must be present by now.
		View view = inflater.inflate(layout, container, false);
		fillItemPart(view);
		fillWarehousePart(view);
		fillLocationPart(view);
		fillLotMaterialPart(view);
		fillPeremptionDatePart(view);
		fillQtyPart(view);
		fillMouvementTypePart(view);
		fillCommentViewPart(view);
		fillImputationPart(view);
		fillActorPart(view);
		fillTextForm(view);

		// Runs after every section is filled, so conflict cells can be shown over their sections.
		fillConflicts(view);
		return view;
	}

	/**
	 * Fill conflicts in detail: in the matching field cell when the layout has one, otherwise as a generic line under the conflict title
	 * 
	 * @param view
	 */
	protected void fillConflicts(View view) {
		// Hides every per-field conflict cell the layout contains before any are shown. Ids the
		// layout lacks return null and are skipped; locationOrigin's -1 id never matches a view.
		for (StockMovementConflict smc : StockMovementConflict.values()) {
			TextView textView = (TextView) view.findViewById(smc.getAndroidId());
			if (textView != null) {
				textView.setVisibility(View.GONE);
			}
		}
		TextView conflictTitleView = (TextView) view.findViewById(R.id.conflict_title_view);
		if (hasConflict()) {
			conflictTitleView.setVisibility(View.VISIBLE);
			// The title carries the conflict count, e.g. three conflicts are formatted into the
			// conflicts_detail label with 3.
			conflictTitleView.setText(LabelUtils.format(Prefs.label(R.string.conflicts_detail), conflicts.size()));

			// clean added conflicts
			ViewGroup vg = (ViewGroup) conflictTitleView.getParent();
			// Keeps only the parent's first child and drops generic lines added by an earlier
			// call, so refilling does not duplicate them; with one child this removes nothing.
			vg.removeViews(1, vg.getChildCount() - 1);

			for (Conflict conflict : getConflicts()) {
				// fill specific layout cell
				StockMovementConflict smc = StockMovementConflict.findByDtoFieldName(conflict.attribute);
				boolean useGenericCell = true;
				if (smc != null) {
					final TextView textView = (TextView) view.findViewById(smc.getAndroidId());
					if (textView != null) {
						textView.setVisibility(View.VISIBLE);
						textView.setText(conflict.reason);
						useGenericCell = false;
					}
				}
				// Reached when the attribute has no enum entry or the layout lacks that cell, e.g.
				// a "box" conflict or any locationOrigin conflict.
				if (useGenericCell) {
					// no cell for that, add specific cell
					TextView tv = (TextView) getActivity().getLayoutInflater().inflate(R.layout.conflict_textview, null);
					tv.setText(getConflictAttributeName(conflict.attribute) + ": " + conflict.reason);
					vg.addView(tv);
				}
			}
		} else {
			conflictTitleView.setVisibility(View.GONE);
		}
	}

	/**
	 * Maps four attributes that have no dedicated cell to localized labels; any other attribute is
	 * shown as its raw name.
	 */
	private String getConflictAttributeName(String attribute) {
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

	protected void fillItemPart(View view) {
		TextView itemLabel = (TextView) view.findViewById(R.id.item_label);
		if (getStockMvt().item != null) {
			itemLabel.setText(getItemDescription());
			itemLabel.setVisibility(View.VISIBLE);
		} else {
			itemLabel.setVisibility(View.GONE);
		}
	}

	/**
	 * Gives "description (code)" when a description exists, only the code otherwise, and an empty
	 * string when there is no item.
	 */
	protected String getItemDescription() {
		StringBuilder sb = new StringBuilder();
		if (getStockMvt().item != null) {
			if (getStockMvt().item.description != null) {
				sb.append(getStockMvt().item.description).append(" (").append(getStockMvt().item.code).append(")");
			} else {
				sb.append(getStockMvt().item.code);
			}
		}
		return sb.toString();
	}

	protected void fillWarehousePart(View view) {
		TextView locationLabel = (TextView) view.findViewById(R.id.warehouse_label);
		locationLabel.setText(getWarehouseDescription());
	}

	/**
	 * Appends the description, then " (code)"; with only a code, e.g. W1, the result is " (W1)"
	 * with a leading space, and with neither it is empty.
	 */
	protected String getWarehouseDescription() {
		StringBuilder sb = new StringBuilder();
		if (getStockMvt().warehouse != null) {
			if (getStockMvt().warehouse.description != null) {
				sb.append(getStockMvt().warehouse.description);
			}
			if (getStockMvt().warehouse.code != null) {
				sb.append(" (").append(getStockMvt().warehouse.code).append(")");
			}
		}
		return sb.toString();
	}

	protected void fillLocationPart(View view) {
		TextView locationLabel = (TextView) view.findViewById(R.id.location_label);
		locationLabel.setText(getLocationDescription());
	}

	/**
	 * Same pattern as the warehouse, but empty strings are skipped as well as nulls.
	 */
	protected String getLocationDescription() {
		StringBuilder sb = new StringBuilder();
		if (getStockMvt().location != null) {
			if (getStockMvt().location.description != null && !getStockMvt().location.description.isEmpty()) {
				sb.append(getStockMvt().location.description);
			}
			if (getStockMvt().location.code != null && !getStockMvt().location.code.isEmpty()) {
				sb.append(" (").append(getStockMvt().location.code).append(")");
			}
		}
		return sb.toString();
	}

	protected void fillLotMaterialPart(View view) {
		// remove lot_line and material_line and display only the needed one
		View lotLine = view.findViewById(R.id.lot_line);
		lotLine.setVisibility(View.GONE);
		TextView lotCode = (TextView) view.findViewById(R.id.lot_code);
		View materialLine = view.findViewById(R.id.material_line);
		materialLine.setVisibility(View.GONE);
		TextView materialCode = (TextView) view.findViewById(R.id.material_code);

		if (getStockMvt().batchNum != null) {
			lotLine.setVisibility(View.VISIBLE);
			lotCode.setVisibility(View.VISIBLE);
			materialCode.setVisibility(View.GONE);
			lotCode.setText(getStockMvt().batchNum);
		} else if (getStockMvt().materialMoved != null) {
			materialLine.setVisibility(View.VISIBLE);
			materialCode.setVisibility(View.VISIBLE);
			lotCode.setVisibility(View.GONE);
			materialCode.setText(getStockMvt().materialMoved.code);
		}
	}

	protected void fillPeremptionDatePart(View view) {
		View peremptionDateLine = view.findViewById(R.id.peremption_date_line);
		TextView peremptionDate = (TextView) view.findViewById(R.id.peremption_date);
		peremptionDateLine.setVisibility(View.GONE);
		// The date line stays hidden unless a peremption date exists; it is formatted with the
		// shared DateUtils.simpleDateFormat.
		if (getStockMvt() != null && getStockMvt().peremption != null) {
			peremptionDateLine.setVisibility(View.VISIBLE);
			peremptionDate.setVisibility(View.VISIBLE);
			String peremptionDateFormatted = DateUtils.simpleDateFormat.format(getStockMvt().peremption);
			peremptionDate.setText(peremptionDateFormatted);
		}
	}

	/**
	 * True only when the permanent inventory preference is on and the item is not flagged
	 * registered; a null registered flag counts as not registered.
	 */
	protected boolean isInventairePermanentVisible() {
		return Prefs.permanentInventory() && !Boolean.TRUE.equals(stockMvt.item.registered);
	}

	/**
	 * Affichage de la quantité restante (inventaire permanent)
	 * 
	 * @param view
	 */
	protected void fillQtyLeftPart(View view) {
		// The quantity text hides itself when permanentInventoryQuantity is null; onCreateView
		// here does not call this method.
		fillLineQty(view, getStockMvt().permanentInventoryQuantity, R.id.qty_location_left);

		// display qty left inventory (permanent inventory) if option is activated for that feature

		View locationQuantityLeft = view.findViewById(R.id.location_quantity_left_line);
		locationQuantityLeft.setVisibility(isInventairePermanentVisible() ? View.VISIBLE : View.GONE);
		// The separator copies the line's visibility so the two always show or hide together.
		view.findViewById(R.id.location_quantity_left_sep).setVisibility(locationQuantityLeft.getVisibility());
	}

	abstract protected void fillQtyPart(View view);

	protected void fillMouvementTypePart(View view) {
		TextView mvtType = (TextView) view.findViewById(R.id.mvt_type);
		// When the movement type is null the text view keeps whatever the layout put there.
		if (getStockMvt().movementType != null) {
			mvtType.setText(getStockMvt().movementType.description);
		}
	}

	protected void fillActorPart(View view) {
		TextView actor = (TextView) view.findViewById(R.id.actor);
		// As with the movement type, a missing actor leaves the layout's own text untouched.
		if (getStockMvt().actor != null) {
			actor.setText(getStockMvt().actor.fullName);
		}
	}

	protected void fillImputationPart(View view) {
		// Shows the "from" line only when one imputation target is set; otherwise its visibility
		// is left as the layout defines it.
		if (isFromLineVisible()) {
			view.findViewById(R.id.from_line).setVisibility(View.VISIBLE);
			int fromLabelResource = 0;
			String fromDescription = null;
			// Targets are checked in the order task, cost center, material, box, and the first
			// non-null one wins; the guard above ensures one matches, so fromLabelResource never
			// stays 0.
			if (stockMvt.task != null) {
				fromLabelResource = R.string.stock_label_from_task;
				fromDescription = TextUtils.formatDescriptionLabel(stockMvt.task.description, stockMvt.task.code);
			} else if (stockMvt.costCenter != null) {
				fromLabelResource = R.string.stock_label_from_costCenter;
				fromDescription = TextUtils.formatDescriptionLabel(stockMvt.costCenter.description, stockMvt.costCenter.code);
			} else if (stockMvt.material != null) {
				fromLabelResource = R.string.stock_label_from_material;
				fromDescription = TextUtils.formatDescriptionLabel(stockMvt.material.description, stockMvt.material.code);
			} else if (stockMvt.box != null) {
				fromLabelResource = R.string.stock_label_from_box;
				fromDescription = TextUtils.formatDescriptionLabel(stockMvt.box.description, stockMvt.box.code);
			}

			TextView fromLabel = (TextView) view.findViewById(R.id.from_label);
			fromLabel.setText(Prefs.label(fromLabelResource));
			TextView fromTextView = (TextView) view.findViewById(R.id.from_textView);
			fromTextView.setText(fromDescription);
		}
	}

	private boolean isFromLineVisible() {
		return stockMvt.task != null || stockMvt.costCenter != null || stockMvt.material != null || stockMvt.box != null;
	}

	abstract protected int getActionBarIcon();

	protected void fillCommentViewPart(View view) {
		TextView commentView = (TextView) view.findViewById(R.id.comment);
		commentView.setText(getStockMvt().comments);
		commentView.setVisibility(View.VISIBLE);
		// The parent is made focusable so the click handler can move focus to it from a touch.
		final View commentViewParent = (View) commentView.getParent();
		commentViewParent.setFocusable(true);

		commentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((View) v.getParent()).requestFocusFromTouch();
				// Opens the comment screen read-only ("edit" false) with the current comments and
				// the host's icon, title and subtitle; title and subtitle are null when the
				// activity has no action bar.
				Intent intent = new Intent(getActivity(), CommentActivity.class).putExtra("fragmentIsEditLayout", true).putExtra("entityCharactMandatory", false)
						.putExtra("edit", false).putExtra("value", getStockMvt().comments).putExtra("iconId", getActionBarIcon())
						.putExtra("title", getActivity().getActionBar() == null ? null : getActivity().getActionBar().getTitle())
						.putExtra("subTitle", getActivity().getActionBar() != null ? getActivity().getActionBar().getSubtitle() : null);
				startActivityForResult(intent, RESULT_VIEW_COMMENT);
			}
		});

		// hide the label separator and the detail icon
		view.findViewById(R.id.separator_label_cb).setVisibility(View.GONE);
		view.findViewById(R.id.detail_icon).setVisibility(View.GONE);
	}

	abstract protected void fillTextForm(View view);

	protected String displayQtyUnit(Double qty) {
		// With an item, the quantity is formatted by StockUtils.getQuantity using the item's
		// decimal setting; without one, Double.toString is used, e.g. 2.0 gives "2.0". qty must
		// not be null.
		StringBuilder sb = new StringBuilder(getStockMvt().item != null ? StockUtils.getQuantity(qty, getStockMvt().item.decimal) : qty.toString());
		// A unit is appended after a space, e.g. unit "kg" gives the formatted quantity followed
		// by " kg".
		if (getStockMvt().item != null && getStockMvt().item.unit != null) {
			sb.append(" ").append(getStockMvt().item.unit);
		}
		return sb.toString();
	}

	/**
	 * Put the value in the TextView if != null, hide the TextView otherwise
	 * 
	 * @param view
	 * @param qty
	 * @param idView
	 */
	protected void fillLineQty(View view, Double qty, int idView) {
		TextView qtyView = (TextView) view.findViewById(idView);
		if (qty != null) {
			qtyView.setVisibility(View.VISIBLE);
			qtyView.setText(displayQtyUnit(qty));
		} else {
			qtyView.setVisibility(View.GONE);
		}
	}

	public StockMovement getStockMvt() {
		return stockMvt;
	}

	public void setStockMvt(StockMovement stockMvt) {
		this.stockMvt = stockMvt;
	}

	public int getLayout() {
		return layout;
	}

	public void setLayout(int layout) {
		this.layout = layout;
	}

	protected boolean hasConflict() {
		// Also treats a null list as no conflict, since setConflicts accepts any list.
		return getConflicts() != null && !getConflicts().isEmpty();
	}

	public List<Conflict> getConflicts() {
		return conflicts;
	}

	public void setConflicts(List<Conflict> conflicts) {
		this.conflicts = conflicts;
	}

	/**
	 * Enum used to find the android view id from stock movement conflict attribute names (=> from {@link StockMovementDTOField})
	 */
	private static enum StockMovementConflict {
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
		comments(StockMovementDTOField.comments, R.id.comments_conflict),
		locationOrigin(StockMovementDTOField.locationOrigin, -1);

		private StockMovementDTOField dtoField;
		private int androidId;

		/**
		 * Fields are assigned from the constant's declaration, so each constant's cell id is
		 * fixed.
		 */
		StockMovementConflict(StockMovementDTOField dtoField, int androidId) {
			this.androidId = androidId;
			this.dtoField = dtoField;
		}

		public int getAndroidId() {
			return androidId;
		}

		public static StockMovementConflict findByDtoFieldName(String dtoFieldName) {
			if (dtoFieldName != null) {
				// Both sides are lower-cased, so e.g. "BATCHNUM" and "batchnum" both find
				// batchNum; the first constant whose field name matches is returned.
				String dtoFieldNameLC = dtoFieldName.toLowerCase();
				for (StockMovementConflict conflict : values()) {
					if (dtoFieldNameLC.equals(conflict.dtoField.name().toLowerCase())) {
						return conflict;
					}
				}
				return null;
			}
			// A null name returns null without scanning the constants.
			return null;
		}
	}

}
