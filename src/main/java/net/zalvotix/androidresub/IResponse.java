package net.zalvotix.androidresub;

import net.zalvotix.androidresub.model.common.Status;

/**
 * A server reply that carries a status.
 */
public interface IResponse {

    Status getStatus();
}
