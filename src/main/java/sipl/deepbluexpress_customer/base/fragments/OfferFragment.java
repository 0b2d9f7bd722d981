/*
 * Fetches the user's offers from the server and lists them in a RecyclerView, with a details
 * dialog for each row. onCreateView creates the progress dialog and the layout manager, finds the
 * recycler and then calls getOffers, which posts a parameter map through CustomVolley. The success
 * callback rebuilds offerModelList from the response's "Table" array and attaches a new adapter
 * over that list. Server errors, JSON failures and Volley errors are shown in a one-button alert.
 * Tapping a row's details button passes that row's model to openAlertDialog.
 */
package sipl.deepbluexpress_customer.base.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sipl.deepbluexpress_customer.R;
import sipl.deepbluexpress_customer.base.models.OfferModel;
import sipl.deepbluexpress_customer.base.url.Urls;
import sipl.deepbluexpress_customer.base.utils.CustomAlertDialog;
import sipl.deepbluexpress_customer.base.utils.CustomProgressDialog;
import sipl.deepbluexpress_customer.base.utils.CustomVolley;
import sipl.deepbluexpress_customer.base.utils.ShrePref;

public class OfferFragment extends Fragment {
  RecyclerView recyclerOffer;
  private static final String TAG = PaymentHistoryFragment.class.getSimpleName();
  LinearLayoutManager linearLayoutManager;
  /**
   * Each successful response refills this list. The adapter holds the same list object, not a
   * copy.
   */
  List<OfferModel> offerModelList = new ArrayList<>();
  /**
   * Replaced with a new instance on each successful load that yields at least one offer.
   */
  OfferAdapter offerAdapter;
  /**
   * Holds the latest alert; its Ok listener dismisses whatever dialog this field holds at click
   * time, which is the one just shown.
   */
  private AlertDialog alertDialog;
  /**
   * Created in onCreateView before getOffers runs; every show and dismiss checks it for null
   * first.
   */
  private Dialog pd;
  private String imeiNo = "";

  public OfferFragment() {
    // Required empty public constructor
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_offer, container, false);
    // Must come before getOffers, which shows this dialog before posting the request.
    pd = CustomProgressDialog.getInstance().customProgressDialog(getActivity());
    // Created once per view and attached to the recycler only when offers arrive.
    linearLayoutManager = new LinearLayoutManager(getActivity());
    getControls(view);
    // Each newly created view sends a fresh request.
    getOffers();
    return view;
  }


  private void getControls(View view) {
    recyclerOffer = (RecyclerView) view.findViewById(R.id.recyclerOffer);
  }

  public void getOffers() {
    // Request body: token and callType are constants from Urls, email, mobile and coordinates come
    // from ShrePref (coordinates as String.valueOf text), and imeiNo is sent as an empty string.
    final HashMap<String, String> params = new HashMap<>();
    params.put("token", Urls.Token);
    params.put("emailID", ShrePref.getEmail(getActivity()));
    params.put("mobileNo", ShrePref.getMobile(getActivity()));
    params.put("latitude", String.valueOf(ShrePref.getLat(getActivity())));
    params.put("longitude", String.valueOf(ShrePref.getLng(getActivity())));
    params.put("imeiNo", "");
    params.put("callType", Urls.COffer);
    if (pd != null) {
      pd.show();
    }
    // Every branch of both callbacks dismisses the progress dialog if it is showing.
    CustomVolley.getInstance().postVolley(getActivity(), Urls.Base_Url, params, TAG, new CustomVolley.IRequestCallbacks() {
      @Override
      public void onStringResponse(String response) {
        // A null or empty body only dismisses the progress dialog; the list and the recycler keep
        // their previous state.
        if (response != null && !response.isEmpty()) {
          try {
            JSONObject jsonObject = new JSONObject(response);
            // An "Error" key takes precedence over any data: its text is shown in an alert and the
            // list is left unchanged.
            if (jsonObject.has("Error")) {
              if (pd != null && pd.isShowing()) {
                pd.dismiss();
              }
              alertDialog = CustomAlertDialog.getInstance().customAlertDialog(getActivity(), "Status", jsonObject.getString("Error"), false, null, null,
                      "Ok", new CustomAlertDialog.CustomClickListener() {
                        @Override
                        public void onCustomClick() {
                          alertDialog.dismiss();
                        }
                      });
              alertDialog.show();

            } else {

              // getJSONArray throws JSONException if "Table" is missing or is not an array, which
              // lands in the catch below and shows the exception message.
              JSONArray jsonArray = jsonObject.getJSONArray("Table");
              // Cleared before refilling so a repeated load does not append duplicates. If a row
              // lacks one of the keys read below, getString throws and the rows already added stay
              // in the list.
              offerModelList.clear();
              for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject json_data = jsonArray.getJSONObject(i);
                OfferModel offerModel = new OfferModel();
                // Every card shows the same heading text; only the validity line varies.
                offerModel.perc = "Offer for You";
                // With ValidFrom "A" and ValidTo "B" this yields "Vaild Till: A  - B", with two
                // spaces before the dash.
                offerModel.vaild = "Vaild Till: " + json_data.getString("ValidFrom") + "  - " + json_data.getString("ValidTo");
                offerModel.Date = json_data.getString("ValidFrom");
                offerModel.Endate = json_data.getString("ValidTo");
                offerModel.OfferType = json_data.getString("OfferType");
                offerModel.Percentage = json_data.getString("Percentage");
                offerModel.MaxAmount = json_data.getString("MaxAmount");
                offerModel.BookingAmountFrom = json_data.getString("BookingAmountFrom");
                offerModel.BookingAmountTo = json_data.getString("BookingAmountTo");
                offerModel.Remarks = json_data.getString("Remarks");
                offerModelList.add(offerModel);
              }


              if (pd != null && pd.isShowing()) {
                pd.dismiss();
              }
              // With zero rows no adapter is attached, so the recycler is left as it was.
              if (offerModelList.size() > 0) {
                offerAdapter = new OfferAdapter(getActivity(), offerModelList);
                recyclerOffer.setLayoutManager(linearLayoutManager);
                recyclerOffer.setAdapter(offerAdapter);
                offerAdapter.notifyDataSetChanged();
              }


            }
          } catch (JSONException e) {
            if (pd != null && pd.isShowing()) {
              pd.dismiss();
            }
            // Parse failures show the JSONException message in the same kind of alert used for
            // server errors.
            alertDialog = CustomAlertDialog.getInstance().customAlertDialog(getActivity(), "Status", e.getMessage(), false, null, null,
                    "Ok", new CustomAlertDialog.CustomClickListener() {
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
        // Network or server failures show the Volley error's message.
        alertDialog = CustomAlertDialog.getInstance().customAlertDialog(getActivity(), "Status", error.getMessage(), false, null, null,
                "Ok", new CustomAlertDialog.CustomClickListener() {
                  @Override
                  public void onCustomClick() {
                    alertDialog.dismiss();
                  }
                });
        alertDialog.show();

      }
    });


  }


  private class OfferAdapter extends RecyclerView.Adapter<OfferAdapter.ViewHolder> {
    Context context;
    /**
     * The same list object as the fragment's field, so getItemCount follows later clears and
     * refills.
     */
    List<OfferModel> offerModelList;

    public OfferAdapter(Context context, List<OfferModel> offerModelList) {
      this.context = context;
      this.offerModelList = offerModelList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(context).inflate(R.layout.offercard, parent, false);
      return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
      final OfferModel offerModel = offerModelList.get(position);
      // The tag is reset on every bind, so a recycled holder's button opens the model of the row
      // it currently shows.
      holder.btndetails.setTag(offerModel);
      holder.tvofferperc.setText(offerModel.perc);
      holder.tvoffervaild.setText(offerModel.vaild);
      // Every row uses the same drawable.
      holder.imgViewoffer.setImageResource(R.drawable.offer1);

      holder.btndetails.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          OfferModel offerModel1 = (OfferModel) v.getTag();
          openAlertDialog(offerModel1);
        }
      });
    }

    @Override
    public int getItemCount() {
      return offerModelList.size();
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
      ImageView imgViewoffer;
      TextView tvofferperc, tvoffervaild;
      Button btndetails;

      public ViewHolder(View itemView) {
        super(itemView);
        imgViewoffer = (ImageView) itemView.findViewById(R.id.imgViewoffer);
        tvofferperc = (TextView) itemView.findViewById(R.id.tvofferperc);
        tvoffervaild = (TextView) itemView.findViewById(R.id.tvoffervaild);
        btndetails = (Button) itemView.findViewById(R.id.btndetails);
      }
    }
  }

  /**
   * Fills the detail layout from one model and shows it in a dialog that only the Ok button
   * closes.
   */
  private void openAlertDialog(final OfferModel mOffer) {

    LayoutInflater inflater = getLayoutInflater();
    View alertLayout = inflater.inflate(R.layout.offerviewcard, null);
    TextView tvOfferType = (TextView) alertLayout.findViewById(R.id.tv_OfferType);
    TextView tvPercentage = (TextView) alertLayout.findViewById(R.id.tv_Percentage);
    TextView tvMaxAmount = (TextView) alertLayout.findViewById(R.id.tv_MaxAmount);
    TextView tvVaild = (TextView) alertLayout.findViewById(R.id.tv_Vaild);
    TextView tvBookingTo = (TextView) alertLayout.findViewById(R.id.tv_BookingTo);
    TextView tvRemarks = (TextView) alertLayout.findViewById(R.id.tv_Remarks);
    tvOfferType.setText("OfferType: " + mOffer.OfferType);
    // The comparison ignores case: OfferType "fixed" with Percentage "50" shows "Fixed Amount:
    // 50", and any other type shows "Percentage: 50".
    if (mOffer.OfferType.equalsIgnoreCase("Fixed")) {
      tvPercentage.setText("Fixed Amount: " + mOffer.Percentage);
    } else {
      tvPercentage.setText("Percentage: " + mOffer.Percentage);
    }
    tvMaxAmount.setText("MaxAmount: " + mOffer.MaxAmount);
    // Built from the separate Date and Endate fields rather than the prebuilt vaild string, with
    // single spaces around the dash.
    tvVaild.setText("Valid Till : " + mOffer.Date + " - " + mOffer.Endate);
    tvBookingTo.setText("Freight Amount Between: " + mOffer.BookingAmountFrom + " To " + mOffer.BookingAmountTo);
    tvRemarks.setText("Remarks: " + mOffer.Remarks);
    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
    alert.setTitle("Offer");
    alert.setView(alertLayout);
    // Back presses and outside taps do not close it; the Ok button is the only way out.
    alert.setCancelable(false);
    alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
      }
    });
    AlertDialog dialog = alert.create();
    dialog.show();
  }
}
