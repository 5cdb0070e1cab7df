/*
 * Lists every verb from ProgressManager, optionally narrowed to one review level passed as an
 * argument, and sorts them by heading. A toggle button picks which extra detail line appears under
 * each heading. The choice lives in the button's tag, and TermAdapter reads it on every row bind.
 * Tapping a row opens TermViewDialog over the whole current list; when the dialog reports back
 * with request code 5103, the rows are rebound. When a level is set, arrow buttons step between
 * levels. On resume, an optionally passed term index is scrolled to, checked and spoken.
 */
package app.quiz;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.fenlenix.pverb.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

public class BrowserFragment extends Fragment {

  public static final String TAG = BrowserFragment.class.getSimpleName();

  /**
   * Indexed by the mode value stored in whatButton's tag. In getView, 0 hides the detail line,
   * while 1, 2 and 3 show the definition, the synonyms and the styled example.
   */
  public static final String[] WHAT_LABELS = { "VERBS ONLY", "DEFINITIONS", "SYNONYMS", "EXAMPLES" };

  public View rootView;
  public Button whatButton;
  /**
   * Null means no filter; otherwise it holds a review level, with arrows shown from 0 up to 9.
   */
  public Integer stageIndex;

  public ListView listView;
  public TermAdapter adapter;

  /**
   * Either argument may be null and is then left out of the bundle; the readers' -1 default treats
   * a missing key as absent.
   */
  public static BrowserFragment newInstance(Integer stageIndex, Integer termIndex) {
    BrowserFragment fragment = new BrowserFragment();
    Bundle args = new Bundle();
    if (stageIndex != null) args.putInt("arg_stage_ix", stageIndex);
    if (termIndex != null) args.putInt("arg_term_ix", termIndex);
    fragment.setArguments(args);
    return fragment;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  @Override public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? AppConfig.createFragmentAnimator(enter)
        : super.onCreateAnimator(transit, enter, nextAnim);
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.f_browser, container, false);

    Toolbar toolbar = rootView.findViewById(R.id.toolbar);
    toolbar.setNavigationIcon(R.mipmap.ic_nav_up);
    toolbar.setNavigationOnClickListener(new BrowserBackClickListener(this));

    listView = (ListView) rootView.findViewById(R.id.lvTerms);

    // Copies the map values so that filtering and sorting leave ProgressManager's map untouched.
    ArrayList<Question> list =
        new ArrayList<>(ProgressManager.getInstance().getVerbs().values());
    if (getArguments() != null) {
      stageIndex = getArguments().getInt("arg_stage_ix", -1);
      // A missing key comes back as -1 and is turned into null, meaning unfiltered.
      if (stageIndex == -1) stageIndex = null;
      if (stageIndex != null) BrowserFragment.filterByStage(list, stageIndex);
    }
    Collections.sort(list, Question.ReviewSchedule.HEADING_ORDER);

    adapter = new TermAdapter(getActivity(), list);

    listView.setAdapter(adapter);

    // The dialog receives the keys of every listed term, in adapter order, plus the tapped
    // position, so it can move to neighbouring terms.
    listView.setOnItemClickListener((parent, view, position, id) -> {
      ArrayList<String> keys = new ArrayList<>();
      for (Question term : adapter.items) keys.add(term.key);
      TermViewDialog dialog = new TermViewDialog();
      Bundle args = new Bundle();
      args.putStringArrayList("arg_term_keys", keys);
      args.putInt("arg_pos", position);
      dialog.setArguments(args);
      // The target fragment and request code 5103 route the dialog's result to onActivityResult
      // below.
      dialog.setTargetFragment(BrowserFragment.this, 5103);
      FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
      ft.add(dialog, TermViewDialog.TAG);
      // Allowing state loss keeps a tap that arrives after state saving from throwing.
      ft.commitAllowingStateLoss();
    });
    whatButton = (Button) rootView.findViewById(R.id.bWhatToShow);
    whatButton.setOnClickListener(new ModeToggleListener(this));
    // The stored mode indexes WHAT_LABELS, so it must lie in 0..3.
    int what = AppConfig.getIntPref("sp_what", 0);
    // The tag is the only record of the mode, so changing it and rebinding the rows is enough to
    // switch what every row shows.
    whatButton.setTag(what);
    whatButton.setText(WHAT_LABELS[what]);

    if (this.stageIndex != null) {
      TextView tvStageLabel = rootView.findViewById(R.id.tvStageLabel);
      tvStageLabel.setVisibility(View.VISIBLE);
      tvStageLabel.setBackgroundColor(Question.ReviewSchedule.colorForLevel(stageIndex));
      ImageButton ibLeft = rootView.findViewById(R.id.ibLeft);
      ImageButton ibRight = rootView.findViewById(R.id.ibRight);
      // The left arrow is hidden at level 0 and the right arrow at level 9. INVISIBLE keeps their
      // layout space, so the label does not shift.
      ibLeft.setVisibility(stageIndex > 0 ? View.VISIBLE : View.INVISIBLE);
      ibLeft.setOnClickListener(new LeftStageClickListener(this, ibLeft, ibRight, tvStageLabel));
      ibRight.setVisibility(stageIndex < 9 ? View.VISIBLE : View.INVISIBLE);
      ibRight.setOnClickListener(new RightStageClickListener(this, ibRight, ibLeft, tvStageLabel));
    }

    return rootView;
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if (requestCode == 5103) {
      // Rebinds every visible row so that changes made while the dialog was open show up.
      adapter.notifyDataSetChanged();
    }
  }

  /**
   * Any callbacks pending on this handler are dropped in onPause.
   */
  public Handler handler = new Handler();

  @Override public void onResume() {
    super.onResume();

    Bundle args = getArguments();
    if (args != null) {
      // The index refers to the sorted list built in onCreateView; a missing or out-of-range value
      // is skipped.
      int pos = args.getInt("arg_term_ix", -1);
      if (pos != -1 && (pos < adapter.getCount()))
      {
        // Scrolls so the chosen row sits about three rows below the top; for example, pos 10 makes
        // row 7 the first visible.
        listView.setSelection(pos - 3);
        listView.setItemChecked(pos,true);
        TtsManager.speak(adapter.items.get(pos).getHeading(), true);
      }
    }
  }

  @Override public void onPause() {
    if (handler != null) handler.removeCallbacksAndMessages(null);
    TtsManager.speak("", true);
    super.onPause();
  }

  /**
   * Removing through the iterator allows changes during the walk without
   * ConcurrentModificationException. For example, levels [0,2,2] with stageIndex 2 keep the two
   * level-2 entries.
   */
  public static void filterByStage(Collection<Question> items, int stageIndex) {
    Iterator<Question> iterator = items.iterator();
    while (iterator.hasNext()) if (iterator.next().schedule.level != stageIndex) iterator.remove();
  }

  /**
   * An ArrayAdapter that keeps its own items copy in step with the base list through the
   * overridden add, addAll and clear; getView reads only items.
   */
  public class TermAdapter extends ArrayAdapter {
    public final Context context;
    public final ArrayList<Question> items;

    public TermAdapter(@NonNull Context context, ArrayList<Question> list) {
      super(context, R.layout.el_browser_entry, list);
      this.context = context;
      // This is a separate copy from the list handed to super, so every mutating override must
      // update both.
      items = new ArrayList<>(list);
    }

    @Override public void add(@Nullable Object o) {
      Question t = (Question) o;
      super.add(t);
      items.add(t);
    }

    @Override public void addAll(@NonNull Collection collection) {
      super.addAll(collection);
      items.addAll(collection);
    }

    @Override public void clear() {
      super.clear();
      items.clear();
    }

    @NonNull @Override public View getView(int position, @Nullable View convertView,
        @NonNull ViewGroup parent) {
      LayoutInflater inflater =
          (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      View rowView;
      // A recycled row is reused as is. Each field below is set on every bind, so no stale value
      // carries over from the row's previous use.
      if (convertView == null) {
        rowView = inflater.inflate(R.layout.el_browser_entry, parent, false);
      } else rowView = convertView;

      TextView tvDef = rowView.findViewById(R.id.tvDef);
      tvDef.setText(items.get(position).getHeading());

      View ivStat = rowView.findViewById(R.id.ivTermStat);
      ivStat.setBackgroundColor(items.get(position).getLevelColor());

      ImageView ivMeaning = rowView.findViewById(R.id.ivMeaning);
      // meaningIndex 1 to 4 selects a badge image; 0 or any other value clears the image with
      // resource id 0.
      switch (items.get(position).meaningIndex) {
        case 0:
          ivMeaning.setImageResource(0);
          break;
        case 1:
          ivMeaning.setImageResource(R.mipmap.lbl_term_meaning_i);
          break;
        case 2:
          ivMeaning.setImageResource(R.mipmap.lbl_term_meaning_ii);
          break;
        case 3:
          ivMeaning.setImageResource(R.mipmap.lbl_term_meaning_iii);
          break;
        case 4:
          ivMeaning.setImageResource(R.mipmap.lbl_term_meaning_iv);
          break;
        default:
          ivMeaning.setImageResource(0);
      }

      TextView tvDefinition = rowView.findViewById(R.id.tvDefinition);
      int what = (int) whatButton.getTag();
      if (what == 1) {
        tvDefinition.setText(items.get(position).getDefinition());
        tvDefinition.setVisibility(View.VISIBLE);
      } else if (what == 2) {
        tvDefinition.setText(items.get(position).synonyms);
        tvDefinition.setVisibility(View.VISIBLE);
      } else if (what == 3) {
        tvDefinition.setText(items.get(position).getStyledExample());
        tvDefinition.setVisibility(View.VISIBLE);
      } else tvDefinition.setVisibility(View.GONE);

      return rowView;
    }
  }
}
