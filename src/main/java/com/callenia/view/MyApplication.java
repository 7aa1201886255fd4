/*
 * Keeps the application context in a static field, set when the Application is created, so classes
 * without a Context of their own can reach it, as MjpegInputStream does to send a broadcast.
 */
package com.callenia.view;

import android.app.Application;
import android.content.Context;

/**
 * Holds the application context for code that has none of its own at hand.
 */
public class MyApplication extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    /**
     * Null until onCreate has run.
     */
    public static Context getContext() {
        return context;
    }
}
