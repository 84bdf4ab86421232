/*
 * Coroutine context element registered under the unconfined dispatcher's key that also implements
 * the interceptor interface.
 */
package app.async;

import app.context.CoroutineBase;
import app.context.CoroutineInterceptor;

import app.dispatch.UnconfinedDispatcher;

public final class UnconfinedCoroutine extends CoroutineBase implements CoroutineInterceptor {
    private volatile Object _preHandler = this;

    public UnconfinedCoroutine() {
        super(UnconfinedDispatcher.KEY);
    }
}
