package app.chip;

import android.widget.CompoundButton;

import com.google.android.material.chip.Chip;

public final class ChipCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final Chip chip;

    public ChipCheckedListener(Chip chip) {
        this.chip = chip;
    }

    /**
     * Forwards the change to the listener stored on the chip; when none is set, the change is
     * dropped.
     */
    @Override
    public final void onCheckedChanged(CompoundButton view, boolean isChecked) {
        Chip chip = this.chip;
        CompoundButton.OnCheckedChangeListener onCheckedChangeListener = chip.t;
        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(view, isChecked);
        }
    }
}
