package app.detail

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import com.lanvaria.csmobile826298.R

/**
 * A title row: a RichTextView on the row's colour, with a mark at the end while unread.
 */
class UnreadRow(context: Context) : LinearLayout(context) {
    val textView = RichTextView(context)
    private val mark = ImageView(context)

    var unread: Boolean = false
        set(unread) {
            field = unread
            mark.visibility = if (unread) VISIBLE else GONE
        }

    init {
        this.orientation = HORIZONTAL
        this.gravity = Gravity.CENTER_VERTICAL
        // 10 dp in pixels, the side margin of the template cells
        val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, context.resources.displayMetrics).toInt()
        setPadding(padding, padding / 2, padding, padding / 2)
        addView(textView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        mark.setImageResource(R.drawable.ic_unread)
        mark.visibility = GONE
        addView(mark, LayoutParams(padding * 2, padding * 2))
    }

    fun setColor(color: Int) {
        setBackgroundColor(color)
    }

    fun setTextColor(color: Int) {
        textView.setTextColor(color)
    }
}
