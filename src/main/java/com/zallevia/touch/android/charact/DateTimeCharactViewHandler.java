/*
 * Shows a date-and-time characteristic stored as a string of epoch milliseconds, split across a
 * date view and a time view. In edit mode both views are buttons: the date button opens a date
 * picker and the time button opens a time picker, each seeded from the stored instant. Each choice
 * goes through setValue, which stores the new milliseconds, refreshes both texts and saves. The
 * time button stays disabled until a date text is present, and updateButtonProperties enforces
 * this after each refresh.
 */
package com.zallevia.touch.android.charact;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.utils.CDatePickerDialog;
import com.zallevia.touch.android.utils.CTimePickerDialog;
import com.zallevia.touch.android.utils.DateUtils;
import com.zallevia.touch.android.utils.TextUtils;
import com.zallevia.touch.domain.EntityCharact;

import java.util.Calendar;

public class DateTimeCharactViewHandler extends CharactViewHandler {

    /**
     * TextViews in read-only mode, Buttons in edit mode.
     */
    TextView dateView;
    TextView timeView;

    public DateTimeCharactViewHandler(CharactViewHandlerListener listener, EntityCharact entityCharact, boolean editable) {
        super(listener, entityCharact, editable);
    }

    private View initCreateVisu() {
        View view = inflater.inflate(R.layout.charact_date_time_visu, null);
        dateView = ((TextView) view.findViewById(R.id.charact_date));
        timeView = ((TextView) view.findViewById(R.id.charact_date_time));
        return view;
    }

    private View initCreateEdit() {
        View view = inflater.inflate(R.layout.charact_date_time_edit, null);
        dateView = ((Button) view.findViewById(R.id.charact_date));
        timeView = ((Button) view.findViewById(R.id.charact_date_time));
        // A freshly inflated button with no text gets the "date" placeholder, and the time button
        // stays disabled until a date exists.
        if (dateView.getText() == null || dateView.getText().length() == 0) {
            dateView.setText(Prefs.label(R.string.date));
            timeView.setEnabled(false);
        }
        if (timeView.getText() == null || timeView.getText().length() == 0) {
            timeView.setText(Prefs.label(R.string.hour));
        }
        dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar2 = Calendar.getInstance();
                // The stored value is parsed as milliseconds; an empty value leaves the picker at
                // the current instant.
                if (entityCharact.value != null && !"".equals(entityCharact.value)) {
                    calendar2.setTimeInMillis(Long.valueOf(entityCharact.value));
                }
                // Final copy shared with the callback, so the picked date keeps the hour and
                // minute already held in the calendar.
                final Calendar calendar = calendar2;
                CDatePickerDialog.OnDateSetListener onDateSetListener = new CDatePickerDialog.OnDateSetListener() {
                    public void onDateSet(int year, int monthOfYear, int dayOfMonth) {
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, monthOfYear);
                        calendar.set(Calendar.DATE, dayOfMonth);
                        // setValue stores the milliseconds, refreshes the texts and saves; the
                        // time button is then enabled because a date now exists.
                        setValue(calendar.getTimeInMillis());
                        updateCharact();
                        timeView.setEnabled(true);
                    }
                };

                CDatePickerDialog.OnDateResetListener listener = null;
                // Reset callbacks exist only for optional characteristics; for mandatory ones null
                // is passed.
                if (!entityCharact.mandatory) {
                    listener = new CDatePickerDialog.OnDateResetListener() {
                        @Override
                        public void onDateReset() {
                            setValue(null);
                            updateCharact();
                        }

                    };
                }

                CDatePickerDialog dateDialog = new CDatePickerDialog(fragment.getActivity(), calendar, onDateSetListener,
                        listener);
                dateDialog.show();
            }
        });

        timeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar2 = Calendar.getInstance();
                if (TextUtils.isNotEmptyOrBlank(entityCharact.value)) {
                    calendar2.setTimeInMillis(Long.valueOf(entityCharact.value));
                }
                final Calendar calendar = calendar2;
                CTimePickerDialog.OnTimeSetListener timeSetListener = new CTimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(int hourOfDay, int minute) {
                        // Only the hour and minute change, so the day already in the calendar,
                        // taken from the stored value or from today, is kept.
                        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        calendar.set(Calendar.MINUTE, minute);
                        // setValue saves on its own, so no separate save call follows here.
                        setValue(calendar.getTimeInMillis());
                    }
                };

                CTimePickerDialog.OnTimeResetListener listener = null;
                if (!entityCharact.mandatory) {
                    listener = new CTimePickerDialog.OnTimeResetListener() {
                        @Override
                        public void onTimeReset() {
                            setValue(null);
                            updateCharact();
                        }

                    };
                }

                // The time picker opens on the stored hour and minute, or on the current time when
                // the value is empty or blank.
                CTimePickerDialog timeDialog = new CTimePickerDialog(fragment.getActivity(),
                        calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), timeSetListener, listener);
                timeDialog.show();
            }
        });

        return view;
    }

    @Override
    protected View initCreate() {
        View view = null;
        if (editable) {
            view = initCreateEdit();
        } else {
            view = initCreateVisu();
        }
        return view;
    }

    @Override
    public void updateView() {
        // A null or empty value is passed on as null instead of being parsed.
        dateView.setText(DateUtils
                .dateWithoutHours(entityCharact.value == null || "".equals(entityCharact.value) ? null : Long.valueOf(entityCharact.value), fragment.getActivity()));
        timeView.setText(DateUtils.dateHours(entityCharact.value == null || "".equals(entityCharact.value) ? null : Long.valueOf(entityCharact.value),
                fragment.getActivity()));
        // Runs after the texts are set so that it can judge whether a date text exists.
        updateButtonProperties();
    }

    @Override
    public Object getValue() {
        return entityCharact.value;
    }

    @Override
    public void setValue(Object value) {
        // A Long from the pickers becomes its decimal string; null clears the value.
        entityCharact.value = value == null ? null : value.toString();
        // Each change refreshes both texts and then saves, so callers need not do either.
        updateView();
        updateCharact();
    }

    private String validateValue(Object value) {

        String errorMessage = null;

        // A charact is valid if it has a value when it is mandatory
        if (entityCharact.mandatory && (value == null || value.toString().trim().length() == 0)) {
            errorMessage = Prefs.label(R.string.attribut_mandatory);
        }

        return errorMessage;
    }

    @Override
    public String validateView() {
        return validateValue(getValue());
    }

    private void updateButtonProperties() {

        // A non-empty date text enables the time button; an empty one is replaced by the "date"
        // placeholder and disables it. An empty time text then gets the "hour" placeholder.
        if (dateView.getText() != null && dateView.getText().length() != 0) {
            timeView.setEnabled(true);
        } else {
            dateView.setText(Prefs.label(R.string.date));
            timeView.setEnabled(false);
        }
        if (timeView.getText() == null || timeView.getText().length() == 0) {
            timeView.setText(Prefs.label(R.string.hour));
        }
    }
}
