/*
 * Clears one attachment's selected flag and has the fragment's adapter redraw that row.
 * OpenDocumentAction builds it and posts it with runOnUiThread, because adapter notifications
 * belong on the main thread.
 */
package app.fragment;

import app.model.Attachment;
import kotlin.jvm.internal.Intrinsics;

public final class ClearDateRunnable implements Runnable {
    public final int position;
    public final DateDocumentsFragment fragment;
    public final Attachment dateDocument;

    public ClearDateRunnable(int position, DateDocumentsFragment fragment, Attachment dateDocument) {
        this.dateDocument = dateDocument;
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public final void run() {
        Attachment dateDocument = this.dateDocument;
        DateDocumentsFragment fragment = this.fragment;
        int position = this.position;
        // These checks throw if the captured attachment or fragment is null, before any state
        // changes.
        Intrinsics.checkNotNullParameter(dateDocument, "$dateDocument");
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        dateDocument.selected = false;
        fragment.getAdapter().notifyItemChanged(position);
    }
}
