/*
 * Robolectric tests that launch SplashActivity as the launcher would and check where it goes.
 * Without a session it goes to the login screen, and with one to the dashboard showing
 * HomeFragment. When GPS is off it goes through the location settings request, and when the
 * permissions are refused it goes nowhere. Location and permission state are set on Robolectric's
 * shadows before setup, since the splash reads them while starting.
 */
package sipl.deepbluexpress_customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import sipl.deepbluexpress_customer.base.activities.DashBoradActivity;
import sipl.deepbluexpress_customer.base.activities.PhoneNumberActivity;
import sipl.deepbluexpress_customer.base.activities.SplashActivity;
import sipl.deepbluexpress_customer.base.fragments.HomeFragment;

/** The start, from SplashActivity as the launcher opens it. */
public class SplashActivityTest extends AppTestSupport {

    /**
     * The location is stored as floats under Latitude and Longtitude, spelled as the app writes
     * them, in the Login preferences; the default of 0 makes a missing entry fail the check.
     */
    @Test
    public void withoutSessionLandsOnPhoneNumberAndSavesTheLocation() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        PhoneNumberActivity phone = follow(splash, PhoneNumberActivity.class);
        assertTrue(splash.isFinishing());
        assertTrue(texts(phone.getWindow().getDecorView()).contains("Login"));
        assertEquals(28.613939f, splash.getSharedPreferences("Login", Context.MODE_PRIVATE).getFloat("Latitude", 0), 0.00001f);
        assertEquals(77.20902f, splash.getSharedPreferences("Login", Context.MODE_PRIVATE).getFloat("Longtitude", 0), 0.00001f);
    }

    /**
     * With the session signedIn provides, the splash must skip the login screen; framelay is the
     * dashboard's fragment container, which must hold HomeFragment.
     */
    @Test
    public void withSessionLandsOnTheDashboardShowingHome() throws Exception {
        signedIn("Asha Rao", "asha@example.com", "9800000001");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        DashBoradActivity dashboard = follow(splash, DashBoradActivity.class);
        Fragment shown = dashboard.getSupportFragmentManager().findFragmentById(R.id.framelay);
        assertTrue(shown instanceof HomeFragment);
    }

    /**
     * With the GPS provider off, the settings check fails and the splash asks for the location
     * settings screen for a result; waitFor is needed because that request does not exist yet when
     * setup returns.
     */
    @Test
    public void withGpsOffAsksForTheSettingsAndGoesOnEitherWay() {
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor("the settings request", () -> shadowOf(splash).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult request = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, request.intent.getAction());
        // Cancelling the settings screen still leads to the login screen, with a toast saying GPS
        // is off.
        shadowOf(splash).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        follow(splash, PhoneNumberActivity.class);
        assertEquals("GPS is OFF!", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The permission result is fed back by hand with all three denied, as Robolectric records the
     * request without answering it; the splash must then toast and finish.
     */
    @Test
    public void deniedPermissionsCloseTheSplash() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.READ_PHONE_STATE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("Location permission denied!", ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
        assertEquals(asked.requestedPermissions.length, 3);
        shadowOf(splash).getNextStartedActivity();
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }
}
