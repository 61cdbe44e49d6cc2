/*
 * Ends a SwipeRefreshLayout's spinner and, unless AppState.loading is set, starts a new refresh
 * through a RefreshHandler built from the inflater's context. The mode field chooses a switch
 * branch, but mode 0 and every other value run the same steps.
 */
package app.fragment;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.dialog.AppState;
import app.licence.RefreshHandler;
import kotlin.jvm.internal.Intrinsics;

public final class RefreshAndNotifyRunnable implements Runnable {
    /**
     * Only 0 has its own case; any other value falls to the default branch.
     */
    public final int mode;
    public final SwipeRefreshLayout refreshLayout;
    public final LayoutInflater inflater;

    public RefreshAndNotifyRunnable(SwipeRefreshLayout refreshLayout, LayoutInflater inflater, int mode) {
        this.mode = mode;
        this.refreshLayout = refreshLayout;
        this.inflater = inflater;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                SwipeRefreshLayout refreshLayout = this.refreshLayout;
                LayoutInflater inflater = this.inflater;
                Intrinsics.checkNotNullParameter(inflater, "$inflater");
                // The spinner is stopped first, so it ends even when no new refresh is started.
                refreshLayout.setRefreshing(false);
                // Checking the shared AppState.loading flag keeps a second refresh from starting
                // while one is marked as running.
                if (!AppState.loading) {
                    Context context = inflater.getContext();
                    Intrinsics.checkNotNullExpressionValue(context, "inflater.context");
                    new RefreshHandler(context).startRefresh();
                }
                break;
            default:
                SwipeRefreshLayout refreshLayout2 = this.refreshLayout;
                LayoutInflater inflater2 = this.inflater;
                Intrinsics.checkNotNullParameter(inflater2, "$inflater");
                refreshLayout2.setRefreshing(false);
                if (!AppState.loading) {
                    Context context = inflater2.getContext();
                    Intrinsics.checkNotNullExpressionValue(context, "inflater.context");
                    new RefreshHandler(context).startRefresh();
                }
                break;
        }
    }
}
