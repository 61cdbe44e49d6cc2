package base

import androidx.appcompat.app.AppCompatActivity

/**
 * Common base of the splash, date and date state screens. It adds nothing to AppCompatActivity.
 */
open class BaseActivity : AppCompatActivity()
