/*
 * Reads and writes the signed-in user's details in one private preferences file under fixed keys.
 * Every save uses apply(), which changes the in-memory values at once and writes them to disk in
 * the background, so a read right after a save already sees the new value. Each instance is only a
 * handle, so separate instances made with the same context all see the same stored values.
 */
package pws.nactus.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * The signed-in user, kept in the app's own SharedPreferences.
 */
public class SessionManager {
    private static final String PREF_NAME = "NactusPref";
    private static final String IS_LOGIN = "IsLoggedIn";
    public static final String KEY_NAME = "name";
    public static final String KEY_ROLE = "role";

    private final SharedPreferences pref;

    public SessionManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void createLoginSession(String name, String role) {
        // The login flag, name and role go into one edit, so they are committed together.
        pref.edit().putBoolean(IS_LOGIN, true).putString(KEY_NAME, name).putString(KEY_ROLE, role).apply();
    }

    public boolean isLoggedIn() {
        return pref.getBoolean(IS_LOGIN, false);
    }

    /**
     * A key that was never saved comes back as a null value, not as a missing entry, so the map
     * always holds both keys.
     */
    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<>();
        user.put(KEY_NAME, pref.getString(KEY_NAME, null));
        user.put(KEY_ROLE, pref.getString(KEY_ROLE, null));
        return user;
    }

    public void saveuserId(int userId) {
        pref.edit().putInt("userId", userId).apply();
    }

    public void saveRoleUserType(String roleUserType) {
        pref.edit().putString("roleUserType", roleUserType).apply();
    }

    public void saveErpLicence(boolean erpLicence) {
        pref.edit().putBoolean("erpLicence", erpLicence).apply();
    }

    public boolean getErpLicence() {
        return pref.getBoolean("erpLicence", false);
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

    /**
     * Null when no user JSON was ever saved; callers parse the result into UserDTO.
     */
    public String getUserIngo() {
        return pref.getString("userInfo", null);
    }

    public void saveUserMobile(String mobile) {
        pref.edit().putString("mobile", mobile).apply();
    }
}
