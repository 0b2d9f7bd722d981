/*
 * Main screen after login: it sets up the toolbar and navigation drawer, fills the drawer header
 * with the app version, the stored name and email, and asks the server for the wallet balance.
 * Each drawer selection goes through displaySelectScreen, which swaps a new fragment into the
 * framelay container and closes the drawer. Logout shows a confirmation dialog instead of a
 * fragment; confirming clears the session and opens PhoneNumberActivity. The back button first
 * closes an open drawer, then offers to exit from Home, and from any other screen returns to Home.
 */
package sipl.deepbluexpress_customer.base.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sipl.deepbluexpress_customer.R;
import sipl.deepbluexpress_customer.base.fragments.AddUserFragment;
import sipl.deepbluexpress_customer.base.fragments.CancelPickup;
import sipl.deepbluexpress_customer.base.fragments.ConsignorConsigneeFragment;
import sipl.deepbluexpress_customer.base.fragments.HomeFragment;
import sipl.deepbluexpress_customer.base.fragments.KycListFragment;
import sipl.deepbluexpress_customer.base.fragments.MakePaymentFragment;
import sipl.deepbluexpress_customer.base.fragments.MyOrdersFragment;
import sipl.deepbluexpress_customer.base.fragments.OfferFragment;
import sipl.deepbluexpress_customer.base.fragments.OrderBookingFragment;
import sipl.deepbluexpress_customer.base.fragments.PaymentHistoryFragment;
import sipl.deepbluexpress_customer.base.fragments.ProfileFragment;
import sipl.deepbluexpress_customer.base.fragments.RateEnquiryFragment;
import sipl.deepbluexpress_customer.base.fragments.TrackingFragment;
import sipl.deepbluexpress_customer.base.fragments.WallatHistory;
import sipl.deepbluexpress_customer.base.url.Urls;
import sipl.deepbluexpress_customer.base.utils.CustomAlertDialog;
import sipl.deepbluexpress_customer.base.utils.CustomVolley;
import sipl.deepbluexpress_customer.base.utils.ShrePref;

public class DashBoradActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Menu entry whose title is rewritten in onCreate to show the installed version name.
     */
    MenuItem AppVersion;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dash_borad);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        // The name, email and balance TextViews live in the drawer header, so they are looked up
        // on header 0 and not on the activity layout.
        View header = navigationView.getHeaderView(0);
        AppVersion=navigationView.getMenu().findItem(R.id.AppVersion);
        tv_Email=(TextView)header.findViewById(R.id.tv_Email);
        txwallatAmount=(TextView)header.findViewById(R.id.txwallatAmount);
        tv_Name=(TextView)header.findViewById(R.id.tv_Name);

        // If the package lookup fails, version stays empty and the menu shows "App Version: " with
        // nothing after it.
        String version = "";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
        } catch (Exception e) {
            Toast.makeText(DashBoradActivity.this,"!Unable to get version name of the app!",Toast.LENGTH_SHORT).show();
        }
        AppVersion.setTitle("App Version: "+version);

        // Name and email are set only when the preference store exists and the stored value is not
        // empty; otherwise the layout's own text stays.
        if (ShrePref.getSharedPreferencesExitances(DashBoradActivity.this)){
            if(!ShrePref.getFullName(DashBoradActivity.this).isEmpty()){
                tv_Name.setText(ShrePref.getFullName(DashBoradActivity.this));
            }
            if (!ShrePref.getEmail(DashBoradActivity.this).isEmpty()){
                tv_Email.setText(ShrePref.getEmail(DashBoradActivity.this));
            }


        }
        navigationView.setNavigationItemSelectedListener(this);
        // Loads HomeFragment as the first screen through the same path a drawer tap uses, which
        // also closes the drawer.
        displaySelectScreen(R.id.Home);
        // The balance request runs after the header views are bound, because its callback writes
        // into txwallatAmount.
        getWallatBalance();
    }

    TextView tv_Email,tv_Name,txwallatAmount;
    /**
     * Shared by the error dialogs and the logout dialog. Each click listener is built before the
     * dialog it belongs to is returned, so it reaches that dialog through this field, which holds
     * whichever dialog was assigned last.
     */
    private AlertDialog alertDialog;


    /**
     * Posts MobileNo, CallType and token to the base URL and reads WalletAmount from the first row
     * of the "Table" array. For example {"Table":[{"WalletAmount":250}]} shows "Credit Balance
     * :250.0", because the value is read as a double before it is joined to the text.
     */
    private void getWallatBalance() {
        HashMap<String, String> mHashMap = new HashMap<>();
        mHashMap.put("MobileNo", ShrePref.getMobile(DashBoradActivity.this));
        mHashMap.put("CallType", Urls.CGetWalletAmount);
        mHashMap.put("token", Urls.Token);
        CustomVolley.getInstance().postVolley(DashBoradActivity.this, Urls.Base_Url, mHashMap, "", new CustomVolley.IRequestCallbacks() {

            @Override
            public void onStringResponse(String aStrGResponse) {
                // A null or empty response leaves the balance label unchanged and shows no
                // message.
                if (aStrGResponse!=null&&!aStrGResponse.isEmpty()){
                    try {
                        JSONObject jsonResponse = new JSONObject(aStrGResponse);
                        JSONArray jsonMainNode = jsonResponse.getJSONArray("Table");
                        JSONObject jsonChildNode = jsonMainNode.getJSONObject(0);
                        txwallatAmount.setText("Credit Balance :"+jsonChildNode.getDouble("WalletAmount"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        alertDialog = CustomAlertDialog.getInstance().customAlertDialog(DashBoradActivity.this, "Error", e.getMessage(),
                                false, null, null, "Ok", new CustomAlertDialog.CustomClickListener() {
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
            public void onErrorResponse(VolleyError aVolleyError) {
                aVolleyError.printStackTrace();
                // A network or server failure shows Volley's message in a dialog and leaves the
                // balance label as it was.
                alertDialog = CustomAlertDialog.getInstance().customAlertDialog(DashBoradActivity.this, "Error", aVolleyError.getMessage(),
                        false, null, null, "Ok", new CustomAlertDialog.CustomClickListener() {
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
     * The screen that displaySelectScreen chose last. It is reset to null on each call, so Logout
     * and any id without a case leave the current screen in place.
     */
    private Fragment fragment;
    private void displaySelectScreen(int itemId) {

        fragment = null;

        switch (itemId) {
            case R.id.Home:
                fragment = new HomeFragment();
                break;
            case R.id.RateEnquiry:
                fragment = new RateEnquiryFragment();
                break;
            case R.id.adduser:
                fragment = new AddUserFragment();
                break;
            // Logout makes no fragment, so the current screen stays and the drawer is not closed
            // by the code below.
            case R.id.Logout:
                alertDialog = CustomAlertDialog.getInstance().
                        customAlertDialog(DashBoradActivity.this, "Logout",
                                "Do you want to LogOut?", true, "Cancel", new CustomAlertDialog.CustomClickListener() {
                                    @Override
                                    public void onCustomClick() {
                                    }
                                }, "OK", new CustomAlertDialog.CustomClickListener() {
                                    @Override
                                    public void onCustomClick() {
                                        // The session is cleared before the login screen starts,
                                        // and finish() takes the dashboard off the back stack so
                                        // that back cannot return to it.
                                        ShrePref.removeSession(DashBoradActivity.this);
                                        Intent loginIntent = new Intent(DashBoradActivity.this, PhoneNumberActivity.class);
                                        startActivity(loginIntent);
                                        finish();

                                    }
                                });
                alertDialog.show();


                break;
            case R.id.cancelPickup:
                fragment = new CancelPickup();
                break;
            case R.id.orderBooking:
                fragment = new OrderBookingFragment();
                break;
            case R.id.Tracking:
                fragment = new TrackingFragment();
                break;
            case R.id.MakePayment:
                fragment = new MakePaymentFragment();
                break;
            case R.id.PaymentHistory:
                fragment = new PaymentHistoryFragment();
                break;
            case R.id.WallatHistory:
                fragment = new WallatHistory();
                break;
            case R.id.MyProfile:
                fragment = new ProfileFragment();
                break;
            case R.id.Offerid:
                fragment = new OfferFragment();
                break;
            case R.id.masterConsignee:
                fragment = new ConsignorConsigneeFragment();
                break;
            case R.id.KYCDocument:
                fragment = new KycListFragment();
                break;
            case R.id.MyOrders:
                fragment = new MyOrdersFragment();
                break;
        }


        //replacing the fragment
        if (fragment != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.framelay, fragment);
            ft.commit();

            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
        }
    }

    @Override
    public void onBackPressed() {
        // This local variable shadows the field and holds the fragment that is actually in
        // framelay now.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.framelay);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The order matters: an open drawer is closed first, Home asks before exiting, and any
        // other screen goes back to Home.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (fragment instanceof HomeFragment) {

            android.support.v7.app.AlertDialog.Builder alertDialog = new android.support.v7.app.AlertDialog.Builder(this);

            // Setting Dialog Title
            alertDialog.setTitle("Confirm Exit");

            // Setting Dialog Message
            alertDialog.setMessage(" Do you want to Exit");

            // on pressing OK button
            alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // finishAffinity ends this activity and any below it in the same task, so the
                    // app closes and does not fall back to the login screens.
                    finishAffinity();
                }
            });
            alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {


                }
            });
            alertDialog.show();

        } else {
            // Also updates the field so that it matches the fragment now shown.
            this.fragment = new HomeFragment();
            if (this.fragment != null) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.framelay, this.fragment);
                ft.commit();
            }

            DrawerLayout drawer1 = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer1.closeDrawer(GravityCompat.START);

        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
    // Returning true marks the tapped item as selected in the drawer, and this includes Logout.
    displaySelectScreen(item.getItemId());
        return true;
    }
}
