/*
 * Lists messages, scoped either to one date or, when there is no date, to the message kind chosen
 * by the parent container's switch. onCreateView resolves the optional date, filters
 * AppState.messages into a MessageOverviewAdapter and registers MessageRefreshReceiver, which
 * repeats the same filtering whenever a "didRefresh" broadcast arrives. Pull-to-refresh is enabled
 * only for the unscoped list. It broadcasts "userAction" with "pullToRefresh", and after a fixed
 * 5000 ms delay it broadcasts "pullToRefreshComplete" and hides the spinner. Clicking a message
 * opens MessagesActivity with that message's id.
 */
package app.fragment

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.postDelayed
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.dialog.AppState
import app.messages.MessageKind
import app.list.MessageOverviewAdapter
import app.model.DateRecord
import app.model.Message
import com.lanvaria.csmobile826298.R
import com.lanvaria.csmobile826298.activities.MessagesActivity
import com.lanvaria.csmobile826298.fragments.MessageOverviewContainerFragment

class MessageOverviewFragment : Fragment() {

    /**
     * Assigned in onCreateView; onResume and the receiver both use it, so they depend on the view
     * having been created first.
     */
    lateinit var adapter: MessageOverviewAdapter

    @SuppressLint("NotifyDataSetChanged")
    override fun onResume() {
        super.onResume()
        // Only redraws the current rows; re-filtering of the message list happens in
        // MessageRefreshReceiver.
        this.adapter.notifyDataSetChanged()
    }

    /**
     * Null means the unscoped view, and it also decides whether pull-to-refresh is enabled.
     */
    private var date: DateRecord? = null

    /**
     * Holds this fragment so that onReceive can read its date, adapter and parentFragment.
     */
    private val refreshReceiver = MessageRefreshReceiver(this)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.fragment_messageoverview, container, false)
        val messages: List<Message>

        // With MESSAGE_ID, the date must exist among that message's dates or the cast throws;
        // without it, an unknown DATE_ID simply leaves date null.
        date = if (arguments?.containsKey("MESSAGE_ID") == true) {
            val templateMessage = synchronized(AppState.stateOptions) {
                val messageId = arguments?.getString("MESSAGE_ID")
                AppState.messages.firstOrNull { it.id == messageId } as Message
            }
            val templateDateId = arguments?.getInt("DATE_ID", NO_ID)
            templateMessage.dates.firstOrNull { it.dateId == templateDateId } as DateRecord
        } else {
            val id = arguments?.getInt("DATE_ID", NO_ID)
            AppState.dates.firstOrNull { it.dateId == id }
        }

        // For example, with no date and the switch on, only MESSAGE messages are shown, and with
        // the switch off only STATE messages. With a date, only MESSAGE messages containing that
        // date are shown, whatever the switch says.
        messages = if (date == null) {
            // Requires the parent to be a MessageOverviewContainerFragment; any other parent makes
            // the cast throw.
            if ((requireParentFragment() as MessageOverviewContainerFragment).messagesSwitch.isChecked) {
                AppState.messages.filter { it.messageType == MessageKind.MESSAGE }
            } else {
                AppState.messages.filter { it.messageType == MessageKind.STATE }
            }
        } else {
            AppState.messages.filter { it.messageType == MessageKind.MESSAGE && it.containsDate(date!!) }
        }

        this.adapter = MessageOverviewAdapter(inflater.context, messages)
        this.adapter.onItemClickListener = {
            val intent = Intent(activity, MessagesActivity::class.java)
            intent.putExtra("MESSAGE_ID", it.id)
            startActivity(intent)
        }

        val refresh: SwipeRefreshLayout = root.findViewById(R.id.pullToRefresh)
        refresh.setOnRefreshListener {
                Handler(Looper.getMainLooper()).post {
                    inflater.context.sendBroadcast(Intent("userAction").also { intent ->
                        intent.putExtra("action", "pullToRefresh")
                    })

                    // The completion broadcast and the spinner reset come after a fixed 5 s,
                    // whether or not any refresh has actually finished.
                    Handler(Looper.getMainLooper()).postDelayed(5000) {
                        inflater.context.sendBroadcast(Intent("userAction").also { intent ->
                            intent.putExtra("action", "pullToRefreshComplete")
                        })
                        refresh.isRefreshing = false
                    }
                }
        }
        // Lists scoped to a date cannot be pulled to refresh.
        refresh.isEnabled = this.date == null

        val list: RecyclerView = root.findViewById(R.id.messages)
        list.layoutManager = LinearLayoutManager(inflater.context)
        list.adapter = this.adapter
        list.addItemDecoration(DividerItemDecoration(list.context, DividerItemDecoration.VERTICAL))

        // The receiver is registered with the view and unregistered when the view is destroyed.
        // It re-filters the list when "didRefresh" arrives.
        inflater.context.registerReceiver(refreshReceiver, IntentFilter("didRefresh"))

        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        requireContext().unregisterReceiver(refreshReceiver)
    }

    companion object {
        const val NO_ID = 0
    }

    /**
     * Repeats the filtering rules of onCreateView, so both places must change together.
     */
    class MessageRefreshReceiver(private val fragment: MessageOverviewFragment) : BroadcastReceiver() {
        @SuppressLint("NotifyDataSetChanged")
        override fun onReceive(context: Context, intent: Intent?) {
            // let returns a non-null Unit, so the elvis branch runs only when date is null.
            // Without a parent fragment nothing is re-filtered, but the adapter is still notified.
            fragment.date?.let { date -> fragment.adapter.messages = AppState.messages.filter { it.messageType == MessageKind.MESSAGE && it.containsDate(date) } }
                ?: fragment.parentFragment?.let {
                    if ((it as MessageOverviewContainerFragment).messagesSwitch.isChecked) {
                        fragment.adapter.messages = AppState.messages.filter { it.messageType == MessageKind.MESSAGE }
                    } else {
                        fragment.adapter.messages = AppState.messages.filter { it.messageType == MessageKind.STATE }
                    }
                }


            fragment.adapter.notifyDataSetChanged()
        }
    }
}
