/*
 * Holds two untyped objects and an integer selector. run() casts both objects to the types that
 * the selector implies and performs one action: delivering a typeface, finishing a scheduled job,
 * notifying an event listener, feeding a task's result to a callback, requesting a document
 * download, or ending a pull-to-refresh and starting a refresh. The constructor's kind must match
 * the runtime types of the two objects, or run() fails with ClassCastException. Every Throwable
 * raised inside run(), checked ones included, leaves it unchanged through rethrow.
 */
package app.tasks;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;

import app.dialog.AppState;
import app.fragment.MessageOverviewFragment;
import app.licence.DateDocumentHandler;
import app.licence.FileDownloadHandler;
import app.licence.RefreshHandler;
import app.licence.RequestBuilder;
import kotlin.jvm.internal.Intrinsics;
import events.Listener;
import events.ListenerArgs;
import androidx.core.provider.FontsContractCompat.FontRequestCallback;
import kotlin.jvm.functions.Function0;
import results.ResultCallback;
import work.Task;

import java.util.Map;

import org.json.JSONObject;

/**
 * Runs one of several deferred actions, selected by {@code kind}, on the two captured objects.
 */
public final class DispatchTask implements Runnable {
    /**
     * Receiver of the action; its expected type depends on kind.
     */
    public final Object first;
    /**
     * Argument of the action; its expected type depends on kind.
     */
    public final Object second;

    /**
     * Values 0 to 4 select the named cases; any other value, including a negative one, runs the
     * default refresh branch.
     */
    public final int kind;

    @Override
    public final void run() {
        // The try spans the whole switch so that checked exceptions from JSONObject.put can leave
        // run(), whose signature cannot declare them.
        try {
            switch (this.kind) {
                case 0: {
                    ((FontRequestCallback)this.first).onTypefaceRetrieved((Typeface)this.second);
                    return;
                }
                case 1: {
                    JobService service = (JobInfoSchedulerService)this.first;
                    JobParameters params = (JobParameters)this.second;
                    // Passing false tells the scheduler the job is done and need not be
                    // rescheduled.
                    service.jobFinished(params, false);
                    return;
                }
                case 2: {
                    // Only the entry's key is used, as the listener; its value is ignored.
                    Map.Entry entry = (Map.Entry)this.first;
                    ListenerArgs event = (ListenerArgs)this.second;
                    ((Listener)entry.getKey()).onEvent(event);
                    return;
                }
                case 3: {
                    Task task = (Task)this.first;
                    ResultCallback resultCallback = (ResultCallback)this.second;

                    try {
                        // Both compute() and onResult sit inside the try, so an Exception from
                        // either goes to the callback's target. A non-Exception Throwable escapes
                        // to the outer catch.
                        resultCallback.onResult(task.compute());
                        return;
                    } catch (Exception e) {
                        resultCallback.target.setException(e);
                        return;
                    }
                }
                case 4: {
                    DateDocumentHandler handler = (DateDocumentHandler)this.first;
                    Function0 completionHandler = (Function0)this.second;
                    Intrinsics.checkNotNullParameter(handler, "this$0");
                    Intrinsics.checkNotNullParameter(completionHandler, "$completionHandler");
                    // Builds the body {"request":{"Data":{"DocumentID":<id>}}}, nesting from the
                    // inside out.
                    JSONObject data = new JSONObject();
                    data.put("DocumentID", handler.document.id);
                    JSONObject request = new JSONObject();
                    request.put("Data", data);
                    JSONObject root = new JSONObject();
                    root.put("request", request);
                    String body = root.toString();
                    Intrinsics.checkNotNullExpressionValue(body, "jObject.toString()");
                    RequestBuilder builder = new RequestBuilder("GetDocument", 1);
                    // Attaches the current global user code to the request before it is sent.
                    builder.userCode = AppState.userCode;
                    builder.send(body, new FileDownloadHandler(handler, completionHandler));
                    return;
                }
                default: {
                    SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout)this.first;
                    LayoutInflater inflater = (LayoutInflater)this.second;
                    int unused = MessageOverviewFragment.NO_ID;
                    Intrinsics.checkNotNullParameter(inflater, "$inflater");
                    // Stops the spinner first, so it ends even when no refresh follows. A new
                    // refresh starts only while AppState.loading is false.
                    refreshLayout.setRefreshing(false);
                    if (!AppState.loading) {
                        Context context = inflater.getContext();
                        Intrinsics.checkNotNullExpressionValue(context, "inflater.context");
                        (new RefreshHandler(context)).startRefresh();
                    }

                }
            }
        } catch (Throwable thrown) {
            // Declared to return a value so that the throw statement compiles; rethrow itself
            // never returns.
            throw rethrow(thrown);
        }
    }

    /**
     * Argument order is kind, first, second, and nothing checks the pairing.
     */
    public DispatchTask(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to the erased T does nothing at runtime, so the original throwable is thrown
        // unchanged.
        throw (T) thrown;
    }
}
