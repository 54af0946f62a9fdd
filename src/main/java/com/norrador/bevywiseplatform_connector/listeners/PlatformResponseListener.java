package com.norrador.bevywiseplatform_connector.listeners;

/**
 * This class interface is implemented by the listeners
 * that have to be triggered upon success or failure of
 * logout and send command operations
 *
 */
public interface PlatformResponseListener extends FailedOperationListener  {

	/**
	 * Success carries no payload; only completion is reported, and failures go to onFailure.
	 */
	public void onSuccess();

}
