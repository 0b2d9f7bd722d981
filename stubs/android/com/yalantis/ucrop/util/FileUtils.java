// Stand-in for uCrop's FileUtils: the app asks it only for the path of uCrop's own file output.
package com.yalantis.ucrop.util;

import android.content.Context;
import android.net.Uri;

public class FileUtils {

    public static String getPath(Context context, Uri uri) {
        // Returns the Uri's raw path, unlike uCrop, which resolves content Uris to file paths.
        return uri.getPath();
    }
}
