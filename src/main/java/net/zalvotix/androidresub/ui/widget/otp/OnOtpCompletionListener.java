/*
 * Single-method callback that passes a completed OTP string to its implementer.
 */
package net.zalvotix.androidresub.ui.widget.otp;

public interface OnOtpCompletionListener {
        void onOtpCompleted(String otp);
    }
