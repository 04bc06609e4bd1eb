/*
 * Unchecked exception that FacebookAuthController emits to end the sign-in chain with a message.
 */
package net.zalvotix.androidresub.facebook;

class FacebookAuthException extends RuntimeException {
    FacebookAuthException(String message) {
        super(message);
    }
}
