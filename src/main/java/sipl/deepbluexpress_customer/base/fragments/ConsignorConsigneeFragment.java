/*
 * Runs one screen that both saves sender and receiver records and lists them. The form's country,
 * state and city boxes fill in a chain: countries load at start, choosing a country entry fetches
 * its states, and choosing a state entry fetches its cities. Submit runs validation() first, then
 * validateDocument() only while the document section is visible, then asks for the last known
 * location; only a usable fix leads to building the model and posting it. The status spinner and
 * the Back button reload the consignor or consignee list, which is parsed into a table built in
 * code. One progress dialog and one alert-dialog field are shared by every request and reply.
 */
package sipl.deepbluexpress_customer.base.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sipl.deepbluexpress_customer.R;
import sipl.deepbluexpress_customer.base.adapter.AutoCompleteAdapter;
import sipl.deepbluexpress_customer.base.models.ConsignorModel;
import sipl.deepbluexpress_customer.base.url.Urls;
import sipl.deepbluexpress_customer.base.utils.CustomAlertDialog;
import sipl.deepbluexpress_customer.base.utils.CustomProgressDialog;
import sipl.deepbluexpress_customer.base.utils.CustomVolley;
import sipl.deepbluexpress_customer.base.utils.ShrePref;

/**
 * Holds the views, lists and shared dialog state that every request method reads and writes, so
 * getControls must fill the view fields before any listener or request runs.
 */
public class ConsignorConsigneeFragment extends Fragment {
    /**
     * spnType chooses what the form saves, spnStatus chooses which saved list is shown, and spnGst
     * chooses the GST type that must go with a GST number.
     */
    Spinner spnType, spnGst, spnStatus;
    private static final String TAG = ConsignorConsigneeFragment.class.getSimpleName();
    /**
     * Index 0 is the "Select Type" placeholder, which validation() rejects and getConsignorforSave
     * maps to an empty type.
     */
    List<String> typeList = new ArrayList<>();
    EditText txtContactPerson, txtAddress1, txtAddress2, txtAddress3, txtEmail, txtPhone,
            txtZip, txtGstNo, txtIECNo, txtPanNo, txtAadhaarNo, txtName;
    Button btnsubmit, btnreset, btnAddData, btnBack;
    /**
     * Country, state and city lists are cleared and refilled from each server reply, so they only
     * ever hold the latest reply's names.
     */
    List<String> countryList = new ArrayList<>();
    AutoCompleteTextView autoCountry, autoState, autoCity;
    List<String> stateList = new ArrayList<>();
    List<String> cityList = new ArrayList<>();
    /**
     * One progress dialog serves every request here, so a dismiss from any reply also hides it for
     * another request that is still running.
     */
    private Dialog pd;
    List<String> statusList = new ArrayList<>();
    private List<String> spGstList = new ArrayList<>();
    /**
     * linearList and linearFrom are the two panels swapped by the Add and Back buttons,
     * linearConsignee is the document section shown only for "Sender", linearLayout receives the
     * built table, and linearError is shown instead of the table when a list is empty or has an
     * error.
     */
    LinearLayout linearConsignee, linearList, linearFrom, linearError, linearLayout;
    HorizontalScrollView scrollHroiz;
    private String imeiNo = "";
    private FusedLocationProviderClient mFusedLocationClient;
    /**
     * Filled from the last known location just before a save and read by saveConsigneeConsignor;
     * they stay 0.0 until the first usable fix.
     */
    private double latitude = 0.0, longitude = 0.0;
    /**
     * Holds the most recently built alert; each Ok listener dismisses through this field, so it
     * acts on whichever dialog was stored last.
     */
    private AlertDialog alertDialog;
    /**
     * Set only when a ten-character entry matches the PAN pattern; a later entry that fails the
     * pattern leaves the previous value in place.
     */
    private String panNumber;

    public ConsignorConsigneeFragment() {
        //Mandatory Default Constructor
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // Passing false for attachToRoot leaves attaching the view to the fragment manager, which
        // is what a fragment's onCreateView expects.
        View view = layoutInflater.inflate(R.layout.fragment_consignor_consignee, viewGroup, false);
        // Dialogs, adapters and preferences all need an attached activity, so setup is skipped
        // entirely when there is none.
        if (getActivity() != null) {
            pd = CustomProgressDialog.getInstance().customProgressDialog(getActivity());
            getControls(view);
            // Order matters: index 0 is the placeholder and reset() selects index 1, which is
            // "Sender".
            if (typeList != null) {
                typeList.add("Select Type");
                typeList.add("Sender");
                typeList.add("Receiver");
                bindSpinner(typeList, spnType);
            }

            // The status list has no placeholder, so its spinner starts on "Sender", and any
            // choice other than "Receiver" loads the consignor list.
            if (statusList != null) {
                statusList.add("Sender");
                statusList.add("Receiver");
                bindSpinner(statusList, spnStatus);
            }
            // "Select" is the placeholder: it becomes an empty GstType on save and is refused by
            // validateDocument when a GST number is entered.
            if (spGstList != null) {
                spGstList.add("Select");
                spGstList.add("Normal");
                spGstList.add("GSG");
                spGstList.add("GSD");
                bindSpinner(spGstList, spnGst);
            }
            // Only countries are requested at start; states and cities wait until the user picks
            // an entry from the box above them.
            getCountry();
            // Listeners are attached after the spinners get their adapters and after getControls
            // has filled every view field they use.
            setOnClickListener();
        }
        // Checks the PAN format as the user types; the check only shows a toast and never blocks
        // submission.
        txtPanNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //leave empty
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //leave empty
            }

            @Override
            public void afterTextChanged(Editable s) {

                // The check runs only when the text is exactly ten characters long, so a
                // nine-character entry such as "ABCDE1234" gets no message.
                if (s.length() == 10) {
                    String pan = s.toString();
                    // Five letters, four digits, one letter, e.g. "ABCDE1234F", in capitals or
                    // small letters.
                    String panPattern = "[a-zA-Z]{5}[0-9]{4}[a-zA-Z]{1}"; // regular expr.

                    Pattern pattern = Pattern.compile(panPattern);
                    Matcher matcher = pattern.matcher(pan);

                    // matches() must cover the whole text: "abcde1234f" passes, while "ABCD12345F"
                    // fails because its fifth character is a digit, and only a failure shows the
                    // toast.
                    if (matcher.matches()) {
                        panNumber = s.toString();

                    } else {
                        // alert user for valid PAN card
                        Toast.makeText(getActivity(), "Please enter vaild Pancard No .", Toast.LENGTH_LONG).show();
                    }
                }

            }
        });

        return view;
    }


    /**
     * Wires the chained location lookups, the submit and reset actions, the section toggle and the
     * list reloads; it must run after getControls.
     */
    private void setOnClickListener() {
        autoCountry.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
                //Country Id
                if (!autoCountry.getText().toString().trim().isEmpty()) {
                    // The chosen entry's text is split on ":" and the trimmed part after the first
                    // colon is sent as the id, so "X : 7" calls getState("7"); text without a
                    // colon fetches nothing.
                    if (autoCountry.getText().toString().trim().contains(":")) {
                        String[] val = autoCountry.getText().toString().trim().split(":");
                        getState(val[1].trim());
                    }
                }

            }
        });

        autoState.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
                //State Id
                if (!autoState.getText().toString().trim().isEmpty()) {
                    // Same rule as for countries: "Y : 12" calls getCity("12"), and the state's
                    // text is kept unchanged in the box.
                    if (autoState.getText().toString().trim().contains(":")) {
                        String[] val = autoState.getText().toString().trim().split(":");
                        getCity(val[1].trim());
                    }
                }

            }
        });

        btnsubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // General fields are checked first; the document rules only apply while the
                // sender-only section is shown; a location fetch then triggers the save.
                if (validation()) {
                    // linearConsignee is visible only while spnType shows "Sender", as set by the
                    // listener below.
                    if (linearConsignee.getVisibility() == View.VISIBLE) {
                        if (validateDocument()) {
                            registerForLocationUpdates();
                        }
                    } else {
                        registerForLocationUpdates();
                    }
                }
            }
        });

        btnreset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reset();
            }
        });

        spnType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // "Sender" shows the document section; both "Receiver" and the "Select Type"
                // placeholder hide it, so their document fields are not checked.
                if (spnType.getSelectedItem().toString().trim().equalsIgnoreCase("Sender")) {
                    linearConsignee.setVisibility(View.VISIBLE);
                } else {
                    linearConsignee.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spnStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // "Receiver" loads consignees; the only other entry, "Sender", loads consignors.
                if (spnStatus.getSelectedItem().toString().trim().equalsIgnoreCase("Receiver")) {
                    getConsignee();
                } else {
                    getConsignor();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        btnAddData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches from the list panel to the entry form without clearing what was typed
                // before.
                linearList.setVisibility(View.GONE);
                linearFrom.setVisibility(View.VISIBLE);

            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the list and reloads it for the current status, so a record saved in
                // the form appears without changing the spinner.
                linearList.setVisibility(View.VISIBLE);
                linearFrom.setVisibility(View.GONE);
                if (spnStatus.getSelectedItem().toString().trim().equalsIgnoreCase("Receiver")) {
                    getConsignee();
                } else {
                    getConsignor();
                }
            }
        });
    }

    /**
     * Clears every form entry and selects "Sender" (index 1) rather than the placeholder, so the
     * document section shows again; the status spinner, the loaded suggestion lists and the shown
     * table are left alone.
     */
    private void reset() {
        spnType.setSelection(1);
        txtContactPerson.getText().clear();
        txtAddress1.getText().clear();
        txtAddress2.getText().clear();
        txtAddress3.getText().clear();
        txtEmail.getText().clear();
        autoCountry.getText().clear();
        autoState.getText().clear();
        autoCity.getText().clear();
        txtPhone.getText().clear();
        txtZip.getText().clear();
        spnGst.setSelection(0);
        txtGstNo.getText().clear();
        txtIECNo.getText().clear();
        txtPanNo.getText().clear();
        txtAadhaarNo.getText().clear();
        txtName.getText().clear();
    }

    /**
     * Creates the client lazily and caches it in a field, so repeated submits reuse one client.
     */
    private FusedLocationProviderClient getFusedLocationProviderClient() {
        if (mFusedLocationClient == null) {
            mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
        }
        return mFusedLocationClient;
    }

    /**
     * Permission is not checked here; if the location call throws SecurityException, its message
     * is toasted and nothing is saved.
     */
    @SuppressWarnings("MissingPermission")
    void registerForLocationUpdates() {

        FusedLocationProviderClient locationProvider = getFusedLocationProviderClient();

        if (locationProvider != null) {

            try {

                // Use the last known location to save the record
                locationProvider.getLastLocation().addOnCompleteListener(new OnCompleteListener<Location>() {
                    @Override
                    public void onComplete(Task<Location> task) {
                        // The result is null when the device has no cached fix, and in that case
                        // the save does not happen.
                        Location location = task.getResult();

                        // A longitude of exactly 0 is treated like a missing fix, so the user is
                        // asked to try again.
                        if (location != null && location.getLongitude() != 0) {
                            // The coordinates go into fields first because saveConsigneeConsignor
                            // reads them from there, not from its argument.
                            latitude = location.getLatitude();
                            longitude = location.getLongitude();
                            saveConsigneeConsignor(getConsignorforSave());
                        } else {
                            Toast.makeText(getActivity(), "Please Try Again GPS Not Available.", Toast.LENGTH_SHORT).show();
                        }

                    }
                });


            } catch (SecurityException ex) {
                Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Copies the form into a model. For text fields each ternary yields the trimmed text in both
     * branches; only the spinner placeholders change, becoming empty strings.
     */
    private ConsignorModel getConsignorforSave() {
        ConsignorModel model = new ConsignorModel();

        // For example "Receiver" is stored as "Receiver", while "Select Type" is stored as "".
        model.Type = spnType.getSelectedItem().toString().trim().equalsIgnoreCase("Select Type") ? "" : spnType.getSelectedItem().toString().trim();
        model.Name = txtName.getText().toString().trim().equalsIgnoreCase("") ? "" : txtName.getText().toString().trim();
        model.ContactPerson = txtContactPerson.getText().toString().trim().equalsIgnoreCase("") ? "" : txtContactPerson.getText().toString().trim();
        model.Address1 = txtAddress1.getText().toString().trim().equalsIgnoreCase("") ? "" : txtAddress1.getText().toString().trim();
        model.Address2 = txtAddress2.getText().toString().trim().equalsIgnoreCase("") ? "" : txtAddress2.getText().toString().trim();
        model.Address3 = txtAddress3.getText().toString().trim().equalsIgnoreCase("") ? "" : txtAddress3.getText().toString().trim();
        model.Email = txtEmail.getText().toString().trim().equalsIgnoreCase("") ? "" : txtEmail.getText().toString().trim();
        model.Country = autoCountry.getText().toString().trim().equalsIgnoreCase("") ? "" : autoCountry.getText().toString().trim();
        model.State = autoState.getText().toString().trim().equalsIgnoreCase("") ? "" : autoState.getText().toString().trim();
        model.City = autoCity.getText().toString().trim().equalsIgnoreCase("") ? "" : autoCity.getText().toString().trim();
        model.Phone = txtPhone.getText().toString().trim().equalsIgnoreCase("") ? "" : txtPhone.getText().toString().trim();
        model.Zip = txtZip.getText().toString().trim().equalsIgnoreCase("") ? "" : txtZip.getText().toString().trim();

        // "Normal" is stored as "Normal" and the "Select" placeholder as "", matching the
        // placeholder check in validateDocument.
        model.GstType = spnGst.getSelectedItem().toString().trim().equalsIgnoreCase("Select") ? "" : spnGst.getSelectedItem().toString().trim();
        model.GstNo = txtGstNo.getText().toString().trim().equalsIgnoreCase("") ? "" : txtGstNo.getText().toString().trim();
        model.IECNo = txtIECNo.getText().toString().trim().equalsIgnoreCase("") ? "" : txtIECNo.getText().toString().trim();
        model.PanNo = txtPanNo.getText().toString().trim().equalsIgnoreCase("") ? "" : txtPanNo.getText().toString().trim();
        model.AadharNo = txtAadhaarNo.getText().toString().trim().equalsIgnoreCase("") ? "" : txtAadhaarNo.getText().toString().trim();

        return model;
    }

    /**
     * Posts one record to the upload URL: the token, the stored mobile number, the fetched
     * coordinates and every model field, each sent as a string.
     */
    private void saveConsigneeConsignor(ConsignorModel model) {
        HashMap<String, String> parms = new HashMap<>();
        parms.put("token", Urls.Token);
        parms.put("mobileNo", ShrePref.getMobile(getActivity()));
        parms.put("latitude", String.valueOf(latitude));
        parms.put("longitude", String.valueOf(longitude));
        // Keys are sent exactly as written, including spellings such as "aAdharNo", so renaming a
        // key changes the request.
        parms.put("type", model.Type);
        parms.put("name", model.Name);
        parms.put("contactPerson", model.ContactPerson);
        parms.put("address1", model.Address1);
        parms.put("address2", model.Address2);
        parms.put("address3", model.Address3);
        parms.put("emailID", model.Email);
        parms.put("phoneNo", model.Phone);
        parms.put("country", model.Country);
        parms.put("state", model.State);
        parms.put("city", model.City);
        parms.put("zipCode", model.Zip);
        parms.put("gstType", model.GstType);
        parms.put("gstNo", model.GstNo);
        parms.put("iecNo", model.IECNo);
        parms.put("panNo", model.PanNo);
        parms.put("aAdharNo", model.AadharNo);

        // Shown before posting; each reply path below dismisses it.
        if (pd != null) {
            pd.show();
        }
        CustomVolley.getInstance().postVolley(getActivity(), Urls.URLUploadConsignorConsignee, parms, TAG, new CustomVolley.IRequestCallbacks() {
            @Override
            public void onStringResponse(String response) {
                // An empty or null reply only closes the wait dialog.
                if (response != null && !response.isEmpty()) {

                    // Dismissed before parsing so the result dialog is not drawn over a spinning
                    // progress dialog.
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Only the first row of "Table" is read; a reply without "Table" or with
                        // an empty array throws JSONException and shows the parser's message.
                        JSONArray jsonArray = jsonObject.getJSONArray("Table");
                        JSONObject obj = jsonArray.getJSONObject(0);
                        // Status "1" shows Msg and its Ok resets the form; any other status shows
                        // Msg and keeps the entries so the user can correct them.
                        if (obj.getString("Status").equalsIgnoreCase("1")) {
                            alertDialog = CustomAlertDialog.getInstance().customAlertDialog(getActivity(), "Status", obj.getString("Msg"), false, null, null, "Ok", new CustomAlertDialog.CustomClickListener() {
                                @Override
                                public void onCustomClick() {
                                    reset();
                                }
                            });
                            alertDialog.show();
                        } else {
                            alertDialog = CustomAlertDialog.getInstance().customAlertDialog(getActivity(), "Status", obj.getString("Msg"), false, null, null, "Ok", new CustomAlertDialog.CustomClickListener() {
                                @Override
                                public void onCustomClick() {
                                    alertDialog.dismiss();
                                }
                            });
                            alertDialog.show();
                        }
                    } catch (JSONException ex) {
                        if (pd != null && pd.isShowing()) {
                            pd.dismiss();
                        }
                        ex.printStackTrace();
                        // The exception's own message is what the user sees in the alert.
                        alertDialog = CustomAlertDialog.getInstance().customAlertDialog(getActivity(), "Status", ex.getMessage(), false, null, null, "Ok", new CustomAlertDialog.CustomClickListener() {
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
                // Network and server failures from Volley end here; the progress dialog is closed
                // before the alert is shown.
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                alertDialog = CustomAlertDialog.getInstance().customAlertDialog(getActivity(), "Status", error.getMessage(), false, null, null, "Ok", new CustomAlertDialog.CustomClickListener() {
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
     * Requires at least one of GST, IEC, PAN or Aadhaar, and a GST type whenever a GST number is
     * given. For example, PAN alone returns true, while a GST number with type "Select" returns
     * false. Only presence is checked here, not format.
     */
    private boolean validateDocument() {
        if (txtGstNo.getText().toString().trim().isEmpty()
                && txtIECNo.getText().toString().trim().isEmpty()
                && txtPanNo.getText().toString().trim().isEmpty()
                && txtAadhaarNo.getText().toString().trim().isEmpty()) {
            Toast.makeText(getActivity(), "Please Enter AtLeast anyOne from GSTNo,IECNo,PAN No,Aadhaar No", Toast.LENGTH_SHORT).show();
            txtGstNo.requestFocusFromTouch();
            return false;
        } else {
            // With no GST number the type spinner is ignored, so a "Select" placeholder does not
            // block a PAN-only or Aadhaar-only record.
            if (!txtGstNo.getText().toString().trim().isEmpty()) {
                if (spnGst.getSelectedItem().toString().trim().equalsIgnoreCase("Select")) {
                    Toast.makeText(getActivity(), "Please Select GST No Type", Toast.LENGTH_SHORT).show();
                    return false;
                } else {
                    return true;
                }
            } else {
                return true;

            }
        }
    }

    /**
     * Checks the required fields in a fixed order and stops at the first empty one, showing a
     * single toast: type, name, contact person, address 1, country, phone and zip. Email, address
     * 2 and 3, state and city may stay empty.
     */
    private boolean validation() {
        if (spnType.getSelectedItem().toString().trim().equalsIgnoreCase("Select Type")) {
            Toast.makeText(getActivity(), "Please Select Type", Toast.LENGTH_SHORT).show();
            // Besides the toast, the spinner's own row is marked and its list is opened so the
            // user can pick straight away.
            setSpinnerError(spnType, "Please Select Type");
            return false;
        } else if (txtName.getText().toString().trim().isEmpty()) {
            Toast.makeText(getActivity(), "Please Enter Name", Toast.LENGTH_SHORT).show();
            txtName.requestFocusFromTouch();
            return false;
        } else if (txtContactPerson.getText().toString().trim().isEmpty()) {
            Toast.makeText(getActivity(), "Please Enter Contact Person", Toast.LENGTH_SHORT).show();
            txtContactPerson.requestFocusFromTouch();
            return false;
        } else if (txtAddress1.getText().toString().trim().isEmpty()) {
            Toast.makeText(getActivity(), "Please Enter Address 1", Toast.LENGTH_SHORT).show();
            txtAddress1.requestFocusFromTouch();
            return false;
        } else if (autoCountry.getText().toString().trim().isEmpty()) {
            Toast.makeText(getActivity(), "Please Select Country", Toast.LENGTH_SHORT).show();
            autoCountry.requestFocusFromTouch();
            return false;
        } else if (txtPhone.getText().toString().trim().isEmpty()) {
            Toast.makeText(getActivity(), "Please Enter Phone Number", Toast.LENGTH_SHORT).show();
            txtPhone.requestFocusFromTouch();
            return false;
        } else if (txtZip.getText().toString().trim().isEmpty()) {
            Toast.makeText(getActivity(), "Please Enter Zip Code", Toast.LENGTH_SHORT).show();
            txtZip.requestFocusFromTouch();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Marks the selected row red and puts the message in its text. Only the shown view changes;
     * the adapter item keeps its value, so the check in validation() still sees "Select Type".
     */
    private void setSpinnerError(Spinner spinner, String error) {
        View selectedView = spinner.getSelectedView();
        // getSelectedView can be null before the spinner is laid out, and only a TextView row can
        // take an error mark.
        if (selectedView != null && selectedView instanceof TextView) {
            spinner.requestFocus();
            TextView selectedTextView = (TextView) selectedView;
            selectedTextView.setError("error"); // any name of the error will do
            selectedTextView.setTextColor(Color.RED); //text color in which you want your error message to be displayed
            selectedTextView.setText(error); // actual error message
            spinner.performClick(); // to open the spinner list if error is found.
        }
    }

    /**
     * Requests the cities of one state from the base URL. callType picks the lookup and CommonId
     * carries the parent id; the coordinates come from stored preferences, not from the GPS fields
     * used by the save.
     */
    private void getCity(String stateId) {
        HashMap<String, String> parms = new HashMap<>();
        parms.put("token", Urls.Token);
        parms.put("fullName", ShrePref.getFullName(getActivity()));
        parms.put("emailID", ShrePref.getEmail(getActivity()));
        parms.put("mobileNo", ShrePref.getMobile(getActivity()));
        parms.put("callType", Urls.CCity);
        parms.put("latitude", String.valueOf(ShrePref.getLat(getActivity())));
        parms.put("longitude", String.valueOf(ShrePref.getLng(getActivity())));
        parms.put("imeiNo", "");
        parms.put("CommonId", stateId);
        if (pd != null) {
            pd.show();
        }

        CustomVolley customVolley = CustomVolley.getInstance();
        customVolley.postVolley(getActivity(), Urls.Base_Url, parms, TAG, new CustomVolley.IRequestCallbacks() {
            @Override
            public void onStringResponse(String response) {
                // Dismissed first so every reply, including an error reply, closes the dialog.
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                if (response != null && !response.isEmpty()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // A reply carrying an "Error" key shows that message and leaves the
                        // current suggestions unchanged.
                        if (jsonObject.has("Error")) {
                            alertDialog = CustomAlertDialog.getInstance().customAlertDialog(getActivity(), "Status", jsonObject.getString("Error"), false, null, null, "Ok", new CustomAlertDialog.CustomClickListener() {
                                @Override
                                public void onCustomClick() {
                                    alertDialog.dismiss();
                                }
                            });
                            alertDialog.show();
                        } else {
                            JSONArray jsonArray = jsonObject.getJSONArray("Table");
                            JSONObject obj;
                            // Cleared before the refill so cities of a state chosen earlier do not
                            // mix with the new ones.
                            cityList.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                obj = jsonArray.getJSONObject(i);
                                cityList.add(obj.getString("City"));
                            }
                            // An empty Table skips rebinding, so the box keeps whatever adapter it
                            // had before.
                            if (cityList.size() > 0) {
                                bindAutoComplete(cityList, autoCity);
                            }
                        }

                    } catch (JSONException ex) {
                        if (pd != null && pd.isShowing()) {
                            pd.dismiss();
                        }
                        alertDialog = CustomAlertDialog.getInstance().customAlertDialog(getActivity(), "Status", ex.getMessage(), false, null, null, "Ok", new CustomAlertDialog.CustomClickListener() {
                            @Override
                            public void onCustomClick() {
                                alertDialog.dismiss();
                            }
                        });
                        alertDialog.show();

                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                alertDialog = CustomAlertDialog.getInstance().customAlertDialog(getActivity(), "Status", error.getMessage(), false, null, null, "Ok", new CustomAlertDialog.CustomClickListener() {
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
     * Same request shape as getCity, with the country id as CommonId and state names read from
     * each row's "State" value.
     */
    private void getState(String countryId) {
        HashMap<String, String> parms = new HashMap<>();
        parms.put("token", Urls.Token);
        parms.put("fullName", ShrePref.getFullName(getActivity()));
        parms.put("emailID", ShrePref.getEmail(getActivity()));
        parms.put("mobileNo", ShrePref.getMobile(getActivity()));
        parms.put("callType", Urls.CState);
        parms.put("latitude", String.valueOf(ShrePref.getLat(getActivity())));
        parms.put("longitude", String.valueOf(ShrePref.getLng(getActivity())));
        parms.put("imeiNo", "");
        parms.put("CommonId", countryId);
        if (pd != null) {
            pd.show();
        }

        CustomVolley customVolley = CustomVolley.getInstance();
        customVolley.postVolley(getActivity(), Urls.Base_Url, parms, TAG, new CustomVolley.IRequestCallbacks() {
            @Override
            public void onStringResponse(String response) {
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                if (response != null && !response.isEmpty()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.has("Error")) {
                            alertDialog = CustomAlertDialog.getInstance().customAlertDialog(getActivity(), "Status", jsonObject.getString("Error"), false, null, null, "Ok", new CustomAlertDialog.CustomClickListener() {
                                @Override
                                public void onCustomClick() {
                                    alertDialog.dismiss();
                                }
                            });
                            alertDialog.show();
                        } else {
                            JSONArray jsonArray = jsonObject.getJSONArray("Table");
                            JSONObject obj;
                            // Cleared so that only the states of the country just chosen are
                            // offered.
                            stateList.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                obj = jsonArray.getJSONObject(i);
                                stateList.add(obj.getString("State"));
                            }
                            if (stateList.size() > 0) {
                                bindAutoComplete(stateList, autoState);
                            }
                        }

                    } catch (JSONException ex) {
                        if (pd != null && pd.isShowing()) {
                            pd.dismiss();
                        }
                        alertDialog = CustomAlertDialog.getInstance().customAlertDialog(getActivity(), "Status", ex.getMessage(), false, null, null, "Ok", new CustomAlertDialog.CustomClickListener() {
                            @Override
                            public void onCustomClick() {
                                alertDialog.dismiss();
                            }
                        });
                        alertDialog.show();
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                alertDialog = CustomAlertDialog.getInstance().customAlertDialog(getActivity(), "Status", error.getMessage(), false, null, null, "Ok", new CustomAlertDialog.CustomClickListener() {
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
     * Binds a plain string adapter with the platform's stock item and dropdown layouts; skipped
     * when no activity is attached.
     */
    private void bindSpinner(List<String> list, Spinner spinner) {
        if (getActivity() != null) {
            ArrayAdapter<String> adapter1 = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, list);
            adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter1);
        }
    }

    /**
     * A threshold of 1 shows suggestions after the first typed character; a new adapter replaces
     * the old one on each call.
     */
    private void bindAutoComplete(List<String> list, AutoCompleteTextView textView) {
        if (getActivity() != null) {
            AutoCompleteAdapter adapter = new AutoCompleteAdapter(getActivity(), R.layout.autotextview, list);
            textView.setThreshold(1);
            textView.setAdapter(adapter);
        }
    }

    /**
     * Looks up every view by id in the inflated layout; each cast must match the view type in that
     * layout or it fails at run time.
     */
    private void getControls(View view) {
        spnType = (Spinner) view.findViewById(R.id.spnType);
        spnGst = (Spinner) view.findViewById(R.id.spnGst);
        spnStatus = (Spinner) view.findViewById(R.id.spnStatus);
        txtContactPerson = (EditText) view.findViewById(R.id.txtContactPerson);
        txtAddress1 = (EditText) view.findViewById(R.id.txtAddress1);
        txtAddress2 = (EditText) view.findViewById(R.id.txtAddress2);
        txtAddress3 = (EditText) view.findViewById(R.id.txtAddress3);
        txtEmail = (EditText) view.findViewById(R.id.txtEmail);
        txtPhone = (EditText) view.findViewById(R.id.txtPhone);
        txtZip = (EditText) view.findViewById(R.id.txtZip);
        txtGstNo = (EditText) view.findViewById(R.id.txtGstNo);
        txtIECNo = (EditText) view.findViewById(R.id.txtIECNo);
        txtPanNo = (EditText) view.findViewById(R.id.txtPanNo);
        txtAadhaarNo = (EditText) view.findViewById(R.id.txtAadhaarNo);
        txtName = (EditText) view.findViewById(R.id.txtName);
        btnsubmit = (Button) view.findViewById(R.id.btnsubmit);
        btnreset = (Button) view.findViewById(R.id.btnreset);
        btnAddData = (Button) view.findViewById(R.id.btnAddData);
        btnBack = (Button) view.findViewById(R.id.btnBack);
        autoCountry = (AutoCompleteTextView) view.findViewById(R.id.autoCountry);
        autoState = (AutoCompleteTextView) view.findViewById(R.id.autoState);
        autoCity = (AutoCompleteTextView) view.findViewById(R.id.autoCity);
        linearConsignee = (LinearLayout) view.findViewById(R.id.linearConsignee);
        linearList = (LinearLayout) view.findViewById(R.id.linearList);
        linearFrom = (LinearLayout) view.findViewById(R.id.linearFrom);
        linearError = (LinearLayout) view.findViewById(R.id.linearError);
        linearLayout = (LinearLayout) view.findViewById(R.id.linearLayout);
        scrollHroiz = (HorizontalScrollView) view.findViewById(R.id.scrollHroiz);

    }

    /**
     * Countries have no parent, so CommonId is empty; the result fills the country box that starts
     * the country, state and city chain.
     */
    private void getCountry() {
        HashMap<String, String> parms = new HashMap<>();
        parms.put("token", Urls.Token);
        parms.put("fullName", ShrePref.getFullName(getActivity()));
        parms.put("emailID", ShrePref.getEmail(getActivity()));
        parms.put("mobileNo", ShrePref.getMobile(getActivity()));
        parms.put("callType", Urls.CCountry);
        parms.put("latitude", String.valueOf(ShrePref.getLat(getActivity())));
        parms.put("longitude", String.valueOf(ShrePref.getLng(getActivity())));
        parms.put("imeiNo", "");
        parms.put("CommonId", "");
        if (pd != null) {
            pd.show();
        }

        CustomVolley customVolley = CustomVolley.getInstance();
        customVolley.postVolley(getActivity(), Urls.Base_Url, parms, TAG, new CustomVolley.IRequestCallbacks() {
            @Override
            public void onStringResponse(String response) {
                // An empty or null reply is ignored without any message.
                if (response != null && !response.isEmpty()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.has("Error")) {
                            alertDialog = CustomAlertDialog.getInstance().customAlertDialog(getActivity(), "Status", jsonObject.getString("Error"), false, null, null, "Ok", new CustomAlertDialog.CustomClickListener() {
                                @Override
                                public void onCustomClick() {
                                    alertDialog.dismiss();
                                }
                            });
                            alertDialog.show();
                        } else {
                            JSONArray jsonArray = jsonObject.getJSONArray("Table");
                            JSONObject obj;
                            countryList.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                obj = jsonArray.getJSONObject(i);
                                // Each row's "Country" text becomes one suggestion; its part after
                                // ":" is what the item listener later sends as the id.
                                countryList.add(obj.getString("Country"));
                            }
                            if (countryList.size() > 0) {
                                bindAutoComplete(countryList, autoCountry);
                            }
                        }

                    } catch (JSONException ex) {
                        if (pd != null && pd.isShowing()) {
                            pd.dismiss();
                        }
                        alertDialog = CustomAlertDialog.getInstance().customAlertDialog(getActivity(), "Status", ex.getMessage(), false, null, null, "Ok", new CustomAlertDialog.CustomClickListener() {
                            @Override
                            public void onCustomClick() {
                                alertDialog.dismiss();
                            }
                        });
                        alertDialog.show();
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                alertDialog = CustomAlertDialog.getInstance().customAlertDialog(getActivity(), "Status", error.getMessage(), false, null, null, "Ok", new CustomAlertDialog.CustomClickListener() {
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
     * Fetches the saved consignees and shows them as a table in linearLayout; an "Error" key or an
     * empty Table shows the error panel instead.
     */
    private void getConsignee() {

        HashMap<String, String> parms = new HashMap<>();
        parms.put("token", Urls.Token);
        parms.put("fullName", ShrePref.getFullName(getActivity()));
        parms.put("emailID", ShrePref.getEmail(getActivity()));
        parms.put("mobileNo", ShrePref.getMobile(getActivity()));
        parms.put("callType", Urls.CConsignee);
        parms.put("latitude", String.valueOf(ShrePref.getLat(getActivity())));
        parms.put("longitude", String.valueOf(ShrePref.getLng(getActivity())));
        parms.put("imeiNo", "");
        parms.put("CommonId", "");
        if (pd != null) {
            pd.show();
        }

        CustomVolley customVolley = CustomVolley.getInstance();
        customVolley.postVolley(getActivity(), Urls.Base_Url, parms, TAG, new CustomVolley.IRequestCallbacks() {
            @Override
            public void onStringResponse(String response) {
                // A reply that comes after the user left this screen has no screen to fill.
                if (getActivity() == null) {
                    return;
                }
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                if (response != null && !response.isEmpty()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.has("Error")) {
                            // Hiding the table area and showing the error panel keeps an earlier
                            // table from looking current.
                            scrollHroiz.setVisibility(View.GONE);
                            linearError.setVisibility(View.VISIBLE);
                            alertDialog = CustomAlertDialog.getInstance().customAlertDialog(getActivity(), "Status", jsonObject.getString("Error"), false, null, null, "Ok", new CustomAlertDialog.CustomClickListener() {
                                @Override
                                public void onCustomClick() {
                                    alertDialog.dismiss();
                                }
                            });
                            alertDialog.show();
                        } else {
                            JSONArray ja = jsonObject.getJSONArray("Table");
                            if (ja.length() > 0) {
                                scrollHroiz.setVisibility(View.VISIBLE);
                                linearError.setVisibility(View.GONE);
                                // Removing old views first keeps exactly one table in the
                                // container.
                                linearLayout.removeAllViews();
                                // The Table array is turned back into a string and parsed again by
                                // the table builder; the colour is an opaque shade used for the
                                // header row.
                                linearLayout.addView(getTabularFormData(getActivity(), String.valueOf(jsonObject.getJSONArray("Table")), Color.argb(255, 35, 75, 163)));

                            } else {
                                // An empty list clears any earlier table and shows the error
                                // panel.
                                scrollHroiz.setVisibility(View.GONE);
                                linearError.setVisibility(View.VISIBLE);
                                linearLayout.removeAllViews();
                            }

                        }

                    } catch (JSONException ex) {
                        if (pd != null && pd.isShowing()) {
                            pd.dismiss();
                        }
                        alertDialog = CustomAlertDialog.getInstance().customAlertDialog(getActivity(), "Status", ex.getMessage(), false, null, null, "Ok", new CustomAlertDialog.CustomClickListener() {
                            @Override
                            public void onCustomClick() {
                                alertDialog.dismiss();
                            }
                        });
                        alertDialog.show();

                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                alertDialog = CustomAlertDialog.getInstance().customAlertDialog(getActivity(), "Status", error.getMessage(), false, null, null, "Ok", new CustomAlertDialog.CustomClickListener() {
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
     * Same as getConsignee with the consignor call type; both fill the same container, so the last
     * reply to arrive decides what is shown.
     */
    private void getConsignor() {
        HashMap<String, String> parms = new HashMap<>();
        parms.put("token", Urls.Token);
        parms.put("fullName", ShrePref.getFullName(getActivity()));
        parms.put("emailID", ShrePref.getEmail(getActivity()));
        parms.put("mobileNo", ShrePref.getMobile(getActivity()));
        parms.put("callType", Urls.CConsignor);
        parms.put("latitude", String.valueOf(ShrePref.getLat(getActivity())));
        parms.put("longitude", String.valueOf(ShrePref.getLng(getActivity())));
        parms.put("imeiNo", "");
        parms.put("CommonId", "");
        if (pd != null) {
            pd.show();
        }

        CustomVolley customVolley = CustomVolley.getInstance();
        customVolley.postVolley(getActivity(), Urls.Base_Url, parms, TAG, new CustomVolley.IRequestCallbacks() {
            @Override
            public void onStringResponse(String response) {
                // A reply that comes after the user left this screen has no screen to fill.
                if (getActivity() == null) {
                    return;
                }
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                if (response != null && !response.isEmpty()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.has("Error")) {
                            scrollHroiz.setVisibility(View.GONE);
                            linearError.setVisibility(View.VISIBLE);
                            alertDialog = CustomAlertDialog.getInstance().customAlertDialog(getActivity(), "Status", jsonObject.getString("Error"), false, null, null, "Ok", new CustomAlertDialog.CustomClickListener() {
                                @Override
                                public void onCustomClick() {
                                    alertDialog.dismiss();
                                }
                            });
                            alertDialog.show();
                        } else {
                            JSONArray ja = jsonObject.getJSONArray("Table");
                            if (ja.length() > 0) {
                                scrollHroiz.setVisibility(View.VISIBLE);
                                linearError.setVisibility(View.GONE);
                                linearLayout.removeAllViews();
                                // Rendered the same way as consignees, with the same header
                                // colour.
                                linearLayout.addView(getTabularFormData(getActivity(), String.valueOf(jsonObject.getJSONArray("Table")), Color.argb(255, 35, 75, 163)));

                            } else {
                                scrollHroiz.setVisibility(View.GONE);
                                linearError.setVisibility(View.VISIBLE);
                                linearLayout.removeAllViews();
                            }


                        }


                    } catch (JSONException ex) {
                        if (pd != null && pd.isShowing()) {
                            pd.dismiss();
                        }
                        alertDialog = CustomAlertDialog.getInstance().customAlertDialog(getActivity(), "Status", ex.getMessage(), false, null, null, "Ok", new CustomAlertDialog.CustomClickListener() {
                            @Override
                            public void onCustomClick() {
                                alertDialog.dismiss();
                            }
                        });
                        alertDialog.show();

                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                alertDialog = CustomAlertDialog.getInstance().customAlertDialog(getActivity(), "Status", error.getMessage(), false, null, null, "Ok", new CustomAlertDialog.CustomClickListener() {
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
     * Wraps the built table in a NestedScrollView so a long list scrolls vertically inside its
     * container.
     */
    public NestedScrollView getTabularFormData(Context mContext, String result, int headingColor) {
        NestedScrollView scrollView = new NestedScrollView(mContext);
        scrollView.addView(getJsonDataInTabularForm(mContext, result, headingColor));
        return scrollView;
    }

    /**
     * Builds the table from a JSON array string. Column names come from the first row's keys minus
     * a hidden set; each row becomes one line of text cells with thin dividers. Any exception is
     * printed and the table as built so far is returned, which may have no rows.
     */
    private TableLayout getJsonDataInTabularForm(Context mContext, String result, int headingColor) {
        TableLayout tablelayout = null;
        try {
            tablelayout = new TableLayout(mContext);
            FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            tablelayout.setBackgroundResource(R.drawable.design_table);
            tablelayout.setLayoutParams(fl);

            JSONArray ja = new JSONArray(result);
            // An empty array makes this call throw; the exception is caught below, which is why
            // callers build a table only when the array has rows.
            JSONObject jsonobject = ja.getJSONObject(0);
            // A first row with an "Error" key yields a single "No records found!" cell instead of
            // data.
            if (jsonobject.has("Error")) {
                TextView tv;
                TableRow tableRow_th;

                tv = new TextView(mContext);
                TableRow.LayoutParams rl = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
                rl.setMargins(10, 10, 10, 10);
                tv.setTextColor(Color.argb(255, 255, 109, 0));
                tv.setGravity(Gravity.CENTER);
                tv.setLayoutParams(rl);
                tv.setText("No records found!");

                TableLayout.LayoutParams trp = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT);
                trp.setMargins(5, 5, 5, 5);
                tableRow_th = new TableRow(mContext);
                tableRow_th.setLayoutParams(trp);
                tableRow_th.addView(tv);
                tablelayout.addView(tableRow_th);

                return tablelayout;
            }
            // Columns that must not be shown in the table
            List<String> columnsList = new ArrayList<>();
            columnsList.clear();
            JSONObject jsonObj = ja.getJSONObject(0);

            // "RemoveColumns" in the first row names the columns to hide; otherwise a fixed set is
            // hidden whenever the first row has any one of them.
            if (jsonObj.has("RemoveColumns")) {
                String remcolumns = jsonObj.getString("RemoveColumns");

                // Names are split on commas without trimming: "RowNumber,TotalRecord" hides both,
                // but "RowNumber, TotalRecord" keeps a leading space that matches no key. The
                // "RemoveColumns" key itself stays visible unless its own value lists it.
                if (remcolumns.contains(",")) {
                    Collections.addAll(columnsList, remcolumns.split(","));
                } else {
                    Collections.addAll(columnsList, remcolumns);
                }

            } else {
                if (jsonobject.has("TotalRecord")
                        || jsonobject.has("PageSize")
                        || jsonobject.has("Columns")
                        || jsonobject.has("AllTaskIDS")
                        || jsonobject.has("RowNumber")
                        || jsonobject.has("ConsignorConsigneeID")
                        ) {
                    // All six names are added even if only one is present; removeAll ignores names
                    // the row lacks.
                    Collections.addAll(columnsList, "TotalRecord", "PageSize", "Columns", "AllTaskIDS", "RowNumber", "ConsignorConsigneeID");
                }
            }
            List<String> jArrayColumns = new ArrayList<>();
            jArrayColumns.clear();
            Iterator<String> keys = jsonObj.keys();
            // next() runs before hasNext(), so a first row with no keys throws here; the outer
            // catch then returns the empty table.
            do {
                jArrayColumns.add(keys.next());
            } while (keys.hasNext());

            for (int w = 0; w < jArrayColumns.size(); w++) {
                jArrayColumns.removeAll(columnsList);
            }

            TableRow tableRow_th = null;

            tableRow_th = new TableRow(mContext);
            TableLayout.LayoutParams trp = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
            tableRow_th.setBackgroundColor(headingColor);
            tableRow_th.setLayoutParams(trp);

            // Each header cell is followed by a one-pixel black divider whose height matches the
            // row.
            for (String stringColumns : jArrayColumns) {
                TextView th = new TextView(mContext);
                th.setText(stringColumns);
                th.setTextColor(Color.WHITE);
                th.setPadding(20, 20, 20, 20);
                th.setTextSize(14);


                View v = new View(mContext);

                v.setBackgroundColor(Color.BLACK);
                TableRow.LayoutParams tr = new TableRow.LayoutParams(1, TableRow.LayoutParams.MATCH_PARENT);
                v.setLayoutParams(tr);

                tableRow_th.addView(th);
                tableRow_th.addView(v);
            }
            tablelayout.addView(tableRow_th);

            // Every row is read by the first row's column names; a row missing one of them makes
            // getString throw, which ends the table at that row.
            for (int p = 0; p < ja.length(); p++) {
                JSONObject jo1 = ja.getJSONObject(p);
                List<String> fileds = new ArrayList<>();
                for (int q = 0; q < jArrayColumns.size(); q++) {
                    // A JSON null comes back from getString as the text "null" and is shown as a
                    // blank cell.
                    fileds.add(jo1.getString(jArrayColumns.get(q)).equalsIgnoreCase("null") ? "" : jo1.getString(jArrayColumns.get(q)));
                }

                TableRow tr = new TableRow(mContext);
                TableLayout.LayoutParams trlp = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
                tr.setLayoutParams(trlp);

                for (String col : fileds) {

                    // Cells containing "<input id=" are dropped without a placeholder, so that
                    // row's later cells shift left under the earlier headings.
                    if (col.contains("<input id=")) {
                        continue;
                    } else {


                        TextView th = new TextView(mContext);
                        th.setText(col);
                        th.setPadding(20, 5, 20, 10);
                        th.setTextSize(14);
                        th.setTextColor(Color.BLACK);
                        tr.addView(th);

                        View v = new View(mContext);

                        v.setBackgroundColor(Color.BLACK);
                        TableRow.LayoutParams tra = new TableRow.LayoutParams(1, TableRow.LayoutParams.MATCH_PARENT);
                        v.setLayoutParams(tra);
                        tr.addView(v);
                    }
                }
                // Header excluded, the first data row (p = 0) gets translucent white, the second
                // translucent grey, and so on alternately.
                if ((p % 2) == 0) {
                    tr.setBackgroundColor(Color.argb(100, 255, 255, 255));
                } else {
                    tr.setBackgroundColor(Color.argb(100, 169, 174, 191));
                }
                tablelayout.addView(tr);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Closing the dialog here also covers a table build that threw, because the catch above
        // lets the method continue.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        return tablelayout;
    }
}
