/*
 * Robolectric UI tests, run under the German resource qualifier, that drive the app screen by
 * screen. Each test launches a starting activity, triggers a tap, click or menu item on it and
 * hands that activity to follow. The result goes to expect, which checks the target class and that
 * it is not finishing. Several taps often go to the same parent activity, so each tap is checked
 * before the next one is made. The splash test instead steps the main looper until the splash has
 * started its successor, then launches that intent itself.
 */
package de.qualadex.qualadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import de.qualadex.qualadex.activities.AccountActivity;
import de.qualadex.qualadex.activities.DoellkenChatActivity;
import de.qualadex.qualadex.activities.DoellkenWebViewActivity;
import de.qualadex.qualadex.activities.FavoritesActivity;
import de.qualadex.qualadex.activities.FloorCoveringProductListSearchActivity;
import de.qualadex.qualadex.activities.GalleryActivity;
import de.qualadex.qualadex.activities.GlueCalculatorActivity;
import de.qualadex.qualadex.activities.GlueCalculatorLengthInputActivity;
import de.qualadex.qualadex.activities.LoginActivity;
import de.qualadex.qualadex.activities.RequestSampleHelpActivity;
import de.qualadex.qualadex.activities.RequestSampleHelpDecorDetailActivity;
import de.qualadex.qualadex.activities.RequestSampleHelpProductDetailActivity;
import de.qualadex.qualadex.activities.RootActivity;
import de.qualadex.qualadex.activities.SplashScreenActivity;
import de.qualadex.qualadex.activities.WebAppWebViewActivity;
import de.qualadex.qualadex.activities.decor.ChooseProducerActivity;
import de.qualadex.qualadex.activities.decor.DecorFilterActivity;
import de.qualadex.qualadex.activities.decor.DecorListSearchActivity;
import de.qualadex.qualadex.activities.decor.GalleryFullScreenActivity;
import de.qualadex.qualadex.activities.download.DownloadCategoryGridActivity;
import de.qualadex.qualadex.activities.download.DownloadCategoryListActivity;
import de.qualadex.qualadex.activities.download.DownloadItemListActivity;
import de.qualadex.qualadex.activities.product.CharacteristicsListActivity;
import de.qualadex.qualadex.activities.product.GlueCalculatorProductFloorFilterActivity;
import de.qualadex.qualadex.activities.product.GlueCalculatorProductListActivity;
import de.qualadex.qualadex.activities.product.PossibleProductsActivity;
import de.qualadex.qualadex.activities.product.ProductDetailActivity;
import de.qualadex.qualadex.activities.product.ProductFloorFilterActivity;
import de.qualadex.qualadex.activities.product.ProductListActivity;
import de.qualadex.qualadex.manager.UserInformationManager;
import de.qualadex.qualadex.model.doellken.UserInformation;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * The app starts from its launcher activity, and every screen opens from its real starter with
 * the extras that starter gives, on the catalogue from the backend stand-in.
 */
@Config(qualifiers = "de")
public class ScreensTest extends AppTest {

    /**
     * JUnit runs this before each test, so every test here starts with the network switched on
     * through AppTest's setNetwork.
     */
    @Before
    public void online() {
        setNetwork(true);
    }

    /**
     * Compares classes by equality, so a subclass of the expected type fails too; it then checks
     * that finish was not called and returns the activity typed as T, so the caller can keep
     * tapping on it.
     */
    private static <T extends Activity> T expect(Class<T> type, Activity activity) {
        assertEquals(type, activity.getClass());
        assertFalse(activity.isFinishing());
        return type.cast(activity);
    }

    /**
     * Builds an explicit intent with no extras; a test that needs a saved user must call logIn
     * before this, as the account test does.
     */
    private static RootActivity dashboard() throws Exception {
        return launch(RootActivity.class, new Intent(RuntimeEnvironment.getApplication(), RootActivity.class));
    }

    /**
     * Saves a user with first name, last name and e-mail through UserInformationManager; the
     * account test treats that saved user as logged in, and nothing in this class removes it
     * again.
     */
    private static void logIn() {
        UserInformation user = new UserInformation();
        user.setFirstName("Anna");
        user.setLastName("Schmidt");
        user.setEmailAddress("anna@example.com");
        UserInformationManager.getInstance(RuntimeEnvironment.getApplication()).saveUserInformation(user);
    }

    @Test
    public void theSplashPassesToTheDashboardWithTheSyncedRows() throws Exception {
        Activity splash = launch(SplashScreenActivity.class, new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class));
        Intent next = null;
        // Advances the main looper in 100 ms steps, at most 300 times (30 s of simulated time),
        // and stops as soon as the splash has started another activity.
        for (int i = 0; i < 300 && next == null; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = Shadows.shadowOf(splash).getNextStartedActivity();
        }
        // A null intent here means the splash never moved on within that 30 s budget.
        assertNotNull(next);
        assertTrue(splash.isFinishing());
        // The intent the splash produced is launched unchanged, so the dashboard gets exactly the
        // extras the splash gave it.
        RootActivity root = launch(RootActivity.class, next);

        assertNotNull(findText(root.getWindow().getDecorView(), text(R.string.section_products)));
        assertNotNull(findText(root.getWindow().getDecorView(), text(R.string.section_glue_calculator)));
        assertNotNull(findText(root.getWindow().getDecorView(), "Bodenmesse"));
        // The badge count of 3 and the "Bodenmesse" entry come from the synced rows, so they show
        // that the splash's sync reached the dashboard.
        assertEquals("3", ((TextView) root.findViewById(R.id.tvBadgeNumber)).getText().toString());
    }

    @Test
    public void theDashboardOpensItsScreens() throws Exception {
        RootActivity root = dashboard();
        // Every tap in this test goes to the same dashboard, so each expect checks the screen
        // opened by the tap just before it.
        tapText(root, text(R.string.section_products));
        expect(ProductFloorFilterActivity.class, follow(root));
        tapText(root, text(R.string.section_decor));
        expect(DecorFilterActivity.class, follow(root));
        tapText(root, text(R.string.section_tipsandtricks));
        expect(DownloadCategoryListActivity.class, follow(root));
        tapText(root, text(R.string.section_glue_calculator));
        expect(GlueCalculatorActivity.class, follow(root));
        tapText(root, text(R.string.section_request_sample));
        // The help screen shows the same product and decor labels, so those texts are tapped again
        // on help instead of on root.
        RequestSampleHelpActivity help = expect(RequestSampleHelpActivity.class, follow(root));
        tapText(help, text(R.string.section_products));
        expect(RequestSampleHelpProductDetailActivity.class, follow(help));
        tapText(help, text(R.string.section_decor));
        expect(RequestSampleHelpDecorDetailActivity.class, follow(help));
        // The news entry is clicked by its view id rather than found by its text.
        root.findViewById(R.id.llNews).performClick();
        expect(DoellkenWebViewActivity.class, follow(root));
        // No user is saved in this test, so the loaner entry is expected to lead to the login
        // screen.
        tapText(root, text(R.string.section_loaner));
        expect(LoginActivity.class, follow(root));
    }

    @Test
    public void theAccountScreensOpenForALoggedInUser() throws Exception {
        // The user must be saved before the dashboard is launched, so that the avatar leads to the
        // account screen.
        logIn();
        RootActivity root = dashboard();
        root.findViewById(R.id.ivAvatar).performClick();
        expect(AccountActivity.class, follow(root));
        tapText(root, text(R.string.section_repairs));
        expect(WebAppWebViewActivity.class, follow(root));
        // The chat handler is called directly with a null view, so it must not rely on its
        // argument.
        root.onChatClickListener(null);
        expect(DoellkenChatActivity.class, follow(root));
    }

    @Test
    public void theProductScreensOpen() throws Exception {
        ProductFloorFilterActivity floors = launch(ProductFloorFilterActivity.class, new Intent(RuntimeEnvironment.getApplication(), ProductFloorFilterActivity.class));
        // Item 1 of the property grid is tapped; which floor type it is depends on the order of
        // the synced catalogue.
        tapItem(floors, R.id.gvSkirtingProductProperties, 1);
        ProductListActivity list = expect(ProductListActivity.class, follow(floors));
        tapItem(list, R.id.productsListView, 1);
        ProductDetailActivity detail = expect(ProductDetailActivity.class, follow(list));
        // Item 0 of the detail screen's property grid opens the characteristics list.
        tapItem(detail, R.id.gvProductProperties, 0);
        expect(CharacteristicsListActivity.class, follow(detail));
        detail.findViewById(R.id.buttonShowAll).performClick();
        expect(DecorListSearchActivity.class, follow(detail));
        detail.findViewById(R.id.cvButtonSelectFloorCoveringProduct).performClick();
        expect(FloorCoveringProductListSearchActivity.class, follow(detail));
        // The favourites entry is fired as an options-menu item through the shadow of floors, the
        // first screen of this chain.
        Shadows.shadowOf(floors).clickMenuItem(R.id.menu_show_favorite_button);
        expect(FavoritesActivity.class, follow(floors));
    }

    @Test
    public void theDecorScreensOpen() throws Exception {
        DecorFilterActivity decors = launch(DecorFilterActivity.class, new Intent(RuntimeEnvironment.getApplication(), DecorFilterActivity.class));
        decors.findViewById(R.id.selectProducerButton).performClick();
        expect(ChooseProducerActivity.class, follow(decors));
        ((androidx.viewpager.widget.ViewPager) decors.findViewById(R.id.floorProductDecorViewPager)).setCurrentItem(1);
        // settle runs after the pager moves to page 1, so the page change is processed before item
        // 0 of decorsListView is tapped.
        settle();
        tapItem(decors, R.id.decorsListView, 0);
        GalleryActivity gallery = expect(GalleryActivity.class, follow(decors));
        gallery.findViewById(R.id.possibleProductsButton).performClick();
        expect(PossibleProductsActivity.class, follow(gallery));
        // The pager's first child view is clicked directly to open the full-screen gallery.
        View page = ((androidx.viewpager.widget.ViewPager) gallery.findViewById(R.id.galleryViewPager)).getChildAt(0);
        page.performClick();
        expect(GalleryFullScreenActivity.class, follow(gallery));
    }

    @Test
    public void theTipsAndGlueScreensOpen() throws Exception {
        DownloadCategoryListActivity categories = launch(DownloadCategoryListActivity.class, new Intent(RuntimeEnvironment.getApplication(), DownloadCategoryListActivity.class));
        // Categories are picked by their shown text, so these German names depend on the de
        // qualifier and the synced catalogue.
        tapItem(categories, R.id.downloadCategoryListView, "Produktinformationen");
        // A category with subcategories opens another DownloadCategoryListActivity one level
        // deeper, not an item list.
        DownloadCategoryListActivity children = expect(DownloadCategoryListActivity.class, follow(categories));
        tapItem(children, R.id.downloadCategoryListView, "Kataloge");
        expect(DownloadItemListActivity.class, follow(children));
        // The second branch is tapped on the top-level categories screen again; its leaf level
        // opens a grid instead of an item list.
        tapItem(categories, R.id.downloadCategoryListView, "Verarbeitungsvideos");
        DownloadCategoryListActivity videos = expect(DownloadCategoryListActivity.class, follow(categories));
        tapItem(videos, R.id.downloadCategoryListView, "Kernsockelleisten");
        expect(DownloadCategoryGridActivity.class, follow(videos));

        // The glue calculator is launched directly with no extras rather than reached from the
        // dashboard.
        GlueCalculatorActivity glue = launch(GlueCalculatorActivity.class, new Intent(RuntimeEnvironment.getApplication(), GlueCalculatorActivity.class));
        glue.findViewById(R.id.skirtingProductConstraintLayout).performClick();
        GlueCalculatorProductFloorFilterActivity floors = expect(GlueCalculatorProductFloorFilterActivity.class, follow(glue));
        tapItem(floors, R.id.gvSkirtingProductProperties, 1);
        expect(GlueCalculatorProductListActivity.class, follow(floors));
        // The length entry is tapped on the same calculator that started the product screens, so
        // glue is the parent of both.
        glue.findViewById(R.id.skirtingProductLengthConstraintLayout).performClick();
        expect(GlueCalculatorLengthInputActivity.class, follow(glue));
    }
}
