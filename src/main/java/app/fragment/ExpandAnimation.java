/*
 * Animation that grows a view's layout height from zero toward targetHeight as interpolated time
 * runs, then lets the view wrap its content at the end.
 */
package app.fragment;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;

public final class ExpandAnimation extends Animation {
    public final View view;
    public final int targetHeight;

    public ExpandAnimation(TextView view, int targetHeight) {
        super();
        this.view = view;
        this.targetHeight = targetHeight;
    }

    @Override
    public final void applyTransformation(float f, Transformation t) {
        Intrinsics.checkNotNullParameter(t, "t");
        // -2 is WRAP_CONTENT and is used only when f reaches 1; before that, a targetHeight of 200
        // at f 0.25 gives 50.
        view.getLayoutParams().height = (f == 1 ? 1 : 0) != 0 ? -2 : (int) (targetHeight * f);
        view.requestLayout();
    }

    @Override
    public final boolean willChangeBounds() {
        return true;
    }
}
