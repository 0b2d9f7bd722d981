/*
 * Checks the rate enquiry screen: origin, destination and weight go to the backend, and the
 * returned rates fill a table, while missing input gives toasts and a route with no rate shows an
 * error panel. openScreen signs in, opens the fragment and waits until the origin is preselected
 * as India:IN. rates presses Search, waits for the table to get text and flattens it to one line.
 * pick, borrowed from the consignor test, chooses a country from the autocomplete list.
 */
package sipl.deepbluexpress_customer;

import static org.junit.Assert.assertEquals;
import static sipl.deepbluexpress_customer.ConsignorConsigneeFragmentTest.pick;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import sipl.deepbluexpress_customer.base.fragments.RateEnquiryFragment;

/** Rate enquiry, from the drawer item RateEnquiry. */
public class RateEnquiryFragmentTest extends AppTestSupport {
    private View screen;

    private void openScreen(String mobile) throws Exception {
        signedIn("Ravi Kumar", "ravi@example.com", mobile);
        screen = open(dashboard(), R.id.RateEnquiry, RateEnquiryFragment.class).getView();
        waitFor("India preselected", () -> text(R.id.autoCountryFrom).equals("India:IN"));
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(int id) {
        return (T) screen.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private String rates() {
        view(R.id.btnSearch).performClick();
        waitFor("the rate table", () -> texts(view(R.id.linearLayout)).length() > 0);
        // Line breaks between cells become spaces, so the table reads as one string.
        return texts(view(R.id.linearLayout)).replace('\n', ' ').trim();
    }

    @Test
    public void fromToAndWeightGiveTheRateTable() throws Exception {
        openScreen("9811000031");
        pick(view(R.id.autoCountryTo), "United S", "United States:US");
        ((TextView) view(R.id.txtWeight)).setText("2");
        // The expected figures agree with BaseRate plus weight times PerKgRate: 1200 + 2 × 650 =
        // 2500.
        assertEquals("From India To United States Weight 2.00 Kg BaseRate 1200.00 PerKgRate 650.00"
                + " FreightAmount 2500.00 PickUpCharge 100.00 Currency INR", rates());
        assertEquals(View.GONE, view(R.id.linearError).getVisibility());
    }

    @Test
    public void emptyFieldsWarnInOrderNoRateShowsTheErrorPanelAndResetClears() throws Exception {
        openScreen("9811000032");
        ((TextView) view(R.id.autoCountryFrom)).setText("");
        view(R.id.btnSearch).performClick();
        assertEquals("Please Enter Country From", ShadowToast.getTextOfLatestToast());
        ((TextView) view(R.id.autoCountryFrom)).setText("India:IN");
        view(R.id.btnSearch).performClick();
        assertEquals("Please Enter Country To", ShadowToast.getTextOfLatestToast());
        pick(view(R.id.autoCountryTo), "Aus", "Australia:AU");
        view(R.id.btnSearch).performClick();
        assertEquals("Please Enter Weight", ShadowToast.getTextOfLatestToast());

        ((TextView) view(R.id.txtWeight)).setText("1");
        view(R.id.btnSearch).performClick();
        // Australia at 1 kg has no rate, so the error panel shows and the table stays empty.
        waitFor("the error panel", () -> view(R.id.linearError).getVisibility() == View.VISIBLE);
        assertEquals("", texts(view(R.id.linearLayout)));

        view(R.id.btnreset).performClick();
        assertEquals("", text(R.id.autoCountryTo) + text(R.id.txtWeight));
        // Reset clears the destination and the weight but keeps India as the origin.
        assertEquals("India:IN", text(R.id.autoCountryFrom));
        ((AutoCompleteTextView) view(R.id.autoCountryTo)).setText("United Kingdom:GB");
        ((TextView) view(R.id.txtWeight)).setText("0.5");
        // The same rule holds at half a kilo: 1100 + 0.5 × 600 = 1400.
        assertEquals("From India To United Kingdom Weight 0.50 Kg BaseRate 1100.00 PerKgRate 600.00"
                + " FreightAmount 1400.00 PickUpCharge 100.00 Currency INR", rates());
    }
}
