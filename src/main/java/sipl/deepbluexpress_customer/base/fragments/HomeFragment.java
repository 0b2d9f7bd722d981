/*
 * Shows the customer's dashboard of shipment counts and routes taps to other screens. onCreateView
 * builds the progress dialog, binds the views, starts the dashboard request and wires the
 * listeners, in that order. getDashBoardData posts the user's stored profile and location with the
 * dashboard call type and, on success, writes six totals from the first Table row into the counter
 * text views. The search button opens TrackingFragment with the trimmed number under "Track", and
 * each of six tiles opens MyOrdersFragment with a "message" argument naming a status filter; every
 * navigation replaces the content of framelay. Request failures appear in an OK-only alert held in
 * the alertDialog field.
 */
package sipl.deepbluexpress_customer.base.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sipl.deepbluexpress_customer.R;
import sipl.deepbluexpress_customer.base.url.Urls;
import sipl.deepbluexpress_customer.base.utils.CustomAlertDialog;
import sipl.deepbluexpress_customer.base.utils.CustomProgressDialog;
import sipl.deepbluexpress_customer.base.utils.CustomVolley;
import sipl.deepbluexpress_customer.base.utils.ShrePref;

public class HomeFragment extends Fragment {

    /**
     * Counter labels; which total each one shows is set in getDashBoardData, not by its name.
     */
    TextView tv_cancel, tv_Pending, tv_UnDVRD, tv_Branch, tv_Delivered, tv_Pickup;
    /**
     * Tappable tiles, each bound in onClickListener to one status filter passed to
     * MyOrdersFragment.
     */
    LinearLayout linearCancel, linearPending, linearRTO, linearDelivered, linearPickedup, linearBooking;
    EditText txtAwbNo;
    Button btnawbSEarch;
    private Dialog pd;
    private AlertDialog alertDialog;
    private String imeiNo = "";
    private static final String TAG = HomeFragment.class.getSimpleName();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // Must exist before getDashBoardData runs, as the request shows it and both callbacks
        // dismiss it.
        pd = CustomProgressDialog.getInstance().customProgressDialog(getActivity());
        // Views are bound before the request starts and before the listeners are attached, since
        // both read these fields.
        getControls(view);
        getDashBoardData();
        onClickListener();
        return view;
    }

    /**
     * Attaches listeners to the search button and the six tiles; the tile handlers differ only in
     * the "message" string they pass.
     */
    private void onClickListener() {

        btnawbSEarch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check is done on the trimmed text, as the final value is, so whitespace-only
                // input gets the prompt below.
                if (!txtAwbNo.getText().toString().trim().isEmpty()) {
                    Fragment fragment = new TrackingFragment();
                    // This uses the fragment's own getFragmentManager(), while the tiles use the
                    // activity's support fragment manager; both replace the content of framelay.
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    Bundle bundle = new Bundle();
                    bundle.putString("Track", txtAwbNo.getText().toString().trim());
                    // TrackingFragment receives the trimmed number in its arguments under the key
                    // "Track", e.g. "  12345 " arrives as "12345".
                    fragment.setArguments(bundle);
                    transaction.replace(R.id.framelay, fragment);
                    // Committed without addToBackStack, so the transaction simply replaces the
                    // current content.
                    transaction.commit();
                } else {
                    Toast.makeText(getActivity(), "Please Enter AwbNo. to Track", Toast.LENGTH_SHORT).show();
                    // Focus moves back to the empty field so the user can type the number.
                    txtAwbNo.requestFocusFromTouch();
                }
            }
        });

        linearBooking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // The booking tile passes an empty message, unlike the named statuses of the other
                // tiles.
                bundle.putString("message", "");
                Fragment secondFragment = new MyOrdersFragment();
                secondFragment.setArguments(bundle);
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

                transaction.replace(R.id.framelay, secondFragment);

                transaction.commit();
            }
        });
        linearPickedup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // Tile-to-filter mapping: Pickedup sends "PickedUp", Delivered sends "Delivered",
                // Pending sends "Pending", RTO sends "Rto" and Cancel sends "Cancel";
                // MyOrdersFragment receives these strings with exactly this case.
                bundle.putString("message", "PickedUp");
                Fragment secondFragment = new MyOrdersFragment();
                secondFragment.setArguments(bundle);

                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.framelay, secondFragment);
                transaction.commit();
            }
        });

        linearDelivered.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("message", "Delivered");
                Fragment secondFragment = new MyOrdersFragment();
                secondFragment.setArguments(bundle);
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.framelay, secondFragment);
                transaction.commit();
            }
        });
        linearPending.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("message", "Pending");
                Fragment secondFragment = new MyOrdersFragment();
                secondFragment.setArguments(bundle);
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.framelay, secondFragment);
                transaction.commit();
            }
        });

        linearRTO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("message", "Rto");
                Fragment secondFragment = new MyOrdersFragment();
                secondFragment.setArguments(bundle);
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.framelay, secondFragment);
                transaction.commit();
            }
        });
        linearCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("message", "Cancel");
                Fragment secondFragment = new MyOrdersFragment();
                secondFragment.setArguments(bundle);
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.framelay, secondFragment);
                transaction.commit();
            }
        });
    }

    /**
     * Builds the same form as the other calls but with the dashboard call type and an empty
     * CommonId and imeiNo.
     */
    private void getDashBoardData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", Urls.Token);
        params.put("fullName", ShrePref.getFullName(getActivity()));
        params.put("emailID", ShrePref.getEmail(getActivity()));
        params.put("mobileNo", ShrePref.getMobile(getActivity()));
        params.put("callType", Urls.CDashboard);
        params.put("latitude", String.valueOf(ShrePref.getLat(getActivity())));
        params.put("longitude", String.valueOf(ShrePref.getLng(getActivity())));
        params.put("imeiNo", "");
        params.put("CommonId", "");
        if (pd != null) {
            pd.show();
        }
        CustomVolley.getInstance().postVolley(getActivity(), Urls.Base_Url, params, TAG, new CustomVolley.IRequestCallbacks() {
            @Override
            public void onStringResponse(String response) {
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                // A null or empty body leaves the counters at their layout values after the
                // progress dialog closes.
                if (response != null && !response.isEmpty()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // A top-level Error key takes precedence, and no counters change.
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
                            // An empty Table leaves the counters unchanged and shows no message.
                            if (jsonArray.length() > 0) {
                                JSONObject object = jsonArray.getJSONObject(0);
                                // Fields map to labels as TotalBooking to tv_Pickup, TotalPickedUp
                                // to tv_Branch, TotalDelivered to tv_Delivered, TotalRTO to
                                // tv_UnDVRD, TotalPending to tv_Pending and TotalCancel to
                                // tv_cancel; e.g. a TotalRTO of 3 shows "3" in tv_UnDVRD.
                                tv_Pickup.setText(String.valueOf(object.getInt("TotalBooking")));
                                // getInt throws JSONException when a field is missing or not a
                                // number; labels set before that point keep their new values, the
                                // rest stay as they were, and the catch shows the message.
                                tv_Branch.setText(String.valueOf(object.getInt("TotalPickedUp")));
                                tv_Delivered.setText(String.valueOf(object.getInt("TotalDelivered")));
                                tv_UnDVRD.setText(String.valueOf(object.getInt("TotalRTO")));
                                tv_Pending.setText(String.valueOf(object.getInt("TotalPending")));
                                tv_cancel.setText(String.valueOf(object.getInt("TotalCancel")));
                            }
                        }
                    } catch (JSONException e) {
                        if (pd != null && pd.isShowing()) {
                            pd.dismiss();
                        }
                        // JSON errors show the parser's message in the same OK-only alert.
                        alertDialog = CustomAlertDialog.getInstance().customAlertDialog(getActivity(), "Status", e.getMessage(), false, null, null, "Ok", new CustomAlertDialog.CustomClickListener() {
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
                // Volley failures show the error's message, and the counters are left as they
                // were.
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
     * Every ID must exist in fragment_home; a missing one leaves its field null, and the later
     * setText or setOnClickListener on it would throw NullPointerException.
     */
    private void getControls(View view) {
        tv_cancel = view.findViewById(R.id.tv_cancel);
        tv_Pending = view.findViewById(R.id.tv_Pending);
        tv_UnDVRD = view.findViewById(R.id.tv_UnDVRD);
        tv_Delivered = view.findViewById(R.id.tv_Delivered);
        tv_Branch = view.findViewById(R.id.tv_Branch);
        tv_Pickup = view.findViewById(R.id.tv_Pickup);
        linearCancel = view.findViewById(R.id.linearCancel);
        linearPending = view.findViewById(R.id.linearPending);
        linearRTO = view.findViewById(R.id.linearRTO);
        linearDelivered = view.findViewById(R.id.linearDelivered);
        linearPickedup = view.findViewById(R.id.linearPickedup);
        linearBooking = view.findViewById(R.id.linearBooking);
        txtAwbNo = view.findViewById(R.id.txtAwbNo);
        btnawbSEarch = view.findViewById(R.id.btnawbSEarch);

    }
}
