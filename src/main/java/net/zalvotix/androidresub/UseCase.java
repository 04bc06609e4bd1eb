package net.zalvotix.androidresub;

import android.os.AsyncTask;

import java.io.IOException;

/**
 * Runs request on the AsyncTask thread pool, with at most one live task per instance. Same shape
 * as ProgressUseCase, without progress.
 */
public abstract class UseCase<Model> {

    private AsyncTask<Void, Void, Task.Result> task;

    /**
     * Cancels any previous task first, so only the latest listener receives a result.
     */
    public void execute(final Listener<Model> listener) {
        dispose();
        task = new Task(listener);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void dispose() {
        if (task != null && !task.isCancelled()) {
            task.cancel(true);
        }
    }

    /**
     * True from execute until the result has been delivered or the task was cancelled.
     */
    public boolean isInProgress() {
        return task != null && !task.isCancelled() && task.getStatus() != AsyncTask.Status.FINISHED;
    }

    /**
     * Runs on a background thread.
     */
    protected abstract Model request() throws IOException;

    public interface Listener<Model> {

        /**
         * Called on the main thread. The error is non-null only when request threw, and in that
         * case the model is null.
         */
        void onResult(Model model, Throwable error);
    }

    class Task extends AsyncTask<Void, Void, Task.Result> {

        private final Listener<Model> listenerRef;

        Task(Listener<Model> listener) {
            listenerRef = listener;
        }

        @Override
        protected Result doInBackground(Void... voids) {
            Result result = new Result();
            try {
                result.model = request();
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
