package callbacks;

import android.content.Context;

import com.solvevia.mobile.PushService;

import tasks.PendingResult;

/** Kind 3: a fetched push token is registered on PushService's executor; a failed fetch is dropped. */
public final class ResultCallback {
    public final int kind;
    public final Context context;

    public ResultCallback(int kind, Context context) {
        this.kind = kind;
        this.context = context;
    }

    public void onComplete(PendingResult task) {
        if (task.exception == null && task.result != null) {
            PushService.executor.execute(new ActivityRunnable(8, context, task.result));
        }
    }
}
