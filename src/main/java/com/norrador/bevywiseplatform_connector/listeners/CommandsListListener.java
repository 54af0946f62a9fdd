package com.norrador.bevywiseplatform_connector.listeners;

import org.json.JSONArray;

/**
 * This class interface is implemented by the listeners
 * that have to be triggered upon success or failure of
 * get command list operations
 */
public interface CommandsListListener extends FailedOperationListener {
    /**
     * isOpen is a boxed Boolean and can hold null; messageId is a primitive long.
     */
    public void onGetDeviceCmdsSuccess(JSONArray commandList, Boolean isOpen, long messageId);
}
