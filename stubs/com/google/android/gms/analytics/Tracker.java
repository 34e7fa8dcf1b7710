// Stand-in for Google Analytics' Tracker: accepts the app's calls and sends nothing.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
    public void enableExceptionReporting(boolean activo) {
    }

    public void enableAdvertisingIdCollection(boolean activo) {
    }

    public void enableAutoActivityTracking(boolean activo) {
    }

    public void setScreenName(String pantalla) {
    }

    public void send(Map<String, String> hit) {
    }
}
