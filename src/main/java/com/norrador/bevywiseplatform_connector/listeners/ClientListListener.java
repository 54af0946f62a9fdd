/*
 * Callback that receives the client list as a JSON array, or a failure message.
 */
package com.norrador.bevywiseplatform_connector.listeners;

import org.json.JSONArray;

public interface ClientListListener extends FailedOperationListener{
	public void onGetClientListSuccess(JSONArray clientList);

}
