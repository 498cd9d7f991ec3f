/*
 * Opens AlarmNotifyActivity whenever this receiver gets a broadcast, without reading the intent's
 * contents.
 */
package com.evrara.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evrara.activities.AlarmNotifyActivity;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Intent i = new Intent(context, AlarmNotifyActivity.class);
        // A receiver's Context is not an Activity, and Android refuses startActivity from such a
        // context unless FLAG_ACTIVITY_NEW_TASK is set.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);

    }

}
