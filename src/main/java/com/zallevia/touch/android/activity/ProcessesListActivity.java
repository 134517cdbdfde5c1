/*
 * Lets the user attach processes to a task. The task id and edit flag come from the launching
 * intent, and the adapter lists processes for that task. Save re-reads each selected process and
 * creates one task process per selection through EntityDetailController, with no measure point,
 * then closes. A search result instead attaches the adapter's current process together with a
 * measure point's id, previous value and unit, then closes.
 */
package com.zallevia.touch.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.controller.EntityDetailController;
import com.zallevia.touch.android.dao.ProcessDAO;
import com.zallevia.touch.android.utils.PopupUtils;
import com.zallevia.touch.android.utils.TabletUtils;
import com.zallevia.touch.android.utils.adapter.ProcessesListAdapter;

import java.util.ArrayList;

public class ProcessesListActivity extends CarlListActivity {
	ProcessesListAdapter processAdapter=null;
	String currentTaskId=null;
	boolean editTask;
	public static final int RESULT_PROCESS = 321;
	public static final String EXTRA_NAME_TASK_ID="taskId";
	public static final String EXTRA_NAME_EDIT_TASK="editTask";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		TabletUtils.setActivityAsPopupIfNeeded(this);
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// Everything below depends on the taskId extra; without it processAdapter stays null, and
		// fetchItems or handleSearchResult would then throw.
		if (extras!= null && extras.containsKey(EXTRA_NAME_TASK_ID)) {
			currentTaskId = extras.getString(EXTRA_NAME_TASK_ID);
			// Bundle.getBoolean returns false when the extra is absent.
			editTask=extras.getBoolean(EXTRA_NAME_EDIT_TASK);
			title.setText(Prefs.label(R.string.part_process));
			processAdapter = new ProcessesListAdapter(this, db, currentTaskId);
			this.setListAdapter(processAdapter);
			this.rightActionBtn.setText(Prefs.label(R.string.save));
			this.rightActionBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					ArrayList<String> selectedItems=processAdapter.getSelectedItems();
					for (int i=0 ; i<selectedItems.size();i++) {
						String processId=selectedItems.get(i);
						com.zallevia.touch.domain.Process process = ProcessDAO.getProcess(db, processId);
						// The three nulls mean these processes are created without a measure
						// point, value or unit.
						EntityDetailController.createTaskProcess(db, editTask, currentTaskId, process, null, null, null);
					}
					// The singular message appears only for exactly one selection. Several use the
					// plural one, and no selection shows no message.
					if (selectedItems.size()==1){
						PopupUtils.displaySimplePopup(ProcessesListActivity.this, Prefs.label(R.string.msg_task_add_process));
					} else if (selectedItems.size()>1) {
						PopupUtils.displaySimplePopup(ProcessesListActivity.this, Prefs.label(R.string.msg_tasks_add_process));
					}
					finish();
				}
			});
		}
	}

	@Override
	protected void fetchItems(String searchKeyword) {
		processAdapter.fetchItems(searchKeyword);
	}

	@Override
	protected int getContentViewLayout() {
		return R.layout.process_list;
	}

	
	@Override
	protected void handleSearchResult(Intent data) {
		// Uses the process id the adapter is currently holding, not one carried by the result
		// intent.
		String processId = processAdapter.processId;
		Bundle extras = data.getExtras();
		String measurePointId = extras.getString("searchResultId");
		// Bundle.getDouble returns 0.0 when the key is missing, so an absent previous value
		// arrives as 0.0, not null.
		Double measurePointPreviousValue = extras.getDouble("searchResultPreviousValue");
		String measurePointUnit = extras.getString("unit");
		com.zallevia.touch.domain.Process process = ProcessDAO.getProcess(db,processId);
		EntityDetailController.createTaskProcess(db, editTask, currentTaskId, process, measurePointId, measurePointPreviousValue, measurePointUnit);
		PopupUtils.displaySimplePopup(this, Prefs.label(R.string.msg_task_add_process));
		finish();
	}
}
