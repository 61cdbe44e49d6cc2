/*
 * Response handler holding a message ID and text, both required non-null; the MessagesActivity
 * passed in serves as the base handler's Context, and MessageLambda feeds replies to it.
 */
package app.licence;

import com.lanvaria.csmobile826298.activities.MessagesActivity;

import kotlin.jvm.internal.Intrinsics;

public final class MessageSender extends ApiResponseHandler {
    public final String messageId;
    public final String messageText;

    public MessageSender(MessagesActivity activity, String messageID, String text) {
        super(activity);
        Intrinsics.checkNotNullParameter(messageID, "messageID");
        Intrinsics.checkNotNullParameter(text, "text");
        this.messageId = messageID;
        this.messageText = text;
    }
}
