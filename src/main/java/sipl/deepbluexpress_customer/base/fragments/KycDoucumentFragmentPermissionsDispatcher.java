/*
 * Gates the fragment's AnyTypeFile action behind the camera and both storage permissions.
 * AnyTypeFileWithPermissionCheck runs the action at once when all three are held. Otherwise it
 * either hands ShowrealnationForState a request object that can proceed or cancel, or asks the
 * system directly. onRequestPermissionsResult, fed the fragment's results, runs the action on a
 * full grant and otherwise picks between the never-ask and the denied handlers.
 */
package sipl.deepbluexpress_customer.base.fragments;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class KycDoucumentFragmentPermissionsDispatcher {
    /**
     * The same request code is used when asking and when matching results; any other code is
     * ignored.
     */
    private static final int REQUEST_ANYTYPEFILE = 0;

    private static final String[] PERMISSION_ANYTYPEFILE = new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

    private KycDoucumentFragmentPermissionsDispatcher() {
    }

    static void AnyTypeFileWithPermissionCheck(KycDoucumentFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_ANYTYPEFILE)) {
            target.AnyTypeFile();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_ANYTYPEFILE)) {
                target.ShowrealnationForState(new KycDoucumentFragmentAnyTypeFilePermissionRequest(target));
            } else {
                target.requestPermissions(PERMISSION_ANYTYPEFILE, REQUEST_ANYTYPEFILE);
            }
        }
    }

    static void onRequestPermissionsResult(KycDoucumentFragment target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_ANYTYPEFILE:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.AnyTypeFile();
                } else {
                    // After a denial, a false rationale flag means the user chose not to be asked
                    // again.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_ANYTYPEFILE)) {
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

    private static final class KycDoucumentFragmentAnyTypeFilePermissionRequest implements PermissionRequest {
        /**
         * Held weakly so that a pending rationale does not keep the fragment alive; once the
         * fragment is collected, proceed and cancel do nothing.
         */
        private final WeakReference<KycDoucumentFragment> weakTarget;

        private KycDoucumentFragmentAnyTypeFilePermissionRequest(KycDoucumentFragment target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            KycDoucumentFragment target = weakTarget.get();
            if (target == null) return;
            target.requestPermissions(PERMISSION_ANYTYPEFILE, REQUEST_ANYTYPEFILE);
        }

        @Override
        public void cancel() {
            KycDoucumentFragment target = weakTarget.get();
            if (target == null) return;
            target.showDeniedForCamera();
        }
    }
}
