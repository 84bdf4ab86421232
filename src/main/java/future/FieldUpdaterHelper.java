/*
 * Implements the AtomicHelper operations with AtomicReferenceFieldUpdater instances for the
 * waiters, listeners and value fields of AbstractFuture and the thread and next fields of Waiter,
 * all supplied by the caller. The three cas methods give compare-and-set behaviour, and the two
 * set methods use lazySet, an ordered write that other threads need not see at once.
 */
package future;

import common.AtomicHelper;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * {@link AtomicReferenceFieldUpdater} based helper.
 */
public final class FieldUpdaterHelper extends AtomicHelper {
  public final AtomicReferenceFieldUpdater<Waiter, Thread> waiterThreadUpdater;
  public final AtomicReferenceFieldUpdater<Waiter, Waiter> waiterNextUpdater;
  public final AtomicReferenceFieldUpdater<AbstractFuture, Waiter> waitersUpdater;
  public final AtomicReferenceFieldUpdater<AbstractFuture, Listener> listenersUpdater;
  public final AtomicReferenceFieldUpdater<AbstractFuture, Object> valueUpdater;

  public FieldUpdaterHelper(
      AtomicReferenceFieldUpdater<Waiter, Thread> waiterThreadUpdater,
      AtomicReferenceFieldUpdater<Waiter, Waiter> waiterNextUpdater,
      AtomicReferenceFieldUpdater<AbstractFuture, Waiter> waiters,
      AtomicReferenceFieldUpdater<AbstractFuture, Listener> listeners,
      AtomicReferenceFieldUpdater<AbstractFuture, Object> value) {
    this.waiterThreadUpdater = waiterThreadUpdater;
    this.waiterNextUpdater = waiterNextUpdater;
    this.waitersUpdater = waiters;
    this.listenersUpdater = listeners;
    this.valueUpdater = value;
  }

  /**
   * Retries only while the field still holds expect, so false comes back exactly when another
   * value is seen there; true means update is now stored.
   */
  @Override
  public boolean casWaiters(AbstractFuture future, Waiter expect, Waiter update) {
    while (!waitersUpdater.compareAndSet(future, expect, update)) {
      if (waitersUpdater.get(future) != expect) {
        return false;
      }
    }
    return true;
  }

  @Override
  public boolean casListeners(AbstractFuture future, Listener expect) {
    // Unlike the other two, the new value is always Listener.TOMBSTONE, so a successful call
    // replaces the listener field with that marker.
    while (!listenersUpdater.compareAndSet(future, expect, Listener.TOMBSTONE)) {
      if (listenersUpdater.get(future) != expect) {
        return false;
      }
    }
    return true;
  }

  @Override
  public boolean casValue(AbstractFuture future, Object expect, Object update) {
    while (!valueUpdater.compareAndSet(future, expect, update)) {
      if (valueUpdater.get(future) != expect) {
        return false;
      }
    }
    return true;
  }

  @Override
  public void setWaiterNext(Waiter waiter, Waiter newNext) {
    waiterNextUpdater.lazySet(waiter, newNext);
  }

  @Override
  public void setWaiterThread(Waiter waiter, Thread newThread) {
    waiterThreadUpdater.lazySet(waiter, newThread);
  }
}
