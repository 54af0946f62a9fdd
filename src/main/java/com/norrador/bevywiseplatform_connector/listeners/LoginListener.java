package com.norrador.bevywiseplatform_connector.listeners;

import java.net.MalformedURLException;

/**
 * This class interface is implemented by the listeners
 * that have to be triggered upon success or failure of
 * login operations
 *
 */
public interface LoginListener extends FailedOperationListener{

	/**
	 * Same token triple as signup, but this callback may throw MalformedURLException.
	 */
	public void onLoginSuccess(String token, String refreshToken, Long expiresIn) throws MalformedURLException;
}
