package app.licence;

import android.content.Context;

import app.dialog.AppState;

public final class AppConfigHandler extends ApiResponseHandler {
    public final String logTag;

    public AppConfigHandler(Context context) {
        super(context);
        // Holds AppState.userCode as read at construction. Later changes to userCode are not seen.
        this.logTag = AppState.userCode;
    }
}
