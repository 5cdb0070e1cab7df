/*
 * Completes the Firebase sign-in task started by a SignInDialog. On success it confirms, copies a
 * name from the signed-in user into the session when none is set, passes RESULT_OK to the dialog's
 * target fragment and dismisses. On failure it shows an error when possible.
 */
package app.quiz;

import android.app.Activity;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

public class SignInCompleteListener implements OnCompleteListener<c.c.b.l.e> {
    public final SignInDialog dialog;

    public SignInCompleteListener(SignInDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onComplete(@NonNull Task<c.c.b.l.e> task) {
        if (task.isSuccessful()) {
            dialog.showToast("Signed in");
            if (!AppSession.getInstance().hasNickname()) {
                // Reads the auth instance that SignInDialog stored in firebaseAuth before
                // attaching this listener.
                c.c.b.l.r user = dialog.firebaseAuth.f;
                if (user != null) {
                    AppSession.getInstance().setNickname(((c.c.b.l.j0.b0) user).d_3.e);
                }
            }
            if (dialog.getTargetFragment() != null) {
                // The target fragment is told through onActivityResult with its own request code
                // and no intent data.
                dialog.getTargetFragment().onActivityResult(dialog.getTargetRequestCode(), Activity.RESULT_OK, null);
            }
            // State-loss dismissal lets this run even after the host activity has saved its state.
            dialog.dismissAllowingStateLoss();
        } else {
            // The dialog may have been closed while the task ran, and then has no activity.
            if (dialog.getActivity() != null)
                Toast.makeText(dialog.getActivity(), "Sign in failed. Google error.", Toast.LENGTH_SHORT).show();
            FirebaseAuth.getInstance().a();
        }
    }
}
