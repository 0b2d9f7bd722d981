/*
 * Tests My Orders: bookings are created directly through the backend's booking endpoint, then the
 * screen is opened from the drawer or from a Home tile and its results table is read back as AWB
 * numbers. Each load shows a dialog while it runs, and loaded waits for that dialog to close
 * before reading the table. The search panel's date pickers, name field and status spinner are
 * driven and then searched with btnadd. The default window is the last month up to today, so a
 * booking dated two months back is included only once the From date is moved earlier.
 */
package sipl.deepbluexpress_customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sipl.deepbluexpress_customer.base.activities.DashBoradActivity;
import sipl.deepbluexpress_customer.base.fragments.HomeFragment;
import sipl.deepbluexpress_customer.base.fragments.MyOrdersFragment;
import sipl.deepbluexpress_customer.base.fragments.TrackingFragment;
import sipl.deepbluexpress_customer.base.url.Urls;

/** My Orders from the drawer and from the Home tiles, its search filters, and a row opening tracking. */
public class MyOrdersTest extends AppTestSupport {
    /**
     * The day/month/year format shared by the booking payload and the date fields on screen.
     */
    static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    /** A booking saved through the backend's own booking call, as the booking screen sends it; gives its AWB. */
    static String book(String mobile, String consignor, String consignorPhone, String consignee, String consigneePhone,
                       LocalDate date, String useWallet) throws Exception {
        JSONObject form = new JSONObject().put("BookingDate", date.format(DMY))
                .put("ConsignorName", consignor).put("ConsignorPhone", consignorPhone).put("ConsignorCity", "Mumbai")
                .put("ConsignorCountry", "India:IN").put("ConsigneeName", consignee).put("ConsigneePhone", consigneePhone)
                .put("ConsigneeCity", "New York").put("ConsigneeCountry", "United States:US").put("Vendor", "DHL")
                .put("ServiceType", "Express").put("Pieces", "1").put("TotalChargeWeight", "2").put("UseWallet", useWallet);
        Map<String, String> params = new HashMap<>();
        params.put("token", Urls.Token);
        params.put("mobileNo", mobile);
        params.put("latitude", "28.6139391");
        params.put("longitude", "77.2090212");
        params.put("imeiNo", "");
        params.put("CallType", "OrderBooking");
        params.put("JSONString", new JSONObject().put("BookingForm", form).toString());
        return post(Urls.URLUploadBookingData, params).getJSONArray("Table").getJSONObject(0).getString("AwbNo");
    }

    /**
     * A booking dated today with default parties and without the wallet, which is enough for tests
     * that only need the booking to exist.
     */
    static String book(String mobile) throws Exception {
        return book(mobile, "Ravi Traders", "9811111111", "Acme Inc", "9822222222", LocalDate.now(), "No");
    }

    /** The AWB numbers in the results table, in order. */
    private static String awbs(MyOrdersFragment orders) {
        // Only ten-digit tokens starting with 71 count as AWB numbers, so dates, counts and phone
        // numbers in the table are skipped.
        Matcher m = Pattern.compile("\\b71\\d{8}\\b").matcher(texts(orders.getView().findViewById(R.id.linearLayout)));
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            // Separates the matches with single spaces and returns an empty string when there are
            // none, so tests compare against String.join or "".
            out.append(out.length() == 0 ? "" : " ").append(m.group());
        }
        return out.toString();
    }

    private static String loaded(MyOrdersFragment orders) {
        // A search shows a dialog while loading; the result is read only after the latest dialog
        // exists and has stopped showing.
        waitFor("the orders", () -> latestDialog() != null && !latestDialog().isShowing());
        return awbs(orders);
    }

    private static String search(MyOrdersFragment orders) {
        // btnadd is the search button, and it triggers a fresh load with the current filters.
        orders.getView().findViewById(R.id.btnadd).performClick();
        return loaded(orders);
    }

    private static void pick(MyOrdersFragment orders, int field, LocalDate date) {
        orders.getView().findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) latestDialog();
        // DatePicker months are zero-based, so the java.time month is reduced by one; June 2026
        // becomes month 5.
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the date-set callback that writes the chosen date into the field.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(MyOrdersFragment orders, int field, String text) {
        ((EditText) orders.getView().findViewById(field)).setText(text);
    }

    private static String text(Fragment screen, int id) {
        return ((TextView) screen.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void opensWithTheLastMonthsBookingsAndARowOpensItsTracking() throws Exception {
        String me = "9800000141";
        signedIn("Asha Rao", "asha@example.com", me);
        // Dated today, so it falls inside the default one-month window, while the two-month-old
        // booking falls outside it.
        String recent = book(me);
        book(me, "Ravi Traders", "9811111111", "Acme Inc", "9822222222", LocalDate.now().minusMonths(2), "No");
        DashBoradActivity dashboard = dashboard();
        MyOrdersFragment orders = open(dashboard, R.id.MyOrders, MyOrdersFragment.class);
        assertEquals(recent, loaded(orders));
        assertEquals(LocalDate.now().minusMonths(1).format(DMY), text(orders, R.id.txtOrderDatefrom));
        assertEquals(LocalDate.now().format(DMY), text(orders, R.id.txtOrderDateTo));
        assertEquals("Total Record(s) found: 1", text(orders, R.id.tv_TotalRecord));
        // Opened from the drawer, the screen hides the search panel until the search icon is
        // pressed.
        assertEquals(View.GONE, orders.getView().findViewById(R.id.linearSearchView).getVisibility());

        // The results table is the first child inside the first child of linearLayout; row 0 holds
        // the headers and row 1 the first booking.
        ViewGroup table = (ViewGroup) ((ViewGroup) ((ViewGroup) orders.getView().findViewById(R.id.linearLayout)).getChildAt(0)).getChildAt(0);
        assertTrue(texts(table).startsWith("Track\nAwbNo\nBookingDate\n"));
        // The first cell of a data row is an image, which is the Track column named in the header
        // row.
        assertTrue(((ViewGroup) table.getChildAt(1)).getChildAt(0) instanceof ImageView);
        // Clicking the row opens tracking in framelay with that booking's AWB, and the tracking
        // details load afterwards.
        table.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TrackingFragment tracking = (TrackingFragment) dashboard.getSupportFragmentManager().findFragmentById(R.id.framelay);
        assertEquals(recent, text(tracking, R.id.awbNo));
        waitFor("the tracking", () -> texts(tracking.getView().findViewById(R.id.linear_tracking)).contains("AwbNo\n" + recent));
    }

    @Test
    public void searchFiltersByDatesANameAndAStatusAndEachHomeTileByItsStatus() throws Exception {
        String me = "9800000142";
        signedIn("Asha Rao", "asha@example.com", me);
        String booked = book(me);
        String picked = book(me, "Sita Exports", "9833333333", "Bob Stores", "9844444444", LocalDate.now(), "No");
        // Six bookings are dated today; all but one are moved to other statuses below, and the old
        // one is dated two months back.
        String delivered = book(me), rto = book(me), pending = book(me), cancelled = book(me);
        String old = book(me, "Ravi Traders", "9811111111", "Acme Inc", "9822222222", LocalDate.now().minusMonths(2), "No");
        // Status changes are made on the fake backend directly, since the customer app has no way
        // to change them.
        backend.setBookingStatus(picked, "PickedUp", "Picked up");
        backend.setBookingStatus(delivered, "Delivered", "Delivered");
        backend.setBookingStatus(rto, "RTO", "Returned");
        backend.setBookingStatus(pending, "Pending", "Held");
        backend.setBookingStatus(cancelled, "Cancel", "Cancelled");
        // The order the screen lists today's bookings, which is the order they were created.
        String lastMonth = String.join(" ", booked, picked, delivered, rto, pending, cancelled);
        DashBoradActivity dashboard = dashboard();
        MyOrdersFragment orders = open(dashboard, R.id.MyOrders, MyOrdersFragment.class);
        assertEquals(lastMonth, loaded(orders));
        orders.getView().findViewById(R.id.imageSearch).performClick();
        assertEquals(View.VISIBLE, orders.getView().findViewById(R.id.linearSearchView).getVisibility());

        // Moving From three months back brings the old booking in, and it is listed after the
        // newer ones.
        pick(orders, R.id.txtOrderDatefrom, LocalDate.now().minusMonths(3));
        assertEquals(lastMonth + " " + old, search(orders));
        pick(orders, R.id.txtOrderDateTo, LocalDate.now().minusMonths(2));
        assertEquals(old, search(orders));
        // Restores today's To date so that only the name filter narrows the next searches.
        pick(orders, R.id.txtOrderDateTo, LocalDate.now());
        // The match is case-insensitive and partial: "sita" finds the consignor typed as Sita
        // Exports.
        type(orders, R.id.autoConName, "sita");
        assertEquals(picked, search(orders));
        type(orders, R.id.autoConName, "Nobody");
        assertEquals("", search(orders));
        // With no results, the error panel shows and the record count is hidden.
        assertEquals(View.VISIBLE, orders.getView().findViewById(R.id.linearError).getVisibility());
        assertEquals(View.GONE, orders.getView().findViewById(R.id.tv_TotalRecord).getVisibility());
        type(orders, R.id.autoConName, "");
        Spinner status = orders.getView().findViewById(R.id.spnStatus);
        // Status position 2 selects the booking marked RTO, so the spinner order must stay in step
        // with this index.
        status.setSelection(2);
        assertEquals(rto, search(orders));

        // Reset clears every filter field and the status spinner, and also empties the results
        // table without searching again.
        orders.getView().findViewById(R.id.btnreset).performClick();
        for (int id : new int[]{R.id.txtOrderDatefrom, R.id.txtOrderDateTo, R.id.autoConName, R.id.txtConMobile, R.id.autoCeName, R.id.txtCeMobile}) {
            assertEquals("", text(orders, id));
        }
        assertEquals(0, status.getSelectedItemPosition());
        assertEquals("", awbs(orders));
        assertEquals(View.GONE, orders.getView().findViewById(R.id.tv_TotalRecord).getVisibility());

        // Each tile index pairs with the expected AWBs at the same index in shown.
        int[] tiles = {R.id.linearBooking, R.id.linearPickedup, R.id.linearDelivered, R.id.linearRTO, R.id.linearPending, R.id.linearCancel};
        String[] shown = {lastMonth, picked, delivered, rto, pending, cancelled};
        for (int i = 0; i < tiles.length; i++) {
            HomeFragment home = open(dashboard, R.id.Home, HomeFragment.class);
            // Home loads its counts behind a dialog, and clicking a tile before that dialog closes
            // could act on a screen that is not ready.
            waitFor("the counts", () -> !latestDialog().isShowing());
            home.getView().findViewById(tiles[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            MyOrdersFragment filtered = (MyOrdersFragment) dashboard.getSupportFragmentManager().findFragmentById(R.id.framelay);
            assertEquals(shown[i], loaded(filtered));
            // The first tile lists all last-month bookings with the search panel hidden, while
            // status tiles open with the panel visible.
            assertEquals(i == 0 ? View.GONE : View.VISIBLE, filtered.getView().findViewById(R.id.linearSearchView).getVisibility());
        }
    }

    @Test
    public void searchWithoutDatesAsksForEachDate() throws Exception {
        signedIn("Asha Rao", "asha@example.com", "9800000143");
        MyOrdersFragment orders = open(dashboard(), R.id.MyOrders, MyOrdersFragment.class);
        loaded(orders);
        // Reset leaves both date fields empty, which is the state the date checks look for.
        orders.getView().findViewById(R.id.btnreset).performClick();
        orders.getView().findViewById(R.id.btnadd).performClick();
        // The missing From date is reported first, and its picker opens straight away; the message
        // text is matched exactly as the screen shows it.
        assertEquals("Please Selct Date From", ShadowToast.getTextOfLatestToast());
        assertTrue(latestDialog() instanceof DatePickerDialog && latestDialog().isShowing());
        latestDialog().dismiss();
        // With From set, the next submit moves on to the To date and opens its picker.
        pick(orders, R.id.txtOrderDatefrom, LocalDate.now().minusDays(7));
        orders.getView().findViewById(R.id.btnadd).performClick();
        assertEquals("Please Selct Date To", ShadowToast.getTextOfLatestToast());
        assertTrue(latestDialog() instanceof DatePickerDialog && latestDialog().isShowing());
    }
}
