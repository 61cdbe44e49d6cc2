/*
 * Handles taps on the rows of FilterActivity's filter list by the row item's integer key. Keys 1
 * and 2 open a themed date picker seeded with the row's current date, and keys 3 and 4 launch
 * FilterListActivity with a title, a list of choices and the current selection. Keys 5 to 8 set
 * both date rows to a preset range and apply the filters at once. Picked dates reach
 * StartDateListener or EndDateListener together with the calendar, item and activity; list choices
 * return through the activity's two result launchers. Any other key does nothing.
 */
package app.listeners

import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.AdapterView

import app.util.rangeEnd
import app.util.rangeStart

import com.lanvaria.csmobile826298.R
import com.lanvaria.csmobile826298.activities.FilterActivity
import com.lanvaria.csmobile826298.activities.FilterListActivity

import app.dialog.AppState
import app.dialog.SortOrder
import app.list.FilterAdapter
import app.list.FilterListAdapter
import app.model.MatchGroup

import java.util.ArrayList
import java.util.Calendar.DAY_OF_MONTH
import java.util.Calendar.MONTH
import java.util.Calendar.YEAR
import java.util.Calendar.getInstance
import java.util.Date

class FilterItemClickListener(@JvmField val activity: FilterActivity) : AdapterView.OnItemClickListener {
    override fun onItemClick(adapterView: AdapterView<*>?, view: View?, i: Int, l: Long) {
        // The position indexes activity.adapter, whose items must be FilterAdapter.FilterItem.
        val item = activity.adapter.getItem(i) as FilterAdapter.FilterItem
        val dialog: Dialog
        when (item.key) {
            DATE_START -> {
                val calendar1 = getInstance()
                // The row value must be a Date here, or the cast throws.
                calendar1.time = item.value as Date
                // Calendar months are zero-based, which is the form DatePickerDialog takes, so
                // month passes through unchanged.
                val year = calendar1[YEAR]
                val month = calendar1[MONTH]
                val day = calendar1[DAY_OF_MONTH]
                // The picker starts on the row's current date; the listener gets the same calendar
                // to write the chosen date into.
                dialog = DatePickerDialog(
                    activity,
                    R.style.DatePickerTheme,
                    StartDateListener(calendar1, item, activity),
                    year,
                    month,
                    day
                )
            }
            DATE_END -> {
                val calendar2 = getInstance()
                // Same as the start date branch, but the chosen date goes to EndDateListener.
                calendar2.time = item.value as Date
                val year = calendar2[YEAR]
                val month = calendar2[MONTH]
                val day = calendar2[DAY_OF_MONTH]
                dialog = DatePickerDialog(
                    activity,
                    R.style.DatePickerTheme,
                    EndDateListener(calendar2, item, activity),
                    year,
                    month,
                    day
                )
            }
            SORTING -> {
                // Three sort options in this order, each with its prefValue as id and its
                // localized label as text.
                val list = ArrayList(
                    listOf(
                        *arrayOf(
                            FilterListAdapter.FilterItem(SortOrder.DATE.prefValue, SortOrder.DATE.getLabel(activity)),
                            FilterListAdapter.FilterItem(SortOrder.FZDATE.prefValue, SortOrder.FZDATE.getLabel(activity)),
                            FilterListAdapter.FilterItem(SortOrder.FADATE.prefValue, SortOrder.FADATE.getLabel(activity))
                        )
                    )
                )

                val intent = Intent(activity, FilterListActivity::class.java)
                intent.putExtra("TITLE", activity.getString(R.string.filter_sorting))
                intent.putExtra("LIST", list)
                val option = item.value
                // If the row value is not a SortOrder, SELECTED is sent as null.
                val current: SortOrder? = option as? SortOrder
                intent.putExtra("SELECTED", current?.prefValue)
                // Returns without showing a dialog, because the choice comes back through
                // resultLauncher.
                activity.resultLauncher.launch(intent)
                return
            }
            GROUP -> {
                // The "all" option comes first. The group options follow in AppState.matchGroups
                // order, keyed by match as text.
                val list = ArrayList(
                    setOf(
                        *arrayOf(
                            FilterListAdapter.FilterItem("", activity.getString(R.string.filter_group_all))
                        )
                    )
                )

                AppState.matchGroups.forEach {
                    // Each group's id is its match converted to text, so the result comes back as
                    // text and not as a MatchGroup.
                    list.add(FilterListAdapter.FilterItem(it.match.toString(), it.title))
                }

                val intent = Intent(activity, FilterListActivity::class.java)
                intent.putExtra("TITLE", activity.getString(R.string.filter_group))
                intent.putExtra("LIST", list)
                val option = item.value
                val current: MatchGroup? = option as? MatchGroup
                // A value that is not a MatchGroup sends the same empty text that the "all" option
                // uses as its id.
                intent.putExtra("SELECTED", (current?.match ?: "").toString())
                // Group choices come back through secondResultLauncher, separate from sorting's
                // resultLauncher.
                activity.secondResultLauncher.launch(intent)
                return
            }
            // Quick selections: set start and end date to a predefined period
            5 -> {
                // Each preset sets the first DATE_START and DATE_END rows; a missing row is
                // skipped without error. Keys 5 to 8 pass 1 to 4 to rangeStart and rangeEnd.
                activity.adapter.filters.firstOrNull {
                    it.key == DATE_START
                }?.let { it.value = rangeStart(1) }
                activity.adapter.filters.firstOrNull {
                    it.key == DATE_END
                }?.let { it.value = rangeEnd(1) }
                // The filters are applied straight away, with no dialog shown.
                activity.applyFilters()
                return
            }
            6 -> {
                activity.adapter.filters.firstOrNull {
                    it.key == DATE_START
                }?.let { it.value = rangeStart(2) }
                activity.adapter.filters.firstOrNull {
                    it.key == DATE_END
                }?.let { it.value = rangeEnd(2) }
                activity.applyFilters()
                return
            }
            7 -> {
                activity.adapter.filters.firstOrNull {
                    it.key == DATE_START
                }?.let { it.value = rangeStart(3) }
                activity.adapter.filters.firstOrNull {
                    it.key == DATE_END
                }?.let { it.value = rangeEnd(3) }
                activity.applyFilters()
                return
            }
            8 -> {
                activity.adapter.filters.firstOrNull {
                    it.key == DATE_START
                }?.let { it.value = rangeStart(4) }
                activity.adapter.filters.firstOrNull {
                    it.key == DATE_END
                }?.let { it.value = rangeEnd(4) }
                activity.applyFilters()
                return
            }
            else -> return
        }
        // Only keys 1 and 2 get here, since every other branch returns first.
        dialog.show()
    }

    companion object {
        private const val DATE_START = 1
        private const val DATE_END = 2
        private const val SORTING = 3
        private const val GROUP = 4
    }
}
