/*
 * Shows the details of one contact, picked by the DRIVER_ID extra from AppState.contacts. When
 * AppState is ready, onCreate builds the screen into main_layout from top to bottom. It adds an
 * optional bold name row, then for each non-null phone, mobile and email a spacer and a
 * header/value pair from addInfoRow.
 */
package com.lanvaria.csmobile826298.activities

import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.lanvaria.csmobile826298.R
import app.detail.RichTextView
import app.detail.UnreadRow
import app.dialog.AppState
import com.lanvaria.csmobile826298.app.style.TextStyle
import app.model.Contact
import java.util.regex.Pattern

class DriverActivity : AppCompatActivity() {

    lateinit var driver: Contact


    /**
     * Appends two rows to layout: the bold title, then the value with its anchor tags reduced to
     * their inner text, the href going to setLink. With no anchor, link stays null and the value
     * is shown unchanged.
     */
    fun addInfoRow(layout: LinearLayout, title: String, value: String) {
        // 10dp is converted to pixels and truncated, so at density 2.625 it is 26.25, giving 26 px
        // for the left and right margins.
        val margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, resources.displayMetrics).toInt()

        //header
        val headerLayout = LinearLayout(this)
        layout.addView(headerLayout, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        val headerTextView = RichTextView(this)
        headerTextView.setStyle(arrayOf(TextStyle.BOLD).toSet())
        headerTextView.text = title
        headerLayout.addView(headerTextView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT).apply {
            setMargins(margin, 0, margin, 0)
        })

        //value
        var finalValue = value
        var link: String? = null

        // Define the regular expression pattern to match anchor tags
        val regex = "<a\\s+(?:[^>]*?\\s+)?href=\"([^\"]*)\">(.*?)</a>"
        val pattern = Pattern.compile(regex)
        val matcher = pattern.matcher(value) // value is your HTML string

        // Loop through the matches found in the input text
        while (matcher.find()) {
            // replace swaps every copy of the whole tag in finalValue, while the matcher keeps
            // scanning the original value.
            finalValue = finalValue.replace(matcher.group(), matcher.group(2)!!)
            // Each match overwrites link, so with several anchors only the last href reaches
            // setLink.
            link = matcher.group(1)
        }

        val bodyLayout = LinearLayout(this)
        layout.addView(bodyLayout, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        val bodyTextView = RichTextView(this)
        bodyTextView.setStyle(arrayOf(TextStyle.BOLD).toSet())
        bodyTextView.text = finalValue
        bodyTextView.setLink(link)
        bodyLayout.addView(bodyTextView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT).apply {
            setMargins(margin, 0, margin, 0)
        })

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_driver)

        // When not ready, driver is never assigned, and nothing below reads it on that path.
        if(!AppState.ready) {

            val intent = Intent(this, SplashActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
            finish()

        } else {

            val toolbar = findViewById<Toolbar>(R.id.toolbar)
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
            toolbar.setNavigationOnClickListener { finish() }
            findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.title_driver)

            //find driver
            run {
                val id = intent?.getStringExtra("DRIVER_ID")
                // DRIVER_ID must name an entry in AppState.contacts that is a Contact.
                // Otherwise the cast throws, since null or another type can't be cast.
                driver = AppState.contacts.firstOrNull { it.id == id } as Contact
            }


            val mainLayout = findViewById<LinearLayout>(R.id.main_layout)

            if(driver.name != null) {
                val row = UnreadRow(this)
                row.textView.setStyle(arrayOf(TextStyle.BOLD).toSet())
                row.textView.text = driver.name
                mainLayout.addView(row, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            }

            driver.phone?.let {
                addSpacer(mainLayout)
                addInfoRow(mainLayout, "Phone", it)
            }

            driver.mobile?.let {
                addSpacer(mainLayout)
                addInfoRow(mainLayout, "Mobile", it)
            }

            driver.email?.let {
                addSpacer(mainLayout)
                addInfoRow(mainLayout, "E-Mail", it)
            }

        }





    }

    /**
     * Adds an empty full-width view 20dp tall, which is 60 px at density 3, to separate the info
     * rows.
     */
    fun addSpacer(mainLayout: LinearLayout) {
        val view = LinearLayout(this)
        mainLayout.addView(view, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, resources.displayMetrics).toInt()
        })
    }


}
