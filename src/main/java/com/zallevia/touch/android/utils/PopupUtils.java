/*
 * Shows short messages and dialogs: toasts that move to the main thread when needed, a one-button
 * alert, and list dialogs built as ListDialogFragment and shown through a FragmentManager. The
 * list helpers share one rule: a null or empty list shows nothing and returns null, so callers
 * must check the result before using it.
 */
package com.zallevia.touch.android.utils;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ComponentInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.Toast;

import java.util.List;

public class PopupUtils extends ComponentInfo {


	/**
	 * If the calling thread has no looper, the call is reposted to the main looper and repeated
	 * there, so the toast is shown on the main thread. A thread with its own looper shows the
	 * toast directly.
	 */
	public static void displaySimplePopup(final Context context, final String message) {
		// Server messages arrive on the sync socket's thread, which has no looper for a toast.
		if (Looper.myLooper() == null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					displaySimplePopup(context, message);
				}
			});
			return;
		}
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * Shows at once an alert with a title, a message and a single positive button that calls
	 * onClickListener.
	 */
	public static void displayPopupWithOneListener(Context activity, String title, String message, String textButton,
			DialogInterface.OnClickListener onClickListener) {

		AlertDialog.Builder ad = new AlertDialog.Builder(activity);
		ad.setTitle(title);
		ad.setMessage(message);
		ad.setPositiveButton(textButton, onClickListener);
		ad.show();
	}

	/**
	 * Shorthand with no title. It and the next overload end in the version that takes a tag, here
	 * the default "TAG_popup".
	 */
	public static ListDialogFragment displayPopupWithList(FragmentManager manager, List<ListDialogFragment.LabelRef> datas, IListDialogListener onClickListener) {
		return displayPopupWithList(manager, null, datas, onClickListener);
	}

	public static ListDialogFragment displayPopupWithList(FragmentManager manager, String title, List<ListDialogFragment.LabelRef> datas, IListDialogListener onClickListener) {
		return displayPopupWithList(manager, title, "TAG_popup", datas, onClickListener);

	}
	
	/**
	 * Shows the list popup, or nothing when there are no items.
	 * 
	 * @return the shown dialog, or null
	 */
	public static ListDialogFragment displayPopupWithList(FragmentManager manager, String title, String tag ,List<ListDialogFragment.LabelRef> datas, IListDialogListener onClickListener) {


		ListDialogFragment fragment = null;
		if (datas != null && !datas.isEmpty()) {

			fragment = ListDialogFragment.create(title, datas, onClickListener);
			fragment.show(manager, tag);
		}
		return fragment;

	}

	/**
	 * Same empty-list rule as displayPopupWithList, but the caller supplies the adapter, both
	 * buttons, a dismiss listener and a flag passed on as preventFromDismissAfterItemSelected. The
	 * dialog is always shown under ListDialogFragment.TAG.
	 */
	public static ListDialogFragment displayPopupWithListWithAdapter(FragmentManager manager, String title, List<ListDialogFragment.LabelRef> datas,
			ListAdapter adapter, String negativeButtonText, android.view.View.OnClickListener negativeButtonListener, String positiveButtonText,
			android.view.View.OnClickListener positiveButtonListener, DialogInterface.OnDismissListener listener, IListDialogListener listDialogListener ,
			boolean preventFromDismissAfterItemSelected) {

		ListDialogFragment mListDialogFragment = null;

		if (datas != null && !datas.isEmpty()) {

			mListDialogFragment = ListDialogFragment.create(title, datas, listDialogListener, adapter, negativeButtonText, negativeButtonListener,
					positiveButtonText, positiveButtonListener, listener, preventFromDismissAfterItemSelected);

			mListDialogFragment.show(manager, ListDialogFragment.TAG);

		}
		return mListDialogFragment;

	}
	
}
