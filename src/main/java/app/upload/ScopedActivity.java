package app.upload;

import androidx.appcompat.app.AppCompatActivity;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.JobKt;

public class ScopedActivity extends AppCompatActivity implements CoroutineScope {
  public final CompletableJob scope = JobKt.Job(null);

  /**
   * Attached to every coroutine context this activity hands out through getCoroutineContext(), so
   * uncaught coroutine failures go to CrashHandler.
   */
  public final CoroutineExceptionHandler errorHandler = new CrashHandler(CoroutineExceptionHandler.Key);

  @Override public void onDestroy() {
    super.onDestroy();
    scope.cancel(null);
  }

  @Override public CoroutineContext getCoroutineContext() {
    return scope.plus(errorHandler);
  }
}
