/*
 * Walks the user through putting a device onto a home Wi-Fi network. On creation it asks the
 * server for MQTT credentials using the session's bearer token. Only a successful reply with a
 * non-empty auth key leads to enabling Wi-Fi and scanning, and the scan results fill a list of
 * networks. Each row prefills a saved password; tapping go joins that network, saves the
 * credentials locally, cycles Wi-Fi, then after delays joins the device's setup hotspot and hands
 * the MQTT pair and chosen network to ProgressActivity. The string fields carry state between
 * these asynchronous callbacks.
 */
package com.app.grayhats.add_device_automation;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.app.grayhats.DomainUrl;
import com.app.grayhats.R;
import com.app.grayhats.RegisterAPI;
import com.app.grayhats.UserSessionManager;
import com.github.ybq.android.spinkit.style.Circle;
import com.thanosfisherman.wifiutils.WifiConnectorBuilder;
import com.thanosfisherman.wifiutils.WifiUtils;
import com.thanosfisherman.wifiutils.wifiConnect.ConnectionSuccessListener;
import com.thanosfisherman.wifiutils.wifiScan.ScanResultsListener;
import com.thanosfisherman.wifiutils.wifiState.WifiStateListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class WifiActivity extends AppCompatActivity {

    TextView tv_back, tv_next;
    ProgressBar progressBar;
    /**
     * Backing list for the adapter, read by position; it is replaced only when a scan returns at
     * least one network, so an empty scan leaves the previous rows in place.
     */
    List<ScanResult> list_ssids = new ArrayList<>();
    Button btn_next;
    /**
     * Local database holding tblssid, read to prefill passwords on bind and written after a
     * successful connection.
     */
    SQLiteDatabase GrayHats;
    SsidAdapter ssidAdapter;
    /**
     * All four start empty and are filled asynchronously: the MQTT pair by the auth request, the
     * SSID and password once a connection is accepted, so the values sent onward depend on both
     * steps having finished.
     */
    String sSelectSSID = "", sSelectPass = "", sMqttAuthToken = "", sMqttAuthKey = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi);
        tv_back = findViewById(R.id.tv_back);
        tv_next = findViewById(R.id.tv_next);
        progressBar = findViewById(R.id.progressBar);
        Circle style = new Circle();
        progressBar.setIndeterminateDrawable(style);
        // Reopened on every creation; openOrCreateDatabase creates the database file if it does
        // not exist yet.
        GrayHats = openOrCreateDatabase("printu", MODE_PRIVATE, null);
        // This instance is never attached to a RecyclerView; the scan callback builds and attaches
        // a fresh adapter.
        ssidAdapter = new SsidAdapter();
        // Everything else hangs off this call, so no networks are listed until the server has
        // returned an auth key.
        generateMqttAuth();
    }

    /**
     * Requests MQTT credentials; on success enables Wi-Fi and starts a scan, and each toast marks
     * a different stopping point: server reply, JSON parsing, Wi-Fi enabling, or request failure.
     */
    private void generateMqttAuth() {
        RestAdapter adapter = new RestAdapter.Builder().setEndpoint(DomainUrl.strDomain).build();
        RegisterAPI api = adapter.create(RegisterAPI.class);
        UserSessionManager sessionManager = new UserSessionManager(this);
        // The session's access token is sent with the "Bearer " prefix, so an absent token is sent
        // as that prefix followed by whatever the session manager returns.
        String strBarierToken = "Bearer " + sessionManager.getAccessToken();

        api.mqttAuth(strBarierToken, "Read Write", "Hello World", new Callback<Response>() {
            @Override
            public void success(Response result, Response response) {
                BufferedReader reader = null;
                String response_data = "";
                try {
                    reader = new BufferedReader(new InputStreamReader(result.getBody().in()));
                    // Only the first line of the body is read, so the JSON reply is expected on
                    // one line; an IOException leaves response_data as "" and readLine returns
                    // null at end of stream, both caught by the check below.
                    response_data = reader.readLine();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // An empty body, a null read, or the literal text "null" all end in the "Server
                // Error!!" toast instead of a parse attempt.
                if (response_data != null && !response_data.equals("") && !response_data.equals("null")) {
                    try {
                        JSONObject json = new JSONObject(response_data);
                        String bwapi_status = json.getString("bwapi-status");
                        // Any status other than "success" ends the flow with no message, leaving
                        // the list empty.
                        if (bwapi_status.equals("success")) {
                            JSONObject dataObj = json.getJSONObject("data");
                            sMqttAuthToken = dataObj.getString("auth_token");
                            sMqttAuthKey = dataObj.getString("auth_key");
                            // An empty auth key also stops here silently, so Wi-Fi is never
                            // touched without usable MQTT credentials.
                            if (!sMqttAuthKey.equalsIgnoreCase("")) {
                                WifiUtils.withContext(WifiActivity.this).enableWifi(new WifiStateListener() {
                                    @Override
                                    public void isSuccess(boolean isSuccess) {
                                        if (isSuccess) {
                                            WifiUtils.withContext(WifiActivity.this).scanWifi(new ScanResultsListener() {
                                                @Override
                                                public void onScanResults(@NonNull List<ScanResult> list) {

                                                    // Scans with zero results are ignored rather than
                                                    // clearing the displayed list.
                                                    if (list.size() > 0) {
                                                        list_ssids.clear();
                                                        list_ssids.addAll(list);
                                                        RecyclerView recyclerview = findViewById(R.id.recyclerviewProducts);
                                                        // A new adapter and layout manager are attached on
                                                        // every non-empty scan, so the list is rebuilt from
                                                        // list_ssids each time.
                                                        ssidAdapter = new SsidAdapter();
                                                        recyclerview.setLayoutManager(new LinearLayoutManager(WifiActivity.this, LinearLayoutManager.VERTICAL, false));
                                                        recyclerview.setAdapter(ssidAdapter);
                                                    }
                                                }
                                            }).start();
                                        } else {
                                            Toast.makeText(WifiActivity.this, "COULDN'T ENABLE WIFI", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            }
                        }
                    } catch (JSONException e) {
                        Toast.makeText(WifiActivity.this, "Server Error!!", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(WifiActivity.this, "Server Error!!", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Covers network and HTTP errors from Retrofit; nothing is retried automatically.
                Toast.makeText(WifiActivity.this, "Please retry again", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Adapter over list_ssids; each row shows one network with a password field, show and hide
     * toggles, and a go action that runs the full provisioning chain.
     */
    public class SsidAdapter extends RecyclerView.Adapter<SsidAdapter.ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.row_ssid, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Appending "" turns a null SSID into the text "null" instead of throwing.
            holder.tv_ssid.setText(list_ssids.get(position).SSID + "");

            // Prefill the password saved earlier for this network
            Cursor cursor = GrayHats.rawQuery("SELECT * FROM tblssid", null);
            // Every bind scans the whole table by column index: index 1 is compared with the
            // trimmed SSID and index 2 becomes the password; if several rows match, the last one
            // read wins.
            if (cursor.getCount() != 0) {
                while (cursor.moveToNext()) {
                    if (list_ssids.get(position).SSID.trim().equals(cursor.getString(1))) {
                        holder.et_pass.setText(cursor.getString(2));
                    }
                }
            }
            cursor.close();

            // Listeners are set again on every bind because holders are recycled between rows and
            // must act on the current holder's views.
            holder.img_visible_pswd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reveals the typed password and swaps which eye icon is visible, so exactly
                    // one toggle is shown at a time.
                    holder.et_pass.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    holder.img_visible_pswd.setVisibility(View.GONE);
                    holder.img_invisible_pswd.setVisibility(View.VISIBLE);
                }
            });

            holder.img_invisible_pswd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Masks the password again; the class and variation flags are combined so the
                    // field stays a text field.
                    holder.et_pass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    holder.img_visible_pswd.setVisibility(View.VISIBLE);
                    holder.img_invisible_pswd.setVisibility(View.GONE);
                }
            });

            // Starts provisioning for this row's network, using the SSID shown in the row and the
            // password currently typed.
            holder.tv_go.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The activity's single progress bar is shown here and hidden on every failure
                    // path and just before the hand-off.
                    ProgressBar progressBar = findViewById(R.id.progressBar);
                    progressBar.setVisibility(View.VISIBLE);
                    WifiUtils.withContext(getApplicationContext()).enableWifi(new WifiStateListener() {
                        @Override
                        public void isSuccess(boolean isSuccess) {
                            if (isSuccess) {
                                WifiUtils.withContext(WifiActivity.this)
                                        .connectWith(holder.tv_ssid.getText().toString().trim(), holder.et_pass.getText().toString().trim())
                                        .onConnectionResult(new ConnectionSuccessListener() {
                                            @Override
                                            public void isSuccessful(boolean isSuccess) {
                                                WifiManager wifiMgr = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                                                WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
                                                String name = wifiInfo.getSSID();

                                                try {
                                                    // getSSID returns the name wrapped in double quotes
                                                    // when it is a readable string, e.g. "\"HomeNet\""
                                                    // becomes HomeNet, so it can be compared with the
                                                    // row label.
                                                    name = name.replace("\"", "");
                                                } catch (Exception ex) {

                                                }

                                                // Failure is reported only when the library says it
                                                // failed and the phone is not already on the chosen
                                                // network; for example isSuccess false but current
                                                // SSID "HomeNet" with row "HomeNet" still continues.
                                                if (!isSuccess && !name.equalsIgnoreCase(holder.tv_ssid.getText().toString().trim())) {
                                                    progressBar.setVisibility(View.GONE);
                                                    Toast.makeText(WifiActivity.this, "Wrong password", Toast.LENGTH_SHORT).show();
                                                } else {
                                                    // Copied to fields because the later delayed
                                                    // callbacks and the hand-off Intent read them after
                                                    // this listener returns.
                                                    sSelectSSID = holder.tv_ssid.getText().toString().trim();
                                                    sSelectPass = holder.et_pass.getText().toString().trim();

                                                    // Wi-Fi is switched off here and back on just below,
                                                    // cycling the radio before the device hotspot is
                                                    // joined.
                                                    WifiUtils.withContext(WifiActivity.this).disableWifi();

                                                    // Update-or-insert keeps a single row per network
                                                    // name, so the prefill query finds at most one match
                                                    // for networks saved this way.
                                                    Cursor cursor = GrayHats.rawQuery("SELECT * FROM tblssid where name=?", new String[]{sSelectSSID});
                                                    if (cursor.getCount() > 0) {
                                                        GrayHats.execSQL("UPDATE  tblssid set password=? where name=?;", new Object[]{sSelectPass, sSelectSSID});
                                                    } else {
                                                        GrayHats.execSQL("INSERT INTO tblssid (name,password) VALUES(?,?);", new Object[]{sSelectSSID, sSelectPass});
                                                    }
                                                    cursor.close();
                                                    WifiUtils.withContext(WifiActivity.this).enableWifi(new WifiStateListener() {
                                                        @Override
                                                        public void isSuccess(boolean isSuccess) {
                                                            // The 5000 ms delay gives the re-enabled radio time
                                                            // before any connection is attempted.
                                                            Handler handler = new Handler();
                                                            handler.postDelayed(new Runnable() {
                                                                public void run() {
                                                                    final WifiConnectorBuilder.WifiUtilsBuilder wifiBuilder = WifiUtils.withContext(WifiActivity.this);
                                                                    // Rejoins the chosen network with a listener that
                                                                    // ignores the result; cancelAutoConnect is then
                                                                    // called on the same builder.
                                                                    wifiBuilder.connectWith(sSelectSSID, sSelectPass).onConnectionResult(new ConnectionSuccessListener() {
                                                                        @Override
                                                                        public void isSuccessful(boolean isSuccess) {

                                                                        }
                                                                    }).start();
                                                                    wifiBuilder.cancelAutoConnect();

                                                                    // Join the device's setup hotspot to hand over the credentials
                                                                    WifiUtils.withContext(WifiActivity.this)
                                                                            .connectWith("DeviceSetup", "DEVICE_AP_PASSWORD")
                                                                            .onConnectionResult(new ConnectionSuccessListener() {
                                                                                @Override
                                                                                public void isSuccessful(boolean isSuccess) {
                                                                                    WifiManager wifiMgr = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                                                                                    WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
                                                                                    String name = wifiInfo.getSSID();

                                                                                    try {
                                                                                        name = name.replace("\"", "");
                                                                                    } catch (Exception ex) {

                                                                                    }

                                                                                    // Same rule as before: the hand-off is skipped only
                                                                                    // if the library reports failure and the current
                                                                                    // SSID, compared case-insensitively, is not
                                                                                    // "devicesetup".
                                                                                    if (!isSuccess && !name.equalsIgnoreCase("devicesetup")) {
                                                                                        progressBar.setVisibility(View.GONE);
                                                                                        Toast.makeText(WifiActivity.this, "No Device Near by. Try again", Toast.LENGTH_SHORT).show();
                                                                                    } else {
                                                                                        Handler handler = new Handler();
                                                                                        // Waits another 5000 ms on the hotspot before hiding
                                                                                        // the progress bar and opening ProgressActivity.
                                                                                        handler.postDelayed(new Runnable() {
                                                                                            public void run() {
                                                                                                progressBar.setVisibility(View.GONE);
                                                                                                Intent intent = new Intent(WifiActivity.this, ProgressActivity.class);
                                                                                                // Passes the MQTT pair and the saved network
                                                                                                // credentials under these four extra keys for the
                                                                                                // next screen to send to the device.
                                                                                                intent.putExtra("mqttAuthKey", sMqttAuthKey);
                                                                                                intent.putExtra("mqttAuthToken", sMqttAuthToken);
                                                                                                intent.putExtra("wifiSSID", sSelectSSID);
                                                                                                intent.putExtra("wifiPSW", sSelectPass);
                                                                                                startActivity(intent);
                                                                                            }
                                                                                        }, 5000);

                                                                                    }
                                                                                }
                                                                            }).start();
                                                                }
                                                            }, 5000);
                                                        }
                                                    });
                                                }
                                            }
                                        }).start();
                            } else {
                                // Reached when Wi-Fi could not be enabled; the progress bar is
                                // hidden so the user can tap go again.
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(WifiActivity.this, "Enable Wifi", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            });
        }

        @Override
        public int getItemCount() {
            // Guards against a null list; the field is initialised at construction and only
            // cleared and refilled in the shown code.
            if (list_ssids == null) {
                return 0;
            }
            return list_ssids.size();
        }


        /**
         * Caches the row's views once at creation so binding does not search the layout again.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            TextView tv_ssid, tv_go;
            EditText et_pass;
            ImageView img_visible_pswd, img_invisible_pswd;

            public ViewHolder(View view) {
                super(view);

                tv_ssid = view.findViewById(R.id.tv_ssid);
                et_pass = view.findViewById(R.id.et_pass);
                tv_go = view.findViewById(R.id.tv_go);
                img_visible_pswd = view.findViewById(R.id.img_visible_pswd);
                img_invisible_pswd = view.findViewById(R.id.img_invisible_pswd);
            }
        }
    }
}
