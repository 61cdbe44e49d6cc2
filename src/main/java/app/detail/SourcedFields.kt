package app.detail

import app.fields.ContentFields

/**
 * Fields with the name of their source: null for the date's own fields, "Courses" for a course's.
 * A token's Source attribute picks the source it reads from.
 */
class SourcedFields(val fields: ContentFields) {
    var source: String? = null
}
