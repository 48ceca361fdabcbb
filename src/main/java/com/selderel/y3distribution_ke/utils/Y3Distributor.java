/*
 * Keeps the Application object in a static field when it is constructed, so other code can get a
 * Context statically.
 */
package com.selderel.y3distribution_ke.utils;

import android.app.Application;
import android.content.Context;

public class Y3Distributor extends Application {
    private static Y3Distributor instance;

    public Y3Distributor() {
        instance = this;
    }

    /**
     * Returns null if called before the Application is constructed.
     */
    public static Context getContext() {
        return instance;
    }
}
