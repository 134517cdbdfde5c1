/*
 * Builds a grouped, collapsible list of pending actions read from the local SQLite database, with
 * one group per entity type. fetchItems queries each entity type in a fixed order, flattens all
 * rows into the items array and marks the row that carries each group header. getView then binds
 * each row and hides its body when the row's group start index is in closedBlocks. The caller
 * supplies the closedBlocks list and the blocksInfosBiDi map, and this code changes them in place,
 * so the caller sees header clicks and new group entries. Nothing is listed until fetchItems runs,
 * since items starts empty.
 */
package com.zallevia.touch.android.utils.adapter;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.dao.ActionDAO;
import com.zallevia.touch.android.utils.database.DBUtils;
import com.zallevia.touch.dto.EntityType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.collections.bidimap.TreeBidiMap;

public class PendingMessagesListAdapter extends BaseAdapter {

    /**
     * Formats creation times in the row details; the pattern is fixed and only the locale follows
     * the device.
     */
    private static final SimpleDateFormat DATE_FMT = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
    /**
     * Shared empty array, so getCount returns 0 before the first fetch.
     */
    public static final MessageItem [] NO_MESSAGE_ITEMS = new MessageItem[0];
    
    /**
     * Caches a row's child views on the row through setTag, so recycled rows skip the findViewById
     * lookups.
     */
    static class ViewHolder {
        TextView description;
        TextView details;
        
        LinearLayout groupByHeader;
        LinearLayout mainPart;
        TextView groupByValue;
        TextView groupByNumber;
        ImageView groupByIcon;
    }
    
    MessageItem[] items = NO_MESSAGE_ITEMS;
    /**
     * Maps the position of a group's first row to its displayed block name; once a name is present
     * as a value, its group header has been placed.
     */
    TreeBidiMap blocksInfosBiDi = new TreeBidiMap();
    /**
     * Start positions of collapsed groups; a value here is matched against the indexOfBeginOfBlock
     * of every row when binding.
     */
    List<Integer> closedBlocks = new ArrayList<Integer>();
    
    private LayoutInflater inflater;
    SQLiteDatabase db;
    
    public PendingMessagesListAdapter(Activity ownerActivity, SQLiteDatabase db, List<Integer> closedBlocks,
            TreeBidiMap blocksInfosBiDi) {
        inflater = LayoutInflater.from(ownerActivity);
        this.db = db;
        this.closedBlocks = closedBlocks;
        this.blocksInfosBiDi = blocksInfosBiDi;
    }
    
    /**
     * One display row: description and details are preformatted text, blockName and
     * itemInBlockNumber fill the group header, and indexOfBeginOfBlock ties the row to its group's
     * collapse state.
     */
    public static class MessageItem {
       String description;
       String details;
       String blockName=null;
       boolean groupByHeaderToDisplay=true;
       int indexOfBeginOfBlock;
       int itemInBlockNumber;
       boolean isInAClosedBlock=false;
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
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.pending_msg_item, null);
        }
        
        // A recycled row may already carry a holder; only freshly inflated rows need the lookups
        // below.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        
        if (holder == null) {
            holder = new ViewHolder();
            
            holder.description = (TextView) convertView.findViewById(R.id.message_description);
            holder.details = (TextView) convertView.findViewById(R.id.message_details);
            
            holder.groupByHeader = (LinearLayout) convertView.findViewById(R.id.groupByHeader);
            holder.groupByValue = (TextView) convertView.findViewById(R.id.groubByValue);
            holder.groupByIcon= (ImageView) convertView.findViewById(R.id.groupByIcon);
            holder.groupByNumber = (TextView) convertView.findViewById(R.id.groubByNumber);
            
            holder.mainPart = (LinearLayout) convertView.findViewById(R.id.pending_msg_item_mainpart);
            
            convertView.setTag(holder);
        }
        
        MessageItem item = items[position];
        
        holder.description.setText(item.description);
        holder.details.setText(item.details);
        
        holder.groupByValue.setText(item.blockName);
        holder.groupByNumber.setText(String.valueOf(item.itemInBlockNumber));
        
        // Only the row flagged during fetch shows the header, so the list reads as one header
        // followed by its rows.
        if (item.groupByHeaderToDisplay) {
            holder.groupByHeader.setVisibility(View.VISIBLE);
        }
        else {
            holder.groupByHeader.setVisibility(View.GONE);
        }
        
        // Collapsing hides only the row body; the header stays visible and its icon switches so
        // the group can be reopened.
        if (closedBlocks.contains(item.indexOfBeginOfBlock)) {
            holder.mainPart.setVisibility(View.GONE);
            holder.groupByIcon.setImageResource(R.drawable.open_icon);
        } else {
            holder.mainPart.setVisibility(View.VISIBLE);
            holder.groupByIcon.setImageResource(R.drawable.close_icon);
        }
        
        final int clickedPosition = position;
        // The toggle stores the row's position. For a header on the first row of a query's
        // results, that position equals indexOfBeginOfBlock of all that query's rows, so one click
        // collapses or expands them together. notifyDataSetChanged then rebinds every row.
        holder.groupByHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                
                if (closedBlocks.contains(clickedPosition)) {
                    // Integer.valueOf selects remove(Object); remove(int) would drop the entry at
                    // that list index instead.
                    closedBlocks.remove(Integer.valueOf(clickedPosition));
                } else {
                    closedBlocks.add(clickedPosition);
                }
                
                notifyDataSetChanged();
            }
        });
        
        return convertView;
    }
    
    /**
     * Runs one pending-action query per entity type, and this order also fixes the order of the
     * groups on screen.
     */
    public void fetchItems() {
        
        List<Cursor> cursors = new ArrayList<Cursor>();
        cursors.add(ActionDAO.findAllPendingActions(db, EntityType.TASK));
        cursors.add(ActionDAO.findAllPendingActions(db, EntityType.MATERIAL));
        cursors.add(ActionDAO.findAllPendingActions(db, EntityType.LOCATION_BOX));
        cursors.add(ActionDAO.findAllPendingActions(db, EntityType.ITEM));
        cursors.add(ActionDAO.findAllPendingActions(db, EntityType.PATTERN));
        cursors.add(ActionDAO.findAllPendingActions(db, EntityType.STOCKMOVEMENT));
        cursors.add(ActionDAO.findAllPendingActions(db, EntityType.PREPAREDINVENTORY));
        
        // Counting all rows first lets items be sized exactly before it is filled.
        int actionsCount = 0;
        
        for (Cursor cursor : cursors) {
            actionsCount += cursor.getCount();
        }
        
        items = new MessageItem[actionsCount];
        
        int i = 0;
        // Position of the first row of the current query; it advances by each query's row count.
        // Example: 3 task rows then 2 material rows give 0 for positions 0 to 2 and 3 for
        // positions 3 and 4.
        int indexOfBeginOfBlock = 0;
        
        for (Cursor cursor : cursors) {
            
            StringBuffer buf = new StringBuffer();
            while (cursor.moveToNext()) {
                
                String blockname = determineDisplayedBlockNameFromRawValue(cursor.getString(cursor.getColumnIndex("action_entityType")));
                
                boolean isFirstOfBlock=false;
                // The first row whose block name is not yet in the map gets the header and records
                // its position as key. Later rows with that name get no header, whether they come
                // in this fetch or a later one that uses the same map.
                if (blocksInfosBiDi.containsValue(blockname)) {
                    isFirstOfBlock=false;
                }
                else {
                    blocksInfosBiDi.put(i, blockname);
                    isFirstOfBlock=true;
                }
                
                String actionClassName = DBUtils.getString(cursor, cursor.getColumnIndex("classname"));

                // Keeps the text after the last dot. With no dot, lastIndexOf gives -1 and the
                // whole name is kept; for example, x.y.Foo gives Foo.
                int lastDotIndex = actionClassName.lastIndexOf('.');
                String actionCode = actionClassName.substring(lastDotIndex + 1);
                Long creationTime = DBUtils.getLong(cursor, cursor.getColumnIndex("creation_time"));
                
                final String taskCode = DBUtils.getString(cursor, cursor.getColumnIndex("action_code"));
                final String taskDescription = DBUtils.getString(cursor, cursor.getColumnIndex("action_description"));
                
                MessageItem item = new MessageItem();
                // Code and description are joined with " - " only when both are present, so T1 and
                // Pick give "T1 - Pick". With neither, the text is empty.
                buf.setLength(0);
                if (taskCode != null) {
                    buf.append(taskCode);
                }
                if (taskDescription != null) {
                    if (buf.length() != 0) {
                        buf.append(" - ");
                    }
                    buf.append(taskDescription);
                }
                item.description = buf.toString();
                
                // Details are the action name, followed by the creation time in parentheses when
                // one is stored.
                buf.setLength(0);
                buf.append(actionCode);
                if (creationTime != null) {
                    buf.append(" (").append(DATE_FMT.format(new Date(creationTime))).append(")");
                }
                item.details = buf.toString();
                
                item.blockName=blockname;
                item.groupByHeaderToDisplay=isFirstOfBlock;
                item.indexOfBeginOfBlock=indexOfBeginOfBlock;
                // Every row carries its query's full row count, which the header shows as the
                // group size.
                item.itemInBlockNumber=cursor.getCount();
                
                items[i++] = item;
            }
            
            cursor.close();
            
            indexOfBeginOfBlock += cursor.getCount();
        }
        
        notifyDataSetChanged();
    }
    
    /**
     * Maps a stored entity type value to its localized group label through Prefs, and returns null
     * when no type matches.
     */
    protected String determineDisplayedBlockNameFromRawValue(String entityType) {
        
        String blockNameDisplayedValue=null;
        
        if (EntityType.ITEM.value.equals(entityType)) {
            blockNameDisplayedValue=Prefs.label(R.string.items);
        }
        else if (EntityType.LOCATION_BOX.value.equals(entityType)) {
            blockNameDisplayedValue=Prefs.label(R.string.locations);
        }
        else if (EntityType.MATERIAL.value.equals(entityType)) {
            blockNameDisplayedValue=Prefs.label(R.string.materials);
        }
        else if (EntityType.PATTERN.value.equals(entityType)) {
            blockNameDisplayedValue=Prefs.label(R.string.patterns);
        }
        else if (EntityType.TASK.value.equals(entityType)) {
            blockNameDisplayedValue=Prefs.label(R.string.tasks);
        }
        else if (EntityType.STOCKMOVEMENT.value.equals(entityType)) {
            blockNameDisplayedValue=Prefs.label(R.string.stock_mvt_list);
        }
        else if (EntityType.PREPAREDINVENTORY.value.equals(entityType)) {
            blockNameDisplayedValue=Prefs.label(R.string.preparedInventory);
        }
    
        return blockNameDisplayedValue;
    }
}
