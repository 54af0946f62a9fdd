/*
 * Keeps the user's session values as strings in one private SharedPreferences file, with each
 * getter and setter pair sharing a single key.
 */
package com.app.grayhats;

import android.content.Context;
import android.content.SharedPreferences;

public class UserSessionManager {
    private static final String PREF_NAME = "GrayHatsSession";
    private final SharedPreferences pref;

    public UserSessionManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns the empty string for a key that was never set, so callers test for "" rather than
     * null. For example, getAccessToken before any login yields "", and the request header becomes
     * just "Bearer ".
     */
    private String get(String key) {
        return pref.getString(key, "");
    }

    private void set(String key, String value) {
        // apply returns at once and writes to disk in the background, while the next get already
        // sees the new value.
        pref.edit().putString(key, value).apply();
    }

    public String getAccessToken() { return get("accessToken"); }
    public void setAccessToken(String token) { set("accessToken", token); }
    public String getEmail() { return get("email"); }
    public void setEmail(String email) { set("email", email); }
    public String getPassword() { return get("password"); }
    public void setPassword(String password) { set("password", password); }
    public void setName(String name) { set("name", name); }
    public void setPhone(String phone) { set("phone", phone); }
    public void setFcmToken(String token) { set("fcmToken", token); }
    /**
     * These flags are plain strings rather than booleans, and the callers decide which value marks
     * them as set.
     */
    public String getSignedIn() { return get("signedIn"); }
    public void setSignedIn(String flag) { set("signedIn", flag); }
    public String getLoggedinOrLoggedout() { return get("loggedIn"); }
    public void setLoggedinOrLoggedout(String flag) { set("loggedIn", flag); }
}
