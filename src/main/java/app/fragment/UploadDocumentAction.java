/*
 * Reads a content uri's display name and bytes, packs them base64-encoded into a JSON body and
 * sends it as an UploadDocument request; the reply stream goes to handleResponse, inherited from
 * ApiResponseHandler. On success a DocumentsHandler bound to the same date fetches the list again,
 * replacing that date's attachments, and its listener redraws the fragment's adapter on the UI
 * thread. The whole file is held in memory twice, as raw bytes and as base64 text.
 */
package app.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import app.dialog.AppState;
import app.licence.ApiResponseHandler;
import app.licence.DocumentsHandler;
import app.licence.RequestBuilder;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a picked file to the server as a document of the fragment's date, then loads the
 * documents again. Runs on its own thread.
 */
public final class UploadDocumentAction extends ApiResponseHandler implements Runnable {
    public final DateDocumentsFragment fragment;
    public final Uri uri;

    public UploadDocumentAction(Context context, DateDocumentsFragment fragment, Uri uri) {
        super(context);
        // Kotlin's checks throw NullPointerException at construction, so run can rely on both
        // fields being set.
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        Intrinsics.checkNotNullParameter(uri, "uri");
        this.fragment = fragment;
        this.uri = uri;
    }

    @Override
    public final void run() {
        try {
            ContentResolver resolver = context.getContentResolver();
            // The name the picker shows, or the last part of the uri when it gives none.
            String filename = uri.getLastPathSegment();
            // Only DISPLAY_NAME is asked for, so column 0 below is that name.
            Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null) {
                // An empty cursor or a null name keeps the last path segment as the filename.
                if (cursor.moveToFirst() && !cursor.isNull(0)) {
                    filename = cursor.getString(0);
                }
                cursor.close();
            }
            InputStream inputStream = resolver.openInputStream(uri);
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            // The stream is copied in 4096-byte chunks until read returns -1; for example, a
            // 3000-byte file becomes 4000 base64 characters, with no line breaks because of
            // NO_WRAP.
            byte[] buffer = new byte[4096];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                content.write(buffer, 0, length);
            }
            inputStream.close();

            // Builds {"request":{"Data":{"DateID":id,"Filename":name,"Content":base64}}}.
            JSONObject data = new JSONObject();
            // The date is read from the fragment when run executes, not when the action is built.
            data.put("DateID", fragment.getDate().getDateId());
            data.put("Filename", filename);
            data.put("Content", Base64.encodeToString(content.toByteArray(), Base64.NO_WRAP));
            RequestBuilder builder = new RequestBuilder("UploadDocument", 1);
            // The user code is read when the request is sent.
            builder.userCode = AppState.userCode;
            // The callback must return Unit because it is called as a Kotlin two-argument
            // function.
            builder.send(data, (stream, contentType) -> {
                handleResponse(stream, contentType);
                return Unit.INSTANCE;
            });
        } catch (Throwable thrown) {
            // Any IO or JSON failure leaves run unchanged, even though Runnable.run cannot declare
            // checked exceptions.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The upload was taken: the documents are fetched again on this thread, and the list is
     * redrawn on the UI thread.
     */
    @Override
    public final void notifySuccess(JSONObject data) throws JSONException {
        // A new handler is made for each successful upload, bound to the fragment's current date.
        DocumentsHandler handler = new DocumentsHandler(context, fragment.getDate());
        handler.listener = new ResponseListener() {
            @Override
            public void onSuccess() {
                // getActivity is null once the fragment is detached; the redraw is then skipped.
                Activity activity = fragment.getActivity();
                if (activity != null) {
                    // The adapter is only touched on the UI thread, because this callback is not
                    // called on it.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            fragment.getAdapter().notifyDataSetChanged();
                        }
                    });
                }
            }

            @Override
            public void onError(JSONObject err) {
            }
        };
        // The reload is sent before the base success handling of the upload reply runs.
        handler.fetchDocuments();
        super.notifySuccess(data);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased and never checked, so the original throwable propagates as it
        // is.
        throw (T) thrown;
    }
}
