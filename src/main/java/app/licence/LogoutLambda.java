/*
 * Request callback bound to a LogoutHandler: it casts its two arguments to the response stream and
 * content type, rejects nulls with a NullPointerException, and passes both to the owner's
 * handleResponse, returning Unit.
 */
package app.licence;

import java.io.InputStream;

import kotlin.jvm.internal.Intrinsics;

public final class LogoutLambda
        extends kotlin.jvm.internal.Lambda
        implements kotlin.jvm.functions.Function2
{
    public final LogoutHandler owner;

    @Override
    public final Object invoke(Object streamObject, Object typeObject) {
        InputStream inputStream = (InputStream) streamObject;
        String contentType = (String) typeObject;
        Intrinsics.checkNotNullParameter(inputStream, "inputStream");
        Intrinsics.checkNotNullParameter(contentType, "contentType");
        owner.handleResponse(inputStream, contentType);
        return kotlin.Unit.INSTANCE;
    }

    public LogoutLambda(
             LogoutHandler owner) {
        // The 2 is the lambda's arity, matching invoke.
        super(2);
        this.owner = owner;
    }
}
