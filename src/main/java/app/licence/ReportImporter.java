package app.licence;

import android.content.Context;

import app.model.DateRecord;

/**
 * Response handler that keeps the DateRecord it was created for.
 */
public final class ReportImporter extends ApiResponseHandler {
    public final DateRecord source;

    public ReportImporter(Context context, DateRecord source) {
        super(context);

        this.source = source;
    }
}
