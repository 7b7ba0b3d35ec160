/*
 * Robolectric tests under the "de" qualifier that drive the skirting product screens and the glue
 * calculator from the UI inward. Each test builds an intent, launches a screen, clicks views or
 * menu items, then inspects the activity that the screen started, its result, its views or stored
 * data. Results that the device would route between screens are handed back by hand through
 * receiveResult, from the innermost screen outward. The tests share process-wide state: the
 * FavoritesManager, AppUserRegistrationInformationManager and SyncManager singletons, default
 * shared preferences and the CoreManager database for "de". The sync test changes server data
 * through postToStandIn and removes it again in a finally block.
 */
package de.qualadex.qualadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;

import de.qualadex.qualadex.activities.FavoritesActivity;
import de.qualadex.qualadex.activities.FloorCoveringProductListSearchActivity;
import de.qualadex.qualadex.activities.GlueCalculatorActivity;
import de.qualadex.qualadex.activities.GlueCalculatorLengthInputActivity;
import de.qualadex.qualadex.activities.LoginActivity;
import de.qualadex.qualadex.activities.decor.DecorListSearchActivity;
import de.qualadex.qualadex.activities.product.CharacteristicsListActivity;
import de.qualadex.qualadex.activities.product.ProductDetailActivity;
import de.qualadex.qualadex.activities.product.ProductFloorFilterActivity;
import de.qualadex.qualadex.activities.product.ProductListActivity;
import de.qualadex.qualadex.manager.AppUserRegistrationInformationManager;
import de.qualadex.qualadex.manager.FavoritesManager;
import de.qualadex.qualadex.manager.UserInformationManager;
import de.qualadex.qualadex.model.doellken.UserInformation;
import de.qualadex.qualadex.model.doellken.entities.SkirtingProduct;
import de.qualadex.qualadex.model.doellken.entities.SkirtingProductProperty;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The products and the glue calculator on the catalogue from the backend stand-in (the "Laminat"
 * floor type has SL 80 S, which is stampable, and SL 40 and SL 60).
 */
@Config(qualifiers = "de")
public class ProductsGlueTest extends AppTest {
    /**
     * Used only to build the expected sample-request URL, so it must name the same host the app
     * loads pages from.
     */
    private static final String BASE = System.getProperty("qualadex.baseUrl");

    /**
     * An explicit intent on the application context, so any screen can be launched without a
     * running caller.
     */
    private static Intent intent(Class<?> activity) {
        return new Intent(RuntimeEnvironment.getApplication(), activity);
    }

    /** The names of the rows a list shows, in order. */
    private static List<String> productNames(ProductListActivity activity) {
        // Only the row count is taken from this adapter; each row's item is fetched again through
        // the sticky list view below.
        ListAdapter adapter = list(activity, R.id.productsListView).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The cast requires every item to be a SkirtingProduct; any other item fails the test
            // with a ClassCastException.
            names.add(((SkirtingProduct) ((StickyListHeadersListView) activity.findViewById(R.id.productsListView)).getAdapter().getItem(i)).getName());
        }
        return names;
    }

    /** The list's two queries (stampable and others) answer one after the other. */
    private static void showsProducts(ProductListActivity products, List<String> names) throws InterruptedException {
        // List.equals compares order too, so the right products in another order keep the wait
        // going.
        waitUntil(() -> productNames(products).equals(names));
    }

    private static ProductListActivity laminateProducts() throws Exception {
        ProductFloorFilterActivity floors = launch(ProductFloorFilterActivity.class, intent(ProductFloorFilterActivity.class));
        // Position 1 is "Laminat" in the grid order asserted in
        // theFloorGridOpensTheListAndTheFavourites.
        Shadows.shadowOf(list(floors, R.id.gvSkirtingProductProperties)).performItemClick(1);
        return (ProductListActivity) follow(floors);
    }

    private static ProductDetailActivity detail(int uid) throws Exception {
        Intent intent = intent(ProductDetailActivity.class);
        // The uid goes in as an int extra; 1 is SL 40, 2 is SL 60 and 3 is SL 80 S in these tests.
        intent.putExtra("product_uid", uid);
        return launch(ProductDetailActivity.class, intent);
    }

    /** A finished activity's result goes back to its caller, as the device delivers it. */
    private static void deliverResult(Activity finished, Activity caller) throws InterruptedException {
        // Checked first, so a screen that refused to close fails here instead of handing back a
        // stale result.
        assertTrue(finished.isFinishing());
        // The finished screen's own starting intent stands in for the request, together with the
        // code and data it set.
        Shadows.shadowOf(caller).receiveResult(finished.getIntent(), Shadows.shadowOf(finished).getResultCode(), Shadows.shadowOf(finished).getResultIntent());
        settle();
    }

    private static int imageOf(Activity activity, int id) {
        // The resource id the drawable was built from lets the test compare icons by R.drawable
        // id.
        return Shadows.shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theFloorGridOpensTheListAndTheFavourites() throws Exception {
        setNetwork(true);
        ProductFloorFilterActivity floors = launch(ProductFloorFilterActivity.class, intent(ProductFloorFilterActivity.class));
        ListAdapter grid = list(floors, R.id.gvSkirtingProductProperties).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            names.add(((SkirtingProductProperty) grid.getItem(i)).getName());
        }
        // Exact order matters: laminateProducts and the calculator test click position 1 expecting
        // "Laminat".
        assertEquals(Arrays.asList("Designboden", "Laminat", "Linoleum", "Grube", "Teppich", "Treppe", "Wand", "Küche"), names);
        // getChildAt(0) needs the grid to have laid out its first cell; the icon must already be
        // set then.
        ImageView icon = list(floors, R.id.gvSkirtingProductProperties).getChildAt(0).findViewById(R.id.ivProperty);
        assertNotNull(icon.getDrawable());

        Shadows.shadowOf(list(floors, R.id.gvSkirtingProductProperties)).performItemClick(1);
        Activity products = follow(floors);
        // 102 is the root property uid the grid passes for "Laminat"; the sync test links its new
        // product to the same uid.
        assertEquals(102, products.getIntent().getIntExtra("selectedRootProperty", 0));
        assertEquals("Laminat", products.getIntent().getStringExtra("selectedRootPropertyName"));
        Shadows.shadowOf(floors).clickMenuItem(R.id.menu_show_favorite_button);
        FavoritesActivity favorites = (FavoritesActivity) follow(floors);
        assertEquals("product", favorites.getIntent().getStringExtra("parent_app"));
    }

    @Test
    public void theListFiltersAndSearches() throws Exception {
        setNetwork(true);
        ProductListActivity products = laminateProducts();
        // The stampable query answers first, so SL 80 S leads and SL 40 and SL 60 follow.
        showsProducts(products, Arrays.asList("SL 80 S", "SL 40", "SL 60"));
        // Child 1 is SL 40 because the rows were just awaited in that order.
        View sl40 = list(products, R.id.productsListView).getChildAt(1);
        assertEquals("SL 40", ((TextView) sl40.findViewById(R.id.tvProductName)).getText().toString());
        assertEquals("+ 1", ((TextView) sl40.findViewById(R.id.tvCount)).getText().toString());
        assertEquals("40 mm, 60 mm", ((TextView) sl40.findViewById(R.id.tvProductHeights)).getText().toString());

        products.findViewById(R.id.buttonGlue).performClick();
        settle();
        // The glue filter drops SL 60 and keeps the other two.
        showsProducts(products, Arrays.asList("SL 80 S", "SL 40"));
        // The pressed filter shows its selected icon while the other keeps its plain one.
        assertEquals(R.drawable.icon_glue_selected, imageOf(products, R.id.buttonGlue));
        assertEquals(R.drawable.icon_clip, imageOf(products, R.id.buttonClip));
        products.findViewById(R.id.buttonClip).performClick();
        settle();
        // With glue and clip both on, only SL 40 passes, so the filters narrow each other.
        showsProducts(products, Arrays.asList("SL 40"));
        products.findViewById(R.id.buttonClip).performClick();
        settle();
        products.findViewById(R.id.buttonGlue).performClick();
        settle();
        // Switching clip off and then glue off restores all three rows in their first order.
        showsProducts(products, Arrays.asList("SL 80 S", "SL 40", "SL 60"));

        // Called by name through reflection, so renaming the method breaks this test only at run
        // time.
        MenuItem search = ReflectionHelpers.callInstanceMethod(products, "getSearchMenuItem");
        search.expandActionView();
        settle();
        // Opening the search hides the filter bar.
        assertEquals(View.GONE, products.findViewById(R.id.llFilterBar).getVisibility());
        ((SearchView) search.getActionView()).setQuery("60", false);
        settle();
        showsProducts(products, Arrays.asList("SL 60"));
        ((SearchView) search.getActionView()).setQuery("nothing like this", false);
        settle();
        // A query that matches no product shows the empty-state view.
        assertEquals(View.VISIBLE, products.findViewById(R.id.llNoEntries).getVisibility());
    }

    @Test
    public void theDetailShowsTheProductAndOpensItsPages() throws Exception {
        setNetwork(true);
        ProductDetailActivity detail = detail(1);
        String description = text(detail, R.id.tvDescription);
        // The description doubles as the failure message, so a mismatch prints the actual text.
        assertTrue(description, description.startsWith("SL 40"));
        // The embedded line break means paragraphs in the stored description must come out as
        // "\n".
        assertTrue(description, description.contains("Robuste Sockelleiste.\nMehr unter Produkte."));
        int decors = 0;
        // All six decor slots are counted; SL 40 fills every one.
        for (int id : new int[]{R.id.decor1RootView, R.id.decor2RootView, R.id.decor3RootView, R.id.decor4RootView, R.id.decor5RootView, R.id.decor6RootView}) {
            decors += detail.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        assertEquals(6, decors);
        // Visible for SL 40, unlike SL 70 in the sync test, whose only decor matches no floor
        // covering.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.cvButtonSelectFloorCoveringProduct).getVisibility());

        // The first property cell opens the characteristics list, which holds six entries for SL
        // 40.
        Shadows.shadowOf(list(detail, R.id.gvProductProperties)).performItemClick(0);
        CharacteristicsListActivity characteristics = (CharacteristicsListActivity) follow(detail);
        assertEquals(6, list(characteristics, R.id.list).getAdapter().getCount());
        detail.findViewById(R.id.buttonShowAll).performClick();
        DecorListSearchActivity allDecors = (DecorListSearchActivity) follow(detail);
        assertNotNull(allDecors.getIntent().getExtras());
    }

    @Test
    public void theFavouriteStaysAfterTheAppIsReopened() throws Exception {
        setNetwork(true);
        ProductDetailActivity detail = detail(2);
        // the action bar's menu, as the framework builds it and hands on its item
        MenuBuilder menu = new MenuBuilder(detail);
        // Filling the menu first gives onOptionsItemSelected the same item the toolbar would pass.
        detail.onCreateOptionsMenu(menu);
        MenuItem toggle = menu.findItem(R.id.menu_item_button);
        // Before the toggle the item offers adding, so uid 2 starts out not favoured.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.add_to_favorites), toggle.getTitle().toString());
        detail.onOptionsItemSelected(toggle);
        // After one toggle the icon switches to the filled favourite drawable.
        assertEquals(R.drawable.icon_favorite, Shadows.shadowOf(toggle.getIcon()).getCreatedFromResId());
        leave(detail);
        // the app is closed and started again
        resetSingletons();
        // The fresh instance reads only what was persisted, so a favourite kept only in memory
        // would be lost here.
        FavoritesManager favorites = FavoritesManager.getInstance();
        // The new instance must be initialized with the application before it is queried.
        favorites.initialize(RuntimeEnvironment.getApplication());
        assertTrue(favorites.isSkirtingProductUidFavored(2));
    }

    @Test
    public void aFavouriteIsAddedOverStoredFavouritesThatDoNotRead() throws Exception {
        // Written with commit, which writes synchronously, before the detail opens, so
        // FavoritesManager meets this value when it loads; one toggle must still leave uid 2
        // favoured.
        android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(FavoritesManager.KEY_SKIRTING_PRODUCT_FAVORITES, "[2]").commit();
        setNetwork(true);
        ProductDetailActivity detail = detail(2);
        MenuBuilder menu = new MenuBuilder(detail);
        detail.onCreateOptionsMenu(menu);
        detail.onOptionsItemSelected(menu.findItem(R.id.menu_item_button));
        assertTrue(FavoritesManager.getInstance().isSkirtingProductUidFavored(2));
    }
    @Test
    public void theBannerAndTheMatchingDecorsAndFloorCoverings() throws Exception {
        setNetwork(true);
        ProductFloorFilterActivity floors = launch(ProductFloorFilterActivity.class, intent(ProductFloorFilterActivity.class));
        // The banner for product 1 is expected under the documents directory at this relative
        // path.
        java.io.File banner = new java.io.File(de.qualadex.qualadex.util.FilePathHelper.getDocumentsDirectory(floors), "skirting_product/product_1_detail.png");
        // the sync that the start ran downloads the banner
        waitUntil(banner::exists);
        ProductDetailActivity detail = detail(1);
        // The product image is set only after the screen starts, so the test waits for a drawable.
        waitUntil(() -> ((ImageView) detail.findViewById(R.id.ivProduct)).getDrawable() != null);

        detail.findViewById(R.id.buttonShowAll).performClick();
        Activity decors = follow(detail);
        // Six decors, matching the six decor slots counted in the detail test.
        assertEquals(6, list(decors, R.id.decorsListView).getAdapter().getCount());
        detail.findViewById(R.id.cvButtonSelectFloorCoveringProduct).performClick();
        Activity floorCoverings = follow(detail);
        // fc-1, fc-2, fc-3 and fc-4 each share a decor with SL 40
        assertEquals(4, list(floorCoverings, R.id.productsListView).getAdapter().getCount());
    }

    @Test
    public void theFloorCoveringsAfterATurn() throws Exception {
        // as the detail of SL 40 starts it
        Intent intent = intent(FloorCoveringProductListSearchActivity.class).putExtra(FloorCoveringProductListSearchActivity.KEY_PRODUCT_UID, 1);
        // setup runs the screen up to resumed before recreate rebuilds it as after a configuration
        // change.
        org.robolectric.android.controller.ActivityController<FloorCoveringProductListSearchActivity> turned =
                Robolectric.buildActivity(FloorCoveringProductListSearchActivity.class, intent).setup();
        settle();
        turned.recreate();
        settle();
        // the screen shows one list again
        assertEquals(1, ((ViewGroup) turned.get().findViewById(R.id.fragmentContainer)).getChildCount());
    }

    @Test
    public void theShareSheet() throws Exception {
        setNetwork(true);
        ProductDetailActivity detail = detail(1);
        Shadows.shadowOf(detail).clickMenuItem(R.id.menu_share_button);
        // The call entry of the share dialog starts a dial intent.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvShareCallButton).performClick();
        assertEquals(Intent.ACTION_DIAL, Shadows.shadowOf(detail).getNextStartedActivity().getAction());
        comeBack(detail);

        // Registers an app for mailto SENDTO intents so the mail entry's intent has a receiver on
        // the emulated device.
        installAppFor(new Intent(Intent.ACTION_SENDTO, android.net.Uri.parse("mailto:")));
        Shadows.shadowOf(detail).clickMenuItem(R.id.menu_share_button);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvShareMailButton).performClick();
        Intent mail = Shadows.shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mail subject is the product name, and the body carries the description text.
        assertEquals("SL 40", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Robuste Sockelleiste."));
        comeBack(detail);

        Shadows.shadowOf(detail).clickMenuItem(R.id.menu_share_button);
        // Without stored user information the sample request sends the user to login first.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvRequestSampleButton).performClick();
        assertEquals(LoginActivity.class, follow(detail).getClass());
        UserInformation user = new UserInformation();
        user.setEmailAddress("anna@example.com");
        UserInformationManager.getInstance(detail).saveUserInformation(user);
        // Saving the user leads to registration information that appears only later, so the test
        // waits before reading the uuid.
        waitUntil(() -> AppUserRegistrationInformationManager.getInstance(detail).readAppUserRegistrationInformation() != null);
        String uuid = AppUserRegistrationInformationManager.getInstance(detail).readAppUserRegistrationInformation().getAppUser().getUuid();
        Shadows.shadowOf(detail).clickMenuItem(R.id.menu_share_button);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvRequestSampleButton).performClick();
        Activity sample = follow(detail);
        // Built from BASE, the locale, the product uid and the user's uuid; for SL 40 that is BASE
        // + "/de/requestsample/product/1/" + uuid + "/index.html".
        assertEquals(BASE + "/de/requestsample/product/1/" + uuid + "/index.html",
                Shadows.shadowOf((android.webkit.WebView) sample.findViewById(R.id.webview)).getLastLoadedUrl());

        // the favourite, the mail and the sample card, tapped while the product is still loading
        ProductDetailActivity loading = Robolectric.buildActivity(ProductDetailActivity.class, detail.getIntent()).create().start().resume().get();
        Shadows.shadowOf(loading).clickMenuItem(R.id.menu_item_button);
        Shadows.shadowOf(loading).clickMenuItem(R.id.menu_share_button);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvShareMailButton).performClick();
        loading.findViewById(R.id.cvButtonRequestSample).performClick();
        // None of the taps may start a screen while the product is missing.
        assertNull(Shadows.shadowOf(loading).getNextStartedActivity());
        // Lets the pending load finish before the test ends.
        settle();
    }

    @Test
    public void aSyncChangesTheListTheDetailAndTheFavourites() throws Exception {
        // One change message: the locale, the list name and the record to put.
        String put = "{\"locale\": \"de\", \"list\": \"%s\", \"put\": %s}";
        // The finally block removes the three records again even when an assertion fails, since
        // server data outlives this test.
        try {
            // Product 70 is linked below to property 102, which is "Laminat", and to decor 5.
            postToStandIn("/stub/change", String.format(put, "skirtingProducts", "{\"uid\": 70, \"name\": \"SL 70\", \"descriptionText\": \"<h1>SL 70</h1>\", \"sortingIndex\": 70}"));
            postToStandIn("/stub/change", String.format(put, "skirtingProductsProperties", "{\"uuid\": \"pp-70-102\", \"skirtingProductUid\": 70, \"skirtingProductPropertyUid\": 102}"));
            postToStandIn("/stub/change", String.format(put, "skirtingProductsDecors", "{\"uuid\": \"pd-70-5\", \"skirtingProductUid\": 70, \"skirtingDecorUid\": 5}"));
            setNetwork(true);
            // The same extras the floor grid passes for "Laminat", so the list opens without going
            // through the grid.
            Intent laminate = intent(ProductListActivity.class).putExtra("selectedRootProperty", 102).putExtra("selectedRootPropertyName", "Laminat");
            ProductListActivity products = launch(ProductListActivity.class, laminate);
            waitUntil(() -> productInDatabase(70));
            // Coming back starts a sync; awaitSync waits for it to end before the list is read.
            comeBack(products);
            awaitSync();
            assertTrue(productNames(products).contains("SL 70"));
            ProductDetailActivity detail = detail(70);
            // no floor covering has decor 5, SL 70's only decor
            assertEquals(View.GONE, detail.findViewById(R.id.cvButtonSelectFloorCoveringProduct).getVisibility());
            FavoritesManager.getInstance().addUidToSkirtingProductFavorites(70);
            // The favourite is committed so it is stored before the screen is left.
            FavoritesManager.getInstance().commitContent();
            leave(detail);

            postToStandIn("/stub/change", String.format(put, "skirtingProducts", "{\"uid\": 70, \"name\": \"SL 70 neu\", \"descriptionText\": \"<h1>SL 70 neu</h1>\", \"sortingIndex\": 70}"));
            // The first return starts the sync that stores the new name; the second, after the
            // database shows it, starts one more that is awaited before the list is checked.
            comeBack(products);
            waitUntil(() -> productNamed(70, "SL 70 neu"));
            comeBack(products);
            awaitSync();
            assertTrue(productNames(products).contains("SL 70 neu"));
            ProductDetailActivity renamed = detail(70);
            assertTrue(text(renamed, R.id.tvDescription).startsWith("SL 70 neu"));
            // the app goes to the background only when its last screen stops
            leave(renamed);

            postToStandIn("/stub/change", "{\"locale\": \"de\", \"list\": \"skirtingProducts\", \"delete\": 70}");
            comeBack(products);
            // Deletion is also awaited in the database before the list is refreshed.
            waitUntil(() -> !productInDatabase(70));
            comeBack(products);
            assertFalse(productNames(products).contains("SL 70 neu"));
            // Deleting the product also drops it from the favourites.
            assertFalse(FavoritesManager.getInstance().isSkirtingProductUidFavored(70));
        } finally {
            // Deleting 70 again is harmless, so the cleanup runs the same way whether or not the
            // test reached its own delete.
            postToStandIn("/stub/change", "{\"locale\": \"de\", \"list\": \"skirtingProducts\", \"delete\": 70}");
            postToStandIn("/stub/change", "{\"locale\": \"de\", \"list\": \"skirtingProductsProperties\", \"delete\": \"pp-70-102\"}");
            postToStandIn("/stub/change", "{\"locale\": \"de\", \"list\": \"skirtingProductsDecors\", \"delete\": \"pd-70-5\"}");
        }
    }

    /** Coming back to the front starts a sync; the next one is taken only after it. */
    private static void awaitSync() throws InterruptedException {
        // Polls the sync singleton until no server sync is running.
        waitUntil(() -> !de.qualadex.qualadex.manager.downloading.SyncManager.getInstance(RuntimeEnvironment.getApplication()).isSyncingWithServer());
    }

    private static boolean productInDatabase(int uid) {
        // A null name matches product 70 under any name.
        return productNamed(uid, null);
    }

    private static boolean productNamed(int uid, String name) {
        try {
            for (SkirtingProduct product : de.qualadex.qualadex.manager.core.CoreManager.getInstance("de").queryForAll(SkirtingProduct.class)) {
                // The null check comes first, so name.equals is never called on null.
                if (product.getUid() == uid && (name == null || name.equals(product.getName()))) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            // The checked failure becomes an AssertionError, so this method needs no throws clause
            // inside the waitUntil lambdas.
            throw new AssertionError(e);
        }
    }

    /** The calculator with a product chosen, as the product list hands it back. */
    private static GlueCalculatorActivity glueWith(int productUid) throws Exception {
        GlueCalculatorActivity glue = launch(GlueCalculatorActivity.class, intent(GlueCalculatorActivity.class));
        glue.findViewById(R.id.skirtingProductConstraintLayout).performClick();
        // The started chooser is never run; its intent only serves as the request the result
        // answers.
        Intent chooser = Shadows.shadowOf(glue).getNextStartedActivity();
        // RESULT_OK with the uid extra is what the product list hands back after a choice.
        Shadows.shadowOf(glue).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("SELECTED_SKIRTING_PRODUCT_UID", productUid));
        settle();
        // Returns the calculator to the front after the result, as after the chooser closes.
        comeBack(glue);
        return glue;
    }

    private static void enterLength(GlueCalculatorActivity glue, String metres) throws Exception {
        glue.findViewById(R.id.skirtingProductLengthConstraintLayout).performClick();
        // The length row opens the input screen, which the done item then closes.
        GlueCalculatorLengthInputActivity input = (GlueCalculatorLengthInputActivity) follow(glue);
        ((EditText) input.findViewById(R.id.lengthTextInputEditText)).setText(metres);
        Shadows.shadowOf(input).clickMenuItem(R.id.menu_item_done_button);
        deliverResult(input, glue);
    }

    @Test
    public void theProductChoiceComesBackToTheCalculator() throws Exception {
        setNetwork(true);
        GlueCalculatorActivity glue = launch(GlueCalculatorActivity.class, intent(GlueCalculatorActivity.class));
        glue.findViewById(R.id.skirtingProductConstraintLayout).performClick();
        Activity floors = follow(glue);
        Shadows.shadowOf(list(floors, R.id.gvSkirtingProductProperties)).performItemClick(1);
        Activity products = follow(floors);
        // SL 60, the third row after SL 80 S and SL 40
        Shadows.shadowOf(list(products, R.id.productsListView)).performItemClick(2);
        // Results go back one level at a time: the list to the floor grid, then the grid to the
        // calculator.
        deliverResult(products, floors);
        deliverResult(floors, glue);
        assertEquals("SL 60", text(glue, R.id.skirtingProductSelectionTextView));
        // SL 60 has glue data for one height, which is chosen by itself
        assertEquals("60 mm", text(glue, R.id.skirtingProductHeightSelectionTextView));
    }

    @Test
    public void theHeightDialog() throws Exception {
        setNetwork(true);
        GlueCalculatorActivity empty = launch(GlueCalculatorActivity.class, intent(GlueCalculatorActivity.class));
        // With no product chosen, the height row shows a message dialog instead of a list.
        empty.findViewById(R.id.skirtingProductHeightConstraintLayout).performClick();
        Dialog none = ShadowDialog.getLatestDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.glue_calculator_skirting_product_height_no_skirting_product_selected_dialog_message),
                ((TextView) none.findViewById(android.R.id.message)).getText().toString());

        // Uid 3 is SL 80 S, whose glue data covers 80 mm and 100 mm.
        GlueCalculatorActivity glue = glueWith(3);
        glue.findViewById(R.id.skirtingProductHeightConstraintLayout).performClick();
        AlertDialog heights = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter items = heights.getListView().getAdapter();
        assertEquals(Arrays.asList("80 mm", "100 mm"), Arrays.asList(items.getItem(0).toString(), items.getItem(1).toString()));
    }

    @Test
    public void theLengthInput() throws Exception {
        Intent prefilled = intent(GlueCalculatorLengthInputActivity.class).putExtra("lengthInMeter", 12.6);
        GlueCalculatorLengthInputActivity input = launch(GlueCalculatorLengthInputActivity.class, prefilled);
        EditText length = input.findViewById(R.id.lengthTextInputEditText);
        // A prefilled 12.6 shows as "13", so the field rounds to whole metres.
        assertEquals("13", length.getText().toString());
        length.setText("");
        Shadows.shadowOf(input).clickMenuItem(R.id.menu_item_done_button);
        // An empty field keeps the screen open.
        assertFalse(input.isFinishing());
        length.setText("7");
        // The keyboard's done action also finishes the screen and returns the length as a double.
        length.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(input.isFinishing());
        assertEquals(7.0, Shadows.shadowOf(input).getResultIntent().getDoubleExtra("lengthInMeter", 0), 0);
    }

    @Test
    public void theGlueNeededForTwoProducts() throws Exception {
        setNetwork(true);
        // SL 60 at 60 mm: 20 g and 0.4 sticks a metre; 13 m need 0.26 kg and 5.2, so 6, sticks
        GlueCalculatorActivity sl60 = glueWith(2);
        enterLength(sl60, "13");
        // The decimal comma comes from the "de" qualifier.
        assertEquals("0,26 kg", text(sl60, R.id.resultGlueUnitTextView));
        assertEquals("6 glue sticks", text(sl60, R.id.resultGlueSticksUnitTextView));

        // SL 80 S at 100 mm: 42.5 g and 0.85 sticks a metre; 7 m need 0.2975, so 0.3, kg and 6 sticks
        GlueCalculatorActivity sl80 = glueWith(3);
        enterLength(sl80, "7");
        sl80.findViewById(R.id.skirtingProductHeightConstraintLayout).performClick();
        AlertDialog heights = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 is "100 mm", the second height listed in theHeightDialog.
        heights.getListView().setItemChecked(1, true);
        heights.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // 0.2975 rounded to two places is 0.30, shown without its trailing zero as "0,3".
        assertEquals("0,3 kg", text(sl80, R.id.resultGlueUnitTextView));
        // 7 m at 0.85 sticks a metre is 5.95, which is shown as 6 sticks.
        assertEquals("6 glue sticks", text(sl80, R.id.resultGlueSticksUnitTextView));
    }
}
