/*
 * The test opens the splash with a launcher intent, builds the activity the splash starts from
 * that same intent, types a key (DEMO-1234 unless the "key" property is set), clicks sign-in and
 * waits until the error text appears. show prints the visible texts of each screen, lays the
 * window out at 480 by 800 and writes a PNG. The server is stopped in finally, so a failed wait
 * does not leave it running.
 */
package com.lanvaria.csmobile826298

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.lanvaria.csmobile826298.activities.LoginActivity
import com.lanvaria.csmobile826298.activities.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start: opens the app from its launcher activity against the stand-in server, as a
 * person would, and prints what is on screen, with a screenshot of each screen in target/start/.
 * Run it with `mvn -B test -Dtest=StartApp` (-Dkey=... types another licence key).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val server = StandIn.start()
        try {
            val splash = Robolectric.buildActivity(SplashActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
            show("splash", splash)

            // Building the login screen from the intent the splash started passes on its extras.
            val next = StandIn.waitFor { shadowOf(splash).nextStartedActivity }
            val login = Robolectric.buildActivity(LoginActivity::class.java, next).setup().get()
            show("sign-in", login)

            val error = login.findViewById<TextView>(R.id.error_text)
            login.findViewById<EditText>(R.id.licence).setText(System.getProperty("key", "DEMO-1234"))
            login.findViewById<Button>(R.id.licence_sign_in_button).performClick()
            // The sign-in request runs on another thread, so the test waits until the error text
            // is not empty.
            StandIn.waitFor { error.text.takeIf { it.isNotEmpty() } }
            show("sign-in-refused", login)
        } finally {
            server.stop()
        }
    }

    private fun show(name: String, activity: Activity) {
        val root = activity.window.decorView
        println("== ${activity.javaClass.simpleName}")
        texts(root).forEach { println("   $it") }
        // The layout size matches the bitmap size, so the whole screen is drawn into it.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 480, 800)
        val bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/start/$name.png")
        // mkdirs creates target/start when it does not exist yet.
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("   (screenshot: ${file.path})")
    }

    /**
     * Invisible views and everything under them are skipped.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        // EditText and Button are TextViews, so they must be matched before the plain TextView
        // case. An empty field shows its hint inside brackets, and buttons are shown inside angle
        // brackets.
        view is EditText -> listOf("[${view.text.ifEmpty { view.hint ?: "" }}]")
        view is Button -> listOf("<${view.text}>")
        view is TextView -> listOfNotNull(view.text.toString().takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
