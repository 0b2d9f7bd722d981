// Stand-in for the Paytm PG SDK's Log: writes to the platform log.
package com.paytm.pgsdk;

public class Log {

    public static void d(String tag, String message) {
        android.util.Log.d("PaytmPG", tag + " " + message);
    }

    public static void e(String tag, String message) {
        android.util.Log.e("PaytmPG", tag + " " + message);
    }
}
