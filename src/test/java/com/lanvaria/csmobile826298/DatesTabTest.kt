/*
 * Robolectric tests of the dates tab in MainActivity, run against a StandIn server that starts
 * with each test instance and stops after each test. signedIn clears the AppState fields a sign-in
 * fills and runs SplashActivity. It then returns a controller for MainActivity, built from the
 * intent the splash starts, and each test calls setup on it. dates finds the DatesFragment inside
 * the nav host, loaded waits until its load ends, and rows reduces the adapter's rows to
 * comparable values. The last test checks DateComparator and course order directly, with no
 * screen.
 */
package com.lanvaria.csmobile826298

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.dialog.AppState
import app.dialog.SortOrder
import app.licence.DateComparator
import app.list.DateListAdapter
import app.model.DateRecord
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.lanvaria.csmobile826298.activities.*
import com.lanvaria.csmobile826298.fragments.DatesFragment
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class DatesTabTest {
    /**
     * JUnit creates a new instance for each test, so each test gets its own StandIn server, which
     * stop shuts down afterwards.
     */
    private val server = StandIn.start()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * These are the preferences the stored sign-in lives in; the withdrawn-key test expects
     * LicenceKey to be gone from them.
     */
    private val prefs = app.getSharedPreferences("GERNERAL", 0)

    @After
    fun stop() = server.stop()

    /** The launcher (without its pause) loads the stored sign-in into a fresh process's state. */
    private fun signedIn(): ActivityController<MainActivity> {
        // AppState outlives a single test, so the fields an earlier sign-in filled are cleared,
        // and the launcher must load them again.
        AppState.template = null; AppState.ownDates = false; AppState.dates = emptyList()
        AppState.templateDetail = null; AppState.templateDetailHashCode = null
        // startTime is set on the built splash before setup runs its lifecycle.
        val splash = Robolectric.buildActivity(SplashActivity::class.java, Intent(Intent.ACTION_MAIN)).also { it.get().startTime = 0 }.setup().get()
        // The activity is only built, not set up, so a test can run setup under its own
        // conditions.
        return Robolectric.buildActivity(MainActivity::class.java, StandIn.waitFor { shadowOf(splash).nextStartedActivity })
    }

    private fun dates(main: MainActivity) = main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.fragments.first() as DatesFragment

    /**
     * The block yields the fragment only once AppState.loading is off and its progress bar is
     * GONE.
     */
    private fun loaded(main: MainActivity) = dates(main).let { f -> StandIn.waitFor { f.takeIf { !AppState.loading && f.progressBar.visibility == View.GONE } } }

    /**
     * A row of type 0 is a header, "open" when its payload is 0 and "closed" otherwise. Type 1 is
     * a date, reduced to its id, and any other type becomes "info". So the first test's list reads
     * "open", 1003, "closed", 1001 and so on.
     */
    private fun rows(adapter: DateListAdapter) =
        adapter.rows.map { when (it.type) { 0 -> if (it.payload == 0) "open" else "closed"; 1 -> (it.payload as DateRecord).getDateId(); else -> "info" } }

    /** Jobs 3, 4, 6: the start fetches with a progress bar, lists and draws the dates, sets the badges; a tap opens a date. */
    @Test
    fun startListsDatesWithCardsAndBadges() {
        // Another device starts date 1003.
        (URL(server.baseUrl() + "SetState").openConnection() as HttpURLConnection).run {
            // The request carries the stored key. After it, 1003 is the only date under the open
            // header below.
            requestMethod = "POST"; doOutput = true; setRequestProperty("LicenceKey", StandIn.KEY)
            outputStream.use { it.write("""{"request":{"Data":{"DateID":1003,"State":30}}}""".toByteArray()) }
            assertEquals(200, responseCode)
        }
        StandIn.storeSignIn(app)
        val controller = signedIn()
        // The stand-in is held: the request still runs.
        synchronized(server) { assertEquals(View.VISIBLE, dates(controller.setup().get()).progressBar.visibility) }
        val main = controller.get()
        assertEquals(listOf("open", 1003, "closed", 1001, 1002, 1004, 1005, "info"), rows(loaded(main).adapter))

        // A 4000 pixel square gives every row a holder.
        val size = View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY)
        val list = main.findViewById<RecyclerView>(R.id.dates).apply { measure(size, size); layout(0, 0, 4000, 4000) }
        fun holder(p: Int) = list.findViewHolderForAdapterPosition(p)
        // Positions 0 and 2 are the two headers, with date 1003 between them at position 1.
        assertEquals(listOf(R.string.dates_open, R.string.dates_closed).map { main.getString(it) },
            listOf(0, 2).map { (holder(it) as DateListAdapter.DateHeaderHolder).label.text.toString() })
        val card = holder(1) as DateListAdapter.DateItemHolder
        val texts = card.dateViews.map { it.text.toString() }
        assertTrue(texts[0].endsWith("Factory shuttle"))
        assertEquals(listOf("Coach 2", "D01"), texts.drop(1))
        assertEquals(Color.parseColor("#C5E1A5"), (card.summary.background as ColorDrawable).color)
        assertTrue(card.timeline.unread && card.summary.unread)
        // Position 3 is date 1001, which is not marked unread.
        assertFalse((holder(3) as DateListAdapter.DateItemHolder).summary.unread)
        assertEquals(listOf("Coach", "Driver"), card.infoViews.filter { it.visibility == View.VISIBLE }.map { it.name })

        val nav = main.findViewById<BottomNavigationView>(R.id.nav_view)
        assertEquals(listOf(2, 1), listOf(R.id.navigation_dates, R.id.navigation_messages).map { nav.getBadge(it)?.number })
        card.itemView.performClick()
        val open = shadowOf(main).nextStartedActivity
        assertEquals(listOf(DateActivity::class.java.name, 1003), listOf(open.component?.className, open.getIntExtra("DATE_ID", 0)))
    }

    /** Job 4: the own/all segments ask the server for own or all dates. */
    @Test
    fun segmentsRefetch() {
        StandIn.storeSignIn(app)
        val main = signedIn().setup().get()
        val fragment = loaded(main)
        main.findViewById<RadioButton>(R.id.segment_own).performClick()
        assertTrue(AppState.ownDates)
        // In own mode the list has no header or info rows; rows gives only bare ids.
        StandIn.waitFor { rows(fragment.adapter).takeIf { it == listOf(1001, 1003, 1005, 1006) } }
        main.findViewById<RadioButton>(R.id.segment_all).performClick()
        assertFalse(AppState.ownDates)
        StandIn.waitFor { rows(fragment.adapter).takeIf { it.size == 6 } }
    }

    /** Job 3: no connection shows the error bar; pull to refresh fetches again; error 2100 (key withdrawn) ends the sign-in. */
    @Test
    fun connectionFailureAndWithdrawnKey() {
        StandIn.storeSignIn(app)
        // The stored key is replaced with one the server withdraws, and the server is stopped, so
        // the first fetch fails for lack of a connection.
        prefs.edit().putString("LicenceKey", "WITHDRAWN-KEY").commit()
        server.stop()
        val main = signedIn().setup().get()
        StandIn.waitFor { main.findViewById<TextView>(R.id.error).takeIf { it.visibility == View.VISIBLE } }
        // The error bar shows in place of the progress bar.
        assertEquals(View.GONE, dates(main).progressBar.visibility)

        StandIn.start()
        // A pull gesture's end: the layout, refreshing, calls its listener.
        main.findViewById<SwipeRefreshLayout>(R.id.pullToRefresh).let {
            // The listener is private to SwipeRefreshLayout, so it is read by reflection and
            // called the way the layout calls it when a pull ends. The listener then clears
            // isRefreshing itself.
            it.isRefreshing = true
            (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(it) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
            assertFalse(it.isRefreshing)
        }
        // Once restarted, the server refuses the withdrawn key, which ends the sign-in: the login
        // screen starts, userCode is cleared and the key leaves the preferences.
        assertEquals(LoginActivity::class.java.name, StandIn.waitFor { shadowOf(app).nextStartedActivity }.component?.className)
        assertNull(AppState.userCode)
        assertFalse(prefs.contains("LicenceKey"))
    }

    /** Job 7: back on a later day, From and To move on by the days passed. */
    @Test
    fun laterDayMovesTheRange() {
        StandIn.storeSignIn(app)
        val day = 86_400_000L
        // Two days and one minute ago: the extra minute keeps the gap above two full days, so it
        // counts as two days.
        prefs.edit().putLong("LastVisibleDate", System.currentTimeMillis() - 2 * day - 60_000).commit()
        val controller = signedIn().setup()
        loaded(controller.get())
        // The range is taken after the first load, so the shift checked below comes from returning
        // through restart and resume.
        val range = listOf(AppState.lastSync.time + 2 * day, AppState.lastUpdate.time + 2 * day)

        controller.pause().stop().restart().start().resume()
        shadowOf(Looper.getMainLooper()).idle()
        // The range moves in AppState and in the From and To preferences alike.
        assertEquals(listOf(range, range), listOf(listOf(AppState.lastSync.time, AppState.lastUpdate.time), listOf(prefs.getLong("From", 0), prefs.getLong("To", 0))))
        val format = android.text.format.DateFormat.getMediumDateFormat(app)
        // The title shows the range as two medium-format dates joined by " - ".
        assertEquals(format.format(AppState.lastSync) + " - " + format.format(AppState.lastUpdate),
            controller.get().findViewById<TextView>(R.id.toolbar_title).text.toString())
    }

    /** Rule: dates in the order of the sorting: coach or driver first, then the start; a missing key or course field first. */
    @Test
    fun orderBySorting() {
        // Pairs with a null value are left out, so a null leaves the field absent.
        fun fields(vararg values: Pair<String, Any?>) = JSONArray(values.filter { it.second != null }.map { (n, v) -> mapOf("Name" to n, "Type" to "", "Value" to v) })
        fun date(id: Int, hour: Int, coach: String?, driver: String) = DateRecord(JSONObject(mapOf("Courses" to JSONArray(), "Fields" to
            fields("DateID" to id, "DateFrom" to "2026-08-03T$hour:00:00", "Coach" to coach, "DriverCode" to driver))))
        val dates = listOf(date(1, 11, "Coach B", "D02"), date(2, 12, "Coach A", "D02"), date(3, 10, "Coach B", "D01"))
        // AppState.sorting is set before the comparator is created and used.
        fun order(sorting: SortOrder, dates: List<DateRecord>) = dates.also { AppState.sorting = sorting }.sortedWith(DateComparator() as Comparator<Any>).map { it.getDateId() }
        // Dates 1, 2 and 3 start at hours 11, 12 and 10. DATE orders by start: 3, 1, 2. FZDATE
        // puts Coach A before Coach B and then orders by start: 2, 3, 1. FADATE puts D01 before
        // D02: 3, 1, 2.
        assertEquals(listOf(listOf(3, 1, 2), listOf(2, 3, 1), listOf(3, 1, 2)), listOf(SortOrder.DATE, SortOrder.FZDATE, SortOrder.FADATE).map { order(it, dates) })
        // Date 4 has no Coach and comes first under FZDATE.
        assertEquals(listOf(4, 2, 1), order(SortOrder.FZDATE, listOf(date(1, 10, "Coach B", "D01"), date(4, 11, null, "D01"), date(2, 12, "Coach A", "D01"))))

        // The courses come back ordered by Date, then Art, then Time, with a missing value first.
        // Pick-up has no Date, the 08:30 course has no Art, and the Return without a Time comes
        // before the one at 16:00.
        val courses = listOf(fields("Date" to "2026-08-04T00:00:00", "Art" to "Return", "Time" to "16:00:00"), fields("Art" to "Pick-up"),
            fields("Date" to "2026-08-04T00:00:00", "Time" to "08:30:00"), fields("Date" to "2026-08-04T00:00:00", "Art" to "Return"))
        val record = DateRecord(JSONObject(mapOf("Fields" to JSONArray(), "Courses" to JSONArray(courses.map { mapOf("Fields" to it) }))))
        assertEquals(listOf(listOf("Pick-up", null), listOf(null, "08:30:00"), listOf("Return", null), listOf("Return", "16:00:00")),
            record.courses.map { c -> listOf("Art", "Time").map { c.fields[it]?.asString() } })
    }
}
