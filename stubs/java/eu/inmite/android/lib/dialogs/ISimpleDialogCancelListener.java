// Stand-in for the styled-dialogs library's ISimpleDialogCancelListener (library not served by any registry).
package eu.inmite.android.lib.dialogs;

/**
 * Told when a simple dialog is cancelled (back key or touch outside), with the dialog's request code.
 */
public interface ISimpleDialogCancelListener {

	void onCancelled(int requestCode);
}
