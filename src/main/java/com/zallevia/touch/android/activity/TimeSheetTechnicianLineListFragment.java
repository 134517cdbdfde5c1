package com.zallevia.touch.android.activity;

/**
 * Fragment used at step 1 of the timesheet line wizard.
 * This is exactly the same behavior as 
 * {@link SearchResultListFragment}
 * so this class is empty.
 * This class declaration is only needed to have an identifier
 * allowing to determine where the fragment is called from.
 */
public class TimeSheetTechnicianLineListFragment extends SearchResultListFragment {

}
