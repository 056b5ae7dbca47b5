package com.excel.oupi.fcm;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * The refreshed token is only written to the log; this class does not store it or send it
 * anywhere.
 */
public class FirebaseInstanceIDService extends FirebaseInstanceIdService {

    /**
     * Called when the instance ID token is updated; logs the new token.
     */
    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("MyFirebaseIIDService", "Refreshed token: " + refreshedToken);
    }

}
