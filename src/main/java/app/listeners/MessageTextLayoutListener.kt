package app.listeners

import android.view.View

import com.lanvaria.csmobile826298.activities.MessagesActivity

/**
 * When the message field grows or shrinks with its text, the conversation is scrolled back to its
 * last row.
 */
class MessageTextLayoutListener(@JvmField val activity: MessagesActivity) : View.OnLayoutChangeListener {
    override fun onLayoutChange(
        v: View, left: Int, top: Int, right: Int, bottom: Int,
        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
    ) {
        if (bottom - top != oldBottom - oldTop) {
            activity.scrollToBottom()
        }
    }
}
