/*
 * Handles a new push token by fetching a token for the given sender id and scope, then saving it
 * in AppPreferences and passing it to PushManager. If the fetch throws IOException, the method
 * returns before either step, so nothing is saved or forwarded.
 */
package com.evrara.reciever;

import android.util.Log;

import com.evrara.utils.AppPreferences;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.moengage.push.PushManager;

import java.io.IOException;

public class FirebaseIDService extends FirebaseMessagingService
{

    private AppPreferences prefs;

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);

        // Only the event is logged, not the token value.
        Log.e( "NEW_TOKEN", "token received" );

        String senderId="YOUR_FCM_SENDER_ID";
        String scope="FCM";
        String refreshedToken=null;
        // On IOException nothing is stored or forwarded, so the saved token is kept.
        try {
            refreshedToken= FirebaseInstanceId.getInstance().getToken(senderId,scope);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // prefs is created here, only after a successful fetch. registerToken dereferences prefs,
        // so this assignment must stay before that call.
        prefs = new AppPreferences( this );
        Log.d("FirebaseIDService", "Refreshed token received");
        registerToken( refreshedToken );

    }

    private void registerToken(String refreshedToken) {
        prefs.setTokenId( refreshedToken );
        PushManager.getInstance().refreshToken( getApplicationContext(),refreshedToken );
    }


}
