package org.torvitia.uploader;

import h.b.b.c;

import org.torvitia.generic.VgrApp;

public final class App extends VgrApp {
    @Override
    public void onCreate() {
        super.onCreate();
        // Runs after super.onCreate so the base app setup happens first.
        c.d(getApplicationContext());
    }
}
