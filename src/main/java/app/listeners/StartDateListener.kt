package app.listeners

import android.app.DatePickerDialog
import android.widget.DatePicker

import com.lanvaria.csmobile826298.activities.FilterActivity

import app.list.FilterAdapter

import java.util.Calendar

/**
 * Writes the picked day into the From row at its first moment (00:00:00.000), as the quick ranges
 * start, and redraws the filter list. The filter is applied only by the done button.
 */
class StartDateListener(
    @JvmField val calendar: Calendar,
    @JvmField val item: FilterAdapter.FilterItem,
    @JvmField val activity: FilterActivity
) : DatePickerDialog.OnDateSetListener {
    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        calendar.set(year, month, dayOfMonth, 0, 0, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        item.value = calendar.time
        activity.adapter.notifyDataSetChanged()
    }
}
