/*
 * Wraps a platform DatePickerDialog with OK, optional Reset and Cancel buttons whose labels come
 * from Prefs, and reports choices through the two small listener interfaces declared at the end.
 * The OK button reads the picker's current year, month and day itself and passes them to
 * OnDateSetListener, while the framework's own date callback is left empty. Reset appears only
 * when a reset listener is given.
 */
package com.zallevia.touch.android.utils;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;

import java.util.Calendar;

public class CDatePickerDialog implements DatePickerDialog.OnDateSetListener {

  private final Context context;
  private final OnDateSetListener onDateSetListener;
  private final OnDateResetListener onDateResetListener;
  protected final AlertDialog dialog;

  public CDatePickerDialog(Context context, Calendar cal, OnDateSetListener onDateSetListener, OnDateResetListener onDateResetListener) {
    super();
    this.context = context;
    this.onDateSetListener = onDateSetListener;
    this.onDateResetListener = onDateResetListener;

    dialog = new DatePickerDialog(context, this, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));

    // Each setButton call replaces the label and listener of that button slot on the dialog.
    initOkButton();
    if (onDateResetListener != null) {
      initReinitButton();
    }
    initCancelButton();
  }

  private void onPositiveButtonClicked(DialogInterface dialog) {
    DatePickerDialog self = (DatePickerDialog) dialog;
    DatePicker datePicker = self.getDatePicker();
    // The month comes zero-based from the DatePicker, so choosing the third month of the year
    // passes monthOfYear 2.
    onDateSetListener.onDateSet(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
  }

  private void initOkButton() {
    dialog.setButton(AlertDialog.BUTTON_POSITIVE, Prefs.label(R.string.ok), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        if (which == AlertDialog.BUTTON_POSITIVE) {
          onPositiveButtonClicked(dialog);
        }
      }
    });
  }

  private void initReinitButton() {
    dialog.setButton(AlertDialog.BUTTON_NEUTRAL, Prefs.label(R.string.reset), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        if (which == AlertDialog.BUTTON_NEUTRAL) {
          onDateResetListener.onDateReset();
        }
      }
    });
  }

  private void initCancelButton() {
    dialog.setButton(AlertDialog.BUTTON_NEGATIVE, Prefs.label(R.string.cancel), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        if (which == AlertDialog.BUTTON_NEGATIVE) {
          dialog.cancel();
        }
      }
    });
  }

  public void show() {
    dialog.show();
  }

  /**
   * Left empty because the OK button's listener reads and delivers the date instead.
   */
  @Override
  public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
    // Ignored
  }

  /**
   * Called when the user presses Reset; passing null for it at construction leaves the button out.
   */
  public interface OnDateResetListener {
    void onDateReset();
  }

  public interface OnDateSetListener {
    void onDateSet(int year, int monthOfYear, int dayOfMonth);
  }
}
