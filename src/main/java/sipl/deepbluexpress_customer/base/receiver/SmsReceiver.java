/*
 * Ignores every broadcast except the SMS retriever's and acts only on a SUCCESS status. It takes
 * the first standalone four-digit number from the message text and passes it to the live
 * PasswordActivity through SetOtpNo. When no code matches or no such screen instance exists, the
 * message is dropped.
 */
package sipl.deepbluexpress_customer.base.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sipl.deepbluexpress_customer.base.activities.PasswordActivity;

/**
 * Receives the OTP SMS that the SMS retriever, started by the login and register screens,
 * delivers, and hands the code to the OTP screen.
 */
public class SmsReceiver extends BroadcastReceiver {
    /**
     * Four digits with a word boundary on each side: "Your code is 4821." yields 4821, while a
     * five-digit run such as 12345 matches nothing, because no boundary falls inside it.
     */
    private static final Pattern OTP = Pattern.compile("\\b(\\d{4})\\b");

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            return;
        }
        Bundle extras = intent.getExtras();
        Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
        if (status != null && status.getStatusCode() == CommonStatusCodes.SUCCESS) {
            // A missing message text becomes "", so the matcher finds nothing instead of failing.
            Matcher matcher = OTP.matcher(extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE, ""));
            if (matcher.find() && PasswordActivity.getInstance() != null) {
                PasswordActivity.getInstance().SetOtpNo(matcher.group(1));
            }
        }
    }
}
