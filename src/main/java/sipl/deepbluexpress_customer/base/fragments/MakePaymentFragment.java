/*
 * Shows a payment form, checks its required fields and, on Pay Now, opens PaytmPaymentActivity
 * with the entered values as intent extras. onCreateView finds the views first and then attaches
 * the button listeners, so the fields are set before any click reads them. Pay Now runs the
 * validation first and launches nothing if it fails; Reset clears every field.
 */
package sipl.deepbluexpress_customer.base.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import sipl.deepbluexpress_customer.R;
import sipl.deepbluexpress_customer.base.activities.PaytmPaymentActivity;

/**
 * Collects the AWB number, amount and contact fields and passes them as extras to
 * PaytmPaymentActivity: the amount as a double, the others as strings.
 */
public class MakePaymentFragment extends Fragment {
  EditText txtAwbNo,txtAwbAmount, txtName, txtZip,txtShipping,txtEmailID,txtMobileNo,txtCity,txtState;
  Button btnPayNow,btnReset;
  public MakePaymentFragment() {
    // Required empty public constructor
  }
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_make_payment, container, false);
    // Views and listeners are wired only while the fragment has an activity; otherwise the fields
    // stay null and the buttons get no listeners.
    if (getActivity() != null) {
      getControls(view);
      setOnClickListener();
    }
    return view;
  }
  private void setOnClickListener() {
    btnPayNow.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Validation guarantees that every field except shipping address is non-blank here, so for
        // those fields the empty-string branch of each ternary below is not taken; only
        // ShippingAddress can go out as an empty string.
        if (vaildation()) {
          Intent intent = new Intent(getActivity(), PaytmPaymentActivity.class);
          intent.putExtra("Name", txtName.getText().toString().trim().isEmpty() ? ""
          : txtName.getText().toString().trim());
          // A fixed marker extra with the same value on every launch.
          intent.putExtra("ForName", "Payment");
          intent.putExtra("State", txtState.getText().toString().trim().isEmpty() ? ""
          : txtState.getText().toString().trim());
          intent.putExtra("AwbNo", txtAwbNo.getText().toString().trim().isEmpty() ? ""
          : txtAwbNo.getText().toString().trim());
          // The ternary mixes int 0 with a double, so the extra is always put as a double. Dots
          // are stripped only for the emptiness test: input "." becomes "" and sends 0.0, while
          // "12.50" is parsed whole and sends 12.5. Any other text goes to Double.parseDouble,
          // which throws NumberFormatException when the text is not a number.
          intent.putExtra("Amount",txtAwbAmount.getText().toString().trim().replace(".", "").isEmpty() ? 0
          : Double.parseDouble(txtAwbAmount.getText().toString().trim()));
          intent.putExtra("City", txtCity.getText().toString().trim().isEmpty() ? ""
          : txtCity.getText().toString().trim());
          intent.putExtra("PinCode", txtZip.getText().toString().trim().isEmpty() ? ""
          : txtZip.getText().toString().trim());
          intent.putExtra("ShippingAddress", txtShipping.getText().toString().trim().isEmpty() ? "":
          txtShipping.getText().toString().trim());
          intent.putExtra("EmailID", txtEmailID.getText().toString().trim().isEmpty() ? ""
          : txtEmailID.getText().toString().trim());
          // Same trim-or-empty rule as the other fields, with the condition written the other way
          // round.
          intent.putExtra("MobileNumber", !txtMobileNo.getText().toString().trim().isEmpty() ? txtMobileNo.getText().toString().trim() : "");
          startActivity(intent);
        }
      }
    });

    btnReset.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        resetForm();
      }
    });
  }
  /**
   * Clears all nine text fields, shipping address included; nothing else on the form changes.
   */
  private void resetForm() {
    txtAwbNo.getText().clear();
    txtAwbAmount.getText().clear();
    txtName.getText().clear();
    txtState.getText().clear();
    txtCity.getText().clear();
    txtZip.getText().clear();
    txtShipping.getText().clear();
    txtEmailID.getText().clear();
    txtMobileNo.getText().clear();
  }
  /**
   * Checks the fields in a fixed order and stops at the first empty one, showing a toast and
   * focusing it. Returns true only when all eight required fields have more than spaces; shipping
   * address is optional.
   */
  private boolean vaildation() {
    if (txtAwbNo.getText().toString().trim().isEmpty()) {
      Toast.makeText(getActivity(), "Please Enter Awb No.", Toast.LENGTH_SHORT).show();
      txtAwbNo.requestFocusFromTouch();
      return false;
    }  else if (txtAwbAmount.getText().toString().trim().isEmpty()) {
      Toast.makeText(getActivity(), "Please Enter AwbNo Amount", Toast.LENGTH_SHORT).show();
      txtAwbAmount.requestFocusFromTouch();
      return false;
    } else if (txtName.getText().toString().trim().isEmpty()) {
      Toast.makeText(getActivity(), "Please Enter Name", Toast.LENGTH_SHORT).show();
      txtName.requestFocusFromTouch();
      return false;
    } else if (txtState.getText().toString().trim().isEmpty()) {
      Toast.makeText(getActivity(), "Please Enter State", Toast.LENGTH_SHORT).show();
      txtState.requestFocusFromTouch();
      return false;
    }else if (txtCity.getText().toString().trim().isEmpty()) {
      Toast.makeText(getActivity(), "Please Enter City", Toast.LENGTH_SHORT).show();
      txtCity.requestFocusFromTouch();
      return false;
    } else if (txtZip.getText().toString().trim().isEmpty()) {
      Toast.makeText(getActivity(), "Please Enter ZipCode", Toast.LENGTH_SHORT).show();
      txtZip.requestFocusFromTouch();
      return false;
    }else if (txtEmailID.getText().toString().trim().isEmpty()) {
      Toast.makeText(getActivity(), "Please Enter EmailID", Toast.LENGTH_SHORT).show();
      txtEmailID.requestFocusFromTouch();
      return false;
    }
    else if (txtMobileNo.getText().toString().trim().isEmpty()) {
      Toast.makeText(getActivity(), "Please Enter MobileNo", Toast.LENGTH_SHORT).show();
      txtMobileNo.requestFocusFromTouch();
      return false;
    }

    return true;
  }
  /**
   * Must run before setOnClickListener, whose handlers read these fields; each cast assumes the
   * layout id refers to an EditText or a Button.
   */
  private void getControls(View view) {
    txtAwbNo = (EditText) view.findViewById(R.id.txtAwbNo);
    txtAwbAmount = (EditText) view.findViewById(R.id.txtAwbAmount);
    txtName = (EditText) view.findViewById(R.id.txtName);
    txtZip = (EditText) view.findViewById(R.id.txtZip);
    txtShipping = (EditText) view.findViewById(R.id.txtShipping);
    txtEmailID = (EditText) view.findViewById(R.id.txtEmailID);
    txtMobileNo = (EditText) view.findViewById(R.id.txtMobileNo);
    txtCity = (EditText) view.findViewById(R.id.txtCity);
    txtState = (EditText) view.findViewById(R.id.txtState);
    btnPayNow = (Button) view.findViewById(R.id.btnPayNow);
    btnReset = (Button) view.findViewById(R.id.btnReset);
  }
}
