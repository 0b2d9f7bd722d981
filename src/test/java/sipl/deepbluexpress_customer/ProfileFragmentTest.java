package sipl.deepbluexpress_customer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;

import java.io.File;

import sipl.deepbluexpress_customer.base.activities.DashBoradActivity;
import sipl.deepbluexpress_customer.base.fragments.ProfileFragment;

/** Job 20: My Profile, from the dashboard's drawer, with the phone's camera, gallery and file picker. */
public class ProfileFragmentTest extends AppTestSupport {
    private DashBoradActivity dashboard;
    private View screen;

    @Before
    public void openMyProfile() throws Exception {
        signedIn("Asha Rao", "asha@example.com", "9800000001");
        Pickers.phone();
        dashboard = dashboard();
        screen = open(dashboard, R.id.MyProfile, ProfileFragment.class).getView();
    }

    @Test
    public void showsTheStoredProfileAndSavesAPhotoAddressAndPdfIdProof() throws Exception {
        assertEquals("Asha Rao asha@example.com 9800000001", text(R.id.txt_Name) + " " + text(R.id.txt_Email) + " " + text(R.id.txt_MobileNo));
        choose(R.id.img_Browser, "Take Photo");
        Pickers.shoot(dashboard, 300, 200);
        Pickers.crop(dashboard);
        assertEquals("200x200", size(R.id.profile_image));
        choose(R.id.Allchooser, "Choose File (Pdf)");
        File passport = Pickers.pdf("passport.pdf");
        Pickers.pick(dashboard, passport);
        assertEquals("passport.pdf", text(R.id.txname));
        ((EditText) screen.findViewById(R.id.txt_Address)).setText("12 Park Street, New Delhi");
        ((EditText) screen.findViewById(R.id.txt_Remarks)).setText("Passport");
        screen.findViewById(R.id.submit).performClick();
        assertEquals("Profile updated.", waitForAlert("Status"));

        screen = open(dashboard, R.id.MyProfile, ProfileFragment.class).getView();
        assertEquals("12 Park Street, New Delhi Passport", text(R.id.txt_Address) + " " + text(R.id.txt_Remarks));
        assertEquals("200x200", size(R.id.profile_image));
        assertEquals(R.drawable.ic_pdf, shadowOf(((ImageView) screen.findViewById(R.id.image)).getDrawable()).getCreatedFromResId());
        screen.findViewById(R.id.image).performClick();
        assertEquals("PDF document loaded (" + passport.length() + " bytes)", ((TextView) latestAlert().findViewById(R.id.pdfIdProof)).getText());
        assertEquals(View.GONE, latestAlert().findViewById(R.id.imageViewIdProof).getVisibility());
    }

    @Test
    public void choosersListTheirChoicesAndCancelStartsNothing() {
        screen.findViewById(R.id.img_Browser).performClick();
        assertArrayEquals(new CharSequence[]{"Take Photo", "Choose from Library", "Cancel"}, shadowOf(latestAlert()).getItems());
        choose(R.id.img_Browser, "Cancel");
        assertFalse(latestAlert().isShowing());
        screen.findViewById(R.id.Allchooser).performClick();
        assertArrayEquals(new CharSequence[]{"Take Photo", "Choose Picture", "Choose File (Pdf)", "Cancel"}, shadowOf(latestAlert()).getItems());
        choose(R.id.Allchooser, "Cancel");
        assertFalse(latestAlert().isShowing());
        assertNull(shadowOf(dashboard).getNextStartedActivityForResult());
    }

    @Test
    public void galleryPhotoIsCroppedAndIdPicturesPreviewAsPictures() throws Exception {
        choose(R.id.img_Browser, "Choose from Library");
        Pickers.pick(dashboard, Pickers.photo("beach.jpg", 400, 300));
        Pickers.crop(dashboard);
        assertEquals("300x300", size(R.id.profile_image));
        choose(R.id.Allchooser, "Choose Picture");
        Pickers.pick(dashboard, Pickers.photo("licence.jpg", 320, 240));
        assertEquals("320x240", preview());
        choose(R.id.Allchooser, "Take Photo");
        Pickers.shoot(dashboard, 640, 480);
        assertEquals("80x60", preview());
    }

    @Test
    public void pdfJustPickedPreviewsAsThePlaceholderUntilSaved() throws Exception {
        choose(R.id.Allchooser, "Choose File (Pdf)");
        Pickers.pick(dashboard, Pickers.pdf("voter-id.pdf"));
        screen.findViewById(R.id.image).performClick();
        ImageView shown = latestAlert().findViewById(R.id.imageViewIdProof);
        assertEquals(R.drawable.ic_boss, shadowOf(shown.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, latestAlert().findViewById(R.id.pdfIdProof).getVisibility());
    }

    private void choose(int button, String item) {
        screen.findViewById(button).performClick();
        shadowOf(latestAlert()).clickOnItem(java.util.Arrays.asList(shadowOf(latestAlert()).getItems()).indexOf(item));
    }

    /** The ID proof's preview dialog, as the size of the picture it shows. */
    private String preview() {
        screen.findViewById(R.id.image).performClick();
        assertEquals(View.GONE, latestAlert().findViewById(R.id.pdfIdProof).getVisibility());
        Bitmap shown = ((BitmapDrawable) ((ImageView) latestAlert().findViewById(R.id.imageViewIdProof)).getDrawable()).getBitmap();
        latestAlert().dismiss();
        return shown.getWidth() + "x" + shown.getHeight();
    }

    private String size(int imageView) {
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) screen.findViewById(imageView)).getDrawable()).getBitmap();
        return bitmap.getWidth() + "x" + bitmap.getHeight();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
