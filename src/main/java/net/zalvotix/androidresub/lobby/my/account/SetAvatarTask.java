/*
 * Wraps the Api's set-avatar call as a `UseCase`. When the response status code is "SUCCESS"
 * (ignoring case), it also writes the returned user into the stored initialization data before
 * handing the response back.
 */
package net.zalvotix.androidresub.lobby.my.account;

import java.io.IOException;

import net.zalvotix.androidresub.InitializeUtil;
import net.zalvotix.androidresub.UseCase;
import net.zalvotix.androidresub.data.source.remote.Api;

public class SetAvatarTask extends UseCase<SetAvatarResponseModel> {

    private final Api api;
    private String avatarUrl;

    public SetAvatarTask(Api api) {
        this.api = api;
    }

    public SetAvatarTask with(String avatarUrl) {
        this.avatarUrl = avatarUrl;
        return this;
    }

    @Override
    protected SetAvatarResponseModel request() throws IOException {
        // A null response skips the update and is returned as is. Callers therefore still
        // null-check the response before reading its status.
        SetAvatarResponseModel setAvatarResponseModel = api.setAvatar(avatarUrl);
        if (setAvatarResponseModel != null &&
            "SUCCESS".equalsIgnoreCase(setAvatarResponseModel.getStatus().getStatusCode())) {
            InitializeUtil.updateUser(setAvatarResponseModel.getUser());
        }
        return setAvatarResponseModel;
    }

}
