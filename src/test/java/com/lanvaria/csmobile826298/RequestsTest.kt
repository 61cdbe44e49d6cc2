/*
 * Tests drive the app's request handlers for sign-in, refresh, documents, states, read marks,
 * answers, push token and log out against the StandIn server, then check what lands in AppState,
 * the "GERNERAL" preferences, the broadcasts and the server itself. Nearly every test calls
 * StandIn.start first, which gives a fresh server and points the base-address property at it.
 * signedIn then sets AppState as a stored sign-in would, and refresh fills dates, messages and
 * options. Work that runs on other threads is awaited through StandIn.waitFor, which idles the
 * main looper between checks; handlers run directly are checked right after.
 */
package com.lanvaria.csmobile826298

import android.app.Application
import android.net.Uri
import app.dialog.AppState
import app.dialog.SortOrder
import app.fragment.DateDocumentsFragment
import app.fragment.UploadDocumentAction
import app.licence.ApiResponseHandler
import app.licence.LogoutHandler
import app.licence.DateDocumentHandler
import app.licence.DocumentsHandler
import app.licence.LicenceImporter
import app.licence.MessageReadHandler
import app.licence.MessageSender
import app.licence.SetStateHandler
import app.licence.RefreshHandler
import app.licence.DriverReadHandler
import app.licence.TokenHandler
import app.licence.StatesHandler
import app.tasks.DismissRunnable
import app.tasks.DispatchTask
import com.lanvaria.csmobile826298.activities.LoginActivity
import com.lanvaria.csmobile826298.activities.MessagesActivity
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.InetSocketAddress
import java.text.SimpleDateFormat
import java.util.Locale

/** Issue 3: every request method of the server contract, through the app's own handlers, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class RequestsTest {
    /**
     * The Robolectric application, whose preferences and sent broadcasts the assertions read.
     */
    private val app: Application = RuntimeEnvironment.getApplication()

    /** What a past sign-in and filter left in AppState (the splash loads the same from the stored sign-in). */
    private fun signedIn() {
        // Both the preferences and AppState are set: later checks read the preferences, while
        // handlers read AppState.
        StandIn.storeSignIn(app)
        val day = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT)
        AppState.userCode = StandIn.KEY
        AppState.userName = "D01"
        AppState.sections = "Dana Driver"
        AppState.sorting = SortOrder.DATE
        AppState.groupMatch = null
        AppState.ownDates = false
        // lastSync and lastUpdate carry the filter's From and To, the same instants storeSignIn
        // writes.
        AppState.lastSync = day.parse("2026-08-03 00:00:00")
        AppState.lastUpdate = day.parse("2026-08-09 23:59:59")
        // Null hash codes make the next refresh ask for the templates again.
        AppState.templateDetailHashCode = null
        AppState.groupHashCode = null
        AppState.licenceKey = null
    }

    private fun refresh() {
        RefreshHandler(app).startRefresh()
        // waitFor only returns on a non-null value, so "not loading" is turned into Unit and
        // "loading" into null.
        StandIn.waitFor { if (AppState.loading) null else Unit }
    }

    @Test
    fun loginIsRefusedAndStoresNothing() {
        // The start is still needed although nothing is stored, because it points the base address
        // at a running server.
        StandIn.start()
        AppState.userCode = null
        val replies = mutableListOf<Any?>()
        LicenceImporter(app, "DEMO-1234").also {
            it.listener = object : ApiResponseHandler.ResponseListener {
                override fun onError(err: JSONObject?) { replies.add(err?.getInt("Number")) }
                override fun onSuccess() { replies.add("signed in") }
            }
        }.execute()
        // Exactly one reply is expected: the error's Number, with no success call.
        assertEquals(listOf(2100), replies)
        assertNull(AppState.userCode)
        // A refused key leaves no LicenceKey behind.
        assertFalse(app.getSharedPreferences("GERNERAL", 0).contains("LicenceKey"))
    }

    @Test
    fun refreshFillsAppStateAndGetsTemplatesOnlyWhenTheHashDiffers() {
        // The server's own data file, read so the hash codes can be compared with hashCode of the
        // same strings; the path is relative to the working directory.
        val data = JSONObject(File("stubs/server/standin/data.json").readText())
        StandIn.start()
        signedIn()
        refresh()
        // With the hashes null, the first refresh brings five dates and marks the list as limited
        // at five rows.
        assertEquals(listOf(1001, 1002, 1003, 1004, 1005), AppState.dates.map { it.dateId })
        assertEquals(5, AppState.datesMaxRows)
        assertTrue(AppState.datesLimited)
        assertEquals(listOf("M1", "M2", "M3"), AppState.messages.map { it.id })
        assertEquals(1001, AppState.messages[0].dates.single().dateId)
        assertEquals("Got it, thanks.", AppState.messages[1].answers.single().text)
        assertEquals(3, AppState.coaches.size)
        assertEquals(listOf(1, 2), AppState.matchGroups.map { it.match })
        assertEquals(listOf(10, 20, 30, 40, 50), AppState.stateOptions.map { it.state })
        assertEquals(listOf("D01", "D02"), AppState.contacts.map { it.id })
        assertTrue(AppState.documentsEnabled && AppState.useFieldColors)
        val template = AppState.templateDetail
        assertNotNull(template.header)
        assertNotNull(AppState.templateDetailList.rows)
        // The hash fields are crossed by name: templateDetailHashCode matches "Template" and
        // groupHashCode matches "TemplateDetail".
        assertEquals(data.getString("Template").hashCode(), AppState.templateDetailHashCode)
        assertEquals(data.getString("TemplateDetail").hashCode(), AppState.groupHashCode)
        val prefs = app.getSharedPreferences("GERNERAL", 0)
        assertEquals(data.getString("TemplateDetail"), prefs.getString("TemplateDetail", null))
        assertEquals(AppState.templateDetailHashCode, prefs.getInt("TemplateHashCode", 0))
        // The refresh ends with a "didRefresh" broadcast.
        assertTrue(shadowOf(app).broadcastIntents.any { it.action == "didRefresh" })

        // The hashes are held now: no template comes, and the filter's group and own choice are sent.
        AppState.groupMatch = 2
        AppState.ownDates = true
        refresh()
        // assertSame proves the template object was kept rather than rebuilt, because no template
        // was sent.
        assertSame(template, AppState.templateDetail)
        // Group 2 with own dates narrows the reply to date 1006, below the row limit.
        assertEquals(listOf(1006), AppState.dates.map { it.dateId })
        assertFalse(AppState.datesLimited)
    }

    @Test
    fun documentsAreListedByTitleUploadedAndFetchedIntoTheCache() {
        StandIn.start()
        signedIn()
        refresh()
        val date = AppState.dates.first { it.dateId == 1001 }
        DocumentsHandler(app, date).fetchDocuments()
        assertEquals(listOf("Route plan"), date.attachments.map { it.title })

        // The picked file sits in filesDir and is uploaded through a file Uri.
        val picked = File(app.filesDir, "Checklist.txt").apply { writeText("tyres checked") }
        val fragment = DateDocumentsFragment().also { it.date = date }
        UploadDocumentAction(app, fragment, Uri.fromFile(picked)).run()
        // The uploaded document is listed before the existing one.
        assertEquals(listOf("Checklist.txt", "Route plan"), date.attachments.map { it.title })

        var done = false
        val onDone: () -> Unit = { done = true }
        DispatchTask(4, DateDocumentHandler(app, date.attachments[0]), onDone).run()
        assertTrue(done)
        // The cached copy is expected under a lower-case name, although the title keeps its
        // capital letter.
        assertEquals("tyres checked", File(app.cacheDir, "checklist.txt").readText())
    }

    @Test
    fun changesSentAreShownByTheNextRequests() {
        StandIn.start()
        signedIn()
        refresh()
        // A date as a message holds it: its history also goes to the shared list's record.
        val message = AppState.messages.first { it.id == "M1" }
        val date = message.dates.single()
        // The state history comes newest first: 20, then 10.
        StatesHandler(app, date).run()
        assertEquals(listOf(20, 10), date.stateHistory.map { it.state })
        assertSame(date.stateHistory, AppState.dates.first { it.dateId == 1001 }.stateHistory)

        SetStateHandler(app, date, AppState.stateOptions.first { it.state == 30 }).execute()
        DriverReadHandler(app, AppState.dates.first { it.dateId == 1003 }).ensureDriverRead()
        MessageReadHandler(app, message).execute()
        val activity = Robolectric.buildActivity(MessagesActivity::class.java).get()
        DismissRunnable(6, MessageSender(activity, "M1", "On my way")).run()

        StatesHandler(app, date).run()
        // Only the set of states is checked, not their order after the new one is added.
        assertEquals(listOf(10, 20, 30), date.stateHistory.map { it.state }.sorted())
        refresh()
        // The next refresh shows each change on the server: state 30, 1003 read by the driver, M1
        // read, and the answer last with senderKind 1.
        assertEquals(30, AppState.dates.first { it.dateId == 1001 }.currentState!!.state)
        assertFalse(AppState.dates.first { it.dateId == 1003 }.isDriverUnread)
        val read = AppState.messages.first { it.id == "M1" }
        assertEquals(1, read.isRead)
        assertEquals("On my way", read.answers.last().text)
        assertEquals(1, read.answers.last().senderKind)
    }

    @Test
    fun pushTokenIsSentAndDroppedAtLogOut() {
        val server = StandIn.start()
        signedIn()
        AppState.licenceKey = "push-token-1"
        TokenHandler(app).run()
        // tokenOf reads what the server holds for the key.
        assertEquals("push-token-1", server.tokenOf(StandIn.KEY))

        // The log out clears AppState while the request runs: the handler keeps the key.
        val handler = LogoutHandler(app)
        // The handler is built before the preferences are cleared.
        AppState.clearPreferences(app)
        DismissRunnable(8, handler).run()
        assertNull(server.tokenOf(StandIn.KEY))
    }

    @Test
    fun refreshWithARefusedKeySignsOut() {
        StandIn.start()
        signedIn()
        // an error without a number keeps the sign-in
        RefreshHandler(app).notifyError(JSONObject().put("Text", "Server busy"))
        // No activity is started, so the sign-in stays.
        assertNull(shadowOf(app).nextStartedActivity)
        // An unknown key makes refresh open LoginActivity and drop both the userCode and the
        // stored key.
        AppState.userCode = "NO-SUCH-KEY"
        RefreshHandler(app).startRefresh()
        val next = StandIn.waitFor { shadowOf(app).nextStartedActivity }
        assertEquals(LoginActivity::class.java.name, next.component?.className)
        assertNull(AppState.userCode)
        assertFalse(app.getSharedPreferences("GERNERAL", 0).contains("LicenceKey"))
    }

    @Test
    fun refreshWithAnUnreadableReplyReportsAConnectionError() {
        StandIn.start()
        signedIn()
        // A gateway that answers with a page instead of the server's JSON, first as status 500, then as 200.
        var status = 500
        // Port 0 lets the system pick a free port; the base-address property is then pointed at
        // the gateway.
        val gateway = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        gateway.createContext("/") { exchange ->
            val page = "<html>Bad gateway</html>".toByteArray()
            // The header claims JSON while the body is HTML, so reading the reply fails for both
            // statuses.
            exchange.responseHeaders.set("Content-Type", "application/json")
            exchange.sendResponseHeaders(status, page.size.toLong())
            exchange.responseBody.use { it.write(page) }
        }
        gateway.start()
        try {
            // The property stays on the gateway after this test until the next StandIn.start sets
            // it again.
            System.setProperty("csbus.baseUrl", "http://127.0.0.1:${gateway.address.port}/")
            for (answer in listOf(500, 200)) {
                status = answer
                // Clearing the broadcasts makes each round wait for its own "connectionError".
                shadowOf(app).clearBroadcastIntents()
                RefreshHandler(app).startRefresh()
                StandIn.waitFor { shadowOf(app).broadcastIntents.firstOrNull { it.action == "connectionError" } }
                // The error path also ends the loading flag.
                assertFalse(AppState.loading)
            }
        } finally {
            gateway.stop(0)
        }
    }
}
