package future;

public final class Waiter {
  /**
   * Built with the int constructor, so its thread stays null and AbstractFuture.helper is not
   * touched.
   */
  public static final Waiter SENTINEL = new Waiter(0);

  public volatile Thread thread;
  public volatile Waiter next;

  /**
   * Requires AbstractFuture.helper to be set. Binds the constructing thread.
   */
  public Waiter() {
    AbstractFuture.helper.setWaiterThread(this, Thread.currentThread());
  }

  /** Creates a waiter that is not bound to any thread. */
  public Waiter(int ignored) {}
}
