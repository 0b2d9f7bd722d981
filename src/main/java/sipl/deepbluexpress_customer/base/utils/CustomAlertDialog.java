/*
 * A lazily made singleton, holding no state of its own, hands out AlertDialogs built from a title,
 * message, cancel flag and up to two labelled buttons, with listeners guarded against null.
 */
package sipl.deepbluexpress_customer.base.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Builds the app's message dialogs. A button closes the dialog and then runs its listener, if any;
 * the negative button is left out when it has no text.
 */
public class CustomAlertDialog {
    private static CustomAlertDialog instance;

    public interface CustomClickListener {
        void onCustomClick();
    }

    public static CustomAlertDialog getInstance() {
        if (instance == null) {
            instance = new CustomAlertDialog();
        }
        return instance;
    }

    /**
     * Returns the dialog unshown, so callers must call show(). With cancelable false, neither back
     * nor an outside touch closes it; only a button does.
     */
    public AlertDialog customAlertDialog(Context context, String title, String message, boolean cancelable,
                                         String negativeText, final CustomClickListener negative,
                                         String positiveText, final CustomClickListener positive) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A null listener still leaves a working button that just closes the
                        // dialog.
                        if (positive != null) {
                            positive.onCustomClick();
                        }
                    }
                });
        // Only the label decides whether the negative button exists; a label with a null listener
        // gives a button that only closes.
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (negative != null) {
                        negative.onCustomClick();
                    }
                }
            });
        }
        return builder.create();
    }
}
