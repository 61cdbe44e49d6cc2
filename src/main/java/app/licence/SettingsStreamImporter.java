package app.licence;

import java.io.InputStream;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class SettingsStreamImporter extends Lambda implements Function2 {
    public final SettingsImporter importer;

    public SettingsStreamImporter(SettingsImporter importer) {
        // The 2 is the arity, matching the two arguments of invoke.
        super(2);
        this.importer = importer;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object inputStream, Object contentTypeRaw) {
        InputStream inputStream2 = (InputStream) inputStream;
        String contentType = (String) contentTypeRaw;
        // Nulls are rejected here before the handler runs, and wrong argument types already fail
        // at the casts above.
        Intrinsics.checkNotNullParameter(inputStream2, "inputStream");
        Intrinsics.checkNotNullParameter(contentType, "contentType");
        this.importer.handleResponse(inputStream2, contentType);
        return Unit.INSTANCE;
    }
}
