package pws.nactus;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.FirebaseApp;

public class MyApplication extends Application {
    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        // The push token (FirebaseInstanceId) needs the default FirebaseApp, made from the
        // google_app_id, google_api_key, gcm_defaultSenderId and project_id strings.
        FirebaseApp.initializeApp(this);
    }

    /** The app's one analytics tracker, made on first use. */
    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_trackingId));
        }
        return mTracker;
    }
}
