// Stand-in for the styled-dialogs library's ISimpleDialogListener (library not served by any registry).
package eu.inmite.android.lib.dialogs;

/**
 * Receives the clicks on a simple dialog's buttons, with the dialog's request code.
 */
public interface ISimpleDialogListener {

	void onPositiveButtonClicked(int requestCode);

	void onNegativeButtonClicked(int requestCode);
}
