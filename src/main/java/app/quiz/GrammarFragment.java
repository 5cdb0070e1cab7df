/*
 * Displays a grammar reference page. onCreateView inflates the layout and points the toolbar's up
 * arrow at a listener that pops the back stack. It then reads HTML from a raw resource and loads
 * it into a WebView.
 */
package app.quiz;

import android.animation.Animator;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import com.fenlenix.pverb.R;

import app.util.DimenUtils;

public class GrammarFragment extends Fragment {

    public static final String TAG = GrammarFragment.class.getSimpleName();
    public View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * API levels above 20 take the animator from AppConfig; older levels keep the platform
     * default.
     */
    @Override public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        Animator ret = null;
        if (android.os.Build.VERSION.SDK_INT>20) {
            ret = AppConfig.createFragmentAnimator(enter);
        } else {
            ret = super.onCreateAnimator(transit, enter, nextAnim);
        }
        return ret;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.f_grammar, container, false);

        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_nav_up);
        toolbar.setNavigationOnClickListener(new ToolbarBackClickListener(this));

        String htmlContent = DimenUtils.readRaw(getActivity(), R.raw.grammar);

        // If readRaw gives null, an empty page is used instead, so the WebView is still given
        // markup to load.
        if (htmlContent == null) {
            htmlContent = "<html><body></body></html>";
        }
        final WebView wvCheatSheet = (WebView) rootView.findViewById(R.id.wvContent);

        // getDimension returns pixels. Dividing by AppConfig.dpScale and truncating gives the
        // default font size; for example, 21 px over a dpScale of 1.5 gives 14.
        float fontSize = getResources().getDimension(R.dimen.text_size_small) / AppConfig.dpScale;
        wvCheatSheet.getSettings().setDefaultFontSize((int) fontSize);

        // With the assets base URL, relative links in the HTML resolve to files in the app's
        // assets folder.
        wvCheatSheet.loadDataWithBaseURL("file:///android_asset/", htmlContent, "text/html",
                "UTF-8", null);
        wvCheatSheet.setVisibility(View.VISIBLE);

        return rootView;
    }



    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
