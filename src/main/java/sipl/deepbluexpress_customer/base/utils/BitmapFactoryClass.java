package sipl.deepbluexpress_customer.base.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

/**
 * Base64 for uploads and back to a picture for previews.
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
}
