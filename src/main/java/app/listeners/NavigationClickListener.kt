package app.listeners

import android.view.View

import com.lanvaria.csmobile826298.fragments.DatesFragment
import com.lanvaria.csmobile826298.fragments.DatesResponseListener

import app.dialog.AppState
import app.licence.RefreshHandler

/**
 * Dispatches on kind. Kind 1 serves the all/own segments of the dates screen: the choice is kept in
 * AppState.ownDates, which the refresh request sends, and a refresh is started whose reply redraws
 * the list. Any other kind does nothing.
 */
class NavigationClickListener(@JvmField val kind: Int, @JvmField val target: Any) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (kind) {
            1 -> {
                val fragment = target as DatesFragment
                // A radio button is checked before its click listener runs, so this reads the new
                // choice.
                AppState.ownDates = !fragment.allSegment.isChecked
                val handler = RefreshHandler(fragment.requireContext())
                handler.listener = DatesResponseListener(fragment)
                handler.startRefresh()
            }
        }
    }
}
