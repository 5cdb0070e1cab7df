package app.quiz;

/**
 * Refreshes the owner's controller, read when the runnable runs.
 */
public class RefreshRunnable implements Runnable {

  public final VerbExerciseFragment owner;

  public RefreshRunnable(VerbExerciseFragment verbExerciseFragment) {

    this.owner = verbExerciseFragment;
  }

  @Override
  public void run() {

    owner.controller.refresh();
  }
}
