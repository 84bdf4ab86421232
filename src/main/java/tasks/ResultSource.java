/*
 * Settles its PendingResult with a value or an exception; only the first call of either takes
 * effect.
 */
package tasks;

/** The producing side of a PendingResult. */
public final class ResultSource {
    public final PendingResult result = new PendingResult();

    public void setResult(Object value) {
        result.complete(value, null);
    }

    public void setException(Exception failure) {
        result.complete(null, failure);
    }
}
