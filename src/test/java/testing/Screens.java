package testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.excel.oupi.dashboard.ActivityWardSelection;
import com.excel.oupi.parentapp.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Small helpers for what the screens show: snackbars, dialogs and drop-down lists. */
public class Screens {
    /** Types into a field the way a user does: it takes the focus, then the text. */
    public static void type(Activity activity, int id, String text) {
        TextView field = activity.findViewById(id);
        field.requestFocus();
        shadowOf(activity).setCurrentFocus(field);
        field.setText(text);
    }

    /** The text of the TextView with the id inside the view. */
    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The text of the TextView with the id on the screen. */
    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The text of the newest snackbar on the screen, or null. */
    public static String snackbar(Activity activity) {
        Waiter.waitFor(() -> true);
        TextView[] last = new TextView[1];
        find(activity.getWindow().getDecorView(), last);
        return last[0] == null ? null : last[0].getText().toString();
    }

    private static void find(View view, TextView[] last) {
        if (view.getId() == R.id.snackbar_text) {
            last[0] = (TextView) view;
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), last);
            }
        }
    }

    /** The message of the newest showing dialog that is not a progress dialog, or null. */
    public static String dialogMessage() {
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        return latest == null || latest instanceof ProgressDialog || !latest.isShowing()
                ? null : shadowOf(latest).getMessage().toString();
    }

    /** Waits until a dialog (not a progress dialog) shows, and returns its message. */
    public static String awaitDialog() {
        Waiter.waitFor(() -> dialogMessage() != null);
        return dialogMessage();
    }

    /** Presses the positive button of the newest dialog. */
    public static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Waiter.waitFor(() -> true);
    }

    /** Waits until the progress dialog of a request has gone. */
    public static void awaitReply() {
        Waiter.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() == null
                || !ShadowAlertDialog.getLatestAlertDialog().isShowing()
                || !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
    }

    /** Opens the ward selection and waits, as a user must, until the progress dialog over its sign-in has gone. */
    public static ActivityWardSelection wardSelection() {
        ActivityWardSelection wards = Robolectric.buildActivity(ActivityWardSelection.class).setup().get();
        awaitReply();
        return wards;
    }

    /** Opens a drop-down with its button and picks the item at position; returns the item's text. */
    public static String choose(View dropDownButton, int position) {
        dropDownButton.performClick();
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView list = content.findViewById(R.id.drop_down_list_view);
        View item = list.getAdapter().getView(position, null, list);
        list.performItemClick(item, position, position);
        return ((TextView) item.findViewById(R.id.spinnerText)).getText().toString();
    }
}
