package net.zalvotix.androidresub;

import net.zalvotix.androidresub.model.common.User;

/**
 * A server reply that also carries the updated user. ApiImpl posts that user to the UI on success.
 */
public interface IResponseWithUser extends IResponse {

    User getUser();
}
