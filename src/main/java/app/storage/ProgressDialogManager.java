/*
 * Keeps a single static ProgressDialog. Showing a new one first dismisses the old one, and hide
 * clears the reference whether or not a dialog was showing.
 */
package app.storage;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * One progress dialog at a time, shown over the calling screen.
 */
public class ProgressDialogManager {
    /**
     * Static, so it holds a reference to the last caller's context until hide runs.
     */
    private static ProgressDialog progressDialog;

    public static void showWithMessage(Context context, String message) {
        hide();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void hide() {
        if (progressDialog != null && progressDialog.isShowing()) {
            // dismiss can throw when the dialog's window has already gone, for example after its
            // Activity has finished. The error is logged and the reference is still cleared below.
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        progressDialog = null;
    }
}
