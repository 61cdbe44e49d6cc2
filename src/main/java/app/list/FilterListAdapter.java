/*
 * Shows a list of FilterItem key and text pairs, with a checkmark on the row whose key equals
 * selectedKey. Row clicks go through ClickHandler action 2, which looks up the item at the
 * holder's position and passes it to onItemClickListener when one is set. FilterItem is
 * Parcelable, so filter items can be written to and restored from a Parcel.
 */
package app.list;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvaria.csmobile826298.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class FilterListAdapter extends RecyclerView.Adapter {
    public final List<FilterItem> items;
    /**
     * Fixed at construction, so changing the selection needs a new adapter. It is compared with
     * Objects.equals, so a null key matches a null selectedKey.
     */
    public final String selectedKey;
    /**
     * Can be set directly or through setOnItemClickListener; while it is null, clicks are ignored.
     */
    public Function1<? super FilterItem, Unit> onItemClickListener;

    public static final class FilterItem implements Parcelable {
        public String key;
        public String text;
        /**
         * Parcelable requires this static CREATOR field to rebuild items from a Parcel.
         */
        public static final Parcelable.Creator<FilterItem> CREATOR = new Creator();

        public FilterItem(String key, String text) {
            this.key = key;
            this.text = text;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            // The key is written before the text; createFromParcel must read them in the same
            // order.
            parcel.writeString(this.key);
            parcel.writeString(this.text);
        }

        public static final class Creator implements Parcelable.Creator<FilterItem> {
            @Override
            public FilterItem createFromParcel(Parcel parcel) {
                // Java evaluates arguments left to right, so the first readString yields the key
                // and the second the text, matching writeToParcel.
                return new FilterItem(parcel.readString(), parcel.readString());
            }

            @Override
            public FilterItem[] newArray(int size) {
                return new FilterItem[size];
            }
        }
    }

    /**
     * Inner class, so the click handler gets the enclosing adapter as its parent.
     */
    public final class FilterViewHolder extends RecyclerView.ViewHolder {
        public final TextView title;
        public final ImageView checkmark;

        public FilterViewHolder(View view) {
            super(view);
            this.title = (TextView) view.findViewById(R.id.text);
            this.checkmark = (ImageView) view.findViewById(R.id.checkmark);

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
            this.itemView.setOnClickListener(new ClickHandler(2, this, FilterListAdapter.this));
        }
    }

    public FilterListAdapter(String selectedKey, List<FilterItem> arrayList) {
        this.items = arrayList;
        this.selectedKey = selectedKey;
    }

    public void setOnItemClickListener(Function1<? super FilterItem, Unit> callback) {
        this.onItemClickListener = callback;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_filter_list_item, parent, false);
        return new FilterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int pos) {
        // Cast without a check; this holds because onCreateViewHolder only creates
        // FilterViewHolder rows.
        FilterViewHolder filterViewHolder = (FilterViewHolder) viewHolder;
        FilterItem filterItem = this.items.get(pos);
        filterViewHolder.title.setText(filterItem.text);
        // Set on every bind so a recycled row does not keep the checkmark of the item it showed
        // before.
        filterViewHolder.checkmark.setVisibility(Objects.equals(filterItem.key, this.selectedKey) ? 0 : 8);
    }
}
