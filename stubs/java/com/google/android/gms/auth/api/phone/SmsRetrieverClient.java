// Stand-in for Play services' SmsRetrieverClient (com.google.android.gms.auth.api.phone): waits for the platform's next SMS broadcast
// and passes its text on to the app as SmsRetriever.SMS_RETRIEVED_ACTION.
package com.google.android.gms.auth.api.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Passes on every incoming SMS, whatever its text, unlike Play services, which forwards only a
 * message carrying the app's hash and reports a timeout after five minutes.
 */
public class SmsRetrieverClient {
    private final Context context;

    SmsRetrieverClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public Task<Void> startSmsRetriever() {
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                context.unregisterReceiver(this);
                StringBuilder text = new StringBuilder();
                for (SmsMessage message : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
                    text.append(message.getMessageBody());
                }
                context.sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                        .setPackage(context.getPackageName())
                        .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                        .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, text.toString()));
            }
        }, new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION));
        return Tasks.forResult(null);
    }
}
