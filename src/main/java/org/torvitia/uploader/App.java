/*
 * Runs the base application setup, then initialises Firebase with the application context.
 */
package org.torvitia.uploader;

import com.google.firebase.FirebaseApp;

import org.torvitia.generic.VgrApp;

public final class App extends VgrApp {
    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(getApplicationContext());
    }
}
