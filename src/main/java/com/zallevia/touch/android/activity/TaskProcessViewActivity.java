/*
 * Shows the description of one task process read-only, and offers an edit button that opens
 * TaskProcessEditActivity when the task and process still allow changes. The process, task and
 * edit flag come from intent extras and are read only when both the process and task keys are
 * present. A writable database handle is opened in onCreate and used in onResume to reload the
 * process by id. Because of this reload, text saved in the edit screen appears on return. Without
 * a process, an empty-operation popup is shown and editing is hidden.
 */
package com.zallevia.touch.android.activity;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.dao.TaskProcessDAO;
import com.zallevia.touch.android.utils.Log;
import com.zallevia.touch.android.utils.PopupUtils;
import com.zallevia.touch.android.utils.TabletUtils;
import com.zallevia.touch.android.utils.database.DataBaseHelper;
import com.zallevia.touch.domain.Task;
import com.zallevia.touch.domain.TaskProcess;

public class TaskProcessViewActivity extends CarlActivity {

    /**
     * Same key strings as TaskProcessEditActivity, and the values are forwarded to it unchanged.
     */
    public static final String EXTRA_NAME_PROCESS = "process";
    public static final String EXTRA_NAME_TASK = "task";
    public static final String EXTRA_NAME_EDIT_TASK = "editTask";
    private ImageView backBtn;
    private TaskProcess taskProcess = null;
    private Task currentTask = null;
    private boolean taskEdit = false;
    /**
     * Opened once in onCreate, before the process check, so onResume always has a handle.
     */
    private SQLiteDatabase db = null;
    /**
     * Bound only when a process was passed. onResume writes to it only after a successful reload,
     * which also needs a process.
     */
    private TextView description = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Pop activity up if in tablet mode
        TabletUtils.setActivityAsPopupIfNeeded(this);
        
        setContentView(R.layout.process_check);
        
        Bundle extras = getIntent().getExtras();
        // Both the process and the task keys are required; otherwise the fields keep their null
        // and false defaults and the empty branch below runs.
        if (extras != null && extras.containsKey(EXTRA_NAME_PROCESS) && extras.containsKey(EXTRA_NAME_TASK)) {
            taskProcess = (TaskProcess) extras.get(EXTRA_NAME_PROCESS);
            currentTask = (Task) extras.get(EXTRA_NAME_TASK);
            taskEdit = extras.getBoolean(EXTRA_NAME_EDIT_TASK);
        }
        
        db = DataBaseHelper.getWritableDatabase(this);
        
        if (taskProcess != null) {
            Log.d(TaskProcessEditActivity.TAG, "Process = " + taskProcess);
            
            TextView title = (TextView) findViewById(R.id.title_bar);
            title.setText(Prefs.label(R.string.activity_name_processes));
            
            description = (TextView) findViewById(R.id.process_description);
            
            description.setText(taskProcess.description);
        } else {
            // Empty case: only a popup is shown, and the title and description keep their layout
            // defaults.
            PopupUtils.displaySimplePopup(this, Prefs.label(R.string.pb_operation_empty));
        }
        
        backBtn = (ImageView)findViewById(R.id.back_button);
        // findViewById returns null when the layout has no such id, so the listener is attached
        // only when the button exists.
        if (backBtn != null) {
            backBtn.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TaskProcessViewActivity.this.finish();
                }
            });
        }
        
        View editBtn = findViewById(R.id.detail_icon);
        View separatorView = findViewById(R.id.separator_label_cb);
        
        // edition if task not completed, refused or unassigned and process not completed
        if (taskProcess != null && !"completed".equals(currentTask.status) && !"refused".equals(currentTask.status)
                && !"unassigned".equals(currentTask.status) && !taskProcess.completed) {
            editBtn.setVisibility(View.VISIBLE);
            separatorView.setVisibility(View.VISIBLE);
            editBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(TaskProcessViewActivity.this, TaskProcessEditActivity.class);
                    // Passes the process currently held, which after an onResume reload is the
                    // database copy rather than the one from the launching intent.
                    intent.putExtra(TaskProcessEditActivity.EXTRA_NAME_PROCESS, taskProcess);
                    intent.putExtra(TaskProcessEditActivity.EXTRA_NAME_TASK, currentTask);
                    intent.putExtra(TaskProcessEditActivity.EXTRA_NAME_EDIT_TASK, taskEdit);
                    startActivity(intent);
                    
                }
            });
        } else {
            // GONE rather than INVISIBLE, so the hidden button and separator take no space.
            editBtn.setVisibility(View.GONE);
            separatorView.setVisibility(View.GONE);
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // Refresh back if need
        TaskProcess processDb = taskProcess != null ? TaskProcessDAO.getTaskProcess(db, taskProcess.id) : null;
        if (processDb != null) {
            taskProcess = processDb;
            description.setText(taskProcess.description);
        }
    }
}
