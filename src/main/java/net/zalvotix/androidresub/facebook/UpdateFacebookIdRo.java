package net.zalvotix.androidresub.facebook;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * The Facebook profile fields (id, name, email) read from the Graph "me" reply, to be sent with
 * setFacebookId. Missing fields stay null.
 */
public class UpdateFacebookIdRo {

    private final String id;
    private final String name;
    private final String email;

    UpdateFacebookIdRo(final String id, final String name, final String email) {
        this.id = id;
        this.name = name;
        this.email = email;
    }

    static UpdateFacebookIdRo create(final JSONObject json) {
        return new UpdateFacebookIdRo(json.optString("id", null),
                json.optString("name", null),
                json.optString("email", null));
    }

    boolean hasFacebookId() {
        return !TextUtils.isEmpty(id);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }
}
