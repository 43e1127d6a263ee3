/*
 * Base for Android services that run work and report it through a notification. A client that
 * binds gets a ServiceStub and calls getService() to reach this same instance, then reads or
 * replaces its WorkerState. onCreate sets up the notification manager and an empty WorkerState, so
 * it must run before any notification or state call. Subclasses supply the notification id and
 * builder, which the foreground, background and remove calls all use.
 */
package org.torvitia.generic.services;

import java.util.List;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

public abstract class ForegroundService extends Service
{
  public static final String TAG = "ForegroundService";

  public final IBinder mBinder = new ServiceStub();
  public WorkerState state;
  public NotificationManager notificationManager;

  /**
   * Binder handed out by onBind; it holds no state of its own and only returns the service it
   * belongs to.
   */
  public class ServiceStub extends Binder
  {
    public ForegroundService getService()
    {
      return ForegroundService.this;
    }
  }

  @Override
  public IBinder onBind(Intent intent)
  {
    return mBinder;
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
    // Every later notification call goes through this field, so removeNotification fails before
    // onCreate has run.
    notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
    state = new WorkerState();
  }

  public abstract void onStateChanged(WorkerState state);

  public abstract boolean isWorking();

  public NotificationManager getNotificationManager()
  {
    return notificationManager;
  }

  public abstract int getNotificationId();

  public abstract NotificationCompat.Builder getBuilder();

  public void transitionToForeground()
  {
    // Builds a new notification from the subclass builder on each call and ties it to the id from
    // getNotificationId.
    startForeground(getNotificationId(), getBuilder().build());
  }

  public void transitionToBackground(boolean stopNotification)
  {
    // Passing true makes Android remove the notification that was tied to the foreground state;
    // cancelling by id afterwards also clears a notification posted without startForeground.
    stopForeground(true);
    if (stopNotification)
    {
      removeNotification();
    }
  }

  public void removeNotification()
  {
    notificationManager.cancel(getNotificationId());
  }

  public boolean isActivityRunning()
  {
    ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
    // Asks for at most one running task, the top one; get(0) needs that list to be non-empty.
    List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
    ComponentName topActivity = taskInfo.get(0).topActivity;
    // True only when the top activity of that task comes from this app's own package.
    if (!topActivity.getPackageName().equals(getPackageName()))
    {
      return false;
    }

    return true;
  }

  public WorkerState getState()
  {
    return state;
  }

  public void setState(WorkerState state)
  {
    this.state = state;
  }
}
