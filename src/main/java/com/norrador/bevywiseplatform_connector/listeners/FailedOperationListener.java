package com.norrador.bevywiseplatform_connector.listeners;

/**
 * This class interface is implemented by the listeners
 * that have to be triggered upon a failure to perform operation
 *
 */
public interface FailedOperationListener {

	/**
	 * Single failure path for every interface that extends this one; only a message is passed.
	 */
	public void onFailure(String message);


}
