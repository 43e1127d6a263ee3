/*
 * Plain holder for a worker's title, text, current and overall progress counts, and final result.
 */
package org.torvitia.generic.services;

public class WorkerState
{
  public String title = "";
  public String description = "";
  public int currentProgress;
  public int currentTotal;
  public int overallProgress;
  public int overallTotal;
  public boolean showProgress;
  public WorkerState.Result result;

  public static enum Result
  {
    SUCCESS, FAILURE
  }
}
