/*
 * Turns a picked Uri into a path without opening the file. A file-scheme Uri returns its own path
 * at once, and the scheme check ignores case. Any other Uri goes through one ContentResolver
 * query, and only its first row is read.
 */
package sipl.deepbluexpress_customer.base.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * The file path behind a picked document's Uri: a file Uri's own path, or the data column that the
 * providing app reports; null when it reports none.
 */
public class RealPathUtil {

    public static String getRealPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                // A provider that ignores the requested projection may not have the column, so a
                // negative index gives null instead of an exception from getString.
                return index < 0 ? null : cursor.getString(index);
            }
            return null;
        } finally {
            // Closing the cursor in finally releases it on every return path, including the ones
            // that return null.
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
