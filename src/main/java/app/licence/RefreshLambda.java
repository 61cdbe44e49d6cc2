package app.licence;

import java.io.InputStream;

import g6.f_2;

/**
 * Two-argument callback that hands the stream and content type to handleResponse. Arguments that
 * are not an InputStream and a String throw ClassCastException.
 */
public final class RefreshLambda
        extends g6.g_2
        implements f6.p_2
{
    public final RefreshHandler handler;

    @Override
    public final Object a(Object streamObject, Object typeObject) {
        InputStream inputStream = (InputStream) streamObject;
        String contentType = (String) typeObject;
        f_2.e(inputStream, "inputStream");
        f_2.e(contentType, "contentType");
        handler.handleResponse(inputStream, contentType);
        return w5.e_2.a;
    }

    public RefreshLambda(
             RefreshHandler handler) {
        super(2);
        this.handler = handler;
    }
}
