/*
 * Pairs a cancelled flag with an optional Throwable cause; two shared instances without a cause,
 * one for each flag value, are set up once when the class initializes.
 */
package future;

public final class Cancellation {
  public static Cancellation notCancelled;

  public static Cancellation cancelledValue;

  public final boolean cancelled;
  public final Throwable cause;

  public Cancellation(Throwable cause, boolean cancelled) {
    this.cancelled = cancelled;
    this.cause = cause;
  }

  // Both shared instances stay null while AbstractFuture.nullCancellation is set.
  static {
    if (AbstractFuture.nullCancellation) {
      cancelledValue = null;
      notCancelled = null;
    } else {
      cancelledValue = new Cancellation(null, true);
      notCancelled = new Cancellation(null, false);
    }
  }
}
