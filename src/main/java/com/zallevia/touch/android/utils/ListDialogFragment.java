/*
 * Shows a list of LabelRef items in a dialog assembled through BaseDialogFragment.Builder and
 * reports a picked row's label, reference and id to an IListDialogListener. create puts the items
 * and title into the fragment's argument bundle. It stores the listener, adapter, button texts and
 * handlers, dismiss listener and keep-open flag in static fields. Those fields are shared by every
 * instance, so build uses whatever the latest create call set. build reads the items back from the
 * arguments to fill the default adapter and to resolve clicks by position.
 */
package com.zallevia.touch.android.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;

import eu.inmite.android.lib.dialogs.BaseDialogFragment;

import java.io.Serializable;
import java.util.List;

public class ListDialogFragment extends CarlTouchDialogFragment {

	public static String TAG = "list";

	private static String ARG_TITLE = "title";
	private static String ARG_ITEMS = "items";

	/**
	 * These statics are overwritten by each create call and read later in build, the click handler
	 * and onDismiss.
	 */
	protected static IListDialogListener mListener;
	protected static ListAdapter mAdapter;
	protected static String mNegativeButtonText;
	protected static View.OnClickListener mNegativeButtonListener;
	protected static String mPositiveButtonText;
	protected static View.OnClickListener mPositiveButtonListener;
	protected static boolean mPreventFromDismissAfterOnItemSelected;
	protected static DialogInterface.OnDismissListener mOnDismissListener;

	/**
	 * Creates a new list dialog.
	 *
	 * @param title
	 *            the dialog title, not set when null or empty
	 * @param items
	 *            the serializable list of items to display in the list
	 * @param listener
	 *            notified when an item is selected
	 * @param adapter
	 *            adapter to use instead of the default one built from the items
	 * @return a new list dialog
	 */
	public static ListDialogFragment create(String title,
			List<LabelRef> items,
			IListDialogListener listener,
			ListAdapter adapter,
			String negativeButtonText, View.OnClickListener negativeButtonListener, String positiveButtonText,
			View.OnClickListener positiveButtonListener, DialogInterface.OnDismissListener onDismissListener,
			boolean preventFromDismissAfterOnItemSelected) {
		mListener = listener;
		mAdapter = adapter;
		mNegativeButtonText = negativeButtonText;
		mNegativeButtonListener = negativeButtonListener;
		mPositiveButtonText = positiveButtonText;
		mPositiveButtonListener = positiveButtonListener;
		mPreventFromDismissAfterOnItemSelected = preventFromDismissAfterOnItemSelected;
		mOnDismissListener = onDismissListener;

		ListDialogFragment dialog = new ListDialogFragment();
		Bundle args = new Bundle();
		// Items must be Serializable to go into the Bundle. A null list is allowed and stored as
		// null.
		if (items!=null && !(items instanceof Serializable)) {
			throw new IllegalArgumentException("La liste des items doit être une liste sérialisable");
		}
		args.putSerializable(ARG_ITEMS, (Serializable)items);
		// A null or empty title is left out of the arguments, so getTitle then returns null.
		if (title!=null && !"".equals(title)) {
			args.putString(ARG_TITLE, title);
		}
		dialog.setArguments(args);

		return dialog;
	}

	/**
	 * Creates a new list dialog with the default adapter and no buttons.
	 *
	 * @param title
	 *            the dialog title
	 * @param items
	 *            the serializable list of items to display in the list
	 * @param listener
	 *            notified when an item is selected
	 * @return a new list dialog
	 */
	public static ListDialogFragment create(String title, List<LabelRef> items, IListDialogListener listener) {
		return create(title, items, listener, null, null, null, null, null, null, false);
	}

	public static ListDialogFragment create(List<LabelRef> items, IListDialogListener listener, ListAdapter adapter, String negativeButtonText, View.OnClickListener negativeButtonListener, String positiveButtonText,
			View.OnClickListener positiveButtonListener, DialogInterface.OnDismissListener onDismissListener, boolean preventFromDismissAfterOnItemSelected) {
		return create(null, items, listener, adapter, negativeButtonText, negativeButtonListener, positiveButtonText, positiveButtonListener, onDismissListener, preventFromDismissAfterOnItemSelected);
	}

	/** {@inheritDoc} */
	@Override
	public BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
		builder.setTitle(getTitle());
		ListAdapter adapter;
		// The default adapter shows each label in the dialog's list item layout. A custom adapter
		// is used as is, but clicks still index into the items list, so its rows must line up with
		// items by position.
		if (mAdapter == null) {
			adapter = new ArrayAdapter<String>(getActivity(), R.layout.alertdialog_list_item, R.id.alertdialog_list_item_text, getStringItems());
		} else {
			adapter = mAdapter;
		}

		// On demande de donner le focus à la première ligne
		if (adapter.getCount() > 0) {
			adapter.getView(0, null, null).requestFocus();
		}

		builder.setItems(adapter, -1, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mListener != null) {
					List<LabelRef> items = getItems();
					// With no items, the listener gets only the position, with a null label,
					// reference -1 and a null id.
					if (items != null) {
						mListener.onListItemSelected(view, items.get(position).label, position, items.get(position).reference, items.get(position).id);
					} else {
						mListener.onListItemSelected(view, null, position, -1, null);
					}
					// The dialog closes itself only when a listener exists and the keep-open flag
					// is false. With no listener, a click leaves it open.
					if (mPreventFromDismissAfterOnItemSelected==false) {
						ListDialogFragment.this.dismiss();
					}
				}

			}
		});
		if (mNegativeButtonText!=null) {
			builder.setNegativeButton(mNegativeButtonText, mNegativeButtonListener);
		}

		if (mPositiveButtonText!=null) {

			builder.setPositiveButton(mPositiveButtonText, mPositiveButtonListener);
		}

		return builder;
	}

	private List<LabelRef> getItems() {
		return (List<LabelRef>)getArguments().getSerializable(ARG_ITEMS);
	}

	/**
	 * A null items list yields an empty array, so the default adapter shows no rows.
	 */
	private String[] getStringItems() {
		List<LabelRef> items = getItems();
		if (items == null) {
			return new String[0];
		}
		String[] ret = new String[items.size()];
		int i= 0;
		for (LabelRef labelRef : items) {
			ret[i++] = labelRef.label;
		}
		return ret;
	}

	private String getTitle(){
		return getArguments().getString(ARG_TITLE);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// The external dismiss listener runs before the base class handles the dismissal.
		if (mOnDismissListener!=null) {
			mOnDismissListener.onDismiss(dialog);
		}

		super.onDismiss(dialog);
	}

	/**
	 * A label paired with an int reference and an optional string id. These three values are
	 * passed back to the listener on selection.
	 */
	public static class LabelRef implements Serializable {
		public String label;
		public int reference;
		public String id = null;

		public LabelRef(String label, int reference) {
			this.label = label;
			this.reference = reference;
		}

		/**
		 * Without an explicit reference, the label's hashCode is used, or -1 for a null label. For
		 * example, LabelRef("A") gets reference 65.
		 */
		public LabelRef(String label) {
			this.label = label;
			this.reference = (label == null) ? -1 : label.hashCode();
		}

		public LabelRef(String label, String id) {
			this.label = label;
			this.reference = (label == null) ? -1 : label.hashCode();
			this.id = id;
		}

		/**
		 * The resource id becomes the reference, so a listener can compare the reported reference
		 * against R.string ids.
		 */
		public LabelRef(Context ctx, int labelId) {
			this(Prefs.label(labelId), labelId);
		}
	}
}
