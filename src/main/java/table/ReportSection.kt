package table

import app.detail.TemplateTag

/**
 * One Row of a template: its nested rows, its columns, the token of its VisibleIf, and its
 * VisibleIfSource and RepeatSource attributes (null when absent).
 */
class ReportSection(
    val sections: List<ReportSection>,
    val columns: List<ColumnSpec>,
    val visibleIf: TemplateTag?,
    val visibleIfSource: String?,
    val repeatSource: String?
)
