package com.evrara.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Receives the SMS that the SMS Retriever hands over, takes the OTP (the first run of 4 to 8
 * digits) out of its text and passes it to the listener that the OTP screen bound last.
 */
public class MySMSBroadcastReceiver extends BroadcastReceiver {

    private static final Pattern OTP_PATTERN = Pattern.compile("\\d{4,8}");

    private static OTPReceiveListener otpListener;

    public static void bindListener(OTPReceiveListener listener) {
        otpListener = listener;
    }

    public static void setOtpListener(OTPReceiveListener listener) {
        bindListener(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            return;
        }
        Bundle extras = intent.getExtras();
        Status status = extras == null ? null : (Status) extras.get(SmsRetriever.EXTRA_STATUS);
        if (status == null || status.getStatusCode() != CommonStatusCodes.SUCCESS) {
            return;
        }
        String message = extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE);
        Matcher matcher = OTP_PATTERN.matcher(message == null ? "" : message);
        if (matcher.find() && otpListener != null) {
            otpListener.onOTPReceived(matcher.group());
        }
    }

    public interface OTPReceiveListener {
        void onOTPReceived(String otp);
    }
}
