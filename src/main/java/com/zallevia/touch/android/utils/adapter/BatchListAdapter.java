/*
 * Turns the stock batches of one item into display rows. fetchBatches reads the item's detailed
 * batch rows from the activity's readable database and builds one BatchData per row, holding a
 * combined place string and a formatted quantity string. createBatchView inflates a
 * batch_list_item view and copies those two strings into it. updateEntity swaps the item, so later
 * fetches query and format for the new one.
 */
package com.zallevia.touch.android.utils.adapter;

import android.app.Fragment;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.activity.AbstractEntityActivity;
import com.zallevia.touch.android.dao.ItemBatchDAO;
import com.zallevia.touch.android.utils.database.DBUtils;
import com.zallevia.touch.domain.Item;

import java.text.NumberFormat;

/**
 * Adapter for an item's stock batches list.
 *
 */
public class BatchListAdapter {

    /**
     * An inner class holding the views of a batch.
     */
    public static class BatchViewHolder {
        public TextView place;
        public TextView quantity;
        public String id;
    }

    /**
     * Class for a batch item
     */
    public static class BatchData {
        /**
         * Both text fields default to empty strings, so fetchBatches can append to them with +=
         * without ever producing the text null.
         */
        public String id;
        public String place = "";
        public String quantity = "";
    }
	AbstractEntityActivity activity;

	/**
	 * Item associated to these batches
	 */
	private Item entity;
	
    /**
     * Constructor
     *
     * @param entity   Item whose batches are listed
     * @param activity
     */
    public BatchListAdapter(Item entity, AbstractEntityActivity activity) {
        this.activity = activity;
        this.entity = entity;
    }

    /**
     * Update the entity associated to the batches list
     *
     * @param entity
     */
    public void updateEntity(Item entity) {
        this.entity = entity;
    }

    /**
     * Create a new view for a batch.
     *
     * @param item The batch to display
     * @return The view of the batch.
     */
    public View createBatchView(BatchData item, Fragment fragment) {
		View view = null;
		// A new row is inflated on every call, with no parent and no view recycling; the holder
		// only names the two text views locally.
		view = activity.inflater.inflate(R.layout.batch_list_item, null);
		 
    	BatchViewHolder holder = new BatchViewHolder();
        holder.place = (TextView) view.findViewById(R.id.batch_place);
        holder.quantity = (TextView) view.findViewById(R.id.batch_quantity);

        // Null or whitespace-only values leave the layout's own text in place rather than blanking
        // it.
        if(item.place != null && !item.place.trim().isEmpty()){
        	holder.place.setText(item.place);
        }
        if(item.quantity != null && !item.quantity.trim().isEmpty()){
        	holder.quantity.setText(item.quantity);
        }
        return view;
    }

    /**
     * Returns one BatchData per batch row, in cursor order; entity must be non-null, since both
     * its id and its decimal count are read here.
     */
    public BatchData[] fetchBatches() {
        // Query to get the batches of stock for this item
        Cursor cursor = ItemBatchDAO.findDetailedBatches(activity.dbReadable, entity.id);
        int count = cursor.getCount();
        int idIndex;
        int quantityIndex;
        int unitIndex;
        int warehouseIndex;

        // The array is sized to the row count; with zero rows the column lookups and the loop are
        // skipped and an empty array is returned.
        BatchData[] consumptionItems = new BatchData[count];
        if (count > 0) {
        	
            idIndex = cursor.getColumnIndex("_id");

            // Info that will be used to display list
            quantityIndex = cursor.getColumnIndex("_quantityValue");
            unitIndex = cursor.getColumnIndex("_unit");
            warehouseIndex = cursor.getColumnIndex("_warehouseDescription");
            
            int locationCodeIndex = cursor.getColumnIndex("_locationCode");
            int warehouseCodeIndex = cursor.getColumnIndex("_warehouseCode");
            int locationIndex = cursor.getColumnIndex("_locationDescription");

            for (int i = 0; i < count; i++) {
                cursor.moveToPosition(i);
                BatchData item = new BatchData();
                item.id = cursor.getString(idIndex);

                // Place is built from four optional parts: warehouse description, warehouse code
                // in parentheses, a dash and the location description, then location code in
                // parentheses. For example, Main, W1, Shelf A and A1 give Main (W1) - Shelf A
                // (A1).
                if(DBUtils.getString(cursor,warehouseIndex) != null){
                	item.place = DBUtils.getString(cursor, warehouseIndex);
                }
                if(DBUtils.getString(cursor,warehouseCodeIndex) != null){
                	item.place += " (" + DBUtils.getString(cursor, warehouseCodeIndex) + ")";
                }
                if(DBUtils.getString(cursor,locationIndex) != null){
                	// The dash is added only when place already holds text, so a batch with only a
                	// location does not start with a separator.
                	if(item.place != null && item.place.trim().length() > 0){
                		item.place += " - ";
                	}
                	item.place += DBUtils.getString(cursor, locationIndex);
                }
                if (DBUtils.getString(cursor,locationCodeIndex)!= null) {
                	item.place += " (" + DBUtils.getString(cursor, locationCodeIndex) + ")";
                }
                

                // Quantity is the stock label, a space, and the value with exactly entity.decimal
                // fraction digits; with decimal 2, the value 3.5 formats as 3.50, using the
                // default locale's separators.
                if(DBUtils.getDouble(cursor,quantityIndex) != null){
                	item.quantity = Prefs.label(R.string.batch_quantity_stock);
                	NumberFormat nf = NumberFormat.getNumberInstance();
    				nf.setMaximumFractionDigits(this.entity.decimal);
    				nf.setMinimumFractionDigits(this.entity.decimal);
    				item.quantity += " " + nf.format(DBUtils.getDouble(cursor,quantityIndex));
                }
                // The unit is appended only when a quantity text was built above, so a unit
                // without a quantity leaves the quantity empty.
                if(DBUtils.getString(cursor,unitIndex) != null){
                	if(!item.quantity.trim().isEmpty()){
                		item.quantity += " " + DBUtils.getString(cursor,unitIndex);
                	}
                }
                consumptionItems[i] = item;
            }
        }
        cursor.close();
        return consumptionItems;
    }
}
