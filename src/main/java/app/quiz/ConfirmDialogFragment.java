/*
 * Shows an erase-progress alert whose buttons are wired in onCreateDialog. The reset runs on
 * ProgressManager's shared instance before the target is told, so the target already reads cleared
 * progress.
 */
package app.quiz;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.fenlenix.pverb.R;

/**
 * Asks before erasing all progress. OK resets the progress and reports to the target fragment
 * with its request code.
 */
public class ConfirmDialogFragment extends DialogFragment {

    public static final String TAG = ConfirmDialogFragment.class.getSimpleName();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.pref_title_erase_progress)
                .setMessage(R.string.dialog_erase_progress_msg)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ProgressManager.getInstance().reset();
                        // A dialog shown with no target skips the callback, but the reset still
                        // happens.
                        if (getTargetFragment() != null) {
                            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
                        }
                        // dismissAllowingStateLoss closes the dialog even after the activity has
                        // saved its state, where a plain dismiss can throw IllegalStateException.
                        dismissAllowingStateLoss();
                    }
                })
                .setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only closes the dialog; progress and the target are left
                        // untouched.
                        dismiss();
                    }
                })
                .create();
    }
}
