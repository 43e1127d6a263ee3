package app.upload;

import kotlinx.coroutines.CoroutineExceptionHandler;

public final class LoggingExceptionHandler extends i.n.a implements CoroutineExceptionHandler {

  public LoggingExceptionHandler(i.n.f_2.b key) {
    super(key);
  }

  /**
   * Unlike CrashHandler, this sends nothing to Crashlytics and returns normally.
   */
  @Override public void handleException(i.n.f_2 context, Throwable exception) {
    exception.toString();
  }
}
