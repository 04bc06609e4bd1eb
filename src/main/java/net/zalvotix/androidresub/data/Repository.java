/*
 * Keeps the current user id both in memory and in the prefs table. Impl loads the stored id once
 * in its constructor, defaulting to the empty string, and afterwards serves reads from the
 * AtomicReference. userId(String) updates the reference and then the table.
 */
package net.zalvotix.androidresub.data;

import com.annimon.stream.Optional;

import io.reactivex.Maybe;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.atomic.AtomicReference;

import net.zalvotix.androidresub.data.source.local.Database;
import net.zalvotix.androidresub.prefs.PrefsEntity;

public interface Repository {

    static final String PREF_KEY_USER_ID = "_user_id_";

    Maybe<String> userIdMaybe();

    String userId();

    void userId(final String userId);

    public class Impl implements Repository {

        private final AtomicReference<String> userIdRef = new AtomicReference<>("");
        private final Database prefs;

        public Impl(final Database prefs) {
            this.prefs = prefs;
            // A missing row or a null mUserId both give an empty Optional, so the reference starts
            // as "" rather than null.
            this.userIdRef.set(Optional.ofNullable(prefs.prefsDao().getUserId())
                .map(entity -> entity.mUserId)
                .orElse(""));
        }

        @Override
        public Maybe<String> userIdMaybe() {
            // The read is deferred until subscription and runs on the io scheduler; the value is
            // never null, so the Maybe emits it instead of completing empty.
            return Maybe.fromCallable(this::userId).subscribeOn(Schedulers.io());
        }

        @Override
        public String userId() {
            return userIdRef.get();
        }

        @Override
        public void userId(final String userId) {
            // A null id is ignored, and the stored value stays as it was.
            if (userId == null) return;
            userIdRef.set(userId);
            // The DAO write runs on the caller's thread, after memory has been updated.
            prefs.prefsDao().upsert(new PrefsEntity(userId));
        }
    }
}
