package net.zalvotix.androidresub;

/**
 * A server reply whose data tells whether a recent phone number is known, and which one.
 */
public interface IResponseWithPhone extends IResponse {

    UpdateNameTask.PhoneData getData();
}
