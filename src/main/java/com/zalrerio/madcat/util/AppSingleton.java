/*
 * Keeps one static instance that holds a Volley RequestQueue. getInstance is synchronized, so
 * concurrent first calls create only one instance. Calls after the first ignore the context they
 * pass.
 */
package com.zalrerio.madcat.util;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley request queue, made on first use from the application context.
 */
public class AppSingleton {

    private static AppSingleton mInstance;
    private final RequestQueue mRequestQueue;

    private AppSingleton(Context context) {
        // Uses the application context, so the queue does not keep the first caller's activity
        // alive.
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized AppSingleton getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new AppSingleton(context);
        }
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        mRequestQueue.add(request);
    }
}
