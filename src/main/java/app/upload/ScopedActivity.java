package app.upload;

import f.a.a0;
import f.a.l1;
import f.a.q;

import kotlinx.coroutines.CoroutineExceptionHandler;

public class ScopedActivity extends g.b.k.h_2 implements a0 {
  public final q scope = new l1(null);

  /**
   * Attached to every coroutine context this activity hands out through i(), so uncaught coroutine
   * failures go to CrashHandler.
   */
  public final CoroutineExceptionHandler errorHandler = new CrashHandler(CoroutineExceptionHandler.c_3);

  @Override public void onDestroy() {
    super.onDestroy();
    scope.a(null);
  }

  @Override public i.n.f_2 i() {
    return scope.plus(errorHandler);
  }
}
