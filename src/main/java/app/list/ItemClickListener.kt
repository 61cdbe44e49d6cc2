/*
 * Sends a click on a RecyclerView row to the owning adapter's callback, passing along that row's
 * DateRecord. The position is read at click time, and the click is ignored when the holder has no
 * adapter position.
 */
package app.list

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.model.DateRecord

class ItemClickListener(
        private val holder: RecyclerView.ViewHolder,
        private val owner: RecyclerView.Adapter<*>,
        private val type: Int = 0 ) : View.OnClickListener {

    override fun onClick(v: View) {
        // The type must match the owner's class. Type 0 requires a DateListAdapter and any other
        // type a MessagesAdapter, or the cast throws.
        when (type) {
            0 -> {
                (owner as DateListAdapter).let {
                    // The position is read at click time rather than at bind time, so it still
                    // points to the right row after rows move.
                    holder.adapterPosition.takeIf { it != RecyclerView.NO_POSITION }
                }?.let {
                    (owner.rows[it].payload as DateRecord)
                            .also { owner.onDateSelected?.invoke(it) }

                }

            }
            else -> {
                owner as MessagesAdapter
                // The item must be a DateRecord, or the cast throws before onItemClick runs.
                holder.adapterPosition.takeIf { it != RecyclerView.NO_POSITION } ?.let {
                    (owner.getItem(it) as DateRecord)
                            .also { owner.onItemClick?.invoke(it) }
                }


            }
        }
    }

}
