package com.lanvaria.csmobile826298.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.lanvaria.csmobile826298.R;

import app.dialog.AppState;
import app.fragment.MessageOverviewFragment;
import app.licence.RefreshHandler;
import app.listeners.ActionClickListener;
import kotlin.jvm.internal.Intrinsics;

/**
 * The messages tab. The switch picks messages (checked) or state messages for the child
 * MessageOverviewFragment; a click on it refreshes the child's list through ActionClickListener's
 * default branch. A pull to refresh in the child starts a refresh here.
 */
public final class MessageOverviewContainerFragment extends Fragment {

    public SwitchCompat messagesSwitch;

    public final UserActionReceiver userActionReceiver = new UserActionReceiver();

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        View root = inflater.inflate(R.layout.fragment_messages, container, false);

        View findViewById = root.findViewById(R.id.messages_switch);
        Intrinsics.checkNotNullExpressionValue(findViewById, "root.findViewById(R.id.messages_switch)");

        this.messagesSwitch = (SwitchCompat) findViewById;
        // 5 is none of ActionClickListener's own branches, so its default branch refreshes.
        this.messagesSwitch.setOnClickListener(new ActionClickListener(5, this));

        // A restored fragment gets its child back from the child fragment manager.
        if (savedInstanceState == null) {
            this.getChildFragmentManager().beginTransaction()
                    .replace(R.id.messages_container, new MessageOverviewFragment())
                    .commit();
        }

        this.requireContext().registerReceiver(this.userActionReceiver, new IntentFilter("userAction"));

        return root;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        this.requireContext().unregisterReceiver(this.userActionReceiver);
    }

    /**
     * On the child's "pullToRefresh" it starts a refresh unless one is running; the child redraws
     * on "didRefresh".
     */
    public static final class UserActionReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            Intrinsics.checkNotNullParameter(context, "context");
            if (intent != null && Intrinsics.areEqual(intent.getStringExtra("action"), "pullToRefresh") && !AppState.loading) {
                new RefreshHandler(context).startRefresh();
            }
        }
    }
}
