/*
 * Robolectric tests of the catalogue storage for the de locale. They check the table set of the
 * per-locale SQLite file and feed JSON sync answers through applySyncAnswer. The rows are then
 * read back with CoreManager and the product, decor, property and floor-covering managers.
 * applySyncAnswer blocks on the queued executor, so each query after it runs once the sync's
 * scheduled writes are through. The resource updateddata-de.json supplies the rows whose uids and
 * uuids the assertions name, and a second, inline answer tests deletions by uid and uuid.
 */
package de.qualadex.qualadex.network.requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.qualadex.qualadex.AppTest;
import de.qualadex.qualadex.database.helper.impl.OrmDatabaseHelper;
import de.qualadex.qualadex.manager.FavoritesManager;
import de.qualadex.qualadex.manager.FloorCoveringProductManager;
import de.qualadex.qualadex.manager.SkirtingDecorManager;
import de.qualadex.qualadex.manager.SkirtingProductManager;
import de.qualadex.qualadex.manager.SkirtingProductPropertyManager;
import de.qualadex.qualadex.manager.core.CoreManager;
import de.qualadex.qualadex.manager.downloading.SyncManager;
import de.qualadex.qualadex.manager.user.UserDataManager;
import de.qualadex.qualadex.model.doellken.entities.AbstractDoellkenEntity;
import de.qualadex.qualadex.model.doellken.entities.FloorCoveringProduct;
import de.qualadex.qualadex.model.doellken.entities.SkirtingDecor;
import de.qualadex.qualadex.model.doellken.entities.SkirtingProduct;
import de.qualadex.qualadex.model.doellken.entities.SkirtingProductHeight;
import de.qualadex.qualadex.model.doellken.entities.SkirtingProductProperty;
import de.qualadex.qualadex.model.doellken.helper.SkirtingProductGlueConsumptionData;
import de.qualadex.qualadex.model.doellken.relations.FloorCoveringProductFloorCoveringProducerCollectionRelation;
import de.qualadex.qualadex.model.doellken.relations.SkirtingProductSkirtingDecorRelation;
import de.qualadex.qualadex.util.DoellkenExecutors;
import de.qualadex.qualadex.util.SkirtingProductPropertyUtil;
import de.qualadex.qualadex.views.PropertyConfig;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import rx.Observable;

/**
 * The data layer: the per-locale database, a sync answer written through SyncManager and
 * CoreManager, and the managers' SQL reading it back.
 */
@Config(qualifiers = "de")
public class CatalogueDatabaseTest extends AppTest {

    /** Hands a sync answer to SyncManager as a finished SyncNetworkRequest would, and waits. */
    static void applySyncAnswer(String json) {
        // responseString must be set before buildResponse, which turns the JSON into the response
        // that handleSyncNetworkRequest then reads.
        SyncNetworkRequest request = new SyncNetworkRequest();
        request.responseString = json;
        request.buildResponse();
        SyncManager.getInstance(RuntimeEnvironment.getApplication()).handleSyncNetworkRequest(request);
        // Waits for one item observed on the queued executor; this is how the caller waits for the
        // writes the sync scheduled there before it queries.
        Observable.just(0).observeOn(DoellkenExecutors.DOELLKEN_QUEUED_EXECUTOR).toBlocking().single();
    }

    static String resource(String name) throws Exception {
        // The path is taken from the classpath root; a missing resource gives a null stream, and
        // readAllBytes then throws a NullPointerException.
        try (InputStream in = CatalogueDatabaseTest.class.getResourceAsStream("/" + name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Uids are sorted so containment and equality checks do not depend on query order; duplicates
     * are kept.
     */
    private static List<Integer> uids(Collection<? extends AbstractDoellkenEntity> entities) {
        List<Integer> uids = new ArrayList<>();
        for (AbstractDoellkenEntity entity : entities) {
            uids.add(entity.getUid());
        }
        Collections.sort(uids);
        return uids;
    }

    @Test
    public void theLocaleDatabaseHasAllTables() {
        SQLiteDatabase db = OrmDatabaseHelper.getInstance("de").getReadableDatabase();
        // Each locale gets its own database file, here under a "de" directory.
        assertTrue(db.getPath().endsWith("/de/database/database.db"));
        List<String> tables = new ArrayList<>();
        // Android's metadata table and SQLite's sequence table are left out, and ORDER BY name
        // makes the list comparison below order-exact.
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT IN ('android_metadata', 'sqlite_sequence') ORDER BY name", null)) {
            while (c.moveToNext()) {
                tables.add(c.getString(0));
            }
        }
        // Exact list equality fails on an extra table as well as on a missing one.
        assertEquals(Arrays.asList("DownloadAsset", "DownloadCategory", "DownloadItem", "FloorCoveringColor",
                "FloorCoveringIntensity", "FloorCoveringProducer", "FloorCoveringProducerCollection",
                "FloorCoveringProduct", "FloorCoveringProductFloorCoveringProducerCollectionRelation",
                "FloorCoveringProductSkirtingDecorRelation", "FloorCoveringStructure", "SkirtingDecor",
                "SkirtingProduct", "SkirtingProductCategory", "SkirtingProductGlueConsumptionInformation",
                "SkirtingProductHeight", "SkirtingProductProperty", "SkirtingProductSkirtingDecorRelation",
                "SkirtingProductSkirtingProductHeightRelation", "SkirtingProductSkirtingProductImageRelation",
                "SkirtingProductSkirtingProductPropertyRelation"), tables);
    }

    @Test
    public void aSyncAnswerIsWrittenAndItsDeletionsRemoveByUidAndUuid() throws Exception {
        FavoritesManager favorites = FavoritesManager.getInstance();
        favorites.initialize(RuntimeEnvironment.getApplication());
        // The favourite is saved before any sync so that the later deletion of product 902 has an
        // entry to clear; FavoritesManager needs initialize with a context before use.
        favorites.addUidToSkirtingProductFavorites(902);

        applySyncAnswer(resource("updateddata-de.json"));
        CoreManager core = CoreManager.getInstance("de");
        assertTrue(uids(core.queryForAll(SkirtingProduct.class)).containsAll(Arrays.asList(901, 902, 903, 904)));
        assertTrue(relationUuids(core).containsAll(Arrays.asList("t-pd-1-7", "t-pd-1-8", "t-pd-2-9")));
        // Date(0) is only the fallback for a missing key, so a stored time that was never written
        // would fail this check rather than throw.
        assertEquals(new Date(1700000000000L), UserDataManager.getInstance(RuntimeEnvironment.getApplication()).getDate("lastDataUpdateAt", new Date(0)));

        // Counted before the deletion answer, so the loss of exactly one row can be checked
        // without knowing the total in the resource.
        int floorCoverings = core.queryForAll(FloorCoveringProduct.class).size();
        // Deletions name products by integer uid, product-decor relations by uuid and floor
        // coverings by string uid, covering each removal path.
        applySyncAnswer("{\"lastDataUpdateAt\": 1700000100, \"deletedSkirtingProductUids\": [902],"
                + " \"deletedSkirtingProductsDecors\": [{\"uuid\": \"t-pd-1-8\"}], \"deletedFloorCoveringProductUids\": [\"t-fp2\"]}");
        List<Integer> products = uids(core.queryForAll(SkirtingProduct.class));
        assertTrue(products.containsAll(Arrays.asList(901, 903, 904)));
        assertFalse(products.contains(902));
        // Only the relation named by uuid is removed; its sibling t-pd-1-7 must remain.
        assertTrue(relationUuids(core).contains("t-pd-1-7"));
        assertFalse(relationUuids(core).contains("t-pd-1-8"));
        assertEquals(floorCoverings - 1, core.queryForAll(FloorCoveringProduct.class).size());
        // Deleting product 902 also clears the favourite saved at the start.
        assertFalse(favorites.isSkirtingProductUidFavored(902));
    }

    @Test
    public void anAbortedTransactionLeavesNothing() throws Exception {
        CoreManager core = CoreManager.getInstance("de");
        SkirtingDecor decor = new SkirtingDecor();
        decor.setUid(999);
        // The insert of uid 999 happens inside the transaction; after the abort the query no
        // longer finds it.
        core.beginDatabaseTransaction();
        core.insertOrUpdate(Collections.singletonList(decor));
        core.abortDatabaseTransaction();
        assertFalse(uids(core.queryForAll(SkirtingDecor.class)).contains(999));
    }

    @Test
    public void theManagersQueriesReadTheCatalogueBack() throws Exception {
        applySyncAnswer(resource("updateddata-de.json"));

        List<SkirtingProductProperty> floorTypes = SkirtingProductPropertyManager.getInstance()
                .getSkirtingPropertiesForProductFloorFilterActivityThreaded().toBlocking().single();
        SkirtingProductProperty laminate = null;
        for (SkirtingProductProperty floorType : floorTypes) {
            // Floor type 911 is picked by uid; if it is absent, laminate stays null and getName
            // below throws.
            if (floorType.getUid() == 911) {
                laminate = floorType;
            }
        }
        assertEquals("Laminat", laminate.getName());

        SkirtingProductManager products = SkirtingProductManager.getInstance();
        SkirtingProductPropertyUtil util = SkirtingProductPropertyUtil.getInstance();
        // Filter configs are looked up from property keys through the util singleton.
        PropertyConfig glue = util.getPropertyConfigForKey(util.getPropertyForKey(SkirtingProductPropertyUtil.PROPERTY_KEY_GLUE_1));
        PropertyConfig clip = util.getPropertyConfigForKey(util.getPropertyForKey(SkirtingProductPropertyUtil.PROPERTY_KEY_CLIP_1));
        // sorted by sortingIndex, the stampable product apart
        assertEquals(Arrays.asList(902, 901), uidsInOrder(products.getSkirtingProductsThreaded(laminate, null, false, null).toBlocking().single()));
        assertEquals(Collections.singletonList(901), uidsInOrder(products.getSkirtingProductsThreaded(laminate, Collections.singletonList(glue), false, null).toBlocking().single()));
        // The boolean selects the stampable set: with the glue filter, false gives 901 and true
        // gives only 903.
        assertEquals(Collections.singletonList(903), uidsInOrder(products.getSkirtingProductsThreaded(laminate, Collections.singletonList(glue), true, null).toBlocking().single()));
        // Glue and clip together match nothing, so several filters narrow the result rather than
        // widen it.
        assertTrue(products.getSkirtingProductsThreaded(laminate, Arrays.asList(glue, clip), false, null).toBlocking().single().isEmpty());
        // With no floor type or filters, the search text "XL 8" matches only 902.
        assertEquals(Collections.singletonList(902), uidsInOrder(products.getSkirtingProductsThreaded(null, null, false, "XL 8").toBlocking().single()));

        SkirtingProduct product = products.getSkirtingProductByUidThreaded(901).toBlocking().single();
        // For product 901 with the flag set, the decors arrive with Buche first and Eiche second.
        List<SkirtingDecor> decors = SkirtingDecorManager.getInstance().getDecorsForSkirtingProductThreaded(product, null, true).toBlocking().single();
        assertEquals("Buche", decors.get(0).getName());
        assertEquals("Eiche", decors.get(1).getName());

        List<FloorCoveringProductFloorCoveringProducerCollectionRelation> floorCoverings = FloorCoveringProductManager.getInstance()
                .getAllFloorCoveringProductProducerCollectionsThreaded(null, null, 901).toBlocking().single();
        assertEquals(1, floorCoverings.size());
        assertEquals("t-fp1", floorCoverings.get(0).getFloorCoveringProductUid());

        SkirtingProductGlueConsumptionData glueData = products.getSkirtingProductGlueConsumptionDataForUidThreaded(901).toBlocking().single();
        List<String> grams = new ArrayList<>();
        // Map order is not fixed, so each height and grams-per-metre pair becomes a "height:grams"
        // string, e.g. 60 and 12.5 give "60:12.5", and the strings are sorted before comparing.
        for (Map.Entry<SkirtingProductHeight, SkirtingProductGlueConsumptionData.Consumption> entry : glueData.getSkirtingProductHeightConsumptionHashMap().entrySet()) {
            grams.add(entry.getKey().getValue() + ":" + entry.getValue().getSkirtingProductGlueConsumptionInGramsPerMeter());
        }
        Collections.sort(grams);
        assertEquals(Arrays.asList("60:12.5", "80:15.0"), grams);
        // product 902's only row names a height that does not exist
        assertNull(products.getSkirtingProductGlueConsumptionDataForUidThreaded(902).toBlocking().single());
        // Holds 901 only, though the plain laminate query above also returned 902.
        assertEquals(Collections.singletonList(901), uidsInOrder(products.getSkirtingProductsForGlueCalculationThreaded(laminate, null, false, null).toBlocking().single()));
    }

    /**
     * Kept in query order and unsorted, since callers only test containment.
     */
    private static List<String> relationUuids(CoreManager core) throws Exception {
        List<String> uuids = new ArrayList<>();
        for (SkirtingProductSkirtingDecorRelation relation : core.queryForAll(SkirtingProductSkirtingDecorRelation.class)) {
            uuids.add(relation.getUuid());
        }
        return uuids;
    }

    /**
     * Unlike uids, this keeps the order the manager returned, so sort order can be asserted.
     */
    private static List<Integer> uidsInOrder(List<SkirtingProduct> products) {
        List<Integer> uids = new ArrayList<>();
        for (SkirtingProduct product : products) {
            uids.add(product.getUid());
        }
        return uids;
    }
}
