/*
 * Signup callback that receives a token, refresh token and expiry, or a failure message.
 */
package com.norrador.bevywiseplatform_connector.listeners;

public interface SignupListener extends FailedOperationListener{

	public void onSignupSuccess(String token, String refreshToken, Long expiresIn) ;
}
