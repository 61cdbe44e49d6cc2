/*
 * The tests cover the launch with a stored sign-in, which must end in MainActivity with AppState
 * filled from the preferences, and the sign-in screen's handling of an empty key, a refused key, a
 * reply error without a number and an accepted Login reply. JUnit builds a new instance for each
 * test, so the server field starts a fresh StandIn server each time, and stop in @After ends it.
 * Every check reads the "GERNERAL" preferences, AppState, or the activity that Robolectric records
 * as started.
 */
package com.lanvaria.csmobile826298

import android.content.Intent
import android.view.inputmethod.EditorInfo
import android.widget.Button
import app.dialog.AppState
import app.dialog.SortOrder
import app.licence.ApiResponseHandler.ResponseListener
import app.licence.LicenceImporter
import com.lanvaria.csmobile826298.activities.*
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class StartSignInTest {
    private val server = StandIn.start()
    private val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("GERNERAL", 0)

    @After
    fun stop() = server.stop()

    /** Job 1: the launcher loads a past sign-in, filter, token and templates, then opens the dates. */
    @Test
    fun launcherLoadsStoredSignInAndOpensMain() {
        StandIn.storeSignIn(RuntimeEnvironment.getApplication())
        val template = "<Template><Header>@@Subject@@</Header><Rows></Rows></Template>"
        // Group match, token and both templates with their hash codes, 11 and 22, are added to the
        // stored sign-in for the splash to load.
        prefs.edit().putInt("GroupMatch", 2).putString("Token", "push-1").putString("Template", template).putInt("TemplateHashCode", 11)
            .putString("TemplateDetail", template).putInt("TemplateDetailHashCode", 22).commit()
        // These fields are cleared, so the assertions can only pass on values the splash loaded
        // itself.
        AppState.userCode = null; AppState.licenceKey = null; AppState.templateDetail = null; AppState.templateDetailList = null

        val splash = Robolectric.buildActivity(SplashActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        assertEquals(MainActivity::class.java.name, StandIn.waitFor { shadowOf(splash).nextStartedActivity }.component?.className)
        assertTrue(AppState.ready)
        assertEquals(listOf(StandIn.KEY, "D01", "Dana Driver", "push-1", SortOrder.DATE),
            listOf(AppState.userCode, AppState.userName, AppState.sections, AppState.licenceKey, AppState.sorting))
        assertEquals(listOf(1, 7, 2, 11, 22), listOf(AppState.previewDays, AppState.groupId, AppState.groupMatch, AppState.templateDetailHashCode, AppState.groupHashCode))
        // lastSync and lastUpdate are expected to hold the stored From and To in milliseconds.
        assertEquals(listOf(prefs.getLong("From", 0), prefs.getLong("To", 0)), listOf(AppState.lastSync.time, AppState.lastUpdate.time))
        assertTrue(AppState.templateDetail?.header != null && AppState.templateDetailList?.header != null)
    }

    /** Job 2: empty key (keyboard action) named; typed key (button) shows the dialog, is sent, refused; a Login reply stored, dates opened. */
    @Test
    fun signInNamesEmptyRefusedAndAcceptedKey() {
        // ready is set inside also, so it is already true when setup creates the activity.
        val login = Robolectric.buildActivity(LoginActivity::class.java).also { AppState.ready = true }.setup().get()
        // The keyboard's Done action with an empty field names the missing key, and no dialog is
        // shown.
        login.editTextLicenceKey.onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertEquals(login.getString(R.string.error_licence_key_empty), login.errorText.text.toString())
        assertNull(ShadowDialog.getLatestDialog())

        login.editTextLicenceKey.setText(StandIn.KEY)
        login.findViewById<Button>(R.id.licence_sign_in_button).performClick()
        // A dialog is shown while the request runs; the refusal then closes it and writes the
        // invalid-key text.
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        val refused = login.getString(R.string.error_licence_key_invalid)
        StandIn.waitFor { login.errorText.text.toString().takeIf { it == refused } }
        assertFalse(dialog.isShowing)
        assertNull(shadowOf(login).nextStartedActivity)
        // A refused key stores nothing and opens nothing.
        assertFalse(prefs.contains("LicenceKey"))

        // The anonymous listener that signIn gives its importer, made for this screen.
        val listener = (1..9).mapNotNull { runCatching { Class.forName(LoginActivity::class.java.name + "\$signIn\$$it") }.getOrNull() }
            .first { ResponseListener::class.java.isAssignableFrom(it) }.getDeclaredConstructor(LoginActivity::class.java)
            .apply { isAccessible = true }.newInstance(login) as ResponseListener
        // an error without a number is shown as the general error
        LicenceImporter(login, StandIn.KEY).also { it.listener = listener }.notifyError(JSONObject().put("Text", "Server busy"))
        // The error is shown through the main looper, so the test waits for it.
        StandIn.waitFor { login.errorText.text.toString().takeIf { it == login.getString(R.string.error_unkown) } }
        // A success reply with these fields is stored, MainActivity is started and the sign-in
        // screen finishes.
        LicenceImporter(login, StandIn.KEY).also { it.listener = listener }.notifySuccess(JSONObject(
            """{"LicenceKey":"${StandIn.KEY}","UserCode":"D01","UserName":"Dana Driver","Sections":"<DriverOwn>","Sorting":"FzDate","PreviewDays":5}"""))
        assertEquals(MainActivity::class.java.name, StandIn.waitFor { shadowOf(login).nextStartedActivity }.component?.className)
        assertTrue(login.isFinishing)
        // PreviewDays is stored as an int, so it is turned into text to sit in the same list.
        assertEquals(listOf(StandIn.KEY, "D01", "Dana Driver", "<DriverOwn>", "FzDate", "5"),
            listOf("LicenceKey", "UserCode", "UserName", "Sections", "Sorting").map { prefs.getString(it, null) } + "${prefs.getInt("PreviewDays", 0)}")
    }
}
