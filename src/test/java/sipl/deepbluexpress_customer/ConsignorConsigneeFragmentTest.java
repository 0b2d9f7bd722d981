/*
 * Drives the sender and receiver screen the way a user does. Each test signs in a new mobile
 * number, opens the screen from the drawer and waits until the list or the error panel shows. The
 * add form is filled one field at a time, with country, state and city chosen from autocomplete
 * suggestions. Each submit is checked through the Status dialog's message, or through the latest
 * toast when the input is invalid.
 */
package sipl.deepbluexpress_customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.CompletionInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import sipl.deepbluexpress_customer.base.activities.DashBoradActivity;
import sipl.deepbluexpress_customer.base.fragments.ConsignorConsigneeFragment;

/** Senders and receivers, from the drawer item masterConsignee. */
public class ConsignorConsigneeFragmentTest extends AppTestSupport {
    /**
     * The root view of the fragment under test. openScreen sets it and view looks ids up under it,
     * so openScreen must run before any other helper.
     */
    private View screen;

    private ConsignorConsigneeFragment openScreen(String mobile) throws Exception {
        signedIn("Ravi Kumar", "ravi@example.com", mobile);
        DashBoradActivity dashboard = dashboard();
        ConsignorConsigneeFragment fragment = open(dashboard, R.id.masterConsignee, ConsignorConsigneeFragment.class);
        screen = fragment.getView();
        // Either result ends the wait: an account with no parties shows the error panel, and one
        // with parties shows the horizontal scroll with text in its list.
        waitFor("the senders list", () -> view(R.id.linearError).getVisibility() == View.VISIBLE
                || view(R.id.scrollHroiz).getVisibility() == View.VISIBLE && texts(view(R.id.linearLayout)).length() > 0);
        return fragment;
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(int id) {
        return (T) screen.findViewById(id);
    }

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    /** Types the start of a suggestion, as a user would, and taps the suggestion once it is offered. */
    static void pick(AutoCompleteTextView field, String typed, String choice) {
        // With false, setText skips the widget's own filtering. The filter is run explicitly in
        // offers instead.
        field.requestFocus();
        field.setText(typed, false);
        waitFor("the suggestion " + choice, () -> offers(field, typed, choice));
        // The dropdown is shown first, so that onCommitCompletion with the matching adapter
        // position selects the item the way a tap on the suggestion would.
        field.showDropDown();
        for (int i = 0; i < field.getAdapter().getCount(); i++) {
            if (choice.equals(field.getAdapter().getItem(i))) {
                field.onCommitCompletion(new CompletionInfo(0, i, choice));
            }
        }
        // The field must end up holding the full suggestion, for example "India:IN" after typing
        // "Ind".
        assertEquals(choice, field.getText().toString());
    }

    /**
     * Returns false while the adapter is still null, so the outer waitFor keeps polling until the
     * screen has set its suggestion list.
     */
    private static boolean offers(AutoCompleteTextView field, String typed, String choice) {
        if (field.getAdapter() == null) {
            return false;
        }
        // A one-element array lets the listener lambda set the flag. Filtering runs on a worker
        // thread and reports back through the main looper, which the inner waitFor idles.
        boolean[] filtered = {false};
        ((Filterable) field.getAdapter()).getFilter().filter(typed, count -> filtered[0] = true);
        waitFor("the suggestions for " + typed, () -> filtered[0]);
        for (int i = 0; i < field.getAdapter().getCount(); i++) {
            if (choice.equals(field.getAdapter().getItem(i))) {
                return true;
            }
        }
        return false;
    }

    private void select(int spinnerId, int position) {
        ((Spinner) view(spinnerId)).setSelection(position);
        // This condition is true from the start, so the call only idles the looper once, letting
        // any work posted by the selection run.
        waitFor("selection", () -> true);
    }

    private void fillParty(int type, String name) {
        // type is a spinner position: 1 saves a Sender and 2 a Receiver, as the messages in the
        // first test show.
        select(R.id.spnType, type);
        type(R.id.txtName, name);
        type(R.id.txtContactPerson, "Meena");
        type(R.id.txtAddress1, "12 Hill Road");
        pick(view(R.id.autoCountry), "Ind", "India:IN");
        pick(view(R.id.autoState), "Ma", "Maharashtra:MH");
        pick(view(R.id.autoCity), "Pu", "Pune");
        type(R.id.txtPhone, "9822000001");
        type(R.id.txtZip, "411001");
    }

    private String submit() {
        view(R.id.btnsubmit).performClick();
        // The message is read first. The positive button then dismisses the dialog, so the next
        // submit's dialog becomes the latest.
        String msg = waitForAlert("Status");
        clickAlert(DialogInterface.BUTTON_POSITIVE);
        return msg;
    }

    @Test
    public void addsASenderAndAReceiverAndListsEachKind() throws Exception {
        openScreen("9811000011");
        // A new number has no parties, so the screen shows the error panel.
        assertEquals(View.VISIBLE, view(R.id.linearError).getVisibility());

        view(R.id.btnAddData).performClick();
        assertEquals(View.GONE, view(R.id.linearList).getVisibility());
        fillParty(1, "Acme Exports");
        type(R.id.txtPanNo, "ABCDE1234F");
        assertEquals("Sender Acme Exports saved.", submit());
        // A successful save empties the form, so the same form can take the receiver next.
        assertEquals("", ((EditText) view(R.id.txtName)).getText().toString());

        fillParty(2, "Globex Ltd");
        assertEquals("Receiver Globex Ltd saved.", submit());

        view(R.id.btnBack).performClick();
        waitFor("the senders", () -> texts(view(R.id.linearLayout)).contains("Acme Exports"));
        String senders = texts(view(R.id.linearLayout));
        assertTrue(senders, senders.contains("India:IN") && senders.contains("Pune") && senders.contains("ABCDE1234F"));
        // The list shows one kind at a time: senders at first, and receivers once the status
        // spinner is at position 1.
        assertTrue(!senders.contains("Globex Ltd"));

        select(R.id.spnStatus, 1);
        waitFor("the receivers", () -> texts(view(R.id.linearLayout)).contains("Globex Ltd"));
        assertTrue(!texts(view(R.id.linearLayout)).contains("Acme Exports"));
    }

    private void submitWarns(String toast) {
        view(R.id.btnsubmit).performClick();
        // Validation stops at the first missing field and reports it in a toast, so each step
        // fills exactly one field and expects the next message.
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachMissingFieldWarnsInTheScreensOrderAndThePanTakesCapitals() throws Exception {
        openScreen("9811000012");
        view(R.id.btnAddData).performClick();
        submitWarns("Please Select Type");
        select(R.id.spnType, 1);
        submitWarns("Please Enter Name");
        type(R.id.txtName, "Acme Exports");
        submitWarns("Please Enter Contact Person");
        type(R.id.txtContactPerson, "Meena");
        submitWarns("Please Enter Address 1");
        type(R.id.txtAddress1, "12 Hill Road");
        submitWarns("Please Select Country");
        // Typing the country without picking a suggestion is enough to pass this check.
        type(R.id.autoCountry, "India:IN");
        submitWarns("Please Enter Phone Number");
        type(R.id.txtPhone, "9822000001");
        submitWarns("Please Enter Zip Code");
        type(R.id.txtZip, "411001");
        submitWarns("Please Enter AtLeast anyOne from GSTNo,IECNo,PAN No,Aadhaar No");
        type(R.id.txtGstNo, "27ABCDE1234F1Z5");
        submitWarns("Please Select GST No Type");

        // The PAN field checks its value as it is typed. A bad value raises one toast, and a valid
        // PAN or its lowercase form raises none, so the count grows by exactly one.
        int shown = ShadowToast.shownToastCount();
        type(R.id.txtPanNo, "ABCDE12345");
        assertEquals("Please enter vaild Pancard No .", ShadowToast.getTextOfLatestToast());
        type(R.id.txtPanNo, "ABCDE1234F");
        type(R.id.txtPanNo, "abcde1234f");
        assertEquals(shown + 1, ShadowToast.shownToastCount());
    }
}
