/*
 * Shows one conversation as a flat list: position 0 is the conversation message, then one row per
 * entry of dates, then one per entry of answers. getItem, getItemViewType and getItemCount share
 * this layout, and onCreateViewHolder turns each view type into a holder. Date rows are clickable
 * and pass their DateRecord to onItemClick when it is set.
 */
package app.list

import android.content.Context
import android.os.Build
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.model.DateRecord
import app.model.Message
import app.model.Reply
import com.lanvaria.csmobile826298.R

class MessagesAdapter(val context :Context, val conversation :Message) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

	override fun onCreateViewHolder(parent :ViewGroup, viewType :Int) :RecyclerView.ViewHolder {
		val inflater = LayoutInflater.from(parent.context)
		// Type 0 is the conversation, 1 a date row, 2 a reply whose senderKind is 2 and 3 any
		// other reply. Types 2 and 3 get the same holder and layout.
		when (viewType) {
			0 -> return ReceivedMessageHolder(inflater.inflate(R.layout.list_item_messages_received, parent, false))
			1 -> return DateHeaderHolder(inflater.inflate(R.layout.list_item_messages_date, parent, false))
			2 -> return AnswerMessageHolder(inflater.inflate(R.layout.list_item_messages_received, parent, false))
			3 -> return AnswerMessageHolder(inflater.inflate(R.layout.list_item_messages_received, parent, false))
		}

		// Reached only for a view type outside 0 to 3, which getItemViewType does not return.
		throw UnsupportedOperationException()
	}

	override fun onBindViewHolder(holder :RecyclerView.ViewHolder, position :Int) {
		when (holder) {
			is ReceivedMessageHolder -> {
				// The conversation row uses the medium date format, while reply rows use the short
				// one.
				holder.dateView.text =
					DateFormat.getMediumDateFormat(context).format(conversation.date) + ", " + DateFormat.getTimeFormat(context).format(conversation.date)

				holder.messageView.text = conversation.text?.replace("<br>", "\n")
			}

			is DateHeaderHolder -> {
				val record = getItem(position) as DateRecord
				// A record without a Subject field leaves the text empty.
				val subject = record.fieldList["Subject"]

				holder.messageView.text = subject?.asString()
			}

			is AnswerMessageHolder -> {
				val reply = getItem(position) as Reply
				holder.dateView.text =
					DateFormat.getDateFormat(context).format(reply.date) + ", " + DateFormat.getTimeFormat(context).format(reply.date)

				holder.messageView.text = reply.text?.replace("<br>", "\n")
			}
		}
	}

	/**
	 * With 2 dates and 3 answers there are 6 rows. Positions 1 and 2 give dates[0] and dates[1],
	 * and position 5 gives answers[5 - 1 - 2], which is answers[2].
	 */
	fun getItem(position :Int) :Any =
		when {
			position == 0                        -> conversation
			position > 0 && position - 1 < conversation.dates.size -> conversation.dates[position - 1]
			else                                 -> {
				conversation.answers[position - 1 - conversation.dates.size]
			}
		}

	override fun getItemCount() :Int = 1 + conversation.dates.size + conversation.answers.size

	override fun getItemViewType(position :Int) :Int =
		if (position == 0) 0 else // the conversation itself
			if (position > 0 && position - 1 < conversation.dates.size) 1 // date record matching
			else {
				val record = getItem(position) as Reply

				if (record.senderKind == 2) 2 else 3
			}


	class ReceivedMessageHolder : RecyclerView.ViewHolder {
		val dateView :TextView

		val messageView :TextView

		constructor(view :View) : super(view) {
			dateView = view.findViewById(R.id.date)
			messageView = view.findViewById(R.id.message)
		}
	}

	/**
	 * Declared inner so the click listener can reach the adapter's getItem and onItemClick.
	 */
	inner class DateHeaderHolder(view :View) : RecyclerView.ViewHolder(view) {

		val messageView :TextView

		init {
			messageView = view.findViewById(R.id.message)

			// From API 23 the selectable highlight is set as the foreground, which keeps the
			// layout's background. Older versions put it in the background instead.
			if (Build.VERSION.SDK_INT >= 23) {
				val a = view.context.obtainStyledAttributes(intArrayOf(android.R.attr.selectableItemBackground))

				try {
					view.foreground = a.getDrawable(0)
				} finally {
					// The TypedArray is released even when reading the drawable fails.
					a.recycle()
				}
			} else {
				val a = view.context.obtainStyledAttributes(intArrayOf(android.R.attr.selectableItemBackground))

				try {
					view.background = a.getDrawable(0)
				} finally {
					a.recycle()
				}
			}

			view.setOnClickListener { v ->
				run {
					// The position is read when the click happens, so it matches the row's current
					// place in the adapter. A row that has no place now is ignored.
					val pos = adapterPosition
					if (pos == RecyclerView.NO_POSITION) return@run
					val record = getItem(pos) as DateRecord
					onItemClick?.invoke(record)
				}
			}
		}
	}

	class AnswerMessageHolder : RecyclerView.ViewHolder {
		val dateView :TextView

		val messageView :TextView

		constructor(view :View) : super(view) {
			dateView = view.findViewById(R.id.date)
			messageView = view.findViewById(R.id.message)
		}
	}

	/**
	 * Read at each click, so it can be set or changed after rows exist. While it is null, clicks
	 * do nothing.
	 */
	var onItemClick :((DateRecord) -> Unit)? = null

}
