package com.norrador.bevywiseplatform_connector.exceptions;

/**
 * Exception to indicate no password
 * upon a requests triggering a login
 * exception for the first time
 *
 *
 */
public class PasswordNotFoundException extends Exception{
	/**
	 * Checked exception, so callers must catch or declare it. The message is passed straight to
	 * Exception.
	 */
	public PasswordNotFoundException(String errorMessage) {
		super(errorMessage);
	}

}
