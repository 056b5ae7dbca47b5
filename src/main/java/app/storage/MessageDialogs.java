package app.storage;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.design.widget.Snackbar;
import android.view.View;

public class MessageDialogs {

    /**
     * A dialog with a positive button and, when negativeText is given, a negative one; each button
     * closes the dialog and then calls its listener, if any.
     */
    public static void showMessageDialog(Context context, String message, String title, String positiveText,
                                         final View.OnClickListener positiveListener, String negativeText,
                                         final View.OnClickListener negativeListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positiveText, forwardTo(positiveListener));
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, forwardTo(negativeListener));
        }
        builder.show();
    }

    /**
     * A button's click: the dialog has closed; the listener, if any, gets the button.
     */
    private static DialogInterface.OnClickListener forwardTo(final View.OnClickListener listener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onClick(((AlertDialog) dialog).getButton(which));
                }
            }
        };
    }

    public static void showSnackbar(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }
}
