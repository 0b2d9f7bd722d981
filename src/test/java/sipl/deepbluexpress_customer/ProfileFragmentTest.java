/*
 * Runs the My Profile screen against the phone that Pickers fakes: taking or choosing a profile
 * photo and cropping it, picking an ID proof as a picture, camera shot or PDF, saving, and
 * reopening the screen to see what was stored. openMyProfile signs in, sets up the phone and opens
 * the fragment. Tests then drive the two chooser dialogs with choose, answer the request each
 * choice starts through Pickers, and read the results with size, text and preview. Reopening with
 * open replaces screen, so later lookups see the freshly loaded profile. The Documents provider
 * covers pickers that report only a display name.
 */
package sipl.deepbluexpress_customer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

import sipl.deepbluexpress_customer.base.activities.DashBoradActivity;
import sipl.deepbluexpress_customer.base.fragments.ProfileFragment;

/** My Profile, from the dashboard's drawer, with the phone's camera, gallery and file picker. */
public class ProfileFragmentTest extends AppTestSupport {
    private DashBoradActivity dashboard;
    /**
     * Root view of the open profile fragment; it is reassigned whenever a test reopens the screen.
     */
    private View screen;

    @Before
    public void openMyProfile() throws Exception {
        signedIn("Asha Rao", "asha@example.com", "9800000001");
        // Runs before the dashboard is built, so the screen starts against mounted storage, a
        // resolvable camera and the picker provider.
        Pickers.phone();
        dashboard = dashboard();
        screen = open(dashboard, R.id.MyProfile, ProfileFragment.class).getView();
    }

    @Test
    public void showsTheStoredProfileAndSavesAPhotoAddressAndPdfIdProof() throws Exception {
        // The three stored fields are joined with spaces so one assertion checks them all.
        assertEquals("Asha Rao asha@example.com 9800000001", text(R.id.txt_Name) + " " + text(R.id.txt_Email) + " " + text(R.id.txt_MobileNo));
        choose(R.id.img_Browser, "Take Photo");
        Pickers.shoot(dashboard, 300, 200);
        Pickers.crop(dashboard);
        // The 300x200 shot comes back from the crop as a 200x200 square, the length of its shorter
        // side.
        assertEquals("200x200", size(R.id.profile_image));
        choose(R.id.Allchooser, "Choose File (Pdf)");
        File passport = Pickers.pdf("passport.pdf");
        Pickers.pick(dashboard, passport);
        // The chosen PDF's display name is shown on the screen.
        assertEquals("passport.pdf", text(R.id.txname));
        ((EditText) screen.findViewById(R.id.txt_Address)).setText("12 Park Street, New Delhi");
        ((EditText) screen.findViewById(R.id.txt_Remarks)).setText("Passport");
        screen.findViewById(R.id.submit).performClick();
        assertEquals("Profile updated.", waitForAlert("Status"));

        // Opening the screen again reloads the saved profile, so the checks below read what the
        // save stored, not what was typed.
        screen = open(dashboard, R.id.MyProfile, ProfileFragment.class).getView();
        assertEquals("12 Park Street, New Delhi Passport", text(R.id.txt_Address) + " " + text(R.id.txt_Remarks));
        assertEquals("200x200", size(R.id.profile_image));
        // After a save, the ID proof thumbnail is the PDF icon.
        assertEquals(R.drawable.ic_pdf, shadowOf(((ImageView) screen.findViewById(R.id.image)).getDrawable()).getCreatedFromResId());
        screen.findViewById(R.id.image).performClick();
        // The dialog reports the stored document's size, which must equal the bytes written by
        // Pickers.pdf.
        assertEquals("PDF document loaded (" + passport.length() + " bytes)", ((TextView) latestAlert().findViewById(R.id.pdfIdProof)).getText());
        // The picture view stays hidden when the proof is a PDF.
        assertEquals(View.GONE, latestAlert().findViewById(R.id.imageViewIdProof).getVisibility());
    }

    @Test
    public void choosersListTheirChoicesAndCancelStartsNothing() {
        screen.findViewById(R.id.img_Browser).performClick();
        assertArrayEquals(new CharSequence[]{"Take Photo", "Choose from Library", "Cancel"}, shadowOf(latestAlert()).getItems());
        // Cancel only closes the dialog.
        choose(R.id.img_Browser, "Cancel");
        assertFalse(latestAlert().isShowing());
        screen.findViewById(R.id.Allchooser).performClick();
        assertArrayEquals(new CharSequence[]{"Take Photo", "Choose Picture", "Choose File (Pdf)", "Cancel"}, shadowOf(latestAlert()).getItems());
        choose(R.id.Allchooser, "Cancel");
        assertFalse(latestAlert().isShowing());
        // Neither chooser's Cancel started an activity for a result.
        assertNull(shadowOf(dashboard).getNextStartedActivityForResult());
    }

    @Test
    public void pdfWithNoFilePathIsSavedAndTheStoredPhotoAndPdfAreKeptOnTheNextSave() throws Exception {
        // Registers Documents under its own authority; its query has no DATA column, so the screen
        // must make do with the name and the bytes.
        Robolectric.setupContentProvider(Documents.class, "documents");
        choose(R.id.img_Browser, "Take Photo");
        Pickers.shoot(dashboard, 300, 200);
        Pickers.crop(dashboard);
        choose(R.id.Allchooser, "Choose File (Pdf)");
        File licence = Pickers.pdf("licence.pdf");
        // Answered by hand because Pickers.pick would build a picked.files Uri; this Uri goes to
        // the Documents provider while still carrying the file's path.
        shadowOf(dashboard).receiveResult(shadowOf(dashboard).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://documents" + licence.getPath())));
        assertEquals("licence.pdf", text(R.id.txname));
        // The second round saves without picking again, so the photo and PDF stored by the first
        // round must be kept.
        for (int save = 0; save < 2; save++) {
            screen.findViewById(R.id.submit).performClick();
            assertEquals("Profile updated.", waitForAlert("Status"));
            latestAlert().dismiss();
            screen = open(dashboard, R.id.MyProfile, ProfileFragment.class).getView();
        }
        assertEquals("200x200", size(R.id.profile_image));
        screen.findViewById(R.id.image).performClick();
        assertEquals("PDF document loaded (" + licence.length() + " bytes)", ((TextView) latestAlert().findViewById(R.id.pdfIdProof)).getText());
    }

    @Test
    public void galleryPhotoIsCroppedAndIdPicturesPreviewAsPictures() throws Exception {
        // A phone with no camera folder in its shared storage.
        new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera").delete();
        choose(R.id.img_Browser, "Choose from Library");
        Pickers.pick(dashboard, Pickers.photo("beach.jpg", 400, 300));
        Pickers.crop(dashboard);
        // The 400x300 picture crops to 300x300, again the length of the shorter side.
        assertEquals("300x300", size(R.id.profile_image));
        choose(R.id.Allchooser, "Choose Picture");
        Pickers.pick(dashboard, Pickers.photo("licence.jpg", 320, 240));
        // A picked 320x240 picture previews at its own size.
        assertEquals("320x240", preview());
        choose(R.id.Allchooser, "Take Photo");
        Pickers.shoot(dashboard, 640, 480);
        // A 640x480 camera shot previews at one eighth of each side: 640 / 8 = 80 and 480 / 8 =
        // 60.
        assertEquals("80x60", preview());
    }

    @Test
    public void pdfJustPickedPreviewsAsThePlaceholderUntilSaved() throws Exception {
        choose(R.id.Allchooser, "Choose File (Pdf)");
        Pickers.pick(dashboard, Pickers.pdf("voter-id.pdf"));
        screen.findViewById(R.id.image).performClick();
        ImageView shown = latestAlert().findViewById(R.id.imageViewIdProof);
        // Before a save, a just-picked PDF previews as the ic_boss placeholder rather than as the
        // PDF icon or its text.
        assertEquals(R.drawable.ic_boss, shadowOf(shown.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, latestAlert().findViewById(R.id.pdfIdProof).getVisibility());
    }

    /** A file picker whose provider reports no file path, only the document's name and bytes. */
    public static class Documents extends Pickers {
        /**
         * Only query changes; openFile and getType come from Pickers, so the bytes are still read
         * from the path in the Uri.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{new File(uri.getPath()).getName()});
            return cursor;
        }
    }

    private void choose(int button, String item) {
        screen.findViewById(button).performClick();
        // Clicks the item found by its text; a text that is not in the list gives index -1.
        shadowOf(latestAlert()).clickOnItem(java.util.Arrays.asList(shadowOf(latestAlert()).getItems()).indexOf(item));
    }

    /** The ID proof's preview dialog, as the size of the picture it shows. */
    private String preview() {
        screen.findViewById(R.id.image).performClick();
        // Fails if the PDF text view is showing, so preview applies only to pictures.
        assertEquals(View.GONE, latestAlert().findViewById(R.id.pdfIdProof).getVisibility());
        Bitmap shown = ((BitmapDrawable) ((ImageView) latestAlert().findViewById(R.id.imageViewIdProof)).getDrawable()).getBitmap();
        // Dismissed before returning, so the dialog does not stay open for later steps.
        latestAlert().dismiss();
        return shown.getWidth() + "x" + shown.getHeight();
    }

    private String size(int imageView) {
        // Assumes the view holds a BitmapDrawable; any other drawable throws ClassCastException.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) screen.findViewById(imageView)).getDrawable()).getBitmap();
        return bitmap.getWidth() + "x" + bitmap.getHeight();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
