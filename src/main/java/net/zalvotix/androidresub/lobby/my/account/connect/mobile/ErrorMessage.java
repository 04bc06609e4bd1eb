/*
 * Holds the three string resource IDs for an error dialog's title, message and button, fixed once
 * constructed. It implements Serializable so it can be stored in a Bundle or Intent.
 */
package net.zalvotix.androidresub.lobby.my.account.connect.mobile;

import java.io.Serializable;

public class ErrorMessage implements Serializable {

    private final int titleRes;
    private final int messageRes;
    private final int buttonTextRes;

    public ErrorMessage(int titleRes, int messageRes, int buttonTextRes) {
        this.titleRes = titleRes;
        this.messageRes = messageRes;
        this.buttonTextRes = buttonTextRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public int getMessageRes() {
        return messageRes;
    }

    public int getButtonTextRes() {
        return buttonTextRes;
    }
}
