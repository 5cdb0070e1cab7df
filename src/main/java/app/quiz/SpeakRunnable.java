package app.quiz;

/**
 * Speaks the text, reporting to the owner's speech listener.
 */
public class SpeakRunnable implements Runnable {

  public final ExerciseFragment owner;

  public final String text;

  public SpeakRunnable(ExerciseFragment verbExerciseFragment, String text) {

    this.owner = verbExerciseFragment;
    this.text = text;
  }

  @Override
  public void run() {

    TtsManager.speakWithCallback(this.text, false, owner.listener);
  }
}
