/*
 * Builds a context for a view that carries the materialThemeOverlay style named in its attributes.
 * Any android:theme or app theme attribute is layered on top of that overlay.
 */
package app.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.lanvaria.csmobile826298.R;

import androidx.appcompat.view.ContextThemeWrapper;

public final class ThemeWrapper {
	public static final int[] themeAttrs = new int[] {
		android.R.attr.theme, R.attr.theme
	};
	public static final int[] overlayAttrs = new int[] {
		R.attr.materialThemeOverlay
	};

	// Wraps the context in the theme overlay unless that overlay is already applied.
	public static Context wrap(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
		TypedArray a = context.obtainStyledAttributes(attributeSet, overlayAttrs, defStyleAttr, defStyleRes);
		final int themeOverlayId = a.getResourceId(0, 0);
		a.recycle();

		final boolean wrapped = (context instanceof ContextThemeWrapper) && ((ContextThemeWrapper)context).getThemeResId() == themeOverlayId;
		// A resource id of 0 means no overlay is set in the attributes, the style or the default
		// style, so the context is returned unchanged.
		if (themeOverlayId == 0 || wrapped) {
			return context;
		}

		ContextThemeWrapper themedContext = new ContextThemeWrapper(context, themeOverlayId);

		a = context.obtainStyledAttributes(attributeSet, themeAttrs);
		final int androidThemeId = a.getResourceId(0, 0);
		final int appThemeId = a.getResourceId(1, 0);
		a.recycle();
		
		// android:theme takes precedence over the app theme attribute. Applying it with force set
		// to true lets its values override the overlay's.
		int themeId = androidThemeId != 0 ? androidThemeId : appThemeId;
		if (themeId != 0)
			themedContext.getTheme().applyStyle(themeId, true);

		return themedContext;
	}
}
