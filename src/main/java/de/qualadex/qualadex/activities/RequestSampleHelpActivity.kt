/*
 * Shows the landing screen for requesting samples. It offers two tappable rows, one for products
 * and one for decors. onCreate sets the layout and then calls init, which clears the container and
 * adds the rows built by getSectionItem. Each row's click listener starts the matching help detail
 * screen and then finishes this one. onResume records a page impression every time the screen
 * returns to the foreground, not just on first creation.
 */
package de.qualadex.qualadex.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import de.qualadex.qualadex.R
import de.qualadex.qualadex.manager.TrackingManager

class RequestSampleHelpActivity : BaseDoellkenActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_request_sample_help)

        init()
    }

    override fun onResume() {
        super.onResume()

        TrackingManager.getInstance(this).trackRequestSampleLandingPagePageImpression()
    }

    /**
     * Inflates the row without a parent, so layout params declared on the row's root are not
     * applied; addView supplies the container's defaults instead.
     */
    private fun getSectionItem(@DrawableRes iconResId: Int, @StringRes titleStringResId: Int, @StringRes hintStringResId: Int, shouldDisplayNewBadge: Boolean, onClickListener: View.OnClickListener): ConstraintLayout {
        val inflatedView = layoutInflater.inflate(R.layout.root_section_item, null, false) as ConstraintLayout

        val iconImageView = inflatedView.findViewById<ImageView>(R.id.iconImageView)
        val titleTextView = inflatedView.findViewById<TextView>(R.id.titleTextView)
        val hintTextView = inflatedView.findViewById<TextView>(R.id.hintTextView)
        val newBadgeContainer = inflatedView.findViewById<ConstraintLayout>(R.id.newBadgeContainer)

        iconImageView.setImageResource(iconResId)
        titleTextView.setText(titleStringResId)
        hintTextView.setText(hintStringResId)

        if (shouldDisplayNewBadge) {
            newBadgeContainer.visibility = View.VISIBLE
        } else {
            // INVISIBLE keeps the badge's space reserved, so rows keep the same layout whether or
            // not a badge is shown; both rows here pass false.
            newBadgeContainer.visibility = View.INVISIBLE
        }

        inflatedView.setOnClickListener(onClickListener)

        return inflatedView
    }

    private fun init() {
        val purposeSelectionContainer = findViewById<LinearLayout>(R.id.purposeSelectionContainer)
        // Clearing first keeps a repeated init call from adding the two rows a second time.
        purposeSelectionContainer.removeAllViews()

        // products
        purposeSelectionContainer.addView(getSectionItem(R.drawable.icon_products,
                R.string.section_products,
                R.string.request_sample_product_description,
                false,
                View.OnClickListener {
                    onProductSampleClicked()
                }))

        // decor
        purposeSelectionContainer.addView(getSectionItem(R.drawable.icon_decor,
                R.string.section_decor,
                R.string.request_sample_decor_description,
                false,
                View.OnClickListener {
                    onDecorSampleClicked()
                }))
    }

    private fun onProductSampleClicked() {
        val intent = Intent(this, RequestSampleHelpProductDetailActivity::class.java)
        startActivity(intent)
        // Finishing removes this chooser from the back stack, so Back on the detail screen skips
        // past it.
        finish()
    }

    private fun onDecorSampleClicked() {
        val intent = Intent(this, RequestSampleHelpDecorDetailActivity::class.java)
        startActivity(intent)
        finish()
    }

}
