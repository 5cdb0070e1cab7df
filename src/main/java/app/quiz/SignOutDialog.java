/*
 * Shows a sign-out dialog. Its button calls a() on the shared FirebaseAuth when it has a user,
 * turns cloud sync off in both saved preferences and AppConfig, and lets ProgressManager react. It
 * then tells the target fragment and closes, while the neutral button only dismisses.
 */
package app.quiz;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.fenlenix.pverb.R;
import com.google.firebase.auth.FirebaseAuth;

public class SignOutDialog extends DialogFragment {

    public static final String TAG = SignOutDialog.class.getSimpleName();

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        @SuppressLint("InflateParams") View view = View.inflate(getActivity(), R.layout.df_authenticate_out, null);
        Button signOutButton = view.findViewById(R.id.bSignOut);
        signOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FirebaseAuth.getInstance().f != null)
                    FirebaseAuth.getInstance().a();
                // The sync preference key comes from resources, so it matches the key the settings
                // screen stores under.
                String pref_key = getString(R.string.pref_key_sync);
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppConfig.appContext);
                // Clearing both the saved preference and the in-memory flag keeps sync off now and
                // after a restart. The flag must be false before syncProgress runs so that it sees
                // sync as off.
                sp.edit().putBoolean(pref_key, Boolean.FALSE).apply();
                AppConfig.syncEnabled = false;
                // As the sync box does when switched off: the user data listener is detached.
                ProgressManager.getInstance().syncProgress();
                if (getTargetFragment() != null) {
                    // The target fragment receives RESULT_OK with its own request code and no
                    // intent data.
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
                }

                Toast.makeText(getActivity(), "Signed out", Toast.LENGTH_LONG).show();
                // Dismissal allows state loss so the dialog still closes if the activity has
                // already saved its state.
                dismissAllowingStateLoss();
            }
        });

        return new AlertDialog.Builder(getActivity())
                .setTitle("Sign out")
                .setView(view)
                .setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                    }
                })
                .create();
    }
}
