/*
 * Fills a fixed three-step help screen that ends in a tappable start row, with each subclass
 * supplying only the parts that differ. onCreate inflates the layout and then calls init, which
 * looks up each view and fills it from the hook methods. Step one, the start icon and text, and
 * the tap action come from abstract methods. Steps two and three always use the same string and
 * drawable resources.
 */
package de.qualadex.qualadex.activities

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import de.qualadex.qualadex.R

abstract class BaseRequestSampleHelpDetailActivity : BaseDoellkenActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // init looks its views up in this layout, so it must run after setContentView or the
        // lookups find nothing.
        setContentView(R.layout.activity_request_sample_help_detail)
        init()
    }

    /**
     * The abstract hooks are called here, during the base onCreate. A subclass must therefore
     * answer them from state that is ready before any of its own code that runs after
     * super.onCreate.
     */
    private fun init() {
        val firstStepTitleTextView: TextView = findViewById(de.dallevan.qualadex.R.id.firstStepTitleTextView)
        firstStepTitleTextView.text = firstStepTitle()

        val firstStepDescriptionTextView: TextView = findViewById(de.dallevan.qualadex.R.id.firstStepDescriptionTextView)
        firstStepDescriptionTextView.text = firstStepDescription()

        val firstStepImageView: ImageView = findViewById(de.dallevan.qualadex.R.id.firstStepImageView)
        firstStepImageView.setImageResource(firstStepImageResource())

        val secondStepTitleTextView: TextView = findViewById(de.dallevan.qualadex.R.id.secondStepTitleTextView)
        secondStepTitleTextView.text = secondStepTitle()

        val secondStepDescriptionTextView: TextView = findViewById(de.dallevan.qualadex.R.id.secondStepDescriptionTextView)
        secondStepDescriptionTextView.text = secondStepDescription()

        val secondStepImageView: ImageView = findViewById(de.dallevan.qualadex.R.id.secondStepImageView)
        secondStepImageView.setImageResource(secondStepImageResource())

        val thirdStepTitleTextView: TextView = findViewById(de.dallevan.qualadex.R.id.thirdStepTitleTextView)
        thirdStepTitleTextView.text = thirdStepTitle()

        val thirdStepDescriptionTextView: TextView = findViewById(de.dallevan.qualadex.R.id.thirdStepDescriptionTextView)
        thirdStepDescriptionTextView.text = thirdStepDescription()

        // The third step has no image view. The start row takes an icon and a text instead.
        val startIconImageView: ImageView = findViewById(de.dallevan.qualadex.R.id.startIconImageView)
        startIconImageView.setImageResource(startIconImageResource())

        val startTextView: TextView = findViewById(de.dallevan.qualadex.R.id.startTextView)
        startTextView.text = startText()

        val startConstraintLayout: ConstraintLayout = findViewById(de.dallevan.qualadex.R.id.startConstraintLayout)
        // A tap anywhere on the start layout, not just on its icon or text, calls onStartClicked.
        startConstraintLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view : View) {
                onStartClicked()
            }
        })
    }

    /**
     * The image hooks return drawable resource ids that are passed to setImageResource, not loaded
     * images.
     */
    abstract fun firstStepTitle(): String
    abstract fun firstStepDescription(): String
    abstract fun firstStepImageResource(): Int
    abstract fun startIconImageResource(): Int
    abstract fun startText(): String

    abstract fun onStartClicked()

    /**
     * The second and third steps are private and fixed, so subclasses cannot change them.
     */
    private fun secondStepTitle(): String {
        return getString(R.string.request_sample_help_detail_second_step_title)
    }

    private fun secondStepDescription(): String {
        return getString(R.string.request_sample_help_detail_second_step_description)
    }

    private fun secondStepImageResource(): Int {
        return R.drawable.ic_muster_anfordern_login
    }

    private fun thirdStepTitle(): String {
        return getString(R.string.request_sample_help_detail_third_step_title)
    }

    private fun thirdStepDescription(): String {
        return getString(R.string.request_sample_help_detail_third_step_description)
    }

}
