package com.norrador.bevywiseplatform_connector.listeners;

import org.json.JSONArray;

/**
 * This class interface is implemented by the listeners
 * that have to be triggered upon success or failure of
 * get device list operations
 */
public interface DeviceListListener extends FailedOperationListener {
    /**
     * offset is a primitive long and always present; isOpen is boxed and can hold null.
     */
    public void onGetDeviceListSuccess(JSONArray deviceList, Boolean isOpen, long offset);
}
