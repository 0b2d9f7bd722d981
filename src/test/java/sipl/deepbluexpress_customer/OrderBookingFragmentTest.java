/*
 * Exercises the booking form opened from the drawer. Sender and receiver records are saved on the
 * backend first, and wallet money is credited, so the form's pickers and balance have data.
 * Helpers type into fields, tick boxes, pick spinner items and read texts through the current
 * screen view, each waiting so that listeners and backend calls can settle. Together the tests
 * cover the quote and wallet split, hand-off to the payment activity, chargeable weight derived
 * from the actual and volumetric rows, and the order in which submit reports missing fields for an
 * account customer.
 */
package sipl.deepbluexpress_customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sipl.deepbluexpress_customer.ConsignorConsigneeFragmentTest.pick;
import static sipl.deepbluexpress_customer.SignInTest.enter;
import static sipl.deepbluexpress_customer.SignInTest.logIn;
import static sipl.deepbluexpress_customer.SignInTest.loginScreen;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sipl.deepbluexpress_customer.base.activities.DashBoradActivity;
import sipl.deepbluexpress_customer.base.activities.PaytmPaymentActivity;
import sipl.deepbluexpress_customer.base.fragments.OrderBookingFragment;
import sipl.deepbluexpress_customer.base.url.Urls;
import sipl.deepbluexpress_customer.base.utils.ShrePref;

/** Order booking, from the drawer item orderBooking. */
public class OrderBookingFragmentTest extends AppTestSupport {
    /**
     * Kept across openBooking calls so the same activity is reused when a test reopens the form.
     */
    private DashBoradActivity dashboard;
    /**
     * The booking fragment's root view, replaced by each openBooking; every field helper reads
     * from it.
     */
    private View screen;

    /**
     * Saves an address book entry through the backend endpoint, so it appears in the form's sender
     * or receiver pickers under the given name.
     */
    private static void saved(String mobile, String type, String name, String country, String state, String city,
                              String zip) throws Exception {
        Map<String, String> p = new HashMap<>();
        p.put("mobileNo", mobile);
        p.put("type", type);
        p.put("name", name);
        p.put("contactPerson", "Meena");
        p.put("address1", "12 Hill Road");
        p.put("country", country);
        p.put("state", state);
        p.put("city", city);
        p.put("zipCode", zip);
        p.put("phoneNo", "9822000001");
        post(Urls.URLUploadConsignorConsignee, p);
    }

    /** A signed-in user with a sender in Mumbai, a receiver in the given country and money in the wallet. */
    private void customer(String mobile, String receiverCountry, String receiverState, String receiverCity,
                          double wallet) throws Exception {
        // The sender is always in Mumbai, so only the receiver's country decides whether the quote
        // is domestic or international.
        signedIn("Ravi Kumar", "ravi@example.com", mobile);
        saved(mobile, "Sender", "Acme Exports", "India:IN", "Maharashtra:MH", "Mumbai", "400001");
        saved(mobile, "Receiver", "Globex Inc", receiverCountry, receiverState, receiverCity, "10001");
        backend.creditWallet(mobile, wallet, "Top up");
    }

    private void openBooking() {
        if (dashboard == null) {
            dashboard = dashboard();
        }
        screen = open(dashboard, R.id.orderBooking, OrderBookingFragment.class).getView();
        // Opening the form is complete only when the country list adapter exists and the wallet
        // balance has been written.
        waitFor("the lists and the wallet", () -> ((AutoCompleteTextView) view(R.id.autoCeCountry)).getAdapter() != null
                && text(R.id.tx_walletBalance).length() > 0);
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(int id) {
        // The unchecked cast lets callers assign straight to the view type they expect; a wrong id
        // or type fails at the assignment.
        return (T) screen.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void type(int id, String text) {
        ((TextView) view(id)).setText(text);
        // The condition already holds, so this call only gives the field's text listeners
        // waitFor's settling step before the next assertion.
        waitFor("the field's effects", () -> true);
    }

    private void check(int id, boolean checked) {
        ((CompoundButton) view(id)).setChecked(checked);
        waitFor("the check's effects", () -> true);
    }

    private void choose(int spinnerId, String item) {
        Spinner spinner = view(spinnerId);
        // Spinner items arrive from the backend, so the test waits until the wanted item is
        // present before selecting it.
        waitFor(item + " offered", () -> position(spinner, item) >= 0);
        spinner.setSelection(position(spinner, item));
        waitFor("the choice", () -> true);
    }

    private static int position(Spinner spinner, String item) {
        // Returns -1 when there is no adapter yet or the item is missing; a match needs an item
        // equal to the given string.
        for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
            if (item.equals(spinner.getAdapter().getItem(i))) {
                return i;
            }
        }
        return -1;
    }

    private void senderAndReceiver() {
        // Each pick types a prefix and chooses the suggestion, which fills the party's address
        // fields from the saved record.
        pick(view(R.id.txtConsignor), "Acm", "Acme Exports");
        pick(view(R.id.txtConsigneeName), "Glo", "Globex Inc");
        type(R.id.txtPieces, "1");
        type(R.id.txtTotalValue, "5000");
        type(R.id.txtDescription, "Books");
    }

    /** The actual weight, then the keyboard's Next, which asks for the quote. */
    private void quoteFor(String actualWeight, String shown) {
        type(R.id.txtActualWeight, actualWeight);
        ((EditText) view(R.id.txtActualWeight)).onEditorAction(EditorInfo.IME_ACTION_NEXT);
        waitFor("the quote " + shown, () -> text(R.id.tv_Amount).equals(shown));
    }

    private void dimensions(String length, String breadth, String height) {
        type(R.id.txtlength, length);
        type(R.id.txtbreadth, breadth);
        type(R.id.txtheight, height);
    }

    private String rows() {
        RecyclerView list = view(R.id.recycleDetail);
        // Rows are read only when every adapter item has a bound child view, since texts only sees
        // children that exist.
        waitFor("the rows", () -> list.getChildCount() == list.getAdapter().getItemCount());
        // Drops each row's button labels and flattens the rest, so a row reads as length, breadth,
        // height and volumetric weight.
        return texts(list).replace("Edit\nDelete\n", "").replace('\n', ' ').trim();
    }

    private String submitted() {
        view(R.id.btnsubmit).performClick();
        // The booking result arrives as a Status alert, which is dismissed so the form can be used
        // again.
        String msg = waitForAlert("Status");
        clickAlert(DialogInterface.BUTTON_POSITIVE);
        return msg;
    }

    private static String awbIn(String msg) {
        Matcher m = Pattern.compile("AWB No\\.: (\\d+)").matcher(msg);
        // Fails with the whole message when no AWB number follows "AWB No.: ", so a failure shows
        // what the server replied.
        assertTrue(msg, m.find());
        return m.group(1);
    }

    @Test
    public void cashBookingQuotesUsesTheWalletAndHandsTheRestToPaytm() throws Exception {
        customer("9811000021", "United States:US", "New York:NY", "Buffalo", 3000);
        openBooking();
        // The balance is shown as a double, so the 3000 credited earlier reads 3000.0.
        assertEquals("Available Balance :3000.0", text(R.id.tx_walletBalance));
        assertEquals("INR", ((Spinner) view(R.id.spnCurrency)).getSelectedItem());

        senderAndReceiver();
        // Picking the saved sender filled its country and zip, and picking the receiver filled its
        // address.
        assertEquals("India:IN", text(R.id.autoConCountry));
        assertEquals("400001", text(R.id.txtConZip));
        assertEquals("United States:US", text(R.id.autoCeCountry));
        assertEquals("12 Hill Road", text(R.id.txtCeAddress1));

        type(R.id.txtActualWeight, "2");
        check(R.id.chvolhide, true);
        dimensions("50", "40", "30");
        // The volumetric weight asserted here equals length × breadth × height / 5000: 50 × 40 ×
        // 30 = 60000, and 60000 / 5000 = 12.0.
        assertEquals("12.0", text(R.id.txtvolweight));
        // Before the row is added, the quote still uses the 2 kg actual weight.
        waitFor("the quote for 2 kg", () -> text(R.id.tv_Amount).equals("Amount: 2600.0"));
        view(R.id.btnadd).performClick();
        assertEquals("50.0 40.0 30.0 12.0", rows());
        // The chargeable weight takes the larger weight, so 12.0 from the row beats the 2 kg
        // actual weight and the next quote rises.
        assertEquals("12.0", text(R.id.txtTotalChargeWeight));
        quoteFor("2", "Amount: 9100.0");

        // Choosing drop-off shows the drop point's address and hides the wallet row; switching
        // back to pickup quotes again.
        check(R.id.radioDrop, true);
        waitFor("the drop address", () -> text(R.id.tv_DropAddress)
                .equals("Drop Address: Drop point Fort, 12 Marine Drive, Mumbai 400001"));
        assertEquals(View.GONE, view(R.id.rlwallet).getVisibility());
        check(R.id.radioRequiredPickup, true);
        waitFor("the quote again", () -> text(R.id.tv_Amount).equals("Amount: 9100.0"));

        check(R.id.chkwallet, true);
        // With the wallet ticked, the 3000 balance comes off the 9100 quote, leaving 6100 to pay.
        assertEquals("Amount :6100.0", text(R.id.tv_Amount));
        String msg = submitted();
        assertTrue(msg, msg.endsWith("(3000.00 paid from the wallet)"));
        // The rest is paid through the payment activity, which receives the new AWB, the 6100
        // balance due and the Booking purpose.
        Intent paytm = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(PaytmPaymentActivity.class.getName(), paytm.getComponent().getClassName());
        assertEquals(awbIn(msg), paytm.getStringExtra("AwbNo"));
        assertEquals(6100.0, paytm.getDoubleExtra("Amount", 0), 0.001);
        assertEquals("Booking", paytm.getStringExtra("ForName"));
    }

    @Test
    public void theWalletTakesWhatTheScreenShowsAndAPaidBookingNeedsNoPaytm() throws Exception {
        customer("9811000022", "India:IN", "Delhi:DL", "New Delhi", 20000);
        openBooking();
        senderAndReceiver();
        quoteFor("2", "Amount: 170.0");
        check(R.id.chkwallet, true);
        // A 20000 wallet covers the whole 170 quote, so nothing is left to pay; unticking restores
        // the full amount.
        assertEquals("Amount :0.0", text(R.id.tv_Amount));
        check(R.id.chkwallet, false);
        assertEquals("Amount :170.0", text(R.id.tv_Amount));
        check(R.id.chkwallet, true);

        String msg = submitted();
        assertTrue(msg, msg.endsWith("(170.00 paid from the wallet)"));
        // No activity is started because the wallet paid everything.
        assertNull(shadowOf(dashboard).getNextStartedActivity());
        // A successful booking clears the form, which shows up as the empty consignor field.
        assertEquals("", text(R.id.txtConsignor));
        openBooking();
        // Reopening reads the balance again: 20000 − 170 = 19830.
        assertEquals("Available Balance :19830.0", text(R.id.tx_walletBalance));
    }

    @Test
    public void aNewQuoteLeavesTheCheckedWalletTakingItsPartOffIt() throws Exception {
        customer("9811000024", "India:IN", "Delhi:DL", "New Delhi", 100);
        openBooking();
        senderAndReceiver();
        quoteFor("2", "Amount: 170.0");
        check(R.id.chkwallet, true);
        // The wallet holds only 100, so 170 − 100 = 70 remains to pay.
        assertEquals("Amount :70.0", text(R.id.tv_Amount));
        // A new quote with the wallet still ticked is shown already reduced: 210 − 100 = 110.
        quoteFor("3", "Amount :110.0");
        check(R.id.chkwallet, false);
        assertEquals("Amount :210.0", text(R.id.tv_Amount));
    }

    @Test
    public void chargeableWeightIsTheLargerOfActualAndVolumetricAsRowsComeAndGo() throws Exception {
        customer("9811000023", "India:IN", "Delhi:DL", "New Delhi", 0);
        openBooking();
        senderAndReceiver();
        type(R.id.txtPieces, "2");
        type(R.id.txtActualWeight, "5");
        // With no dimension rows, the chargeable weight is just the actual weight as typed.
        assertEquals("5", text(R.id.txtTotalChargeWeight));
        check(R.id.chvolhide, true);
        dimensions("50", "40", "30");
        view(R.id.btnadd).performClick();
        assertEquals("50.0 40.0 30.0 12.0", rows());
        assertEquals("12.0", text(R.id.txtTotalChargeWeight));
        view(R.id.btnreset).performClick();
        // Reset clears the dimension inputs and the volumetric field, but not the rows already
        // added.
        assertEquals("", text(R.id.txtvolweight));
        dimensions("10", "10", "10");
        view(R.id.btnadd).performClick();
        // The second row weighs 10 × 10 × 10 / 5000 = 0.2, so the total volumetric weight is 12.2,
        // which beats the 5 kg actual weight.
        assertEquals("50.0 40.0 30.0 12.0 10.0 10.0 10.0 0.2", rows());
        assertEquals("12.2", text(R.id.txtTotalChargeWeight));
        view(R.id.btnadd).performClick();
        // Pieces is 2 and two rows exist, so a third add is refused.
        assertEquals("You cannot add more than 2 pieces.!", ShadowToast.getTextOfLatestToast());

        ((RecyclerView) view(R.id.recycleDetail)).getChildAt(0).findViewById(R.id.img_edit).performClick();
        assertEquals("50.0", text(R.id.txtlength));
        type(R.id.txtheight, "15");
        view(R.id.btnadd).performClick();
        // The edited row is appended at the end: 50 × 40 × 15 / 5000 = 6.0, and 0.2 + 6.0 = 6.2.
        assertEquals("10.0 10.0 10.0 0.2 50.0 40.0 15.0 6.0", rows());
        assertEquals("6.2", text(R.id.txtTotalChargeWeight));

        ((RecyclerView) view(R.id.recycleDetail)).getChildAt(1).findViewById(R.id.img_delete).performClick();
        assertEquals("Do You Want to Delete?", waitForAlert("Delete"));
        clickAlert(DialogInterface.BUTTON_POSITIVE);
        assertEquals("10.0 10.0 10.0 0.2", rows());
        // After deleting the 6.0 row only 0.2 remains, so the 5 kg actual weight takes over again.
        assertEquals("5", text(R.id.txtTotalChargeWeight));
        type(R.id.txtActualWeight, "20");
        // A larger actual weight wins, and it is shown exactly as typed.
        assertEquals("20", text(R.id.txtTotalChargeWeight));

        type(R.id.txtActualWeight, "0.1");
        // With 0.1 kg actual, the 0.2 volumetric total is the larger weight.
        assertEquals("0.2", text(R.id.txtTotalChargeWeight));
        ((RecyclerView) view(R.id.recycleDetail)).getChildAt(0).findViewById(R.id.img_delete).performClick();
        clickAlert(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, ((RecyclerView) view(R.id.recycleDetail)).getAdapter().getItemCount());
        // With no rows left, the volumetric total is shown with three decimals as 0.000 and the
        // actual weight stands alone.
        assertEquals("0.000", text(R.id.txtTotalVolWeight));
        assertEquals("0.1", text(R.id.txtTotalChargeWeight));

        dimensions("50", "40", "30");
        view(R.id.btnadd).performClick();
        view(R.id.btnreset).performClick();
        dimensions("30", "40", "50");
        view(R.id.btnadd).performClick();
        // Rows with the same dimensions in a different order weigh the same, 12.0 each.
        assertEquals("50.0 40.0 30.0 12.0 30.0 40.0 50.0 12.0", rows());
        ((RecyclerView) view(R.id.recycleDetail)).getChildAt(1).findViewById(R.id.img_edit).performClick();
        type(R.id.txtheight, "15");
        view(R.id.btnadd).performClick();
        assertEquals("50.0 40.0 30.0 12.0 30.0 40.0 15.0 3.6", rows());
    }

    /**
     * Submits the incomplete form, checks that the toast names the first missing field, then fills
     * that field so the next submit moves on.
     */
    private void warns(String toast, Runnable fix) {
        view(R.id.btnsubmit).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        fix.run();
    }

    @Test
    public void anAccountCustomerPicksVendorServiceAndPackagingAndEachMissingFieldWarnsInOrder() throws Exception {
        registered("Ravi Kumar", "ravi@example.com", "9900000001");
        // Logs in through the login screen with the OTP sent by text message, which marks this
        // user as a CREDIT account customer.
        dashboard = enter(logIn(loginScreen(), "9900000001"), otpIn(backend.lastSms("9900000001")));
        assertEquals("CREDIT", ShrePref.getCustomerType(dashboard));
        openBooking();
        // Account customers get the forwarding section, whose vendor and invoice fields are
        // checked on submit.
        assertEquals(View.VISIBLE, view(R.id.lnlforwarding).getVisibility());
        // Blanking the prefilled date and weight and selecting the placeholder items makes every
        // check fire in turn.
        type(R.id.txtBookingDate, "");
        type(R.id.txtActualWeight, "");
        choose(R.id.spnCurrency, "Select Currrency");
        choose(R.id.spnBillTo, "Please Select Bill Type");

        warns("Please Select Booking Date", () -> type(R.id.txtBookingDate, "05/06/2026"));
        warns("Please Enter Consignor", () -> type(R.id.txtConsignor, "Acme Exports"));
        warns("Please Enter Consignor Address 1", () -> type(R.id.txtConAddress1, "12 Hill Road"));
        // A single warning covers the whole location, so country, state and city are filled
        // together.
        warns("Please Enter Consignor Country", () -> {
            pick(view(R.id.autoConCountry), "Ind", "India:IN");
            pick(view(R.id.autoConState), "Kar", "Karnataka:KA");
            pick(view(R.id.autoConCity), "Mys", "Mysuru");
        });
        warns("Please Enter Consignee Name", () -> type(R.id.txtConsigneeName, "Globex Inc"));
        warns("Please Enter Consignee Address 1", () -> type(R.id.txtCeAddress1, "1 Queen Street"));
        warns("Please Enter Consignee Zip", () -> type(R.id.txtCeZip, "G1 1AA"));
        warns("Please Enter Consignee Country", () -> {
            pick(view(R.id.autoCeCountry), "United K", "United Kingdom:GB");
            pick(view(R.id.autoCeState), "Sco", "Scotland:SCT");
            pick(view(R.id.autoCeCity), "Gla", "Glasgow");
        });
        warns("Please Enter Consignee Phone", () -> type(R.id.txtCePhone, "441415550100"));
        warns("Please Select Vendor", () -> {
            choose(R.id.spnVendor, "FedEx:FEDEX");
            choose(R.id.spnServiceType, "International Priority");
            choose(R.id.spnPackingType, "FedEx Pak");
        });
        // The chosen vendor shows its own section and keeps the other vendor's checkbox section
        // hidden.
        assertEquals(View.VISIBLE, view(R.id.linearFedex).getVisibility());
        assertEquals(View.GONE, view(R.id.linearCheckDHL).getVisibility());
        warns("Please Select Bill Shipment To", () -> choose(R.id.spnBillTo, "Sender"));
        warns("Please Select CSB Selection", () -> choose(R.id.spnCSBSelection, "CSB_4"));
        warns("Please Select Term of Invoice", () -> choose(R.id.spnTerm, "FOB"));
        warns("Please Select E-Com of Shipment", () -> choose(R.id.spnShipment, "Non-ECom"));
        warns("Please Select MEIS", () -> choose(R.id.spnMEIS, "Non-MEIS"));
        warns("Please Enter Total GST Paid", () -> type(R.id.txtTotalGst, "0"));
        warns("Please Select Againt Bond or UT", () -> choose(R.id.spnAgaintBond, "None"));
        warns("Please Select Invoice Type", () -> choose(R.id.spnInvoiceType, "Non-GST"));
        warns("Please Select Invoice Date", () -> type(R.id.txtInvoiceDate, "05/06/2026"));
        warns("Please Enter Pieces", () -> type(R.id.txtPieces, "1"));
        warns("Please Enter Total Value", () -> type(R.id.txtTotalValue, "300"));
        warns("Please Select Currency", () -> choose(R.id.spnCurrency, "GBP"));
        warns("Please Enter Actual Weight", () -> type(R.id.txtActualWeight, "1.5"));
        warns("Please Enter Description", () -> type(R.id.txtDescription, "Tea"));
        // Once every field passes, the booking saves and the message carries its AWB; account
        // customers are never sent to payment.
        assertTrue(submitted().startsWith("Booking saved. AWB No.: "));
        assertNull(shadowOf(dashboard).getNextStartedActivity());
    }
}
