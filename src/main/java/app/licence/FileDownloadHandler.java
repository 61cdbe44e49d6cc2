/*
 * Saves a downloaded attachment: the response stream is copied into the app cache directory under
 * the attachment's lower-cased file name, names resolving outside that directory are refused, and
 * onDone runs only after the whole body is written. Failures are rethrown unchecked, which skips
 * onDone.
 */
package app.licence;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import app.model.Attachment;
import kotlin.jvm.internal.Intrinsics;

public final class FileDownloadHandler
        extends kotlin.jvm.internal.Lambda
        implements kotlin.jvm.functions.Function2
{
    public final DateDocumentHandler source;
    public final kotlin.jvm.functions.Function0<kotlin.Unit> onDone;

    @Override
    public final Object invoke(Object streamObject, Object typeObject) {
        try {
            InputStream inputStream = (InputStream) streamObject;
            String contentType = (String) typeObject;
            Intrinsics.checkNotNullParameter(inputStream, "inputStream");
            Intrinsics.checkNotNullParameter(contentType, "<anonymous parameter 1>");
            DateDocumentHandler handler = source;
            handler.getClass();
            Attachment document = handler.document;
            Context context = handler.context;
            document.getClass();
            Intrinsics.checkNotNullParameter(context, "context");
            File cacheDir = context.getCacheDir();
            // Locale.ROOT keeps lower-casing independent of the device language; "Report.PDF"
            // becomes "report.pdf".
            File file = new File(cacheDir, document.fileName.toLowerCase(Locale.ROOT));
            String basePath = cacheDir.getCanonicalPath();
            // The trailing separator keeps a sibling such as "cache2" from passing the prefix
            // test.
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            // Example: with the cache at /data/x/cache, the name "../a" resolves to /data/x/a,
            // which lacks the prefix "/data/x/cache/", so an IOException is thrown before anything
            // is written.
            if (!file.getCanonicalPath().startsWith(basePath)) {
                throw new IOException("File name outside of cache directory: " + document.fileName);
            }
            // An existing file of that name is overwritten; the output is closed even when a read
            // fails, while the input stream is not closed here.
            try (FileOutputStream o = new FileOutputStream(file)) {
                byte[] buffer = new byte[4096];
                int length;
                while ((length = inputStream.read(buffer)) != -1) {
                    o.write(buffer, 0, length);
                }
            }
            onDone.invoke();
            return kotlin.Unit.INSTANCE;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    public FileDownloadHandler(DateDocumentHandler source, kotlin.jvm.functions.Function0<kotlin.Unit> onDone) {
        super(2);
        this.source = source;
        this.onDone = onDone;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
