/*
 * Shows an overview of messages, with each row holding an unread marker, the sender, a relative
 * date and a preview text. The preview comes from the last reply when it has text, otherwise from
 * the message itself. Row clicks are wired to MessageClickListener with code 1, this holder and
 * the adapter.
 */
package app.list;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvaria.csmobile826298.R;

import app.listeners.MessageClickListener;
import app.model.Message;
import app.model.Reply;
import app.util.DateUtils;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class MessageOverviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used for the today and yesterday strings and for the locale's medium date format.
     */
    public final Context context;
    /**
     * Not final; a replaced list shows only after the adapter is notified.
     */
    public List<Message> messages;
    public Function1<? super Message, Unit> onItemClickListener;

    public final class MessageViewHolder extends RecyclerView.ViewHolder {
        public final ImageView unreadIcon;
        public final TextView user;
        public final TextView date;
        public final TextView message;

        public MessageViewHolder(View view) {
            super(view);
            this.unreadIcon = (ImageView) view.findViewById(R.id.unread);
            this.user = (TextView) view.findViewById(R.id.user);
            this.date = (TextView) view.findViewById(R.id.date);
            this.message = (TextView) view.findViewById(R.id.message);

            // 16843534 is android.R.attr.selectableItemBackground
            if (Build.VERSION.SDK_INT >= 23) {
                Context context = this.itemView.getContext();

                int[] attrs = {16843534};
                TypedArray typedArray = context.obtainStyledAttributes(attrs);

                Drawable drawable;
                try {
                    drawable = typedArray.getDrawable(0);
                } finally {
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

            this.itemView.setOnClickListener(new MessageClickListener(1, this, MessageOverviewAdapter.this));
        }
    }

    public MessageOverviewAdapter(Context context, List<Message> messageList) {
        this.context = context;
        this.messages = messageList;
    }

    @Override
    public int getItemCount() {
        return this.messages.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_messageoverview, parent, false);
        return new MessageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof MessageViewHolder) {
            Message message = this.messages.get(position);
            MessageViewHolder messageViewHolder = (MessageViewHolder) viewHolder;
            // A message counts as unread only when isRead is 0; any other value hides the marker.
            boolean unread = true;
            ImageView imageView = messageViewHolder.unreadIcon;
            if (message.isRead != 0) {
                unread = false;
            }
            int visibility = View.VISIBLE;
            if (!unread) {
                visibility = View.GONE;
            }
            imageView.setVisibility(visibility);
            messageViewHolder.user.setText(message.sender);
            TextView dateView = messageViewHolder.date;
            Context context = this.context;
            Date date = message.getEffectiveDate();
            Date today = new Date();

            // Difference in day indices between now and the message's effective date. Example: a
            // message from two days ago gives 2, so its weekday name is shown; 0 gives the today
            // string, 1 gives yesterday, and 7 or more gives the locale's medium date. A date
            // later than today gives a negative value, which is below 7 and also shows the weekday
            // name.
            int daysDifference = DateUtils.dayIndex(today) - DateUtils.dayIndex(date);
            String dateString;
            if (daysDifference == 0) {
                dateString = context.getString(R.string.today);
            } else if (daysDifference == 1) {
                dateString = context.getString(R.string.yesterday);
            } else if (daysDifference < 7) {
                // The "EEEE" pattern gives the full weekday name in the device locale.
                dateString = DateFormat.format("EEEE", date).toString();
            } else {
                dateString = DateFormat.getMediumDateFormat(context).format(date);
            }
            dateView.setText(dateString);
            TextView messageView = messageViewHolder.message;
            // lastOrNull gives null for an empty answers list, and a last reply with null text
            // also falls back to message.text.
            Reply reply = (Reply) kotlin.collections.CollectionsKt.lastOrNull(message.answers);
            String replyText = reply != null ? reply.text : null;
            String messageText = replyText;
            if (messageText == null) {
                messageText = message.text;
            }

            // Only non-null text is passed to StringUtils.replace with "<br>" and a newline; when
            // neither the reply nor the message has text, the view is set to null.
            if (messageText != null) {
                messageText = app.text.StringUtils.replace(messageText, "<br>", "\n");
            }

            messageView.setText(messageText);
        }
    }
}
