/*
 * Shows the home screen: a toolbar, a mosaic of per-verb level colors, buttons for the workout and
 * for invites, the rank display, and two leaderboard lists fed by a ScoreBoard. updateHeader
 * redraws the header state. It runs on resume, from onSyncReady, after a nickname is entered, and
 * on every ProgressManager notification. The fragment is registered with ProgressManager and with
 * the activity's listeners between onResume and onPause, and with the leaderboard between onStart
 * and onStop. Leaderboards appear only once a nickname exists, and ScoreBoard notifications carry
 * a boolean that switches the two panels between an even split and a 66/34 split.
 */
package app.quiz;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.DimenUtils;

import com.fenlenix.aux.StatRankBar;
import com.fenlenix.pverb.MainActivity;
import com.fenlenix.pverb.R;
import com.fenlenix.pverb.StatMosaic;
import com.google.android.gms.appinvite.AppInviteInvitation;

import java.util.Observable;
import java.util.Observer;
import java.util.TreeMap;

public class MainFragment extends Fragment
    implements MainActivity.FragmentHost, ProgressManager.RemoteCallback, Observer {

  public static final String TAG = MainFragment.class.getSimpleName();

  public MainActivity mainActivity;
  /**
   * Created in onCreate so it outlives view rebuilds; onCreateView attaches its two adapters to
   * the lists.
   */
  public ScoreAdapter.ScoreBoard leaderboard;

  public RecyclerView topList, totalList;

  public View rootView;

  public MainFragment() {
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    leaderboard = new ScoreAdapter.ScoreBoard();
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.f_main, container, false);
    mainActivity = (MainActivity) getActivity();

    Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
    toolbar.setLogo(R.mipmap.ic_launcher);

    toolbar.inflateMenu(R.menu.f_main);
    toolbar.findViewById(R.id.tvScore).setVisibility(View.GONE);

    toolbar.setOnMenuItemClickListener(new MainMenuListener(this));

    View mosaicView = rootView.findViewById(R.id.vStatMosaic);
    mosaicView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        // The view's tag is read as the tapped term's index and passed as termIndex with no level
        // filter, so the full browser opens at that term.
        int termIndex = (int) view.getTag();
        mainActivity.showFragment(BrowserFragment.newInstance(null, termIndex), true, BrowserFragment.TAG);
      }
    });

    ImageButton buttonStart = (ImageButton) rootView.findViewById(R.id.bWorkout);
    buttonStart.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        mainActivity.showFragment(Fragment.instantiate(mainActivity, WorkoutFragment.class.getName()),
            true, WorkoutFragment.STACK_TAG);
      }
    });

    final ImageButton bInvite = (ImageButton) rootView.findViewById(R.id.bInvite);
    bInvite.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        Intent intent = new AppInviteInvitation.IntentBuilder(getString(R.string.invitation_title))
            .setMessage(getString(R.string.invitation_message))
            .setCallToActionText(getString(R.string.invitation_cta))
            .build();
        try {
          // If no app can handle the invite intent, the user gets a toast instead of a crash.
          // Started by the activity, whose onActivityResult handles request 105.
          mainActivity.startActivityForResult(intent, 105);
        } catch (ActivityNotFoundException e) {
          Toast.makeText(mainActivity, "Oops, cannot do it on this device...", Toast.LENGTH_SHORT).show();
          e.printStackTrace();
        }
      }
    });

    final View rankPanel = rootView.findViewById(R.id.llRank);
    rankPanel.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        // Tapping the rank panel swaps it for the invite button. INVISIBLE keeps the panel's space
        // in the layout.
        rankPanel.setVisibility(View.INVISIBLE);
        bInvite.setVisibility(View.VISIBLE);
      }
    });

    topList = (RecyclerView) rootView.findViewById(R.id.rvTop10);
    topList.setHasFixedSize(true);
    topList.setLayoutManager(new LinearLayoutManager(mainActivity));
    // The width is the smaller of 240dp and 48% of the screen width. For example, scale 2.0 on a
    // 1080px screen gives min(480, 518) = 480px.
    topList.getLayoutParams().width =
        Math.min((int) (AppConfig.dpScale * 240), (int) (AppConfig.screenWidth * 0.48f));
    topList.setAdapter(leaderboard.topAdapter);

    totalList = (RecyclerView) rootView.findViewById(R.id.rvTotal);
    totalList.setHasFixedSize(false);
    final LinearLayoutManager llm = new LinearLayoutManager(mainActivity);
    totalList.setLayoutManager(llm);
    totalList.getLayoutParams().width =
        Math.min((int) (AppConfig.dpScale * 240), (int) (AppConfig.screenWidth * 0.48f));
    totalList.setAdapter(leaderboard.nearbyAdapter);

    ((ImageView) rootView.findViewById(R.id.ivLbBgTop))
        .setImageResource(leaderboard.visibleCount == 7 ? R.mipmap.bg_score_top_7 : R.mipmap.bg_score_top);

    return rootView;
  }

  @Override public void onSyncReady() {
    StatMosaic sm = rootView.findViewById(R.id.vStatMosaic);
    ProgressManager pm = ProgressManager.getInstance();
    // The key-to-color map is rebuilt when it is missing or when its size differs from the verb
    // count; otherwise the existing map is reused.
    if (pm.levelColors == null || pm.levelColors.size() != pm.verbs.size()) {
      pm.levelColors = new TreeMap<>();
      for (Question quiz : pm.verbs.values()) pm.levelColors.put(quiz.key, quiz.getLevelColor());
    }
    // shared drawing resources are created once
    if (StatMosaic.cellPaint == null) {
      // All mosaics share these static fields. cellPaint serves as the init flag, so any new
      // shared field must be set inside this block.
      StatMosaic.lineWidth = AppConfig.dpScale;
      StatMosaic.highlightColor = sm.getResources().getColor(R.color.gray_1);
      StatMosaic.accentColor = sm.getResources().getColor(R.color.gray);
      StatMosaic.cellPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      StatMosaic.cellPaint.setStyle(Paint.Style.FILL);
      StatMosaic.linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      StatMosaic.linePaint.setStyle(Paint.Style.STROKE);
      StatMosaic.linePaint.setStrokeWidth(StatMosaic.lineWidth * 2.0f);
      StatMosaic.cellRect = new RectF();
      StatMosaic.highlightRect = new Rect();
    }
    // The mosaic is pointed at the shared color map and its cellValues and emptyCells are emptied;
    // updateHeader then requests a new layout and redraw.
    sm.data = pm.levelColors;
    sm.cellValues.clear();
    sm.emptyCells.clear();
    updateHeader();
  }

  public void updateHeader() {
    View view = rootView.findViewById(R.id.vStatMosaic);
    // requestLayout followed by invalidate makes the mosaic measure again and redraw with the data
    // set in onSyncReady.
    view.requestLayout();
    view.invalidate();

    // toolbar
    Toolbar toolbar = rootView.findViewById(R.id.toolbar);
    ImageView ivPremium = toolbar.findViewById(R.id.ivPremium);
    // When showBoth is set, one of the two badges is picked at random on each refresh. Otherwise
    // the full version shows the premium icon, the top rank shows the rank icon, and neither case
    // hides the badge.
    if (AppConfig.showBoth) {
      int[] premium = {R.mipmap.ic_premium, R.mipmap.ic_premium_rank};
      int ix = DimenUtils.random.nextInt(2);
      ivPremium.setImageResource(premium[ix]);
      ivPremium.setVisibility(View.VISIBLE);
    } else if (AppConfig.isFullVersion || AppSession.isMaxRank()) {
      ivPremium.setImageResource(AppConfig.isFullVersion ? R.mipmap.ic_premium : R.mipmap.ic_premium_rank);
      ivPremium.setVisibility(View.VISIBLE);
    } else {
      ivPremium.setVisibility(View.GONE);
    }
    ImageView ivSync = toolbar.findViewById(R.id.ivSync);
    ivSync.setVisibility(AppSession.getInstance().isCloudSyncActive() ? View.VISIBLE : View.GONE);

    // score
    ((TextView) rootView.findViewById(R.id.tvTotalScore)).setText(
        String.valueOf(ProgressManager.getInstance().getTotalCount()));

    // The rank serves both as a drawable level and as an index into the ranks array, so it must
    // stay within that array's bounds.
    int rank = AppSession.getInstance().calcRankLevel();
    ((StatRankBar) rootView.findViewById(R.id.statRankBar)).setData(rank);

    TextView tvRank = (TextView) rootView.findViewById(R.id.tvRank);
    tvRank.getCompoundDrawables()[1].setLevel(rank);
    tvRank.setText(getResources().getStringArray(R.array.ranks)[rank]);

    // nickname
    if (AppSession.getInstance().hasNickname()) {
      rootView.findViewById(R.id.llLeaderboards).setVisibility(View.VISIBLE);
      rootView.findViewById(R.id.etNickname).setVisibility(View.GONE);
      TextView tvNickname = (TextView) toolbar.findViewById(R.id.tvNickname);
      tvNickname.setText(AppSession.getInstance().nickname);
      tvNickname.setVisibility(View.VISIBLE);
    } else {
      rootView.findViewById(R.id.llLeaderboards).setVisibility(View.GONE);
      final EditText nickname = (EditText) rootView.findViewById(R.id.etNickname);
      nickname.setVisibility(View.VISIBLE);
      // This listener is attached on each header refresh for as long as no nickname is set.
      nickname.setOnEditorActionListener(new TextView.OnEditorActionListener() {
        @Override public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
          if (actionId == EditorInfo.IME_ACTION_DONE) {
            // Input that trims to empty is ignored, and the field stays open.
            String nick = textView.getText().toString().trim();
            if (!nick.isEmpty()) {
              nickname.clearFocus();
              AppSession.getInstance().setNickname(nick);

              InputMethodManager imm =
                  (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
              imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
              Toast.makeText(getActivity(), "Hello " + nick, Toast.LENGTH_LONG).show();

              // This is the same registration onStart makes when a nickname already exists; onStop
              // removes it again.
              leaderboard.addObserver(MainFragment.this);
              leaderboard.refresh();

              updateHeader();
            }
          }
          // Returning false lets the default editor action run as well.
          return false;
        }
      });
    }
  }

  @Override public void onResume() {
    super.onResume();
    updateHeader();
    // Paired with deleteObserver in onPause, so progress changes reach this fragment only while it
    // is resumed.
    ProgressManager.getInstance().addObserver(this);
    ((MainActivity) getActivity()).listeners.add(this);
  }

  @Override public void onPause() {
    super.onPause();
    ProgressManager.getInstance().deleteObserver(this);
    ((MainActivity) getActivity()).listeners.remove(this);
  }

  @Override public void onStart() {
    super.onStart();
    if (AppSession.getInstance().hasNickname()) {
      leaderboard.addObserver(this);
      leaderboard.refresh();
    }
    // Runs on every start, so the mosaic picks up current progress even without a sync event.
    onSyncReady();
  }

  @Override public void onStop() {
    super.onStop();
    leaderboard.deleteObserver(this);
  }

  @Override public void update(Observable observable, Object obj) {
    if (observable instanceof ProgressManager) updateHeader();
    else if (observable instanceof ScoreAdapter.ScoreBoard) {
      // obj is cast to boolean, so ScoreBoard must notify with a Boolean. True hides the total
      // panel and gives the top panel weight 0.66, a full-width list, and padding of 8dp at the
      // sides and 4dp at the top and bottom. False gives both panels weight 0.5.
      boolean hasTop = (boolean) obj;

      View llLeaderboardTotal = rootView.findViewById(R.id.rlLeaderboardTotal);
      llLeaderboardTotal.setVisibility(hasTop ? View.GONE : View.VISIBLE);
      if (hasTop) llLeaderboardTotal.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.34f));
      else llLeaderboardTotal.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f));

      View llLeaderboardTop10 = rootView.findViewById(R.id.rlLeaderboardTop10);
      if (hasTop) {
        llLeaderboardTop10.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.66f));

        ViewGroup.LayoutParams params = topList.getLayoutParams();
        // This replaces the capped width set in onCreateView, so the top list fills its wider
        // panel.
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;

        int pl = (int) (AppConfig.dpScale * 8);
        int pt = (int) (AppConfig.dpScale * 4);
        llLeaderboardTop10.setPadding(pl, pt, pl, pt);
      } else {
        llLeaderboardTop10.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f));
      }
    }
  }
}
