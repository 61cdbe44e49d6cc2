package app.listeners

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

import com.lanvaria.csmobile826298.activities.MessagesActivity

/**
 * Watches the visible height of the activity's content view. When it changes, for example because
 * the keyboard opens or closes, the conversation is scrolled back to its last row.
 */
class ContentLayoutListener(@JvmField val view: View, @JvmField val activity: MessagesActivity) : ViewTreeObserver.OnGlobalLayoutListener {
    private var visibleHeight = 0

    override fun onGlobalLayout() {
        val frame = Rect()
        view.getWindowVisibleDisplayFrame(frame)
        val height = frame.height()
        if (height != visibleHeight) {
            visibleHeight = height
            activity.scrollToBottom()
        }
    }
}
