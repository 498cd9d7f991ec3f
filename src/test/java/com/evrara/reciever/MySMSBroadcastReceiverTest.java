package com.evrara.reciever;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class MySMSBroadcastReceiverTest {

    @Test
    public void otpOfARetrievedSmsReachesTheBoundListenerOnly() {
        List<String> otps = new ArrayList<>();
        MySMSBroadcastReceiver.bindListener(otps::add);

        send("Your verification code is 482913. Do not share it.", CommonStatusCodes.SUCCESS);
        // A retriever that timed out (status 15) hands on nothing.
        send("Your verification code is 111111.", 15);
        send("Welcome to the tutor app!", CommonStatusCodes.SUCCESS);

        assertEquals(1, otps.size());
        assertEquals("482913", otps.get(0));
        MySMSBroadcastReceiver.bindListener(null);
    }

    private static void send(String message, int status) {
        Intent sms = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, message)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(status));
        RuntimeEnvironment.getApplication().sendBroadcast(sms);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
