/*
 * Sends the push token held in AppState.licenceKey to SetToken, signed with the stored
 * AppState.userCode; TokenLambda routes the reply to the inherited handleResponse.
 */
package app.licence;

import android.content.Context;

import app.dialog.AppState;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONException;
import org.json.JSONObject;

public final class TokenHandler extends ApiResponseHandler {
    public TokenHandler(Context context) {
        super(context);
        Intrinsics.checkNotNullParameter(context, "context");
    }

    /**
     * Sends the current push token, AppState.licenceKey, to the server.
     */
    public final void run() throws JSONException {
        // Builds {"request":{"Data":{"Token":token}}}.
        JSONObject data = new JSONObject();
        // A null token is sent as JSON null, because putting a Java null would drop the key.
        data.put("Token", AppState.licenceKey != null ? AppState.licenceKey : JSONObject.NULL);
        RequestBuilder builder = new RequestBuilder("SetToken", 1);
        builder.userCode = AppState.userCode;
        builder.send(data, new TokenLambda(this));
    }
}
