/*
 * Gates ProfileFragment.pick() behind the camera and external-storage permissions, using
 * PermissionUtils. pickWithPermissionCheck calls pick at once if all three permissions are held.
 * Otherwise it hands the fragment a request object for its rationale, or it asks the system
 * directly. The fragment must pass its permission result to onRequestPermissionsResult to finish
 * the flow. There, a grant calls pick, and a denial calls the never-ask handler or the denied
 * handler.
 */
package sipl.deepbluexpress_customer.base.fragments;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class ProfileFragmentPermissionsDispatcher {

  private static final String[] PERMISSION_PICK =
      new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE"};

  /**
   * Links the system request to its result. Results with any other code are ignored.
   */
  private static final int REQUEST_PICK = 2;

  private ProfileFragmentPermissionsDispatcher() {
  }

  static void pickWithPermissionCheck(ProfileFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_PICK)) {
      target.pick();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target,
              PERMISSION_PICK)) {
        target.ShowrealnationForState(new ProfileFragmentPickPermissionRequest(target));
      } else {
        target.requestPermissions(
            PERMISSION_PICK,
            REQUEST_PICK);
      }
    }
  }

  static void onRequestPermissionsResult(ProfileFragment target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_PICK:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.pick();
        } else {
          // After a denial, having no rationale to show means the user chose not to be asked
          // again, so the never-ask handler runs.
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target,
              PERMISSION_PICK)) {
            target.showNeverAskForCamera();
          } else {
            target.showDeniedForCamera();
          }
        }
        break;
      default:
        break;
    }
  }

  private static final class ProfileFragmentPickPermissionRequest implements PermissionRequest {
    /**
     * A weak reference, so a pending rationale does not keep the fragment alive. If the fragment
     * has been collected, proceed and cancel do nothing.
     */
    private final WeakReference<ProfileFragment> weakTarget;

    private ProfileFragmentPickPermissionRequest(ProfileFragment target) {
      this.weakTarget = new WeakReference<ProfileFragment>(target);
    }

    @Override
    public void proceed() {
      ProfileFragment target = weakTarget.get();
      if (target == null) {
        return;
      }
      // Asks the system again with the same code, so the answer returns through
      // onRequestPermissionsResult.
      target.requestPermissions(PERMISSION_PICK, REQUEST_PICK);
    }

    @Override
    public void cancel() {
      ProfileFragment target = weakTarget.get();
      if (target == null) {
        return;
      }
      // Declining the rationale is handled the same way as a denial.
      target.showDeniedForCamera();
    }
  }
}
