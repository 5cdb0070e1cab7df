/*
 * A Runnable that wraps one ProgressManager, so notifyChanged can be posted to a handler or
 * thread.
 */
package app.quiz;

/**
 * Tells the progress observers that the verbs changed.
 */
public class ReloadRunnable implements Runnable {

  public final ProgressManager progress;

  public ReloadRunnable(ProgressManager progressManager) {

    this.progress = progressManager;
  }

  @Override
  public void run() {

    ProgressManager.notifyChanged(progress);
  }
}
