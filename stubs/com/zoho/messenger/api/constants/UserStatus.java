// Stands in for the Zoho messenger library's UserStatus; the handlers only take it as a parameter type.
package com.zoho.messenger.api.constants;

public enum UserStatus {
}
