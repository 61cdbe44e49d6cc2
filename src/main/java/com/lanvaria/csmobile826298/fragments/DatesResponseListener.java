/*
 * On a successful API response, posts a DismissRunnable built with the code 9 and the fragment to
 * the UI thread of the fragment's activity; onError does nothing with the error object.
 */
package com.lanvaria.csmobile826298.fragments;

import android.app.Activity;

import app.licence.ApiResponseHandler;

import org.json.JSONObject;

import app.tasks.DismissRunnable;

public final class DatesResponseListener implements ApiResponseHandler.ResponseListener {

    public final DatesFragment fragment;

    public DatesResponseListener(DatesFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public final void onSuccess() {
        Activity activity = this.fragment.getActivity();

        // Nothing is posted when getActivity() returns null.
        if (activity != null) {
            Runnable refresh = new DismissRunnable(9, fragment);
            activity.runOnUiThread(refresh);
        }
    }

    @Override
    public final void onError(JSONObject error) {

    }
}
