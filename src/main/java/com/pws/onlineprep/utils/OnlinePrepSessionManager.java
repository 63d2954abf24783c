/*
 * Saves the online-prep user's login state and identifiers to the private OnlinePrepPref
 * preferences, one key per setter, with no getters here; each write uses apply(), which updates
 * memory at once and writes to disk in the background.
 */
package com.pws.onlineprep.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in user as the online-prep module keeps it, in its own SharedPreferences.
 */
public class OnlinePrepSessionManager {
    private static final String PREF_NAME = "OnlinePrepPref";

    private final SharedPreferences pref;

    public OnlinePrepSessionManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void createLoginSession(String name, String role) {
        // One edit sets IsLoggedIn, name and role together, so a reader never sees only some of
        // them.
        pref.edit().putBoolean("IsLoggedIn", true).putString("name", name).putString("role", role).apply();
    }

    public void saveuserId(int userId) {
        pref.edit().putInt("userId", userId).apply();
    }

    public void saveDeviceId(String deviceId) {
        pref.edit().putString("deviceId", deviceId).apply();
    }

    public void saveChatUserName(String chatUserName) {
        pref.edit().putString("chatUserName", chatUserName).apply();
    }

    public void saveUserInfo(String userJson) {
        pref.edit().putString("userInfo", userJson).apply();
    }
}
