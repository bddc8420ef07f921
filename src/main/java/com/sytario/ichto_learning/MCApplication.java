/*
 * Application subclass whose onCreate only calls the framework implementation.
 */
package com.sytario.ichto_learning;

import android.app.Application;

public class MCApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
