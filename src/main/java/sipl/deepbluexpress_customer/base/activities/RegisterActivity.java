/*
 * Registers a new customer. A tap on register checks that name, email and mobile were entered,
 * then reads the last known location. With a usable fix it saves the coordinates to the "Login"
 * preferences, posts the registration built from the trimmed fields and starts the SMS retriever.
 * When the first "Table" row of the reply has status "1", the sent details and the returned
 * CustomerType are saved to the preferences and the local profile, and the alert's Ok opens
 * PasswordActivity. Any other status or an error shows its message in an alert, and the login link
 * goes to PhoneNumberActivity.
 */
package sipl.deepbluexpress_customer.base.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sipl.deepbluexpress_customer.GetSet.ProfileGet;
import sipl.deepbluexpress_customer.R;
import sipl.deepbluexpress_customer.base.sqlite.DataBaseHandlerInsert;
import sipl.deepbluexpress_customer.base.sqlite.DataBaseHendlerDelete;
import sipl.deepbluexpress_customer.base.url.Urls;
import sipl.deepbluexpress_customer.base.utils.CustomAlertDialog;
import sipl.deepbluexpress_customer.base.utils.CustomProgressDialog;
import sipl.deepbluexpress_customer.base.utils.CustomVolley;

public class RegisterActivity extends AppCompatActivity implements View.OnClickListener {
    private static String Tag = RegisterActivity.class.getSimpleName();
    AlertDialog alertDialog;
    public static RegisterActivity instance;
    /**
     * Stay 0 until a location fix is stored; uploadRegister sends whatever they hold when it is
     * called.
     */
    public double latitude = 0, longitude = 0;
    private FusedLocationProviderClient mFusedLocationClient;
    private String imeiNo = "";
    DataBaseHandlerInsert DBObjIns;
    Button register;
    TextView login;
    EditText txt_Name, txt_Email, txt_Phone;
    /**
     * Progress dialog shown from the post until a reply path closes it; on a non-1 status it stays
     * up until the alert's Ok.
     */
    Dialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        DBObjIns = new DataBaseHandlerInsert(this);
        pd = CustomProgressDialog.getInstance().customProgressDialog(RegisterActivity.this);
        // getControl must run before the listeners are attached, since login and register are null
        // until it finds them in the inflated layout.
        getControl();
        login.setOnClickListener(this);
        register.setOnClickListener(this);

    }

    private void getControl() {
        login = (TextView) findViewById(R.id.login);
        txt_Name = (EditText) findViewById(R.id.txt_Name);
        txt_Email = (EditText) findViewById(R.id.txt_Email);
        txt_Phone = (EditText) findViewById(R.id.txt_Phone);
        register = (Button) findViewById(R.id.register);

    }

    @Override
    public void onClick(View view) {
        Intent i;
        switch (view.getId()) {
            case R.id.login:
                // This activity is not finished here, so it stays on the back stack beneath
                // PhoneNumberActivity.
                i = new Intent(getApplicationContext(), PhoneNumberActivity.class);
                startActivity(i);
                break;
            case R.id.register:
                // The location lookup starts only after all three fields pass, and the
                // registration is posted later from inside the location callback.
                if (validation()) {
                    registerForLocationUpdates();

                }
                break;
        }
    }

    /**
     * Repoints the static instance to this activity each time it starts; it is cleared when this
     * activity is destroyed.
     */
    @Override
    protected void onStart() {
        super.onStart();
        instance = this;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The identity check keeps a newer instance, started before this one is destroyed, from
        // being cleared.
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * Checks name, then email, then mobile, stopping at the first empty field and moving focus to
     * it. The text is not trimmed here, so "  " passes and is later sent as an empty string once
     * ProfileDetails trims it.
     */
    private boolean validation() {
        if (txt_Name.getText().toString().isEmpty()) {
            txt_Name.requestFocusFromTouch();
            Toast.makeText(this, "Please Enter Name", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (txt_Email.getText().toString().isEmpty()) {
            txt_Email.requestFocusFromTouch();
            Toast.makeText(this, "Please Enter Email Id", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (txt_Phone.getText().toString().isEmpty()) {
            txt_Phone.requestFocusFromTouch();
            Toast.makeText(this, "Please Enter Mobile No.", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Copies the trimmed field values into a new profile and posts it at once; it is called only
     * from the location callback, after latitude and longitude are set.
     */
    private void ProfileDetails() {
        ProfileGet profileGet = new ProfileGet();
        profileGet.setName(txt_Name.getText().toString().trim());
        profileGet.setEmail(txt_Email.getText().toString().trim());
        profileGet.setPhone(txt_Phone.getText().toString().trim());
        uploadRegister(profileGet);
    }

    /**
     * Creates the client lazily with the application context on first use, then returns the same
     * cached client on later calls.
     */
    private FusedLocationProviderClient getFusedLocationProviderClient() {
        if (mFusedLocationClient == null) {
            mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getApplicationContext());
        }
        return mFusedLocationClient;
    }

    void registerForLocationUpdates() {
        FusedLocationProviderClient fusedLocationClient = getFusedLocationProviderClient();
        if (fusedLocationClient != null) {
            try {
                // Only the cached last fix is requested; a device with no recent fix gets null,
                // and the user has to tap register again.
                fusedLocationClient.getLastLocation().addOnCompleteListener(new OnCompleteListener<Location>() {
                    @Override
                    public void onComplete(Task<Location> task1) {
                        Location location1 = task1.isSuccessful() ? task1.getResult() : null;
                        // A failed task, null or a longitude of exactly 0 counts as no fix and
                        // ends with "PleaseTry".
                        if (location1 != null && location1.getLongitude() != 0) {
                            latitude = location1.getLatitude();
                            longitude = location1.getLongitude();

                            SharedPreferences.Editor editor = getSharedPreferences("Login", MODE_PRIVATE).edit();
                            // Saved as float, about seven significant digits, while uploadRegister
                            // sends the double fields in full.
                            editor.putFloat("Latitude", (float) latitude);
                            editor.putFloat("Longtitude", (float) longitude);

                            editor.commit();

                            // ProfileDetails posts first and the SMS retriever starts right after
                            // it, without waiting for the server's reply or its status.
                            ProfileDetails();
                            startSmsRecierver();

                        } else {
                            Toast.makeText(RegisterActivity.this, "PleaseTry", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } catch (SecurityException e) {
                // Without location permission nothing is sent, and the user is told why.
                String msg = e.getMessage();
                Toast.makeText(RegisterActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void startSmsRecierver() {
        // The listeners only toast whether the retriever started; no SMS content is handled here.
        Task<Void> task = SmsRetriever.getClient(this).startSmsRetriever();
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void v) {
                Toast.makeText(RegisterActivity.this, "Sucess Add listener", Toast.LENGTH_SHORT).show();
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Toast.makeText(RegisterActivity.this, "Fail Add listener", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Posts the registration call. No null checks are needed because the values come from text
     * fields or, on an OTP resend, from the stored profile, which gives "" for a missing column.
     */
    public void uploadRegister(ProfileGet profileGet) {

        String url = Urls.Base_Url;
        HashMap<String, String> multipartParams = new HashMap<>();
        multipartParams.put("token", Urls.Token);
        multipartParams.put("fullName", profileGet.getName());
        multipartParams.put("emailID", profileGet.getEmail());
        multipartParams.put("mobileNo", profileGet.getPhone());
        // Same Base_Url as the login post. Only callType differs, and here name, email and mobile
        // all come from the passed profile.
        multipartParams.put("callType", Urls.CTRegistration);
        multipartParams.put("latitude", String.valueOf(latitude));
        multipartParams.put("longitude", String.valueOf(longitude));
        // imeiNo is sent as an empty string.
        multipartParams.put("imeiNo", "");
        if (pd != null) {
            pd.show();
        }

        CustomVolley.getInstance().postVolley(this, url, multipartParams, Tag, new CustomVolley.IRequestCallbacks() {
            public void onStringResponse(String response) {
                if (response != null && !response.isEmpty()) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        JSONArray table = obj.getJSONArray("Table");
                        // A missing "Table" key or an empty array throws JSONException, which is
                        // handled in the catch below.
                        JSONObject loginObj = table.getJSONObject(0);

                        // Only status "1" writes anything; any other status leaves the preferences
                        // and the local profile as they were.
                        if (loginObj.getString("Status").equalsIgnoreCase("1")) {
                            SharedPreferences.Editor editor = getSharedPreferences("Login", MODE_PRIVATE).edit();
                            // Name, mobile and email come from the profile that was sent, not from
                            // the reply. Only CustomerType is read from the response and is stored
                            // as is, so a JSON null is saved as the text "null".
                            editor.putString("Name", profileGet.getName());
                            editor.putString("MobileNo", profileGet.getPhone());
                            editor.putString("Email", profileGet.getEmail());
                            editor.putString("CustomerType", loginObj.getString("CustomerType"));
                            editor.commit();
                            // The stored profile is deleted first, so the inserted row takes its
                            // place; address and image start empty, and ID proof and remarks are
                            // not set.
                            DataBaseHendlerDelete dataBaseHendlerDelete = new DataBaseHendlerDelete(RegisterActivity.this);
                            dataBaseHendlerDelete.deleteProfile();
                            //Binding data to setter method of UserProfile for Insert......
                            ProfileGet setget = new ProfileGet();
                            setget.setName(profileGet.getName());
                            setget.setEmail(profileGet.getEmail());
                            setget.setPhone(profileGet.getPhone());
                            setget.setAddress("");
                            setget.setImage("");
                            DataBaseHandlerInsert dataBaseHandlerInsert = new DataBaseHandlerInsert(RegisterActivity.this);
                            dataBaseHandlerInsert.userInfomationsinsertInLocal(setget);
                            // The spinner closes before the success alert, so the alert's Ok only
                            // has to navigate.
                            if (pd != null && pd.isShowing()) {
                                pd.dismiss();
                            }

                            alertDialog = CustomAlertDialog.getInstance().customAlertDialog(RegisterActivity.this, "Status", loginObj.getString("Msg"), false, null, null, "Ok", new CustomAlertDialog.CustomClickListener() {
                                @Override
                                public void onCustomClick() {
                                    // The extra is the field's raw text, while the saved MobileNo
                                    // is the trimmed copy; for " 98765" the two differ.
                                    Intent intent = new Intent(RegisterActivity.this, PasswordActivity.class);
                                    intent.putExtra("mobile", txt_Phone.getText().toString());
                                    intent.putExtra("fromPage", "Register");
                                    startActivity(intent);
                                }
                            });
                            alertDialog.show();
                        } else {
                            alertDialog = CustomAlertDialog.getInstance().customAlertDialog(RegisterActivity.this, "Status", loginObj.getString("Msg"), false, null, null, "Ok", new CustomAlertDialog.CustomClickListener() {
                                @Override
                                public void onCustomClick() {
                                    // On a rejected registration the spinner stays up behind the
                                    // alert and closes only when Ok is pressed.
                                    if (pd != null && pd.isShowing()) {
                                        pd.dismiss();
                                    }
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
                        // A malformed reply shows the JSONException message after the spinner has
                        // been closed.
                        alertDialog = CustomAlertDialog.getInstance().customAlertDialog(RegisterActivity.this, "Status", e.getMessage(), false, null, null, "Ok", new CustomAlertDialog.CustomClickListener() {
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
            public void onErrorResponse(VolleyError error) {
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }

                // Network and server errors show Volley's message in the same "Status" alert.
                alertDialog = CustomAlertDialog.getInstance().customAlertDialog(RegisterActivity.this, "Status", error.getMessage(), false, null, null, "Ok", new CustomAlertDialog.CustomClickListener() {
                    @Override
                    public void onCustomClick() {
                        alertDialog.dismiss();
                    }
                });
                alertDialog.show();
            }
        });
    }


}
