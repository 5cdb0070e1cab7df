/*
 * Shows Question entries one at a time, named by the "arg_term_keys" argument and looked up in
 * ProgressManager's verbs map, starting at "arg_pos". A ViewSwitcher holds two like layouts:
 * showTerm fills the hidden one and flips to it, with slide animations chosen by the last
 * direction moved. The prev and next buttons move the Bag index and show or hide themselves at the
 * ends, while updateNavButtons sets them straight from the index. Toolbar items set the current
 * entry's level to 2, 1 or 0. The position is kept in saved state, and the target fragment gets
 * RESULT_CANCELED on stop.
 */
package app.quiz;

import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.appcompat.widget.Toolbar;

import com.fenlenix.pverb.R;

import app.core.util.Bag;

import java.util.ArrayList;

public final class TermViewDialog extends DialogFragment {

  public static final String TAG = TermViewDialog.class
      .getSimpleName();

  /**
   * 0 before any move, -1 after prev, 1 after next; the switcher's animations are swapped only
   * when this changes.
   */
  public int animDirection = 0;

  /**
   * Stays null when the arguments carry no term keys; updateNavButtons and showTerm both check for
   * that.
   */
  public Bag<Question> termBag;
  public View rootView;

  /**
   * Its first child becomes layoutOne and its second layoutTwo; the two take turns as the visible
   * page.
   */
  public ViewSwitcher switcher;
  public Toolbar toolbar;
  /**
   * Right-in with left-out serves forward moves and left-in with right-out serves back moves; the
   * same animations also slide the buttons.
   */
  public Animation slideInRight, slideOutRight;
  public Animation slideInLeft, slideOutLeft;

  public LinearLayout layoutOne;
  public LinearLayout layoutTwo;

  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    // Called in onCreate so the style is set before the dialog itself is built.
    setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppThemeDialog);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    this.rootView = inflater.inflate(R.layout.df_term_view, container, false);
    this.switcher = (ViewSwitcher) rootView.findViewById(R.id.vsEntry);

    this.slideInRight = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_right);
    this.slideOutRight = AnimationUtils.loadAnimation(getActivity(), android.R.anim.slide_out_right);
    this.slideInLeft = AnimationUtils.loadAnimation(getActivity(), android.R.anim.slide_in_left);
    this.slideOutLeft = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_left);

    final View prevBtn = rootView.findViewById(R.id.bPrev);
    final View nextBtn = rootView.findViewById(R.id.bNext);

    final View prevIconBtn = rootView.findViewById(R.id.ibPrev);
    final View nextIconBtn = rootView.findViewById(R.id.ibNext);

    // While termBag is still null, as it is before the argument parsing below, this returns
    // without touching the buttons.
    updateNavButtons();

    prevBtn.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {

        // Going back, the new page enters from the left and the old one leaves to the right.
        if (animDirection != -1) {

          switcher.setInAnimation(slideInLeft);
          switcher.setOutAnimation(slideOutRight);

          animDirection = -1;
        }

        if (termBag.index > 0) {

          termBag.index--;
          showTerm();

          // Example: stepping from index 1 to 0 slides prev out and hides both prev controls.
          boolean hasPrev = termBag.index > 0;
          if (!hasPrev) {
            prevBtn.startAnimation(slideOutRight);
            prevBtn.setVisibility(View.INVISIBLE);
            prevIconBtn.setVisibility(View.INVISIBLE);
          }

          // Next was hidden only if we stood on the last entry, so one step back makes it
          // reachable again.
          if (nextBtn.getVisibility() == View.INVISIBLE) {
            nextBtn.startAnimation(slideInLeft);
            nextBtn.setVisibility(View.VISIBLE);
            nextIconBtn.setVisibility(View.VISIBLE);
          }
        }
      }
    });

    nextBtn.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {

        if (animDirection != 1) {

          switcher.setInAnimation(slideInRight);
          switcher.setOutAnimation(slideOutLeft);

          animDirection = 1;
        }

        // After Bag.next, prev comes back if it was hidden, and next hides once hasNext turns
        // false.
        if (termBag.hasNext()) {

          termBag.next();
          showTerm();

          if (prevBtn.getVisibility() == View.INVISIBLE) {
            prevBtn.startAnimation(slideInRight);
            prevBtn.setVisibility(View.VISIBLE);
            prevIconBtn.setVisibility(View.VISIBLE);
          }

          boolean hasNext = termBag.hasNext();
          if (!hasNext) {
            nextBtn.startAnimation(slideOutLeft);
            nextBtn.setVisibility(View.INVISIBLE);
            nextIconBtn.setVisibility(View.INVISIBLE);
          }
        }
      }
    });

    // Child order matters: showTerm and the menu pick a layout by comparing getDisplayedChild with
    // 0.
    this.layoutOne = (LinearLayout) switcher.getChildAt(0);
    this.layoutTwo = (LinearLayout) switcher.getChildAt(1);

    // Both heading listeners read termBag.current() at click time, so either page speaks whatever
    // entry is current.
    layoutOne.findViewById(R.id.tvVerb).setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {

        TtsManager.speak(termBag.current().getHeading(), false);
      }
    });

    layoutTwo.findViewById(R.id.tvVerb).setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {

        TtsManager.speak(termBag.current().getHeading(), false);
      }
    });

    this.toolbar = (Toolbar) rootView.findViewById(R.id.dftvToolbar);
    toolbar.inflateMenu(R.menu.df_term_view);
    // The toolbar's navigation icon closes the dialog.
    toolbar.setNavigationOnClickListener(new DismissClickListener(this));

    // Any exception here, such as missing arguments, is only logged; the view is still returned,
    // and showTerm later dismisses the dialog when there is no current entry.
    try {
      Bundle args = getArguments();
      ArrayList<String> termKeys = args.getStringArrayList("arg_term_keys");
      if (termKeys != null) {
        int pos = args.getInt("arg_pos");

        this.termBag = new Bag<Question>();

        for (String key : termKeys) {

          // A key absent from verbs adds null, which the current() checks below and in showTerm
          // report.
          termBag.items.add(ProgressManager.getInstance().verbs.get(key));
        }

        termBag.setIndex(pos);
        updateNavButtons();

        // After recreation, the saved position replaces the one from the arguments, and the
        // buttons follow it.
        if (savedInstanceState != null) {
          int index = savedInstanceState.getInt("arg_pos", 0);
          termBag.setIndex(index);
          updateNavButtons();
        }

        // Records the case where the start position lands on no entry.
        if (termBag.current() == null) {
          AppConfig.recordCrash(TAG, "current bag null", "dtv");
        }
      }
    } catch (Exception e) {
      AppConfig.logError(TAG, e.getMessage(), e);
    }

    return this.rootView;
  }

  /**
   * Example: with 5 entries, index 0 hides prev and shows next, index 4 shows prev and hides next;
   * a single entry hides both.
   */
  public void updateNavButtons() {

    if (rootView == null || this.termBag == null) {
      return;
    }

    rootView.findViewById(R.id.bPrev).setVisibility(termBag.index > 0 ? View.VISIBLE : View.INVISIBLE);
    rootView.findViewById(R.id.bNext).setVisibility(termBag.index < termBag.size() - 1 ? View.VISIBLE : View.INVISIBLE);

    rootView.findViewById(R.id.ibPrev).setVisibility(termBag.index > 0 ? View.VISIBLE : View.INVISIBLE);
    rootView.findViewById(R.id.ibNext).setVisibility(termBag.index < termBag.size() - 1 ? View.VISIBLE : View.INVISIBLE);
  }

  @Override
  public void onResume() {

    super.onResume();

    // Each resume refills the hidden page and flips to it, so the shown entry matches the bag's
    // index.
    showTerm();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {

    outState.putInt("arg_pos", termBag.index);

    super.onSaveInstanceState(outState);
  }

  @Override
  public void onStart() {

    super.onStart();

    // Only on screens wider than 500dp or taller than 800dp: with dpScale 2 and 1440 by 2560
    // pixels, the window becomes 1000 by 1600.
    if (AppConfig.screenWidth > AppConfig.dpScale * 500 || AppConfig.screenHeight > AppConfig.dpScale * 800) {

      Window window = getDialog().getWindow();
      if (window != null) {

        WindowManager.LayoutParams params = window.getAttributes();
        params.width = (int) Math.min(AppConfig.screenWidth, AppConfig.dpScale * 500);
        params.height = (int) Math.min(AppConfig.screenHeight, AppConfig.dpScale * 800);
        params.dimAmount = 0.7f;
        window.setAttributes(params);
      }
    }
  }

  @Override
  public void onStop() {
    super.onStop();

    // Runs on every stop, not only on dismissal, so the target may be told more than once.
    if (getTargetFragment() != null) {
      getTargetFragment().onActivityResult(
          getTargetRequestCode(), Activity.RESULT_CANCELED, null);
    }
  }

  /**
   * v is the example area, so the text view is found within it and set again from the current
   * entry.
   */
  public View.OnClickListener exampleClickListener = new View.OnClickListener() {

    public void onClick(View v) {

      ((TextView) v.findViewById(R.id.tvExample)).setText(termBag.current().getStyledExample());
    }
  };

  public void showTerm() {

    // Gathers which part is missing into the report, then closes the dialog rather than show an
    // empty page.
    if (this.termBag == null || this.termBag.items.isEmpty() || this.termBag.current() == null) {

      String tag = "display term bag null? " + (this.termBag == null);
      if (this.termBag != null) {
        tag += (", bag empty? " + this.termBag.items.isEmpty());
        tag += (", current term null? " + (this.termBag.current() == null));
      }
      AppConfig.recordCrash(TAG, tag, "dtv");

      dismissAllowingStateLoss();
      return;
    }

    // fill the hidden child of the switcher before showing it
    LinearLayout layout;
    // Displayed child 0 means layoutTwo is hidden and gets filled; showNext below then flips to
    // it.
    if (switcher.getDisplayedChild() == 0) {
      layout = this.layoutTwo;
    } else {
      layout = this.layoutOne;
    }

    Question term = this.termBag.current();

    ((TextView) layout.findViewById(R.id.tvVerb)).setText(term.getHeading());

    applyStageColor(layout);

    // Values 1 to 4 pick a numbered label image; 0 and anything else, such as 5 to 9, clear it.
    int meaningIndex = term.meaningIndex;
    ImageView iv = (ImageView) layout.findViewById(R.id.ivMeaning);
    if (meaningIndex == 0) {
      iv.setImageResource(0);
    } else if (meaningIndex == 1) {
      iv.setImageResource(R.mipmap.lbl_term_meaning_i);
    } else if (meaningIndex == 2) {
      iv.setImageResource(R.mipmap.lbl_term_meaning_ii);
    } else if (meaningIndex == 3) {
      iv.setImageResource(R.mipmap.lbl_term_meaning_iii);
    } else if (meaningIndex == 4) {
      iv.setImageResource(R.mipmap.lbl_term_meaning_iv);
    } else {
      iv.setImageResource(0);
    }

    ((TextView) layout.findViewById(R.id.tvDef)).setText(term.getDefinition());
    ((TextView) layout.findViewById(R.id.tvSyn)).setText(Html.fromHtml(
        term.synonyms.replaceAll("\\s*,\\s*", " \u2022 ")));

    ((TextView) layout.findViewById(R.id.tvExample)).setText(term.getStyledExample());
    ((RelativeLayout) layout.findViewById(R.id.rlExample)).setOnClickListener(this.exampleClickListener);

    // Greys the placeholders " sb/sth", " sb" and " sth" when a non-word character or the end
    // follows, e.g. "take sb/sth on". The combined form goes first, so it is greyed as one unit,
    // and "something" never matches.
    String usage = term.usage
        .replaceAll(" sb/sth(?=([^\\w]|$))", " <font color='#aaaaaa'>sb/sth</font>")
        .replaceAll(" sb(?=([^\\w]|$))", " <font color='#aaaaaa'>sb</font>")
        .replaceAll(" sth(?=([^\\w]|$))", " <font color='#aaaaaa'>sth</font>");
    // Comma lists become bullet lists, e.g. "a, b" turns into "a • b".
    usage = usage.replaceAll("\\s*,\\s*", " \u2022 ");
    ((TextView) layout.findViewById(R.id.tvUsage)).setText(
        Html.fromHtml(usage));
    // Flips to the page just filled, using the animations set by the last move.
    switcher.showNext();

    updateMenu();
  }

  public final void applyStageColor(View view) {

    View colorView = view.findViewById(R.id.vStageColor);
    // Level 1 gets no stage colour; every other level uses the entry's own colour.
    if (this.termBag.current().schedule.level == 1) {
      colorView.setBackgroundColor(Color.TRANSPARENT);
    } else {
      colorView.setBackgroundColor(this.termBag.current().getLevelColor());
    }
  }

  public void updateMenu() {

    final MenuItem miAdd = toolbar.getMenu().findItem(R.id.miAdd);
    final MenuItem miRemove = toolbar.getMenu().findItem(R.id.miRemove);
    final MenuItem miDisable = toolbar.getMenu().findItem(R.id.miDisable);

    // Add shows only for entries not yet reviewable and Remove only for reviewable ones; Disable
    // hides once the level is 0.
    boolean wasAdded = this.termBag.current().isReviewable();

    boolean notDisabled = this.termBag.current().schedule.level != 0;

    miAdd.setVisible(!wasAdded);
    miRemove.setVisible(wasAdded);
    miDisable.setVisible(notDisabled);

    // Listeners are set again on each call and read the current entry when clicked, so they always
    // act on the page shown.
    miAdd.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

      @Override
      public boolean onMenuItemClick(MenuItem item) {

        termBag.current().setLevel(2);

        // Here the displayed child is recoloured, the opposite pick from showTerm, because the
        // change must show on the visible page.
        applyStageColor(switcher.getDisplayedChild() == 0 ? layoutOne : layoutTwo);

        updateMenu();

        return true;
      }
    });

    miRemove.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

      @Override
      public boolean onMenuItemClick(MenuItem item) {

        termBag.current().setLevel(1);

        applyStageColor(switcher.getDisplayedChild() == 0 ? layoutOne : layoutTwo);

        updateMenu();

        return true;
      }
    });

    miDisable.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

      @Override
      public boolean onMenuItemClick(MenuItem item) {

        termBag.current().setLevel(0);

        applyStageColor(switcher.getDisplayedChild() == 0 ? layoutOne : layoutTwo);

        updateMenu();

        return true;
      }
    });
  }
}
