/*
 * Fetches library properties for the configured screen on a background thread and stores the raw
 * reply in preferences. It then applies the reply: push registration state, the AVUID, and
 * clearing earlier unsupported or embednotallowed flags. An error reply instead records either the
 * unsupported version or that embedding is not allowed. It then removes the chat view through the
 * application handler, broadcasts closeui and redoes push registration with push off. Preferences
 * written here are read by later runs and by other components.
 */
package com.zoho.livechat.android.comm;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.support.v4.content.LocalBroadcastManager;

import com.zoho.livechat.android.ZohoLiveChat;
import com.zoho.livechat.android.config.DeviceConfig;
import com.zoho.livechat.android.config.LDChatConfig;
import com.zoho.livechat.android.constants.UrlUtil;
import com.zoho.livechat.android.utils.LiveChatUtil;
import com.zoho.livechat.android.utils.RegisterUtil;
import com.zoho.wms.common.HttpDataWraper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;

public class PXRGetEmbedProps extends Thread{
		
	/**
	 * This method is used to send the Get Library Properties Request.
	 */
	public void request() {
		// Starts the thread only with a supported version and a known screen name; calling
		// request() twice on one instance would throw IllegalThreadStateException.
		if(LiveChatUtil.isSupportedVersion() && LiveChatUtil.getScreenName()!=null){
			start();
		}
	}
	
	@Override
	public void run() {
		InputStream conStream = null;
		try {
			// A chat language, if set, becomes the process default locale and the app resource
			// configuration; otherwise only the device default language is read.
			Locale lang=ZohoLiveChat.Chat.getLanguage();
			String locallang=null;
			if(lang==null) {
				Locale locale = Locale.getDefault();
				locallang = locale.getLanguage();
			}
			else {
				locallang = lang.getLanguage();
				Locale.setDefault(lang);
				Configuration config = new Configuration();
				config.locale = lang;
				ZohoLiveChat.getApplicationManager().getApplication().getResources().updateConfiguration(config,null);
			}
			// Example: screen name "demo" with language "en" gives the service URL followed by
			// /demo/getlibprops.ls?os=2&lang=en.
			String urlStr = UrlUtil.getServiceUrl()+"/"+LiveChatUtil.getScreenName()+"/getlibprops.ls?os=2&lang="+locallang;
			// The server is asked to supply an AVUID only when none is stored; it is saved from
			// the "avuid" key below.
			if(LiveChatUtil.getAVUID()==null) {
				urlStr=urlStr+"&fetchavuid=true";
			}
			URL url = new URL(urlStr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.addRequestProperty("X-Mobilisten-Version", ""+LiveChatUtil.getVersion());
			conn.addRequestProperty("x-appkey", LiveChatUtil.getAppkey());
			conn.addRequestProperty("x-accesskey", LiveChatUtil.getAccesskey());
			conn.addRequestProperty("x-bundleid", ZohoLiveChat.getApplicationManager().getApplication().getPackageName());
			// Connect and read timeouts are 30 seconds each; a timeout throws, is caught below,
			// and leaves stored properties unchanged.
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setInstanceFollowRedirects(true);
			
			int responseCode = conn.getResponseCode();
			// Any status other than 200 is ignored without touching preferences.
			if (responseCode == HttpURLConnection.HTTP_OK) {
				StringBuilder response = new StringBuilder();
				conStream = conn.getInputStream();
				BufferedReader in = new BufferedReader(new InputStreamReader(conStream));
				String line;
				// readLine drops line breaks, so the body is joined without them.
				while ((line = in.readLine()) != null) {
					response.append(line);
				}
				
				String responseData = response.toString();
				Object object = HttpDataWraper.getObject(responseData);
				SharedPreferences preference = DeviceConfig.getPreferences();
				// A Hashtable body is a properties map and an ArrayList body carries an error
				// entry; any other shape is ignored.
				if(object instanceof Hashtable) {
					SharedPreferences.Editor editor = preference.edit();
		    		editor.putString("emprops", responseData);
			        editor.commit();
			        @SuppressWarnings("rawtypes")
					Hashtable propertiesMap = (Hashtable) object;
			        if(propertiesMap.containsKey("pushnotification_prd")) {
			        	// Unboxing cast: a value that is not a Boolean throws here and skips the
			        	// rest of the processing.
			        	boolean isPushEnabled = (boolean) propertiesMap.get("pushnotification_prd");
			        	// Push is on at the server and no pushstatus is stored yet, so pushallowed
			        	// is set and, if an FCM id exists, registration runs with the stored
			        	// enablepush flag.
			        	if(isPushEnabled && !preference.contains("pushstatus")) {
			        		editor = DeviceConfig.getPreferences().edit();
							editor.putString("pushallowed", "true");
					        editor.commit();
					        if(DeviceConfig.getPreferences().contains("fcmid")) {
					        	new RegisterUtil(DeviceConfig.getPreferences().getBoolean("enablepush",false),DeviceConfig.getPreferences().getBoolean("istestdevice",false),false).start();
					        }
			        	}
			        	else if(!isPushEnabled && preference.contains("pushstatus")) {
			        		// Push is off at the server while a pushstatus is stored, so
			        		// registration is re-run with false as its first flag.
			        		if(DeviceConfig.getPreferences().contains("fcmid")) {
			        			new RegisterUtil(false,DeviceConfig.getPreferences().getBoolean("istestdevice",false),false).start();
			        		}
			        	}
			        }
			        if(propertiesMap.containsKey("avuid")) {
			        	LiveChatUtil.setAVUID(LiveChatUtil.getString(propertiesMap.get("avuid")));
			        }
			        // A valid properties reply clears both earlier error flags before the map goes
			        // to handleLibraryProperties.
			        editor = DeviceConfig.getPreferences().edit();
			        editor.remove("unsupported");
			        editor.remove("embednotallowed");
			        editor.commit();
			        LDChatConfig.getPexUtil().handleLibraryProperties(propertiesMap);
				}
				else if(object instanceof ArrayList) {
					// The body is parsed a second time; only the first list element is examined,
					// and non-error entries do nothing.
					Hashtable<?, ?> table = (Hashtable<?, ?>) ((ArrayList<?>)HttpDataWraper.getObject(responseData)).get(0);
					String objType = (String) table.get("objType");
					if(objType!=null && objType.equalsIgnoreCase("error")) {
						String exception = null;
						if(table.containsKey("objString")) {
							Hashtable<?,?> exceptionObject = (Hashtable<?, ?>) table.get("objString");
				        	exception = (String)exceptionObject.get("exception");
						}
				        // Only the text "UnSupported Version", ignoring case, stores the current
				        // version under unsupported; any other error, including a missing
				        // objString, is treated as embedding not allowed.
				        if(exception != null && exception.equalsIgnoreCase("UnSupported Version")) {
				        	SharedPreferences.Editor editor = DeviceConfig.getPreferences().edit();
				    		editor.putInt("unsupported", LiveChatUtil.getVersion());
				    		editor.commit();
				    		// View removal is posted to the application manager's handler rather
				    		// than run on this worker thread.
				    		ZohoLiveChat.getApplicationManager().getHandler().post(new Runnable() {
								@Override
								public void run() {
									//Remove the chat view because of unsupported API version
									ZohoLiveChat.getApplicationManager().removeChatView(ZohoLiveChat.getApplicationManager().getCurrentActivity());
								}
							});
				        }
				        else {
				        	SharedPreferences.Editor editor = DeviceConfig.getPreferences().edit();
				    		// Clears unsupported so that only the embednotallowed flag remains.
				    		editor.remove("unsupported");
				    		editor.putBoolean("embednotallowed", true);
			                editor.commit();
			                ZohoLiveChat.getApplicationManager().getHandler().post(new Runnable() {
								@Override
								public void run() {
									//Remove the chat view because embedding is not allowed
									ZohoLiveChat.getApplicationManager().removeChatView(ZohoLiveChat.getApplicationManager().getCurrentActivity());
								}
							});
				        }
				        // Both error kinds broadcast closeui to local receivers.
				        Intent closeIntent = new Intent("receivelivechat");
				    	closeIntent.putExtra("message", "closeui");
				        LocalBroadcastManager.getInstance(ZohoLiveChat.getApplicationManager().getApplication()).sendBroadcast(closeIntent);
				        // Registration is redone with push off only when both an FCM id and a
				        // pushstatus are stored.
				        if(DeviceConfig.getPreferences().contains("fcmid") && preference.contains("pushstatus"))//unregister push for this device
				        {
				        	new RegisterUtil(false,DeviceConfig.getPreferences().getBoolean("istestdevice",false),false).start();
				        }
					}
				}
			} 
			// Skipped when an exception is thrown earlier; the finally block only closes the
			// stream.
			conn.disconnect();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			// The stream exists only after a 200 response, so it is closed only in that case.
			if (null != conStream) {
				try {
					conStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
	        }
		}
	}
}
