/*
 * Runs a shipping rate lookup screen. When the view is created it posts a country request and
 * loads the returned country names into two auto-complete fields, preselecting the origin. The
 * search button checks that origin, destination and weight are filled, posts them as a rate
 * request, and lays the first returned record out as a two-column key/value table inside the
 * result container. Both requests share the progress dialog, the alert dialog field and the
 * request helper, and each reply switches the result and error panels. A second, generic renderer
 * turns a JSON array string into a scrollable grid with a header row.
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
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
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
import sipl.deepbluexpress_customer.base.url.Urls;
import sipl.deepbluexpress_customer.base.utils.CustomAlertDialog;
import sipl.deepbluexpress_customer.base.utils.CustomProgressDialog;
import sipl.deepbluexpress_customer.base.utils.CustomVolley;
import sipl.deepbluexpress_customer.base.utils.ShrePref;

/**
 * Listens to its own two buttons; onCreateView must run before any click, since the view fields
 * are only assigned there.
 */
public class RateEnquiryFragment extends Fragment implements View.OnClickListener {
    private static final String TAG =RateEnquiryFragment.class.getSimpleName();
    /**
     * Progress dialog built once in onCreateView; shown before each request and dismissed in each
     * callback.
     */
    private Dialog pd;
    /**
     * Holds the last alert built, so that alert's own OK listener can reach it and dismiss it.
     */
    private AlertDialog alertDialog;
    private String imeiNo;
    LinearLayout linearError;
    TextView tv_TotalRecord;
    /**
     * Destination suggestions; getCountry fills it with the same names as countryListFrom, but
     * each field gets its own list and adapter.
     */
    List<String> countryListTo = new ArrayList<>();
    List<String> countryListFrom=new ArrayList<>();
    AutoCompleteTextView autoCountryTo;
    /**
     * Container that the rate table is added to; emptied before each new result and on reset.
     */
    LinearLayout linearLayout;
    AutoCompleteTextView autoCountryFrom;
    EditText txtWeight;
    Button btnSearch,btnreset;
    /**
     * Wraps the result area; shown on a successful rate reply and hidden whenever an error is
     * reported.
     */
    HorizontalScrollView scrollHroiz;

    public RateEnquiryFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_rate_enquiry, container, false);
        // The dialog must exist before getCountry runs, because getCountry shows it straight away.
        pd = CustomProgressDialog.getInstance().customProgressDialog(getActivity());
        // Views are looked up before the country request and the listeners, as both read these
        // fields.
        getControl(rootView);
        getCountry();
        btnSearch.setOnClickListener(this);
        btnreset.setOnClickListener(this);
        return rootView;
    }


    private void getControl(View rootView) {
        autoCountryTo = (AutoCompleteTextView)rootView.findViewById(R.id.autoCountryTo);
        autoCountryFrom = (AutoCompleteTextView) rootView.findViewById(R.id.autoCountryFrom);
        btnSearch = (Button)rootView.findViewById(R.id.btnSearch);
        btnreset = (Button)rootView.findViewById(R.id.btnreset);
        linearError=(LinearLayout)rootView.findViewById(R.id.linearError);
        linearLayout = (LinearLayout)rootView.findViewById(R.id.linearLayout);
        scrollHroiz = (HorizontalScrollView)rootView.findViewById(R.id.scrollHroiz);
        txtWeight = (EditText)rootView.findViewById(R.id.txtWeight);
    }

    /**
     * Builds the shared request parameters with callType set to the country call and empty common
     * IDs, then posts them to the base URL. On a reply it fills both country lists from the
     * "Table" array and binds them to the fields.
     */
    private void getCountry() {
        HashMap<String, String> mhapPram = new HashMap<>();
        mhapPram.put("token", Urls.Token);
        mhapPram.put("fullName", ShrePref.getFullName(getActivity()));
        mhapPram.put("emailID", ShrePref.getEmail(getActivity()));
        mhapPram.put("mobileNo", ShrePref.getMobile(getActivity()));
        mhapPram.put("callType", Urls.CCountry);
        mhapPram.put("latitude", String.valueOf(ShrePref.getLat(getActivity())));
        mhapPram.put("longitude", String.valueOf(ShrePref.getLng(getActivity())));
        mhapPram.put("imeiNo", "");
        mhapPram.put("CommonId", "");
        mhapPram.put("CommonID3", "");

        // Shown until one of the callbacks below dismisses it.
        if (pd != null) {
            pd.show();
        }

        CustomVolley.getInstance().postVolley(getActivity(), Urls.Base_Url, mhapPram, TAG, new CustomVolley.IRequestCallbacks() {
            @Override
            public void onStringResponse(String stringResponse) {
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }

                // An empty or null reply just dismisses the dialog and leaves the fields without
                // suggestions.
                if (stringResponse != null && !stringResponse.isEmpty()) {
                    try {
                        JSONObject jObj = new JSONObject(stringResponse);
                        // A reply object with an "Error" key is shown as a message, and the lists
                        // are left as they were.
                        if (jObj.has("Error")) {
                            alertDialog = CustomAlertDialog.getInstance().customAlertDialog(getActivity(), "Status", jObj.getString("Error"), false, null, null, "Ok", new CustomAlertDialog.CustomClickListener() {
                                @Override
                                public void onCustomClick() {
                                    alertDialog.dismiss();
                                }
                            });
                            alertDialog.show();


                        } else {
                            JSONArray jsonArray = jObj.getJSONArray("Table");
                            // Both lists are emptied before refilling, so a repeated load does not
                            // duplicate their entries.
                            countryListTo.clear();
                            countryListFrom.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // Each row's "Country" string goes into both lists, so the two
                                // fields offer identical suggestions.
                                countryListTo.add(jsonObject.getString("Country"));
                                countryListFrom.add(jsonObject.getString("Country"));
                            }
                                // Adapters and the default origin are set only when at least one
                                // country came back.
                                if (countryListTo.size() > 0) {
                                    bindAutoComplete(countryListTo, autoCountryTo);
                                    bindAutoComplete(countryListFrom, autoCountryFrom);
                                  setDefaultvalue();
                                }
                        }
                    }
                    catch (JSONException ex)
                    {
                        // Dismisses again in case the dialog is still up when the JSON cannot be
                        // parsed, then shows the parse message.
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
                // A network or server failure also closes the dialog and shows Volley's message in
                // an alert.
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

    // Preselects the "from" country whose code after ':' is IN
    private void setDefaultvalue() {

        // Every entry is split on ':' and its second part is compared to "IN" without regard to
        // case; if several match, the last one stays in the field.
        if (countryListTo.size() > 0) {
            for (String country : countryListTo) {
                String strcountrdy[] = country.split(":");
                if (strcountrdy[1].trim().equalsIgnoreCase("IN")) {
                    autoCountryFrom.setText(country);
                }
            }
        }

    }

    /**
     * Attaches suggestions only while the fragment has an activity, because the adapter needs a
     * context; when it is detached the field is left unbound.
     */
    private void bindAutoComplete(List<String> counrtyList, final AutoCompleteTextView autoCountry) {

        if (getActivity() != null) {

            AutoCompleteAdapter autoCompleteAdapter = new AutoCompleteAdapter(getActivity(), R.layout.autotextview, counrtyList);
            // A threshold of 1 makes suggestions appear after the first typed character.
            autoCountry.setThreshold(1);
            autoCountry.setAdapter(autoCompleteAdapter);
        }


    }

    @Override
    public void onClick(View v) {
       // Search runs the rate request only after validation passes; reset clears the form.
       switch (v.getId())
       {
           case R.id.btnSearch:
               if(validation())
               {
                   RateEnquiryRecords();
               }
               break;
           case  R.id.btnreset:

               ClearFrom();
               break;
       }

    }

    /**
     * Clears all three inputs and any rendered result, then calls setDefaultvalue so the origin
     * field is filled again. The error panel's visibility is left unchanged.
     */
    private void ClearFrom() {
        autoCountryTo.getText().clear();
        autoCountryFrom.getText().clear();
        txtWeight.getText().clear();
        linearLayout.removeAllViews();
        // Works only once getCountry has filled countryListTo; before that the list is empty and
        // the origin stays blank.
        setDefaultvalue();
    }

    /**
     * Checks origin, then destination, then weight, and stops at the first empty one with a toast
     * and focus on that field. Only emptiness is tested, so any typed text passes.
     */
    private boolean validation() {

      if(autoCountryFrom.getText().toString().isEmpty())
      {
          Toast.makeText(getActivity(),"Please Enter Country From",Toast.LENGTH_SHORT).show();
          autoCountryFrom.requestFocusFromTouch();
          return false;
      }
      else if(autoCountryTo.getText().toString().isEmpty())
      {
          Toast.makeText(getActivity(),"Please Enter Country To",Toast.LENGTH_SHORT).show();
          autoCountryTo.requestFocusFromTouch();
          return false;
      }
      else if(txtWeight.getText().toString().isEmpty())
      {
          Toast.makeText(getActivity(),"Please Enter Weight",Toast.LENGTH_SHORT).show();
          txtWeight.requestFocusFromTouch();
          return false;
      }
        return true;
    }

    /**
     * Sends the same identity and location fields as getCountry, with callType set to the rate
     * call and the three inputs as CommonId (origin), CommonID2 (destination) and CommonID3
     * (weight). The whole typed entry is sent, e.g. the full "name:code" string picked from the
     * suggestions.
     */
    private void RateEnquiryRecords() {

        HashMap<String, String> mhapPram = new HashMap<>();
        mhapPram.put("token", Urls.Token);
        mhapPram.put("fullName", ShrePref.getFullName(getActivity()));
        mhapPram.put("emailID", ShrePref.getEmail(getActivity()));
        mhapPram.put("mobileNo", ShrePref.getMobile(getActivity()));
        mhapPram.put("callType", Urls.CRateEnquiry);
        mhapPram.put("latitude", String.valueOf(ShrePref.getLat(getActivity())));
        mhapPram.put("longitude", String.valueOf(ShrePref.getLng(getActivity())));
        mhapPram.put("imeiNo", "");
        mhapPram.put("CommonId",autoCountryFrom.getText().toString());
        mhapPram.put("CommonID2",autoCountryTo.getText().toString());
        mhapPram.put("CommonID3",txtWeight.getText().toString());

        // Shown here and dismissed in whichever callback fires.
        if (pd != null) {
            pd.show();
        }

        CustomVolley.getInstance().postVolley(getActivity(), Urls.Base_Url, mhapPram, TAG, new CustomVolley.IRequestCallbacks() {
            @Override
            public void onStringResponse(String stringResponse) {
                // A reply that comes after the user left this screen has no screen to fill.
                if (getActivity() == null) {
                    return;
                }
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                // A null or empty reply leaves the panels as they were.
                if (stringResponse != null && !stringResponse.isEmpty()) {
                    try {
                        JSONObject jObj = new JSONObject(stringResponse);
                        // An "Error" key hides the result area, shows the error panel and reports
                        // the message.
                        if (jObj.has("Error")) {
                           scrollHroiz.setVisibility(View.GONE);
                            linearError.setVisibility(View.VISIBLE);

                            alertDialog=CustomAlertDialog.getInstance().customAlertDialog(getActivity(), "Status", jObj.getString("Error"), false, null, null, "Ok", new CustomAlertDialog.CustomClickListener() {
                                @Override
                                public void onCustomClick() {
                                    alertDialog.dismiss();
                                }
                            });

                            alertDialog.show();

                        } else
                        {
                            // On success the panels are switched before rendering, so
                            // showRateResult may switch the error panel again if the first row
                            // itself carries "Error".
                            scrollHroiz.setVisibility(View.VISIBLE);
                            linearError.setVisibility(View.GONE);
                            JSONArray jsonArray = jObj.getJSONArray("Table");
                            // The table array is turned back into a string and parsed again inside
                            // showRateResult.
                            showRateResult(String.valueOf(jsonArray));

                        }

                    }
                    catch (JSONException ex)
                    {
                        // A reply that is not valid JSON, or has no "Table" array, gets the same
                        // error display as a server error.
                        scrollHroiz.setVisibility(View.GONE);
                        linearError.setVisibility(View.VISIBLE);
                        ex.printStackTrace();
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
                // A transport failure hides the result and shows the error panel, like the other
                // failure paths.
                scrollHroiz.setVisibility(View.GONE);
                linearError.setVisibility(View.VISIBLE);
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
     * Renders only the first object of the array, one table row per key, key on the left and value
     * on the right. Any earlier result is cleared first, so results never pile up.
     */
    private void showRateResult(String output) {
        linearLayout.removeAllViewsInLayout();
        try {
            JSONArray jsonArray = new JSONArray(output);
            // An empty array makes this throw, which lands in the catch below and shows its fixed
            // dialog.
            JSONObject jsobject = jsonArray.getJSONObject(0);
            if(jsobject.has("Error"))
            {
              linearError.setVisibility(View.VISIBLE);
            }
            else
            {
                linearError.setVisibility(View.GONE);

                TableLayout tableLayout = new TableLayout(getActivity());
                tableLayout.removeAllViews();
                String SplitvalueArr[] = null;
                JSONObject jObjkeyrow = jsonArray.getJSONObject(0);

                // The object's JSON text is stripped of braces and backslashes, then split on a
                // comma followed by a quote. For {"Zone":"A","Rate":"120"} this gives "Zone":"A"
                // and Rate":"120", in the key order the object prints.
                SplitvalueArr=jObjkeyrow.toString().replace("{","").replace("}","").replace("\\","").split(",\"");
                for(int i=0; i<SplitvalueArr.length; i++)
                {
                    TableRow.LayoutParams tableRowTextView;
                    TableRow row = new TableRow(getActivity());
                    TableLayout.LayoutParams tableRowParams=new TableLayout.LayoutParams
                            (TableLayout.LayoutParams.MATCH_PARENT,TableLayout.LayoutParams.WRAP_CONTENT);
                    int leftMargin=1;
                    int topMargin=1;
                    int rightMargin=1;
                    int bottomMargin=1;

                    tableRowParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);

                    row.setPadding(10,5,10,5);
                    row.setBackgroundColor(Color.argb(255,255,255,235));

                    row.setLayoutParams(tableRowParams);
                    // Each piece is split on a quote followed by a colon, and the remaining quotes
                    // are removed. "Zone":"A" becomes the title Zone and the value A.
                    String str=SplitvalueArr[i].split("\":")[0].trim().replace("\"","");
                    String strvla=SplitvalueArr[i].split("\":")[1].trim().replace("\"","");
                    TextView tvTitle = new TextView(getActivity());
                    // Set TextView Layout Params
                    tableRowTextView = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,
                            TableRow.LayoutParams.WRAP_CONTENT);
                    // The title wraps its content while the value cell below matches the parent,
                    // so the value takes the rest of the row's width.
                    tvTitle.setLayoutParams(tableRowTextView);
                    tvTitle.setTextColor(Color.BLACK);
                    tvTitle.setBackgroundColor(Color.argb(255,225,255,255));
                    tvTitle.setPadding(20,5,20,5);
                    tvTitle.setTextSize(16);
                    tvTitle.setText(str);

                    TextView tvValue = new TextView(getActivity());
                    // Set TextView Layout Params
                    tableRowTextView = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                            TableRow.LayoutParams.WRAP_CONTENT);
                    tvValue.setLayoutParams(tableRowTextView);
                    tvValue.setTextColor(Color.BLACK);
                    tvValue.setPadding(20,5,20,5);
                    tvValue.setBackgroundColor(Color.WHITE);
                    tvValue.setTextSize(16);
                    tvValue.setText(strvla);

                    // Explicit indexes keep the title in the first column and the value in the
                    // second.
                    row.addView(tvTitle, 0);
                    row.addView(tvValue, 1);
                    tableLayout.addView(row);

                }
                // The whole table is added at once, after every row is built.
                linearLayout.addView(tableLayout);
            }

        } catch (Exception e) {
         // Any failure while parsing or building, including an empty array or a piece with no
         // key/value separator, shows this fixed dialog instead of a table.
         CustomAlertDialog.getInstance().customAlertDialog(getActivity(), "Error Status", "AwbNo Invalid .", false, "CANCEL", null, "OKAY", null).show();
        }

    }



    /**
     * Wraps the grid from getJsonDataInTabularForm in a NestedScrollView so tall results scroll
     * vertically. The color argument becomes the header row's background.
     */
    public NestedScrollView getTabularFormData(Context context, String jsonString, int RowNumberColorCode) {
        //Json array converted into string and pass into method to iterate tabular data
        NestedScrollView scroll_view = new NestedScrollView(context);
        scroll_view.addView(getJsonDataInTabularForm(context, jsonString, RowNumberColorCode));
        return scroll_view;
    }

    /**
     * Builds a grid from a JSON array string. The first object supplies the column names, a header
     * row is drawn from them, and then one row is added per array element. Columns named for
     * removal are left out.
     */
    private TableLayout getJsonDataInTabularForm(Context context, String jsonString, int rowNumberColorCode) {
        TableLayout tableLayout = new TableLayout(context);
        FrameLayout.LayoutParams frameParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        tableLayout.setBackgroundResource(R.drawable.design_table);
        tableLayout.setLayoutParams(frameParam);
        try {
            JSONArray resultArray = new JSONArray(jsonString);
            JSONObject jObj = resultArray.getJSONObject(0);
            // When the first object has "Error", the table holds a single centred "No records
            // found!" row and is returned at once.
            if (jObj.has("Error")) {
                TextView txtRows = new TextView(context);
                // Set TextView Layout Params
                TableRow.LayoutParams tableRowParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
                tableRowParams.setMargins(10, 10, 10, 10);
                txtRows.setTextColor(Color.argb(255, 255, 109, 0));
                txtRows.setGravity(Gravity.CENTER);
                txtRows.setLayoutParams(tableRowParams);
                txtRows.setText("No records found!");

                TableRow rowObj = new TableRow(context);
                TableLayout.LayoutParams tableRowParams1 = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT);
                tableRowParams1.setMargins(5, 5, 5, 5);
                rowObj.setLayoutParams(tableRowParams1);
                rowObj.addView(txtRows);
                tableLayout.addView(rowObj);
                return tableLayout;
            } else {
                List<String> RemoveColumnList = new ArrayList<String>();
                String RemoveColumn = "";
                // An explicit "RemoveColumns" value takes precedence. Otherwise, if any paging or
                // bookkeeping key is present, all five of those names are hidden.
                if (jObj.has("RemoveColumns"))
                    RemoveColumn = jObj.getString("RemoveColumns");
                else if (jObj.has("TotalRecord") || jObj.has("PageSize") || jObj.has("Columns") || jObj.has("AllTaskIDS") || jObj.has("RowNumber"))
                    RemoveColumn = "TotalRecord,PageSize,Columns,AllTaskIDS,RowNumber";
                // A comma-separated value becomes several names, a single name becomes a one-item
                // list, and an empty string hides nothing. For example "A,B" gives [A, B].
                if (RemoveColumn.contains(","))
                    Collections.addAll(RemoveColumnList, RemoveColumn.split(","));
                else if (!RemoveColumn.equalsIgnoreCase(""))
                    Collections.addAll(RemoveColumnList, RemoveColumn);

                List<String> aListColumns = new ArrayList<String>();
                aListColumns.clear();
                Iterator<String> iterator = jObj.keys();
                List<String> myList = new ArrayList<String>();
                // next() is called before hasNext(), so a first object with no keys throws here;
                // the catch below then returns the table with no rows.
                do {
                    myList.add(iterator.next());
                } while (iterator.hasNext());
                aListColumns = myList;

                // removeAll drops every column named in the remove list. The "RemoveColumns" key
                // itself stays as a column unless it is named in its own value.
                for (int i = 0; i < aListColumns.size(); i++) {
                    aListColumns.removeAll(RemoveColumnList);
                }

                TableRow rowObj = new TableRow(context);
                TableLayout.LayoutParams tableRowParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
                rowObj.setBackgroundColor(rowNumberColorCode);
                rowObj.setLayoutParams(tableRowParams);
                // Each header cell is followed by a 2-pixel white divider, so the row alternates
                // text and divider views.
                for (String rowItem : aListColumns) {
                    TextView txtRows = new TextView(context);
                    txtRows.setText(rowItem);
                    txtRows.setTextColor(Color.WHITE);
                    txtRows.setPadding(20, 20, 20, 20);
                    txtRows.setTextSize(17);
                    View view = new View(context);
                    TableRow.LayoutParams lp = new TableRow.LayoutParams(2, ViewGroup.LayoutParams.MATCH_PARENT);
                    view.setBackgroundColor(Color.WHITE);
                    view.setLayoutParams(lp);
                    rowObj.addView(txtRows);
                    rowObj.addView(view);
                }
                tableLayout.addView(rowObj);

                // Every element, including the first, becomes a data row. The columns always come
                // from the first object.
                for (int i = 0; i < resultArray.length(); i++) {
                    JSONObject dataObj = resultArray.getJSONObject(i);
                    List<String> aList = new ArrayList<String>();
                    for (int j = 0; j < aListColumns.size(); j++) {
                        // getString gives the text "null" for a JSON null, which is shown as an
                        // empty cell. If a later object lacks one of the columns, getString throws
                        // and the rows built so far are kept.
                        if (dataObj.getString(aListColumns.get(j)).equalsIgnoreCase("null"))
                            aList.add("");
                        else
                            aList.add(dataObj.getString(aListColumns.get(j)));
                    }
                    TableRow tableRow = new TableRow(context);
                    TableLayout.LayoutParams tableRowParams2 = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
                    tableRow.setLayoutParams(tableRowParams2);

                    for (String itemValue : aList) {
                        TextView txtValue = new TextView(context);
                        txtValue.setText(itemValue);
                        txtValue.setPadding(20, 10, 20, 10);
                        txtValue.setTextSize(14);
                        txtValue.setTextColor(Color.BLACK);
                        tableRow.addView(txtValue);
                        // Black 2-pixel dividers separate the data cells, in the same pattern as
                        // the header dividers.
                        View view = new View(context);
                        view.setBackgroundColor(Color.BLACK);
                        TableRow.LayoutParams lp = new TableRow.LayoutParams(2, ViewGroup.LayoutParams.MATCH_PARENT);
                        view.setLayoutParams(lp);
                        tableRow.addView(view);
                    }


                    // Even indexes get one translucent background and odd indexes another, giving
                    // striped rows.
                    if ((i % 2) == 0) {
                        tableRow.setBackgroundColor(Color.argb(100, 255, 255, 255));
                    } else {
                        tableRow.setBackgroundColor(Color.argb(100, 169, 174, 191));
                    }

                    tableLayout.addView(tableRow);
                }
            }
        } catch (Exception e) {
            // Errors are only logged, so the caller always gets a table, which may be partial or
            // empty.
            e.printStackTrace();
        }

        // Closes the shared progress dialog once the grid is built, on the non-error path and
        // after a caught exception.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        return tableLayout;
    }
}
