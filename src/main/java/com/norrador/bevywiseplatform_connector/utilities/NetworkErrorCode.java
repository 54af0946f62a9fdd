package com.norrador.bevywiseplatform_connector.utilities;

/**
 * Enumerated variable to indicate its status to correctly
 * map the results from an operation
 *
 */
public enum NetworkErrorCode {
    NO_ERROR,
    TIMED_OUT,
    WRONG_STATUS,
    UNKNOWN_ERROR,
    JSON_ERROR,
    /**
     * MUST_LOGIN is separate from AUTHENTICATION_ERROR. Adding or reordering constants changes
     * their ordinal values.
     */
    AUTHENTICATION_ERROR, MUST_LOGIN;

}
