// Stands in for the Zoho live-chat library's LiveChatAdapter: sends a LIVEDESK PEX request to the chat service over HTTP
// (form-encoded, on its own thread) and reports the parsed answer to the request's handler.
package com.zoho.livechat.android.comm;

import com.zoho.livechat.android.ZohoLiveChat;
import com.zoho.livechat.android.constants.UrlUtil;
import com.zoho.livechat.android.utils.LiveChatUtil;
import com.zoho.wms.common.HttpDataWraper;
import com.zoho.wms.common.WmsService;
import com.zoho.wms.common.exception.WMSEventException;
import com.zoho.wms.common.pex.PEXError;
import com.zoho.wms.common.pex.PEXEvent;
import com.zoho.wms.common.pex.PEXEventHandler;
import com.zoho.wms.common.pex.PEXException;
import com.zoho.wms.common.pex.PEXRequest;
import com.zoho.wms.common.pex.PEXResponse;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class LiveChatAdapter {

    public static void process(final PEXRequest request) throws PEXException, WMSEventException {
        if (!WmsService.LIVEDESK.equals(request.getService())) {
            throw new PEXException("LiveChatAdapter sends LIVEDESK requests only, not " + request.getService());
        }
        if (request.getHandler() == null) {
            throw new PEXException("a PEX request needs a handler");
        }
        final URL url;
        try {
            url = new URL(UrlUtil.getServiceUrl() + "/" + request.getUrl());
        } catch (MalformedURLException e) {
            throw new WMSEventException("bad service address: " + e.getMessage());
        }
        new Thread("pex-" + request.getUrl()) {
            @Override
            public void run() {
                send(url, request);
            }
        }.start();
    }

    private static void send(URL url, PEXRequest request) {
        PEXEventHandler handler = request.getHandler();
        handler.onBeforeSend(new PEXEvent(request));
        try {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<?, ?> e : request.getParams().entrySet()) {
                form.append(form.length() == 0 ? "" : "&").append(e.getKey()).append('=')
                        .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
            }
            boolean post = "POST".equals(request.getMethod());
            URL target = post || form.length() == 0 ? url : new URL(url + "?" + form);
            HttpURLConnection conn = (HttpURLConnection) target.openConnection();
            conn.setRequestMethod(request.getMethod());
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            for (Map.Entry<String, String> h : request.getHeaders().entrySet()) {
                conn.addRequestProperty(h.getKey(), h.getValue());
            }
            conn.addRequestProperty("x-appkey", LiveChatUtil.getAppkey());
            conn.addRequestProperty("x-accesskey", LiveChatUtil.getAccesskey());
            conn.addRequestProperty("x-bundleid", ZohoLiveChat.getApplicationManager().getApplication().getPackageName());
            if (post) {
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setDoOutput(true);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(form.toString().getBytes("UTF-8"));
                }
            }
            int code = conn.getResponseCode();
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) != -1; ) body.write(buf, 0, n);
                in.close();
            }
            String text = body.toString("UTF-8");
            if (code == HttpURLConnection.HTTP_OK) {
                PEXResponse response = new PEXResponse(HttpDataWraper.getObject(text));
                handler.onSuccess(response);
                handler.onComplete(response, true);
            } else {
                handler.onFailure(new PEXError());
                handler.onComplete(null, false);
            }
        } catch (SocketTimeoutException e) {
            handler.onTimeOut(new PEXEvent(request));
        } catch (Exception e) {
            handler.onFailure(new PEXError());
            handler.onComplete(null, false);
        }
    }
}
