package testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Date pickers and message dialogs as a user meets them. */
public class DatePicks {
    /** Opens the date picker behind the view and picks the date (month from 0). */
    public static void pick(View dateView, int year, int month, int day) {
        dateView.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the latest dialog, other than a progress dialog or a date picker. */
    public static String dialogMessage() {
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        return latest == null || latest instanceof ProgressDialog || latest instanceof DatePickerDialog
                ? null : shadowOf(latest).getMessage().toString();
    }

    /** The latest progress dialog is closed (or none was shown). */
    public static boolean progressClosed() {
        android.app.Dialog latest = ShadowDialog.getLatestDialog();
        return !(latest instanceof ProgressDialog) || !latest.isShowing();
    }
}
