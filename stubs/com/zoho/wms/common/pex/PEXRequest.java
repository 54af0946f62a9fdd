// Stands in for the Zoho WMS library's PEXRequest: a request to a WMS service (path, parameters, headers, handler).
package com.zoho.wms.common.pex;

import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

public class PEXRequest {
    private final String service;
    private final String url;
    private final Hashtable<?, ?> params;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private String method = "GET";
    private PEXEventHandler handler;

    public PEXRequest(String service, String url, Hashtable<?, ?> params) throws PEXException {
        if (service == null || url == null) {
            throw new PEXException("a PEX request needs a service and a path");
        }
        this.service = service;
        this.url = url;
        this.params = params;
    }

    public void setMethod(String method) throws PEXException {
        if (!"GET".equals(method) && !"POST".equals(method)) {
            throw new PEXException("unsupported method " + method);
        }
        this.method = method;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public void setHandler(PEXEventHandler handler) {
        this.handler = handler;
    }

    public String getService() { return service; }
    public String getUrl() { return url; }
    public Hashtable<?, ?> getParams() { return params; }
    public Map<String, String> getHeaders() { return headers; }
    public String getMethod() { return method; }
    public PEXEventHandler getHandler() { return handler; }
}
