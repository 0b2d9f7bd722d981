/*
 * Runs one Paytm payment for an order passed in the launching intent, then shows whether it
 * succeeded. onCreate reads the order id, the amount and optional address extras. getCheckSum
 * posts them to the app's server, which replies with a checksum, merchant id, callback URL and
 * environment. prepareOrder merges these into the map from preparePayTmParams, and placeOrder
 * hands that map to the Paytm SDK. When the SDK reports a transaction, generateVerifyCheckSum asks
 * the server for the final status, and showOrderStatus swaps the loader for a success or failure
 * panel. Each step fills fields that the next one reads, so the calls must run in this order.
 */
package sipl.deepbluexpress_customer.base.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.paytm.pgsdk.Log;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import sipl.deepbluexpress_customer.R;
import sipl.deepbluexpress_customer.base.url.Urls;
import sipl.deepbluexpress_customer.base.utils.CustomAlertDialog;
import sipl.deepbluexpress_customer.base.utils.CustomProgressDialog;
import sipl.deepbluexpress_customer.base.utils.CustomVolley;
import sipl.deepbluexpress_customer.base.utils.ShrePref;

public class PaytmPaymentActivity extends AppCompatActivity {

    /**
     * Tag passed to CustomVolley with each request this activity sends.
     */
    private final static String TAG = PaytmPaymentActivity.class.getSimpleName();
    private boolean IS_PATM_STAGIN = true;


    /**
     * Order id sent to the server and to Paytm; it comes from the "AwbNo" extra and stays "" when
     * that extra is absent.
     */
    String OrderId="";
    /**
     * Amount is the "Amount" double extra as text, so 150 becomes "150.0"; imeiNo is never
     * assigned here and is sent as "".
     */
    private String imeiNo="",Amount;
    /**
     * Filled by getCheckSum from the server row's "Msg", and later overwritten by
     * generateVerifyCheckSum with the text of the verify response.
     */
    String paytmChecksum = "";
    /**
     * Mid is set by getCheckSum and read again by generateVerifyCheckSum, so verification relies
     * on the checksum step having succeeded first.
     */
    String Mid = "";
    String CallbackUrl = "";
    /**
     * Environment chosen by the server; placeOrder uses the staging service only for "TEST" in any
     * letter case.
     */
    String PaytmEnvirnoment="";

    /**
     * Address details forwarded in the checksum request; they stay "" unless ForName is "Payment".
     */
    private String ForName="",Name="",State="",City="", PinCode="",Address="",AltEmailID="",AltMobileNo="";

    Dialog pd;
    /**
     * Shared by every error path; each new alert replaces the previous reference held here.
     */
    private AlertDialog alertDialog;

    @BindView(R.id.lbl_status)
    TextView lblStatus;

    @BindView(R.id.loader)
    AVLoadingIndicatorView loader;

    @BindView(R.id.icon_status)
    ImageView iconStatus;

    @BindView(R.id.status_message)
    TextView statusMessage;

    @BindView(R.id.title_status)
    TextView responseTitle;

    @BindView(R.id.btn_check_orders)
    TextView btnCheckOrders;

    @BindView(R.id.layout_order_placed)
    LinearLayout layoutOrderPlaced;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paytm_payment);

        ButterKnife.bind(this);

        pd = CustomProgressDialog.getInstance().customProgressDialog(PaytmPaymentActivity.this);

        if(getIntent() != null){

            // A null extra leaves the field at its "" default instead of storing null, so the
            // later params.put calls receive text.
            if(getIntent().getStringExtra("AwbNo") != null){
                OrderId = getIntent().getStringExtra("AwbNo");
            }

            // getDoubleExtra returns 0 when the extra is missing, so the amount becomes "0.0"
            // instead of the code failing.
            Amount = String.valueOf(getIntent().getDoubleExtra("Amount",0));

            if(getIntent().getStringExtra("ForName") != null){
                ForName = getIntent().getStringExtra("ForName");
                // Address extras are read only when ForName equals "Payment", ignoring case; for
                // any other ForName they remain "" but are still sent.
                if(ForName.equalsIgnoreCase("Payment")) {

                    if(getIntent().getStringExtra("Name") != null)
                        Name = getIntent().getStringExtra("Name");

                    if(getIntent().getStringExtra("State") != null)
                        State = getIntent().getStringExtra("State");

                    if(getIntent().getStringExtra("City") != null)
                        City = getIntent().getStringExtra("City");

                    if(getIntent().getStringExtra("PinCode") != null)
                        PinCode = getIntent().getStringExtra("PinCode");

                    if(getIntent().getStringExtra("ShippingAddress") != null)
                        Address = getIntent().getStringExtra("ShippingAddress");

                    if(getIntent().getStringExtra("EmailID") != null)
                        AltEmailID = getIntent().getStringExtra("EmailID");

                    if(getIntent().getStringExtra("MobileNumber") != null)
                        AltMobileNo = getIntent().getStringExtra("MobileNumber");
                }

            }
        }

        // Starts the chain; every later step runs from network or SDK callbacks.
        getCheckSum();

        btnCheckOrders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens DashBoradActivity and finishes this one, so Back does not return to the
                // payment screen.
                Intent i = new Intent(PaytmPaymentActivity.this, DashBoradActivity.class);
                startActivity(i);
                finish();
            }
        });
    }

    /**
     * Takes a string resource id, so callers pass R.string constants rather than literal text.
     */
    private void setStatus(int msgResId){
        lblStatus.setText(msgResId);
    }

    /**
     * Must run after getCheckSum has set paytmChecksum, Mid and CallbackUrl, because it copies
     * those fields into the order map before placeOrder reads it.
     */
    private void prepareOrder(){
        setStatus(R.string.msg_preparing_order);

        Map<String, String> paytmParams = preparePayTmParams();
        paytmParams.put("CHECKSUMHASH", paytmChecksum);
        paytmParams.put("MID",Mid);
        paytmParams.put("CALLBACK_URL", CallbackUrl);

        placeOrder(paytmParams);

    }


    /**
     * Posts order and customer details to Urls.URLGeneratePaytmCheckSum. On a success row it
     * stores the Paytm settings and calls prepareOrder; otherwise it shows the server message or
     * exception text in an alert.
     */
    private void getCheckSum(){

        HashMap<String, String> params = new HashMap<>();
        params.put("EmailID", ShrePref.getEmail(PaytmPaymentActivity.this).isEmpty()?"" :ShrePref.getEmail(PaytmPaymentActivity.this));
        params.put("MobileNo", ShrePref.getMobile(PaytmPaymentActivity.this));
        params.put("latitude", String.valueOf(ShrePref.getLat(PaytmPaymentActivity.this)));
        params.put("longitude", String.valueOf(ShrePref.getLng(PaytmPaymentActivity.this)));
        params.put("imeiNo", imeiNo);
        // The id is "CUST_" plus the stored full name with every non-letter turned into "_", so
        // "Ab Cd" gives "CUST_Ab_Cd"; preparePayTmParams builds CUST_ID the same way, so both
        // requests send one id.
        params.put("CustomerID", "CUST_"+ShrePref.getFullName(PaytmPaymentActivity.this).replaceAll("\\P{L}","_").trim());

        params.put("OrderID", OrderId);

        // Same text as TXN_AMOUNT in preparePayTmParams, for example "150.0".
        params.put("AWBAmount", Amount);
        params.put("Name", Name);
        params.put("ForName", ForName);
        params.put("State", State);
        params.put("City", City);
        params.put("PinCode", PinCode);
        params.put("Address", Address);
        params.put("AltEmailID", AltEmailID);
        params.put("AltMobileNo", AltMobileNo);

        try {
            CustomVolley.getInstance().postVolley(PaytmPaymentActivity.this, Urls.URLGeneratePaytmCheckSum, params, TAG, new CustomVolley.IRequestCallbacks() {
                @Override
                public void onStringResponse(String response) {
                    // A null or empty body does nothing, so the status label and loader stay as
                    // they were.
                    if (response != null && !response.isEmpty()) {
                        try {
                            JSONObject mResponse = new JSONObject(response);
                            // A top-level "Error" key is checked before "Table", so an error reply
                            // never reaches the table parsing.
                            if (mResponse.has("Error")) {

                                alertDialog = CustomAlertDialog.getInstance().customAlertDialog(PaytmPaymentActivity.this , "Status" , mResponse.getString("Error") , false, null, null, "Ok", new CustomAlertDialog.CustomClickListener() {
                                    @Override
                                    public void onCustomClick() {
                                        // The listener reads the alertDialog field only when
                                        // clicked, so it dismisses whichever dialog that field
                                        // holds at that moment.
                                        alertDialog.dismiss();
                                    }
                                });

                                alertDialog.show();


                            } else {
                                // Only the first row of "Table" is read; an empty or missing table
                                // throws and lands in the catch below.
                                JSONArray mArray = mResponse.getJSONArray("Table") ;
                                JSONObject  mJsonObject = mArray.getJSONObject(0);
                                // "Status" is compared as text: "1" counts as success, and any
                                // other value is a failure that carries its "Msg".
                                if (mJsonObject.getString("Status").equalsIgnoreCase("1")) {

                                    // In a success row "Msg" carries the checksum string itself.
                                    paytmChecksum = mJsonObject.getString("Msg");
                                    Mid = mJsonObject.getString("MID");
                                    CallbackUrl = mJsonObject.getString("CallbackUrl");
                                    PaytmEnvirnoment = mJsonObject.getString("PaytmEnvironment");
                                    // Runs only after all four fields are assigned; a missing key
                                    // throws before this call, so no order starts with partial
                                    // settings.
                                    prepareOrder();

                                } else {
                                     loader.setVisibility(View.GONE);
                                    alertDialog = CustomAlertDialog.getInstance().customAlertDialog(PaytmPaymentActivity.this , "Status" , mJsonObject.getString("Msg") , false, null, null, "Ok", new CustomAlertDialog.CustomClickListener() {
                                        @Override
                                        public void onCustomClick() {
                                            alertDialog.dismiss();
                                        }
                                    });

                                    alertDialog.show();

                                }

                            }

                        } catch (Exception e) {

                            // This also catches a missing key in the response, for example a
                            // failure row without "Msg".
                            loader.setVisibility(View.GONE);
                            alertDialog = CustomAlertDialog.getInstance().customAlertDialog(PaytmPaymentActivity.this , "Status" , e.toString() , false, null, null, "Ok", new CustomAlertDialog.CustomClickListener() {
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
                    error.getMessage();
                    // Volley failures hide the loader and show the error's text in the same kind
                    // of alert used for server errors.
                    loader.setVisibility(View.GONE);
                    alertDialog = CustomAlertDialog.getInstance().customAlertDialog(PaytmPaymentActivity.this , "Status" , error.toString() , false, null, null, "Ok", new CustomAlertDialog.CustomClickListener() {
                        @Override
                        public void onCustomClick() {
                            alertDialog.dismiss();
                        }
                    });

                    alertDialog.show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Reached only when building or queuing the request throws at once; network and parse
            // failures are handled in the callbacks instead.
            alertDialog = CustomAlertDialog.getInstance().customAlertDialog(PaytmPaymentActivity.this , "Status" , e.toString() , false, null, null, "Ok", new CustomAlertDialog.CustomClickListener() {
                @Override
                public void onCustomClick() {
                    alertDialog.dismiss();
                }
            });

            alertDialog.show();
        }
    }

    /**
     * Builds a fresh HashMap on each call with the fixed Paytm order fields; prepareOrder then
     * adds CHECKSUMHASH, MID and CALLBACK_URL to it.
     */
    public  Map<String, String> preparePayTmParams() {
        Map<String, String> paytmParams = new HashMap<>();
        paytmParams.put("ORDER_ID", OrderId);
        paytmParams.put("CUST_ID", "CUST_"+ShrePref.getFullName(PaytmPaymentActivity.this).replaceAll("\\P{L}","_").trim());
        // CHANNEL_ID, WEBSITE, INDUSTRY_TYPE_ID and REQUEST_TYPE are constants here, not values
        // taken from the server response.
        paytmParams.put("CHANNEL_ID", "WAP");
        paytmParams.put("TXN_AMOUNT", Amount);
        paytmParams.put("MOBILE_NO", ShrePref.getMobile(PaytmPaymentActivity.this));
        paytmParams.put("EMAIL", ShrePref.getEmail(PaytmPaymentActivity.this).isEmpty()?"" :ShrePref.getEmail(PaytmPaymentActivity.this));
        paytmParams.put("WEBSITE", "WEBSTAGING");
        paytmParams.put("INDUSTRY_TYPE_ID", "Retail100");
        paytmParams.put("REQUEST_TYPE", "DEFAULT");
        return paytmParams;
    }

    private void placeOrder(Map<String, String> paytmParams){
        setStatus(R.string.msg_redirecting_to_paytm);

        PaytmPGService Service = null;

        // Any value other than "TEST", including the empty default, selects the production
        // service.
        if(PaytmEnvirnoment.equalsIgnoreCase("TEST")){

            Service = PaytmPGService.getStagingService();
        }else{

            Service = PaytmPGService.getProductionService();
        }

        if(Service != null){

            // The cast holds because preparePayTmParams always returns a HashMap; null is passed
            // as the second argument to initialize.
            Service.initialize(new PaytmOrder((HashMap<String, String>) paytmParams), null);

            Service.startPaymentTransaction(this, true, true, new PaytmPaymentTransactionCallback() {
                @Override
                public void someUIErrorOccurred(String inErrorMessage) {

                    // This callback and the other SDK failure or cancel callbacks below each show
                    // a toast and finish the activity without calling the verify endpoint.
                    Log.e("someUIErrorOccurred: %s", inErrorMessage);
                    Toast.makeText(PaytmPaymentActivity.this, inErrorMessage, Toast.LENGTH_LONG).show();
                    finish();
                }

                @Override
                public void onTransactionResponse(Bundle bundle) {

                    // If the bundle has no ORDERID, the verify request is sent with a null
                    // OrderID.
                    Log.d("PayTM Transaction Response: %s", bundle.toString());

                    // Verification uses the order id returned by Paytm, and the bundle's status
                    // is not used.
                    generateVerifyCheckSum(bundle.getString("ORDERID"));
                }

                @Override
                public void networkNotAvailable() {

                    Log.e("Error", "networkNotAvailable");
                    Toast.makeText(PaytmPaymentActivity.this, "networkNotAvailable", Toast.LENGTH_LONG).show();
                    finish();
                }

                @Override
                public void clientAuthenticationFailed(String s) {

                    Log.e("clientAuthenticationFailed: %s", s);
                    Toast.makeText(PaytmPaymentActivity.this, s, Toast.LENGTH_LONG).show();
                    finish();
                }

                @Override
                public void onErrorLoadingWebPage(int i, String s, String s1) {

                    // The three values are joined into one string for both the log and the toast.
                    Log.e("onErrorLoadingWebPage: %d | %s | %s", i + s + s1);
                    Toast.makeText(PaytmPaymentActivity.this, i + s + s1, Toast.LENGTH_LONG).show();
                    finish();
                }

                @Override
                public void onBackPressedCancelTransaction() {

                    Toast.makeText(PaytmPaymentActivity.this, "Back pressed. Transaction cancelled", Toast.LENGTH_LONG).show();
                    finish();
                }

                @Override
                public void onTransactionCancel(String s, Bundle bundle) {

                    Log.e("onTransactionCancel: %s | %s", s);
                    Toast.makeText(PaytmPaymentActivity.this, s, Toast.LENGTH_LONG).show();
                    finish();
                }
            });
        }
    }

    /**
     * Posts the merchant id and the returned order id to Urls.URLVerifyPaytmCheckSum. In a success
     * row, "Msg" is itself a JSON string whose STATUS picks the result screen. The parameter hides
     * the OrderId field.
     */
    private void generateVerifyCheckSum(String OrderId){

        setStatus(R.string.msg_checking_order_status);

        HashMap<String, String> params = new HashMap<>();
        params.put("MID", Mid);
        params.put("OrderID", OrderId);
        params.put("MobileNo", ShrePref.getMobile(PaytmPaymentActivity.this));
        params.put("latitude", String.valueOf(ShrePref.getLat(PaytmPaymentActivity.this)));
        params.put("longitude", String.valueOf(ShrePref.getLng(PaytmPaymentActivity.this)));
        params.put("imeiNo", imeiNo);

        try {

            CustomVolley.getInstance().postVolley(PaytmPaymentActivity.this, Urls.URLVerifyPaytmCheckSum, params, TAG, new CustomVolley.IRequestCallbacks() {
                @Override
                public void onStringResponse(String response) {
                    if (response != null && !response.isEmpty()) {
                        try {
                            JSONObject mResponse = new JSONObject(response);
                            if (mResponse.has("Error")) {

                                alertDialog = CustomAlertDialog.getInstance().customAlertDialog(PaytmPaymentActivity.this , "Status" , mResponse.getString("Error") , false, null, null, "Ok", new CustomAlertDialog.CustomClickListener() {
                                    @Override
                                    public void onCustomClick() {
                                        alertDialog.dismiss();
                                    }
                                });

                                alertDialog.show();


                            } else {
                                JSONArray mArray = mResponse.getJSONArray("Table") ;
                                JSONObject  mJsonObject = mArray.getJSONObject(0);
                                if (mJsonObject.getString("Status").equalsIgnoreCase("1")) {

                                    // The verify reply's JSON text overwrites paytmChecksum before
                                    // it is parsed.
                                    paytmChecksum = mJsonObject.getString("Msg");
                                    JSONObject  mObject = new JSONObject(paytmChecksum);
                                    String Status = mObject.getString("STATUS");
                                    // Only "TXN_SUCCESS", ignoring case, shows success; any other
                                    // STATUS shows the failed screen, while a missing STATUS
                                    // throws into the catch below.
                                    if(Status.equalsIgnoreCase("TXN_SUCCESS")){

                                        showOrderStatus(true);
                                    }else{
                                        showOrderStatus(false);
                                    }

                                } else {
                                    loader.setVisibility(View.GONE);
                                    alertDialog = CustomAlertDialog.getInstance().customAlertDialog(PaytmPaymentActivity.this , "Status" , mJsonObject.getString("Msg") , false, null, null, "Ok", new CustomAlertDialog.CustomClickListener() {
                                        @Override
                                        public void onCustomClick() {
                                            alertDialog.dismiss();
                                        }
                                    });

                                    alertDialog.show();

                                }

                            }

                        } catch (Exception e) {

                            loader.setVisibility(View.GONE);
                            alertDialog = CustomAlertDialog.getInstance().customAlertDialog(PaytmPaymentActivity.this , "Status" , e.toString() , false, null, null, "Ok", new CustomAlertDialog.CustomClickListener() {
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
                    error.getMessage();
                    loader.setVisibility(View.GONE);
                    alertDialog = CustomAlertDialog.getInstance().customAlertDialog(PaytmPaymentActivity.this , "Status" , error.toString() , false, null, null, "Ok", new CustomAlertDialog.CustomClickListener() {
                        @Override
                        public void onCustomClick() {
                            alertDialog.dismiss();
                        }
                    });

                    alertDialog.show();
                }
            });
        } catch (Exception e) {
            // A failure thrown at once here is only printed, so no alert appears and the
            // checking-status label stays shown.
            e.printStackTrace();
        }
    }

    /**
     * Ends the flow on screen: it hides the loader and status label, fills in the icon, title and
     * message for the outcome, and then reveals layoutOrderPlaced.
     */
    private void showOrderStatus(boolean isSuccess){

        loader.setVisibility(View.GONE);
        lblStatus.setVisibility(View.GONE);

        if(isSuccess){
            iconStatus.setImageResource(R.drawable.ic_checked);
            responseTitle.setText(R.string.thank_you);
            statusMessage.setText(R.string.msg_order_placed_successfully);
        }else{
            iconStatus.setImageResource(R.drawable.ic_cancel_transaction);
            responseTitle.setText(R.string.order_failed);
            statusMessage.setText(R.string.msg_order_placed_failed);
        }

        layoutOrderPlaced.setVisibility(View.VISIBLE);
    }
}
