/*
 * Full-screen, title-less dialog that shows the sweepstakes terms as HTML with clickable links. OK
 * saves rules_launched_340 as true, so BlackNavigator skips this dialog from then on, and then
 * runs the caller's pending action. Dismiss closes it without saving, so the dialog shows again on
 * the next navigation.
 */
package net.zalvotix.androidresub.black;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.DialogFragment;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.ZalvoTixApplication;

public class TermsDialogFragment extends DialogFragment {
  /**
   * Set by BlackNavigator after construction; it is null in a dialog rebuilt by the system, and OK
   * then only records acceptance.
   */
  public Runnable action = null;
  public static final String TAG = "TermsDialogFragment";

  public static DialogFragment newInstance() {
    return new TermsDialogFragment();
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStyle(STYLE_NO_TITLE, R.style.FullScreenDialogFragment);
  }

  @Nullable @Override public View onCreateView(
      LayoutInflater inflater,
      @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.black_terms_dialog_fragment, container, false);
  }

  @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    TextView textView = view.findViewById(R.id.text);
    textView.setText(HtmlCompat.fromHtml(getString(R.string.sweepstakes_dialog),
        HtmlCompat.FROM_HTML_MODE_LEGACY));
    // Without LinkMovementMethod, links in the HTML text would show but not respond to taps.
    textView.setMovementMethod(LinkMovementMethod.getInstance());

    view.findViewById(R.id.dismiss).setOnClickListener(v -> {
      dismiss();
    });

    view.findViewById(R.id.ok).setOnClickListener(v -> {
      // apply updates the in-memory preference at once, so any later check sees true even before
      // the disk write ends; the flag is set before the action runs.
      ZalvoTixApplication.APP.getAppPreferences().edit().putBoolean(
          "rules_launched_340", true
      ).apply();
      if (action != null) {
        action.run();
      }
      dismiss();
    });
  }
}
