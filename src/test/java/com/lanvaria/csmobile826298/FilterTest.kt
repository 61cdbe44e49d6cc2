/*
 * Drives the filter screen end to end under Robolectric, with a StandIn server started for each
 * test instance. openFilter resets the filter fields of the shared AppState and stores a sign-in.
 * It then lets the splash start MainActivity, waits until the groups are loaded, clicks the filter
 * button and builds FilterActivity from the intent that click started. Tests reach the filter's
 * rows by list position through row and click. pick finishes the list screen a row opens, and
 * pickDate confirms the date dialog a row opens. AppState outlives each test, so openFilter clears
 * it first and stop clears the search template afterwards.
 */
package com.lanvaria.csmobile826298

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.View.MeasureSpec.EXACTLY
import android.view.View.MeasureSpec.makeMeasureSpec
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.dialog.AppState
import app.dialog.SortOrder
import app.util.rangeEnd
import app.util.rangeStart
import com.lanvaria.csmobile826298.activities.*
import app.list.DateListAdapter
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.TemporalAdjusters
import java.time.temporal.WeekFields
import java.util.Calendar
import java.util.Locale

/**
 * Measures and lays out the view at a fixed 480 by 4000 pixels. After that, the short lists used
 * here hold all of their rows as children at once, which getChildAt relies on.
 */
private fun <V : View> V.laidOut() = apply { measure(makeMeasureSpec(480, EXACTLY), makeMeasureSpec(4000, EXACTLY)); layout(0, 0, 480, 4000) }

@RunWith(RobolectricTestRunner::class)
class FilterTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own StandIn.start() result,
     * which stop shuts down.
     */
    private val server = StandIn.start()
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun stop() = server.stop().also { AppState.template = null }

    /** Signed in and refreshed (groups), the dates tab's filter button opens the filter. */
    private fun openFilter(): Pair<MainActivity, FilterActivity> {
        // These AppState fields decide which search, group and dates apply, so they are reset
        // before anything loads.
        AppState.template = null; AppState.groupMatch = null; AppState.matchGroups = emptyList(); AppState.ownDates = false
        StandIn.storeSignIn(app)
        // startTime is set to 0 before setup, the same setting MessagesTest uses to run the
        // splash's loader without its wait.
        val splash = Robolectric.buildActivity(SplashActivity::class.java, Intent(Intent.ACTION_MAIN)).also { it.get().startTime = 0 }.setup().get()
        // Robolectric does not launch activities. The intent the splash started is polled for and
        // then used to build MainActivity.
        val main = Robolectric.buildActivity(MainActivity::class.java, StandIn.waitFor { shadowOf(splash).nextStartedActivity }).setup().get()
        // The filter's group row needs the group list, so this waits until loading is over and
        // matchGroups is non-empty.
        StandIn.waitFor { AppState.matchGroups.takeIf { !AppState.loading && it.isNotEmpty() } }
        main.findViewById<View>(R.id.filter).performClick()
        // The filter button's intent is captured the same way and built into the FilterActivity
        // under test.
        return main to Robolectric.buildActivity(FilterActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
    }

    /**
     * The child index equals the adapter position only because the laid-out list shows every row
     * from the top.
     */
    private fun row(filter: FilterActivity, position: Int) = filter.findViewById<ListView>(R.id.filter).laidOut().getChildAt(position)

    /**
     * The position is also passed as the row id, so the item click listener sees the same number
     * twice.
     */
    private fun click(filter: FilterActivity, position: Int) =
        filter.findViewById<ListView>(R.id.filter).performItemClick(row(filter, position), position, position.toLong())

    /** A pick in the list screen, handed back to the filter. */
    private fun pick(filter: FilterActivity, text: String) {
        // The request is kept so that receiveResult can match the result to it, as
        // onActivityResult would.
        val request = shadowOf(filter).nextStartedActivity
        val list = Robolectric.buildActivity(FilterListActivity::class.java, request).setup().get()
        val items = list.findViewById<RecyclerView>(R.id.list).laidOut()
        (0 until items.childCount).map { items.getChildAt(it) }.first { it.findViewById<TextView>(R.id.text).text == text }.performClick()
        // Hands the list screen's result code and intent back to the filter.
        shadowOf(filter).receiveResult(request, shadowOf(list).resultCode, shadowOf(list).resultIntent)
    }

    /**
     * The latest dialog is the picker opened by the previous click. The positive button confirms
     * the date, and idling the main looper runs the callbacks it posted.
     */
    private fun pickDate(day: Int) = (ShadowDialog.getLatestDialog() as DatePickerDialog).run {
        updateDate(2026, Calendar.AUGUST, day)
        getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Job 5: search, From, To, sorting and group set on the filter screen, then applied: stored, told, fetched. */
    @Test
    fun filterIsSetAndApplied() {
        val (main, filter) = openFilter()
        // Row 0 is the search field. The surrounding spaces are expected to be trimmed, so the
        // stored template is "d02".
        row(filter, 0).findViewById<EditText>(R.id.value).setText(" d02 ")
        // Rows 2 and 3 open the From and To pickers, given days 3 and 8 of the month set in
        // pickDate.
        click(filter, 2)
        pickDate(3)
        click(filter, 3)
        pickDate(8)
        // Used to build the expected bounds: From at the start of its day, To at its last
        // millisecond, 23:59:59.999.
        val day = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
        // Row 4 opens the sort list, and row 5 opens the group list.
        click(filter, 4)
        pick(filter, SortOrder.FZDATE.getLabel(filter))
        click(filter, 5)
        pick(filter, "South depot")
        filter.findViewById<View>(R.id.done).performClick()
        assertTrue(filter.isFinishing)
        val format = android.text.format.DateFormat.getMediumDateFormat(filter)
        // Rows 2 to 5 show the applied values, with dates in the device's medium date format.
        assertEquals(listOf(format.format(AppState.lastSync), format.format(AppState.lastUpdate), SortOrder.FZDATE.getLabel(filter), "South depot"),
            (2..5).map { row(filter, it).findViewById<TextView>(R.id.value).text.toString() })
        // Picking "South depot" sets groupMatch to 2, the group number the server sends for that
        // name.
        assertEquals(listOf("d02", day.parse("2026-08-03 00:00:00.000"), day.parse("2026-08-08 23:59:59.999"), SortOrder.FZDATE, 2),
            listOf(AppState.template, AppState.lastSync, AppState.lastUpdate, AppState.sorting, AppState.groupMatch))
        // The same filter is persisted: From and To as epoch milliseconds, the sort order as the
        // string "FzDate", and the group as an int.
        val prefs = app.getSharedPreferences("GERNERAL", 0)
        assertEquals(listOf(AppState.lastSync.time, AppState.lastUpdate.time, "FzDate", 2),
            listOf(prefs.getLong("From", 0), prefs.getLong("To", 0), prefs.getString("Sorting", null), prefs.getInt("GroupMatch", -1)))

        // The dates tab hears of it, shows what the server sends for the new filter, searched, by coach first.
        StandIn.waitFor { (!AppState.loading).takeIf { it } }
        shadowOf(Looper.getMainLooper()).idle()
        // The toolbar title shows the range as "From - To".
        assertEquals(format.format(AppState.lastSync) + " - " + format.format(AppState.lastUpdate), main.findViewById<TextView>(R.id.toolbar_title).text.toString())
        assertEquals(listOf(1004, 1002), (main.findViewById<RecyclerView>(R.id.dates).adapter as DateListAdapter).dates!!.map { it.getDateId() })
    }

    /** Job 5: a quick range applies at once; rule: today, tomorrow, this week, the next 7 days. */
    @Test
    fun quickRangesApply() {
        val (_, filter) = openFilter()
        // Row 7 is the first quick range and applies without a further screen. Its bounds equal
        // rangeStart(1) and rangeEnd(1).
        click(filter, 7)
        assertTrue(filter.isFinishing)
        assertEquals(listOf(rangeStart(1), rangeEnd(1)), listOf(AppState.lastSync, AppState.lastUpdate))

        val today = LocalDate.now()
        // The week starts on the default locale's first day of the week, on or before today.
        val week = today.with(TemporalAdjusters.previousOrSame(WeekFields.of(Locale.getDefault()).firstDayOfWeek))
        // Epoch milliseconds at local midnight of the given day.
        fun at(d: LocalDate) = d.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
        // Each range is expected from the first day's midnight to 1 ms before the end day's
        // midnight. For example, today's range ends at tomorrow 00:00 minus 1 ms.
        assertEquals(listOf(today to today.plusDays(1), today.plusDays(1) to today.plusDays(2), week to week.plusDays(7), today to today.plusDays(7))
            .map { (from, to) -> listOf(at(from), at(to) - 1) }, (1..4).map { listOf(rangeStart(it).time, rangeEnd(it).time) })
    }
}
