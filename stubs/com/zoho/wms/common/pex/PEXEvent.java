// Stands in for the Zoho WMS library's PEXEvent: the request an event is about.
package com.zoho.wms.common.pex;

public class PEXEvent {
    public final PEXRequest request;

    public PEXEvent(PEXRequest request) {
        this.request = request;
    }
}
