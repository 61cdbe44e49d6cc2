/*
 * Lets the user edit filters held in a FilterAdapter list. The done button copies them into
 * AppState, saves them to shared preferences, broadcasts filterChanged, starts a refresh and
 * closes. Both result launchers accept only result code 2000 with a KEY extra from child screens.
 * One of them sets the sorting row, and the other hands KEY to the adapter's template.
 */
package com.lanvaria.csmobile826298.activities

import android.content.Intent
import android.os.Bundle
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.lanvaria.csmobile826298.R
import app.list.FilterAdapter
import app.dialog.AppState
import app.dialog.SortOrder
import app.licence.RefreshHandler
import app.listeners.FilterItemClickListener
import app.model.MatchGroup
import java.util.Date

class FilterActivity : AppCompatActivity() {

    lateinit var adapter: FilterAdapter
    /**
     * FilterListActivity returns code 2000 with "KEY" only when another sorting was picked; it is
     * shown in the sorting row.
     */
    val resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == 2000 && result.data != null) {
            val key = result.data!!.getStringExtra("KEY")
            // The key-3 entry gets the SortOrder whose prefValue equals KEY; if none matches, find
            // gives null and the sorting is cleared, then the list is redrawn.
            adapter.filters.firstOrNull { it.key == 3 }?.value = SortOrder.values().find { it.prefValue == key }
            adapter.notifyDataSetChanged()
        }
    }
    val secondResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == 2000 && result.data != null) {
            val match = result.data!!.getStringExtra("KEY")
            adapter.setTemplate(match)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_filter)

        if(!AppState.ready) {

            val intent = Intent(this, SplashActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
            finish()

        } else {

            val toolbar = findViewById<Toolbar>(R.id.toolbar)
            toolbar.setNavigationIcon(R.drawable.ic_close)
            toolbar.setNavigationOnClickListener { finish() }
            findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.title_filter)
            val applyBt = findViewById<ImageButton>(R.id.done)
            applyBt.setOnClickListener { applyFilters() }

            adapter = FilterAdapter(this)

            val listView = findViewById<ListView>(R.id.filter)
            listView.adapter = adapter
            listView.setOnItemClickListener(FilterItemClickListener(this))

        }

    }

    /**
     * Only keys 0 to 4 are read and others are skipped. Keys 1 and 2 must hold a Date, since the
     * plain cast throws on null or another type, while the safe casts for keys 0, 3 and 4 turn a
     * wrong type into null.
     */
    fun applyFilters() {
        // filter keys: 0 template, 1 from, 2 to, 3 sorting, 4 group match
        for (f in adapter.filters) {
            when(f.key) {
                0 -> AppState.template = f.value as? String
                1 -> AppState.lastSync = f.value as Date
                2 -> AppState.lastUpdate = f.value as Date
                3 -> AppState.sorting = f.value as? SortOrder
                4 -> AppState.groupMatch = (f.value as? MatchGroup)?.match
            }
        }

        // Written after AppState is updated so the stored values mirror it; a null group match is
        // saved as -1 and a null sorting as a null string, and apply writes in the background.
        val prefs = getSharedPreferences("GERNERAL", MODE_PRIVATE).edit()
        prefs.putLong("From", AppState.lastSync.time)
        prefs.putLong("To", AppState.lastUpdate.time)
        prefs.putLong("LastVisibleDate", AppState.lastFetch.time)
        prefs.putString("Sorting", AppState.sorting?.prefValue)
        prefs.putInt("GroupMatch", AppState.groupMatch ?: -1)
        prefs.apply()

        sendBroadcast(Intent("filterChanged"))

        val handler = RefreshHandler(this)
        handler.startRefresh()
        finish()
    }

}
