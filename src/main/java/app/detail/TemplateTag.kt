package app.detail

/**
 * One @@key@@ token of a template. text is the token as written, with its [name=value,...] block,
 * whose pairs are kept in attributes (Source names the fields the token reads).
 */
class TemplateTag(val text: String, val key: String) {
    @JvmField
    val attributes = HashMap<String, String>()
}
