/*
 * Robolectric tests of DateActivity, the date screen, and of DriverActivity, run on data that
 * StandIn.load puts in place. open builds a screen and then drains the main looper. views walks
 * the whole view tree to find views of one type. Work that ends later, such as requests and
 * refreshes, is awaited with StandIn.waitFor; its block yields null, often through takeIf, until
 * the wanted state shows. Lists go through texts before their rows are read, because a
 * RecyclerView only has holders for rows it has laid out.
 */
package com.lanvaria.csmobile826298

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.content.Intent
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.detail.RichTextView
import app.dialog.AppState
import app.fragment.DateDetailFragment
import app.fragment.DateDocumentsFragment
import app.licence.DateDocumentHandler
import app.licence.RefreshHandler
import app.licence.StatesHandler
import app.list.DateListAdapter
import app.model.Attachment
import app.model.DateRecord
import app.tableparser.TableLayoutParser
import app.tasks.DispatchTask
import com.google.android.material.tabs.TabLayout
import com.lanvaria.csmobile826298.activities.*
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DateScreenTest {
    /**
     * A getter, so each use reads the application Robolectric made for the current test and never
     * keeps one from an earlier test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun aDateOpenedFromTheDatesTabShowsItsDetailAndIsMarkedRead() {
        StandIn.load(app)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val dates = main.findViewById<RecyclerView>(R.id.dates)
        // Each pass lays the list out again and then looks for the holder of date 1003's row. The
        // block gives null while that row has no holder or AppState.loading is set, so the click
        // below lands on a settled list.
        val row = StandIn.waitFor {
            texts(dates)
            val i = (dates.adapter as DateListAdapter).rows.indexOfFirst { (it.payload as? DateRecord)?.dateId == 1003 }
            dates.findViewHolderForAdapterPosition(i)?.takeIf { !AppState.loading }
        }
        row.itemView.performClick()
        // The row's click only records the intent it starts; open builds DateActivity from that
        // intent, as the system would.
        val activity = open(shadowOf(main).nextStartedActivity)
        val header = views(activity.findViewById(R.id.subject), RichTextView::class.java).single()
        assertEquals("Factory shuttle", header.text.toString())
        assertEquals(Typeface.BOLD, header.typeface.style)
        val tabs = activity.findViewById<TabLayout>(R.id.tabs)
        assertEquals(listOf("Detail", "State", "Messages", "Documents"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })

        val cells = detailCells(activity)
        // The cells after the "Courses" label come in pairs, one pair per course row, so the odd
        // positions below pick one cell from each row.
        val texts = cells.map { it.text.toString() }
        assertTrue(texts.containsAll(listOf("Start", "Coach", "Coach 2", "Start allowed", "15 min before")))
        // one row a course, with the section's styles
        assertEquals(listOf("Pick-up", "Return"), texts.drop(texts.indexOf("Courses") + 1).filterIndexed { i, _ -> i % 2 == 1 })
        // The section's Underline style shows as the paint's underline flag on the Courses label,
        // and Italic shows as the typeface of the Return cell.
        assertTrue(cells.first { it.text.toString() == "Courses" }.paintFlags and Paint.UNDERLINE_TEXT_FLAG != 0)
        assertEquals(Typeface.ITALIC, cells.first { it.text.toString() == "Return" }.typeface.style)

        // marked read at once (field, READ state, broadcast), and the server is told
        assertEquals(1, date(1003).fieldList["DriverRead"]!!.asInt())
        assertEquals(20, date(1003).fieldList["CurrentState"]!!.asInt())
        assertTrue(shadowOf(app).broadcastIntents.any { it.action == "unreadStateChanged" })

        // the server's history holds READ too (whichever of its two requests came first), so the
        // states tab's list offers the selectable states from READ on
        StandIn.waitFor { StatesHandler(app, date(1003)).run(); date(1003).stateHistory.takeIf { h -> h.any { it.state == 20 } } }
        // Page 1 is the State tab, by the tab order asserted above.
        activity.findViewById<ViewPager>(R.id.view_pager).currentItem = 1
        val states = activity.findViewById<RecyclerView>(R.id.states)
        // The "Select state" row only appears once the states list has loaded, so the lookup
        // repeats until it finds the row, which is then clicked.
        StandIn.waitFor { texts(states); views(states, TextView::class.java).firstOrNull { it.text.toString() == "Select state" } }.performClick()
        // The list screen is built from the intent started for a result, so it receives whatever
        // the states tab passed on.
        val list = Robolectric.buildActivity(DateStateListActivity::class.java, shadowOf(activity).nextStartedActivityForResult.intent).setup().get()
        assertEquals(listOf("Started", "Break", "Finished"), texts(list.findViewById(R.id.states)))
        // StandIn.refresh runs on each pass until date 1003 shows DriverRead 1 after one of them.
        StandIn.waitFor { StandIn.refresh(app); date(1003).fieldList["DriverRead"]!!.asInt().takeIf { it == 1 } }

        // The D01 cell is a link; its click starts DriverActivity with the code as DRIVER_ID.
        val driver = cells.first { it.text.toString() == "D01" }
        driver.performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(DriverActivity::class.java.name, next.component?.className)
        assertEquals("D01", next.getStringExtra("DRIVER_ID"))
    }

    @Test
    fun detailSkipsUnsetAndCourseSectionsAndLinksOnlyKnownDrivers() {
        StandIn.load(app)
        // With documents off, the Documents tab is left out, giving three tabs instead of four.
        AppState.documentsEnabled = false
        // Only D01 stays a contact, so date 1004's driver D02 is shown with no link, as the null
        // link of the last cell confirms.
        AppState.contacts = AppState.contacts.filter { it.id == "D01" }
        val activity = open(Intent().putExtra("DATE_ID", 1004))
        assertEquals(3, activity.findViewById<TabLayout>(R.id.tabs).tabCount)
        val cells = detailCells(activity)
        // The Start value is compared with itself, so only its place is checked. The list has no
        // Courses section and no rows for unset fields.
        assertEquals(listOf("Start", cells[1].text.toString(), "Coach", "Coach 1", "Driver", "D02"), cells.map { it.text.toString() })
        assertNull(cells.last().link)
        // Opening the date directly also marks it read.
        assertEquals(20, date(1004).fieldList["CurrentState"]!!.asInt())
    }

    @Test
    fun templateTokensReadTheirSourceAndTakeTheirStyles() {
        StandIn.load(app)
        // "Strike" is not a TextStyle, yet the header still ends bold and italic, so that name is
        // passed over. The first Row has a VisibleIf but no RepeatSource and leaves no cell. The
        // second Row repeats once per course: its Source=Courses token reads the course, and
        // @@Subject@@ reads the date. The escaped b tags render as markup, leaving only "on". The
        // nested Row's plain @@Art@@ reads the date, which has no Art, so it gives "".
        AppState.templateDetailList = TableLayoutParser(app).apply { parse("<T><Header Style=\"Italic|Strike|Bold\">@@Subject@@ #@@DateID@@</Header><Rows>" +
            "<Row VisibleIf=\"@@Art@@[Source=Courses]\"><Columns><Column>hidden</Column></Columns></Row>" +
            "<Row RepeatSource=\"Courses\" VisibleIf=\"@@Art@@[Source=Courses]\"><Columns><Column WidthPercentage=\"25\" Style=\"Bold|Underline\">" +
            "@@Art@@[Source=Courses,Note=x] @@Subject@@</Column><Column>@@Coach@@@@None@@ &lt;b&gt;on&lt;/b&gt;</Column></Columns></Row>" +
            "<Row><Rows><Row><Columns><Column>@@Art@@</Column></Columns></Row></Rows></Row></Rows></T>") }
        val activity = open(Intent().putExtra("DATE_ID", 1001))
        val header = views(activity.findViewById(R.id.subject), RichTextView::class.java).single()
        assertEquals("School trip to the lake #1001", header.text.toString())
        assertEquals(Typeface.BOLD_ITALIC, header.typeface.style)
        val cells = detailCells(activity)
        // "Coach 1 on" shows that @@None@@ adds no text between the coach and the markup.
        assertEquals(listOf("Pick-up School trip to the lake", "Coach 1 on", "Return School trip to the lake", "Coach 1 on", ""),
            cells.map { it.text.toString() })
        assertEquals(Typeface.BOLD, cells[0].typeface.style)
        assertTrue(cells[0].paintFlags and Paint.UNDERLINE_TEXT_FLAG != 0)
        // A WidthPercentage of 25 becomes weight 0.25, and the column without one takes the rest,
        // 0.75.
        assertEquals(listOf(0.25f, 0.75f), cells.take(2).map { (it.layoutParams as LinearLayout.LayoutParams).weight })
    }

    @Test
    fun statesTabShowsTheCurrentStateLoadingThenHistoryAndOpensTheStateList() {
        // StandIn is stopped before the screen opens, so the states tab stays on its loading row,
        // which holds one ProgressBar.
        StandIn.load(app).stop()
        var activity = open(Intent().putExtra("DATE_ID", 1001))
        assertEquals(1, views(activity.findViewById(R.id.states), ProgressBar::class.java).size)

        // After the restart the second screen can load; "New" appearing marks the history as
        // loaded.
        StandIn.start()
        activity = open(Intent().putExtra("MESSAGE_ID", "M1").putExtra("DATE_ID", 1001))
        val list = activity.findViewById<RecyclerView>(R.id.states)
        val texts = StandIn.waitFor { texts(list).takeIf { "New" in it } }
        // The list opens with the current state, Read, then the Select state row, then History:
        // Read, a line ending in its driver, and then New.
        assertEquals(listOf("Current state", "Read", "Select state", "History", "Read"), texts.take(5))
        assertTrue(texts[5].endsWith(" - D01"))
        assertEquals("New", texts[6])
        assertEquals(0, views(list, ProgressBar::class.java).size)
        // The holder at adapter position 2 shows exactly one image, created from the READ state
        // icon.
        val icon = views(list.findViewHolderForAdapterPosition(2)!!.itemView, ImageView::class.java).single()
        assertEquals(R.drawable.ic_state_read, shadowOf(icon.drawable).createdFromResId)

        views(list, TextView::class.java).first { it.text.toString() == "Select state" }.performClick()
        // The started intent carries on both the date and the message this screen was opened with.
        val next = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(DateStateListActivity::class.java.name, next.component?.className)
        assertEquals(1001, next.getIntExtra("DATE_ID", 0))
        assertEquals("M1", next.getStringExtra("MESSAGE_ID"))
    }

    @Test
    fun documentsTabOpensSavesAndUploadsDocuments() {
        StandIn.load(app)
        val activity = open(Intent().putExtra("DATE_ID", 1001))
        // Page 3 is the Documents tab.
        activity.findViewById<ViewPager>(R.id.view_pager).currentItem = 3
        // The pager only creates its fragments after the page change, so the test waits for the
        // fragment.
        val fragment = StandIn.waitFor { activity.supportFragmentManager.fragments.filterIsInstance<DateDocumentsFragment>().firstOrNull() }
        val list = fragment.requireView() as RecyclerView
        val row = StandIn.waitFor { texts(list); list.findViewHolderForAdapterPosition(0) }
        assertEquals(listOf("route-1001.txt"), texts(list))

        // Right after the click, the row's R.id.loading view is visible.
        row.itemView.performClick()
        texts(list)
        assertEquals(View.VISIBLE, progress(list))
        // The viewer intent comes wrapped in a chooser started for a result; the chooser's
        // EXTRA_INTENT holds the ACTION_VIEW intent.
        val chooser = StandIn.waitFor { shadowOf(activity).nextStartedActivityForResult }.intent
        val view = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val saved = File(app.cacheDir, "route-1001.txt")
        assertEquals(File("stubs/server/standin/documents/route-1001.txt").readText(), saved.readText())
        assertEquals(Intent.ACTION_VIEW, view.action)
        // The saved file is handed over as a Uri from the app's FileProvider authority, with a
        // read grant.
        assertEquals(FileProvider.getUriForFile(app, "com.lanvaria.csmobile826298.provider", saved), view.data)
        assertTrue(view.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // The loading view goes back to GONE once the chooser has started.
        StandIn.waitFor { texts(list).let { progress(list) }.takeIf { it == View.GONE } }

        // a file handed back as a viewer would (a content Uri) is uploaded, and the list reloaded, by title
        val edited = File(app.cacheDir, "Notes.txt").apply { writeText("my notes") }
        // The result is delivered against the chooser intent, the same way a viewer's return would
        // be.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK,
            Intent().setData(FileProvider.getUriForFile(app, "com.lanvaria.csmobile826298.provider", edited)))
        assertEquals(listOf("Notes.txt", "route-1001.txt"), StandIn.waitFor { texts(list).takeIf { it.size == 2 } })
    }

    @Test
    fun aMessageOrDateNoLongerHeldClosesTheScreen() {
        StandIn.load(app)
        // Each intent here, whether naming message M9, message M1 with date 1002, or date 9999,
        // leaves the screen finishing right after it opens.
        for (intent in listOf(Intent().putExtra("MESSAGE_ID", "M9").putExtra("DATE_ID", 1001),
                Intent().putExtra("MESSAGE_ID", "M1").putExtra("DATE_ID", 1002), Intent().putExtra("DATE_ID", 9999)))
            assertTrue(open(intent).isFinishing)
    }

    @Test
    fun aDocumentNameLeadingOutOfTheCacheIsRefused() {
        StandIn.load(app)
        // The Filename climbs out of the cache directory with "..".
        val document = Attachment(JSONObject().put("ID", 1).put("Title", "Route plan").put("Filename", "../escape.txt"))
        var opened = false
        // The block passed to DispatchTask kind 4 records whether an open was reached. It stays
        // false, and no escape.txt appears in the cache's parent directory.
        DispatchTask(4, DateDocumentHandler(app, document), { opened = true }).run()
        assertFalse(opened)
        assertFalse(File(app.cacheDir.parentFile, "escape.txt").exists())
    }

    @Test
    fun driverContactsShowTheirRowsAndAnchorLinks() {
        StandIn.load(app)
        var activity = Robolectric.buildActivity(DriverActivity::class.java, Intent().putExtra("DRIVER_ID", "D01")).setup().get()
        // First the name, then one label and value pair for each contact field.
        assertEquals(listOf("Dana Driver", "Phone", "+1 555 0101", "Mobile", "+1 555 0111", "E-Mail", "dana@example.org"),
            views(activity.findViewById(R.id.main_layout), TextView::class.java).map { it.text.toString() })

        // a phone row's link asks for the call permission and dials, granted or not
        val links = views(activity.findViewById(R.id.main_layout), RichTextView::class.java)
        // With telephony present, the phone link goes on to the permission request and then the
        // dial intent.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true)
        links.first { it.text.toString() == "+1 555 0101" }.performClick()
        assertEquals(listOf(Manifest.permission.CALL_PHONE), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        val next = shadowOf(activity).nextStartedActivity
        // The dial intent uses a tel: Uri with the spaces removed from the number.
        assertEquals(Intent.ACTION_DIAL, next.action)
        assertEquals("tel:+15550101", next.dataString)
        // a link that no app takes is dropped
        shadowOf(app).checkActivities(true)
        shadowOf(activity).clearNextStartedActivities()
        links.first { it.text.toString() == "dana@example.org" }.performClick()
        assertNull(shadowOf(activity).nextStartedActivity)

        // a missing value adds no row
        activity = Robolectric.buildActivity(DriverActivity::class.java, Intent().putExtra("DRIVER_ID", "D02")).setup().get()
        assertEquals(listOf("Rob Rider", "Mobile", "+1 555 0122"), views(activity.findViewById(R.id.main_layout), TextView::class.java).map { it.text.toString() })
    }

    /**
     * first throws if the date is missing. Each call reads AppState.dates afresh, so it sees
     * values written since the last call.
     */
    private fun date(id: Int) = AppState.dates.first { it.dateId == id }

    /**
     * setup runs create, start and resume. Idling the main looper then runs work posted during
     * those steps, such as fragment transactions.
     */
    private fun open(intent: Intent): DateActivity =
        Robolectric.buildActivity(DateActivity::class.java, intent).setup().get().also { shadowOf(Looper.getMainLooper()).idle() }

    /**
     * single fails unless exactly one DateDetailFragment is attached.
     */
    private fun detailCells(activity: DateActivity) =
        views(activity.supportFragmentManager.fragments.filterIsInstance<DateDetailFragment>().single().mainLayout, RichTextView::class.java)

    /**
     * The !! throws if row 0 has no holder yet, so callers lay the list out with texts first.
     */
    private fun progress(list: RecyclerView) = list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.loading).visibility

    /** The texts of a list laid out tall enough for all its rows. */
    private fun texts(list: View): List<String> {
        // The exact 480 by 3000 size makes the list lay out rows down to 3000 pixels; any row
        // beyond that gets no holder and its texts are missed.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 3000)
        return views(list, TextView::class.java).map { it.text.toString() }
    }

    /**
     * A pre-order walk: a view of the given type is returned on its own without searching its
     * children, and any other ViewGroup is searched child by child, in order.
     */
    private fun <T : View> views(root: View, type: Class<T>): List<T> = when {
        type.isInstance(root) -> listOf(type.cast(root)!!)
        root is ViewGroup -> (0 until root.childCount).flatMap { views(root.getChildAt(it), type) }
        else -> emptyList()
    }
}
