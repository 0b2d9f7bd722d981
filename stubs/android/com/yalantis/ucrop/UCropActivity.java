// Stand-in for uCrop's crop screen: with no user to drag a frame, it takes the largest centred
// part of the source with the asked ratio, fits it within the asked size, writes it as JPEG to the
// destination and returns that Uri.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        Uri output = request.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try {
            InputStream in = getContentResolver().openInputStream((Uri) request.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
            Bitmap source = BitmapFactory.decodeStream(in);
            in.close();
            float ratioX = request.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, source.getWidth());
            float ratioY = request.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, source.getHeight());
            int width = source.getWidth();
            int height = Math.round(width * ratioY / ratioX);
            if (height > source.getHeight()) {
                height = source.getHeight();
                width = Math.round(height * ratioX / ratioY);
            }
            Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2, width, height);
            float scale = Math.min(1f, Math.min(request.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, width) / (float) width,
                    request.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, height) / (float) height));
            Bitmap result = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)), true);
            OutputStream out = getContentResolver().openOutputStream(output);
            result.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            // The result carries only the output Uri, not uCrop's extras for the crop's aspect
            // ratio, size and offsets.
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        } catch (Exception e) {
            // Every failure ends as RESULT_CANCELED with no error extra, whereas uCrop returns its
            // RESULT_ERROR carrying the Throwable.
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
