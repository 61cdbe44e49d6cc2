/*
 * Response handler that keeps the Attachment to download; FileDownloadHandler reads its document
 * and inherited context to write the file into the cache directory.
 */
package app.licence;

import android.content.Context;

import app.model.Attachment;
import kotlin.jvm.internal.Intrinsics;

public final class DateDocumentHandler extends ApiResponseHandler {
    public final Attachment document;

    public DateDocumentHandler(Context context, Attachment dateDocument) {
        super(context);
        Intrinsics.checkNotNullParameter(dateDocument, "dateDocument");
        this.document = dateDocument;
    }
}
