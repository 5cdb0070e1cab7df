/*
 * Keeps local quiz progress in step with a remote data tree. The constructor opens the "progress"
 * preferences, takes the root reference from SyncHelper and hands a VerbDataListener to the "info"
 * child. userDataListener routes each update by key: entry keys update a Question, and keys
 * starting with "_" set nickname or rank.
 */
package app.quiz;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;

public class DataSync {

  /**
   * Static, so constructing any DataSync reassigns it for every user of the class.
   */
  public static SharedPreferences prefs;

  public c.c.b.o.e database;

  public c.c.b.o.u verbsListener;

  public c.c.b.o.u infoListener;

  public c.c.b.o.u ranksListener;

  public c.c.b.o.e userRef;

  public long lastUpdate;

  /**
   * Declares no methods; the listeners cast it to ProgressManager to deliver their results.
   */
  public interface ResultCallback {

  }

  /**
   * Built with no looper argument, so it posts to the looper of the thread constructing DataSync.
   */
  public Handler handler = new Handler();

  public c.c.b.o.a_2 userDataListener = new c.c.b.o.a_2() {

    // Clears cached level colours and totals, recomputes the rank level, then queues a
    // ReloadRunnable two seconds later.
    public Runnable recalculateTotals = new Runnable() {

      @Override
      public void run() {
        ProgressManager progress = ProgressManager.getInstance();
        progress.levelColors = null;
        progress.totalCount = null;
        AppSession.getInstance().calcRankLevel();
        progress.handler.postDelayed(new ReloadRunnable(progress), 2000);
      }
    };

    @Override
    public void a(c.c.b.o.b_2 dataSnapshot) {

      String key = dataSnapshot.c();
      Question verb = ProgressManager.getInstance().verbs.get(key);
      if (verb != null) {

        String progressValue = c.c.b.o.y.z0.p.a_2.a(dataSnapshot.a.c_4.getValue(), String.class);
        // recalculate the totals once the updates have settled
        if (verb.syncFrom(progressValue)) {

          // Removing before posting debounces: a burst of changed entries yields one rebuild, 3
          // seconds after the last change.
          handler.removeCallbacks(this.recalculateTotals);
          handler.postDelayed(this.recalculateTotals, 3000);
        }
      } else if (key.startsWith("_")) {
        if (key.equals("_nickname")) {

          String nickname = c.c.b.o.y.z0.p.a_2.a(dataSnapshot.a.c_4.getValue(), String.class);

          if (nickname != null) {

            AppSession.getInstance().setNickname(nickname);
          }
        } else if (key.equals("_ur")) {

          double ur = c.c.b.o.y.z0.p.a_2.a(dataSnapshot.a.c_4.getValue(), Double.class).doubleValue();
          AppSession.getInstance().rank = (float) ur;

          SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(AppConfig.appContext);
          preferences.edit().putFloat("user_rank", (float) ur).apply();
        }
      }
    }
  };

  public DataSync(final ResultCallback resultCallback) {

    prefs = AppConfig.appContext.getSharedPreferences("progress", Context.MODE_PRIVATE);

    this.database = SyncHelper.getRootRef();

    this.infoListener = new VerbDataListener(this, resultCallback);
    this.database.b("info").b(this.infoListener);
  }
}
