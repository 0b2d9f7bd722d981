/*
 * A lazily made singleton with no state; each call builds a fresh ConnectionDetector and returns
 * its answer.
 */
package sipl.deepbluexpress_customer.base.utils;

import android.content.Context;

/**
 * The tracking screen's name for ConnectionDetector's check.
 */
public class CustomNetworkConnectivity {
    private static CustomNetworkConnectivity instance;

    public static CustomNetworkConnectivity getInstance() {
        if (instance == null) {
            instance = new CustomNetworkConnectivity();
        }
        return instance;
    }

    public boolean checkInternetConnection(Context context) {
        // The context is used only for this one check and is not kept.
        return new ConnectionDetector(context).isConnectingToInternet();
    }
}
