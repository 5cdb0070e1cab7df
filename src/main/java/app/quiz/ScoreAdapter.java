/*
 * Shows leaderboard rows in two RecyclerView lists: a top list and a list of entries around the
 * current player's own score. ScoreBoard.refresh starts three queries against the "scores" (or
 * "scores_demo") path. Each result callback fills one of topScores, startAtScores or endAtScores
 * and calls mergeEntries, which does nothing until all three lists are filled. mergeEntries then
 * sorts and dedupes them, fills topAdapter, tells observers whether the player is in the top list,
 * and otherwise fills nearbyAdapter. Each ScoreAdapter keeps its own entries plus the uids it has
 * already accepted, so one uid gives at most one row.
 */
package app.quiz;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlenix.pverb.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Observable;

public class ScoreAdapter
        extends RecyclerView.Adapter<ScoreAdapter.ScoreViewHolder> {

    /**
     * Looks up the rank icon, name and score views once per row view, so binding does not search
     * the view tree again.
     */
    public static class ScoreViewHolder extends RecyclerView.ViewHolder {
        public ImageView rankIcon;
        public TextView nameView;
        public TextView scoreView;

        public ScoreViewHolder(View itemView) {
            super(itemView);
            this.rankIcon = (ImageView)itemView.findViewById(R.id.ivRank);
            this.nameView = (TextView)itemView.findViewById(R.id.tvPlayerName);
            this.scoreView = (TextView)itemView.findViewById(R.id.tvScore);
        }
    }

    /**
     * Rows in display order; a null element is drawn as a blank row.
     */
    public ArrayList<c.c.b.o.b_2> entries =
            new ArrayList<c.c.b.o.b_2>();

    /**
     * Uids already accepted by addEntry; mergeEntries clears it together with entries so a rebuilt
     * list starts empty.
     */
    public ArrayList<String> seenUids =
            new ArrayList<String>();

    /**
     * Sorts by the "tot" value, highest first, then by c() in descending order on ties; for totals
     * 50 and 30, compare(50, 30) is 30.compareTo(50) = -1, so 50 comes first.
     */
    public static Comparator<c.c.b.o.b_2> scoreOrder =
            new Comparator<c.c.b.o.b_2>() {
        public int compare(c.c.b.o.b_2 b1, c.c.b.o.b_2 b2) {
            int tCmp = c.c.b.o.y.z0.p.a_2.a(
                    b2.a("tot").a.c_4.getValue(), Long.class).compareTo(
                    c.c.b.o.y.z0.p.a_2.a(
                            b1.a("tot").a.c_4.getValue(), Long.class));
            return 0 != tCmp ? tCmp : b2.c().compareTo(b1.c());
        }
    };

    // True when entry is added, false if the entry is a duplicate.
    public boolean addEntry(c.c.b.o.b_2 toAdd) {
        // A null entry is always accepted and never touches seenUids.
        if (null == toAdd) {
            entries.add(null);
            return true;
        }
        String uid = null;
        // Entries with no "uid" child are always added, so only entries that have a uid can be
        // turned away as duplicates.
        if (toAdd.b("uid")) {
            uid = c.c.b.o.y.z0.p.a_2.a(
                    toAdd.a("uid").a.c_4.getValue(),
                    String.class);
            // A list lookup, so each call grows linearly with the number of uids seen.
            if (seenUids.contains(uid)) {
                return false;
            }
            seenUids.add(uid);
        }
        entries.add(toAdd);
        return true;
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    @Override
    public ScoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only for layout params.
        return new ScoreViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.el_score, parent, false));
    }

    /**
     * Shows the entry's rank icon (the level of the row's rank drawable), nickname and total; a
     * null entry is a blank row.
     */
    @Override
    public void onBindViewHolder(ScoreViewHolder holder, int position) {
        c.c.b.o.b_2 entry = entries.get(position);
        if (entry == null) {
            holder.rankIcon.setVisibility(View.INVISIBLE);
            holder.nameView.setText("");
            holder.scoreView.setText("");
            return;
        }
        Long rank = c.c.b.o.y.z0.p.a_2.a(entry.a("rnk").a.c_4.getValue(), Long.class);
        holder.rankIcon.setVisibility(View.VISIBLE);
        // A missing rank value gives drawable level 0.
        holder.rankIcon.setImageLevel(rank == null ? 0 : rank.intValue());
        holder.nameView.setText(c.c.b.o.y.z0.p.a_2.a(entry.a("nck").a.c_4.getValue(), String.class));
        holder.scoreView.setText(String.valueOf(c.c.b.o.y.z0.p.a_2.a(entry.a("tot").a.c_4.getValue(), Long.class)));
    }

    /**
     * Observable holder for both adapters; mergeEntries notifies observers with a Boolean telling
     * whether the player's own entry is inside the top rows.
     */
    public static class ScoreBoard extends Observable {
        /**
         * Rows per list, set from the screen height in dp: under 580 dp gives 5, under 900 dp
         * gives 7, otherwise 10. With dpScale 2 and a height of 1500 px, 1500 < 1800 but not <
         * 1160, so 7.
         */
        public int visibleCount =
            AppConfig.screenHeight <
                    AppConfig.dpScale * 900.0f ?
                    (AppConfig.screenHeight <
                            AppConfig.dpScale * 580.0f ?
                            5 : 7) :
                    10;

        public ArrayList<c.c.b.o.b_2> allEntries =
                new ArrayList<c.c.b.o.b_2>();
        /**
         * The three query results; null means that query has not answered during the current
         * refresh.
         */
        public ArrayList<c.c.b.o.b_2> topScores;
        public ArrayList<c.c.b.o.b_2> startAtScores;
        public ArrayList<c.c.b.o.b_2> endAtScores;
        public c.c.b.o.e database;
        public ScoreAdapter topAdapter = new ScoreAdapter();
        public ScoreAdapter nearbyAdapter = new ScoreAdapter();
        /**
         * Set only by successful callbacks, so it drives the one-minute throttle in refresh.
         */
        public long lastFetchTime;
        public c.c.b.o.n query;
        public boolean isInTop;

        public ScoreBoard() {
            // The root reference is read once here, so every later query starts from it.
            this.database = SyncHelper.getRootRef();
        }

        public void refresh() {
            // The player's stored score, 0 when unset; it sets the bounds of the two queries
            // around the player.
            final int sentCount = AppConfig.getIntPref(
                    "dsp_score_sent",
                    0);

            // Refreshes closer than one minute after the last answer are ignored, keeping the
            // lists as they are.
            if (System.currentTimeMillis() - lastFetchTime <
                    60*1000L) {
                // 1 min. timeout
                return;
            }
            // Clearing all three lists makes mergeEntries wait until every query of this round has
            // answered, so results from an earlier round never mix in.
            topScores = null;
            startAtScores = null;
            endAtScores = null;
            query = database.b(
                AppConfig.demoMode ?
                    "scores_demo" :
                    "scores")
                 .a("tot");

            // Each successful answer replaces topScores and tries a merge; a failed query leaves
            // its list null, so this round is never merged and lastFetchTime stays unchanged.
            query.b(20).a(new c.c.b.o.u() {
                @Override
                public void a(c.c.b.o.b_2 snapshot) {
                    topScores = new ArrayList();
                    for (c.c.b.o.b_2 s : snapshot.a()) {
                        topScores.add(s);
                    }
                    mergeEntries(ScoreBoard.this);
                    lastFetchTime = System.currentTimeMillis();
                }

                @Override
                public void a(c.c.b.o.c_2 error) {
                }
            });

            // Query starting at sentCount + 1.
            c.c.b.o.n startQuery = query;
            // With a stored score of 120, this bound is 121 and the second bound below is 120, so
            // the two queries split at the player's own score.
            double startValue = sentCount + 1;
            c.c.b.o.a0.n startNode =
                    new c.c.b.o.a0.f(startValue, c.c.b.o.a0.g.g);
            c.c.b.o.y.z0.o.a((String) null);
            // Only a plain value may serve as a bound; any other node stops refresh with an
            // exception.
            if (!startNode.b() && !startNode.isEmpty()) {
                throw new IllegalArgumentException(
                        "Can only use simple values for startAt()");
            }
            // startQuery is the same object as query, so the check sees query's own parameters.
            if (startQuery.c_4.i()) {
                throw new IllegalArgumentException(
                        "Can't call startAt() or equalTo() multiple times");
            }
            c.c.b.o.y.z0.n.a(
                    !(startNode instanceof c.c.b.o.a0.l), "");
            c.c.b.o.y.a1.j startParams = startQuery.c_4.a();
            startParams.c_4 = startNode;
            startParams.d = null;
            startQuery.a(startParams);
            startQuery.b(startParams);

            // Builds a new query from the parameters that now hold the lower bound, and asks it
            // for 10 entries.
            new c.c.b.o.n(startQuery.a, startQuery.b, startParams,
                    startQuery.d_3)
                .a(10)
                .a(new c.c.b.o.u() {

                @Override
                public void a(c.c.b.o.b_2 snapshot) {
                    startAtScores = new ArrayList();
                    for (c.c.b.o.b_2 s : snapshot.a()) {
                        startAtScores.add(s);
                    }
                    mergeEntries(ScoreBoard.this);
                    lastFetchTime = System.currentTimeMillis();
                }

                @Override
                public void a(c.c.b.o.c_2 error) {
                }
            });

            // Query ending at sentCount.
            c.c.b.o.n endQuery = query;
            double endValue = sentCount;
            c.c.b.o.a0.n endNode =
                    new c.c.b.o.a0.f(endValue, c.c.b.o.a0.g.g);
            c.c.b.o.y.z0.o.a((String) null);
            if (!endNode.b() && !endNode.isEmpty()) {
                throw new IllegalArgumentException(
                        "Can only use simple values for endAt()");
            }
            // endQuery is also the same object as query, so these parameters are the ones already
            // changed for the start bound.
            if (endQuery.c_4.g()) {
                throw new IllegalArgumentException(
                        "Can't call endAt() or equalTo() multiple times");
            }
            c.c.b.o.y.z0.n.a(
                    !(endNode instanceof c.c.b.o.a0.l), "");
            c.c.b.o.y.a1.j endParams = endQuery.c_4.a();
            endParams.e = endNode;
            endParams.f = null;
            endQuery.a(endParams);
            endQuery.b(endParams);

            // Builds a new query from the parameters that now hold the upper bound, and asks it
            // for 10 entries.
            new c.c.b.o.n(endQuery.a, endQuery.b, endParams,
                    endQuery.d_3).b(10).a(new c.c.b.o.u() {

                @Override
                public void a(c.c.b.o.b_2 snapshot) {
                    endAtScores = new ArrayList();
                    for (c.c.b.o.b_2 s : snapshot.a()) {
                        endAtScores.add(s);
                    }
                    mergeEntries(ScoreBoard.this);
                    lastFetchTime = System.currentTimeMillis();
                }

                @Override
                public void a(c.c.b.o.c_2 error) {
                }
            });
        }

        public static void mergeEntries(ScoreBoard sb) {
            // Runs only after all three lists have arrived; earlier callbacks return here without
            // changing anything.
            if (null == sb.topScores ||
                null == sb.startAtScores ||
                null == sb.endAtScores) {
                return;
            }
            sb.allEntries.clear();
            sb.allEntries.addAll(sb.topScores);
            sb.allEntries.addAll(sb.startAtScores);
            sb.allEntries.addAll(sb.endAtScores);
            // Sorting before deduping means that, for each uid, the first and therefore
            // highest-scoring entry is the one kept.
            Collections.sort(
                    sb.allEntries,
                    scoreOrder);

            // Remove duplicates.

            ArrayList<c.c.b.o.b_2> deduped = new ArrayList();
            HashSet<String> seenUids = new HashSet();
            HashSet<String> seenKeys = new HashSet();
            final String scoreKey = AppSession.getInstance().userKey;
            final String sessionUid =
                    AppSession.getInstance().getUid();
            // True when the stored userKey differs from the session uid, meaning the player's
            // scores may be filed under more than one entry.
            final boolean multipleSessions =
                    !scoreKey.equals(sessionUid);
            for (c.c.b.o.b_2 e : sb.allEntries) {
                String uid = null;
                boolean myOlderSession = false;
                if (e.b("uid")) {
                    uid = c.c.b.o.y.z0.p.a_2.a(
                            e.a("uid").a.c_4.getValue(),
                            String.class);
                    // In that case an entry with the player's uid but a c() other than userKey is
                    // dropped, so only the entry matching userKey stands for the player.
                    myOlderSession =
                            multipleSessions &&
                            uid.equals(sessionUid) &&
                            !scoreKey.equals(e.c());
                    if (seenUids.contains(uid) ||
                        myOlderSession) {
                        continue;
                    }
                    seenUids.add(uid);
                } // always allow score with no uid

                // The three queries overlap, so one entry can come up to three times: it is kept
                // once, by its key. Entries without a "uid" child are otherwise always kept.
                if (!seenKeys.add(e.c())) continue;
                deduped.add(e);
            }
            // Notify user.

            sb.isInTop = false;
            // The top list is rebuilt from scratch each merge; clearing seenUids too stops old
            // uids from blocking rows.
            sb.topAdapter.entries.clear();
            sb.topAdapter.seenUids.clear();
            int myRank = 0;
            Integer myIndex = null;
            for (c.c.b.o.b_2 e : deduped) {
                final String entryId = e.c();
                // The player's entry is found by comparing c() with userKey; myIndex is its
                // 0-based place in deduped.
                if (entryId.equals(scoreKey)) {
                    myIndex = myRank;
                    // In the top list when the index is below visibleCount.
                    sb.isInTop = myIndex < sb.visibleCount;
                }

                myRank += 1;

                // Once the top list is full, the loop goes on only until the player's entry has
                // been found, so myIndex can still be set beyond the top rows.
                if (sb.topAdapter.getItemCount() <
                    sb.visibleCount) {
                    sb.topAdapter.addEntry(e);
                } else if (null != myIndex) {
                    break; // We have a highlighted entry.
                }
            }
            sb.topAdapter.notifyDataSetChanged();
            sb.setChanged();
            // Observers are notified before the nearby list is built, so they see isInTop but not
            // that list's new rows.
            sb.notifyObservers(Boolean.valueOf(sb.isInTop));

            if (sb.isInTop) {
                return;
            }

            sb.nearbyAdapter.entries.clear();
            sb.nearbyAdapter.seenUids.clear();
            // Both cursors start just beside the player's entry, or past the end when it was not
            // found; the loops then pre-decrement and pre-increment them.
            int downIndex = null != myIndex ? myIndex+1 : deduped.size();
            int upIndex = null != myIndex ? myIndex : deduped.size();
            // Without a found entry, one row fewer is filled.
            int nearbyCount = null != myIndex ?
                    sb.visibleCount :
                    sb.visibleCount - 1;
            // Alternates between entries above and below the player. With visibleCount 7, myIndex
            // 12 and 20 entries, rows are added from indices 12, 13, 11, 14, 10, 15, 9, and the
            // loop stops at 7.
            while (sb.nearbyAdapter.getItemCount() <
                    nearbyCount &&
                   (downIndex > 0 ||
                    upIndex < deduped.size())) {
                boolean scoreWasUnique = false;
                // Entries ranked above ours, down to index nearbyCount.
                while (!scoreWasUnique &&
                       --downIndex >= nearbyCount) {
                    c.c.b.o.b_2 entry = deduped.get(downIndex);
                    scoreWasUnique =
                        sb.nearbyAdapter.addEntry(entry);
                }
                // Checking here lets the list stop on a row from above without also taking one
                // from below.
                if (sb.nearbyAdapter.getItemCount() >= nearbyCount) {
                    break;
                }
                scoreWasUnique = false;
                // Entries ranked below ours.
                while (!scoreWasUnique &&
                        ++upIndex < deduped.size()) {
                    c.c.b.o.b_2 entry = deduped.get(upIndex);
                    scoreWasUnique =
                        sb.nearbyAdapter.addEntry(entry);
                }
            }
            // The rows were added in alternating order, so they are sorted again into score order
            // before display.
            Collections.sort(sb.nearbyAdapter.entries, scoreOrder);
            sb.nearbyAdapter.notifyDataSetChanged();
        }
    }
}
