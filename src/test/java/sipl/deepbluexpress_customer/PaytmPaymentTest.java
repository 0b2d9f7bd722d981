/*
 * Drives the Make Payment form inside the dashboard and the Paytm payment screen it starts,
 * checking validation, the extras handed over and each way a payment can end. Every test signs in
 * and opens the form from the drawer in openMakePayment, then fills the eight FIELDS through
 * payNow, whose values must follow FIELDS' order. The started intent is read from the dashboard's
 * shadow and follow brings the payment screen up. The paid case holds the shared backend while the
 * screen starts and marks the order paid from the test thread; the other cases wait for the panel
 * or alert the screen ends on.
 */
package sipl.deepbluexpress_customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import sipl.deepbluexpress_customer.base.activities.DashBoradActivity;
import sipl.deepbluexpress_customer.base.activities.PaytmPaymentActivity;
import sipl.deepbluexpress_customer.base.fragments.MakePaymentFragment;

/** Make Payment, then the Paytm payment, from the dashboard's drawer. */
public class PaytmPaymentTest extends AppTestSupport {
    /**
     * Form inputs in the order the screen checks them for emptiness; payNow and the empty-field
     * test both index into this array, so its order must match their value and toast arrays.
     */
    private static final int[] FIELDS = {R.id.txtAwbNo, R.id.txtAwbAmount, R.id.txtName, R.id.txtState,
            R.id.txtCity, R.id.txtZip, R.id.txtEmailID, R.id.txtMobileNo};
    private DashBoradActivity dashboard;
    /**
     * Root view of the Make Payment fragment, set fresh by openMakePayment before each test.
     */
    private View form;

    @Before
    public void openMakePayment() throws Exception {
        signedIn("Asha Rao", "asha@example.com", "9800000001");
        dashboard = dashboard();
        form = open(dashboard, R.id.MakePayment, MakePaymentFragment.class).getView();
    }

    @Test
    public void filledFormOpensThePaymentScreenWithItsAmount() {
        payNow("7100000001", "150", "Ravi Kumar", "Delhi", "New Delhi", "110001", "ravi@example.com", "9811111111");
        Intent intent = shadowOf(dashboard).peekNextStartedActivity();
        // The typed "150" must arrive as exactly 150.0, since the delta is zero; the default 0
        // makes a missing extra fail rather than pass.
        assertEquals(150.0, intent.getDoubleExtra("Amount", 0), 0);
        assertEquals("7100000001", intent.getStringExtra("AwbNo"));
        assertEquals("Payment", intent.getStringExtra("ForName"));
        assertEquals("9811111111", intent.getStringExtra("MobileNumber"));
        follow(dashboard, PaytmPaymentActivity.class);
    }

    @Test
    public void eachEmptyFieldGivesItsToastInOrderAndResetClears() {
        // Entry i is the toast expected while FIELDS[i] is the first empty input; each round fills
        // that field with "1" so the next click stops at the following check.
        String[] toasts = {"Please Enter Awb No.", "Please Enter AwbNo Amount", "Please Enter Name", "Please Enter State",
                "Please Enter City", "Please Enter ZipCode", "Please Enter EmailID", "Please Enter MobileNo"};
        for (int i = 0; i < FIELDS.length; i++) {
            form.findViewById(R.id.btnPayNow).performClick();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            ((EditText) form.findViewById(FIELDS[i])).setText("1");
        }
        ((EditText) form.findViewById(R.id.txtShipping)).setText("12 Park Street");
        // The shipping box is filled even though Pay Now never checks it, so the test shows that
        // reset clears it too.
        form.findViewById(R.id.btnReset).performClick();
        for (int id : new int[]{R.id.txtAwbNo, R.id.txtAwbAmount, R.id.txtName, R.id.txtState, R.id.txtCity,
                R.id.txtZip, R.id.txtShipping, R.id.txtEmailID, R.id.txtMobileNo}) {
            assertEquals("", ((EditText) form.findViewById(id)).getText().toString());
        }
        // The last click in the loop came before the mobile number was filled, so Pay Now never
        // passed validation and nothing was started.
        assertEquals(null, shadowOf(dashboard).peekNextStartedActivity());
    }

    @Test
    public void paidOrderShowsTheSuccessPanelAndGoesBackToTheDashboard() throws Exception {
        payNow("7100000002", "150", "Ravi Kumar", "Delhi", "New Delhi", "110001", "ravi@example.com", "9811111111");
        PaytmPaymentActivity pay;
        // While the test holds the backend it answers nothing, so the screen cannot reach the gateway yet.
        synchronized (backend) {
            // The lock covers only starting the screen; once it is released the backend can answer
            // the screen's request.
            pay = follow(dashboard, PaytmPaymentActivity.class);
        }
        // The customer pays at the gateway as soon as the order is recorded; the looper is not run meanwhile.
        for (int tries = 0; ; tries++) {
            try {
                // The loop treats an IllegalArgumentException from markPaid as the order not being
                // recorded yet, and tries again.
                backend.markPaid("7100000002");
                break;
            } catch (IllegalArgumentException notYetRecorded) {
                // Gives up after about 1500 × 10 ms, or 15 seconds.
                assertTrue(tries < 1500);
                Thread.sleep(10);
            }
        }
        View panel = pay.findViewById(R.id.layout_order_placed);
        // The panel becomes visible once the screen has the payment's status; its text then tells
        // success from failure.
        waitFor("the payment's status", () -> panel.getVisibility() == View.VISIBLE);
        assertEquals("Thank you!\nYour payment was received and the order is placed.\nCheck Orders\n",
                texts(pay.getWindow().getDecorView()));
        pay.findViewById(R.id.btn_check_orders).performClick();
        // Check Orders must start the dashboard and finish the payment screen.
        assertEquals(DashBoradActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
        assertTrue(pay.isFinishing());
    }

    @Test
    public void unpaidOrderShowsTheFailurePanel() {
        // Nothing marks this order paid, so the status the screen receives is a failure.
        payNow("7100000003", "99.5", "Ravi Kumar", "Delhi", "New Delhi", "110001", "ravi@example.com", "9811111111");
        PaytmPaymentActivity pay = follow(dashboard, PaytmPaymentActivity.class);
        View panel = pay.findViewById(R.id.layout_order_placed);
        waitFor("the payment's status", () -> panel.getVisibility() == View.VISIBLE);
        assertEquals("Payment failed\nThe payment did not go through. Please try again.\nCheck Orders\n",
                texts(pay.getWindow().getDecorView()));
    }

    @Test
    public void refusedOrderShowsTheBackendsMessage() {
        // The amount "." is sent as typed; the backend refuses it, and the screen shows the
        // refusal message in a "Status" alert instead of a panel.
        payNow("7100000004", ".", "Ravi Kumar", "Delhi", "New Delhi", "110001", "ravi@example.com", "9811111111");
        PaytmPaymentActivity pay = follow(dashboard, PaytmPaymentActivity.class);
        assertEquals("The amount to pay must be more than 0.", waitForAlert("Status"));
        // After a refusal, both the loader and the result panel must be hidden.
        assertEquals(View.GONE, pay.findViewById(R.id.loader).getVisibility());
        assertEquals(View.GONE, pay.findViewById(R.id.layout_order_placed).getVisibility());
    }

    /**
     * Copies the values into FIELDS in order, so at least eight values are needed, then presses
     * Pay Now.
     */
    private void payNow(String... values) {
        for (int i = 0; i < FIELDS.length; i++) {
            ((EditText) form.findViewById(FIELDS[i])).setText(values[i]);
        }
        form.findViewById(R.id.btnPayNow).performClick();
    }
}
