// Stands in for the Zoho live-chat library's SystemMessage: the messages an app may word itself.
package com.zoho.commons;

public enum SystemMessage {
    RATING_AND_FEEDBACK_COMPLETED, RATING_COMPLETED, FEEDBACK_COMPLETED
}
