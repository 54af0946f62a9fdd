/*
 * Declares no methods and extends no other listener interface.
 */
package com.norrador.bevywiseplatform_connector.listeners;

public interface SubscriptionsListListener {
}
