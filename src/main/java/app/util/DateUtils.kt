@file:JvmName("DateUtils")

package app.util

import java.util.Calendar
import java.util.Date
import java.util.TimeZone

/**
 * Day number of this date in local time, counted from 1970-01-01. Two dates on the same local day
 * give the same number.
 */
fun Date.dayIndex(): Int {
    val local = time + TimeZone.getDefault().getOffset(time)
    return Math.floorDiv(local, 86400000L).toInt()
}

/**
 * The same time of day, moved by the given number of calendar days (negative moves back).
 */
fun Date.plusDays(days: Int): Date {
    val calendar = Calendar.getInstance()
    calendar.time = this
    calendar.add(Calendar.DAY_OF_MONTH, days)
    return calendar.time
}

/**
 * First day of a quick range at 00:00:00.000: 1 today, 2 tomorrow, 3 the first day of this week,
 * 4 today (the next 7 days start today).
 */
fun rangeStart(range: Int): Date {
    val calendar = startOfToday()
    when (range) {
        2 -> calendar.add(Calendar.DAY_OF_MONTH, 1)
        3 -> calendar.add(Calendar.DAY_OF_MONTH, -((calendar.get(Calendar.DAY_OF_WEEK) - calendar.firstDayOfWeek + 7) % 7))
    }
    return calendar.time
}

/**
 * Last day of a quick range at 23:59:59.999: 1 today, 2 tomorrow, 3 the last day of this week,
 * 4 the seventh day counted from today.
 */
fun rangeEnd(range: Int): Date {
    val calendar = Calendar.getInstance()
    calendar.time = rangeStart(range)
    when (range) {
        3, 4 -> calendar.add(Calendar.DAY_OF_MONTH, 6)
    }
    calendar.add(Calendar.DAY_OF_MONTH, 1)
    calendar.add(Calendar.MILLISECOND, -1)
    return calendar.time
}

/**
 * The "Sections" text stored for AppState.previewDays: 2 is "<DriverOwn>", any other value "<All>".
 */
fun sectionsText(previewDays: Int): String {
    return if (previewDays == 2) "<DriverOwn>" else "<All>"
}

private fun startOfToday(): Calendar {
    val calendar = Calendar.getInstance()
    calendar.set(Calendar.HOUR_OF_DAY, 0)
    calendar.set(Calendar.MINUTE, 0)
    calendar.set(Calendar.SECOND, 0)
    calendar.set(Calendar.MILLISECOND, 0)
    return calendar
}
