// Stand-in for Firebase Performance Monitoring's Trace: its start and stop go to the log.
package com.google.firebase.perf.metrics;

import android.util.Log;

public class Trace {

    private static final String TAG = "FirebasePerformance";
    private final String name;

    public Trace(String name) {
        this.name = name;
    }

    public void start() {
        Log.d(TAG, "start trace: " + name);
    }

    public void stop() {
        Log.d(TAG, "stop trace: " + name);
    }
}
