/*
 * Fixed set of upload states: idle, in progress, complete or failed. Progress carries current and
 * total counts, which are neither checked nor bounded.
 */
package app.upload;

public abstract class UploadState {

  public static final class Idle extends UploadState {

  }

  public static final class Progress extends UploadState {
    public int current;
    public int total;

    public Progress(int current, int total) {
      super();
      this.current = current;
      this.total = total;
    }
  }

  public static final class Complete extends UploadState {

  }

  public static final class Failure extends UploadState {

  }
}
