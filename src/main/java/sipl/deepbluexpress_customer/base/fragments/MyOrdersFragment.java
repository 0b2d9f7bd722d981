/*
 * Searches a customer's order history by date range and optional consignor, consignee, mobile and
 * status filters, and shows the results as a table built at run time from the JSON reply. On
 * creation, POST requests run in a fixed order: getConsignor fills the consignor autocomplete, and
 * its success calls getConsignee. getConsignee fills the consignee autocomplete, presets both date
 * fields and calls getOrderHistory. The progress dialog pd is shown at the start of this chain and
 * closes only on an error, an empty reply or once the history is drawn. Tapping a result row opens
 * TrackingFragment for that row's AwbNo.
 */
package sipl.deepbluexpress_customer.base.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.NestedScrollView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sipl.deepbluexpress_customer.R;
import sipl.deepbluexpress_customer.base.adapter.AutoCompleteAdapter;
import sipl.deepbluexpress_customer.base.models.ConsignorModel;
import sipl.deepbluexpress_customer.base.url.Urls;
import sipl.deepbluexpress_customer.base.utils.CustomAlertDialog;
import sipl.deepbluexpress_customer.base.utils.CustomDatePicker;
import sipl.deepbluexpress_customer.base.utils.CustomProgressDialog;
import sipl.deepbluexpress_customer.base.utils.CustomVolley;
import sipl.deepbluexpress_customer.base.utils.ShrePref;

/**
 * Also acts as the click listener for the search, reset, panel toggle and date fields, and
 * dispatches on view id in onClick.
 */
public class MyOrdersFragment extends Fragment implements View.OnClickListener {
    /**
     * Passed as the request tag to every CustomVolley call below.
     */
    private static final String TAG = OrderBookingFragment.class.getSimpleName();
    EditText txtOrderDateTo;
    EditText txtOrderDatefrom;
    AutoCompleteTextView autoConName;
    EditText txtConMobile;
    AutoCompleteTextView autoCeName;
    EditText txtCeMobile;
    Spinner spnStatus;
    Button btnadd, btnreset;
    /**
     * linearLayout hosts the generated result table, linearError is shown when there is no data or
     * a request fails, and linearSearchView is the filter panel that imageSearch toggles.
     */
    LinearLayout linearError, linearLayout, lnldownSearch, linearSearchView;

    HorizontalScrollView scrollHroiz;
    TextView tv_TotalRecord;
    /**
     * Holds the most recently built alert; each alert's Ok listener dismisses whatever this field
     * holds at the moment of the tap.
     */
    private AlertDialog alertDialog;
    /**
     * One progress dialog shared by all three requests, so a chain of requests shows a single
     * dialog instead of one per request.
     */
    private Dialog pd;
    ImageView imageSearch;
    private String imeiNo = "";

    /**
     * Parsed rows of the last consignee and consignor replies; each parse clears its list before
     * adding.
     */
    List<ConsignorModel> spConsigneeList = new ArrayList<>();
    List<ConsignorModel> spConsignorList = new ArrayList<>();
    /**
     * Display strings of the form Name:ID, e.g. a row named North Depot with ID 42 becomes North
     * Depot:42; bindAutoComplete strips the suffix before showing them.
     */
    List<String> ConsignorList = new ArrayList<>();
    List<String> ConsigneeList = new ArrayList<>();
    /**
     * Spinner options; the placeholder at index 0 is matched by exact text in getOrderHistory.
     */
    List<String> spStatusList = new ArrayList<>();
    /**
     * Status sent when the spinner is left on its placeholder; set from the "message" argument,
     * otherwise empty.
     */
    String SpinnerValue = "";

    /**
     * Inflates the layout, binds views, fills the status spinner, applies an optional "message"
     * argument as the default status, then starts the getConsignor chain; the view is returned
     * before any reply arrives.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_my_orders, container, false);
        // Created once per view so every request here shows and dismisses the same dialog.
        pd = CustomProgressDialog.getInstance().customProgressDialog(getActivity());
        getControl(view);
        // The placeholder must stay at index 0 with exactly this text, because reset selects index
        // 0 and getOrderHistory compares the selected item against this string to decide whether
        // to send SpinnerValue.
        spStatusList.add("-- Select Status --");
        spStatusList.add("Delivered");
        spStatusList.add("RTO");
        spStatusList.add("Pending");
        spStatusList.add("Cancel");
        bindSpinner(spStatusList, spnStatus);

        if (getArguments() != null) {
            if (getArguments().getString("message") != null) {
                // A non-empty message becomes the default status and opens the filter panel so the
                // search inputs are visible on arrival.
                SpinnerValue = getArguments().getString("message");
                if (!SpinnerValue.isEmpty()) {
                    if (spStatusList.size() > 0) {
                        for (String s : spStatusList)
                            if (s.contains(SpinnerValue)) {
                                break;
                            }
                    }
                    linearSearchView.setVisibility(View.VISIBLE);
                }
            }
        }
        // Starts the request chain that ends in the first history search.
        getConsignor();
        return view;
    }

    /**
     * Skipped when the fragment has no activity, since the adapter needs an activity Context.
     */
    private void bindSpinner(List<String> spStatusList, Spinner spnStatus) {
        if (getActivity() != null) {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, spStatusList);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnStatus.setAdapter(adapter);
        }
    }

    /**
     * Must run before anything touches the view fields; registering this fragment as listener on
     * both buttons, the toggle icon and both date fields is what routes their taps into onClick.
     */
    private void getControl(View itemView) {
        txtOrderDateTo = (EditText) itemView.findViewById(R.id.txtOrderDateTo);
        txtOrderDatefrom = (EditText) itemView.findViewById(R.id.txtOrderDatefrom);
        txtConMobile = (EditText) itemView.findViewById(R.id.txtConMobile);
        txtCeMobile = (EditText) itemView.findViewById(R.id.txtCeMobile);
        autoConName = (AutoCompleteTextView) itemView.findViewById(R.id.autoConName);
        autoCeName = (AutoCompleteTextView) itemView.findViewById(R.id.autoCeName);
        spnStatus = (Spinner) itemView.findViewById(R.id.spnStatus);
        btnadd = (Button) itemView.findViewById(R.id.btnadd);
        btnreset = (Button) itemView.findViewById(R.id.btnreset);
        linearError = (LinearLayout) itemView.findViewById(R.id.linearError);
        linearLayout = (LinearLayout) itemView.findViewById(R.id.linearLayout);
        lnldownSearch = (LinearLayout) itemView.findViewById(R.id.lnldownSearch);
        linearSearchView = (LinearLayout) itemView.findViewById(R.id.linearSearchView);

        scrollHroiz = (HorizontalScrollView) itemView.findViewById(R.id.scrollHroiz);
        tv_TotalRecord = (TextView) itemView.findViewById(R.id.tv_TotalRecord);
        imageSearch = (ImageView) itemView.findViewById(R.id.imageSearch);

        btnadd.setOnClickListener(this);
        btnreset.setOnClickListener(this);
        txtOrderDatefrom.setOnClickListener(this);
        txtOrderDateTo.setOnClickListener(this);
        imageSearch.setOnClickListener(this);
    }

    /**
     * Search runs only after validation passes, reset clears the form, the icon toggles the filter
     * panel, and each date field opens a new CustomDatePicker handed that same field.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnadd:
                if (validation()) {
                    getOrderHistory();
                }
                break;
            case R.id.btnreset:
                reset();
                break;
            case R.id.imageSearch:
                // Hides the no-data view on every toggle; the icon turns to 180 degrees while the
                // panel is hidden and back to 0 while it is shown.
                linearError.setVisibility(View.GONE);
                if (linearSearchView.getVisibility() == View.VISIBLE) {
                    linearSearchView.setVisibility(View.GONE);
                    imageSearch.animate().rotation(180).start();
                } else {
                    linearSearchView.setVisibility(View.VISIBLE);
                    imageSearch.animate().rotation(0).start();
                }
                break;
            case R.id.txtOrderDateTo:
                CustomDatePicker customDatePicker = new CustomDatePicker(getActivity());
                customDatePicker.getCurrentDatePickDialogddMMyyyy(txtOrderDateTo);
                break;
            case R.id.txtOrderDatefrom:
                customDatePicker = new CustomDatePicker(getActivity());
                customDatePicker.getCurrentDatePickDialogddMMyyyy(txtOrderDatefrom);
                break;
        }
    }

    /**
     * Checks From before To and stops at the first empty one; callOnClick fires this fragment's
     * onClick for that field, so its date picker opens straight after the toast.
     */
    private boolean validation() {
        if (txtOrderDatefrom.getText().toString().trim().isEmpty()) {
            Toast.makeText(getActivity(), "Please Selct Date From", Toast.LENGTH_SHORT).show();
            txtOrderDatefrom.requestFocusFromTouch();
            txtOrderDatefrom.callOnClick();
            return false;
        } else if (txtOrderDateTo.getText().toString().trim().isEmpty()) {
            Toast.makeText(getActivity(), "Please Selct Date To", Toast.LENGTH_SHORT).show();
            txtOrderDateTo.requestFocusFromTouch();
            txtOrderDateTo.callOnClick();
            return false;
        }
        return true;
    }

    /**
     * Clears every filter, drops the drawn table, hides the count and puts the spinner back on its
     * placeholder. SpinnerValue is left as it is, so a status given in the arguments still applies
     * to the next search.
     */
    private void reset() {
        txtOrderDateTo.getText().clear();
        txtOrderDatefrom.getText().clear();
        autoConName.getText().clear();
        txtConMobile.getText().clear();
        linearLayout.removeAllViews();
        tv_TotalRecord.setVisibility(View.GONE);
        tv_TotalRecord.setText("");
        txtCeMobile.getText().clear();
        autoCeName.getText().clear();
        spnStatus.setSelection(0);
    }

    /**
     * Second link of the start-up chain, called only from getConsignor's success path. Posts
     * values read from ShrePref with callType Urls.CConsignee to Urls.Base_Url; on success it
     * fills the consignee autocomplete, presets the date range and runs the first search.
     */
    private void getConsignee() {
        HashMap<String, String> param = new HashMap<>();
        param.put("token", Urls.Token);
        param.put("fullName", ShrePref.getFullName(getActivity()));
        param.put("emailID", ShrePref.getEmail(getActivity()));
        param.put("mobileNo", ShrePref.getMobile(getActivity()));
        param.put("callType", Urls.CConsignee);
        param.put("latitude", String.valueOf(ShrePref.getLat(getActivity())));
        param.put("longitude", String.valueOf(ShrePref.getLng(getActivity())));
        param.put("imeiNo", imeiNo);
        param.put("CommonId", "");
        // The dialog is normally still up from getConsignor; the check only shows it again if it
        // was closed.
        if (pd != null && !pd.isShowing()) {
            pd.show();
        }
        CustomVolley.getInstance().postVolley(getActivity(), Urls.Base_Url, param, TAG, new CustomVolley.IRequestCallbacks() {
            @Override
            public void onStringResponse(String response) {
                if (response != null && !response.isEmpty()) {
                    try {
                        JSONObject JsonResponse = new JSONObject(response);
                        // The server signals failure with an Error key in place of a Table; its
                        // text goes straight into the alert, and the chain stops here, so no
                        // search runs.
                        if (JsonResponse.has("Error")) {
                            if (pd != null && pd.isShowing()) {
                                pd.dismiss();
                            }
                            alertDialog = CustomAlertDialog.getInstance().customAlertDialog(getActivity(), "Status", JsonResponse.getString("Error"), false, null, null, "Ok", new CustomAlertDialog.CustomClickListener() {
                                @Override
                                public void onCustomClick() {
                                    alertDialog.dismiss();
                                }
                            });
                            alertDialog.show();

                        } else {
                            // getJSONArray, getInt and getString throw JSONException when a key is
                            // missing, which lands in the catch below, where the dialog is
                            // dismissed and the message is shown.
                            JSONArray table = JsonResponse.getJSONArray("Table");
                            spConsigneeList.clear();
                            for (int i = 0; i < table.length(); i++) {
                                ConsignorModel model = new ConsignorModel();
                                JSONObject row = table.getJSONObject(i);
                                // Name comes from the Consignee column here, whereas getConsignor
                                // reads Consignor; all other fields use the same keys in both
                                // replies.
                                model.ConsignorConsigneeID = row.getInt("ConsignorConsigneeID");
                                model.Name = row.getString("Consignee");
                                model.ContactPerson = row.getString("ContactPerson");
                                model.Address1 = row.getString("Address1");
                                model.Address2 = row.getString("Address2");
                                model.Email = row.getString("EmailID");
                                model.Phone = row.getString("PhoneNo");
                                model.Country = row.getString("Country");
                                model.State = row.getString("State");
                                model.City = row.getString("City");
                                model.Zip = row.getString("ZipCode");
                                model.GstNo = row.getString("GSTNo");
                                model.IECNo = row.getString("IECNo");
                                model.PanNo = row.getString("PANNo");
                                model.AadharNo = row.getString("AAdharNo");
                                spConsigneeList.add(model);
                            }

                            if (spConsigneeList.size() > 0) {
                                for (ConsignorModel s : spConsigneeList) {
                                    ConsigneeList.add(s.Name + ":" + s.ConsignorConsigneeID);
                                }
                            }
                            // With an empty Table the autocomplete is not rebound, but the dates
                            // are still set and the search still runs.
                            if (ConsigneeList.size() > 0) {
                                bindAutoComplete(ConsigneeList, autoCeName);
                            }

                            // Presets the range from CustomDatePicker's getOneMonthAgoDate and
                            // getCurrentDate so the first search passes with both dates filled.
                            txtOrderDatefrom.setText(new CustomDatePicker(getActivity()).getOneMonthAgoDate());
                            txtOrderDateTo.setText(new CustomDatePicker(getActivity()).getCurrentDate());
                            // Last step of the chain; pd stays visible until this search answers.
                            getOrderHistory();


                        }

                    } catch (JSONException e) {
                        if (pd != null && pd.isShowing()) {
                            pd.dismiss();
                        }
                        alertDialog = CustomAlertDialog.getInstance().customAlertDialog(getActivity(), "Status", e.getMessage(), false, null, null, "Ok", new CustomAlertDialog.CustomClickListener() {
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
     * Offers only the text before the first colon of each entry, e.g. North Depot:42 is shown as
     * North Depot, so the ID never appears in suggestions or in the name later sent as a filter. A
     * threshold of 1 makes suggestions appear after one typed character.
     */
    private void bindAutoComplete(List<String> spinnerDataList, AutoCompleteTextView autoCompleteTextView) {
        if (getActivity() != null) {
            List<String> consignor = new ArrayList<>();
            if (spinnerDataList.size() > 0) {
                for (String s : spinnerDataList) {
                    consignor.add(s.split(":")[0]);
                }
            }
            AutoCompleteAdapter adapter = new AutoCompleteAdapter(getActivity(), R.layout.autotextview, consignor);
            autoCompleteTextView.setThreshold(1);
            autoCompleteTextView.setAdapter(adapter);
        }
    }

    /**
     * First link of the chain, started from onCreateView. It sends the same request as
     * getConsignee but with callType Urls.CConsignor. Success fills the consignor autocomplete and
     * then calls getConsignee, while an Error key, a parse failure, an empty body or a network
     * error ends the chain with the dialog closed.
     */
    private void getConsignor() {
        HashMap<String, String> param = new HashMap<>();
        param.put("token", Urls.Token);
        param.put("fullName", ShrePref.getFullName(getActivity()));
        param.put("emailID", ShrePref.getEmail(getActivity()));
        param.put("mobileNo", ShrePref.getMobile(getActivity()));
        param.put("callType", Urls.CConsignor);
        param.put("latitude", String.valueOf(ShrePref.getLat(getActivity())));
        param.put("longitude", String.valueOf(ShrePref.getLng(getActivity())));
        param.put("imeiNo", imeiNo);
        param.put("CommonId", "");
        // Shows the dialog that stays up until the chain ends.
        if (pd != null) {
            pd.show();
        }
        CustomVolley.getInstance().postVolley(getActivity(), Urls.Base_Url, param, TAG, new CustomVolley.IRequestCallbacks() {
            @Override
            public void onStringResponse(String response) {
                if (response != null && !response.isEmpty()) {
                    try {
                        JSONObject JsonResponse = new JSONObject(response);
                        if (JsonResponse.has("Error")) {
                            if (pd != null && pd.isShowing()) {
                                pd.dismiss();
                            }
                            alertDialog = CustomAlertDialog.getInstance().customAlertDialog(getActivity(), "Status", JsonResponse.getString("Error"), false, null, null, "Ok", new CustomAlertDialog.CustomClickListener() {
                                @Override
                                public void onCustomClick() {
                                    alertDialog.dismiss();
                                }
                            });
                            alertDialog.show();
                        } else {
                            JSONArray table = JsonResponse.getJSONArray("Table");
                            spConsignorList.clear();
                            for (int i = 0; i < table.length(); i++) {
                                ConsignorModel model = new ConsignorModel();
                                JSONObject row = table.getJSONObject(i);
                                model.ConsignorConsigneeID = row.getInt("ConsignorConsigneeID");
                                // The Consignor column supplies the name in this reply.
                                model.Name = row.getString("Consignor");
                                model.ContactPerson = row.getString("ContactPerson");
                                model.Address1 = row.getString("Address1");
                                model.Address2 = row.getString("Address2");
                                model.Email = row.getString("EmailID");
                                model.Phone = row.getString("PhoneNo");
                                model.Country = row.getString("Country");
                                model.State = row.getString("State");
                                model.City = row.getString("City");
                                model.Zip = row.getString("ZipCode");
                                model.GstNo = row.getString("GSTNo");
                                model.IECNo = row.getString("IECNo");
                                model.PanNo = row.getString("PANNo");
                                model.AadharNo = row.getString("AAdharNo");
                                spConsignorList.add(model);
                            }

                            if (spConsignorList.size() > 0) {
                                for (ConsignorModel s : spConsignorList) {
                                    ConsignorList.add(s.Name + ":" + s.ConsignorConsigneeID);
                                }
                            }
                            if (ConsignorList.size() > 0) {
                                bindAutoComplete(ConsignorList, autoConName);
                            }
                            // Consignee loading waits for the consignor reply, so the two lookups
                            // never run at the same time.
                            getConsignee();
                        }

                    } catch (JSONException e) {
                        if (pd != null && pd.isShowing()) {
                            pd.dismiss();
                        }
                        alertDialog = CustomAlertDialog.getInstance().customAlertDialog(getActivity(), "Status", e.getMessage(), false, null, null, "Ok", new CustomAlertDialog.CustomClickListener() {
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
     * Sends the current filters to Urls.URLUploadOrderHistory and redraws the result area from the
     * reply's Table array. It is called from the search button after validation and at the end of
     * getConsignee; on both paths the date fields are filled.
     */
    private void getOrderHistory() {
        HashMap<String, String> map = new HashMap<>();
        map.put("token", Urls.Token);
        // Unlike the lookup requests, no fullName, callType or CommonId is sent here.
        map.put("emailID", ShrePref.getEmail(getActivity()));
        map.put("mobileNo", ShrePref.getMobile(getActivity()));
        map.put("latitude", String.valueOf(ShrePref.getLat(getActivity())));
        map.put("longitude", String.valueOf(ShrePref.getLng(getActivity())));
        map.put("imeiNo", imeiNo);

        // Each filter goes as its trimmed text, so blank or spaces-only input is sent as an empty
        // string.
        map.put("FromDate", (txtOrderDatefrom.getText().toString().trim().equalsIgnoreCase("")) ? "" : txtOrderDatefrom.getText().toString().trim());
        map.put("ToDate", (txtOrderDateTo.getText().toString().trim().equalsIgnoreCase("")) ? "" : txtOrderDateTo.getText().toString().trim());
        map.put("ConsignorName", (autoConName.getText().toString().trim().equalsIgnoreCase("")) ? "" : autoConName.getText().toString().trim());
        map.put("ConsignorMobile", (txtConMobile.getText().toString().trim().equalsIgnoreCase("")) ? "" : txtConMobile.getText().toString().trim());
        map.put("ConsigneeName", (autoCeName.getText().toString().trim().equalsIgnoreCase("")) ? "" : autoCeName.getText().toString().trim());
        map.put("ConsigneeMobile", (txtCeMobile.getText().toString().trim().equalsIgnoreCase("")) ? "" : txtCeMobile.getText().toString().trim());
        // With the placeholder selected, SpinnerValue is sent instead: e.g. a message argument of
        // Pending and an untouched spinner give Status Pending, and with no argument Status is
        // empty. getSelectedItem needs the adapter set in bindSpinner.
        map.put("Status", (spnStatus.getSelectedItem().toString().trim().equalsIgnoreCase("-- Select Status --")) ? SpinnerValue : spnStatus.getSelectedItem().toString().trim());

        // Shown again for a button search; on the start-up chain it is already showing.
        if (pd != null) {
            pd.show();
        }
        CustomVolley.getInstance().postVolley(getActivity(), Urls.URLUploadOrderHistory, map, TAG, new CustomVolley.IRequestCallbacks() {
            @Override
            public void onStringResponse(String response) {
                // A reply that comes after the user left this screen has no screen to fill.
                if (getActivity() == null) {
                    return;
                }
                if (response != null && !response.isEmpty()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // A reply without a Table key throws here and goes to the catch, which
                        // hides the results, shows the no-data view and an alert.
                        JSONArray table = jsonObject.getJSONArray("Table");

                        // Example: a Table of 3 rows shows Total Record(s) found: 3 and a table
                        // with one header row plus 3 data rows.
                        if (table.length() != 0) {
                            tv_TotalRecord.setVisibility(View.VISIBLE);
                            scrollHroiz.setVisibility(View.VISIBLE);
                            tv_TotalRecord.setVisibility(View.VISIBLE);
                            tv_TotalRecord.setText("Total Record(s) found: " + table.length());

                            linearError.setVisibility(View.GONE);

                            // Old results are removed first so searches never stack tables; the
                            // array is turned back into a string because the table builder parses
                            // its own copy.
                            linearLayout.removeAllViews();
                            linearLayout.addView(getTabularFormData(getActivity(), String.valueOf(jsonObject.getJSONArray("Table")), Color.argb(255, 35, 75, 163)));

                            if (pd != null && pd.isShowing()) {
                                pd.dismiss();
                            }
                        } else {
                            // An empty Table hides the count, shows the no-data view and drops any
                            // earlier table.
                            tv_TotalRecord.setVisibility(View.GONE);
                            linearError.setVisibility(View.VISIBLE);
                            linearLayout.removeAllViews();
                            if (pd != null && pd.isShowing()) {
                                pd.dismiss();
                            }
                        }
                    } catch (JSONException e) {
                        scrollHroiz.setVisibility(View.GONE);
                        linearError.setVisibility(View.VISIBLE);
                        tv_TotalRecord.setVisibility(View.GONE);
                        if (pd != null && pd.isShowing()) {
                            pd.dismiss();
                        }
                        alertDialog = CustomAlertDialog.getInstance().customAlertDialog(getActivity(), "Status", e.getMessage(), false, null, null, "Ok", new CustomAlertDialog.CustomClickListener() {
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

            // A failed request hides the result area and the count and shows the no-data view
            // before the alert.
            @Override
            public void onErrorResponse(VolleyError error) {
                scrollHroiz.setVisibility(View.GONE);
                linearError.setVisibility(View.VISIBLE);
                tv_TotalRecord.setVisibility(View.GONE);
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
     * Wraps the built table in a NestedScrollView so a long result list scrolls vertically.
     */
    public NestedScrollView getTabularFormData(Context context, String jsonData, int color) {
        NestedScrollView nestScroll = new NestedScrollView(context);
        nestScroll.addView(getJsonDataInTabularForm(context, jsonData, color));
        return nestScroll;
    }

    // TABULAR METHOD
    private TableLayout getJsonDataInTabularForm(Context context, String data, int color) {
        // Once the table object exists, a caught exception still returns it with whatever rows
        // were already added.
        TableLayout table = null;
        try {
            // create tablelayout params
            ViewGroup.MarginLayoutParams tableParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            TableRow.LayoutParams textViewParams;
            // Create Table
            table = new TableLayout(context);
            table.setBackgroundResource(R.drawable.design_table);
            table.setLayoutParams(tableParams);
            // Declare variables for table
            JSONObject row;
            TableRow tableRow;
            TextView textView;
            View view;
            // getOrderHistory only passes arrays with at least one element, so the first row used
            // below is present on that path.
            JSONArray Data = new JSONArray(data);

            // An "Error" entry in the first row means no records were returned
            if (Data.length() > 0) {
                row = Data.getJSONObject(0);
                if (row.has("Error")) {
                    textView = new TextView(context);
                    textViewParams = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
                    textViewParams.setMargins(10, 10, 10, 10);
                    textView.setTextColor(Color.argb(255, 255, 109, 0));
                    textView.setGravity(Gravity.CENTER);
                    textView.setLayoutParams(textViewParams);
                    textView.setText("No records found!");

                    // The message sits in a single one-cell row, and the method returns before any
                    // header or column work is done.
                    tableRow = new TableRow(context);
                    tableParams = new TableLayout.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.FILL_PARENT);
                    tableParams.setMargins(5, 5, 5, 5);
                    tableRow.setLayoutParams(tableParams);

                    tableRow.addView(textView);
                    table.addView(tableRow);
                    return table;
                }
            }

            // Columns to hide come from the first row only. A RemoveColumns value lists them by
            // comma, e.g. PageSize,RowNumber hides those two, and a value without a comma names
            // one column. Otherwise, if the first row has any of the five paging keys below, all
            // five are hidden.
            List<String> removeCol = new ArrayList<>();
            JSONObject j = Data.getJSONObject(0);
            if (j.has("RemoveColumns")) {
                String removeStr = j.getString("RemoveColumns");
                String[] removeArr = removeStr.contains(",") ? removeStr.split(",") : new String[]{removeStr};
                Collections.addAll(removeCol, removeArr);
            } else if ((j.has("TotalRecord") || j.has("PageSize")
                    || j.has("Columns") || j.has("AllTaskIDS")
                    || j.has("RowNumber"))) {
                Collections.addAll(removeCol, "TotalRecord", "PageSize", "Columns",
                        "AllTaskIDS", "RowNumber");
            }
            List<String> columns = new ArrayList<>();
            columns.clear();

            // Column order follows the iteration order of the first row's keys. Later rows are
            // read by these names, so a row missing a kept key makes getString throw, and the
            // catch ends the table at that row.
            Iterator<String> keys = j.keys();
            do {
                String key = keys.next();
                columns.add(key);
            } while (keys.hasNext());
            for (int x = 0; x < columns.size(); x++) {
                // removeAll drops every kept name found in removeCol; names in removeCol that the
                // row lacks are simply ignored.
                columns.removeAll(removeCol);
            }
            // Track is added as the first column; it is not a key in the data, and each row fills
            // that slot with the truck icon in place of a value.
            columns.add(0, "Track");
            tableRow = new TableRow(context);
            tableParams = new TableLayout.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
            // The header row uses the caller's colour, with white text and a white 1-pixel divider
            // after every header cell.
            tableRow.setBackgroundColor(color);
            tableRow.setLayoutParams(tableParams);

            for (String col : columns) {
                textView = new TextView(context);
                textView.setText(col);
                textView.setTextColor(Color.WHITE);
                textView.setPadding(20, 20, 20, 20);
                textView.setTextSize(14);
                view = new View(context);
                view.setBackgroundColor(Color.WHITE);
                view.setLayoutParams(new TableRow.LayoutParams(1, TableRow.LayoutParams.MATCH_PARENT));
                tableRow.addView(textView);
                tableRow.addView(view);
            }

            table.addView(tableRow);

            // Every element of Data becomes one row, including the first, whose keys supplied the
            // header.
            for (int i = 0; i < Data.length(); i++) {
                final JSONObject jsonObjectValueRows = Data.getJSONObject(i);
                List<String> value = new ArrayList<>();

                for (int t = 0; t < columns.size(); t++) {
                    if (!columns.get(t).equalsIgnoreCase("Track")) {
                        // getString returns the text null for a JSON null, and such cells are
                        // shown empty.
                        value.add(jsonObjectValueRows.getString(columns.get(t))
                                .equalsIgnoreCase("null") ? "" : jsonObjectValueRows.getString(columns.get(t)));
                    } else {
                        value.add("Track");
                    }
                }
                tableRow = new TableRow(context);
                tableParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
                tableRow.setLayoutParams(tableParams);
                // Each cell, image or text, is followed by a black 1-pixel divider, so every row
                // has the same cell-plus-divider count as the header.
                for (String val : value) {
                    if (val.equalsIgnoreCase("Track")) {
                        ImageView imv = new ImageView(context);
                        imv.setPadding(20, 5, 20, 10);
                        imv.setImageResource(R.drawable.ic_truck);
                        tableRow.addView(imv);
                    } else {
                        textView = new TextView(context);
                        textView.setText(val);
                        textView.setPadding(20, 5, 20, 10);
                        textView.setTextSize(14);
                        textView.setTextColor(Color.BLACK);
                        tableRow.addView(textView);
                    }
                    view = new View(context);
                    view.setBackgroundColor(Color.BLACK);
                    view.setLayoutParams(new TableRow.LayoutParams(1, TableRow.LayoutParams.MATCH_PARENT));
                    tableRow.addView(view);
                    // The listener sits on the whole row, so a tap anywhere on it opens tracking;
                    // jsonObjectValueRows is final so each listener keeps its own row's data.
                    tableRow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // The row's AwbNo is passed to TrackingFragment under the key
                                // Track, and that fragment replaces the content of R.id.framelay;
                                // a row without AwbNo only logs the exception and stays on this
                                // screen.
                                String AwbNo = jsonObjectValueRows.getString("AwbNo");
                                TrackingFragment trackingFragment = new TrackingFragment();

                                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                                Bundle args = new Bundle();
                                args.putString("Track", AwbNo);
                                trackingFragment.setArguments(args);
                                fragmentTransaction.replace(R.id.framelay, trackingFragment);
                                fragmentTransaction.commit();
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }
                    });
                }
                // Rows alternate by index: even i, starting with the first row at 0, gets
                // translucent white, and odd i gets translucent grey-blue, both at alpha 100 of
                // 255.
                if (i % 2 == 0)
                    tableRow.setBackgroundColor(Color.argb(100, 255 , 255, 255));
                else
                    tableRow.setBackgroundColor(Color.argb(100, 169, 174, 191));
                table.addView(tableRow);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Closes the progress dialog once the table is built; getOrderHistory's later dismiss is
        // then skipped by its isShowing check.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        return table;
    }
}
