/*
 * Retrofit callback base that, on failure, re-enqueues a clone of the same call until a retry
 * limit is reached, optionally after a delay. The same instance is passed to every clone, so
 * retryCount is shared across all attempts. Subclasses supply onResponse and can call isLastRetry
 * to learn whether no retries are left.
 */
package utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import retrofit2.Call;
import retrofit2.Callback;

public abstract class CallbackWithRetry<T> implements Callback<T> {
    private static final String TAG = CallbackWithRetry.class.getSimpleName();

    private final Call<T> call;

    /**
     * The default of two retries means up to three attempts in total.
     */
    private int totalRetries = 2;
    private int retryCount = 0;
    private HandlerThread handlerThread;
    private long delayMillis = 0L;

    public CallbackWithRetry(Call<T> call) {
        this.call = call;
    }

    public CallbackWithRetry(Call<T> call, int retries, long delayMillis) {
        this.call = call;
        this.totalRetries = retries;
        this.delayMillis = delayMillis;
    }

    private void startHandlerThread() {
        handlerThread = new HandlerThread("HandlerThread");
        handlerThread.start();
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        if (t != null) Log.e(TAG, "onFailure - message: " + (t.getLocalizedMessage() != null ? t.getLocalizedMessage() : "NULL"));

        // Post-increment means the old count is compared. With totalRetries 2, the first two
        // failures retry (the count becomes 1, then 2); the third makes it 3 and stops.
        if (retryCount++ < totalRetries) {
            Log.d(TAG, "Retrying... (" + retryCount + " out of " + totalRetries + ")");

            // If delayMillis = 0 (default) instantly retries, otherwise, retries at the specified millis (delayMillis)
            // on a thread of its own, which ends once the retry is sent.
            startHandlerThread();
            // A new HandlerThread is started for each retry. The runnable quits it before
            // retrying, so its looper ends once the delayed post has run.
            final HandlerThread thread = handlerThread;
            new Handler(thread.getLooper()).postDelayed(new Runnable() {

                @Override
                public void run() {
                    thread.quit();
                    retry();
                }
            }, delayMillis);
        }
    }

    private void retry() {
        // The call is cloned because a Retrofit Call can only be executed once.
        call.clone().enqueue(this);
    }

    public boolean isLastRetry () {
        // Becomes true only after a failure that found no retry left. With the defaults, the third
        // failure leaves the count at 3, which is greater than 2.
        return retryCount > totalRetries;
    }
}
