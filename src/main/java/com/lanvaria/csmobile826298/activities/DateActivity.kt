/*
 * Shows one date record with a rendered header row and a tabbed pager of its documents. onCreate
 * first sends the user back to the splash screen until AppState is ready. It then resolves the
 * date, either from the dates of a message or from AppState.dates, using the intent extras. The
 * header template from AppState.templateDetailList is filled with the date's fields and placed in
 * the subject container. DocumentPagerAdapter feeds the ViewPager, and the TabLayout is attached
 * to it.
 */
package com.lanvaria.csmobile826298.activities

import app.list.DocumentPagerAdapter
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import base.BaseActivity
import com.google.android.material.tabs.TabLayout
import com.lanvaria.csmobile826298.R
import app.detail.SourcedFields
import app.detail.UnreadRow
import app.model.DateRecord
import app.model.Message
import app.dialog.AppState
import app.info.StyleUtils
import header.HeaderSpec

class DateActivity : BaseActivity() {
    private lateinit var toolbar: Toolbar
    /**
     * Stays null unless the intent carries MESSAGE_ID.
     */
    private var message: Message? = null
    /**
     * Set in every path of onCreate that does not finish early, so later code can read it.
     */
    private lateinit var date: DateRecord

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_date)

        // Go back to the splash screen while the app data is not loaded.
        if (!AppState.ready) {
            val intent = Intent(this, SplashActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
            finish()
            return
        }

        // With MESSAGE_ID, the message must be in AppState.messages and the DATE_ID must be among its
        // dates. A message or date no longer held closes the screen.
        if (intent != null && intent.hasExtra("MESSAGE_ID")) {
            // finish() returns Unit, so `?: return finish()` closes the screen and leaves onCreate
            // in one step.
            message = AppState.messages.firstOrNull { it.id == intent?.getStringExtra("MESSAGE_ID") } ?: return finish()
            date = message!!.dates.firstOrNull { it.getDateId() == intent?.getIntExtra("DATE_ID", DEFAULT_ID) } ?: return finish()
        } else {
            // Without MESSAGE_ID, the date comes from AppState.dates. A missing DATE_ID is looked up
            // as 0.
            date = AppState.dates.firstOrNull { it.getDateId() == intent?.getIntExtra("DATE_ID", DEFAULT_ID) } ?: return finish()
        }

        // Toolbar back navigation simply finishes this activity.
        toolbar = findViewById(R.id.toolbar)
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        toolbar.setNavigationOnClickListener { finish() }

        // With no detail template loaded, neither the header row nor the pager is set up.
        AppState.templateDetailList?.let {

            (it.header as HeaderSpec?)?.let { header ->
                val sourcedFields = StyleUtils.wrapFields(SourcedFields(date.fieldList))

                // The header row is built even when the header has no renderer, in which case it
                // keeps only its style.
                val row = UnreadRow(this)
                row.textView.setStyle(header.styles)
                header.renderer?.render(
                        header.templateText,
                        sourcedFields,
                        row.textView
                )
                val params =
                        LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                // The row fills the width of the subject container and takes its own content
                // height.
                findViewById<RelativeLayout>(R.id.subject).addView(row, params)

            }
            // message is null when the date came from AppState.dates.
            val adapter = DocumentPagerAdapter(this, message, date, supportFragmentManager)

            val viewPager = findViewById<ViewPager>(R.id.view_pager)
            // The adapter receives the same date and optional message that were resolved above.
            viewPager.adapter = adapter

            val tabs = findViewById<TabLayout>(R.id.tabs)
            // The tabs take their titles and their number from the pager adapter's pages.
            tabs.setupWithViewPager(viewPager)

        }
    }

    companion object {
        /**
         * Used when DATE_ID is absent, so such an intent looks up the date whose id is 0.
         */
        const val DEFAULT_ID = 0
    }
}
