/*
 * Shows a list of coaches in a RecyclerView, binding each Coach's name and number to the two text
 * views of a list_item_coach row.
 */
package app.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.Coach;
import com.lanvaria.csmobile826298.R;

import java.util.ArrayList;
import java.util.List;

public final class CoachAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Not final, so the list can be replaced; getItemCount and onBindViewHolder read it on every
     * call, and the adapter must be notified for a change to show.
     */
    public List<Coach> items;

    public static final class CoachViewHolder extends RecyclerView.ViewHolder {
        public final TextView title;
        public final TextView subtitle;

        public CoachViewHolder(View view) {
            super(view);
            this.title = (TextView) view.findViewById(R.id.coach);
            this.subtitle = (TextView) view.findViewById(R.id.coach_number);
        }
    }

    public CoachAdapter(ArrayList<Coach> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_coach, parent, false);
        return new CoachViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Every holder from onCreateViewHolder is a CoachViewHolder, so this check only guards
        // against holders of another type.
        if (viewHolder instanceof CoachViewHolder) {
            Coach coach = this.items.get(position);
            CoachViewHolder coachViewHolder = (CoachViewHolder) viewHolder;
            coachViewHolder.title.setText(coach.name);
            coachViewHolder.subtitle.setText(coach.number);
        }
    }
}
