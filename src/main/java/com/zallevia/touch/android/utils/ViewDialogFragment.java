/*
 * Popup that places a caller-supplied view inside an inflated layout with optional Cancel and OK
 * buttons. create keeps the view, button texts and listener in static fields shared by every
 * instance, and only the title in the arguments. build therefore shows whatever the most recent
 * create call stored. The positive button notifies the listener, if there is one, and closes the
 * dialog without any check.
 */
package com.zallevia.touch.android.utils;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;

import eu.inmite.android.lib.dialogs.BaseDialogFragment;

/**
 * pop up that displays an editable view passed as argument
 */
public class ViewDialogFragment extends CarlTouchDialogFragment {

    private static final String ARG_TITLE = "title";
    

	/**
	 * Static, so it keeps a reference to the view until the next create call replaces it.
	 */
	static View mView;

	static String mNegativeButtonText;
	static String mPositiveButtonText;
	static IViewDialogListener mListener;

	public static ViewDialogFragment create(String title, View view, 
			IViewDialogListener listener, 
			String negativeButtonText, String positiveButtonText) {
		mNegativeButtonText = negativeButtonText;
		mPositiveButtonText = positiveButtonText;
		mListener = listener;
		mView = view;
		ViewDialogFragment dialog = new ViewDialogFragment();
		// supply title input arguments
		Bundle args = new Bundle();
        // A null or empty title is not stored, so the dialog gets a null title.
        if (title != null && !"".equals(title)) {
            args.putString(ARG_TITLE, title);
        }
		dialog.setArguments(args);
		return dialog;
	}

	public static ViewDialogFragment create(String title, View view, 
			IViewDialogListener listener,
			Context ctx){
		return create(title, view, listener, Prefs.label(R.string.cancel), Prefs.label(R.string.ok));
	}
	
    @Override
    public BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
        
        // layout inflation
        builder.setTitle(getTitle());
        // The layout is inflated fresh on each build, and the caller's view is appended as its
        // last child.
        LinearLayout popupView = (LinearLayout)LayoutInflater.from(getActivity()).inflate(R.layout.consumption_confirm_popup, null);
        // mView is first detached from any previous parent; ViewGroup.addView throws
        // IllegalStateException otherwise.
        if (mView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mView.getParent()).removeView(mView);
        }
        popupView.addView(mView);

        builder.setView(popupView);

        // Buttons are added only for non-null texts.
        if (mNegativeButtonText != null) {
                builder.setNegativeButton(mNegativeButtonText, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
                
        if (mPositiveButtonText != null) {
                builder.setPositiveButton(mPositiveButtonText, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
					// The listener is optional; the dialog closes either way.
					if (mListener != null){
						mListener.onPositiveButtonClicked();
					}
					dismiss();
                }
            });
        }
        return builder;
    }
  
    private String getTitle() {
        return getArguments().getString(ARG_TITLE);
    }
    
	/**
	 * Looks up an IEditTextDialogListener on the target fragment, or else on the activity; a
	 * target fragment of another type gives null without the activity being checked.
	 */
	protected IEditTextDialogListener getDialogListener() {
		Fragment targetFragment = getTargetFragment();
		if (targetFragment != null) {
			if (targetFragment instanceof IEditTextDialogListener) {
				return (IEditTextDialogListener) targetFragment;
			}
		} else if (getActivity() instanceof IEditTextDialogListener) {
			return (IEditTextDialogListener) getActivity();
		}
		return null;
	}

}
