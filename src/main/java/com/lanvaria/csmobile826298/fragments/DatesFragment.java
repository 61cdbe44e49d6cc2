/*
 * Drives the dates screen from the static AppState in three stages. onCreateView binds the views,
 * builds a DateListAdapter from filterDates() and wires row taps to start DateActivity with the
 * date's id, then registers four receivers that onDestroyView removes. onResume rebinds the list
 * and starts a RefreshHandler refresh unless AppState.loading is set. The receivers then react:
 * willRefresh shows the progress bar, didRefresh collapses the error bar, hides the progress bar
 * and refilters, connectionError expands the error bar and hides the progress bar, and
 * filterChanged rewrites the title. Every view field is filled by onCreateView, and the shown
 * readers throw if it has not run.
 */
package com.lanvaria.csmobile826298.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.list.DateListAdapter;
import app.fragment.CollapseAnimation;
import app.fragment.ExpandAnimation;
import clicks.IntClickListener;
import kotlin.jvm.internal.Intrinsics;
import app.listeners.NavigationClickListener;
import app.model.Course;
import app.model.DataField;
import app.model.DateRecord;
import refresh.RefreshListener;
import app.dialog.AppState;
import app.licence.RefreshHandler;

import com.lanvaria.csmobile826298.R;
import com.lanvaria.csmobile826298.activities.DateActivity;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists dates from AppState.dates filtered by AppState.template and opens DateActivity for a
 * selected date. An error bar is animated in on connection errors and out after a successful
 * refresh.
 */
public final class DatesFragment extends Fragment {

    /**
     * Filled in onCreateView and rewritten by FilterChangedReceiver.
     */
    public TextView toolbarTitle;


    /**
     * Read through getProgressBar, which throws until onCreateView has assigned it.
     */
    public ProgressBar progressBar;


    /**
     * One adapter per view; DidRefreshReceiver feeds it new data with submitDates instead of
     * replacing it.
     */
    public DateListAdapter adapter;


    /**
     * Holds the all segment; the own segment is looked up in onCreateView but not kept in a field.
     */
    public RadioButton allSegment;


    /**
     * The error bar that animateError expands on connection errors and collapses after a refresh.
     */
    public TextView errorView;

    /**
     * The SuppressLint annotation applies to this field; the same NavigationClickListener, built
     * with the code 1 and this fragment, serves both segment buttons.
     */
    @SuppressLint({"NotifyDataSetChanged"})

    public final NavigationClickListener segmentListener = new NavigationClickListener(1, this);

    // Registered with the view and unregistered when the view is destroyed.
    public final WillRefreshReceiver willRefreshReceiver = new WillRefreshReceiver(this);
    public final DidRefreshReceiver didRefreshReceiver = new DidRefreshReceiver(this);
    public final ConnectionErrorReceiver connectionErrorReceiver = new ConnectionErrorReceiver(this);
    public final FilterChangedReceiver filterChangedReceiver = new FilterChangedReceiver(this);

    @Override
    @SuppressLint({"NotifyDataSetChanged"})
    public final void onResume() {
        super.onResume();
        // Rebinds every row from the items the adapter already holds; filterDates is not rerun
        // here.
        this.getAdapter().notifyDataSetChanged();
        boolean loading = AppState.loading;

        // A refresh starts only when none is running, so resuming during a refresh does not start
        // a second one.
        if (!AppState.loading) {
            (new RefreshHandler(this.requireContext())).startRefresh();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // attachToRoot is false because the framework adds the returned view to container itself.
        View root = inflater.inflate(R.layout.fragment_dates, container, false);
        View findViewById = root.findViewById(R.id.progressbar);
        Intrinsics.checkNotNullExpressionValue(findViewById, "root.findViewById(R.id.progressbar)");

        this.progressBar = (ProgressBar) findViewById;

        View findViewById2 = root.findViewById(R.id.toolbar_title);
        Intrinsics.checkNotNullExpressionValue(findViewById2, "root.findViewById(R.id.toolbar_title)");

        this.toolbarTitle = (TextView) findViewById2;

        String text;

        DateFormat dateFormat = android.text.format.DateFormat.getMediumDateFormat(inflater.getContext());


        // Equal sync and update values give one formatted date; otherwise both are shown joined as
        // a range.
        if (Intrinsics.areEqual(AppState.lastSync, AppState.lastUpdate)) {

            text = dateFormat.format(AppState.lastSync);
            Intrinsics.checkNotNullExpressionValue(text, "{\n            dateFormat\u2026at(Global.from)\n        }");
        } else {
            // display date range from first sync to last update
            text = dateFormat.format(AppState.lastSync) + " - " + dateFormat.format(AppState.lastUpdate);
        }

        this.toolbarTitle.setText(text);

        // The filter button gets an IntClickListener built with the code 8 and this fragment.
        root.findViewById(R.id.filter).setOnClickListener(new IntClickListener(8, this));

        // Receivers are registered at the end of this method, so a refresh already running is
        // detected from AppState.loading instead of a broadcast.
        if (AppState.loading) {
            this.getProgressBar().setVisibility(View.VISIBLE);
        }

        // When AppState.previewDays is exactly 2 the segmented control is removed from layout; its
        // buttons are still wired below.
        if (AppState.previewDays == 2) {
            root.findViewById(R.id.segmented).setVisibility(View.GONE);
        }

        View findViewById3 = root.findViewById(R.id.segment_all);

        Intrinsics.checkNotNullExpressionValue(findViewById3, "root.findViewById(R.id.segment_all)");
        this.allSegment = (RadioButton) findViewById3;
        this.allSegment.setOnClickListener(this.segmentListener);
        // findViewById3 is reused for each lookup; the own segment is only set up locally.
        findViewById3 = root.findViewById(R.id.segment_own);
        Intrinsics.checkNotNullExpressionValue(findViewById3, "root.findViewById(R.id.segment_own)");
        ((RadioButton) findViewById3).setOnClickListener(this.segmentListener);
        // A new view shows the choice still kept in AppState, which the next refresh sends.
        ((RadioButton) findViewById3).setChecked(AppState.ownDates);
        findViewById3 = root.findViewById(R.id.error);
        Intrinsics.checkNotNullExpressionValue(findViewById3, "root.findViewById(R.id.error)");

        this.errorView = (TextView) findViewById3;

        View pullToRefresh = root.findViewById(R.id.pullToRefresh);
        SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) pullToRefresh;
        refreshLayout.setOnRefreshListener(new RefreshListener(this, refreshLayout, inflater, 6));
        // Snapshot of AppState.dates under the current template; later updates come through
        // DidRefreshReceiver.
        ArrayList filteredDates = this.filterDates();


        DateListAdapter adapter = new DateListAdapter();

        // Data is submitted before the tap callback is set, and both are in place before the
        // RecyclerView receives the adapter.
        adapter.submitDates(filteredDates);
        this.adapter = adapter;

        // opens the selected date
        final class DateSelectedCallback extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
            @Override
            public final Object invoke(Object o) {
                // The argument is cast to DateRecord, so any other type throws ClassCastException
                // before the null check runs.
                DateRecord date = (DateRecord) o;
                Intrinsics.checkNotNullParameter(date, "date");
                Intent intent = new Intent(DatesFragment.this.getActivity(), DateActivity.class);
                Log.d("CSBus", String.valueOf(date.getDateId()));
                intent.putExtra("DATE_ID", date.getDateId());
                DatesFragment.this.startActivity(intent);
                // Function1 must return an Object, and Kotlin's Unit.INSTANCE marks that there is
                // no result.
                return kotlin.Unit.INSTANCE;
            }

            public DateSelectedCallback() {
                super(1);
            }
        }

        DateSelectedCallback callback = new DateSelectedCallback();
        this.getAdapter().setOnDateSelected(callback);


        RecyclerView recyclerView = (RecyclerView) root.findViewById(R.id.dates);

        inflater.getContext();
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        recyclerView.setAdapter(this.getAdapter());
        Context context = recyclerView.getContext();
        recyclerView.addItemDecoration(new androidx.recyclerview.widget.DividerItemDecoration(context, androidx.recyclerview.widget.DividerItemDecoration.VERTICAL));
        // Registration comes after every view field is assigned, so a broadcast handled from here
        // on finds them set.
        this.requireContext().registerReceiver(this.willRefreshReceiver, new IntentFilter("willRefresh"));
        this.requireContext().registerReceiver(this.didRefreshReceiver, new IntentFilter("didRefresh"));
        this.requireContext().registerReceiver(this.connectionErrorReceiver, new IntentFilter("connectionError"));
        this.requireContext().registerReceiver(this.filterChangedReceiver, new IntentFilter("filterChanged"));

        return root;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Unregistering mirrors the four registrations; a receiver that was not registered would
        // make unregisterReceiver throw IllegalArgumentException.
        this.requireContext().unregisterReceiver(this.willRefreshReceiver);
        this.requireContext().unregisterReceiver(this.didRefreshReceiver);
        this.requireContext().unregisterReceiver(this.connectionErrorReceiver);
        this.requireContext().unregisterReceiver(this.filterChangedReceiver);
    }

    // all dates when the template is empty, else only dates with a field or course field matching it
    public final ArrayList filterDates() {
        ArrayList filteredDates = new ArrayList();

        // Both a null and an empty template keep every date.
        for (DateRecord date : AppState.dates) {
            String template = AppState.template;

            if (template != null) {
                int length = template.length();
                boolean isDateMatch = false;

                if (length > 0) {
                    // Each date field's string form is searched for the template,
                    // case-insensitively. Example: template ab matches a field reading TABLE.
                    for (DataField dateField : (List<DataField>) date.fieldList.entries) {
                        String title = dateField.asString();
                        // AppState.template is read again here, and checkNotNull throws if it
                        // became null since the check above.
                        String search = AppState.template;
                        Intrinsics.checkNotNull(search);

                        if (kotlin.text.StringsKt.contains(title, search, true)) {
                            isDateMatch = true;
                            break;
                        }
                    }

                    // Course fields are searched only when no date field matched.
                    if (!isDateMatch) {
                        for (Course course : (ArrayList<Course>) date.courses) {
                            for (DataField courseField : (List<DataField>) course.fields.entries) {
                                String compare = courseField.asString();
                                String courseTemplate = AppState.template;
                                Intrinsics.checkNotNull(courseTemplate);

                                if (kotlin.text.StringsKt.contains(compare, courseTemplate, true)) {
                                    isDateMatch = true;
                                    break;
                                }
                            }

                            // Leaves the course loop as soon as one course field matched, since
                            // the inner break only ends the field loop.
                            if (isDateMatch) {
                                break;
                            }
                        }
                    }

                    // A date with no match in its own or its courses' fields is skipped; matching
                    // dates keep their AppState order.
                    if (!isDateMatch) {
                        continue;
                    }
                }
            }

            filteredDates.add(date);
        }

        return filteredDates;
    }

    public final ProgressBar getProgressBar() {
        ProgressBar progressBar = this.progressBar;

        if (progressBar != null) {
            return progressBar;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("progressBar");

            throw null;
        }
    }

    public final DateListAdapter getAdapter() {
        DateListAdapter adapter = this.adapter;

        if (adapter != null) {
            return adapter;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");

            throw null;
        }
    }

    /**
     * hide true collapses the error bar from its current height, false expands it from 0; each
     * direction acts only when isShown reports the opposite state, so repeated calls in the same
     * direction do nothing.
     */
    public final void animateError(boolean hide) {
        int animationMillis;
        int measuredHeight;

        if (hide) {
            TextView errorView = this.errorView;

            if (errorView != null) {
                if (errorView.isShown()) {

                    measuredHeight = errorView.getMeasuredHeight();
                    CollapseAnimation animation = new CollapseAnimation(errorView, measuredHeight);

                    // Collapse duration is layoutParams.height plus 500 ms, e.g. a height of 80
                    // gives 580 ms, while a WRAP_CONTENT height of -2 gives 498 ms.
                    animationMillis = errorView.getLayoutParams().height + 500;
                    animation.setDuration(animationMillis);
                    errorView.startAnimation((Animation)animation);
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("error");
                throw null;
            }
        } else {
            TextView errorView = this.errorView;

            if (errorView != null) {
                if (!errorView.isShown()) {
                    int widthSpec = -1;

                    // Measures the bar to learn the full height to expand to, before the height is
                    // forced to 0.
                    errorView.measure(widthSpec, -2);
                    measuredHeight = errorView.getMeasuredHeight();

                    // Height 0 is set before VISIBLE so the bar grows from nothing rather than
                    // appearing at full size first.
                    errorView.getLayoutParams().height = 0;
                    errorView.setVisibility(View.VISIBLE);

                    // ExpandAnimation receives the target height; with a measured height of 60 the
                    // duration set below is 560 ms.
                    ExpandAnimation animation = new ExpandAnimation(errorView, measuredHeight);

                    // duration grows with the measured height
                    animation.setDuration((long)(measuredHeight + 500));
                    errorView.startAnimation((Animation)animation);
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("error");
                throw null;
            }
        }
    }

    /**
     * Handles didRefresh: collapses the error bar, hides the progress bar, then refilters and
     * rebinds the list.
     */
    public static final class DidRefreshReceiver extends BroadcastReceiver {

        public final DatesFragment fragment;

        @Override
        @SuppressLint({"NotifyDataSetChanged"})
        public final void onReceive(Context context, Intent intent) {
            Intrinsics.checkNotNullParameter(context, "context");

            this.fragment.animateError(true);
            this.fragment.getProgressBar().setVisibility(View.GONE);
            // The refiltered list is submitted before notifyDataSetChanged, so the rebind works on
            // the new data.
            this.fragment.getAdapter().submitDates(this.fragment.filterDates());
            this.fragment.getAdapter().notifyDataSetChanged();
        }

        public DidRefreshReceiver(DatesFragment fragment) {
            super();
            Intrinsics.checkNotNullParameter(fragment, "fragment");
            this.fragment = fragment;
        }
    }

    /**
     * Handles connectionError: expands the error bar and hides the progress bar; the list keeps
     * its previous items.
     */
    public static final class ConnectionErrorReceiver extends BroadcastReceiver {

        public final DatesFragment fragment;

        @Override
        public final void onReceive(Context context, Intent intent) {
            Intrinsics.checkNotNullParameter(context, "context");

            this.fragment.animateError(false);

            this.fragment.getProgressBar().setVisibility(View.GONE);
        }

        public ConnectionErrorReceiver(DatesFragment fragment) {
            super();
            Intrinsics.checkNotNullParameter(fragment, "fragment");
            this.fragment = fragment;
        }
    }


    /**
     * Handles filterChanged by rewriting only the toolbar title; the list is refiltered on the
     * next didRefresh.
     */
    public static final class FilterChangedReceiver extends BroadcastReceiver {

        public final DatesFragment fragment;

        @Override
        public final void onReceive(Context context, Intent intent) {
            Intrinsics.checkNotNullParameter(context, "context");
            TextView toolbarTitle = this.fragment.toolbarTitle;

            String text;

            // Null only before the first onCreateView, which assigns it before registering this
            // receiver.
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

        public FilterChangedReceiver(DatesFragment fragment) {
            super();
            Intrinsics.checkNotNullParameter(fragment, "fragment");
            this.fragment = fragment;
        }
    }

    /**
     * Handles willRefresh by showing the progress bar until didRefresh or connectionError hides
     * it.
     */
    public static final class WillRefreshReceiver extends BroadcastReceiver {

        public final DatesFragment fragment;

        @Override
        public final void onReceive(Context context, Intent intent) {
            Intrinsics.checkNotNullParameter(context, "context");

            // display ProgressBar
            this.fragment.getProgressBar().setVisibility(View.VISIBLE);
        }

        public WillRefreshReceiver(DatesFragment fragment) {
            super();
            Intrinsics.checkNotNullParameter(fragment, "fragment");
            this.fragment = fragment;
        }
    }
}
