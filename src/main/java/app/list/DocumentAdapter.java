/*
 * Lists the attachments of one DateRecord, with each row showing the file name and a progress bar
 * whose visibility follows the attachment's selected flag. A row click goes through ClickHandler
 * action 0, which reads the attachment at the holder's position from documents and passes it, with
 * that position, to onItemClickListener.
 */
package app.list;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvaria.csmobile826298.R;

import app.model.Attachment;
import app.model.DateRecord;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import java.util.List;

public final class DocumentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final DateRecord documents;
    /**
     * Set by the caller; while it is null, row clicks do nothing.
     */
    public Function2<? super Attachment, ? super Integer, Unit> onItemClickListener;

    /**
     * Inner rather than static so the click handler can be given the enclosing adapter through
     * DocumentAdapter.this.
     */
    public final class DocumentViewHolder extends RecyclerView.ViewHolder {
        public final ProgressBar progressBar;
        public final TextView title;

        public DocumentViewHolder(View view) {
            super(view);
            this.title = (TextView) view.findViewById(R.id.text);
            this.progressBar = (ProgressBar) view.findViewById(R.id.loading);

            // 16843534 is android.R.attr.selectableItemBackground
            if (Build.VERSION.SDK_INT >= 23) {
                // View.setForeground is used from API 23, which keeps the row's own background;
                // below that the selectable background replaces the background instead.
                Context context = this.itemView.getContext();
                int[] attrs = {16843534};
                TypedArray typedArray = context.obtainStyledAttributes(attrs);
                Drawable drawable;
                try {
                    drawable = typedArray.getDrawable(0);
                } finally {
                    // Recycled in finally so the TypedArray is released even if getDrawable
                    // throws.
                    typedArray.recycle();
                }
                this.itemView.setForeground(drawable);
            } else {
                Context context = this.itemView.getContext();
                int[] attrs = {16843534};
                TypedArray typedArray = context.obtainStyledAttributes(attrs);
                Drawable drawable;
                try {
                    drawable = typedArray.getDrawable(0);
                } finally {
                    typedArray.recycle();
                }
                this.itemView.setBackground(drawable);
            }
            this.itemView.setOnClickListener(new ClickHandler(0, DocumentViewHolder.this, DocumentAdapter.this));
        }
    }

    public DocumentAdapter(DateRecord dateRecord) {
        this.documents = dateRecord;
    }

    @Override
    public int getItemCount() {
        DateRecord dateRecord = this.documents;
        List<Attachment> attachments = dateRecord.attachments;
        // A DateRecord without attachments gives an empty list rather than a crash.
        if (attachments != null) {
            return attachments.size();
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_date_document, parent, false);
        return new DocumentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof DocumentViewHolder) {
            DateRecord dateRecord = this.documents;
            // Not null-checked: when attachments is null, getItemCount returns 0, so no row is
            // bound.
            List<Attachment> list = dateRecord.attachments;
            Attachment attachment = list.get(position);
            DocumentViewHolder documentViewHolder = (DocumentViewHolder) viewHolder;
            documentViewHolder.title.setText(attachment.fileName);
            ProgressBar progressBar = documentViewHolder.progressBar;
            // attachment.selected picks between the two visibility values, so the bar is set on
            // every bind and a recycled row keeps no stale state.
            int visibility = attachment.selected ? 0 : 8;
            progressBar.setVisibility(visibility);
        }
    }
}
