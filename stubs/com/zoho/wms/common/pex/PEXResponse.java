// Stands in for the Zoho WMS library's PEXResponse: the parsed answer to a PEX request.
package com.zoho.wms.common.pex;

public class PEXResponse {
    private final Object data;

    public PEXResponse(Object data) {
        this.data = data;
    }

    public Object get() {
        return data;
    }
}
