/*
 * Robolectric tests of the group screens, along with static helpers that ScheduleTest imports.
 * home builds HomeActivity and switches tabs, newGroup opens the new-group screen from
 * GroupFragment, choose picks devices in its device dialog, and ok names the result and confirms
 * it. The tests check the tblgroups rows through rows and printu, and check each device's last
 * command on the platform through last and device, which read platformDevices afresh on every
 * call. Rows inserted straight into tblgroups stand in for groups made through the screens when a
 * test needs them ready before the Group tab opens.
 */
package com.app.grayhats.bottomnavigation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import com.app.grayhats.HomeActivity;
import com.app.grayhats.PlatformTest;
import com.app.grayhats.R;
import com.app.grayhats.UserSessionManager;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GroupTest extends PlatformTest {

    // a signed-up, logged-in user; the session
    public static UserSessionManager user() throws Exception {
        loggedInUser();
        return new UserSessionManager(RuntimeEnvironment.getApplication());
    }

    // HomeActivity once its first tab (Active Devices) has its list, then the given bottom tab
    public static HomeActivity home(int tab) throws Exception {
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The progress bar going to GONE is taken as the sign that the first tab's list has
        // loaded, before another tab is selected.
        waitFor(() -> home.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(tab);
        shadowOf(getMainLooper()).idle();
        return home;
    }

    public static Fragment shown(HomeActivity home) {
        // The fragment now in the container, which the tab switches and the add buttons replace,
        // so it is looked up again after each step.
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static RecyclerView groups(HomeActivity home) {
        // The group list uses the id rvDevices too; it is looked up inside the shown fragment's
        // view.
        return shown(home).getView().findViewById(R.id.rvDevices);
    }

    // the i-th device the platform lists as Active/Inactive, whose last command is one of lasts ("01": any)
    public static JSONObject device(String active, String lasts, int i) throws Exception {
        // Matches count down through i only when both conditions hold, since && skips i--
        // otherwise. Example: device("Active", "01", 1) skips the first active device whose last
        // command is "0" or "1" and returns the second such device. "0" alone matches only devices
        // whose last command is off. If the platform has fewer matches, an AssertionError is
        // thrown.
        JSONArray all = platformDevices();
        for (int k = 0; k < all.length(); k++) {
            JSONObject d = all.getJSONObject(k);
            if (d.getString("last_active").equals(active) && lasts.contains(d.getString("last_received_message")) && i-- == 0) {
                return d;
            }
        }
        throw new AssertionError("the seed has no such device");
    }

    // the last command the platform holds for a device
    public static String last(JSONObject device) throws Exception {
        // The platform's list is read again on each call, so waitFor conditions built on it see
        // new commands; the result is null when the id is no longer listed.
        JSONArray all = platformDevices();
        for (int k = 0; k < all.length(); k++) {
            JSONObject d = all.getJSONObject(k);
            if (d.getString("device_id").equals(device.getString("device_id"))) {
                return d.getString("last_received_message");
            }
        }
        return null;
    }

    // GroupActionFragment, opened from GroupFragment's add button, once the platform's devices are in
    static GroupActionFragment newGroup(HomeActivity home) throws Exception {
        // iv_user is the add button of GroupFragment.
        shown(home).getView().findViewById(R.id.iv_user).performClick();
        shadowOf(getMainLooper()).idle();
        final GroupActionFragment action = (GroupActionFragment) shown(home);
        // alDevices fills once the platform's device list has arrived, so choose has rows to tap.
        waitFor(() -> action.alDevices.size() > 0);
        return action;
    }

    // taps the named devices in the device dialog (of GroupActionFragment or ScheduleActionFragment), then its Done
    public static void choose(Fragment action, String... names) {
        // Each name taps every row with that name, once per time the name is given, so a repeated
        // name taps the device back out again.
        action.getView().findViewById(R.id.iv_add_device).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.recyclerviewProducts);
        for (String name : names) {
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                View r = row(list, i);
                if (text(r, R.id.tv_device_name).equals(name)) {
                    r.performClick();
                }
            }
        }
        dialog.findViewById(R.id.btn_go).performClick();
    }

    public static void ok(Fragment action, String name) {
        ((EditText) action.getView().findViewById(R.id.edt_schedule)).setText(name);
        action.getView().findViewById(R.id.tv_Ok).performClick();
        // Running the main looper lets the screen change after OK happen before the caller looks
        // at shown.
        shadowOf(getMainLooper()).idle();
    }

    static Dialog longPress(HomeActivity home) {
        // A long click on the first group row opens the dialog holding the edit and delete
        // entries.
        row(groups(home), 0).performLongClick();
        return ShadowDialog.getLatestDialog();
    }

    // a named group of two switches is stored, listed, switched on and off as one, renamed and deleted
    @Test
    public void makeSwitchRenameAndDeleteAGroup() throws Exception {
        user();
        HomeActivity home = home(R.id.nav_group);
        assertEquals(View.GONE, shown(home).getView().findViewById(R.id.tv_deletegroup).getVisibility());

        // Two different active devices, whatever their last command.
        final JSONObject a = device("Active", "01", 0), b = device("Active", "01", 1);
        GroupActionFragment action = newGroup(home);
        choose(action, a.getString("device_name"), b.getString("device_name"));
        assertEquals(2, ((RecyclerView) action.getView().findViewById(R.id.gvDevices)).getAdapter().getItemCount());
        ok(action, "Downstairs");
        // One row per chosen device, ordered by id, each with the device id and the group name.
        assertEquals("[" + a.getString("device_id") + "|Downstairs, " + b.getString("device_id") + "|Downstairs]", rows("SELECT ide, givenname FROM tblgroups ORDER BY id").toString());
        // Both rows share one groupcode, which is what ties them into one group.
        assertEquals(1, rows("SELECT DISTINCT groupcode FROM tblgroups").size());

        assertTrue(shown(home) instanceof GroupFragment);
        assertEquals(View.VISIBLE, shown(home).getView().findViewById(R.id.tv_deletegroup).getVisibility());
        View group = row(groups(home), 0);
        assertEquals("Downstairs", text(group, R.id.tv_name));

        Switch onOff = group.findViewById(R.id.myswitch);
        // setChecked calls the switch's listener as a user toggle would; the waits confirm the
        // command reached both devices.
        onOff.setChecked(true);
        waitFor(() -> "1".equals(last(a)) && "1".equals(last(b)));
        onOff.setChecked(false);
        waitFor(() -> "0".equals(last(a)) && "0".equals(last(b)));

        longPress(home).findViewById(R.id.lay_edit).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        EditText name = rename.findViewById(R.id.edt_name);
        assertEquals("Downstairs", name.getText().toString());
        name.setText("Ground floor");
        rename.findViewById(R.id.iv_rename).performClick();
        // Renaming updates every row of the group, two here.
        assertEquals("[Ground floor, Ground floor]", rows("SELECT givenname FROM tblgroups").toString());
        assertEquals("Ground floor", text(row(groups(home), 0), R.id.tv_name));

        longPress(home).findViewById(R.id.lay_del).performClick();
        AlertDialog sure = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button of the confirmation dialog deletes the group.
        sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(rows("SELECT * FROM tblgroups").isEmpty());
        assertEquals(0, groups(home).getAdapter().getItemCount());
        assertEquals(View.GONE, shown(home).getView().findViewById(R.id.tv_deletegroup).getVisibility());
    }

    // the group's switch sends its command only to the group's devices the platform lists as active
    @Test
    public void theSwitchSkipsInactiveDevices() throws Exception {
        user();
        final JSONObject off = device("Active", "0", 0), inactive = device("Inactive", "0", 0);
        HomeActivity home = home(R.id.nav_active_devices);
        for (JSONObject d : new JSONObject[]{inactive, off}) {
            // Rows are inserted straight into tblgroups under groupcode '7', before the Group tab
            // opens, so GroupFragment lists them as one group named Warm.
            printu().execSQL("INSERT INTO tblgroups (ide,groupcode,givenname) VALUES(?,'7','Warm')", new Object[]{d.getString("device_id")});
        }
        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_group);
        shadowOf(getMainLooper()).idle();

        ((Switch) row(groups(home), 0).findViewById(R.id.myswitch)).setChecked(true);
        waitFor(() -> "1".equals(last(off)));
        // The pause gives any command to the inactive device time to reach the platform before its
        // last message is checked to be still "0".
        Thread.sleep(200);
        assertEquals("0", last(inactive));
    }

    // OK asks for a name, then for at least one device (a second tap in the dialog takes a device back out)
    @Test
    public void aGroupNeedsANameAndADevice() throws Exception {
        user();
        String name = device("Active", "01", 0).getString("device_name");
        GroupActionFragment action = newGroup(home(R.id.nav_group));
        // A name of only spaces is refused like an empty one.
        ok(action, "  ");
        assertEquals("Give a name for this schedule", ShadowToast.getTextOfLatestToast());

        // The same name twice: the first tap adds the device and the second removes it, leaving
        // the chosen list empty.
        choose(action, name, name);
        assertEquals(0, ((RecyclerView) action.getView().findViewById(R.id.gvDevices)).getAdapter().getItemCount());
        ok(action, "Fan");
        assertEquals("Please select device", ShadowToast.getTextOfLatestToast());
        assertTrue(rows("SELECT * FROM tblgroups").isEmpty());
        // Both refusals leave the user on the new-group screen.
        assertTrue(shown((HomeActivity) action.getActivity()) instanceof GroupActionFragment);
    }

    // a token the platform no longer takes: both screens log in again with the kept email and password, and the
    // group switch then sends its command
    @Test
    public void anExpiredTokenLogsInAgain() throws Exception {
        UserSessionManager session = user();
        final JSONObject off = device("Active", "0", 0);
        HomeActivity home = home(R.id.nav_active_devices);
        // The token expires before the Group tab opens, so the next platform request meets it.
        session.setAccessToken("expired");
        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_group);
        shadowOf(getMainLooper()).idle();

        // the device list of GroupActionFragment is fetched again with the new token
        GroupActionFragment action = newGroup(home);
        assertNotEquals("expired", session.getAccessToken());
        assertNotNull(devices());

        choose(action, off.getString("device_name"));
        ok(action, "Lamp");
        // The token is expired again after the group is saved, so the switch's own request has to
        // log in once more before the command is sent.
        session.setAccessToken("expired");
        ((Switch) row(groups(home), 0).findViewById(R.id.myswitch)).setChecked(true);
        waitFor(() -> !"expired".equals(session.getAccessToken()) && "1".equals(last(off)));
        // The activity is still running after the second login.
        assertFalse(home.isFinishing());
    }

    // against a platform that answers each call with a status other than success, the screen the button opens asks
    // for the device list six times (once, then five times again) and then stops
    static void deviceListAskedSixTimes(HomeActivity home, int button) throws Exception {
        AtomicInteger calls = new AtomicInteger();
        // A latch already at zero means the failing server answers at once.
        HttpServer failing = platformAnswering("{\"bwapi-status\":\"failed\"}", new CountDownLatch(0), calls);
        try {
            shown(home).getView().findViewById(button).performClick();
            waitFor(() -> calls.get() >= 6);
            settle();
            // Waiting for at least 6 and then settling before asserting exactly 6 makes a seventh
            // request, even a late one, fail the test.
            assertEquals(6, calls.get());
        } finally {
            failing.stop(0);
        }
    }

    @Test
    public void aDeviceListOtherThanSuccessIsAskedForAgainFiveTimesAtMost() throws Exception {
        user();
        deviceListAskedSixTimes(home(R.id.nav_group), R.id.iv_user);
    }

    // the group switch and the new group's device list, both asked for just before the user leaves
    @Test
    public void answersAfterTheGroupScreensAreLeftAreDropped() throws Exception {
        user();
        HomeActivity home = home(R.id.nav_active_devices);
        // A group row is inserted directly so GroupFragment has a switch to toggle as soon as the
        // tab opens.
        printu().execSQL("INSERT INTO tblgroups (ide,groupcode,givenname) VALUES(?,'7','Lamp')", new Object[]{device("Active", "01", 0).getString("device_id")});
        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_group);
        shadowOf(getMainLooper()).idle();
        // The answer body is empty; the switch command and the new group's device list are the two
        // requests the helper waits for.
        DevicesTest.answersAfterLeavingAreDropped("", () -> {
            ((Switch) row(groups(home), 0).findViewById(R.id.myswitch)).setChecked(true);
            shown(home).getView().findViewById(R.id.iv_user).performClick();
            home.getSupportFragmentManager().executePendingTransactions();
            return home;
        });
    }
}
