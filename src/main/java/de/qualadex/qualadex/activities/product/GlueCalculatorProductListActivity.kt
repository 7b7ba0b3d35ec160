package de.qualadex.qualadex.activities.product

import android.app.Activity
import android.content.Intent
import de.qualadex.qualadex.logging.TDLog
import de.qualadex.qualadex.manager.SkirtingProductManager
import de.qualadex.qualadex.model.doellken.entities.SkirtingProduct
import rx.android.schedulers.AndroidSchedulers

/**
 * The product list of the glue calculator: like ProductListActivity, but only products with glue
 * consumption data, and a chosen product goes back to the caller instead of opening its detail.
 */
class GlueCalculatorProductListActivity : BaseProductListActivity() {

    override fun subscribeForAllProducts(searchQuery: String?) {
        skirtingProductsSubscription = SkirtingProductManager.getInstance().getSkirtingProductsForGlueCalculationThreaded(selectedRootProperty, getEnabledFilters(), false, searchQuery).observeOn(AndroidSchedulers.mainThread()).subscribe(getSkirtingProductsObserver())
        stampableSkirtingProductsSubscription = SkirtingProductManager.getInstance().getSkirtingProductsForGlueCalculationThreaded(selectedRootProperty, getEnabledFilters(), true, searchQuery).observeOn(AndroidSchedulers.mainThread()).subscribe(getStampableSkirtingProductsObserver())
    }

    override fun handleSkirtingProductSelection(product: SkirtingProduct?) {
        if (product == null) {
            TDLog.e("SkirtingProduct is null")
            return
        }

        val resultIntent = Intent()
        resultIntent.putExtra(EXTRA__SELECTED_SKIRTING_PRODUCT_UID, product.uid)
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }
}
