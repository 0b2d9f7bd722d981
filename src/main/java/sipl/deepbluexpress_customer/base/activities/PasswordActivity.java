/*
 * OTP entry screen reached from registration or login: it reads the mobile number and source page
 * from the intent and runs a 45-second countdown, after which the Resend button appears. Tapping
 * login, or a call to SetOtpNo, checks that an OTP was entered, takes the device's last known
 * location and stores it in the "Login" preferences. It then posts the OTP with name, email,
 * mobile number and coordinates, and opens the dashboard when the server returns Status "1".
 * Resend repeats the registration or login upload through the static instance of RegisterActivity
 * or PhoneNumberActivity. A static instance of this screen is kept so other code can reach it.
 */
package sipl.deepbluexpress_customer.base.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alimuzaffar.lib.pin.PinEntryEditText;
import com.android.volley.VolleyError;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sipl.deepbluexpress_customer.GetSet.ProfileGet;
import sipl.deepbluexpress_customer.R;
import sipl.deepbluexpress_customer.base.sqlite.DataBaseHandlerSelect;
import sipl.deepbluexpress_customer.base.url.Urls;
import sipl.deepbluexpress_customer.base.utils.ConnectionDetector;
import sipl.deepbluexpress_customer.base.utils.CustomAlertDialog;
import sipl.deepbluexpress_customer.base.utils.CustomProgressDialog;
import sipl.deepbluexpress_customer.base.utils.CustomVolley;
import sipl.deepbluexpress_customer.base.utils.ShrePref;

public class PasswordActivity extends AppCompatActivity implements View.OnClickListener{

    ImageView next;
    ImageView login;
    PinEntryEditText pinview;
    ConnectionDetector connectionDetector;
    TextView Otptimer;
    Button resend;
    /**
     * Created on first use by getFusedLocationProviderClient.
     */
    private FusedLocationProviderClient mFusedLocationClient;
    /**
     * Used only to reach CustomAlertDialog.getInstance() for building dialogs.
     */
    CustomAlertDialog alertDialogs;
    /**
     * Progress dialog shown while the OTP check is in flight; every response branch dismisses it
     * if it is showing.
     */
    private Dialog pd;
    /**
     * Set from the last known location right before ValudationOtp sends it, together with
     * longitude.
     */
    private double latitude;
    /**
     * Keeps the value passed to SetOtpNo; the request itself reads the text in the pin field.
     */
    String otpNo;
    private AlertDialog alertDialog;
    private double longitude;

    /**
     * Other code reaches this screen through a static reference. It is set in onCreate and again
     * in onStart, and cleared when this screen is destroyed.
     */
    public static PasswordActivity getInstance() {
        return instance;
    }

    private static PasswordActivity instance = null;
    public static final String TAG = PasswordActivity.class.getSimpleName();
  /**
   * Both start empty so that the equalsIgnoreCase checks work even when the intent has neither
   * extra.
   */
  String  mobileNo="",fromPage="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);

        // Views are bound first because the countdown and the click listeners below use them.
        getControl();
        getIntentValue();
        Otptimer.setVisibility(View.VISIBLE);
        alertDialogs = new CustomAlertDialog();
        pd = CustomProgressDialog.getInstance().customProgressDialog(PasswordActivity.this);
        connectionDetector = new ConnectionDetector(PasswordActivity.this);

        // Resend is made visible only in the timer's onFinish.
        runCountdown();
         instance =this;
        resend.setOnClickListener(this);
        login.setOnClickListener(this);
    }

    private void getIntentValue() {
        if (getIntent()!=null){
            if (getIntent().getStringExtra("fromPage")!=null){
                fromPage=getIntent().getStringExtra("fromPage");
            }
            if (getIntent().getStringExtra("mobile")!=null){
                mobileNo=getIntent().getStringExtra("mobile");
            }
        }
    }

    private void runCountdown() {
        // Runs 45,000 ms and ticks every 1,000 ms; the label shows whole seconds left, so 44,600
        // ms displays "44".
        new CountDownTimer(45000, 1000) {

            public void onTick(long millisUntilFinished) {
                Otptimer.setText(String.valueOf(millisUntilFinished/1000));

            }

            // Resend is shown only once the timer ends, and OTPResend hides it again, so a new
            // countdown starts only after the earlier one has finished.
            public void onFinish() {
                Otptimer.setVisibility(View.GONE);;
                resend.setVisibility(View.VISIBLE);


            }
        }.start();
    }

    private void getControl() {
        next=findViewById(R.id.next);
        login=findViewById(R.id.login);
        pinview=findViewById(R.id.txt_otp);
        Otptimer=findViewById(R.id.txtCountdown);
        resend=findViewById(R.id.resend);

    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.login:
                if (validation()){
                    registerForLocationUpdates();
                }
                break;
            case R.id.resend:
                OTPResend();
                break;

        }
    }

   /**
    * Without a connection it only shows a dialog. With one, the Register path resends only when
    * RegisterActivity.instance is set, and any other fromPage resends through
    * PhoneNumberActivity.instance; in both cases the locally stored profile is sent. The timer
    * then restarts even if nothing was sent on the Register path.
    */
   private void OTPResend() {
        if(connectionDetector.isConnectingToInternet()){
            if (fromPage.equalsIgnoreCase("Register")) {
                if (RegisterActivity.instance!=null){
                    ProfileGet profileData=new DataBaseHandlerSelect(PasswordActivity.this).getDatailsInLocal();
                    RegisterActivity.instance.uploadRegister(profileData);
                }
            }else{
                ProfileGet profileData=new DataBaseHandlerSelect(PasswordActivity.this).getDatailsInLocal();
                PhoneNumberActivity.instance.LoginUpload(profileData);
            }
            Otptimer.setVisibility(View.VISIBLE);
            resend.setVisibility(View.GONE);
            runCountdown();
        }else {
            alertDialog = alertDialogs.getInstance().customAlertDialog(
                    PasswordActivity.this, "Internet Connection Error", "You are not connected to internet." +
                            " Please enable internet and try again", false, null, null, "Ok", new CustomAlertDialog.CustomClickListener() {
                        @Override
                        public void onCustomClick() {
                            alertDialog.dismiss();
                        }
                    });
            alertDialog.show();
        }
    }

    /**
     * Only checks that the field is not empty; length and digits are not checked here.
     */
    private boolean validation() {
        if (pinview.getText().toString().isEmpty()) {
            pinview.requestFocusFromTouch();
            Toast.makeText(PasswordActivity.this, "Please Enter OTP" ,Toast.LENGTH_SHORT ).show();
            return false;
        } else {
            return true;
        }


    }

    /**
     * Created once with the application context and reused on later taps.
     */
    private FusedLocationProviderClient getFusedLocationProviderClient() {
        if (mFusedLocationClient == null) {
            mFusedLocationClient = LocationServices
                    .getFusedLocationProviderClient(getApplicationContext());
        }
        return mFusedLocationClient;
    }



    /**
     * Despite its name, it asks once for the last known location and does not subscribe to
     * updates; the OTP request is sent only from inside that callback.
     */
    void registerForLocationUpdates() {
        FusedLocationProviderClient locationProviderClient = getFusedLocationProviderClient();
        if (locationProviderClient != null) {
            try {
                locationProviderClient.getLastLocation().addOnCompleteListener(new OnCompleteListener<Location>() {
                    @Override
                    public void onComplete(@NonNull Task<Location> task) {
                        Location location = task.isSuccessful() ? task.getResult() : null;
                        // A failed task, a null location or a longitude of exactly 0.0 counts as
                        // unavailable. The user sees a toast and must tap again.
                        if (location != null && location.getLongitude()!=0.0) {
                            latitude = location.getLatitude();
                            longitude = location.getLongitude();
                            // The coordinates are narrowed to float and written synchronously with
                            // commit under the keys "Latitude" and "Longtitude".
                            SharedPreferences shprf= getSharedPreferences("Login", MODE_PRIVATE);
                            SharedPreferences.Editor setr = shprf.edit();
                            setr.putFloat("Latitude", (float) latitude);
                            setr.putFloat("Longtitude", (float) longitude);
                            setr.commit();
                            ProfileGet profileData=new DataBaseHandlerSelect(PasswordActivity.this).getDatailsInLocal();
                            // getDatailsInLocal gives empty fields when no profile is stored,
                            // so this check does not stop the request.
                            if (profileData!=null)
                            ValudationOtp(profileData);
                        } else {
                            Toast.makeText(PasswordActivity.this,"PleaseTry",Toast.LENGTH_SHORT ).show();
                        }
                    }
                });

            } catch (SecurityException e) {
                // Thrown when location permission is missing; its message is shown as a toast and
                // no request is sent.
                String mssg = e.getMessage();
                Toast.makeText(PasswordActivity.this, mssg, Toast.LENGTH_SHORT).show();
            }
        }


    }

    private void ValudationOtp(ProfileGet profileData) {
        HashMap<String, String> mHashMap = new HashMap<>();
        mHashMap.put("token", Urls.Token);
        mHashMap.put("fullName",ShrePref.getFullName(PasswordActivity.this));
        mHashMap.put("emailID",ShrePref.getEmail(PasswordActivity.this));
        // The match ignores case, so "register" also picks the mobile number from the intent;
        // every other source uses the number stored in ShrePref.
        if (fromPage.equalsIgnoreCase("Register")) {
            mHashMap.put("mobileNo", mobileNo);
        }else{
            mHashMap.put("mobileNo",ShrePref.getMobile(PasswordActivity.this));
        }
        mHashMap.put("callType", Urls.CValidateOtp);
        // Sent as the text of the double, e.g. 28.6139 becomes "28.6139".
        mHashMap.put("latitude",String.valueOf(latitude));
        mHashMap.put("longitude", String.valueOf(longitude));
        mHashMap.put("imeiNo", "");
        mHashMap.put("otp", pinview.getText().toString());

        if (pd != null) {
            pd.show();
        }

        // TAG is passed as the request's tag.
        CustomVolley.getInstance().postVolley(PasswordActivity.this, Urls.Base_Url, mHashMap, TAG, new CustomVolley.IRequestCallbacks() {
            @Override
            public void onStringResponse(String response) {
                if (response != null && !response.isEmpty()) {
                    try {
                        JSONObject jsonobject = new JSONObject(response);
                        JSONArray jobj = jsonobject.getJSONArray("Table");
                        JSONObject jsonObj = jobj.getJSONObject(0);
                        // Status is compared as text: only "1" counts as success, and any other
                        // value shows the server's "Msg" in a dialog.
                        if (jsonObj.getString("Status").equalsIgnoreCase("1")) {
                            if (pd != null && pd.isShowing()) {
                                pd.dismiss();
                            }
                            // The Initialized flag is saved before the dashboard starts. This
                            // screen is not finished here, so it stays below the dashboard in the
                            // back stack.
                            SharedPreferences shprf= getSharedPreferences("Login", MODE_PRIVATE);
                            SharedPreferences.Editor setr = shprf.edit();
                            setr.putBoolean("Initialized", true);
                            setr.commit();
                            Intent i = new Intent(PasswordActivity.this, DashBoradActivity.class);
                            startActivity(i);
                        } else {
                            if (pd != null && pd.isShowing()) {
                                pd.dismiss();
                            }
                            alertDialog = alertDialogs.getInstance().customAlertDialog(
                                    PasswordActivity.this, "Status",  jsonObj.getString("Msg"), false, null, null, "Ok", new CustomAlertDialog.CustomClickListener() {
                                        @Override
                                        public void onCustomClick() {
                                            alertDialog.dismiss();
                                        }
                                    });
                            alertDialog.show();
                        }

                    } catch (JSONException e) {
                        if (pd != null && pd.isShowing()) {
                            pd.dismiss();
                        }
                        e.printStackTrace();
                        alertDialog = alertDialogs.getInstance().customAlertDialog(
                                PasswordActivity.this, "Status", e.getMessage(), false, null, null, "Ok", new CustomAlertDialog.CustomClickListener() {
                                    @Override
                                    public void onCustomClick() {
                                        alertDialog.dismiss();
                                    }
                                });
                        alertDialog.show();
                    }
                } else if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
            }

            @Override
            public void onErrorResponse(VolleyError aVolleyError) {
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                alertDialog = alertDialogs.getInstance().customAlertDialog(
                        PasswordActivity.this, "Status", aVolleyError.getMessage(), false, null, null, "Ok", new CustomAlertDialog.CustomClickListener() {
                            @Override
                            public void onCustomClick() {
                                alertDialog.dismiss();
                            }
                        });
                alertDialog.show();

            }
        });
    }

    /**
     * Lets other code fill in the OTP and run the same check-then-locate path as a login tap.
     */
    public void SetOtpNo(String otpNo) {

        pinview.getText().toString().trim();
        pinview.setText(otpNo);
        this.otpNo=otpNo;
        if (validation()) {
            registerForLocationUpdates();

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // When more than one copy of this screen exists, the most recently started one becomes the
        // static reference.
        instance =this;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only if it still points here, so destroying an older copy does not drop the
        // reference to a newer one.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void onBackPressed() {


        android.support.v7.app.AlertDialog.Builder alertDialog = new android.support.v7.app.AlertDialog.Builder(this);

        // Setting Dialog Title
        alertDialog.setTitle("Confirm Exit");

        // Setting Dialog Message
        alertDialog.setMessage(" Do you want to Exit");

        // on pressing OK button
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Exiting here clears the session before closing the task, so the next launch
                // starts without it.
                ShrePref.removeSession(PasswordActivity.this);
                finishAffinity();
            }
        });
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {


            }
        });
        alertDialog.show();
    }
}
