/*
 * Sends a visitor's chat rating and feedback text to the live-chat service on a background thread.
 * The constructor only stores the values, and run() does all the work when the thread starts.
 * run() posts the non-empty fields as a form body. If the service answers 200 with a non-blank
 * body whose first entry holds "objString", it marks this chat's stored rating message as
 * delivered and broadcasts a refresh for the chat. It then passes the rating and feedback to the
 * registered chat handler on the application's handler.
 */
package com.zoho.livechat.android.utils;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.zoho.livechat.android.ZohoLiveChat;
import com.zoho.livechat.android.config.DeviceConfig;
import com.zoho.livechat.android.config.LDChatConfig;
import com.zoho.livechat.android.constants.UrlUtil;
import com.zoho.livechat.android.models.SalesIQMessage;
import com.zoho.livechat.android.models.SalesIQMessageMeta;
import com.zoho.livechat.android.provider.CursorUtility;
import com.zoho.livechat.android.provider.ZohoLDContract;
import com.zoho.wms.common.HttpDataWraper;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class SendVisitorFeedbackUtil extends Thread {
    private static final char PARAMETER_DELIMITER = '&';
    private static final char PARAMETER_EQUALS_CHAR = '=';
    /**
     * A rate of 0 means no rating: it is then left out of the request and no rating callback
     * fires.
     */
    private int rate;
    private String msg;
    private String chid;
    private String visitorid;

    public SendVisitorFeedbackUtil(int rate, String msg, String chid, String visitorid) {
        this.rate = rate;
        this.msg = msg;
        this.chid = chid;
        this.visitorid = visitorid;
    }

    @Override
    public void run() {
        HttpURLConnection serverConnection;
        try {
            String rateURL = UrlUtil.getServiceUrl() + "/" + LiveChatUtil.getScreenName() + "/visitorfeedback.ls";
            URL apiurl = new URL(rateURL);

            serverConnection = (HttpURLConnection) apiurl.openConnection();
            serverConnection.setDoOutput(true);
            serverConnection.setRequestMethod("POST");
            serverConnection.setConnectTimeout(30000);
            serverConnection.addRequestProperty("x-appkey", LiveChatUtil.getAppkey());
            serverConnection.addRequestProperty("x-accesskey", LiveChatUtil.getAccesskey());
            serverConnection.addRequestProperty("x-bundleid", ZohoLiveChat.getApplicationManager().getApplication().getPackageName());
            serverConnection.setReadTimeout(30000);

            // Only visitorid is always sent; msg, email and rating are added only when present, so
            // the body can hold just one field.
            Map<String, String> feedbackMap = new HashMap<>();
            feedbackMap.put("visitorid", visitorid);
            if (msg != null && !msg.equals("")) {
                feedbackMap.put("msg", msg);
            }
            if (ZohoLiveChat.Visitor.getEmail() != null) {
                feedbackMap.put("email", ZohoLiveChat.Visitor.getEmail());
            }
            if (rate != 0) {
                feedbackMap.put("rating", String.valueOf(rate));
            }

            // The query string is built twice, once here and once for the write. An unchanged
            // HashMap iterates in the same order, so both builds give the same text. The encoded
            // text is ASCII, so its byte count matches what is printed. Fixed-length streaming
            // needs that exact count before the output stream opens.
            int byteCount = createQueryStringForParameters(feedbackMap).getBytes().length;
            serverConnection.setFixedLengthStreamingMode(byteCount);
            serverConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            PrintWriter responseOut = new PrintWriter(serverConnection.getOutputStream());
            responseOut.print(createQueryStringForParameters(feedbackMap));
            responseOut.flush();
            responseOut.close();

            // Any status other than 200 ends the run without any local update or callback.
            if (serverConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream responseStream = serverConnection.getInputStream();
                // the answer's text is UTF-8: read as characters, not byte by byte
                InputStreamReader responseReader = new InputStreamReader(responseStream, "UTF-8");
                StringBuffer rateBuffer = new StringBuffer();
                int i;

                while ((i = responseReader.read()) != -1) {
                    rateBuffer.append((char) i);
                }
                responseReader.close();
                serverConnection.disconnect();

                // A blank body skips everything after it, including the handler notification.
                if (rateBuffer.toString().trim().length() > 0) {
                    @SuppressWarnings("unchecked") final ArrayList<Hashtable<String, Object>> serverResponse = (ArrayList<Hashtable<String, Object>>) HttpDataWraper.getObject(rateBuffer.toString());

                    if (serverResponse != null && serverResponse.size() > 0) {
                        // The first entry must carry "objString"; otherwise the method returns
                        // without touching the message store or the handler.
                        if (!serverResponse.get(0).containsKey("objString")) {
                            return;
                        }
                        Cursor msgCursor = null;
                        try {
                            // Selects this chat's messages of TYPE 6. Only the first row returned
                            // is updated.
                            msgCursor = CursorUtility.INSTANCE.executeQuery("SIQ_MESSAGES", null, "TYPE=? and CHATID =?", new String[]{String.valueOf(6), chid}, null, null, null, null);

                            if (msgCursor.moveToNext()) {
                                SalesIQMessage ratingMsg = new SalesIQMessage(msgCursor);
                                // The stored meta is replaced with the rate and message just sent,
                                // and the status becomes DELIVERED before the sync.
                                ratingMsg.setMeta(new SalesIQMessageMeta(rate, msg));
                                ratingMsg.setStatus(ZohoLDContract.MSGSTATUS.DELIVERED.value());
                                ContentResolver contentResolver = ZohoLiveChat.getApplicationManager().getApplication().getContentResolver();
                                CursorUtility.INSTANCE.syncMessage(contentResolver, ratingMsg);
                                // Listeners for "receivelivechat" receive "refreshchat" and the
                                // chat id, so they can reload that chat.
                                Intent refreshIntent = new Intent("receivelivechat");
                                refreshIntent.putExtra("message", "refreshchat");
                                refreshIntent.putExtra("chid", chid);
                                LocalBroadcastManager.getInstance(ZohoLiveChat.getApplicationManager().getApplication()).sendBroadcast(refreshIntent);
                            }
                        } catch (Exception e) {
                            // A store or broadcast failure is only logged, and the handler
                            // callbacks below still run.
                            Log.e(DeviceConfig.getLogName(), e.toString());
                        } finally {
                            if (msgCursor != null) {
                                msgCursor.close();
                            }
                        }

                        try {
                            // The callbacks run on the application manager's handler instead of
                            // this network thread.
                            ZohoLiveChat.getApplicationManager().getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    if (ZohoLiveChat.Admin.getChathandler() != null) {
                                        // Both callbacks receive the shared
                                        // LDChatConfig.chatObject, and each callback sets its own
                                        // field first. If both rating and message are present,
                                        // handleFeedback sees the rating set too.
                                        if (rate != 0) {
                                            LDChatConfig.chatObject.setRating(rate);
                                            ZohoLiveChat.Admin.getChathandler().handleRating(LDChatConfig.chatObject);
                                        }
                                        if (msg != null && msg.length() > 0) {
                                            LDChatConfig.chatObject.setFeedbackmessage(msg);
                                            ZohoLiveChat.Admin.getChathandler().handleFeedback(LDChatConfig.chatObject);
                                        }
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Network, parsing and URL errors end the thread after a stack trace, with no retry.
            ex.printStackTrace();
        }
    }

    /**
     * Joins the entries as name=value pairs separated by '&', URL-encoding only the values. For
     * example, visitorid "v 1" and rating "4" give "visitorid=v+1&rating=4" or the reverse order,
     * following HashMap order. A null map gives an empty string.
     */
    private static String createQueryStringForParameters(Map<String, String> parameters) {
        StringBuilder parametersAsQueryString = new StringBuilder();
        if (parameters != null) {
            boolean firstParameter = true;
            for (String parameterName : parameters.keySet()) {
                if (!firstParameter) {
                    parametersAsQueryString.append(PARAMETER_DELIMITER);
                }
                parametersAsQueryString.append(parameterName).append(PARAMETER_EQUALS_CHAR).append(URLEncoder.encode(parameters.get(parameterName)));
                firstParameter = false;
            }
        }
        return parametersAsQueryString.toString();
    }
}
