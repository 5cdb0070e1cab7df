// Stand-in for the cloud analytics client: events are written to the Android log (tag
// "Analytics"), nothing is sent. Its members are the ones AppConfig.logAnalyticsEvent reads.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {

    private static final String TAG = "Analytics";

    private static FirebaseAnalytics instance;

    /** Whether events go through b (else through a). */
    public boolean c = true;

    public final EventLog b = new EventLog();

    public final Service a = new Service();

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /** Logs an event. */
    public static class EventLog {
        public void zza(String name, Bundle params) {
            Log.i(TAG, name + " " + text(params));
        }
    }

    /** Hands out the event log of the service. */
    public static class Service {
        private final ServiceLog log = new ServiceLog();

        public ServiceLog zzh() {
            return log;
        }
    }

    /** Logs an event with its origin. */
    public static class ServiceLog {
        public void zza(String origin, String name, Bundle params, boolean flag) {
            Log.i(TAG, origin + ": " + name + " " + text(params));
        }
    }

    @SuppressWarnings("deprecation")
    private static String text(Bundle params) {
        StringBuilder text = new StringBuilder("{");
        if (params != null) {
            for (String key : params.keySet()) {
                if (text.length() > 1) {
                    text.append(", ");
                }
                text.append(key).append('=').append(params.get(key));
            }
        }
        return text.append('}').toString();
    }
}
