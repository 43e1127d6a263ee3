package app.upload;

import h.b.b.g.d.b0;
import h.b.b.g.d.o;

import java.util.Date;

import kotlinx.coroutines.CoroutineExceptionHandler;

public final class CrashHandler extends i.n.a implements CoroutineExceptionHandler {

  public CrashHandler(i.n.f_2.b key) {
    super(key);
  }

  /**
   * Captures the failing thread and the current time here on the calling thread, then passes the
   * task to worker.
   */
  @Override public void handleException(i.n.f_2 context, Throwable exception) {
    exception.toString();

    // Log the failure to Firebase Crashlytics
    h.b.b.c app = h.b.b.c.b();
    app.a();
    h.b.b.g.c crashlytics = app.d_3.a(h.b.b.g.c.class);
    if (crashlytics == null) {
      // Without a registered Crashlytics component, the handler itself throws NullPointerException
      // instead of recording the failure.
      throw new NullPointerException("FirebaseCrashlytics component is not present.");
    }
    b0 core = crashlytics.a;
    o controller = core.g_4;
    Thread thread = Thread.currentThread();
    Date date = new Date();
    h.b.b.g.d.c worker = controller.f;
    h.b.b.g.d.h_2 task = new h.b.b.g.d.h_2(controller, date, thread, exception);
    worker.b(new h.b.b.g.d.d(worker, task));
  }
}
