/*
 * Gates KycListFragment.registerForLocationUpdates behind four runtime permissions: camera,
 * external storage write and read, and fine location. When every permission is already held, the
 * check method runs the target at once. Otherwise it either hands the fragment a request object
 * for its rationale UI or asks the system directly. The fragment must forward its permission
 * results here with request code 1, where a full grant runs the target and a refusal picks one of
 * two denial callbacks.
 */
package sipl.deepbluexpress_customer.base.fragments;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class KycListFragmentPermissionsDispatcher {

  private static final int REQUEST_REGISTERFORLOCATIONUPDATES = 1;

  private static final String[] PERMISSION_REGISTERFORLOCATIONUPDATES = new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.ACCESS_FINE_LOCATION"};

  private KycListFragmentPermissionsDispatcher() {
  }

  static void registerForLocationUpdatesWithPermissionCheck(KycListFragment target
) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_REGISTERFORLOCATIONUPDATES)) {
      target.registerForLocationUpdates();
    } else {
      // When a rationale is due, nothing is requested yet; ShowrealnationForState receives a
      // request whose proceed or cancel decides what happens next.
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_REGISTERFORLOCATIONUPDATES)) {
        target.ShowrealnationForState(new KycListFragmentRegisterForLocationUpdatesPermissionRequest(target));
      } else {
        target.requestPermissions(PERMISSION_REGISTERFORLOCATIONUPDATES, REQUEST_REGISTERFORLOCATIONUPDATES);
      }
    }
  }

  static void onRequestPermissionsResult(KycListFragment target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_REGISTERFORLOCATIONUPDATES:
      if (PermissionUtils.verifyPermissions(grantResults)) {
          target.registerForLocationUpdates();
        } else {
          // A refusal with no rationale due goes to showNeverAskForCamera, while a refusal that
          // still has a rationale due goes to showDeniedForCamera.
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_REGISTERFORLOCATIONUPDATES)) {
            target.showNeverAskForCamera();
          } else {
            target.showDeniedForCamera();
          }

        }
      default:
          ;
    }
  }

  private static final class KycListFragmentRegisterForLocationUpdatesPermissionRequest implements PermissionRequest {
    /**
     * Held weakly so a pending rationale request does not keep the fragment alive; once it is
     * collected, proceed and cancel return without doing anything.
     */
    private final WeakReference<KycListFragment> weakTarget;

    private KycListFragmentRegisterForLocationUpdatesPermissionRequest(KycListFragment target) {
      this.weakTarget = new WeakReference<KycListFragment>(target
);
    }

    @Override
    public void proceed() {
      KycListFragment target = weakTarget.get();
      if (target == null) return;
      target.requestPermissions(PERMISSION_REGISTERFORLOCATIONUPDATES, REQUEST_REGISTERFORLOCATIONUPDATES);
    }

    @Override
    public void cancel() {
      KycListFragment target = weakTarget.get();
      if (target == null) return;
     target.showDeniedForCamera();
    }
  }
}
