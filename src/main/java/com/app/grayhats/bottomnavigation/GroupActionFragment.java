/*
 * Lets the user build a named group of devices and save it locally. When the view is created, the
 * fragment fetches the device list from the server into alDevices. The add button opens a dialog
 * grid where each tap toggles a device in or out of AlBeanSwitchesInner, and every toggle rebuilds
 * the selected-device grid on the main screen. OK writes one tblgroups row per selected device,
 * sharing a timestamp as group code and the typed name, then swaps in GroupFragment. If the fetch
 * is rejected as unauthorized, the fragment logs in again with the stored credentials and then
 * fetches again.
 */
package com.app.grayhats.bottomnavigation;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.app.grayhats.DomainUrl;
import com.app.grayhats.R;
import com.app.grayhats.RegisterAPI;
import com.app.grayhats.UserSessionManager;
import com.app.grayhats.beanlist.BeanSwitches;
import com.app.grayhats.beanlist.TopicWithId;
import com.github.ybq.android.spinkit.style.Circle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Both inner adapters read and change AlBeanSwitchesInner directly, so the dialog's tick marks and
 * the selected grid stay in step through that one shared list.
 */
@SuppressLint("ValidFragment")
public class GroupActionFragment extends Fragment implements View.OnClickListener {
    Button tv_Ok, tv_cancel;
    ImageView iv_add_device, iv_correct, iv_cancel;
    RecyclerView gvDevices;
    ProgressBar progressBar;
    AllDevicesAdapter allDevicesAdapter;
    /**
     * Filled by each successful fetch and never cleared. Empty means no answer has been parsed
     * yet, and the add button then fetches again instead of opening the dialog.
     */
    ArrayList<BeanSwitches> alDevices = new ArrayList<BeanSwitches>();
    private RecyclerView.LayoutManager linearLayoutManager;
    EditText edt_schedule;
    UserSessionManager session;
    /**
     * Set once when the view is created, so every row saved by this screen gets the same group
     * code.
     */
    String timeStamp;
    private static final int ALARM_REQUEST_CODE = 133;
    private PendingIntent pendingIntent;
    ArrayList<TopicWithId> alTopicList = new ArrayList<>();
    ArrayList<String> alTopicListForAlarm = new ArrayList<>();
    /**
     * The current selection. It holds the very objects from alDevices, so the dialog's contains
     * check can match them by reference.
     */
    ArrayList<BeanSwitches> AlBeanSwitchesInner = new ArrayList<BeanSwitches>();

    //for recyclerview
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    int flagEnd = -1;
    // the times the device list was asked for again after an answer other than success
    int nRetry = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_group_action, container, false);
        tv_cancel = (Button) v.findViewById(R.id.tv_cancel);
        tv_Ok = (Button) v.findViewById(R.id.tv_Ok);
        iv_add_device = (ImageView) v.findViewById(R.id.iv_add_device);
        gvDevices = (RecyclerView) v.findViewById(R.id.gvDevices);
        edt_schedule = (EditText) v.findViewById(R.id.edt_schedule);
        tv_cancel.setOnClickListener(this);
        tv_Ok.setOnClickListener(this);
        iv_add_device.setOnClickListener(this);

        // get current timesstamp to save in sqlite
        session = new UserSessionManager(getActivity());
        // Integer division turns milliseconds into whole seconds; for example, 1234567 ms becomes
        // "1234".
        Long tsLong = System.currentTimeMillis() / 1000;
        timeStamp = tsLong.toString();

        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        Circle circle = new Circle();
        progressBar.setIndeterminateDrawable(circle);
        // Called last because the request reads the session's token, and an unauthorized answer
        // leads to getLogin, which uses progressBar; both must be set first.
        getDevices();
        return v;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                getActivity().onBackPressed();
                break;
            case R.id.tv_Ok:
                // The name is trimmed before the check, so a name of only spaces is rejected too.
                if (edt_schedule.getText().toString().trim().equals("")) {
                    Toast.makeText(getActivity(), "Give a name for this schedule", Toast.LENGTH_SHORT).show();
                } else if (AlBeanSwitchesInner.size() == 0) {
                    Toast.makeText(getActivity(), "Please select device", Toast.LENGTH_SHORT).show();
                } else {
                    // Opens, or creates if absent, the app-private database "printu". The insert
                    // below expects it to hold a tblgroups table with columns ide, groupcode and
                    // givenname.
                    SQLiteDatabase sqLiteDatabase = getActivity().openOrCreateDatabase("printu", Context.MODE_PRIVATE, null);

                    // insert multiple rows from arraylist in sqlite one by one

                    for (int i = 0; i < AlBeanSwitchesInner.size(); i++) {
                        // The name is stored untrimmed, exactly as typed. For example, three
                        // selected devices and the name "Hall" give three rows of (device id,
                        // timeStamp, "Hall").
                        sqLiteDatabase.execSQL("INSERT INTO tblgroups (ide,groupcode,givenname) VALUES(?,?,?);",
                                new Object[]{AlBeanSwitchesInner.get(i).getDeviceId(), timeStamp, edt_schedule.getText().toString()});
                    }
                    sqLiteDatabase.close();

                    // The replace is committed without addToBackStack, so this screen is not kept
                    // on the back stack.
                    GroupFragment groupFragment = new GroupFragment();
                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.container, groupFragment);
                    fragmentTransaction.commit();
                }
                break;
            case R.id.iv_add_device:
                // An empty list means the fetch has not produced any devices yet.
                if (alDevices.size() == 0) {
                    Toast.makeText(getActivity(), "Please Check Internet", Toast.LENGTH_SHORT).show();
                    getDevices();
                } else {
                    showDialogForAllDevices();
                }
                break;
        }
    }

    /**
     * Opens a dialog listing every fetched device in a three-column grid. Tapping a tile toggles
     * that device's selection, and the Go button only closes the dialog.
     */
    private void showDialogForAllDevices() {
        final LayoutInflater inflater = LayoutInflater.from(getActivity());
        View subView = inflater.inflate(R.layout.dialog_all_devices, new LinearLayout(getActivity()), false);
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).setView(subView).create();
        DisplayMetrics metrics = new DisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        dialog.getWindow().setLayout(width, height);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Shown before the lookups below, since an AlertDialog installs its content views only
        // once it is shown.
        dialog.show();
        RecyclerView rvProducts = (RecyclerView) dialog.findViewById(R.id.recyclerviewProducts);
        TextView txtAddProduct = (TextView) dialog.findViewById(R.id.tv_selecttttt);

        TextView btn_go = (TextView) dialog.findViewById(R.id.btn_go);
        btn_go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Repeats the caller's emptiness check; if the list is empty, the dialog closes right
        // after opening.
        if (alDevices.size() == 0) {
            dialog.dismiss();
            Toast.makeText(getActivity(), "There are no devices", Toast.LENGTH_SHORT).show();
        } else {
            txtAddProduct.setText("Please Select Devices");
            rvProducts.setHasFixedSize(true);
            mLayoutManager = new GridLayoutManager(getActivity(), 3);
            rvProducts.setLayoutManager(mLayoutManager);
            mAdapter = new AllDevicesAdapter(dialog, alDevices);
            rvProducts.setAdapter(mAdapter);
        }
    }

    /**
     * Shows each device name with a tick (tv_ok) that is visible exactly when the device is in
     * AlBeanSwitchesInner. Each tap flips both the tick and the membership.
     */
    public class AllDevicesAdapter extends RecyclerView.Adapter<AllDevicesAdapter.ViewHolder> {
        AlertDialog dialog;
        /**
         * Receives the fragment's own alDevices list, so it shadows the outer field but points to
         * the same devices.
         */
        ArrayList<BeanSwitches> alDevices;

        public AllDevicesAdapter(AlertDialog dialog, ArrayList<BeanSwitches> alDevices) {
            this.dialog = dialog;
            this.alDevices = alDevices;
        }

        @Override
        public AllDevicesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view =
                    getActivity().getLayoutInflater().inflate(R.layout.row_divice_select, parent,
                            false);
            return new AllDevicesAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final AllDevicesAdapter.ViewHolder holder, final int position) {
            BeanSwitches bn = alDevices.get(position);
            holder.tv_device_name.setText(bn.getDeviceName());

            // BeanSwitches defines no equals, so this check compares references. It works only
            // because every selected item is the same object taken from this list.
            if (AlBeanSwitchesInner.contains(alDevices.get(position))) {
                holder.tv_ok.setVisibility(View.VISIBLE);
            } else {
                holder.tv_ok.setVisibility(View.GONE);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tick's visibility serves as the selection state: a visible tick means
                    // selected, so the tap deselects; a hidden tick means the tap selects.
                    if (holder.tv_ok.getVisibility() != View.GONE) {
                        holder.tv_ok.setVisibility(View.GONE);
                        for (int i = 0; i < AlBeanSwitchesInner.size(); i++) {
                            // Removes the first selected item whose deviceId matches, then stops.
                            if (AlBeanSwitchesInner.get(i).getDeviceId().equals(alDevices.get(position).getDeviceId())) {
                                AlBeanSwitchesInner.remove(i);
                                break;
                            }
                        }
                        // A new adapter and a new two-column layout manager are set on the main
                        // grid after each toggle, instead of notifying the old adapter of the
                        // change.
                        gvDevices.setHasFixedSize(true);
                        mLayoutManager = new GridLayoutManager(getActivity(), 2);

                        gvDevices.setLayoutManager(mLayoutManager);
                        mAdapter = new SelectDeviceAdapter();
                        gvDevices.setAdapter(mAdapter);
                    } else {
                        holder.tv_ok.setVisibility(View.VISIBLE);
                        AlBeanSwitchesInner.add(alDevices.get(position));
                        gvDevices.setHasFixedSize(true);
                        mLayoutManager = new GridLayoutManager(getActivity(), 2);

                        gvDevices.setLayoutManager(mLayoutManager);
                        mAdapter = new SelectDeviceAdapter();
                        gvDevices.setAdapter(mAdapter);
                    }
                }
            });
        }


        @Override
        public int getItemCount() {
            // A null list counts as an empty grid instead of throwing.
            return (alDevices == null) ? 0 : alDevices.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            LinearLayout lay_main;
            TextView tv_device_name, tv_ok;
            ImageView iv_tick;

            public ViewHolder(View itemView) {
                super(itemView);
                tv_device_name = (TextView) itemView.findViewById(R.id.tv_device_name);
                lay_main = (LinearLayout) itemView.findViewById(R.id.lay_main);
                tv_ok = (TextView) itemView.findViewById(R.id.tv_ok);
            }
        }
    }

    /**
     * Shows the current selection on the main screen, each name with a delete icon. It reads
     * AlBeanSwitchesInner directly and has no list of its own.
     */
    public class SelectDeviceAdapter extends RecyclerView.Adapter<SelectDeviceAdapter.DataObjectHolder> {

        @Override
        public DataObjectHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.add_textview, viewGroup, false);
            return new DataObjectHolder(view);
        }

        @Override
        public void onBindViewHolder(DataObjectHolder dataObjectHolder, final int i) {
            dataObjectHolder.tv_add_device.setText(AlBeanSwitchesInner.get(i).getDeviceName());
            dataObjectHolder.iv_delete_device.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removes by the position captured at bind time. notifyDataSetChanged then
                    // rebinds every row, so each listener gets its new position: deleting B at 1
                    // from [A,B,C] leaves [A,C], and C is rebound at 1.
                    AlBeanSwitchesInner.remove(i);
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return AlBeanSwitchesInner.size();
        }

        public class DataObjectHolder extends RecyclerView.ViewHolder {
            ImageView iv_delete_device;
            TextView tv_add_device, tv_device_topic;

            public DataObjectHolder(View itemView) {
                super(itemView);
                tv_add_device = (TextView) itemView.findViewById(R.id.tv_add_device);
                tv_device_topic = (TextView) itemView.findViewById(R.id.tv_device_topic);
                iv_delete_device = (ImageView) itemView.findViewById(R.id.iv_delete_device);
            }
        }
    }

    /**
     * Requests the device list asynchronously through Retrofit, sending the stored access token as
     * a Bearer header. The callbacks below parse the answer into alDevices, retry on a non-success
     * status, or log in again on an authorization failure.
     */
    private void getDevices() {
        RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(DomainUrl.strDomain)
                .build();

        RegisterAPI apiInterface = restAdapter.create(RegisterAPI.class);

        apiInterface.getDivices("Bearer " + session.getAccessToken(), "-1", new Callback<Response>() {

            @Override
            public void success(Response result, Response response) {
                // the screen was left before the answer came: nothing to show it on
                if (!isAdded()) {
                    return;
                }
                String s = "";
                try {
                    // Only the first line of the body is read, so the JSON is expected to arrive
                    // on one line.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(result.getBody().in()));
                    s = reader.readLine();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // A null line (empty body), an empty line or the literal text "null" is treated as
                // a server error and nothing is parsed.
                if (s == null || s.equals("") || s.equals("null")) {

                    Toast.makeText(getActivity(), "Server Error!!", Toast.LENGTH_LONG).show();
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        // A missing bwapi-status key throws JSONException and ends in the error
                        // toast below.
                        if (jsonObject.getString("bwapi-status").equals("success")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");

                            for (int w = 0; w < jsonArray.length(); w++) {
                                BeanSwitches beanSwitches = new BeanSwitches();
                                JSONObject jobj = jsonArray.getJSONObject(w);
                                beanSwitches.setDeviceId(jobj.getString("device_id"));
                                beanSwitches.setDeviceName(jobj.getString("device_name"));
                                beanSwitches.setLastMessegeRecieved(jobj.getString("last_received_message"));
                                beanSwitches.setLastActive(jobj.getString("last_active"));
                                beanSwitches.setActiveStatus(jobj.getString("last_active").equalsIgnoreCase("Inactive") ? false : true);

                                // For an active device, the topic is the first string of the first
                                // inner array: active_topics [["t1","x"],["t2"]] gives "t1".
                                if (beanSwitches.getLastActive().equalsIgnoreCase("active")) {
                                    JSONArray jsonArray1 = jobj.getJSONArray("active_topics");
                                    if (jsonArray1.length() != 0) {
                                        beanSwitches.setTopicName(jsonArray1.getJSONArray(0).getString(0));
                                    }
                                }
                                // No adapter is notified here, because alDevices is shown only
                                // when the dialog is next opened.
                                alDevices.add(beanSwitches);
                            }

                        } else if (nRetry++ < 5) {
                            getDevices();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(getActivity(), "Server Error!!", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (!isAdded()) {
                    return;
                }
                String s = error.toString();
                // an expired token is renewed by logging in again
                if (s.contains("Unauthorized") || s.contains("401")) {
                    getLogin();
                } else {
                    Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_LONG).show();
                }
            }

        });
    }

    /**
     * Logs in again with the stored email and password plus the client id and secret, using the
     * password grant type. On success it stores the new token and the signed-in flags, then
     * fetches the device list again.
     */
    private void getLogin() {
        RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(DomainUrl.strDomain)
                .build();

        RegisterAPI apiInterface = restAdapter.create(RegisterAPI.class);

        // The spinner stays visible until every path below, success or failure, hides it again.
        progressBar.setVisibility(View.VISIBLE);
        apiInterface.login(session.getEmail(), session.getPassword(), DomainUrl.clientIDForCustomer, DomainUrl.clientSecretForCustomer, "password", new Callback<Response>() {
            @Override
            public void success(Response result, Response response) {
                if (!isAdded()) {
                    return;
                }
                String s = "";
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(result.getBody().in()));
                    s = reader.readLine();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Any body containing "error", "exception" or "Exception" is rejected before
                // parsing, even if it might be valid JSON.
                if (s == null || s.equals("") || s.equals("null") || s.contains("error") || s.contains("exception") || s.contains("Exception")) {

                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(getActivity(), "Server Error!!", Toast.LENGTH_LONG).show();
                } else {

                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        if (jsonObject.getString("bwapi-status").equals("success")) {
                            // The token is saved before getDevices is called so that the repeated
                            // request sends the new one.
                            session.setAccessToken(jsonObject.getString("token"));
                            session.setLoggedinOrLoggedout("1");
                            session.setSignedIn("1");
                            progressBar.setVisibility(View.GONE);
                            getDevices();
                        } else {
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(getActivity(), "Try Again", Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        progressBar.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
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
}
