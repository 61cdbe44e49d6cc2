package results;

import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Hands the result of a work.Task to target; a failure of the task goes to target's setException.
 */
public class ResultCallback {
    public final TaskCompletionSource<Object> target;

    public ResultCallback(TaskCompletionSource<Object> target) {
        this.target = target;
    }

    public void onResult(Object result) {
        this.target.setResult(result);
    }
}
