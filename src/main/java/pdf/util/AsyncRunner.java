/*
 * Every task runs on one shared single-thread executor, so tasks run one at a time in the order
 * submitted, never in parallel.
 */
package pdf.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs a callback's doInBackground on a background thread, then hands its result to
 * onPostExecute on the main thread.
 */
public class AsyncRunner {

    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

    public static <T> void execute(final AsyncCallback<T> callback) {
        EXECUTOR.execute(() -> {
            final T result = callback.doInBackground();
            // The result is posted to the main looper. If doInBackground throws, nothing is posted
            // and onPostExecute is not called.
            new Handler(Looper.getMainLooper()).post(() -> callback.onPostExecute(result));
        });
    }

    public abstract static class AsyncCallback<T> {

        public abstract T doInBackground();

        public abstract void onPostExecute(T result);
    }
}
