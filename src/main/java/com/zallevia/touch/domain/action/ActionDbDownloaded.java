/*
 * Action noting a database download, recording its url and the construction time in epoch
 * milliseconds.
 */
package com.zallevia.touch.domain.action;

import com.zallevia.touch.domain.Action;

public class ActionDbDownloaded extends Action {
	
	public ActionDbDownloaded() {}

	public ActionDbDownloaded(String url) {
		super("url", url, "datetime", System.currentTimeMillis());
	}
}
