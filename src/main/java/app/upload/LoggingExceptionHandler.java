/*
 * Coroutine exception handler that takes uncaught coroutine failures and does nothing with them,
 * so nothing is logged, reported or rethrown from here.
 */
package app.upload;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineExceptionHandler;

public final class LoggingExceptionHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {

  public LoggingExceptionHandler(CoroutineContext.Key<?> key) {
    super(key);
  }

  @Override public void handleException(CoroutineContext context, Throwable exception) {
  }
}
