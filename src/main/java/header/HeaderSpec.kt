package header

import app.detail.TemplateRenderer
import com.lanvaria.csmobile826298.app.style.TextStyle

/**
 * A template's Header: its text with @@Field@@ tokens, the tokens parsed from it, and its styles.
 */
class HeaderSpec(val templateText: String, val renderer: TemplateRenderer, val styles: List<TextStyle>)
