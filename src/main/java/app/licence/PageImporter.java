package app.licence;

import android.content.Context;

import app.model.DateRecord;
import app.model.StateOption;

/**
 * Response handler that keeps the DateRecord and StateOption it was created for.
 */
public final class PageImporter extends ApiResponseHandler {
    public final DateRecord source;
    public final StateOption settings;

    public PageImporter(Context context, DateRecord source, StateOption settings) {
        super(context);

        this.source = source;
        this.settings = settings;
    }
}
