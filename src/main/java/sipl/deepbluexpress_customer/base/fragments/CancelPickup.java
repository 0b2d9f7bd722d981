/*
 * Cancels a pickup for an airway bill number typed by the user. A button click checks the trimmed
 * field and, if it is non-empty, cancelPickUp builds a form from the user's stored profile and
 * location plus the number, shows the shared progress dialog and posts the form through
 * CustomVolley. Both callbacks first dismiss that dialog, then report the outcome in an alert held
 * in the alertDialog field, whose OK button dismisses it. Only a success status also clears the
 * input.
 */
package sipl.deepbluexpress_customer.base.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import sipl.deepbluexpress_customer.R;
import sipl.deepbluexpress_customer.base.url.Urls;
import sipl.deepbluexpress_customer.base.utils.CustomAlertDialog;
import sipl.deepbluexpress_customer.base.utils.CustomProgressDialog;
import sipl.deepbluexpress_customer.base.utils.CustomVolley;
import sipl.deepbluexpress_customer.base.utils.ShrePref;

public class CancelPickup extends Fragment {
    /**
     * Progress dialog built once per view creation and shown around each request; every use of it
     * is guarded by a null check.
     */
    private Dialog pd;
    private AlertDialog alertDialog;
    private String imeiNo = "";
    private static final String TAG = CancelPickup.class.getSimpleName();
    EditText txtawbNo;
    Button btnCancelPickup;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cancel_pickup, container, false);
        // Without an attached activity neither the dialog nor the click listener is set up, so the
        // inflated view is returned inert.
        if (getActivity() != null) {
            pd = CustomProgressDialog.getInstance().customProgressDialog(getActivity());
            getControl(view);


            btnCancelPickup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Trimming means input such as "  " counts as empty and gets the toast instead
                    // of a request; the trimmed value is also what gets sent.
                    if (!txtawbNo.getText().toString().trim().isEmpty()) {
                        cancelPickUp(txtawbNo.getText().toString().trim());
                    } else {
                        Toast.makeText(getActivity(), "Please Enter AwbNo.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        return view;
    }


    private void getControl(View view) {
        txtawbNo = view.findViewById(R.id.txtawbNo);
        btnCancelPickup = view.findViewById(R.id.btnCancelPickup);
    }

    /**
     * Sends awbNo in the CommonId field with the cancel call type; imeiNo is sent empty, and
     * latitude and longitude are stored numbers turned into text with String.valueOf.
     */
    private void cancelPickUp(String awbNo) {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", Urls.Token);
        params.put("fullName", ShrePref.getFullName(getActivity()));
        params.put("emailID", ShrePref.getEmail(getActivity()));
        params.put("mobileNo", ShrePref.getMobile(getActivity()));
        params.put("callType", Urls.CCancelOrder);
        params.put("latitude", String.valueOf(ShrePref.getLat(getActivity())));
        params.put("longitude", String.valueOf(ShrePref.getLng(getActivity())));
        params.put("imeiNo", "");
        params.put("CommonId", awbNo);
        if (pd != null) {
            pd.show();
        }
        // TAG is passed along with the request; the outcome arrives later in exactly one of the
        // two callbacks below.
        CustomVolley.getInstance().postVolley(getActivity(), Urls.Base_Url, params, TAG, new CustomVolley.IRequestCallbacks() {
            @Override
            public void onStringResponse(String response) {
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                // A null or empty body only closes the progress dialog and shows the user nothing.
                if (response != null && !response.isEmpty()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // A top-level Error key wins over any Table data, and its text is shown as
                        // is.
                        if (jsonObject.has("Error")) {
                            alertDialog = CustomAlertDialog.getInstance().customAlertDialog(getActivity(), "Status", jsonObject.getString("Error"), false, null, null, "Ok", new CustomAlertDialog.CustomClickListener() {
                                @Override
                                public void onCustomClick() {
                                    alertDialog.dismiss();
                                }
                            });
                            alertDialog.show();
                        } else {
                            // Reads only the first row of Table; a missing Table or an empty array
                            // throws JSONException and lands in the catch below, which shows its
                            // message.
                            JSONObject obj = jsonObject.getJSONArray("Table").getJSONObject(0);
                            // Status is compared as text ignoring case, so "1" marks success and
                            // any other value is treated as a failure, with Msg shown in both
                            // cases.
                            if (obj.getString("Status").equalsIgnoreCase("1")) {
                                alertDialog = CustomAlertDialog.getInstance().customAlertDialog(getActivity(), "Status", obj.getString("Msg"), false, null, null, "Ok", new CustomAlertDialog.CustomClickListener() {
                                    @Override
                                    public void onCustomClick() {
                                        // Clearing the field only after a confirmed cancel leaves
                                        // the number in place to retry when the server reports a
                                        // failure.
                                        txtawbNo.getText().clear();
                                        alertDialog.dismiss();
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

                        }
                    } catch (JSONException e) {
                        if (pd != null && pd.isShowing()) {
                            pd.dismiss();
                        }
                        // The parser's exception message becomes the alert text, e.g. for a
                        // missing Status or Msg field.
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
                // Network or server failures show the VolleyError's message in the same OK-only
                // alert style.
                alertDialog = CustomAlertDialog.getInstance().customAlertDialog(getActivity(), "Status", error.getMessage(), false, null, null, "Ok", new CustomAlertDialog.CustomClickListener() {
                    @Override
                    public void onCustomClick() {
                        // The listener reads the alertDialog field at click time, so it dismisses
                        // whichever alert was last assigned to that field.
                        alertDialog.dismiss();
                    }
                });
                alertDialog.show();
            }
        });
    }
}
