/*
 * Application subclass whose onCreate only calls the base class.
 */
package com.brivotor.a2bis;

import android.app.Application;

public class ApplicationClass extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
