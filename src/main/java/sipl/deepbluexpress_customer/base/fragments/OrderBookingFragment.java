/*
 * Drives a shipment booking form: onCreateView finds the views, fills the fixed spinner lists and
 * starts a chain of POST lookups for consignees, consignors, vendors, currencies and countries,
 * while states, cities, service types and packaging types load when the user picks a parent value.
 * Text watchers keep the charge weight as the larger of the actual weight and the summed
 * volumetric weight, and a quote request sets amount, which the wallet checkbox reduces by the
 * wallet balance. Volumetric rows live in one list shared with the inner RecyclerView adapter, and
 * edit state passes from a row's edit icon to the next add. Submit validates the visible sections,
 * reads the last known location and posts the JSON built by getSaveJSONArray. A successful reply
 * then opens the payment activity or clears the form. Most requests share one progress dialog, and
 * every alert goes through the one alertDialog field.
 */
package sipl.deepbluexpress_customer.base.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sipl.deepbluexpress_customer.R;
import sipl.deepbluexpress_customer.base.activities.PaytmPaymentActivity;
import sipl.deepbluexpress_customer.base.adapter.AutoCompleteAdapter;
import sipl.deepbluexpress_customer.base.models.ConsignorModel;
import sipl.deepbluexpress_customer.base.models.ServiceTypeModel;
import sipl.deepbluexpress_customer.base.models.VendorModel;
import sipl.deepbluexpress_customer.base.models.VolumetricModel;
import sipl.deepbluexpress_customer.base.url.Urls;
import sipl.deepbluexpress_customer.base.utils.CustomAlertDialog;
import sipl.deepbluexpress_customer.base.utils.CustomDatePicker;
import sipl.deepbluexpress_customer.base.utils.CustomProgressDialog;
import sipl.deepbluexpress_customer.base.utils.CustomVolley;
import sipl.deepbluexpress_customer.base.utils.ShrePref;

/**
 * Acts as the View.OnClickListener for the four buttons, the seven section icons and the two date
 * fields registered in getControls, and onClick dispatches on the view id. The other reactions to
 * user input are anonymous listeners created in onCreateView and setOnItemClickListener.
 */
public class OrderBookingFragment extends Fragment implements View.OnClickListener {

    /**
     * Passed to CustomVolley as the request tag for every request except the wallet-balance call,
     * which passes an empty tag instead.
     */
    private static final String TAG = OrderBookingFragment.class.getSimpleName();
    CheckBox chvolhide, chkIndemnityClause;
    CustomDatePicker customDatePicker;
    /**
     * GST, bill-to, weight unit, type, payment type, bill duties, CSB, term, shipment, MEIS, bond
     * and invoice type spinners are bound from fixed lists in onCreateView. Vendor, service type,
     * packaging type and currency are bound from server replies. Where a list starts with a
     * placeholder, validationfrom and getSaveJSONArray detect "nothing chosen" by comparing the
     * selected text with that placeholder.
     */
    Spinner spnGst, spnVendor, spnServiceType, spnPackingType, spnBillTo, spnCurrency, spnWeightUnit, spnType, spnPaymentType, spnBillDutiesTo, spnCSBSelection, spnTerm, spnShipment, spnMEIS, spnAgaintBond, spnInvoiceType;
    /**
     * Collapsible section bodies and vendor-specific panels. Their visibility is state that other
     * methods read: validationfrom and getSaveJSONArray decide which fields to require or send
     * from it, so showing or hiding one of these layouts changes what is validated and submitted.
     */
    LinearLayout lnlconsignor, lnlDepartmentGen, lnlconsignee, lnlforwarding, lnlBillTo, lnlweightdts, lnlpacketdts, lnlDepartmentGeneration, lnlDepartmentRefGen, linearPackgingType, linearBilldutiesTo, linearCheckDHL, linearFedex, linearDetaiilofvolMetric, linearFullForwarding, linearBillFull, lnlhidebutton, lnlhidelenght;
    LinearLayout lnldownconsignor, lnldownconsignee, lnldownforwarding, lnldownBillTo, lnldownWeight, lnldownpackets;
    /**
     * Section header icons. onClick toggles the matching section and rotates the icon to 180
     * degrees when collapsing and back to 0 when expanding.
     */
    ImageView imageViewConsignor, imageViewConsignee, imageViewForward, imageViewBillTo, imageViewWeight, imageViewPacket, imageDepartment;

    EditText txtIECNo, txtHsCode, txtPieces, txtRefernceNo, txtBookingDate, txtInvoiceDate, txtConsignContactPerson, txtConAddress1, txtConAddress2, txtConAddress3, txtConEmail, txtConZip, txtConPhone, txtConGstNo, txtConPANNo, txtConAddhaar;
    EditText txtCeContactPerson, txtCeAddress1, txtCeAddress2, txtCeAddress3, txtCeEmail, txtCeZip, txtCePhone, txtVendorAccNo, txtDutiesAccNo, txtTotalGst, txtInvoiceNo;
    /**
     * txtTotalWeight mirrors txtActualWeight, txtTotalVolWeight holds the summed row volumetric
     * weight and txtTotalChargeWeight the larger of the two. The watchers on txtActualWeight and
     * txtvolweight and the adapter's onBindViewHolder all rewrite these three. txtTotal shows
     * txtUnit times txtUnitValue.
     */
    EditText txtTotalValue, txtActualWeight, txtlength, txtTotalWeight, txtTotalVolWeight, txtTotalChargeWeight, txtDescription, txtUnit, txtUnitValue, txtTotal, txtvolweight, txtbreadth, txtheight;
    Button btnadd, btnreset, btnsubmit, btnReset;
    private AutoCompleteTextView autoConsignor, autoConsigneeName, autoConCountry, autoConState, autoConCity, autoCeCountry, autoCeState, autoCeCity;
    /**
     * tv_DropAddress shows the drop address while the drop radio is chosen, tv_Amount shows the
     * quote after any wallet share is taken off, and tx_walletBalance shows the balance read by
     * getWallatBalance.
     */
    TextView tv_DropAddress, tv_Amount, tx_walletBalance;
    RecyclerView recycleDetail;
    /**
     * Single slot for the current alert. Each alert stores itself here before showing, and each OK
     * listener dismisses whatever this field holds at click time, which is the most recently
     * created dialog.
     */
    private AlertDialog alertDialog;
    /**
     * A new adapter is created on every add in onClick. The delete confirmation also uses this
     * field to refresh the rows after a removal.
     */
    VolmetricAdapter volmetricAdapter;
    RadioGroup radioGroupPickup;
    RadioButton radioRequiredPickup, radioDrop;
    LinearLayoutManager linearLayoutManager;
    RelativeLayout rlWallet;
    CheckBox chkwallet;
    /**
     * walletBalance comes from getWallatBalance. amount is the quote still to pay after any wallet
     * share, and it is the value saveDataOnLive passes to the payment activity. amounted is the
     * share the wallet took at the last check of the wallet box, and it is added back when the box
     * is unchecked.
     */
    private double walletBalance, amount, amounted;
    /**
     * Set from the last known location in registerForLocationUpdates and sent by saveDataOnLive.
     * They stay 0.0 until a location with a non-zero longitude has been read.
     */
    private double latitude = 0.0, longitude = 0.0;
    /**
     * Shared progress dialog, created once in onCreateView. Request methods show it before
     * posting, and most dismiss it at the top of their response callback. Because one instance
     * serves every request, a reply that dismisses it also hides the wait for any other request
     * still in flight.
     */
    private Dialog pd;
    /**
     * Holds "Yes" or "No" once the wallet checkbox has changed. It is null before that, and
     * getSaveJSONArray sends null as "No".
     */
    String wallet;
    /**
     * Vendor rows from getVendor. The spinner shows each row's Vendor string, and the listeners
     * take the second colon-separated part of that string as the vendor code.
     */
    List<VendorModel> vendorModelList = new ArrayList<>();
    /**
     * Service rows from getServiceType. Each pairs a spinner label with the code that
     * getCodeSpinner returns for getPackgingType.
     */
    List<ServiceTypeModel> serviceTypeModelList = new ArrayList<>();
    List<String> spGstList = new ArrayList<>();
    /**
     * spConsigneeList and spConsignorList hold the full address rows from getConsignee and
     * getConsignor. ConsigneeList and ConsignorList hold "name:id" strings built from those rows,
     * which the name pickers use to match a chosen name back to its row.
     */
    List<ConsignorModel> spConsigneeList = new ArrayList<>();
    List<ConsignorModel> spConsignorList = new ArrayList<>();
    List<String> ConsignorList = new ArrayList<>();
    List<String> ConsigneeList = new ArrayList<>();
    List<String> spVendorList = new ArrayList<>();
    List<String> spServiceList = new ArrayList<>();
    List<String> spPackingList = new ArrayList<>();
    List<String> spBillToList = new ArrayList<>();
    List<String> spCurrencyList = new ArrayList<>();
    List<String> spWeightUnitList = new ArrayList<>();
    List<String> spTypeList = new ArrayList<>();
    List<String> spPaymentTypeList = new ArrayList<>();
    List<String> spBillDutiesTo = new ArrayList<>();
    List<String> spCSBList = new ArrayList<>();
    List<String> spTermInvoiceList = new ArrayList<>();
    List<String> EcomShipmentList = new ArrayList<>();
    List<String> MEISList = new ArrayList<>();
    List<String> bondList = new ArrayList<>();
    List<String> InvoiceTypeList = new ArrayList<>();
    /**
     * Volumetric rows added through btnadd. VolmetricAdapter reads this same list object, so
     * whatever changes here is what the RecyclerView shows after notifyDataSetChanged.
     */
    List<VolumetricModel> volMetricModelList = new ArrayList<>();
    private String imeiNo = "";
    /**
     * editedRow and volumeEdit hold the edit state set by edit_Volumetric and consumed by the next
     * add.
     */
    VolumetricModel editedRow;
    private boolean volumeEdit = false;
    /**
     * Suggestion lists for the country, state and city pickers, refilled by getCountry, getState
     * and getCity. The consignor and consignee pickers share each list.
     */
    private List<String> countryList = new ArrayList<>();
    private List<String> stateList = new ArrayList<>();
    private List<String> cityList = new ArrayList<>();
    /**
     * Created lazily by getFusedLocationProviderClient on the first submit and reused after that.
     */
    private FusedLocationProviderClient mFusedLocationClient;

    /**
     * Inflates the booking layout, seeds the form and starts the server lookups. The fixed option
     * lists and the customer-type visibility rules are applied before any reply arrives, so the
     * form is usable while the lookups run.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_booking, container, false);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        pd = CustomProgressDialog.getInstance().customProgressDialog(getActivity());
        customDatePicker = new CustomDatePicker(getActivity());
        // getControls must run first because every later step touches the fields it assigns. It
        // writes "0.000" into the weight fields before setOnItemClickListener attaches the
        // watchers, so those writes fire no recalculation and no quote request.
        getControls(view);
        // Runs in parallel with the lookup chain started below, and nothing waits for it.
        // walletBalance stays 0.0 until its reply arrives, so checking the wallet before then
        // covers nothing.
        getWallatBalance();

        // The wallet checkbox moves money between amount and amounted. Checked with amount 500 and
        // balance 300, amounted becomes 300 and amount 200. Checked with amount 500 and balance
        // 800, amounted becomes 500 and amount 0. Unchecking adds amounted back, which gives 500
        // in both cases.
        chkwallet.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    wallet = "Yes";

                    double balance = OrderBookingFragment.this.walletBalance;
                    double current = OrderBookingFragment.this.amount;

                    // remember how much the wallet covered so it can be restored
                    if (current > balance) {
                        amounted = balance;
                        OrderBookingFragment.this.amount = current - balance;

                    } else {
                        amounted = current;
                        OrderBookingFragment.this.amount = 0;

                    }
                    tv_Amount.setText("Amount :" + String.valueOf(OrderBookingFragment.this.amount));

                } else {
                    // The listener fires only on an actual change of state, so every uncheck
                    // follows a check that set amounted first.
                    wallet = "No";

                    OrderBookingFragment.this.amount = OrderBookingFragment.this.amount + amounted;

                    tv_Amount.setText("Amount :" + String.valueOf(OrderBookingFragment.this.amount));
                }
            }
        });

        // Both dates start at today's date from CustomDatePicker. Tapping either field opens a
        // picker through onClick.
        txtBookingDate.setText(customDatePicker.getCurrentDate());
        txtInvoiceDate.setText(customDatePicker.getCurrentDate());


        // Fixed option lists. Index 0 of most lists is placeholder text that validationfrom and
        // getSaveJSONArray compare against, so changing one of these strings means changing those
        // comparisons too.
        spGstList.add("Select");
        spGstList.add("Normal");
        spGstList.add("GSG");
        spGstList.add("GSD");

        spBillToList.add("Please Select Bill Type");
        spBillToList.add("Sender");
        spBillToList.add("Recipient");
        spBillToList.add("Third Party");
        spBillToList.add("Account");
        spBillToList.add("Collect");

        spWeightUnitList.add("Kgs");
        spWeightUnitList.add("Lbs");

        // getSaveJSONArray sends "ND" when NON-DOCX is selected and "DX" otherwise.
        spTypeList.add("NON-DOCX");
        spTypeList.add("DOCX");

        spPaymentTypeList.add("Select");
        spPaymentTypeList.add("CASH");
        spPaymentTypeList.add("COD");
        spPaymentTypeList.add("Credit");

        spBillDutiesTo.add("Please Select Bill Duties To");
        spBillDutiesTo.add("Sender");
        spBillDutiesTo.add("Recipient");
        spBillDutiesTo.add("Third Party");
        spBillDutiesTo.add("Account");
        spBillDutiesTo.add("Collect");


        spCSBList.add("Select");
        spCSBList.add("CSB_4");
        spCSBList.add("CSB_5");
        spCSBList.add("IPHV");

        spTermInvoiceList.add("Select");
        spTermInvoiceList.add("FOB");
        spTermInvoiceList.add("CFR");
        spTermInvoiceList.add("CIF");
        spTermInvoiceList.add("DAT");
        spTermInvoiceList.add("DDP");
        spTermInvoiceList.add("EXW");
        spTermInvoiceList.add("FCA");
        spTermInvoiceList.add("CIP");
        spTermInvoiceList.add("CPT");
        spTermInvoiceList.add("DAP");

        EcomShipmentList.add("Select");
        EcomShipmentList.add("E-Com");
        EcomShipmentList.add("Non-ECom");

        bondList.add("Select");
        bondList.add("Bond");
        bondList.add("UT");
        bondList.add("None");

        MEISList.add("Select");
        MEISList.add("MEIS");
        MEISList.add("Non-MEIS");

        InvoiceTypeList.add("Select");
        InvoiceTypeList.add("GST");
        InvoiceTypeList.add("Non-GST");

        // Each bind shows the first entry, so most spinners start at their placeholder. Weight
        // unit starts at Kgs and type at NON-DOCX, since those lists have no placeholder.
        bindSpinner(spGstList, spnGst);
        bindSpinner(spBillToList, spnBillTo);
        // Bill-to starts at index 1, the first real option, rather than at the placeholder.
        if (spBillToList.size() > 1) {
            spnBillTo.setSelection(1);
        }
        bindSpinner(spWeightUnitList, spnWeightUnit);
        bindSpinner(spTypeList, spnType);
        bindSpinner(spPaymentTypeList, spnPaymentType);
        bindSpinner(spBillDutiesTo, spnBillDutiesTo);
        bindSpinner(spCSBList, spnCSBSelection);
        bindSpinner(spTermInvoiceList, spnTerm);
        bindSpinner(EcomShipmentList, spnShipment);
        bindSpinner(bondList, spnAgaintBond);
        bindSpinner(MEISList, spnMEIS);
        bindSpinner(InvoiceTypeList, spnInvoiceType);

        // For customers whose stored type is CASH, the forwarding, bill-to, department and
        // bill-duties sections start hidden. Hidden sections are skipped by validationfrom, and
        // BillShipmentTo is sent empty while lnlBillTo is hidden.
        if (ShrePref.getCustomerType(getActivity()).equalsIgnoreCase("CASH")) {
            linearFullForwarding.setVisibility(View.GONE);
            lnlforwarding.setVisibility(View.GONE);
            linearBillFull.setVisibility(View.GONE);
            lnlBillTo.setVisibility(View.GONE);

            lnlDepartmentGeneration.setVisibility(View.GONE);
            lnlDepartmentRefGen.setVisibility(View.GONE);
            linearBilldutiesTo.setVisibility(View.GONE);

        } else {
            linearFullForwarding.setVisibility(View.VISIBLE);
            lnlforwarding.setVisibility(View.VISIBLE);
            linearBillFull.setVisibility(View.VISIBLE);
            lnlBillTo.setVisibility(View.VISIBLE);

            lnlDepartmentGeneration.setVisibility(View.VISIBLE);
            lnlDepartmentRefGen.setVisibility(View.VISIBLE);
            linearBilldutiesTo.setVisibility(View.VISIBLE);
        }

        // This starts a chain in which each call runs only after the previous one parsed
        // successfully: consignee, consignor, vendor, currency, then country. The progress dialog
        // is shown at every step and dismissed only by getCountry or by an error path. An "Error"
        // reply, a parse failure or an empty response stops the chain at that step, except in
        // getCurrency, which goes on to getCountry after an "Error" reply or a parse failure.
        getConsignee();
        // Attaches the picker, spinner, radio and text-watcher listeners. The chain above has only
        // been posted at this point and its replies arrive later, so they bind adapters to views
        // that already carry these listeners.
        setOnItemClickListener();
        // Shows or hides lnlhidebutton and lnlhidelenght together. Rows already in the list and
        // the totals derived from them are not touched.
        chvolhide.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                                 @Override
                                                 public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                                                     if (isChecked) {
                                                         lnlhidebutton.setVisibility(View.VISIBLE);
                                                         lnlhidelenght.setVisibility(View.VISIBLE);

                                                     } else {
                                                         lnlhidelenght.setVisibility(View.GONE);
                                                         lnlhidebutton.setVisibility(View.GONE);

                                                     }
                                                 }
                                             }

        );
        return view;
    }

    /**
     * Posts the wallet-balance call type with the stored mobile number and reads WalletAmount from
     * the first row of Table. No progress dialog is shown. An empty response is ignored, and a
     * missing Table or an empty row array ends in the JSON error alert.
     */
    private void getWallatBalance() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("MobileNo", ShrePref.getMobile(getActivity()));
        hashMap.put("CallType", Urls.CGetWalletAmount);
        hashMap.put("token", Urls.Token);
        CustomVolley.getInstance().postVolley(getActivity(), Urls.Base_Url, hashMap, "", new CustomVolley.IRequestCallbacks() {
            @Override
            public void onStringResponse(String response) {
                if (response != null && !response.isEmpty()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray array = jsonObject.getJSONArray("Table");
                        JSONObject json = array.getJSONObject(0);
                        // The wallet checkbox deducts from this value, and the label shows the
                        // same number.
                        walletBalance = json.getDouble("WalletAmount");
                        tx_walletBalance.setText("Available Balance :" + json.getDouble("WalletAmount"));

                    } catch (JSONException e) {
                        e.printStackTrace();
                        alertDialog = CustomAlertDialog.getInstance().customAlertDialog(getActivity(), "Error", e.getMessage(), false, null, null, "Ok", new CustomAlertDialog.CustomClickListener() {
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
                alertDialog = CustomAlertDialog.getInstance().customAlertDialog(getActivity(), "Error", error.getMessage(), false, null, null, "Ok", new CustomAlertDialog.CustomClickListener() {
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
     * Wires every listener that reacts to user choices. Name pickers fill address fields, country
     * and state pickers load dependent lists, and the vendor and service spinners load service and
     * packaging types. The pickup/drop radio chooses between a drop-address lookup and a quote.
     * Text watchers keep the weight and total fields derived from their inputs.
     */
    private void setOnItemClickListener() {
        // Matches the chosen name back to its full row. A row is copied into the consignor fields
        // when an entry of ConsignorList carries its id and the row's name equals the picker text,
        // ignoring case. With rows {7, "Alpha"} and {9, "Beta"} and the text "alpha", only row 7
        // is filled. Rows that share a name are each filled in list order, so the last one's
        // values remain.
        autoConsignor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!autoConsignor.getText().toString().trim().isEmpty() && spConsignorList.size() > 0) {
                    for (ConsignorModel model : spConsignorList) {
                        if (ConsignorList.size() > 0) {
                            for (String s : ConsignorList) {
                                String id1[] = s.split(":");

                                if (model.ConsignorConsigneeID == Integer.parseInt(id1[1]))
                                    if (model.Name.equalsIgnoreCase(autoConsignor.getText().toString()))
                                        autoFillConsignor(model);
                            }
                        }
                    }
                }
            }
        });

        // Same matching as the consignor picker, using ConsigneeList and spConsigneeList and
        // filling only the consignee fields.
        autoConsigneeName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!autoConsigneeName.getText().toString().trim().isEmpty() && spConsigneeList.size() > 0) {
                    for (ConsignorModel model : spConsigneeList) {
                        if (ConsigneeList.size() > 0) {
                            for (String s : ConsigneeList) {
                                String id1[] = s.split(":");

                                if (model.ConsignorConsigneeID == Integer.parseInt(id1[1])) {
                                    if (model.Name.equalsIgnoreCase(autoConsigneeName.getText().toString()))
                                        autoFillConsignee(model);

                                }
                            }

                        }
                    }
                }
            }
        });

        // States for a country are requested only when the chosen text contains a colon. The
        // second colon-separated part, trimmed, is sent as the country id, and text without a
        // colon loads nothing. getState fills both state pickers, so choosing a country on either
        // side replaces the state suggestions on both.
        autoConCountry.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!autoConCountry.getText().toString().trim().isEmpty()) {
                    if (autoConCountry.getText().toString().trim().contains(":")) {
                        String id1[] = autoConCountry.getText().toString().trim().split(":");
                        getState(id1[1].trim());
                    }
                }
            }
        });

        // Consignee country works the same way and has the same effect on both state pickers.
        autoCeCountry.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!autoCeCountry.getText().toString().trim().isEmpty()) {
                    if (autoCeCountry.getText().toString().trim().contains(":")) {
                        String id1[] = autoCeCountry.getText().toString().trim().split(":");
                        getState(id1[1].trim());
                    }
                }
            }
        });

        // Consignee state loads cities from the second colon-separated part in the same way.
        // getCity binds the result to both city pickers.
        autoCeState.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!autoCeState.getText().toString().trim().isEmpty()) {
                    if (autoCeState.getText().toString().trim().contains(":")) {
                        String id1[] = autoCeState.getText().toString().trim().split(":");
                        getCity(id1[1].trim());
                    }
                }
            }
        });

        autoConState.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!autoConState.getText().toString().trim().isEmpty()) {
                    if (autoConState.getText().toString().trim().contains(":")) {
                        String id1[] = autoConState.getText().toString().trim().split(":");
                        getCity(id1[1].trim());
                    }
                }
            }
        });

        // Runs on every selection, including the one the spinner reports after an adapter is
        // bound, and skips the "Select Vendor" placeholder. For a real vendor it clears the export
        // detail fields, sets the panels for that vendor code, then loads its service types.
        spnVendor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (!spnVendor.getSelectedItem().toString().trim().equalsIgnoreCase("Select Vendor")) {
                    getVendorclear();
                    // The code is the second colon-separated part of the item. The first matched
                    // code shows linearCheckDHL and hides the packaging row. The second shows
                    // linearFedex and the packaging row. In both cases the department and
                    // bill-duties sections show unless the customer type is CASH.
                    if (spnVendor.getSelectedItem().toString().split(":")[1].trim().equalsIgnoreCase("DHL")) {
                        if (ShrePref.getCustomerType(getActivity()).equalsIgnoreCase("CASH")) {
                            lnlDepartmentGeneration.setVisibility(View.GONE);
                            linearBilldutiesTo.setVisibility(View.GONE);

                        } else {
                            lnlDepartmentGeneration.setVisibility(View.VISIBLE);
                            linearBilldutiesTo.setVisibility(View.VISIBLE);
                        }
                        linearFedex.setVisibility(View.GONE);
                        linearCheckDHL.setVisibility(View.VISIBLE);
                        linearPackgingType.setVisibility(View.GONE);
                    } else if (spnVendor.getSelectedItem().toString().split(":")[1].trim().equalsIgnoreCase("FEDEX")) {
                        if (ShrePref.getCustomerType(getActivity()).equalsIgnoreCase("CASH")) {
                            lnlDepartmentGeneration.setVisibility(View.GONE);
                            linearBilldutiesTo.setVisibility(View.GONE);

                        } else {
                            lnlDepartmentGeneration.setVisibility(View.VISIBLE);
                            linearBilldutiesTo.setVisibility(View.VISIBLE);
                        }
                        linearFedex.setVisibility(View.VISIBLE);
                        linearCheckDHL.setVisibility(View.GONE);
                        linearPackgingType.setVisibility(View.VISIBLE);
                    } else {
                        linearBilldutiesTo.setVisibility(View.GONE);

                        lnlDepartmentGeneration.setVisibility(View.GONE);
                        lnlDepartmentRefGen.setVisibility(View.GONE);
                        linearFedex.setVisibility(View.GONE);
                        linearCheckDHL.setVisibility(View.GONE);
                        linearPackgingType.setVisibility(View.VISIBLE);
                    }
                    // getServiceType rebinds spnServiceType, which starts at its placeholder, so
                    // no packaging request follows until a service is picked.
                    getServiceType(spnVendor.getSelectedItem().toString().trim().split(":")[1].trim());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Drop hides the amount and wallet rows and looks up the drop address for the consignor
        // zip. Required pickup hides the drop address and, for CASH customers, requests a quote.
        // Both branches clear the two labels first so no figure from the other mode remains.
        radioGroupPickup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (radioDrop.isChecked()) {
                    tv_DropAddress.setText("");
                    tv_Amount.setText("");
                    tv_DropAddress.setVisibility(View.VISIBLE);
                    tv_Amount.setVisibility(View.GONE);
                    rlWallet.setVisibility(View.GONE);
                    // The drop-address lookup needs the consignor zip. Without it only a toast
                    // appears, and the drop radio stays selected.
                    if (!txtConZip.getText().toString().isEmpty()) {

                        getDropAddress(txtConZip.getText().toString().trim());
                    } else {
                        Toast.makeText(getActivity(), "Please Enter Consignor ZipCode to Get Drop Address", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    tv_DropAddress.setText("");
                    tv_Amount.setText("");
                    tv_DropAddress.setVisibility(View.GONE);
                    tv_Amount.setVisibility(View.VISIBLE);
                    rlWallet.setVisibility(View.VISIBLE);
                    if (ShrePref.getCustomerType(getActivity()).equalsIgnoreCase("CASH")) {
                        getAmount();
                    }
                }
            }
        });

        // Maps the chosen service label to its code with getCodeSpinner and loads packaging types
        // for the vendor code and that code. The placeholder is skipped, and so is the vendor code
        // that shows linearCheckDHL, whose packaging row is hidden.
        spnServiceType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (!spnServiceType.getSelectedItem().toString().trim().equalsIgnoreCase("Select Service Type"))
                    if (!spnVendor.getSelectedItem().toString().split(":")[1].trim().equalsIgnoreCase("DHL"))
                        getPackgingType(spnVendor.getSelectedItem().toString().trim().split(":")[1].trim(), getCodeSpinner(serviceTypeModelList, spnServiceType.getSelectedItem().toString().trim()));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Copies the actual weight into txtTotalWeight and recomputes the charge weight as the
        // larger of it and txtTotalVolWeight. With 12.5 actual and 12.0 volumetric the charge is
        // 12.5, and with 10 and 12.0 it is 12.0. An empty volumetric total charges the actual
        // weight. An empty actual weight leaves all three fields unchanged.
        txtActualWeight.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!editable.toString().isEmpty()) {
                    txtTotalWeight.setText(editable.toString().trim());


                    // The comparison runs only when neither value begins with a dot. Typing ".5"
                    // therefore updates txtTotalWeight but leaves the charge weight at its
                    // previous value until a leading digit is entered.
                    if (!txtTotalWeight.getText().toString().trim().startsWith(".") && !txtTotalVolWeight.getText().toString().trim().startsWith(".")) {
                        if (!txtTotalWeight.getText().toString().trim().isEmpty() && !txtTotalVolWeight.getText().toString().trim().isEmpty()) {
                            if (Double.parseDouble(txtTotalWeight.getText().toString().trim()) > Double.parseDouble(txtTotalVolWeight.getText().toString().trim())) {
                                txtTotalChargeWeight.setText(txtTotalWeight.getText().toString().trim());
                            } else if (Double.parseDouble(txtTotalWeight.getText().toString().trim()) < Double.parseDouble(txtTotalVolWeight.getText().toString().trim())) {
                                txtTotalChargeWeight.setText(txtTotalVolWeight.getText().toString().trim());
                            } else {
                                txtTotalChargeWeight.setText(txtTotalWeight.getText().toString().trim());
                            }
                        } else {
                            txtTotalChargeWeight.setText(txtTotalWeight.getText().toString().trim());
                        }
                    }
                }

            }
        });

        // A key event with key code 5 requests a quote for CASH customers once an actual weight is
        // present, and the event is consumed. Any other key passes through.
        txtActualWeight.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == 5) {

                    if (!txtActualWeight.getText().toString().trim().isEmpty() && ShrePref.getCustomerType(getActivity()).equalsIgnoreCase("CASH")) {
                        getAmount();
                    }

                    return true;
                }
                return false;
            }
        });

        txtActualWeight.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // This action runs the same quote request as the key listener above.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {

                    if (!txtActualWeight.getText().toString().trim().isEmpty() && ShrePref.getCustomerType(getActivity()).equalsIgnoreCase("CASH")) {
                        getAmount();
                    }

                    return true;
                }
                return false;
            }
        });

        // Fires whenever txtvolweight changes, whether from the height watcher, edit_Volumetric or
        // reset. It recomputes txtTotalVolWeight from the rows already in the list rather than
        // from the field itself, then the charge weight, then requests a quote. With rows of 12.0
        // and 6.0 the volumetric total is 18.0, and against 10.0 actual the charge is 18.0.
        txtvolweight.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // With no rows the volumetric total keeps its current text, so a value typed into
                // txtvolweight never reaches the totals on its own.
                if (volMetricModelList.size() > 0) {
                    double totalVolWeight = 0.0;
                    for (VolumetricModel model : volMetricModelList) {
                        totalVolWeight += model.volweight;
                    }
                    txtTotalVolWeight.setText(String.valueOf(totalVolWeight));
                }


                if (!txtTotalWeight.getText().toString().trim().startsWith(".") && !txtTotalVolWeight.getText().toString().trim().startsWith(".")) {
                    if (!txtTotalWeight.getText().toString().trim().isEmpty() && !txtTotalVolWeight.getText().toString().trim().isEmpty()) {
                        if (Double.parseDouble(txtTotalWeight.getText().toString().trim()) > Double.parseDouble(txtTotalVolWeight.getText().toString().trim())) {


                            txtTotalChargeWeight.setText(txtTotalWeight.getText().toString().trim());

                        } else if (Double.parseDouble(txtTotalWeight.getText().toString().trim()) < Double.parseDouble(txtTotalVolWeight.getText().toString().trim())) {
                            txtTotalChargeWeight.setText(txtTotalVolWeight.getText().toString().trim());
                        } else {
                            txtTotalChargeWeight.setText(txtTotalVolWeight.getText().toString().trim());
                        }
                    } else {
                        txtTotalChargeWeight.setText(txtTotalVolWeight.getText().toString().trim());
                    }
                }


                // Unlike the actual-weight key and editor paths, this quote request is not limited
                // to CASH customers.
                getAmount();
            }
        });

        // The total is the integer product of unit value and unit count, so 250 and 3 give 750. If
        // either field is empty the total shows 0. The unit watcher below does the same from the
        // other side, so editing either field keeps the total current.
        txtUnitValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().trim().isEmpty() && !txtUnit.getText().toString().trim().isEmpty()) {
                    txtTotal.setText(String.valueOf(Integer.parseInt(s.toString().trim()) * Integer.parseInt(txtUnit.getText().toString().trim())));
                } else {
                    txtTotal.setText("0");
                }
            }
        });

        txtUnit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().trim().isEmpty() && !txtUnitValue.getText().toString().trim().isEmpty()) {
                    txtTotal.setText(String.valueOf(Integer.parseInt(s.toString().trim()) * Integer.parseInt(txtUnitValue.getText().toString().trim())));
                } else {
                    txtTotal.setText("0");
                }
            }
        });

        // Only edits to height trigger a recalculation, so changing length or breadth alone leaves
        // txtvolweight as it was. The value is height times length times breadth divided by
        // 5000.0, so 30, 50 and 40 give 60000 / 5000 = 12.0. The new text then fires the
        // txtvolweight watcher, which updates the totals and requests a quote.
        txtheight.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().isEmpty() && !txtlength.getText().toString().trim().isEmpty() && !txtbreadth.getText().toString().trim().isEmpty()) {
                    txtvolweight.setText(String.valueOf((Double.parseDouble(s.toString()) * Double.parseDouble(txtlength.getText().toString().trim()) * Double.parseDouble(txtbreadth.getText().toString().trim())) / 5000.0));

                }
            }
        });
    }


    /**
     * Requests a quote. CommonId and CommonId2 carry the consignor and consignee country text as
     * shown, CommonId3 the charge weight, and UserAddress whether pickup is required. A good reply
     * sets amount and tv_Amount. A reply with "Error", or a first row with "Note-", shows that
     * text and leaves amount as it was.
     */
    private void getAmount() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("token", Urls.Token);
        hashMap.put("fullName", ShrePref.getFullName(getActivity()));
        hashMap.put("emailID", ShrePref.getEmail(getActivity()));
        hashMap.put("mobileNo", ShrePref.getMobile(getActivity()));
        hashMap.put("callType", Urls.CGetAmount);
        hashMap.put("latitude", String.valueOf(ShrePref.getLat(getActivity())));
        hashMap.put("longitude", String.valueOf(ShrePref.getLng(getActivity())));
        hashMap.put("imeiNo", imeiNo);
        hashMap.put("CommonId", (autoConCountry.getText().toString().trim().equalsIgnoreCase("")) ? "" : autoConCountry.getText().toString().trim());
        hashMap.put("CommonId2", (!autoCeCountry.getText().toString().trim().equalsIgnoreCase("")) ? autoCeCountry.getText().toString().trim() : "");
        hashMap.put("CommonId3", txtTotalChargeWeight.getText().toString().trim());
        hashMap.put("UserAddress", (radioRequiredPickup.isChecked()) ? "true" : "false");

        if (pd != null)
            pd.show();

        CustomVolley.getInstance().postVolley(getActivity(), Urls.Base_Url, hashMap, TAG, new CustomVolley.IRequestCallbacks() {
            @Override
            public void onStringResponse(String response) {
                if (pd != null) {
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
                }
                if (response != null && !response.isEmpty()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // When the reply has a top-level "Error" key, its text is shown and Table
                        // is not read.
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
                            // A "Note-" key on the first row makes the reply a message rather than
                            // a quote, and no row is read. An empty Table makes getJSONObject(0)
                            // throw and ends in the catch below.
                            if (jsonArray.getJSONObject(0).has("Note-")) {
                                alertDialog = CustomAlertDialog.getInstance().customAlertDialog(getActivity(), "Status", jsonArray.getJSONObject(0).getString("Note-"), false, null, null, "Ok", new CustomAlertDialog.CustomClickListener() {
                                    @Override
                                    public void onCustomClick() {
                                        alertDialog.dismiss();
                                    }
                                });
                                alertDialog.show();
                            } else {
                                jsonArray = jsonObject.getJSONArray("Table");
                                // Rows are handled in order. A row whose Status is not "1" hides
                                // the amount and wallet rows and shows its Msg, and a later Status
                                // "1" row shows them again.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject json = jsonArray.getJSONObject(i);
                                    if (json.getString("Status").equalsIgnoreCase("1")) {
                                        double freigh = json.getDouble("FreightAmount");
                                        double pick = json.getDouble("PickUpCharge");
                                        tv_Amount.setVisibility(View.VISIBLE);
                                        // A checked wallet is unchecked, giving back what it took,
                                        // and checked again below so that it takes its part off the
                                        // fresh quote. Every row with Status "1" overwrites amount,
                                        // so the last such row wins. For example, freight 450 plus
                                        // pickup 50 gives 500.
                                        boolean useWallet = chkwallet.isChecked();
                                        chkwallet.setChecked(false);
                                        amount = freigh + pick;

                                        // The wallet row is offered only for a non-zero quote.
                                        if (amount != 0) {
                                            rlWallet.setVisibility(View.VISIBLE);
                                        } else {
                                            rlWallet.setVisibility(View.GONE);
                                        }
                                        tv_Amount.setText("Amount: " + (freigh + pick));
                                        chkwallet.setChecked(useWallet);
                                    } else {
                                        rlWallet.setVisibility(View.GONE);
                                        tv_Amount.setVisibility(View.GONE);
                                        alertDialog = CustomAlertDialog.getInstance().customAlertDialog(getActivity(), "Status", json.getString("Msg"), false, null, null, "Ok", new CustomAlertDialog.CustomClickListener() {
                                            @Override
                                            public void onCustomClick() {
                                                alertDialog.dismiss();
                                            }
                                        });
                                        alertDialog.show();
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // A malformed reply hides the amount and wallet rows, so no earlier figure
                        // stays on screen.
                        rlWallet.setVisibility(View.GONE);
                        tv_Amount.setVisibility(View.GONE);
                        if (pd != null) {
                            if (pd.isShowing()) {
                                pd.dismiss();
                            }
                        }
                        showMessage(e.toString());
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (pd != null) {
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
                }
                showMessage(error.toString());
            }
        });
    }


    /**
     * Looks up the drop address for a zip code. When the first row's Status is "1" it shows
     * DropAddress; otherwise it hides the label and shows the row's Msg. "Error" and "Note-"
     * replies are shown the same way as in getAmount.
     */
    private void getDropAddress(String zipCode) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("token", Urls.Token);
        hashMap.put("fullName", ShrePref.getFullName(getActivity()));
        hashMap.put("emailID", ShrePref.getEmail(getActivity()));
        hashMap.put("mobileNo", ShrePref.getMobile(getActivity()));
        hashMap.put("callType", Urls.CDropAddress);
        hashMap.put("latitude", String.valueOf(ShrePref.getLat(getActivity())));
        hashMap.put("longitude", String.valueOf(ShrePref.getLng(getActivity())));
        hashMap.put("imeiNo", imeiNo);
        hashMap.put("CommonId", zipCode);

        if (pd != null)
            pd.show();

        CustomVolley.getInstance().postVolley(getActivity(), Urls.Base_Url, hashMap, TAG, new CustomVolley.IRequestCallbacks() {
            @Override
            public void onStringResponse(String response) {
                if (pd != null) {
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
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
                            if (jsonArray.getJSONObject(0).has("Note-")) {
                                alertDialog = CustomAlertDialog.getInstance().customAlertDialog(getActivity(), "Status", jsonArray.getJSONObject(0).getString("Note-"), false, null, null, "Ok", new CustomAlertDialog.CustomClickListener() {
                                    @Override
                                    public void onCustomClick() {
                                        alertDialog.dismiss();
                                    }
                                });
                                alertDialog.show();
                            } else {
                                JSONObject json = jsonArray.getJSONObject(0);
                                if (json.getString("Status").equalsIgnoreCase("1")) {
                                    tv_DropAddress.setVisibility(View.VISIBLE);
                                    tv_DropAddress.setText("");
                                    tv_DropAddress.setText("Drop Address: " + json.getString("DropAddress"));
                                } else {
                                    tv_DropAddress.setText("");
                                    tv_DropAddress.setVisibility(View.GONE);
                                    alertDialog = CustomAlertDialog.getInstance().customAlertDialog(getActivity(), "Status", json.getString("Msg"), false, null, null, "Ok", new CustomAlertDialog.CustomClickListener() {
                                        @Override
                                        public void onCustomClick() {
                                            alertDialog.dismiss();
                                        }
                                    });
                                    alertDialog.show();
                                }
                            }
                        }
                    } catch (JSONException e) {
                        if (pd != null) {
                            if (pd.isShowing()) {
                                pd.dismiss();
                            }
                        }
                        showMessage(e.toString());
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (pd != null) {
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
                }
                showMessage(error.toString());
            }
        });
    }

    /**
     * Copies a saved consignor row into the consignor fields. Setting autoConCountry and
     * autoConState in code does not fire their item-click listeners, so no state or city lookup
     * follows.
     */
    private void autoFillConsignor(ConsignorModel model) {
        txtConsignContactPerson.setText(model.ContactPerson);
        txtConAddress1.setText(model.Address1);
        txtConAddress2.setText(model.Address2);
        txtConAddress3.setText(model.Address3);
        txtConEmail.setText(model.Email);
        autoConCity.setText(model.City);
        autoConState.setText(model.State);
        autoConCountry.setText(model.Country);
        txtConPhone.setText(model.Phone);
        txtConZip.setText(model.Zip);
        txtConGstNo.setText(model.GstNo);
        txtIECNo.setText(model.IECNo);
        txtConPANNo.setText(model.PanNo);
        txtConAddhaar.setText(model.AadharNo);
    }

    /**
     * Consignee rows fill only the address, contact and zip fields. The tax and identity numbers
     * parsed into the model have no consignee fields on this form.
     */
    private void autoFillConsignee(ConsignorModel model) {
        txtCeContactPerson.setText(model.ContactPerson);
        txtCeAddress1.setText(model.Address1);
        txtCeAddress2.setText(model.Address2);
        txtCeAddress3.setText(model.Address3);
        txtCeEmail.setText(model.Email);
        autoCeCity.setText(model.City);
        autoCeState.setText(model.State);
        autoCeCountry.setText(model.Country);
        txtCePhone.setText(model.Phone);
        txtCeZip.setText(model.Zip);

    }

    /**
     * Returns the code of the service whose label equals s, ignoring case. It returns an empty
     * string when nothing matches or the list is empty, and the last match wins if several labels
     * match. With rows ("A","S1") and ("B","S2"), s = "b" gives "S2".
     */
    private String getCodeSpinner(List<ServiceTypeModel> serviceTypeModelList, String s) {
        String str = "";
        if (serviceTypeModelList.size() > 0) {
            for (ServiceTypeModel model : serviceTypeModelList) {
                if (model.ServiceType.equalsIgnoreCase(s))
                    str = model.ServiceCode;
            }
        }
        return str;
    }

    /**
     * Loads packaging types for a vendor code and service code and rebinds spnPackingType. The
     * list is cleared only once a reply without an "Error" key parses, so a failed reply leaves
     * the previous options in place.
     */
    private void getPackgingType(String vendorCode, String serviceCode) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("token", Urls.Token);
        hashMap.put("fullName", ShrePref.getFullName(getActivity()));
        hashMap.put("emailID", ShrePref.getEmail(getActivity()));
        hashMap.put("mobileNo", ShrePref.getMobile(getActivity()));
        hashMap.put("callType", Urls.CPackagingType);
        hashMap.put("latitude", String.valueOf(ShrePref.getLat(getActivity())));
        hashMap.put("longitude", String.valueOf(ShrePref.getLng(getActivity())));
        hashMap.put("imeiNo", imeiNo);
        hashMap.put("CommonId", vendorCode);
        hashMap.put("CommonId2", serviceCode);

        if (pd != null)
            pd.show();

        CustomVolley.getInstance().postVolley(getActivity(), Urls.Base_Url, hashMap, TAG, new CustomVolley.IRequestCallbacks() {
            @Override
            public void onStringResponse(String response) {
                if (pd != null) {
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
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
                            // The placeholder stays at index 0, and getSaveJSONArray sends an
                            // empty PackagingType while it is selected.
                            spPackingList.clear();
                            spPackingList.add("Select Packaging Type");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject json = jsonArray.getJSONObject(i);
                                spPackingList.add(json.getString("PackagingType"));
                            }
                            if (spPackingList.size() > 0) {
                                bindSpinner(spPackingList, spnPackingType);
                            }
                        }
                    } catch (JSONException e) {
                        if (pd != null) {
                            if (pd.isShowing()) {
                                pd.dismiss();
                            }
                        }
                        showMessage(e.toString());
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (pd != null) {
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
                }
                showMessage(error.toString());
            }
        });

    }

    /**
     * Loads the service types for a vendor code. Each row's ServiceType becomes a spinner label,
     * and its Vendor field is stored as the code that getCodeSpinner later returns.
     */
    private void getServiceType(String s) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("token", Urls.Token);
        hashMap.put("fullName", ShrePref.getFullName(getActivity()));
        hashMap.put("emailID", ShrePref.getEmail(getActivity()));
        hashMap.put("mobileNo", ShrePref.getMobile(getActivity()));
        hashMap.put("callType", Urls.CService);
        hashMap.put("latitude", String.valueOf(ShrePref.getLat(getActivity())));
        hashMap.put("longitude", String.valueOf(ShrePref.getLng(getActivity())));
        hashMap.put("imeiNo", imeiNo);
        hashMap.put("CommonId", s);

        if (pd != null)
            pd.show();

        CustomVolley.getInstance().postVolley(getActivity(), Urls.Base_Url, hashMap, TAG, new CustomVolley.IRequestCallbacks() {
            @Override
            public void onStringResponse(String response) {
                if (pd != null) {
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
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
                            serviceTypeModelList.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                ServiceTypeModel model = new ServiceTypeModel();
                                JSONObject json = jsonArray.getJSONObject(i);
                                model.ServiceType = json.getString("ServiceType");
                                model.ServiceCode = json.getString("Vendor");
                                serviceTypeModelList.add(model);
                            }

                            // The labels start with the "Select Service Type" placeholder, which
                            // the service listener and getSaveJSONArray recognise by that exact
                            // text.
                            if (serviceTypeModelList.size() > 0) {
                                spServiceList.clear();
                                spServiceList.add("Select Service Type");
                                for (ServiceTypeModel model : serviceTypeModelList) {
                                    spServiceList.add(model.ServiceType);
                                }
                            }
                            if (spServiceList.size() > 0) {
                                bindSpinner(spServiceList, spnServiceType);
                            }
                        }
                    } catch (JSONException e) {
                        if (pd != null) {
                            if (pd.isShowing()) {
                                pd.dismiss();
                            }
                        }
                        showMessage(e.toString());
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (pd != null) {
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
                }
                showMessage(error.toString());
            }
        });
    }

    /**
     * Looks up every view from the inflated layout and seeds the four weight fields with "0.000".
     * It registers this fragment as the click listener for the four buttons, the seven section
     * icons and both date fields.
     */
    private void getControls(View view) {

        lnldownconsignor = view.findViewById(R.id.lnldownconsignor);
        lnldownconsignee = view.findViewById(R.id.lnldownconsignee);
        lnldownforwarding = view.findViewById(R.id.lnldownforwarding);
        lnldownBillTo = view.findViewById(R.id.lnldownbillto);
        lnldownWeight = view.findViewById(R.id.lnldownweightdts);
        lnldownpackets = view.findViewById(R.id.lnldownpacketdts);


        rlWallet = view.findViewById(R.id.rlwallet);
        chkwallet = view.findViewById(R.id.chkwallet);
        spnGst = view.findViewById(R.id.spnGst);
        spnVendor = view.findViewById(R.id.spnVendor);
        spnServiceType = view.findViewById(R.id.spnServiceType);
        spnPackingType = view.findViewById(R.id.spnPackingType);
        spnBillTo = view.findViewById(R.id.spnBillTo);
        spnCurrency = view.findViewById(R.id.spnCurrency);
        spnWeightUnit = view.findViewById(R.id.spnWeightUnit);
        spnType = view.findViewById(R.id.spnType);
        spnPaymentType = view.findViewById(R.id.spnPaymentType);
        spnBillDutiesTo = view.findViewById(R.id.spnBillDutiesTo);
        spnCSBSelection = view.findViewById(R.id.spnCSBSelection);
        spnTerm = view.findViewById(R.id.spnTerm);
        spnShipment = view.findViewById(R.id.spnShipment);
        spnMEIS = view.findViewById(R.id.spnMEIS);
        spnAgaintBond = view.findViewById(R.id.spnAgaintBond);
        spnInvoiceType = view.findViewById(R.id.spnInvoiceType);

        lnlconsignor = view.findViewById(R.id.lnlconsignor);
        lnlconsignee = view.findViewById(R.id.lnlconsignee);
        lnlforwarding = view.findViewById(R.id.lnlforwarding);
        lnlBillTo = view.findViewById(R.id.lnlbillto);
        lnlweightdts = view.findViewById(R.id.lnlweightdts);
        lnlpacketdts = view.findViewById(R.id.lnlpacketdts);
        lnlhidebutton = view.findViewById(R.id.lnlhidebutton);
        lnlhidelenght = view.findViewById(R.id.lnlhidelenght);
        lnlDepartmentGeneration = view.findViewById(R.id.lnlDepartmentGeneration);
        lnlDepartmentGen = view.findViewById(R.id.lnlDepartmentGen);
        lnlDepartmentRefGen = view.findViewById(R.id.lnlDepartmentRefGen);
        linearPackgingType = view.findViewById(R.id.linearPackgingType);
        linearBilldutiesTo = view.findViewById(R.id.linearBilldutiesTo);
        linearFedex = view.findViewById(R.id.linearFedex);
        linearCheckDHL = view.findViewById(R.id.linearCheckDHL);
        linearDetaiilofvolMetric = view.findViewById(R.id.linearDetaiilofvolMetric);
        linearFullForwarding = view.findViewById(R.id.linearFullForwarding);
        linearBillFull = view.findViewById(R.id.linearBillFull);


        autoConsignor = view.findViewById(R.id.txtConsignor);
        autoConsigneeName = view.findViewById(R.id.txtConsigneeName);
        autoConCity = view.findViewById(R.id.autoConCity);
        autoConState = view.findViewById(R.id.autoConState);
        autoConCountry = view.findViewById(R.id.autoConCountry);
        autoCeCity = view.findViewById(R.id.autoCeCity);
        autoCeState = view.findViewById(R.id.autoCeState);
        autoCeCountry = view.findViewById(R.id.autoCeCountry);

        txtRefernceNo = view.findViewById(R.id.txtRefernceNo);
        txtBookingDate = view.findViewById(R.id.txtBookingDate);
        txtConsignContactPerson = view.findViewById(R.id.txtConsignContactPerson);
        txtConAddress1 = view.findViewById(R.id.txtConAddress1);
        txtConAddress2 = view.findViewById(R.id.txtConAddress2);
        txtConAddress3 = view.findViewById(R.id.txtConAddress3);
        txtConEmail = view.findViewById(R.id.txtConEmail);
        txtConPhone = view.findViewById(R.id.txtConPhone);
        txtConZip = view.findViewById(R.id.txtConZip);
        txtConGstNo = view.findViewById(R.id.txtConGstNo);
        txtIECNo = view.findViewById(R.id.txtIECNo);
        txtConPANNo = view.findViewById(R.id.txtConPANNo);
        txtConAddhaar = view.findViewById(R.id.txtConAddhaar);

        txtCeContactPerson = view.findViewById(R.id.txtCeContactPerson);
        txtCeAddress1 = view.findViewById(R.id.txtCeAddress1);
        txtCeAddress2 = view.findViewById(R.id.txtCeAddress2);
        txtCeAddress3 = view.findViewById(R.id.txtCeAddress3);
        txtCeEmail = view.findViewById(R.id.txtCeEmail);
        txtCeZip = view.findViewById(R.id.txtCeZip);
        txtCePhone = view.findViewById(R.id.txtCePhone);
        txtVendorAccNo = view.findViewById(R.id.txtVendorAccNo);
        txtDutiesAccNo = view.findViewById(R.id.txtDutiesAccNo);

        txtTotalGst = view.findViewById(R.id.txtTotalGst);
        txtInvoiceNo = view.findViewById(R.id.txtInvoiceNo);
        txtInvoiceDate = view.findViewById(R.id.txtInvoiceDate);

        txtPieces = view.findViewById(R.id.txtPieces);
        txtTotalValue = view.findViewById(R.id.txtTotalValue);
        txtActualWeight = view.findViewById(R.id.txtActualWeight);

        txtlength = view.findViewById(R.id.txtlength);
        txtbreadth = view.findViewById(R.id.txtbreadth);
        txtheight = view.findViewById(R.id.txtheight);
        txtvolweight = view.findViewById(R.id.txtvolweight);
        txtTotalWeight = view.findViewById(R.id.txtTotalWeight);
        txtTotalVolWeight = view.findViewById(R.id.txtTotalVolWeight);
        txtTotalChargeWeight = view.findViewById(R.id.txtTotalChargeWeight);

        txtHsCode = view.findViewById(R.id.txtHsCode);
        txtDescription = view.findViewById(R.id.txtDescription);
        txtUnit = view.findViewById(R.id.txtUnit);
        txtUnitValue = view.findViewById(R.id.txtUnitValue);
        txtTotal = view.findViewById(R.id.txtTotal);

        chvolhide = view.findViewById(R.id.chvolhide);
        chkIndemnityClause = view.findViewById(R.id.chkIndemnityClause);

        btnadd = view.findViewById(R.id.btnadd);
        btnreset = view.findViewById(R.id.btnreset);
        btnsubmit = view.findViewById(R.id.btnsubmit);
        btnReset = view.findViewById(R.id.btnReset);
        recycleDetail = view.findViewById(R.id.recycleDetail);

        radioGroupPickup = view.findViewById(R.id.radioGroupPickup);
        radioRequiredPickup = view.findViewById(R.id.radioRequiredPickup);
        radioDrop = view.findViewById(R.id.radioDrop);

        tv_DropAddress = view.findViewById(R.id.tv_DropAddress);
        tv_Amount = view.findViewById(R.id.tv_Amount);
        tx_walletBalance = view.findViewById(R.id.tx_walletBalance);

        imageViewPacket = view.findViewById(R.id.imageViewPacket);
        imageViewWeight = view.findViewById(R.id.imageViewWeight);
        imageViewBillTo = view.findViewById(R.id.imageViewBillTo);
        imageViewForward = view.findViewById(R.id.imageViewForward);
        imageViewConsignee = view.findViewById(R.id.imageViewConsignee);
        imageViewConsignor = view.findViewById(R.id.imageViewConsignor);
        imageDepartment = view.findViewById(R.id.imageDepartment);

        // These seeds are written before any watcher is attached, so they trigger no
        // recalculation. valdationVolMetric still rejects an actual weight of 0.000.
        txtActualWeight.setText("0.000");
        txtTotalVolWeight.setText("0.000");
        txtTotalWeight.setText("0.000");
        txtTotalChargeWeight.setText("0.000");


        txtBookingDate.setOnClickListener(this);
        txtInvoiceDate.setOnClickListener(this);
        btnadd.setOnClickListener(this);
        btnreset.setOnClickListener(this);
        btnsubmit.setOnClickListener(this);
        btnReset.setOnClickListener(this);


        imageViewPacket.setOnClickListener(this);
        imageViewWeight.setOnClickListener(this);
        imageViewBillTo.setOnClickListener(this);
        imageViewForward.setOnClickListener(this);
        imageViewConsignee.setOnClickListener(this);
        imageViewConsignor.setOnClickListener(this);
        imageDepartment.setOnClickListener(this);
    }

    /**
     * Binds a list to a spinner only while the fragment is attached, so a reply that arrives after
     * detach leaves the spinner unchanged. Setting a new adapter moves the selection back to the
     * first item.
     */
    private void bindSpinner(List<String> list, Spinner spinner) {
        if (getActivity() != null) {
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, list);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(dataAdapter);
        }
    }

    /**
     * Dispatches clicks by view id. btnReset clears the whole form and btnreset only the dimension
     * inputs. btnadd adds or replaces a volumetric row, and btnsubmit validates and saves. The
     * seven icons collapse or expand their sections, and the date fields open the date picker.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnReset:
                resetFrom();
                break;
            // A row's volumetric weight is length times breadth times height divided by 5000,
            // computed from the inputs rather than read from txtvolweight. For example, 50, 40 and
            // 30 give 12.0.
            case R.id.btnadd:
                if (valdationVolMetric()) {
                    if (volMetricModelList.size() > 0) {
                        // In edit mode this removes the row edit_Volumetric was given, then appends
                        // the new row. The edited row therefore moves to the end of the list.
                        if (volumeEdit == true) {
                            volumeEdit = false;
                            volMetricModelList.remove(editedRow);
                            VolumetricModel volumetricModel = new VolumetricModel();
                            volumetricModel.Length = Double.parseDouble(txtlength.getText().toString().trim());
                            volumetricModel.height = Double.parseDouble(txtheight.getText().toString().trim());
                            volumetricModel.breadth = Double.parseDouble(txtbreadth.getText().toString().trim());
                            volumetricModel.volweight = (volumetricModel.Length * volumetricModel.breadth * volumetricModel.height) / 5000;
                            volMetricModelList.add(volumetricModel);
                        } else {
                            VolumetricModel volumetricModel = new VolumetricModel();
                            volumetricModel.Length = Double.parseDouble(txtlength.getText().toString().trim());
                            volumetricModel.height = Double.parseDouble(txtheight.getText().toString().trim());
                            volumetricModel.breadth = Double.parseDouble(txtbreadth.getText().toString().trim());
                            volumetricModel.volweight = (volumetricModel.Length * volumetricModel.breadth * volumetricModel.height) / 5000;
                            volMetricModelList.add(volumetricModel);
                        }
                    } else {
                        VolumetricModel volumetricModel = new VolumetricModel();
                        volumetricModel.Length = Double.parseDouble(txtlength.getText().toString().trim());
                        volumetricModel.height = Double.parseDouble(txtheight.getText().toString().trim());
                        volumetricModel.breadth = Double.parseDouble(txtbreadth.getText().toString().trim());
                        volumetricModel.volweight = (volumetricModel.Length * volumetricModel.breadth * volumetricModel.height) / 5000;
                        volMetricModelList.add(volumetricModel);
                    }

                    // A new adapter over the shared list is set on every add. Binding its rows
                    // recomputes txtTotalVolWeight and the charge weight, which is how the totals
                    // follow an add. The dimension inputs are not cleared here.
                    if (volMetricModelList.size() > 0) {
                        linearDetaiilofvolMetric.setVisibility(View.VISIBLE);
                        volmetricAdapter = new VolmetricAdapter(getActivity(), volMetricModelList);
                        recycleDetail.setLayoutManager(linearLayoutManager);
                        recycleDetail.setAdapter(volmetricAdapter);
                        volmetricAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case R.id.btnreset:
                reset();
                break;
            case R.id.btnsubmit:
                // Submit goes ahead only when validationfrom passes. The location lookup then
                // builds and posts the form.
                if (validationfrom())
                    registerForLocationUpdates();
                break;
            // validationfrom runs the CSB, invoice and GST checks only while lnlDepartmentRefGen
            // is visible, so collapsing it here also lifts those checks.
            case R.id.imageDepartment:
                if (lnlDepartmentRefGen.getVisibility() == View.VISIBLE) {
                    lnlDepartmentRefGen.setVisibility(View.GONE);
                    imageDepartment.animate().rotation(180).start();
                } else {
                    lnlDepartmentRefGen.setVisibility(View.VISIBLE);
                    imageDepartment.animate().rotation(0).start();
                }
                break;
            case R.id.imageViewBillTo:
                if (lnlBillTo.getVisibility() == View.VISIBLE) {
                    lnlBillTo.setVisibility(View.GONE);
                    imageViewBillTo.animate().rotation(180).start();
                } else {
                    lnlBillTo.setVisibility(View.VISIBLE);
                    imageViewBillTo.animate().rotation(0).start();
                }
                break;
            case R.id.imageViewConsignee:
                if (lnlconsignee.getVisibility() == View.VISIBLE) {
                    lnlconsignee.setVisibility(View.GONE);
                    imageViewConsignee.animate().rotation(180).start();
                } else {
                    lnlconsignee.setVisibility(View.VISIBLE);
                    imageViewConsignee.animate().rotation(0).start();
                }
                break;
            case R.id.imageViewConsignor:
                if (lnlconsignor.getVisibility() == View.VISIBLE) {
                    lnlconsignor.setVisibility(View.GONE);
                    imageViewConsignor.animate().rotation(180).start();
                } else {
                    lnlconsignor.setVisibility(View.VISIBLE);
                    imageViewConsignor.animate().rotation(0).start();
                }
                break;
            case R.id.imageViewForward:
                if (lnlforwarding.getVisibility() == View.VISIBLE) {
                    lnlforwarding.setVisibility(View.GONE);
                    imageViewForward.animate().rotation(180).start();
                } else {
                    lnlforwarding.setVisibility(View.VISIBLE);
                    imageViewForward.animate().rotation(0).start();
                }
                break;
            case R.id.imageViewPacket:
                if (lnlpacketdts.getVisibility() == View.VISIBLE) {
                    lnlpacketdts.setVisibility(View.GONE);
                    imageViewPacket.animate().rotation(180).start();
                } else {
                    lnlpacketdts.setVisibility(View.VISIBLE);
                    imageViewPacket.animate().rotation(0).start();
                }
                break;
            case R.id.imageViewWeight:
                if (lnlweightdts.getVisibility() == View.VISIBLE) {
                    lnlweightdts.setVisibility(View.GONE);
                    imageViewWeight.animate().rotation(180).start();
                } else {
                    lnlweightdts.setVisibility(View.VISIBLE);
                    imageViewWeight.animate().rotation(0).start();
                }
                break;
            case R.id.txtBookingDate:
                customDatePicker.getCurrentDatePickDialog(txtBookingDate);
                break;
            case R.id.txtInvoiceDate:
                customDatePicker.getCurrentDatePickDialog(txtInvoiceDate);
                break;
        }
    }

    /**
     * Clears the export detail inputs whenever a new vendor is picked, so they start empty for
     * that vendor's panel. Each spinner returns to its placeholder at index 0.
     */
    private void getVendorclear() {
        spnCSBSelection.setSelection(0);
        spnTerm.setSelection(0);
        spnShipment.setSelection(0);
        spnMEIS.setSelection(0);
        txtTotalGst.getText().clear();
        txtInvoiceNo.getText().clear();
        spnAgaintBond.setSelection(0);
        spnInvoiceType.setSelection(0);
        chkIndemnityClause.setChecked(false);
        txtInvoiceDate.getText().clear();
    }

    /**
     * Clears the whole form: the dimension inputs, the volumetric rows, every consignor,
     * consignee, vendor, export and package field, the drop and amount labels, and both radio
     * choices. amount, amounted, wallet and the wallet checkbox are left as they are.
     */
    private void resetFrom() {
        reset();
        volMetricModelList.clear();
        recycleDetail.removeAllViews();
        txtRefernceNo.getText().clear();
        txtBookingDate.getText().clear();
        txtConsignContactPerson.getText().clear();
        autoConsignor.getText().clear();
        txtConAddress1.getText().clear();
        txtConAddress3.getText().clear();
        txtConAddress2.getText().clear();
        txtConEmail.getText().clear();
        autoConCity.getText().clear();
        autoConCountry.getText().clear();
        autoConState.getText().clear();
        txtConPhone.getText().clear();
        txtConZip.getText().clear();
        spnGst.setSelection(0);
        txtConGstNo.getText().clear();
        txtIECNo.getText().clear();
        txtConPANNo.getText().clear();
        txtConAddhaar.getText().clear();

        autoConsigneeName.getText().clear();
        txtCeContactPerson.getText().clear();
        txtCeAddress1.getText().clear();
        txtCeAddress2.getText().clear();
        txtCeAddress3.getText().clear();
        txtCeEmail.getText().clear();
        txtCeZip.getText().clear();
        autoCeCity.getText().clear();
        autoCeCountry.getText().clear();
        autoCeState.getText().clear();
        txtCePhone.getText().clear();

        // Returning spnVendor to its placeholder fires its listener, which skips the placeholder,
        // so the vendor panels keep their last visibility.
        spnVendor.setSelection(0);
        spnServiceType.setSelection(0);
        spnPackingType.setSelection(0);
        // spnBillTo goes back to its placeholder here rather than to the index 1 default set in
        // onCreateView, so validationfrom asks for a bill type again while that section is
        // visible.
        spnBillTo.setSelection(0);
        txtVendorAccNo.getText().clear();
        spnBillDutiesTo.setSelection(0);
        txtDutiesAccNo.getText().clear();
        spnCSBSelection.setSelection(0);
        spnTerm.setSelection(0);
        spnShipment.setSelection(0);
        spnMEIS.setSelection(0);
        txtTotalGst.getText().clear();
        txtInvoiceNo.getText().clear();
        spnAgaintBond.setSelection(0);
        spnInvoiceType.setSelection(0);
        chkIndemnityClause.setChecked(false);
        txtInvoiceDate.getText().clear();
        txtPieces.getText().clear();
        txtTotalValue.getText().clear();
        spnCurrency.setSelection(0);
        txtActualWeight.getText().clear();
        spnWeightUnit.setSelection(0);
        txtTotalWeight.getText().clear();     //other weight
        txtTotalVolWeight.getText().clear();  //vol weight
        txtTotalChargeWeight.getText().clear();  //charge Weight
        spnType.setSelection(0);
        txtHsCode.getText().clear();
        txtDescription.getText().clear();
        txtUnit.getText().clear();
        txtUnitValue.getText().clear();
        txtTotal.getText().clear();

        // The drop and amount labels are emptied and hidden, and both radio buttons are unchecked,
        // so the next pickup or drop choice starts a fresh lookup.
        tv_DropAddress.setText("");
        tv_Amount.setText("");
        tv_DropAddress.setVisibility(View.GONE);
        tv_Amount.setVisibility(View.GONE);
        radioDrop.setChecked(false);
        radioRequiredPickup.setChecked(false);
    }

    /**
     * Only the dimension inputs are cleared. volumeEdit and editedRow keep their values, so an edit
     * started before this call still replaces a row on the next add.
     */
    private void reset() {
        txtlength.getText().clear();
        txtbreadth.getText().clear();
        txtheight.getText().clear();
        txtvolweight.getText().clear();
    }

    /**
     * Checks the package fields before a volumetric row is added, in this order: pieces, total
     * value, an actual weight that is present and non-zero, the three dimensions, the volumetric
     * weight, then the piece limit. The first failure shows a toast, focuses the field and returns
     * false.
     */
    private boolean valdationVolMetric() {
        if (txtPieces.getText().toString().trim().isEmpty()) {
            Toast.makeText(getActivity(), "Please Enter Pieces!!", Toast.LENGTH_SHORT).show();
            txtPieces.requestFocusFromTouch();
            return false;
        } else if (txtTotalValue.getText().toString().trim().isEmpty()) {
            Toast.makeText(getActivity(), "Total Value should not be blank and should be Greater then 0.!!", Toast.LENGTH_SHORT).show();
            txtTotalValue.requestFocusFromTouch();
            return false;
        } else if (txtActualWeight.getText().toString().trim().isEmpty()) {
            Toast.makeText(getActivity(), "Please enter actual weight.!!", Toast.LENGTH_SHORT).show();
            txtActualWeight.requestFocusFromTouch();
            return false;
        } else if (!txtActualWeight.getText().toString().trim().isEmpty() && Double.parseDouble(txtActualWeight.getText().toString().trim()) == 0.0) {
            Toast.makeText(getActivity(), "Please enter actual weight.!!", Toast.LENGTH_SHORT).show();
            txtActualWeight.requestFocusFromTouch();
            return false;
        } else if (txtlength.getText().toString().trim().isEmpty()) {
            Toast.makeText(getActivity(), "Please Enter Length", Toast.LENGTH_SHORT).show();
            txtlength.requestFocusFromTouch();
            return false;
        } else if (txtbreadth.getText().toString().trim().isEmpty()) {
            Toast.makeText(getActivity(), "Please Enter Breadth", Toast.LENGTH_SHORT).show();
            txtbreadth.requestFocusFromTouch();
            return false;
        } else if (txtheight.getText().toString().trim().isEmpty()) {
            Toast.makeText(getActivity(), "Please Enter Height", Toast.LENGTH_SHORT).show();
            txtheight.requestFocusFromTouch();
            return false;
        } else if (txtvolweight.getText().toString().trim().isEmpty()) {
            Toast.makeText(getActivity(), "Please Enter Volumetric Length", Toast.LENGTH_SHORT).show();
            txtvolweight.requestFocusFromTouch();
            return false;
        } else if (!volumeEdit && !txtPieces.getText().toString().trim().isEmpty() && Integer.parseInt(txtPieces.getText().toString().trim()) == volMetricModelList.size()) { // an edit replaces its row
            Toast.makeText(getActivity(), "You cannot add more than " + volMetricModelList.size() + " pieces.!", Toast.LENGTH_SHORT).show();
            txtPieces.requestFocusFromTouch();
            return false;
        } else
            return true;
    }

    /**
     * Loads the saved consignees. Each row becomes a ConsignorModel whose Name comes from the
     * Consignee key, and the "name:id" strings feed the consignee picker. A row missing any key
     * throws, which ends in the catch and stops the chain at this step.
     */
    private void getConsignee() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("token", Urls.Token);
        hashMap.put("fullName", ShrePref.getFullName(getActivity()));
        hashMap.put("emailID", ShrePref.getEmail(getActivity()));
        hashMap.put("mobileNo", ShrePref.getMobile(getActivity()));
        hashMap.put("callType", Urls.CConsignee);
        hashMap.put("latitude", String.valueOf(ShrePref.getLat(getActivity())));
        hashMap.put("longitude", String.valueOf(ShrePref.getLng(getActivity())));
        hashMap.put("imeiNo", imeiNo);
        hashMap.put("CommonId", "");

        if (pd != null)
            pd.show();

        CustomVolley.getInstance().postVolley(getActivity(), Urls.Base_Url, hashMap, TAG, new CustomVolley.IRequestCallbacks() {
            @Override
            public void onStringResponse(String response) {
                if (response != null && !response.isEmpty()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.has("Error")) {
                            if (pd != null && pd.isShowing()) {
                                pd.dismiss();
                            }
                            alertDialog = CustomAlertDialog.getInstance().customAlertDialog(getActivity(), "Status", jsonObject.getString("Error"), false, null, null, "Ok", new CustomAlertDialog.CustomClickListener() {
                                @Override
                                public void onCustomClick() {
                                    alertDialog.dismiss();
                                }
                            });
                            alertDialog.show();
                        } else {
                            JSONArray jsonArray = jsonObject.getJSONArray("Table");
                            spConsigneeList.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                ConsignorModel model = new ConsignorModel();
                                JSONObject json = jsonArray.getJSONObject(i);
                                model.ConsignorConsigneeID = json.getInt("ConsignorConsigneeID");
                                model.Name = json.getString("Consignee");
                                model.ContactPerson = json.getString("ContactPerson");
                                model.Address1 = json.getString("Address1");
                                model.Address2 = json.getString("Address2");
                                model.Email = json.getString("EmailID");
                                model.Phone = json.getString("PhoneNo");
                                model.Country = json.getString("Country");
                                model.State = json.getString("State");
                                model.City = json.getString("City");
                                model.Zip = json.getString("ZipCode");
                                model.GstNo = json.getString("GSTNo");
                                model.IECNo = json.getString("IECNo");
                                model.PanNo = json.getString("PANNo");
                                model.AadharNo = json.getString("AAdharNo");
                                spConsigneeList.add(model);
                            }

                            if (spConsigneeList.size() > 0) {
                                for (ConsignorModel model : spConsigneeList) {
                                    ConsigneeList.add(model.Name + ":" + model.ConsignorConsigneeID);
                                }
                            }

                            if (ConsigneeList.size() > 0) {
                                bindAutoComplete(ConsigneeList, autoConsigneeName);
                            }

                            getConsignor();
                        }
                    } catch (JSONException e) {
                        if (pd != null) {
                            if (pd.isShowing()) {
                                pd.dismiss();
                            }
                        }
                        showMessage(e.toString());
                    }
                } else if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (pd != null) {
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
                }
                showMessage(error.toString());
            }
        });
    }

    /**
     * Strips the ":id" suffix so the picker suggests names only. Picking a name then relies on the
     * item-click listeners to find the id again in the full list. Suggestions appear after one
     * typed character.
     */
    private void bindAutoComplete(List<String> spList, AutoCompleteTextView autoCompleteTextView) {
        if (getActivity() != null) {
            List<String> tempNameList = new ArrayList<>();
            if (spList.size() > 0) {
                for (String s : spList) {
                    String id[] = s.split(":");
                    tempNameList.add(id[0]);
                }
            }
            AutoCompleteAdapter autoCompleteAdapter = new AutoCompleteAdapter(getActivity(), R.layout.autotextview, tempNameList);
            autoCompleteTextView.setThreshold(1);
            autoCompleteTextView.setAdapter(autoCompleteAdapter);

        }
    }

    /**
     * Works like getConsignee but for consignors. It reads Name from the Consignor key and feeds
     * ConsignorList and the consignor picker before it posts getVendor.
     */
    private void getConsignor() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("token", Urls.Token);
        hashMap.put("fullName", ShrePref.getFullName(getActivity()));
        hashMap.put("emailID", ShrePref.getEmail(getActivity()));
        hashMap.put("mobileNo", ShrePref.getMobile(getActivity()));
        hashMap.put("callType", Urls.CConsignor);
        hashMap.put("latitude", String.valueOf(ShrePref.getLat(getActivity())));
        hashMap.put("longitude", String.valueOf(ShrePref.getLng(getActivity())));
        hashMap.put("imeiNo", imeiNo);
        hashMap.put("CommonId", "");

        if (pd != null)
            pd.show();

        CustomVolley.getInstance().postVolley(getActivity(), Urls.Base_Url, hashMap, TAG, new CustomVolley.IRequestCallbacks() {
            @Override
            public void onStringResponse(String response) {
                if (response != null && !response.isEmpty()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.has("Error")) {
                            if (pd != null && pd.isShowing()) {
                                pd.dismiss();
                            }
                            alertDialog = CustomAlertDialog.getInstance().customAlertDialog(getActivity(), "Status", jsonObject.getString("Error"), false, null, null, "Ok", new CustomAlertDialog.CustomClickListener() {
                                @Override
                                public void onCustomClick() {
                                    alertDialog.dismiss();
                                }
                            });
                            alertDialog.show();
                        } else {
                            JSONArray jsonArray = jsonObject.getJSONArray("Table");
                            spConsignorList.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                ConsignorModel model = new ConsignorModel();
                                JSONObject json = jsonArray.getJSONObject(i);
                                model.ConsignorConsigneeID = json.getInt("ConsignorConsigneeID");
                                model.Name = json.getString("Consignor");
                                model.ContactPerson = json.getString("ContactPerson");
                                model.Address1 = json.getString("Address1");
                                model.Address2 = json.getString("Address2");
                                model.Email = json.getString("EmailID");
                                model.Phone = json.getString("PhoneNo");
                                model.Country = json.getString("Country");
                                model.State = json.getString("State");
                                model.City = json.getString("City");
                                model.Zip = json.getString("ZipCode");
                                model.GstNo = json.getString("GSTNo");
                                model.IECNo = json.getString("IECNo");
                                model.PanNo = json.getString("PANNo");
                                model.AadharNo = json.getString("AAdharNo");
                                spConsignorList.add(model);
                            }

                            if (spConsignorList.size() > 0) {
                                for (ConsignorModel model : spConsignorList) {
                                    ConsignorList.add(model.Name + ":" + model.ConsignorConsigneeID);
                                }
                            }

                            if (ConsignorList.size() > 0) {
                                bindAutoComplete(ConsignorList, autoConsignor);
                            }

                            getVendor();
                        }
                    } catch (JSONException e) {
                        if (pd != null) {
                            if (pd.isShowing()) {
                                pd.dismiss();
                            }
                        }
                        showMessage(e.toString());
                    }
                } else if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (pd != null) {
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
                }
                showMessage(error.toString());
            }
        });

    }

    /**
     * Loads a row into the dimension inputs and marks it to be replaced by the next add. Length
     * and breadth are set before height, so the height watcher fired by the third setText already
     * sees both and computes txtvolweight. The explicit set after it then writes the row's stored
     * value. Each setText on txtvolweight fires its watcher and a quote request. A null row
     * changes nothing.
     */
    private void edit_Volumetric(VolumetricModel volumetricModel) {
        if (volumetricModel != null) {
            volumeEdit = true;
            txtlength.setText(String.valueOf(volumetricModel.Length));
            txtbreadth.setText(String.valueOf(volumetricModel.breadth));
            txtheight.setText(String.valueOf(volumetricModel.height));
            editedRow = volumetricModel;
            txtvolweight.setText(String.valueOf(volumetricModel.volweight));

        }
    }


    /**
     * Loads vendors. Each row's Vendor string becomes a spinner item after the "Select Vendor"
     * placeholder, and the vendor listener later reads the code from its second colon-separated
     * part.
     */
    private void getVendor() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("token", Urls.Token);
        hashMap.put("fullName", ShrePref.getFullName(getActivity()));
        hashMap.put("emailID", ShrePref.getEmail(getActivity()));
        hashMap.put("mobileNo", ShrePref.getMobile(getActivity()));
        hashMap.put("callType", Urls.CVendor);
        hashMap.put("latitude", String.valueOf(ShrePref.getLat(getActivity())));
        hashMap.put("longitude", String.valueOf(ShrePref.getLng(getActivity())));
        hashMap.put("imeiNo", imeiNo);
        hashMap.put("CommonId", "");

        if (pd != null)
            pd.show();

        CustomVolley.getInstance().postVolley(getActivity(), Urls.Base_Url, hashMap, TAG, new CustomVolley.IRequestCallbacks() {
            @Override
            public void onStringResponse(String response) {
                if (response != null && !response.isEmpty()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.has("Error")) {
                            if (pd != null && pd.isShowing()) {
                                pd.dismiss();
                            }
                            alertDialog = CustomAlertDialog.getInstance().customAlertDialog(getActivity(), "Status", jsonObject.getString("Error"), false, null, null, "Ok", new CustomAlertDialog.CustomClickListener() {
                                @Override
                                public void onCustomClick() {
                                    alertDialog.dismiss();
                                }
                            });
                            alertDialog.show();
                        } else {
                            JSONArray jsonArray = jsonObject.getJSONArray("Table");
                            vendorModelList.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                VendorModel model = new VendorModel();
                                JSONObject json = jsonArray.getJSONObject(i);
                                model.VendorCode = json.getString("VendorCode");
                                model.VendorName = json.getString("VendorName");
                                model.Vendor = json.getString("Vendor");
                                vendorModelList.add(model);
                            }

                            if (vendorModelList.size() > 0) {
                                spVendorList.clear();
                                spVendorList.add("Select Vendor");
                                for (VendorModel model : vendorModelList) {
                                    spVendorList.add(model.Vendor);
                                }
                            }

                            if (spVendorList.size() > 0) {
                                bindSpinner(spVendorList, spnVendor);
                            }
                            getCurrency();
                        }
                    } catch (JSONException e) {
                        if (pd != null) {
                            if (pd.isShowing()) {
                                pd.dismiss();
                            }
                        }
                        showMessage(e.toString());
                    }
                } else if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (pd != null) {
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
                }
                showMessage(error.toString());
            }
        });
    }

    /**
     * Loads currency codes behind the "Select Currrency" placeholder, which validationfrom
     * compares against. It then selects the INR entry when the list contains one; otherwise the
     * placeholder stays selected.
     */
    private void getCurrency() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("token", Urls.Token);
        hashMap.put("fullName", ShrePref.getFullName(getActivity()));
        hashMap.put("emailID", ShrePref.getEmail(getActivity()));
        hashMap.put("mobileNo", ShrePref.getMobile(getActivity()));
        hashMap.put("callType", Urls.CCurrency);
        hashMap.put("latitude", String.valueOf(ShrePref.getLat(getActivity())));
        hashMap.put("longitude", String.valueOf(ShrePref.getLng(getActivity())));
        hashMap.put("imeiNo", imeiNo);
        hashMap.put("CommonId", "");

        if (pd != null)
            pd.show();

        CustomVolley.getInstance().postVolley(getActivity(), Urls.Base_Url, hashMap, TAG, new CustomVolley.IRequestCallbacks() {
            @Override
            public void onStringResponse(String response) {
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
                            spCurrencyList.clear();
                            spCurrencyList.add("Select Currrency");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject json = jsonArray.getJSONObject(i);
                                spCurrencyList.add(json.getString("CurrencyCode"));
                            }
                            if (spCurrencyList.size() > 0) {
                                bindSpinner(spCurrencyList, spnCurrency);
                            }

                            if (spnCurrency.getSelectedItem().toString() != null) {
                                if (spCurrencyList.size() > 0) {
                                    for (String s : spCurrencyList) {
                                        if (s.equalsIgnoreCase("INR")) {
                                            spnCurrency.setSelection(spCurrencyList.indexOf(s));
                                        }
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        if (pd != null) {
                            if (pd.isShowing()) {
                                pd.dismiss();
                            }
                        }
                        showMessage(e.toString());
                    }
                    // This runs after an "Error" reply and a parse failure too, and its reply
                    // closes the wait dialog. An empty response ends the chain here.
                    getCountry();
                } else if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (pd != null) {
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
                }
                showMessage(error.toString());
            }
        });
    }


    /**
     * Loads country names and binds the same list to both country pickers. This is the last step
     * of the lookup chain.
     */
    private void getCountry() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("token", Urls.Token);
        hashMap.put("fullName", ShrePref.getFullName(getActivity()));
        hashMap.put("emailID", ShrePref.getEmail(getActivity()));
        hashMap.put("mobileNo", ShrePref.getMobile(getActivity()));
        hashMap.put("callType", Urls.CCountry);
        hashMap.put("latitude", String.valueOf(ShrePref.getLat(getActivity())));
        hashMap.put("longitude", String.valueOf(ShrePref.getLng(getActivity())));
        hashMap.put("imeiNo", imeiNo);
        hashMap.put("CommonId", "");

        if (pd != null)
            pd.show();

        CustomVolley.getInstance().postVolley(getActivity(), Urls.Base_Url, hashMap, TAG, new CustomVolley.IRequestCallbacks() {
            @Override
            public void onStringResponse(String response) {
                if (pd != null) {
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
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
                            countryList.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject json = jsonArray.getJSONObject(i);
                                countryList.add(json.getString("Country"));

                            }

                            if (countryList.size() > 0) {
                                bindAutoCompleteOther(countryList, autoConCountry);
                                bindAutoCompleteOther(countryList, autoCeCountry);
                            }
                        }
                    } catch (JSONException e) {
                        if (pd != null) {
                            if (pd.isShowing()) {
                                pd.dismiss();
                            }
                        }
                        showMessage(e.toString());
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (pd != null) {
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
                }
                showMessage(error.toString());
            }
        });
    }

    /**
     * Loads the city names for a state id and binds the same list to both city pickers.
     */
    private void getCity(String s) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("token", Urls.Token);
        hashMap.put("fullName", ShrePref.getFullName(getActivity()));
        hashMap.put("emailID", ShrePref.getEmail(getActivity()));
        hashMap.put("mobileNo", ShrePref.getMobile(getActivity()));
        hashMap.put("callType", Urls.CCity);
        hashMap.put("latitude", String.valueOf(ShrePref.getLat(getActivity())));
        hashMap.put("longitude", String.valueOf(ShrePref.getLng(getActivity())));
        hashMap.put("imeiNo", imeiNo);
        hashMap.put("CommonId", s);

        if (pd != null)
            pd.show();

        CustomVolley.getInstance().postVolley(getActivity(), Urls.Base_Url, hashMap, TAG, new CustomVolley.IRequestCallbacks() {
            @Override
            public void onStringResponse(String response) {
                if (pd != null) {
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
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
                            cityList.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject json = jsonArray.getJSONObject(i);
                                cityList.add(json.getString("City"));

                            }

                            if (cityList.size() > 0) {
                                bindAutoCompleteOther(cityList, autoConCity);
                                bindAutoCompleteOther(cityList, autoCeCity);
                            }
                        }
                    } catch (JSONException e) {
                        if (pd != null) {
                            if (pd.isShowing()) {
                                pd.dismiss();
                            }
                        }
                        showMessage(e.toString());
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (pd != null) {
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
                }
                showMessage(error.toString());
            }
        });
    }

    /**
     * Loads the state names for a country id and binds the same list to both state pickers.
     */
    private void getState(String countryId) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("token", Urls.Token);
        hashMap.put("fullName", ShrePref.getFullName(getActivity()));
        hashMap.put("emailID", ShrePref.getEmail(getActivity()));
        hashMap.put("mobileNo", ShrePref.getMobile(getActivity()));
        hashMap.put("callType", Urls.CState);
        hashMap.put("latitude", String.valueOf(ShrePref.getLat(getActivity())));
        hashMap.put("longitude", String.valueOf(ShrePref.getLng(getActivity())));
        hashMap.put("imeiNo", imeiNo);
        hashMap.put("CommonId", countryId);

        if (pd != null)
            pd.show();

        CustomVolley.getInstance().postVolley(getActivity(), Urls.Base_Url, hashMap, TAG, new CustomVolley.IRequestCallbacks() {
            @Override
            public void onStringResponse(String response) {
                if (pd != null) {
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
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
                            stateList.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject json = jsonArray.getJSONObject(i);
                                stateList.add(json.getString("State"));

                            }

                            if (stateList.size() > 0) {
                                bindAutoCompleteOther(stateList, autoConState);
                                bindAutoCompleteOther(stateList, autoCeState);
                            }
                        }
                    } catch (JSONException e) {
                        if (pd != null) {
                            if (pd.isShowing()) {
                                pd.dismiss();
                            }
                        }
                        showMessage(e.toString());
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (pd != null) {
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
                }
                showMessage(error.toString());
            }
        });
    }

    /**
     * Unlike bindAutoComplete, this keeps each entry whole, so the picked text is the server
     * string with any colon parts intact. The country and state listeners read the id from the
     * colon in that text.
     */
    private void bindAutoCompleteOther(List<String> spList, AutoCompleteTextView autoCompleteTextView) {
        if (getActivity() != null) {
            AutoCompleteAdapter autoCompleteAdapter = new AutoCompleteAdapter(getActivity(), R.layout.autotextview, spList);
            autoCompleteTextView.setThreshold(1);
            autoCompleteTextView.setAdapter(autoCompleteAdapter);

        }
    }

    /**
     * Validates the booking form before submit. Checks run in a fixed order and stop at the first
     * failure, which shows a toast and then either focuses the field or opens the spinner with an
     * error. Vendor and bill-to are required only while their sections are visible.
     */
    public boolean validationfrom() {
        if (txtBookingDate.getText().toString().trim().isEmpty()) {

            Toast.makeText(getActivity(), "Please Select Booking Date", Toast.LENGTH_SHORT).show();
            txtBookingDate.requestFocusFromTouch();
            return false;
        } else if (autoConsignor.getText().toString().trim().isEmpty()) {

            Toast.makeText(getActivity(), "Please Enter Consignor", Toast.LENGTH_SHORT).show();
            autoConsignor.requestFocusFromTouch();
            return false;
        } else if (txtConAddress1.getText().toString().trim().isEmpty()) {
            Toast.makeText(getActivity(), "Please Enter Consignor Address 1", Toast.LENGTH_SHORT).show();
            txtConAddress1.requestFocusFromTouch();
            return false;
        } else if (autoConCountry.getText().toString().trim().isEmpty()) {
            Toast.makeText(getActivity(), "Please Enter Consignor Country", Toast.LENGTH_SHORT).show();
            autoConCountry.requestFocusFromTouch();
            return false;
        } else if (autoConsigneeName.getText().toString().trim().isEmpty()) {
            Toast.makeText(getActivity(), "Please Enter Consignee Name", Toast.LENGTH_SHORT).show();
            autoConsigneeName.requestFocusFromTouch();
            return false;
        } else if (txtCeAddress1.getText().toString().trim().isEmpty()) {
            Toast.makeText(getActivity(), "Please Enter Consignee Address 1", Toast.LENGTH_SHORT).show();
            txtCeAddress1.requestFocusFromTouch();
            return false;
        } else if (txtCeZip.getText().toString().trim().isEmpty()) {
            Toast.makeText(getActivity(), "Please Enter Consignee Zip", Toast.LENGTH_SHORT).show();
            txtCeZip.requestFocusFromTouch();
            return false;
        } else if (autoCeCountry.getText().toString().trim().isEmpty()) {
            Toast.makeText(getActivity(), "Please Enter Consignee Country", Toast.LENGTH_SHORT).show();
            autoCeCountry.requestFocusFromTouch();
            return false;
        } else if (txtCePhone.getText().toString().trim().isEmpty()) {
            Toast.makeText(getActivity(), "Please Enter Consignee Phone", Toast.LENGTH_SHORT).show();
            txtCePhone.requestFocusFromTouch();
            return false;
        } else if (lnlforwarding.getVisibility() == View.VISIBLE && spnVendor.getSelectedItem().toString().trim().equalsIgnoreCase("Select Vendor")) {
            setSpinnerError(spnVendor, "Please Select Vendor");
            Toast.makeText(getActivity(), "Please Select Vendor", Toast.LENGTH_SHORT).show();
            return false;
        } else if (lnlBillTo.getVisibility() == View.VISIBLE && spnBillTo.getSelectedItem().toString().trim().equalsIgnoreCase("Please Select Bill Type")) {
            setSpinnerError(spnBillTo, "Please Select Bill Shipment To");
            Toast.makeText(getActivity(), "Please Select Bill Shipment To", Toast.LENGTH_SHORT).show();
            return false;
        }

        // Export details are checked only while both department layouts are visible, and then only
        // for the vendor panel on screen. linearFedex requires all eight of its fields;
        // linearCheckDHL requires only GST paid, bond, invoice type and invoice date.
        if (lnlDepartmentGeneration.getVisibility() == View.VISIBLE) {
            if (lnlDepartmentRefGen.getVisibility() == View.VISIBLE) {

                if (linearFedex.getVisibility() == View.VISIBLE) {
                    if (spnCSBSelection.getSelectedItem().toString().trim().equalsIgnoreCase("Select")) {
                        setSpinnerError(spnCSBSelection, "Please Select CSB Selection");
                        Toast.makeText(getActivity(), "Please Select CSB Selection", Toast.LENGTH_SHORT).show();
                        return false;
                    } else if (spnTerm.getSelectedItem().toString().trim().equalsIgnoreCase("Select")) {
                        setSpinnerError(spnTerm, "Please Select Term of Invoice");
                        Toast.makeText(getActivity(), "Please Select Term of Invoice", Toast.LENGTH_SHORT).show();
                        return false;
                    } else if (spnShipment.getSelectedItem().toString().trim().equalsIgnoreCase("Select")) {
                        setSpinnerError(spnShipment, "Please Select E-Com of Shipment");
                        Toast.makeText(getActivity(), "Please Select E-Com of Shipment", Toast.LENGTH_SHORT).show();
                        return false;
                    } else if (spnMEIS.getSelectedItem().toString().trim().equalsIgnoreCase("Select")) {
                        setSpinnerError(spnMEIS, "Please Select MEIS");
                        Toast.makeText(getActivity(), "Please Select MEIS", Toast.LENGTH_SHORT).show();
                        return false;
                    } else if (txtTotalGst.getText().toString().trim().isEmpty()) {
                        Toast.makeText(getActivity(), "Please Enter Total GST Paid", Toast.LENGTH_SHORT).show();
                        txtTotalGst.requestFocusFromTouch();
                        return false;
                    } else if (spnAgaintBond.getSelectedItem().toString().trim().equalsIgnoreCase("Select")) {
                        setSpinnerError(spnAgaintBond, "Please Select Againt Bond or UT");
                        Toast.makeText(getActivity(), "Please Select Againt Bond or UT", Toast.LENGTH_SHORT).show();
                        return false;
                    } else if (spnInvoiceType.getSelectedItem().toString().trim().equalsIgnoreCase("Select")) {
                        setSpinnerError(spnInvoiceType, "Please Select Invoice Type");
                        Toast.makeText(getActivity(), "Please Select Invoice Type", Toast.LENGTH_SHORT).show();
                        return false;
                    } else if (txtInvoiceDate.getText().toString().trim().isEmpty()) {
                        Toast.makeText(getActivity(), "Please Select Invoice Date", Toast.LENGTH_SHORT).show();
                        txtInvoiceDate.requestFocusFromTouch();
                        return false;
                    }
                }
                if (linearCheckDHL.getVisibility() == View.VISIBLE) {
                    if (txtTotalGst.getText().toString().trim().isEmpty()) {
                        Toast.makeText(getActivity(), "Please Enter Total GST Paid", Toast.LENGTH_SHORT).show();
                        txtTotalGst.requestFocusFromTouch();
                        return false;
                    } else if (spnAgaintBond.getSelectedItem().toString().trim().equalsIgnoreCase("Select")) {
                        setSpinnerError(spnAgaintBond, "Please Select Againt Bond or UT");
                        Toast.makeText(getActivity(), "Please Select Againt Bond or UT", Toast.LENGTH_SHORT).show();
                        return false;
                    } else if (spnInvoiceType.getSelectedItem().toString().trim().equalsIgnoreCase("Select")) {
                        setSpinnerError(spnInvoiceType, "Please Select Invoice Type");
                        Toast.makeText(getActivity(), "Please Select Invoice Type", Toast.LENGTH_SHORT).show();
                        return false;
                    } else if (txtInvoiceDate.getText().toString().trim().isEmpty()) {
                        Toast.makeText(getActivity(), "Please Select Invoice Date", Toast.LENGTH_SHORT).show();
                        txtInvoiceDate.requestFocusFromTouch();
                        return false;
                    }
                }
            }

        }

        // These package checks apply to every booking: pieces, total value, a currency other than
        // the placeholder, actual weight and description. Here the actual weight only has to be
        // non-empty, so the seeded 0.000 passes.
        if (txtPieces.getText().toString().trim().isEmpty()) {
            Toast.makeText(getActivity(), "Please Enter Pieces", Toast.LENGTH_SHORT).show();
            txtPieces.requestFocusFromTouch();
            return false;
        } else if (txtTotalValue.getText().toString().trim().isEmpty()) {
            Toast.makeText(getActivity(), "Please Enter Total Value", Toast.LENGTH_SHORT).show();
            txtTotalValue.requestFocusFromTouch();
            return false;
        } else if (spnCurrency.getSelectedItem().toString().trim().equalsIgnoreCase("Select Currrency")) {
            setSpinnerError(spnCurrency, "Please Select Currency");
            Toast.makeText(getActivity(), "Please Select Currency", Toast.LENGTH_SHORT).show();
            return false;
        } else if (txtActualWeight.getText().toString().trim().isEmpty()) {
            Toast.makeText(getActivity(), "Please Enter Actual Weight", Toast.LENGTH_SHORT).show();
            txtActualWeight.requestFocusFromTouch();
            return false;
        } else if (txtDescription.getText().toString().trim().isEmpty()) {
            Toast.makeText(getActivity(), "Please Enter Description", Toast.LENGTH_SHORT).show();
            txtDescription.requestFocusFromTouch();
            return false;
        } else
            return true;
    }

    /**
     * Marks a spinner as invalid by writing the message into its selected item view and opening
     * the dropdown. It does nothing when the spinner shows no item view.
     */
    private void setSpinnerError(Spinner spinner, String error) {
        View selectedView = spinner.getSelectedView();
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
     * Creates the fused location client on first use and returns the same instance after that.
     */
    private FusedLocationProviderClient getFusedLocationProviderClient() {
        if (mFusedLocationClient == null) {
            mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
        }

        return mFusedLocationClient;
    }

    /**
     * Reads the last known location, then builds and posts the form. With a location whose
     * longitude is non-zero, latitude and longitude are updated first. Otherwise the form is still
     * posted with the previous coordinates, which are 0.0 until a location has been read, and a
     * toast asks the user to retry.
     */
    void registerForLocationUpdates() {
        FusedLocationProviderClient fusedLocationProviderClient = getFusedLocationProviderClient();

        if (fusedLocationProviderClient != null) {
            try {
                fusedLocationProviderClient.getLastLocation().addOnCompleteListener(new OnCompleteListener<Location>() {
                    @Override
                    public void onComplete(Task<Location> task) {
                        Location location = task.getResult();
                        if (location != null && location.getLongitude() != 0.0) {
                            latitude = location.getLatitude();
                            longitude = location.getLongitude();
                            JSONObject jsonObject = getSaveJSONArray();
                            if (jsonObject != null) {
                                saveDataOnLive(jsonObject.toString());
                            }
                        } else {
                            JSONObject jsonObject = getSaveJSONArray();
                            if (jsonObject != null) {
                                saveDataOnLive(jsonObject.toString());
                            }
                            Toast.makeText(getActivity(), "Please Try Again GPS Not Available.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } catch (SecurityException ex) {
                // Without location permission getLastLocation throws SecurityException, which is
                // caught here, so the form is not posted.
                ex.getMessage();
            }
        }
    }

    /**
     * Posts the form JSON with the coordinates to the booking upload URL. On Status "1" the
     * reply's Msg is shown. Tapping OK then opens the payment activity with AwbNo and amount for a
     * CASH customer with a non-zero amount, and clears the form otherwise. Any other Status shows
     * only Msg.
     */
    private void saveDataOnLive(String json) {

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("token", Urls.Token);
        hashMap.put("mobileNo", ShrePref.getMobile(getActivity()));
        // These are the coordinates set by registerForLocationUpdates, not the stored values that
        // the other requests send.
        hashMap.put("latitude", String.valueOf(latitude));
        hashMap.put("longitude", String.valueOf(longitude));
        hashMap.put("imeiNo", imeiNo);
        hashMap.put("CallType", "OrderBooking");
        hashMap.put("JSONString", json);

        if (pd != null) {
            pd.show();
        }
        CustomVolley.getInstance().postVolley(getActivity(), Urls.URLUploadBookingData, hashMap, TAG, new CustomVolley.IRequestCallbacks() {
            @Override
            public void onStringResponse(String response) {
                if (pd != null) {
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
                }
                if (response != null && !response.isEmpty()) {
                    try {
                        JSONObject res = new JSONObject(response);
                        JSONArray jsonArray = res.getJSONArray("Table");
                        final JSONObject jsonObject = jsonArray.getJSONObject(0);

                        if (jsonObject.getString("Status").equalsIgnoreCase("1")) {
                            alertDialog = CustomAlertDialog.getInstance().customAlertDialog(getActivity(), "Status", jsonObject.getString("Msg"), false, null, null, "Ok", new CustomAlertDialog.CustomClickListener() {
                                @Override
                                public void onCustomClick() {

                                    // amount already has any wallet share taken off, so a booking
                                    // paid in full from the wallet skips the payment screen and
                                    // the form is cleared.
                                    if (ShrePref.getCustomerType(getActivity()).equalsIgnoreCase("CASH")) {
                                        if (amount != 0) {
                                            try {
                                                Intent intent = new Intent(getActivity(), PaytmPaymentActivity.class);
                                                intent.putExtra("AwbNo", jsonObject.getString("AwbNo"));
                                                intent.putExtra("Amount", amount);
                                                intent.putExtra("ForName", "Booking");
                                                startActivity(intent);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                showMessage(e.toString());
                                            }
                                        } else {
                                            resetFrom();
                                        }
                                    } else {
                                        resetFrom();
                                    }
                                }
                            });
                            alertDialog.show();
                        } else {
                            alertDialog = CustomAlertDialog.getInstance().customAlertDialog(getActivity(), "Status", jsonObject.getString("Msg"), false, null, null, "Ok", new CustomAlertDialog.CustomClickListener() {
                                @Override
                                public void onCustomClick() {
                                    alertDialog.dismiss();
                                }
                            });
                            alertDialog.show();
                        }
                    } catch (JSONException e) {
                        if (pd != null) {
                            if (pd.isShowing()) {
                                pd.dismiss();
                            }
                        }
                        showMessage(e.toString());
                    }
                } else {
                    // An empty reply shows an error here, whereas the lookup calls stay silent on
                    // one.
                    showMessage("Response is Empty.");
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (pd != null) {
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
                }
                showMessage(error.toString());
            }
        });
    }

    /**
     * Shows msg in an error alert whose OK dismisses it. Request failures and parse failures
     * throughout this class use it.
     */
    public void showMessage(String msg) {
        alertDialog = CustomAlertDialog.getInstance().customAlertDialog(getActivity(), "Error", msg, false, null, null, "Ok", new CustomAlertDialog.CustomClickListener() {
            @Override
            public void onCustomClick() {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Builds {"BookingForm": {...}} from the current form. Empty text fields go out as "", or as
     * "0" for numeric fields, and spinners at their placeholder go out as "". If a put throws, an
     * error alert is shown and the root comes back without the BookingForm entry.
     */
    public JSONObject getSaveJSONArray() {
        JSONObject root = new JSONObject();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ReferenceNo", (txtRefernceNo.getText().toString().trim().equalsIgnoreCase("")) ? "" : txtRefernceNo.getText().toString().trim());
            jsonObject.put("BookingDate", (txtBookingDate.getText().toString().trim().equalsIgnoreCase("")) ? "" : txtBookingDate.getText().toString().trim());
            jsonObject.put("ConsignorName", (autoConsignor.getText().toString().trim().equalsIgnoreCase("")) ? "" : autoConsignor.getText().toString().trim());
            jsonObject.put("ConsignorContactPerson", (txtConsignContactPerson.getText().toString().trim().equalsIgnoreCase("")) ? "" : txtConsignContactPerson.getText().toString().trim());
            jsonObject.put("ConsignorAddress1", (txtConAddress1.getText().toString().trim().equalsIgnoreCase("")) ? "" : txtConAddress1.getText().toString().trim());
            jsonObject.put("ConsignorAddress2", (txtConAddress2.getText().toString().trim().equalsIgnoreCase("")) ? "" : txtConAddress2.getText().toString().trim());
            jsonObject.put("ConsignorAddress3", (txtConAddress3.getText().toString().trim().equalsIgnoreCase("")) ? "" : txtConAddress3.getText().toString().trim());
            jsonObject.put("ConsignorEmail", (txtConEmail.getText().toString().trim().equalsIgnoreCase("")) ? "" : txtConEmail.getText().toString().trim());
            jsonObject.put("ConsignorCity", (autoConCity.getText().toString().trim().equalsIgnoreCase("")) ? "" : autoConCity.getText().toString().trim());
            jsonObject.put("ConsignorState", (autoConState.getText().toString().trim().equalsIgnoreCase("")) ? "" : autoConState.getText().toString().trim());
            jsonObject.put("ConsignorCountry", (autoConCountry.getText().toString().trim().equalsIgnoreCase("")) ? "" : autoConCountry.getText().toString().trim());
            jsonObject.put("ConsignorPhone", (txtConPhone.getText().toString().trim().equalsIgnoreCase("")) ? "" : txtConPhone.getText().toString().trim());
            jsonObject.put("ConsignorZip", (txtConZip.getText().toString().trim().equalsIgnoreCase("")) ? "" : txtConZip.getText().toString().trim());
            jsonObject.put("ConsignorGSTNo", (txtConGstNo.getText().toString().trim().equalsIgnoreCase("")) ? "" : txtConGstNo.getText().toString().trim());
            jsonObject.put("ConsignorIECNo", (txtIECNo.getText().toString().trim().equalsIgnoreCase("")) ? "" : txtIECNo.getText().toString().trim());
            jsonObject.put("ConsignorPANNo", (txtConPANNo.getText().toString().trim().equalsIgnoreCase("")) ? "" : txtConPANNo.getText().toString().trim());
            jsonObject.put("ConsignorAddhaarNo", (txtConAddhaar.getText().toString().trim().equalsIgnoreCase("")) ? "" : txtConAddhaar.getText().toString().trim());
            jsonObject.put("ConsigneeName", (autoConsigneeName.getText().toString().trim().equalsIgnoreCase("")) ? "" : autoConsigneeName.getText().toString().trim());
            jsonObject.put("ConsigneeContactPerson", (txtCeContactPerson.getText().toString().trim().equalsIgnoreCase("")) ? "" : txtCeContactPerson.getText().toString().trim());
            jsonObject.put("ConsigneeAddress1", (txtCeAddress1.getText().toString().trim().equalsIgnoreCase("")) ? "" : txtCeAddress1.getText().toString().trim());
            jsonObject.put("ConsigneeAddress2", (txtCeAddress2.getText().toString().trim().equalsIgnoreCase("")) ? "" : txtCeAddress2.getText().toString().trim());
            jsonObject.put("ConsigneeAddress3", (txtCeAddress3.getText().toString().trim().equalsIgnoreCase("")) ? "" : txtCeAddress3.getText().toString().trim());
            jsonObject.put("ConsigneeEmail", (txtCeEmail.getText().toString().trim().equalsIgnoreCase("")) ? "" : txtCeEmail.getText().toString().trim());
            jsonObject.put("ConsigneeCity", (autoCeCity.getText().toString().trim().equalsIgnoreCase("")) ? "" : autoCeCity.getText().toString().trim());
            jsonObject.put("ConsigneeState", (autoCeState.getText().toString().trim().equalsIgnoreCase("")) ? "" : autoCeState.getText().toString().trim());
            jsonObject.put("ConsigneeCountry", (autoCeCountry.getText().toString().trim().equalsIgnoreCase("")) ? "" : autoCeCountry.getText().toString().trim());
            jsonObject.put("ConsigneePhone", (txtCePhone.getText().toString().trim().equalsIgnoreCase("")) ? "" : txtCePhone.getText().toString().trim());
            jsonObject.put("ConsigneeZip", (txtCeZip.getText().toString().trim().equalsIgnoreCase("")) ? "" : txtCeZip.getText().toString().trim());

            // Only the second colon-separated part of the vendor item is sent, the same code the
            // vendor listener uses.
            if (spnVendor != null)
                jsonObject.put("Vendor", (spnVendor.getSelectedItem().toString().equalsIgnoreCase("Select Vendor")) ? "" : spnVendor.getSelectedItem().toString().split(":")[1].trim());
            else
                jsonObject.put("Vendor", "");
            if (spnServiceType.getSelectedItem() != null)
                jsonObject.put("ServiceType", (spnServiceType.getSelectedItem().toString().equalsIgnoreCase("Select Service Type")) ? "" : spnServiceType.getSelectedItem().toString().trim());
            else
                jsonObject.put("ServiceType", "");
            if (spnPackingType.getSelectedItem() != null)
                jsonObject.put("PackagingType", (spnPackingType.getSelectedItem().toString().trim().equalsIgnoreCase("Select Packaging Type")) ? "" : spnPackingType.getSelectedItem().toString().trim());
            else
                jsonObject.put("PackagingType", "");

            // BillShipmentTo is left out when spnBillTo has no selection, and sent empty while the
            // bill-to section is hidden, as it starts for CASH customers.
            if (spnBillTo.getSelectedItem() != null) {
                if (lnlBillTo.getVisibility() == View.VISIBLE)
                    jsonObject.put("BillShipmentTo", (spnBillTo.getSelectedItem().toString().trim().equalsIgnoreCase("Please Select Bill Type")) ? "" : spnBillTo.getSelectedItem().toString().trim());
                else
                    jsonObject.put("BillShipmentTo", "");
            }
            jsonObject.put("VendorAccNo", (txtVendorAccNo.getText().toString().trim().isEmpty()) ? "" : txtVendorAccNo.getText().toString().trim());

            jsonObject.put("BillDutiesTo", (spnBillDutiesTo.getSelectedItem().toString().trim().equalsIgnoreCase("Please Select Bill Duties To")) ? "" : spnBillDutiesTo.getSelectedItem().toString().trim());
            jsonObject.put("DutiesAccNo", (txtDutiesAccNo.getText().toString().trim().isEmpty()) ? "" : txtDutiesAccNo.getText().toString().trim());

            jsonObject.put("CSBSelection", (spnCSBSelection.getSelectedItem().toString().trim().equalsIgnoreCase("Select")) ? "" : spnCSBSelection.getSelectedItem().toString().trim());
            jsonObject.put("TermofInvoice", (spnTerm.getSelectedItem().toString().trim().equalsIgnoreCase("Select")) ? "" : spnTerm.getSelectedItem().toString().trim());
            jsonObject.put("EComofShipment", (spnShipment.getSelectedItem().toString().trim().equalsIgnoreCase("Select")) ? "" : spnShipment.getSelectedItem().toString().trim());
            jsonObject.put("MEIS", (spnMEIS.getSelectedItem().toString().trim().equalsIgnoreCase("Select")) ? "" : spnMEIS.getSelectedItem().toString().trim());
            jsonObject.put("TotalGSTPaid", (txtTotalGst.getText().toString().trim().isEmpty()) ? "" : txtTotalGst.getText().toString().trim());
            jsonObject.put("InvoiceNo", (txtInvoiceNo.getText().toString().trim().isEmpty()) ? "" : txtInvoiceNo.getText().toString().trim());
            jsonObject.put("BondorUT", (spnAgaintBond.getSelectedItem().toString().trim().equalsIgnoreCase("Select")) ? "" : spnAgaintBond.getSelectedItem().toString().trim());
            jsonObject.put("InvoiceDate", (txtInvoiceDate.getText().toString().trim().isEmpty()) ? "" : txtInvoiceDate.getText().toString().trim());
            jsonObject.put("InvoiceType", (spnInvoiceType.getSelectedItem().toString().trim().equalsIgnoreCase("Select")) ? "" : spnInvoiceType.getSelectedItem().toString().trim());

            jsonObject.put("TotalGSTPaid", (txtTotalGst.getText().toString().trim().isEmpty()) ? "" : txtTotalGst.getText().toString().trim());
            jsonObject.put("InvoiceNo", (txtInvoiceNo.getText().toString().trim().isEmpty()) ? "" : txtInvoiceNo.getText().toString().trim());
            jsonObject.put("BondorUT", (spnAgaintBond.getSelectedItem().toString().trim().equalsIgnoreCase("Select")) ? "" : spnAgaintBond.getSelectedItem().toString().trim());
            jsonObject.put("InvoiceDate", (txtInvoiceDate.getText().toString().trim().isEmpty()) ? "" : txtInvoiceDate.getText().toString().trim());
            jsonObject.put("InvoiceType", (spnInvoiceType.getSelectedItem().toString().trim().equalsIgnoreCase("Select")) ? "" : spnInvoiceType.getSelectedItem().toString().trim());

            // Sent as the number 1 when the indemnity clause is checked and 0 otherwise.
            jsonObject.put("IsIndemnityClauseRead", (!chkIndemnityClause.isChecked()) ? 0 : 1);

            // Numeric fields default to "0" rather than "" when empty.
            jsonObject.put("Pieces", (txtPieces.getText().toString().trim().isEmpty()) ? "0" : txtPieces.getText().toString().trim());
            jsonObject.put("TotalValue", (txtTotalValue.getText().toString().trim().isEmpty()) ? "0" : txtTotalValue.getText().toString().trim());
            if (spnCurrency.getSelectedItem() != null)
                jsonObject.put("Currency", (spnCurrency.getSelectedItem().toString().trim().equalsIgnoreCase("Select")) ? "" : spnCurrency.getSelectedItem().toString().trim());
            jsonObject.put("WeightUnit", (spnWeightUnit.getSelectedItem().toString().trim().equalsIgnoreCase("Select")) ? "" : spnWeightUnit.getSelectedItem().toString().trim());
            jsonObject.put("ActualWeight", (txtActualWeight.getText().toString().trim().isEmpty()) ? "0" : txtActualWeight.getText().toString().trim());

            // Holds one entry per volumetric row with its dimensions and weight. The VolMetric key
            // is left out when there are no rows.
            JSONArray jsonArray = new JSONArray();
            if (volMetricModelList.size() > 0) {

                for (VolumetricModel model : volMetricModelList) {
                    JSONObject json = new JSONObject();
                    json.put("Length", model.Length);
                    json.put("Breadth", model.breadth);
                    json.put("Height", model.height);
                    json.put("VolMetricWeight", model.volweight);
                    jsonArray.put(json);
                }
                jsonObject.put("VolMetric", jsonArray);
            }


            jsonObject.put("TotalWeight", (txtTotalWeight.getText().toString().trim().isEmpty()) ? "0" : txtTotalWeight.getText().toString().trim());
            jsonObject.put("TotalVolWeight", (txtTotalVolWeight.getText().toString().trim().isEmpty()) ? "0" : txtTotalVolWeight.getText().toString().trim());
            jsonObject.put("TotalChargeWeight", (txtTotalChargeWeight.getText().toString().trim().isEmpty()) ? "0" : txtTotalChargeWeight.getText().toString().trim());

            // Maps the type spinner to the server codes: NON-DOCX gives "ND" and DOCX gives "DX".
            jsonObject.put("Type", (spnType.getSelectedItem().toString().trim().equalsIgnoreCase("Select")) ? "" : (spnType.getSelectedItem().toString().trim().equalsIgnoreCase("NON-DOCX")) ? "ND" : "DX");

            jsonObject.put("HSCode", (txtHsCode.getText().toString().trim().isEmpty()) ? "" : txtHsCode.getText().toString().trim());
            jsonObject.put("Description", (txtDescription.getText().toString().trim().isEmpty()) ? "" : txtDescription.getText().toString().trim());
            jsonObject.put("Unit", (txtUnit.getText().toString().trim().isEmpty()) ? "0" : txtUnit.getText().toString().trim());
            jsonObject.put("UnitValue", (txtUnitValue.getText().toString().trim().isEmpty()) ? "0" : txtUnitValue.getText().toString().trim());
            jsonObject.put("Total", (!txtTotal.getText().toString().trim().isEmpty()) ? txtTotal.getText().toString().trim() : "0");

            // Repeats the stored customer type, the same value that selects the CASH behaviour
            // throughout this class.
            jsonObject.put("CustomerType", (!ShrePref.getCustomerType(getActivity()).isEmpty()) ? ShrePref.getCustomerType(getActivity()) : "");
            // Reflects the last change of the wallet checkbox, and the server receives "No" if the
            // box was never touched.
            jsonObject.put("UseWallet", (wallet == null) ? "No" : wallet);

            // The whole form sits under the single BookingForm key, and saveDataOnLive sends the
            // root as JSONString.
            root.put("BookingForm", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
            showMessage(e.toString());
        }
        return root;
    }

    /**
     * Lists the volumetric rows with edit and delete icons. It reads the fragment's own list, so
     * rows the fragment adds or removes appear after notifyDataSetChanged, and each bind
     * recomputes the totals.
     */
    class VolmetricAdapter extends RecyclerView.Adapter<VolmetricAdapter.ViewHolder> {
        Context context;
        List<VolumetricModel> volumetricModelList;

        private VolmetricAdapter(Context context, List<VolumetricModel> volumetricModelList) {
            this.context = context;
            this.volumetricModelList = OrderBookingFragment.this.volMetricModelList;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            View view = layoutInflater.inflate(R.layout.details, parent, false);
            return new ViewHolder(view);
        }

        /**
         * Fills one row's labels, tags both icons with that row and attaches their click
         * listeners. The edit listener reads the row back from the tag.
         */
        @Override
        public void onBindViewHolder(ViewHolder holder, final int i) {
            VolumetricModel volumetricModel = volumetricModelList.get(i);
            holder.img_edit.setTag(volumetricModel);
            holder.img_delete.setTag(volumetricModel);

            holder.tv_Length.setText(String.valueOf(volumetricModel.Length));
            holder.tv_Breadth.setText(String.valueOf(volumetricModel.breadth));
            holder.tv_Height.setText(String.valueOf(volumetricModel.height));
            holder.tv_VolWeight.setText(String.valueOf(volumetricModel.volweight));

            // Every bind recomputes the volumetric total over all rows and then the charge weight,
            // so the last row to bind leaves the final totals. On a tie the volumetric text is
            // used. With 10.0 actual and rows of 12.0 and 6.0 the charge becomes 18.0.
            if (volMetricModelList.size() > 0) {
                double totalVolWeight = 0;
                for (VolumetricModel model : volMetricModelList) {
                    totalVolWeight += model.volweight;
                }
                txtTotalVolWeight.setText(String.valueOf(totalVolWeight));
            }

            if (!txtTotalWeight.getText().toString().trim().isEmpty() && !txtTotalVolWeight.getText().toString().trim().isEmpty()) {
                if (Double.parseDouble(txtTotalWeight.getText().toString().trim()) > Double.parseDouble(txtTotalVolWeight.getText().toString().trim())) {


                    txtTotalChargeWeight.setText(txtTotalWeight.getText().toString().trim());

                } else if (Double.parseDouble(txtTotalWeight.getText().toString().trim()) < Double.parseDouble(txtTotalVolWeight.getText().toString().trim())) {
                    txtTotalChargeWeight.setText(txtTotalVolWeight.getText().toString().trim());
                } else {
                    txtTotalChargeWeight.setText(txtTotalVolWeight.getText().toString().trim());
                }
            } else {
                txtTotalChargeWeight.setText(txtTotalVolWeight.getText().toString().trim());
            }


            // Edit passes the tagged row to edit_Volumetric, which fills the inputs and sets the
            // replace-on-add state.
            holder.img_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    VolumetricModel model = (VolumetricModel) view.getTag();
                    edit_Volumetric(model);
                }
            });

            // Delete asks for confirmation first, and Cancel does nothing. OK removes the row at
            // the position this holder was bound with and refreshes the list.
            holder.img_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog = CustomAlertDialog.getInstance().customAlertDialog(context, "Delete", "Do You Want to Delete?", true, "Cancel", new CustomAlertDialog.CustomClickListener() {
                        @Override
                        public void onCustomClick() {

                        }
                    }, "Ok", new CustomAlertDialog.CustomClickListener() {
                        @Override
                        public void onCustomClick() {
                            if (volumetricModelList.size() > 0) {

                                volumetricModelList.remove(i);
                                volmetricAdapter.notifyDataSetChanged();
                            }
                            // When the last row is removed, no row binds afterwards, so the totals
                            // are set here: no volumetric weight, and the actual weight is charged.
                            if (volumetricModelList.size() == 0) {
                                linearDetaiilofvolMetric.setVisibility(View.GONE);
                                txtTotalVolWeight.setText("0.000");
                                txtTotalChargeWeight.setText(txtTotalWeight.getText().toString().trim());
                            } else {
                                linearDetaiilofvolMetric.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                    alertDialog.show();

                }
            });
        }

        /**
         * Counts the shared fragment list, the same list onBindViewHolder indexes.
         */
        @Override
        public int getItemCount() {
            return volumetricModelList.size();
        }

        /**
         * Holds the edit and delete icons and the four labels of one row in the details layout.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView img_edit, img_delete;
            TextView tv_Length, tv_Breadth, tv_Height, tv_VolWeight;

            public ViewHolder(View itemView) {
                super(itemView);
                img_edit = itemView.findViewById(R.id.img_edit);
                img_delete = itemView.findViewById(R.id.img_delete);
                tv_Length = itemView.findViewById(R.id.tv_Length);
                tv_Breadth = itemView.findViewById(R.id.tv_Breadth);
                tv_Height = itemView.findViewById(R.id.tv_Height);
                tv_VolWeight = itemView.findViewById(R.id.tv_VolWeight);
            }
        }
    }
}
