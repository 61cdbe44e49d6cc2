package table

import app.detail.TemplateRenderer
import com.lanvaria.csmobile826298.app.style.TextStyle

/**
 * One Column of a template row: its text with @@Field@@ tokens and the tokens parsed from it, its
 * WidthPercentage (null without one), its styles and its Image name (null for a text column).
 */
class ColumnSpec(
    val value: String,
    val renderer: TemplateRenderer,
    val width: Int?,
    val style: List<TextStyle>,
    val iconName: String?
)
