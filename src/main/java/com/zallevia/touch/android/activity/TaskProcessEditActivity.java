/*
 * Edits the description text of one task process on a notepad screen and saves it to the local
 * database. The process, its task and an edit flag come from intent extras, and the notepad starts
 * from the process's current description. Save copies the notepad text into the process and stores
 * it with TaskProcessDAO.insertOrReplaceTaskProcess. When the flag is false it also records an
 * ActionUpdateProcess for the owning task, then shows a confirmation popup and closes. Cancel
 * closes without writing anything.
 */
package com.zallevia.touch.android.activity;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.dao.TaskProcessDAO;
import com.zallevia.touch.android.utils.PopupUtils;
import com.zallevia.touch.android.utils.TabletUtils;
import com.zallevia.touch.android.utils.database.DataBaseHelper;
import com.zallevia.touch.domain.Task;
import com.zallevia.touch.domain.TaskProcess;
import com.zallevia.touch.domain.action.ActionUpdateProcess;
import com.zallevia.touch.dto.EntityType;

public class TaskProcessEditActivity extends CarlActivity {

    /**
     * The three extra keys have the same string values as those in TaskProcessViewActivity, so
     * either class's constants can fill the intent.
     */
    public static final String EXTRA_NAME_PROCESS = "process";
    public static final String EXTRA_NAME_TASK = "task";
    public static final String EXTRA_NAME_EDIT_TASK = "editTask";
    /**
     * Log tag, also used by TaskProcessViewActivity.
     */
    public static final String TAG = "CARLTouch";
    
    private EditText notepad = null;
    private TaskProcess currentProcess = null;
    private Task currentTask = null;
    /**
     * When true, saving skips recording ActionUpdateProcess. It stays false when the extra is
     * absent, because getBoolean defaults to false.
     */
    private boolean taskEdit = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
     // Pop activity up if in tablet mode
        TabletUtils.setActivityAsPopupIfNeeded(this);
        
        Bundle extras = getIntent().getExtras();
        // Only the process key is checked. A missing task extra leaves currentTask null, and a
        // missing flag leaves taskEdit false.
        if (extras != null && extras.containsKey(EXTRA_NAME_PROCESS)) {
            currentProcess = (TaskProcess) extras.get(EXTRA_NAME_PROCESS);
            currentTask = (Task) extras.get(EXTRA_NAME_TASK);
            taskEdit = extras.getBoolean(EXTRA_NAME_EDIT_TASK);
        }
        
        setContentView(R.layout.notepad);     
        
        notepad = (EditText) findViewById(R.id.notepad);
        // Requires the process extra; the edit box is filled from the description currently held
        // in it.
        notepad.setText(currentProcess.description);
        
        TextView t = (TextView) findViewById(R.id.title_bar_label);
        t.setText(Prefs.label(R.string.processText));
        
        TextView leftActionBtn = (TextView) findViewById(R.id.leftActionButton);
        TextView rightActionBtn = (TextView) findViewById(R.id.rightActionButton);
        
        leftActionBtn.setText(Prefs.label(R.string.cancel));
        // The arguments are left, top, right and bottom, so the icon sits above the label; 0 means
        // no drawable on that side.
        leftActionBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_refuse, 0, 0);
        leftActionBtn.setCompoundDrawablePadding(0);
        rightActionBtn.setText(Prefs.label(R.string.save));
        rightActionBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_save, 0, 0);
        rightActionBtn.setCompoundDrawablePadding(0);            
        
        rightActionBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Save process text in appropriate table with ActionUpdateProcess   
                currentProcess.description = notepad.getText().toString();
                
                SQLiteDatabase db = DataBaseHelper.getWritableDatabase(v.getContext());
                // The process row is written before any action is recorded, so the local table
                // holds the new text in both branches.
                TaskProcessDAO.insertOrReplaceTaskProcess(db, currentProcess);
                
                // Outside task edit the change is also queued as an action keyed by currentTask.id
                // and EntityType.TASK, which needs the task extra to be present.
                if (!taskEdit) {
	                ActionUpdateProcess actionUpdateProcess =
	                        new ActionUpdateProcess(currentProcess, currentTask.id, EntityType.TASK);
	                actionUpdateProcess.record(db);
                }
                
                // Display popup
                PopupUtils.displaySimplePopup(TaskProcessEditActivity.this,
                        String.valueOf(Prefs.label(R.string.msg_task_save_process)));
                
                // Closing returns to the launching screen; TaskProcessViewActivity reloads the
                // process from the database in onResume.
                TaskProcessEditActivity.this.finish();
            }
        });
        leftActionBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
               // Cancel discards the typed text; neither the process object nor the database is
               // changed.
               TaskProcessEditActivity.this.finish();
            }
        });
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
