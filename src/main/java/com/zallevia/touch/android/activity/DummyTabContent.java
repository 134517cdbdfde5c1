package com.zallevia.touch.android.activity;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

/**
 * Content of the list screen's tabs: an empty view, as the tabs only show which list is chosen;
 * the lists are fragments in realtabcontent.
 */
public class DummyTabContent implements TabHost.TabContentFactory {

	private final Context context;

	public DummyTabContent(Context context) {
		this.context = context;
	}

	@Override
	public View createTabContent(String tag) {
		return new View(context);
	}
}
