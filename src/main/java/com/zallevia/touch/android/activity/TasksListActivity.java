/*
 * Task list screen built on AbstractEntityListActivity. It supplies TasksListFragment as the list
 * fragment, task sort settings from Prefs, the first-tab label and the navigation index. A
 * successful result from MeasureInputActivity is turned into an ActionCompleteProcess for the task
 * and process named in the result. The add menu item opens SimpleDetailActivity to create a task
 * and is shown only when task creation is allowed and the drawer is closed.
 */
package com.zallevia.touch.android.activity;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.SortInfo;
import com.zallevia.touch.android.dao.TaskDAO;
import com.zallevia.touch.android.dao.TaskProcessDAO;
import com.zallevia.touch.domain.TaskProcess;
import com.zallevia.touch.domain.action.ActionCompleteProcess;
import com.zallevia.touch.dto.EntityType;
import com.zallevia.touch.dto.TaskDTO;

/**
 * Activité d'affichage de la liste de tâches de CARL mobile.
 * 
 */
public class TasksListActivity extends AbstractEntityListActivity {

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        // The result intent carries taskId and taskProcessId extras. Both entities are read
        // through the readable database and the action is written through the writable one.
        // Results other than RESULT_OK are ignored.
        case MeasureInputActivity.REQUEST_CODE:
            // On regarde si la résultat d'une vérification de processus est ok
            if (resultCode == RESULT_OK) {
                TaskDTO taskDTO = TaskDAO.getTask(dbReadable, data.getStringExtra("taskId"));
                TaskProcess process = TaskProcessDAO.getTaskProcess(dbReadable, data.getStringExtra("taskProcessId"));
                ActionCompleteProcess action = new ActionCompleteProcess(taskDTO, process);
                action.record(dbWritable);
            }
            break;
        
        // Pass on to super for managing of other results
        default:
            // Any other request code goes to the parent's handling.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getExtras() != null) {
            // Android keeps returning the original launch intent from getIntent, so the new extras
            // are merged into it. Later reads then see them, and keys present in both take the new
            // values.
            this.getIntent().putExtras(intent.getExtras());
        }
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean result = super.onPrepareOptionsMenu(menu);
        boolean drawerOpen = drawerLayout.isDrawerOpen(drawerList);
        // The add item is hidden while the navigation drawer is open or when the task-creation
        // preference is off.
        addMenuItem.setVisible(!drawerOpen && Prefs.taskcreate());
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// The parent's handling runs first and its return value is ignored; this method always
    	// returns false.
    	super.onOptionsItemSelected(item);
        Intent intent;
        switch (item.getItemId()) {
        case R.id.add:
            // Opens the detail screen in create mode for a task, with synthesis off and fields
            // editable.
            intent = new Intent(this, SimpleDetailActivity.class)
                .putExtra("extraEntityType", EntityType.TASK.value)
                .putExtra("extraEntityCreate", true) // Create
                .putExtra("extraIsSynthesis", false) // Disable synthesis
                .putExtra("extraIsEdit", true); // Editable activity
            startActivity(intent);
            break;
        }
        return false;
    }

    @Override
    public int getSortOrderChoiceTitleStringId() {
        return R.string.tasks_sort_order_choice_title;
    }

    @Override
    public Class<? extends AbstractEntityListFragment> getFragmentClass() {
        return TasksListFragment.class;
    }

    @Override
    public int getSelectedTitle() {
        // Returns the same value, 2, as getNavigationItem.
        return 2;
    }
    
    @Override
    protected String getFirstTabLabel() {
        return Prefs.label(R.string.menu_in_progress);
    }
    
    @Override
    public String getSecondarySortAttribute() {
        return Prefs.taskSecondarySortAttribute();
    }

    @Override
    public boolean getSecondarySortOrderDesc() {
        return Prefs.taskSecondarySortOrderDesc();
    }

    @Override
    public String getDefaultSort() {
    	return Prefs.taskSortOrder();
    }

    @Override
    public SortInfo[] getSortInfo() {
      // Builds the sort choices from the task preferences, the same source the fragment uses in
      // getSortInfoFromPrefs.
      return SortInfo.fromPrefsTask(this);
    }

    @Override
    protected int getNavigationItem() {
        return 2;
    }


}
