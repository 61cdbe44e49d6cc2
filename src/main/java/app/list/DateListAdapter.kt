/*
 * Turns a list of DateRecord into RecyclerView rows. submitDates splits the records into open and
 * closed groups and fills rows with ListRow entries; the adapter then reads each entry's type to
 * pick a holder and its payload to bind it. Section headers and the trailing info row inflate
 * fixed layouts. Each date card is instead built in code from AppState.templateDetail when its
 * holder is created. Binding renders every collected text view against the record's fields and
 * shows or hides the icon views. submitDates only rebuilds rows, so the RecyclerView sees the
 * change only once it is notified afterwards.
 */
package app.list

import android.graphics.Color
import android.os.Build
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import app.detail.NamedImageView
import app.detail.RichTextView
import app.detail.SourcedFields
import app.detail.StrokedLinearLayout
import app.detail.TemplateRenderer
import app.detail.UnreadRow
import app.dialog.AppState
import app.info.StyleUtils
import app.model.DateRecord
import com.lanvaria.csmobile826298.R
import com.lanvaria.csmobile826298.app.style.TextStyle
import header.HeaderSpec
import table.ReportSection

class DateListAdapter: RecyclerView.Adapter<ViewHolder>() {
    /**
     * Holder for the trailing info row; its layout needs no binding, so it keeps no views.
     */
    class DateInfoHolder(view: View): ViewHolder(view)
    /**
     * Holder for the open/closed section headers; onBindViewHolder sets the label's text and color
     * from the row's payload.
     */
    class DateHeaderHolder(view: View): ViewHolder(view) {
        val label: TextView = view.findViewById(R.id.text)
    }
    /**
     * Builds one date card in code: a timeline container inside the given RelativeLayout, an
     * optional one-line summary from the template header, then one row per template section. It is
     * inner so the click listener can receive the adapter along with the holder.
     */
    inner class DateItemHolder(inflater: LayoutInflater, layout: RelativeLayout): ViewHolder(layout) {
        val timeline: StrokedLinearLayout
        val summary: UnreadRow
        /**
         * Every RichTextView of the card, the summary's included; onBindViewHolder renders each
         * one with the bound record's fields.
         */
        val dateViews = ArrayList<RichTextView>()
        /**
         * Icon cells of the card, whose image and visibility are chosen by name at bind time.
         */
        val infoViews = ArrayList<NamedImageView>()

        init {
            // View.foreground applies to all views only from API 23, so older versions get the
            // selectable background as the view's background instead. The attribute array is
            // recycled in finally even if reading the drawable throws.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
                val attrs = inflater.context.obtainStyledAttributes(
                    intArrayOf(android.R.attr.selectableItemBackground)
                )
                layout.foreground = try {
                    attrs.getDrawable(0)
                } finally {
                    attrs.recycle()
                }
            }else{
                val attrs = inflater.context.obtainStyledAttributes(
                    intArrayOf(android.R.attr.selectableItemBackground)
                )
                layout.background = try {
                    attrs.getDrawable(0)
                } finally {
                    attrs.recycle()
                }
            }
            // Clicks on the whole card go to ItemClickListener, which receives this holder and the
            // adapter.
            layout.setOnClickListener(ItemClickListener(this, this@DateListAdapter))

            timeline = StrokedLinearLayout(inflater.context)
            // 10dp converted to pixels for the current screen density, used as the margin on all
            // four sides of the timeline.
            val cardMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, inflater.context.resources.displayMetrics).toInt()
            val timelineLp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            timelineLp.setMargins(cardMargin, cardMargin, cardMargin, cardMargin)
            layout.addView(timeline, timelineLp)

            // The summary is filled and added only when the template has a header; its text view
            // then joins dateViews so it is rendered along with the row cells.
            summary = UnreadRow(inflater.context)
            (AppState.templateDetail?.header as HeaderSpec?)?.also { template ->
                summary.textView.value = template.templateText as String?
                summary.textView.contents = template.renderer as TemplateRenderer?
                summary.textView.style = template.styles as List<TextStyle>?
                summary.textView.maxLines = 1
                dateViews.add(summary.textView)
                timeline.addView(summary)
            }
            (AppState.templateDetail?.rows as List<ReportSection>?)?.let { rows ->
                for (row in rows) {
                    // Each template section becomes a horizontal row fixed at 35dp high, holding
                    // one view per column.
                    val rowLayout = LinearLayout(inflater.context)
                    val rowLp =
                        LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        )
                    val rowH =
                        TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            35f,
                            inflater.context.resources.displayMetrics
                        ).toInt()
                    rowLp.height = rowH
                    timeline.addView(rowLayout, rowLp)
                    // Cells without a width take what is left of 100 percent
                    var total = 100
                    // Each cell's weight is its width, or the remaining share for a cell without
                    // one, and the remainder shrinks for icon cells too. Example: widths 30, null,
                    // 20 give weights 30, 70 and 20, since the null cell takes 100 - 30 = 70.
                    for (cell in row.columns) {
                        val weight = cell.width ?: total
                        total -= weight
                        val icon = cell.iconName
                        // A cell with an icon name becomes a 24dp square image, centered
                        // vertically with 10dp side margins; its weight is not applied to it.
                        if (icon != null) {
                            val img = NamedImageView(inflater.context, icon)
                            infoViews.add(img)
                            val sizePx =
                                TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP,
                                    24f,
                                    inflater.context.resources.displayMetrics
                                ).toInt()
                            val imgLp = LinearLayout.LayoutParams(sizePx, sizePx)
                            imgLp.gravity = Gravity.CENTER_VERTICAL
                            val padPx =
                                TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP,
                                    10f,
                                    inflater.context.resources.displayMetrics
                                ).toInt()
                            imgLp.setMargins(padPx, 0, padPx, 0)
                            rowLayout.addView(img, imgLp)
                        } else {
                            // Any other cell becomes a RichTextView holding the cell's value,
                            // renderer and style, which is rendered only at bind time.
                            val elem = RichTextView(inflater.context)
                            elem.value = cell.value
                            elem.contents = cell.renderer
                            elem.style = cell.style
                            dateViews.add(elem)
                            val elemLp = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT)
                            // Width 0 with a weight lets LinearLayout share the row by weight; the
                            // percent is scaled to a fraction, so 30 becomes 0.3.
                            elemLp.weight = weight * 0.01f
                            val padPx =
                                TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP,
                                    10f,
                                    inflater.context.resources.displayMetrics
                                ).toInt()
                            elemLp.setMargins(padPx, 0, padPx, 0)
                            rowLayout.addView(elem, elemLp)
                        }
                    }
                }
            }
        }
    }

    // type 0: section header (payload 0 = open, 1 = closed), 1: date, 2: info row
    class ListRow(var type: Int, var payload: Any?)
    /**
     * Last list passed to submitDates; binding reads its records from rows instead.
     */
    var dates: List<DateRecord>? = null
    var onDateSelected: ((DateRecord) -> Unit)? = null
    /**
     * Flat display order built by submitDates; its indices are the adapter positions.
     */
    var rows = ArrayList<ListRow>()

    // Open dates (current state is a START or BREAK state) come first, then the others
    fun submitDates(dates: List<DateRecord>?) {
        this.dates = dates
        rows.clear()

        // A date counts as open when its current state is one of the states whose option parameter
        // is START or BREAK; every other date is closed.
        val openFilter = AppState.stateOptions.filter {
            it.parameter=="START" || it.parameter=="BREAK"
        }.map { it.state }
        // With a null list both filters are skipped, and rows stays empty after the clear.
        val openItems = dates?.filter {
            openFilter.contains(it.getCurrentState()?.state)
        }
        openItems?.let { openMatching ->
            val closedFilter = AppState.stateOptions.filter {
                it.parameter=="START" || it.parameter=="BREAK"
            }.map { it.state }
            val closedItems = dates?.filter {
                !closedFilter.contains(it.getCurrentState()?.state)
            }
            closedItems?.let { closedMatching ->
                if(openMatching.isNotEmpty()) {
                    // Header payload 0 marks the open section. Example: 2 open and 3 closed dates
                    // give header 0, two dates, header 1 and three dates, seven rows before any
                    // info row.
                    rows.add(ListRow(0, 0))
                    for(item in openMatching) {
                        rows.add(ListRow(1,item))
                    }
                }
                if(closedMatching.isNotEmpty()) {
                    // The closed header only separates the two groups, so closed dates alone are
                    // listed without any header.
                    if(openMatching.isNotEmpty()) {
                        rows.add(ListRow(0, 1))
                    }
                    for(item in closedMatching) {
                        rows.add(ListRow(1,item))
                    }
                }
                // The info row is added only when AppState.datesLimited is set and the list holds at
                // least datesMaxRows dates.
                if(AppState.datesLimited && (dates?.size?:0) >= AppState.datesMaxRows) {
                    rows.add(ListRow(2,null))
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return rows.size
    }

    override fun getItemViewType(position: Int): Int {
        // The row's type is the view type, so onCreateViewHolder receives 0, 1 or 2.
        return rows[position].type
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when(viewType) {
            0 -> {
                DateHeaderHolder(inflater.inflate(R.layout.list_item_date_header, parent, false))
            }
            1 -> {
                // Date cards get a fresh RelativeLayout, which DateItemHolder fills from the
                // current template; a card keeps the layout of the template present when it was
                // created.
                DateItemHolder(inflater, RelativeLayout(inflater.context))
            }
            else -> {
                // Every other type, which submitDates only creates as 2, gets the info layout.
                DateInfoHolder(inflater.inflate(R.layout.list_item_date_info, parent, false))
            }
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        with(holder) {
            if(this is DateHeaderHolder) {
                // Payload 0 shows the open label and color; any other value shows the closed ones.
                when(rows[position].payload as Int ) {
                    0 -> {
                        label.text = itemView.context.getString(R.string.dates_open)
                        label.setTextColor(ContextCompat.getColor(itemView.context, R.color.textColorDateOpen))
                    }
                    else -> {
                        label.text = itemView.context.getString(R.string.dates_closed)
                        label.setTextColor(ContextCompat.getColor(itemView.context, R.color.textColorDateClosed))
                    }
                }
            }else if(this is DateItemHolder) {
                val date = rows[position].payload as DateRecord
                // Record fields are wrapped once per bind and shared by every render of this card.
                val fields = StyleUtils.wrapFields(SourcedFields(date.fieldList))
                // With field colors on, the card takes its color from the record's "AnzColor"
                // field through Color.parseColor and uses black summary text; the field is read
                // with !!, so it has to be present. Otherwise the primary color is used with white
                // text.
                if(AppState.useFieldColors) {
                    val field = date.fieldList.get("AnzColor")!!
                    timeline.color = Color.parseColor(field.asString())
                    summary.setColor(Color.parseColor(field.asString()))
                    summary.setTextColor(Color.BLACK)
                }else{
                    timeline.color = ContextCompat.getColor(timeline.context, R.color.colorPrimary)
                    summary.setColor(ContextCompat.getColor(summary.context, R.color.colorPrimary))
                    summary.setTextColor(Color.WHITE)
                }

                // The unread marker shows only when the record both matches the driver and is
                // unread.
                val unread = date.isDriverMatch() && date.isDriverUnread()
                timeline.unread = unread
                summary.unread = unread

                // Each text view renders its own template value with the shared fields into
                // itself; a view without a renderer is left as it is.
                for (elem in dateViews) {
                    elem.contents?.render(elem.value, fields, elem)
                }
                for (img in dateViews) {
                    img.contents?.render(img.value, fields, img)
                }
                // Driver and Coach icons are hidden when their field is missing or its text starts
                // with "99"; State shows the current state's icon or none; any other name is
                // hidden.
                for (img in infoViews) {
                    var visible = true
                    when (img.name) {
                        "Driver" -> {
                            val driverCodeField = date.fieldList.get("DriverCode")
                            img.setImageResource(R.drawable.ic_driver)
                            if (driverCodeField == null || driverCodeField.asString().startsWith(
                                    "99"
                                )
                            ) {
                                visible = false
                            }
                        }
                        "Coach" -> {
                            val coachField = date.fieldList.get("Coach")
                            img.setImageResource(R.drawable.ic_coach)
                            if (coachField == null || coachField.asString().startsWith(
                                    "99"
                                )
                            ) {
                                visible = false
                            }
                        }
                        "State" -> {
                            val state = date.getCurrentState()?.icon
                            if (state != null) {
                                img.setImageResource(StyleUtils.getIconResource(state))
                            } else {
                                // Resource 0 clears an icon left from an earlier bind when the
                                // record has no state icon.
                                img.setImageResource(0)
                            }
                        }
                        else -> visible = false
                    }
                    // INVISIBLE rather than GONE keeps the icon's space, so the row's columns stay
                    // aligned across cards.
                    if (!visible) {
                        img.visibility = View.INVISIBLE
                    } else {
                        img.visibility = View.VISIBLE
                    }
                }
            }
        }
    }
}
