// Stand-in for what the Gradle-only kotlin-android-extensions plugin generated from
// res/layout/activity_glue_calculator_length_input.xml (the plugin can't run here): one extension
// property per view id that GlueCalculatorLengthInputActivity uses.
package kotlinx.android.synthetic.main.activity_glue_calculator_length_input

import android.app.Activity
import android.widget.EditText
import de.qualadex.qualadex.R

val Activity.lengthTextInputEditText: EditText
    get() = findViewById<EditText>(R.id.lengthTextInputEditText)!!
