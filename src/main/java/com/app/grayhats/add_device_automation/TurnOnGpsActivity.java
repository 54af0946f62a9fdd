/*
 * Shows no layout of its own. If the GPS provider is on, it goes straight to WifiActivity;
 * otherwise it asks Google Play services for the location-settings dialog and acts on the answer.
 * Every path finishes this activity: after starting WifiActivity, when the user declines, when the
 * dialog cannot be shown, or when the settings cannot be changed.
 */
package com.app.grayhats.add_device_automation;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

// the location check that the Wi-Fi scan needs, then on to WifiActivity
public class TurnOnGpsActivity extends AppCompatActivity {
    /**
     * The request code that onActivityResult matches to the resolution dialog started below.
     */
    public static final int REQUEST_CHECK_SETTINGS = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Stays false if the check throws, which leads to the settings request instead of the
        // scan.
        boolean gps_enabled = false;

        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (!gps_enabled)
            displayLocationSettingsRequest();
        else
            openWifi();
    }

    private void openWifi() {
        startActivity(new Intent(TurnOnGpsActivity.this, WifiActivity.class));
        finish();
    }

    private void displayLocationSettingsRequest() {
        final GoogleApiClient googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API).build();
        googleApiClient.connect();

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        // setAlwaysShow removes the dialog's "never" choice, so the user sees only yes or no.
        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                // The client is only needed for this one check, so it is released as soon as the
                // answer arrives.
                googleApiClient.disconnect();
                final Status status = result.getStatus();
                // RESOLUTION_REQUIRED means a system dialog can turn the settings on; the user's
                // choice comes back through onActivityResult.
                if (status.getStatusCode() == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
                    try {
                        status.startResolutionForResult(TurnOnGpsActivity.this, REQUEST_CHECK_SETTINGS);
                    } catch (IntentSender.SendIntentException e) {
                        finish();
                    }
                } else if (status.getStatusCode() == LocationSettingsStatusCodes.SUCCESS) {
                    // SUCCESS means the current settings already satisfy the high-accuracy
                    // request.
                    openWifi();
                } else {
                    // Any other status, such as SETTINGS_CHANGE_UNAVAILABLE, closes the screen
                    // without going on to the scan.
                    finish();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, including the user's refusal (RESULT_CANCELED) or a different request
        // code, closes the flow.
        if (requestCode == REQUEST_CHECK_SETTINGS && resultCode == RESULT_OK)
            openWifi();
        else
            finish();
    }
}
