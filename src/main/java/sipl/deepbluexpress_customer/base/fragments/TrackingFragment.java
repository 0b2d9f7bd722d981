/*
 * Looks up a shipment by airway bill number and draws the server's reply as two tables. The number
 * comes either from the "Track" argument when the view is created or from the search button after
 * a blank check. Both paths post the stored profile, location and number through the shared volley
 * helper. The reply's "Table" array is drawn by showAwbNoTracking as key/value rows of its first
 * object, and its "Table1" array by showAwbNoDetails as a grid. The progress dialog pd and the
 * alertDialog field are shared by every request, and the three container layouts are switched
 * between the result tables and linear_record.
 */
package sipl.deepbluexpress_customer.base.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import sipl.deepbluexpress_customer.R;
import sipl.deepbluexpress_customer.base.url.Urls;
import sipl.deepbluexpress_customer.base.utils.CustomAlertDialog;
import sipl.deepbluexpress_customer.base.utils.CustomNetworkConnectivity;
import sipl.deepbluexpress_customer.base.utils.CustomProgressDialog;
import sipl.deepbluexpress_customer.base.utils.CustomVolley;
import sipl.deepbluexpress_customer.base.utils.ShrePref;

public class TrackingFragment extends Fragment implements View.OnClickListener {
    public static final String TAG = TrackingFragment.class.getSimpleName();
    LinearLayout linear_tracking, linear_details, linear_record;
    RelativeLayout rl_main_LrNo;
    SwipeRefreshLayout srlLrNo;
    /**
     * Built once in onCreateView and reused: each request shows it, and each callback closes it.
     */
    Dialog pd;
    EditText awbNo;
    Button awbNoSearch;
    String args;
    public String LRNO = "";
    /**
     * Holds the alert built most recently, so the click listener of the "Ok" button can reach it
     * after the builder call returns.
     */
    private AlertDialog alertDialog;
    private String imeiNo = "";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tracking, container, false);
        // Created before the argument check below, because GetDeatails may start a request
        // straight away and needs pd to show progress.
        pd = CustomProgressDialog.getInstance().customProgressDialog(getActivity());
        // Views must be bound before GetDeatails runs, since the callbacks and both renderers
        // write into these fields.
        getControl(view);
        if (getArguments() != null) {
            // A lookup starts automatically only when a non-null "Track" string was passed in;
            // otherwise the screen waits for the search button.
            if (getArguments().getString("Track") != null ) {
                args = getArguments().getString("Track");
                GetDeatails(args);
                // The field is filled after the request is queued, but the number is passed
                // directly, so the order does not affect what is sent.
                awbNo.setText(args);
            }
        }
        return view;

    }
    /**
     * Only forwards the number to the live lookup, adding no checks of its own.
     */
    private void GetDeatails(String awbNo) {
        getAwbNoTrackingDataFromLiveDB(awbNo);
    }
    private void getAwbNoTrackingDataFromLiveDB(String AWBNumber) {
        // When offline, no request is made and pd is never shown; only the internet alert below
        // appears.
        if (CustomNetworkConnectivity.getInstance().checkInternetConnection(getActivity())) {
            if (pd != null) {
                pd.show();
            }
            HashMap<String, String> params = new HashMap<>();
            // The profile values and coordinates come from ShrePref, and the coordinates are
            // turned into strings. The number travels as CommonID, while imeiNo and CommonID3 are
            // sent as empty strings.
            params.put("token",Urls.Token);
            params.put("fullName", ShrePref.getFullName(getActivity()));
            params.put("emailID", ShrePref.getEmail(getActivity()));
            params.put("mobileNo",ShrePref.getMobile(getActivity()));
            params.put("CallType", Urls.CAWBTracking);
            params.put("latitude", String.valueOf(ShrePref.getLat(getActivity())));
            params.put("longitude", String.valueOf(ShrePref.getLng(getActivity())));
            params.put("imeiNo", "");
            params.put("CommonID", AWBNumber);
            params.put("CommonID3", "");
            CustomVolley.getInstance().postVolley(getActivity(), Urls.Base_Url, params, TAG, new CustomVolley.IRequestCallbacks() {
                @Override
                public void onStringResponse(String response) {
                    // A reply that comes after the user left this screen has no screen to fill.
                    if (getActivity() == null) {
                        return;
                    }
                    // The progress dialog is closed before any branch runs, so it does not stay on
                    // screen whatever the reply holds.
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    // A null or empty reply changes nothing: no alert is shown, and any earlier
                    // tables stay visible.
                    if (response != null && !response.isEmpty()) {
                        try {
                            JSONObject completeRepsonse = new JSONObject(response);
                            // getJSONArray throws if "Table" or "Table1" is missing or is not an
                            // array; the catch below then shows the exception message.
                            JSONArray awbNoTrackingResponse = completeRepsonse.getJSONArray("Table");
                            JSONArray awbNoDetailsArrays = completeRepsonse.getJSONArray("Table1");
                            // Only when both arrays are empty is the number treated as unknown. If
                            // just one is empty, the else branch runs, and the renderer given the
                            // empty array fails on getJSONObject(0) and shows its own error alert.
                            // For example, an empty Table with one Table1 row gives the "AwbNo
                            // Invalid ." alert while the details grid still draws.
                            if (awbNoTrackingResponse.length() == 0 && awbNoDetailsArrays.length() == 0) {
                                linear_tracking.removeAllViews();
                                linear_details.removeAllViews();
                                linear_record.setVisibility(View.VISIBLE);
                                linear_details.setVisibility(View.GONE);
                                linear_tracking.setVisibility(View.GONE);
                                alertDialog = CustomAlertDialog.getInstance().customAlertDialog(getActivity(), "Status", "Please Enter Vaild AwbNo.", false, null, null, "Ok", new CustomAlertDialog.CustomClickListener() {
                                    @Override
                                    public void onCustomClick() {
                                        // The listener dismisses whatever dialog the alertDialog
                                        // field holds when clicked. It is reassigned whenever
                                        // this alert or the network-error alert is built.
                                        alertDialog.dismiss();
                                    }
                                });
                                alertDialog.show();
                            } else {
                                // Both containers are cleared so no rows from an earlier search
                                // mix with the new ones.
                                linear_tracking.removeAllViews();
                                linear_details.removeAllViews();
                                linear_record.setVisibility(View.GONE);
                                linear_details.setVisibility(View.VISIBLE);
                                linear_tracking.setVisibility(View.VISIBLE);
                                showAwbNoTracking(awbNoTrackingResponse.toString());
                                showAwbNoDetails(awbNoDetailsArrays.toString());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Parsing failures show the raw exception message in a dialog with two
                            // buttons and no listener.
                            CustomAlertDialog.getInstance().customAlertDialog(getActivity(), "Error Status", e.getMessage(), false, "CANCEL", null, "OKAY", null).show();
                        }
                    }
                }
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    // The message from the VolleyError is shown as the alert body; the Ok listener
                    // closes it through the shared field.
                    alertDialog = CustomAlertDialog.getInstance().customAlertDialog(getActivity(), "Status", error.getMessage(), false, null, null, "Ok", new CustomAlertDialog.CustomClickListener() {
                        @Override
                        public void onCustomClick() {
                            alertDialog.dismiss();
                        }
                    });
                    alertDialog.show();
                }
            });
        } else {
            // Same offline alert as the manual refresh path; nothing else on screen changes.
            CustomAlertDialog.getInstance().customAlertDialog(getActivity(), "Internet Status!", "Please enable internet and try again!", false, "CANCEL", null, "OK", null).show();
        }
    }
    private void getControl(View view) {
        linear_tracking = view.findViewById(R.id.linear_tracking);
        linear_details = view.findViewById(R.id.linear_details);
        rl_main_LrNo = view.findViewById(R.id.rl_main_LrNo);
        linear_record = view.findViewById(R.id.linear_record);
        srlLrNo = view.findViewById(R.id.srlLrNo);
        awbNo = view.findViewById(R.id.awbNo);
        // Only the search button is given this fragment as its click listener, so onClick handles
        // that one id.
        awbNoSearch = (Button) view.findViewById(R.id.awbSEarch);
        awbNoSearch.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.awbSEarch:
                if (validation()) {
                    // The trimmed text is sent, and validation checks the trimmed text too.
                    getAwbNoTrackingDataFromLiveDB(awbNo.getText().toString().trim());
                }
                break;
        }
    }

    private boolean validation() {
        // Only empty or blank input is rejected. The format of the number is not checked here.
        if (awbNo.getText().toString().trim().isEmpty()) {
            Toast.makeText(getActivity(), "Please Enter The AwbNo", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
    /**
     * Draws the first object of a JSON array as two-column rows. If that object has an "Error"
     * key, only linear_record is shown. Otherwise the text of the object is split by hand, not
     * read through JSONObject keys, so rows follow the order of its toString.
     */
    private void showAwbNoTracking(String response) {
        linear_tracking.removeAllViewsInLayout();
        try {
            JSONArray ja1 = new JSONArray(response);
            if (ja1.getJSONObject(0).has("Error")) {
                linear_record.setVisibility(View.VISIBLE);
            } else {
                linear_record.setVisibility(View.GONE);
                HorizontalScrollView hsv = new HorizontalScrollView(getActivity());
                hsv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                hsv.removeAllViews();
                TableLayout layTab = new TableLayout(getActivity());
                layTab.removeAllViews();
                // Flatten the first JSON object into "key":value pairs, one table row per pair
                String r = ja1.getJSONObject(0).toString().replace("{", "").replace("}", "").replace("\\", "");
                // The loop runs once per piece. For {"Status":"Delivered","Pcs":2}, r is
                // "Status":"Delivered","Pcs":2, and splitting on ," gives two pieces, so two rows
                // are built.
                for (int j = 0; j < r.split(",\"").length; j++) {
                    TableRow laySubHeaderRow = new TableRow(getActivity());
                    TableLayout.LayoutParams rowParameter = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
                    rowParameter.setMargins(1, 1, 1, 1);
                    laySubHeaderRow.setPadding(10, 5, 10, 5);
                    laySubHeaderRow.setBackgroundColor(Color.argb(255, 255, 255, 235));
                    laySubHeaderRow.setLayoutParams(rowParameter);
                    // Each piece is split at ": and quotes are removed. The piece
                    // "Status":"Delivered" yields key Status and value Delivered, and the piece
                    // Pcs":2 yields Pcs and 2.
                    String txtO = r.split(",\"")[j].split("\":")[0].trim().replace("\"", "");
                    // A piece without ": makes index 1 out of range, which the catch below turns
                    // into the fixed invalid-number alert.
                    String txt = r.split(",\"")[j].split("\":")[1].trim().replace("\"", "");
                    TextView subTitletxtView = new TextView(getActivity());
                    subTitletxtView.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
                    subTitletxtView.setTextColor(Color.BLACK);
                    subTitletxtView.setBackgroundColor(Color.argb(255, 225, 255, 255));
                    subTitletxtView.setPadding(20, 5, 20, 5);
                    subTitletxtView.setTextSize(12);
                    subTitletxtView.setText(txtO);
                    TextView valuetxtView = new TextView(getActivity());
                    valuetxtView.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                    valuetxtView.setTextColor(Color.BLACK);
                    valuetxtView.setPadding(20, 5, 20, 5);
                    valuetxtView.setBackgroundColor(Color.WHITE);
                    valuetxtView.setTextSize(12);
                    int length = txt.length();
                    // Long values are broken only once, after the 30th character. A 45-character
                    // value shows as 30 characters, a line break, then 15; a 70-character value
                    // shows as 30 then 40.
                    if (length > 30) {
                        valuetxtView.setText(txt.substring(0, 30) + "\n" + txt.substring(30));
                    } else {
                        valuetxtView.setText(txt);
                    }
                    // The key always goes in column 0 and the value in column 1, so the table
                    // keeps two columns.
                    laySubHeaderRow.addView(subTitletxtView, 0);
                    laySubHeaderRow.addView(valuetxtView, 1);
                    layTab.addView(laySubHeaderRow);
                }
                hsv.addView(layTab);
                linear_tracking.addView(hsv);
            }
        } catch (Exception e) {
            // Every failure here, including an empty array, shows this fixed text rather than the
            // exception message.
            CustomAlertDialog.getInstance().customAlertDialog(getActivity(), "Error Status", "AwbNo Invalid .", false, "CANCEL", null, "OKAY", null).show();
        }
    }
    /**
     * A manual refresh path that also drives the SwipeRefreshLayout spinner beside pd. The whole
     * reply is handed to showAwbNoDetails, which expects a JSON array at the top level. The
     * tracking call instead takes the "Table1" array out of an object first.
     */
    public void getAwbNoDetailsDataFromLiveDB() {
        if (CustomNetworkConnectivity.getInstance().checkInternetConnection(getActivity())) {
            srlLrNo.setRefreshing(true);
            if (pd != null) {
                pd.show();
            }
            HashMap<String, String> params = new HashMap<>();
            params.put("", "");
            params.put("", "");
            params.put("", "");
            params.put("", "");
            params.put("", "");
            params.put("", "");
            params.put("", "");
            params.put("", "");
            params.put("", "");
            params.put("", "");
            CustomVolley.getInstance().postVolley(getActivity(), "", params, TAG, new CustomVolley.IRequestCallbacks() {
                @Override
                public void onStringResponse(String response) {
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    // The spinner is stopped in both the success and error callbacks, so it never
                    // keeps spinning after a reply arrives.
                    srlLrNo.setRefreshing(false);
                    if (response != null && !response.isEmpty()) {
                        try {
                            showAwbNoDetails(response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    srlLrNo.setRefreshing(false);
                    // The error message is shown with CANCEL and OKAY buttons and no listener.
                    CustomAlertDialog.getInstance().customAlertDialog(getActivity(), "Error Status", error.getMessage(), false, "CANCEL", null, "OKAY", null).show();
                }
            });
        } else {
            CustomAlertDialog.getInstance().customAlertDialog(getActivity(), "Internet Status!", "Please enable internet and try again!", false, "CANCEL", null, "OK", null).show();
        }
    }
    /**
     * Draws a grid with a header row of keys taken from the first object and one row of values for
     * each object. Columns line up only by position: each row lists its values in the order of its
     * own object's toString. When the first object has an "Error" key, the container is left
     * empty, because it was cleared above.
     */
    private void showAwbNoDetails(String response) {
        linear_details.removeAllViews();
        try {
            JSONArray ja1 = new JSONArray(response);
            if (ja1.getJSONObject(0).has("Error")) {
            } else {
                HorizontalScrollView hsv = new HorizontalScrollView(getActivity());
                hsv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                hsv.removeAllViews();
                TableLayout layTab = new TableLayout(getActivity());
                layTab.removeAllViews();
                // Backslashes are kept in this string because only the key halves of each piece
                // are read for the header.
                String r = ja1.getJSONObject(0).toString().replace("{", "").replace("}", "");
                // Header row built from the keys of the first object
                TableRow laySubHeaderRow = new TableRow(getActivity());
                TableLayout.LayoutParams rowParameter = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
                laySubHeaderRow.setBackgroundColor(Color.argb(255, 35, 75, 163));
                laySubHeaderRow.setLayoutParams(rowParameter);
                // For [{"A":"1","B":"2"},{"A":"3","B":"4"}], this loop builds the header A | B,
                // and the loop below adds rows 1 | 2 and 3 | 4.
                for (int j = 0; j < r.split(",\"").length; j++) {
                    String txtO = r.split(",\"")[j].split("\":")[0].trim().replace("\"", "");
                    TextView subTitletxtView = new TextView(getActivity());
                    subTitletxtView.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
                    subTitletxtView.setTextColor(Color.WHITE);
                    subTitletxtView.setPadding(10, 5, 10, 5);
                    subTitletxtView.setTextSize(12);
                    subTitletxtView.setText(txtO);
                    View seperateS = new View(getActivity());
                    seperateS.setBackgroundColor(Color.WHITE);
                    // A view 1 pixel wide and as tall as the row acts as a white column divider on
                    // the blue header. The value rows use black dividers.
                    seperateS.setLayoutParams(new TableRow.LayoutParams(1, TableRow.LayoutParams.MATCH_PARENT));

                    laySubHeaderRow.addView(subTitletxtView);
                    laySubHeaderRow.addView(seperateS);

                }
                layTab.addView(laySubHeaderRow);
                // One value row per object in the array
                for (int i = 0; i < ja1.length(); i++) {
                    // Each object is flattened again with backslashes removed, so the values show
                    // without escape characters.
                    r = ja1.getJSONObject(i).toString().replace("{", "").replace("}", "").replace("\\", "");
                    TableRow subrow = new TableRow(getActivity());
                    TableLayout.LayoutParams rowsubParameter = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
                    subrow.setBackgroundColor(Color.argb(255, 235, 235, 235));
                    subrow.setLayoutParams(rowsubParameter);
                    for (int j = 0; j < r.split(",\"").length; j++) {
                        // Only the value half of each piece is used. A piece without ": throws
                        // here and ends all drawing, going to the catch below.
                        String txt = r.split(",\"")[j].split("\":")[1].trim().replace("\"", "");
                        TextView valuetxtView = new TextView(getActivity());
                        valuetxtView.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
                        valuetxtView.setTextColor(Color.BLACK);
                        valuetxtView.setPadding(10, 5, 10, 5);
                        valuetxtView.setTextSize(12);
                        valuetxtView.setText(txt);
                        View seperater = new View(getActivity());
                        seperater.setBackgroundColor(Color.BLACK);
                        seperater.setLayoutParams(new TableRow.LayoutParams(1, TableRow.LayoutParams.MATCH_PARENT));

                        subrow.addView(valuetxtView);
                        subrow.addView(seperater);
                    }
                    layTab.addView(subrow);
                }
                hsv.addView(layTab);
                linear_details.addView(hsv);
            }
        } catch (Exception e) {
            // Unlike the tracking table, failures here show the exception's own message.
            CustomAlertDialog.getInstance().customAlertDialog(getActivity(), "Error Status", e.getMessage(), false, "CANCEL", null, "OKAY", null).show();
        }
    }

}
