package app.licence;

import android.content.Context;

import app.model.Attachment;
import g6.f_2;

/**
 * FileDownloadHandler reads this document and context to name and place the saved file.
 */
public final class DateDocumentHandler extends ApiResponseHandler {
    public final Attachment document;

    public DateDocumentHandler(Context context, Attachment dateDocument) {
        super(context);
        f_2.e(dateDocument, "dateDocument");
        this.document = dateDocument;
    }
}
