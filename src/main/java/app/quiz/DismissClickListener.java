/*
 * Click handler that closes the given TermViewDialog through dismissAllowingStateLoss, which also
 * works after its state has been saved.
 */
package app.quiz;

import android.view.View;

public class DismissClickListener implements View.OnClickListener {

  public final TermViewDialog dialog;

  public DismissClickListener(TermViewDialog termViewDialog) {

    this.dialog = termViewDialog;
  }

  @Override
  public void onClick(View v) {

    dialog.dismissAllowingStateLoss();
  }
}
