/*
 * Runs the product floor filter for browsing the catalog. Tapping a root property opens
 * ProductListActivity with the property's uid and name, expecting no result. This filter stays on
 * the back stack so Back returns to it. Each resume records a landing page impression, and the
 * options menu shows the favorites item.
 */
package de.qualadex.qualadex.activities.product

import android.content.Intent
import android.view.Menu
import de.qualadex.qualadex.R
import de.qualadex.qualadex.logging.TDLog
import de.qualadex.qualadex.manager.TrackingManager
import de.qualadex.qualadex.model.doellken.entities.SkirtingProductProperty

class ProductFloorFilterActivity : BaseProductFloorFilterActivity() {

    override fun onResume() {
        super.onResume()

        TrackingManager.getInstance(this).trackSkirtingProductLandingPagePageImpression()

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_product_show_favorite, menu)
        return true
    }

    /**
     * A null property is only logged; no list is opened.
     */
    override fun handleSelectedSkirtingProductProperty(skirtingProductProperty: SkirtingProductProperty?) {
        if (skirtingProductProperty == null) {
            TDLog.e("SkirtingProductProperty is null")
            return
        }

        val selectedRootPropertyUid = skirtingProductProperty.uid
        val selectedRootPropertyName = skirtingProductProperty.name

        val intent = Intent(applicationContext, ProductListActivity::class.java)
        intent.putExtra("selectedRootProperty", selectedRootPropertyUid)
        intent.putExtra("selectedRootPropertyName", selectedRootPropertyName)
        // Started without a request code, so the list returns nothing to this screen.
        startActivity(intent)
    }

}
