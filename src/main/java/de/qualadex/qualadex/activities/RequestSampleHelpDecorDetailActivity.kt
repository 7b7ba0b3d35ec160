/*
 * Decor variant of the sample help detail screen. It supplies the base activity's hooks with
 * decor-specific strings, the first-step image and the start icon. Its start action opens the
 * decor filter. Each resume records a decor sample page impression.
 */
package de.qualadex.qualadex.activities

import android.content.Intent
import androidx.annotation.DrawableRes
import de.qualadex.qualadex.R
import de.qualadex.qualadex.activities.decor.DecorFilterActivity
import de.qualadex.qualadex.manager.TrackingManager

class RequestSampleHelpDecorDetailActivity : BaseRequestSampleHelpDetailActivity() {
    override fun onResume() {
        super.onResume()

        TrackingManager.getInstance(this).trackRequestSampleSkirtingDecorPageImpression()
    }

    override fun startText(): String {
        return getString(R.string.request_sample_help_decor_detail_head_to_the_decors)
    }

    /**
     * Starts the decor filter and then finishes, so Back from the filter does not return to this
     * help page.
     */
    override fun onStartClicked() {
        val intent = Intent(applicationContext, DecorFilterActivity::class.java)
        startActivity(intent)
        finish()
    }

    override fun firstStepTitle(): String {
        return getString(R.string.request_sample_help_decor_detail_first_step_title)
    }

    override fun firstStepDescription(): String {
        return getString(R.string.request_sample_help_decor_detail_first_step_description)
    }

    /**
     * Returns a drawable resource id rather than a loaded image.
     */
    @DrawableRes
    override fun firstStepImageResource(): Int {
        return R.drawable.ic_muster_anfordern_dekore
    }

    @DrawableRes
    override fun startIconImageResource(): Int {
        return R.drawable.icon_decor
    }
}
