package sipl.deepbluexpress_customer.base.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Base64 for uploads and back to a picture for previews, and a picked document's bytes.
 */
public class BitmapFactoryClass {

    public static String ByteToBase64StringConversion(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    /**
     * Null when the text is not Base64 or not a picture.
     */
    public static Bitmap base64StringToBitmap(String base64) {
        try {
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Reads a picked document whole through the content resolver.
     */
    public static byte[] uriToBytes(Context context, Uri uri) throws IOException {
        InputStream is = context.getContentResolver().openInputStream(uri);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int numRead;
        try {
            while ((numRead = is.read(buffer)) >= 0) {
                bytes.write(buffer, 0, numRead);
            }
        } finally {
            is.close();
        }
        return bytes.toByteArray();
    }
}
