/*
 * Request callback that feeds a reply into RefreshHandler: both arguments are cast to stream and
 * content type, checked for null and handed to handleResponse, which ends in the handler's
 * notifySuccess or notifyError; Unit is returned.
 */
package app.licence;

import java.io.InputStream;

import kotlin.jvm.internal.Intrinsics;

public final class RefreshLambda
        extends kotlin.jvm.internal.Lambda
        implements kotlin.jvm.functions.Function2
{
    public final RefreshHandler handler;

    @Override
    public final Object invoke(Object streamObject, Object typeObject) {
        InputStream inputStream = (InputStream) streamObject;
        String contentType = (String) typeObject;
        Intrinsics.checkNotNullParameter(inputStream, "inputStream");
        Intrinsics.checkNotNullParameter(contentType, "contentType");
        handler.handleResponse(inputStream, contentType);
        return kotlin.Unit.INSTANCE;
    }

    public RefreshLambda(
             RefreshHandler handler) {
        // Arity two, matching invoke.
        super(2);
        this.handler = handler;
    }
}
