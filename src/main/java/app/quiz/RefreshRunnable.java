package app.quiz;

/**
 * Moves the owner's quiz session on, read when the runnable runs.
 */
public class RefreshRunnable implements Runnable {

  public final ExerciseFragment owner;

  public RefreshRunnable(ExerciseFragment verbExerciseFragment) {

    this.owner = verbExerciseFragment;
  }

  @Override
  public void run() {

    owner.host.advanceOrExit();
  }
}
