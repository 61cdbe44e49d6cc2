/*
 * Lists the documents of a DateRecord, found from the fragment arguments, in a RecyclerView.
 * DocumentsHandler fetches the list on a background thread, and the list is redrawn on the UI
 * thread once the fetch succeeds. Tapping a document marks it selected and opens it through a
 * DispatchTask on a new thread. A file returned through documentPicker is uploaded by
 * UploadDocumentAction. documentPicker is registered while the fragment is constructed, which
 * registerForActivityResult requires.
 */
package app.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.dialog.AppState
import app.licence.ApiResponseHandler
import app.licence.DocumentsHandler
import app.licence.DateDocumentHandler
import app.list.DocumentAdapter
import app.model.DateRecord
import app.tasks.DispatchTask
import com.lanvaria.csmobile826298.R
import org.json.JSONObject
import java.io.File

class DateDocumentsFragment : Fragment() {
    companion object {
        const val DEFAULT_SORT = 0
    }

    lateinit var date: DateRecord
    lateinit var adapter: DocumentAdapter
    @JvmField var cacheFile: File? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_date_documents, container, false)

        val date = if (arguments?.containsKey("MESSAGE_ID") == true) {
            val message = synchronized(AppState.stateOptions) {
                AppState.messages.firstOrNull { it.id == arguments?.getString("MESSAGE_ID") }!!
            }
            message.dates.firstOrNull { it.dateId == arguments?.getInt("DATE_ID", 0) }
        } else {
            AppState.dates.firstOrNull { it.dateId == arguments?.getInt("DATE_ID", 0) }
        }
        // Throws when no record matches, or earlier when MESSAGE_ID names no message.
        this.date = date!!

        this.adapter = DocumentAdapter(date).also {
            it.onItemClickListener = handler@{ document, position ->
                if (document.selected) {
                    return@handler
                }
                document.selected = true

                this.adapter.notifyItemChanged(position)

                val handler = DateDocumentHandler(this.requireContext(), document)
                Thread(DispatchTask(4, handler, OpenDocumentAction(position, this, document))).start()
            }
        }

        view.findViewById<RecyclerView>(R.id.documents).also {
            it.layoutManager = LinearLayoutManager(inflater.context)
            it.adapter = this.adapter
            it.addItemDecoration(DividerItemDecoration(it.context, DividerItemDecoration.VERTICAL))
        }

        val handler = DocumentsHandler(inflater.context, this@DateDocumentsFragment.date)
        handler.listener = object : ApiResponseHandler.ResponseListener {
            @SuppressLint("NotifyDataSetChanged")
            override fun onSuccess() {
                // onSuccess runs on the fetching thread, so the adapter refresh is posted to the
                // UI thread; it is dropped when the fragment has no activity.
                activity?.runOnUiThread {
                    adapter.notifyDataSetChanged()
                }
            }
            override fun onError(json: JSONObject) {
                // No action
            }
        }
        Thread() { handler.fetchDocuments() }.start()

        return view
    }

    // Launched with the viewer chooser: a file the viewer hands back (an edited copy) is uploaded.
    @JvmField var documentPicker: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) handler@{ result ->
        val uri: Uri? = if (result.resultCode == Activity.RESULT_OK) result.data?.data else null
        // A cancelled result, or one without data, gives a null uri, and nothing is uploaded.
        if (uri == null) {
            return@handler
        }
        // The upload runs off the UI thread with the activity's base context.
        Thread(UploadDocumentAction(this.requireActivity().baseContext, this, uri)).start()
    }
}
