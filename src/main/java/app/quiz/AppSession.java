/*
 * Holds the process-wide quiz session as one lazily created instance. It keeps the device key,
 * nickname, a running rank in [0..1] and the server clock offset, and writes stats to the realtime
 * database. The constructor loads rank, key and nickname from preferences and starts listening for
 * the server time offset. authListener keeps user current, and user together with
 * AppConfig.syncEnabled decides through isCloudSyncActive whether writes also go to the
 * per-account usync branch. updateRankAndStats moves rank after each answer, and calcRankLevel
 * maps rank to the static rankLevel that isMaxRank and submitScore read.
 */
package app.quiz;

import android.preference.PreferenceManager;

import androidx.annotation.NonNull;

import com.fenlenix.pverb.R;
import com.google.firebase.auth.FirebaseAuth;

import app.util.DimenUtils;

import java.util.HashMap;

public class AppSession {
    public static final String TAG = AppSession.class.getSimpleName();
    public c.c.b.l.r user; // can be anonymous or solid G authentication
    public String userKey;
    public c.c.b.o.e database;
    public String nickname;
    public float rank; // [0..1]
    public FirebaseAuth auth;
    public static AppSession instance = null;
    /**
     * Being static, the value survives across instances, and it stays 0 until calcRankLevel first
     * runs.
     */
    public static int rankLevel; // derived from and cached after rank calculation

    public static AppSession getInstance() {
        if (instance == null) {
            instance = new AppSession();
        }
        return instance;
    }

    public static boolean isMaxRank() {
        // Level 13 starts where rankn reaches 0.88 in calcRankLevel.
        return rankLevel >= 13;
    }

    /**
     * Counts only answers at question level 3 or above, because the || in updateRankAndStats skips
     * the increment for lower levels.
     */
    public int writeCount = 0;
    /**
     * Server clock minus device clock in whole seconds; it is 0 until the listener below first
     * fires or if it never does.
     */
    public int timeOffset = 0;

    public AppSession() {
        database = SyncHelper.getRootRef();
        // On first run rank starts at the midpoint, 0.5.
        rank = PreferenceManager.getDefaultSharedPreferences(AppConfig.appContext).getFloat("user_rank", 0.5f);
        userKey = AppConfig.getStringPref("user_key", "");
        // A random 10-character key is generated once and saved, so later launches on the same
        // device reuse it.
        if (userKey.isEmpty()) {
            userKey = DimenUtils.randomString(10);
            AppConfig.putStringPref("user_key", userKey);
        }
        if (AppConfig.demoMode) {
            userKey = "yRV9fa4CucB4FdqA";
        }
        nickname = AppConfig.getStringPref("user_nickname", "");
        auth = FirebaseAuth.getInstance();

        c.c.b.o.n timeRef = SyncHelper.getService().a(".info/serverTimeOffset");
        c.c.b.o.u timeListener = new c.c.b.o.u() {
            @Override
            public void a(@NonNull c.c.b.o.b_2 snapshot) {
                // The offset arrives in milliseconds and the int cast truncates toward zero, so
                // 2500 ms becomes 2 and -1500 ms becomes -1.
                double offset = c.c.b.o.y.z0.p.a_2.a(snapshot.a.c_4.getValue(), Double.class).doubleValue();
                timeOffset = (int) (offset / 1000);
            }

            @Override
            public void a(@NonNull c.c.b.o.c_2 er) {
                // offset stays unchanged
            }
        };
        // Without this registration timeOffset stays 0 and getServerTime equals the device clock.
        timeRef.a(new c.c.b.o.y.t0(timeRef.a, timeListener, timeRef.a()));
    }

    public void setNickname(String name) {
        // A null or unchanged name returns at once, so neither the preference nor the database is
        // written.
        if (name == null || name.equals(nickname)) return;
        nickname = name;
        AppConfig.putStringPref("user_nickname", name);
        // The name goes to the usync branch under the signed-in user's id only while cloud sync is
        // active; otherwise it is stored on the device alone.
        if (isCloudSyncActive()) {
            c.c.b.o.e nicknameRef = database.b("usync").b(((c.c.b.l.j0.b0) user).d_3.c).b("_nickname");
            nicknameRef.a(name, c.c.b.o.x.d.a(nicknameRef.b, (Object) null), null);
        }
    }

    public int getServerTime() {
        // The offset is applied in milliseconds before dividing, e.g. 1,000,000,000,500 ms with an
        // offset of 3 gives 1,000,000,003 seconds.
        long l = System.currentTimeMillis() + timeOffset * 1000L;
        return (int) (l / 1000);
    }

    public String getUid() {
        // Without active cloud sync the per-device userKey serves as the id.
        return isCloudSyncActive() ? ((c.c.b.l.j0.b0) user).d_3.c : userKey;
    }

    public boolean hasNickname() {
        return !nickname.isEmpty();
    }

    public boolean isSignedIn() {
        return user != null && !user.g();
    }

    public boolean isCloudSyncActive() {
        return AppConfig.syncEnabled && isSignedIn();
    }

    public FirebaseAuth.AuthStateListener authListener = new FirebaseAuth.AuthStateListener() {
        @Override
        public void onAuthStateChanged(@NonNull FirebaseAuth s) {
            // Each auth change replaces user, null included, so isSignedIn and isCloudSyncActive
            // follow the current auth state.
            c.c.b.l.r u = s.f;
            if (u != null) {
                user = u;
                if (!user.g() && AppConfig.syncEnabled)
                    ProgressManager.getInstance().syncProgress();
            } else {
                user = null;
            }
        }

    };

    public void submitScore() {
        int cnt = ProgressManager.getInstance().getTotalCount();
        // Nothing is sent until at least one term is counted and a nickname is set.
        if (cnt > 0 && !nickname.isEmpty()) {
            HashMap<String, Object> v = new HashMap<>();
            v.put("tim", c.c.b.o.p.a);
            v.put("tot", cnt);
            v.put("nck", nickname);
            // calcRankLevel also refreshes the static rankLevel as a side effect.
            v.put("rnk", calcRankLevel());
            v.put("dkey", userKey);
            if (isCloudSyncActive()) {
                v.put("uid", getUid());
            }
            // Scores are keyed by the device key even when signed in; the account uid is added to
            // the entry only with cloud sync active.
            c.c.b.o.e scoreRef = database.b("scores").b(userKey);
            scoreRef.a(v, c.c.b.o.x.d.a(scoreRef.b, (Object) null), null);
            AppConfig.putIntPref("dsp_score_sent", cnt);
        }
    }

    public int calcRankLevel() {
        float rankn = 0;
        if (AppConfig.demoMode) {
            // Demo mode picks a level from 8 to 17 at random, wrapped by the number of rank names
            // in resources.
            int ranks_len = AppConfig.appContext.getResources().getStringArray(R.array.ranks).length;
            rankLevel = (8 + DimenUtils.random.nextInt(10)) % ranks_len;
        } else {
            // The factor scales rank by progress and reaches 1 at 1300 terms, so rank 0.8 with 650
            // terms gives rankn 0.4, which falls in level 5.
            float totf = Math.min(1.0f, (float) ProgressManager.getInstance().getTotalCount() / 1300.0f);
            rankn = rank * totf;
            String uid = getUid();
            // An out-of-range product is reported and treated as level 0 instead of failing.
            if (rankn < 0 || rankn > 1) {
                AppConfig.recordCrash(TAG, "calcRankLevel, mUR: " + rank + ", rankn: " + rankn, "u");
                rankLevel = 0;
            } else if (rankn < 0.08f) {
                rankLevel = 0;
            } else if (rankn < 0.150f) {
                rankLevel = 1;
            } else if (rankn < 0.23f) {
                rankLevel = 2;
            } else if (rankn < 0.31f) {
                rankLevel = 3;
            } else if (rankn < 0.38f) {
                rankLevel = 4;
            } else if (rankn < 0.45f) {
                rankLevel = 5;
            } else if (rankn < 0.52f) {
                rankLevel = 6;
            } else if (rankn < 0.59f) {
                rankLevel = 7;
            } else if (rankn < 0.66f) {
                rankLevel = 8;
            } else if (rankn < 0.73f) {
                rankLevel = 9;
            } else if (rankn < 0.79f) {
                rankLevel = 10;
            } else if (rankn < 0.84f) {
                rankLevel = 11;
            } else if (rankn < 0.88f) {
                rankLevel = 12;
            } else if (rankn < 0.91f) {
                rankLevel = 13;
            } else if (rankn < 0.94f) {
                rankLevel = 14;
            } else if (rankn < 0.96f) {
                rankLevel = 15;
            } else if (rankn < 0.98f) {
                rankLevel = 16;
            } else {
                rankLevel = 17;
            }
        }

        return rankLevel;
    }

    public void updateRankAndStats(Question question, String mode, boolean isok) {
        // Returns without recording anything unless one of these two review flags is set.
        if (!AppConfig.reviewPromptShown && !AppConfig.reviewDialogOpen) {
            return;
        }
        int qlevel = question.schedule.level;
        // for levels >= 5 don't change rank
        if (qlevel < 5) {
            float tot = ProgressManager.getInstance().getTotalCount();
            // The weight grows with progress and caps at 0.03 from 200 terms. With 50 terms, w =
            // sqrt(0.25) * 0.03 = 0.015, so a correct answer moves rank from 0.5 to 0.015 + 0.985
            // * 0.5 = 0.5075.
            float w = (float) Math.min(1, Math.sqrt(tot / 200)) * 0.03f;
            // A weighted average of 1 for correct and 0 for wrong keeps rank within [0,1] when it
            // starts there.
            rank = w * (isok ? 1 : 0) + (1 - w) * rank;
            PreferenceManager.getDefaultSharedPreferences(AppConfig.appContext).edit().putFloat("user_rank", rank).apply();
        }
        // throttle writing to the server
        if (qlevel < 3 || ++writeCount % 10 == 0) {
            // Levels below 3 write every time. For higher levels only every tenth counted answer
            // writes, e.g. the 10th and 20th.
            HashMap<String, Object> v = new HashMap<>();
            v.put("ur", (double) rank);
            v.put("dkey", userKey);
            database.b("users").b(userKey).a(v);

            // Rank and total are mirrored under the account id only with cloud sync active.
            if (isCloudSyncActive()) {
                database.b("usync").b(getUid()).b("_ur").a(rank);
                database.b("usync").b(getUid()).b("_score").a((Object) ProgressManager.getInstance().getTotalCount());
            }
        }
        // Answers at level 7 and above are not logged.
        if (qlevel < 7) {
            HashMap<String, Object> v = new HashMap<>();
            // The key combines question, level and mode, so a repeat at the same level in the same
            // mode overwrites.
            v.put("log/" + question.key + "/" + qlevel + "-" + mode, isok);
            v.put("dkey", userKey);
            database.b("users").b(userKey).a(v);
        }
    }
}
