/*
 * Creates threads through the default factory, wrapping each task in a GuardedRunnable of kind 1
 * and giving every thread the same fixed name.
 */
package app.thread;

import app.concurrent.GuardedRunnable;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory implements ThreadFactory {
    public final ThreadFactory delegate = Executors.defaultThreadFactory();
    public final String threadName;

    public NamedThreadFactory(String str) {
        this.threadName = str;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        // The wrapper, not the raw runnable, is what the new thread executes.
        Thread thread = this.delegate.newThread(new GuardedRunnable(runnable, 1));
        thread.setName(this.threadName);
        return thread;
    }
}
