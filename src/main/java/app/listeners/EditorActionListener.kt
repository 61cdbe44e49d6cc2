package app.listeners

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import com.lanvaria.csmobile826298.activities.LoginActivity

/**
 * The keyboard's done action on the licence field signs in, the same as the sign-in button. Other
 * actions are left to the field.
 */
class EditorActionListener(@JvmField val activity: LoginActivity) : TextView.OnEditorActionListener {
    override fun onEditorAction(textView: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            activity.signIn()
            return true
        }
        return false
    }
}
