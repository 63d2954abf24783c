/*
 * Shared helpers: a connectivity test, an OK-only message dialog reachable under two names, and
 * one Gson instance that every caller reuses. Sharing it works because Gson keeps no state between
 * calls.
 */
package pws.nactus.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.Gson;

public class CommonUtil {
    private static final Gson GSON = new Gson();

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and the lack of an active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Shows the message in a dialog with an OK button. */
    public static void errorAleart(Context context, String title, String message) {
        // The OK button only dismisses the dialog, which is shown at once; the context must be
        // able to show windows, such as an Activity.
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    public static void showOkDialog(Context context, String title, String message) {
        errorAleart(context, title, message);
    }

    public static Gson getGson() {
        return GSON;
    }
}
