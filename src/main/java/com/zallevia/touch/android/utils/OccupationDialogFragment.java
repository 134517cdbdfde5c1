/*
 * Dialog fragment for entering an occupation duration as hh:mm. create stores the starting value
 * in a static field and the listener on the instance. onCreateView sets button images on a
 * CarlTouchBuilder and lets build add the title, the inflated edit field and three buttons. OK
 * runs validateView and passes the text to the listener only when validation returns null. Delete
 * passes the text to the neutral callback, and Cancel only dismisses.
 */
package com.zallevia.touch.android.utils;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;

import eu.inmite.android.lib.dialogs.BaseDialogFragment;

import java.text.MessageFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OccupationDialogFragment extends CarlTouchDialogFragment {

	protected IEditTextOccupationDialogListener mListener;
	protected EditText mEditText;
	/**
	 * Static, so it holds the value from the most recent create call, and every instance shows
	 * that value in build.
	 */
	protected static String mDuration;

	public static OccupationDialogFragment create(
			IEditTextOccupationDialogListener listener, String duration) {
		mDuration = duration;

		OccupationDialogFragment dialog = new OccupationDialogFragment();
		dialog.mListener = listener;
		return dialog;
	}

	@Override
	public BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
		// mListener is null when the fragment was not made through create, for example when
		// Android recreates it, so the listener is looked up again.
		if (mListener == null) {
			mListener = getDialogListener();
		}
		builder.setTitle(getTitle());

		LayoutInflater inflater = LayoutInflater.from(this.getActivity());

		LinearLayout popupView = (LinearLayout) inflater.inflate(
				R.layout.occupation_duration_popup, null);

		mEditText = (EditText) popupView
				.findViewById(R.id.occupation_popup_duration_value);
		mEditText.setText(mDuration);
		builder.setView(popupView);
		builder.setNegativeButton(Prefs.label(R.string.cancel),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismiss();
					}
				});

		builder.setNeutralButton(Prefs.label(R.string.delete),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Without a listener the click does nothing and the dialog stays open.
						if (mListener != null) {
							mListener
									.onNeutralButtonClicked(mEditText.getText()
											.toString());
							dismiss();
						}

					}
				});

		builder.setPositiveButton(Prefs.label(R.string.ok),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String errorMessage = validateView();
						// On an error the message is shown as a toast and the dialog stays open so
						// the value can be corrected.
						if (errorMessage != null) {
							PopupUtils
									.displaySimplePopup(getActivity(),
											errorMessage);
						} else {
							if (mListener != null) {
								mListener.onPositiveButtonClicked(mEditText
										.getText().toString());
								dismiss();
							}
						}

					}
				});
		return builder;
	}

	private String getTitle() {
		return Prefs.label(R.string.occupation_popup_title);

	}

	/**
	 * A target fragment takes precedence. If one is set but does not implement the interface, null
	 * is returned without trying the activity.
	 */
	protected IEditTextOccupationDialogListener getDialogListener() {
		Fragment fragment = getTargetFragment();

		if (fragment != null) {
			if (fragment instanceof IEditTextOccupationDialogListener) {
				return (IEditTextOccupationDialogListener) fragment;
			}
		} else {
			if (this.getActivity() instanceof IEditTextOccupationDialogListener) {
				return (IEditTextOccupationDialogListener) this.getActivity();
			}
		}
		return null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		CarlTouchBuilder builder = new CarlTouchBuilder(this, getActivity(),
				inflater, container);
		builder.setNegativeButtonImage(R.drawable.ic_cancel_rouge);
		builder.setNeutralButtonImage(R.drawable.ic_delete);

		return build(builder).create();

	}

	/**
	 * Checks the duration entered as hh:mm.
	 * 
	 * @return the error message, or null when the value is valid
	 */
	private String validateView() {
		String errorMessage = null;
		if (mEditText.getText() == null || mEditText.getText().toString().trim().isEmpty()) { //$NON-NLS-1$
			errorMessage = LabelUtils.format(
					Prefs.label(R.string.validation_mandatory_field),
					Prefs.label(R.string.occupation_duration_label));
		} else {
			String value = mEditText.getText().toString();
			// The whole text, untrimmed, must be exactly two digits, a colon and two digits. So
			// "7:30" or "08:30 " fail with the hh:mm format message.
			Pattern patternComplete = Pattern.compile("\\d\\d[:]\\d\\d"); //$NON-NLS-1$
			Matcher matcherComplete = patternComplete.matcher(value);

			if (matcherComplete.matches()) {
				int hour = Integer.parseInt(value.split(":")[0]); //$NON-NLS-1$
				int min = Integer.parseInt(value.split(":")[1]); //$NON-NLS-1$

				// Minutes above 59 are rejected first, then anything past 24:00. For example,
				// 24:00 and 23:59 pass, 24:01 and 25:00 get the maximum-value message, and 08:75
				// gets the minutes message.
				if(min>59){
					errorMessage = Prefs.label(R.string.occupation_duration_min_bad_format);
				}
				else if(hour > 24 || (hour == 24 && min > 0)){
					errorMessage = Prefs.label(R.string.occupation_duration_max_value);
				}

				
			}else {
				
				errorMessage = MessageFormat.format(Prefs
						.label(R.string.occupation_duration_bad_format), "hh:mm"); //$NON-NLS-1$
			}
		}
		return errorMessage;
	}

}
