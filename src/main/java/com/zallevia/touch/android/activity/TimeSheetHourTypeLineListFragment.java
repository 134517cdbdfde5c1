package com.zallevia.touch.android.activity;

/**
 * A list fragment is a search result list.
 * 
 */
public class TimeSheetHourTypeLineListFragment extends SearchResultListFragment {

}
