/*
 * Shows a full-screen dialog with no title bar. When its button is tapped, it dismisses itself and
 * sends Activity.RESULT_OK, with an empty extras bundle, to the fragment set as its target, using
 * the target request code. If setTargetFragment was not called before showing, the button only
 * closes the dialog.
 */
package net.zalvotix.androidresub.lobby.my.account.connect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import net.zalvotix.androidresub.R;

public class YouHaveJoinedDialogFragment extends DialogFragment {

    private Button youHaveJoinedButton;

    public static YouHaveJoinedDialogFragment newInstance() {
        return new YouHaveJoinedDialogFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run here, before the dialog is built, for the full-screen theme and
        // missing title bar to apply.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.FullScreenDialogFragment);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_fragment_you_have_joined, container, false);
    }

    private void processYouHaveJoined() {
        dismiss();
        Fragment fragment = getTargetFragment();
        if (fragment != null) {
            Intent data = new Intent();
            Bundle bundle = new Bundle();
            data.putExtras(bundle);
            // The target's onActivityResult is called directly, not through the framework. The
            // bundle is empty, so a receiver can rely only on the request code and result code.
            fragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Returning false leaves each touch unconsumed, so touches on the root still reach the
        // normal handling.
        view.findViewById(R.id.youHaveJoinedRootCl).setOnTouchListener((view1, motionEvent) -> false);
        youHaveJoinedButton = view.findViewById(R.id.youHaveJoinedB);
        youHaveJoinedButton.setOnClickListener(view1 -> processYouHaveJoined());
    }
}
