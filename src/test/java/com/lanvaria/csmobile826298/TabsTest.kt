/*
 * Robolectric tests of the main screen's bottom-navigation tabs, its broadcast receivers, log-out
 * and location handling, plus the rules for keeping the best location fix. Each test follows the
 * same order. The @Before step stores a sign-in and resets AppState. load() runs the splash's
 * loader. main() starts MainActivity and waits for the dates. open() switches tabs. load() must
 * come before main(), because main() waits for dates that only a loaded sign-in can fetch.
 */
package com.lanvaria.csmobile826298

import android.Manifest
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.dialog.AppState
import app.dialog.BestLocationListener
import app.licence.TokenHandler
import app.model.DateRecord
import app.tasks.DismissRunnable
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.lanvaria.csmobile826298.activities.FilterActivity
import com.lanvaria.csmobile826298.activities.LoginActivity
import com.lanvaria.csmobile826298.activities.MainActivity
import com.lanvaria.csmobile826298.activities.SplashActivity
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TabsTest {
    /**
     * A new test instance is made for each test, so each test starts its own server here and
     * stop() ends it afterwards.
     */
    private val server = StandIn.start()
    private val app = RuntimeEnvironment.getApplication()

    /** A stored sign-in, loaded into AppState by the splash's own loader (without its wait). */
    @Before
    fun signedIn() {
        StandIn.storeSignIn(app)
        // AppState is static, so these resets keep one test's template hashes, group hash,
        // own-dates choice and dates from leaking into the next test.
        AppState.templateDetailHashCode = null; AppState.groupHashCode = null; AppState.ownDates = false
        AppState.dates = emptyList()
    }

    /**
     * get() without setup() leaves the splash uncreated. The runnable is then run directly on the
     * test thread, with startTime set to 0.
     */
    private fun load() =
        DismissRunnable(5, Robolectric.buildActivity(SplashActivity::class.java).get().apply { startTime = 0 }).run()

    @After
    fun stop() = server.stop()

    /**
     * Clicks and fragment transactions only queue work on the main looper, so this runs that
     * queued work before the test checks any views.
     */
    private fun idle() = shadowOf(app.mainLooper).idle()

    private fun main(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The takeIf gives null until the dates are non-empty and loading has finished, so waitFor
        // keeps polling until then.
        StandIn.waitFor { AppState.dates.takeIf { it.isNotEmpty() && !AppState.loading } }
        return main
    }

    private fun open(main: MainActivity, tab: Int): Fragment {
        main.findViewById<BottomNavigationView>(R.id.nav_view).findViewById<View>(tab).performClick()
        idle()
        // single() fails the test if the nav host holds no fragment or more than one, for example
        // when the previous tab is still present.
        return (main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).childFragmentManager.fragments.single()
    }

    /**
     * Reads only the rows currently laid out as children, not every item in the adapter.
     */
    private fun coaches(list: RecyclerView) =
        (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.coach).text.toString() }

    @Test
    fun coachesTabListsFreeCoachesOpensTheFilterAndRefreshes() {
        // The filter's group 1: dates 1001, 1003 and 1005, with Coach 1 and Coach 2.
        app.getSharedPreferences("GERNERAL", 0).edit().putInt("GroupMatch", 1).commit()
        load()
        val main = main()
        val root = open(main, R.id.navigation_coaches).requireView()
        val list = root.findViewById<RecyclerView>(R.id.coaches)
        // With GroupMatch 1, exactly one coach row is shown and the info line stays GONE.
        assertEquals(listOf("Minibus 7"), coaches(list))
        assertEquals(View.GONE, root.findViewById<View>(R.id.info).visibility)

        root.findViewById<View>(R.id.filter).performClick()
        // nextStartedActivity takes the most recently recorded start intent, so this checks that
        // the filter button opened FilterActivity.
        assertEquals(FilterActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)

        // Pull to refresh over all groups, where every coach has a date. The swipe's end calls the
        // layout's listener (no drawn frames end its animation here).
        AppState.groupMatch = null
        // The old list is kept so the wait below can compare by identity (!==). A reload whose
        // contents match the old list still counts as new.
        val shown = AppState.dates
        val pull = root.findViewById<SwipeRefreshLayout>(R.id.pullToRefresh)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(pull) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        StandIn.waitFor { AppState.dates.takeIf { it !== shown && !AppState.loading } }
        idle()
        // Across all groups no coach is free, so the refreshed list has no rows.
        assertEquals(emptyList<String>(), coaches(list))
    }

    @Test
    fun coachesInfoCountsDatesWithoutAUsableCoach() {
        load()
        val main = main()
        // A null coach gives a date with no Coach field at all, which is different from an empty
        // value.
        fun date(coach: String?) = DateRecord(JSONObject().put("Courses", JSONArray()).put("Fields", JSONArray().apply {
            if (coach != null) put(JSONObject().put("Name", "Coach").put("Type", "String").put("Value", coach))
        }))
        fun info(vararg coaches: String?): TextView {
            AppState.dates = coaches.map { date(it) }
            // Visiting settings first makes the coaches tab build its view again from the replaced
            // dates.
            open(main, R.id.navigation_settings)
            return open(main, R.id.navigation_coaches).requireView().findViewById(R.id.info)
        }
        // Of the five dates, only "Coach 1" counts as a usable coach. The values "", "99 Spare",
        // null and "990" make up the count of 4.
        val several = info("", "99 Spare", null, "Coach 1", "990")
        assertEquals(listOf("4 dates have no coach yet.", View.VISIBLE), listOf(several.text.toString(), several.visibility))
        // "Coach 2" is usable and "99" is not, which gives the singular wording.
        assertEquals("One date has no coach yet.", info("Coach 2", "99").text.toString())
    }

    @Test
    fun receiversGoWithTheirTabsAndMain() {
        load()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        StandIn.waitFor { AppState.dates.takeIf { it.isNotEmpty() && !AppState.loading } }
        // Keeps only the app's own receiver classes. Sorting makes the comparison independent of
        // registration order.
        fun receivers() = shadowOf(app).registeredReceivers.map { it.broadcastReceiver.javaClass.name }.filter { it.startsWith("com.lanvaria") || it.startsWith("app.") }.sorted()
        val shown = receivers()
        for (tab in listOf(R.id.navigation_coaches, R.id.navigation_messages, R.id.navigation_dates)) open(controller.get(), tab)
        // Opening the three tabs must register no receiver beyond those main already had.
        assertEquals(shown, receivers())
        controller.pause().stop().destroy()
        // Destroying main must unregister every receiver, including the tabs'.
        assertEquals(emptyList<String>(), receivers())
    }

    @Test
    fun logOutTellsTheServerClearsTheSignInAndShowsSignIn() {
        app.getSharedPreferences("GERNERAL", 0).edit().putString("Token", "token-7").commit()
        load()
        TokenHandler(app).run()
        // The token sent by TokenHandler is now held for this licence key.
        assertEquals("token-7", server.tokenOf(StandIn.KEY))

        val main = main()
        open(main, R.id.navigation_settings).requireView().findViewById<View>(R.id.logout).performClick()
        // Polls until log-out has cleared the token for this key.
        StandIn.waitFor { if (server.tokenOf(StandIn.KEY) == null) true else null }
        val prefs = app.getSharedPreferences("GERNERAL", 0)
        assertEquals(listOf(null, null), listOf(prefs.getString("LicenceKey", null), prefs.getString("UserCode", null)))
        assertEquals(listOf(null, 0), listOf(AppState.userCode, AppState.dates.size))
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
        // Log-out starts the sign-in screen and finishes main.
        assertTrue(main.isFinishing)
    }

    @Test
    fun mainAsksForLocationThenRegistersTheListener() {
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_LOCATION, true)
        BestLocationListener.bestLocation = null
        load()
        val main = main()
        val asked = shadowOf(main).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION), asked.requestedPermissions.toList())

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // No system dialog appears here, so the grant is passed to the activity directly.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        val locations = shadowOf(app.getSystemService(LocationManager::class.java))
        locations.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { time = 5000; accuracy = 10f })
        // idle() lets the simulated fix reach the registered listener.
        idle()
        assertEquals(listOf(5000L, 10f), BestLocationListener.bestLocation?.run { listOf(time, accuracy) })

        // Once granted, the next start registers at once without asking.
        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        StandIn.waitFor { if (AppState.loading) null else true }
        assertNull(shadowOf(again).lastRequestedPermission)
        // There are two GPS requests in total: one from the first activity after the grant and one
        // from the new activity.
        assertEquals(2, locations.getLocationRequests(LocationManager.GPS_PROVIDER).size)
    }

    @Test
    fun bestFixIsNewerOrMoreAccurateOrFromTheSameProvider() {
        BestLocationListener.bestLocation = null
        val listener = BestLocationListener()
        fun kept(provider: String, seconds: Long, accuracy: Float): Boolean {
            val fix = Location(provider).apply { time = seconds * 1000; this.accuracy = accuracy }
            listener.onLocationChanged(fix)
            // Identity, not equality, shows that the listener kept this exact fix object.
            return BestLocationListener.bestLocation === fix
        }
        assertTrue(kept("gps", 1000, 50f))                // the first fix
        // 1000 s minus 870 s is 130 s, which is over two minutes, so even a better accuracy loses.
        assertEquals(false, kept("gps", 870, 5f))         // over two minutes older, though more accurate
        // 1121 s minus 1000 s is 121 s newer, so it wins despite 900 m accuracy.
        assertTrue(kept("gps", 1121, 900f))               // over two minutes newer, though far worse
        assertTrue(kept("gps", 1100, 800f))               // older, but more accurate
        // Best is now 800 m. At 950 m the new fix is 150 m worse, and it is newer and from the
        // same provider.
        assertTrue(kept("gps", 1110, 950f))               // newer, worse by under 200 m, same provider
        assertEquals(false, kept("network", 1120, 1000f)) // the same from another provider
        // Against the 950 m best, 1151 m is 201 m worse.
        assertEquals(false, kept("gps", 1130, 1151f))     // newer, but worse by over 200 m
        // 950.5 m is only 0.5 m worse than 950 m, so it is not treated as worse.
        assertTrue(kept("network", 1125, 950.5f))         // newer, worse by under a whole metre: not worse
        // 1115 s is older than the 1125 s best and no more accurate.
        assertEquals(false, kept("network", 1115, 950.5f)) // older and not more accurate
    }
}
