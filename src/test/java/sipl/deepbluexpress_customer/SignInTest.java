/*
 * Robolectric tests that drive the sign-in flow through its real screens. Each test starts a fresh
 * PhoneNumberActivity, types into its fields, clicks its buttons and then follows the activity
 * that screen starts. That walks login or registration into PasswordActivity and, with the code
 * from the backend's last SMS, on into DashBoradActivity. Registration always passes through a
 * Status alert naming the number, which must be accepted before the OTP screen is followed. The
 * main looper is advanced by hand: by exact seconds for the resend countdown, and to completion
 * for broadcasts and dialog clicks, while state is shared through the backend and the Login
 * preferences that ShrePref reads.
 */
package sipl.deepbluexpress_customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import sipl.deepbluexpress_customer.base.activities.DashBoradActivity;
import sipl.deepbluexpress_customer.base.activities.PasswordActivity;
import sipl.deepbluexpress_customer.base.activities.PhoneNumberActivity;
import sipl.deepbluexpress_customer.base.activities.RegisterActivity;
import sipl.deepbluexpress_customer.base.utils.ShrePref;

/** Log in or register from the login screen the start opens, then confirm the OTP. */
public class SignInTest extends AppTestSupport {

    /**
     * The number is made known to the backend first, so the login request succeeds; the name and
     * email then checked in ShrePref can only have come from that record, and the countdown must
     * be running as soon as the OTP screen opens.
     */
    @Test
    public void logInWithARegisteredNumberOpensTheOtpScreen() throws Exception {
        registered("Ravi Kumar", "ravi@example.com", "9811000001");
        PasswordActivity otp = logIn(loginScreen(), "9811000001");
        assertEquals("9811000001", otp.getIntent().getStringExtra("mobile"));
        assertEquals("PhoneNumber", otp.getIntent().getStringExtra("fromPage"));
        assertEquals("Ravi Kumar", ShrePref.getFullName(otp));
        assertEquals("ravi@example.com", ShrePref.getEmail(otp));
        assertEquals(View.VISIBLE, otp.findViewById(R.id.txtCountdown).getVisibility());
    }

    /**
     * No registered call comes first, so the number is new; fromPage marks that the OTP screen
     * came from registration, and CASH is a customer type the app stores by itself, since only
     * name, email and number are typed.
     */
    @Test
    public void registerANewUserOpensTheOtpScreenAfterOk() {
        PasswordActivity otp = register(loginScreen(), "Meera Nair", "meera@example.com", "9811000002");
        assertEquals("9811000002", otp.getIntent().getStringExtra("mobile"));
        assertEquals("Register", otp.getIntent().getStringExtra("fromPage"));
        assertEquals("Meera Nair", ShrePref.getFullName(otp));
        assertEquals("CASH", ShrePref.getCustomerType(otp));
    }

    /**
     * The code is taken from the last SMS the backend holds for this number, and the session flag
     * in the preferences must exist once the dashboard is reached.
     */
    @Test
    public void theRightOtpReachesTheDashboard() {
        PasswordActivity otp = register(loginScreen(), "Arjun Das", "arjun@example.com", "9811000003");
        DashBoradActivity dashboard = enter(otp, otpIn(backend.lastSms("9811000003")));
        assertTrue(ShrePref.getSharedPreferencesExitances(dashboard));
    }

    /**
     * No login click comes between the broadcast and follow, so the retrieved message alone must
     * fill the PIN with the code it carries and lead on to the dashboard.
     */
    @Test
    public void theSmsRetrieversMessageFillsThePinAndReachesTheDashboard() throws Exception {
        registered("Kiran Rao", "kiran@example.com", "9811000004");
        PasswordActivity otp = logIn(loginScreen(), "9811000004");
        String sms = backend.lastSms("9811000004");
        smsRetrieved(sms);
        assertEquals(otpIn(sms), ((EditText) otp.findViewById(R.id.txt_otp)).getText().toString());
        follow(otp, DashBoradActivity.class);
    }

    /**
     * Covers the login path first and then the registration path, which needs a new login screen
     * and its own RegisterActivity; on each, a resend makes the screen that opened the OTP screen
     * start another one for the same number.
     */
    @Test
    public void resendAppearsAfter45SecondsAndSendsANewOtpOnBothPaths() throws Exception {
        registered("Leela Menon", "leela@example.com", "9811000005");
        PhoneNumberActivity phone = loginScreen();
        PasswordActivity otp = logIn(phone, "9811000005");
        // Robolectric's paused main looper runs only what is due by the advanced clock, so at 44
        // seconds the resend link must still be hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(44));
        assertEquals(View.GONE, otp.findViewById(R.id.resend).getVisibility());
        assertEquals(View.VISIBLE, otp.findViewById(R.id.txtCountdown).getVisibility());
        // One more second makes 45 in all, the point where the countdown gives way to the resend
        // link.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, otp.findViewById(R.id.resend).getVisibility());
        assertEquals(View.GONE, otp.findViewById(R.id.txtCountdown).getVisibility());
        // Clicking resend hides the link and restarts the countdown at once, before any reply is
        // handled.
        otp.findViewById(R.id.resend).performClick();
        assertEquals(View.GONE, otp.findViewById(R.id.resend).getVisibility());
        assertEquals(View.VISIBLE, otp.findViewById(R.id.txtCountdown).getVisibility());
        assertEquals("9811000005", follow(phone, PasswordActivity.class).getIntent().getStringExtra("mobile"));

        RegisterActivity register = follow(registerButton(loginScreen()), RegisterActivity.class);
        otp = submitRegistration(register, "Vikram Shah", "vikram@example.com", "9811000006");
        // A single 45-second jump is enough for the link to show on the registration path too; its
        // resend goes through the Status alert again before the new OTP screen starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
        otp.findViewById(R.id.resend).performClick();
        assertTrue(waitForAlert("Status").contains("9811000006"));
        clickAlert(DialogInterface.BUTTON_POSITIVE);
        assertEquals("9811000006", follow(register, PasswordActivity.class).getIntent().getStringExtra("mobile"));
    }

    /**
     * The confirmation is the support-library AlertDialog, so latestDialog is cast to that type to
     * reach its positive button; accepting must empty every entry of the Login preferences and
     * finish the OTP screen.
     */
    @Test
    public void backOnTheOtpScreenAsksToExitAndClearsTheSession() throws Exception {
        registered("Nisha Pillai", "nisha@example.com", "9811000007");
        PasswordActivity otp = logIn(loginScreen(), "9811000007");
        otp.onBackPressed();
        android.support.v7.app.AlertDialog ask = (android.support.v7.app.AlertDialog) latestDialog();
        assertTrue(ask.isShowing());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs whatever the click posted to the main looper before the preferences and the
        // finishing state are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(otp.getSharedPreferences("Login", Context.MODE_PRIVATE).getAll().isEmpty());
        assertTrue(otp.isFinishing());
    }

    /**
     * An empty field gives only a toast, while an unregistered number reaches the backend, whose
     * Status alert carries its message.
     */
    @Test
    public void loginNeedsANumberAndShowsTheBackendsMsgForAnUnknownOne() {
        PhoneNumberActivity phone = loginScreen();
        phone.findViewById(R.id.next).performClick();
        assertEquals("Please Enter Mobile No.", ShadowToast.getTextOfLatestToast());
        ((EditText) phone.findViewById(R.id.enternumber)).setText("9811000099");
        phone.findViewById(R.id.next).performClick();
        assertTrue(waitForAlert("Status").contains("not registered"));
        clickAlert(DialogInterface.BUTTON_POSITIVE);
        // Every dialog the test has shown must be closed once the alert is accepted, and the login
        // screen must have started nothing.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown.isShowing());
        }
        assertNull(shadowOf(phone).getNextStartedActivity());
    }

    /**
     * The toasts prove the check order: name, then email, then mobile, each message naming the
     * first empty field while the later ones are still empty.
     */
    @Test
    public void registerWantsEachFieldInTurnAndRefusesAConfirmedNumber() throws Exception {
        RegisterActivity register = follow(registerButton(loginScreen()), RegisterActivity.class);
        register.findViewById(R.id.register).performClick();
        assertEquals("Please Enter Name", ShadowToast.getTextOfLatestToast());
        ((EditText) register.findViewById(R.id.txt_Name)).setText("Sunil Joshi");
        register.findViewById(R.id.register).performClick();
        assertEquals("Please Enter Email Id", ShadowToast.getTextOfLatestToast());
        ((EditText) register.findViewById(R.id.txt_Email)).setText("sunil@example.com");
        register.findViewById(R.id.register).performClick();
        assertEquals("Please Enter Mobile No.", ShadowToast.getTextOfLatestToast());

        // Registering the number with the backend only now, after the form is half filled, makes
        // the final submit meet a number that already exists.
        registered("Sunil Joshi", "sunil@example.com", "9811000008");
        ((EditText) register.findViewById(R.id.txt_Phone)).setText("9811000008");
        register.findViewById(R.id.register).performClick();
        assertTrue(waitForAlert("Status").contains("already registered"));
        clickAlert(DialogInterface.BUTTON_POSITIVE);
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    /**
     * An empty code gives a toast; 0000 is taken to differ from the code sent, so the refusal
     * comes as a Status alert and no activity is started.
     */
    @Test
    public void anEmptyOrWrongOtpIsRefused() {
        PasswordActivity otp = register(loginScreen(), "Farah Khan", "farah@example.com", "9811000009");
        otp.findViewById(R.id.login).performClick();
        assertEquals("Please Enter OTP", ShadowToast.getTextOfLatestToast());
        ((EditText) otp.findViewById(R.id.txt_otp)).setText("0000");
        otp.findViewById(R.id.login).performClick();
        assertTrue(waitForAlert("Status").contains("not correct"));
        assertNull(shadowOf(otp).getNextStartedActivity());
    }

    // ------------------------------------------------------------------ helpers

    static PhoneNumberActivity loginScreen() {
        // Builds PhoneNumberActivity and takes it through create, start and resume, so its views
        // and click listeners are live; each call gives a new instance.
        return Robolectric.buildActivity(PhoneNumberActivity.class).setup().get();
    }

    /**
     * Returns the same screen after clicking the new-user button, so a call can be wrapped
     * directly in follow to reach RegisterActivity.
     */
    private static PhoneNumberActivity registerButton(PhoneNumberActivity phone) {
        phone.findViewById(R.id.newuser).performClick();
        return phone;
    }

    /**
     * The OTP screen is looked up from the phone screen, since that is the activity whose click
     * starts it.
     */
    static PasswordActivity logIn(PhoneNumberActivity phone, String mobile) {
        ((EditText) phone.findViewById(R.id.enternumber)).setText(mobile);
        phone.findViewById(R.id.next).performClick();
        return follow(phone, PasswordActivity.class);
    }

    private static PasswordActivity register(PhoneNumberActivity phone, String name, String email, String mobile) {
        return submitRegistration(follow(registerButton(phone), RegisterActivity.class), name, email, mobile);
    }

    /**
     * Fills all three fields so validation passes, then waits for the Status alert, checks it
     * names the number and accepts it; only after that OK is the OTP screen followed.
     */
    private static PasswordActivity submitRegistration(RegisterActivity register, String name, String email, String mobile) {
        ((EditText) register.findViewById(R.id.txt_Name)).setText(name);
        ((EditText) register.findViewById(R.id.txt_Email)).setText(email);
        ((EditText) register.findViewById(R.id.txt_Phone)).setText(mobile);
        register.findViewById(R.id.register).performClick();
        assertTrue(waitForAlert("Status").contains(mobile));
        clickAlert(DialogInterface.BUTTON_POSITIVE);
        return follow(register, PasswordActivity.class);
    }

    /**
     * Types the code and clicks login, then expects the dashboard to be started from the OTP
     * screen.
     */
    static DashBoradActivity enter(PasswordActivity otp, String code) {
        ((EditText) otp.findViewById(R.id.txt_otp)).setText(code);
        otp.findViewById(R.id.login).performClick();
        return follow(otp, DashBoradActivity.class);
    }

    /** The retriever's broadcast, as the system delivers it to the app. */
    private static void smsRetrieved(String message) {
        // The extras mirror what the SMS retriever puts in its broadcast: the message under
        // EXTRA_SMS_MESSAGE and a SUCCESS Status under EXTRA_STATUS; setPackage limits delivery to
        // this application's own receivers.
        Intent intent = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, message)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS));
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // Robolectric queues the broadcast on the main looper, so idling delivers it before the
        // caller looks at the PIN field.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
