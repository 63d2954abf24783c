package pws.nactus.gpversionchecker.helper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import pws.nactus.gpversionchecker.domain.Version;

public class UIHelper {

    // gpvch_layout_dialog holds only fixed text, so no version detail is filled in.
    public static void bindVersionData(View view, Version version, Activity activity) {
    }

    public static void openGooglePlay(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
    }
}
