/*
 * Receives a picked date and the caller's tag from DatePickerHelper; month is zero-based.
 */
package app.storage;

import android.widget.DatePicker;

public interface OnDateSetCallback {
    void onDateSet(DatePicker view, int year, int month, int dayOfMonth, int tag);
}
