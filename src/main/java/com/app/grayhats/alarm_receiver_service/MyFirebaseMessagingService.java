/*
 * On every incoming push message, refreshes both device-list fragments through their static
 * Refresh methods without reading the message. Any exception is swallowed, and if the first call
 * throws, the second is skipped.
 */
package com.app.grayhats.alarm_receiver_service;

import com.app.grayhats.bottomnavigation.ActiveDevicesFragment;
import com.app.grayhats.bottomnavigation.BothDevicesFragment;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final int NOTIFICATION_ID = 7;
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {

        try{
            ActiveDevicesFragment.Refresh();
            BothDevicesFragment.Refresh();
        }catch (Exception ex)
        {

        }


    }
}
