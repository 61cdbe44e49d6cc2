/*
 * Dispatches a click by an integer action code to the object the listener was built with. It
 * closes one of three activities, applies filters, opens a link held by a RichTextView, or, for
 * any other code, refilters the message list of each MessageOverviewFragment in a container
 * fragment. target is cast to the type each code expects, so a code paired with the wrong object
 * throws ClassCastException when clicked. Links starting with "tel:" open the dialler, "driver:"
 * opens DriverActivity for a known contact, and any other link goes to ACTION_VIEW.
 */
package app.listeners

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.util.Log
import android.view.View

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.lanvaria.csmobile826298.activities.DateStateListActivity
import com.lanvaria.csmobile826298.activities.DriverActivity
import com.lanvaria.csmobile826298.activities.FilterActivity
import com.lanvaria.csmobile826298.activities.FilterListActivity
import com.lanvaria.csmobile826298.activities.MessagesActivity
import com.lanvaria.csmobile826298.fragments.MessageOverviewContainerFragment

import app.dialog.AppState
import app.detail.RichTextView
import app.fragment.MessageOverviewFragment
import app.messages.MessageKind

class ActionClickListener(@JvmField val actionType: Int, @JvmField val target: Any) : View.OnClickListener {
    override fun onClick(v: View) {
        // Codes 0 to 4 have named branches; every other value is treated as a message overview
        // refresh.
        when (actionType) {

            CLOSE_DATE_STATE_LIST -> {
                val activity = target as DateStateListActivity
                activity.finish()
            }
            APPLY_FILTERS -> {
                (target as FilterActivity).applyFilters()
            }
            CLOSE_FILTER_LIST -> {
                val activity = target as FilterListActivity
                activity.finish()
            }
            CLOSE_MESSAGES -> {
                val activity = target as MessagesActivity
                activity.finish()
            }
            OPEN_LINK -> {
                val view = target as RichTextView
                val link = view.link
                // A RichTextView without a link ignores the click.
                if (link != null) {
                    Log.d("CSBus", link)
                    val intent: Intent
                    if (link.startsWith("tel:")) {
                        // "tel:" is 4 characters, so this keeps just the number, which is put back
                        // under the same scheme for the dial intent.
                        val number = link.substring(4)
                        // On a device without telephony the click does nothing, before any
                        // permission is asked for.
                        if (!view.getContext().packageManager
                                .hasSystemFeature(PackageManager.FEATURE_TELEPHONY)
                        ) return
                        if (ContextCompat.checkSelfPermission(
                                view.getContext(), Manifest.permission.CALL_PHONE
                            ) != PackageManager.PERMISSION_GRANTED
                        ) {
                            Log.i("CSBus", "no permission for 'CALL_PHONE'")
                            // The view's context must be an Activity here. The request code is 0.
                            // Dialling needs no permission, so the dialler opens all the same.
                            ActivityCompat.requestPermissions(
                                view.getContext() as Activity,
                                arrayOf(Manifest.permission.CALL_PHONE),
                                0
                            )
                        }
                        // Reached whether or not permission was granted, and before the user
                        // answers any request.
                        intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$number"))
                    } else if (link.startsWith("driver:")) {
                        // "driver:" is 7 characters. The rest must equal a driver id, or the
                        // click does nothing.
                        val id = link.substring(7)
                        val entry = AppState.contacts.firstOrNull { it.id == id } ?: return
                        intent = Intent(view.getContext(), DriverActivity::class.java)
                        intent.putExtra("DRIVER_ID", entry.id)
                    } else {
                        // Any link that is neither "tel:" nor "driver:" is handed to whatever app
                        // views its URI. With no such app the click does nothing.
                        intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
                    }
                    // startActivity is shared by all three link kinds.
                    try {
                        view.getContext().startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        e.printStackTrace()
                    }
                }
            }

            else -> {
                // Only child fragments of type MessageOverviewFragment are refreshed; any other
                // children are left alone.
                val fragment = target as MessageOverviewContainerFragment
                for (child in fragment.childFragmentManager.fragments) {
                    if (child is MessageOverviewFragment) {
                        val adapter = child.adapter
                        // When checked, the switch selects MESSAGE entries, otherwise STATE
                        // entries. Each pass builds a new list, so AppState.messages itself
                        // keeps its contents.
                        val posts =
                            if (fragment.messagesSwitch.isChecked) AppState.messages.filterTo(ArrayList()) {
                                it.messageType == MessageKind.MESSAGE
                            } else AppState.messages.filterTo(ArrayList()) {
                                it.messageType == MessageKind.STATE
                            }
                        // The adapter gets the new list, then redraws all rows, because the
                        // filtered list may differ from the old one at any position.
                        adapter.messages = posts
                        child.adapter.notifyDataSetChanged()
                    }
                }
            }

        }
    }

    /**
     * The codes are private, so other code passes the bare numbers 0 to 4; an unknown number
     * silently takes the message overview branch.
     */
    companion object {
        private const val CLOSE_DATE_STATE_LIST = 0
        private const val APPLY_FILTERS = 1
        private const val CLOSE_FILTER_LIST = 2
        private const val CLOSE_MESSAGES = 3
        private const val OPEN_LINK = 4
    }
}
