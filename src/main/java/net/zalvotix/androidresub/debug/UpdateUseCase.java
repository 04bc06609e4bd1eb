/*
 * Singleton that runs UpdateValues.updateValues for one event on an AsyncTask background thread,
 * then calls the listener's onFinish on the main thread. subscribe always cancels the running task
 * before it starts a new one, so this instance holds at most one task. The context is held weakly,
 * so a collected context skips the update but still reaches onFinish.
 */
package net.zalvotix.androidresub.debug;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

import net.zalvotix.androidresub.model.apis.UpdateValues;

public class UpdateUseCase {

    public interface Listener {
        void onFinish();
    }

    private static class Task extends AsyncTask<Void, Void, Void> {
        /**
         * A weak reference keeps the background task from holding an Activity in memory after it
         * is destroyed.
         */
        private final WeakReference<Context> contextRef;
        private final Listener listener;
        private final String event;

        private Task(Context context, Listener listener, String event) {
            this.contextRef = new WeakReference<>(context);
            this.listener = listener;
            this.event = event;
        }

        @Override
        protected Void doInBackground(Void[] objects) {
            Context context = contextRef.get();

            // The context may already have been collected by the time the background work starts;
            // in that case the update is skipped.
            if (context != null) {
                UpdateValues.updateValues(context, event);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread. AsyncTask calls onCancelled instead of this method for a
            // cancelled task, so an unsubscribed listener gets no onFinish.
            listener.onFinish();
        }
    }

    private Task task;
    private static final UpdateUseCase instance = new UpdateUseCase();

    private UpdateUseCase() { }

    public static UpdateUseCase get() {
        return instance;
    }

    public void subscribe(Context context, Listener listener, String event) {
        // Cancels any earlier task first so its listener is not told about a stale run.
        unSubscribe();
        task = new Task(context, listener, event);
        task.execute();
    }

    public void unSubscribe() {
        // The task reference is cleared only when the cancel happens, so a task that was already
        // cancelled stays referenced until the next subscribe replaces it.
        if (task != null && !task.isCancelled()) {
            task.cancel(true);
            task = null;
        }
    }
}
