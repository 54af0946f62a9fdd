/*
 * Hosts the main screen, where a drawer and a bottom bar both send their items to openScreen,
 * which swaps the matching fragment into the container or, for switch schedules, starts the alarm
 * MainActivity. Before any screen opens, onCreate makes sure the local database "printu" has the
 * five tables the other screens read and write, creating each only if it is missing. The toolbar
 * title view sits in a public static field that other classes can reach. The static refreshval
 * picks the first bottom tab: 5 opens All Devices, and any other value opens Active Devices.
 */
package com.app.grayhats;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.app.grayhats.alarm.MainActivity;
import com.app.grayhats.bottomnavigation.ActiveDevicesFragment;
import com.app.grayhats.bottomnavigation.BothDevicesFragment;
import com.app.grayhats.bottomnavigation.GroupFragment;
import com.app.grayhats.bottomnavigation.ScheduleFragment;
import com.app.grayhats.navigation.AlexaFragment;
import com.app.grayhats.navigation.FaqFragment;

public class HomeActivity extends AppCompatActivity {
    /**
     * Set anew by each onCreate; because it is static, it refers to the view of the most recently
     * created HomeActivity.
     */
    public static TextView tv_toolbar;
    // the tab to open when the screen is restarted: 4 Active Devices, 5 All Devices
    public static int refreshval = 0;
    DrawerLayout drawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        tv_toolbar = (TextView) findViewById(R.id.tv_toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // Opened only to create any missing tables and closed right after, so each screen that
        // uses the database opens its own connection. These schemas must match the columns other
        // screens use, such as tblschedule's deviceID, command and alarmide in
        // AddEditAlarmActivity.
        SQLiteDatabase GrayHats = openOrCreateDatabase("printu", MODE_PRIVATE, null);
        GrayHats.execSQL("CREATE TABLE IF NOT EXISTS tblgroups (id INTEGER PRIMARY KEY AUTOINCREMENT, ide TEXT, groupcode TEXT, givenname TEXT);");
        GrayHats.execSQL("CREATE TABLE IF NOT EXISTS tblalarm (id INTEGER PRIMARY KEY AUTOINCREMENT, ide TEXT, topic TEXT, OnOff TEXT, day TEXT, hour TEXT, min TEXT, groupcode TEXT, givenname TEXT);");
        GrayHats.execSQL("CREATE TABLE IF NOT EXISTS tblssid (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, password TEXT);");
        GrayHats.execSQL("CREATE TABLE IF NOT EXISTS tblnotify (id INTEGER PRIMARY KEY AUTOINCREMENT, topic TEXT, OnOff TEXT, deviceID TEXT, timeoftrigger TEXT);");
        GrayHats.execSQL("CREATE TABLE IF NOT EXISTS tblschedule (id INTEGER PRIMARY KEY AUTOINCREMENT, topic TEXT, command TEXT, deviceID TEXT, alarmide TEXT);");
        GrayHats.close();

        findViewById(R.id.iv_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        });

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // The drawer closes for every item, even one that openScreen does not handle and
                // returns false for.
                drawerLayout.closeDrawers();
                return openScreen(item.getItemId());
            }
        });

        BottomNavigationView bottomNavigation = (BottomNavigationView) findViewById(R.id.bottom_navigation);
        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                return openScreen(item.getItemId());
            }
        });
        // Selecting an item runs the listener above, so this line also places the first fragment.
        // For example, refreshval 5 opens BothDevicesFragment, while 4 or 0 opens
        // ActiveDevicesFragment.
        bottomNavigation.setSelectedItemId(refreshval == 5 ? R.id.nav_all_devices : R.id.nav_active_devices);
    }

    /**
     * Returns true when itemId names a page it opened, which makes the navigation view mark that
     * item as selected; false leaves the selection as it was.
     */
    private boolean openScreen(int itemId) {
        Fragment fragment;
        switch (itemId) {
            case R.id.nav_active_devices:
                fragment = new ActiveDevicesFragment();
                break;
            case R.id.nav_all_devices:
                fragment = new BothDevicesFragment();
                break;
            case R.id.nav_group:
                fragment = new GroupFragment();
                break;
            case R.id.nav_schedule:
                fragment = new ScheduleFragment();
                break;
            // This item leaves the fragment container alone and starts a separate activity on top
            // of this one.
            case R.id.nav_switch_schedules:
                startActivity(new Intent(this, MainActivity.class));
                return true;
            case R.id.nav_alexa:
                fragment = new AlexaFragment();
                break;
            case R.id.nav_faq:
                fragment = new FaqFragment();
                break;
            default:
                return false;
        }
        // a new tab or page starts afresh: what AlexaFragment or ScheduleFragment put on the back stack goes
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // replace drops whatever fragment the container held, and this transaction is not added to
        // the back stack, so Back does not return to the previous tab. commit runs asynchronously.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        return true;
    }
}
