package com.norrador.bevywiseplatform_connector.listeners;

import org.json.JSONArray;

/**
 * This class interface is implemented by the listeners
 * that have to be triggered upon success or failure of
 * get events list operations
 *
 */
public interface EventsListListener extends FailedOperationListener {
    /**
     * offset is a primitive long and always present; isOpen is boxed and can hold null.
     */
    public void onGetDeviceEventSuccess(JSONArray eventList, Boolean isOpen, long offset);
}
