/*
 * Response handler that copies AppState.userCode when built, keeping that value even if the shared
 * field changes later.
 */
package app.licence;

import android.content.Context;

import app.dialog.AppState;

public final class LogoutHandler extends ApiResponseHandler {
    public final String userCode;

    public LogoutHandler(Context context) {
        super(context);
        this.userCode = AppState.userCode;
    }
}
