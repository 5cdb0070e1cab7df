/*
 * Models one quiz entry read from a database snapshot: its definition, up to eight examples,
 * synonyms, similar words and usage, with its review state in the nested ReviewSchedule. Texts
 * that begin with '#' are kept as read, then decoded on first access and cached. ReviewSchedule
 * packs review time, level and sync version into a 7-byte Base64 string. That string is stored in
 * ProgressManager.prefs under the entry's key and, when cloud sync is active, under usync in the
 * remote database. syncFrom merges a remote string of the same form with the local one, and the
 * level decides due times, colors and whether the entry is reviewable.
 */
package app.quiz;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Base64;
import android.util.Pair;

import com.fenlenix.pverb.R;

import app.util.DimenUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Question {
    /**
     * Matches an underscore followed by word characters, which is the marker getStyledExample
     * bolds.
     */
    public static Pattern underscorePattern = Pattern.compile("(_[\\w]+)");

    public ReviewSchedule schedule;
    public String definition;
    public ArrayList<String> examples = new ArrayList<>();
    public ArrayList<Boolean> examplesMarked = new ArrayList<>();
    public String key;
    public boolean definitionMarked;
    public int hits;
    public float difficulty;
    public String similarWords;
    public String synonyms;
    public String usage;
    public String cachedHeading;
    /**
     * Index of the example last returned; nextExample advances it before reading.
     */
    public int exampleIndex;
    // Meaning number among the keys of one stem (1, 2, ...); 0 for a single meaning.
    public int meaningIndex;
    public static final String TAG = Question.class.getSimpleName();

    // Reads the def, ex1..ex8, syn, sim and use children of the snapshot
    public Question(String key, c.c.b.o.b_2 snapshot) {
        this.key = key;
        // Precondition: the definition must not be empty, since charAt(0) tests it for the '#'
        // mark.
        this.definitionMarked = (this.definition = c.c.b.o.y.z0.p.a_2.a(snapshot.a("def").a.c_4.getValue(), String.class)).charAt(0) == '#';
        // Reads ex1, ex2, ... in order and stops at the first missing child, so a gap hides every
        // later example.
        for (int i = 1; i < 9 && snapshot.b(new StringBuilder("ex").append(String.valueOf(i)).toString()); i++) {
            String example = c.c.b.o.y.z0.p.a_2.a(snapshot.a(new StringBuilder("ex").append(String.valueOf(i)).toString()).a.c_4
                    .getValue(), String.class);
            this.examples.add(example);
            this.examplesMarked.add(Boolean.valueOf(example.charAt(0) == '#'));
        }
        this.synonyms = c.c.b.o.y.z0.p.a_2.a(snapshot.a("syn").a.c_4.getValue(), String.class);
        this.similarWords = c.c.b.o.y.z0.p.a_2.a(snapshot.a("sim").a.c_4.getValue(), String.class);
        this.usage = c.c.b.o.y.z0.p.a_2.a(snapshot.a("use").a.c_4.getValue(), String.class);
        // An empty saved string gives a schedule at level 1 with time and version 0.
        String saved = ProgressManager.prefs.getString(this.key, "");
        this.schedule = new ReviewSchedule(saved);
        this.difficulty = 0.5F;
        // Picks a random starting example. At least one example is required, because nextInt(0)
        // throws IllegalArgumentException.
        this.exampleIndex = DimenUtils.random.nextInt(this.examples.size());
    }

    public String getDefinition() {
        if (this.definitionMarked) {
            // Passes the text after '#' to DimenUtils.decode once and keeps the result; clearing
            // the mark makes later calls return the cached text.
            this.definition = DimenUtils.decode(this.definition.substring(1));
            this.definitionMarked = false;
        }
        return this.definition;
    }

    // Bolds at most the first two "_word" markers and strips the underscores
    public SpannableString getStyledExample() {
        String text = nextExample();
        SpannableString span = new SpannableString(text.replace("_", ""));
        Matcher pos = underscorePattern.matcher(text);
        int num = 0;
        while (num < 2 && pos.find()) {
            span.setSpan(new StyleSpan(Typeface.BOLD), pos.start() - num, pos.end() - (num + 1), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            num++;
        }
        return span;
    }

    public final String nextExample() {
        // Wraps around: with three examples, index 2 moves to 0.
        int num = (this.exampleIndex + 1) % this.examples.size();
        this.exampleIndex = num;
        // Decodes a '#'-marked example on first use and stores it back in place, so each example
        // is decoded only once.
        if (this.examplesMarked.get(num).booleanValue()) {
            ArrayList<String> list = this.examples;
            int index = this.exampleIndex;
            list.set(index, DimenUtils.decode(list.get(index).substring(1)));
            this.examplesMarked.set(this.exampleIndex, false);
        }
        return this.examples.get(this.exampleIndex);
    }

    public Pair<String, String> nextExamplePair() {
        String value = nextExample();
        // Names the pair "ex" plus the index just advanced to.
        StringBuilder builder = new StringBuilder("ex");
        int i = this.exampleIndex;
        builder.append(String.valueOf(i));
        return new Pair<>(builder.toString(), value);
    }

    public int getLevelOffset() {
        ReviewSchedule reviewSchedule = this.schedule;
        // Counts the levels above 3, e.g. level 5 gives 2; levels 3 and below give 0.
        if (reviewSchedule.level > 3) {
            return reviewSchedule.level - 3;
        }
        return 0;
    }

    public String[] getKeyParts() {
        // Drops the key's last two characters, splits the rest on underscores and keeps the first
        // two parts, e.g. "give_up01" gives "give", "up". A key that yields only one part gets
        // null as the second, because copyOfRange pads with null.
        String[] parts = this.key.substring(0, this.key.length() - 2).split("[_]");
        return Arrays.copyOfRange(parts, 0, 2);
    }

    public String getHeading() {
        if (this.cachedHeading == null) {
            // Computed once and then cached; it strips the key as getKeyParts does, so "give_up01"
            // becomes "give up".
            this.cachedHeading = this.key.substring(0, this.key.length() - 2).replace('_', ' ');
        }
        return this.cachedHeading;
    }

    public int getLevelColor() {
        return this.schedule.getLevelColor();
    }

    public boolean isReviewable() {
        ReviewSchedule sched = this.schedule;
        // Levels 0 and 1 are never due.
        return sched.level >= 2 && sched.level <= 9;
    }

    public boolean sameHeading(Question other) {
        return getHeading().equals(other.getHeading());
    }

    public boolean isDueAt(int time) {
        // time must be on the same clock as ReviewSchedule.nowSeconds, which supplies
        // lastReviewTime.
        return isReviewable() && time > this.schedule.getNextDueTime();
    }

    // Takes the remote schedule if it is newer, else pushes the local one back
    public boolean syncFrom(String encoded) {
        ReviewSchedule currentSch = this.schedule;
        int syncState;
        // An identical string means nothing changed: syncState 0 neither saves nor pushes.
        if (currentSch.encoded.equals(encoded)) {
            syncState = 0;
        } else {
            // Reads the 7-byte layout that saveTo writes: an int time, a byte level and a short
            // version.
            ByteBuffer buffer = ByteBuffer.wrap(Base64.decode(encoded, Base64.DEFAULT));
            int remoteTime = buffer.getInt();
            int savedLevel = buffer.get();
            int ver = buffer.getShort();
            // A higher version wins; on equal versions the later review time wins. Otherwise the
            // local state stays and the state is SYNC_DENIED.
            if (ver > currentSch.syncVersion || ver == currentSch.syncVersion && remoteTime > currentSch.lastReviewTime) {
                // E.g. local version 3 at time 900 against remote version 3 at time 1000 is
                // accepted.
                syncState = ReviewSchedule.SYNC_ACCEPTED;
                currentSch.syncVersion = ver;
                currentSch.lastReviewTime = remoteTime;
                currentSch.level = savedLevel;
            } else {
                syncState = ReviewSchedule.SYNC_DENIED;
            }
        }
        if (syncState == ReviewSchedule.SYNC_ACCEPTED) {
            // Persists the adopted values locally and, when cloud sync is active, writes them back
            // out.
            this.schedule.saveTo(this.key);
            return true;
        }
        if (syncState == ReviewSchedule.SYNC_DENIED && !AppConfig.demoMode) {
            // Pushes the local string to usync/<uid>/<key> so the remote copy catches up; demo
            // data is not uploaded.
            SyncHelper.getRootRef().b("usync").b(AppSession.getInstance().getUid()).b(this.key).a((Object) this.schedule.encoded);
        }
        return false;
    }

    public void setLevel(int level) {
        ReviewSchedule sched = this.schedule;
        // The review time moves only when the level actually changes; setting the same level just
        // saves again.
        if (sched.level != level) {
            sched.level = level;
            sched.lastReviewTime = ReviewSchedule.nowSeconds() - 3;
        }
        this.schedule.saveTo(this.key);
        ProgressManager progress = ProgressManager.getInstance();
        String key = this.key;
        int color = this.schedule.getLevelColor();
        // Keeps ProgressManager's per-key color cache in step, when that cache exists.
        TreeMap<String, Integer> levelColors = progress.levelColors;
        if (levelColors != null) {
            levelColors.put(key, color);
        }
    }

    public static class ReviewSchedule {
        /**
         * Ranges 0..9 and indexes INTERVAL_SECONDS and LEVEL_COLORS.
         */
        public int level = 1;
        public int lastReviewTime;
        public int syncVersion;
        public String encoded;

        /**
         * Wait per level in seconds, added to lastReviewTime. Levels 0 and 1 are not scheduled,
         * and level 2's negative value makes it due from an hour before its last review.
         */
        public static int[] INTERVAL_SECONDS = {0, 0, -3600, 21600, 86400, 259200, 777600, 1814400, 4406400, 15552000};
        public static final int SYNC_DENIED = -1;
        public static final int SYNC_ACCEPTED = 1;
        public static int[] LEVEL_COLORS;
        public static Comparator<Question> HEADING_ORDER;

        static {
            // Runs on first use of the class and calls AppConfig.getResColor, so appContext must
            // already be set.
            int[] colors = new int[10];
            colors[0] = AppConfig.getResColor(R.color.gray);
            colors[1] = AppConfig.getResColor(R.color.gray_6);
            colors[2] = AppConfig.getResColor(R.color.blue_6);
            colors[3] = -48060;
            colors[4] = -33740;
            colors[5] = -20187;
            colors[6] = -1327078;
            colors[7] = -3161070;
            colors[8] = -4405239;
            colors[9] = -6697984;
            LEVEL_COLORS = colors;
            HEADING_ORDER = new Comparator<Question>() {
                @Override
                public int compare(Question apos, Question bpos) {
                    return apos.getHeading().compareTo(bpos.getHeading());
                }
            };
        }

        // Demo mode fills in a random schedule; otherwise decodes the saved one
        public ReviewSchedule(String sch) {
            this.encoded = sch;
            if (AppConfig.demoMode) {
                // Backdates the review by max(0, 7g − 3) days for a Gaussian g: g = 1 gives 4 days
                // (345600 s), and any g ≤ 3/7 gives 0.
                this.lastReviewTime = nowSeconds() - (int)Math.max(0.0D, (7.0 * DimenUtils.random.nextGaussian() - 3.0) * 24.0 * 3600.0);
                float[] weights = {0.07f, 0.66f, 0.02f, 0.036f, 0.047f, 0.044f, 0.034f, 0.022f, 0.018f, 0.012f};
                // Turns the weights into running totals that end near 0.963, so the loop below
                // picks level 1 about 69% of the time (0.66 of 0.963).
                for (int i = 1; i < 10; ++i) {
                    weights[i] += weights[i - 1];
                }
                float r = DimenUtils.random.nextFloat() * weights[9];
                this.level = 0;
                // Stops at the first level whose running total reaches r, e.g. r = 0.5 gives level
                // 1; the bound caps the level at 9.
                while (weights[this.level] < r && this.level < 9) {
                    ++this.level;
                }
                this.syncVersion = DimenUtils.random.nextInt(10);
            } else if (!sch.isEmpty()) {
                // Uses the same flags as saveTo, so the string round-trips.
                ByteBuffer buffer = ByteBuffer.wrap(Base64.decode(sch, Base64.NO_PADDING | Base64.NO_WRAP));
                this.lastReviewTime = buffer.getInt();
                this.level = buffer.get();
                this.syncVersion = buffer.getShort();
            }
        }

        public int getNextDueTime() {
            if (!AppConfig.useHourUnits) {
                // Example: level 4 reviewed at time T with learningIntensity 2.0 is due at T +
                // 43200.
                return this.level > 1 ? this.lastReviewTime + (int)(ReviewSchedule.INTERVAL_SECONDS[this.level] / AppConfig.learningIntensity) : 0;
            }
            // Hour units divide each interval by 3600 and ignore learningIntensity, so level 4 is
            // due 24 s after review.
            return this.level > 1 ? this.lastReviewTime + ReviewSchedule.INTERVAL_SECONDS[this.level] / 3600 : 0;
        }

        public void saveTo(String key) {
            // Seven bytes: 4 for the time, 1 for the level and 2 for the version.
            ByteBuffer data = ByteBuffer.allocate(7);
            data.putInt(lastReviewTime);
            data.put((byte)(level & (byte)0xFF));
            data.putShort((short)(syncVersion & (short)0xFFFF));
            encoded = Base64.encodeToString(data.array(), Base64.NO_PADDING | Base64.NO_WRAP);
            // apply writes preferences asynchronously. encoded is updated first, so syncFrom
            // compares against the new string.
            ProgressManager.prefs.edit().putString(key, encoded).apply();
            // Outside demo mode and with sync active, the string also goes to usync/<uid>/<key>,
            // followed by a write under usync/_timestamps/<uid>.
            if (AppSession.getInstance().isCloudSyncActive() && !AppConfig.demoMode) {
                SyncHelper.getRootRef().b("usync").b(AppSession.getInstance().getUid()).b(key).a((Object) encoded);
                SyncHelper.getRootRef().b("usync/_timestamps").b(AppSession.getInstance().getUid()).a((Object) c.c.b.o.p.a);
            }
        }

        public static int colorForLevel(int level) {
            // Levels 10 and up map to 0.
            return level < 10 ? LEVEL_COLORS[level] : 0;
        }

        public static int nowSeconds() {
            return AppSession.getInstance().getServerTime();
        }

        public int getLevelColor() {
            // Indexes the array directly, so the level must be within 0..9.
            return LEVEL_COLORS[this.level];
        }
    }
}
