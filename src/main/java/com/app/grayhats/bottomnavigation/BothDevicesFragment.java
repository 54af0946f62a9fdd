/*
 * Shows the signed-in user's devices as a three-column grid loaded from a REST service, with an
 * add tile first, and lets the user toggle, rename or remove each device through bearer-token
 * calls. Each service answer is read as a single line of JSON, and its "bwapi-status" field
 * decides success. When the device list is rejected with 401 or "Unauthorized", the fragment logs
 * in again with the stored credentials and reloads the list. The add tile checks location settings
 * before opening WifiActivity. A Wi-Fi setup path (SsidAdapter, then connectLocal) checks the
 * chosen network's password by joining it, saves it in the local tblssid table, joins the device's
 * access point and posts the credentials to the device, retrying on failure.
 */
package com.app.grayhats.bottomnavigation;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.app.grayhats.MyDividerItemDecoration;
import com.app.grayhats.R;
import com.app.grayhats.RegisterAPI;
import com.app.grayhats.UserSessionManager;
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
import com.thanosfisherman.wifiutils.WifiConnectorBuilder;
import com.thanosfisherman.wifiutils.WifiUtils;
import com.thanosfisherman.wifiutils.wifiConnect.ConnectionSuccessListener;
import com.thanosfisherman.wifiutils.wifiState.WifiStateListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class BothDevicesFragment extends Fragment {

    RecyclerView rvDevices;

    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Static, so every instance of this fragment shares it. getDevices replaces it on each load
     * and again when the answer arrives.
     */
    static RecyclerView.Adapter mAdapter;
    ProgressBar progressBar;

    /**
     * Static so that Refresh can start activities without an instance. It is set on every
     * onCreateView.
     */
    static Activity activity;

    UserSessionManager session;

    /**
     * Index 0 always holds null as the add tile, and devices follow from index 1. The adapters get
     * this same list object, so getDevices can clear and refill it in place.
     */
    ArrayList<BeanSwitches> alDevices = new ArrayList<>();

    /**
     * Shown when the user taps a network row's go button. It is dismissed when setup succeeds,
     * fails on the device side or runs out of retries.
     */
    CustomDialog mCustomDialog;

    /**
     * Local database "printu". SsidAdapter reads and writes its tblssid table of saved network
     * names and passwords.
     */
    SQLiteDatabase GrayHats;

    Dialog dialogSSID;

    /**
     * Counts connectLocal attempts. It starts at -1, so the first call makes it 0. Failures keep
     * retrying until a failing call is the one that raised it to 5, which is six posts in all.
     */
    int nRetry=-1;
    /**
     * Sent as pass_word in the device setup URL, unencoded. sMqttAuthKey goes out as user_name.
     */
    String sMqttAuthToken="";
    String sMqttAuthKey="";

    /**
     * True only between onResume and onPause. Refresh does nothing while it is false.
     */
    static Boolean isVisible=false;

    /**
     * Scan results listed by SsidAdapter. Its getItemCount also copes with a null list.
     */
    List<ScanResult> list_ssids = new ArrayList<>();

    /**
     * Request code given to startResolutionForResult when location settings need the user's
     * consent.
     */
    public static final int REQUEST_CHECK_SETTINGS = 2;

    SsidAdapter ssidAdapter;

    /**
     * Filled only after the phone has joined the chosen network. connectLocal and the later
     * reconnects read these instead of the row's views.
     */
    String sSelectSSID="";
    String sSelectPass="";

    /**
     * Inflates the grid, keeps the session and activity, opens the database and starts the first
     * load. getDevices uses progressBar and rvDevices, so both must be assigned before it runs.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_active_devices, container, false);

        rvDevices = (RecyclerView) v.findViewById(R.id.rvDevices);

        session = new UserSessionManager(getActivity());

        activity = getActivity();

        // Writes the title into a static view owned by HomeActivity.
        HomeActivity.tv_toolbar.setText("All Devices");

        // Must be open before any SsidAdapter row is bound, because each bind queries tblssid.
        GrayHats =getActivity().openOrCreateDatabase("printu", Context.MODE_PRIVATE, null);

        //Progress Bar
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        // The spinkit Circle replaces the bar's default indeterminate drawable.
        Circle circle = new Circle();
        progressBar.setIndeterminateDrawable(circle);

        getDevices();

        return v;
    }

    /**
     * Non-cancelable dialog whose only button closes it and calls connectLocal again. It is
     * reached when the device's answer lacks "Credentials Saved" or the device's access point
     * could not be joined. Each press costs one step of nRetry.
     */
    private void dialogManual(){

        final Dialog dialog;
        LayoutInflater li = LayoutInflater.from(getActivity());
        LinearLayout linearLayout=new LinearLayout(getActivity());
        View dialogView = li.inflate(R.layout.dialog_manual, linearLayout, false);
        dialog = new AlertDialog.Builder(getActivity()).setView(dialogView).create();
        DisplayMetrics metrics = new DisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        dialog.getWindow().setLayout(width, height);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        dialog.setCancelable(false);

        TextView tvManual=(TextView)dialog.findViewById(R.id.tv_manual);
        Button btn_manual=(Button)dialog.findViewById(R.id.btn_manual);
        // A marquee only scrolls while its view is selected. A repeat limit of -1 keeps it
        // scrolling forever.
        tvManual.setSelected(true);
        tvManual.setMarqueeRepeatLimit(-1);

        btn_manual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                connectLocal();
            }
        });
    }

    /**
     * Rebinds the grid to a list holding only the add tile before the request is sent, so the tile
     * shows while the spinner runs. On success the parsed devices are appended and a new adapter
     * is set. On 401 the flow goes to getLogin, which calls back here after a new token is stored.
     */
    private void getDevices(){
        RegisterAPI apiService =
                new RestAdapter.Builder().setEndpoint(DomainUrl.strDomain).build().create(RegisterAPI.class);

        progressBar.setVisibility(View.VISIBLE);

        alDevices.clear();

        alDevices.add(null);

        // the decorations of the last load go: each load adds its own
        while (rvDevices.getItemDecorationCount() > 0) {
            rvDevices.removeItemDecorationAt(0);
        }
        rvDevices.setHasFixedSize(true);
        mLayoutManager = new GridLayoutManager(getActivity(), 3);
        rvDevices.setLayoutManager(mLayoutManager);
        mAdapter = new RecyclerViewAdapterInventory(alDevices);
        rvDevices.setAdapter(mAdapter);
        rvDevices.addItemDecoration(new MyDividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL, 16));

        // The token is read from the session on each call, so a token that getLogin has just
        // stored is used on the reload. "-1" is passed through as given.
        apiService.getDivices("Bearer " +session.getAccessToken(), "-1", new Callback<Response>() {
            @Override
            public void success(Response responce, Response response) {
                // the screen was left before the answer came: nothing to show it on
                if (!isAdded()) {
                    return;
                }
                String sMessage = "";

                BufferedReader reader = null;
                try {
                    // Only the first line of the body is read. A JSON body split over several
                    // lines would fail to parse and show "Server Error!!".
                    reader = new BufferedReader(new InputStreamReader(responce.getBody().in()));
                    sMessage = reader.readLine();

                } catch (IOException e) {
                    e.printStackTrace();
                }

                // readLine returns null at end of stream. An empty line and the literal text
                // "null" are handled the same way.
                if(sMessage!=null&&!sMessage.equals("")&&!sMessage.equals("null")) {
                    try {
                        JSONObject obj = new JSONObject(sMessage);
                        // Any status other than "success" adds nothing, so only the add tile
                        // remains and the no-devices toast follows.
                        if (obj.getString("bwapi-status").equals("success")) {

                            JSONArray jsonArray = obj.getJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {

                                BeanSwitches mBeanSwitches=new BeanSwitches();
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                mBeanSwitches.setDeviceId(jsonObject.getString("device_id"));
                                mBeanSwitches.setDeviceName(jsonObject.getString("device_name"));
                                mBeanSwitches.setLastMessegeRecieved(jsonObject.getString("last_received_message"));
                                mBeanSwitches.setLastActive(jsonObject.getString("last_active"));
                                // A device counts as active unless last_active equals "Inactive"
                                // in any case. For example, "INACTIVE" gives false and a timestamp
                                // gives true.
                                mBeanSwitches.setActiveStatus(jsonObject.getString("last_active").equalsIgnoreCase("Inactive")?false:true);

                                // A missing active_topics key throws a JSONException. That shows
                                // the error toast, and the devices parsed before it stay in the
                                // list.
                                JSONArray jsonActiveTopics=jsonObject.getJSONArray("active_topics");
                                if(jsonActiveTopics.length()!=0){
                                    // Only the first string of the first inner array becomes the
                                    // topic. A device with an empty active_topics array is left
                                    // out of the grid entirely.
                                    mBeanSwitches.setTopicName(jsonActiveTopics.getJSONArray(0).getString(0));

                                    alDevices.add(mBeanSwitches);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        Toast.makeText(getActivity(), "Server Error!!", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                }
                else{
                    Toast.makeText(getActivity(), "Server Error!!", Toast.LENGTH_LONG).show();
                }

                progressBar.setVisibility(View.GONE);

                // the first entry is the add tile
                if(alDevices.size() <= 1){
                    Toast.makeText(getActivity(), "There are no active devices", Toast.LENGTH_SHORT).show();

                    rvDevices.setHasFixedSize(true);
                    mLayoutManager = new GridLayoutManager(getActivity(), 3);
                    rvDevices.setLayoutManager(mLayoutManager);
                    mAdapter = new RecyclerViewAdapterInventory(alDevices);
                    rvDevices.setAdapter(mAdapter);
                    rvDevices.addItemDecoration(new GridSpacingItemDecoration(3, 30, true));
                }
                else{
                    rvDevices.setHasFixedSize(true);
                    mLayoutManager = new GridLayoutManager(getActivity(), 3);
                    rvDevices.setLayoutManager(mLayoutManager);
                    mAdapter = new RecyclerViewAdapterInventory(alDevices);
                    rvDevices.setAdapter(mAdapter);
                    rvDevices.addItemDecoration(new GridSpacingItemDecoration(3, 30, true));
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                if (!isAdded()) {
                    return;
                }
                // Detection works on the error's text. Any message containing "Unauthorized" or
                // "401" leads to a fresh login, and every other failure is treated as a
                // connectivity problem.
                String sError=retrofitError.toString();
                progressBar.setVisibility(View.GONE);

                if (sError.contains("Unauthorized")||sError.contains("401"))
                    getLogin();
                else{
                    Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    /**
     * Spreads `spacing` pixels so that every column ends up the same width. With includeEdge,
     * outer edges and gaps both get the full spacing. Worked for 3 columns and 30 px: column 0
     * gets left 30 and right 10, column 1 gets 20 and 20, column 2 gets 10 and 30. Each inner gap
     * is therefore 10+20=30. Without includeEdge the lefts are 0, 10, 20 and the rights 20, 10, 0,
     * so the outer edges get nothing. Multiplication comes before the integer division to keep
     * rounding small.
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
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row (positions 0 to spanCount-1) gets top spacing. Every item
                // gets bottom spacing, so rows are also 30 apart.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f / spanCount) * spacing)
                // Without edges, spacing sits above every row except the first, so nothing is
                // added at the top or bottom of the grid.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    /**
     * Exchanges the stored email and password, plus the client id and secret and the literal
     * "password", for a new token. A success stores the token and reloads the devices. Every other
     * outcome hides the spinner and stops.
     */
    private void getLogin(){
        RegisterAPI apiService =
                new RestAdapter.Builder().setEndpoint(DomainUrl.strDomain).build().create(RegisterAPI.class);
        progressBar.setVisibility(View.VISIBLE);

        apiService.login(session.getEmail(), session.getPassword(), DomainUrl.clientIDForCustomer, DomainUrl.clientSecretForCustomer,"password", new Callback<Response>() {
            @Override
            public void success(Response responce, Response response) {
                if (!isAdded()) {
                    return;
                }
                String sMessage = "";

                BufferedReader reader = null;

                try {
                    reader = new BufferedReader(new InputStreamReader(responce.getBody().in()));
                    sMessage = reader.readLine();

                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Stricter than the other calls. A body containing "error", "exception" or
                // "Exception" anywhere is rejected even when it is valid JSON.
                if(sMessage!=null&&!sMessage.equals("")&&!sMessage.equals("null")&&!sMessage.contains("error")&&!sMessage.contains("exception")&&!sMessage.contains("Exception")) {

                    try {
                        JSONObject obj = new JSONObject(sMessage);
                        if (obj.getString("bwapi-status").equals("success")) {
                            // The token must be saved before getDevices runs, because getDevices
                            // reads it from the session.
                            session.setAccessToken(obj.getString("token"));
                            session.setLoggedinOrLoggedout("1");
                            session.setSignedIn("1");

                            progressBar.setVisibility(View.GONE);

                            getDevices();
                        }
                        else {
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(getActivity(), "Try Again", Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        progressBar.setVisibility(View.GONE);
                        e.printStackTrace();
                    }

                }
                else{
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(getActivity(), "Server Error!!", Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void failure(RetrofitError retrofitError) {
                if (!isAdded()) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Binds position 0 as the add tile and every later position as a device card. It reads the
     * list it was given without copying it, so position 0 is never looked up in the list.
     */
    public class RecyclerViewAdapterInventory extends RecyclerView.Adapter<RecyclerViewAdapterInventory.DataObjectHolder> {

        ArrayList<BeanSwitches> myDataset;

        public class DataObjectHolder extends RecyclerView.ViewHolder{

            TextView tv_function;
            ImageView iv_edit;
            TextView tv_switch_name;
            RelativeLayout rl_switch;
            TextView tv_topic_name;
            LinearLayout ll_add;

            public DataObjectHolder(View itemView) {
                super(itemView);

                tv_function = (TextView) itemView.findViewById(R.id.tv_function);
                iv_edit = (ImageView) itemView.findViewById(R.id.iv_edit);
                tv_switch_name = (TextView) itemView.findViewById(R.id.tv_switch_name);
                rl_switch = (RelativeLayout) itemView.findViewById(R.id.rl_switch);
                tv_topic_name = (TextView) itemView.findViewById(R.id.tv_topic_name);
                ll_add = (LinearLayout) itemView.findViewById(R.id.ll_add);
            }
        }

        public RecyclerViewAdapterInventory(ArrayList<BeanSwitches> myDataset) {
            this.myDataset = myDataset;
        }

        @Override
        public RecyclerViewAdapterInventory.DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_switches, parent, false);


            return new DataObjectHolder(view);
        }

        @Override
        public void onBindViewHolder(final DataObjectHolder holder, final int i) {

            // Holders are recycled between positions, so both branches set the visibility of both
            // layouts.
            if(i==0){
                holder.ll_add.setVisibility(View.VISIBLE);
                holder.rl_switch.setVisibility(View.GONE);

                holder.ll_add.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Location settings are checked before the Wi-Fi setup screen opens.
                        turnGPSOn();
                    }
                });
            }
            else{
                holder.ll_add.setVisibility(View.GONE);
                holder.rl_switch.setVisibility(View.VISIBLE);


                final BeanSwitches mBeanSwitches = myDataset.get(i);

                holder.tv_switch_name.setText(mBeanSwitches.getDeviceName());
                holder.tv_switch_name.setSelected(true);
                holder.tv_switch_name.setMarqueeRepeatLimit(-1);

                int nOnOrOffStatus=0;

                // A value that is not an integer is shown as OFF and rewritten to "0" in the bean.
                // The click handler's own parseInt then cannot throw. For example, "2" shows ON,
                // while "on" shows OFF and is stored as "0".
                try{
                    nOnOrOffStatus=Integer.parseInt(mBeanSwitches.getLastMessegeRecieved());
                }
                catch (Exception ex){
                    mBeanSwitches.setLastMessegeRecieved("0");
                }

                if(nOnOrOffStatus==0){
                    holder.tv_function.setText("OFF");
                    holder.tv_function.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                    holder.tv_switch_name.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                    holder.rl_switch.setBackgroundResource(R.drawable.bg_gray);
                    holder.iv_edit.setBackgroundResource(R.color.gray);
                }
                else{
                    holder.tv_function.setText("ON");
                    holder.tv_function.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                    holder.tv_switch_name.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                    holder.rl_switch.setBackgroundResource(R.drawable.bg_black);
                    holder.iv_edit.setBackgroundResource(R.color.black);
                }

                // The holder travels with the device id so a rename can update this card's text
                // directly.
                holder.iv_edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showEditDialog(mBeanSwitches.getDeviceId(), holder);
                    }
                });

                // A stored "0" sends 1 and any other value sends 0. The bean and card change only
                // when the service confirms. Inactive devices send nothing and only get a toast.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(mBeanSwitches.getActiveStatus()) {
                            if (Integer.parseInt(mBeanSwitches.getLastMessegeRecieved()) == 0)
                                sendCommand(mBeanSwitches.getTopicName(), 1, mBeanSwitches.getDeviceId(), mBeanSwitches, holder);
                            else
                                sendCommand(mBeanSwitches.getTopicName(), 0, mBeanSwitches.getDeviceId(), mBeanSwitches, holder);
                        }
                        else
                            Toast.makeText(getActivity(),"Device not active", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return myDataset.size();
        }
    }

    /**
     * Presents reset, remove and rename for one device. Remove and rename close this dialog before
     * starting their own step.
     */
    private void showEditDialog(final String deviceId, final RecyclerViewAdapterInventory.DataObjectHolder holder){

        final Dialog dialog;
        LayoutInflater li = LayoutInflater.from(getActivity());
        LinearLayout linearLayout=new LinearLayout(getActivity());
        View dialogView = li.inflate(R.layout.dialog_for_edit, linearLayout, false);
        dialog = new AlertDialog.Builder(getActivity()).setView(dialogView).create();
        DisplayMetrics metrics = new DisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        dialog.getWindow().setLayout(width, height);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        TextView tv_reset=(TextView)dialog.findViewById(R.id.tv_reset);
        TextView tv_remove=(TextView)dialog.findViewById(R.id.tv_remove);
        TextView tv_rename=(TextView)dialog.findViewById(R.id.tv_rename);

        tv_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        tv_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                remove(deviceId);
            }
        });

        tv_rename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                dialogRename(deviceId, holder);
            }
        });
    }

    /**
     * Deletes on the server and, on success, reloads the whole list instead of removing the single
     * card. The status check here ignores case.
     */
    private void remove(String deviceId){

        RegisterAPI apiService =
                new RestAdapter.Builder().setEndpoint(DomainUrl.strDomain).build().create(RegisterAPI.class);

        progressBar.setVisibility(View.VISIBLE);

        apiService.deleteDevice("Bearer " +session.getAccessToken(), deviceId,new Callback<Response>() {
            @Override
            public void success(Response responce, Response response) {
                if (!isAdded()) {
                    return;
                }
                String sMessage = "";

                BufferedReader reader = null;
                try {
                    reader = new BufferedReader(new InputStreamReader(responce.getBody().in()));
                    sMessage = reader.readLine();

                } catch (IOException e) {
                    e.printStackTrace();
                }

                if(sMessage!=null&&!sMessage.equals("")&&!sMessage.equals("null")) {
                    try {
                        JSONObject obj = new JSONObject(sMessage);
                        if (obj.getString("bwapi-status").equalsIgnoreCase("success")) {
                            Toast.makeText(getActivity(), "Device deleted", Toast.LENGTH_SHORT).show();
                            getDevices();
                        }
                        else {
                            Toast.makeText(getActivity(), "Try Again", Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    progressBar.setVisibility(View.GONE);
                }
                else{
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(getActivity(), "Server Error!!", Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void failure(RetrofitError retrofitError) {
                if (!isAdded()) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * An empty or blank name keeps the dialog open with a hint. Otherwise the trimmed name is sent
     * and the dialog closes at once, without waiting for the answer.
     */
    private void dialogRename(final String deviceId, final RecyclerViewAdapterInventory.DataObjectHolder holder){

        final Dialog dialog;
        LayoutInflater li = LayoutInflater.from(getActivity());

        LinearLayout linearLayout=new LinearLayout(getActivity());
        View dialogView = li.inflate(R.layout.dialog_rename, linearLayout, false);
        dialog = new AlertDialog.Builder(getActivity()).setView(dialogView).create();
        DisplayMetrics metrics = new DisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        dialog.getWindow().setLayout(width, height);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        TextView tvChangeName=(TextView)dialog.findViewById(R.id.tv_change_name);
        final EditText et_change_name=(EditText)dialog.findViewById(R.id.et_change_name);

        tvChangeName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(et_change_name.getText().toString().trim().equalsIgnoreCase("")){
                    Toast.makeText(getActivity(), "Give a name to change", Toast.LENGTH_SHORT).show();
                }
                else{
                    changeDeviceName(deviceId, et_change_name.getText().toString().trim(), holder);
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * On success the card shows the device_name returned by the server. The BeanSwitches entry
     * itself is not changed until the next getDevices. The status must be exactly "success", in
     * lower case.
     */
    private void changeDeviceName(final String deviceId, final String deviceName, final RecyclerViewAdapterInventory.DataObjectHolder holder){

        RegisterAPI apiService =
                new RestAdapter.Builder().setEndpoint(DomainUrl.strDomain).build().create(RegisterAPI.class);

        progressBar.setVisibility(View.VISIBLE);
        apiService.renameDevice("Bearer " +session.getAccessToken(), deviceId, deviceName, new Callback<Response>() {
            @Override
            public void success(Response responce, Response response) {
                if (!isAdded()) {
                    return;
                }
                String sMessage = "";

                BufferedReader reader = null;
                try {
                    reader = new BufferedReader(new InputStreamReader(responce.getBody().in()));
                    sMessage = reader.readLine();

                } catch (IOException e) {
                    e.printStackTrace();
                }

                if(sMessage!=null&&!sMessage.equals("")&&!sMessage.equals("null")) {
                    try {
                        JSONObject obj = new JSONObject(sMessage);
                        if (obj.getString("bwapi-status").equals("success")) {
                            holder.tv_switch_name.setText(obj.getString("device_name"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else{
                    Toast.makeText(getActivity(), "Server Error!!", Toast.LENGTH_LONG).show();
                }

                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                if (!isAdded()) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_LONG).show();
            }
        });

    }

    private void turnGPSOn(){

        // If isProviderEnabled throws, gps_enabled stays false, and the settings request is shown
        // instead.
        LocationManager lm = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;

        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch(Exception ex) {ex.printStackTrace();}

        if(!gps_enabled)
            displayLocationSettingsRequest(getActivity());
        else
            startActivity(new Intent(getActivity(), WifiActivity.class));
    }

    /**
     * Asks Play services whether the current settings allow a high-accuracy location request. The
     * 10 s and 5 s intervals only shape the request being checked, and no location updates are
     * started. SUCCESS opens WifiActivity, RESOLUTION_REQUIRED shows the system consent dialog,
     * and SETTINGS_CHANGE_UNAVAILABLE does nothing.
     */
    private void displayLocationSettingsRequest(Context context) {
        final GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API).build();
        googleApiClient.connect();

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                // The client is only needed for this one check, so it is released as soon as the
                // result arrives.
                googleApiClient.disconnect();
                final Status status = result.getStatus();

                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        startActivity(new Intent(getActivity(), WifiActivity.class));
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            status.startResolutionForResult(getActivity(), REQUEST_CHECK_SETTINGS);

                            // WifiActivity opens 10 seconds after the consent dialog is shown,
                            // whatever the user chose in it. A SendIntentException skips both the
                            // dialog and the delayed start.
                            final Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    startActivity(new Intent(getActivity(), WifiActivity.class));
                                }
                            }, 10000);
                        } catch (IntentSender.SendIntentException e) {
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        break;
                }
            }
        });
    }

    /**
     * Sends the function as the text "0" or "1" to the device's topic. The card's colours and the
     * stored last message change only after a "success" answer, so the next tap toggles from the
     * state the service accepted.
     */
    private void sendCommand(final String topicName, final int function, final String deviceId, final BeanSwitches mBeanSwitches, final RecyclerViewAdapterInventory.DataObjectHolder holder){

        RegisterAPI apiService =
                new RestAdapter.Builder().setEndpoint(DomainUrl.strDomain).build().create(RegisterAPI.class);

        progressBar.setVisibility(View.VISIBLE);
        apiService.sendCommand("Bearer " +session.getAccessToken(), topicName, ""+function, deviceId, new Callback<Response>() {
            @Override
            public void success(Response responce, Response response) {
                if (!isAdded()) {
                    return;
                }
                String sMessage = "";

                BufferedReader reader = null;
                try {
                    reader = new BufferedReader(new InputStreamReader(responce.getBody().in()));
                    sMessage = reader.readLine();

                } catch (IOException e) {
                    e.printStackTrace();
                }

                if(sMessage!=null&&!sMessage.equals("")&&!sMessage.equals("null")) {
                    try {
                        JSONObject obj = new JSONObject(sMessage);
                        if (obj.getString("bwapi-status").equalsIgnoreCase("success")) {

                            if(function==0){
                                holder.tv_function.setText("OFF");
                                holder.tv_function.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                                holder.tv_switch_name.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                                holder.rl_switch.setBackgroundResource(R.drawable.bg_gray);

                                mBeanSwitches.setLastMessegeRecieved(""+function);
                            }
                            else{
                                holder.tv_function.setText("ON");
                                holder.tv_function.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                                holder.tv_switch_name.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                                holder.rl_switch.setBackgroundResource(R.drawable.bg_black);

                                mBeanSwitches.setLastMessegeRecieved(""+function);
                            }
                        }
                        else {
                            Toast.makeText(getActivity(), "Try Again", Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    progressBar.setVisibility(View.GONE);
                }
                else{
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(getActivity(), "Server Error!!", Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void failure(RetrofitError retrofitError) {
                if (!isAdded()) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_LONG).show();
            }
        });

    }

    private void connectLocal(){

        // The counter rises before the request is built, so the value checked in failure belongs
        // to this attempt.
        nRetry++;

        String sServerName="mqtt-broker.example";

        String url = null;
        try {
            // SSID and password are URL-encoded, so for example "My Net" goes out as "My+Net". The
            // auth key and token are appended as they are. UTF-8 is a charset every Java runtime
            // must support, so the catch is not reached in practice.
            url = DomainUrl.strPlugSetup + "/wifisave?s="+ URLEncoder.encode(sSelectSSID, "UTF-8")+
                                       "&p="+URLEncoder.encode(sSelectPass, "UTF-8")+
                                       "&user_name="+ sMqttAuthKey +
                                       "&pass_word="+ sMqttAuthToken +
                                       "&server="+sServerName+"&port=1883"+"&";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The whole setup URL, query included, is the endpoint of a one-off adapter. It is not the
        // service domain used by the other calls.
        RestAdapter adapter = new RestAdapter.Builder()
                .setEndpoint(url)
                .build();
        RegisterAPI api = adapter.create(RegisterAPI.class);
        api.connectWiFi(new Callback<Response>() {
            @Override
            public void success(Response responce, Response response) {
                if (!isAdded()) {
                    return;
                }
                String sMessage = "";

                BufferedReader reader = null;
                try {
                    reader = new BufferedReader(new InputStreamReader(responce.getBody().in()));
                    sMessage = reader.readLine();

                } catch (IOException e) {
                    e.printStackTrace();
                }

                if(sMessage!=null&&!sMessage.equals("")&&!sMessage.equals("null")){
                    // Only a reply containing "Credentials Saved" counts as done. The phone is
                    // then pointed back at the saved home network and the setup dialog closes. Any
                    // other text opens the manual dialog for another try.
                    if(sMessage.contains("Credentials Saved")){
                        Toast.makeText(getActivity(), "Successfully Added", Toast.LENGTH_LONG).show();

                        WifiUtils.withContext(getActivity()).connectWith(sSelectSSID, sSelectPass).onConnectionResult(new ConnectionSuccessListener() {
                            @Override
                            public void isSuccessful(boolean isSuccess) {
                            }
                        }).start();

                        mCustomDialog.dismiss();
                    }
                    else{
                        dialogManual();
                    }

                } else{
                    Toast.makeText(getActivity(), "Server Error!!", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                if (!isAdded()) {
                    return;
                }
                // Each failure retries at once with no delay. When the failing attempt is the one
                // that made nRetry 5, the user is told to reset the plug.
                if(nRetry==5){
                    mCustomDialog.dismiss();
                    Toast.makeText(getActivity(), "Reset Plug", Toast.LENGTH_LONG).show();
                }
                else{
                    connectLocal();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        isVisible=true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible=false;
    }

    /**
     * Static so that code without an instance can call it. It acts only while this fragment is
     * resumed: it sets HomeActivity.refreshval to 5, restarts HomeActivity and finishes the
     * current activity. Any exception is printed and ignored.
     */
    public static void Refresh() {
        try {
            if(isVisible) {
                HomeActivity.refreshval = 5;
                activity.startActivity(new Intent(activity, HomeActivity.class));
                activity.finish();
            }
        } catch (Exception ex) {

            ex.printStackTrace();

        }
    }

    /**
     * Lists scanned networks with a password field and a go button that runs the setup chain.
     * Verify the password by joining the network, save it, re-enable Wi-Fi and rejoin, join the
     * device's access point after 5 s, then call connectLocal after another 5 s.
     */
    public class SsidAdapter extends RecyclerView.Adapter<SsidAdapter.ViewHolder>{

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getActivity().getLayoutInflater()
                    .inflate(R.layout.row_ssid, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            holder.tv_ssid.setText(""+list_ssids.get(position).SSID);

            // Every bind scans the whole table. The password is taken from column index 2 of the
            // row whose index 1 matches the trimmed SSID, and a later match overwrites an earlier
            // one.
            Cursor cursor = GrayHats.rawQuery("SELECT * FROM tblssid", null);
            if( cursor.getCount() != 0 ) {
                while (cursor.moveToNext()) {
                    if(list_ssids.get(position).SSID.trim().equals(cursor.getString(1))) {
                        holder.et_pass.setText(cursor.getString(2));
                    }
                }
            }
            cursor.close();

            holder.img_visible_pswd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Switching the input type reveals the password. The two icons swap so that
                    // only the one for the opposite action shows.
                    holder.et_pass.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    holder.img_visible_pswd.setVisibility(View.GONE);
                    holder.img_invisible_pswd.setVisibility(View.VISIBLE);
                }
            });
            holder.img_invisible_pswd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.et_pass.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    holder.img_visible_pswd.setVisibility(View.VISIBLE);
                    holder.img_invisible_pswd.setVisibility(View.GONE);
                }
            });

            holder.tv_go.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogSSID.dismiss();
                    mCustomDialog.show();

                    // Joining the chosen network with the typed password is how the password is
                    // checked before anything is saved.
                    WifiUtils.withContext(getActivity()).connectWith(holder.tv_ssid.getText().toString().trim(), holder.et_pass.getText().toString().trim()).onConnectionResult(new ConnectionSuccessListener() {
                        @Override
                        public void isSuccessful(boolean isSuccess) {

                            WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                            // getSSID returns the name wrapped in double quotes, and those are
                            // stripped before the comparison.
                            String ssid = wifiManager.getConnectionInfo().getSSID();

                            try{
                                ssid = ssid.replace("\"", "");
                            }
                            catch (Exception ex){

                            }

                            // The library's result or the current SSID can confirm the join. The
                            // check is a substring match, so choosing "Home" also passes while
                            // connected to "Home_5G".
                            if(isSuccess||ssid.contains(holder.tv_ssid.getText().toString().trim())){

                                sSelectSSID=holder.tv_ssid.getText().toString().trim();
                                sSelectPass=holder.et_pass.getText().toString().trim();

                                WifiUtils.withContext(getActivity()).disableWifi();

                                // Updates the saved password when the name already exists and
                                // inserts a row otherwise, so each name is stored once by this
                                // path.
                                Cursor c = GrayHats.rawQuery("SELECT * FROM tblssid where name=?", new String[]{sSelectSSID});

                                if (c.getCount() > 0){
                                    GrayHats.execSQL("UPDATE  tblssid set password=? where name=?;", new Object[]{sSelectPass, sSelectSSID});
                                }

                                else{
                                    GrayHats.execSQL("INSERT INTO tblssid (name,password) VALUES(?,?);", new Object[]{sSelectSSID, sSelectPass});
                                }
                                c.close();


                                WifiUtils.withContext(getActivity()).enableWifi(new WifiStateListener() {
                                    @Override
                                    public void isSuccess(boolean isSuccess) {
                                        WifiConnectorBuilder.WifiUtilsBuilder wifiUtilsBuilder = WifiUtils.withContext(getActivity());

                                        wifiUtilsBuilder.connectWith(sSelectSSID, sSelectPass)
                                                .onConnectionResult(new ConnectionSuccessListener()
                                                {
                                                    @Override
                                                    public void isSuccessful(boolean isSuccess) {
                                                    }
                                                }).start();

                                        wifiUtilsBuilder.cancelAutoConnect();

                                        // Joining the device's access point waits 5 s after Wi-Fi
                                        // is re-enabled.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                WifiUtils.withContext(getActivity()).connectWith("Grayhats", "DEVICE_AP_PASSWORD").onConnectionResult(new ConnectionSuccessListener() {
                                                    @Override
                                                    public void isSuccessful(boolean isSuccess) {
                                                        WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                                                        String ssid = wifiManager.getConnectionInfo().getSSID();

                                                        try{
                                                            ssid = ssid.replace("\"", "");
                                                        }
                                                        catch (Exception ex){

                                                        }

                                                        // Accepted if the library reports success or the
                                                        // phone's SSID is the access point's name in any
                                                        // case. connectLocal then waits another 5 s before
                                                        // posting.
                                                        if(isSuccess||ssid.equalsIgnoreCase("grayhats")){
                                                            new Handler().postDelayed(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    connectLocal();
                                                                }
                                                            }, 5000);
                                                        }
                                                        else{
                                                            mCustomDialog.dismiss();
                                                            Toast.makeText(getActivity(), "No Divice Near By", Toast.LENGTH_SHORT).show();
                                                            dialogManual();
                                                        }
                                                    }
                                                }).start();
                                            }
                                        }, 5000);
                                    }
                                });
                            }
                            else{
                                // A failed first join ends setup here. Nothing is saved and
                                // sSelectSSID and sSelectPass keep their previous values.
                                mCustomDialog.dismiss();
                                Toast.makeText(getActivity(), "Wrong password", Toast.LENGTH_SHORT).show();
                            }
                        }
                    })
                            .start();

                }
            });
        }

        @Override
        public int getItemCount() {
            if(list_ssids == null)
                return 0;
            else
                return list_ssids.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder{
            TextView tv_ssid,tv_go;
            EditText et_pass;
            ImageView img_visible_pswd,img_invisible_pswd;

            public ViewHolder(View itemView) {
                super(itemView);

                tv_ssid=(TextView)itemView.findViewById(R.id.tv_ssid);
                et_pass=(EditText)itemView.findViewById(R.id.et_pass);
                tv_go=(TextView)itemView.findViewById(R.id.tv_go);
                img_visible_pswd=(ImageView)itemView.findViewById(R.id.img_visible_pswd);
                img_invisible_pswd=(ImageView)itemView.findViewById(R.id.img_invisible_pswd);
            }
        }
    }

}
