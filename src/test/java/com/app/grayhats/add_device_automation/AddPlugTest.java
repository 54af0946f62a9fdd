/*
 * Robolectric tests that walk through adding a plug. The path runs from HomeActivity's add tile
 * through the GPS check and the Wi-Fi list into ProgressActivity, and then back to HomeActivity.
 * wifiScreenFromTheAddTile logs in, enables the GPS provider and offers one fake WPA2 network, so
 * each Wi-Fi test starts on WifiActivity with a single network row. The tests cover a successful
 * add with its hand-over extras and remembered password, a network that will not take the
 * password, and an unreachable setup page.
 */
package com.app.grayhats.add_device_automation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.grayhats.HomeActivity;
import com.app.grayhats.PlatformTest;
import com.app.grayhats.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AddPlugTest extends PlatformTest {
    /**
     * Robolectric's application for the current test. The Wi-Fi manager below is its shadowed
     * service, whose scan results and addNetwork failure the tests set.
     */
    final Context app = RuntimeEnvironment.getApplication();
    final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);

    // the app's own delays (the Wi-Fi hand-overs wait 5 s each) pass on the main looper's clock
    private static void passTimeUntil(Callable<Boolean> condition) throws Exception {
        // At most 40 rounds, each moving the main looper's clock on by one second, so the
        // condition gets up to 40 simulated seconds. The short real sleep gives work on other
        // threads time before the condition is checked again.
        for (int i = 0; i < 40 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(20);
        }
        // Fails the test if the condition still does not hold after the last round.
        assertTrue(condition.call());
    }

    private static Intent started(Activity a, Class<?> expected) {
        // Consumes the next activity this activity started, so a second call sees the one after
        // it.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * Waits until the device list shows 3 items before tapping the add control in its first row,
     * then follows each started activity in turn.
     */
    private WifiActivity wifiScreenFromTheAddTile() throws Exception {
        loggedInUser();
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) home.findViewById(R.id.rvDevices);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        row(list, 0).findViewById(R.id.ll_add).performClick();

        // The GPS provider must be enabled before TurnOnGpsActivity is built. The test expects
        // that activity to finish at once and pass on to WifiActivity.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Activity gps = Robolectric.buildActivity(TurnOnGpsActivity.class, started(home, TurnOnGpsActivity.class)).setup().get();
        assertTrue(gps.isFinishing());
        // The scan results must be set before WifiActivity is built, so that its list sees exactly
        // this one network: SSID HomeNet, WPA2-PSK, -40 dBm at 2412 MHz.
        shadowOf(wifi).setScanResults(Arrays.asList(ShadowScanResult.newInstance("HomeNet", "00:11:22:33:44:55", "[WPA2-PSK]", -40, 2412)));
        return Robolectric.buildActivity(WifiActivity.class, started(gps, WifiActivity.class)).setup().get();
    }

    private static View networkRow(WifiActivity w) throws Exception {
        final RecyclerView networks = (RecyclerView) w.findViewById(R.id.recyclerviewProducts);
        // Waits until the network list has an adapter that holds exactly the one scan result, then
        // returns its row.
        waitFor(() -> networks.getAdapter() != null && networks.getAdapter().getItemCount() == 1);
        return row(networks, 0);
    }

    @Test
    public void aPlugAddedOverWifiJoinsTheDeviceList() throws Exception {
        final WifiActivity w = wifiScreenFromTheAddTile();
        View row = networkRow(w);
        assertEquals("HomeNet", text(row, R.id.tv_ssid));
        ((EditText) row.findViewById(R.id.et_pass)).setText("home-pass");
        // The Wi-Fi hand-over starts the next activity only after the app's delays, so looper time
        // is passed rather than just waited for.
        row.findViewById(R.id.tv_go).performClick();
        passTimeUntil(() -> shadowOf(w).peekNextStartedActivity() != null);

        // The intent to ProgressActivity carries the chosen SSID and the typed password as extras,
        // along with the mqttAuthKey that is later looked for among the devices.
        Intent handOver = started(w, ProgressActivity.class);
        assertEquals("HomeNet", handOver.getStringExtra("wifiSSID"));
        assertEquals("home-pass", handOver.getStringExtra("wifiPSW"));
        final ProgressActivity progress = Robolectric.buildActivity(ProgressActivity.class, handOver).setup().get();
        waitFor(() -> shadowOf(progress).peekNextStartedActivity() != null);
        assertEquals("Successfully Added", ((TextView) progress.findViewById(R.id.tv_status)).getText().toString());
        assertTrue(devices().contains(handOver.getStringExtra("mqttAuthKey")));

        // back to the HomeActivity beneath, with what stands above it closed
        Intent back = started(progress, HomeActivity.class);
        // Masking keeps only the CLEAR_TOP bit, so the check holds whatever other flags come with
        // it.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, back).setup().get();
        final RecyclerView list = (RecyclerView) home.findViewById(R.id.rvDevices);
        // One more device than the 3 that were listed before the add.
        waitFor(() -> list.getAdapter().getItemCount() == 4);

        // the home network's password is kept and filled in next time
        assertEquals("home-pass", ((EditText) networkRow(wifiScreenFromTheAddTile()).findViewById(R.id.et_pass)).getText().toString());
    }

    @Test
    public void aNetworkThatWillNotTakeThePasswordStopsTheSetup() throws Exception {
        final WifiActivity w = wifiScreenFromTheAddTile();
        View row = networkRow(w);
        // addNetwork on the shadowed WifiManager now fails. No password is typed here.
        shadowOf(wifi).setAddNetworkFailure();
        row.findViewById(R.id.tv_go).performClick();
        passTimeUntil(() -> "Wrong password".equals(ShadowToast.getTextOfLatestToast()));
        // A failed join starts no activity and stores no row in tblssid, so no password is kept.
        assertNull(shadowOf(w).getNextStartedActivity());
        assertEquals(0, rows("SELECT * FROM tblssid").size());
    }

    @Test
    public void thePlugsSetupPageOutOfReachAsksForAReset() throws Exception {
        loggedInUser();
        // The setup URL is a mutable static. It is pointed at port 1 on the local host, where the
        // connection is expected to fail, and restored in finally so that later tests see the real
        // value.
        String setup = com.app.grayhats.DomainUrl.strPlugSetup;
        com.app.grayhats.DomainUrl.strPlugSetup = "http://127.0.0.1:1";
        try {
            // ProgressActivity is started directly with the four extras that the Wi-Fi screen
            // would hand over.
            final ProgressActivity progress = Robolectric.buildActivity(ProgressActivity.class, new Intent(app, ProgressActivity.class)
                    .putExtra("mqttAuthKey", "k").putExtra("mqttAuthToken", "t").putExtra("wifiSSID", "HomeNet").putExtra("wifiPSW", "p")).setup().get();
            waitFor(() -> "Reset Plug".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("Reset Plug", ((TextView) progress.findViewById(R.id.tv_status)).getText().toString());
        } finally {
            com.app.grayhats.DomainUrl.strPlugSetup = setup;
        }
    }
}
