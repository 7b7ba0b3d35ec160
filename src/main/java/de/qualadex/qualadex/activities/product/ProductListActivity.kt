/*
 * Lists skirting products for browsing. For each search it makes two subscriptions through
 * SkirtingProductManager with the same property, filters and query. The fourth argument is false
 * for one call and true for the other, which feeds the stampable list. Both results are delivered
 * on the main thread to their separate observers. Tapping a product opens its detail screen by uid
 * and name.
 */
package de.qualadex.qualadex.activities.product

import android.content.Intent
import de.qualadex.qualadex.logging.TDLog
import de.qualadex.qualadex.manager.SkirtingProductManager
import de.qualadex.qualadex.manager.TrackingManager
import de.qualadex.qualadex.model.doellken.entities.SkirtingProduct
import rx.android.schedulers.AndroidSchedulers

class ProductListActivity : BaseProductListActivity() {

    override fun onResume() {
        super.onResume()

        // The page impression carries the root property's name and its uid converted to a string.
        TrackingManager.getInstance(this).trackSkirtingProductListPageImpression(
                selectedRootPropertyName,
                selectedRootPropertyUid.toString())
    }

    override fun subscribeForAllProducts(searchQuery: String?) {
        // Both subscriptions are stored in inherited fields, and both are observed on the main
        // thread so the observers can update views directly.
        skirtingProductsSubscription = SkirtingProductManager.getInstance().getSkirtingProductsThreaded(selectedRootProperty, getEnabledFilters(), false, searchQuery).observeOn(AndroidSchedulers.mainThread()).subscribe(getSkirtingProductsObserver())
        stampableSkirtingProductsSubscription = SkirtingProductManager.getInstance().getSkirtingProductsThreaded(selectedRootProperty, getEnabledFilters(), true, searchQuery).observeOn(AndroidSchedulers.mainThread()).subscribe(getStampableSkirtingProductsObserver())
    }

    override fun handleSkirtingProductSelection(product: SkirtingProduct?) {
        // A null product is logged and ignored.
        if (product == null) {
            TDLog.e("SkirtingProduct is null")
            return
        }

        val intent = Intent(applicationContext, ProductDetailActivity::class.java)
        // The detail screen receives the product's uid and name under these keys.
        intent.putExtra("product_uid", product.uid)
        intent.putExtra("product_name", product.name)
        startActivity(intent)
    }

}
