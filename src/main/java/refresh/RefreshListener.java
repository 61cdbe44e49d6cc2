package refresh;

import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.fragment.RefreshAndNotifyRunnable;

/**
 * Pull to refresh of the coaches (kind 5) and dates (kind 6) screens. The gesture is handed on to
 * RefreshAndNotifyRunnable, mode 0 for the coaches and 1 for the dates.
 */
public final class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final Fragment fragment;
    public final SwipeRefreshLayout refreshLayout;
    public final LayoutInflater inflater;
    public final int kind;

    public RefreshListener(Fragment fragment, SwipeRefreshLayout refreshLayout, LayoutInflater inflater, int kind) {
        this.fragment = fragment;
        this.refreshLayout = refreshLayout;
        this.inflater = inflater;
        this.kind = kind;
    }

    @Override
    public final void onRefresh() {
        switch (this.kind) {
            case 5:
                new RefreshAndNotifyRunnable(this.refreshLayout, this.inflater, 0).run();
                break;
            case 6:
                new RefreshAndNotifyRunnable(this.refreshLayout, this.inflater, 1).run();
                break;
        }
    }
}
