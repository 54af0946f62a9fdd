package com.norrador.bevywiseplatform_connector.listeners;

import org.json.JSONObject;

/**
 * This class interface is implemented by the listeners
 * that have to be triggered upon success or failure of
 * generate device authentication key operations
 */
public interface DeviceAuthKeyListener extends FailedOperationListener {
    /**
     * Called with the whole result object; failures go to the inherited onFailure.
     */
    public void onAuthKeyGenerated(JSONObject result);
}
