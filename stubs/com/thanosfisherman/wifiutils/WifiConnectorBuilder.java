// Stand-in for WifiUtils (com.thanosfisherman.wifiutils, the old API the app calls; not served): the work goes through Android's WifiManager.
package com.thanosfisherman.wifiutils;

import com.thanosfisherman.wifiutils.wifiConnect.ConnectionSuccessListener;
import com.thanosfisherman.wifiutils.wifiScan.ScanResultsListener;
import com.thanosfisherman.wifiutils.wifiState.WifiStateListener;

public interface WifiConnectorBuilder {
    void start();

    interface WifiUtilsBuilder {
        void enableWifi(WifiStateListener wifiStateListener);

        void disableWifi();

        WifiConnectorBuilder scanWifi(ScanResultsListener scanResultsListener);

        WifiSuccessListener connectWith(String ssid, String password);

        void cancelAutoConnect();
    }

    interface WifiSuccessListener {
        WifiConnectorBuilder onConnectionResult(ConnectionSuccessListener successListener);
    }
}
