package app.detail

import android.content.Context
import androidx.appcompat.widget.AppCompatImageView

/**
 * An icon cell of a template row; name is the column's Image attribute ("Driver", "Coach", "State").
 */
class NamedImageView(context: Context, val name: String) : AppCompatImageView(context)
