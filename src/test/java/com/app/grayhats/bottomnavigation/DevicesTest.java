/*
 * Robolectric tests that drive HomeActivity's two device tabs against the platform that
 * PlatformTest sets up, and check both what the list shows and what the platform then holds. Each
 * test starts from loggedInUser and opens a tab through open, which keeps the activity in the home
 * field. It then acts on rows of the rvDevices list and waits until the row text, or the device
 * JSON read through devices, shows the change. answersAfterLeavingAreDropped is also used by
 * GroupTest: it puts a held-back server in place, runs the caller's steps, moves to the Schedule
 * tab, and only then releases the answers.
 */
package com.app.grayhats.bottomnavigation;

import android.app.Dialog;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.app.grayhats.HomeActivity;
import com.app.grayhats.PlatformTest;
import com.app.grayhats.R;
import com.app.grayhats.UserSessionManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DevicesTest extends PlatformTest {
    /**
     * Set by open and by the steps in answersAfterTheDeviceTabsAreLeftAreDropped;
     * anExpiredTokenLogsInAgainAndReloads reuses it after open to switch to the second tab on the
     * same activity.
     */
    HomeActivity home;

    // HomeActivity on one of its device tabs, once the platform's list is in
    private RecyclerView open(int tab) throws Exception {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(tab);
        // Runs the work that the tab selection posted, so the selected fragment's view is in place
        // before rvDevices is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        final RecyclerView list = (RecyclerView) home.findViewById(R.id.rvDevices);
        // More than one item is needed because position 0 is the add tile, as the first test
        // asserts, so a count of 1 means the platform's devices have not arrived yet.
        waitFor(() -> list.getAdapter().getItemCount() > 1);
        return list;
    }

    @Test
    public void activeDevicesListsThePlatformsActiveDevicesAndATapSwitchesOne() throws Exception {
        loggedInUser();
        final RecyclerView list = open(R.id.nav_active_devices);
        assertEquals("Active Devices", HomeActivity.tv_toolbar.getText().toString());
        assertEquals("the add tile and the two active devices", 3, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.ll_add).getVisibility());
        assertEquals("Living Room Light", text(row(list, 1), R.id.tv_switch_name));
        assertEquals("OFF", text(row(list, 1), R.id.tv_function));

        // Each tap toggles the device: the tile goes OFF to ON and the platform's
        // last_received_message for sw-living becomes "1"; the second tap brings both back to "0".
        row(list, 1).performClick();
        waitFor(() -> text(row(list, 1), R.id.tv_function).equals("ON"));
        // The substring match depends on device_id, device_name and last_received_message sitting
        // next to each other, in this order, in the JSON that devices returns.
        assertTrue(devices().contains("\"device_id\":\"sw-living\",\"device_name\":\"Living Room Light\",\"last_received_message\":\"1\""));

        row(list, 1).performClick();
        waitFor(() -> text(row(list, 1), R.id.tv_function).equals("OFF"));
        assertTrue(devices().contains("\"device_id\":\"sw-living\",\"device_name\":\"Living Room Light\",\"last_received_message\":\"0\""));
    }

    /**
     * Returns whatever dialog is latest after the action tap: the rename dialog for tv_rename, a
     * progress dialog for tv_reset; the remove test ignores it.
     */
    private Dialog edit(RecyclerView list, int position, int action) {
        row(list, position).findViewById(R.id.iv_edit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(action).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void activeDevicesEditDialogRenamesResetsAndRemoves() throws Exception {
        loggedInUser();
        final RecyclerView list = open(R.id.nav_active_devices);

        // Position 2 is the second active device, because position 0 is the add tile.
        Dialog rename = edit(list, 2, R.id.tv_rename);
        ((EditText) rename.findViewById(R.id.et_change_name)).setText("Porch Fan");
        rename.findViewById(R.id.tv_change_name).performClick();
        waitFor(() -> text(row(list, 2), R.id.tv_switch_name).equals("Porch Fan"));
        assertTrue(devices().contains("\"device_name\":\"Porch Fan\""));

        final Dialog progress = edit(list, 1, R.id.tv_reset);
        // The reset is over once its progress dialog is gone and the list has been rebuilt with
        // its three items; only then is "5" checked as sw-living's last message.
        waitFor(() -> !progress.isShowing() && list.getAdapter().getItemCount() == 3);
        assertTrue(devices().contains("\"device_id\":\"sw-living\",\"device_name\":\"Living Room Light\",\"last_received_message\":\"5\""));

        edit(list, 1, R.id.tv_remove);
        // The toast comes first, then the list shrinks from 3 items to 2, so the test waits for
        // each in turn.
        waitFor(() -> "Device deleted".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertFalse(devices().contains("sw-living"));
        assertEquals("the tiles' spacing, once after three loads", 1, list.getItemDecorationCount());
    }

    @Test
    public void renameWithoutANameIsRefused() throws Exception {
        loggedInUser();
        RecyclerView list = open(R.id.nav_active_devices);
        Dialog rename = edit(list, 1, R.id.tv_rename);
        // The change button is tapped with the name field left empty; the toast appears and the
        // dialog stays open.
        rename.findViewById(R.id.tv_change_name).performClick();
        assertEquals("Give a name to change", ShadowToast.getTextOfLatestToast());
        assertTrue(rename.isShowing());
    }

    @Test
    public void allDevicesListsInactiveOnesTooButWillNotSwitchThem() throws Exception {
        loggedInUser();
        RecyclerView list = open(R.id.nav_all_devices);
        assertEquals("All Devices", HomeActivity.tv_toolbar.getText().toString());
        // The add tile plus three devices, one of them the inactive Heater Plug at position 3.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("Heater Plug", text(row(list, 3), R.id.tv_switch_name));
        row(list, 3).performClick();
        assertEquals("Device not active", ShadowToast.getTextOfLatestToast());
        // Heater Plug's last message on the platform is still "0" after the tap.
        assertTrue(devices().contains("\"device_id\":\"plug-heater\",\"device_name\":\"Heater Plug\",\"last_received_message\":\"0\""));
    }

    // the two screens that the steps open ask a platform that answers only once the user has gone on to the Schedule
    // tab: the answers find no screen and are dropped, with nothing shown
    static void answersAfterLeavingAreDropped(String answer, Callable<HomeActivity> steps) throws Exception {
        // letGo holds back the late server's answers until it is counted down, and calls counts
        // the requests the server receives.
        CountDownLatch letGo = new CountDownLatch(1);
        AtomicInteger calls = new AtomicInteger();
        HttpServer late = platformAnswering(answer, letGo, calls);
        try {
            HomeActivity home = steps.call();
            ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_schedule);
            home.getSupportFragmentManager().executePendingTransactions();
            // The answers are released only after both screens' requests have arrived and the
            // Schedule tab is shown, so every answer lands after its screen is gone.
            waitFor(() -> calls.get() == 2);
            letGo.countDown();
            settle();
            // No toast at all means neither dropped answer showed a message, either of success or
            // of failure.
            assertNull(ShadowToast.getLatestToast());
        } finally {
            // stop(0) closes the server without a delay; it runs in finally so a failed assertion
            // does not leave the late server running.
            late.stop(0);
        }
    }

    @Test
    public void answersAfterTheDeviceTabsAreLeftAreDropped() throws Exception {
        loggedInUser();
        answersAfterLeavingAreDropped("{\"bwapi-status\":\"success\",\"data\":[]}", () -> {
            // Building the activity opens its first tab, which asks for its list, and selecting
            // All Devices asks again: these are the two calls the helper waits for.
            home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_all_devices);
            home.getSupportFragmentManager().executePendingTransactions();
            return home;
        });
    }

    // each device tab logs in again on its own when the platform refuses the token, and then loads its list
    @Test
    public void anExpiredTokenLogsInAgainAndReloads() throws Exception {
        loggedInUser();
        UserSessionManager session = new UserSessionManager(org.robolectric.RuntimeEnvironment.getApplication());
        // A token that differs afterwards shows that the tab logged in again instead of failing.
        session.setAccessToken("expired");
        open(R.id.nav_active_devices);
        assertNotEquals("expired", session.getAccessToken());

        // The token is expired a second time, so the All Devices tab has to log in again on its
        // own.
        session.setAccessToken("expired");
        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_all_devices);
        shadowOf(Looper.getMainLooper()).idle();
        final RecyclerView all = (RecyclerView) home.findViewById(R.id.rvDevices);
        // The wait is for all 4 items rather than more than 1, so the reloaded list is complete
        // before the token is checked.
        waitFor(() -> all.getAdapter().getItemCount() == 4);
        assertNotEquals("expired", session.getAccessToken());
    }
}
