/*
 * With nothing stored, launching SplashActivity is expected to start LoginActivity, and the test
 * waits for that start through StandIn.waitFor.
 */
package com.lanvaria.csmobile826298

import android.content.Intent
import com.lanvaria.csmobile826298.activities.LoginActivity
import com.lanvaria.csmobile826298.activities.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun launcherOpensSignInWhenNothingIsStored() {
        val launcher = Robolectric.buildActivity(SplashActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        val next = StandIn.waitFor { shadowOf(launcher).nextStartedActivity }
        assertEquals(LoginActivity::class.java.name, next.component?.className)
    }
}
