/*
 * Marks one Message as read on the server by posting its id to SetMessageRead; MessageReadLambda
 * passes the reply to the inherited handleResponse.
 */
package app.licence;

import android.content.Context;

import app.dialog.AppState;
import app.model.Message;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONException;
import org.json.JSONObject;

public final class MessageReadHandler extends ApiResponseHandler {
    public final Message message;

    public MessageReadHandler(Context context, Message message) {
        super(context);

        // The context is checked only after super(context) has already received it.
        Intrinsics.checkNotNullParameter(context, "context");

        this.message = message;
    }

    /**
     * Tells the server that the message was read.
     */
    public final void execute() throws JSONException {
        // Builds {"request":{"Data":{"MessageID":id}}}.
        JSONObject data = new JSONObject();
        data.put("MessageID", this.message.id);
        RequestBuilder builder = new RequestBuilder("SetMessageRead", 1);
        // Unlike Login, this request carries the stored AppState.userCode.
        builder.userCode = AppState.userCode;
        builder.send(data, new MessageReadLambda(this));
    }
}
