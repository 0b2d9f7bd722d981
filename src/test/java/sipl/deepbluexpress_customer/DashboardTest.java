/*
 * Checks the dashboard for a signed-in user: the drawer header and every drawer item, back
 * navigation and logout, the home counts, the Add user screen, and DeviceManager's device id in
 * three telephony states. Every test signs in through signedIn. Backend data such as wallet
 * credits and booking statuses is seeded before the dashboard is built, so its first load already
 * sees that data.
 */
package sipl.deepbluexpress_customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.View;

import com.android.volley.RequestQueue;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import sipl.deepbluexpress_customer.base.activities.DashBoradActivity;
import sipl.deepbluexpress_customer.base.activities.PhoneNumberActivity;
import sipl.deepbluexpress_customer.base.fragments.AddUserFragment;
import sipl.deepbluexpress_customer.base.fragments.CancelPickup;
import sipl.deepbluexpress_customer.base.fragments.ConsignorConsigneeFragment;
import sipl.deepbluexpress_customer.base.fragments.HomeFragment;
import sipl.deepbluexpress_customer.base.fragments.KycListFragment;
import sipl.deepbluexpress_customer.base.fragments.MakePaymentFragment;
import sipl.deepbluexpress_customer.base.fragments.MyOrdersFragment;
import sipl.deepbluexpress_customer.base.fragments.OfferFragment;
import sipl.deepbluexpress_customer.base.fragments.OrderBookingFragment;
import sipl.deepbluexpress_customer.base.fragments.PaymentHistoryFragment;
import sipl.deepbluexpress_customer.base.fragments.ProfileFragment;
import sipl.deepbluexpress_customer.base.fragments.RateEnquiryFragment;
import sipl.deepbluexpress_customer.base.fragments.TrackingFragment;
import sipl.deepbluexpress_customer.base.fragments.WallatHistory;
import sipl.deepbluexpress_customer.base.utils.CustomVolley;
import sipl.deepbluexpress_customer.support.DeviceManager;

/** The dashboard and its drawer, Home, Add user and DeviceManager. */
public class DashboardTest extends AppTestSupport {

    @Test
    public void theDrawerOpensEveryScreenUnderAHeaderWithUserVersionAndBalance() throws Exception {
        signedIn("Asha Rao", "asha@example.com", "9822000001");
        backend.creditWallet("9822000001", 150.5, "Opening credit");
        DashBoradActivity dashboard = dashboard();
        NavigationView drawer = dashboard.findViewById(R.id.nav_view);
        View header = drawer.getHeaderView(0);
        // The balance arrives with a backend reply, so the header is compared only once it
        // contains the credited amount, which shows unformatted as 150.5.
        waitFor("the balance", () -> texts(header).contains("150.5"));
        assertEquals("Asha Rao\nasha@example.com\nCredit Balance :150.5\n", texts(header));
        assertEquals("App Version: 1.0", drawer.getMenu().findItem(R.id.AppVersion).getTitle().toString());

        // Insertion order keeps the visits deterministic, and the list ends on Home.
        Map<Integer, Class<? extends Fragment>> screens = new LinkedHashMap<>();
        screens.put(R.id.orderBooking, OrderBookingFragment.class);
        screens.put(R.id.RateEnquiry, RateEnquiryFragment.class);
        screens.put(R.id.Tracking, TrackingFragment.class);
        screens.put(R.id.cancelPickup, CancelPickup.class);
        screens.put(R.id.MyOrders, MyOrdersFragment.class);
        screens.put(R.id.masterConsignee, ConsignorConsigneeFragment.class);
        screens.put(R.id.MakePayment, MakePaymentFragment.class);
        screens.put(R.id.PaymentHistory, PaymentHistoryFragment.class);
        screens.put(R.id.WallatHistory, WallatHistory.class);
        screens.put(R.id.Offerid, OfferFragment.class);
        screens.put(R.id.MyProfile, ProfileFragment.class);
        screens.put(R.id.KYCDocument, KycListFragment.class);
        screens.put(R.id.adduser, AddUserFragment.class);
        screens.put(R.id.Home, HomeFragment.class);
        for (Map.Entry<Integer, Class<? extends Fragment>> screen : screens.entrySet()) {
            // open's cast fails first if another screen took the container. isAdded then confirms
            // the expected screen is attached.
            assertTrue(open(dashboard, screen.getKey(), screen.getValue()).isAdded());
            // Waits until no request is in flight before the next item, so one screen's replies
            // cannot arrive while the next screen is under test.
            settle();
        }
    }

    @Test
    public void backReturnsHomeThenAsksToExitAndLogoutClearsTheSession() throws Exception {
        signedIn("Bala Iyer", "bala@example.com", "9822000002");
        DashBoradActivity dashboard = dashboard();
        open(dashboard, R.id.adduser, AddUserFragment.class);
        // Back from a screen other than Home brings Home back instead of leaving. The idle commits
        // that change.
        dashboard.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dashboard.getSupportFragmentManager().findFragmentById(R.id.framelay) instanceof HomeFragment);
        // Back from Home shows the exit prompt. It is a support AlertDialog, so it is read through
        // latestDialog.
        dashboard.onBackPressed();
        android.support.v7.app.AlertDialog exit = (android.support.v7.app.AlertDialog) latestDialog();
        assertTrue(exit.isShowing());
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(dashboard.isFinishing());

        // The Logout item leaves Home in the container, which is why open casts to HomeFragment.
        open(dashboard, R.id.Logout, HomeFragment.class);
        assertEquals("Do you want to LogOut?", waitForAlert("Logout"));
        clickAlert(DialogInterface.BUTTON_POSITIVE);
        // Confirming empties the whole Login file, starts PhoneNumberActivity and finishes the
        // dashboard.
        assertTrue(dashboard.getSharedPreferences("Login", Context.MODE_PRIVATE).getAll().isEmpty());
        assertEquals(PhoneNumberActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void homeShowsTheCounts() throws Exception {
        signedIn("Chitra Bose", "chitra@example.com", "9822000003");
        // Nine bookings, one for each entry, and the expected counts follow from this list. The
        // total is 9, Delivered 2, RTO 3, and PickedUp, Pending and Cancel are 1 each. The Booked
        // entry counts only toward the total.
        for (String status : new String[]{"Booked", "PickedUp", "Delivered", "Delivered", "RTO", "RTO", "RTO", "Pending", "Cancel"}) {
            backend.setBookingStatus(MyOrdersTest.book("9822000003"), status, "");
        }
        DashBoradActivity dashboard = dashboard();
        View home = shown(dashboard, HomeFragment.class).getView();
        // Only the total is awaited, and then all six panels are compared.
        waitFor("the counts", () -> texts(home.findViewById(R.id.linearBooking)).contains("9"));
        assertEquals("Total Booking\n9\n", texts(home.findViewById(R.id.linearBooking)));
        assertEquals("Picked Up\n1\n", texts(home.findViewById(R.id.linearPickedup)));
        assertEquals("Delivered\n2\n", texts(home.findViewById(R.id.linearDelivered)));
        assertEquals("RTO\n3\n", texts(home.findViewById(R.id.linearRTO)));
        assertEquals("Pending\n1\n", texts(home.findViewById(R.id.linearPending)));
        assertEquals("Cancelled\n1\n", texts(home.findViewById(R.id.linearCancel)));
    }

    @Test
    public void addUserOpensItsScreen() throws Exception {
        signedIn("Dev Anand", "dev@example.com", "9822000004");
        AddUserFragment addUser = open(dashboard(), R.id.adduser, AddUserFragment.class);
        assertEquals("Add User\n", texts(addUser.getView()));
    }

    @Test
    public void deviceManagerGivesTheDeviceIdNullWhenThereIsNoneAndEmptyWhenItCannotReadOne() {
        Context app = RuntimeEnvironment.getApplication();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The same DeviceManager call is tried three times. A set id comes back unchanged, a null
        // id comes back as null, and without READ_PHONE_STATE the result is an empty string rather
        // than an exception.
        shadowOf(telephony).setDeviceId("356938035643809");
        assertEquals("356938035643809", new DeviceManager(app).getDeviceId());
        shadowOf(telephony).setDeviceId(null);
        assertNull(new DeviceManager(app).getDeviceId());
        shadowOf(telephony).setDeviceId("356938035643809");
        shadowOf(telephony).setReadPhoneStatePermission(false);
        assertEquals("", new DeviceManager(app).getDeviceId());
    }

    // ------------------------------------------------------------------ helpers

    /** Lets the screen just opened finish its calls to the backend, as a user waits before the next tap. */
    private static void settle() throws Exception {
        // Reads Volley's private mCurrentRequests by reflection. A request stays in that set from
        // add until finish, so an empty set means no reply is pending.
        Field queue = CustomVolley.class.getDeclaredField("requestQueue");
        queue.setAccessible(true);
        Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
        current.setAccessible(true);
        // Fetched once; waitFor then polls this same set object.
        Set<?> inFlight = (Set<?>) current.get(queue.get(CustomVolley.getInstance()));
        waitFor("the screen's replies", () -> {
            // Volley changes this set on other threads while it holds the set's monitor, so the
            // check takes the same lock.
            synchronized (inFlight) {
                return inFlight.isEmpty();
            }
        });
    }

    private static <T extends Fragment> T shown(DashBoradActivity dashboard, Class<T> screen) {
        // Idling first lets the dashboard's initial fragment transaction commit before the
        // container is read.
        shadowOf(Looper.getMainLooper()).idle();
        return screen.cast(dashboard.getSupportFragmentManager().findFragmentById(R.id.framelay));
    }
}
