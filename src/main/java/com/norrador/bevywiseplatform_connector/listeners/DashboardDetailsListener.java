package com.norrador.bevywiseplatform_connector.listeners;

import org.json.JSONObject;

/**
 * This class interface is implemented by the listeners
 * that have to be triggered upon success or failure of
 * get dashboard details operations
 *
 */
public interface DashboardDetailsListener extends FailedOperationListener {
    /**
     * Details arrive as one JSONObject; failures go to the inherited onFailure.
     */
    public void onDashboardDetailsSuccess(JSONObject dashboardDetails);
}
