/*
 * Shows a date characteristic stored as a "yyyy-MM-dd" string. In read-only mode a plain text view
 * shows it. In edit mode a button opens a date picker seeded with the stored date, and choosing or
 * resetting a date rewrites the string, updates the button text and saves through updateCharact.
 * getValue parses the string back to a Date, and both updateView and validateView rely on that.
 */
package com.zallevia.touch.android.charact;

import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.utils.CDatePickerDialog;
import com.zallevia.touch.domain.EntityCharact;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateCharactViewHandler extends CharactViewHandler {

    private static final String DATE_PATTERN = "yyyy-MM-dd";

    private TextView dateView;
    /**
     * Locale.US keeps the stored form independent of the device locale; display uses the device's
     * own date format instead.
     */
    private SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN, Locale.US);

    public DateCharactViewHandler(CharactViewHandlerListener listener, EntityCharact entityCharact, boolean editable) {
        super(listener, entityCharact, editable);
    }

    private View initCreateVisu() {
        View view = inflater.inflate(R.layout.charact_date_visu, null);
        dateView = ((TextView) view.findViewById(R.id.charact_date));
        return view;
    }

    private View initCreateEdit() {
        View view = inflater.inflate(R.layout.charact_date_edit, null);
        // The field is typed as TextView, but in edit mode it holds a Button, which is what
        // receives the click.
        dateView = ((Button) view.findViewById(R.id.charact_date));
        dateView.setText(Prefs.label(R.string.date));
        dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar2 = Calendar.getInstance();
                // A null, empty or literal "null" value leaves the picker at the current date, as
                // does a string that fails to parse.
                if (entityCharact.value != null && !entityCharact.value.isEmpty() && !"null".equals(entityCharact.value)) {
                    Date current = (Date) getValue();
                    if (current != null) {
                        calendar2.setTime(current);
                    }
                }
                // Final copy so that the date-set callback below can write into the same calendar.
                final Calendar calendar = calendar2;
                CDatePickerDialog.OnDateSetListener onDateSetListener = new CDatePickerDialog.OnDateSetListener() {
                    public void onDateSet(int year, int monthOfYear, int dayOfMonth) {
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, monthOfYear);
                        calendar.set(Calendar.DATE, dayOfMonth);
                        // The picked day is formatted with the storage pattern, so the value
                        // written here matches DATE_PATTERN; setValue then updates the button and
                        // updateCharact saves.
                        setValue(format.format(calendar.getTime()));
                        updateCharact();
                    }
                };

                CDatePickerDialog.OnDateResetListener listener = null;
                // The reset callback is built only for optional characteristics; for mandatory
                // ones null is passed to the dialog.
                if (!entityCharact.mandatory) {
                    listener = new CDatePickerDialog.OnDateResetListener() {
                        @Override
                        public void onDateReset() {
                            setValue(null);
                            updateCharact();
                        }

                    };
                }

                CDatePickerDialog dateDialog = new CDatePickerDialog(fragment.getActivity(), calendar, onDateSetListener, listener);
                dateDialog.show();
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
        if (entityCharact.value == null || entityCharact.value.equals("null") || entityCharact.value.isEmpty()) {
            // An empty value restores the placeholder only when the entity is editable; otherwise
            // the text is left unchanged.
            if (fragment.isEntityEditable()) {
                dateView.setText(Prefs.label(R.string.date));
            }
        } else {
            Date date = (Date) getValue();
            // Falls back to the raw stored string when it cannot be parsed.
            dateView.setText(date != null ? formatDateForDisplay(date) : entityCharact.value);
        }
    }

    private String formatDateForDisplay(Date date) {
        DateFormat dateFormatAndroid = android.text.format.DateFormat.getDateFormat(fragment.getActivity());
        return dateFormatAndroid.format(date);
    }

    @Override
    public Object getValue() {
        // Returns null for a null value, and also for a string that does not match the pattern,
        // after logging it.
        Date date = null;
        if (entityCharact.value != null) {
            try {
                date = format.parse(entityCharact.value);
            } catch (ParseException e) {
                Log.e("CARLTouch", "la date : " + entityCharact.value + " n'a pu être parsée correctement.", e);
            }
        }
        return date;
    }

    @Override
    public void setValue(Object value) {
        if (value != null) {
            // Expects a string in DATE_PATTERN; the button then shows it reparsed and formatted
            // for the device.
            entityCharact.value = (String) value;
            dateView.setText(formatDateForDisplay((Date) getValue()));
        } else {
            // A reset clears the value and puts the "date" placeholder back on the button.
            entityCharact.value = null;
            dateView.setText(Prefs.label(R.string.date));
        }
    }

    private String validateValue(Date date) {

        String errorMessage = null;

        // A charact is valid if it has a value when it is mandatory
        if (entityCharact.mandatory && date == null) {
            errorMessage = Prefs.label(R.string.attribut_mandatory);
        }

        return errorMessage;
    }

    @Override
    public String validateView() {
        Date date = (Date) getValue();
        return validateValue(date);
    }

}
