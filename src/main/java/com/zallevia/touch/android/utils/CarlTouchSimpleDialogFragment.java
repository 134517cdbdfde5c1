package com.zallevia.touch.android.utils;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import eu.inmite.android.lib.dialogs.BaseDialogFragment;
import eu.inmite.android.lib.dialogs.ISimpleDialogCancelListener;
import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

/**
 * The app's message dialog: a title, a message and up to two buttons. A click calls
 * ISimpleDialogListener on the target fragment when one is set, else on the activity, with the
 * request code, then dismisses. Cancelling calls ISimpleDialogCancelListener the same way.
 */
public class CarlTouchSimpleDialogFragment extends CarlTouchDialogFragment {

	public static final String TAG = "simple_dialog";

	private static final String ARG_TITLE = "title";
	private static final String ARG_MESSAGE = "message";
	private static final String ARG_POSITIVE_BUTTON = "positive_button";
	private static final String ARG_NEGATIVE_BUTTON = "negative_button";
	private static final String ARG_REQUEST_CODE = "request_code";

	public static SimpleDialogBuilder createBuilder(Context context, FragmentManager fragmentManager) {
		return new SimpleDialogBuilder(fragmentManager);
	}

	@Override
	public BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
		Bundle args = getArguments();
		builder.setTitle(args.getString(ARG_TITLE));
		builder.setMessage(args.getString(ARG_MESSAGE));
		if (args.getString(ARG_POSITIVE_BUTTON) != null) {
			builder.setPositiveButton(args.getString(ARG_POSITIVE_BUTTON), buttonListener(true));
		}
		if (args.getString(ARG_NEGATIVE_BUTTON) != null) {
			builder.setNegativeButton(args.getString(ARG_NEGATIVE_BUTTON), buttonListener(false));
		}
		return builder;
	}

	/** Tells the listener of the click, then dismisses. */
	private View.OnClickListener buttonListener(final boolean positive) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ISimpleDialogListener listener = getListener(ISimpleDialogListener.class);
				if (listener != null && positive) {
					listener.onPositiveButtonClicked(getRequestCode());
				} else if (listener != null) {
					listener.onNegativeButtonClicked(getRequestCode());
				}
				dismiss();
			}
		};
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		ISimpleDialogCancelListener listener = getListener(ISimpleDialogCancelListener.class);
		if (listener != null) {
			listener.onCancelled(getRequestCode());
		}
	}

	/**
	 * A set target fragment takes precedence over the activity; if it does not implement the
	 * type, the result is null.
	 */
	private <T> T getListener(Class<T> type) {
		Object candidate = getTargetFragment() != null ? getTargetFragment() : getActivity();
		return type.isInstance(candidate) ? type.cast(candidate) : null;
	}

	/** The target's request code when a target is set, else the one given to the builder. */
	private int getRequestCode() {
		return getTargetFragment() != null ? getTargetRequestCode() : getArguments().getInt(ARG_REQUEST_CODE);
	}

	/**
	 * Collects the dialog's texts and request code, then makes or shows the fragment.
	 */
	public static class SimpleDialogBuilder {

		private final FragmentManager fragmentManager;
		private final Bundle args = new Bundle();
		private Fragment targetFragment;
		private int targetRequestCode;

		SimpleDialogBuilder(FragmentManager fragmentManager) {
			this.fragmentManager = fragmentManager;
		}

		public SimpleDialogBuilder setTitle(String title) {
			args.putString(ARG_TITLE, title);
			return this;
		}

		public SimpleDialogBuilder setMessage(String message) {
			args.putString(ARG_MESSAGE, message);
			return this;
		}

		public SimpleDialogBuilder setPositiveButtonText(String text) {
			args.putString(ARG_POSITIVE_BUTTON, text);
			return this;
		}

		public SimpleDialogBuilder setNegativeButtonText(String text) {
			args.putString(ARG_NEGATIVE_BUTTON, text);
			return this;
		}

		public SimpleDialogBuilder setRequestCode(int requestCode) {
			args.putInt(ARG_REQUEST_CODE, requestCode);
			return this;
		}

		public SimpleDialogBuilder setTargetFragment(Fragment fragment, int requestCode) {
			targetFragment = fragment;
			targetRequestCode = requestCode;
			return this;
		}

		/** @return the dialog, not shown */
		public DialogFragment getFragment() {
			CarlTouchSimpleDialogFragment fragment = new CarlTouchSimpleDialogFragment();
			fragment.setArguments(args);
			if (targetFragment != null) {
				fragment.setTargetFragment(targetFragment, targetRequestCode);
			}
			return fragment;
		}

		/** Shows the dialog under {@link CarlTouchSimpleDialogFragment#TAG}. */
		public DialogFragment show() {
			DialogFragment fragment = getFragment();
			fragment.show(fragmentManager, TAG);
			return fragment;
		}
	}
}
