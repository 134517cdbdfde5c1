/*
 * Lists a task's processes in its detail screen and lets the user record a measured value for one
 * of them. createView builds the adapter and registers this handler on the activity as its process
 * handler. Each updateViewFromEntity call rebuilds every row from the adapter and wires the add
 * button to ProcessesListActivity. onClickMeasureProcess shows a numeric dialog; an accepted value
 * is written to the process and recorded as a completed-process action, and then the list is
 * rebuilt.
 */
package com.zallevia.touch.android.detail;

import android.content.Intent;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.activity.ProcessesListActivity;
import com.zallevia.touch.android.dao.TaskProcessDAO;
import com.zallevia.touch.android.utils.EditTextDialogFragment;
import com.zallevia.touch.android.utils.IEditTextDialogListener;
import com.zallevia.touch.android.utils.adapter.TaskProcessesListAdapter;
import com.zallevia.touch.android.utils.adapter.TaskProcessesListAdapter.TaskProcessItem;
import com.zallevia.touch.android.utils.adapter.TaskProcessesListAdapter.TaskProcessViewHolder;
import com.zallevia.touch.domain.Conflict;
import com.zallevia.touch.domain.CustomDetail;
import com.zallevia.touch.domain.TaskProcess;
import com.zallevia.touch.domain.action.ActionCompleteProcess;
import com.zallevia.touch.dto.CARLDTO;

public class ProcessViewHandler extends ListViewHandler {
    public TaskProcessesListAdapter processesAdapter;
    /**
     * Entity given to createView; the measure dialog records its action against it and redraws the
     * list from it.
     */
    CARLDTO entity;

    public ProcessViewHandler(CustomDetail customDetail) {
        super(customDetail);
    }

    @Override
    public View createView(CARLDTO entity) {
        View view = super.createView(entity);
        processesAdapter = new TaskProcessesListAdapter(entity, activity,
                editLayout, this);
        // Lets other code in the activity reach this handler through the activity.
        activity.processViewHandler = this;
        this.entity = entity;
        addButton.setText(Prefs.label(R.string.add_process));
        return view;
    }

    @Override
    public void updateViewFromEntity(final CARLDTO entity) {
        super.updateViewFromEntity(entity);
        processesAdapter.updateEntity(entity);
        if( addButton != null) {
            ((View) addButton.getParent()).setFocusable(true);
            // Replaced on every refresh so the click uses the latest entity; the edit flag tells
            // the list screen whether the task is being edited.
            addButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ((View) v.getParent()).requestFocusFromTouch();
                    Intent intent = new Intent(fragment.getActivity(), ProcessesListActivity.class)
                            .putExtra("taskId", entity.id)
                            .putExtra("editTask", fragment.isEditLayout());
                    // The result returns to the fragment under request code 321.
                    fragment.startActivityForResult(intent, 321);
                }
            });
        }
        if (attributeView != null) {
            // Rows are dropped and recreated from scratch on every refresh.
            attributeView.removeAllViews();

            TaskProcessItem[] items = processesAdapter.fetchProcessItems();
            for (TaskProcessItem item : items) {
                attributeView.addView(processesAdapter.createProcessView(item));
            }
        }
    }

     public void onClickMeasureProcess(final TaskProcess processMod) {
         IEditTextDialogListener editTextDialogListener = new IEditTextDialogListener() {

             @Override
             public void onPositiveButtonClicked(String editTextValue) {
                 // The raw text is stored as this handler's value before parsing, even when it is
                 // not a number.
                 ProcessViewHandler.this.setValue(editTextValue);
                 Double doubleVal;
                 try {
                     doubleVal = Double.parseDouble(editTextValue);
                 } catch (NumberFormatException e) {
                     // empty or invalid input: nothing to record
                     doubleVal = null;
                 }
                 // Only a parsed number updates the process, records the action on the writable
                 // database and redraws the list.
                 if (doubleVal != null) {
                     TaskProcessDAO
                             .updateValue(activity.dbWritable, processMod, doubleVal);
                     new ActionCompleteProcess(entity, processMod)
                             .record(activity.dbWritable);
                     updateViewFromEntity(entity);
                 }
             }
         };

         String newLabel = Prefs.label(R.string.new_value);
         String title = Prefs.label(R.string.title_releve);
         LayoutInflater inflater = activity.getLayoutInflater();
         View popupView = inflater.inflate(R.layout.consumption_label_stock_popup, null);
         TextView oldValueLabel = (TextView) popupView.findViewById(R.id.consumption_popup_label_stock);
         oldValueLabel.setText(Prefs.label(R.string.old_value));
         // With no process, or no previous value, the old-value field keeps whatever the inflated
         // layout shows.
         if (processMod != null) {
             TextView oldValueTextView = (TextView) popupView.findViewById(R.id.consumption_popup_value_stock);
             Double previousValue = processMod.previousValue;
             if (previousValue != null) {
                 // E.g. a previous value of 12.5 with unit "bar" shows "12.5 bar"; with no unit
                 // the text keeps a trailing space.
                 oldValueTextView.setText(new StringBuilder().append(previousValue.toString()).append(" ").append(processMod.unit!=null?processMod.unit:"").toString());
             }
         }
         EditTextDialogFragment dialogInstance =
                 EditTextDialogFragment.create(title, newLabel, editTextDialogListener, activity, popupView);

         // Numeric input with a decimal point, matching the Double parse in the listener.
         dialogInstance.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
         dialogInstance.show(fragment.getFragmentManager(), "test");
     }

    @Override
    public void updateViewWithConflict(Conflict conflict) {
        // Same marking as for occupations: only the first row whose holder id matches the conflict
        // gets the message and the conflict background.
        for (int i = 0; i < attributeView.getChildCount(); i++) {
            View processView = attributeView.getChildAt(i);
            TaskProcessViewHolder holder = (TaskProcessViewHolder) processView.getTag();
            if (holder != null && holder.id != null && holder.id.equals(conflict.attributeId)) {
                TextView conflictRaisonView = (TextView) processView
                        .findViewById(R.id.entity_conflict_message);
                conflictRaisonView.setText(conflict.reason);
                conflictRaisonView.setVisibility(View.VISIBLE);

                View layoutProcess = processView.findViewById(R.id.layout_process);
                // Padding is saved and reapplied because setting a background resource can replace
                // it with the drawable's padding.
                int paddingBottom = layoutProcess.getPaddingBottom();
                int paddingTop = layoutProcess.getPaddingTop();
                int paddingRight = layoutProcess.getPaddingRight();
                int paddingLeft = layoutProcess.getPaddingLeft();
                layoutProcess.setBackgroundResource(R.drawable.bg_item_entity_detail_conflict);
                layoutProcess.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                break;
            }
        }
    }


    @Override
    public boolean requestFocus() {
        return attributeView != null ? attributeView.requestFocus() : false;
    }
}
