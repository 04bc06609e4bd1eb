/*
 * Contract for a rewarded-ad source whose listener hears of availability, completion and
 * cancellation.
 */
package net.zalvotix.androidresub.ads;

public interface AdBridge {
    void setListener(Listener listener);
    void show(String userId);
    void dispose();
    interface Listener {
        void onAvailable();
        void onCompleted();
        void onCanceled();

        void onAddNotAvailable();
    }
}
