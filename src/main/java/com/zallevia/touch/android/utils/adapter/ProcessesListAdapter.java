/*
 * Lists processes from the local database as multi-selectable rows and reports which ones the user
 * picked. fetchItems loads rows through ProcessDAO with a filter, fills items and replaces
 * selected with an all-false array of the same length. getView and its click handler then read and
 * flip entries of that array by position. A toggle also shows the owner activity's footer while
 * any row is selected and hides it when none is, and getSelectedItems turns the flags back into
 * process ids.
 */
package com.zallevia.touch.android.utils.adapter;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallevia.touch.android.R;
import com.zallevia.touch.android.dao.ProcessDAO;

import java.util.ArrayList;

public class ProcessesListAdapter extends BaseAdapter {
    
    public static final ProcessItem[] NO_PROCESS_ITEMS = new ProcessItem[0];
    
    /**
     * Columns read by fetchItems; it looks them up by name, so these names must match the ones it
     * reads.
     */
    public static final String [] QUERY_PROCESSES_COLUMNS = new String[] { "id", "code", "description" } ;
    
    static class ViewHolder {
        TextView description;
        TextView code;
        String processId;
    }
    
    ProcessItem[] items = NO_PROCESS_ITEMS;
    private LayoutInflater inflater;
    SQLiteDatabase db;
    private Activity ownerActivity;
    String ownerTaskId;
    boolean editTask; 
    
    /**
     * One flag per entry of items, indexed by list position. It is null until fetchItems runs, so
     * getView, toogle and getSelectedItems need a fetch first.
     */
    public boolean[] selected;
    
    public String processId;
    
    public ProcessesListAdapter(Activity ownerActivity, SQLiteDatabase db, String ownerTaskId) {
        inflater = LayoutInflater.from(ownerActivity);
        this.db = db;
        this.ownerActivity = ownerActivity;
        this.ownerTaskId = ownerTaskId;
        // editTask stays false unless the launching intent carries this extra.
        Bundle b = ownerActivity.getIntent().getExtras();
        if (b != null && b.containsKey("editTask")) {
            editTask = b.getBoolean("editTask");
        }
    }
    
    public static class ProcessItem {
        
        String id;
        String description;
        String code;
    }
    
    @Override
    public int getCount() {
        return items.length;
    }
    
    @Override
    public Object getItem(int position) {
        return items[position];
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    private void updateBackground(View view, boolean selected) {
        if(selected){
            view.setBackgroundColor(view.getResources().getColor(R.color.color_selected));
        }else {
            view.setBackgroundColor(view.getResources().getColor(R.color.color_default));
        }
    }
    
    /**
     * Flips one row's flag, then syncs the footer. The footer is looked up on each call and
     * skipped when the activity has none.
     */
    protected void toogle(int which){
        selected[which] = !selected [which];
        
        LinearLayout footer = (LinearLayout) ownerActivity.findViewById(R.id.footer);
        if(footer != null){
            if(!hasSelectedElement()){
                footer.setVisibility(View.GONE);
            }else {
                footer.setVisibility(View.VISIBLE);
            }
        }
        
    }
    
    /**
     * Stops at the first true flag; an empty array gives false.
     */
    public boolean hasSelectedElement(){
        boolean found = false;
        
        for(boolean b : selected){
            if (b){
                found = true;
                break;
            }
        }
        
        return found;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        
        ViewHolder holder;
        
        if (convertView == null) {
            holder = new ViewHolder();
            
            convertView = inflater.inflate(R.layout.process_item, null);
            
            holder.description = (TextView) convertView.findViewById(R.id.process_description);
            holder.code = (TextView) convertView.findViewById(R.id.process_code);
            
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        ProcessItem item = items[position];
        
        holder.description.setText(item.description);
        if (item.code != null) {
            holder.code.setText(item.code);
        } else {
            holder.code.setText("");
        }
        holder.processId=item.id;
        
        // The background is set from the flag on every bind, because a recycled view may still
        // show another row's color.
        updateBackground(convertView, selected[position]);
        
        // The listener is replaced on each bind, so a recycled view toggles the position it now
        // shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toogle(position);
                updateBackground(v, selected[position]);
            }
        });
        
        return convertView;
    }
    
    public void fetchItems(String filterParam) {
        
        Cursor cursor = ProcessDAO.findProcesses(db, QUERY_PROCESSES_COLUMNS, filterParam);        
        
        int rowCount = cursor.getCount();
        
        if (rowCount > 0) {
            items = new ProcessItem[rowCount];
            
            int id = cursor.getColumnIndex("id");
            int descriptionCol = cursor.getColumnIndex("description");
            int codeCol = cursor.getColumnIndex("code");
            
            for (int i = 0; i < rowCount; i++) {
                // Reads rows by absolute position, so the cursor's starting position does not
                // matter.
                cursor.moveToPosition(i);
                
                ProcessItem item = new ProcessItem();
                item.id = cursor.getString(id);
                String code = cursor.getString(codeCol);
                // Non-empty codes are wrapped in parentheses. Null or empty codes leave item.code
                // null, which getView shows as blank text.
                if (code != null && code.length() > 0) {
                    item.code = "(" + code + ")";
                }
                item.description = cursor.getString(descriptionCol);
                
                items[i] = item;
            }
            
        } else {
            items = new ProcessItem[0];
        }
        
        cursor.close();
        // Rebuilt on every fetch, which clears earlier selections and keeps the array the same
        // length as items.
        selected = new boolean[items.length];
        
        notifyDataSetChanged();
    }
    
    /**
     * Returns ids in list order, or an empty list when nothing is selected.
     */
    public ArrayList<String> getSelectedItems() {
        ArrayList<String> selectedItems = new ArrayList<String>();
        for (int i=0; i < items.length; i++) {
            if(selected[i]){
                String processId = items[i].id;
                selectedItems.add(processId);
            }
        }
        return selectedItems;
    }
}
