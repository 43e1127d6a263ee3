package org.torvitia.generic.services;

import android.content.Context;

/**
 * A worker thread of a ForegroundService, as seen by the helpers doing its work.
 */
public interface WorkerInterface
{
  void publishWorkerState();

  Context getContext();

  WorkerState getWorkerState();
}
