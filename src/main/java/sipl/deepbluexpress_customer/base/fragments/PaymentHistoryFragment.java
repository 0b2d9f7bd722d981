/*
 * Shows the customer's payment history as a table built in code. onCreateView finds the views,
 * shows the progress dialog and posts one request through CustomVolley. The request carries the
 * account email, mobile number and location from ShrePref, and the callType chooses the operation
 * at the shared base URL. On reply, the "Table" array is turned into a scrollable TableLayout, or
 * the error panel and an alert are shown instead. The progress dialog pd is shared by every reply
 * path, and each of those paths closes it. The two date fields default to one month ago and today,
 * and tapping either one opens a picker.
 */
package sipl.deepbluexpress_customer.base.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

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
import sipl.deepbluexpress_customer.base.url.Urls;
import sipl.deepbluexpress_customer.base.utils.CustomAlertDialog;
import sipl.deepbluexpress_customer.base.utils.CustomDatePicker;
import sipl.deepbluexpress_customer.base.utils.CustomProgressDialog;
import sipl.deepbluexpress_customer.base.utils.CustomVolley;
import sipl.deepbluexpress_customer.base.utils.ShrePref;

public class PaymentHistoryFragment extends Fragment
{
    private static final String TAG = PaymentHistoryFragment.class.getSimpleName();
    /**
     * Progress dialog that is created in onCreateView and shown by getPaymentHistory. Every reply
     * path, and also the table builder, closes it only when it is showing.
     */
    private Dialog pd;
    /**
     * Kept in a field so that the alert's own click listener can dismiss it. Each error replaces
     * it with a new dialog.
     */
    private AlertDialog alertDialog;

    /**
     * Never changed in the shown code, so the request always sends it empty.
     */
    private String imeiNo = "";
    TextView tv_TotalRecord;
    EditText editFromDate, editoDate;
    LinearLayout linearData, linearError, linearLayout;
    HorizontalScrollView scrollHroiz;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.fragment_payment_history, container, false);
        // Must be created before getPaymentHistory runs, because that method shows it.
        pd = CustomProgressDialog.getInstance().customProgressDialog(getActivity());

        // Must run before the request and the listeners, because both use the view fields set
        // here.
        getControls(rootview);
        getPaymentHistory();

        editFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomDatePicker ca = new CustomDatePicker(getActivity());
                ca.getCurrentDatePickDialog(editFromDate);
            }
        });
        editoDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomDatePicker ca = new CustomDatePicker(getActivity());
                ca.getCurrentDatePickDialog(editoDate);
            }
        });
        // Fills the default range after the request has been sent. A picker writes the chosen date
        // back into the field it was opened from.
        editFromDate.setText(new CustomDatePicker(getActivity()).getOneMonthAgoDate());
        editoDate.setText(new CustomDatePicker(getActivity()).getCurrentDate());

        return rootview;
    }

    private void getControls(View view) {
        tv_TotalRecord = (TextView) view.findViewById(R.id.tv_TotalRecord);
        editFromDate = (EditText) view.findViewById(R.id.editFromDate);
        editoDate = (EditText) view.findViewById(R.id.editoDate);
        linearData = (LinearLayout) view.findViewById(R.id.linearData);
        linearError = (LinearLayout) view.findViewById(R.id.linearError);
        linearLayout = (LinearLayout) view.findViewById(R.id.linearLayout);
        scrollHroiz = (HorizontalScrollView) view.findViewById(R.id.scrollHroiz);
    }

    /**
     * Builds the form parameters and posts them. Results reach the screen only through the two
     * callbacks below.
     */
    public void getPaymentHistory() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("token", Urls.Token);
        hashMap.put("emailID", ShrePref.getEmail(getActivity()));
        hashMap.put("mobileNo", ShrePref.getMobile(getActivity()));
        hashMap.put("latitude", String.valueOf(ShrePref.getLat(getActivity())));
        hashMap.put("longitude", String.valueOf(ShrePref.getLng(getActivity())));
        hashMap.put("imeiNo", imeiNo);
        hashMap.put("callType", Urls.CPaymentHistory);

        if (pd != null) {
            pd.show();
        }

        CustomVolley.getInstance().postVolley(getActivity(), Urls.Base_Url, hashMap, TAG, new CustomVolley.IRequestCallbacks() {
            @Override
            public void onStringResponse(String response) {
                // A reply that comes after the user left this screen has no screen to fill.
                if (getActivity() == null) {
                    return;
                }
                // A null or empty reply only closes the dialog and leaves the views as they were.
                if (response != null && !response.isEmpty()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Throws JSONException if "Table" is missing or is not an array. The catch
                        // below then shows the exception message in an alert.
                        JSONArray json = jsonObject.getJSONArray("Table");
                        if (json.length() != 0) {
                            tv_TotalRecord.setVisibility(View.VISIBLE);
                            linearData.setVisibility(View.VISIBLE);
                            // Shows the row count of the array, for example "Total Record(s)
                            // found: 3" for three elements.
                            tv_TotalRecord.setText("Total Record(s) found: " + json.length());
                            linearError.setVisibility(View.GONE);
                            // Clears the previous table so that a repeated call does not stack a
                            // second table under the first.
                            linearLayout.removeAllViews();
                            if (pd != null && pd.isShowing()) {
                                pd.dismiss();
                            }
                            // Serialises the array back to text, and the table builder parses it
                            // again. The header colour is fully opaque.
                            linearLayout.addView(getTabularFormData(getActivity(), String.valueOf(jsonObject.getJSONArray("Table")), Color.argb(255, 35, 75, 163)));
                        } else {
                            // An empty array shows the error panel, and no table is built.
                            linearError.setVisibility(View.VISIBLE);
                            linearLayout.removeAllViews();
                            tv_TotalRecord.setVisibility(View.GONE);
                            if (pd != null && pd.isShowing()) {
                                pd.dismiss();
                            }
                        }
                    } catch (JSONException e) {
                        // Malformed JSON hides the data panel and shows the error panel, the same
                        // as a network failure.
                        linearData.setVisibility(View.GONE);
                        linearError.setVisibility(View.VISIBLE);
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
                // The same guard as in the success path, so no views are touched when there is no
                // activity.
                if (getActivity() == null) {
                    return;
                }
                linearData.setVisibility(View.GONE);
                linearError.setVisibility(View.VISIBLE);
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
     * Wraps the table in a NestedScrollView so that long tables scroll vertically.
     */
    public NestedScrollView getTabularFormData(Context context, String value, int color) {
        NestedScrollView scrollView = new NestedScrollView(context);
        scrollView.addView(getJsonDataInTabularForm(context, value, color));
        return scrollView;
    }

    /**
     * The first array element decides everything. It either signals an error or supplies the
     * columns. Each element then becomes one row, with its values in header order. Cells and
     * headers are each followed by a 1-pixel black divider view, so a row holds two children per
     * column.
     */
    private TableLayout getJsonDataInTabularForm(Context context, String value, int color) {
        TableLayout tlMain = new TableLayout(context);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tlMain.setBackgroundResource(R.drawable.design_table);
        tlMain.setLayoutParams(layoutParams);
        try {
            JSONArray jsonArray = new JSONArray(value);
            // When the first element has an "Error" key, the whole table becomes a single "No
            // records found!" row. An empty array would throw here and end in the catch, which
            // returns the bare table; the caller only passes non-empty arrays.
            if (jsonArray.getJSONObject(0).has("Error")) {
                TextView textView = new TextView(context);
                TableRow.LayoutParams textParams = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                textParams.setMargins(10, 10, 10, 10);
                textView.setTextColor(Color.argb(255, 255, 109, 0));
                textView.setGravity(Gravity.CENTER);
                textView.setLayoutParams(textParams);
                textView.setText("No records found!");
                TableRow myRow = new TableRow(context);
                TableLayout.LayoutParams rowParams = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                rowParams.setMargins(5, 5, 5, 5);
                myRow.setLayoutParams(rowParams);
                myRow.addView(textView);
                tlMain.addView(myRow);
                return tlMain;
            }

            // Columns hidden from the table
            List<String> removeColumn = new ArrayList<>();
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            if (jsonObject.has("RemoveColumns")) {
                // The value is a comma-separated list. For example, "RowNumber,PageSize" hides
                // both of those columns. Parts are not trimmed, so "A, B" gives " B", which
                // matches no key. A value with no comma hides just that one name.
                String removeCol = jsonObject.getString("RemoveColumns");
                String[] removeList = new String[]{removeCol};
                Collections.addAll(removeColumn, removeCol.contains(",") ? removeCol.split(",") : removeList);

            } else if (jsonObject.has("TotalRecord") ||
                    jsonObject.has("PageSize") ||
                    jsonObject.has("Columns") ||
                    jsonObject.has("AllTaskIDS") ||
                    jsonObject.has("RowNumber")) {

                // Used only when there is no "RemoveColumns" key. If any one of these paging keys
                // is present, all five names are hidden. Names that are not among the keys are
                // simply ignored by removeAll.
                String[] removeList = new String[]{"TotalRecord", "PageSize", "Columns", "AllTaskIDS", "RowNumber"};
                Collections.addAll(removeColumn, removeList);

            }

            List<String> headerColumn = new ArrayList<>();
            headerColumn.clear();

            // The headers are the keys of the first object, in the order keys() returns them.
            Iterator myVeryOwnIterator = jsonObject.keys();

            do {
                String key = (String) myVeryOwnIterator.next();
                headerColumn.add(key);
            }
            while (myVeryOwnIterator.hasNext());

            for (int i = 0; i < headerColumn.size(); ++i) {
                // removeAll drops every occurrence of each listed name from the headers.
                headerColumn.removeAll(removeColumn);
            }

            TableRow tvHeader = new TableRow(context);
            TableLayout.LayoutParams headerParams = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tvHeader.setBackgroundColor(color);
            tvHeader.setLayoutParams(headerParams);
            // Each header cell has white text on the row colour and is followed by its divider.
            for (String h : headerColumn) {
                TextView textView = new TextView(context);
                textView.setText(h);
                textView.setTextColor(Color.WHITE);
                textView.setPadding(20, 20, 20, 20);
                textView.setTextSize(14);
                View view2 = new View(context);
                view2.setBackgroundColor(Color.BLACK);
                view2.setLayoutParams(new TableRow.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
                tvHeader.addView(textView);
                tvHeader.addView(view2);
            }
            tlMain.addView(tvHeader);

            // Values are looked up by the first object's keys. If a later element lacks one of
            // them, getString throws, the catch ends the loop, and only the rows built so far are
            // kept.
            for (int j = 0; j < jsonArray.length(); j++) {
                JSONObject _object = jsonArray.getJSONObject(j);
                List<String> dataValues = new ArrayList<>();
                for (int k = 0; k < headerColumn.size(); k++) {
                    // A JSON null read through getString comes back as the text "null". That text,
                    // in any letter case, is shown as an empty cell.
                    dataValues.add(_object.getString(headerColumn.get(k)).equalsIgnoreCase("null") ? "" : _object.getString(headerColumn.get(k)));
                }
                TableRow tvData = new TableRow(context);
                TableLayout.LayoutParams dataParams = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                tvData.setLayoutParams(dataParams);
                for (String d : dataValues) {
                    TextView textView = new TextView(context);
                    textView.setText(d);
                    textView.setPadding(20, 5, 20, 10);
                    textView.setTextSize(14);
                    textView.setTextColor(Color.BLACK);
                    tvData.addView(textView);
                    View view2 = new View(context);
                    view2.setBackgroundColor(Color.BLACK);
                    view2.setLayoutParams(new TableRow.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
                    tvData.addView(view2);
                }
                // Rows alternate colours. Index 0, 2, 4 and so on get translucent white, and odd
                // rows get translucent grey-blue, both at alpha 100 of 255.
                if (j % 2 == 0) {
                    tvData.setBackgroundColor(Color.argb(100, 255, 255, 255));
                } else {
                    tvData.setBackgroundColor(Color.argb(100, 169, 174, 191));
                }
                tlMain.addView(tvData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Closes the dialog here too, so any call to the public getTabularFormData leaves the
        // dialog closed.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        return tlMain;
    }

}
