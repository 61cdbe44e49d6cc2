/*
 * Turns one DateRecord into a flat list of typed rows for a RecyclerView: a header, the current
 * state and an action row, then a history header followed by one row per history entry. buildList
 * fills listData, and getItemCount and getItemViewType read it. onCreateViewHolder picks a layout
 * and holder for each row type, and onBindViewHolder fills in only the header, current and date
 * rows. Clicking the action row calls listener. buildList swaps in a new list but does not notify
 * the adapter.
 */
package app.list

import android.content.Context
import android.os.Build
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.dialog.AppState
import app.info.StyleUtils
import app.model.DateRecord
import app.model.DriverState
import com.lanvaria.csmobile826298.R

class DateStateAdapter(private val context: Context, private val repository: DateRecord) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Read when the action row is clicked, so it can be set or changed after rows are created;
     * while it is null, clicks do nothing.
     */
    var listener: (() -> Unit)? = null

    /**
     * Every read goes through the row type. The payload is a String for headers, a DriverState
     * for date rows and null for every other row.
     */
    private lateinit var listData: ArrayList<ListItem>

    init {
        // listData is lateinit, and RecyclerView may ask for the count as soon as the adapter is
        // attached, so the list must be built here.
        buildList()
    }

    override fun getItemViewType(position: Int) = listData[position].type

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Divider, placeholder, loading and action rows have no data to bind, so they match no
        // branch here.
        when (holder) {
            is HeaderHolder -> {
                val text = listData[position].payload as String
                holder.text.text = text
            }
            is CurrentHolder -> {
                // The current state comes from the repository on every bind rather than from
                // listData, so the row shows the latest value when it is rebound, even without
                // calling buildList.
                val currentState = repository.fieldList.get("CurrentState")
                val template = AppState.stateOptions.firstOrNull { it.state == currentState?.asInt() }

                holder.text.text = template?.title
                // If CurrentState is missing or matches no entry in stateOptions, the title is
                // null and the image resource falls back to 0.
                holder.image.setImageResource(template?.icon?.let { StyleUtils.getIconResource(it) } ?: 0)
            }
            is DateHolder -> {
                val item = listData[position].payload as DriverState

                val template = AppState.stateOptions.firstOrNull { it.state == item.state }
                holder.image.setImageResource(template?.icon?.let { StyleUtils.getIconResource(it) } ?: 0)
                holder.title.text = template?.title

                // These formats follow the device locale and its 12/24-hour setting.
                val dateFormat = DateFormat.getDateFormat(context)
                val timeFormat = DateFormat.getTimeFormat(context)

                // The text starts empty and is always assigned, so a recycled row never keeps the
                // previous entry's text. With a timestamp and code "A12" the result is "<date>,
                // <time> - A12". With only the code it is "A12", and with neither it stays empty.
                var timestamp = ""

                item.timestamp?.let {
                    timestamp = StringBuilder()
                            .append(dateFormat.format(it))
                            .append(", ")
                            .append(timeFormat.format(it))
                            .toString()
                }

                item.driverCode?.let {
                    if (timestamp.isNotEmpty()) timestamp += " - "
                    timestamp += it
                }

                holder.timestamp.text = timestamp
            }
        }
    }

    /**
     * The current section always adds six rows (header, divider, current, divider, placeholder,
     * action), and the history section adds a header and a divider. A null history adds one
     * loading row. An empty history adds nothing after the divider, and each entry is followed by
     * its own divider.
     */
    fun buildList() {
        listData = ArrayList()
        listData.add(ListItem(TYPE_HEADER, context.getString(R.string.current)))
        listData.add(ListItem(TYPE_DIVIDER, null))
        listData.add(ListItem(TYPE_CURRENT, null))
        listData.add(ListItem(TYPE_DIVIDER, null))
        listData.add(ListItem(TYPE_PLACEHOLDER, null))
        listData.add(ListItem(TYPE_ACTION, null))

        listData.add(ListItem(TYPE_HEADER, context.getString(R.string.history)))
        listData.add(ListItem(TYPE_DIVIDER, null))

        val stateHistory = repository.stateHistory
        if (stateHistory != null) {
            for (item in stateHistory) {
                listData.add(ListItem(TYPE_DATE, item))
                listData.add(ListItem(TYPE_DIVIDER, null))
            }
        } else {
            listData.add(ListItem(TYPE_LOADING, null))
        }
    }

    override fun getItemCount() = listData.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            // Dividers reuse PlaceholderHolder because they have nothing to bind. An unknown view
            // type also gets the divider layout.
            TYPE_DIVIDER -> PlaceholderHolder(
                    inflater.inflate(
                            R.layout.list_item_divider,
                            parent,
                            false
                    )
            )
            TYPE_DATE -> DateHolder(inflater.inflate(R.layout.list_item_date_state_history, parent, false))
            TYPE_HEADER -> HeaderHolder(inflater.inflate(R.layout.list_item_date_state_header, parent, false))
            TYPE_CURRENT -> CurrentHolder(inflater.inflate(R.layout.list_item_date_state_current, parent, false))
            TYPE_ACTION -> ActionHolder(inflater.inflate(R.layout.list_item_date_state_action, parent, false))
            TYPE_PLACEHOLDER -> PlaceholderHolder(inflater.inflate(R.layout.list_item_date_state_space, parent, false))
            TYPE_LOADING -> PlaceholderHolder(inflater.inflate(R.layout.list_item_date_state_loading, parent, false))
            else -> PlaceholderHolder(inflater.inflate(R.layout.list_item_divider, parent, false))
        }
    }

    class HeaderHolder(view: View) : RecyclerView.ViewHolder(view) {
        val text: TextView = view.findViewById(R.id.text)
    }

    /**
     * This is an inner class so its click handler can reach the adapter's listener.
     */
    inner class ActionHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            // View.setForeground exists only from API 23, so older versions put the touch feedback
            // drawable on the background instead.
            if (Build.VERSION.SDK_INT >= 23) {
                itemView.foreground = itemView.context.obtainStyledAttributes(IntArray(1) {
                    android.R.attr.selectableItemBackground
                }).let {

                    // The TypedArray is recycled in finally, so it is released even if getDrawable
                    // throws.
                    try {
                        it.getDrawable(0)
                    } finally {
                        it.recycle()
                    }
                }
            } else {
                @Suppress("DEPRECATION")
                itemView.background = itemView.context.obtainStyledAttributes(IntArray(1) {
                    android.R.attr.selectableItemBackground }).let {

                    try {
                        it.getDrawable(0)
                    } finally {
                        it.recycle()
                    }
                }
            }

            itemView.setOnClickListener {
                listener?.invoke()
            }
        }
    }

    class CurrentHolder(view: View) : RecyclerView.ViewHolder(view) {
        val text: TextView = view.findViewById(R.id.text)
        val image: ImageView = view.findViewById(R.id.image)
    }

    class DateHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.image)
        val title: TextView = view.findViewById(R.id.text)
        val timestamp: TextView = view.findViewById(R.id.timestamp)
    }

    class PlaceholderHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * The meaning of payload depends on type, so the casts in onBindViewHolder only hold if each
     * is added with the matching payload.
     */
    class ListItem(val type: Int, val payload: Any?)

    companion object {

        /**
         * The view type values only need to be distinct. Their declaration order has no effect.
         */
        private const val TYPE_DATE = 4

        private const val TYPE_HEADER = 0

        private const val TYPE_CURRENT = 1

        private const val TYPE_PLACEHOLDER = 2

        private const val TYPE_ACTION = 3

        private const val TYPE_DIVIDER = 6

        private const val TYPE_LOADING = 5

    }
}
