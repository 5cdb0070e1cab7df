/*
 * Shows an about screen: a toolbar with back navigation and an about menu, above a WebView that
 * displays HTML read from a raw resource. Before loading, the HTML gets a heading with the app
 * name and version inserted, and its APP_NAME placeholders filled in. The rate item is hidden once
 * AppConfig reports the app as rated.
 */
package app.quiz;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import app.util.DimenUtils;

import com.fenlenix.pverb.R;

public class AboutFragment extends Fragment {
  public static final String TAG = AboutFragment.class.getSimpleName();

  public View rootView;

  public AboutFragment() {
    // Required empty public constructor
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  @Override public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
    // On API 21 and later, AppConfig.createFragmentAnimator builds both the enter and exit
    // animators. Older releases fall back to the framework default for the given resource.
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? AppConfig.createFragmentAnimator(enter)
        : super.onCreateAnimator(transit, enter, nextAnim);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // Reuses the f_grammar layout; only its toolbar and its wvContent view are used here.
    rootView = inflater.inflate(R.layout.f_grammar, container, false);

    Toolbar toolbar = rootView.findViewById(R.id.toolbar);
    toolbar.setNavigationIcon(R.mipmap.ic_nav_up);
    toolbar.setNavigationOnClickListener(new BackClickListener(this));

    toolbar.inflateMenu(R.menu.f_about);
    // Visibility is decided once per view creation, so a rating made while this screen is open
    // shows only after the view is rebuilt.
    toolbar.getMenu().findItem(R.id.miRateIt).setVisible(!AppConfig.isRated());
    toolbar.setOnMenuItemClickListener(new AboutMenuListener(this));

    String aboutHtml = DimenUtils.readRaw(getActivity(), R.raw.about);
    // A failed read falls back to an empty document, so the replace calls below still find a body
    // tag to work on.
    if (aboutHtml == null) aboutHtml = "<html><body></body></html>";
    // String.replace touches every literal "<body>"; a body tag that carries attributes does not
    // match and gets no heading.
    aboutHtml = aboutHtml.replace("<body>", "<body>\n" + new StringBuilder("<h4><b>")
        .append(getString(R.string.app_name))
        .append(" ")
        .append(AppConfig.getAppVersion())
        .append("</b><br>Example Studio (c) 2016-2018</h4>")
        .toString());

    aboutHtml = aboutHtml.replace("APP_NAME", getString(R.string.app_name));

    WebView wvAbout = (WebView) rootView.findViewById(R.id.wvContent);
    final float minDefaultFontSize = getResources().getDimension(R.dimen.text_size_small);
    // getDimension returns pixels, and dividing by the dp scale turns that back into the
    // density-independent size WebView expects. For example, 28px on a 2.0 scale gives 14.
    wvAbout.getSettings().setDefaultFontSize((int) (minDefaultFontSize / AppConfig.dpScale));
    // The asset base URL lets relative references inside the HTML resolve to bundled assets.
    wvAbout.loadDataWithBaseURL("file:///android_asset/", aboutHtml, "text/html", "UTF-8", null);
    wvAbout.setVisibility(View.VISIBLE);

    return rootView;
  }

  @Override public void onResume() {
    super.onResume();
  }

  @Override public void onPause() {
    super.onPause();
  }
}
