/*
 * Provides the AtomicHelper operations by locking on the future for each compare-and-set and by
 * plain assignment to the volatile fields of Waiter for the set methods. The locks make each check
 * and write atomic only against other code that synchronizes on the same future object.
 */
package future;

import common.AtomicHelper;

/**
 * {@link AtomicHelper} based on {@code synchronized} and volatile writes.
 */
public final class SynchronizedHelper extends AtomicHelper {
  @Override
  public void setWaiterThread(Waiter waiter, Thread newHelper) {
    waiter.thread = newHelper;
  }

  @Override
  public void setWaiterNext(Waiter waiter, Waiter newNext) {
    waiter.next = newNext;
  }

  @Override
  public boolean casWaiters(AbstractFuture future, Waiter expect, Waiter update) {
    synchronized (future) {
      if (future.waiters == expect) {
        future.waiters = update;
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean casListeners(AbstractFuture future, Listener expect) {
    // Same comparison as casWaiters, but the stored value is always the TOMBSTONE marker.
    Listener tombstone = Listener.TOMBSTONE;
    synchronized (future) {
      if (future.listeners == expect) {
        future.listeners = tombstone;
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean casValue(AbstractFuture future, Object expect, Object update) {
    synchronized (future) {
      if (future.value == expect) {
        future.value = update;
        return true;
      }
    }
    return false;
  }
}
