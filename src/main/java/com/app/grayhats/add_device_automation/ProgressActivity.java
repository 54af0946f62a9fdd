/*
 * Takes the chosen network name, its password and the MQTT key and token from the starting intent,
 * then requests the plug's wifisave page with them as query parameters. The first line of the
 * reply decides the result: text containing "Credentials Saved" means success, and any other
 * answer shows Reset Plug. A failed request calls connectLocal again, and all attempts share the
 * nRetry counter, so the page is tried at most six times. On success the phone rejoins the home
 * network and HomeActivity comes to the front.
 */
package com.app.grayhats.add_device_automation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.app.grayhats.DomainUrl;
import com.app.grayhats.HomeActivity;
import com.app.grayhats.R;
import com.app.grayhats.RegisterAPI;
import com.github.ybq.android.spinkit.style.Circle;
import com.thanosfisherman.wifiutils.WifiUtils;
import com.thanosfisherman.wifiutils.wifiConnect.ConnectionSuccessListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

// hands the home network and the MQTT key to the plug's setup page, then back to the device list
public class ProgressActivity extends AppCompatActivity {
    TextView tv_status;
    ProgressBar progressBar;
    /**
     * Starts at -1 so that the first connectLocal raises it to 0; the attempts are therefore
     * numbered 0 through 5.
     */
    int nRetry = -1;
    String sSelectSSID = "", sSelectPass = "", sMqttAuthToken = "", sMqttAuthKey = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_progress);
        tv_status = (TextView) findViewById(R.id.tv_status);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setIndeterminateDrawable(new Circle());

        sMqttAuthKey = getIntent().getStringExtra("mqttAuthKey");
        sMqttAuthToken = getIntent().getStringExtra("mqttAuthToken");
        sSelectSSID = getIntent().getStringExtra("wifiSSID");
        sSelectPass = getIntent().getStringExtra("wifiPSW");

        connectLocal();
    }

    private void connectLocal() {

        // Counted before the request is sent, so failure sees the number of the attempt that just
        // failed.
        nRetry++;

        String sServerName = "mqtt-broker.example";

        String url = null;
        try {
            // The network name and password are URL-encoded; for example, a name "My Home" is sent
            // as My+Home.
            url = DomainUrl.strPlugSetup + "/wifisave?s=" + URLEncoder.encode(sSelectSSID, "UTF-8") +
                    "&p=" + URLEncoder.encode(sSelectPass, "UTF-8") +
                    "&user_name=" + sMqttAuthKey +
                    "&pass_word=" + sMqttAuthToken +
                    "&server=" + sServerName + "&port=1883" + "&";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Built anew for every attempt. Retrofit 1 on Android runs the callbacks on the main
        // thread, which lets them update the views.
        RegisterAPI api = new RestAdapter.Builder().setEndpoint(url).build().create(RegisterAPI.class);
        api.connectWiFi(new Callback<Response>() {
            @Override
            public void success(Response responce, Response response) {
                String sMessage = "";
                try {
                    // Only the first line of the body is read, and it is null when the body is
                    // empty.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(responce.getBody().in()));
                    sMessage = reader.readLine();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                progressBar.setVisibility(View.GONE);
                // A reply without the expected text still counts as an answer, so this path makes
                // no retry.
                if (sMessage != null && sMessage.contains("Credentials Saved")) {
                    tv_status.setText("Successfully Added");
                    Toast.makeText(ProgressActivity.this, "Successfully Added", Toast.LENGTH_LONG).show();

                    // back on the home network, the new plug shows in the device list
                    WifiUtils.withContext(ProgressActivity.this).connectWith(sSelectSSID, sSelectPass).onConnectionResult(new ConnectionSuccessListener() {
                        @Override
                        public void isSuccessful(boolean isSuccess) {
                            // CLEAR_TOP finishes the activities above an existing HomeActivity in
                            // the task and returns to it. This runs whatever isSuccessful reports.
                            startActivity(new Intent(ProgressActivity.this, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            finish();
                        }
                    }).start();
                } else {
                    tv_status.setText("Reset Plug");
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // Attempts 0 through 4 retry on failure, and only the failure of attempt 5 ends
                // the loop.
                if (nRetry == 5) {
                    progressBar.setVisibility(View.GONE);
                    tv_status.setText("Reset Plug");
                    Toast.makeText(ProgressActivity.this, "Reset Plug", Toast.LENGTH_LONG).show();
                } else {
                    connectLocal();
                }
            }
        });
    }
}
