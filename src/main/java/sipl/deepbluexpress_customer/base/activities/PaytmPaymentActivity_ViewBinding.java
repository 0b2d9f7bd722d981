/*
 * Binds the activity's annotated view fields to views in its layout, and clears them again. The
 * one-argument constructor searches the window's decor view. The two-argument constructor looks up
 * each id in the given view and assigns the matching field, failing if a view is missing or has
 * another type. unbind nulls the target and each field.
 */
package sipl.deepbluexpress_customer.base.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.wang.avi.AVLoadingIndicatorView;

import sipl.deepbluexpress_customer.R;

public class PaytmPaymentActivity_ViewBinding implements Unbinder {
  private PaytmPaymentActivity target;

  public PaytmPaymentActivity_ViewBinding(PaytmPaymentActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PaytmPaymentActivity_ViewBinding(PaytmPaymentActivity target, View source) {
    this.target = target;

    // Each lookup names its field in the message, so a missing or mistyped view can be traced back
    // to it.
    target.lblStatus = Utils.findRequiredViewAsType(source, R.id.lbl_status, "field 'lblStatus'", TextView.class);
    target.loader = Utils.findRequiredViewAsType(source, R.id.loader, "field 'loader'", AVLoadingIndicatorView.class);
    target.iconStatus = Utils.findRequiredViewAsType(source, R.id.icon_status, "field 'iconStatus'", ImageView.class);
    target.statusMessage = Utils.findRequiredViewAsType(source, R.id.status_message, "field 'statusMessage'", TextView.class);
    target.responseTitle = Utils.findRequiredViewAsType(source, R.id.title_status, "field 'responseTitle'", TextView.class);
    target.btnCheckOrders = Utils.findRequiredViewAsType(source, R.id.btn_check_orders, "field 'btnCheckOrders'", TextView.class);
    target.layoutOrderPlaced = Utils.findRequiredViewAsType(source, R.id.layout_order_placed, "field 'layoutOrderPlaced'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    PaytmPaymentActivity target = this.target;
    // A second unbind finds target already null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lblStatus = null;
    target.loader = null;
    target.iconStatus = null;
    target.statusMessage = null;
    target.responseTitle = null;
    target.btnCheckOrders = null;
    target.layoutOrderPlaced = null;
  }
}
