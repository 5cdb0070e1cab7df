/*
 * Collects every child of a snapshot into a map from child key to its Double value and hands that
 * map to ProgressManager as its pending scores.
 */
package app.quiz;

import java.util.HashMap;

public class RanksListener implements c.c.b.o.u {

  public final DataSync.ResultCallback callback;

  public RanksListener(DataSync sync, DataSync.ResultCallback resultCallback) {

    this.callback = resultCallback;
  }

  @Override
  public void a(c.c.b.o.b_2 dataSnapshot) {

    HashMap<String, Double> result = new HashMap<String, Double>();
    for (c.c.b.o.b_2 verbSnap : dataSnapshot.a()) {

      Double rank = c.c.b.o.y.z0.p.a_2.a(verbSnap.a.c_4.getValue(), Double.class);
      result.put(verbSnap.c(), rank);
    }

    if (this.callback != null) {

      // The map is stored on the manager first, then the manager is told to apply it.
      ProgressManager manager = (ProgressManager) this.callback;
      manager.pendingScores = result;
      manager.applyPendingScores();
    }
  }

  @Override
  public void a(c.c.b.o.c_2 databaseError) {
  }
}
