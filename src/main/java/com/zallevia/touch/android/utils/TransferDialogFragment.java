/*
 * Dialog for choosing an actor to transfer to and confirming the choice. create stores the button
 * texts, listener and task flag in static fields shared by all instances, and the title and label
 * in the argument bundle. build reads both, so the most recent create call decides what any
 * instance shows. The actor button starts a search whose result arrives in onActivityResult under
 * request code 1, which records the actor and relabels the button. The positive button reports the
 * actor and closes only once a non-empty code has been chosen.
 */
package com.zallevia.touch.android.utils;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.activity.AbstractEntityDetailFragment;
import com.zallevia.touch.dto.FieldType;
import com.zallevia.touch.dto.SearchType;

import eu.inmite.android.lib.dialogs.BaseDialogFragment;

import java.util.HashMap;

/**
 * Dialog that displays a label, an actor selection button and two buttons ('OK' / 'Cancel').
 */
public class TransferDialogFragment extends CarlTouchDialogFragment {

    private static final String ARG_LABEL = "label";
    private static final String ARG_TITLE = "title";
    
	/**
	 * Set in build and used by updateActorButton, so it is only available once the dialog has been
	 * built.
	 */
	protected AbstractEntityDetailFragment.SearchClickListener actorListener;
	/**
	 * The chosen actor, filled in by onActivityResult with the code trimmed; the positive button
	 * validates this code.
	 */
	protected String actorCode;
	protected String actorId;
	static boolean mIsTaskTransfer;

	static String mNegativeButtonText;
	static String mPositiveButtonText;
	static TransferListener mListener;

	public static TransferDialogFragment create(String title, String label, 
			TransferListener listener, 
			String negativeButtonText, String positiveButtonText, boolean isTaskTransfer) {
		mNegativeButtonText = negativeButtonText;
		mPositiveButtonText = positiveButtonText;
		mListener = listener;
		mIsTaskTransfer = isTaskTransfer;
		TransferDialogFragment dialog = new TransferDialogFragment();
		// supply title input arguments
		Bundle args = new Bundle();
        // A null or empty title is left out, so getTitle returns null for it.
        if (title != null && !"".equals(title)) {
            args.putString(ARG_TITLE, title);
        }
		args.putString(ARG_LABEL, label);
		dialog.setArguments(args);
		return dialog;
	}
	
	public static TransferDialogFragment create(String title, String label, 
			TransferListener listener,
			Context ctx){
		return create(title, label, listener, 
				Prefs.label(R.string.cancel), Prefs.label(R.string.ok),
				false);
	}

    private String getTitle() {
        return getArguments().getString(ARG_TITLE);
    }
    
    private String getLabel() {
        return getArguments().getString(ARG_LABEL);
    }

    @Override
    public BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
        
        // layout inflation
        builder.setTitle(getTitle());
        LinearLayout popupView = (LinearLayout)LayoutInflater.from(getActivity()).inflate(R.layout.transfer_popup, null);
        
        TextView label = (TextView) popupView.findViewById(R.id.transfer_label);
        label.setText(getLabel());
        
		// LISTENER
        Button button = (Button)popupView.findViewById(R.id.btn_transfer_actor);
		HashMap<String, String> contextMap = new HashMap<String, String>(1);
		contextMap.put("mobility", String.valueOf(mIsTaskTransfer)); // the actor can only be mobile (all the workers) in the case of a task transfer
		
		actorListener = new AbstractEntityDetailFragment.SearchClickListener(SearchType.ACTOR, FieldType.ACTOR.name(), false, 
				actorCode, contextMap,
				null, this, null, null, true, false);
		// Clicks go to the search listener, which is built with the current actor code and the
		// mobility context.
		button.setOnClickListener(actorListener);

        builder.setView(popupView);

        // Each button is added only when its text is non-null.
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
					// With no actor chosen, an error popup is shown and the dialog stays open.
					if (actorCode == null || actorCode.isEmpty()) {
						String errorMessage = LabelUtils.format(Prefs.label(R.string.validation_mandatory_field), "acteur");
						PopupUtils.displaySimplePopup(getActivity(), errorMessage);
					} else {
						// The listener is optional; once an actor is set, the dialog closes either
						// way.
						if (mListener != null){
							mListener.onTransferButtonClicked(actorId, actorCode);
						}
						dismiss();
					}
                }
            });
        }
        return builder;
    }
	
	public interface TransferListener {
		public void onTransferButtonClicked(String actorId, String actorCode);
	}
    
	/**
	 * Resolves a listener from the target fragment, or else from the hosting activity; a target
	 * fragment that does not implement TransferListener gives null without the activity being
	 * checked.
	 */
	public TransferListener getDialogListener() {
		Fragment targetFragment = getTargetFragment();
		if (targetFragment != null) {
			if (targetFragment instanceof TransferListener) {
				return (TransferListener) targetFragment;
			}
		} else if (getActivity() instanceof TransferListener) {
			return (TransferListener) getActivity();
		}
		return null;
	}
	
	private void updateActorButton(View view) {
		// Keeps the search listener's keyword in line with the chosen code, then shows that code
		// on the button.
		actorListener.setSearchKeyword(actorCode);
		Button buttonActor = (Button) view.findViewById(R.id.btn_transfer_actor);
		buttonActor.setText(actorCode);
	}
	
	@Override 
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1 is handled; a cancelled result keeps the previous choice.
		switch (requestCode) {
		case 1 :
			if (resultCode == Activity.RESULT_OK) {
				// The "searchResultId" and "searchResultCode" extras carry the chosen actor.
				actorId = data.getExtras().getString("searchResultId");
				actorCode = data.getExtras().getString("searchResultCode");
				if (actorCode != null) {
					actorCode = actorCode.trim();
				}
				updateActorButton(this.getView());
			}
			break;
		default:
			break;
		}
	}

}
