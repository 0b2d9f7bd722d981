/*
 * Checks the offers screen: the offer cards loaded from the backend, and the details dialog one
 * card opens. The RecyclerView is measured and laid out by hand so its children exist, then each
 * card's Details button shows an alert whose fields the detail helper reads by id.
 */
package sipl.deepbluexpress_customer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;

import sipl.deepbluexpress_customer.base.fragments.OfferFragment;

/** The offers list and an offer's details. */
public class OfferTest extends AppTestSupport {

    private static String detail(int id) {
        // Reads a field from the currently showing details alert, so it is valid only while that
        // dialog is open.
        return ((TextView) latestAlert().findViewById(id)).getText().toString();
    }

    @Test
    public void offersListAsCardsAndDetailsShowsTheOffer() throws Exception {
        signedIn("Asha Rao", "asha@example.com", "9800000171");
        OfferFragment screen = open(dashboard(), R.id.Offerid, OfferFragment.class);
        RecyclerView cards = screen.getView().findViewById(R.id.recyclerOffer);
        waitFor("the offers", () -> cards.getAdapter() != null);
        // The list is given a size and a layout pass so that getChildAt returns the bound cards.
        cards.measure(1080, 1920);
        cards.layout(0, 0, 1080, 1920);
        // Three offers are shown in the order the backend returns them, with each card's validity
        // range.
        assertEquals("Offer for You\nVaild Till: 01/01/2026  - 31/12/2026\nDetails\n"
                + "Offer for You\nVaild Till: 01/06/2026  - 30/06/2027\nDetails\n"
                + "Offer for You\nVaild Till: 01/10/2026  - 31/03/2027\nDetails\n", texts(cards));

        cards.getChildAt(0).findViewById(R.id.btndetails).performClick();
        assertEquals("Offer", shadowOf(latestAlert()).getTitle().toString());
        // Card 0 is a percentage offer, so the percentage and maximum amount fields are filled.
        assertEquals("OfferType: Percentage", detail(R.id.tv_OfferType));
        assertEquals("Percentage: 10", detail(R.id.tv_Percentage));
        assertEquals("MaxAmount: 200", detail(R.id.tv_MaxAmount));
        assertEquals("Valid Till : 01/01/2026 - 31/12/2026", detail(R.id.tv_Vaild));
        assertEquals("Freight Amount Between: 500 To 5000", detail(R.id.tv_BookingTo));
        assertEquals("Remarks: 10% off the first booking", detail(R.id.tv_Remarks));
        // The first alert is closed before the third card is opened, so latestAlert then points at
        // the new details.
        clickAlert(AlertDialog.BUTTON_POSITIVE);

        cards.getChildAt(2).findViewById(R.id.btndetails).performClick();
        assertEquals("OfferType: Fixed", detail(R.id.tv_OfferType));
        // For a fixed offer, tv_Percentage is reused to show the fixed amount.
        assertEquals("Fixed Amount: 150", detail(R.id.tv_Percentage));
    }
}
