/*
 * Supplies the rows of a filter list built once from AppState: a search field, a spacer, value
 * rows for last sync, last update, sorting and, when previewDays is 1, the group, then another
 * spacer and four date-range actions. Each FilterItem's type picks one of four layouts and its key
 * picks what getView writes into it. The search text flows back into its item through
 * TextChangeWatcher. setTemplate replaces the group row's value and asks the list to redraw.
 */
package app.list

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.EditText
import android.widget.TextView
import app.dialog.AppState
import app.dialog.SortOrder
import app.model.MatchGroup
import com.lanvaria.csmobile826298.R

class FilterAdapter(context: Context): BaseAdapter() {
    val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    /**
     * The order here is the display order; positions and item ids follow it.
     */
    var filters = ArrayList<FilterItem>()
    // type 0: search, 1: value item, 2: action, 3: spacer
    class FilterItem {
        val type: Int
        var key: Int? = null
        var value: Any? = null

        // A spacer: type 3 with no key, so getView writes nothing into it.
        constructor() {
            type = 3
        }
        constructor(type: Int, key: Int) {
            this.type = type
            this.key = key
        }
        constructor(type: Int, key: Int, value: Any?) {
            this.type = type
            this.key = key
            this.value = value
        }
    }
    init {
        // The search row starts with AppState.template as its value; the watcher later replaces it
        // with the typed text.
        filters.add(FilterItem(0, 0, AppState.template))

        filters.add(FilterItem())

        filters.add(FilterItem(1, 1, AppState.lastSync))
        filters.add(FilterItem(1, 2, AppState.lastUpdate))
        filters.add(FilterItem(1, 3, AppState.sorting))
        // The group row exists only when previewDays is 1. Its value is the sorted item whose
        // match equals groupMatch, or null when none matches.
        if(AppState.previewDays==1) {
            filters.add(FilterItem(1, 4,AppState.matchGroups.find {
                // A null groupMatch matches nothing.
                AppState.groupMatch?.let { thc -> it.match == thc }?:false
            }))
        }

        filters.add(FilterItem())

        // Action rows carry only a key; 5 to 8 show the today, tomorrow, this week and next 7 days
        // labels.
        filters.add(FilterItem(2, 5))
        filters.add(FilterItem(2, 6))
        filters.add(FilterItem(2, 7))
        filters.add(FilterItem(2, 8))
    }
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val item = getItem(position) as FilterItem
        // A recycled view is used as given; ListView passes one only from the same view type,
        // which getItemViewType reports as item.type.
        val view = convertView?: inflater.inflate(
            when(item.type) {0-> R.layout.list_item_filter_search
                                1-> R.layout.list_item_filter_item
                                2-> R.layout.list_item_filter_action
                                else-> R.layout.list_item_filter_space
            },
            parent,
            false
        )
        // Dispatch is by key, not type, so spacers with a null key skip every branch.
        when(item.key) {
            0-> {
                val value = view.findViewById<EditText>(R.id.value)
                // Shows the stored search text; with no value, a recycled field keeps the text it
                // already held.
                item.value?.let { value.setText(it as String, TextView.BufferType.EDITABLE) }
                // Edits are written back into item.value through the watcher. A reused view's
                // earlier watcher is removed first.
                (value.tag as? TextChangeWatcher)?.let { value.removeTextChangedListener(it) }
                value.tag = TextChangeWatcher(item).also { value.addTextChangedListener(it) }
            }
            1-> {
                // Keys 1 and 2 format value with the locale's medium date format, and
                // java.text.DateFormat.format accepts a Date or a Number.
                view.findViewById<TextView>(R.id.title).text =
                    inflater.context.getText(R.string.filter_from)
                view.findViewById<TextView>(R.id.value).text =
                    android.text.format.DateFormat.getMediumDateFormat(inflater.context).format(item.value)
            }
            2-> {
                view.findViewById<TextView>(R.id.title).text =
                    inflater.context.getText(R.string.filter_to)
                view.findViewById<TextView>(R.id.value).text =
                    android.text.format.DateFormat.getMediumDateFormat(inflater.context).format(item.value)
            }
            3-> {
                view.findViewById<TextView>(R.id.title).text =
                    inflater.context.getText(R.string.filter_sorting)
                view.findViewById<TextView>(R.id.value).text =
                    (item.value as? SortOrder)?.getLabel(inflater.context)
            }
            4-> {
                view.findViewById<TextView>(R.id.title).text =
                    inflater.context.getText(R.string.filter_group)
                view.findViewById<TextView>(R.id.value).text =
                    ((item.value) as? MatchGroup)?.title ?: inflater.context.getText(R.string.filter_group_all)
            }
            5-> {
                view.findViewById<TextView>(R.id.title).text =
                    inflater.context.getText(R.string.filter_today)
            }
            6-> {
                view.findViewById<TextView>(R.id.title).text =
                    inflater.context.getText(R.string.filter_tomorrow)
            }
            7-> {
                view.findViewById<TextView>(R.id.title).text =
                    inflater.context.getText(R.string.filter_thisweek)
            }
            8-> {
                view.findViewById<TextView>(R.id.title).text =
                    inflater.context.getText(R.string.filter_next7days)
            }
        }
        return view
    }
    override fun getCount(): Int {
        return filters.size
    }
    override fun getItem(position: Int): Any {
        return filters[position]
    }
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
    override fun getViewTypeCount(): Int {
        // Covers types 0 to 3, so each layout gets its own recycling pool.
        return 4
    }
    override fun getItemViewType(position: Int): Int {
        val item = getItem(position) as FilterItem
        return item.type
    }
    /**
     * Sets the group row to the sorted item whose match, as text, equals key. The "all" key ""
     * matches none, so the row shows all groups again.
     */
    fun setTemplate(key: String?) {
        // Only the group row has key 4. Without one, as when previewDays is not 1, nothing changes
        // but the list still redraws. match is compared as text, so a key that no group matches
        // sets null.
        filters.firstOrNull { it.key == 4 }?.value = AppState.matchGroups.find { it.match.toString() == key }
        notifyDataSetChanged()
    }
}
/**
 * Writes the search field's text into a FilterItem as the user types; the other two callbacks do
 * nothing.
 */
class TextChangeWatcher(val item: FilterAdapter.FilterItem) : android.text.TextWatcher {
    override fun afterTextChanged(s: android.text.Editable) {

    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // Leading and trailing spaces are dropped, so " abc " is stored as "abc".
        item.value = s.toString().trim()
    }
}
