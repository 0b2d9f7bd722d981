/*
 * Signs in an existing customer by mobile number. A tap on next checks that a number was typed and
 * reads the last known location from the fused location client. It saves that fix to the "Login"
 * preferences, then posts a login request that pairs the typed number with the name and email of
 * the locally stored profile. The first "Table" row of the reply replaces the saved preferences
 * and the local profile. Status "1" moves on to PasswordActivity, and any other status shows the
 * server's message, while the newuser button opens RegisterActivity instead.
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
import android.widget.ImageView;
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
import sipl.deepbluexpress_customer.base.sqlite.DataBaseHandlerSelect;
import sipl.deepbluexpress_customer.base.sqlite.DataBaseHendlerDelete;
import sipl.deepbluexpress_customer.base.url.Urls;
import sipl.deepbluexpress_customer.base.utils.CustomAlertDialog;
import sipl.deepbluexpress_customer.base.utils.CustomProgressDialog;
import sipl.deepbluexpress_customer.base.utils.CustomVolley;

public class PhoneNumberActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Set in onStart to the most recently started PhoneNumberActivity, and used by validation as
     * the toast context.
     */
    public static PhoneNumberActivity instance;
    private static final String TAG = PhoneNumberActivity.class.getSimpleName();
    private String imeiNo = "";
    /**
     * Holds the latest alert; each Ok listener dismisses through this field, so it closes
     * whichever alert was assigned last.
     */
    private AlertDialog alertDialog;
    private FusedLocationProviderClient mFusedLocationClient;
    /**
     * Filled only from a usable fix inside the location callback and read by LoginUpload; both
     * stay 0.0 until that happens.
     */
    private double latitude, longitude;
    /**
     * Progress dialog created once in onCreate, shown while a login post is pending and closed by
     * the reply handlers.
     */
    Dialog pd;
    ImageView next;
    Button newUs;
    EditText num;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_number);
        pd = CustomProgressDialog.getInstance().customProgressDialog(this);
        // getControl must run before the listeners are attached, since newUs and next are null
        // until it finds them in the inflated layout.
        getControl();
        newUs.setOnClickListener(this);
        next.setOnClickListener(this);
    }


    //method for finding view...........
    private void getControl() {
        next = (ImageView) findViewById(R.id.next);
        newUs = (Button) findViewById(R.id.newuser);
        num=(EditText)findViewById(R.id.enternumber);
    }

    @Override
    public void onClick(View view) {
        Intent i;
        // Dispatches on the clicked view's id; clicks from any other view fall through and do
        // nothing.
        switch (view.getId()) {
            case R.id.newuser:
                i = new Intent(PhoneNumberActivity.this, RegisterActivity.class);
                startActivity(i);
                break;
            case R.id.next:
                // Passing validation only starts the location lookup; the login post itself is
                // made later from inside the location callback.
                if (validation()) {
                     registerForLocationUpdates();

                }
                break;
        }
    }

    /**
     * Only checks that the field is non-empty. The text is not trimmed, so a number made of spaces
     * passes; on failure a toast is shown and false is returned.
     */
    private boolean validation() {
        if (num.getText().toString().isEmpty()) {
            Toast.makeText(instance, "Please Enter Mobile No.", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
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
                // getLastLocation returns the cached fix and does not request a new one, so a
                // device with no recent fix gets null here and the user sees "PleaseTry".
                fusedLocationClient.getLastLocation().addOnCompleteListener(new OnCompleteListener<Location>() {
                    @Override
                    public void onComplete(Task<Location> task1) {
                        // getResult() is read on the main thread once the task completes, and
                        // only when it succeeded.
                        Location location1 = task1.isSuccessful() ? task1.getResult() : null;
                        // A longitude of exactly 0 counts as no fix, so a point on that meridian
                        // is rejected the same way as null or a failed task.
                        if (location1 != null && location1.getLongitude() != 0) {
                            latitude = location1.getLatitude();
                            longitude = location1.getLongitude();

                            SharedPreferences.Editor editor = getSharedPreferences("Login", MODE_PRIVATE).edit();
                            // Stored as float, which keeps about seven significant digits, so
                            // 77.5945627 is saved as roughly 77.59456; the request uses the full
                            // double fields. Code that reads these values must use these exact
                            // keys.
                            editor.putFloat("Latitude", (float) latitude);
                            editor.putFloat("Longtitude", (float) longitude);

                            // commit writes synchronously, so the coordinates are saved before the
                            // request is built.
                            editor.commit();
                            // The stored profile supplies only the name and email for the request;
                            // the mobile number always comes from the screen.
                            ProfileGet profileGet = new DataBaseHandlerSelect(PhoneNumberActivity.this).getDatailsInLocal();
                            LoginUpload(profileGet);

                        } else {
                            Toast.makeText(PhoneNumberActivity.this, "PleaseTry", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } catch (SecurityException e) {
                // Without location permission the flow stops here with a toast and no request.
                String msg = e.getMessage();
                Toast.makeText(PhoneNumberActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds the form fields and posts them; each reply path below closes the progress dialog. A
     * null name or email is sent as an empty string, and imeiNo is sent empty.
     */
    public void LoginUpload(ProfileGet profileGet) {
        HashMap<String, String> multipartParams = new HashMap<>();
        multipartParams.put("token", Urls.Token);
        multipartParams.put("fullName", profileGet.getName() == null ? "" : profileGet.getName());
        multipartParams.put("emailID", profileGet.getEmail() == null ? "" : profileGet.getEmail());
        multipartParams.put("mobileNo", num.getText().toString());
        multipartParams.put("callType", Urls.CLogin);
        // String.valueOf on a double sends the full value, for example "12.9715987", or "0.0" when
        // no fix was stored.
        multipartParams.put("latitude", String.valueOf(latitude));
        multipartParams.put("longitude", String.valueOf(longitude));
        multipartParams.put("imeiNo", "");
        if (pd != null) {
            pd.show();
        }

        CustomVolley.getInstance().postVolley(this, Urls.Base_Url, multipartParams, TAG, new CustomVolley.IRequestCallbacks() {
            public void onStringResponse(String response) {
                // The SMS retriever is started for any delivered response, empty or not and
                // whatever its status, before the body is parsed.
                startSmsRecierver();
                if (response != null && !response.isEmpty()) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        // A missing "Table" key or an empty array throws JSONException here, which
                        // ends in the catch below with the exception text in an alert.
                        JSONArray table = obj.getJSONArray("Table");
                        JSONObject loginObj = table.getJSONObject(0);

                        // Preferences and the local profile are overwritten before Status is
                        // checked, so a non-1 status still leaves this row saved.
                        SharedPreferences.Editor editor = getSharedPreferences("Login", MODE_PRIVATE).edit();
                        editor.putString("Name", loginObj.getString("FullName"));
                        editor.putString("MobileNo", loginObj.getString("MobileNo"));
                        editor.putString("Email", loginObj.getString("EmailID"));
                        // getString never returns null. A JSON null arrives as the text "null" and
                        // is stored as an empty string, as in the local profile below.
                        editor.putString("Address", "null".equals(loginObj.getString("UserAddress")) ? "" : loginObj.getString("UserAddress"));
                        editor.putString("CustomerType", "null".equals(loginObj.getString("CustomerType")) ? "" : loginObj.getString("CustomerType"));
                        editor.commit();
                        // The stored profile is deleted before the response row is inserted, so
                        // the new row takes its place.
                        DataBaseHendlerDelete dataBaseHendlerDelete = new DataBaseHendlerDelete(PhoneNumberActivity.this);
                        dataBaseHendlerDelete.deleteProfile();
                        //Binding data to setter method of UserProfile for Insert......
                        ProfileGet setget = new ProfileGet();
                        setget.setName(loginObj.getString("FullName"));
                        setget.setEmail(loginObj.getString("EmailID"));
                        setget.setPhone(loginObj.getString("MobileNo"));
                        setget.setAddress("null".equals(loginObj.getString("UserAddress")) ? "" : loginObj.getString("UserAddress"));
                        setget.setImage("null".equals(loginObj.getString("UserImage")) ? "" : loginObj.getString("UserImage"));
                        setget.setIDPRoof("null".equals(loginObj.getString("IDProof")) ? "" : loginObj.getString("IDProof"));
                        setget.setRemarks(!"null".equals(loginObj.getString("Remarks")) ? loginObj.getString("Remarks") : "");
                        DataBaseHandlerInsert dataBaseHandlerInsert = new DataBaseHandlerInsert(PhoneNumberActivity.this);
                        dataBaseHandlerInsert.userInfomationsinsertInLocal(setget);

                        // getString turns a JSON number 1 into the text "1", so the status matches
                        // whether it arrives as a number or a string.
                        if (loginObj.getString("Status").equalsIgnoreCase("1")) {
                            if (pd != null && pd.isShowing()) {
                                pd.dismiss();
                            }
                                // The mobile extra is the typed text, not the MobileNo returned by
                                // the server.
                                Intent i = new Intent(PhoneNumberActivity.this, PasswordActivity.class);
                                i.putExtra("mobile", num.getText().toString());
                                i.putExtra("fromPage", "PhoneNumber");
                                startActivity(i);

                        } else {
                            if (pd != null && pd.isShowing()) {
                                pd.dismiss();
                            }
                            // The user stays on this screen with the server's Msg; Ok only closes
                            // the alert.
                            alertDialog = CustomAlertDialog.getInstance().customAlertDialog(PhoneNumberActivity.this, "Status", loginObj.getString("Msg"), false, null, null, "Ok", new CustomAlertDialog.CustomClickListener() {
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
                        alertDialog = CustomAlertDialog.getInstance().customAlertDialog(PhoneNumberActivity.this, "Status", e.getMessage(), false, null, null, "Ok", new CustomAlertDialog.CustomClickListener() {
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
                // Network and server errors show their message in the same "Status" alert used for
                // the other failures.
                alertDialog = CustomAlertDialog.getInstance().customAlertDialog(PhoneNumberActivity.this, "Status", error.getMessage(), false, null, null, "Ok", new CustomAlertDialog.CustomClickListener() {
                    @Override
                    public void onCustomClick() {
                        alertDialog.dismiss();
                    }
                });
                alertDialog.show();
            }
        });

    }
    @Override
    public void onStart() {
        super.onStart();
        // Repointed on each start, so after returning to this screen instance refers to it again.
        instance = this;

    }
    private void startSmsRecierver() {
        // Starts listening for an incoming SMS through Play services; the two listeners only toast
        // whether starting succeeded and read no message.
        Task<Void> task = SmsRetriever.getClient(this).startSmsRetriever();
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void v) {
                Toast.makeText(PhoneNumberActivity.this, "Sucess Add listener", Toast.LENGTH_SHORT).show();
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Toast.makeText(PhoneNumberActivity.this, "Fail Add listener", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
