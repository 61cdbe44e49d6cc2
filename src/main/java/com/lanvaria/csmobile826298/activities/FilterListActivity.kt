/*
 * Shows a single-choice list supplied by the caller and reports the picked key back. The TITLE,
 * LIST and SELECTED extras give the toolbar title, the items and the current key. Tapping an item
 * always finishes the screen, setting result 2000 with KEY only when the key differs from
 * SELECTED.
 */
package com.lanvaria.csmobile826298.activities

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.DividerItemDecoration
import com.lanvaria.csmobile826298.R
import app.list.FilterListAdapter
import app.dialog.AppState

class FilterListActivity : AppCompatActivity() {

    lateinit var adapter: FilterListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_filter_list)

        if(!AppState.isReady()) {

            val intent = Intent(this, SplashActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
            finish()

        } else {

            val title = intent?.getStringExtra("TITLE")
            // The typed getParcelableArrayListExtra exists from API 33, and older versions use the
            // deprecated form; a missing LIST extra makes the cast to List throw.
            val list = (if (Build.VERSION.SDK_INT >= 33) {
                intent.getParcelableArrayListExtra("LIST", FilterListAdapter.FilterItem::class.java)
            } else {
                @Suppress("DEPRECATION") intent.getParcelableArrayListExtra<FilterListAdapter.FilterItem>("LIST")
            }) as List<FilterListAdapter.FilterItem>
            val selected = intent?.getStringExtra("SELECTED")

            val toolbar = findViewById<Toolbar>(R.id.toolbar)
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
            toolbar.setNavigationOnClickListener { finish() }
            findViewById<TextView>(R.id.toolbar_title).text = title

            adapter = FilterListAdapter(selected, list)

            val recycler = adapter
            adapter.setOnItemClickListener {
                // Tapping the already selected item finishes without setResult, so the caller gets
                // the default cancelled result and changes nothing.
                if(it.key != selected) {
                    val retIntent = Intent()
                    retIntent.putExtra("KEY", it.key)
                    setResult(2000, retIntent)
                }
                finish()
            }

            val listView = findViewById<RecyclerView>(R.id.list)
            listView.setLayoutManager(LinearLayoutManager(this))
            listView.setAdapter(recycler)
            listView.addItemDecoration(DividerItemDecoration(listView.getContext(), DividerItemDecoration.VERTICAL))

        }

    }

}
