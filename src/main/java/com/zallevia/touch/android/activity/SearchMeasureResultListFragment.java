/*
 * A search result list fragment that reads a task id and a task process id from its arguments
 * before the parent builds the view, and exposes both through getters.
 */
package com.zallevia.touch.android.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SearchMeasureResultListFragment extends SearchResultListFragment {
	
	public static final String EXTRA_TASK_ID = "taskId";
	public static final String EXTRA_TASK_PROCESS_ID = "taskProcessId";
	
	private String taskId;
	private String taskProcessId;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// With no arguments both ids stay null; they are read on each onCreateView, so the getters
		// return null until the first view is created.
		if (getArguments() != null) {
			taskId = getArguments().getString(EXTRA_TASK_ID);
			taskProcessId = getArguments().getString(EXTRA_TASK_PROCESS_ID);
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	public String getTaskId() {
		return taskId;
	}

	public String getTaskProcessId() {
		return taskProcessId;
	}
	
	
}
