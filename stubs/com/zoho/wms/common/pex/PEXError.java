// Stands in for the Zoho WMS library's PEXError: a failed PEX request.
package com.zoho.wms.common.pex;

public class PEXError {
}
