/*
 * Builds the coaches screen from the static AppState: onCreateView reads lastSync, lastUpdate,
 * loading, coaches and dates once, binds the views, and registers the receivers last, while
 * onDestroyView unregisters them. After that, the shown code changes the screen through
 * broadcasts: willRefresh and connectionError toggle the progress bar, didRefresh refilters the
 * list in place, and filterChanged rewrites the title. The view fields start null and are filled
 * by onCreateView, so each shown reader depends on that method having run; reading one early
 * throws through the Kotlin uninitialized-property check.
 */
package com.lanvaria.csmobile826298.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanvaria.csmobile826298.R;

import app.list.CoachAdapter;
import clicks.IntClickListener;
import kotlin.jvm.internal.Intrinsics;
import app.model.Coach;
import app.model.DataField;
import app.model.DateRecord;
import refresh.RefreshListener;
import app.dialog.AppState;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Lists coaches from AppState.coaches that no date in AppState.dates names. It also counts
 * dates that lack a usable coach. Four broadcast receivers keep the progress bar, the list and the
 * toolbar title in step with refreshes and filter changes.
 */
public final class CoachesFragment extends Fragment {

    /**
     * Set in onCreateView from R.id.toolbar_title and rewritten by FilterChangedReceiver; it stays
     * null until the first view is built.
     */
    public TextView toolbarTitle;

    /**
     * Read through getProgressBar, which throws rather than returning null, so it must be assigned
     * before any receiver can fire.
     */
    public ProgressBar progressBar;

    /**
     * Created once per view from filterCoaches(); DidRefreshReceiver swaps its items list instead
     * of building a new adapter, so the RecyclerView keeps the same adapter instance.
     */
    public CoachAdapter adapter;

    /**
     * Shows how many dates lack a usable coach; it is hidden when that count is zero.
     */
    public TextView infoTextView;

    // Registered with the view and unregistered when the view is destroyed.
    public final WillRefreshReceiver willRefreshReceiver = new WillRefreshReceiver(this);
    public final DidRefreshReceiver didRefreshReceiver = new DidRefreshReceiver(this);
    public final ConnectionErrorReceiver connectionErrorReceiver = new ConnectionErrorReceiver(this);
    public final FilterChangedReceiver filterChangedReceiver = new FilterChangedReceiver(this);

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Throws at once if the framework passes a null inflater, before anything is inflated.
        Intrinsics.checkNotNullParameter(inflater, "inflater");

        // attachToRoot is false because the fragment framework attaches the returned view to
        // container itself; passing true would attach it a second time.
        View root = inflater.inflate(R.layout.fragment_coaches, container, false);
        View findViewById = root.findViewById(R.id.progressbar);
        Intrinsics.checkNotNullExpressionValue(findViewById, "root.findViewById(R.id.progressbar)");

        this.progressBar = (ProgressBar) findViewById;
        View findViewById2 = root.findViewById(R.id.toolbar_title);
        Intrinsics.checkNotNullExpressionValue(findViewById2, "root.findViewById(R.id.toolbar_title)");

        this.toolbarTitle = (TextView) findViewById2;

        String text;

        // The medium format follows the locale and settings of the inflater's context, so the same
        // values can read differently on other devices.
        DateFormat dateFormat = android.text.format.DateFormat.getMediumDateFormat(inflater.getContext());

        // areEqual treats two nulls as equal and otherwise calls equals, so identical sync and
        // update values give one formatted date instead of a range that repeats the same date
        // twice.
        if (Intrinsics.areEqual(AppState.lastSync, AppState.lastUpdate)) {
            text = dateFormat.format(AppState.lastSync);
            Intrinsics.checkNotNullExpressionValue(text, "{\n            dateFormat\u2026at(Global.from)\n        }");
        } else {
            text = dateFormat.format(AppState.lastSync) + " - " + dateFormat.format(AppState.lastUpdate);
        }

        this.toolbarTitle.setText(text);

        // The filter button gets an IntClickListener built with the code 7 and this fragment.
        root.findViewById(R.id.filter).setOnClickListener(new IntClickListener(7, this));

        // Receivers are registered only at the end of this method, so a willRefresh sent before
        // this view existed is missed; checking AppState.loading here shows the bar for a refresh
        // already in progress. Nothing hides it here when loading is false, so it keeps its layout
        // visibility.
        if (AppState.loading) {
            this.getProgressBar().setVisibility(View.VISIBLE);
        }

        View pullToRefresh = root.findViewById(R.id.pullToRefresh);
        SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) pullToRefresh;
        // Pull-to-refresh is handed to a RefreshListener together with the layout, the inflater
        // and the code 5.
        refreshLayout.setOnRefreshListener(new RefreshListener(this, refreshLayout, inflater, 5));
        // filterCoaches reads AppState at this moment, so the list is a snapshot until
        // DidRefreshReceiver recomputes it.
        ArrayList filteredCoaches = this.filterCoaches();
        this.adapter = new CoachAdapter(filteredCoaches);
        RecyclerView recyclerView = (RecyclerView) root.findViewById(R.id.coaches);
        inflater.getContext();
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        CoachAdapter adapter = this.adapter;

        if (adapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");

            throw null;
        } else {
            recyclerView.setAdapter(adapter);
            Context context = recyclerView.getContext();
            // Adds a horizontal divider line between the vertically stacked rows.
            recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
            View infoView = root.findViewById(R.id.info);
            Intrinsics.checkNotNullExpressionValue(infoView, "root.findViewById(R.id.info)");

            this.infoTextView = (TextView) infoView;
            // c counts dates that have no usable coach and decides both the info text and its
            // visibility below.
            int c = 0;

            Iterator<DateRecord> iterator = AppState.dates.iterator();

            // count dates without a coach or with a coach code starting with "99"
            while (iterator.hasNext()) {
                DateRecord item = iterator.next();

                DataField coach = item.fieldList.get("Coach");
                // Example: a date whose Coach field is missing, empty or reads 9912 adds 1 to c,
                // while 1299 does not, because only the prefix is tested.
                if (coach == null || coach.asString().length() == 0 || coach.asString().startsWith("99")) {
                    c += 1;
                }
            }

            // Exactly one date uses the singular text. More than one passes c into the plural
            // format, e.g. c = 3 fills its placeholder with 3. When getActivity() returns null the text is
            // set to null.
            if (c == 1) {
                TextView infoTextView = this.infoTextView;

                if (infoTextView != null) {
                    infoTextView.setText(this.getActivity() != null ? this.getActivity().getText(R.string.coaches_info_text) : null);
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("infoTextView");

                    throw null;
                }
            } else if (c > 1) {
                TextView infoTextView = this.infoTextView;

                if (infoTextView != null) {
                    infoTextView.setText(this.getActivity() != null ? this.getActivity().getString(R.string.coaches_info_text_multiple, new Object[]{c}) : null);
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("infoTextView");

                    throw null;
                }
            }

            TextView infoTextView = this.infoTextView;

            // For c equal to 0 no text is set at all, so the view is hidden with whatever text the
            // layout gave it; any positive count makes it visible with the text chosen above.
            if (c <= 0) {
                if (infoTextView != null) {
                    infoTextView.setVisibility(View.GONE);
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("infoTextView");

                    throw null;
                }
            } else {
                if (infoTextView != null) {
                    infoTextView.setVisibility(View.VISIBLE);
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("infoTextView");

                    throw null;
                }
            }

            // Each receiver holds a reference to this fragment and is unregistered in onDestroyView.
            // The action strings must match the names the senders broadcast.
            this.requireContext().registerReceiver(this.willRefreshReceiver, new IntentFilter("willRefresh"));
            this.requireContext().registerReceiver(this.didRefreshReceiver, new IntentFilter("didRefresh"));
            this.requireContext().registerReceiver(this.connectionErrorReceiver, new IntentFilter("connectionError"));
            this.requireContext().registerReceiver(this.filterChangedReceiver, new IntentFilter("filterChanged"));

            return root;
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Each unregister pairs with a register in onCreateView; unregistering a receiver that is
        // not registered throws IllegalArgumentException, so the two lists must stay in step.
        this.requireContext().unregisterReceiver(this.willRefreshReceiver);
        this.requireContext().unregisterReceiver(this.didRefreshReceiver);
        this.requireContext().unregisterReceiver(this.connectionErrorReceiver);
        this.requireContext().unregisterReceiver(this.filterChangedReceiver);
    }

    // coaches that are not assigned to any date
    public final ArrayList filterCoaches() {
        // Scans every date for every coach, so the cost grows with coaches times dates. Example:
        // coaches named A and B with one date whose Coach field reads A yields a list holding only
        // B.
        Iterable groups = AppState.coaches;
        ArrayList filteredCoaches = new ArrayList();

        Iterator groupIterator = groups.iterator();

        while (groupIterator.hasNext()) {
            Object item = groupIterator.next();
            // Each element of AppState.coaches is cast to Coach, so any other element type throws
            // ClassCastException here.
            Coach coach = (Coach) item;
            Iterable<DateRecord> sectionIterable = AppState.dates;
            boolean matched;

            search: {
                // With no dates, no coach can be matched, so every coach is kept without building
                // an iterator.
                if (sectionIterable instanceof Collection && ((Collection) sectionIterable).isEmpty()) {
                    matched = false;
                } else {
                    Iterator<DateRecord> dateRecords = sectionIterable.iterator();

                    // stop at the first date whose coach has this name
                    String name;
                    do {
                        if (!dateRecords.hasNext()) {
                            matched = false;

                            break search;
                        }

                        // The date's Coach field is turned into its string form and compared
                        // exactly, case-sensitively, with coach.name.
                        DataField field = dateRecords.next().fieldList.get("Coach");

                        // A date without a Coach field gives a null name, which equals only a
                        // coach whose name is also null.
                        if (field != null) {
                            name = field.asString();
                        } else {
                            name = null;
                        }
                    } while (!Intrinsics.areEqual(name, coach.name));

                    // Reached only when the loop condition turns false, meaning some date named
                    // this coach.
                    matched = true;
                }
            }

            // matched ^ true is simply !matched: coaches with no date are kept, in their original
            // AppState order.
            if (matched ^ true) {
                filteredCoaches.add(item);
            }
        }

        return filteredCoaches;
    }

    /**
     * Throws UninitializedPropertyAccessException instead of returning null when onCreateView has
     * not yet assigned the bar.
     */
    public final ProgressBar getProgressBar() {
        ProgressBar progressBar = this.progressBar;

        if (progressBar != null) {
            return progressBar;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("progressBar");

            throw null;
        }
    }

    /**
     * Handles didRefresh by hiding the progress bar and rebuilding the filtered list from the
     * refreshed AppState.
     */
    public static final class DidRefreshReceiver extends BroadcastReceiver {

        public final CoachesFragment fragment;

        @Override
        @SuppressLint("NotifyDataSetChanged")
        public final void onReceive(Context context, Intent intent) {
            Intrinsics.checkNotNullParameter(context, "context");
            this.fragment.getProgressBar().setVisibility(View.GONE);
            CoachesFragment refreshFragment = this.fragment;
            CoachAdapter adapter = refreshFragment.adapter;

            if (adapter == null) {
                Intrinsics.throwUninitializedPropertyAccessException("adapter");
                throw null;
            } else {
                // replace the items, then notify the adapter
                adapter.items = refreshFragment.filterCoaches();
                // Reads the same field again; both reads see the adapter created in onCreateView.
                RecyclerView.Adapter adapter2 = fragment.adapter;

                if (adapter2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("adapter");
                    throw null;
                } else {
                    // A full rebind is used because the list was replaced wholesale and no
                    // per-item changes are known.
                    adapter2.notifyDataSetChanged();
                }
            }
        }

        /**
         * Built in the fragment's field initializers, so the receiver exists before the view does
         * and keeps a reference to the fragment for its whole life.
         */
        public DidRefreshReceiver(CoachesFragment fragment) {
            super();
            Intrinsics.checkNotNullParameter(fragment, "fragment");
            this.fragment = fragment;
        }
    }

    /**
     * Handles connectionError by hiding the progress bar only; the list keeps its previous items.
     */
    public static final class ConnectionErrorReceiver extends BroadcastReceiver {

        public final CoachesFragment fragment;

        @Override
        public final void onReceive(Context context, Intent intent) {
            Intrinsics.checkNotNullParameter(context, "context");
            this.fragment.getProgressBar().setVisibility(View.GONE);
        }

        public ConnectionErrorReceiver(CoachesFragment fragment) {
            super();
            Intrinsics.checkNotNullParameter(fragment, "fragment");
            this.fragment = fragment;
        }
    }

    /**
     * Handles filterChanged by rewriting the toolbar title from lastSync and lastUpdate; it does
     * not refilter the coach list.
     */
    public static final class FilterChangedReceiver extends BroadcastReceiver {

        public final CoachesFragment fragment;

        @Override
        public final void onReceive(Context context, Intent intent) {
            Intrinsics.checkNotNullParameter(context, "context");
            TextView toolbarTitle = this.fragment.toolbarTitle;

            String text;

            // toolbarTitle is null only before the first onCreateView, and that method assigns it
            // before registering this receiver.
            if (toolbarTitle != null) {
                // format date according to context
                DateFormat dateFormat = android.text.format.DateFormat.getMediumDateFormat(context);

                // single date when both bounds are equal
                if (Intrinsics.areEqual(AppState.lastSync, AppState.lastUpdate)) {
                    String date = dateFormat.format(AppState.lastSync);
                    Intrinsics.checkNotNullExpressionValue(date, "{\n            dateFormat\u2026at(Global.from)\n        }");

                    text = date;
                } else {
                    // display date range from first sync to last update
                    text = dateFormat.format(AppState.lastSync) + " - " + dateFormat.format(AppState.lastUpdate);
                }

                toolbarTitle.setText(text);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("toolbarTitle");
                throw null;
            }
        }

        public FilterChangedReceiver(CoachesFragment fragment) {
            super();
            Intrinsics.checkNotNullParameter(fragment, "fragment");
            this.fragment = fragment;
        }
    }

    /**
     * Handles willRefresh by showing the progress bar; didRefresh or connectionError hide it
     * again.
     */
    public static final class WillRefreshReceiver extends BroadcastReceiver {

        public final CoachesFragment fragment;

        @Override
        public final void onReceive(Context context, Intent intent) {
            Intrinsics.checkNotNullParameter(context, "context");

            this.fragment.getProgressBar().setVisibility(View.VISIBLE);
        }

        public WillRefreshReceiver(CoachesFragment fragment) {
            super();
            Intrinsics.checkNotNullParameter(fragment, "fragment");
            this.fragment = fragment;
        }
    }
}
