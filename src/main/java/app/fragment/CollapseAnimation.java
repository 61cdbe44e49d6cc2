/*
 * Animation that shrinks a view's layout height from targetHeight toward zero as interpolated time
 * runs from 0 to 1, then hides the view.
 */
package app.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

public final class CollapseAnimation extends Animation {
    public final View view;
    public final int targetHeight;

    public CollapseAnimation(TextView view, int targetHeight) {
        super();
        this.view = view;
        this.targetHeight = targetHeight;
    }

    @Override
    public final void applyTransformation(float f, Transformation transformation) {
        if (f == 1) {
            // On the last frame the height is not written; the view is hidden with GONE instead.
            view.setVisibility(View.GONE);
        } else {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            final int height = targetHeight;
            // Example: a targetHeight of 200 at f 0.25 gives 200 - 50 = 150.
            layoutParams.height = height - ((int) (height * f));
            view.requestLayout();
        }
    }

    @Override
    public final boolean willChangeBounds() {
        return true;
    }
}
