package app.quiz;

/**
 * Speaks the text using the owner's mode as read at run time.
 */
public class SpeakRunnable implements Runnable {

  public final VerbExerciseFragment owner;

  public final String text;

  public SpeakRunnable(VerbExerciseFragment verbExerciseFragment, String str) {

    this.owner = verbExerciseFragment;
    this.text = str;
  }

  @Override
  public void run() {

    PreferenceStore.speak(this.text, false, owner.mode);
  }
}
