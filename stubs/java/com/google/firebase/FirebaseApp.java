// Stand-in for Firebase's FirebaseApp (com.google.firebase.FirebaseApp); Firebase needs the Play services app, which these machines lack.
package com.google.firebase;

import android.content.Context;
import android.util.Log;

public class FirebaseApp {
    private static FirebaseApp instance;

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            instance = new FirebaseApp();
            Log.d("FirebaseApp", "initialized for " + context.getPackageName());
        }
        return instance;
    }
}
