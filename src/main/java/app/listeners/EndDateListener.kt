package app.listeners

import android.app.DatePickerDialog
import android.widget.DatePicker

import com.lanvaria.csmobile826298.activities.FilterActivity

import app.list.FilterAdapter

import java.util.Calendar

/**
 * Writes the picked day into the To row at its last moment (23:59:59.999), as the quick ranges
 * end, and redraws the filter list. The filter is applied only by the done button.
 */
class EndDateListener(
    @JvmField val calendar: Calendar,
    @JvmField val item: FilterAdapter.FilterItem,
    @JvmField val activity: FilterActivity
) : DatePickerDialog.OnDateSetListener {
    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        calendar.set(year, month, dayOfMonth, 23, 59, 59)
        calendar.set(Calendar.MILLISECOND, 999)
        item.value = calendar.time
        activity.adapter.notifyDataSetChanged()
    }
}
