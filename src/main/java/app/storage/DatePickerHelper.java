/*
 * Opens a date picker dialog that starts at a given Calendar, or at today when the Calendar is
 * null. The chosen date goes to an OnDateSetCallback together with an integer tag, so one callback
 * can tell several date fields apart. The three show methods differ only in the starting date and
 * in whether days after today are blocked.
 */
package app.storage;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import java.util.Calendar;

public class DatePickerHelper {

    public void showDatePicker(Context context, int tag, OnDateSetCallback callback) {
        buildDialog(context, null, tag, callback).show();
    }

    public void showDatePickerForCalendar(Context context, Calendar calendar, int tag, OnDateSetCallback callback) {
        buildDialog(context, calendar, tag, callback).show();
    }

    public void showDatePickerWithMaxDate(Context context, Calendar calendar, int tag, OnDateSetCallback callback) {
        DatePickerDialog dialog = buildDialog(context, calendar, tag, callback);
        // Caps the picker at the current moment, so no day after today can be chosen.
        dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        dialog.show();
    }

    private DatePickerDialog buildDialog(Context context, Calendar calendar, final int tag, final OnDateSetCallback callback) {
        Calendar initial = calendar != null ? calendar : Calendar.getInstance();
        return new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // month is zero-based, as in Calendar, so March arrives as 2.
                callback.onDateSet(view, year, month, dayOfMonth, tag);
            }
        }, initial.get(Calendar.YEAR), initial.get(Calendar.MONTH), initial.get(Calendar.DAY_OF_MONTH));
    }
}
