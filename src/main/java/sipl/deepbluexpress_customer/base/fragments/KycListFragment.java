/*
 * Lists the customer's KYC documents and lets the user view or delete each one. Once the view is
 * created, the fragment asks for storage, camera and fine-location permission and reads the last
 * known device location. A usable fix triggers fetchKycDetails, which posts to the server and
 * fills rcKYCLists from the "Table" array. RecyclerAdapter shows that same list. Tapping a row's
 * file name calls FetchFile to show the document in a dialog, and the delete icon leads to
 * deleteKyc, which removes the row and renumbers the rows after it. All three requests send the
 * stored latitude, longitude and profile fields, share the progress dialog pd, and reuse the
 * single alertDialog field.
 */
package sipl.deepbluexpress_customer.base.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.github.barteksc.pdfviewer.PDFView;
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

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

import sipl.deepbluexpress_customer.GetSet.RcKYCList;
import sipl.deepbluexpress_customer.R;
import sipl.deepbluexpress_customer.base.url.Urls;
import sipl.deepbluexpress_customer.base.utils.BitmapFactoryClass;
import sipl.deepbluexpress_customer.base.utils.CustomAlertDialog;
import sipl.deepbluexpress_customer.base.utils.CustomProgressDialog;
import sipl.deepbluexpress_customer.base.utils.CustomVolley;
import sipl.deepbluexpress_customer.base.utils.ShrePref;

@RuntimePermissions
public class KycListFragment extends Fragment implements View.OnClickListener {

    private static final String TAG=KycListFragment.class.getSimpleName();

    /**
     * Rebuilt on every successful list fetch. deleteKyc calls notifyDataSetChanged on it, so it
     * must already exist when a delete succeeds.
     */
    RecyclerAdapter adapter;
    RecyclerView rc;
    Button addKyc;
    LinearLayout linearError;
    LinearLayout rclinner;
    Button backpdf;
    PDFView pdfView;
    ScrollView scr;
    HorizontalScrollView hzScroll;

    /**
     * Holds the Base64 text of the most recently fetched document, overwritten on each row
     * FetchFile processes.
     */
    String ims;
    ImageView doc;
    TextView tx,tv_TotalRecord;

    /**
     * Stay 0.0 until a location fix arrives, and are sent with every server request as strings,
     * for example "0.0".
     */
    private double latitude;
    private double longitude;

    /**
     * One field is shared by every dialog here; each new dialog replaces the previous reference,
     * and the click callbacks dismiss whatever the field holds when they run.
     */
    private AlertDialog alertDialog;
    /**
     * Progress dialog that is shown before each request and dismissed in both the success and
     * error callbacks.
     */
    private Dialog pd;
    private FusedLocationProviderClient mFusedLocationClient;
    /**
     * Not reassigned anywhere in this class, so the imeiNo parameter is sent as an empty string.
     */
    private String imeiNo = "";
    /**
     * This same list instance is handed to RecyclerAdapter, so clearing, removing or renumbering
     * it here changes what the adapter shows.
     */
    List<RcKYCList> rcKYCLists=new ArrayList<>();

    public KycListFragment() {

    }

    /**
     * Binds the views, creates the progress dialog and starts the permission and location
     * sequence. The list itself appears only later, from the asynchronous location and network
     * callbacks.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_kyclist, container, false);
        rc = v.findViewById(R.id.recycler);
        addKyc = v.findViewById(R.id.KYCFragment);
        pdfView = v.findViewById(R.id.pdfview);
        backpdf = v.findViewById(R.id.back);
        scr = v.findViewById(R.id.scr);
        tx = v.findViewById(R.id.text);
        tv_TotalRecord=v.findViewById(R.id.tv_TotalRecord);
        rclinner=(LinearLayout) v.findViewById(R.id.recyclerliner);
        linearError=(LinearLayout) v.findViewById(R.id.linearError);
        hzScroll=(HorizontalScrollView) v.findViewById(R.id.hzScroll);

        pd=CustomProgressDialog.getInstance().customProgressDialog(getActivity());
        // Runs registerForLocationUpdates once the listed permissions are granted, or shows the
        // rationale or denial dialogs defined below.
        KycListFragmentPermissionsDispatcher.registerForLocationUpdatesWithPermissionCheck(this);

        // Also calls the location request directly, outside the dispatcher. A missing permission
        // here surfaces as the SecurityException caught inside the method.
        registerForLocationUpdates();

        backpdf.setOnClickListener(this);
        addKyc.setOnClickListener(this);

        return v;
    }
    /**
     * Handles the add button and the back button that leaves the PDF view.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.KYCFragment:
                swipeFragment();
                break;
            // Hides the PDF viewer, its back button and text, and brings back the list, header
            // count and add button. The error panel is hidden even if the last fetch had shown it.
            case R.id.back:
                pdfView.setVisibility(View.GONE);
                backpdf.setVisibility(View.GONE);
                tx.setVisibility(View.GONE);
                addKyc.setVisibility(View.VISIBLE);
                hzScroll.setVisibility(View.VISIBLE);
                tv_TotalRecord.setVisibility(View.VISIBLE);
                linearError.setVisibility(View.GONE);
                rclinner.setVisibility(View.VISIBLE);
                break;
        }

    }
    /**
     * Swaps the container R.id.framelay to the document-upload fragment. Without addToBackStack,
     * the system back key does not return to this list.
     */
    public void swipeFragment()
    {
        Fragment fragment=new KycDoucumentFragment();
        FragmentTransaction fragmentTransaction=getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.framelay,fragment);
        fragmentTransaction.commit();
    }
/***********************Get Current Location****************************************/
    private FusedLocationProviderClient getFusedLocationProviderClient() {
        if (mFusedLocationClient == null) {
            mFusedLocationClient = LocationServices
                    .getFusedLocationProviderClient(getActivity());
        }
        return mFusedLocationClient;
    }

    /**
     * Only the last cached location is read, not a stream of updates. The result arrives
     * asynchronously, so fetchKycDetails runs after this method has returned.
     */
    @NeedsPermission({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION})
    @SuppressWarnings({"MissingPermission"})
    public void registerForLocationUpdates() {

        final FusedLocationProviderClient fusedLocationProviderClient = getFusedLocationProviderClient();
        if (fusedLocationProviderClient != null) {
            try {

                fusedLocationProviderClient.getLastLocation()
                        .addOnCompleteListener(new OnCompleteListener<Location>() {
                            @Override
                            public void onComplete(@NonNull Task<Location> task) {
                                // A task that failed is treated the same as one that succeeded
                                // with no location.
                                Location mCurrentLocation = task.isSuccessful() ? task.getResult() : null;
                                // getLastLocation can yield null, or fail, when no fix is cached,
                                // and a longitude of exactly 0.0 is also treated as no fix. In each
                                // case the KYC list is not requested at all.
                                if (mCurrentLocation != null && mCurrentLocation.getLongitude() != 0.0) {
                                    latitude = mCurrentLocation.getLatitude();
                                    longitude = mCurrentLocation.getLongitude();
                                    fetchKycDetails();
                                }
                            }
                        });
            } catch (SecurityException e) {
                e.getMessage();
            }
        }
    }

    /**
     * Returns the decoded bytes as a string in the platform charset. If decoding throws,
     * decodedBytes keeps its empty initial value, so the result is "".
     */
    private String decodeBase64(String input) {
        byte[] decodedBytes = new byte[0];
        try {
            decodedBytes = Base64.decode(input.getBytes("UTF-8"), Base64.DEFAULT);
        } catch (Exception e) {
        }
        return new String(decodedBytes);
    }
    /**
     * Asks the server for the stored file with KycDetailID commonId. For each row in the
     * response's "Table", it shows one dialog that displays the file as a PDF or an image, chosen
     * by fileName.
     */
    public void FetchFile(final String commonId, final String fileName) {
        HashMap<String, String> params=new HashMap<>();
        params.put("token",Urls.Token);
        params.put("fullName",ShrePref.getFullName(getActivity()));
        params.put("emailID",ShrePref.getEmail(getActivity()));
        params.put("mobileNo",ShrePref.getMobile(getActivity()));
        params.put("callType",Urls.CFetchFile);
        params.put("latitude",String.valueOf(latitude));
        params.put("longitude",String.valueOf(longitude));
        params.put("imeiNo",imeiNo);
        params.put("CommonId",commonId);
        // Shown only when pd was created. The success and error callbacks dismiss it on their
        // first step.
        if (pd!=null)
            pd.show();
        CustomVolley.getInstance().postVolley(getActivity(), Urls.Base_Url, params, TAG, new CustomVolley.IRequestCallbacks() {
            @Override
            public void onStringResponse(String response) {
                if (pd!=null && pd.isShowing())
                    pd.dismiss();
                // A null or empty body skips parsing and shows no dialog, beyond the progress
                // dialog already dismissed above.
                if (response!=null && !response.isEmpty())
                {

                    try {
                        JSONObject object=new JSONObject(response);
                        JSONArray arr=object.getJSONArray("Table");
                        // A dialog is built and shown for each row, so a response with two rows
                        // opens two stacked dialogs. An empty array opens none.
                        for (int i=0;i<arr.length();i++)
                        {
                            JSONObject obj=arr.getJSONObject(i);
                            AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());

                            View mView = LayoutInflater.from(getActivity()).inflate(R.layout.showimage,null);
                            ImageView imageView=(ImageView) mView.findViewById(R.id.imageViewIdProof);
                            PDFView view=(PDFView) mView.findViewById(R.id.pdfIdProof);
                            // The file name's ".pdf" text decides between the PDF viewer and the
                            // image viewer.
                            if (fileName.contains(".pdf")) {
                                // pd was already dismissed at the top of the callback; isShowing
                                // keeps this repeat harmless.
                                if (pd != null && pd.isShowing())
                                    pd.dismiss();
                                ims = obj.getString("KycDocumentFile");

                                imageView.setVisibility(View.GONE);
                                view.setVisibility(View.VISIBLE);
                                // An empty KycDocumentFile string shows the generic PDF icon
                                // instead of the viewer.
                                if (!ims.isEmpty()) {
                                    byte[] b = Base64.decode(ims, Base64.DEFAULT);

                                    // A decoded payload of one byte or less is not loaded, which
                                    // leaves the PDF view visible but blank.
                                    if (b.length > 1) {
                                        view.fromBytes(b).defaultPage(0).swipeHorizontal(false).load();
                                    }
                                }
                                else {
                                    imageView.setVisibility(View.VISIBLE);
                                    view.setVisibility(View.GONE);
                                    imageView.setImageResource(R.drawable.ic_pdf);
                                }
                            }
                            else {
                                if (pd!=null && pd.isShowing())
                                    pd.dismiss();

                                ims = obj.getString("KycDocumentFile");
                                // When the string cannot be turned into a bitmap (null result),
                                // the generic text-file icon is shown instead.
                                Bitmap bitmap = BitmapFactoryClass.base64StringToBitmap(ims);

                                if (bitmap != null) {
                                    imageView.setVisibility(View.VISIBLE);
                                    view.setVisibility(View.GONE);
                                    imageView.setImageBitmap(bitmap);
                                }
                                else {
                                    imageView.setVisibility(View.VISIBLE);
                                    view.setVisibility(View.GONE);
                                    imageView.setImageResource(R.drawable.ic_txt);
                                }

                            }
                            builder.setView(mView);
                            // The listener is empty because an AlertDialog button dismisses the
                            // dialog on its own.
                            builder.setNeutralButton("Back", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            builder.show();
                        }
                    } catch (JSONException e) {
                        if (pd!=null && pd.isShowing())
                            pd.dismiss();
                        e.printStackTrace();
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
                if (pd!=null && pd.isShowing())
                    pd.dismiss();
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
    /***********************Permission Handler*******************************/
    @OnShowRationale({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION})
    void ShowrealnationForState(final PermissionRequest request) {
        alertDialog = CustomAlertDialog.getInstance().customAlertDialog(getActivity(), "App Permission Required", "This functionality requires write storage and Camera permission.",
                true, "Cancel", new CustomAlertDialog.CustomClickListener() {
                    @Override
                    public void onCustomClick() {
                        request.cancel();
                    }
                }, "Ok", new CustomAlertDialog.CustomClickListener() {
                    @Override
                    public void onCustomClick() {
                        request.proceed();
                    }
                });
        alertDialog.show();

    }

    @OnPermissionDenied({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION})
    void showDeniedForCamera() {
        alertDialog = CustomAlertDialog.getInstance().customAlertDialog(getActivity(), "App Permission Required", "This functionality requires write storage and Camera permission.", true, "Cancel", new CustomAlertDialog.CustomClickListener() {
            @Override
            public void onCustomClick() {

            }
        }, "Ok", new CustomAlertDialog.CustomClickListener() {
            @Override
            public void onCustomClick() {

            }
        });
        alertDialog.show();
    }

    @OnNeverAskAgain({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION})
    void showNeverAskForCamera() {
        alertDialog = CustomAlertDialog.getInstance().customAlertDialog(getActivity(), "App Permission Required", "This functionality requires write storage and Camera permission.", true, "Cancel", new CustomAlertDialog.CustomClickListener() {
            @Override
            public void onCustomClick() {

            }
        }, "Ok", new CustomAlertDialog.CustomClickListener() {
            @Override
            public void onCustomClick() {

            }
        });
        alertDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        KycListFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /********************************fetch Kyc Details******************************************/
    public void fetchKycDetails()
    {
        HashMap<String, String> hashMap=new HashMap<>();
        hashMap.put("token",Urls.Token);
        hashMap.put("fullName",ShrePref.getFullName(getActivity()));
        hashMap.put("emailID",ShrePref.getEmail(getActivity()));
        hashMap.put("mobileNo",ShrePref.getMobile(getActivity()));
        hashMap.put("callType",Urls.CfetchKycDetail);
        hashMap.put("latitude",String.valueOf(latitude));
        hashMap.put("longitude",String.valueOf(longitude));
        hashMap.put("imeiNo",imeiNo);
        hashMap.put("CommonID2","");
        if (pd!=null)
            pd.show();
        CustomVolley.getInstance().postVolley(getActivity(), Urls.Base_Url, hashMap, TAG, new CustomVolley.IRequestCallbacks() {
            @Override
            public void onStringResponse(String response) {
                if (pd!=null && pd.isShowing())
                    pd.dismiss();
               // A null or empty body leaves the previous list and visibility state untouched.
               if (response!=null && !response.isEmpty())
               {

                   try {
                       JSONObject object=new JSONObject(response);
                       JSONArray arr=object.getJSONArray("Table");
                       // Cleared before parsing so that a repeated fetch replaces rows instead of
                       // appending duplicates. If parsing fails partway, rows read before the
                       // failure remain in the list.
                       rcKYCLists.clear();
                       for (int i=0;i<arr.length();i++)
                       {
                           JSONObject obj=arr.getJSONObject(i);
                           RcKYCList kyc=new RcKYCList();
                           // Serial numbers are 1-based display strings: the third row (i = 2)
                           // gets "3". deleteKyc relies on this numbering when it renumbers rows.
                           kyc.SNo=String.valueOf(i+1);
                           kyc.KycDetailID=obj.getString("KycDetailID");
                           kyc.KycFor=obj.getString("KycFor");
                           kyc.KycForType=obj.getString("KycForValue");
                           kyc.DoucmentType=obj.getString("DocumentType");
                           // The server can send the literal text "null" for a missing file name,
                           // which is blanked here so the row shows no file name.
                           kyc.FileName="null".equals(obj.getString("FileName"))?"":obj.getString("FileName");
                           rcKYCLists.add(kyc);
                       }
                       // An empty "Table" array switches to the error panel and hides the list,
                       // its scroll container and the record count.
                       if (rcKYCLists!=null && rcKYCLists.size()>0)
                       {
                           tv_TotalRecord.setVisibility(View.VISIBLE);
                           rclinner.setVisibility(View.VISIBLE);
                           hzScroll.setVisibility(View.VISIBLE);
                           linearError.setVisibility(View.GONE);
                           tv_TotalRecord.setText("Total Record(s) found: "+rcKYCLists.size());
                           // A new adapter and layout manager are set on every successful fetch,
                           // so scroll position is not kept across refreshes.
                           adapter=new RecyclerAdapter(getActivity(),rcKYCLists);
                           RecyclerView.LayoutManager layoutManager=new LinearLayoutManager(getActivity());
                           rc.setLayoutManager(layoutManager);
                           rc.setAdapter(adapter);
                       }
                       else
                       {
                           rclinner.setVisibility(View.GONE);
                           hzScroll.setVisibility(View.GONE);
                           tv_TotalRecord.setVisibility(View.GONE);
                           linearError.setVisibility(View.VISIBLE);
                       }

                   } catch (JSONException e) {
                       if (pd!=null && pd.isShowing())
                           pd.dismiss();
                       rclinner.setVisibility(View.GONE);
                       hzScroll.setVisibility(View.GONE);
                       tv_TotalRecord.setVisibility(View.GONE);
                       linearError.setVisibility(View.VISIBLE);
                       e.printStackTrace();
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
                if (pd!=null && pd.isShowing())
                    pd.dismiss();
                rclinner.setVisibility(View.GONE);
                hzScroll.setVisibility(View.GONE);
                tv_TotalRecord.setVisibility(View.GONE);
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
     * Deletes the document with KycDetailID commonId on the server. On success it removes the
     * entry at position from rcKYCLists and shifts down the serial numbers of the rows after it.
     */
    private void deleteKyc(final String commonId, final int position)
    {
        HashMap<String, String> hashMap=new HashMap<>();
        hashMap.put("token",Urls.Token);
        hashMap.put("fullName",ShrePref.getFullName(getActivity()));
        hashMap.put("emailID",ShrePref.getEmail(getActivity()));
        hashMap.put("mobileNo",ShrePref.getMobile(getActivity()));
        hashMap.put("callType",Urls.CDeleteKyc);
        hashMap.put("latitude",String.valueOf(latitude));
        hashMap.put("longitude",String.valueOf(longitude));
        hashMap.put("imeiNo",imeiNo);
        hashMap.put("CommonId",commonId);
        if (pd!=null)
            pd.show();
        CustomVolley.getInstance().postVolley(getActivity(), Urls.Base_Url, hashMap, TAG, new CustomVolley.IRequestCallbacks() {
            @Override
            public void onStringResponse(String response) {
                if (pd!=null && pd.isShowing())
                    pd.dismiss();
                if (response!=null && !response.isEmpty())
                {

                    try {
                        JSONObject object=new JSONObject(response);
                        JSONArray arr=object.getJSONArray("Table");
                        // Only the first row of "Table" is read. Status "1" (case-insensitive)
                        // means success; any other value shows that row's Msg text.
                        String status=arr.getJSONObject(0).optString("Status");
                        if (status.equalsIgnoreCase("1"))
                        {
                            // An empty list is left alone, so no removal is tried in that case.
                            if (rcKYCLists.size()>0) {
                                // position is the adapter index captured when the row was bound,
                                // and it must still match the entry's index in the list at this
                                // point.
                                rcKYCLists.remove(position);
                                tv_TotalRecord.setText("Total Record(s) found: "+rcKYCLists.size());
                                // Each later row's serial drops by one. With rows "1".."4",
                                // deleting position 1 leaves rows showing "1", "2", "3", where the
                                // last two were "3" and "4".
                                for (int i=position;i< rcKYCLists.size();i++)
                                {
                                    RcKYCList list= rcKYCLists.get(i);
                                    int j=Integer.parseInt(list.SNo)-1;
                                    list.SNo=String.valueOf(j);
                                    rcKYCLists.set(i,list);
                                }
                                // Refreshes every visible row, so the new serial numbers and count
                                // both show.
                                adapter.notifyDataSetChanged();
                            }
                        }
                        else {
                            alertDialog = CustomAlertDialog.getInstance().customAlertDialog(getActivity(), "Status", arr.getJSONObject(0).optString("Msg"), false, null, null, "Ok", new CustomAlertDialog.CustomClickListener() {
                                @Override
                                public void onCustomClick() {
                                    alertDialog.dismiss();
                                }
                            });
                            alertDialog.show();
                        }
                    } catch (JSONException e) {
                        if (pd!=null && pd.isShowing())
                            pd.dismiss();
                        e.printStackTrace();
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
                if (pd!=null && pd.isShowing())
                    pd.dismiss();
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
     * Inner (non-static) adapter, so its click handlers can call FetchFile and deleteKyc and use
     * the fragment's alertDialog.
     */
    public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.MyView>
    {
        Context context;
        List<RcKYCList> KycList;
        public RecyclerAdapter(Context c, List<RcKYCList> list)
        {
            context=c;
            KycList=list;
        }
        @Override
        public RecyclerAdapter.MyView onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.listkyc, parent, false);

            return new RecyclerAdapter.MyView(view);
        }

        @Override
        public void onBindViewHolder(RecyclerAdapter.MyView holder, final int position) {
            // Each row's RcKYCList is stored as the tag on its file and delete views. The click
            // handlers read it back from the clicked view rather than relying on the bound
            // position.
            final RcKYCList list = KycList.get(position);
            holder.im_delete.setTag(list);
            holder.tvFile.setTag(list);
            holder.sno.setText(list.SNo);
            holder.kycfor.setText(list.KycFor);
            holder.tvKycFor.setText(list.KycForType);
            holder.doucmenttype.setText(list.DoucmentType);
            holder.tvFile.setText(list.FileName);
            // A new click listener is set on every bind, replacing the one from the row's previous
            // contents when the holder is recycled.
            holder.tvFile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RcKYCList lst=(RcKYCList) view.getTag();
                    // The first argument carries the row's KycDetailID as commonId. The second
                    // carries the stored file name, so FetchFile picks the PDF or image viewer by
                    // its ".pdf" text.
                    FetchFile(lst.KycDetailID,lst.FileName);
                }
            });

            // Asks for confirmation first. Only Ok sends the delete, and Cancel dismisses the
            // dialog without changes.
            holder.im_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final RcKYCList lst = (RcKYCList) view.getTag();
                    alertDialog = CustomAlertDialog.getInstance().customAlertDialog(getActivity(), "Status", "Do You want to Delete this Kyc Document?", true, "Cancel", new CustomAlertDialog.CustomClickListener() {
                        @Override
                        public void onCustomClick() {
                            alertDialog.dismiss();
                        }
                    }, "Ok", new CustomAlertDialog.CustomClickListener() {
                        @Override
                        public void onCustomClick() {
                            // Skips the request when the list is already empty.
                            if (KycList.size()>0) {
                                // Passes the position captured at bind time, which deleteKyc uses
                                // as the index to remove from rcKYCLists.
                                deleteKyc(lst.KycDetailID, position);
                            }
                        }
                    });
                    alertDialog.show();
                }
            });
        }

        @Override
        public int getItemCount() {
            // Reads the size of the shared list, so removals made in deleteKyc change the count as
            // soon as notifyDataSetChanged runs.
            return KycList.size();
        }

        /**
         * Looks up the row views once per holder, so binding only sets text, tags and listeners.
         */
        public class MyView extends RecyclerView.ViewHolder {
            TextView sno,kycfor,tvKycFor,doucmenttype,tvFile;
            ImageView im_delete;

            public MyView(View view) {
                super(view);
                sno = view.findViewById(R.id.sno);
                kycfor = view.findViewById(R.id.tvKycfor);
                tvKycFor=view.findViewById(R.id.tvKYCForType);
                doucmenttype = view.findViewById(R.id.tvDocumentType);
                tvFile=view.findViewById(R.id.tvFile);
                im_delete = view.findViewById(R.id.im_delete);
            }

        }
    }

}
