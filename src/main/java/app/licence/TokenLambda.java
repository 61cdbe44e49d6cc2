/*
 * Kotlin two-argument function that TokenHandler.run gives to RequestBuilder.send; it casts the
 * reply stream and content type and hands them to TokenHandler.handleResponse.
 */
package app.licence;

import java.io.InputStream;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class TokenLambda extends Lambda implements Function2 {
    public final TokenHandler handler;

    public TokenLambda(TokenHandler handler) {
        // Arity 2, one for each value passed to invoke.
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
        // Unit stands for "no result" in Kotlin.
        return Unit.INSTANCE;
    }
}
