// Stands in for the Zoho WMS library's WMSEventException: a PEX event could not be dispatched.
package com.zoho.wms.common.exception;

public class WMSEventException extends Exception {
    public WMSEventException(String message) {
        super(message);
    }
}
