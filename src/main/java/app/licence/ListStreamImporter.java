package app.licence;

import java.io.InputStream;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Adapts a two-argument callback taking a stream and a content type onto
 * ListImporter.handleResponse.
 */
public final class ListStreamImporter extends Lambda implements Function2 {
    public final ListImporter importer;

    public ListStreamImporter(ListImporter importer) {
        super(2);
        this.importer = importer;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object inputStream, Object contentTypeRaw) {
        InputStream inputStream2 = (InputStream) inputStream;
        String contentType = (String) contentTypeRaw;
        // Nulls are rejected here before the handler runs, and wrong types already fail at the
        // casts.
        Intrinsics.checkNotNullParameter(inputStream2, "inputStream");
        Intrinsics.checkNotNullParameter(contentType, "contentType");
        this.importer.handleResponse(inputStream2, contentType);
        return Unit.INSTANCE;
    }
}
