/*
 * The tests cover DateStateListActivity, where a date's state is picked. The cases are a pick made
 * from DateActivity's states tab that is then sent, start refused by a driver's other started date
 * or an early start time, and a pick of the first state. Each test loads through StandIn.load,
 * which gives a fresh server, the splash's loader and a refresh. It then fetches the date's
 * history with StatesHandler, changes date fields directly in AppState through set, and opens the
 * list.
 */
package com.lanvaria.csmobile826298

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.text.format.DateFormat
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.dialog.AppState
import app.licence.RefreshHandler
import app.licence.StatesHandler
import app.model.StateOption
import com.lanvaria.csmobile826298.activities.DateActivity
import com.lanvaria.csmobile826298.activities.DateStateListActivity
import com.lanvaria.csmobile826298.activities.SplashActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class StateListTest {
    /**
     * A getter, so each use reads the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun aPickedStateIsAppliedSentAndShownInTheStatesTab() {
        StandIn.load(app)
        val activity = Robolectric.buildActivity(DateActivity::class.java, Intent().putExtra("DATE_ID", 1001)).setup().get()
        val states = activity.findViewById<RecyclerView>(R.id.states)
        // The states tab fills after the history arrives, so the test waits until "New" is shown.
        StandIn.waitFor { StandIn.texts(states).takeIf { "New" in it } }
        row(states, "Select state").performClick()
        // The click starts the list for a result; its intent is used both to build the list and to
        // hand the result back.
        val request = shadowOf(activity).nextStartedActivityForResult.intent

        // from Read on, only the selectable states, the first one checked
        val list = Robolectric.buildActivity(DateStateListActivity::class.java, request).setup().get()
        val rows = list.findViewById<RecyclerView>(R.id.states)
        assertEquals(listOf("Started", "Break", "Finished"), StandIn.texts(rows))
        assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE), (0..2).map {
            rows.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<View>(R.id.checkmark).visibility })
        row(rows, "Break").performClick()
        assertTrue(list.isFinishing)
        // The pick closes the list with result code 2000.
        assertEquals(2000, shadowOf(list).resultCode)

        shadowOf(activity).receiveResult(request, 2000, shadowOf(list).resultIntent)
        assertEquals("Break", StandIn.texts(states)[1])
        // The picked state becomes the newest history entry at once, before any refresh.
        assertEquals(40, date(1001).stateHistory.first().state)
        // Each try refreshes again until the server's CurrentState for 1001 reads 40.
        StandIn.waitFor { StandIn.refresh(app); date(1001).fieldList["CurrentState"]!!.asInt().takeIf { it == 40 } }
    }

    @Test
    fun startIsRefusedWhileAnotherDateOfTheDriverIsStartedOrBeforeTheAllowedStart() {
        StandIn.load(app)
        StatesHandler(app, date(1003)).run()
        set(1001, "CurrentState", 30)
        // 1001 is now started (30), so starting 1003 shows the started-date error and the list
        // stays open.
        val list = openList(1003)
        val activity = list.context as Activity
        row(list, "Started").performClick()
        assertEquals(app.getString(R.string.error_started_date), message())
        assertFalse(activity.isFinishing)

        // another driver's started date does not count; the date's start less 15 minutes does
        set(1001, "CurrentState", 20)
        set(1002, "CurrentState", 30)
        // The time is rounded down to the whole minute plus two hours, so the text written without
        // milliseconds keeps its exact value. For example, 10:17:42.5 becomes 12:17:00.
        val from = Date(System.currentTimeMillis() / 60000 * 60000 + 7_200_000)
        set(1003, "DateFrom", SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()).format(from))
        row(list, "Started").performClick()
        // The earliest allowed start is 15 minutes before DateFrom; in the example that is 12:02,
        // still later than now.
        val start = Date(from.time - 15 * 60000)
        assertEquals(app.getString(R.string.error_start_date_soon,
            DateFormat.getDateFormat(app).format(start) + ", " + DateFormat.getTimeFormat(app).format(start)), message())

        set(1003, "AppStartMinutes", 0)
        row(list, "Started").performClick()
        // With AppStartMinutes at 0, the start is accepted and the list closes with the state's
        // ID.
        assertTrue(activity.isFinishing)
        assertEquals("S30", shadowOf(activity).resultIntent.getStringExtra("STATE_ID"))
    }

    @Test
    fun pickingTheFirstStateClosesWithNoChange() {
        StandIn.load(app)
        StatesHandler(app, date(1003)).run()
        // Option 10 is rebuilt as selectable, so "New" also appears in the list.
        AppState.stateOptions = AppState.stateOptions.map {
            if (it.state != 10) it else StateOption(JSONObject().put("ID", it.id).put("State", 10).put("Title", it.title).put("Selectable", 1))
        }
        val list = openList(1003)
        assertEquals(listOf("New", "Started", "Break", "Finished"), StandIn.texts(list))
        row(list, "New").performClick()
        val activity = list.context as Activity
        assertTrue(activity.isFinishing)
        // Picking the first state closes the list with RESULT_CANCELED, so nothing is sent.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }

    /**
     * first throws when no date has that ID.
     */
    private fun date(id: Int) = AppState.dates.first { it.dateId == id }

    private fun set(id: Int, field: String, value: Any) {
        // The field must exist, or !! throws.
        date(id).fieldList[field]!!.value = value
    }

    private fun openList(id: Int): RecyclerView = Robolectric.buildActivity(DateStateListActivity::class.java,
        Intent().putExtra("DATE_ID", id)).setup().get().findViewById(R.id.states)

    private fun message(): String {
        // The looper is idled so that a dialog posted by the click is shown before its message is
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        return ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString()
    }

    /**
     * Only children that the RecyclerView has laid out are searched, and first throws when none
     * shows the text.
     */
    private fun row(list: RecyclerView, text: String): View = (0 until list.childCount).map { list.getChildAt(it) }
        .first { v -> StandIn.texts(v).contains(text) }
}
