package com.norrador.bevywiseplatform_connector;

import com.norrador.bevywiseplatform_connector.listeners.FailedOperationListener;

import java.net.MalformedURLException;

/**
 *
 * This class interface is implemented by the listeners
 * that have to be triggered upon success or failure of token refresh
 * operations
 *
 */

interface TokenRefreshListener extends FailedOperationListener {

	/**
	 * Receives the new token pair; expiresIn is a boxed Long and can hold null. The declared
	 * MalformedURLException must be handled by callers.
	 */
	public void onTokenRefreshSuccess(String token, String refreshToken, Long expiresIn) throws MalformedURLException;




}
