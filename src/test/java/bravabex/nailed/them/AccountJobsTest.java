/*
 * Drives the account screens in Robolectric as a user would: tests open activities, type, click,
 * and wait for toasts, dialogs or started intents, then check what Preferences holds and what the
 * server answers through api(). Shared helpers carry the common paths: registration and pickPlaces
 * fill the sign-up form, requestOtp, enterOtp, wrong and receiveSms drive the OTP dialog,
 * loginScreen and loginAccepted the login form, and expect the field checks. A SERVER.failing call
 * names the requests that fail until the next failing call. Because waitForToast only compares the
 * latest toast, ShadowToast.reset must come before waiting for a text that may already be showing.
 */
package bravabex.nailed.them;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Telephony;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import pojoClasses.OtherUserProfPojo;
import pojoClasses.RegLoginPojo;
import preference.Preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Open the app, register, log in, forgot and change password, log out. */
public class AccountJobsTest extends AppTest {

    /**
     * Counts newMobile calls; being static, it keeps counting across the tests of one run, so each
     * call adds a larger step.
     */
    private static int mobiles;

    /**
     * Checks both ways Login can start: with nobody logged in it shows its form, stays open and
     * starts nothing; once logIn has stored a member, a fresh Login finishes at once and hands
     * over to MainActivity, as assertMain checks.
     */
    @Test
    public void openTheApp() throws Exception {
        Login login = open(Login.class, intent(Login.class));
        assertTrue(login.findViewById(R.id.btn_login).isShown());
        assertFalse(login.isFinishing());
        assertNull(started(login));

        logIn(member("Returning Member"));
        Login again = open(Login.class, intent(Login.class));
        assertTrue(again.isFinishing());
        assertMain(started(again));
    }

    /**
     * Full sign-up with the OTP typed by hand, walking each branch of the OTP dialog in order:
     * empty code, wrong code, three resends, a refused fourth, then the right code, after which
     * the member is checked in Preferences and on the server.
     */
    @Test
    public void registerTypingTheOtp() throws Exception {
        String mobile = newMobile();
        UserRegistration reg = registration("Asha Devi", mobile);
        // After pickPlaces, the place field shows the picked row as city, state and country joined
        // by spaces, and the village field shows the picked village.
        assertEquals("Lucknow Uttar Pradesh India", text(reg, R.id.actv_state_country));
        assertEquals("Kasmandi Kalan", text(reg, R.id.actv_village));
        Dialog otp = requestOtp(reg);
        View submit = otp.findViewById(R.id.btn_submit_otp);

        click(submit);
        assertEquals(reg.getString(R.string.fpo_enter_otp_code), ShadowToast.getTextOfLatestToast());
        // wrong keeps the length of the sent code but changes its first digit, so only the match
        // check can refuse it.
        enterOtp(otp, wrong(SERVER.otpSentTo(mobile)));
        click(submit);
        assertEquals(reg.getString(R.string.ur_otp_doesnt_match), ShadowToast.getTextOfLatestToast());
        // assertSame shows the refused code left the same dialog open instead of closing or
        // replacing it.
        assertSame(otp, ShadowDialog.getLatestDialog());

        View resend = otp.findViewById(R.id.btn_resend_otp);
        // Three resends are allowed; the reset before each click matters because each resend shows
        // the same OTP Resent text, and waitForToast would otherwise pass on the previous one.
        for (int i = 0; i < 3; i++) {
            ShadowToast.reset();
            click(resend);
            waitForToast("OTP Resent");
        }
        // The fourth resend is refused with the limit toast and the resend button is hidden, so
        // the limit is three.
        click(resend);
        assertEquals(reg.getString(R.string.ur_otp_limit_exceeded), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, resend.getVisibility());

        // The code SERVER reports as sent to this mobile is still accepted after the resends.
        enterOtp(otp, SERVER.otpSentTo(mobile));
        click(submit);
        // Registration completes on the server's answer, so the test waits;
        // peekNextStartedActivity leaves the intent in place for started to read.
        waitFor(() -> shadowOf(reg).peekNextStartedActivity() != null);
        assertMain(started(reg));
        HashMap<String, String> stored = new Preferences().getUserDetails(RuntimeEnvironment.getApplication());
        assertTrue(new Preferences().getloginStatus(RuntimeEnvironment.getApplication()));
        assertEquals(mobile, stored.get(Preferences.mobileno));
        assertEquals("Asha Devi", stored.get(Preferences.fullname));
        // Only the state part of the picked place is stored, not the whole Lucknow Uttar Pradesh
        // India text.
        assertEquals("Uttar Pradesh", stored.get(Preferences.state));
        // Tehsil and village are read not from Preferences but from the profile the server returns
        // for the new u_id, which shows the form sent them.
        OtherUserProfPojo.Record held = api().getOtherUserProf("1", stored.get(Preferences.u_id)).execute().body().getRecords().get(0);
        assertEquals("Malihabad", held.getTehsil());
        assertEquals("Kasmandi Kalan", held.getVillage());
        // A login with the password typed in the form answering msg "1" shows the password reached
        // the server.
        assertEquals("1", api().getLogindetails(mobile, "secret12").execute().body().getMsg());
    }

    /**
     * The OTP can also arrive by SMS: an SMS with a wrong code leaves the dialog open and starts
     * nothing, while one with the right code completes registration with no typing and no submit
     * click.
     */
    @Test
    public void registerByTheOtpSms() throws Exception {
        String mobile = newMobile();
        UserRegistration reg = registration("Ravi Kumar", mobile);
        Dialog otp = requestOtp(reg);

        receiveSms("Your OTP is " + wrong(SERVER.otpSentTo(mobile)));
        assertSame(otp, ShadowDialog.getLatestDialog());
        assertNull(started(reg));

        receiveSms("Your OTP is " + SERVER.otpSentTo(mobile));
        waitFor(() -> shadowOf(reg).peekNextStartedActivity() != null);
        assertMain(started(reg));
        assertEquals(mobile, new Preferences().getUserDetails(RuntimeEnvironment.getApplication()).get(Preferences.mobileno));
        // checkMobileExist answering "1" confirms the mobile is now registered on the server.
        assertEquals("1", api().checkMobileExist(mobile).execute().body().getMsg());
    }

    /**
     * A mobile already held by a member is refused twice: when focus leaves the mobile field, with
     * a toast and a field error, and again on the register button, before any OTP dialog opens.
     */
    @Test
    public void registerRefusesARegisteredMobile() throws Exception {
        RegLoginPojo.Record m = member("Old Member");
        UserRegistration reg = registration("Old Member Again", m.getMobileno());
        TextView mobileField = reg.findViewById(R.id.et_mobile);
        // Focus moving from the mobile field to the email field is what triggers the existence
        // check here.
        mobileField.requestFocus();
        reg.findViewById(R.id.et_email).requestFocus();
        waitForToast(reg.getString(R.string.ur_mobile_exist));
        assertEquals(reg.getString(R.string.ur_mobile_exist), String.valueOf(mobileField.getError()));

        // Reset so the wait below needs a new toast, since the same text is already the latest.
        ShadowToast.reset();
        click(reg.findViewById(R.id.btn_register));
        waitForToast(reg.getString(R.string.ur_mobile_exist));
        // No AlertDialog as the latest dialog means the OTP dialog did not open.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertNull(started(reg));
    }

    /**
     * Three logins in a row: one with the login request failing shows Error to login; with failing
     * cleared, a wrong password shows the wrong-login toast and leaves the status logged out; the
     * member's password then succeeds.
     */
    @Test
    public void logIn() throws Exception {
        RegLoginPojo.Record m = member("Login Member");
        SERVER.failing("login");
        Login failed = loginScreen(m.getMobileno(), "secret1");
        waitForToast("Error to login");
        assertNull(started(failed));
        SERVER.failing();
        Login login = loginScreen(m.getMobileno(), "secret2");
        waitForToast(login.getString(R.string.li_wrong_login));
        assertNull(started(login));
        assertFalse(new Preferences().getloginStatus(RuntimeEnvironment.getApplication()));

        loginAccepted(m.getMobileno(), "secret1");
        assertEquals(m.getUId(), new Preferences().getUserDetails(RuntimeEnvironment.getApplication()).get(Preferences.u_id));
        // After a good login the password key is absent from the UserLoginDetails preferences
        // file, while the other details are kept.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("UserLoginDetails", 0).contains(Preferences.password));
    }

    /** Each request of the registration answered with HTTP 500 gives its toast, and the screen goes on. */
    @Test
    public void registerServerErrors() throws Exception {
        // Ordered so that each list needs the one before it: the tehsil list comes only after a
        // place is picked, and the village list only after a tehsil.
        String[] lists = {"city_state_country", "get_tehsil_list", "get_village_list"};
        for (int i = 0; i < lists.length; i++) {
            SERVER.failing(lists[i]);
            ShadowToast.reset();
            UserRegistration reg = open(UserRegistration.class, intent(UserRegistration.class));
            AutoCompleteTextView place = reg.findViewById(R.id.actv_state_country);
            AutoCompleteTextView tehsil = reg.findViewById(R.id.actv_tehsil);
            // For i = 1 the place is picked so the failing tehsil request is made; for i = 2 both
            // place and tehsil are picked so the village request is the one that fails.
            if (i > 0) {
                waitFor(() -> place.getAdapter() != null);
                click(place);
                pick(place, "Lucknow");
            }
            if (i > 1) {
                waitFor(() -> tehsil.getAdapter() != null);
                type(tehsil, "Mal");
                pick(tehsil, "Malihabad");
            }
            waitForToast("No data");
        }
        // With the lists working again, a full form is filled, then the mobile check and the OTP
        // send are made to fail together.
        SERVER.failing();
        String mobile = newMobile();
        UserRegistration reg = registration("Erring Member", mobile);
        SERVER.failing("mobile_is_exist", "SendOTPVerify");
        ShadowToast.reset();
        // Focus leaving the mobile field makes the existence check; with mobile_is_exist failing
        // it shows No data rather than a refusal.
        reg.findViewById(R.id.et_mobile).requestFocus();
        reg.findViewById(R.id.et_email).requestFocus();
        waitForToast("No data");
        click(reg.findViewById(R.id.btn_register));
        waitForToast("Error to register");
        // Replacing the failing set lets SendOTPVerify through so the OTP dialog opens, while
        // resend and the final registration now fail.
        SERVER.failing("ResendOTP", "registration_group_login");
        Dialog otp = requestOtp(reg);
        click(otp.findViewById(R.id.btn_resend_otp));
        waitForToast("Error to Resend");
        enterOtp(otp, SERVER.otpSentTo(mobile));
        // The reset is needed: Error to register is still the latest toast from the register click
        // above, and without it the wait would pass before the submit had any effect.
        ShadowToast.reset();
        click(otp.findViewById(R.id.btn_submit_otp));
        waitForToast("Error to register");
        assertNull(started(reg));
    }

    /**
     * Forgot-password path end to end: an unregistered number is refused, a registered one opens
     * the OTP dialog, a wrong code is refused, the right code leads to ForgetEnterPassword with
     * the mobile in its intent, and the new password then logs in.
     */
    @Test
    public void forgotPassword() throws Exception {
        RegLoginPojo.Record m = member("Forgetful Member");
        Login login = open(Login.class, intent(Login.class));
        click(login.findViewById(R.id.tv_forget_password));
        ForgetPasswordOTP forget = open(ForgetPasswordOTP.class, started(login));

        type(forget, R.id.et_forget_mobile_id, "6000000001");
        click(forget.findViewById(R.id.btn_forget_password));
        waitForToast(forget.getString(R.string.fep_mobile_not_registered));

        type(forget, R.id.et_forget_mobile_id, m.getMobileno());
        click(forget.findViewById(R.id.btn_forget_password));
        // The OTP dialog appears only after the server answers, hence the wait.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        Dialog otp = ShadowDialog.getLatestDialog();
        enterOtp(otp, wrong(SERVER.otpSentTo(m.getMobileno())));
        click(otp.findViewById(R.id.btn_submit_otp));
        assertEquals(forget.getString(R.string.ur_otp_doesnt_match), ShadowToast.getTextOfLatestToast());
        assertNull(started(forget));
        enterOtp(otp, SERVER.otpSentTo(m.getMobileno()));
        click(otp.findViewById(R.id.btn_submit_otp));
        // The mobile travels to the next screen as the mobile extra; the direct openings of
        // ForgetEnterPassword further down supply it the same way.
        Intent next = started(forget);
        assertEquals(m.getMobileno(), next.getStringExtra("mobile"));

        ForgetEnterPassword enter = open(ForgetEnterPassword.class, next);
        type(enter, R.id.et_new_password, "fresh12", R.id.et_confirm_new_pass, "fresh12");
        click(enter.findViewById(R.id.btn_password_submit));
        // On success the screen starts Login and shows the success toast; loginAccepted with
        // fresh12 then proves the new password works.
        waitFor(() -> shadowOf(enter).peekNextStartedActivity() != null);
        assertEquals(Login.class.getName(), started(enter).getComponent().getClassName());
        assertEquals(enter.getString(R.string.cp_successfully_changed_password), ShadowToast.getTextOfLatestToast());
        loginAccepted(m.getMobileno(), "fresh12");
    }

    /**
     * Password change from the MainActivity menu: a wrong old password keeps the screen open, the
     * right one finishes it, and afterwards only the new password logs in.
     */
    @Test
    public void changePassword() throws Exception {
        RegLoginPojo.Record m = member("Changing Member");
        logIn(m);
        MainActivity main = open(MainActivity.class, intent(MainActivity.class, "nav_id", ""));
        shadowOf(main).clickMenuItem(R.id.action_change_password);
        ChangePassword change = open(ChangePassword.class, started(main));

        type(change, R.id.et_old_password_id, "secret9", R.id.et_new_password_id, "fresh34", R.id.et_confirm_password_id, "fresh34");
        click(change.findViewById(R.id.btn_submit_password_id));
        waitForToast(change.getString(R.string.cp_old_password_doesnot_match));
        assertFalse(change.isFinishing());

        // Only the old-password field is retyped; the new and confirm fields keep fresh34 from the
        // first attempt.
        type(change, R.id.et_old_password_id, "secret1");
        click(change.findViewById(R.id.btn_submit_password_id));
        waitForToast(change.getString(R.string.cp_successfully_changed_password));
        assertTrue(change.isFinishing());

        // Ends the local login so that the two logins below go through the form.
        new Preferences().UserLogout(RuntimeEnvironment.getApplication());
        Login old = loginScreen(m.getMobileno(), "secret1");
        waitForToast(old.getString(R.string.li_wrong_login));
        loginAccepted(m.getMobileno(), "fresh34");
    }

    /** Forgot and change password with their requests answered by HTTP 500: the error toast, no crash. */
    @Test
    public void passwordServerErrors() throws Exception {
        RegLoginPojo.Record m = member("Erring Password");
        SERVER.failing("ForgotPassOTP");
        ForgetPasswordOTP forget = open(ForgetPasswordOTP.class, intent(ForgetPasswordOTP.class));
        type(forget, R.id.et_forget_mobile_id, m.getMobileno());
        click(forget.findViewById(R.id.btn_forget_password));
        waitForToast("Error to send OTP");
        SERVER.failing();
        // With failing cleared, the same button click sends the OTP and the dialog opens.
        click(forget.findViewById(R.id.btn_forget_password));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // Failing ForgotPassOTP again makes the resend fail, which shows resend uses that same
        // request.
        SERVER.failing("ForgotPassOTP");
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_resend_otp));
        waitForToast("Error to Resend");

        // Both update requests are made to fail for the two screens below: ForgetEnterPassword
        // opened directly with the mobile extra, then ChangePassword.
        SERVER.failing("change_pass_by_mob", "change_password");
        ForgetEnterPassword enter = open(ForgetEnterPassword.class, intent(ForgetEnterPassword.class, "mobile", m.getMobileno()));
        type(enter, R.id.et_new_password, "fresh56", R.id.et_confirm_new_pass, "fresh56");
        click(enter.findViewById(R.id.btn_password_submit));
        waitForToast("Error to Update");
        assertFalse(enter.isFinishing());

        logIn(m);
        // Reset because Error to Update from the forget screen is still the latest toast.
        ShadowToast.reset();
        ChangePassword change = open(ChangePassword.class, intent(ChangePassword.class));
        type(change, R.id.et_old_password_id, "secret1", R.id.et_new_password_id, "fresh78", R.id.et_confirm_password_id, "fresh78");
        click(change.findViewById(R.id.btn_submit_password_id));
        waitForToast("Error to Update");
        assertFalse(change.isFinishing());
        // The latest dialog is no longer showing, so the screen dismisses it after the error.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Logout from the menu: with logout_app failing, the fail toast shows and the member stays
     * logged in; once it succeeds, MainActivity finishes and starts Login, and Preferences is
     * cleared.
     */
    @Test
    public void logOut() throws Exception {
        logIn(member("Leaving Member"));
        MainActivity main = open(MainActivity.class, intent(MainActivity.class, "nav_id", ""));
        SERVER.failing("logout_app");
        shadowOf(main).clickMenuItem(R.id.action_logout);
        waitForToast(main.getString(R.string.ma_logout_fail));
        assertTrue(new Preferences().getloginStatus(RuntimeEnvironment.getApplication()));
        SERVER.failing();
        shadowOf(main).clickMenuItem(R.id.action_logout);
        waitFor(main::isFinishing);
        Intent next = started(main);
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
        assertFalse(new Preferences().getloginStatus(RuntimeEnvironment.getApplication()));
        // After logout u_id reads as an empty string, not null.
        assertEquals("", new Preferences().getUserDetails(RuntimeEnvironment.getApplication()).get(Preferences.u_id));

        // Opened from the logout intent, Login now shows its form and forwards nowhere, the
        // reverse of the logged-in case in openTheApp.
        Login login = open(Login.class, next);
        assertFalse(login.isFinishing());
        assertTrue(login.findViewById(R.id.et_login_email).isShown());
        assertNull(started(login));
    }

    /** Each check of the forms stops at its own field and message; none of them sends anything. */
    @Test
    public void formChecks() throws Exception {
        UserRegistration reg = open(UserRegistration.class, intent(UserRegistration.class));
        int go = R.id.btn_register;
        expect(reg, go, R.id.et_fullname, R.string.ur_enter_name);
        expect(reg, go, R.id.et_mobile, R.string.ur_enter_mobile, R.id.et_fullname, "Meena");
        expect(reg, go, R.id.et_email, R.string.ur_enter_validemail, R.id.et_mobile, newMobile(), R.id.et_email, "meena@");
        // An empty email passes, so the check moves on to the password; only a malformed one such
        // as meena@ is refused.
        expect(reg, go, R.id.et_password, R.string.ur_enter_pass, R.id.et_email, "");
        expect(reg, go, R.id.et_password, R.string.ur_enter_strongpass, R.id.et_password, "abc");
        expect(reg, go, R.id.et_confirmpassword, R.string.ur_enter_confirmpass, R.id.et_password, "abcdef");
        expect(reg, go, R.id.et_confirmpassword, R.string.ur_password_mismatch, R.id.et_confirmpassword, "abcdeg");
        expect(reg, go, R.id.actv_state_country, R.string.ur_enter_city, R.id.et_confirmpassword, "abcdef");
        // Typing the full place text is not enough: the place must be picked from the list, which
        // pickPlaces does next.
        expect(reg, go, R.id.actv_state_country, R.string.ur_enter_valid_city, R.id.actv_state_country, "Lucknow Uttar Pradesh India");
        pickPlaces(reg);
        // With places picked, clearing the tehsil text brings back the tehsil message.
        expect(reg, go, R.id.actv_tehsil, R.string.ur_enter_tehsil, R.id.actv_tehsil, "");
        expect(reg, go, R.id.actv_village, R.string.ur_enter_village, R.id.actv_tehsil, "Malihabad", R.id.actv_village, "");
        // A village typed rather than picked passes, and the form stops at the unticked terms box,
        // reported by a toast instead of a field error.
        type(reg, R.id.actv_village, "Rahimabad");
        click(reg.findViewById(go));
        assertEquals(reg.getString(R.string.or_chech_term_condition), ShadowToast.getTextOfLatestToast());

        Login login = open(Login.class, intent(Login.class));
        expect(login, R.id.btn_login, R.id.et_login_email, R.string.li_enter_email_mobile);
        expect(login, R.id.btn_login, R.id.et_login_password, R.string.li_enter_password, R.id.et_login_email, "9000000000");

        ForgetPasswordOTP forget = open(ForgetPasswordOTP.class, intent(ForgetPasswordOTP.class));
        go = R.id.btn_forget_password;
        expect(forget, go, R.id.et_forget_mobile_id, R.string.fpo_enter_your_mobile);
        // A 9-digit number gets the 10-digit message.
        expect(forget, go, R.id.et_forget_mobile_id, R.string.fpo_enter_10_digit_mobile, R.id.et_forget_mobile_id, "900000000");

        ForgetEnterPassword enter = open(ForgetEnterPassword.class, intent(ForgetEnterPassword.class, "mobile", "9000000000"));
        go = R.id.btn_password_submit;
        expect(enter, go, R.id.et_new_password, R.string.fep_enter_new_password);
        // Three characters fail the 6-character minimum, and abcdef passes it.
        expect(enter, go, R.id.et_new_password, R.string.fep_password_at_least_6_char, R.id.et_new_password, "abc");
        expect(enter, go, R.id.et_confirm_new_pass, R.string.fep_enter_confirm_password, R.id.et_new_password, "abcdef");
        expect(enter, go, R.id.et_confirm_new_pass, R.string.fep_password_mismatch, R.id.et_confirm_new_pass, "abcdeg");

        ChangePassword change = open(ChangePassword.class, intent(ChangePassword.class));
        go = R.id.btn_submit_password_id;
        expect(change, go, R.id.et_old_password_id, R.string.cp_old_password);
        expect(change, go, R.id.et_old_password_id, R.string.fep_password_at_least_6_char, R.id.et_old_password_id, "abc");
        expect(change, go, R.id.et_new_password_id, R.string.cp_new_password, R.id.et_old_password_id, "abcdef");
        expect(change, go, R.id.et_new_password_id, R.string.fep_password_at_least_6_char, R.id.et_new_password_id, "abc");
        // The new password has 7 characters, above the minimum, so the confirm field is the one
        // checked next.
        expect(change, go, R.id.et_confirm_password_id, R.string.cp_confirm_password, R.id.et_new_password_id, "abcdefg");
        expect(change, go, R.id.et_confirm_password_id, R.string.fep_password_mismatch, R.id.et_confirm_password_id, "abcdefh");

        // No dialog at all opened during these checks.
        assertNull(ShadowDialog.getLatestDialog());
    }

    // ---- helpers ----

    private static String newMobile() {
        // Each call adds 104729 times the call count to 8000000000, plus nanoTime % 9973; steps of
        // 104729 exceed any difference the time part can make, so numbers in one run differ, while
        // the time part varies them across runs. The first call gives 8000104729 plus up to 9972.
        return String.valueOf(8000000000L + (++mobiles) * 104729L + System.nanoTime() % 9973);
    }

    /** Login → UserRegistration, every field filled, place, tehsil and village picked, terms ticked. */
    private static UserRegistration registration(String name, String mobile) {
        // Goes through the new-registration link of Login, so that start path is tested too; the
        // email is left empty, which the form accepts.
        Login login = open(Login.class, intent(Login.class));
        click(login.findViewById(R.id.tv_new_registration));
        UserRegistration reg = open(UserRegistration.class, started(login));
        // secret12 is the password registerTypingTheOtp later logs in with on the server.
        type(reg, R.id.et_fullname, name, R.id.et_mobile, mobile, R.id.et_password, "secret12",
                R.id.et_confirmpassword, "secret12");
        pickPlaces(reg);
        click(reg.findViewById(R.id.checkBox));
        return reg;
    }

    /** The place from the list its field shows on a click, then the tehsil and the village as typed. */
    private static void pickPlaces(UserRegistration reg) {
        AutoCompleteTextView place = reg.findViewById(R.id.actv_state_country);
        AutoCompleteTextView tehsil = reg.findViewById(R.id.actv_tehsil);
        AutoCompleteTextView village = reg.findViewById(R.id.actv_village);
        // Each list arrives from the server, so its adapter is awaited; the tehsil adapter depends
        // on the picked place and the village adapter on the picked tehsil, which fixes the order.
        waitFor(() -> place.getAdapter() != null);
        click(place);
        pick(place, "Lucknow");
        waitFor(() -> tehsil.getAdapter() != null);
        type(tehsil, "Mal");
        pick(tehsil, "Malihabad");
        waitFor(() -> village.getAdapter() != null);
        type(village, "Kas");
        pick(village, "Kasmandi Kalan");
    }

    /** Types into the field and opens the list of matches, as typing does on a phone (Robolectric
     *  keeps the window's visibility GONE, so the field does not open it by itself here). */
    private static void type(AutoCompleteTextView field, String text) {
        field.requestFocus();
        field.setText(text);
        // Waiting for exactly one match makes sure filtering has run on the typed text before the
        // list is opened; Mal and Kas must each match one row.
        waitFor(() -> field.getAdapter().getCount() == 1);
        field.showDropDown();
    }

    /** Taps the row of the field's drop-down list that shows the text. */
    private static void pick(AutoCompleteTextView field, String text) {
        // Waits until the popup shows and has a row containing the text, then clicks that row by
        // its index.
        waitFor(() -> field.isPopupShowing()
                && shadowOf(ShadowListPopupWindow.getLatestListPopupWindow().getListView()).findIndexOfItemContainingText(text) >= 0);
        ListPopupWindow list = ShadowListPopupWindow.getLatestListPopupWindow();
        list.performItemClick(shadowOf(list.getListView()).findIndexOfItemContainingText(text));
        // The condition is already true; it lets waitFor give the click's follow-up work one turn
        // before returning.
        waitFor(() -> true);
    }

    private static Dialog requestOtp(UserRegistration reg) {
        click(reg.findViewById(R.id.btn_register));
        // A place the form did not accept shows as this error, so the test fails here with the
        // cause rather than in the dialog wait below.
        assertNull(((TextView) reg.findViewById(R.id.actv_state_country)).getError());
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return ShadowDialog.getLatestDialog();
    }

    /** Types the code into the Pinview's boxes, one digit each. */
    private static void enterOtp(Dialog dialog, String code) {
        // The code must not be longer than the number of boxes, since getChildAt returns null past
        // the last one.
        ViewGroup pin = dialog.findViewById(R.id.pinview_enter_otp_text);
        for (int i = 0; i < code.length(); i++) {
            ((TextView) pin.getChildAt(i)).setText(code.substring(i, i + 1));
        }
    }

    /** The code with its first digit changed. */
    private static String wrong(String code) {
        // First digit plus one, wrapping 9 to 0: 4821 gives 5821 and 9000 gives 0000. The first
        // character must be a digit.
        return (char) ('0' + (code.charAt(0) - '0' + 1) % 10) + code.substring(1);
    }

    /** Delivers an SMS as the phone does: an SMS_RECEIVED broadcast with a 3GPP SMS-DELIVER PDU. */
    private static void receiveSms(String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // Twelve digits; the loop below needs an even count, as it reads two digits per byte.
        String from = "919800000000";
        pdu.write(0x00);          // no SMSC address
        pdu.write(0x04);          // SMS-DELIVER
        pdu.write(from.length());
        pdu.write(0x91);          // international number
        // Packs two digits per byte with the second digit in the high nibble: 91 becomes 0x19.
        for (int i = 0; i < from.length(); i += 2) {
            pdu.write((from.charAt(i + 1) - '0') << 4 | (from.charAt(i) - '0'));
        }
        pdu.write(0x00);          // protocol id
        pdu.write(0x08);          // UCS-2 text
        // Seven bytes fill the service-centre time stamp field that SMS-DELIVER requires at this
        // place.
        pdu.write(new byte[]{0x42, 0x10, 0x10, 0x21, 0x43, 0x00, 0x00}, 0, 7);
        // UTF-16BE gives the UCS-2 bytes, two per character; the length byte counts these bytes,
        // so Your OTP is 1234 gives 32.
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(text.length);
        pdu.write(text, 0, text.length);
        // Telephony.Sms.Intents.getMessagesFromIntent reads the message back from the pdus and
        // format extras.
        Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{pdu.toByteArray()})
                .putExtra("format", "3gpp");
        RuntimeEnvironment.getApplication().sendBroadcast(sms);
        // Lets the receiver's work run before the caller checks the dialog.
        waitFor(() -> true);
    }

    /**
     * Returns without waiting, so callers check for a toast or a started screen themselves.
     */
    private static Login loginScreen(String login, String password) {
        Login screen = open(Login.class, intent(Login.class));
        type(screen, R.id.et_login_email, login, R.id.et_login_password, password);
        click(screen.findViewById(R.id.btn_login));
        return screen;
    }

    private static void loginAccepted(String login, String password) {
        Login screen = loginScreen(login, password);
        // Login finishes after the server accepts; the stored mobile must equal what was typed, so
        // callers give the login field a mobile.
        waitFor(screen::isFinishing);
        assertMain(started(screen));
        assertTrue(new Preferences().getloginStatus(RuntimeEnvironment.getApplication()));
        assertEquals(login, new Preferences().getUserDetails(RuntimeEnvironment.getApplication()).get(Preferences.mobileno));
    }

    private static void assertMain(Intent intent) {
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // nav_id is the empty string, the same value the tests pass when they open MainActivity
        // themselves.
        assertEquals("", intent.getStringExtra("nav_id"));
    }

    private static void waitForToast(String text) {
        // Matches only the latest toast's text; a toast with the same text shown earlier passes at
        // once, which is why tests reset first.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Sets the fields: id, text, id, text... */
    private static void type(Activity a, Object... fields) {
        // Takes id and text in pairs, and an odd count throws at fields[i + 1]. This overload is
        // chosen for an Activity, the other one for an AutoCompleteTextView.
        for (int i = 0; i < fields.length; i += 2) {
            ((TextView) a.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
        }
    }

    /** Types the fields, clicks the button, and checks the error shown on the field. */
    private static void expect(Activity a, int button, int field, int message, Object... typed) {
        // The field's error is cleared after typing and before the click, so a message left by an
        // earlier expect on the same field cannot pass the check.
        type(a, typed);
        ((TextView) a.findViewById(field)).setError(null);
        click(a.findViewById(button));
        // String.valueOf turns the error, which can be a CharSequence other than String, into text
        // that equals the message string.
        assertEquals(a.getString(message), String.valueOf(((TextView) a.findViewById(field)).getError()));
    }
}
