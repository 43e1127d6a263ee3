package app.upload;

import android.content.SharedPreferences;

import f.a.a0;
import f.a.l1;
import f.a.q;

import g.m.x;

import i.p.a.a;

import java.io.File;

import kotlinx.coroutines.CoroutineExceptionHandler;

import org.torvitia.uploader.web.FeatureFlagApi;

public final class UploadViewModel extends x implements a0 {
  public final q job = new l1(null);

  public final CoroutineExceptionHandler exceptionHandler = new LoggingExceptionHandler(CoroutineExceptionHandler.c_3);

  public FeatureFlagApi featureFlagApi;

  public File cacheFile;

  @Override public void a() {
    job.a(null);
  }
  
  public final void initFeatureFlagApi(SharedPreferences pm) {
    featureFlagApi = new FeatureFlagApi(pm);
  }

  /**
   * initFeatureFlagApi must run first. Otherwise featureFlagApi is null and this call throws
   * NullPointerException.
   */
  public final Object shouldAllowUploads(a<Boolean> fail, i.n.d<? super Boolean> c) {
    FeatureFlagApi api = featureFlagApi;
    return api.shouldAllowUploads(fail, c);
  }

  /**
   * Every context from this view model carries exceptionHandler, so uncaught coroutine failures go
   * to LoggingExceptionHandler.
   */
  @Override public i.n.f_2 i() {
    return job.plus(exceptionHandler);
  }
}
