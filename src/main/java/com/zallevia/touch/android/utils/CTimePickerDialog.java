/*
 * Wraps a platform TimePickerDialog that opens on the given hour and minute, using the device's
 * 12- or 24-hour setting, and forwards the chosen time to OnTimeSetListener through the framework
 * callback. A Reset button is added only when a reset listener is given.
 */
package com.zallevia.touch.android.utils;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;

public class CTimePickerDialog implements TimePickerDialog.OnTimeSetListener {

  private final OnTimeSetListener onTimeSetListener;
  private final OnTimeResetListener onTimeResetListener;
  private final TimePickerDialog dialog;

  public CTimePickerDialog(Context context, int hour, int minute, OnTimeSetListener onTimeSetListener, OnTimeResetListener onTimeResetListener) {
    super();
    this.onTimeSetListener = onTimeSetListener;
    this.onTimeResetListener = onTimeResetListener;

    dialog = new TimePickerDialog(context, this, hour, minute, DateFormat.is24HourFormat(context));

    if (onTimeResetListener != null) {
      initReinitButton(context);
    }
  }

  private void initReinitButton(Context context) {
    // Uses the neutral slot, so Reset sits apart from the dialog's positive and negative buttons.
    dialog.setButton(AlertDialog.BUTTON_NEUTRAL, Prefs.label(R.string.reset), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        if (which == AlertDialog.BUTTON_NEUTRAL) {
          onTimeResetListener.onTimeReset();
        }
      }
    });
  }

  public void show() {
    dialog.show();
  }

  @Override
  public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
    // hourOfDay runs from 0 to 23 even when the picker shows 12-hour time, so 3 PM arrives as 15.
    onTimeSetListener.onTimeSet(hourOfDay, minute);
  }

  public interface OnTimeResetListener {
    void onTimeReset();
  }

  public interface OnTimeSetListener {
    void onTimeSet(int hourOfDay, int minute);
  }
}
