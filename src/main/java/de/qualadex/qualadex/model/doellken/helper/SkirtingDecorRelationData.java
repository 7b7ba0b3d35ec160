/*
 * Groups a product uid with a child count and one DecorData holding a skirting decor and its
 * preview Uri. Both constructors run init first, so decorData starts as an empty holder rather
 * than null, and hasSingleChild hinges on childCount unless decorData is later nulled. isValid
 * rejects a null or empty uid, which is the state the no-argument constructor leaves.
 */
package de.qualadex.qualadex.model.doellken.helper;

import android.net.Uri;
import android.text.TextUtils;

import de.qualadex.qualadex.model.doellken.entities.SkirtingDecor;

public class SkirtingDecorRelationData {

    public String productUid;
    public int childCount = 0;
    public DecorData decorData = null;

    public SkirtingDecorRelationData() {

        init();

    }

    public SkirtingDecorRelationData(String productUid) {

        init();

        this.productUid = productUid;

    }

    public boolean isValid() {

        return !TextUtils.isEmpty(this.productUid);

    }

    public boolean hasMoreThanOneChild() {

        return (this.childCount > 1);

    }

    public boolean hasSingleChild() {

        return (this.childCount == 1) && (this.decorData != null);

    }

    private void init() {

        this.decorData = new DecorData();

    }

    /**
     * Non-static inner class, so every DecorData instance is tied to an enclosing
     * SkirtingDecorRelationData.
     */
    public class DecorData {

        public SkirtingDecor decor = null;
        public Uri previewURI = null;

    }

}
