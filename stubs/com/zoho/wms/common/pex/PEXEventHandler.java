// Stands in for the Zoho WMS library's PEXEventHandler: the callbacks of one PEX request.
package com.zoho.wms.common.pex;

public interface PEXEventHandler {
    void onBeforeSend(PEXEvent event);

    void onProgress(PEXResponse response);

    void onSuccess(PEXResponse response);

    void onComplete(PEXResponse response, boolean isSuccess);

    void onFailure(PEXError error);

    void onTimeOut(PEXEvent event);
}
