/*
 * Stands in for the phone's storage and for the apps the profile screens hand off to, so tests can
 * run the whole pick, shoot and crop round trip. phone must run first in each test: it mounts
 * storage, creates the camera folder, clears FileProvider's cached roots, makes a camera intent
 * resolvable and registers this class as a content provider. photo and pdf write real files under
 * that storage. pick, shoot and crop each take the activity's latest start-for-result request and
 * answer it. The provider side rebuilds a File from the Uri's path, so every Uri it serves must
 * carry an absolute file path.
 */
package sipl.deepbluexpress_customer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.content.FileProvider;

import com.yalantis.ucrop.UCropActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * The apps the profile and KYC screens hand over to, as a phone has them: mounted storage with a
 * camera folder, a camera that writes its photo where it is asked to, a gallery and a file picker
 * that hand back a content Uri of a real file (this provider answers its DATA column, display name
 * and bytes), and the crop screen.
 */
public class Pickers extends ContentProvider {
    /**
     * The authority that phone registers this provider under and that pick builds its Uris with.
     */
    private static final String AUTHORITY = "picked.files";

    static void phone() {
        // The storage root is taken as the parent of the public DCIM folder, so the public folders
        // stay under the directory that is then set as external storage.
        File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getParentFile();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        // mkdirs leaves the camera folder empty, which lets a test remove it again with a plain
        // File.delete.
        new File(root, "DCIM/Camera").mkdirs();
        // FileProvider keeps the roots it read in a static cache; each test has a new storage folder.
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Camera";
        // Registers a camera app for ACTION_IMAGE_CAPTURE, so a package-manager lookup for that
        // intent finds one activity.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        Robolectric.setupContentProvider(Pickers.class, AUTHORITY);
    }

    /** A JPEG photo of the given size in the phone's Pictures folder. */
    static File photo(String name, int width, int height) throws IOException {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // Writes a blank width×height RGB image as real JPEG bytes, so screens can decode it
            // and report its size.
            ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", out);
        }
        return file;
    }

    /** A small PDF document in the phone's Download folder. */
    static File pdf(String name) throws IOException {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // A minimal PDF; tests compare its byte count, read back through openFile, with
            // file.length().
            out.write("%PDF-1.4\n1 0 obj << /Type /Catalog >> endobj\ntrailer << /Root 1 0 R >>\n%%EOF\n".getBytes("US-ASCII"));
        }
        return file;
    }

    /** The gallery or file picker hands the file back to the screen's latest request. */
    static void pick(Activity activity, File file) {
        Uri uri = new Uri.Builder().scheme("content").authority(AUTHORITY).path(file.getPath()).build();
        // Takes and consumes the newest start-for-result request; if the screen started none,
        // request is null and the next line throws.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // receiveResult matches the request intent to the request code it was started with, so the
        // result reaches whoever asked.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /** The camera takes a photo into the place the screen's latest request asked for. */
    static void shoot(Activity activity, int width, int height) throws IOException {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The Uri the screen passed as EXTRA_OUTPUT; writing through the content resolver lets it
        // be a content Uri, such as a FileProvider one.
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", out);
        }
        // No result data is returned, as with a real camera given EXTRA_OUTPUT, so the screen must
        // read the photo from the Uri it chose.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
    }

    /** The crop screen runs on the screen's latest request and hands its result back. */
    static void crop(Activity activity) {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The crop activity really runs onCreate on the request, and whatever result code and data
        // it has set by then are handed back unchanged.
        UCropActivity crop = Robolectric.buildActivity(UCropActivity.class, request).create().get();
        shadowOf(activity).receiveResult(request, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file = new File(uri.getPath());
        // Projection, selection and sort order are ignored; the cursor always has one row, with
        // the real path as DATA and the file name as DISPLAY_NAME.
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA, OpenableColumns.DISPLAY_NAME});
        cursor.addRow(new Object[]{file.getPath(), file.getName()});
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
        // The file is opened read-only whatever mode is asked for, and it must exist or
        // FileNotFoundException is thrown.
        return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        // The check is case-sensitive: only a path ending in ".pdf" counts as a PDF, so "ID.PDF"
        // is reported as image/jpeg.
        return uri.getPath().endsWith(".pdf") ? "application/pdf" : "image/jpeg";
    }

    /**
     * Nothing can be written through this provider: insert returns no Uri, and delete and update
     * touch no rows.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
