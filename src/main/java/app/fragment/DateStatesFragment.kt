/*
 * Shows the states of one date in a list and lets the user pick a new state for it. onCreateView
 * finds the date either in AppState.dates or, when a MESSAGE_ID argument is present, among that
 * message's own dates. It then wires a DateStateAdapter to the RecyclerView and starts a
 * StatesHandler on a background thread; a successful load rebuilds the list on the UI thread.
 * Tapping the adapter opens DateStateListActivity with the same ids, and its result returns
 * through intentLauncher, which applies the chosen state, sends it to the server with
 * SetStateHandler on another thread and refreshes the list.
 */
package app.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.dialog.AppState
import app.licence.ApiResponseHandler
import app.licence.SetStateHandler
import app.licence.StatesHandler
import app.list.DateStateAdapter
import app.model.DateRecord
import app.model.Message
import com.lanvaria.csmobile826298.R
import com.lanvaria.csmobile826298.activities.DateStateListActivity
import org.json.JSONObject

class DateStatesFragment : Fragment() {

    /**
     * Set in onCreateView before the adapter is built, and every later callback reads it, so the
     * lookup must succeed or view creation fails.
     */
    private lateinit var date: DateRecord
    /**
     * Stays null when the date comes from AppState.dates; when set, its id is forwarded to the
     * state picker.
     */
    private var message: Message? = null
    private lateinit var adapter: DateStateAdapter

    /**
     * Registered when the fragment is constructed, which the Activity Result API requires before
     * the fragment starts. The list is rebuilt for any result code, not only 2000.
     */
    @SuppressLint("NotifyDataSetChanged")
    private val intentLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        // A state picked in the state list (code 2000 with STATE_ID) is set on the date at once and
        // sent to the server.
        if (it.resultCode == 2000) {
            // The STATE_ID extra is compared with each option id; a missing extra or an unknown id
            // matches nothing, so neither the date nor the server changes.
            AppState.stateOptions.firstOrNull { option -> option.id == it.data?.getStringExtra("STATE_ID") }?.let { option ->
                date.applyState(option)
                // applyState has already run, so the list rebuilt below shows the new state
                // without waiting for the server call, which runs off the main thread.
                val handler = SetStateHandler(requireContext(), date, option)
                Thread { handler.execute() }.start()
            }
        }
        this.adapter.buildList()
        this.adapter.notifyDataSetChanged()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_date_states, container, false)

        // A missing arguments bundle also takes this branch; the id is then null and no date
        // matches.
        if (arguments?.containsKey("MESSAGE_ID") != true) {
            val id = arguments?.getInt("DATE_ID", NO_ID)
            // The cast throws when no date has this id, so callers must pass a DATE_ID that exists
            // in AppState.dates; NO_ID (0) is used when the key is absent.
            date =  AppState.dates.firstOrNull { it.dateId == id } as DateRecord
        } else {
            // The preview list is only read while holding the AppState.stateOptions lock.
            synchronized(AppState.stateOptions) {
                val messageId = arguments?.getString("MESSAGE_ID")
                message = AppState.messages.firstOrNull { it.id == messageId } as Message
            }
            val id = arguments?.getInt("DATE_ID", NO_ID)
            // In this branch the date is searched only among the message's dates, and the cast
            // throws if it is not there.
            date = message?.dates?.firstOrNull { it.dateId == id } as DateRecord
        }

        adapter = DateStateAdapter(inflater.context, date)
        // MESSAGE_ID is forwarded only when a message was found, so the picker receives the same
        // ids this fragment was created with.
        adapter.listener = {
            val intent = Intent(activity, DateStateListActivity::class.java)
            message?.let { intent.putExtra("MESSAGE_ID", it.id) }
            intent.putExtra("DATE_ID", date.dateId)
            intentLauncher.launch(intent)
        }

        val list: RecyclerView = root.findViewById(R.id.states)
        list.layoutManager = LinearLayoutManager(inflater.context)
        list.adapter = adapter

        // StatesHandler runs as a Runnable on its own thread. onSuccess therefore hops to the UI
        // thread, and activity is null-checked because the fragment may have been detached by
        // then. onError does nothing, so the list stays as first built.
        val response = StatesHandler(inflater.context, date).also {
            it.listener = object : ApiResponseHandler.ResponseListener {
                @SuppressLint("NotifyDataSetChanged")
                override fun onSuccess() {
                    activity?.runOnUiThread {
                        adapter.buildList()
                        adapter.notifyDataSetChanged()
                    }
                }

                override fun onError(json: JSONObject) {
                }
            }
        }
        Thread(response).start()

        return root
    }

    companion object {
        const val NO_ID = 0
    }
}
