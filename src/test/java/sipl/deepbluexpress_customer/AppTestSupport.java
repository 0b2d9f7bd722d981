/*
 * Base class for the Robolectric tests. Each test class gets one backend, started on the port
 * taken from the backend.url system property. Each test gets a fresh device state, and a Volley
 * reset after it. The static helpers drive the app the way a user would: they wait on the main
 * looper for replies, follow started activities, read dialogs and read visible texts. They also
 * seed state directly, by posting forms to the backend and writing the Login preferences and the
 * local profile.
 */
package sipl.deepbluexpress_customer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.android.volley.RequestQueue;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

import backend.BackendServer;
import sipl.deepbluexpress_customer.GetSet.ProfileGet;
import sipl.deepbluexpress_customer.base.activities.DashBoradActivity;
import sipl.deepbluexpress_customer.base.sqlite.DataBaseHandlerInsert;
import sipl.deepbluexpress_customer.base.url.Urls;
import sipl.deepbluexpress_customer.base.utils.CustomVolley;

/**
 * What the host does for the app in tests: the replacement backend on this machine, a device with
 * the app's permissions and a location, and a hand that waits for replies and follows the screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
    /**
     * Shared by every test of a class: it is set in startBackend before the first test and read by
     * helpers such as registered.
     */
    protected static BackendServer backend;

    @BeforeClass
    public static void startBackend() {
        // Only the port of backend.url is used, so the property needs an explicit port, otherwise
        // getPort gives -1. If the property is absent, URI.create fails on null and the whole
        // class fails.
        backend = BackendServer.start(URI.create(System.getProperty("backend.url")).getPort());
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void device() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before every test, because each test runs against a new application.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled and given a last known fix, so location lookups get an answer at once.
        // The fix is stamped with the current time rather than left at 0.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(28.6139391);
        location.setLongitude(77.2090212);
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /**
     * Each test is a new run of the app, but the JVM keeps the app's statics: the Volley queue of
     * the run before, whose unanswered requests can no longer finish, is stopped and dropped.
     */
    @After
    public void endRun() throws Exception {
        // Reflection is needed because the singleton and its queue are private. If either field
        // name stops matching, getDeclaredField throws and every test fails in teardown.
        Field instance = CustomVolley.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Field queue = CustomVolley.class.getDeclaredField("requestQueue");
        queue.setAccessible(true);
        // Either value is null when the run never built a queue, and then there is nothing to
        // stop.
        if (instance.get(null) != null && queue.get(instance.get(null)) != null) {
            ((RequestQueue) queue.get(instance.get(null))).stop();
        }
        // Nulling the instance leaves no queue from this run for the next test to find.
        instance.set(null, null);
    }

    /** Runs the main looper until the condition holds, as replies arrive from the backend. */
    public static void waitFor(String what, Callable<Boolean> condition) {
        // The 15-second budget is wall-clock time and is checked only between polls, so a
        // condition that blocks is never interrupted.
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                // A condition that is already true returns at once and never reaches this assert.
                // After the deadline, the first false poll fails here.
                assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
                // Idling runs the replies already posted to the main looper. The short sleep gives
                // Volley's network threads time to post more.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            // A final idle runs whatever was posted after the condition turned true.
            shadowOf(Looper.getMainLooper()).idle();
        } catch (Exception e) {
            // A timeout is an AssertionError, which is not an Exception, so it passes through
            // unwrapped. Only errors from the condition itself or from the sleep are wrapped under
            // the what label.
            throw new AssertionError(what, e);
        }
    }

    /** Starts the activity the given one asked for, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(final Activity from, Class<T> expected) {
        // getNextStartedActivity removes the intent it returns, so a second follow from the same
        // activity waits for the next start.
        waitFor("an activity started from " + from, () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The intent only names its component, so the check compares class names. A different
        // activity fails here instead of inside buildActivity.
        assertTrue(intent + " is not " + expected, intent.getComponent().getClassName().equals(expected.getName()));
        // Passing the intent lets the new screen read its extras. setup drives it through create,
        // start and resume until it is visible.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    public static AlertDialog latestAlert() {
        // This is Robolectric's record of the latest framework AlertDialog. The dashboard's exit
        // prompt is a support AlertDialog, and the tests read it with latestDialog instead.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The message of the latest app dialog, once one is showing. */
    public static String waitForAlert(String title) {
        // The title has to match exactly, as well as the dialog showing, so an older dialog that
        // is still open does not end the wait.
        waitFor("a dialog " + title, () -> latestAlert() != null && latestAlert().isShowing()
                && title.equals(shadowOf(latestAlert()).getTitle().toString()));
        return shadowOf(latestAlert()).getMessage().toString();
    }

    public static void clickAlert(int whichButton) {
        latestAlert().getButton(whichButton).performClick();
        // Idling after the click runs the button handler and anything it posted before the caller
        // checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static android.app.Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Every visible text under the view, in order. */
    public static String texts(View view) {
        // A hidden or gone view contributes nothing, and neither do its children, so the result
        // follows what is on screen.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        // Empty TextViews are skipped, and every text ends with a newline. For example, a label
        // and a count give "Picked Up\n1\n".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        // The walk is depth-first in child order, so the texts come out in layout order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    /** A form POST to the backend, as the app sends it. */
    public static JSONObject post(String url, Map<String, String> params) throws Exception {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Pairs are joined with & in the map's iteration order, which form decoding does not
            // depend on. URLEncoder turns a space into + and & into %26, so {a="1 b"} gives a=1+b.
            body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // setDoOutput makes HttpURLConnection send the request as a POST with this body.
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            // The \A delimiter makes next() return the whole body as one token. A non-2xx status
            // makes getInputStream throw, and an empty body makes next() throw
            // NoSuchElementException, so either fails the calling test.
            return new JSONObject(scanner.useDelimiter("\\A").next());
        }
    }

    /**
     * A user who registered and confirmed the OTP earlier: known to the backend, with the session
     * and the stored profile the OTP screen leaves behind.
     */
    public static void signedIn(String name, String email, String mobile) throws Exception {
        registered(name, email, mobile);
        // These keys, including Longtitude, are the ones ShrePref reads. The coordinates are the
        // device fix from device, narrowed to float: 28.6139391 becomes 28.613939f.
        RuntimeEnvironment.getApplication().getSharedPreferences("Login", Context.MODE_PRIVATE).edit()
                .putString("Name", name).putString("MobileNo", mobile).putString("Email", email)
                .putString("CustomerType", "CASH").putBoolean("Initialized", true)
                .putFloat("Latitude", 28.613939f).putFloat("Longtitude", 77.20902f).commit();
        ProfileGet profile = new ProfileGet();
        profile.setName(name);
        profile.setEmail(email);
        profile.setPhone(mobile);
        // Goes through the app's own insert helper, so the profile lands where the app's screens
        // read it from.
        new DataBaseHandlerInsert(RuntimeEnvironment.getApplication()).userInfomationsinsertInLocal(profile);
    }

    /** The dashboard as the OTP screen or the splash opens it, for a signed-in user. */
    public static DashBoradActivity dashboard() {
        // Built without an intent, so it starts from whatever session the test stored beforehand.
        return Robolectric.buildActivity(DashBoradActivity.class).setup().get();
    }

    /** Taps a drawer item and returns the screen it put in the dashboard's container. */
    public static <T extends Fragment> T open(DashBoradActivity dashboard, int itemId, Class<T> screen) {
        NavigationView drawer = dashboard.findViewById(R.id.nav_view);
        // Calls the selection listener directly instead of tapping the drawer. The idle then lets
        // the fragment transaction commit before the container is read.
        dashboard.onNavigationItemSelected(drawer.getMenu().findItem(itemId));
        shadowOf(Looper.getMainLooper()).idle();
        // cast throws ClassCastException when another screen is in the container, and returns null
        // when the container is empty.
        return screen.cast(dashboard.getSupportFragmentManager().findFragmentById(R.id.framelay));
    }

    /** A number that registered and confirmed its OTP, as the backend knows it. */
    public static void registered(String name, String email, String mobile) throws Exception {
        Map<String, String> params = new java.util.HashMap<>();
        // The same map is reused, so the second post sends the registration fields again, with
        // callType switched and otp added.
        params.put("callType", Urls.CTRegistration);
        params.put("fullName", name);
        params.put("emailID", email);
        params.put("mobileNo", mobile);
        post(Urls.Base_Url, params);
        params.put("callType", Urls.CValidateOtp);
        // The OTP is read from whatever lastSms gives for this number, so the registration post
        // must run first.
        params.put("otp", otpIn(backend.lastSms(mobile)));
        post(Urls.Base_Url, params);
    }

    public static String otpIn(String sms) {
        // Takes the first standalone run of exactly four digits. Because of \b, a longer number
        // such as a 10-digit mobile is not matched, so "OTP 4821 for 9811000011" gives 4821.
        java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("\\b\\d{4}\\b").matcher(sms);
        assertTrue("no OTP in " + sms, matcher.find());
        return matcher.group();
    }
}
