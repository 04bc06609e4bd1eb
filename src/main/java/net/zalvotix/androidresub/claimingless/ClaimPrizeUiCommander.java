/*
 * Bridges dialogs and the view model: the email dialog's callback pushes the entered text into a
 * subject that ClaimPrizeViewModel subscribes to, and a second method shows an AuthEndFragment
 * with the claimless message.
 */
package net.zalvotix.androidresub.claimingless;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.lobby.auth.AuthEndFragment;
import net.zalvotix.androidresub.lobby.my.account.EnterEmailDialogFragment;
import net.zalvotix.androidresub.ui.SlotsActivity;

public class ClaimPrizeUiCommander {
    private final PublishSubject<String> onEmailChangesSubject = PublishSubject.create();

    @NonNull
    Observable<String> observeEmailChanges() {
        return onEmailChangesSubject;
    }

    public void showEnterEmailDialog(@Nullable final FragmentManager fm) {
        // Skips when there is no manager or its state is already saved, since committing a
        // fragment after that throws IllegalStateException.
        if (fm != null && !fm.isStateSaved()) {
            SlotsActivity.dismissAllDialogs(fm);

            EnterEmailDialogFragment dialogFragment = EnterEmailDialogFragment.newInstance();
            dialogFragment.showNow(fm, "ENTER_EMAIL_DIALOG_FRAGMENT");
            // The callback is set after showNow has shown the dialog; ok is not checked, so every
            // callback emits the text and closes all dialogs.
            dialogFragment.setCallback((str, ok) -> {
                onEmailChangesSubject.onNext(str);
                SlotsActivity.dismissAllDialogs(fm);
            });
        }
    }

    public void showWayToGoDialog(@Nullable final FragmentManager fm) {
        if (fm != null && !fm.isStateSaved()) {
            SlotsActivity.dismissAllDialogs(fm);
            AuthEndFragment authEndFragment = AuthEndFragment.newInstanceWithMessageId(R.string.claimless_dialog_message);
            authEndFragment.show(fm, "AuthBeginFragment");
        }
    }
}
