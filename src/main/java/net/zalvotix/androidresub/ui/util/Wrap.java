package net.zalvotix.androidresub.ui.util;

import com.annimon.stream.Optional;

import io.reactivex.MaybeTransformer;
import io.reactivex.ObservableTransformer;

import net.zalvotix.androidresub.InitializeUtil;
import net.zalvotix.androidresub.game.GamePrefs;
import net.zalvotix.androidresub.megabonus.data.UserRo;
import net.zalvotix.androidresub.model.common.Status;
import net.zalvotix.androidresub.model.common.User;

/**
 * Wrapper utility class responsible for applying common behavior and transformation to objects.
 */
public final class Wrap {

    /**
     * Sets up an {@link ObservableTransformer} which updates the user information from a {@link
     * net.zalvotix.androidresub.megabonus.data.UserRo}.
     */
    public static ObservableTransformer<UserRo, UserRo> updateUserInfoTransformerObs() {
        // The user is updated as a side effect only. Every item passes downstream unchanged,
        // whatever its status, and non-success results update nothing.
        return upstream -> upstream.doOnNext(ro -> {
            if (ro != null) {
                if (Status.isSuccessResult(ro.getStatus())) {
                    InitializeUtil.updateUser(ro.getUser());
                }
            }
        });
    }

    /**
     * Sets up a {@link MaybeTransformer} which updates the user information from a {@link
     * net.zalvotix.androidresub.megabonus.data.UserRo}.
     */
    public static MaybeTransformer<UserRo, UserRo> updateUserInfoTransformer() {
        // This runs only when the Maybe yields a value. An empty or failed Maybe updates no user.
        return upstream -> upstream.doOnSuccess(ro -> {
            if (ro != null) {
                if (Status.isSuccessResult(ro.getStatus())) {
                    InitializeUtil.updateUser(ro.getUser());
                }
            }
        });
    }

    /**
     * Sets up a {@link MaybeTransformer} which applies the ads availability of the user from a {@link
     * net.zalvotix.androidresub.megabonus.data.UserRo} to the given {@link GamePrefs}.
     */
    public static MaybeTransformer<UserRo, UserRo> updateUserInfoTransformer(final GamePrefs prefs) {
        return upstream -> upstream.doOnSuccess(ro -> {
            if (ro != null) {
                if (Status.isSuccessResult(ro.getStatus())) {
                    // Only the ads flag is copied into prefs. A null user, or a null from
                    // adsAvailable, leaves prefs untouched.
                    Optional.ofNullable(ro.getUser())
                            .map(User::adsAvailable)
                            .ifPresent(prefs::enabled);
                }
            }
        });
    }

    private Wrap(){}
}
