/*
 * Robolectric only records the intent that the splash fires, so the launch happens in two stages.
 * First the test idles the main looper until an intent is queued. Then it builds the activity
 * named in that intent itself and drives it to resumed, before it measures and draws its decor
 * view.
 */
package sipl.deepbluexpress_customer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import sipl.deepbluexpress_customer.base.activities.SplashActivity;

/**
 * Starts the app in its host, Robolectric (README: "Start the app"): the replacement backend runs,
 * the device has the app's permissions and a location, SplashActivity is launched, and the screen
 * it lands on is printed and saved as target/app-start.png. Not a test: surefire's default names
 * leave it out.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestSupport {

    @Test
    public void start() throws Exception {
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor("the first screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent intent = shadowOf(splash).getNextStartedActivity();
        // Class.forName on the component name lets the landing screen be any activity the splash
        // picks, and asSubclass fails at once if that class is not an Activity.
        Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        // This condition is true from the start, so the call only idles the main looper once,
        // which flushes the work the new screen posted during setup.
        waitFor("the screen to settle", () -> true);

        View decor = screen.getWindow().getDecorView();
        System.out.println("Landed on " + screen.getClass().getSimpleName() + ", showing:\n" + texts(decor));
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/app-start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + png.getAbsolutePath());
    }
}
