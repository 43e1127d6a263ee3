/*
 * Coroutine exception handler that sends each uncaught coroutine failure to Firebase Crashlytics
 * as a recorded exception, without using the context it arrives with.
 */
package app.upload;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineExceptionHandler;

public final class CrashHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {

  public CrashHandler(CoroutineContext.Key<?> key) {
    super(key);
  }

  @Override public void handleException(CoroutineContext context, Throwable exception) {
    // Log the failure to Firebase Crashlytics
    FirebaseCrashlytics.getInstance().recordException(exception);
  }
}
