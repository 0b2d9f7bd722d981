// Stand-in for Google Play services' LocationServices: clients backed by the platform.
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {
    /**
     * A bare Object here, not the library's Api.
     */
    public static final Object API = new Object();

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    public static SettingsClient getSettingsClient(Context context) {
        return new SettingsClient(context);
    }
}
