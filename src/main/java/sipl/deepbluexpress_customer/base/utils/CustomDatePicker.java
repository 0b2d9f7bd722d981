/*
 * One dd/MM/yyyy formatter, fixed to the US locale, turns today, the same day a month back, or a
 * picked date into text. The picker opens on today and writes its choice into the given field.
 */
package sipl.deepbluexpress_customer.base.utils;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Dates as the screens show and send them, dd/MM/yyyy, and a picker that writes the chosen date
 * into a field.
 */
public class CustomDatePicker {
    private final Context context;
    private final SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

    public CustomDatePicker(Context context) {
        this.context = context;
    }

    public String getCurrentDate() {
        return format.format(Calendar.getInstance().getTime());
    }

    public String getOneMonthAgoDate() {
        Calendar calendar = Calendar.getInstance();
        // Calendar clamps the day: from the 31st, when the previous month has 30 days, the result
        // is the 30th.
        calendar.add(Calendar.MONTH, -1);
        return format.format(calendar.getTime());
    }

    public DatePickerDialog getCurrentDatePickDialogddMMyyyy(final EditText editText) {
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar chosen = Calendar.getInstance();
                // The picker's month is zero-based, as Calendar.set expects, so it passes straight
                // through; the current time of day left in chosen is dropped by the format.
                chosen.set(year, month, dayOfMonth);
                editText.setText(format.format(chosen.getTime()));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // The dialog is already showing when returned, so callers need not show it again.
        dialog.show();
        return dialog;
    }

    public DatePickerDialog getCurrentDatePickDialog(EditText editText) {
        return getCurrentDatePickDialogddMMyyyy(editText);
    }
}
