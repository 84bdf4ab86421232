package util;

import tasks.PendingResult;
import tasks.ResultSource;

public final class TaskUtils {
    /** A result that has already failed with the exception. */
    public static PendingResult forException(Exception failure) {
        ResultSource source = new ResultSource();
        source.setException(failure);
        return source.result;
    }
}
