// Stand-in for WifiUtils (com.thanosfisherman.wifiutils, the old API the app calls; not served): the work goes through Android's WifiManager.
package com.thanosfisherman.wifiutils.wifiConnect;

public interface ConnectionSuccessListener {
    void isSuccessful(boolean isSuccess);
}
