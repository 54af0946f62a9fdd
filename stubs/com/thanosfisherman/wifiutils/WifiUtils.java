// Stand-in for WifiUtils (com.thanosfisherman.wifiutils, the old API the app calls; not served): the work goes through Android's WifiManager.
package com.thanosfisherman.wifiutils;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.thanosfisherman.wifiutils.wifiConnect.ConnectionSuccessListener;
import com.thanosfisherman.wifiutils.wifiScan.ScanResultsListener;
import com.thanosfisherman.wifiutils.wifiState.WifiStateListener;

public final class WifiUtils implements WifiConnectorBuilder, WifiConnectorBuilder.WifiUtilsBuilder, WifiConnectorBuilder.WifiSuccessListener {
    private final WifiManager wifiManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ScanResultsListener scanResultsListener;
    private ConnectionSuccessListener connectionSuccessListener;
    private String ssid, password;

    private WifiUtils(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static WifiUtilsBuilder withContext(Context context) {
        return new WifiUtils(context);
    }

    @Override
    public void enableWifi(final WifiStateListener wifiStateListener) {
        wifiManager.setWifiEnabled(true);
        // Reports the state read right after the request, unlike the library, which waits for the
        // Wi-Fi state broadcast.
        handler.post(new Runnable() {
            @Override
            public void run() {
                wifiStateListener.isSuccess(wifiManager.isWifiEnabled());
            }
        });
    }

    @Override
    public void disableWifi() {
        wifiManager.setWifiEnabled(false);
    }

    @Override
    public WifiConnectorBuilder scanWifi(ScanResultsListener scanResultsListener) {
        this.scanResultsListener = scanResultsListener;
        return this;
    }

    @Override
    public WifiSuccessListener connectWith(String ssid, String password) {
        this.ssid = ssid;
        this.password = password;
        return this;
    }

    @Override
    public WifiConnectorBuilder onConnectionResult(ConnectionSuccessListener successListener) {
        connectionSuccessListener = successListener;
        return this;
    }

    // the pending connection is not reported any more
    @Override
    public void cancelAutoConnect() {
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void start() {
        if (scanResultsListener != null) {
            wifiManager.startScan();
            final ScanResultsListener listener = scanResultsListener;
            // Hands over the results already held, unlike the library, which waits for the
            // scan-results broadcast.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onScanResults(wifiManager.getScanResults());
                }
            });
        }
        if (ssid != null) {
            WifiConfiguration configuration = new WifiConfiguration();
            configuration.SSID = "\"" + ssid + "\"";
            // Always a WPA passphrase here; the library picks the security type from the scanned
            // network.
            configuration.preSharedKey = "\"" + password + "\"";
            int networkId = wifiManager.addNetwork(configuration);
            final boolean connected = networkId != -1 && wifiManager.enableNetwork(networkId, true);
            final ConnectionSuccessListener listener = connectionSuccessListener;
            if (listener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.isSuccessful(connected);
                    }
                });
            }
        }
    }
}
