// Stands in for the Zoho WMS library's WmsService: the services a PEX request can be addressed to.
package com.zoho.wms.common;

public class WmsService {
    public static final String LIVEDESK = "LD";
}
