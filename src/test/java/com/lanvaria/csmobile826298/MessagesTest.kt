/*
 * Drives the messaging screens under Robolectric against a StandIn server: the messages tab, a
 * conversation, a date's messages tab, the overview rows and the push service. Every test starts
 * from signedIn, which stores a sign-in and runs the splash's loader, so AppState holds the
 * server's messages. Loads run off the main thread. Tests therefore poll with StandIn.waitFor
 * until AppState.messages is a new list and loading is over, then idle the main looper so posted
 * UI updates land. MainActivity's current tab is read from the nav host's single child fragment.
 * Conversations are opened by building MessagesActivity with a MESSAGE_ID extra.
 */
package com.lanvaria.csmobile826298

import android.app.NotificationManager
import android.content.Intent
import android.text.format.DateFormat
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.dialog.AppState
import app.fragment.MessageOverviewFragment
import app.licence.RefreshHandler
import app.list.MessageOverviewAdapter
import app.model.Message
import app.tasks.DismissRunnable
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.google.firebase.messaging.RemoteMessage
import com.lanvaria.csmobile826298.activities.DateActivity
import com.lanvaria.csmobile826298.activities.MainActivity
import com.lanvaria.csmobile826298.activities.MessagesActivity
import com.lanvaria.csmobile826298.activities.SplashActivity
import com.lanvaria.csmobile826298.fragments.MessageOverviewContainerFragment
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class MessagesTest {
    private val server = StandIn.start()
    private val app = RuntimeEnvironment.getApplication()

    /** A stored sign-in, loaded into AppState by the splash's own loader (without its wait). */
    @Before
    fun signedIn() {
        StandIn.storeSignIn(app)
        // Clears the state an earlier test may have left in AppState, before the load runs.
        AppState.templateDetailHashCode = null; AppState.groupHashCode = null; AppState.ownDates = false
        AppState.messages = emptyList()
        // The splash is built but not set up, so only the runnable's work runs, not the splash's
        // own lifecycle.
        DismissRunnable(5, Robolectric.buildActivity(SplashActivity::class.java).get().apply { startTime = 0 }).run()
    }

    @After
    fun stop() = server.stop()

    /**
     * Runs the main-looper work posted by clicks and finished loads.
     */
    private fun idle() = shadowOf(app.mainLooper).idle()

    /** The app's own refresh (GetData), until its new lists are in AppState. */
    private fun refreshed(): List<Message> {
        // Compared by identity: a finished load puts in a new list object, even when its contents
        // are equal.
        val before = AppState.messages
        RefreshHandler(app).startRefresh()
        return StandIn.waitFor { AppState.messages.takeIf { it !== before && !AppState.loading } }
    }

    /**
     * Reads the given TextView's text from each row the list currently shows.
     */
    private fun texts(list: RecyclerView, id: Int) =
        (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(id).text.toString() }

    private fun main(intent: Intent? = null, tab: Int = 0): Pair<MainActivity, Fragment> {
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // Waits for the messages to load before switching tabs, so the tab opens with data.
        StandIn.waitFor { AppState.messages.takeIf { it.isNotEmpty() && !AppState.loading } }
        if (tab != 0) main.findViewById<BottomNavigationView>(R.id.nav_view).findViewById<View>(tab).performClick()
        idle()
        val host = main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        // The nav host holds a single child fragment, the current tab.
        return main to host.childFragmentManager.fragments.single()
    }

    private fun chat(id: String) = Robolectric.buildActivity(MessagesActivity::class.java,
        Intent(app, MessagesActivity::class.java).putExtra("MESSAGE_ID", id)).setup().get()

    @Test
    fun messagesTabSwitchesKindsRefreshesAndOpensAConversation() {
        val (main, tab) = main(tab = R.id.navigation_messages)
        val root = (tab as MessageOverviewContainerFragment).requireView()
        val list = root.findViewById<RecyclerView>(R.id.messages)
        // Both of the first two rows come from "Dispatch". The first is unread and the second is
        // read.
        assertEquals(listOf("Dispatch", "Dispatch"), texts(list, R.id.user))
        assertEquals(listOf("Please be at the school at 08:15.\nThank you!", "Got it, thanks."), texts(list, R.id.message))
        assertEquals(listOf(View.VISIBLE, View.GONE), (0..1).map { list.getChildAt(it).findViewById<View>(R.id.unread).visibility })

        // The first click switches to the other kind of message; the second click switches back
        // for the checks below.
        val switch = root.findViewById<SwitchCompat>(R.id.messages_switch)
        switch.performClick(); idle()
        assertEquals(listOf("School trip to the lake: Read"), texts(list, R.id.message))
        switch.performClick(); idle()

        // Pull to refresh: the swipe's end calls the layout's listener (no drawn frames end its animation here).
        val shown = AppState.messages
        val pull = root.findViewById<SwipeRefreshLayout>(R.id.pullToRefresh)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(pull) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        val fresh = StandIn.waitFor { AppState.messages.takeIf { it !== shown && !AppState.loading } }
        idle()
        // After the refresh, the adapter shows the new list without M3, which belongs to the other
        // kind.
        assertEquals(fresh.filter { it.id != "M3" }, (list.adapter as MessageOverviewAdapter).messages)

        // Tapping the first row opens the conversation for M1.
        list.getChildAt(0).performClick()
        val next = shadowOf(main).nextStartedActivity
        assertEquals(listOf(MessagesActivity::class.java.name, "M1"), listOf(next.component?.className, next.getStringExtra("MESSAGE_ID")))
    }

    @Test
    fun conversationMarksReadListsDatesAndOpensADate() {
        val nav = main().first.findViewById<BottomNavigationView>(R.id.nav_view)
        // The badge counts the one unread message.
        assertEquals(1, nav.getBadge(R.id.navigation_messages)?.number)

        val chat = chat("M1")
        idle()
        // Opening the conversation marks M1 read in AppState, and the badge goes away.
        assertEquals(1, AppState.messages.first { it.id == "M1" }.isRead)
        assertNull(nav.getBadge(R.id.navigation_messages))
        val rows = chat.findViewById<RecyclerView>(R.id.messages)
        // The conversation's first row is the message text, and the second is the title of a date
        // the message holds.
        assertEquals(listOf("Please be at the school at 08:15.\nThank you!", "School trip to the lake"),
            (0 until rows.childCount).map { rows.getChildAt(it).findViewById<TextView>(R.id.message).text.toString() })
        // The server was told: its next GetData says read.
        StandIn.waitFor { refreshed().first { it.id == "M1" }.isRead.takeIf { it == 1 } }

        // Tapping the date row starts DateActivity for date 1001.
        rows.getChildAt(1).performClick()
        val next = shadowOf(chat).nextStartedActivity
        assertEquals(DateActivity::class.java.name, next.component?.className)
        assertEquals(1001, next.getIntExtra("DATE_ID", 0))

        // The date's messages tab lists the messages holding that date (M3 is a state message).
        val date = Robolectric.buildActivity(DateActivity::class.java, next).setup().get()
        // Tab index 2 is the date's messages tab.
        date.findViewById<TabLayout>(R.id.tabs).getTabAt(2)!!.select(); idle()
        val tab = date.supportFragmentManager.fragments.filterIsInstance<MessageOverviewFragment>().single()
        assertEquals(listOf("M1"), tab.adapter.messages.map { it.id })
    }

    @Test
    fun answerIsSentAddedAtTheBottomAndTheFieldCleared() {
        // Loads the server's current lists first, including M2's existing answer.
        refreshed()
        val chat = chat("M2")
        val field = chat.findViewById<EditText>(R.id.message_text)
        val send = chat.findViewById<View>(R.id.send_button)
        // Sending with an empty field adds no row, so the count stays at 3.
        send.performClick(); idle()
        assertEquals(3, chat.adapter.itemCount)

        field.setText("On my way")
        send.performClick(); idle()
        val rows = chat.findViewById<RecyclerView>(R.id.messages)
        // The sent text appears as the fourth row, and the field is cleared.
        assertEquals(4, rows.childCount)
        assertEquals("On my way", rows.getChildAt(3).findViewById<TextView>(R.id.message).text.toString())
        assertEquals("", field.text.toString())
        // The conversation just answered moves to the front of the list.
        assertEquals("M2", AppState.messages.first().id)
        // The server keeps the answer, and nothing of the empty send.
        val answers = StandIn.waitFor { refreshed().first { it.id == "M2" }.answers.takeIf { it.size > 1 } }
        assertEquals(listOf("Got it, thanks.", "On my way"), answers.map { it.text })
    }

    @Test
    fun overviewRowShowsTheDayAndTheNewestAnswer() {
        // Timestamps use the same local pattern as the server's data.
        val stamp = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
        fun back(days: Int) = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -days) }.time
        fun entry(days: Int, text: String) = JSONObject().put("Timestamp", stamp.format(back(days))).put("SenderMatch", "D01")
            .put("Sender", "Dispatch").put("SenderSystem", "CS-Office").put("Text", text).put("IsRead", 1)
        fun message(days: Int, vararg answers: Pair<Int, String>) = Message(entry(days, "own<br>text").put("MessageID", "X")
            .put("Type", "MS").put("Dates", JSONArray()).put("Answers", JSONArray(answers.map { entry(it.first, it.second) })))
        // Messages 0, 1, 6, 7 and 20 days old. The last one has answers from 0 and 3 days ago.
        val messages = listOf(message(0), message(1), message(6), message(7), message(20, 0 to "newest<br>one", 3 to "older"))
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val adapter = MessageOverviewAdapter(activity, messages)
        // Builds and binds each row straight through the adapter, without a RecyclerView.
        val rows = messages.indices.map { adapter.onCreateViewHolder(FrameLayout(activity), 0).apply { adapter.onBindViewHolder(this, it) }.itemView }
        // Expected labels: "Today", "Yesterday", the weekday at 6 days, and the medium date at 7
        // days. The last row is dated by its newest answer, so it also shows "Today".
        assertEquals(listOf("Today", "Yesterday", DateFormat.format("EEEE", back(6)).toString(),
            DateFormat.getMediumDateFormat(activity).format(messages[3].date), "Today"),
            rows.map { it.findViewById<TextView>(R.id.date).text.toString() })
        // <br> becomes a newline. A row with answers shows its newest answer's text.
        assertEquals(listOf("own\ntext", "newest\none"), listOf(rows[0], rows[4]).map { it.findViewById<TextView>(R.id.message).text.toString() })
    }

    @Test
    fun pushStoresAndSendsTheTokenAndShowsACompleteDataMessage() {
        val service = Robolectric.setupService(MyFirebaseMessagingService::class.java)
        service.onNewToken("token-1")
        // The new token is stored under "Token" and then sent to the server for StandIn.KEY.
        assertEquals("token-1", app.getSharedPreferences("GERNERAL", 0).getString("Token", null))
        StandIn.waitFor { server.tokenOf(StandIn.KEY)?.takeIf { it == "token-1" } }

        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        fun push(vararg data: Pair<String, String>) =
            service.onMessageReceived(RemoteMessage.Builder("sender@fcm.googleapis.com").setData(mapOf(*data)).build())
        // Without a badge and message_id, the push shows no notification.
        push("title" to "Dispatch", "body" to "Please call")
        assertEquals(0, notifications.size())

        // With every field present, exactly one notification is shown.
        push("title" to "Dispatch", "body" to "Please call", "badge" to "2", "message_id" to "M1")
        val shown = shadowOf(notifications.allNotifications.single())
        assertEquals(listOf("Dispatch", "Please call"), listOf(shown.contentTitle, shown.contentText).map { it.toString() })
        // The notification's intent opens MainActivity on the messages tab.
        val (main, tab) = main(shadowOf(notifications.allNotifications.single().contentIntent).savedIntent)
        assertEquals(R.id.navigation_messages, main.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId)
        assertEquals(MessageOverviewContainerFragment::class.java, tab.javaClass)
    }
}
