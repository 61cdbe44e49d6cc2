package app.detail

import android.content.Context
import android.text.format.DateFormat
import androidx.core.text.HtmlCompat
import app.model.DataField
import org.json.JSONObject

/**
 * The tokens of one template text, in text order. render shows the text with each token replaced
 * by its field's value.
 */
class TemplateRenderer(private val context: Context) {
    @JvmField
    val entries = ArrayList<TemplateTag>()

    /**
     * A token reads the fields whose source equals its Source attribute (no Source: the date's own
     * fields). A missing source or field leaves the token's place empty.
     */
    fun render(text: String?, sources: List<SourcedFields>, view: RichTextView) {
        var result = text ?: ""
        for (tag in entries) {
            val field = sources.firstOrNull { it.source == tag.attributes["Source"] }?.fields?.get(tag.key)
            result = result.replace(tag.text, if (field == null) "" else format(field))
        }
        view.text = if (view.htmlAllowed) HtmlCompat.fromHtml(result, HtmlCompat.FROM_HTML_MODE_LEGACY) else result
    }

    // DateTime values show in the device's date and time format, a time of day alone as a time
    private fun format(field: DataField): String {
        val value = field.value
        if (value == null || value == JSONObject.NULL) {
            return ""
        }
        if (field.type == 6) {
            val date = field.asDate() ?: return field.asString()
            val time = DateFormat.getTimeFormat(context).format(date)
            return if (field.asString().length >= 19) DateFormat.getDateFormat(context).format(date) + ", " + time else time
        }
        return value.toString()
    }
}
