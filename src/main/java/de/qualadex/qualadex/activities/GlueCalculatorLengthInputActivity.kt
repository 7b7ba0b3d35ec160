/*
 * Lets the user enter a length in meters and hands it back to the calling screen as an activity
 * result. onCreate reads an incoming length from the same extra key that carries the result, and
 * prefills the field only when that length is positive. The Done key on the keyboard and the done
 * menu item both call save. save returns the typed text as a double with RESULT_OK and closes the
 * screen. If the field is empty it does nothing. The Up button behaves like Back.
 */
package de.qualadex.qualadex.activities

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.InputType
import android.view.Menu
import android.view.MenuItem
import android.view.inputmethod.EditorInfo
import androidx.core.content.ContextCompat
import de.qualadex.qualadex.R
import kotlinx.android.synthetic.main.activity_glue_calculator_length_input.*
import java.text.DecimalFormat

class GlueCalculatorLengthInputActivity : BaseDoellkenActivity() {
    /**
     * The request code and extra key are shared with callers; LENGTH_IN_METER names both the
     * prefill input and the returned value.
     */
    object EXTRA {
        const val ACTIVITY_REQUEST__LENGTH_RESULT = 2002
        const val LENGTH_IN_METER = "lengthInMeter"
    }

    /**
     * getDoubleExtra never yields null, so a missing extra arrives here as -1.0, which the
     * positive check below skips.
     */
    var lengthInMeters: Double? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_glue_calculator_length_input)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        lengthInMeters = intent.getDoubleExtra(EXTRA.LENGTH_IN_METER, -1.0)

        // only prefill a positive length
        lengthInMeters?.takeIf { it > 0 }?.let {
            // With pattern "#" and no fraction digits the prefill shows whole meters, e.g. 12.6 is
            // shown as "13".
            val df = DecimalFormat("#")
            df.maximumFractionDigits = 0
            val lengthString = df.format(it)
            lengthTextInputEditText.setText(lengthString)
        }
        // The number class without a decimal flag accepts digits only, so the user enters whole
        // meters.
        lengthTextInputEditText.inputType = InputType.TYPE_CLASS_NUMBER

        // Returning true consumes the Done action; any other IME action returns false and gets
        // default handling.
        lengthTextInputEditText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                save()
                true
            } else {
                false
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.glue_calculator_length_input_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        } else if (item.itemId == R.id.menu_item_done_button) {
            save()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun save() {
        // Falls back to empty text when the view reference is absent.
        val length = lengthTextInputEditText?.let { it.text.toString() } ?: ""
        // Empty input keeps the screen open and sets no result.
        if (length.isEmpty()) { return }

        val resultIntent = Intent()
        // The typed text is parsed to a double, e.g. "42" is returned as 42.0 under the same key
        // the caller used.
        resultIntent.putExtra(EXTRA.LENGTH_IN_METER, length.toDoubleOrNull())
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }

    private fun setStandardActionBarAndStatusBarColor() {
        supportActionBar?.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(applicationContext, R.color.white)))
        changeStatusBarColor(R.color.white)
    }

    /**
     * The status bar color setter exists only from Lollipop, so older devices keep their current
     * color.
     */
    fun changeStatusBarColor(colorResourceId: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = ContextCompat.getColor(this, colorResourceId)
        }
    }

}
