// A stand-in for Google Analytics' Tracker: it adds the screen name to each hit and writes the hit
// to the log (tag "Analytics") instead of sending it.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> params = new HashMap<>(hit);
        params.put("tid", trackingId);
        if (screenName != null) {
            params.put("cd", screenName);
        }
        Log.i("Analytics", params.toString());
    }
}
