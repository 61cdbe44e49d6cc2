/*
 * Connects MessageReadHandler.execute to RequestBuilder.send: send receives this function object,
 * and each call of invoke hands the reply stream and content type to the handler's handleResponse.
 */
package app.licence;

import java.io.InputStream;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Adapts a two-argument callback taking a stream and a content type onto
 * MessageReadHandler.handleResponse.
 */
public final class MessageReadLambda extends Lambda implements Function2 {
    public final MessageReadHandler handler;

    public MessageReadLambda(MessageReadHandler handler) {
        // Declares two parameters, the number of values invoke takes.
        super(2);
        this.handler = handler;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object streamObject, Object contentTypeRaw) {
        InputStream inputStream = (InputStream) streamObject;
        String contentType = (String) contentTypeRaw;
        Intrinsics.checkNotNullParameter(inputStream, "inputStream");
        Intrinsics.checkNotNullParameter(contentType, "contentType");
        this.handler.handleResponse(inputStream, contentType);
        // Returns Unit because the callback has no result to give back.
        return Unit.INSTANCE;
    }
}
