/*
 * A vertical LinearLayout drawn over a rectangular GradientDrawable with a 1dp border. Setting
 * color redraws the border in that color, and setting unread fills the box grey or clears the
 * fill. Both setters cast the background to GradientDrawable, so they throw if another drawable
 * type replaces it.
 */
package app.detail

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.widget.LinearLayout
import com.lanvaria.csmobile826298.R

class StrokedLinearLayout(context: Context) : LinearLayout(context) {
    /**
     * Declared above init so it is already set when createBackgroundDrawable reads it; the
     * initializer skips the setter, which would need the background to exist.
     */
    var color: Int = androidx.core.content.ContextCompat.getColor(context, R.color.colorPrimary)
        set(color) {
            field = color
            (background as GradientDrawable).setStroke((1 * Resources.getSystem().displayMetrics.density).toInt(), color)
        }

    var unread: Boolean = false
        set(unread) {
            field = unread
            (background as GradientDrawable).setColor(if (unread) Color.parseColor("#D7DBDD") else Color.TRANSPARENT)
        }

    init {
        this.orientation = VERTICAL
        this.background = createBackgroundDrawable()
    }

    private fun createBackgroundDrawable(): GradientDrawable {
        val drawable = GradientDrawable()
        drawable.shape = GradientDrawable.RECTANGLE
        drawable.setStroke((1 * Resources.getSystem().displayMetrics.density).toInt(), this.color)
        return drawable
    }
}
