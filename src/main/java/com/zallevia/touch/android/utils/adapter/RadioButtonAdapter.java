/*
 * Shows a list of strings with the platform single-choice row layout and ticks only the row at the
 * position given to the constructor.
 */
package com.zallevia.touch.android.utils.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import java.util.List;

public class RadioButtonAdapter extends ArrayAdapter<String> {
    
    int selectedPosition;
    
    public RadioButtonAdapter(Context context, int selectedPosition, List<String> list) {
        super(context, android.R.layout.simple_list_item_single_choice, list);
        this.selectedPosition = selectedPosition;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every row is set explicitly, because a recycled view can still carry a tick from another
        // position.
        View v = super.getView(position, convertView, parent);
        
        if (position == selectedPosition) {
            ((CheckedTextView) v).setChecked(true);
        } else {
            ((CheckedTextView) v).setChecked(false);
        }
        return v;
    }
    
}
