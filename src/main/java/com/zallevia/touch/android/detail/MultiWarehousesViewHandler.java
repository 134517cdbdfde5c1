/*
 * Shows the warehouses linked to an entity as one read-only line of text in a detail screen.
 * createView inflates the text item layout and keeps its views. Each updateViewFromEntity call
 * reloads the warehouses from the readable database by entity id and rebuilds the text. The value
 * cannot be set from outside: getValue returns the displayed text, and updateEntityFromView copies
 * it into the entity field only when the handler is editable.
 */
package com.zallevia.touch.android.detail;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.dao.PreparedInventoryDAO;
import com.zallevia.touch.android.utils.ViewHandlerUtils;
import com.zallevia.touch.domain.CustomDetail;
import com.zallevia.touch.domain.Warehouse;
import com.zallevia.touch.dto.CARLDTO;

import java.util.List;

public class MultiWarehousesViewHandler extends ViewHandler {
    /**
     * Set by createView; the update methods assume it has already run.
     */
    TextView attributeView;
    View iconMenuView;
    TextView labelView;


    public MultiWarehousesViewHandler(CustomDetail customDetail) {
        super(customDetail);
    }

    @Override
    protected View createView(CARLDTO entity) {
        View view = inflater.inflate(R.layout.entity_detail_text_item, null);
        attributeView = (TextView) view.findViewById(R.id.entity_item_text_view);
        iconMenuView = view.findViewById(R.id.open_item_menu);
        labelView = (TextView) view.findViewById(R.id.entity_item_label_view);

        return view;
    }

    @Override
    public void updateViewFromEntity(CARLDTO entity) {
        super.updateViewFromEntity(entity);

        List<Warehouse> warehouses = PreparedInventoryDAO.findMultiWarehouse(activity.dbReadable, entity.id);
        // Stays null when the lookup returns null or an empty list, so the text view ends up
        // empty.
        String stringToDisplay = null;
        if(warehouses != null && !warehouses.isEmpty()) {
            if (warehouses.size() == 1) {
                // A single warehouse shows its description followed by its code in brackets, e.g.
                // "Main store (W1)", or just "W1" when it has no description.
                if (warehouses.get(0).description != null) {
                    stringToDisplay = warehouses.get(0).description + " (" + warehouses.get(0).code + ")";
                } else {
                    stringToDisplay = warehouses.get(0).code;
                }
            } else {
                stringToDisplay = Prefs.label(R.string.stock_preparedinventory_multi_warehouse) + "\u00a0: ";
                for( Warehouse warehouse : warehouses) {
                    stringToDisplay += warehouse.code + "\u00a0- ";
                }
                // Drops the last two characters, which are the hyphen and space of the final
                // separator.
                stringToDisplay = stringToDisplay.subSequence(0, stringToDisplay.length() - 2).toString();
            }
        }

        labelView.setText(ViewHandlerUtils.formatLabel(customDetail.description, mandatory));
        attributeView.setText(stringToDisplay, TextView.BufferType.SPANNABLE);
        attributeView.setEllipsize(TextUtils.TruncateAt.END);
    }

    @Override
    public String getContextValue(CARLDTO entity) {
        return null;
    }

    /**
     * Ignored: the text comes only from the database lookup in updateViewFromEntity.
     */
    @Override
    public void setValue(Object value) {

    }

    @Override
    public Object getValue() {
        return attributeView.getText().toString();
    }

    @Override
    public String validateView() {
        return null;
    }

    @Override
    public void updateEntityFromView(CARLDTO entity) {
        // Writes the displayed text, not a warehouse object, into the entity field.
        if(editable) {
            customDetail.getField().set(entity, getValue());
        }
    }

    @Override
    public boolean requestFocus() {
        return attributeView != null ? attributeView.requestFocus() : false;
    }
}
