/*
 * Covers the payment and wallet history screens. Payments are seeded by posting to the Paytm
 * checksum URL the way the payment screen does, and chosen orders are then marked paid, so the
 * history lists only those. Wallet entries come from backend credits and from a booking. Each
 * screen is opened from the drawer and read once loading ends: for payments, when the latest
 * dialog closes; for the wallet, when a balance shows along with either the record count or the
 * error panel.
 */
package sipl.deepbluexpress_customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

import sipl.deepbluexpress_customer.base.activities.DashBoradActivity;
import sipl.deepbluexpress_customer.base.fragments.PaymentHistoryFragment;
import sipl.deepbluexpress_customer.base.fragments.TrackingFragment;
import sipl.deepbluexpress_customer.base.fragments.WallatHistory;
import sipl.deepbluexpress_customer.base.url.Urls;

/** Payment history, and wallet history with its balance. */
public class HistoryTest extends AppTestSupport {

    /** A Paytm payment started through the checksum call, as the payment screen sends it. */
    private static void startPayment(String mobile, String orderId, String amount) throws Exception {
        // Name, email and customer id are fixed for every order. Only the mobile, order id and
        // amount vary, and the amount is sent as typed, for example "250.5".
        Map<String, String> params = new HashMap<>();
        params.put("EmailID", "asha@example.com");
        params.put("MobileNo", mobile);
        params.put("CustomerID", "CUST_Asha_Rao");
        params.put("OrderID", orderId);
        params.put("AWBAmount", amount);
        params.put("Name", "Asha Rao");
        params.put("ForName", "Booking");
        post(Urls.URLGeneratePaytmCheckSum, params);
    }

    private static View view(Fragment screen, int id) {
        return screen.getView().findViewById(id);
    }

    private static String text(Fragment screen, int id) {
        return ((TextView) view(screen, id)).getText().toString();
    }

    private static PaymentHistoryFragment paymentHistory(DashBoradActivity dashboard) {
        PaymentHistoryFragment screen = open(dashboard, R.id.PaymentHistory, PaymentHistoryFragment.class);
        // The wait ends when the latest dialog is no longer showing, and that is taken as the end
        // of loading.
        waitFor("the payment history", () -> !latestDialog().isShowing());
        return screen;
    }

    private static WallatHistory walletHistory(DashBoradActivity dashboard) {
        WallatHistory screen = open(dashboard, R.id.WallatHistory, WallatHistory.class);
        // The balance text must end in a digit, so the label alone does not count as loaded, and
        // one of the two result views must also be visible.
        waitFor("the wallet history", () -> text(screen, R.id.tv_walletAmount).matches(".*\\d")
                && (view(screen, R.id.tv_TotalRecord).getVisibility() == View.VISIBLE || view(screen, R.id.linearError).getVisibility() == View.VISIBLE));
        return screen;
    }

    @Test
    public void paymentHistoryListsThePaidPaymentsWithTheirTotal() throws Exception {
        signedIn("Asha Rao", "asha@example.com", "9800000151");
        startPayment("9800000151", "ORD151A", "1500");
        startPayment("9800000151", "ORD151B", "250.5");
        startPayment("9800000151", "ORD151C", "99");
        // Only two of the three orders are paid, so ORD151C must not appear.
        backend.markPaid("ORD151A");
        backend.markPaid("ORD151B");
        PaymentHistoryFragment screen = paymentHistory(dashboard());
        assertEquals("Total Record(s) found: 2", text(screen, R.id.tv_TotalRecord));
        String shown = texts(view(screen, R.id.linearLayout));
        // Amounts are shown with two decimals: 1500 appears as 1500.00 and 250.5 as 250.50.
        // ORD151A comes before ORD151B.
        assertTrue(shown, shown.startsWith("OrderID\nPaidOn\nAmount\nPaymentFor\nStatus\nORD151A\n"));
        assertTrue(shown, shown.contains("\n1500.00\nBooking\nPaid\nORD151B\n") && shown.endsWith("\n250.50\nBooking\nPaid\n"));
        assertFalse(shown, shown.contains("ORD151C"));
    }

    @Test
    public void leavingAHistoryBeforeItsReplyComesLeavesTheNextScreenWorking() throws Exception {
        signedIn("Asha Rao", "asha@example.com", "9800000153");
        startPayment("9800000153", "ORD153A", "75");
        backend.markPaid("ORD153A");
        backend.creditWallet("9800000153", 50, "Refund");
        DashBoradActivity dashboard = dashboard();
        NavigationView drawer = dashboard.findViewById(R.id.nav_view);
        // Each history is opened and its dialog cancelled at once, so its request goes unanswered.
        // executePendingTransactions attaches the fragment first, so that dialog exists to cancel.
        for (int item : new int[]{R.id.PaymentHistory, R.id.WallatHistory}) {
            dashboard.onNavigationItemSelected(drawer.getMenu().findItem(item));
            dashboard.getSupportFragmentManager().executePendingTransactions();
            latestDialog().cancel();
        }
        // A fresh visit after both cancelled loads must still work and count the one paid order.
        assertEquals("Total Record(s) found: 1", text(paymentHistory(dashboard), R.id.tv_TotalRecord));
    }

    @Test
    public void walletHistoryShowsTheBalanceAndABookingsRowOpensItsTracking() throws Exception {
        signedIn("Asha Rao", "asha@example.com", "9800000161");
        backend.creditWallet("9800000161", 3000, "Top up");
        // The booking adds a 2500.00 debit, so the 3000 credit leaves the 500.0 balance asserted
        // below.
        String awb = MyOrdersTest.book("9800000161", "Ravi Traders", "9811111111", "Acme Inc", "9822222222", LocalDate.now(), "Yes");
        DashBoradActivity dashboard = dashboard();
        WallatHistory screen = walletHistory(dashboard);
        assertEquals("Wallet Balance :500.0", text(screen, R.id.tv_walletAmount));
        assertEquals("Total Record(s) found: 2", text(screen, R.id.tv_TotalRecord));
        String shown = texts(view(screen, R.id.linearLayout));
        assertTrue(shown, shown.startsWith("Date\nType\nAmount\nAwbNo\nRemarks\n"));
        assertTrue(shown, shown.contains("\nCredit\n3000.00\nTop up\n"));
        // The debit row carries the booking's AWB in its AwbNo cell and again in its Remarks.
        assertTrue(shown, shown.endsWith("\nDebit\n2500.00\n" + awb + "\nPaid for booking " + awb + "\n"));

        // Goes two levels down from linearLayout to reach the table. Row 0 is the header and row 1
        // the credit, so child 2 is the debit row.
        ViewGroup table = (ViewGroup) ((ViewGroup) ((ViewGroup) view(screen, R.id.linearLayout)).getChildAt(0)).getChildAt(0);
        table.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping the row puts tracking for that AWB in the container. The test checks this by the
        // prefilled awbNo field and then by the loaded tracking panel.
        TrackingFragment tracking = (TrackingFragment) dashboard.getSupportFragmentManager().findFragmentById(R.id.framelay);
        assertEquals(awb, text(tracking, R.id.awbNo));
        waitFor("the tracking", () -> texts(view(tracking, R.id.linear_tracking)).contains("AwbNo\n" + awb));
    }

    @Test
    public void emptyHistoriesShowTheErrorPanel() throws Exception {
        signedIn("Asha Rao", "asha@example.com", "9800000152");
        // This order is never marked paid, so the payment history has nothing to list.
        startPayment("9800000152", "ORD152A", "99");
        DashBoradActivity dashboard = dashboard();
        PaymentHistoryFragment payments = paymentHistory(dashboard);
        assertEquals(View.VISIBLE, view(payments, R.id.linearError).getVisibility());
        assertEquals(View.GONE, view(payments, R.id.linearData).getVisibility());
        WallatHistory wallet = walletHistory(dashboard);
        // With no wallet entries the balance reads 0.0, the error panel shows, and the count and
        // the table stay hidden.
        assertEquals("Wallet Balance :0.0", text(wallet, R.id.tv_walletAmount));
        assertEquals(View.VISIBLE, view(wallet, R.id.linearError).getVisibility());
        assertEquals(View.GONE, view(wallet, R.id.tv_TotalRecord).getVisibility());
        assertEquals(View.GONE, view(wallet, R.id.scrollHroiz).getVisibility());
    }
}
