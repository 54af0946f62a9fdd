// Stands in for the Zoho WMS library's PEXError: a failed PEX request (HTTP status, or -1, and the reason).
package com.zoho.wms.common.pex;

public class PEXError {
    public final int code;
    public final String message;

    public PEXError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
