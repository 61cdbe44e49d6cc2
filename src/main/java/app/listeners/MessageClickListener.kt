/*
 * Handles two click actions. Code 0 sends an EditText's text as a reply to MessagesActivity's
 * message; any other code passes a tap on a MessageOverviewAdapter row to the adapter's item click
 * callback. A send starts a MessageSender on a new thread through DismissRunnable, adds a local
 * Reply, re-sorts AppState.messages and clears the field.
 */
package app.listeners

import android.view.View
import android.widget.EditText

import com.lanvaria.csmobile826298.activities.MessageDateComparator
import com.lanvaria.csmobile826298.activities.MessagesActivity

import app.dialog.AppState
import app.licence.MessageSender
import app.list.MessageOverviewAdapter
import app.model.Message
import app.model.Reply
import app.tasks.DismissRunnable

class MessageClickListener(@JvmField val actionType: Int, @JvmField val target: Any, @JvmField val owner: Any) : View.OnClickListener {
    override fun onClick(v: View) {
        when (actionType) {
            SEND -> {
                val editText = target as EditText
                val activity = owner as MessagesActivity
                // An empty field sends nothing.
                if (editText.text.length != 0) {
                    val sender = MessageSender(
                        activity, activity.message.id, editText.text.toString()
                    )
                    // The send runs off the main thread; the local reply is added without waiting
                    // for it.
                    Thread(DismissRunnable(6, sender)).start()
                    val answer = Reply(
                        editText.text.toString()
                    )
                    activity.message.answers.add(answer)
                    val list = AppState.messages

                    val comparator = MessageDateComparator<Message>()
                    // The answered conversation moves to its place by its new effective date
                    list.sortWith(comparator)

                    val adapter = activity.adapter
                    // Reports one row added at the adapter's last position, then scrolls there.
                    adapter.notifyItemInserted(adapter.itemCount - 1)
                    activity.scrollToBottom()
                    editText.text.clear()
                }
            }

            else -> {
                val messageViewHolder = target as MessageOverviewAdapter.MessageViewHolder
                val adapter = owner as MessageOverviewAdapter
                val position = messageViewHolder.adapterPosition
                // -1 is RecyclerView's NO_POSITION, which a holder reports while unbound, so such
                // taps are ignored.
                if (position != -1) {
                    val item = adapter.messages[position]
                    // Nothing happens when no callback is set.
                    adapter.onItemClickListener?.invoke(item)
                }
            }
        }
    }

    companion object {
        private const val SEND = 0
    }
}
