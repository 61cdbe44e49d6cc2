package com.lanvaria.csmobile826298

import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.dialog.AppState
import app.licence.RefreshHandler
import com.lanvaria.csmobile826298.activities.SplashActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import standin.StandInServer
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Test support: the stand-in server, pointed at by the base-address setting, and what a past
 * sign-in and filter would have stored (the licence check itself always refuses).
 */
object StandIn {
    const val KEY = "STANDIN-KEY-D01"

    private var running: StandInServer? = null

    /** A fresh server for each test, so that what one test sends is not seen by the next. */
    fun start(): StandInServer {
        running?.stop()
        return StandInServer.start().also {
            running = it
            System.setProperty("csbus.baseUrl", it.baseUrl())
        }
    }

    /** Stores a sign-in of driver D01 and a filter over the stand-in's week (3 to 9 Aug 2026). */
    fun storeSignIn(context: Context, sections: String = "<All>") {
        val day = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT)
        context.getSharedPreferences("GERNERAL", 0).edit()
            .putString("LicenceKey", KEY)
            .putString("UserCode", "D01")
            .putString("UserName", "Dana Driver")
            .putString("Sections", sections)
            .putString("Sorting", "Date")
            .putInt("PreviewDays", 7)
            .putLong("From", day.parse("2026-08-03 00:00:00")!!.time)
            .putLong("To", day.parse("2026-08-09 23:59:59")!!.time)
            .putLong("LastVisibleDate", System.currentTimeMillis())
            .commit()
        AppState.ready = false
        AppState.loading = false
    }

    /** A fresh server, a stored sign-in loaded by the splash's own loader (without its pause), then the app's own refresh. */
    fun load(context: Context): StandInServer {
        val server = start()
        storeSignIn(context)
        AppState.templateDetailHashCode = null
        AppState.groupHashCode = null
        Robolectric.buildActivity(SplashActivity::class.java).also { it.get().startTime = 0 }.create()
        waitFor { AppState.ready.takeIf { it } }
        refresh(context)
        return server
    }

    /** The app's own refresh (GetData), until its dates are in AppState. */
    fun refresh(context: Context) {
        AppState.dates = emptyList()
        RefreshHandler(context).startRefresh()
        waitFor { AppState.dates.takeIf { it.isNotEmpty() && !AppState.loading } }
    }

    /** The texts of a view, laid out tall enough for all the rows of a list. */
    fun texts(view: View): List<String> {
        if (view is RecyclerView) {
            view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY))
            view.layout(0, 0, 480, 3000)
        }
        return when (view) {
            is TextView -> listOf(view.text.toString())
            is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }
    }

    /** Runs the main looper until [get] gives a value (requests run on their own threads). */
    fun <T> waitFor(get: () -> T?): T {
        val deadline = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            get()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }
}
