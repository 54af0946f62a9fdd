// Stands in for the Zoho live-chat library's ZohoLiveChat: its start-up, application manager and the Chat/Visitor/Admin settings.
package com.zoho.livechat.android;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zoho.commons.SystemMessage;
import com.zoho.livechat.android.config.DeviceConfig;
import com.zoho.livechat.android.config.LDChatConfig;

import java.util.Locale;
import java.util.UUID;

public class ZohoLiveChat {
    private static ApplicationManager manager;

    /** Starts the library for an app: keeps the portal's screen name and keys, and the visitor's ids (new ones on first use). */
    public static void init(Application application, String screenName, String appKey, String accessKey) {
        if (manager == null || manager.application != application) {
            manager = new ApplicationManager(application);
            application.registerActivityLifecycleCallbacks(manager);
            LDChatConfig.getPexUtil().handleLibraryProperties(null); // read afresh from this app's preferences
        }
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(application));
        }
        SharedPreferences prefs = DeviceConfig.getPreferences();
        SharedPreferences.Editor editor = prefs.edit()
                .putString("screenname", screenName)
                .putString("appkey", appKey)
                .putString("accesskey", accessKey)
                .putString("sid", UUID.randomUUID().toString());
        if (!prefs.contains("zldt")) {
            editor.putString("zldt", UUID.randomUUID().toString());
        }
        if (!prefs.contains("annonid")) {
            editor.putString("annonid", UUID.randomUUID().toString());
        }
        editor.commit();
    }

    public static ApplicationManager getApplicationManager() {
        return manager;
    }

    public static class ApplicationManager implements Application.ActivityLifecycleCallbacks {
        private final Application application;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private Activity currentActivity;

        ApplicationManager(Application application) {
            this.application = application;
        }

        public Application getApplication() { return application; }
        public Handler getHandler() { return handler; }
        public Activity getCurrentActivity() { return currentActivity; }

        /** Takes the chat button (R.id.siq_chatview) off the activity's window. */
        public void removeChatView(Activity activity) {
            View chatView = activity == null ? null : activity.findViewById(R.id.siq_chatview);
            if (chatView != null && chatView.getParent() instanceof ViewGroup) {
                ((ViewGroup) chatView.getParent()).removeView(chatView);
            }
        }

        @Override public void onActivityResumed(Activity activity) { currentActivity = activity; }
        @Override public void onActivityPaused(Activity activity) { if (currentActivity == activity) currentActivity = null; }
        @Override public void onActivityCreated(Activity activity, Bundle state) { }
        @Override public void onActivityStarted(Activity activity) { }
        @Override public void onActivityStopped(Activity activity) { }
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
        @Override public void onActivityDestroyed(Activity activity) { }
    }

    /** This app sets no chat language or messages of its own: the device's language and the library's texts serve. */
    public static class Chat {
        public static Locale getLanguage() { return null; }
        public static String getMessage(SystemMessage key) { return null; }
    }

    public static class Visitor {
        public static void setEmail(String email) { DeviceConfig.getPreferences().edit().putString("visitoremail", email).commit(); }
        public static String getEmail() { return DeviceConfig.getPreferences().getString("visitoremail", null); }
    }

    public static class Admin {
        private static ChatActivityInterface chatHandler;

        public static void setChathandler(ChatActivityInterface handler) { chatHandler = handler; }
        public static ChatActivityInterface getChathandler() { return chatHandler; }
    }
}
