/*
 * Shows a read-only summary of a stock location change before it is chained or deleted. In
 * onAttach it copies the moved quantity, remaining location quantity, destination location,
 * free-location flag, movement type and comment from the hosting StockLocationChangeActivity into
 * fields. onCreateView and the fillViewOnCreate hook then write those fields into the
 * stock_locationchange_synthesis layout, hiding lines that have nothing to show. The bottom button
 * deletes when an existing movement is being modified and chains otherwise. Chaining passes a
 * StockInfo built from the fragment's fields plus the wizard's current origin selection.
 */
package com.zallevia.touch.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.dao.MovementTypeDAO;
import com.zallevia.touch.android.utils.StockUtils;
import com.zallevia.touch.domain.MovementType;
import com.zallevia.touch.domain.MovementTypeCategory;

import java.util.List;

public class StockLocationChangeSyntheseFragment extends AbstractStockQuantityFragment {

    /**
     * Filled from the wizard in onAttach, which the fragment lifecycle runs before onCreateView,
     * so every fill method below can read them.
     */
    protected Double mvtQty;
    protected Double locationQty;
    protected String destinationLocationCode;
    protected String destinationLocationDesc;
    /**
     * Shown in a checkbox the user cannot change, and copied as-is into the StockInfo sent on
     * chaining.
     */
    protected boolean freeLocation;

    @Override
    protected void init() {
        // Picks the synthesis layout that the base class inflates, in place of the usual editable
        // stock form.
        stockLayout = R.layout.stock_locationchange_synthesis;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Once the base view exists, fill the parts specific to a location change: warehouse,
        // origin and destination, and the free-location checkbox.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        fillWarehousePart(view);
        fillTwoLocationsPart(view);
        fillCbPart(view);
        return view;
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
        ((TextView) view.findViewById(R.id.location_origin_label))
                .setText(Prefs.label(R.string.stock_locationchange_location_from_choice));
        ((TextView) view.findViewById(R.id.qty_location_left_label))
                .setText(Prefs.label(R.string.stock_locationchange_label_quantity_left));
        ((TextView) view.findViewById(R.id.location_destination_label))
                .setText(Prefs.label(R.string.stock_locationchange_location_to_choice));
        ((TextView) view.findViewById(R.id.qty_moved_label))
                .setText(Prefs.label(R.string.stock_locationchange_label_moved_quantity));
        ((TextView) view.findViewById(R.id.qty_free_location_label))
                .setText(Prefs.label(R.string.stock_locationchange_free_location));
        ((TextView) view.findViewById(R.id.mvt_type_label))
                .setText(Prefs.label(R.string.stock_locationchange_label_mvt_type));
        ((TextView) view.findViewById(R.id.actor_label))
                .setText(Prefs.label(R.string.stock_locationchange_label_actor));
        ((TextView) view.findViewById(R.id.entity_item_label_edit))
                .setText(Prefs.label(R.string.stock_locationchange_comment));
    }

    @Override
    protected View getFocusedView() {
        // Returning null means no field on this summary screen is given focus.
        return null;
    }

    @Override
    protected void fillLocationPart(View view) {
        // Do not call this method, it is override by other fill methods.
    }

    @Override
    protected void fillLotMaterialPart(View view) {
        View lineLotMaterial = view
                .findViewById(R.id.lot_material_line);
        String batchNum = getLotDescription(batch);
        String materialCode = getMaterialCode(batch);
        // The lot/material line is hidden only when the item is neither batch-managed nor
        // registered. When both flags are set, the batch branch wins: the lot is shown and the
        // material code stays hidden.
        if (!item.batch && !item.registered) {
            lineLotMaterial.setVisibility(View.GONE);
        } else {
            TextView lotLabel = (TextView) view
                    .findViewById(R.id.lot_code);
            TextView materialLabel = (TextView) view
                    .findViewById(R.id.material_code);
            if (item.batch) {
                lotLabel.setText(batchNum);
                lotLabel.setVisibility(View.VISIBLE);
                materialLabel.setVisibility(View.GONE);
            } else {
                if (item.registered) {
                    lotLabel.setVisibility(View.GONE);
                    materialLabel.setText(materialCode);
                    materialLabel.setVisibility(View.VISIBLE);
                }
            }

            lineLotMaterial.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void fillPeremptionDatePart(View view) {
        View lineLotMaterial = view
                .findViewById(R.id.lot_material_line);
        // Reads the visibility that fillLotMaterialPart has just set, so fillViewOnCreate must
        // call that method first. When the line is hidden, the expiry label is left untouched.
        if (lineLotMaterial.getVisibility() == View.VISIBLE) {
            TextView peremptionDateLabel = (TextView) view
                    .findViewById(R.id.expiry_date);
            String peremptionDate = getPeremptionDateDescription(this.batch);
            // A null or empty date clears and hides the label, so no blank row is left on screen.
            if (peremptionDate == null || peremptionDate.isEmpty()) {
                peremptionDateLabel.setText(null);
                peremptionDateLabel.setVisibility(View.GONE);
            } else {
                peremptionDateLabel.setText(peremptionDate);
                peremptionDateLabel.setVisibility(View.VISIBLE);
            }
        }
    }

    protected void fillWarehousePart(View view) {
        TextView warehouseLabel = (TextView) view
                .findViewById(R.id.warehouse_label);
        // Example: description "Main" and code "WH1" give "Main (WH1)". With a null description
        // the text becomes " (WH1)", with a leading space.
        StringBuilder sb = new StringBuilder();
        if (selectedWarehouseDesc != null) {
            sb.append(selectedWarehouseDesc);
        }
        if (selectedWarehouseCode != null) {
            sb.append(" (").append(selectedWarehouseCode).append(")");
        }
        warehouseLabel.setText(sb.toString());
    }

    private void fillTwoLocationsPart(View view) {
        TextView locationOriginValue = (TextView) view
                .findViewById(R.id.location_origin);
        StringBuilder sb = new StringBuilder();
        // The origin skips empty strings as well as nulls. The destination below checks only for
        // null, so an empty destination code still yields " ()".
        if (selectedLocationDesc != null && !selectedLocationDesc.isEmpty()) {
            sb.append(selectedLocationDesc);
        }
        if (selectedLocationCode != null && !selectedLocationCode.isEmpty()) {
            sb.append(" (").append(selectedLocationCode).append(")");
        }
        locationOriginValue.setText(sb.toString());

        TextView locationDestinationValue = (TextView) view
                .findViewById(R.id.location_destination);
        sb = new StringBuilder();
        if (destinationLocationDesc != null) {
            sb.append(destinationLocationDesc);
        }
        if (destinationLocationCode != null) {
            sb.append(" (").append(destinationLocationCode).append(")");
        }
        locationDestinationValue.setText(sb.toString());
    }

    private void fillCbPart(View view) {
        CheckBox cbFree = (CheckBox) view.findViewById(R.id.free_location_check_box);
        // Clicks are disabled, and the listener puts back freeLocation whenever the checked state
        // changes, so the box always mirrors the wizard's value.
        cbFree.setClickable(false);
        cbFree.setChecked(freeLocation);
        cbFree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                buttonView.setChecked(freeLocation);
            }
        });
    }

    @Override
    protected void fillQtyPart(View view) {
        ((TextView) view
                .findViewById(R.id.qty_location_left_unit))
                .setText(wizard.unit);
        View locationQuantityLeftLine = view.findViewById(R.id.location_quantity_left_line);
        locationQuantityLeftLine.setVisibility(isInventairePermanentVisible() ? View.VISIBLE : View.GONE);
        TextView locationQuantityLeft = ((TextView) view
                .findViewById(R.id.qty_location_left));
        // A non-null locationQty is formatted with wizard.decimal and shown. A null one hides the
        // remaining-quantity line and clears its text.
        if (locationQty != null) {
            locationQuantityLeftLine.setVisibility(View.VISIBLE);
            locationQuantityLeft.setText(
                    StockUtils.getQuantity(locationQty, wizard.decimal)
            );
        } else {
            locationQuantityLeftLine.setVisibility(View.GONE);
            locationQuantityLeft.setText(null);
        }

        ((TextView) view.findViewById(R.id.qty_moved_unit))
                .setText(wizard.unit);
        ((TextView) view.findViewById(R.id.qty_moved))
                .setText(
                        StockUtils.getQuantity(mvtQty, wizard.decimal)
                );
    }

    @Override
    protected void fillMouvementTypePart(View view) {
        String movementTypeDesc = null;
        // Falls back to the code when the type has no description. With no movement type at all,
        // the text is set to null.
        if (movementType == null) {
            movementTypeDesc = null;
        } else if (movementType.description == null) {
            movementTypeDesc = movementType.code;
        } else {
            movementTypeDesc = movementType.description;
        }

        ((TextView) view.findViewById(R.id.mvt_type_value))
                .setText(movementTypeDesc);

        // The movement-type line is hidden only when exactly one LOCATIONCHANGE type exists. With
        // zero types, or two or more, it stays visible.
        List<MovementType> movementTypes = MovementTypeDAO.findByCategory(db,
                MovementTypeCategory.LOCATIONCHANGE);
        if (movementTypes.size() == 1) {
            view.findViewById(R.id.mvt_type_line).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.mvt_type_line).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void fillActorPart(View view) {
        ((TextView) view.findViewById(R.id.actor_value))
                .setText(actorCode);
    }

    @Override
    protected void fillCommentViewPart(View view) {
        // The comment copied in onAttach is placed in wizard.defaultComment before the base class
        // fills the comment view. After that, the separator and detail icon are hidden.
        wizard.defaultComment = comment;
        super.fillCommentViewPart(view);
        view.findViewById(R.id.separator_label_cb).setVisibility(View.GONE);
        view.findViewById(R.id.detail_icon).setVisibility(View.GONE);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Casting requires the host to be a StockLocationChangeActivity; any other wizard type
        // throws ClassCastException here.
        StockLocationChangeActivity wizardLocationChange = (StockLocationChangeActivity) wizard;
        this.mvtQty = wizardLocationChange.getMvtQty();
        this.locationQty = wizardLocationChange.getLocationQty();
        this.destinationLocationCode = wizardLocationChange.getDestinationLocationCode();
        this.destinationLocationDesc = wizardLocationChange.getDestinationLocationDesc();
        this.freeLocation = wizardLocationChange.isFreeLocation();
        // The wizard's movement type replaces the inherited value only when it is non-null;
        // otherwise any existing movementType is kept.
        if (wizardLocationChange.getMovementType() != null) {
            this.movementType = wizardLocationChange.getMovementType();
        }
        this.comment = wizardLocationChange.getComment();
    }

    @Override
    protected void fillChainActionPart(View view) {
        final TextView chainActionButton = (TextView) view.findViewById(R.id.rightActionButton);
        chainActionButton.setText(Prefs.label(R.string.linkUp));

        TextView deleteActionButton = (TextView) view.findViewById(R.id.deleteActionButton);
        deleteActionButton.setText(Prefs.label(R.string.delete));


        // A non-null modifiedStockMovementIdTouch means an existing movement is being edited. That
        // case shows only delete, which sends "delete" with no payload. Otherwise only the chain
        // button shows, and it sends "chain" with a freshly built StockInfo.
        if (wizard.modifiedStockMovementIdTouch != null) {
            chainActionButton.setVisibility(View.GONE);
            deleteActionButton.setVisibility(View.VISIBLE);
            deleteActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isValid = validate();
                    if (isValid) {
                        wizard.onFragmentAction(StockLocationChangeSyntheseFragment.this, "delete", null);
                    }
                }
            });
        } else {
            chainActionButton.setVisibility(View.VISIBLE);
            deleteActionButton.setVisibility(View.GONE);
            chainActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isValid = validate();
                    if (isValid) {
                        wizard.onFragmentAction(StockLocationChangeSyntheseFragment.this, "chain", buildStockInfo());
                    }
                }
            });
        }
    }

    @Override
    protected boolean validate() {
        // Always passes, so both buttons act on every click.
        return true;
    }

    @Override
    protected AbstractStockQuantityFragment.StockInfo buildStockInfo() {
        // Batch fields come from batch, and the expiry date is null when there is no batch.
        // Quantities, movement type, comment and the free flag come from the fields copied in
        // onAttach. Actor and origin warehouse/location are read from the wizard at click time.
        AbstractStockQuantityFragment.StockInfo stockInfo = new AbstractStockQuantityFragment.StockInfo();
        stockInfo.setBatchNum(getLotDescription(batch));
        stockInfo.setPeremptionDate(batch != null ? batch.peremption : null);
        stockInfo.setBatchMaterialCode(getMaterialCode(batch));
        stockInfo.setMovementType(movementType);
        stockInfo.setMovement_qty(mvtQty);
        stockInfo.setLocation_qty(locationQty);
        stockInfo.setActorCode(wizard.getActorCode());
        stockInfo.setComment(comment);
        stockInfo.setOriginLocationCode(wizard.getSelectedLocationCode());
        stockInfo.setOriginLocationDesc(wizard.getSelectedLocationDesc());
        stockInfo.setOriginWarehouseCode(wizard.getSelectedWarehouseCode());
        stockInfo.setOriginWarehouseDesc(wizard.getSelectedWarehouseDesc());
        stockInfo.setFreeLocation(freeLocation);
        return stockInfo;
    }
}
