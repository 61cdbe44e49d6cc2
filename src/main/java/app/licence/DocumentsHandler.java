/*
 * Fetches and stores the documents of one date. fetchDocuments sends a "GetDocuments" request
 * whose reply DocumentsLambda passes to handleResponse; notifySuccess then rebuilds
 * holder.attachments, sorted by AttachmentTitleComparator, before the listener is told.
 */
package app.licence;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import app.dialog.AppState;
import app.model.Attachment;
import app.model.AttachmentTitleComparator;
import app.model.DateRecord;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DocumentsHandler extends ApiResponseHandler {
    public final DateRecord holder;

    @Override
    public final void notifySuccess(JSONObject data) throws JSONException {
        // A Success reply without "Data" leaves the attachments as they were and skips the
        // listener.
        if (data == null) return;
        // The old list is dropped before parsing, so a missing "Documents" array leaves an empty
        // list and the JSONException becomes notifyError(null).
        holder.attachments = new ArrayList();
        JSONArray jDocuments = data.getJSONArray("Documents");
        for (int i = 0, ln = jDocuments.length(); i < ln; i++) {
            JSONObject jDocument = jDocuments.getJSONObject(i);
            Intrinsics.checkNotNullExpressionValue(jDocument, "jDocument");
            Attachment document = new Attachment(jDocument);
            List<Attachment> a = holder.attachments;
            if (a != null) {
                a.add(document);
            }
        }
        List<Attachment> a = holder.attachments;
        if (a != null && a.size() > 1) {
            CollectionsKt.sortWith(a, new AttachmentTitleComparator<String>());
        }
        // Called last so the listener sees the finished, sorted list.
        super.notifySuccess(data);
    }

    public DocumentsHandler(Context context, DateRecord holder) {
        super(context);
        this.holder = holder;
    }

    /**
     * Loads the documents of the holder's date. notifySuccess replaces holder.attachments.
     */
    public final void fetchDocuments() throws JSONException {
        // Builds {"request":{"Data":{"DateID":id}}}.
        JSONObject data = new JSONObject();
        data.put("DateID", this.holder.getDateId());
        RequestBuilder builder = new RequestBuilder("GetDocuments", 1);
        // The user code is read from AppState at send time.
        builder.userCode = AppState.userCode;
        builder.send(data, new DocumentsLambda(this));
    }
}
