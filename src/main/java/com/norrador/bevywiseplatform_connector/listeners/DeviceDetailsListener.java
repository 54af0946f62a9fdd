package com.norrador.bevywiseplatform_connector.listeners;

import org.json.JSONObject;

/**
 * This class interface is implemented by the listeners
 * that have to be triggered upon success or failure of
 * get device details list operations
 *
 */
public interface DeviceDetailsListener extends FailedOperationListener {
    /**
     * Delivers a single JSONObject, not an array; failures arrive through onFailure.
     */
    public void onDeviceDetailsSuccess(JSONObject deviceList);
}
