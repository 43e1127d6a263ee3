package org.torvitia.generic.activities;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.Timer;
import java.util.TimerTask;

import org.torvitia.generic.services.ForegroundService;

import support.core.content.IntentHelper;

/**
 * This is a simple class that combines Service and Activity and allows for
 * interactivity between the two in a more organized and simple fashion than
 * doing all of the plumbing before hand.
 *
 */
public abstract class ForegroundServiceActivity extends Activity {

    /**
     * Checked by the UI timer before every updateUI call. Unbinding does not clear it.
     */
    public ForegroundService mService = null;

    public boolean mBound = false;

    public Timer uiTimer;

    /**
     * Derivative classes must override this and alter the UI.
     */
    public abstract void updateUI();

    /**
     * Derivative classes must override this to provide an activity when
     * they've arrived. You may want to kick off commands for the service to
     * resume an interrupted task.
     */
    public abstract void onConnectedToService();

    public Service getService() {
        return mService;
    }

    public abstract Class<?> getServiceClass();

    public ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Assumes getServiceClass names a service whose binder is a
            // ForegroundService.ServiceStub. Any other binder fails this cast.
            ForegroundService.ServiceStub binder = (ForegroundService.ServiceStub) service;
            mService = binder.getService();
            mBound = true;

            onConnectedToService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
            mBound = false;
        }
    };

    @Override
    public void onPause() {
        super.onPause();

        // Unbinding leaves mService set, so the service can still be sent to the background just
        // after. That only happens when it is idle.
        detachFromService();
        if (mService != null && !mService.isWorking()) {
            mService.transitionToBackground(true);
        }
        uiTimer.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Bind back to the service.
        attachToService();

        // A cancelled Timer can't be reused, so each resume makes a new one. It ticks every 20 ms
        // and posts updateUI to the UI thread. onPause cancels it.
        uiTimer = new Timer();
        uiTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mService == null) {
                            return;
                        }

                        updateUI();
                    }
                });
            }
        }, 0, 20);
    }

    /**
     * Detach from service.
     */
    private void detachFromService() {
        if (mBound) {
            if (mConnection != null) {
                unbindService(mConnection);
            }
            mBound = false;
        }
    }

    /**
     * Connect to service. Return true on success, false on failure.
     */
    private boolean attachToService() {
        // Guards against binding twice when already bound.
        if (mBound) {
            return true;
        }

        Intent i = new Intent(this, getServiceClass());
        IntentHelper.prepareIntent(this, i);
        // BIND_ABOVE_CLIENT ranks the service above this activity. onResume ignores the returned
        // result. A binding made counts as bound, so a pause before the connection arrives still
        // unbinds it.
        return mBound = bindService(i, mConnection, Context.BIND_ABOVE_CLIENT);
    }

    public void startActivityNoHistory(Context ctx, Class<?> intentClass, String intentAction) {
        // Reuses this activity's own intent, extras included. Clearing the task means Back cannot
        // return to this screen.
        Intent intent = getIntent();
        intent.setClass(ctx, intentClass);        
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (intentAction != null && !"".equals(intentAction)) intent.setAction(intentAction);
        startActivity(intent);
        finish();
        // Animate the transition.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);             
    }
}
