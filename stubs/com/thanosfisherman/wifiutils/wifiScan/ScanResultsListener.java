// Stand-in for WifiUtils (com.thanosfisherman.wifiutils, the old API the app calls; not served): the work goes through Android's WifiManager.
package com.thanosfisherman.wifiutils.wifiScan;

import android.net.wifi.ScanResult;

import java.util.List;

public interface ScanResultsListener {
    void onScanResults(List<ScanResult> scanResults);
}
