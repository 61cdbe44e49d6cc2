/*
 * Scrolls a ListView while a finger rests near its top or bottom edge. onTouch turns each down or
 * move position into per-axis velocities, stores them in ScrollState and, once scrolling is
 * possible, starts a ScrollRunnable. The runnable reposts itself every animation frame and scrolls
 * the list by elapsed time times a ramp factor times the vertical velocity. Up or cancel calls
 * stopScrolling, which either aborts a pending start or begins a timed ramp-down. The runnable
 * clears active when that ramp-down ends or when the list can move no further.
 */
package app.scroll;

import android.content.res.Resources;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.widget.ListView;

import androidx.core.view.ViewCompat;
import androidx.core.widget.ListViewCompat;

public abstract class AutoScroller
	implements View.OnTouchListener
{
	public static final int defaultResetDelay = ViewConfiguration.getTapTimeout();
	public boolean enabled;
	public ScrollRunnable runnable;
	public boolean scrolling;
	public boolean animating;
	public boolean cancelPending;
	public boolean active;
	public final ScrollState state = new ScrollState();
	public final AccelerateInterpolator interpolator = new AccelerateInterpolator();
	/**
	 * The per-axis arrays use index 0 for horizontal and 1 for vertical, matching the direction
	 * argument of computeScrollAmount.
	 */
	public float[] edgeRatios = {0.0F, 0.0F};
	public float[] maxEdges = {Float.MAX_VALUE, Float.MAX_VALUE};
	public float[] acceleration = {0.0F, 0.0F};
	public float[] minVelocity = {0.0F, 0.0F};
	public float[] maxVelocity = {Float.MAX_VALUE, Float.MAX_VALUE};
	public final View view;
	// 0: scroll inside the edge, 1: as 0 but keeps full speed outside the view once active, 2: scroll only outside the view
	public int edgeType;
	public int delay;

	public AutoScroller(View view) {
		this.view = view;
		float density = Resources.getSystem().getDisplayMetrics().density;
		// Velocities are in pixels per millisecond, scaled by density; at density 2 the maximum is
		// (int)3150.5/1000 = 3.15 and the minimum is (int)630.5/1000 = 0.63.
		maxVelocity[1] = maxVelocity[0] = (int) (1575.0F * density + 0.5F) / 1000.0F;
		minVelocity[1] = minVelocity[0] = (int) (density * 315.0F + 0.5F) / 1000.0F;
		edgeType = 1;
		maxEdges[0] = Float.MAX_VALUE;
		maxEdges[1] = Float.MAX_VALUE;
		edgeRatios[0] = 0.2F;
		edgeRatios[1] = 0.2F;
		acceleration[0] = 0.001F;
		acceleration[1] = 0.001F;
		delay = defaultResetDelay;
		state.rampUpDuration = 500;
		state.rampDownDuration = 500;
	}

	/**
	 * The edge size is edgeRatios times leadingBound, capped by maxEdges. Closeness to the far
	 * edge minus closeness to the near edge is squared by the default AccelerateInterpolator,
	 * keeping its sign. The result is then multiplied by acceleration times trailingBound and
	 * clamped into the velocity range. Example with height 1000, edge 200 and y 50: near value
	 * 0.75, far value 0, multiplier -0.5625 and velocity 1.0, which rises to the 0.63 minimum at
	 * density 2, giving -0.63, an upward scroll.
	 */
	public final float computeScrollAmount(int direction, float pos, float leadingBound, float trailingBound) {
		float multiplierBounded = clamp(edgeRatios[direction] * leadingBound, 0.0F, maxEdges[direction]);
		float relativePos = computeEdgeValue(pos, multiplierBounded);
		float relativeNeg = computeEdgeValue(leadingBound - pos, multiplierBounded);
		float scrollMultiplier = relativeNeg - relativePos;
		if (scrollMultiplier < 0.0F) {
			scrollMultiplier = -interpolator.getInterpolation(-scrollMultiplier);
			scrollMultiplier = clamp(scrollMultiplier, -1.0F, 1.0F);
		} else if (scrollMultiplier > 0.0F) {
			scrollMultiplier = interpolator.getInterpolation(scrollMultiplier);
			scrollMultiplier = clamp(scrollMultiplier, -1.0F, 1.0F);
		} else {
			scrollMultiplier = 0.0F;
		} 
		if (scrollMultiplier == 0.0F)
			return 0.0F;
		float scrollRate = acceleration[direction];
		float minVelocity = this.minVelocity[direction];
		float maxVelocity = this.maxVelocity[direction];
		float velocity = scrollRate * trailingBound;
		return (scrollMultiplier > 0.0F) ? 
			clamp(scrollMultiplier * velocity, minVelocity, maxVelocity) : 
			-clamp(-scrollMultiplier * velocity, minVelocity, maxVelocity);
	}

	public final boolean canScroll() {
		// Dividing by the absolute value gives the sign. A zero velocity gives 0/0, a NaN that
		// casts to 0, so canScroll returns false.
		int verticalDirection = (int)(state.velocityY / Math.abs(state.velocityY));
		int horizontalDirection = (int)(state.velocityX / Math.abs(state.velocityX));
		if (verticalDirection != 0) {
			// Only the vertical direction is checked, on the listView of ListViewTouchListener, so
			// any instance that reaches this point must be that type or the cast throws.
			ListView l = ((ListViewTouchListener)this).listView;
			int count = l.getCount();
			boolean vertical;
			if (count != 0) {
				int size1 = l.getChildCount();
				int firstVisiblePosition = l.getFirstVisiblePosition();
				if (verticalDirection > 0) {
					// Downward scrolling is possible while items remain below the visible ones or
					// the last child extends past the bottom. Upward scrolling is possible while
					// items lie above or the first child's top is cut off.
					vertical = firstVisiblePosition + size1 < count
							|| l.getChildAt(size1 - 1).getBottom() > l.getHeight();
				} else {
					vertical = verticalDirection < 0
							&& (firstVisiblePosition > 0 || l.getChildAt(0).getTop() < 0);
				}
			} else {
				vertical = false;
			}
			if (vertical)
				return true;
		}
		return false;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		if (!enabled)
			return false;
		// Masked actions 0, 1, 2 and 3 are down, up, move and cancel. Down sets up the gesture and
		// falls through into move, so the first touch already computes velocities.
		int action = event.getActionMasked();
		switch (action) {
			case 0:
				cancelPending = true;
				scrolling = false;
			case 2:
				float dx = computeScrollAmount(0,
											   event.getX(),
											   v.getWidth(),
											   view.getWidth());
				float dy = computeScrollAmount(1,
											   event.getY(),
											   v.getHeight(),
											   view.getHeight());

				// Velocities are refreshed on every move, and a running ScrollRunnable reads them
				// each frame, so moving the finger changes speed without a restart.
				state.velocityX = dx;
				state.velocityY = dy;

				if (!active && canScroll()) {
					if (runnable == null)
						runnable = new ScrollRunnable();
					active = true;
					animating = true;
					// The first start in a gesture with delay > 0 passes the runnable and delay to
					// postOnAnimationDelayed. Later starts in the same gesture run it directly, since
					// scrolling stays true.
					if (!scrolling && delay > 0)
						ViewCompat.postOnAnimationDelayed(view, runnable, delay);
					else
						runnable.run();
					scrolling = true;
				} 
				break;
			case 1:
			case 3:
				stopScrolling();
				break;
		} 
		return false;
	}

	public static float clamp(float value, float min, float max) {
		return (value > max) ? max : ((value < min) ? min : value);
	}

	public final float computeEdgeValue(float region, float boundary) {
		if (boundary == 0.0F) return 0.0F;
		switch (edgeType) {
			case 1:
			case 0:
				float threshold = boundary;
				if (region < threshold) {
					if (region >= 0.0F)
						return 1.0F - region / boundary; 
					if (active && edgeType == 1)
						return 1.0F; 
				} 
				break;
			case 2:
				if (region < 0.0F)
					return region / -boundary; 
				break;
		} 
		return 0.0F;
	}

	/**
	 * If the runnable has not yet run its first frame, clearing active makes it return at once.
	 * Otherwise a ramp-down starts, lasting the time spent scrolling capped at rampDownDuration;
	 * for example, stopping 200 ms after the start gives 200 ms, and stopping 800 ms after gives
	 * 500.
	 */
	public final void stopScrolling() {
		if (animating) {
			active = false;
		} else {
			ScrollState scrollState = state;
			long now = AnimationUtils.currentAnimationTimeMillis();
			int sinceStart = (int)(now - scrollState.startTime);
			int internalScrollState = 0;
			int i = scrollState.rampDownDuration;
			if (sinceStart > i) {
				internalScrollState = i;
			} else if (sinceStart >= 0) {
				internalScrollState = sinceStart;
			} 
			scrollState.effectiveDuration = internalScrollState;
			float value = scrollState.computeValue(now);
			scrollState.stopMultiplier = value;
			scrollState.stopTime = now;
		} 
	}

	public static final class ScrollState
	{
		public int rampUpDuration;
		public int rampDownDuration;
		public float velocityX;
		public float velocityY;
		public float stopMultiplier;
		public int effectiveDuration;
		public long startTime = Long.MIN_VALUE;
		public long stopTime = -1L;
		public long lastTime = 0L;

		/**
		 * The ramp-up goes linearly from 0 to 0.5 over rampUpDuration. After a stop, the value
		 * runs from 1 - stopMultiplier up to 1 over effectiveDuration. Because the runnable's
		 * factor 4v(1-v) is symmetric about 0.5, the ramp-down begins at the same speed the scroll
		 * had when it stopped.
		 */
		public final float computeValue(long currentTime) {
			if (currentTime < startTime)
				return 0.0F; 
			if (stopTime >= 0L && currentTime >= stopTime) {
				// ramping down from the value reached when scrolling stopped
				float stopValue = stopMultiplier;
				return clamp((float) (currentTime - stopTime) / effectiveDuration, 0.0F, 1.0F) * stopValue + (1.0F - stopValue);
			} 
			return clamp((float) (currentTime - startTime) / rampUpDuration, 0.0F, 1.0F) * 0.5F;
		}
	}

	public final class ScrollRunnable
		implements Runnable
	{
		@Override
		public final void run() {
			if (!active)
				return;
			// The first run after a start records the start and last-frame times and clears any
			// earlier stop.
			if (animating) {
				animating = false;
				long now = AnimationUtils.currentAnimationTimeMillis();
				ScrollState state = AutoScroller.this.state;
				state.startTime = now;
				state.stopTime = -1L;
				state.lastTime = now;
				state.stopMultiplier = 0.5F;
			} 
			ScrollState state = AutoScroller.this.state;
			// The runnable ends once the ramp-down has fully elapsed or the list cannot move
			// further in the current direction.
			boolean overtime = (state.stopTime > 0L && AnimationUtils.currentAnimationTimeMillis() > state.stopTime + state.effectiveDuration);
			if ((overtime || !canScroll())) {
				active = false;
				return;
			} 
			if (cancelPending) {
				cancelPending = false;
				// cancel the touch on the view so that it does not react to the gesture
				long now1 = SystemClock.uptimeMillis();
				MotionEvent cancel = MotionEvent.obtain(now1, now1, 3,
														0.0F, 0.0F, 0);
				view.onTouchEvent(cancel);
				cancel.recycle();
			}

			if (state.lastTime == 0L)
				throw new RuntimeException("Cannot compute scroll delta before calling start()");
	
			long now = AnimationUtils.currentAnimationTimeMillis();
			float value = state.computeValue(now);
			// The scale is 4v - 4v², rising from 0 to 1 as v ramps up to 0.5 and falling back to 0
			// as v reaches 1; for example, v = 0.25 gives 0.75.
			float w = 4.0F * value;
			float scale = w - w * value;
			long elapsed = now - state.lastTime;
			state.lastTime = now;

			// The distance is elapsed time times scale times velocity, truncated; 16 ms at scale 1
			// and velocity -0.63 gives -10 pixels.
			int scrollY = (int) (elapsed * scale * state.velocityY);

			ListViewCompat.scrollListBy(((ListViewTouchListener)AutoScroller.this).listView, scrollY);
			ViewCompat.postOnAnimation(view, this);
		} 
	}
}
