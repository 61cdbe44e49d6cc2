/*
 * Shows one DateRecord, picked from the fragment arguments, as rows built from the report template
 * in AppState.templateDetailList. A record the driver has not read is marked read locally, the
 * change is broadcast, and it is reported on a background thread. renderSection appends rows to
 * mainLayout, so onCreateView assigns mainLayout before any section renders. Sections that repeat
 * over Courses render once per course, with that course's fields as a second source.
 */
package app.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import app.dialog.AppState
import app.detail.RichTextView
import app.detail.SourcedFields
import app.licence.DriverReadHandler
import app.model.DateRecord
import table.ReportSection
import com.lanvaria.csmobile826298.R

class DateDetailFragment : Fragment() {
    companion object {
        const val DEFAULT_FLAGS = 0
    }

    lateinit var date: DateRecord
    lateinit var mainLayout: LinearLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_date_detail, container, false)
        // Without a template the bare layout is returned and date is never assigned, so any later
        // read of date would throw.
        val report = AppState.templateDetailList ?: return view
        // With MESSAGE_ID the date comes from that message's dates, otherwise from AppState.dates. A
        // missing DATE_ID matches dateId 0.
        val date = if (arguments?.containsKey("MESSAGE_ID") == true) {
            // The message lookup holds the lock on AppState.stateOptions; !! throws when no
            // message has the given id.
            val message = synchronized(AppState.stateOptions) {
                AppState.messages.firstOrNull { it.id == arguments?.getString("MESSAGE_ID") }!!
            }
            message.dates.firstOrNull { it.dateId == arguments?.getInt("DATE_ID", 0) }
        } else {
            AppState.dates.firstOrNull { it.dateId == arguments?.getInt("DATE_ID", 0) }
        }
        this.date = date!!

        this.mainLayout = view.findViewById<LinearLayout>(R.id.main)

        if (date.isDriverMatch()) {
            if (date.isDriverUnread()) {
                // The local field and state change come first, ahead of the broadcast and the
                // background report by DriverReadHandler.
                date.fieldList.get("DriverRead")?.value = 1

                // option is null when no state option has parameter READ, and it is passed to
                // applyState as is.
                val option = AppState.stateOptions.firstOrNull { it.parameter == "READ" }
                date.applyState(option)

                val intent = Intent("unreadStateChanged")
                inflater.context.sendBroadcast(intent)

                val handler = DriverReadHandler(inflater.context, date)
                Thread(java.lang.Runnable { handler.ensureDriverRead() }).start()
            }
        }

        val sources = listOf(SourcedFields(date.fieldList))
        for (section in report.rows as List<ReportSection>) {
            when (section.repeatSource) {
                "Courses" -> {
                    for (course in date.courses) {
                        // Tagging this source Courses lets a visibleIf or DriverCode entry whose
                        // Source attribute is Courses read this course's fields, while the date's
                        // own fields stay first in the list.
                        val sf = SourcedFields(course.fields).also { it.source = "Courses" }
                        val courseSources = listOf(SourcedFields(date.fieldList), sf)
                        renderSection(inflater.context, courseSources, section)
                    }
                }
                else -> {
                    // A section shown only with a Courses source is skipped when the record has no
                    // courses.
                    if (section.visibleIfSource == "Courses" && date.courses.size == 0) {
                        continue
                    }
                    renderSection(inflater.context, sources, section)
                }
            }
        }

        return view
    }

    /**
     * The row is added to mainLayout before nested sections render, so their rows come below it,
     * and its own columns are filled in afterwards.
     */
    fun renderSection(context: Context, sources: List<SourcedFields>, section: ReportSection) {
        val condition = section.visibleIf
        if (condition != null) {
            // If no source carries the condition's Source attribute, field is null and the section
            // is hidden.
            val sf = sources.firstOrNull { it.source == condition.attributes["Source"] }
            val field = sf?.fields?.get(condition.key)
            // types 3 and 4 count as set when their number is non-zero, the others when their text is not empty
            val satisfied = when {
                field == null -> false
                field.type == 3 || field.type == 4 -> field.asInt() != 0
                else -> field.asString().isNotEmpty()
            }
            if (!satisfied) {
                return
            }
        }
        val row = LinearLayout(context)
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT,
        )

        // A section with neither subsections nor columns becomes an empty spacer row 20dp tall.
        if (section.sections.size == 0 && section.columns.size == 0) {
            params.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20F,
                context.resources.displayMetrics).toInt()
        }

        mainLayout.addView(row, params)

        for (s in section.sections) {
            renderSection(context, sources, s)
        }

        // Widths are percentages of the row, and a column with no width takes what the earlier
        // columns left; for example, widths 30 and none give weights 0.3 and 0.7.
        var remaining = 100
        for (column in section.columns) {
            val weight = column.width ?: remaining
            remaining -= weight

            val view = RichTextView(context)
            view.style = column.style
            view.htmlAllowed = true

            column.renderer.render(column.value, sources, view)
            // The text links to driver:<id> only when the DriverCode value matches a record in
            // AppState.contacts.
            val driverCode = column.renderer.entries.firstOrNull { it.key == "DriverCode" }
            if (driverCode != null) {
                val sf = sources.firstOrNull { it.source == driverCode.attributes["Source"] }
                val field = sf?.fields?.get(driverCode.key)
                val record = AppState.contacts.firstOrNull { it.id == field?.asString() }
                if (record != null) {
                    view.setLink("driver:${record.id}")
                }
            }

            // A zero width with a weight lets the weights split the row between columns, with 10dp
            // margins on each side.
            val lp = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT)
            lp.weight = weight.toFloat() * 0.01f
            val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10F,
                context.resources.displayMetrics).toInt()
            lp.setMargins(padding, 0, padding, 0)

            row.addView(view, lp)
        }
    }

}
