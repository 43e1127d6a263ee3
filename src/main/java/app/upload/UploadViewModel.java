/*
 * ViewModel that serves as a coroutine scope for upload work. Its context pairs its own job with a
 * logging exception handler, and clearing the ViewModel cancels that job and its child coroutines.
 * initFeatureFlagApi must run before shouldAllowUploads, or the client field is null.
 */
package app.upload;

import android.content.SharedPreferences;

import androidx.lifecycle.ViewModel;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function0;

import java.io.File;

import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.JobKt;

import org.torvitia.uploader.web.FeatureFlagApi;

public final class UploadViewModel extends ViewModel implements CoroutineScope {
  public final CompletableJob job = JobKt.Job(null);

  public final CoroutineExceptionHandler exceptionHandler = new LoggingExceptionHandler(CoroutineExceptionHandler.Key);

  public FeatureFlagApi featureFlagApi;

  public File cacheFile;

  @Override public void onCleared() {
    job.cancel(null);
  }
  
  public final void initFeatureFlagApi(SharedPreferences pm) {
    featureFlagApi = new FeatureFlagApi(pm);
  }

  /**
   * Delegates to the feature-flag client in Kotlin suspend form, returning either the answer or
   * the suspension marker.
   */
  public final Object shouldAllowUploads(Function0<Boolean> isNetworkAvailable, Continuation<? super Boolean> continuation) {
    return featureFlagApi.shouldAllowUploads(isNetworkAvailable, continuation);
  }

  @Override public CoroutineContext getCoroutineContext() {
    return job.plus(exceptionHandler);
  }
}
