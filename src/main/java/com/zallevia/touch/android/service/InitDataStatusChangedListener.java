/*
 * Declares a single no-argument callback, onInitDataStatusChanged, for listener classes to
 * implement.
 */
package com.zallevia.touch.android.service;

public interface InitDataStatusChangedListener {
	void onInitDataStatusChanged();
}
