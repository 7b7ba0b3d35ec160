/*
 * Runs the product floor filter inside the glue calculator flow, where the goal is to hand a
 * product choice back rather than browse. Picking a root property starts
 * GlueCalculatorProductListActivity for a result. When that list returns OK, the selected product
 * uid is copied into this screen's own result and the screen closes. The uid thus passes up
 * through both screens to whoever started this one.
 */
package de.qualadex.qualadex.activities.product

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import de.qualadex.qualadex.R
import de.qualadex.qualadex.logging.TDLog
import de.qualadex.qualadex.model.doellken.entities.SkirtingProductProperty

class GlueCalculatorProductFloorFilterActivity : BaseProductFloorFilterActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The title is set only when an action bar exists.
        supportActionBar?.let {
            supportActionBar?.title = getString(R.string.glue_calculator_skirting_product_selection_title)
        }

    }

    /**
     * Keeps the base menu, unlike the plain filter screen, which inflates a favorites menu.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return super.onCreateOptionsMenu(menu)
    }

    override fun handleSelectedSkirtingProductProperty(skirtingProductProperty: SkirtingProductProperty?) {
        // A null property is logged and ignored, so nothing is started.
        if (skirtingProductProperty == null) {
            TDLog.e("SkirtingProductProperty is null")
            return
        }

        val selectedRootPropertyUid = skirtingProductProperty.uid
        val selectedRootPropertyName = skirtingProductProperty.name

        val intent = Intent(applicationContext, GlueCalculatorProductListActivity::class.java)
        // The uid and name go under the same keys the plain filter uses, so the list screen reads
        // both variants alike.
        intent.putExtra("selectedRootProperty", selectedRootPropertyUid)
        intent.putExtra("selectedRootPropertyName", selectedRootPropertyName)
        startActivityForResult(intent, BaseProductListActivity.ACTIVITY_REQUEST__SELECTED_SKIRTING_PRODUCT_UID)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only OK results with data from the product list request are handled; a cancelled return
        // leaves this screen open to pick another property.
        if (requestCode == BaseProductListActivity.ACTIVITY_REQUEST__SELECTED_SKIRTING_PRODUCT_UID && resultCode == Activity.RESULT_OK && data != null) {

            // A missing extra yields -1, which is forwarded unchanged.
            val selectedProductUid = data.getIntExtra("SELECTED_SKIRTING_PRODUCT_UID", -1)

            val resultIntent = Intent()
            resultIntent.putExtra("SELECTED_SKIRTING_PRODUCT_UID", selectedProductUid)
            setResult(Activity.RESULT_OK, resultIntent)
            // Finishing delivers the forwarded uid to the screen that started this filter.
            finish()
        }
    }
}
