package com.lanvaria.csmobile826298.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.lanvaria.csmobile826298.R;

import app.list.ClickHandler;
import kotlin.jvm.internal.Intrinsics;

/**
 * The settings tab: a log-out button. The log out itself is ClickHandler's default action, which
 * takes the inflater as owner and this fragment as parent.
 */
public final class SettingsFragment extends Fragment {

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        View root = inflater.inflate(R.layout.fragment_settings, container, false);

        root.findViewById(R.id.logout).setOnClickListener(new ClickHandler(3, inflater, this));

        return root;
    }
}
