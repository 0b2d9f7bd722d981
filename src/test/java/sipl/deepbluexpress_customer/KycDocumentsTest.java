/*
 * Drives the KYC document screens end to end under Robolectric: a signed-in user opens the list
 * from the dashboard drawer, adds documents through the add screen and its chooser dialog, views
 * them, and deletes them. Every test shares the dashboard built in the setup step. The list and
 * add screens replace each other in the dashboard's framelay container, so each helper finds the
 * current fragment there after idling the main looper. The picker stubs supply the file or photo
 * that the chooser's activity result delivers. The permission tests instead change what the shadow
 * application grants before the list opens.
 */
package sipl.deepbluexpress_customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import sipl.deepbluexpress_customer.base.activities.DashBoradActivity;
import sipl.deepbluexpress_customer.base.fragments.KycDoucumentFragment;
import sipl.deepbluexpress_customer.base.fragments.KycListFragment;

/** KYC documents, from the dashboard's drawer, with the phone's camera, gallery and file picker. */
public class KycDocumentsTest extends AppTestSupport {
    /**
     * Built once per test after sign-in; every helper reads the current screen through this
     * activity's fragment manager.
     */
    private DashBoradActivity dashboard;

    /**
     * Signs in first because the dashboard and the KYC calls need a stored user, then installs the
     * picker stubs before the dashboard starts.
     */
    @Before
    public void signIn() throws Exception {
        signedIn("Asha Rao", "asha@example.com", "9800000001");
        Pickers.phone();
        dashboard = dashboard();
    }

    @Test
    public void documentsAreAddedListedViewedAndDeleted() throws Exception {
        open(dashboard, R.id.KYCDocument, KycListFragment.class);
        // Spinner positions are indexes into the adapters: KYC For 1 with Document Type 1 is
        // listed later as Individual and PAN Card, and 2 with 6 as Company and GST Certificate.
        add(1, "ABCDE1234F", 1, "Choose Picture", Pickers.photo("pan.jpg", 320, 200));
        assertEquals("Document PAN Card uploaded.", waitForAlert("Status"));
        // The Status alert must be dismissed before the next add, or waitForAlert would see the
        // old dialog again.
        clickAlert(DialogInterface.BUTTON_POSITIVE);
        // The file is kept so its byte length can be checked against what the viewer reports.
        File deed = Pickers.pdf("deed.pdf");
        add(2, "Rao Traders", 6, "Choose File (Pdf)", deed);
        assertEquals("Document GST Certificate uploaded.", waitForAlert("Status"));
        clickAlert(DialogInterface.BUTTON_POSITIVE);

        View list = listed();
        assertEquals("Total Record(s) found: 2", ((TextView) list.findViewById(R.id.tv_TotalRecord)).getText());
        // The expected text runs row by row in insertion order, with the serial number first and
        // each row's Delete label last.
        assertEquals("1\nIndividual\nABCDE1234F\nPAN Card\npan.jpg\nDelete\n2\nCompany\nRao Traders\nGST Certificate\ndeed.pdf\nDelete\n",
                texts(list.findViewById(R.id.recycler)));
        row(list, 0).findViewById(R.id.tvFile).performClick();
        waitFor("the picture", () -> latestAlert() != null && latestAlert().findViewById(R.id.imageViewIdProof) != null);
        // A width of 320 shows that the bitmap decoded from the picked photo is the one displayed,
        // not a placeholder.
        assertEquals(320, ((BitmapDrawable) ((ImageView) latestAlert().findViewById(R.id.imageViewIdProof)).getDrawable()).getBitmap().getWidth());
        // The picture alert is captured so the next wait can tell when a different dialog has
        // replaced it.
        AlertDialog picture = latestAlert();
        row(list, 1).findViewById(R.id.tvFile).performClick();
        waitFor("the document", () -> latestAlert() != picture);
        assertEquals("PDF document loaded (" + deed.length() + " bytes)", ((TextView) latestAlert().findViewById(R.id.pdfIdProof)).getText());

        row(list, 0).findViewById(R.id.im_delete).performClick();
        assertEquals("Do You want to Delete this Kyc Document?", waitForAlert("Status"));
        clickAlert(DialogInterface.BUTTON_POSITIVE);
        // Deletion completes asynchronously, so the test polls the total label instead of reading
        // the rows straight away.
        waitFor("the row to go", () -> ((TextView) list.findViewById(R.id.tv_TotalRecord)).getText().toString().endsWith(": 1"));
        // The remaining row is renumbered 1, so serial numbers come from list positions rather
        // than from the stored record.
        assertEquals("1\nCompany\nRao Traders\nGST Certificate\ndeed.pdf\nDelete\n", texts(listed().findViewById(R.id.recycler)));
    }

    @Test
    public void emptyListShowsTheErrorPanelAndTheAddScreenChecksEachChoiceInOrder() throws Exception {
        // No documents have been added for this user, so the list request returns nothing and the
        // error panel replaces the scrolling table.
        View list = open(dashboard, R.id.KYCDocument, KycListFragment.class).getView();
        waitFor("the empty list", () -> list.findViewById(R.id.linearError).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.findViewById(R.id.hzScroll).getVisibility());
        list.findViewById(R.id.KYCFragment).performClick();
        View form = addScreen().getView();
        // Each toast names the first field still missing, so both arrays must stay in the order
        // the submit handler checks the fields.
        String[] toasts = {"Please Select KYC For", "Please Enter KYC For Value", "Please Select Document Type", "Please Choose File"};
        // Each fill satisfies the check that just fired; the last one does nothing because the
        // file is chosen separately below.
        Runnable[] fills = {() -> ((Spinner) form.findViewById(R.id.spnKycFor)).setSelection(1),
                () -> ((EditText) form.findViewById(R.id.txtKycForValue)).setText("ABCDE1234F"),
                () -> ((Spinner) form.findViewById(R.id.spnDocumentType)).setSelection(1), () -> { }};
        for (int i = 0; i < toasts.length; i++) {
            form.findViewById(R.id.btnSubmit).performClick();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            fills[i].run();
        }
        form.findViewById(R.id.btnChooseFile).performClick();
        // Item 0 of the chooser is the camera choice, which Pickers.shoot answers with a 640 by
        // 480 capture.
        shadowOf(latestAlert()).clickOnItem(0);
        Pickers.shoot(dashboard, 640, 480);
        // A camera shot has no picked name, so the screen builds one that the pattern expects to
        // be kyc_ followed by digits.
        assertTrue(((TextView) form.findViewById(R.id.txtFileName)).getText().toString().matches("kyc_\\d+\\.jpg"));
        assertEquals(View.VISIBLE, form.findViewById(R.id.imgPreview).getVisibility());
    }

    @Test
    public void refusedCameraPermissionShowsTheDeniedDialog() {
        // Denying the camera and requesting the rationale makes opening the list show the
        // explanation dialog instead of requesting silently.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        open(dashboard, R.id.KYCDocument, KycListFragment.class);
        assertEquals("This functionality requires write storage and Camera permission.", waitForAlert("App Permission Required"));
        AlertDialog rationale = latestAlert();
        // The negative button leads to a second, distinct dialog that has the same title and is
        // still showing.
        clickAlert(DialogInterface.BUTTON_NEGATIVE);
        assertNotSame(rationale, latestAlert());
        assertTrue(latestAlert().isShowing());
        assertEquals("App Permission Required", shadowOf(latestAlert()).getTitle());
    }

    @Test
    public void refusedLocationPermissionIsAskedFor() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        open(dashboard, R.id.KYCDocument, KycListFragment.class);
        // Only fine location is denied here, so the last permission request made by the dashboard
        // must include it.
        assertTrue(java.util.Arrays.asList(shadowOf(dashboard).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_FINE_LOCATION));
    }

    /** Fills the add screen, opened from the list on screen, with a file from the chooser, and submits it. */
    private void add(int kycFor, String value, int documentType, String chooserItem, File file) {
        // The add button lives on the list screen, which may still be attaching after the previous
        // Status alert.
        waitFor("the list", () -> dashboard.findViewById(R.id.KYCFragment) != null);
        dashboard.findViewById(R.id.KYCFragment).performClick();
        View form = addScreen().getView();
        ((Spinner) form.findViewById(R.id.spnKycFor)).setSelection(kycFor);
        ((EditText) form.findViewById(R.id.txtKycForValue)).setText(value);
        ((Spinner) form.findViewById(R.id.spnDocumentType)).setSelection(documentType);
        form.findViewById(R.id.btnChooseFile).performClick();
        // Finds the chooser entry by its label, so the test does not depend on the order of the
        // chooser's items.
        shadowOf(latestAlert()).clickOnItem(java.util.Arrays.asList(shadowOf(latestAlert()).getItems()).indexOf(chooserItem));
        Pickers.pick(dashboard, file);
        // The displayed file name must match before submitting, which also shows that the picker
        // result reached the form.
        assertEquals(file.getName(), ((TextView) form.findViewById(R.id.txtFileName)).getText());
        form.findViewById(R.id.btnSubmit).performClick();
    }

    private KycDoucumentFragment addScreen() {
        // Idling lets the pending fragment transaction commit, so framelay holds the add screen
        // when it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return (KycDoucumentFragment) dashboard.getSupportFragmentManager().findFragmentById(R.id.framelay);
    }

    /** The list on screen once its rows are laid out. */
    private View listed() {
        // The adapter is set only after the list response arrives, so both the view and its
        // adapter are waited for.
        waitFor("the rows", () -> dashboard.findViewById(R.id.recycler) != null
                && ((RecyclerView) dashboard.findViewById(R.id.recycler)).getAdapter() != null);
        // The extra 100 ms of looper time lets the RecyclerView lay out its children, which row
        // depends on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return ((KycListFragment) dashboard.getSupportFragmentManager().findFragmentById(R.id.framelay)).getView();
    }

    private View row(View list, int position) {
        // findViewByPosition returns only laid-out children, so callers go through listed first.
        return ((RecyclerView) list.findViewById(R.id.recycler)).getLayoutManager().findViewByPosition(position);
    }
}
