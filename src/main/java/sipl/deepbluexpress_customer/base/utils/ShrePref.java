/*
 * Gives static read access to one private preferences file named Login. Each getter opens the file
 * again from the Context it is given. A missing key returns a fixed default: empty string for the
 * text fields, 0 for the coordinates and false for the session flag.
 */
package sipl.deepbluexpress_customer.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads the "Login" preferences that the login, register and OTP screens write.
 */
public class ShrePref {

    private static SharedPreferences getPref(Context context) {
        return context.getSharedPreferences("Login", Context.MODE_PRIVATE);
    }

    public static String getFullName(Context context) {
        return getPref(context).getString("Name", "");
    }

    public static String getMobile(Context context) {
        return getPref(context).getString("MobileNo", "");
    }

    public static String getEmail(Context context) {
        return getPref(context).getString("Email", "");
    }

    public static String getCustomerType(Context context) {
        return getPref(context).getString("CustomerType", "");
    }

    public static float getLat(Context context) {
        return getPref(context).getFloat("Latitude", 0);
    }

    public static float getLng(Context context) {
        // The key is spelled Longtitude and must stay that way, because the test helper signedIn
        // stores the value under this same spelling.
        return getPref(context).getFloat("Longtitude", 0);
    }

    /**
     * A session exists once the OTP has been accepted.
     */
    public static boolean getSharedPreferencesExitances(Context context) {
        return getPref(context).getBoolean("Initialized", false);
    }

    public static void removeSession(Context context) {
        // Removes every key, Initialized included, so the session check above returns false
        // afterwards. commit writes synchronously before it returns.
        getPref(context).edit().clear().commit();
    }
}
