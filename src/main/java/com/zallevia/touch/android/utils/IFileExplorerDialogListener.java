/*
 * Receives the file a user picks in the file explorer dialog.
 */
package com.zallevia.touch.android.utils;

import java.io.File;

public interface IFileExplorerDialogListener {

	void onFileSelected(File file);
	
}
