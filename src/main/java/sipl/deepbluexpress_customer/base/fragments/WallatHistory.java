/*
 * Shows the customer's wallet balance and wallet history, both fetched when the view is created.
 * Each fetch posts a form map (MobileNo from ShrePref, a CallType and the token) through
 * CustomVolley to Urls.Base_Url. The balance reply fills one text view. The history reply's
 * "Table" array becomes a TableLayout built at run time. Its header comes from the first object's
 * keys, less any hidden columns, and tapping a data row opens TrackingFragment for that row's
 * AwbNo. The views are found once in getControls and are shared with the callbacks, so they must
 * be set before any request goes out, and the progress dialog pd must exist before the history
 * reply arrives.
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
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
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
import sipl.deepbluexpress_customer.base.utils.CustomProgressDialog;
import sipl.deepbluexpress_customer.base.utils.CustomVolley;
import sipl.deepbluexpress_customer.base.utils.ShrePref;

/**
 * Callbacks and table building write straight into the view fields, so each of them depends on
 * getControls having run on the inflated layout.
 */
public class WallatHistory extends Fragment {


    private TextView tv_walletAmount;
    private HorizontalScrollView scrollHroiz;
    private TextView tv_TotalRecord;
    private LinearLayout linearError,linearLayout;
    /**
     * Created in onCreateView and closed only when it is showing, both by every history outcome
     * and at the end of table building.
     */
    Dialog pd;
    /**
     * Each error path stores its dialog here; each click listener dismisses whatever dialog the
     * field holds at the moment of the click.
     */
    private AlertDialog alertDialog;
    public WallatHistory() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_wallat_history, container, false);
            // Must come before the two requests, since their callbacks use tv_walletAmount,
            // scrollHroiz, tv_TotalRecord, linearError and linearLayout.
            getControls(v);
            // Built before getWalletHistory so that every history callback can find pd and dismiss
            // it.
            pd = CustomProgressDialog.getInstance().customProgressDialog(getActivity());
            // The two requests are independent: the balance reply touches only tv_walletAmount,
            // and the history reply touches the table, count and error views.
            getWallatBalance();
            getWalletHistory();
        return v;
    }
    /**
     * Reads WalletAmount from the first element of the reply's "Table" array; for example,
     * WalletAmount 250 is read as a double and shown as "Wallet Balance :250.0".
     */
    private void getWallatBalance(){
        HashMap<String,String> map = new HashMap<>();
        map.put("MobileNo", ShrePref.getMobile(getActivity()));
        map.put("CallType",Urls.CGetWalletAmount);
        map.put("token",Urls.Token);
        CustomVolley.getInstance().postVolley(getActivity(), Urls.Base_Url, map, "", new CustomVolley.IRequestCallbacks() {
            @Override
            public void onStringResponse(String response) {
                // A null or empty reply leaves the balance text as it was and shows no dialog.
                if (response != null && !response.isEmpty()) {
                    try {
                        JSONObject object = new JSONObject(response);
                        // An empty "Table" array or a missing key throws JSONException, which is
                        // reported in an error dialog with the exception message.
                        JSONObject obj =object.getJSONArray("Table").getJSONObject(0);
                        tv_walletAmount.setText("Wallet Balance :"+obj.getDouble("WalletAmount"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        alertDialog = CustomAlertDialog.getInstance().customAlertDialog(getActivity(), "Error", e.getMessage(), false,
                                null, null, "Ok", new CustomAlertDialog.CustomClickListener() {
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
                error.printStackTrace();
                alertDialog = CustomAlertDialog.getInstance().customAlertDialog(getActivity(), "Error", error.getMessage(), false,
                        null, null, "Ok", new CustomAlertDialog.CustomClickListener() {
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
     * Looks up each view by id in the inflated layout; the casts must match the view types
     * declared in fragment_wallat_history.
     */
    private void getControls(View v) {
        linearError=(LinearLayout)v.findViewById(R.id.linearError);
        linearLayout = (LinearLayout) v.findViewById(R.id.linearLayout);
        tv_walletAmount=(TextView)v.findViewById(R.id.tv_walletAmount);
        scrollHroiz=(HorizontalScrollView)v.findViewById(R.id.scrollHroiz);
        tv_TotalRecord=(TextView)v.findViewById(R.id.tv_TotalRecord);
    }

    /**
     * Loads the wallet history and shows it as a table.
     */
    private void getWalletHistory(){
        // Same request keys as the balance call; only CallType differs.
        HashMap<String,String> map = new HashMap<>();
        map.put("MobileNo", ShrePref.getMobile(getActivity()));
        map.put("CallType",Urls.CGetWalletHistory);
        map.put("token",Urls.Token);

        CustomVolley.getInstance().postVolley(getActivity(), Urls.Base_Url, map, "", new CustomVolley.IRequestCallbacks() {
            @Override
            public void onStringResponse(String response) {
                // A reply that comes after the user left this screen has no screen to fill.
                if (getActivity() == null) {
                    return;
                }
                // On a null or empty response nothing is updated and pd is dismissed.
                if (response != null && !response.isEmpty()) {
                    try {
                        JSONObject object = new JSONObject(response);
                        JSONArray arr =object.getJSONArray("Table");
                        // A non-empty array shows the table and the record count, for example
                        // "Total Record(s) found: 3" for three objects.
                        if(arr.length() !=0) {
                            scrollHroiz.setVisibility(View.VISIBLE);
                            tv_TotalRecord.setVisibility(View.VISIBLE);
                            tv_TotalRecord.setText("Total Record(s) found: "+ arr.length());
                            linearError.setVisibility(View.GONE);
                            // Clears the container so it holds only the newly built table.
                            linearLayout.removeAllViews();
                            // The array is turned back into a string here and parsed again inside
                            // getJsonDataInTabularForm; the colour is an opaque header background.
                            linearLayout.addView(getTabularFormData(getActivity(), String.valueOf(object.getJSONArray("Table")), Color.argb(255, 35, 75, 163)));
                            if(pd != null && pd.isShowing())
                            {
                                pd.dismiss();
                            }
                        }else
                        {
                            // An empty array hides the count, shows the error panel and clears the
                            // table, but leaves scrollHroiz's visibility as it was.
                            tv_TotalRecord.setVisibility(View.GONE);
                            linearError.setVisibility(View.VISIBLE);
                            linearLayout.removeAllViews();
                           if(pd != null && pd.isShowing())
                            {
                                pd.dismiss();
                            }
                        }

                    } catch (JSONException e) {
                        // A malformed reply or a missing "Table" key hides the table and the
                        // count, shows the error panel, closes pd, and then reports the parse
                        // message.
                        scrollHroiz.setVisibility(View.GONE);
                        linearError.setVisibility(View.VISIBLE);
                        tv_TotalRecord.setVisibility(View.GONE);
                        if(pd != null && pd.isShowing())
                        {
                            pd.dismiss();
                        }
                        alertDialog = CustomAlertDialog.getInstance().customAlertDialog(getActivity(), "Error", e.getMessage(), false,
                                null, null, "Ok", new CustomAlertDialog.CustomClickListener() {
                                    @Override
                                    public void onCustomClick() {
                                        alertDialog.dismiss();
                                    }
                                });
                        alertDialog.show();
                    }
                } else if(pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
            }
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // A network failure closes pd and shows the error, but changes none of the table
                // or panel views.
                if(pd != null && pd.isShowing())
                {
                    pd.dismiss();
                }
                alertDialog = CustomAlertDialog.getInstance().customAlertDialog(getActivity(), "Error", error.getMessage(), false,
                        null, null, "Ok", new CustomAlertDialog.CustomClickListener() {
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
     * Wraps the table built from the JSON array in a scroll view.
     */
    public NestedScrollView getTabularFormData(Context context, String JsonString, int colorTopBackground) {
        // Wraps the table in a NestedScrollView so a long history scrolls vertically inside
        // whatever container it is added to.
        NestedScrollView scrollView = new NestedScrollView(context);
        scrollView.addView(getJsonDataInTabularForm(context, JsonString, colorTopBackground));
        return scrollView;
    }
    /**
     * Builds a table with a header row of the JSON keys and one row per JSON object.
     */
    private TableLayout getJsonDataInTabularForm(Context context, String JsonString, int colorTopBackground) {
        // The table gets FrameLayout params and the design_table drawable as its background,
        // whatever the data turns out to be.
        TableLayout tableMain = new TableLayout(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tableMain.setBackgroundResource(R.drawable.design_table);
        tableMain.setLayoutParams(layoutParams);
        // Any exception in the block below is only logged, so the table is returned with whatever
        // rows were added before the failure; an empty array, for example, fails at
        // getJSONObject(0) and gives an empty table.
        try {
            JSONArray jsonArray = new JSONArray(JsonString);
            // The first object decides the layout: if it has an "Error" key, a single "No records
            // found!" row is returned and none of the other objects are read.
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            if (jsonObject.has("Error")) {
                TextView textView = new TextView(context);
                TableRow.LayoutParams layoutParams1 = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams1.setMargins(10, 10, 10, 10);
                textView.setTextColor(Color.argb(255,255,109,0));
                textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                textView.setLayoutParams(layoutParams1);
                textView.setText("No records found!");
                TableRow tableRow = new TableRow(context);
                TableLayout.LayoutParams tableParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT);
                tableParams.setMargins(5, 5, 5, 5);
                tableRow.setLayoutParams(tableParams);
                tableRow.addView(textView);
                tableMain.addView(tableRow);
                return tableMain;
            }
            List<String> jsonColumns = new ArrayList<>();
            jsonObject = jsonArray.getJSONObject(0);
            // Columns that are not shown in the table
            List<String> removeColumns = new ArrayList<>();
            // With no RemoveColumns key, the presence of any of the five paging keys hides all
            // five. With a RemoveColumns key, its value is split on commas and matched exactly, so
            // "AwbNo, Track" hides "AwbNo" and " Track" with a leading space. The RemoveColumns
            // key itself stays as a column unless its own list names it.
            if (!jsonObject.has("RemoveColumns") && (jsonObject.has("TotalRecord") ||
                    jsonObject.has("PageSize") || jsonObject.has("Columns") || jsonObject.has("AllTaskIDS") ||
                    jsonObject.has("RowNumber"))) {
                removeColumns = new ArrayList<>();
                String[] strColumns = {"TotalRecord", "PageSize", "Columns", "AllTaskIDS", "RowNumber"};
                Collections.addAll(removeColumns, strColumns);
            } else if (jsonObject.has("RemoveColumns")) {
                removeColumns = new ArrayList<>();
                String strRemoveCol = jsonObject.getString("RemoveColumns");
                String[] strColumns = strRemoveCol.contains(",") ? strRemoveCol.split(",") : new String[]{strRemoveCol};
                Collections.addAll(removeColumns, strColumns);
            }

            // The header columns come from the first object's keys only; later objects are assumed
            // to carry the same keys.
            Iterator keys = jsonObject.keys();
            jsonColumns.clear();

            // next() is called before hasNext(), so a first object with no keys throws here and
            // the outer catch returns the table empty.
            for (; ; ) {
                jsonColumns.add((String) keys.next());
                if (!keys.hasNext())
                    break;
            }
            int count = jsonColumns.size();
            for (int i = 0; i < count; i++) {
                // removeAll drops every occurrence of each hidden name from the column list.
                jsonColumns.removeAll(removeColumns);
            }
            // Each header cell is a white-on-colour label followed by a 1-pixel white divider, so
            // a row has two children per column.
            TableRow tableRowHead = new TableRow(context);
            TableLayout.LayoutParams layoutParamsRowHead = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tableRowHead.setBackgroundColor(colorTopBackground);
            tableRowHead.setLayoutParams(layoutParamsRowHead);
            for (String headColumn : jsonColumns) {
                TextView textColumn = new TextView(context);
                textColumn.setText(headColumn);
                textColumn.setTextColor(Color.WHITE);
                textColumn.setPadding(20, 20, 20, 20);
                textColumn.setTextSize(14f);
                View view = new View(context);
                view.setBackgroundColor(Color.WHITE);
                TableRow.LayoutParams rowParamsView = new TableRow.LayoutParams(1, TableRow.LayoutParams.MATCH_PARENT);
                view.setLayoutParams(rowParamsView);
                tableRowHead.addView(textColumn);
                tableRowHead.addView(view);
            }
            tableMain.addView(tableRowHead);
            // Every object, including the first, becomes a data row. A later object that lacks one
            // of the header keys makes getString throw, which stops building at that row.
            for (int i = 0; i < jsonArray.length(); i++) {
                final JSONObject jsonObjectValueRows = jsonArray.getJSONObject(i);
                final List<String> jsonValueList = new ArrayList<String>();
                for (int j = 0; j < jsonColumns.size(); j++) {
                    // A key named Track, in any case, gets the cell "Track", drawn as the truck
                    // icon below, so every header keeps its cell.
                    if (!jsonColumns.get(j).equalsIgnoreCase("Track")) {
                        // A value whose string form is "null", in any case, is shown as an empty
                        // cell.
                        jsonValueList.add((jsonObjectValueRows.getString(jsonColumns.get(j)).equalsIgnoreCase("null") ? "" : jsonObjectValueRows.getString(jsonColumns.get(j))));
                    } else {
                        jsonValueList.add("Track");
                    }
                }
                TableRow tableRowValue = new TableRow(context);
                TableLayout.LayoutParams layoutParamsRowValue = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                tableRowValue.setLayoutParams(layoutParamsRowValue);

                for (String colValue : jsonValueList) {
                    // Any cell whose text is "Track", in any case, becomes the truck icon,
                    // including a real value "track" in another column.
                    if (colValue.equalsIgnoreCase("Track")) {
                        ImageView imageView = new ImageView(context);
                        imageView.setPadding(20, 5, 20, 10);
                        imageView.setImageResource(R.drawable.ic_truck);
                        tableRowValue.addView(imageView);
                    } else {
                        TextView textColumn = new TextView(context);
                        textColumn.setText(colValue);
                        textColumn.setPadding(20, 5, 20, 10);
                        textColumn.setTextSize(14f);
                        textColumn.setTextColor(Color.BLACK);
                        tableRowValue.addView(textColumn);
                    }
                    // Each cell gets a 1-pixel black divider after it, matching the header's
                    // layout of two children per column.
                    View view = new View(context);
                    view.setBackgroundColor(Color.BLACK);
                    TableRow.LayoutParams rowParamsView = new TableRow.LayoutParams(1, TableRow.LayoutParams.MATCH_PARENT);
                    view.setLayoutParams(rowParamsView);
                    tableRowValue.addView(view);
                    // The listener is set once per cell, all on the same row, so the last one
                    // stays. On click it reads this row's AwbNo, passes it under "Track" to a new
                    // TrackingFragment, and replaces the content of R.id.framelay. A missing AwbNo
                    // is only logged and nothing opens.
                    tableRowValue.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                            String str = jsonObjectValueRows.getString("AwbNo");
                            Fragment fragment = new TrackingFragment();
                            FragmentTransaction ft = getFragmentManager().beginTransaction();
                            Bundle bundle = new Bundle();
                            bundle.putString("Track", str);
                            fragment.setArguments(bundle);
                            ft.replace(R.id.framelay, fragment);
                            ft.commit();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                // Rows alternate by index: even rows (0, 2, …) get a translucent white and odd
                // rows a translucent grey-blue, both at alpha 100 of 255.
                if (i % 2 == 0)
                    tableRowValue.setBackgroundColor(Color.argb(100, 255, 255, 255));
                else
                    tableRowValue.setBackgroundColor(Color.argb(100, 169, 174, 191));

                tableMain.addView(tableRowValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Building the table also closes pd, so the caller's later check finds it already closed
        // and skips it.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        return tableMain;
    }
}
