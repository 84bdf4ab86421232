/*
 * Listeners added before completion are queued, and the first complete call runs them, each
 * through its own executor; listeners added afterwards run at once. Later complete calls are
 * ignored, so the first value or exception wins.
 */
package tasks;

import java.util.ArrayList;
import java.util.concurrent.Executor;

import callbacks.ResultCallback;

/** A result that arrives later, as a value or an exception; listeners run once it is set. */
public final class PendingResult {
    public Object result;
    public Exception exception;
    private boolean complete;
    private final ArrayList<Runnable> listeners = new ArrayList<>();

    public void addListener(Executor executor, ResultCallback callback) {
        Runnable listener = () -> executor.execute(() -> callback.onComplete(this));
        synchronized (this) {
            if (!complete) {
                listeners.add(listener);
                return;
            }
        }
        listener.run();
    }

    void complete(Object value, Exception failure) {
        synchronized (this) {
            if (complete) return;
            complete = true;
            result = value;
            exception = failure;
        }
        // The loop runs outside the lock, so listener work never holds it.
        for (Runnable listener : listeners) listener.run();
    }
}
