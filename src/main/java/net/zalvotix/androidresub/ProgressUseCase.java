/*
 * Runs a subclass's blocking request on the AsyncTask thread pool, then relays progress values and
 * a single result-or-error callback to the listener on the main thread. Each execute cancels the
 * previous task first, and dispose cancels without starting a new one.
 */
package net.zalvotix.androidresub;

import android.os.AsyncTask;

import java.io.IOException;

public abstract class ProgressUseCase<Model> {

    private AsyncTask<Void, Float, Task.Result> task;

    public void execute(final Listener<Model> listener) {
        dispose();
        task = new Task(listener);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void dispose() {
        // A task that is already cancelled is left alone; calling cancel on one that has already
        // finished has no effect.
        if (task != null && !task.isCancelled()) {
            task.cancel(true);
        }
    }

    protected abstract Model request(ProgressListener progressListener) throws IOException;

    public interface Listener<Model> {

        void onProgress(float progress);

        void onResult(Model model, Throwable error);
    }

    public interface ProgressListener {

        void onProgress(float progress);
    }

    class Task extends AsyncTask<Void, Float, Task.Result> {


        private final Listener<Model> listenerRef;

        Task(Listener<Model> listener) {
            listenerRef = listener;
        }

        @Override
        protected void onProgressUpdate(Float... values) {
            if (listenerRef != null) {
                listenerRef.onProgress(values[0]);
            }
        }

        @Override
        protected Result doInBackground(Void... voids) {
            Result result = new Result();
            try {
                // Progress reported by request goes through publishProgress, which AsyncTask
                // delivers to onProgressUpdate on the main thread.
                result.model = request(f -> {
                    publishProgress(f);
                });
            } catch (Throwable e) {
                result.error = e;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Result result) {
            if (listenerRef != null) {
                listenerRef.onResult(result.model, result.error);
            }
        }

        class Result {
            Model model;

            Throwable error;
        }

    }

}
