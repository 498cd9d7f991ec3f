/*
 * Tests walk through sign-up and password reset from the login screen, checking both the toasts
 * shown and what the backend recorded, as read through ProfileOperations. loginScreen launches the
 * app and expects LoginActivity to come first. Each test reads the OTP the backend sent for the
 * number and then submits it, or a wrong code, to move on. receiveSms delivers that OTP as the
 * platform's incoming-SMS broadcast, so the OTP screen can also be tested without typing.
 */
package com.evrara.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.provider.Telephony;
import android.widget.EditText;
import android.widget.Spinner;

import com.evrara.R;
import com.evrara.backend.Backend;
import com.evrara.backend.ProfileOperations;
import com.evrara.host.Host;
import com.evrara.utils.AppPreferences;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J04 sign up with OTP (typed, or picked up from its SMS), J05 reset a forgotten password with OTP: the app against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignupAndPasswordTest {
    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Host.backend();
    }

    private Activity loginScreen() throws InterruptedException {
        Host.launch();
        Activity login = Host.next();
        assertTrue(login instanceof LoginActivity);
        return login;
    }

    /** The platform's broadcast of an incoming SMS: one GSM deliver PDU with the text in UCS-2. */
    private static void receiveSms(String text) {
        // UTF-16BE gives two bytes per character for this text, so a 30-character message makes a
        // 60-byte body.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // The header's last byte is the body length in bytes. The cast keeps only its low eight
        // bits, so the text must stay short enough to fit.
        pdu.write(new byte[] {0, 4, 4, (byte) 0x81, 0x21, 0x43, 0, 8, 0x52, 0x10, 0x10, 0, 0, 0, 0, (byte) body.length}, 0, 16);
        pdu.write(body, 0, body.length);
        // The PDU goes in the "pdus" extra as a one-element array, and "format" names its
        // encoding, matching how the platform's SMS_RECEIVED broadcast carries a message.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[] {pdu.toByteArray()}).putExtra("format", "3gpp"));
    }

    @Test
    public void signUpWithReferralCodeAndOtpOpensStepOne() throws Exception {
        loginScreen().findViewById(R.id.new_click).performClick();
        Activity signup = Host.next();
        assertTrue(signup instanceof SignupActivity);
        Host.settle();
        ((EditText) signup.findViewById(R.id.number)).setText("9123456780");
        ((EditText) signup.findViewById(R.id.password)).setText("new@123");
        ((EditText) signup.findViewById(R.id.create_password)).setText("new@123");
        // each eye reveals its own field, whichever was tapped before it
        signup.findViewById(R.id.see_pass).performClick();
        signup.findViewById(R.id.see_confirm_pass).performClick();
        // 144 equals InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, so the confirm field is now
        // shown in plain text.
        assertEquals(144, ((EditText) signup.findViewById(R.id.create_password)).getInputType());
        // no source picked yet: the prompt is shown, so the sign-up asks for one
        signup.findViewById(R.id.signup_btn).performClick();
        assertEquals(signup.getString(R.string.source_val), ShadowToast.getTextOfLatestToast());
        Spinner source = signup.findViewById(R.id.source);
        // Position 0 is the prompt itself, so choosing it still counts as no source and gives the
        // same toast.
        source.setSelection(0);
        Host.settle();
        signup.findViewById(R.id.signup_btn).performClick();
        assertEquals(signup.getString(R.string.source_val), ShadowToast.getTextOfLatestToast());

        // Source position 2 is what the backend later stores as "2".
        source.setSelection(2);
        ((EditText) signup.findViewById(R.id.referral_code)).setText("NOSUCHCODE");
        Host.settle();
        signup.findViewById(R.id.signup_btn).performClick();
        Host.settle();
        assertEquals("Invalid code. Try Again", ShadowToast.getTextOfLatestToast());
        // A rejected referral code stops the sign-up before any OTP is sent, so no OTP is recorded
        // for the number.
        assertNull(ProfileOperations.otpSentTo(backend, "9123456780"));

        ((EditText) signup.findViewById(R.id.referral_code)).setText("ASHA1001");
        signup.findViewById(R.id.signup_btn).performClick();
        Activity otpScreen = Host.next();
        assertTrue(otpScreen instanceof OtpActivity);
        // A valid code opens the OTP screen and makes the backend record the OTP it sent.
        String otp = ProfileOperations.otpSentTo(backend, "9123456780");
        assertNotNull(otp);
        // the password waits for the OTP in memory, not in the preferences file
        assertFalse(android.preference.PreferenceManager.getDefaultSharedPreferences(otpScreen).getAll().containsValue("new@123"));

        ((EditText) otpScreen.findViewById(R.id.edt_otp)).setText(otp.equals("000000") ? "111111" : "000000");
        otpScreen.findViewById(R.id.btn_submit_otp).performClick();
        Host.settle();
        assertEquals("Invalid OTP. Please try again", ShadowToast.getTextOfLatestToast());

        // the OTP's SMS is picked up by the SMS retriever and submitted without a tap
        receiveSms("Your verification code is " + otp + ". Do not share it.");
        // No tap comes between the SMS and the next screen: the broadcast alone completes
        // verification.
        assertTrue(Host.next() instanceof StepBasicDetailsActivity);
        // The account row must carry the same user id the app stored, along with the first step,
        // the chosen source and the password typed at sign-up.
        String userId = new AppPreferences(otpScreen).getUserId();
        assertEquals(userId, ProfileOperations.account(backend, "9123456780").get("user_id").getAsString());
        assertEquals("Step1", ProfileOperations.account(backend, "9123456780").get("step").getAsString());
        assertEquals("2", ProfileOperations.account(backend, "9123456780").get("source").getAsString());
        assertEquals("new@123", ProfileOperations.account(backend, "9123456780").get("password").getAsString());
    }

    @Test
    public void forgottenPasswordIsResetWithOtp() throws Exception {
        loginScreen().findViewById(R.id.forgot_pass).performClick();
        Activity mobileScreen = Host.next();
        assertTrue(mobileScreen instanceof CreatePasswordActivity);
        ((EditText) mobileScreen.findViewById(R.id.edtMobileNumber)).setText("98765");
        mobileScreen.findViewById(R.id.btnVerifyOtp).performClick();
        assertEquals("Invalid Number.Please check the number you have entered!", ShadowToast.getTextOfLatestToast());

        ((EditText) mobileScreen.findViewById(R.id.edtMobileNumber)).setText("9876543212");
        mobileScreen.findViewById(R.id.btnVerifyOtp).performClick();
        Activity otpScreen = Host.next();
        assertTrue(otpScreen instanceof OtpCreatePassActivity);
        Host.settle();
        String otp = ProfileOperations.otpSentTo(backend, "9876543212");
        assertNotNull(otp);

        ((EditText) otpScreen.findViewById(R.id.edt_otp)).setText(otp);
        otpScreen.findViewById(R.id.btn_submit_otp).performClick();
        Activity passwordScreen = Host.next();
        assertTrue(passwordScreen instanceof EnterPasswordActivity);
        ((EditText) passwordScreen.findViewById(R.id.edtPassword)).setText("fresh@123");
        ((EditText) passwordScreen.findViewById(R.id.edtPassConfirm)).setText("fresh@12");
        passwordScreen.findViewById(R.id.create_pass).performClick();
        assertEquals("The passwords do not match. Please try again", ShadowToast.getTextOfLatestToast());

        ((EditText) passwordScreen.findViewById(R.id.edtPassConfirm)).setText("fresh@123");
        passwordScreen.findViewById(R.id.create_pass).performClick();
        Host.settle();
        assertEquals("Password has been changed Successfully", ShadowToast.getTextOfLatestToast());
        // After a successful change, the password screen finishes itself and the backend holds the
        // new password.
        assertTrue(passwordScreen.isFinishing());
        assertEquals("fresh@123", ProfileOperations.account(backend, "9876543212").get("password").getAsString());
    }
}
