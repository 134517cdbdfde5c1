/*
 * Collects the date, time, duration and comment of an occupation and hands them to the host
 * activity. onCreateView loads the three values from saved state or from the arguments, then each
 * fill method binds one part of the layout. The date and time pickers both rewrite dateAndTime,
 * the duration picker sets durationInMilliseconds, and the comment lives in commentView, where it
 * is edited through CommentActivity. Validating a non-zero duration bubbles an 'item' action
 * carrying a TimeSheetDurationInfo, and a confirmed back button bubbles 'cancel'. Both go through
 * onFragmentAction to the host.
 */
package com.zallevia.touch.android.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.utils.CDatePickerDialog;
import com.zallevia.touch.android.utils.CTimePickerDialog;
import com.zallevia.touch.android.utils.CarlTouchSimpleDialogFragment;
import com.zallevia.touch.android.utils.DateUtils;
import com.zallevia.touch.android.utils.LabelUtils;
import com.zallevia.touch.android.utils.PopupUtils;
import com.zallevia.touch.android.utils.StockUtils;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

import java.util.Calendar;

/**
 * A fragment to enter the date, time, duration and comment of an occupation.
 */
public class TimeSheetDurationFragment extends Fragment implements ISimpleDialogListener{

    /**
     * Request code given to the back confirmation dialog; onPositiveButtonClicked does not check
     * it.
     */
    public static final int REQUEST_CODE_LEFT_ACTION = 42;

	/**
	 * Request codes for CommentActivity, one for view mode and one for edit mode; onActivityResult
	 * acts only on the edit one.
	 */
	private static final int RESULT_VIEW_COMMENT = 1;
	private static final int RESULT_EDIT_COMMENT = 2;
	/**
	 * Host saved in onAttach; onFragmentAction uses it to bubble actions up.
	 */
	private Activity activity;

	private TextView commentView;
	/**
	 * Initial comment taken from state or arguments. Once onCreateView has run, the current text
	 * lives in commentView, not here.
	 */
	private String comment;

	public static final String EXTRA_DATE_AND_TIME = "dateAndTime";
	public static final String EXTRA_DURATION = "duration";
	public static final String EXTRA_COMMENT = "comment";
	/**
	 * Chosen date and time in epoch milliseconds, defaulting to now. The date picker and the time
	 * picker each replace part of it.
	 */
	private Long dateAndTime;

	/**
	 * Null until a duration is picked or passed in; validate rejects both null and zero.
	 */
	private Long durationInMilliseconds;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong(EXTRA_DATE_AND_TIME, dateAndTime);
		// Saved only when set, matching the presence check in onCreateView, so an unset duration
		// is still null after a restore.
		if (durationInMilliseconds != null) {
			outState.putLong(EXTRA_DURATION, durationInMilliseconds);
		}
		// The view's text is preferred so that a comment changed through CommentActivity, which
		// updates only the view, survives a recreation.
		outState.putString(EXTRA_COMMENT, commentView != null ? commentView.getText().toString() : comment);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {				  
		View fragmentView = inflater.inflate(R.layout.time_sheet_duration, container, false);

		// On met à jour le texte via le contenu du bundle arguments
		Bundle arguments = savedInstanceState != null ? savedInstanceState : getArguments();


		// These loads must run before the fill calls below, which format and bind these fields.
		dateAndTime = arguments.getLong(EXTRA_DATE_AND_TIME, System.currentTimeMillis());
        // get is used instead of getLong to tell a missing key from 0, because getLong returns 0
        // in both cases.
        if(arguments.get(EXTRA_DURATION)  != null) {
            durationInMilliseconds = arguments.getLong(EXTRA_DURATION);
        }
		comment = arguments.getString(EXTRA_COMMENT, null);

		// Fill date part
		fillDurationDate(fragmentView);
		fillDurationTime(fragmentView);
		fillDurationButton(fragmentView);
		fillLeftActionPart(fragmentView);
		fillCenterActionPart(fragmentView);

		fillCommentViewPart(fragmentView);

		View rightActionBt = fragmentView.findViewById(R.id.rightActionButton);
		// There is no right action here; validation goes through the center button.
		rightActionBt.setVisibility(View.GONE);

		return fragmentView;
	}

	protected void fillDurationDate(View fragmentView) {
		TextView timeSheetDateLabel = (TextView) fragmentView.findViewById(R.id.date_label);
		String timeSheetDateText = Prefs.label(R.string.time_sheet_duration_date_value);
		timeSheetDateLabel.setText(timeSheetDateText);
		final Button dateButton = (Button) fragmentView.findViewById(R.id.date_date_btn);
		dateButton.setText(DateUtils.simpleDateFormat.format(dateAndTime));

		// Rendre le bouton actif dès le démarrage
		dateButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picker starts from the current dateAndTime in the default time zone. Only
				// year, month and day change, so the time of day is kept: 14:30 on one day, with
				// another day picked, becomes 14:30 on that day.
				final Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(dateAndTime);

				CDatePickerDialog.OnDateSetListener listener = new CDatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(int year, int monthOfYear, int dayOfMonth) {
						calendar.set(Calendar.YEAR, year);
						calendar.set(Calendar.MONTH, monthOfYear);
						calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						dateAndTime = calendar.getTimeInMillis();
						dateButton.setText(DateUtils.simpleDateFormat.format(dateAndTime));		
					}						
				};

				CDatePickerDialog dialog = new CDatePickerDialog(getActivity(), calendar, listener, null);
				dialog.show();
			}
		});
	}


	protected void fillDurationTime(View fragmentView) {
		TextView timeSheetHourLabel = (TextView) fragmentView.findViewById(R.id.duration_label);
		String timeSheetHourText = Prefs.label(R.string.time_sheet_duration_duration_value);
		timeSheetHourLabel.setText(timeSheetHourText);
		final Button timeButton = (Button) fragmentView.findViewById(R.id.date_time_btn);
		timeButton.setText(DateUtils.simpleHourFormat.format(dateAndTime));

		// Rendre le bouton actif dès le démarrage
		timeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(dateAndTime);

				CTimePickerDialog.OnTimeSetListener listener = new CTimePickerDialog.OnTimeSetListener() {

					@Override
					public void onTimeSet(int hourOfDay, int minute) {
						// Only hour and minute change, so the chosen date is kept; seconds and
						// milliseconds stay as they were.
						calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
						calendar.set(Calendar.MINUTE, minute);
						dateAndTime = calendar.getTimeInMillis();
						timeButton.setText(DateUtils.simpleHourFormat.format(dateAndTime));
					}
				};

				CTimePickerDialog dialog = new CTimePickerDialog(getActivity(), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), listener, null);
				dialog.show();
			}
		});
	}

	protected void fillDurationButton(View fragmentView) {

		final Button durationButton = (Button) fragmentView.findViewById(R.id.duration_btn);
		// With no duration, the button shows a placeholder label instead of a time.
		if (durationInMilliseconds == null) {
			String emptyDuration = Prefs.label(R.string.time_sheet_duration_duration_empty_value);
			durationButton.setText(emptyDuration);
		} else {
			durationButton.setText(DateUtils.simpleHourFormatWithoutTimeZone.format(durationInMilliseconds));
		}

		// Rendre le bouton actif dès le démarrage
		TextView label = (TextView) fragmentView.findViewById(R.id.duration_label);
		// The duration label is marked mandatory, which matches the check in validate.
		StockUtils.setTextMandatory(label);
		durationButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CTimePickerDialog.OnTimeSetListener listener = new CTimePickerDialog.OnTimeSetListener() {

					@Override
					public void onTimeSet(int hourOfDay, int minutes) {
						durationInMilliseconds = DateUtils.timeToMilliseconds(hourOfDay, minutes);
						durationButton.setText(DateUtils.simpleHourFormatWithoutTimeZone.format(durationInMilliseconds));
					}
				};
				// With no duration yet, the picker opens at 0 h 1 min. Otherwise hours and minutes
				// are split back out of the milliseconds: 5400000 gives 5400000/3600000 = 1 hour
				// and (5400000 - 3600000)/60000 = 30 minutes.
				int hours = 0;
				int minutes = 1;

				if (durationInMilliseconds != null) {
					hours = (int) (durationInMilliseconds / 3600000L);
					minutes = (int) ((durationInMilliseconds - (hours * 3600000))/60000L);
				}

				CTimePickerDialog dialog = new CTimePickerDialog(getActivity(), hours, minutes, listener, null);
				dialog.show();
			}
		});
	}

	protected void fillLeftActionPart(View fragmentView) {
		View backBt = fragmentView.findViewById(R.id.leftActionButton);
		// The dialog targets this fragment, so its answer reaches this fragment's
		// ISimpleDialogListener methods: positive bubbles 'cancel', and negative keeps the form
		// open.
		backBt.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
                // Demander une confirmation à l'utilisateur
                CarlTouchSimpleDialogFragment.createBuilder(getActivity(), getFragmentManager()).setTargetFragment(TimeSheetDurationFragment.this, REQUEST_CODE_LEFT_ACTION)
                        .setMessage(Prefs.label(R.string.msg_entity_confirm_back)).setPositiveButtonText(Prefs.label(R.string.ok)).setNegativeButtonText(Prefs.label(R.string.cancel)).show();
			}
		});
	}

	
	protected void fillCenterActionPart(View fragmentView) {
		TextView validateBt = (TextView) fragmentView.findViewById(R.id.centerActionButton);
		String validateButtonText = Prefs.label(R.string.time_sheet_duration_validate);
		validateBt.setText(validateButtonText);
		validateBt.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				// When validate fails, nothing is bubbled; validate has already shown the error
				// popup.
				if (validate()) {
					onFragmentAction(TimeSheetDurationFragment.this, "item", buildTimeSheetDurationInfo());
				}
			}
		});
	}

	protected void fillCommentViewPart(View fragmentView) {
		// Set the label
		TextView commentLabel = (TextView) fragmentView.findViewById(R.id.entity_item_label_edit);
		String commentText = Prefs.label(R.string.time_sheet_duration_comment);
		commentLabel.setText(commentText);

		// Fill comment
		commentView = (TextView) fragmentView.findViewById(R.id.comment);
		// A null comment is shown as empty text, so an unedited comment is built into the info as
		// an empty string rather than null.
		if (comment != null) {
			commentView.setText(comment);
		} else {
			commentView.setText("");
		}

		commentView.setVisibility(View.VISIBLE);
		((View) commentView.getParent()).setFocusable(true);
		// The parent was made focusable so that this handler can move focus onto it. Both handlers
		// pass the action bar's title and subtitle, or null when there is no action bar.
		commentView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Focus the layout
				View parent = (View) v.getParent();
				parent.requestFocusFromTouch();

				// Open the comment in view mode
				Intent commentIntent = new Intent(getActivity(), CommentActivity.class).putExtra("fragmentIsEditLayout", true).//
						putExtra("entityCharactMandatory", false).//
						putExtra("edit", false).//
						putExtra("value", commentView.getText().toString()).//
						putExtra("iconId", R.drawable.ic_app_action_bar).//
						putExtra("title", getActivity().getActionBar() == null ? null : getActivity().getActionBar().getTitle()).//
						putExtra("subTitle", getActivity().getActionBar() == null ? null : getActivity().getActionBar().getSubtitle());
				// Started under RESULT_VIEW_COMMENT, which onActivityResult ignores, so nothing
				// comes back from view mode.
				startActivityForResult(commentIntent, RESULT_VIEW_COMMENT);
			}
		});

		View separator = fragmentView.findViewById(R.id.separator_label_cb);
		separator.setVisibility(View.VISIBLE);
		View commentViewBt = fragmentView.findViewById(R.id.detail_icon);
		commentViewBt.setFocusable(true);
		commentViewBt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Focus the layout
				v.requestFocusFromTouch();

				// Open the comment in edit mode
				Intent commentIntent = new Intent(getActivity(), CommentActivity.class).//
						putExtra("fragmentIsEditLayout", true).//
						putExtra("entityCharactMandatory", false).//
						putExtra("edit", true).//
						putExtra("value", commentView.getText().toString()).//
						putExtra("iconId", R.drawable.ic_app_action_bar).//
						putExtra("title", getActivity().getActionBar() == null ? null : getActivity().getActionBar().getTitle()).//
						putExtra("subTitle", getActivity().getActionBar() == null ? null : getActivity().getActionBar().getSubtitle());
				// Started under RESULT_EDIT_COMMENT; onActivityResult copies the returned value
				// into commentView.
				startActivityForResult(commentIntent, RESULT_EDIT_COMMENT);
			}
		});


	}

	/**
	 * Only a RESULT_OK from edit mode updates commentView. Cancelled edits and view-mode results
	 * leave the text as it was.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Manage comment result part
		if (requestCode == RESULT_EDIT_COMMENT && resultCode == Activity.RESULT_OK) {
			// Back from edit mode
			commentView.setText(data.getExtras().getString("value"));
		}
	}

	/**
	 * Values handed to the host on validation: date and time in epoch milliseconds, duration in
	 * milliseconds, and the comment text.
	 */
	public static class TimeSheetDurationInfo {

		private Long durationDateAndTime;
		private Long durationDuration;
		private String durationComment;

		public Long getDurationDateAndTime() {
			return durationDateAndTime;
		}

		public void setDurationDateAndTime(Long durationDateAndTime) {
			this.durationDateAndTime = durationDateAndTime;
		}

		public Long getDurationDuration() {
			return durationDuration;
		}

		public void setDurationDuration(Long durationDuration) {
			this.durationDuration = durationDuration;
		}

		public String getDurationComment() {
			return durationComment;
		}

		public void setDurationComment(String durationComment) {
			this.durationComment = durationComment;
		}

	}

	/**
	 * The comment is taken from commentView rather than the comment field, because edits reach
	 * only the view.
	 */
	protected TimeSheetDurationFragment.TimeSheetDurationInfo buildTimeSheetDurationInfo() {
		TimeSheetDurationInfo temp = new TimeSheetDurationInfo();
		temp.setDurationDateAndTime(dateAndTime);
		temp.setDurationDuration(durationInMilliseconds);
		temp.setDurationComment(commentView.getText().toString());

		return temp;
	}

    @Override
    public void onPositiveButtonClicked(int requestCode) {
        // Any positive answer, whatever its request code, is treated as confirming the back action
        // and bubbles 'cancel' with no item.
        onFragmentAction(this, "cancel", null);
    }

    protected boolean validate() {
		boolean temp = true;

		String errorMessage = null;
		// A duration of zero milliseconds counts as missing, the same as null. The error message
		// puts the duration label into the mandatory-field text.
		if (durationInMilliseconds == null || durationInMilliseconds.intValue() == 0) {
			String mandatoryFieldMessage = Prefs.label(R.string.validation_mandatory_field);
			String mandatoryFieldLabel = Prefs.label(R.string.time_sheet_duration_duration_value);
			errorMessage = LabelUtils.format(mandatoryFieldMessage, mandatoryFieldLabel);
			temp = false;
		}

		if (!temp && errorMessage != null) {
			PopupUtils.displaySimplePopup(getActivity(), errorMessage);
		}

		return temp;
	}

    @Override
    public void onNegativeButtonClicked(int requestCode) {
    }

    /**
     * The host must be a TimeSheetLineListActivity or a TimeSheetDurationActivity, since any other
     * host fails the cast. The activity field is set only once onAttach has run.
     */
    public void onFragmentAction(Fragment fragment, String action, Object occupation) {
		// Bubbling
		if (activity instanceof TimeSheetLineListActivity) {
			((TimeSheetLineListActivity) activity).onFragmentAction(fragment, action, occupation);
		} else {
			((TimeSheetDurationActivity) activity).onFragmentAction(fragment, action, occupation);
		}

	}
}
