/*
 * Builds a key-sorted map of Question objects from a snapshot's children, numbers the meanings of
 * entries that differ only by a last digit, and gives the map to ProgressManager.
 */
package app.quiz;

import java.util.TreeMap;

public class VerbsListener implements c.c.b.o.u {

  public final DataSync.ResultCallback callback;

  public VerbsListener(DataSync sync, DataSync.ResultCallback resultCallback) {

    this.callback = resultCallback;
  }

  @Override
  public void a(c.c.b.o.b_2 snapshot) {

    TreeMap<String, Question> result = new TreeMap<String, Question>();
    for (c.c.b.o.b_2 verbSnap : snapshot.a()) {

      Question newVerb = new Question(verbSnap.c(), verbSnap);
      result.put(verbSnap.c(), newVerb);
    }

    // number the entries that share a key stem followed by a digit 1..9
    for (String key : result.keySet()) {

      int len = key.length();
      // Only keys not ending in '1' start a scan: with go1, go2 and go3, the scan from go2 numbers
      // them 1 to 3 and stops at go4; a lone go1 is never numbered.
      if (key.codePointAt(len - 1) != '1') {

        String verbKey = key.substring(0, key.length() - 1);
        int count = 1;
        while (count <= 9) {

          Question verb = result.get(verbKey + String.valueOf(count));
          if (verb == null)
            break;

          verb.meaningIndex = count;
          count++;
        }
      }
    }

    if (this.callback != null) {
      ((ProgressManager) this.callback).setVerbs(result);
    }
  }

  @Override
  public void a(c.c.b.o.c_2 databaseError) {

    if (this.callback != null) {
      ((ProgressManager) this.callback).onSyncError(103);
    }
  }
}
