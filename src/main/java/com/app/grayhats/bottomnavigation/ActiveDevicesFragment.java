/*
 * Shows the signed-in user's devices that the server reports as active in a three-column grid, led
 * by a tile that opens the add-device flow, and lets the user switch, reset, remove or rename each
 * device through REST calls. getDevices fetches the list, filters it into alDevicesActive and
 * rebinds the adapter. remove and resetDevice call getDevices again on success, while renames and
 * switch toggles update the tapped card's holder in place. When the device fetch is refused as
 * unauthorized, getLogin signs in again with the stored credentials, saves the new token and
 * repeats the fetch. Every Retrofit callback returns early once the fragment is detached, and the
 * static activity and isVisible fields let the static Refresh restart the home screen only while
 * this screen is resumed.
 */
package com.app.grayhats.bottomnavigation;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.grayhats.CustomDialog;
import com.app.grayhats.DomainUrl;
import com.app.grayhats.HomeActivity;
import com.app.grayhats.R;
import com.app.grayhats.RegisterAPI;
import com.app.grayhats.UserSessionManager;
import com.app.grayhats.add_device_automation.TurnOnGpsActivity;
import com.app.grayhats.add_device_automation.WifiActivity;
import com.app.grayhats.beanlist.BeanSwitches;
import com.github.ybq.android.spinkit.style.Circle;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Owns the device lists, the grid adapter and the session for this screen. The inner adapter and
 * item decoration are non-static inner classes, so they can call this fragment's dialog and
 * network methods directly.
 */
public class ActiveDevicesFragment extends Fragment {

    UserSessionManager session;
    /**
     * Set in each onCreateView and kept static so that Refresh, which has no instance, can start a
     * new HomeActivity and finish the current one; it holds the activity of the most recently
     * created view.
     */
    static Activity activity;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Replaced by a new adapter on every load and again once the response arrives; the adapter
     * keeps a reference to alDevicesActive itself.
     */
    static RecyclerView.Adapter mAdapter;
    RecyclerView rvDevices;
    ProgressBar progressBar;
    ProgressDialog progressdialog;
    CustomDialog mCustomDialog;
    ProgressBar ProgressBar;
    /**
     * Every parsed device whose last_active is "active" and which has at least one topic, after a
     * null placeholder at index 0; rebuilt from scratch on each getDevices.
     */
    ArrayList<BeanSwitches> alDevices = new ArrayList<BeanSwitches>();
    /**
     * The adapter's data set: index 0 is a null placeholder drawn as the add tile, and each later
     * index holds a device whose active status is true.
     */
    ArrayList<BeanSwitches> alDevicesActive = new ArrayList<BeanSwitches>();
    /**
     * True only between onResume and onPause; Refresh does nothing while it is false.
     */
    static Boolean isVisible = false;
    String sMqttAuthToken = "";
    String sMqttAuthKey = "";
    Dialog  dialogSSID;
    List<ScanResult> list_ssids = new ArrayList<ScanResult>();
    String sSelectSSID = "";
    String sSelectPass = "";
    /**
     * Request code 2, handed to startResolutionForResult so the location-settings answer can be
     * told apart from other activity results.
     */
    public static final int REQUEST_CHECK_SETTINGS = 0x2;
    /**
     * Opened in onCreateView and closed in onDestroyView, so each view lifetime opens and closes
     * it exactly once.
     */
    SQLiteDatabase GrayHats;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_active_devices, container, false);
        activity = getActivity();
        rvDevices = (RecyclerView) view.findViewById(R.id.rvDevices);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        // A SpinKit Circle replaces the default indeterminate drawable so the loading spinner uses
        // that animation.
        Circle circle=new Circle();
        progressBar.setIndeterminateDrawable(circle);
        session = new UserSessionManager(getActivity());
        // The toolbar belongs to HomeActivity and is reached through its static field, so this
        // assumes the fragment is hosted there.
        HomeActivity.tv_toolbar.setText("Active Devices");
        // Paired with the close in onDestroyView; opening here rather than in onCreate keeps the
        // handle tied to the view's lifetime.
        GrayHats = getActivity().openOrCreateDatabase("printu", Context.MODE_PRIVATE, null);

        // The load starts as soon as the view exists, so the spinner and the add tile show while
        // the request is in flight.
        getDevices();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks the screen as in front so Refresh may restart the home screen.
        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared as soon as the screen leaves the foreground, so a Refresh arriving later is
        // ignored.
        isVisible = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The database was opened in onCreateView; closing it here keeps open and close in step
        // across repeated view creations.
        GrayHats.close();
    }


    /**
     * Loads the device list and rebuilds the grid. It resets both lists to the placeholder alone,
     * shows the add tile at once, then asks the server for all devices. The answer is parsed into
     * alDevices and filtered into alDevicesActive, and the adapter is replaced again. An
     * unauthorized failure hands over to getLogin, which calls back here after a fresh token.
     */
    private void getDevices() {
        // A new RestAdapter is built on every call against DomainUrl.strDomain. Retrofit 1 runs
        // the request off the main thread and delivers the callback on the main thread, so the
        // views can be touched directly in it.
        RestAdapter adapter = new RestAdapter.Builder().setEndpoint(DomainUrl.strDomain).build();
        final RegisterAPI apiRegisterAPI = adapter.create(RegisterAPI.class);
        progressBar.setVisibility(View.VISIBLE);
        // The same ArrayList objects are reused across loads, so clearing them and re-adding the
        // null placeholder is what keeps index 0 as the add tile.
        alDevices.clear();
        // the first entry is the "add device" tile
        alDevices.add(null);
        alDevicesActive.clear();
        alDevicesActive.add(null);
        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        rvDevices.setHasFixedSize(true);
        // use a grid layout manager
        mLayoutManager = new GridLayoutManager(getActivity(), 3);
        // The grid has three columns; with the placeholder first, the add tile always sits in the
        // top-left cell.
        rvDevices.setLayoutManager(mLayoutManager);
        // create adapter
        mAdapter = new RecyclerViewAdapterInventory(alDevicesActive);
        // attaching adapter to recycler view
        rvDevices.setAdapter(mAdapter);
        // the spacing of the last load goes: each load adds its own
        while (rvDevices.getItemDecorationCount() > 0) {
            // Removing every decoration before the new one is added keeps the spacing from
            // stacking, for example 30 px becoming 60 px after a second load.
            rvDevices.removeItemDecorationAt(0);
        }
        // The saved access token is sent with a "Bearer " prefix, and the second argument is
        // passed as "-1" as it stands.
        apiRegisterAPI.getDivices("Bearer " + session.getAccessToken(), "-1", new Callback<Response>() {
            @Override
            public void success(Response result, Response response) {
                // the screen was left before the answer came: nothing to show it on
                if (!isAdded()) {
                    return;
                }
                // Only the first line of the body is read, so the server's JSON answer has to
                // arrive on a single line for the parse below to see all of it.
                BufferedReader reader = null;
                String responseResult = "";
                try {
                    reader = new BufferedReader(new InputStreamReader(result.getBody().in()));
                    // readLine returns null for an empty body, and an IOException leaves the
                    // string empty; the check below treats both as a server error.
                    responseResult = reader.readLine();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // An empty body, a null read or the literal text "null" all end in the same
                // "Server Error!!" toast, and the list keeps only the placeholder.
                if (responseResult != null && !responseResult.equals("") && !responseResult.equals("null")) {
                    try {
                        JSONObject jsonObj = new JSONObject(responseResult);
                        // Any status other than exactly "success" skips parsing with no message,
                        // so the user then sees the "no active devices" toast.
                        if (jsonObj.getString("bwapi-status").equals("success")) {
                            JSONArray jsonArray = jsonObj.getJSONArray("data");
                            // getString and getJSONArray throw when a key is missing; that aborts
                            // the loop with a toast, but devices already added stay in alDevices
                            // and are still shown below.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                BeanSwitches mBeanSwitches = new BeanSwitches();
                                JSONObject mjsonObject = jsonArray.getJSONObject(i);
                                mBeanSwitches.setDeviceId(mjsonObject.getString("device_id"));
                                mBeanSwitches.setDeviceName(mjsonObject.getString("device_name"));
                                mBeanSwitches.setLastMessegeRecieved(mjsonObject.getString("last_received_message"));
                                mBeanSwitches.setLastActive(mjsonObject.getString("last_active"));
                                // Active status is true for any last_active value except
                                // "Inactive" in any letter case.
                                mBeanSwitches.setActiveStatus(mjsonObject.getString("last_active").equalsIgnoreCase("Inactive") ? false : true);
                                // Only devices whose last_active is "active", in any case, are
                                // kept, and only when active_topics is non-empty. active_topics is
                                // read as an array of arrays, and the topic is the first string of
                                // the first inner array, so [[t0, t1], [u0]] yields t0.
                                if (mBeanSwitches.getLastActive().equalsIgnoreCase("active") ){
                                    JSONArray jsonArray1 = mjsonObject.getJSONArray("active_topics");
                                    if (jsonArray1.length()!=0){
                                        JSONArray jsonArray2 = jsonArray1.getJSONArray(0);
                                        mBeanSwitches.setTopicName(jsonArray2.getString(0));
                                        alDevices.add(mBeanSwitches);
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        Toast.makeText(getActivity(), "Server Error!!", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getActivity(), "Server Error!!", Toast.LENGTH_LONG).show();
                }
                // The spinner is hidden on every path through this callback, whether parsing
                // succeeded or not.
                progressBar.setVisibility(View.GONE);

                // Starts at 1 to skip the null placeholder. Every entry added above has
                // last_active equal to "active", so its status is true and this pass copies all of
                // them into the adapter's list.
                for(int i = 1; i <alDevices.size(); i++){
                    if (alDevices.get(i).getActiveStatus()){
                        alDevicesActive.add(alDevices.get(i));
                    }
                }

                // A size of 1 or less means only the placeholder is left. Both branches set a
                // fresh layout manager and a new adapter on the same list and add exactly one
                // spacing decoration; only this branch also shows the toast.
                if (alDevicesActive.size()<=1){
                    Toast.makeText(getActivity(),"There are no active devices",Toast.LENGTH_SHORT).show();
                    // use this setting to improve performance if you know that changes
                    // in content do not change the layout size of the RecyclerView
                    rvDevices.setHasFixedSize(true);
                    // use a grid layout manager
                    mLayoutManager = new GridLayoutManager(getActivity(), 3);
                    rvDevices.setLayoutManager(mLayoutManager);
                    // create adapter
                    mAdapter = new RecyclerViewAdapterInventory(alDevicesActive);
                    // attaching adapter to recycler view
                    rvDevices.setAdapter(mAdapter);
                    // Three columns with 30 px gaps including the outer edges; see the worked
                    // numbers in GridSpacingItemDecoration.
                    rvDevices.addItemDecoration(new GridSpacingItemDecoration(3, 30, true));

                }else {
                    // use this setting to improve performance if you know that changes
                    // in content do not change the layout size of the RecyclerView
                    rvDevices.setHasFixedSize(true);
                    // use a grid layout manager
                    mLayoutManager = new GridLayoutManager(getActivity(), 3);
                    rvDevices.setLayoutManager(mLayoutManager);
                    // create adapter
                    mAdapter = new RecyclerViewAdapterInventory(alDevicesActive);
                    // attaching adapter to recycler view

                    rvDevices.setAdapter(mAdapter);
                    rvDevices.addItemDecoration(new GridSpacingItemDecoration(3, 30, true));


                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (!isAdded()) {
                    return;
                }
                // Unauthorized access is recognised only by searching the error's text for
                // "Unauthorized" or "401".
                String s = error.toString();
                if (progressdialog == null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                // Whatever the branch above did, the spinner ends hidden on every failure.
                progressBar.setVisibility(View.GONE);
                if (s.contains("Unauthorized") || s.contains("401")) {

                    // getLogin stores a new token and, on success, calls getDevices again, so the
                    // list reloads without any action from the user.
                    getLogin();

                } else {

                    Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_LONG).show();

                }
            }
        });

    }

    /**
     * Signs in again with the email and password kept in the session and the client id and secret
     * from DomainUrl, passing "password" as the grant argument. On a "success" status it saves the
     * returned token, marks the session as signed in and reloads the devices; every other outcome
     * hides the spinner and stops.
     */
    private void getLogin() {

        RestAdapter adapter = new RestAdapter.Builder().setEndpoint(DomainUrl.strDomain).build();
        final RegisterAPI apiRegisterAPI = adapter.create(RegisterAPI.class);
        progressBar.setVisibility(View.VISIBLE);
        apiRegisterAPI.login(session.getEmail(), session.getPassword(), DomainUrl.clientIDForCustomer, DomainUrl.clientSecretForCustomer, "password", new Callback<Response>() {
            @Override
            public void success(Response result, Response response) {
                if (!isAdded()) {
                    return;
                }
                BufferedReader reader = null;
                String responseResult = "";
                try {
                    reader = new BufferedReader(new InputStreamReader(result.getBody().in()));
                    responseResult = reader.readLine();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Stricter than the other callbacks: any body containing "error", "exception" or
                // "Exception" counts as a server error before JSON parsing is tried.
                if (responseResult != null && !responseResult.equals("") && !responseResult.equals("null") && !responseResult.contains("error") && !responseResult.contains("exception") && !responseResult.contains("Exception")) {
                    try {
                        JSONObject jsonObj = new JSONObject(responseResult);
                        String statusResponse = jsonObj.getString("bwapi-status");
                        if (statusResponse.equals("success")) {
                            // The token is saved before getDevices runs, because getDevices reads
                            // it from the session when it builds the request header.
                            session.setAccessToken(jsonObj.getString("token"));
                            session.setLoggedinOrLoggedout("1");
                            session.setSignedIn("1");
                            progressBar.setVisibility(View.GONE);
                            getDevices();

                        } else {
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(getActivity(), "Try Again", Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        // A malformed login answer hides the spinner with no message to the user.
                        progressBar.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                } else {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(getActivity(), "Server Error!!", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (!isAdded()) {
                    return;
                }

                progressBar.setVisibility(View.GONE);
                Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Opens the per-device menu with reset, remove and rename actions. Each action closes the menu
     * first and then starts its own flow with the same device id; rename also passes the card's
     * holder so the new name can be shown in place.
     */
    private void showEditDialog(final String sDeviceID, final RecyclerViewAdapterInventory.DataObjectHolder holder) {
        // A throwaway LinearLayout is given as the parent only so the layout's root parameters are
        // resolved; the view is not attached to it.
        final View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_for_edit, new LinearLayout(getActivity()), false);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setView(dialogView);
        final AlertDialog dialog = builder.create();
        final DisplayMetrics metrics = new DisplayMetrics();
        final int dialogWidth = metrics.widthPixels;
        final int dialogHeight = metrics.heightPixels;
        dialog.getWindow().setLayout(dialogWidth, dialogHeight);
        // A transparent window background lets only the layout's own drawn shape show, without the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The dialog must be shown before the lookups below, because an AlertDialog installs its
        // content view on first show and findViewById returns null before that.
        dialog.show();
        TextView tv_reset = dialog.findViewById(R.id.tv_reset);
        TextView tv_remove = dialog.findViewById(R.id.tv_remove);
        TextView tv_rename = dialog.findViewById(R.id.tv_rename);

        tv_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means the reset's progress dialog is not drawn over this menu.
                dialog.dismiss();
                resetDevice(sDeviceID);
            }
        });
        tv_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                remove(sDeviceID);
            }
        });

        tv_rename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                dialogRename(sDeviceID, holder);
            }
        });


    }

    /**
     * Deletes the device on the server behind a progress dialog that cannot be cancelled, so the
     * user cannot start another action meanwhile. On a "success" status, in any case, it reloads
     * the whole list through getDevices, which is how the card disappears.
     */
    private void remove(String sDeviceID) {
        RestAdapter adapter = new RestAdapter.Builder().setEndpoint(DomainUrl.strDomain).build();
        final RegisterAPI apiRegisterAPI = adapter.create(RegisterAPI.class);
        final ProgressDialog progressDialog;
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading....");
        progressDialog.show();
        apiRegisterAPI.deleteDevice("Bearer " + session.getAccessToken(), sDeviceID,
                new Callback<Response>() {
                    @Override
                    public void success(Response result, Response response) {
                        if (!isAdded()) {
                            return;
                        }
                        BufferedReader reader = null;
                        String sResponse = "";
                        try {
                            reader = new BufferedReader(new InputStreamReader(result.getBody().in()));
                            sResponse = reader.readLine();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Same body check as the other calls: empty, null or "null" shows "Server
                        // Error!!".
                        if (sResponse != null && !sResponse.equals("") && !sResponse.equals("null")) {
                            try {
                                JSONObject jsonObject = new JSONObject(sResponse);
                                String sResponseStatus = jsonObject.getString("bwapi-status");
                                if (sResponseStatus.equalsIgnoreCase("success")) {
                                    Toast.makeText(getActivity(), "Device deleted", Toast.LENGTH_SHORT).show();
                                    getDevices();

                                } else {
                                    Toast.makeText(getActivity(), "Try Again", Toast.LENGTH_LONG).show();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Dismissed after parsing whether the status was success, another
                            // value or malformed JSON; malformed JSON shows no message.
                            progressDialog.dismiss();
                        } else {
                            progressDialog.dismiss();
                            Toast.makeText(getActivity(), "Server Error!!", Toast.LENGTH_LONG).show();
                        }

                    }

                    @Override
                    public void failure(RetrofitError error) {
                        if (!isAdded()) {
                            return;
                        }
                        progressDialog.dismiss();
                        Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Sends a reset request for the device with the fixed strings "Hello/Sw1" and "5" as they
     * stand, behind a non-cancellable progress dialog. A "success" status, in any case, reloads
     * the list; any other status shows "Try Again".
     */
    void resetDevice(String sDeviceID) {
        RestAdapter adapter = new RestAdapter.Builder().setEndpoint(DomainUrl.strDomain).build();
        final RegisterAPI apiRegisterAPI = adapter.create(RegisterAPI.class);
        final ProgressDialog progressDialog;
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading....");
        progressDialog.show();

        apiRegisterAPI.resetDevice("Bearer " + session.getAccessToken(), sDeviceID, "Hello/Sw1", "5",
                new Callback<Response>() {
                    @Override
                    public void success(Response result, Response response) {
                        if (!isAdded()) {
                            return;
                        }
                        BufferedReader reader = null;
                        String sResponse = "";
                        try {
                            reader = new BufferedReader(new InputStreamReader(result.getBody().in()));
                            sResponse = reader.readLine();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (sResponse != null && !sResponse.equals("") && !sResponse.equals("null")) {
                            try {
                                JSONObject mJsonObject = new JSONObject(sResponse);
                                if (mJsonObject.getString("bwapi-status").equalsIgnoreCase("success")) {
                                    getDevices();
                                } else {
                                    Toast.makeText(getActivity(), "Try Again", Toast.LENGTH_LONG).show();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                        } else {
                            Toast.makeText(getActivity(), "Server Error!!", Toast.LENGTH_LONG).show();
                        }
                        // Dismissed on every path once the fragment is still attached, including
                        // malformed JSON, which shows no toast.
                        progressDialog.dismiss();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        if (!isAdded()) {
                            return;
                        }
                        progressDialog.dismiss();
                        Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Asks for a new device name. Input that is empty or only spaces keeps the dialog open with a
     * hint; otherwise the trimmed name is sent and the dialog closes at once, before the server
     * has answered.
     */
    private void dialogRename(final String sDeviceID, final RecyclerViewAdapterInventory.DataObjectHolder holder) {
        final View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_rename, new LinearLayout(getActivity()), false);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setView(dialogView);
        final AlertDialog dialog = builder.create();
        final DisplayMetrics metrics = new DisplayMetrics();
        final int dialogWidth = metrics.widthPixels;
        final int dialogHeight = metrics.heightPixels;
        dialog.getWindow().setLayout(dialogWidth, dialogHeight);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Shown before the lookups below, since AlertDialog views only exist after the first show.
        dialog.show();

        final TextView view = dialog.findViewById(R.id.tv_change_name);
        final EditText et_change_name = dialog.findViewById(R.id.et_change_name);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (et_change_name.getText().toString().trim().equalsIgnoreCase("")) {
                    Toast.makeText(getActivity(), "Give a name to change", Toast.LENGTH_SHORT).show();
                } else {
                    changeDeviceName(sDeviceID, et_change_name.getText().toString().trim(), holder);
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Sends the new name for the device and, on an exact "success" status, writes the device_name
     * returned by the server, not the typed text, into the card's name view. Any other status only
     * closes the progress dialog.
     */
    private void changeDeviceName(String deviceId, String newName, final RecyclerViewAdapterInventory.DataObjectHolder holder) {
        RestAdapter adapter = new RestAdapter.Builder().setEndpoint(DomainUrl.strDomain).build();
        final RegisterAPI apiRegisterAPI = adapter.create(RegisterAPI.class);
        final ProgressDialog progressDialog;
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading....");
        progressDialog.show();
        apiRegisterAPI.renameDevice("Bearer " + session.getAccessToken(), deviceId, newName,
                new Callback<Response>() {
                    @Override
                    public void success(Response result, Response response) {
                        if (!isAdded()) {
                            return;
                        }
                        BufferedReader reader = null;
                        String sResponse = "";
                        try {
                            reader = new BufferedReader(new InputStreamReader(result.getBody().in()));
                            sResponse = reader.readLine();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (sResponse != null && !sResponse.equals("") && !sResponse.equals("null")) {
                            try {
                                JSONObject jsonObject = new JSONObject(sResponse);
                                String sResponseStatus = jsonObject.getString("bwapi-status");
                                if (sResponseStatus.equals("success")) {
                                    // Reads the device_name key; if the answer lacks it, the
                                    // JSONException is caught and the card keeps its old name.
                                    holder.tv_switch_name.setText(jsonObject.getString("device_name"));
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(getActivity(), "Server Error!!", Toast.LENGTH_LONG).show();
                        }
                        progressDialog.dismiss();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        if (!isAdded()) {
                            return;
                        }
                        progressDialog.dismiss();
                        Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Starts the Wi-Fi step of device setup only once GPS is on; when it is off, it asks Google
     * Play services to offer the location settings dialog instead.
     */
    private void turnGPSOn() {
        {
            LocationManager service = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            boolean enabled = false;
            // If isProviderEnabled throws, enabled stays false and the settings request path is
            // taken.
            try {
                enabled = service
                        .isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!enabled) {
                displayLocationSettingsRequest(getActivity());

            } else {
                Intent intent = new Intent(getActivity(), WifiActivity.class);
                startActivity(intent);
            }
        }

    }

    /**
     * Builds a high-accuracy location request, with a 10 s interval and 5 s fastest interval, only
     * so Play services can check whether the device's location settings meet it. setAlwaysShow
     * asks for the settings dialog to be offered. The Google API client is connected just for this
     * check.
     */
    private void displayLocationSettingsRequest(final Context context) {
        final GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API).build();
        googleApiClient.connect();

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);


        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {

            @Override
            public void onResult(LocationSettingsResult result) {
                // The client served only this single settings check, so it is disconnected as soon
                // as the answer arrives.
                googleApiClient.disconnect();
                final Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // All location settings are satisfied: on to the Wi-Fi networks.
                        startActivity(new Intent(getActivity(), WifiActivity.class));
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied. But could be fixed by showing the user a dialog.
                        try {
                            // Show the dialog by calling startResolutionForResult(), and check the result in onActivityResult().
                            status.startResolutionForResult(
                                    getActivity(),
                                    REQUEST_CHECK_SETTINGS);
                            // After the resolution dialog is started, WifiActivity is opened
                            // 10,000 ms later whatever the user picks in that dialog.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(getActivity(), WifiActivity.class);
                                    startActivity(intent);
                                }
                            }, 10000);
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                        break;
                    // No dialog, message or navigation follows in this case; the user stays on
                    // this screen.
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Location settings are not satisfied. However, we have no way to fix the
                        // settings so we won't show the dialog.
                        break;
                }
            }
        });
    }

    /**
     * Switches a device through the server. iAction is sent as the text "0" or "1" with the
     * device's topic and id. On a "success" status, in any case, the card is restyled and the new
     * value is stored as the bean's last message, so the next tap sends the opposite value. For
     * example, a bean holding "0" sends 1, stores "1" and shows ON; the next tap then sends 0.
     */
    private void sendCommand(String sTopic, final int iAction, String deviceId,
                             final BeanSwitches mBeanSwitches, final RecyclerViewAdapterInventory.DataObjectHolder holder) {
        RestAdapter adapter = new RestAdapter.Builder().setEndpoint(DomainUrl.strDomain).build();
        final RegisterAPI apiRegisterAPI = adapter.create(RegisterAPI.class);
        final ProgressDialog progressDialog;
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading....");
        progressDialog.show();
        apiRegisterAPI.sendCommand("Bearer " + session.getAccessToken(), sTopic, iAction + "", deviceId,
                new Callback<Response>() {
                    @Override
                    public void success(Response result, Response response) {
                        if (!isAdded()) {
                            return;
                        }
                        BufferedReader reader = null;
                        String sResponse = "";
                        try {
                            reader = new BufferedReader(new InputStreamReader(result.getBody().in()));
                            sResponse = reader.readLine();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (sResponse != null && !sResponse.equals("") && !sResponse.equals("null")) {
                            try {
                                JSONObject jsonObject = new JSONObject(sResponse);
                                String sResponseStatus = jsonObject.getString("bwapi-status");

                                if (sResponseStatus.equalsIgnoreCase("success")) {

                                    // 0 means OFF and any other value means ON, the same rule
                                    // onBindViewHolder uses when it draws the card.
                                    if (iAction == 0) {
                                        holder.tv_function.setText("OFF");
                                        holder.tv_function.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                                        holder.tv_switch_name.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                                        holder.rl_switch.setBackgroundResource(R.drawable.bg_gray);
                                        mBeanSwitches.setLastMessegeRecieved(iAction + "");

                                    } else {
                                        holder.tv_function.setText("ON");
                                        holder.tv_function.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                                        holder.tv_switch_name.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                                        holder.rl_switch.setBackgroundResource(R.drawable.bg_black);
                                        mBeanSwitches.setLastMessegeRecieved(iAction + "");

                                    }

                                } else {
                                    Toast.makeText(getActivity(), "Try Again", Toast.LENGTH_LONG).show();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Dismissed after parsing whatever the status was; malformed JSON
                            // shows no toast.
                            progressDialog.dismiss();

                        } else {
                            progressDialog.dismiss();
                            Toast.makeText(getActivity(), "Server Error!!", Toast.LENGTH_LONG).show();
                        }

                    }

                    @Override
                    public void failure(RetrofitError error) {
                        if (!isAdded()) {
                            return;
                        }
                        progressDialog.dismiss();
                        Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Binds alDevicesActive to card_switches items. myDataset holds the list itself, so the null
     * at index 0 must stay there: position 0 is never read from the data and is always drawn as
     * the add tile.
     */
    public class RecyclerViewAdapterInventory extends RecyclerView.Adapter<RecyclerViewAdapterInventory.DataObjectHolder> {

        ArrayList<BeanSwitches> myDataset;

        public RecyclerViewAdapterInventory(ArrayList<BeanSwitches> al) {
            myDataset = al;
        }

        /**
         * One item layout serves both cases: ll_add is the add tile and rl_switch is the device
         * card, and exactly one of them is visible per bind.
         */
        public class DataObjectHolder extends RecyclerView.ViewHolder {
            TextView tv_function, tv_switch_name, tv_topic_name;
            ImageView iv_edit;
            RelativeLayout rl_switch;
            LinearLayout ll_add;

            public DataObjectHolder(View itemView) {
                super(itemView);

                tv_function = itemView.findViewById(R.id.tv_function);
                iv_edit = itemView.findViewById(R.id.iv_edit);
                tv_switch_name = itemView.findViewById(R.id.tv_switch_name);
                rl_switch = itemView.findViewById(R.id.rl_switch);
                tv_topic_name = itemView.findViewById(R.id.tv_topic_name);
                ll_add = itemView.findViewById(R.id.ll_add);
            }

        }

        @Override
        public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_switches, parent, false);
            return new DataObjectHolder(v);
        }

        @Override
        public void onBindViewHolder(final DataObjectHolder holder, final int position) {
            int imessegevalue = 0;

            // Both visibilities are set on each bind because holders are recycled, so a holder
            // used for a device card may come back for position 0 and the reverse.
            if (position == 0) {
                holder.ll_add.setVisibility(View.VISIBLE);
                holder.rl_switch.setVisibility(View.GONE);
                holder.ll_add.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The add flow begins with TurnOnGpsActivity rather than turnGPSOn in this
                        // fragment.
                        getActivity().startActivity(new Intent(getActivity(), TurnOnGpsActivity.class));
                    }
                });
            } else {
                holder.ll_add.setVisibility(View.GONE);
                holder.rl_switch.setVisibility(View.VISIBLE);
                final BeanSwitches mBeanSwitches = myDataset.get(position);

                holder.tv_switch_name.setText(mBeanSwitches.getDeviceName());
                // Selecting the name view, with a repeat limit of -1, lets a marquee ellipsize
                // scroll a long name without end.
                holder.tv_switch_name.setSelected(true);
                holder.tv_switch_name.setMarqueeRepeatLimit(-1);


                // A last message that is null or not a number is treated as 0 and written back as
                // "0", so the Integer.parseInt in the click listener below cannot throw for this
                // bean.
                try {
                    imessegevalue = Integer.parseInt(mBeanSwitches.getLastMessegeRecieved());
                } catch (Exception e) {
                    mBeanSwitches.setLastMessegeRecieved("0");
                    imessegevalue = 0;
                }
                // Gray background with black text means OFF, and black background with white text
                // means ON, matching what sendCommand sets after a toggle.
                if (imessegevalue == 0) {

                    holder.tv_function.setText("OFF");
                    holder.tv_function.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                    holder.tv_switch_name.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                    holder.rl_switch.setBackgroundResource(R.drawable.bg_gray);


                } else {
                    holder.tv_function.setText("ON");
                    holder.tv_function.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                    holder.tv_switch_name.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                    holder.rl_switch.setBackgroundResource(R.drawable.bg_black);
                }

                holder.iv_edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        showEditDialog(mBeanSwitches.getDeviceId(), holder);
                    }
                });
                // A tap anywhere on the card toggles the device; the edit icon has its own
                // listener for the menu.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (mBeanSwitches.getActiveStatus()) {
                            // A stored 0 sends 1 and any other number sends 0, so the switch flips
                            // between the two states.
                            if (Integer.parseInt(mBeanSwitches.getLastMessegeRecieved()) == 0) {

                                sendCommand(mBeanSwitches.getTopicName(), 1, mBeanSwitches.getDeviceId(), mBeanSwitches, holder);

                            } else {

                                sendCommand(mBeanSwitches.getTopicName(), 0, mBeanSwitches.getDeviceId(), mBeanSwitches, holder);

                            }
                        } else {
                            Toast.makeText(getActivity(), "Device not active", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

        }

        @Override
        public int getItemCount() {
            // Counts the placeholder, so n devices give n + 1 items.
            return myDataset.size();
        }

    }

    /**
     * Splits a fixed spacing evenly among grid columns. With includeEdge, spanCount 3 and spacing
     * 30, columns 0, 1 and 2 get left/right offsets 30/10, 20/20 and 10/30. Each inner gap is then
     * 10 + 20 = 30, matching the outer edges. Without includeEdge they get 0/20, 10/10 and 20/0,
     * so inner gaps are still 30 and the outer edges are 0.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Positions come from the adapter, so the add tile at position 0 counts as the first
            // cell of the first row.
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                // The multiplication runs before the integer division, so for column 2 the offset
                // is 30 - 60/3 = 10 with no early rounding.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row (positions 0 to spanCount - 1) gets top spacing, while every
                // item gets bottom spacing, so rows are separated by exactly one spacing.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f / spanCount) * spacing)
                // Without edges, every row after the first gets top spacing and no item gets
                // bottom spacing, so only the gaps between rows are filled.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    /**
     * Callable from anywhere without a fragment reference. While this screen is resumed it sets
     * HomeActivity.refreshval to 4, starts a new HomeActivity and finishes the stored activity;
     * when it is not visible it does nothing. Any exception, for example from a null stored
     * activity, is caught and printed.
     */
    public static void Refresh() {

        try {
            if (isVisible) {
                HomeActivity.refreshval = 4;
                Intent intent = new Intent(activity, HomeActivity.class);
                activity.startActivity(intent);
                activity.finish();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
