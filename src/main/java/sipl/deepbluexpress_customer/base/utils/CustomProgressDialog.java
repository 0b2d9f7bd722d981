/*
 * A lazily made singleton with no state that builds a new plain Dialog on each call, whose only
 * content is a spinning ProgressBar.
 */
package sipl.deepbluexpress_customer.base.utils;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * The wait dialog shown while a request is out.
 */
public class CustomProgressDialog {
    private static CustomProgressDialog instance;

    public static CustomProgressDialog getInstance() {
        if (instance == null) {
            instance = new CustomProgressDialog();
        }
        return instance;
    }

    public Dialog customProgressDialog(Context context) {
        Dialog dialog = new Dialog(context);
        // Returned unshown and not marked non-cancelable, so back can close it while the request
        // is still out.
        dialog.setContentView(new ProgressBar(context));
        return dialog;
    }
}
