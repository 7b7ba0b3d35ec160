/*
 * Drives a glue consumption calculator screen. The user picks a skirting product, one of its
 * heights and a length in meters, and the screen shows the glue needed in kilograms and in glue
 * sticks for that length. The product and the length come back from child activities through
 * onActivityResult, while the height comes from a single-choice dialog built from the product's
 * height map. Each of the three setters updates its own label and then calls
 * calculateConsumptionIfPossible, so the inputs can be given in any order and the result appears
 * once all three are present. All state lives in the three nullable selection fields.
 */
package de.qualadex.qualadex.activities

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import de.qualadex.qualadex.R
import de.qualadex.qualadex.activities.product.BaseProductFloorFilterActivity
import de.qualadex.qualadex.activities.product.GlueCalculatorProductFloorFilterActivity
import de.qualadex.qualadex.manager.SkirtingProductManager
import de.qualadex.qualadex.manager.TrackingManager
import de.qualadex.qualadex.model.doellken.entities.SkirtingProductHeight
import de.qualadex.qualadex.model.doellken.helper.SkirtingProductGlueConsumptionData
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import java.math.RoundingMode
import java.text.DecimalFormat
import kotlin.math.ceil

class GlueCalculatorActivity : BaseDoellkenActivity() {

    /**
     * Glue data of the chosen product, holding the map from each covered height to its per-meter
     * consumption. It is set only when the product lookup returns non-null data, and this class
     * never sets it back to null.
     */
    private var selectedSkirtingProductGlueConsumptionData: SkirtingProductGlueConsumptionData? = null
    /**
     * Chosen height, taken from the keys of the current product's height map so it can be used for
     * the lookup in calculateConsumptionIfPossible. It is cleared when a new product arrives and
     * filled automatically when that product covers one height.
     */
    private var selectedSkirtingProductHeight: SkirtingProductHeight? = null
    /**
     * Length from the child input activity, which is also sent back to that activity as its
     * starting value.
     */
    private var selectedSkirtingProductLengthInMeter: Double? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_glue_calculator)

        // Wires the click targets and draws the placeholder labels, since all three selections are
        // still null at this point.
        init()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning from the product or length screen also counts as a
        // new impression.
        TrackingManager.getInstance(this).trackGlueConsumptionCalculatorPageImpression()
    }

    private fun init() {
        val skirtingProductConstraintLayout: ConstraintLayout =
            findViewById(R.id.skirtingProductConstraintLayout)
        val skirtingProductHeightConstraintLayout: ConstraintLayout =
            findViewById(R.id.skirtingProductHeightConstraintLayout)
        val skirtingProductLengthConstraintLayout: ConstraintLayout =
            findViewById(R.id.skirtingProductLengthConstraintLayout)

        skirtingProductConstraintLayout.setOnClickListener { onProductSelectionClicked() }
        skirtingProductHeightConstraintLayout.setOnClickListener { onProductHeightSelectionClicked() }
        skirtingProductLengthConstraintLayout.setOnClickListener { onProductLengthSelectionClicked() }

        initProductSelectionTextView()
        initProductHeightSelectionTextView()
        initProductLengthSelectionTextView()
    }

    private fun initProductSelectionTextView() {
        val skirtingProductSelectionTextView: TextView =
            findViewById(R.id.skirtingProductSelectionTextView)
        val selectedSkirtingProductGlueConsumptionData =
            this.selectedSkirtingProductGlueConsumptionData
        val name: String =
            selectedSkirtingProductGlueConsumptionData?.skirtingProduct?.name
                ?: getString(R.string.glue_calculator_select)

        // Elvis binds tighter than ==, so this reads (size ?: -1) == 1. It is true only when the
        // map has exactly one entry; a missing product or map gives -1 and therefore false.
        val singleCoveredHeight =
            selectedSkirtingProductGlueConsumptionData?.skirtingProductHeightConsumptionHashMap?.size ?: -1 == 1

        if (singleCoveredHeight) {
            // With one covered height there is nothing to choose, so that height becomes the
            // selection. With several heights the field stays as it was, which is null after a new
            // product, and the user must pick one.
            this.selectedSkirtingProductHeight = selectedSkirtingProductGlueConsumptionData?.skirtingProductHeightConsumptionHashMap?.keys?.firstOrNull()
        }

        skirtingProductSelectionTextView.text = name

        // Refreshes the height label because the block above may have just changed the height.
        initProductHeightSelectionTextView()
    }

    private fun initProductHeightSelectionTextView() {
        val skirtingProductHeightSelectionTextView: TextView =
            findViewById(R.id.skirtingProductHeightSelectionTextView)
        val selectedSkirtingProductHeight = selectedSkirtingProductHeight
        val skirtingProductHeightName: String =
            if (selectedSkirtingProductHeight != null) {
                "${selectedSkirtingProductHeight.value} ${getString(R.string.product_height_unit)}"
            } else {
                getString(R.string.glue_calculator_select)
            }
        skirtingProductHeightSelectionTextView.text = skirtingProductHeightName
    }

    private fun initProductLengthSelectionTextView() {
        val skirtingProductLengthSelectionTextView: TextView =
            findViewById(R.id.skirtingProductLengthSelectionTextView)
        val skirtingProductHeightName: String =
            if (selectedSkirtingProductLengthInMeter != null) {
                // Length label example: 2.341 m shows as 2.35 and 2.3 m shows as 2.3, because #
                // drops trailing zeros and CEILING rounds toward positive infinity.
                val df = DecimalFormat("#.##")
                df.roundingMode = RoundingMode.CEILING
                df.format(selectedSkirtingProductLengthInMeter) + " " + getString(R.string.glue_calculator_skirting_product_length_label)
            } else {
                getString(R.string.glue_calculator_input)
            }
        skirtingProductLengthSelectionTextView.text = skirtingProductHeightName
    }

    private fun initResultGlueUnitTextView(resultKilogramString: String?) {
        val resultGlueUnitTextView: TextView = findViewById(R.id.resultGlueUnitTextView)

        // A null string restores the no-result placeholder; the sticks label below follows the
        // same rule.
        if (resultKilogramString != null) {
            resultGlueUnitTextView.text = resultKilogramString
        } else {
            resultGlueUnitTextView.text = getString(R.string.glue_calculator_result_glue_no_result_value)
        }
    }

    private fun initResultGlueSticksUnitTextView(resultSticksString: String?) {
        val resultGlueSticksUnitTextView: TextView =
            findViewById(R.id.resultGlueSticksUnitTextView)

        if (resultSticksString != null) {
            resultGlueSticksUnitTextView.text = resultSticksString
        } else {
            resultGlueSticksUnitTextView.text = getString(R.string.glue_calculator_result_glue_no_result_value)
        }
    }

    private fun onProductSelectionClicked() {
        // The chosen product's uid comes back through onActivityResult under this request code.
        startActivityForResult(
                Intent(this, GlueCalculatorProductFloorFilterActivity::class.java),
                BaseProductFloorFilterActivity.ACTIVITY_REQUEST__SELECTED_SKIRTING_PRODUCT_UID
        )
    }

    protected fun onProductSelected(skirtingProductUid: Int) {
        // The lookup runs off the main thread, and observeOn delivers its result on the main
        // thread, so the fields and views below are only touched on the UI thread.
        SkirtingProductManager.getInstance().getSkirtingProductGlueConsumptionDataForUidThreaded(skirtingProductUid)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Subscriber<SkirtingProductGlueConsumptionData?>() {
                override fun onError(e: Throwable?) {}
                override fun onNext(skirtingProductGlueConsumptionData: SkirtingProductGlueConsumptionData?) {
                    // The height is cleared only with a new product, so a null result keeps the
                    // previous product together with its height.
                    if (skirtingProductGlueConsumptionData != null) {
                        // Clearing the height first lets initProductSelectionTextView auto-select
                        // the only height of a single-height product. Without this step the old
                        // height, a key of the previous map, would remain selected.
                        this@GlueCalculatorActivity.selectedSkirtingProductHeight = null
                        this@GlueCalculatorActivity.selectedSkirtingProductGlueConsumptionData =
                            skirtingProductGlueConsumptionData
                        initProductSelectionTextView()
                        // Both results return to the placeholder because the old numbers belong to
                        // the previous product. They stay that way if the calculation below still
                        // lacks a height or a length.
                        initResultGlueUnitTextView(null)
                        initResultGlueSticksUnitTextView(null)

                        calculateConsumptionIfPossible()
                    }
                }

                override fun onCompleted() {}
            })
    }

    private fun onProductHeightSelectionClicked() {
        val selectedSkirtingProductGlueConsumptionData =
            this.selectedSkirtingProductGlueConsumptionData
        // Without a product there are no heights to offer, so a dialog explaining this is shown
        // instead.
        if (selectedSkirtingProductGlueConsumptionData == null) {
            val builder: AlertDialog.Builder = AlertDialog.Builder(this, R.style.AlertDialogTheme)
            builder.setTitle(getString(R.string.glue_calculator_skirting_product_height_no_skirting_product_selected_dialog_title))
            builder.setMessage(getString(R.string.glue_calculator_skirting_product_height_no_skirting_product_selected_dialog_message))
            builder.setPositiveButton(getString(R.string.ok)) { dialogInterface: DialogInterface, _: Int ->
                dialogInterface.dismiss()
            }
            builder.show()

            return
        }

        val singleCoveredHeight =
            selectedSkirtingProductGlueConsumptionData?.skirtingProductHeightConsumptionHashMap?.size ?: -1 == 1
        // The only height was already selected automatically when the product arrived, so the tap
        // does nothing.
        if (singleCoveredHeight) {
            return
        }

        showProductHeightSelectionDialog()
    }

    private fun showProductHeightSelectionDialog() {
        val skirtingProductHeights = selectedSkirtingProductGlueConsumptionData?.skirtingProductHeightConsumptionHashMap?.keys
        skirtingProductHeights?.let { skirtingProductHeightsSet ->
            val orderedSkirtingProductHeights =
                skirtingProductHeightsSet.sortedBy { it.value.toInt() }
            // Preselects the current height. With no height, position 0 is checked; if the current
            // height is not in the list, indexOfFirst gives -1 and no item is checked.
            val currentlySelectedItemPosition: Int = selectedSkirtingProductHeight?.let { selectedSkirtingHeight ->
                orderedSkirtingProductHeights.indexOfFirst { it.uid == selectedSkirtingHeight.uid }
            } ?: 0

            val selectableItems =
                orderedSkirtingProductHeights
                    .map { "${it.value} ${getString(R.string.product_height_unit)}" }
                    .toTypedArray()

            val dialogBuilder: AlertDialog.Builder =
                AlertDialog.Builder(this, R.style.AlertDialogTheme)
            // There is no item listener, so the checked position is read only when OK is pressed
            // and tapping an item alone changes nothing.
            dialogBuilder.setSingleChoiceItems(
                selectableItems,
                currentlySelectedItemPosition,
                null
            )
            dialogBuilder.setTitle(getString(R.string.glue_calculator_skirting_product_height_dialog_title))
            dialogBuilder.setPositiveButton(getString(R.string.ok)) { dialogInterface, _ ->
                val selectableHeightsAlert = dialogInterface as AlertDialog
                // checkedItemPosition is -1 when no item is checked; getOrNull then yields null,
                // which onProductHeightSelected ignores.
                val selectedPosition = selectableHeightsAlert.listView.checkedItemPosition
                val selectedHeight = orderedSkirtingProductHeights.getOrNull(selectedPosition)

                onProductHeightSelected(selectedHeight)

                dialogInterface.dismiss()
            }
            // Cancel leaves the previous height in place.
            dialogBuilder.setNegativeButton(getString(R.string.cancel), null)
            dialogBuilder.show()
        }
    }

    private fun onProductHeightSelected(skirtingProductHeight: SkirtingProductHeight?) {
        if (skirtingProductHeight != null) {
            this@GlueCalculatorActivity.selectedSkirtingProductHeight = skirtingProductHeight
            initProductHeightSelectionTextView()

            calculateConsumptionIfPossible()
        }
    }

    private fun onProductLengthSelectionClicked() {
        val intent = Intent(this, GlueCalculatorLengthInputActivity::class.java)
        // Passes the current length, possibly null, so the input screen can show it; the same key
        // is read back from the result in onActivityResult.
        intent.putExtra("lengthInMeter", selectedSkirtingProductLengthInMeter)
        startActivityForResult(
            intent,
            GlueCalculatorLengthInputActivity.EXTRA.ACTIVITY_REQUEST__LENGTH_RESULT
        )
    }

    private fun onProductLengthSelected(lengthInMeter: Double?) {
        if (lengthInMeter != null) {
            this@GlueCalculatorActivity.selectedSkirtingProductLengthInMeter =
                lengthInMeter
            initProductLengthSelectionTextView()

            calculateConsumptionIfPossible()
        }
    }

    private fun calculateConsumptionIfPossible() {
        // All three inputs are required; until they are present, the result labels keep whatever
        // they currently show.
        if (selectedSkirtingProductLengthInMeter == null || selectedSkirtingProductHeight == null) {
            return
        }

        val selectedSkirtingProductGlueConsumptionData =
            selectedSkirtingProductGlueConsumptionData
                ?: return

        val skirtingProductHeightConsumptionHashMap =
            selectedSkirtingProductGlueConsumptionData.skirtingProductHeightConsumptionHashMap

        val selectedSkirtingProductHeight = selectedSkirtingProductHeight

        // The height object comes from this same map's keys, so the lookup finds its entry. A
        // missing entry leaves both per-meter rates null, and both results then come out as 0.
        val heightConsumptionData =
            if (skirtingProductHeightConsumptionHashMap != null && selectedSkirtingProductHeight != null) {
                skirtingProductHeightConsumptionHashMap[selectedSkirtingProductHeight]
            } else {
                null
            }

        // The value is copied into a local because a mutable property cannot be smart-cast; the
        // guard above means the 0.0 fallback is not reached.
        val selectedSkirtingProductLengthInMeter = selectedSkirtingProductLengthInMeter ?: 0.0

        val consumptionInGramsPerMeter =
            heightConsumptionData?.skirtingProductGlueConsumptionInGramsPerMeter
        val consumptionInGrams = (consumptionInGramsPerMeter ?: 0.0) * selectedSkirtingProductLengthInMeter
        // Worked example: 25 g per meter over 12.5 m gives 312.5 g, which is 0.3125 kg and is
        // shown as 0.32 after the ceiling format.
        val consumptionInKilogram = consumptionInGrams / 1000

        val consumptionInSticksPerMeter =
            heightConsumptionData?.skirtingProductGlueConsumptionInSticksPerMeter
        // Example: 0.4 sticks per meter over 12.6 m gives 5.04 sticks, which the result view
        // rounds up to 6.
        val consumptionInSticks =
            (consumptionInSticksPerMeter ?: 0.0) * selectedSkirtingProductLengthInMeter

        updateConsumptionResultViews(consumptionInKilogram, consumptionInSticks)
    }

    private fun updateConsumptionResultViews(resultInKilogram: Double, resultInSticks: Double) {
        val df = DecimalFormat("#.##")
        df.roundingMode = RoundingMode.CEILING
        val resultKilogramString =
            df.format(resultInKilogram) + " " + getString(R.string.glue_calculator_result_glue_unit)
        val resultStickString =
            ceil(resultInSticks).toLong().toString() + " " + getString(R.string.glue_calculator_result_glue_sticks_unit)

        initResultGlueUnitTextView(resultKilogramString)
        initResultGlueSticksUnitTextView(resultStickString)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results without RESULT_OK or without data, such as a cancelled pick, leave the current
        // selection unchanged.
        if (requestCode == BaseProductFloorFilterActivity.ACTIVITY_REQUEST__SELECTED_SKIRTING_PRODUCT_UID && resultCode == Activity.RESULT_OK && data != null) {
            val selectedSkirtingProductUid: Int =
                data.getIntExtra("SELECTED_SKIRTING_PRODUCT_UID", -1)
            // -1 is the default when the extra is missing, so only uids of 0 and above go on to
            // the lookup.
            if (selectedSkirtingProductUid > -1) {
                onProductSelected(selectedSkirtingProductUid)
            }
        }
        if (requestCode == GlueCalculatorLengthInputActivity.EXTRA.ACTIVITY_REQUEST__LENGTH_RESULT && resultCode == Activity.RESULT_OK && data != null) {
            val lengthInMeter: Double =
                data.getDoubleExtra("lengthInMeter", -1.0)
            // The -1.0 default marks a missing extra; any larger value, including 0, is accepted
            // as the new length.
            if (lengthInMeter > -1) {
                onProductLengthSelected(lengthInMeter)
            }
        }
    }
}
