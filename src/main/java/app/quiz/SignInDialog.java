/*
 * Runs Google sign-in inside a dialog and passes the result on to Firebase auth. onCreateDialog
 * builds the sign-in options and an API client auto-managed by the host activity, and the button
 * launches the sign-in activity. onActivityResult turns the returned ID token into a credential,
 * stores the auth instance in firebaseAuth and leaves completion to SignInCompleteListener. A
 * failed Google result restarts MainActivity when it is the host. The host must be a
 * FragmentActivity, and onDestroy releases the client created in onCreateDialog.
 */
package app.quiz;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.fenlenix.pverb.MainActivity;
import com.fenlenix.pverb.R;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

public class SignInDialog extends DialogFragment implements GoogleApiClient.OnConnectionFailedListener {

    public static final String TAG = SignInDialog.class.getSimpleName();
    /**
     * Pairs startActivityForResult with the switch in onActivityResult; results with any other
     * request code are ignored.
     */
    private static final int RC_SIGN_IN = 9001;
    public GoogleApiClient apiClient;
    /**
     * Assigned only after Google sign-in succeeds; SignInCompleteListener reads it, so it must be
     * set before that listener is attached.
     */
    public FirebaseAuth firebaseAuth;

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case RC_SIGN_IN:
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                if (result.isSuccess()) {
                    GoogleSignInAccount account = result.getSignInAccount();
                    // The ID token is present because the options request one for the web client
                    // id.
                    String idToken = account.getIdToken();
                    c.c.b.l.v credential = new c.c.b.l.v(idToken, null);
                    firebaseAuth = FirebaseAuth.getInstance();
                    Task<c.c.b.l.e> task = firebaseAuth.a(credential);
                    // Binding the listener to the activity removes it when that activity stops, so
                    // the callback does not run against a stopped screen.
                    task.addOnCompleteListener(getActivity(), new SignInCompleteListener(this));
                    // At this point only the Google step has succeeded; the Firebase task may
                    // still fail.
                    showToast("Authenticated");
                } else {
                    showToast("Authentication failed, has to restart...");
                    // Only a MainActivity host is restarted; any other host just sees the toast.
                    Activity host = getActivity();
                    if (host instanceof MainActivity) {
                        MainActivity mainActivity = (MainActivity) host;
                        mainActivity.finish();
                        Intent restartIntent = new Intent(mainActivity, MainActivity.class);
                        // Clear-top with single-top brings back an existing MainActivity on the
                        // stack instead of stacking a new copy.
                        restartIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        mainActivity.startActivity(restartIntent);
                    }
                }
                break;
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // A connection failure of the auto-managed client closes the dialog.
        dismissAllowingStateLoss();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        @SuppressLint("InflateParams") View view = View.inflate(getActivity(), R.layout.df_authenticate, null);

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(getString(R.string.my_web_client_id))
                .requestEmail().build();
        // enableAutoManage ties the client's connection to the activity and needs a
        // FragmentActivity, hence the cast; this dialog receives connection failures.
        apiClient = new GoogleApiClient.Builder(getActivity()).enableAutoManage((FragmentActivity) getActivity(), SignInDialog.this).addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();
        SignInButton signInButton = view.findViewById(R.id.sign_in_button);
        signInButton.setSize(SignInButton.SIZE_WIDE);
        signInButton.setScopes(gso.getScopeArray());
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button first keeps repeated taps from launching sign-in twice.
                v.setClickable(false);
                v.setEnabled(false);
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(apiClient);
                startActivityForResult(signInIntent, RC_SIGN_IN);
            }
        });

        return new AlertDialog.Builder(getActivity()).setTitle("Authenticate").setView(view).setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        }).create();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops auto-management before disconnecting; this assumes onCreateDialog has already
        // built apiClient.
        apiClient.stopAutoManage((FragmentActivity) getActivity());
        apiClient.disconnect();
    }

    public void showToast(String message) {
        // Toasts are skipped when the fragment is no longer attached, as can happen while a
        // sign-in task is still running.
        if (getActivity() != null)
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }
}
