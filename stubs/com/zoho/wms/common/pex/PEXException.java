// Stands in for the Zoho WMS library's PEXException: a PEX request that is not well formed.
package com.zoho.wms.common.pex;

public class PEXException extends Exception {
    public PEXException(String message) {
        super(message);
    }
}
