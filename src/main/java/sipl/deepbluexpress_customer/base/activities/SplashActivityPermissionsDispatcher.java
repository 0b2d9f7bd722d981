/*
 * Decides how SplashActivity gets its permissions. If all are already held, it calls
 * SomePersmission directly. Otherwise it either shows the activity's rationale dialog, passing a
 * PermissionRequest that can proceed or cancel, or asks the system straight away. The system's
 * answer returns through onRequestPermissionsResult under REQUEST_SOMEPERSMISSION, so the activity
 * must forward its callback here.
 */
package sipl.deepbluexpress_customer.base.activities;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class SplashActivityPermissionsDispatcher {
    private static final int REQUEST_SOMEPERSMISSION = 3;

    /**
     * All three are requested together, and verifyPermissions requires every result to be a grant
     * before SomePersmission runs. One refusal leads to showDeniedForCamera.
     */
    private static final String[] PERMISSION_SOMEPERSMISSION = new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION", "android.permission.READ_PHONE_STATE"};

    private SplashActivityPermissionsDispatcher() {
    }

    static void SomePersmissionWithPermissionCheck(SplashActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SOMEPERSMISSION)) {
            target.SomePersmission();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SOMEPERSMISSION)) {
                target.ShowrealnationForState(new SplashActivitySomePersmissionPermissionRequest(target));
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_SOMEPERSMISSION, REQUEST_SOMEPERSMISSION);
            }
        }
    }

    static void onRequestPermissionsResult(SplashActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_SOMEPERSMISSION:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.SomePersmission();
                } else {
                    target.showDeniedForCamera();
                }
                break;
            // Other request codes belong to other requests and are left alone.
            default:
                break;
        }
    }

    /**
     * Holds the activity only weakly, so a pending dialog does not keep it alive. If the activity
     * has been collected, proceed and cancel do nothing.
     */
    private static final class SplashActivitySomePersmissionPermissionRequest implements PermissionRequest {
        private final WeakReference<SplashActivity> weakTarget;

        private SplashActivitySomePersmissionPermissionRequest(SplashActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            SplashActivity target = this.weakTarget.get();
            if(target == null) {
                return;
            } else {
                ActivityCompat.requestPermissions(target, SplashActivityPermissionsDispatcher.PERMISSION_SOMEPERSMISSION, SplashActivityPermissionsDispatcher.REQUEST_SOMEPERSMISSION);
            }
        }

        @Override
        public void cancel() {
            SplashActivity target = this.weakTarget.get();
            if(target == null) {
                return;
            } else {
                target.showDeniedForCamera();
            }
        }
    }
}
