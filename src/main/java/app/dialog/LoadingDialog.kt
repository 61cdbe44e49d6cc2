/*
 * Wraps an AlertDialog built from the progress layout, with the given message in its loading_text
 * view. startTime must be set to the current time when dialog is shown; left at 0,
 * hideAfterMinDelay finds a huge delay and dismisses at once.
 */
package app.dialog

import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView

import com.lanvaria.csmobile826298.R

class LoadingDialog(context: Context, message: String) {
    @JvmField
    var dialog: AlertDialog
    @JvmField
    var startTime: Long = 0


    init {
        val inflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogBuilder = AlertDialog.Builder(context)
        val customDialog = inflater.inflate(R.layout.progress, null)
        customDialog.findViewById<TextView>(R.id.loading_text).text = message
        dialogBuilder.setView(customDialog)
        dialog = dialogBuilder.create()
    }

    // Keeps the dialog visible for at least one second before dismissing it
    fun hideAfterMinDelay() {
        val endTime = System.currentTimeMillis()
        val delay = endTime - startTime
        val minDelay: Long = 1000
        if (delay < minDelay) {
            try {
                // Example: shown 300 ms ago, this sleeps 700 ms on the calling thread. An
                // interruption cuts the wait short, but the dialog is still dismissed.
                Thread.sleep(minDelay - delay)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        }
        dialog.dismiss()
    }
}
