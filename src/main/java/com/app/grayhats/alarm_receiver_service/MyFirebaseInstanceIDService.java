/*
 * Whenever the Firebase registration token is refreshed, fetches the current token and stores it
 * through UserSessionManager.setFcmToken.
 */
package com.app.grayhats.alarm_receiver_service;

import com.app.grayhats.UserSessionManager;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService
{
    private static final String TAG = "MyFirebaseIIDService";
    public String MyPREFERENCES = "MyPrefs";int  status;

    @Override
    public void onTokenRefresh() {

        //Getting registration token
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        UserSessionManager session=new UserSessionManager(getApplicationContext());



        session.setFcmToken(refreshedToken);

    }




}
