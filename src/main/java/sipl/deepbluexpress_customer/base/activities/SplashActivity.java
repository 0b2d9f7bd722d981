/*
 * Starts the app: it makes sure the location and phone-state permissions are held, then connects a
 * GoogleApiClient for location services. Once connected, it checks the device's location settings
 * and may show the system dialog that asks the user to change them. Every outcome of that check
 * leads to registerForLocationUpdates. That method reads the last known location, saves it in the
 * "Login" preferences when there is one, and always moves on to the dashboard or the phone-number
 * screen, closing the splash. The latitude and longitude fields and mGoogleApiClient are the state
 * these callbacks share.
 */
package sipl.deepbluexpress_customer.base.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import permissions.dispatcher.PermissionRequest;

import sipl.deepbluexpress_customer.R;
import sipl.deepbluexpress_customer.base.utils.CustomAlertDialog;
import sipl.deepbluexpress_customer.base.utils.ShrePref;

public class SplashActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private FusedLocationProviderClient mFusedLocationClient;
    /**
     * Request code given to startResolutionForResult; onActivityResult matches it to recognise the
     * answer from the location-settings dialog.
     */
    static final int REQUEST_CHECK_SETTINGS = 999;
    GoogleApiClient mGoogleApiClient;
    LocationRequest mLocationRequestHighAccuracy, mLocationRequestBalancedPowerAccuracy;
    AlertDialog alertDialog;

    String GPSOff = "";
    String AppPermisiions = "";
    String Allows = "";
    String Denys = "";
    String LocationPers = "";
    String LocationDenieds = "";
    String Msgs = "";
    String alertMsgs = "";
    String Okays = "";
    String Cancels = "";
    String GPSOns = "";
    String GPSOffs = "";

    /**
     * Stays at 0 until a last location with a non-zero longitude arrives in
     * registerForLocationUpdates.
     */
    public double latitude = 0.00000, longitude = 0.00000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        AppPermisiions = "App Permission Required!";
        Allows = "ALLOW";
        Denys = "DENY";
        LocationPers = "Location permission is required for getting location!";
        LocationDenieds = "Location permission denied!";
        Msgs = "App permission!";
        alertMsgs = "Location permission denied with never ask again!";
        Cancels = "CANCEL";
        Okays = "OKAY";
        // GPSOffs and GPSOns are the toast texts onActivityResult shows after the settings dialog
        // is refused or accepted.
        GPSOffs = "GPS is OFF!";
        GPSOns = "GPS is ON!";
        // The dispatcher calls SomePersmission at once if all permissions are held; otherwise the
        // answer comes back later through onRequestPermissionsResult.
        SplashActivityPermissionsDispatcher.SomePersmissionWithPermissionCheck(SplashActivity.this);
    }

    /**
     * Reached only after all the dispatcher's permissions are granted. connect() is asynchronous,
     * and the flow resumes in onConnected or onConnectionFailed.
     */
    public void SomePersmission() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
       mGoogleApiClient.connect();
    }

    /**
     * Rationale dialog. Cancel tells the request to cancel, which calls showDeniedForCamera, and
     * then finishes the activity. Ok asks the system for the permissions again.
     */
    void ShowrealnationForState(final PermissionRequest request) {
        alertDialog=CustomAlertDialog.getInstance().customAlertDialog(this,"App Permission Required","This functionality requires read phone state and location permission.",true,"Cancel", new CustomAlertDialog.CustomClickListener() {
            @Override
            public void onCustomClick() {
                request.cancel();
                finish();
            }
        },"Ok", new CustomAlertDialog.CustomClickListener() {
            @Override
            public void onCustomClick() {
                request.proceed();
            }
        });
        alertDialog.show();

    }

    /**
     * Reached when any requested permission is refused, or when the rationale dialog is cancelled.
     * It ends the splash without navigating.
     */
    void showDeniedForCamera() {
        Toast.makeText(this, "Location permission denied!", Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Ok opens this app's system details page, where permissions can be granted by hand, and
     * closes the splash. Cancel only closes the splash.
     */
    void showNeverAskForCamera() {
        alertDialog=CustomAlertDialog.getInstance().customAlertDialog(this,"App Permission Required","This functionality requires read phone state and location permission.",true,"Cancel", new CustomAlertDialog.CustomClickListener() {
            @Override
            public void onCustomClick() {
                finish();
            }
        },"Ok", new CustomAlertDialog.CustomClickListener() {
            @Override
            public void onCustomClick() {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri  uri = Uri.fromParts("package",getPackageName(),null);
                intent.setData(uri);
                startActivity(intent);
                finish();
            }
        });
        alertDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        // Forwarding is required, or a granted or refused permission prompt would never continue
        // the flow.
        SplashActivityPermissionsDispatcher.onRequestPermissionsResult(this,requestCode,grantResults);

    }

    /**
     * finish() removes the splash, so Back from the target screen does not return here.
     */
    private void gotoActivity(Activity activity, Class target) {
        startActivity(new Intent(activity, target));
        finish();
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Both requests go into the settings check, which must satisfy each of them: updates every
        // 30 s and no more often than every 1 s. The location itself is later read with
        // getLastLocation, not through these requests.
        mLocationRequestHighAccuracy = LocationRequest.create();
        mLocationRequestHighAccuracy.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequestHighAccuracy.setInterval(30 * 1000);
        mLocationRequestHighAccuracy.setFastestInterval(1000);
        mLocationRequestBalancedPowerAccuracy = LocationRequest.create();
        mLocationRequestBalancedPowerAccuracy.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        mLocationRequestBalancedPowerAccuracy.setInterval(30 * 1000);
        mLocationRequestBalancedPowerAccuracy.setFastestInterval(1000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequestHighAccuracy)
                .addLocationRequest(mLocationRequestBalancedPowerAccuracy);
        // Bluetooth LE scanning is not required for the settings to count as met.
        builder.setNeedBle(false);
        Task<LocationSettingsResponse> locationSettingsResponseTask = LocationServices.getSettingsClient(SplashActivity.this).checkLocationSettings(builder.build());
        locationSettingsResponseTask.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
            @Override
            public void onComplete(Task<LocationSettingsResponse> task) {
                try {
                    // getResult rethrows a failed check as ApiException, so its status code can
                    // pick the recovery path below.
                    task.getResult(ApiException.class);
                    // The settings are met, so navigation continues from here whether or not GPS
                    // is present and usable; without it the last fix may come from the network.
                    registerForLocationUpdates();
                } catch (ApiException ex) {
                    switch (ex.getStatusCode()) {
                        // The system dialog's answer comes back in onActivityResult under
                        // REQUEST_CHECK_SETTINGS. A dialog that cannot be shown, or any other
                        // status code, goes on to getLastLocation as a refusal there does.
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            // Ask the user to turn on location settings
                            try {
                                // If the exception is not resolvable, the cast fails, and the
                                // ClassCastException is handled like a dialog that cannot be
                                // started.
                                ResolvableApiException resolvableApiException = (ResolvableApiException) ex;
                                resolvableApiException.startResolutionForResult(SplashActivity.this, REQUEST_CHECK_SETTINGS);
                            } catch (IntentSender.SendIntentException | ClassCastException e) {
                                registerForLocationUpdates();
                            }
                            break;
                        default:
                            registerForLocationUpdates();
                            break;
                    }
                }
            }
        });
    }

    /**
     * Created once from the application context and reused by every later call to
     * registerForLocationUpdates.
     */
    private FusedLocationProviderClient getFusedLocationProviderClient() {
        if (mFusedLocationClient == null) {
            mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getApplicationContext());
        }
        return mFusedLocationClient;
    }

    /**
     * The result of ShrePref.getSharedPreferencesExitances picks the target: true goes to
     * DashBoradActivity, false to PhoneNumberActivity.
     */
    private void goToActivty() {
        if (ShrePref.getSharedPreferencesExitances(this)) {
            gotoActivity(this, DashBoradActivity.class);
        } else {
            gotoActivity(this, PhoneNumberActivity.class);
        }
    }
    /**
     * Several paths call this: a settings check that succeeds, each failure branch, and both
     * dialog results. Each call makes its own getLastLocation request and navigates when it
     * completes. If no client is available, it returns without navigating and the splash stays on
     * screen.
     */
    void registerForLocationUpdates() {
            FusedLocationProviderClient fusedLocationProviderClient = getFusedLocationProviderClient();
            if (fusedLocationProviderClient == null) {
                return;
            }
            try {
                fusedLocationProviderClient.getLastLocation().addOnCompleteListener(new OnCompleteListener<Location>() {
                    @Override
                    public void onComplete(Task<Location> task) {
                        Location location = task.isSuccessful() ? task.getResult() : null;
                        // A failed task, null and a longitude of exactly 0.0 all count as no fix.
                        // Then nothing is written, and any coordinates saved on an earlier run
                        // stay.
                        if (location != null && location.getLongitude() != 0.0) {
                            latitude = location.getLatitude();
                            longitude = location.getLongitude();
                            // Readers must use these exact keys, including the "Longtitude"
                            // spelling. Values are saved as floats, so near 72.88 degrees a float
                            // step is about 0.0000076 degrees, roughly 1 m.
                            SharedPreferences.Editor myPrefs = getSharedPreferences("Login", MODE_PRIVATE).edit();
                            myPrefs.putFloat("Latitude", (float) latitude);
                            myPrefs.putFloat("Longtitude", (float) longitude);
                            // commit() writes synchronously, so the stored coordinates are in
                            // place before the next screen starts.
                            myPrefs.commit();
                            goToActivty();
                        } else {
                            goToActivty();
                        }
                    }
                });
            } catch (SecurityException e) {
                e.getMessage();
            }
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Both connection callbacks call connect() again only when the client exists and is not
        // already connected. A later successful connection resumes the flow in onConnected.
        if (mGoogleApiClient != null)
            if (!mGoogleApiClient.isConnected())
                mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if (mGoogleApiClient != null)
            if (!mGoogleApiClient.isConnected())
                mGoogleApiClient.connect();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The client exists only once SomePersmission has run, so it is still null if the
        // permissions were never granted.
        if (mGoogleApiClient != null)
            mGoogleApiClient.disconnect();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes are ignored here. For this one, both OK and CANCELED continue to the
        // location read, so a refusal still leaves the splash. Only the toast differs between the
        // two.
        switch (requestCode) {
            case REQUEST_CHECK_SETTINGS:
                switch (resultCode) {
                    case RESULT_OK:
                        registerForLocationUpdates();
                        Toast.makeText(this, GPSOns, Toast.LENGTH_SHORT).show();
                        break;
                    case RESULT_CANCELED:
                        registerForLocationUpdates();
                        Toast.makeText(SplashActivity.this, GPSOffs, Toast.LENGTH_SHORT).show();
                        break;
                }
                break;
        }
    }


}
