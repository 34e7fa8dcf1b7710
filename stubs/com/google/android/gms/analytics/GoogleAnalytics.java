// Stand-in for Google Analytics (Play services, not served on Maven Central): accepts the
// app's calls and sends nothing.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static final GoogleAnalytics INSTANCIA = new GoogleAnalytics();

    public static GoogleAnalytics getInstance(Context context) {
        return INSTANCIA;
    }

    public void setLocalDispatchPeriod(int segundos) {
    }

    /**
     * The tracking id is ignored here, unlike Analytics.
     */
    public Tracker newTracker(String clave) {
        return new Tracker();
    }
}
