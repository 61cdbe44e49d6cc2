package com.lanvaria.csmobile826298.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanvaria.csmobile826298.R
import app.dialog.AppState
import app.list.MessagesAdapter
import app.listeners.ActionClickListener
import app.listeners.ContentLayoutListener
import app.listeners.MessageClickListener
import app.listeners.MessageTextLayoutListener
import app.licence.MessageReadHandler
import app.model.Message

class MessagesActivity : AppCompatActivity() {
    lateinit var adapter: MessagesAdapter
    private lateinit var recyclerView: RecyclerView
    lateinit var message: Message

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_messages)

        if (!AppState.ready) {
            val intent = Intent(this, SplashActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
            startActivity(intent)
            finish()
            return
        }

        val container = this.findViewById<View>(android.R.id.content) as ViewGroup
        val view = container.getChildAt(0)
        view.viewTreeObserver.addOnGlobalLayoutListener(
            ContentLayoutListener(
                view,
                this
            )
        )

        val messageId = intent?.getStringExtra("MESSAGE_ID")
        message = AppState.messages.firstOrNull { it.id == messageId } as Message
        if (message.isRead == 0) {
            message.isRead = 1
            sendBroadcast(Intent("unreadStateChanged"))
            val handler = MessageReadHandler(this, message)
            Thread { handler.execute() }.start()
        }

        val toolbar = this.findViewById<Toolbar>(R.id.toolbar)
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        toolbar.setNavigationOnClickListener(
            ActionClickListener(
                3,
                this
            )
        )

        val title = this.findViewById<TextView>(R.id.toolbar_title)
        title.text = message.sender

        adapter =
            MessagesAdapter(
                this,
                message
            )
        adapter.onItemClick = { date ->
            val intent = Intent(this, DateActivity::class.java).apply {
                putExtra("MESSAGE_ID", message.id)
                putExtra("DATE_ID", date.getDateId())
            }
            startActivity(intent)
        }

        recyclerView = this.findViewById(R.id.messages)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter

        val messageText = this.findViewById<EditText>(R.id.message_text)
        messageText.addOnLayoutChangeListener(
            MessageTextLayoutListener(
                this
            )
        )

        val sendButton = this.findViewById<ImageButton>(R.id.send_button)
        sendButton.setOnClickListener(
            MessageClickListener(
                0,
                messageText,
                this
            )
        )

        scrollToBottom()
    }

    fun scrollToBottom() {
        recyclerView.post { recyclerView.scrollToPosition(adapter.itemCount - 1) }
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
