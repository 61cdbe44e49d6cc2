package clicks;

import android.content.Intent;
import android.view.View;

import com.lanvaria.csmobile826298.activities.FilterActivity;
import com.lanvaria.csmobile826298.fragments.CoachesFragment;
import com.lanvaria.csmobile826298.fragments.DatesFragment;

/**
 * One click listener for several buttons, with behaviour picked by kind. The target type must match
 * the kind, or the cast throws ClassCastException on the click. A kind with no case does nothing.
 */
public final class IntClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public IntClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 7: { // CoachesFragment: the filter button opens the filter screen
                CoachesFragment fragment = (CoachesFragment) target;
                fragment.startActivity(new Intent(fragment.requireContext(), FilterActivity.class));
                break;
            }

            case 8: { // DatesFragment: the filter button opens the filter screen
                DatesFragment fragment = (DatesFragment) target;
                fragment.startActivity(new Intent(fragment.requireContext(), FilterActivity.class));
                break;
            }
        }
    }
}
