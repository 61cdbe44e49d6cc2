package app.licence;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

/**
 * Response handler with no state beyond the context kept by ApiResponseHandler.
 */
public final class SettingsImporter extends ApiResponseHandler {
    public SettingsImporter(Context context) {
        super(context);
        Intrinsics.checkNotNullParameter(context, "context");
    }
}
