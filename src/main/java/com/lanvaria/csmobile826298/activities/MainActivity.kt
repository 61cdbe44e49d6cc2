package com.lanvaria.csmobile826298.activities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.navigation.Navigation
import androidx.navigation.ui.NavigationUI
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.lanvaria.csmobile826298.R
import app.dialog.AppState
import app.dialog.BestLocationListener
import app.licence.RefreshHandler
import app.util.dayIndex
import app.util.plusDays
import java.util.Date

class MainActivity : AppCompatActivity() {
    private lateinit var navView: BottomNavigationView
    private var unreadReceiver: UnreadReceiver? = null

    class UnreadReceiver(val activity: MainActivity) : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            val navView = activity.navView

            val unreadDates = AppState.dates.filter { it.isDriverMatch && it.isDriverUnread }.count()
            if (unreadDates > 0) {
                navView.getOrCreateBadge(R.id.navigation_dates).apply {
                    this.number = unreadDates
                }
            } else {
                navView.removeBadge(R.id.navigation_dates)
            }

            val unreadMessages = AppState.messages.filter { it.isRead == 0 }.count()
            if (unreadMessages > 0) {
                navView.getOrCreateBadge(R.id.navigation_messages).apply {
                    this.number = unreadMessages
                }
            } else {
                navView.removeBadge(R.id.navigation_messages)
            }

            if (unreadDates + unreadMessages > 0) {
                me.leolin.shortcutbadger.ShortcutBadger.applyCount(activity, 1)
            } else {
                me.leolin.shortcutbadger.ShortcutBadger.applyCount(activity, 0)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        if (!AppState.ready) {
            val intent = Intent(this, SplashActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
            startActivity(intent)
            finish()
            return
        }

        navView = findViewById(R.id.nav_view)

        val navController = Navigation.findNavController(this, R.id.nav_host_fragment)
        NavigationUI.setupWithNavController(navView, navController)

        if (AppState.previewDays == 2) {
            navView.menu.removeItem(R.id.navigation_coaches)
        }

        if (intent != null) {
            if (intent.hasExtra("MESSAGE_ID")) {
                navView.setSelectedItemId(R.id.navigation_messages)
            }
        }

        if (packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION)) {
            if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != 0) {
                Log.i("CSBus", "no permission for 'ACCESS_FINE_LOCATION'")
                ActivityCompat.requestPermissions(this, arrayOf("android.permission.ACCESS_FINE_LOCATION"), 1000)
            } else {
                Log.d("CSBus", "init location manager")
                (getSystemService(LOCATION_SERVICE) as LocationManager).requestLocationUpdates(LocationManager.GPS_PROVIDER, 120000L, 1000.0f, BestLocationListener())
            }
        }

        unreadReceiver = UnreadReceiver(this).also { registerReceiver(it, IntentFilter("unreadStateChanged")) }
    }

    override fun onDestroy() {
        super.onDestroy()
        unreadReceiver?.let { unregisterReceiver(it) }
    }

    override fun onRestart() {
        super.onRestart()

        val loading = AppState.loading
        if (AppState.lastFetch.dayIndex() == Date().dayIndex()) return

        // The day changed since the app was last visible: move the filter range along by the same number of days.
        val diff = Date().dayIndex() - AppState.lastFetch.dayIndex()
        AppState.lastSync = AppState.lastSync.plusDays(diff)
        AppState.lastUpdate = AppState.lastUpdate.plusDays(diff)
        AppState.lastFetch = Date()

        this.getSharedPreferences("GERNERAL", Context.MODE_PRIVATE).edit().apply {
            putLong("From", AppState.lastSync.time)
            putLong("To", AppState.lastUpdate.time)
            putLong("LastVisibleDate", AppState.lastFetch.time)
            apply()
        }

        sendBroadcast(Intent("filterChanged"))
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        if (intent != null) {
            if (intent.hasExtra("MESSAGE_ID")) {
                navView.setSelectedItemId(R.id.navigation_messages)
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when (requestCode) {
            1000 -> {
                for (i in permissions.indices) {
                    val permission = permissions[i]
                    val result = grantResults[i]
                    when (permission) {
                        "android.permission.ACCESS_FINE_LOCATION" -> {
                            if (result == PackageManager.PERMISSION_GRANTED) {
                                try {
                                    Log.d("CSBus", "init location manager")
                                    (getSystemService(LOCATION_SERVICE) as LocationManager).requestLocationUpdates(LocationManager.GPS_PROVIDER, 120000L, 1000.0f, BestLocationListener())
                                } catch (ex: SecurityException) {
                                    ex.printStackTrace()
                                }
                            } else {
                                Log.w("CSBus", "permission denied for 'ACCESS_FINE_LOCATION'")
                            }
                        }
                        else -> {
                        }
                    }
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()

        RefreshHandler(this).startRefresh()
    }
}
