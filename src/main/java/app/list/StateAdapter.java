/*
 * Lists the StateOption entries of a date, with each row showing a title, an icon looked up by
 * name through StyleUtils, and a checkmark. The checkmark is shown on the first row only, so the
 * order of the caller's list decides which option carries it. Row clicks go through ClickHandler
 * action 1, which passes the option at the holder's position to onItemClickListener when one is
 * set.
 */
package app.list;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvaria.csmobile826298.R;

import app.info.StyleUtils;
import app.model.StateOption;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.List;

public final class StateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final List<StateOption> items;
    /**
     * While this is null, row clicks are ignored.
     */
    public Function1<? super StateOption, Unit> onItemClickListener;

    public final class StateViewHolder extends RecyclerView.ViewHolder {
        public final TextView title;
        public final ImageView icon;
        public final ImageView checkmark;

        public StateViewHolder(View view) {
            super(view);
            this.title = (TextView) view.findViewById(R.id.text);
            this.icon = (ImageView) view.findViewById(R.id.image);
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
                // view and itemView are the same object here, since super(view) stores it as
                // itemView.
                view.setForeground(drawable);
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
                view.setBackground(drawable);
            }

            // Inner class, so StateAdapter.this can be given as the parent that the handler casts
            // to StateAdapter.
            view.setOnClickListener(new ClickHandler(1, this, StateAdapter.this));
        }
    }

    public StateAdapter(List<StateOption> list) {
        this.items = list;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_date_state, parent, false);
        return new StateViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof StateViewHolder) {
            StateOption stateOption = this.items.get(position);
            StateViewHolder stateViewHolder = (StateViewHolder) holder;
            stateViewHolder.title.setText(stateOption.title);
            String iconName = stateOption.icon;
            // A null icon name sets resource 0, which clears the image so a recycled row does not
            // keep the previous option's icon.
            if (iconName != null) {
                stateViewHolder.icon.setImageResource(StyleUtils.getIconResource(iconName));
            } else {
                stateViewHolder.icon.setImageResource(0);
            }
            // Depends only on position: index 0 gets the checkmark no matter which option was
            // clicked.
            stateViewHolder.checkmark.setVisibility(position == 0 ? 0 : 8);
        }
    }
}
