/*
 * Robolectric tests for the dashboard's tracking and cancel-pickup screens. A signed-in user books
 * an AWB through MyOrdersTest.book, the backend's status for it may be moved on, and the fragment
 * is opened from the dashboard's menu entry. Results arrive only after the screen's request, so
 * helpers wait for the expected text or Status alert before reading. The expected strings assume
 * each label and value comes out of texts on its own line ending in a newline, with the summary
 * followed by the event table.
 */
package sipl.deepbluexpress_customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import sipl.deepbluexpress_customer.base.activities.DashBoradActivity;
import sipl.deepbluexpress_customer.base.fragments.CancelPickup;
import sipl.deepbluexpress_customer.base.fragments.HomeFragment;
import sipl.deepbluexpress_customer.base.fragments.TrackingFragment;

/** Track an AWB (typed, or from Home) and cancel a pickup. */
public class TrackingTest extends AppTestSupport {

    /**
     * The generic findViewById result is cast to EditText on assignment, so the id must name an
     * EditText in the fragment's view.
     */
    private static EditText field(android.support.v4.app.Fragment screen, int id) {
        return screen.getView().findViewById(id);
    }

    /** Types the AWB on the tracking screen and gives the summary and events once they show. */
    private static String track(TrackingFragment tracking, String awb) {
        field(tracking, R.id.awbNo).setText(awb);
        tracking.getView().findViewById(R.id.awbSEarch).performClick();
        // Waits for the AwbNo line with this number, since the summary is filled only after the
        // reply; the returned text puts the summary before the events, so a test's endsWith checks
        // the last event row.
        waitFor("the tracking of " + awb, () -> texts(tracking.getView().findViewById(R.id.linear_tracking)).contains("AwbNo\n" + awb));
        return texts(tracking.getView().findViewById(R.id.linear_tracking)) + texts(tracking.getView().findViewById(R.id.linear_details));
    }

    /**
     * Returns the alert's message after accepting it, so the caller can then check what was left
     * in the AWB field.
     */
    private static String cancel(CancelPickup screen, String awb) {
        field(screen, R.id.txtawbNo).setText(awb);
        screen.getView().findViewById(R.id.btnCancelPickup).performClick();
        String msg = waitForAlert("Status");
        clickAlert(AlertDialog.BUTTON_POSITIVE);
        return msg;
    }

    @Test
    public void anAwbTypedOrFromHomeShowsItsSummaryAndEvents() throws Exception {
        signedIn("Asha Rao", "asha@example.com", "9800000091");
        String awb = MyOrdersTest.book("9800000091");
        // Moving the booking on adds a PickedUp event after the booking's own Booked event, which
        // the pattern below expects in that order and last.
        backend.setBookingStatus(awb, "PickedUp", "Picked up at Mumbai");
        DashBoradActivity dashboard = dashboard();
        String shown = track(open(dashboard, R.id.Tracking, TrackingFragment.class), awb);
        assertTrue(shown, shown.contains("Consignor\nRavi Traders\n"));
        assertTrue(shown, shown.contains("ToCountry\nUnited States\n"));
        assertTrue(shown, shown.contains("Status\nPickedUp\n"));
        assertTrue(shown, shown.contains("Date\nStatus\nRemarks\n"));
        // (?s) lets .* run across newlines, so this only requires the Booked row somewhere before
        // the PickedUp row that ends the text.
        assertTrue(shown, shown.matches("(?s).*\nBooked\nShipment booked\n.*\nPickedUp\nPicked up at Mumbai\n"));

        HomeFragment home = open(dashboard, R.id.Home, HomeFragment.class);
        home.getView().findViewById(R.id.btnawbSEarch).performClick();
        // Home refuses an empty field with its own toast before opening anything.
        assertEquals("Please Enter AwbNo. to Track", ShadowToast.getTextOfLatestToast());
        // The spaces around the number must be trimmed, since the tracking field is expected to
        // hold the bare AWB.
        field(home, R.id.txtAwbNo).setText(" " + awb + " ");
        home.getView().findViewById(R.id.btnawbSEarch).performClick();
        // The switch to the tracking fragment is committed on the main looper, so idling lets
        // findFragmentById return it.
        shadowOf(Looper.getMainLooper()).idle();
        TrackingFragment tracking = (TrackingFragment) dashboard.getSupportFragmentManager().findFragmentById(R.id.framelay);
        assertEquals(awb, field(tracking, R.id.awbNo).getText().toString());
        waitFor("the tracking from Home", () -> texts(tracking.getView()).contains("Status\nPickedUp\n"));
    }

    @Test
    public void anEmptyFieldGivesItsToastAndAnUnknownAwbAsksForAValidOne() throws Exception {
        signedIn("Asha Rao", "asha@example.com", "9800000092");
        TrackingFragment tracking = open(dashboard(), R.id.Tracking, TrackingFragment.class);
        tracking.getView().findViewById(R.id.awbSEarch).performClick();
        assertEquals("Please Enter The AwbNo", ShadowToast.getTextOfLatestToast());
        field(tracking, R.id.awbNo).setText("7199999999");
        tracking.getView().findViewById(R.id.awbSEarch).performClick();
        // The alert text is compared exactly, spelling included, and the record layout stays
        // visible while the tracking summary stays hidden.
        assertEquals("Please Enter Vaild AwbNo.", waitForAlert("Status"));
        assertEquals(View.VISIBLE, tracking.getView().findViewById(R.id.linear_record).getVisibility());
        assertEquals(View.GONE, tracking.getView().findViewById(R.id.linear_tracking).getVisibility());
    }

    @Test
    public void aBookedAwbIsCancelledAndItsTrackingShowsIt() throws Exception {
        signedIn("Asha Rao", "asha@example.com", "9800000101");
        String awb = MyOrdersTest.book("9800000101");
        DashBoradActivity dashboard = dashboard();
        CancelPickup screen = open(dashboard, R.id.cancelPickup, CancelPickup.class);
        assertEquals("The pickup for AWB No. " + awb + " is cancelled.", cancel(screen, awb));
        // A successful cancel clears the AWB field, while a refused one keeps it.
        assertEquals("", field(screen, R.id.txtawbNo).getText().toString());
        String shown = track(open(dashboard, R.id.Tracking, TrackingFragment.class), awb);
        assertTrue(shown, shown.contains("Status\nCancelled\n"));
        // The cancellation shows both as the current status and as the newest event, which ends
        // the text.
        assertTrue(shown, shown.endsWith("\nCancelled\nPickup cancelled by the customer\n"));
    }

    @Test
    public void cancelRefusesAnEmptyFieldAndShowsTheBackendsReasonOtherwise() throws Exception {
        signedIn("Asha Rao", "asha@example.com", "9800000102");
        String picked = MyOrdersTest.book("9800000102");
        backend.setBookingStatus(picked, "PickedUp", "Picked up");
        CancelPickup screen = open(dashboard(), R.id.cancelPickup, CancelPickup.class);
        // Blanks alone count as empty, so the number is trimmed before the check.
        field(screen, R.id.txtawbNo).setText("   ");
        screen.getView().findViewById(R.id.btnCancelPickup).performClick();
        assertEquals("Please Enter AwbNo.", ShadowToast.getTextOfLatestToast());
        // A picked-up booking is refused with the backend's reason in the alert.
        assertEquals("AWB No. " + picked + " cannot be cancelled: it is already PickedUp.", cancel(screen, picked));
        assertEquals(picked, field(screen, R.id.txtawbNo).getText().toString());
    }
}
