package app.licence;

import android.content.Context;

import app.model.Message;

import kotlin.jvm.internal.Intrinsics;

/**
 * Response handler that keeps the Message it was created for. The Message is not null-checked.
 */
public final class ListImporter extends ApiResponseHandler {
    public final Message source;

    public ListImporter(Context context, Message source) {
        super(context);

        Intrinsics.checkNotNullParameter(context, "context");

        this.source = source;
    }
}
