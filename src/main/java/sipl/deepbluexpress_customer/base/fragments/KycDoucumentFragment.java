/*
 * Builds one KYC upload in steps. The user picks a purpose, a value and a document type from
 * spinners whose first entry is a placeholder. A file comes from the camera, the gallery or a PDF
 * picker, offered only after the generated permissions dispatcher confirms camera and storage
 * access. The chosen file is read into memory and kept as Base64 in kycDocument until submit.
 * Submit validates, then posts the fields together with the user's details from shared
 * preferences. The JSON reply decides whether the Ok button moves on to the KYC list or leaves the
 * entries in place for another try.
 */
package sipl.deepbluexpress_customer.base.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

import sipl.deepbluexpress_customer.GetSet.KycDocument;
import sipl.deepbluexpress_customer.R;
import sipl.deepbluexpress_customer.base.url.Urls;
import sipl.deepbluexpress_customer.base.utils.BitmapFactoryClass;
import sipl.deepbluexpress_customer.base.utils.CustomAlertDialog;
import sipl.deepbluexpress_customer.base.utils.CustomProgressDialog;
import sipl.deepbluexpress_customer.base.utils.CustomVolley;
import sipl.deepbluexpress_customer.base.utils.ShrePref;

/**
 * Adds one KYC document: what it is for, its value, the document type and the file (a photo, a
 * picture or a PDF), uploaded as Base64. On success it returns to the KYC list.
 */
@RuntimePermissions
public class KycDoucumentFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = KycDoucumentFragment.class.getSimpleName();
    /**
     * The three request codes only need to differ, so onActivityResult can tell which picker
     * answered.
     */
    private static final int REQUEST_CAMERA = 130;
    private static final int REQUEST_PICTURE = 131;
    private static final int REQUEST_PDF = 132;

    Spinner spnKycFor, spnDocumentType;
    EditText txtKycForValue;
    TextView txtFileName;
    ImageView imgPreview;
    Button btnChooseFile, btnSubmit;
    AlertDialog alertDialog;
    private Dialog pd;
    /**
     * Set in takePhoto before the camera starts and read back when REQUEST_CAMERA returns, because
     * the captured photo is written to this path and not returned in the result intent.
     */
    private File photofile;
    /**
     * Collects the file in showFile and the spinner and text values in uploadKycDocument;
     * getKycFile stays null until a file has been read, which is what validation checks.
     */
    private KycDocument kycDocument = new KycDocument();

    public KycDoucumentFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_kyc_document, container, false);
        spnKycFor = v.findViewById(R.id.spnKycFor);
        spnDocumentType = v.findViewById(R.id.spnDocumentType);
        txtKycForValue = v.findViewById(R.id.txtKycForValue);
        txtFileName = v.findViewById(R.id.txtFileName);
        imgPreview = v.findViewById(R.id.imgPreview);
        btnChooseFile = v.findViewById(R.id.btnChooseFile);
        btnSubmit = v.findViewById(R.id.btnSubmit);
        // Built once per view; uploadKycDocument shows it and both Volley callbacks dismiss it.
        pd = CustomProgressDialog.getInstance().customProgressDialog(getActivity());

        // Index 0 of each spinner is the placeholder text, which validation rejects.
        bindSpinner(spnKycFor, "Select KYC For", "Individual", "Company");
        bindSpinner(spnDocumentType, "Select Document Type", "PAN Card", "Aadhaar Card", "Passport", "Voter ID", "Driving Licence", "GST Certificate");

        btnChooseFile.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        return v;
    }

    /**
     * The first entry is the placeholder.
     */
    private void bindSpinner(Spinner spinner, String... values) {
        // Positions follow the order of values, so position 0 is always the first argument after
        // the spinner.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, values);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnChooseFile:
                // Goes through the generated dispatcher, not AnyTypeFile directly, so AnyTypeFile
                // runs only after all three permissions are granted, and the rationale or denial
                // handlers run otherwise.
                KycDoucumentFragmentPermissionsDispatcher.AnyTypeFileWithPermissionCheck(this);
                break;
            case R.id.btnSubmit:
                if (validation()) {
                    uploadKycDocument();
                }
                break;
        }
    }

    /**
     * Checks run in screen order and stop at the first failure with a toast. For example, with KYC
     * For chosen and a value of only spaces, the trimmed text is empty, so the field takes focus
     * and the document type is never checked.
     */
    private boolean validation() {
        if (spnKycFor.getSelectedItemPosition() == 0) {
            Toast.makeText(getActivity(), "Please Select KYC For", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (txtKycForValue.getText().toString().trim().isEmpty()) {
            txtKycForValue.requestFocusFromTouch();
            Toast.makeText(getActivity(), "Please Enter KYC For Value", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (spnDocumentType.getSelectedItemPosition() == 0) {
            Toast.makeText(getActivity(), "Please Select Document Type", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (kycDocument.getKycFile() == null) {
            Toast.makeText(getActivity(), "Please Choose File", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
    public void AnyTypeFile() {
        // Choices are matched by their text below, so a renamed label must be renamed in the
        // comparisons too; "Cancel", and anything unmatched, just closes the list.
        final CharSequence[] items = {"Take Photo", "Choose Picture", "Choose File (Pdf)", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Add Document!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Take Photo")) {
                    takePhoto();
                } else if (items[item].equals("Choose Picture")) {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    startActivityForResult(intent, REQUEST_PICTURE);
                } else if (items[item].equals("Choose File (Pdf)")) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("application/pdf");
                    startActivityForResult(intent, REQUEST_PDF);
                } else {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The current millisecond time makes each photo a new file in the app's own external files
        // folder.
        photofile = new File(getActivity().getExternalFilesDir(null), "kyc_" + System.currentTimeMillis() + ".jpg");
        // The authority must match a FileProvider declared for the app, or getUriForFile throws.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getContext(), "sipl.deepbluexpress_customer.provider", photofile));
        // When no app can take a picture, nothing starts and the user gets no message.
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivityForResult(intent, REQUEST_CAMERA);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result but OK, including backing out of a picker, stops here before data is read,
        // since data may then be null.
        if (resultCode != getActivity().RESULT_OK) {
            Toast.makeText(getActivity(), "User Cancel File Selection", Toast.LENGTH_SHORT).show();
            return;
        }
        switch (requestCode) {
            case REQUEST_CAMERA:
                showFile(Uri.fromFile(photofile), photofile.getName());
                break;
            case REQUEST_PICTURE:
            case REQUEST_PDF:
                // The gallery and PDF pickers hand back a content Uri in data; its display name
                // becomes the shown and uploaded file name.
                showFile(data.getData(), getDisplayName(data.getData()));
                break;
        }
    }

    /**
     * Asks the content provider for the display-name column and falls back to the Uri's last path
     * segment when there is no cursor, no row or no such column. The finally block closes the
     * cursor on every path, including the early return.
     */
    private String getDisplayName(Uri uri) {
        Cursor cursor = getActivity().getContentResolver().query(uri, null, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst() && cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME) >= 0) {
                return cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return uri.getLastPathSegment();
    }

    /**
     * Keeps the file as Base64 and previews it: the PDF icon for a PDF, else the picture.
     */
    private void showFile(Uri uri, String fileName) {
        try {
            // The whole file is held in memory, and Base64 adds about a third: every 3 bytes
            // become 4 characters, so a 300 KB photo becomes about 400 KB of text, plus line
            // breaks.
            byte[] bytes = BitmapFactoryClass.uriToBytes(getActivity(), uri);
            kycDocument.setKycFile(BitmapFactoryClass.ByteToBase64StringConversion(bytes));
            // The file name rides in kycDetail and is sent as FileName.
            kycDocument.setKycDetail(fileName);
            txtFileName.setText(fileName);
            // The kind is judged only by the name's ending, case-insensitively, so "Scan.PDF"
            // shows the PDF icon. Any other name is decoded as a picture; if the bytes are not
            // one, the decoder gives null and the preview stays empty.
            if (fileName.toLowerCase().endsWith(".pdf")) {
                imgPreview.setImageResource(R.drawable.ic_pdf);
            } else {
                imgPreview.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
            }
            imgPreview.setVisibility(View.VISIBLE);
        } catch (IOException e) {
            Toast.makeText(getActivity(), "Unable to read the file", Toast.LENGTH_SHORT).show();
        }
    }

    private void uploadKycDocument() {
        // Read at submit time; validation has already ruled out the placeholder at position 0.
        kycDocument.setKycFor(spnKycFor.getSelectedItem().toString());
        kycDocument.setKycValue(txtKycForValue.getText().toString().trim());
        kycDocument.setDocuType(spnDocumentType.getSelectedItem().toString());

        HashMap<String, String> params = new HashMap<>();
        params.put("token", Urls.Token);
        params.put("fullName", ShrePref.getFullName(getActivity()));
        params.put("emailID", ShrePref.getEmail(getActivity()));
        params.put("mobileNo", ShrePref.getMobile(getActivity()));
        // The stored coordinates go out as their decimal text.
        params.put("latitude", String.valueOf(ShrePref.getLat(getActivity())));
        params.put("longitude", String.valueOf(ShrePref.getLng(getActivity())));
        params.put("imeiNo", "");
        params.put("KycFor", kycDocument.getKycFor());
        params.put("KycForValue", kycDocument.getKycValue());
        params.put("DocumentType", kycDocument.getDocuType());
        params.put("FileName", kycDocument.getKycDetail());
        params.put("KycDocumentFile", kycDocument.getKycFile());
        pd.show();
        // TAG becomes the request's Volley tag.
        CustomVolley.getInstance().postVolley(getActivity(), Urls.URLUploadKycDocument, params, TAG, new CustomVolley.IRequestCallbacks() {
            @Override
            public void onStringResponse(String response) {
                pd.dismiss();
                try {
                    // Expects an object whose "Table" array holds a first row with "Msg" and
                    // "Status". Only a Status of "1", in any case, counts as saved. A missing key
                    // or an empty array throws, and the exception's message is shown as a failure.
                    final JSONObject row = new JSONObject(response).getJSONArray("Table").getJSONObject(0);
                    showMessage(row.getString("Msg"), row.getString("Status").equalsIgnoreCase("1"));
                } catch (JSONException e) {
                    showMessage(e.getMessage(), false);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
                showMessage(error.getMessage(), false);
            }
        });
    }

    /**
     * The dialog can't be cancelled, so Ok is the only way out. When the upload was saved, Ok
     * swaps the framelay container to KycListFragment; otherwise the user stays on this form with
     * every entry kept.
     */
    private void showMessage(String message, final boolean saved) {
        alertDialog = CustomAlertDialog.getInstance().customAlertDialog(getActivity(), "Status", message, false, null, null, "Ok", new CustomAlertDialog.CustomClickListener() {
            @Override
            public void onCustomClick() {
                if (saved) {
                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.framelay, new KycListFragment());
                    fragmentTransaction.commit();
                }
            }
        });
        alertDialog.show();
    }

    @OnShowRationale({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
    void ShowrealnationForState(final PermissionRequest request) {
        // Ok lets the dispatcher go on to the system prompt, and Cancel abandons the request. This
        // dialog can be cancelled, so backing out closes it without calling either.
        alertDialog = CustomAlertDialog.getInstance().customAlertDialog(getActivity(), "App Permission Required", "This functionality requires storage and Camera permission.",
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

    @OnPermissionDenied({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
    void showDeniedForCamera() {
        // Shown when any of the three permissions is refused, not only the camera.
        Toast.makeText(getActivity(), "Camera Permission denied!", Toast.LENGTH_SHORT).show();
    }

    @OnNeverAskAgain({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
    void showNeverAskForCamera() {
        // Its only button closes the dialog; nothing here opens the settings screen.
        alertDialog = CustomAlertDialog.getInstance().customAlertDialog(getActivity(), "App Permission Required", "This functionality requires storage and Camera permission. Please allow it in the app's settings.",
                false, null, null, "Ok", null);
        alertDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passing the result to the dispatcher is what runs AnyTypeFile or the denial handlers;
        // without this call, a grant would never be acted on.
        KycDoucumentFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
