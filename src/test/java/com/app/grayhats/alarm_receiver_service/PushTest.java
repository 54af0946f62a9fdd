/*
 * Robolectric tests of push handling. A message delivered to MyFirebaseMessagingService while
 * HomeActivity shows a bottom tab makes HomeActivity finish and start itself again. The static
 * refreshval records which tab was showing: 4 for active devices and 5 for all devices. A token
 * refresh keeps the current Firebase token in the GrayHatsSession preferences. refreshval outlives
 * each activity, so it is set back to 0 after each test.
 */
package com.app.grayhats.alarm_receiver_service;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;

import com.app.grayhats.HomeActivity;
import com.app.grayhats.PlatformTest;
import com.app.grayhats.R;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends PlatformTest {
    final Context app = RuntimeEnvironment.getApplication();

    @After
    public void backToTheFirstTab() {
        HomeActivity.refreshval = 0;
    }

    private HomeActivity pushWhileShowing(int tab) throws Exception {
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(tab);
        final RecyclerView list = (RecyclerView) home.findViewById(R.id.rvDevices);
        // The tab's list must have loaded more than one row before the push arrives.
        waitFor(() -> list.getAdapter().getItemCount() > 1);
        // The message reaches the service as an intent extra, through create and a first start
        // command.
        Robolectric.buildService(MyFirebaseMessagingService.class,
                new Intent(app, MyFirebaseMessagingService.class).putExtra("message", "device changed")).create().startCommand(0, 1);
        return home;
    }

    @Test
    public void aPushMessageReloadsTheVisibleDeviceList() throws Exception {
        loggedInUser();
        HomeActivity home = pushWhileShowing(R.id.nav_active_devices);
        assertTrue(home.isFinishing());
        assertEquals(4, HomeActivity.refreshval);
        // The restart is HomeActivity itself.
        Intent again = shadowOf(home).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), again.getComponent().getClassName());
    }

    @Test
    public void aPushWhileAllDevicesShowsReopensThatTab() throws Exception {
        loggedInUser();
        HomeActivity home = pushWhileShowing(R.id.nav_all_devices);
        assertEquals(5, HomeActivity.refreshval);
        // The reopened HomeActivity reads refreshval 5 and shows the All Devices title and tab.
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("All Devices", HomeActivity.tv_toolbar.getText().toString());
        assertEquals(R.id.nav_all_devices, ((BottomNavigationView) again.findViewById(R.id.bottom_navigation)).getSelectedItemId());
    }

    @Test
    public void aNewPushTokenIsKeptInTheSession() {
        String before = FirebaseInstanceId.getInstance().getToken();
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().startCommand(0, 1);
        String kept = app.getSharedPreferences("GrayHatsSession", Context.MODE_PRIVATE).getString("fcmToken", "");
        // The kept token differs from the one read before the service ran and equals the one read
        // after, so the service stored the new token.
        assertNotEquals(before, kept);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), kept);
    }
}
