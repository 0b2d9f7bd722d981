// Stand-in for Google Play services' SmsRetriever: starting the retriever always succeeds; the
// SMS itself arrives as the SMS_RETRIEVED_ACTION broadcast, with the message and a Status.
package com.google.android.gms.auth.api.phone;

import android.content.Context;

import com.google.android.gms.tasks.Task;

public class SmsRetriever {
    public static final String SMS_RETRIEVED_ACTION = "com.google.android.gms.auth.api.phone.SMS_RETRIEVED";
    public static final String EXTRA_SMS_MESSAGE = "com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE";
    public static final String EXTRA_STATUS = "com.google.android.gms.auth.api.phone.EXTRA_STATUS";

    public static SmsRetrieverClient getClient(Context context) {
        // Ignores the context, which the library's client is built on.
        return new SmsRetrieverClient();
    }
}
