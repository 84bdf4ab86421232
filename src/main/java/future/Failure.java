/*
 * Wraps a Throwable that must not be null; the constructor throws NullPointerException when given
 * null.
 */
package future;

import java.util.Objects;

public final class Failure {
  static {
    new Failure(new FutureException("Failure occurred while trying to finish a future."));
  }

  public final Throwable exception;

  public Failure(Throwable exception) {
    boolean nullCancellation = AbstractFuture.nullCancellation;
    this.exception = Objects.requireNonNull(exception);
  }
}
