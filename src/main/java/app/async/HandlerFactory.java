/*
 * Builds a Handler whose messages are asynchronous by calling Handler.createAsync through
 * reflection. The static initializer tries this once for the main looper and keeps a FailureResult
 * instead if that throws.
 */
package app.async;

import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;

import app.result.FailureResult;

public abstract class HandlerFactory {
    private static volatile Choreographer choreographer;

    static {
        Object handler;
        try {
            handler = new AsyncHandlerContext(createAsyncHandler(Looper.getMainLooper()), false);
        } catch (Throwable th) {
            // Any Throwable from the reflective call is captured here, so class initialization
            // does not fail.
            handler = new FailureResult(th);
        }
        AsyncHandlerContext context = (AsyncHandlerContext) (handler instanceof FailureResult ? null : handler);
    }

    public static final Handler createAsyncHandler(Looper looper) {
        try {
            // A missing method or a failed invoke reaches the caller as the original throwable,
            // passed through sneakyThrow.
            return (Handler) Handler.class.getDeclaredMethod("createAsync", Looper.class).invoke(null, looper);
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    // Rethrows the throwable unchanged without declaring checked exceptions.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the same throwable object is thrown with no wrapping.
        throw (T) thrown;
    }
}
