/*
 * Lets the user choose the next state for a date and returns the chosen state id to the caller.
 * onCreate checks AppState.ready, resolves the date from the intent extras and finds the history
 * entry that matches the date's CurrentState field. It then lists the selectable options from that
 * state onwards. A click runs the START checks, which may show a dialog and keep the screen open.
 * Otherwise it sets result 2000 with STATE_ID and finishes. Choosing the first entry of
 * AppState.stateOptions finishes without setting a result.
 */
package com.lanvaria.csmobile826298.activities

import app.list.StateAdapter
import android.content.Intent
import android.os.Bundle
import android.text.format.DateFormat
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.BaseActivity
import com.lanvaria.csmobile826298.R
import app.model.DateRecord
import app.model.Message
import app.dialog.AppState
import java.util.Calendar
import java.util.Date

class DateStateListActivity : BaseActivity() {
    /**
     * Assigned in onCreate before the adapter is built. The click handler reads it later.
     */
    lateinit var date: DateRecord
    /**
     * Built from the filtered options, and its click listener is set right after.
     */
    private lateinit var adapter: StateAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_date_state_list)

        // Go back to the splash screen while the app data is not loaded.
        if (!AppState.ready) {
            val intent = Intent(this, SplashActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
            finish()
            return
        }

        val toolbar = findViewById<Toolbar>(R.id.toolbar).also {
            it.setNavigationIcon(R.drawable.ic_arrow_back)
            it.setNavigationOnClickListener { finish() }
        }

        val toolbarTitle = findViewById<TextView>(R.id.toolbar_title)
        toolbarTitle.text = getString(R.string.select_state)

        // Date lookup follows the same rules as in DateActivity. The MESSAGE_ID branch reads
        // AppState.messages while holding the lock on AppState.stateOptions.
        if (intent != null && intent.hasExtra("MESSAGE_ID")) {
            val message = synchronized(AppState.stateOptions) {
                AppState.messages.firstOrNull { it.id == intent?.getStringExtra("MESSAGE_ID") } as Message
            }

            date = message.dates.firstOrNull { it.getDateId() == intent?.getIntExtra("DATE_ID", DEFAULT_ID) } as DateRecord
        } else {
            date = AppState.dates.firstOrNull { it.getDateId() == intent?.getIntExtra("DATE_ID", DEFAULT_ID) } as DateRecord
        }

        // The date's current state number comes from the CurrentState field, not from its history.
        val currentState = date.fieldList.get("CurrentState")

        // This stays null when CurrentState is missing or no history entry matches it, and then
        // the list is empty.
        val option = date.stateHistory?.firstOrNull { h -> currentState != null && h.state == currentState.asInt() }

        // Only selectable states from the current one onwards are offered.
        val filter = if (option != null) {
            // Example: current state 20 and options 10, 20 and 30 with selectable 1, 1 and 0 leave
            // only 20 in the list.
            AppState.stateOptions.filter { it.state >= option.state && it.selectable == 1 }
        } else {
            listOf()
        }

        adapter = StateAdapter( filter )
        // The labelled lambda lets return@onItemClick leave after a dialog without calling finish.
        // This keeps the list open so the user can pick again.
        adapter.onItemClickListener = onItemClick@{ item ->
            if (item != AppState.stateOptions.firstOrNull()) {
                // A start is refused while another date of the same driver is started
                // or before the allowed start time of this date.
                if ( item.parameter == "START") {
                    // These are the state numbers that count as a started trip.
                    val modificationStates = AppState.stateOptions.filter { it.parameter == "START" }.map { it.state }

                    // This is true when another date, meaning one with a different DateID and the
                    // same DriverCode, is currently in a START state. Two dates that both lack
                    // DriverCode count as the same driver.
                    val hasStateStarted = AppState.dates.any {
                        if (date.fieldList.get("DateID")?.asInt() != it.fieldList.get("DateID")?.asInt()) {
                            val driverCode = date.fieldList.get("DriverCode")?.asString()
                            val driverCode2 = it.fieldList.get("DriverCode")?.asString()
                            if ( driverCode == driverCode2) {
                                modificationStates.contains(it.getCurrentState()?.state)
                            } else {
                                false
                            }
                        } else {
                            false
                        }
                    }

                    // The earliest start is DateFrom minus AppStartMinutes. For example, DateFrom
                    // 10:00 with 30 minutes gives 09:30. If the minutes are 0 or missing, or
                    // DateFrom is missing, the result is null and no time check is made.
                    val startDate = date.fieldList.get("AppStartMinutes")?.asInt()?.let { minutes ->
                        val fromField = date.fieldList.get("DateFrom")?.asDate()
                        fromField?.let { from ->
                            if (minutes != 0) {
                                val calendar = Calendar.getInstance()
                                calendar.time = from
                                calendar.add(Calendar.MINUTE, -minutes)
                                calendar.time
                            } else {
                                null
                            }
                        }
                    }

                    // The started-date check runs before the time check, so only one dialog
                    // appears.
                    if (hasStateStarted) {
                        AlertDialog.Builder(this@DateStateListActivity)
                            .setMessage(R.string.error_started_date)
                            .setPositiveButton(getString(R.string.ok), null)
                            .show()
                        return@onItemClick
                    } else if ( startDate != null && startDate.after(Date())) {
                        // The start time is shown in the device's locale date and time formats.
                        val dateFormat = DateFormat.getDateFormat(this)
                        val timeFormat = DateFormat.getTimeFormat(this)
                        val dateString = "${dateFormat.format(startDate)}, ${timeFormat.format(startDate)}"
                        AlertDialog.Builder(this@DateStateListActivity)
                            .setMessage(getString(R.string.error_start_date_soon, dateString) )
                            .setPositiveButton(getString(R.string.ok), null)
                            .show()
                        return@onItemClick
                    }
                }
                val returnIntent = Intent().apply {
                    putExtra("STATE_ID", item.id)
                }
                // The caller identifies this screen's reply by result code 2000 and reads the
                // picked option from STATE_ID.
                setResult(2000, returnIntent)
            }
            // This runs after a valid pick and also for the first option, which ends without a
            // result.
            finish()
        }

        val statesView = findViewById<RecyclerView>(R.id.states)
        statesView.layoutManager = LinearLayoutManager(this)
        statesView.adapter = adapter
        // A vertical divider separates the state rows.
        statesView.addItemDecoration(
                DividerItemDecoration( statesView.context, DividerItemDecoration.VERTICAL )
        )
    }

    companion object {
        /**
         * Used when DATE_ID is absent, so the lookup matches a date with id 0.
         */
        const val DEFAULT_ID = 0
    }
}
