/*
 * Drives the app's first screens under Robolectric against a running server: Splash routing and
 * permissions, sign-in by one-time code, SMS auto-fill, forgot password, terms, registration and
 * both ways of logging out. The app never hands the code to the test. smsCode captures System.out
 * while an action runs and pulls out the code the server prints for that mobile, so it works only
 * when the server writes to this process's console. codeScreenFor leads from Login to
 * OtpVerification and leaves the code in sentCode for the test that called it. Outcomes are read
 * from the Driveup preferences, started intents, toasts and dialogs.
 */
package lorbera.driveme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.EditText;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.security.Permission;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lorbera.driveme.Activity.Fare_chart;
import lorbera.driveme.Activity.Login;
import lorbera.driveme.Activity.OtpVerification;
import lorbera.driveme.Activity.Registration;
import lorbera.driveme.Activity.Splash;
import lorbera.driveme.Activity.TermsnConditions;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Start, sign in by code, SMS fill, forgot password, terms, register, logout. */
public class StartAndSignInTest extends AppTest {

    /**
     * The app keeps the signed-in user here (name, mobile, AuthToken, id), and an empty map means
     * no stored user.
     */
    private SharedPreferences driveup() {
        return app.getSharedPreferences("Driveup", Context.MODE_PRIVATE);
    }

    /**
     * Only for explicit intents: an intent without a component, such as the permission request
     * one, would throw here.
     */
    private static String screen(Intent i) {
        return i.getComponent().getClassName();
    }

    /** The code of the last SMS the server sent to the mobile (the stand-in prints it on its console). */
    private String sentCode;

    /** Login: types the mobile, asks for the code and follows to the code screen. */
    private OtpVerification codeScreenFor(String mobile) {
        Login login = start(Login.class);
        ((EditText) login.findViewById(R.id.etmobile)).setText(mobile);
        // The code must be captured during the click, because the SMS line is printed while that
        // request is served.
        sentCode = smsCode(mobile, () -> click(login, R.id.btnsubmit));
        Intent next = nextStarted(login);
        assertEquals(OtpVerification.class.getName(), screen(next));
        assertEquals(mobile, next.getStringExtra("mobile"));
        assertFalse(next.hasExtra("otp_code")); // the device is not told the code
        // The code screen is started with the intent Login built, so its extras arrive as on a
        // device.
        return start(OtpVerification.class, next);
    }

    /** Runs the action that asks for a code and returns the code of the SMS the server sends for it. */
    private static String smsCode(String mobile, Runnable action) {
        // The console is put back in finally even when waitFor gives up, so later tests do not
        // print into this buffer.
        PrintStream out = System.out;
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        System.setOut(new PrintStream(console, true));
        try {
            action.run();
            // A one-element array lets the lambda hand its Matcher out, since a captured local
            // must be effectively final.
            Matcher[] sms = new Matcher[1];
            // Mobiles are plain digits, so they match themselves and an SMS for another mobile is
            // skipped. Each call starts an empty buffer, so after a resend the first match is the
            // new code: "SMS to 9876543210 from SOCYTO: Your DriveMe code is 4821" gives "4821".
            waitFor(() -> (sms[0] = Pattern.compile("SMS to " + mobile + " .*code is (\\d{4})").matcher(console.toString())).find());
            return sms[0].group(1);
        } finally {
            System.setOut(out);
        }
    }

    private static void enterCode(OtpVerification otp, String code) {
        ((EditText) otp.findViewById(R.id.edtVerify)).setText(code);
        click(otp, R.id.btnSubmit);
    }

    @Test
    public void splashRoutesByStoredUser() {
        // Both runs start the same Splash, and the stored user from signIn is the only difference:
        // Login before it, Home after.
        assertEquals(Login.class.getName(), screen(nextStarted(start(Splash.class))));
        signIn();
        assertEquals(Home.class.getName(), screen(nextStarted(start(Splash.class))));
    }

    @Test
    public void splashAsksForPermissionsAndShowsDialogWhenOneIsRefused() {
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
        Splash splash = start(Splash.class);
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        assertEquals(4, asked.length);
        // The results are passed by hand. The -1 in second place is
        // PackageManager.PERMISSION_DENIED and 0 is granted, so the user has refused one of the
        // four.
        splash.onRequestPermissionsResult(1, asked, new int[]{0, -1, 0, 0});
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Please Allow Permissions for Normal Usage",
                ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        // After three seconds of looper time the test expects exactly one new permission request
        // and nothing else started.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(splash).getNextStartedActivity().getAction());
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Empty arrays are what Android passes for a cancelled request; a second dialog with the
        // same text must appear, hence assertNotSame.
        splash.onRequestPermissionsResult(1, new String[0], new int[0]); // an interrupted request
        assertNotSame(d, ShadowDialog.getLatestDialog());
        assertEquals("Please Allow Permissions for Normal Usage",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void knownUserSignsInWithTheServersCode() throws Exception {
        String mobile = newMobile();
        // The user is created through the server first, so the mobile is known when the code is
        // checked.
        post("register", "name=Ravi&mobile=" + mobile + "&email=ravi@example.com&password=x&code=");
        OtpVerification otp = codeScreenFor(mobile);
        enterCode(otp, sentCode);
        assertEquals(Home.class.getName(), screen(nextStarted(otp)));
        assertEquals("Ravi", driveup().getString("name", ""));
        assertEquals(mobile, driveup().getString("mobile", ""));
        assertFalse(driveup().getString("AuthToken", "").isEmpty());
        // the server signs no one in on the mobile alone, as the login request used to be
        assertEquals("01", new JSONObject(post("login", "mobile=" + mobile)).getString("code"));
    }

    @Test
    public void unknownUserIsSentToRegistrationWithTheMobile() {
        String mobile = newMobile();
        OtpVerification otp = codeScreenFor(mobile);
        enterCode(otp, sentCode);
        Intent next = nextStarted(otp);
        assertEquals(Registration.class.getName(), screen(next));
        assertEquals(mobile, next.getStringExtra("mobile"));
        assertEquals("", driveup().getString("id", ""));
    }

    @Test
    public void wrongCodeIsRefusedAndResendGetsANewCode() {
        String mobile = newMobile();
        OtpVerification otp = codeScreenFor(mobile);
        String first = sentCode;
        // The server draws codes from 1000 to 9999, so "0000" is always wrong; a refused code
        // leaves the screen where it is.
        enterCode(otp, "0000");
        assertEquals("Incorrect code..Please enter correct code", nextToast());
        assertNull(shadowOf(otp).getNextStartedActivity());

        String second = smsCode(mobile, () -> click(otp, R.id.btnResend));
        assertNotEquals(first, second);
        // Only the last code sent to a mobile counts, so after the resend the first one is refused
        // as well.
        enterCode(otp, first);
        assertEquals("Incorrect code..Please enter correct code", nextToast());
        assertNull(shadowOf(otp).getNextStartedActivity());
        enterCode(otp, second);
        assertEquals(Registration.class.getName(), screen(nextStarted(otp)));
    }

    @Test
    public void mobileMustHaveTenDigits() {
        Login login = start(Login.class);
        ((EditText) login.findViewById(R.id.etmobile)).setText("98765");
        // Five digits fail the ten-digit check, so no screen follows.
        click(login, R.id.btnsubmit);
        assertEquals("Please enter a valid mobile number", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void smsFromTheServiceFillsTheCode() {
        codeScreenFor(newMobile());
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        sms.putExtra("pdus", new Object[]{deliverPdu("SOCYTO", "Your DriveMe code is 4821")});
        // The receiver is called directly with a raw PDU in the "pdus" extra, the form the system
        // broadcasts.
        new OtpVerification.Broadcast().onReceive(app, sms);
        // edtVerify is static, so the receiver reaches the field of the screen opened above
        // without a reference to it.
        assertEquals("4821", OtpVerification.edtVerify.getText().toString());

        sms.putExtra("pdus", new Object[]{deliverPdu("OTHER", "Your code is 9999")});
        new OtpVerification.Broadcast().onReceive(app, sms);
        // A message from another sender is ignored: the field keeps 4821 although that body holds
        // a code.
        assertEquals("4821", OtpVerification.edtVerify.getText().toString());
    }

    /** A GSM SMS-DELIVER PDU from an alphanumeric sender, 7-bit text (what the radio hands over). */
    private static byte[] deliverPdu(String sender, String body) {
        java.io.ByteArrayOutputStream pdu = new java.io.ByteArrayOutputStream();
        byte[] from = pack(sender);
        pdu.write(0x00);                       // no SMSC
        pdu.write(0x04);                       // SMS-DELIVER
        // "SOCYTO" packs to 6 × 7 = 42 bits, and (42 + 3) / 4 = 11 semi-octets.
        pdu.write((sender.length() * 7 + 3) / 4); // address length in semi-octets
        pdu.write(0xD0);                       // alphanumeric address
        pdu.write(from, 0, from.length);
        pdu.write(0x00);                       // protocol id
        pdu.write(0x00);                       // 7-bit default alphabet
        pdu.write(new byte[]{0x62, 0x21, (byte) 0x81, 0x11, 0x00, 0x00, 0x00}, 0, 7);
        byte[] text = pack(body);
        // The length counts septets, not bytes: "Your DriveMe code is 4821" writes 25 here but
        // packs into 22 bytes.
        pdu.write(body.length());
        pdu.write(text, 0, text.length);
        return pdu.toByteArray();
    }

    /** Packs ASCII letters, digits and spaces as GSM 7-bit septets (same codes in that range). */
    private static byte[] pack(String s) {
        // Rounds the bits up to whole bytes: 6 characters are 42 bits and take 6 bytes.
        byte[] out = new byte[(s.length() * 7 + 7) / 8];
        for (int i = 0; i < s.length(); i++) {
            int bit = i * 7;
            out[bit / 8] |= (byte) (s.charAt(i) << (bit % 8));
            // A 7-bit character starting at bit offset 2 or more spills into the next byte. At i =
            // 1 (bit 7) one bit lands in out[0] and c >> 1 fills out[1].
            if (bit % 8 > 1) {
                out[bit / 8 + 1] |= (byte) (s.charAt(i) >> (8 - bit % 8));
            }
        }
        return out;
    }

    @Test
    public void forgotPasswordNeedsAMobileAndShowsTheServersMessage() {
        Login login = start(Login.class);
        click(login, R.id.txtForgotPassword);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With the field empty the check must refuse before any request.
        dialog.findViewById(R.id.txtSend).performClick();
        assertEquals("Mobile Number required.", ShadowToast.getTextOfLatestToast());

        ((EditText) dialog.findViewById(R.id.edtMobile)).setText(DEMO_MOBILE);
        dialog.findViewById(R.id.txtSend).performClick();
        // The test waits for the dialog to close, which happens once the server's answer is
        // handled.
        waitFor(() -> !dialog.isShowing());
        assertEquals("Password reset instructions sent to " + DEMO_MOBILE, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void termsShowTheServersHtml() throws Exception {
        Login login = start(Login.class);
        click(login, R.id.rel_Tnc);
        TermsnConditions terms = start(TermsnConditions.class, nextStarted(login));
        // The test fetches the same terms itself and expects the WebView to hold exactly that
        // HTML.
        String html = new JSONObject(post("terms", "")).getString("term&condition");
        waitFor(() -> shadowOf((android.webkit.WebView) terms.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL() != null);
        assertEquals(html, shadowOf((android.webkit.WebView) terms.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void registerFromLoginCreatesTheUserWithTheTypedMobile() throws Exception {
        Login login = start(Login.class);
        click(login, R.id.btn_register);
        Registration reg = start(Registration.class, nextStarted(login));
        String mobile = newMobile();
        ((EditText) reg.findViewById(R.id.etUsername)).setText("Kiran Rao");
        ((EditText) reg.findViewById(R.id.etmobile)).setText(mobile);
        ((EditText) reg.findViewById(R.id.etemail)).setText("kiran@example.com");
        click(reg, R.id.btn_submit);
        assertEquals(Home.class.getName(), screen(nextStarted(reg)));
        assertEquals(mobile, driveup().getString("mobile", ""));
        assertEquals("Kiran Rao", driveup().getString("name", ""));
        // The server holds the user under that mobile: a second sign-up with it is refused.
        assertEquals("0", new JSONObject(post("register", "name=X&mobile=" + mobile + "&email=x@example.com")).getString("code"));
    }

    @Test
    public void registrationChecksNameAndEmail() {
        // The mobile extra is passed as OtpVerification passes it, so only the name and email
        // checks run.
        Registration reg = start(Registration.class, new Intent(app, Registration.class).putExtra("mobile", newMobile()));
        ((EditText) reg.findViewById(R.id.etUsername)).setText("Kiran");
        click(reg, R.id.btn_submit);
        assertEquals("Please enter your Name and Email.", ShadowToast.getTextOfLatestToast());
        ((EditText) reg.findViewById(R.id.etemail)).setText("kiran.example.com");
        click(reg, R.id.btn_submit);
        assertEquals("Enter valid email address.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(reg).getNextStartedActivity());
    }

    @Test
    public void logoutFromTheDrawerWipesTheStoredUserAndOpensLogin() {
        signIn();
        // Entries in the gcm and BOOKING_DETAILS files let the test check that logout wipes them
        // along with Driveup.
        app.getSharedPreferences("gcm", Context.MODE_PRIVATE).edit().putString("devicetokenGCM", "t").commit();
        app.getSharedPreferences("BOOKING_DETAILS", Context.MODE_PRIVATE).edit().putString("booking_id", "9").commit();
        Home home = start(Home.class);
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        click(home, R.id.linearNavLogout);
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you want to logout?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Yes ends the process (System.exit), as the app is written; here the exit is caught.
        SecurityManager before = System.getSecurityManager();
        // System.exit becomes a SecurityException that carries the status. checkPermission is
        // empty so everything else, including restoring the old manager, stays allowed.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            // Runs the work posted by the click; reaching fail means no exit happened.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            org.junit.Assert.fail("the app did not exit");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        // These checks run after the exit, so the app must wipe the files and start Login before
        // it calls System.exit.
        assertTrue(driveup().getAll().isEmpty());
        assertTrue(app.getSharedPreferences("gcm", Context.MODE_PRIVATE).getAll().isEmpty());
        assertTrue(app.getSharedPreferences("BOOKING_DETAILS", Context.MODE_PRIVATE).getAll().isEmpty());
        assertEquals(Login.class.getName(), screen(shadowOf(home).getNextStartedActivity()));
    }

    @Test
    public void serverCode102LogsOutThroughLogoutmethod() {
        signIn();
        // A token that differs from the server's makes the fare chart request answer 102.
        driveup().edit().putString("AuthToken", "stale").commit();
        Fare_chart chart = start(Fare_chart.class);
        Intent next = nextStarted(chart);
        assertEquals(Login.class.getName(), screen(next));
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(driveup().getAll().isEmpty());
        assertNotEquals("", ShadowToast.getTextOfLatestToast());
    }
}
