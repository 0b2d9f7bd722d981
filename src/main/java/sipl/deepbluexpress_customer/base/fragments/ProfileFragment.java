/*
 * Lets a customer view and edit a profile with a photo and an ID proof, then send it to the
 * server. onCreateView fills the form from the locally stored ProfileGet, decoding its base64
 * photo and either a base64 image or a stored PDF as the ID proof. Camera and gallery photos for
 * the profile pass through uCrop before landing in bitmap. ID proofs land in IDChoosePic or, for a
 * picked PDF, in isFile, path and picUri. On submit, registerForLocationUpdates gets the last
 * known location, ProfileDetails turns the fields and this shared state into a ProfileGet, and
 * uploadProfile posts it and writes it to the local database when the server answers with status
 * 1. A capture method must set photofile before the camera result arrives, since that result
 * carries no image.
 */
package sipl.deepbluexpress_customer.base.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.github.barteksc.pdfviewer.PDFView;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.util.FileUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

import sipl.deepbluexpress_customer.GetSet.ProfileGet;
import sipl.deepbluexpress_customer.R;
import sipl.deepbluexpress_customer.base.sqlite.DataBaseHandler;
import sipl.deepbluexpress_customer.base.sqlite.DataBaseHandlerInsert;
import sipl.deepbluexpress_customer.base.sqlite.DataBaseHandlerSelect;
import sipl.deepbluexpress_customer.base.sqlite.DataBaseHandlerUpdate;
import sipl.deepbluexpress_customer.base.url.Urls;
import sipl.deepbluexpress_customer.base.utils.BitmapFactoryClass;
import sipl.deepbluexpress_customer.base.utils.CustomAlertDialog;
import sipl.deepbluexpress_customer.base.utils.CustomProgressDialog;
import sipl.deepbluexpress_customer.base.utils.CustomVolley;
import sipl.deepbluexpress_customer.base.utils.RealPathUtil;

/**
 * ProfileFragmentPermissionsDispatcher, kept beside this class, calls the annotated permission
 * methods below, so they must stay non-private.
 */
@RuntimePermissions
public class ProfileFragment extends Fragment implements View.OnClickListener {


    /**
     * Used as the Volley request tag in uploadProfile.
     */
    private static String Tag = ProfileFragment.class.getSimpleName();
    /**
     * Each request code is unique, so onActivityResult can tell which picker, camera or crop
     * activity returned.
     */
    private static final int REQUEST_ID_ImagePic = 112;
    private static final int REQUEST_ID_Image = 120;
    private static final int REQUEST_CODE_DOC = 115;
    private static final int Crop_request = 1000;
    private static final int Camera_request = 100;
    private static final int Gallery_request = 110;

    /**
     * Records the option chosen last in either chooser dialog.
     */
    private String userChoosenTask;
    /**
     * Upper limits passed to uCrop for the cropped profile photo. With the square aspect ratio set
     * in openCropActivity, the 800 width is the tighter limit, so a result is at most 800 by 800
     * pixels.
     */
    public static int REQUIRE_WIDTH_UPLOAD = 800;
    public static int REQUIRE_HEIGHT_UPLOAD = 1000;
    CircleImageView circleImageView;
    Button submit;
    EditText txt_Name;
    EditText txt_Email;
    EditText txt_MobileNo;
    EditText txt_Address;
    EditText txt_Remarks;
    Button allChooser;
    /**
     * path is the file-system path of a picked PDF, or null when its provider exposes none.
     * displayName is the name shown in txname.
     */
    String path, displayName;

    private File file;

    ImageView imgChoose;
    ImageView img_take;


    /**
     * bitmap is the profile photo to send, from the stored profile or the latest uCrop result.
     * choosePic holds the system-crop result and is sent only when bitmap is null. IDChoosePic is
     * the ID-proof image shown in setImage and sent when no PDF was picked.
     */
    Bitmap bitmap = null;
    Bitmap choosePic = null;
    Bitmap IDChoosePic = null;

    DataBaseHandler DBObj;
    DataBaseHandlerInsert DBObjIns;
    DataBaseHandlerSelect DBObjSel;
    AlertDialog alertDialog;
    private FusedLocationProviderClient mFusedLocationClient;
    private String Cancel = "Cancel";
    private String imeiNo = "";
    /**
     * Filled from the last known location in registerForLocationUpdates and read by uploadProfile;
     * both stay 0.0 until a fix arrives.
     */
    private double latitude = 0.0;
    private double longitude = 0.0;
    /**
     * Progress dialog shown when submit is pressed and dismissed on every outcome of the location
     * lookup and the upload.
     */
    private Dialog pd;
    /**
     * Chooses how a Crop_request result is read. True reads a file path from the returned Uri,
     * false reads the bitmap in the "data" extra. It is reset to false once used.
     */
    private boolean camera = false;
    /**
     * stringPdf is the base64 PDF ID proof loaded from the local store. remarks is "Pdf" while
     * that stored PDF is the current ID proof, is cleared once a new ID image is chosen, and
     * steers createDialog.
     */
    private String stringPdf = "";
    private String remarks = "";
    private TextView txname;
    private ImageView setImage;
    /**
     * True after a PDF is picked, which makes ProfileDetails send that file. Cleared when an ID
     * image is taken or picked.
     */
    private boolean isFile;
    /**
     * fileProvider is the content Uri handed to the camera for photofile. selectImage is the Uri
     * of the last picked or cropped image. picUri is the picked PDF's Uri, read when path is null.
     */
    private Uri fileProvider, selectImage;
    private Uri picUri;

    public ProfileFragment() {
        // Required empty public constructor
    }


    /**
     * Inflates the form, binds the views, opens the database handlers and fills the fields from
     * the stored profile. When getDatailsInLocal returns null, the form keeps the layout's
     * defaults.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_profile, container, false);

        // Created once per view and reused for every submit.
        pd = CustomProgressDialog.getInstance().customProgressDialog(getActivity());


        imgChoose = view.findViewById(R.id.img_Browser);
        submit = view.findViewById(R.id.submit);
        txt_Name = view.findViewById(R.id.txt_Name);
        txt_Email = view.findViewById(R.id.txt_Email);
        txt_MobileNo = (EditText) view.findViewById(R.id.txt_MobileNo);
        txt_Address = (EditText) view.findViewById(R.id.txt_Address);
        txt_Remarks = (EditText) view.findViewById(R.id.txt_Remarks);
        circleImageView = view.findViewById(R.id.profile_image);
        allChooser = view.findViewById(R.id.Allchooser);
        setImage = view.findViewById(R.id.image);
        txname = view.findViewById(R.id.txname);

        DBObj = new DataBaseHandler(getActivity());
        DBObjIns = new DataBaseHandlerInsert(getActivity());
        DBObjSel = new DataBaseHandlerSelect(getActivity());

        // Runs the storage and camera permission check as the view is created. pick() has an empty
        // body, so the only effect is the prompt. A denial closes the app's activities.
        ProfileFragmentPermissionsDispatcher.pickWithPermissionCheck(ProfileFragment.this);

        submit.setOnClickListener(this);
        imgChoose.setOnClickListener(this);
        allChooser.setOnClickListener(this);
        setImage.setOnClickListener(this);


        ProfileGet get = new DataBaseHandlerSelect(getActivity()).getDatailsInLocal();

        if (get != null) {

            //Profile Image
            if (get.getImage() != null) {
                // An empty stored image shows the default avatar and leaves bitmap null. A null
                // image leaves the view untouched.
                if (!get.getImage().isEmpty()) {
                    // A string that is not valid base64 makes decode throw
                    // IllegalArgumentException. Bytes that are not an image make decodeByteArray
                    // return null.
                    byte[] decode = Base64.decode(get.getImage(), Base64.DEFAULT);
                    Bitmap decoedByte = BitmapFactory.decodeByteArray(decode, 0, decode.length);

                    // Kept as the photo to send, so a submit without a new photo keeps it.
                    bitmap = decoedByte;
                    circleImageView.setImageBitmap(decoedByte);
                } else {
                    circleImageView.setImageResource(R.drawable.ic_boss);
                }
            }

            //ID Proof
            if (get.getRemarks().equalsIgnoreCase("pdf") || (get.getRemarks().contains(":") ?
                    get.getRemarks().split(":")[1].equalsIgnoreCase("pdf") : get.getRemarks().contains("pdf"))) {

                // An ID proof of "0" counts as no stored PDF, so the preview stays hidden and
                // stringPdf stays empty.
                if (!get.getIDPRoof().equalsIgnoreCase("0")) {
                    setImage.setVisibility(View.VISIBLE);
                    setImage.setImageResource(R.drawable.ic_pdf);
                    stringPdf = get.getIDPRoof();
                    remarks = "Pdf";
                }
            } else {
                // Any other non-empty ID proof is decoded as a base64 image and kept in
                // IDChoosePic, so a submit without a new proof sends it again.
                if (!get.getIDPRoof().isEmpty()) {
                    IDChoosePic = null;
                    byte[] decode = Base64.decode(get.getIDPRoof(), Base64.DEFAULT);
                    IDChoosePic = BitmapFactory.decodeByteArray(decode, 0, decode.length);
                    setImage.setVisibility(View.VISIBLE);
                    setImage.setImageBitmap(IDChoosePic);


                }

            }

            //Profile Detail

            txt_Name.setText(get.getName());
            txt_Email.setText(get.getEmail());
            txt_MobileNo.setText(get.getPhone());
            txt_Address.setText(get.getAddress());

            //Remarks
            if (get.getRemarks().contains(":")) {

                txt_Remarks.setText(get.getRemarks().split(":")[0]);

            } else {
                txt_Remarks.setText(get.getRemarks());
            }

        }
        return view;
    }

    /**
     * Routes the fragment's clicks. The browse button opens the profile-photo chooser, submit
     * starts the location lookup that leads to the upload, the all-chooser opens the ID-proof
     * chooser, and the ID-proof thumbnail opens its preview.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.img_Browser:
                CaptureImages();
                break;
            case R.id.img_takePhoto:
                CaptureImages();
                break;
            case R.id.submit:
                // Submit does not upload at once; the upload runs in the location callback.
                registerForLocationUpdates();
                break;

            case R.id.Allchooser:
                AnyTypeFile();
                break;


            case R.id.image:
                createDialog();
                break;

        }


    }

    /**
     * Shows the current ID proof in a dialog. When remarks is "Pdf" the stored PDF is rendered in
     * a PDFView; otherwise it shows IDChoosePic, or the default avatar when there is none.
     */
    private void createDialog() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.showimage, null);
        PDFView pdfView = view.findViewById(R.id.pdfIdProof);
        ImageView imageView = view.findViewById(R.id.imageViewIdProof);
        if (remarks.equalsIgnoreCase("pdf")) {


            imageView.setVisibility(View.GONE);
            pdfView.setVisibility(View.VISIBLE);
            if (!stringPdf.isEmpty()) {
                byte[] decode = Base64.decode(stringPdf, Base64.DEFAULT);


                // A decoded array of at most one byte is not rendered, which leaves the PDFView
                // empty.
                if (decode.length > 1) {

                    // Opens at the first page with vertical scrolling.
                    pdfView.fromBytes(decode).defaultPage(0)
                            .swipeHorizontal(false)
                            .load();
                }

            } else {

                // With remarks "Pdf" but no stored data, only the PDF icon is shown.
                imageView.setVisibility(View.VISIBLE);
                pdfView.setVisibility(View.GONE);
                imageView.setImageResource(R.drawable.ic_pdf);

            }
        } else if (IDChoosePic != null) {
            imageView.setVisibility(View.VISIBLE);
            pdfView.setVisibility(View.GONE);
            imageView.setImageBitmap(IDChoosePic);

        } else {

            imageView.setVisibility(View.VISIBLE);
            pdfView.setVisibility(View.GONE);
            imageView.setImageResource(R.drawable.ic_boss);
        }

        builder.setView(view);
        // The listener is empty because AlertDialog closes itself when one of its buttons is
        // pressed.
        builder.setNeutralButton("Back", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {


            }
        });

        builder.show();

    }


    /**
     * Entry point for the ID-proof chooser, called from onClick.
     */
    public void AnyTypeFile() {
        SelectIDProof();
    }

    /**
     * Offers three ID-proof sources. Each uses its own request code, separate from the
     * profile-photo ones, so onActivityResult stores the result as the ID proof rather than the
     * profile photo.
     */
    private void SelectIDProof() {
        final CharSequence[] items = {"Take Photo", "Choose Picture", "Choose File (Pdf)", Cancel};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Take Photo")) {
                    userChoosenTask = "Take Photo";
                    CaptureIDImage();
                } else if (items[item].equals("Choose Picture")) {
                    userChoosenTask = "Choose Picture";
                    PickIDImage();
                } else if (items[item].equals("Choose File (Pdf)")) {
                    userChoosenTask = "Choose File (Pdf)";
                    ChooseFile();
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }

            }
        });


        builder.show();
    }


    /**
     * EXTRA_MIME_TYPES narrows the picker to JPEG and PNG where the picker supports it. The result
     * is handled under REQUEST_ID_ImagePic.
     */
    private void PickIDImage() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/jpeg", "image/png"});


        startActivityForResult(intent, REQUEST_ID_ImagePic);
    }

    /**
     * Starts the camera to write a full-size ID-proof photo into a new file named from the current
     * day, month, year, hour, minute and second. The camera's result holds no image, so
     * showIDImages later reads photofile.
     */
    private void CaptureIDImage() {
        try {

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("ddMMyyyyHHmmss", Locale.ENGLISH);
            String currentDateandTimes = simpleDateFormat.format(new Date());
            String fileName = currentDateandTimes + "_photo.jpg";
            photofile = getPhotoFileUri(fileName);
            // The authority must match the FileProvider declared for the app. A content Uri is
            // needed because newer Android versions refuse to pass a file Uri to another app.
            fileProvider = FileProvider.getUriForFile(getContext(), "sipl.deepbluexpress_customer.provider", photofile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileProvider);
            // When no camera app can handle the intent, nothing starts and no message is shown.
            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {

                startActivityForResult(intent, REQUEST_ID_Image);
            }
        } catch (Exception e) {
            // Any exception, such as getPhotoFileUri returning null when storage is not mounted,
            // ends the method without opening the camera.
            String ex = e.getMessage();
        }

    }

    /**
     * Uses ACTION_GET_CONTENT limited to PDFs. The returned Uri may have no file path, which
     * onActivityResult handles under REQUEST_CODE_DOC.
     */
    private void ChooseFile() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.setType("application/pdf");
        startActivityForResult(intent, REQUEST_CODE_DOC);
    }


    /**
     * Builds a ProfileGet from the photo and text fields and shows a confirmation.
     * BitmapToBase64StringConvertion throws on a null bitmap; that exception is caught and
     * printed, and then no toast appears.
     */
    private void infoInsert() {
        try {
            ProfileGet profileGet = new ProfileGet();


            profileGet.setImage(BitmapToBase64StringConvertion(bitmap));

            profileGet.setName(txt_Name.getText().toString().trim());
            profileGet.setEmail(txt_Email.getText().toString().trim());
            profileGet.setPhone(txt_Address.getText().toString().trim());

            Toast.makeText(getActivity(), "Profile Detail Change Succuessfully", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * Same camera flow as CaptureIDImage but with Camera_request, so the photo goes through uCrop
     * and becomes the profile photo. Both methods share photofile, so only the latest capture's
     * file is kept.
     */
    @SuppressLint("RestrictedApi")
    public void CaptureImage() {
        try {
            Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyyHHmmss", Locale.ENGLISH);
            String currentDateandTime = sdf.format(new Date());
            String fileName = currentDateandTime + "_photo.jpg";
            photofile = getPhotoFileUri(fileName);
            fileProvider = FileProvider.getUriForFile(getContext(), "sipl.deepbluexpress_customer.provider", photofile);
            i.putExtra(MediaStore.EXTRA_OUTPUT, fileProvider);
            if (i.resolveActivity(getActivity().getPackageManager()) != null) {

                startActivityForResult(i, Camera_request);
            }
        } catch (Exception e) {
            String ex = e.getMessage();
        }
    }

    /**
     * Gallery pick for the profile photo. The result goes to uCrop under Gallery_request.
     */
    public void PickImage() {

        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/jpeg", "image/png"});

        startActivityForResult(intent, Gallery_request);
    }


    public void CaptureImages() {
        selectImage();
    }

    /**
     * Chooser for the profile photo, offering the camera or the gallery.
     */
    private void selectImage() {

        final CharSequence[] items = {"Take Photo", "Choose from Library",
                Cancel};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Take Photo")) {
                    userChoosenTask = "Take Photo";
                    CaptureImage();

                } else if (items[item].equals("Choose from Library")) {
                    userChoosenTask = "Choose from Library";
                    PickImage();

                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });


        builder.show();
    }

    File photofile;

    /**
     * Returns a File in a ContentValues folder under the app's own Pictures directory. It returns
     * null when external storage is not mounted or an exception is thrown. The file itself is not
     * created here; the camera app writes it.
     */
    public File getPhotoFileUri(String fileName) {

        File mediaStorageDir = null;
        try {
            if (isExternalStorageAvailable()) {
                // Get safe storage directory for photos
                // Use `getExternalFilesDir` on Context to access package-specific directories.
                // This way, we don't need to request external read/write runtime permissions.
                mediaStorageDir = new File(
                        getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "ContentValues");

                // Create the storage directory if it does not exist
                if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
                    // A failed mkdirs is only logged, and the path is still returned.
                    Log.d("ContentValues", "failed to create directory");
                }

                // Return the file target for the photo based on filename
                return new File(mediaStorageDir.getPath() + File.separator + fileName);
            }

        } catch (Exception ex) {
            String m = ex.getMessage();
        }

        return null;
    }

    /**
     * Looks up the MediaStore DATA column for a Uri and returns the value in the first row. The
     * cursor is closed on every exit.
     */
    public static String getPath(Context context, Uri uri) throws URISyntaxException {
        Cursor cursor = null;

        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(uri, proj, null, null, null);

            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

            cursor.moveToFirst();

            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }


    }

    /**
     * Only MEDIA_MOUNTED counts, so storage mounted read-only is reported as unavailable.
     */
    private boolean isExternalStorageAvailable() {
        String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED);
    }


    /**
     * The body is empty on purpose. The method exists so the dispatcher has a permission-gated
     * target to run once the permission is granted.
     */
    @NeedsPermission(Manifest.permission.CAMERA)
    public void pick() {

    }

    /**
     * Explains why the permissions are needed before the system prompt appears. Cancel cancels the
     * request and closes the activity; Ok lets the dispatcher continue with the request.
     */
    @OnShowRationale({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE,})
    void ShowrealnationForState(final PermissionRequest request) {
        alertDialog = CustomAlertDialog.getInstance().customAlertDialog(getActivity(), "App Permission Required",
                "This functionality requires read phone state and location permission.", true, "Cancel",
                new CustomAlertDialog.CustomClickListener() {
                    @Override
                    public void onCustomClick() {
                        request.cancel();
                        getActivity().finish();
                    }
                }, "Ok", new CustomAlertDialog.CustomClickListener() {
                    @Override
                    public void onCustomClick() {
                        request.proceed();
                    }
                });
        alertDialog.show();
    }

    /**
     * finishAffinity finishes this activity and the ones below it in the same task, not just the
     * fragment's host.
     */
    @OnPermissionDenied(Manifest.permission.CAMERA)
    void showDeniedForCamera() {
        Toast.makeText(getActivity(), "Camera Permission denied!", Toast.LENGTH_SHORT).show();
        getActivity().finishAffinity();

    }

    /**
     * Runs once the system will no longer show the camera prompt. Ok opens this app's details page
     * in Settings, where the permission can be granted by hand, and closes the activity. Cancel's
     * listener does nothing.
     */
    @OnNeverAskAgain(Manifest.permission.CAMERA)
    void showNeverAskForCamera() {
        alertDialog = CustomAlertDialog.getInstance().customAlertDialog(getActivity(), "App Permission Required",
                "This functionality requires read phone state and location permission.", true, "Cancel",
                new CustomAlertDialog.CustomClickListener() {
                    @Override
                    public void onCustomClick() {

                    }
                }, "Ok", new CustomAlertDialog.CustomClickListener() {
                    @Override
                    public void onCustomClick() {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                        getActivity().finish();
                    }
                });
        alertDialog.show();
    }


    /**
     * Forwards the result to the dispatcher, which uses the request code and grant results to run
     * pick or the denied or never-ask handler. Without this call the answer to the prompt would be
     * ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ProfileFragmentPermissionsDispatcher.onRequestPermissionsResult(ProfileFragment.this, requestCode, grantResults);
    }

    /**
     * Handles every picker, camera and crop result by request code and updates the shared photo
     * and ID-proof state. Profile photos end up in bitmap through uCrop. ID proofs end up in
     * IDChoosePic or in the PDF fields.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case Camera_request:
                if (requestCode == Camera_request) {
                    if (resultCode == getActivity().RESULT_OK) {
                        // The camera wrote photofile. Using it as both source and destination
                        // makes uCrop overwrite it with the cropped image.
                        Uri uri = Uri.fromFile(photofile);
                        openCropActivity(uri, uri);

                    }else if (resultCode == getActivity().RESULT_CANCELED){
                        ShowMessage("User Cancel Image Capture");
                    }

                }
                break;
            case REQUEST_ID_Image:
                if (requestCode == REQUEST_ID_Image) {
                    // Clearing isFile and remarks makes this new photo the ID proof that is sent
                    // and previewed, in place of an earlier PDF.
                    isFile = false;
                    if (resultCode == getActivity().RESULT_OK) {
                        remarks = "";
                        showIDImages();
                    } else if (resultCode == getActivity().RESULT_CANCELED) {
                        ShowMessage("User Cancel Image Capture");
                    }

                }
                break;

            case Gallery_request:
                if (data != null) {
                    // Gallery picks are cropped into a new temp file in the app's own DCIM
                    // folder, so the picked original is not overwritten. Only a null data is
                    // treated as a cancel.
                    openCropActivity(data.getData(), Uri.fromFile(getImageFile()));
                } else {
                    Toast.makeText(getActivity(), "User Cancel Choose Image", Toast.LENGTH_SHORT).show();
                }
                break;

            case REQUEST_ID_ImagePic:
                // Only a null data counts as a cancel; the result code is not checked.
                if (data != null) {
                    isFile = false;
                    remarks = "";
                    final String[] filePath = {MediaStore.Images.Media.DATA};
                    selectImage = data.getData();
                    // The picked image's file path is read from the DATA column and decoded at
                    // full size, unlike the camera path in showIDImages, which samples it down.
                    Cursor c = getActivity().getContentResolver().query(selectImage, filePath, null, null, null);
                    c.moveToFirst();
                    int columnIndex = c.getColumnIndex(filePath[0]);
                    String picturePath = c.getString(columnIndex);
                    c.close();
                    IDChoosePic = null;
                    IDChoosePic = BitmapFactory.decodeFile(picturePath);
                    setImage.setVisibility(View.VISIBLE);
                    // The PDF name label is hidden since the proof is now an image.
                    txname.setVisibility(View.GONE);
                    setImage.setImageBitmap(IDChoosePic);
                } else {
                    Toast.makeText(getActivity(), "User Cancel Choose Image", Toast.LENGTH_SHORT).show();
                }
                break;

            case REQUEST_CODE_DOC:
                // A picked PDF is kept by path or, when RealPathUtil finds none, by picUri.
                // ProfileDetails later reads whichever is set.
                if (resultCode == getActivity().RESULT_OK) {
                    isFile = true;
                    Uri docUri = data.getData();
                    picUri = docUri;

                    try {
                        path = RealPathUtil.getRealPath(getActivity(), docUri);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // The path serves as the name until the provider's display name is read.
                    displayName = path;

                    if (docUri.toString().startsWith("content://")) {
                        Cursor cursors = null;
                        try {
                            cursors = getActivity().getContentResolver().query(docUri, null, null, null, null);
                            if (cursors != null && cursors.moveToFirst()) {
                                // DISPLAY_NAME is the name the provider reports for the document,
                                // such as "id.pdf".
                                displayName = cursors.getString(cursors.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                                if (displayName != null) {

                                    txname.setText(displayName);
                                    txname.setVisibility(View.VISIBLE);
                                    // With a file path, a name containing ".pdf" shows the PDF
                                    // icon and any other name just keeps the label. Without a
                                    // path, a name lacking ".pdf" hides the label and shows a
                                    // cancel message.
                                    if (path != null) {
                                        if (displayName.contains(".pdf")) {
                                            setImage.setVisibility(View.VISIBLE);
                                            setImage.setImageResource(R.drawable.ic_pdf);
                                        }
                                    } else if (displayName.contains(".pdf")) {
                                        setImage.setVisibility(View.VISIBLE);
                                        setImage.setImageResource(R.drawable.ic_pdf);
                                    } else {
                                        txname.setVisibility(View.GONE);
                                        ShowMessage("User Cancel File Selection");
                                    }
                                }
                            }
                        } finally {
                            cursors.close();


                        }
                    }
                }
                break;

            // Result of the system crop started in perfectCrop. With camera set, the image is read
            // from the file behind the returned Uri; otherwise it comes from the "data" extra that
            // return-data asks for. The result is kept in choosePic and shown in the circle view.
            case Crop_request:
                if (data != null) {
                    try {
                        Bundle extras = data.getExtras();
                        if (camera) {
                            camera = false;
                            selectImage = data.getData();
                            final String[] filePath = {MediaStore.Images.Media.DATA};
                            Cursor c = getActivity().getContentResolver().query(selectImage, filePath, null, null, null);
                            c.moveToFirst();
                            int columnIndex = c.getColumnIndex(filePath[0]);
                            String picturePath = c.getString(columnIndex);
                            c.close();

                            choosePic = BitmapFactory.decodeFile(picturePath);

                        } else {
                            choosePic = extras.getParcelable("data");
                        }
                        circleImageView.setImageBitmap(choosePic);

                    } catch (Exception e) {
                        // Any failure here, such as a null cursor or null extras, is shown to the
                        // user with the exception text.
                        alertDialog = CustomAlertDialog.getInstance().customAlertDialog(getActivity(), "Status", e.toString(), false,
                                null, null, "Ok", new CustomAlertDialog.CustomClickListener() {
                                    @Override
                                    public void onCustomClick() {
                                        alertDialog.dismiss();
                                    }
                                });
                        alertDialog.show();
                        // Leaves the switch, as the break after it would.
                        break;
                    }
                }
                break;
            case UCrop.REQUEST_CROP:
                // A cancelled or failed uCrop leaves the previous profile photo in place.
                if (resultCode == Activity.RESULT_OK) {
                    // getOutput returns the destination Uri that openCropActivity gave to uCrop.
                    showImages(UCrop.getOutput(data));
                }
                break;

        }
    }


    /**
     * Decodes the camera's ID-proof file and applies its EXIF rotation. inSampleSize 8 decodes at
     * one eighth of each side, so a 4000 by 3000 photo becomes 500 by 375, a sixty-fourth of the
     * pixels.
     */
    private void showIDImages() {

        try {
            setImage.setVisibility(View.VISIBLE);
            txname.setVisibility(View.GONE);
            try {
                // Read first, so if it throws IOException, IDChoosePic keeps its earlier value and
                // that value is shown.
                ExifInterface exif = new ExifInterface(photofile.getPath());


                IDChoosePic = null;

                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                bmOptions.inSampleSize = 8;
                IDChoosePic = BitmapFactory.decodeFile(photofile.getPath(), bmOptions);
                // Only the three plain rotations are handled. Mirrored and other orientations are
                // shown as decoded.
                int orintation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                switch (orintation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        IDChoosePic = rotateImage(IDChoosePic, 90f);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        IDChoosePic = rotateImage(IDChoosePic, 180f);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        IDChoosePic = rotateImage(IDChoosePic, 270f);
                        break;
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
            setImage.setImageBitmap(IDChoosePic);
        } catch (NullPointerException e) {
            // A null photofile ends up here, before any bitmap is set, so the image view keeps
            // what it showed.
            e.printStackTrace();
        }


    }

    /**
     * Returns a new bitmap turned clockwise by angle degrees, with filtering. A 90 or 270 turn
     * swaps the sides, so 500 by 375 becomes 375 by 500. A null source throws.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Asks the system crop activity for a 256 by 256 result, returned as a bitmap in the "data"
     * extra and handled under Crop_request. If no app handles the intent, startActivityForResult
     * throws and a toast says crop is unsupported.
     */
    private void perfectCrop(Uri uri) {
        try {
            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            cropIntent.setDataAndType(uri, "image/*");
            cropIntent.putExtra("crop", "true");
            cropIntent.putExtra("aspectX", 2);
            cropIntent.putExtra("aspectX", 1);
            cropIntent.putExtra("outputX", 256);
            cropIntent.putExtra("outputY", 256);
            cropIntent.putExtra("return-data", true);
            startActivityForResult(cropIntent, Crop_request);
        } catch (Exception e) {
            Toast.makeText(getActivity(), "This device doesn't support the crop action!", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Decodes the uCrop output file at full size into bitmap, which makes it the photo sent on
     * submit, and shows it. A missing file throws FileNotFoundException, a kind of IOException, so
     * the error is only printed.
     */
    private void showImages(Uri uri) {

        File photos = new File(FileUtils.getPath(getActivity(), uri));
        try {
            FileInputStream fileInputStream=new FileInputStream(photos);
            bitmap = null;
            bitmap = BitmapFactory.decodeStream(fileInputStream);
            fileInputStream.close();
            circleImageView.setImageBitmap(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    /**
     * Starts uCrop with a square aspect ratio and the size limits above. Passing the fragment
     * sends the result to this fragment's onActivityResult under UCrop.REQUEST_CROP. A detached
     * fragment has no activity, so nothing starts.
     */
    private void openCropActivity(Uri sourceUri, Uri destinationUri) {
        if (getActivity() != null) {
            UCrop.of(sourceUri, destinationUri)
                    .withMaxResultSize(REQUIRE_WIDTH_UPLOAD, REQUIRE_HEIGHT_UPLOAD)
                    .withAspectRatio(5f, 5f)
                    .start(getActivity(), this, UCrop.REQUEST_CROP);
        }
    }

    /**
     * createTempFile inserts a random part between the prefix and ".jpg". The app-specific
     * directory needs no storage permission, as in getPhotoFileUri. On IOException this returns
     * null.
     */
    private File getImageFile() {
        String imageFileName = "JPEG_" + System.currentTimeMillis() + "_";
        File storageDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_DCIM);
        File imageFile = null;
        try {
            imageFile = File.createTempFile(imageFileName, ".jpg", storageDir);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return imageFile;
    }


    /**
     * Decodes photofile at one eighth scale into bitmap, applies its EXIF rotation and shows it in
     * the circle view, as showIDImages does for the ID proof.
     */
    private void showImage() {

        try {
            circleImageView.setVisibility(View.VISIBLE);
            try {
                ExifInterface exif = new ExifInterface(photofile.getPath());


                bitmap = null;

                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                bmOptions.inSampleSize = 8;
                bitmap = BitmapFactory.decodeFile(photofile.getPath(), bmOptions);
                int orintation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                switch (orintation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        bitmap = rotateImage(bitmap, 90f);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        bitmap = rotateImage(bitmap, 180f);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        bitmap = rotateImage(bitmap, 270f);
                        break;
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
            circleImageView.setImageBitmap(bitmap);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }


    }


    /**
     * Encodes a bitmap as lossless PNG and then as base64. PNG ignores the quality argument, and
     * Base64.DEFAULT breaks the output into lines. A null bitmap throws NullPointerException.
     */
    public String BitmapToBase64StringConvertion(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        return Base64.encodeToString(byteArray, Base64.DEFAULT);
    }

    public void ShowMessage(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }


    /**
     * Created on first use and cached, so every submit reuses one client.
     */
    private FusedLocationProviderClient getFusedLocationProviderClient() {
        if (mFusedLocationClient == null) {
            mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
        }

        return mFusedLocationClient;
    }


    /**
     * The location permission is not checked here. A SecurityException from the client is caught
     * below instead, and in that case no location request is made and its message is shown.
     */
    @SuppressLint("MissingPermission")
    void registerForLocationUpdates() {


        if (pd != null) {
            pd.show();
        }
        // The dialog is shown before the asynchronous lookup. Each branch below either dismisses
        // it or leaves it to uploadProfile.
        FusedLocationProviderClient locationClient = getFusedLocationProviderClient();

        if (locationClient != null) {
            try {
                locationClient.getLastLocation()
                        .addOnCompleteListener(new OnCompleteListener<Location>() {
                            @Override
                            public void onComplete(Task<Location> task) {
                                // getLastLocation can yield null, or fail, when the device has no
                                // recent fix. A longitude of exactly 0 is also rejected. In each
                                // case the upload is skipped and the user is asked to retry.
                                Location location = task.isSuccessful() ? task.getResult() : null;

                                if (location != null && location.getLongitude() != 0) {
                                    latitude = location.getLatitude();
                                    longitude = location.getLongitude();
                                    // Stored as floats in the "Login" preferences, which keep
                                    // about seven significant digits; the upload itself uses the
                                    // double fields. commit writes synchronously on the main
                                    // thread, where this listener runs.
                                    SharedPreferences.Editor editor = getActivity().getSharedPreferences("Login", Context.MODE_PRIVATE).edit();
                                    editor.putFloat("Latitude", (float) latitude);
                                    editor.putFloat("Longtitude", (float) longitude);
                                    editor.commit();

                                    // Latitude and longitude are already in the fields that
                                    // uploadProfile reads.
                                    uploadProfile(ProfileDetails());

                                } else {
                                    if (pd != null && pd.isShowing()) {
                                        pd.dismiss();
                                    }
                                    Toast.makeText(getActivity(), "Please Try Again GPS Not Available", Toast.LENGTH_SHORT).show();
                                }


                            }
                        });
            } catch (SecurityException e) {
                String string = e.getMessage();
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                ShowMessage(string);
            }
        }


    }

    /**
     * Builds the ProfileGet to upload from the text fields and the shared photo and ID-proof
     * state. Text is trimmed, so a blank field is sent as an empty string.
     */
    private ProfileGet ProfileDetails() {
        //Model

        ProfileGet getset = new ProfileGet();
        getset.setPhone(txt_MobileNo.getText().toString().trim().isEmpty() ? "" : txt_MobileNo.getText().toString().trim());
        getset.setEmail(txt_Email.getText().toString().trim().isEmpty() ? "" : txt_Email.getText().toString().trim());
        getset.setName(txt_Name.getText().toString().trim().isEmpty() ? "" : txt_Name.getText().toString().trim());
        getset.setAddress(txt_Address.getText().toString().trim().isEmpty() ? "" : txt_Address.getText().toString().trim());
        // The uCrop result or the stored photo (bitmap) takes priority over the system-crop result
        // (choosePic). With neither, an empty image is sent.
        if (bitmap != null) {

            getset.setImage(BitmapToBase64StringConvertion(bitmap));
        } else if (choosePic != null) {

            getset.setImage(BitmapToBase64StringConvertion(choosePic));
        } else {
            getset.setImage("");
        }

        // The ID proof is chosen in this order: a freshly picked PDF, then an ID image, then the
        // stored PDF, then nothing. The remarks get a matching suffix that onCreateView reads
        // back, so the note "Licence" with a PDF becomes "Licence:pdf" and an empty note becomes
        // ":pdf".
        if (isFile) {
            try {
                // A document whose provider reports no file path is read through its Uri.
                getset.setIDPRoof(path != null ? encodeFileToBase64Binary(new File(path))
                        : BitmapFactoryClass.ByteToBase64StringConversion(BitmapFactoryClass.uriToBytes(getActivity(), picUri)));
                getset.setRemarks(!txt_Remarks.getText().toString().trim().isEmpty() ? txt_Remarks.getText().toString().trim() + ":pdf" : ":pdf");
            } catch (IOException e) {
                // When the PDF cannot be read, the remarks carry no suffix and no ID proof is set.
                getset.setRemarks(!txt_Remarks.getText().toString().trim().isEmpty() ? txt_Remarks.getText().toString().trim() : "");
                e.printStackTrace();
            }

        } else if (IDChoosePic != null) {
            getset.setIDPRoof(BitmapToBase64StringConvertion(IDChoosePic));
            getset.setRemarks(!txt_Remarks.getText().toString().trim().isEmpty() ? txt_Remarks.getText().toString().trim() + ":jpg" : ":jpg");
        } else if (!stringPdf.isEmpty()) {
            getset.setIDPRoof(stringPdf);
            getset.setRemarks(!txt_Remarks.getText().toString().trim().isEmpty() ? txt_Remarks.getText().toString().trim() + ":pdf" : ":pdf");
        } else {
            getset.setIDPRoof("");
            getset.setRemarks(!txt_Remarks.getText().toString().trim().isEmpty() ? txt_Remarks.getText().toString().trim() : "");
        }
        return getset;
    }

    /**
     * Reads the whole file into memory and encodes it with the project's base64 helper.
     */
    private static String encodeFileToBase64Binary(File file) throws IOException {
        byte[] fileContent = loadFile(file);
        return BitmapFactoryClass.ByteToBase64StringConversion(fileContent);
    }

    /**
     * Fills an array sized by file.length(), looping because read may return fewer bytes than
     * asked. If read returns 4096 bytes at a time, a 10000-byte file stops at offsets 4096, 8192
     * and 10000. If the stream ends early, the method throws rather than return a partly filled
     * array.
     */
    private static byte[] loadFile(File file) throws IOException {
        InputStream is = new FileInputStream(file);

        long length = file.length();
        byte[] bytes = new byte[(int) length];

        int offset = 0;
        int numRead = 0;
        try {
            while (offset < bytes.length
                    && (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0) {
                offset += numRead;
            }
        } finally {
            is.close();
        }

        if (offset < bytes.length) {
            throw new IOException("Could not completely read file " + file.getName());
        }

        return bytes;
    }

    /**
     * Posts the profile as form fields with the fixed token and call type. The reply is expected
     * as JSON whose "Table" array has a first object with "Status" and "Msg". Status "1" writes
     * the same ProfileGet to the local database, so the next onCreateView shows it; any other
     * status only shows Msg.
     */
    public void uploadProfile(final ProfileGet profileGet) {

        HashMap<String, String> map = new HashMap<>();
        map.put("token", Urls.Token);
        map.put("fullName", profileGet.getName());
        map.put("emailID", profileGet.getEmail());
        map.put("mobileNo", profileGet.getPhone());
        map.put("callType", Urls.CProfile);
        map.put("latitude", String.valueOf(latitude));
        map.put("longitude", String.valueOf(longitude));
        // The device identifier is sent empty.
        map.put("imeiNo", "");
        map.put("UserImage", profileGet.getImage());
        map.put("UserAddress", profileGet.getAddress());
        // CommonId carries the base64 ID proof, and CommonId2 carries the remarks with their type
        // suffix.
        map.put("CommonId", profileGet.getIDPRoof());
        map.put("CommonId2", profileGet.getRemarks());
        CustomVolley.getInstance().postVolley(getActivity(), Urls.Base_Url, map, Tag, new CustomVolley.IRequestCallbacks() {
            @Override
            public void onStringResponse(String response) {
                // A null or empty reply only dismisses the progress dialog, with no message.
                if (response != null && !response.isEmpty()) {
                    try {

                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("Table");
                        // A missing "Table" or an empty array throws JSONException, which the
                        // catch below shows to the user.
                        JSONObject object = jsonArray.getJSONObject(0);
                        if (object.getString("Status").equalsIgnoreCase("1")) {

                            new DataBaseHandlerUpdate(getActivity()).updateProfile(profileGet);
                            if (pd != null && pd.isShowing()) {
                                pd.dismiss();
                            }
                            alertDialog = CustomAlertDialog.getInstance().customAlertDialog(getActivity(), "Status", object.getString("Msg"), false, null, null,
                                    "Ok", new CustomAlertDialog.CustomClickListener() {
                                        @Override
                                        public void onCustomClick() {

                                        }
                                    });
                            alertDialog.show();
                        } else {
                            if (pd != null && pd.isShowing()) {
                                pd.dismiss();
                            }
                            alertDialog = CustomAlertDialog.getInstance().customAlertDialog(getActivity(), "Status", object.getString("Msg"), false, null, null,
                                    "Ok", new CustomAlertDialog.CustomClickListener() {
                                        @Override
                                        public void onCustomClick() {
                                            alertDialog.dismiss();
                                        }
                                    });
                            alertDialog.show();
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                        if (pd != null && pd.isShowing()) {
                            pd.dismiss();
                        }
                        alertDialog = CustomAlertDialog.getInstance().customAlertDialog(getActivity(), "Status", ex.toString(), false, null, null,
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

            // Network and server errors show the Volley error text after the progress dialog is
            // dismissed.
            @Override
            public void onErrorResponse(VolleyError error) {
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                alertDialog = CustomAlertDialog.getInstance().customAlertDialog(getActivity(), "Status", error.toString(), false, null, null,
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

}
