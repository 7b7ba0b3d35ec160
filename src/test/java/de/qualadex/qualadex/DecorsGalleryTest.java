/*
 * Drives the decor filter screen, the decor gallery and its full-screen view, the favourites
 * screen, the possible-products list and the request-sample help through their real views, using
 * synthetic touches, swipes, searches and menu clicks. Most checks compare the "|"-joined visible
 * texts of a view tree, built by texts() and rows(), so a whole list is asserted as one string.
 * Rows are found among the list's laid-out children, and the tall screen qualifier keeps every row
 * laid out. Tests that post data changes to the backend post the original back in finally, so
 * later tests start from the same data.
 */
package de.qualadex.qualadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.*;
import android.widget.*;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import de.qualadex.qualadex.activities.*;
import de.qualadex.qualadex.activities.decor.*;
import de.qualadex.qualadex.activities.product.*;
import de.qualadex.qualadex.manager.downloading.SyncManager;
import de.qualadex.qualadex.util.FilePathHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;


/** The decor screens, gallery, favourites and request-sample help, used through their screens (tall: lists show whole). */
@Config(qualifiers = "de-h1000dp")
public class DecorsGalleryTest extends AppTest {
    /**
     * Both lists keep the same ids on every screen that shows them, so rows() and tapRow() work on
     * the filter, favourites and product screens alike.
     */
    private static final int FLOORS = R.id.productsListView, DECOR_LIST = R.id.decorsListView;
    /**
     * The seven decors in the order the all-decors list shows them, joined as texts() joins them;
     * the gallery test expects seven pages to match.
     */
    private static final String DECORS = "Ahorn|Anthrazit|Buche (B 202)|Eiche natur (E 101)|Grau|Nussbaum (N 404)|Weiß";

    /**
     * Sets the target class on the given intent, so callers pass only extras, and launches it with
     * the application as context.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) throws InterruptedException {
        return launch(type, intent.setClass(RuntimeEnvironment.getApplication(), type));
    }

    /**
     * The gallery's decor label through texts(), so a hidden label reads as "".
     */
    private static String decorName(Activity gallery) {
        return texts(gallery.findViewById(R.id.decorNameTextView));
    }

    /** The visible texts in the view, joined by "|". */
    private static String texts(View view) {
        // Leaves end the recursion: a hidden view of any kind gives "", and a visible TextView
        // (buttons included) gives its text; a hidden group's children are never visited.
        if (view.getVisibility() != View.VISIBLE || view instanceof TextView) {
            return view.getVisibility() != View.VISIBLE ? "" : ((TextView) view).getText().toString();
        }
        List<String> all = new ArrayList<>();
        // Because instanceof is in the loop condition, a visible view that is neither a TextView
        // nor a group, such as an ImageView, runs no iterations and yields "".
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.add(texts(((ViewGroup) view).getChildAt(i)));
        }
        // Dropping empty parts keeps hidden or text-less children from adding separators: a row
        // with texts "Buche hell" and "2" plus a hidden label gives "Buche hell|2".
        all.removeIf(String::isEmpty);
        return String.join("|", all);
    }

    /**
     * Only laid-out rows are children of an AdapterView, so rows scrolled out of view would be
     * missing here.
     */
    private static String rows(Activity activity, int listId) {
        return texts(list(activity, listId));
    }

    /**
     * The list is looked up again on each step, so a list that reloaded meanwhile is still
     * searched; the first row holding the text wins.
     */
    private static View row(Activity activity, int listId, String text) {
        for (int i = 0; i < list(activity, listId).getChildCount(); i++) {
            if (findText(list(activity, listId).getChildAt(i), text) != null) {
                return list(activity, listId).getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * Touches the text's own view inside the row, so the tap reaches the list through normal touch
     * handling rather than a direct item click.
     */
    private static void tapRow(Activity activity, int listId, String text) throws InterruptedException {
        touch(findText(row(activity, listId, text), text));
    }

    /** A finger taps the middle of the view. */
    private static void touch(View view) throws InterruptedException {
        // Window location plus half the size gives the centre; dispatching from the root view
        // routes the event to whatever view lies at that point, as for a real finger.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        // ACTION_DOWN is 0 and ACTION_UP is 1, so exactly two events are sent: down at t and up 50
        // ms later, well under the long-press timeout.
        for (int action = MotionEvent.ACTION_DOWN; action <= MotionEvent.ACTION_UP; action++) {
            view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * action, action, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0));
        }
        settle();
    }

    /** A finger drags across the pager, to the next page or back; the frames drawn meanwhile move the pages. */
    private static void swipe(ViewPager pager, boolean next) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        // For next the finger goes right to left: on a 1000 px wide pager from is 900 and to is
        // 100; going back it runs from 100 to 900.
        float from = pager.getWidth() * (next ? 0.9f : 0.1f), to = pager.getWidth() - from;
        // Twelve events 10 ms apart: down at i = 0, moves at 1 to 10, up at 11. Math.min keeps the
        // up where the last move was; with the example, x at i = 5 is 500.
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action, from + (to - from) * Math.min(i, 10) / 10, 100, 0));
        }
        // After release the pager scrolls by animation; one second of looper time in 100 ms steps,
        // each followed by computeScroll, lets the page come to rest.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            pager.computeScroll();
        }
        settle();
    }

    /** Opens the menu's search and types the query; null closes it. */
    private static void search(Activity activity, String query) throws InterruptedException {
        // The search item sits in the toolbar that serves as action bar.
        MenuItem search = ((Toolbar) activity.findViewById(androidx.appcompat.R.id.action_bar)).getMenu().findItem(R.id.menu_item_favorite_search);
        // Collapsing closes the search; otherwise the item is expanded and the query set with
        // submit false, so the text changes without a submit.
        if (query == null) {
            search.collapseActionView();
        } else {
            search.expandActionView();
            ((SearchView) search.getActionView()).setQuery(query, false);
        }
        settle();
    }

    /** The called activity has finished: the caller gets its result. */
    private static void result(Activity caller, Activity called) throws InterruptedException {
        // Fails unless the called screen is finishing, then hands its result code and intent to
        // the caller, with the called screen's intent as the request.
        assertTrue(called.isFinishing());
        shadowOf(caller).receiveResult(called.getIntent(), shadowOf(called).getResultCode(), shadowOf(called).getResultIntent());
        settle();
    }

    /** Waits for the sync's download of the decor images. */
    private static void downloaded(String... files) throws InterruptedException {
        for (String file : files) {
            // Each file is awaited in turn in the skirting_decor folder of the documents
            // directory, by polling whether it exists.
            waitUntil(new File(FilePathHelper.getDocumentsDirectory(RuntimeEnvironment.getApplication()), "skirting_decor/" + file)::exists);
        }
    }

    @Test
    public void searchGoesToTheTabShownAndLocksSwiping() throws Exception {
        var decors = start(DecorFilterActivity.class, new Intent());
        View tabs = decors.findViewById(R.id.decorTabLayout);
        // Two tabs: floor coverings first, then all decors.
        assertEquals(text(R.string.tab_label_floor_covering_product) + "|" + text(R.string.tab_label_all), texts(tabs));
        ViewPager pager = decors.findViewById(R.id.floorProductDecorViewPager);
        // Moves to the all-decors page, index 1, before searching.
        swipe(pager, true);
        // The search narrows the decor list to one row, the floor list on the other page still
        // holds "Beton grau", and the tabs disappear.
        search(decors, "Buche");
        assertEquals("Buche (B 202)", rows(decors, DECOR_LIST));
        assertTrue(rows(decors, FLOORS).contains("Beton grau"));
        assertEquals(View.GONE, tabs.getVisibility());
        // While searching, a back swipe must not change the page: it stays at 1.
        swipe(pager, false);
        assertEquals(1, pager.getCurrentItem());
        // Closing the search restores the full decor list and unlocks swiping, so the next back
        // swipe reaches page 0.
        search(decors, null);
        assertEquals(DECORS, rows(decors, DECOR_LIST));
        swipe(pager, false);
        assertEquals(0, pager.getCurrentItem());

        // Favourites opened from here start on page 1, the decors page, although the decor pager
        // stands at page 0.
        shadowOf(decors).clickMenuItem(R.id.menu_show_favorite_button_in_search);
        var favourites = (FavoritesActivity) follow(decors);
        assertEquals(1, ((ViewPager) favourites.findViewById(R.id.favoritesViewPager)).getCurrentItem());
    }

    @Test
    public void floorCoveringsShowOpenAndReloadTheirDecors() throws Exception {
        // A change that puts floor covering fc-3 under the name given for %s: "Buche natur" for
        // the test, "Buche hell" in finally to restore it.
        String renamed = "{\"locale\": \"de\", \"list\": \"floorCoveringProducts\", \"put\": {\"uid\": \"fc-3\", \"name\": \"%s\", \"producerUid\": 1, \"colorUid\": 1, \"intensityUid\": 1, \"structureUid\": 2}}";
        postToStandIn("/stub/change", String.format(renamed, "Buche natur"));
        try {
            // Offline the screen shows the data already present, without the rename.
            setNetwork(false);
            var decors = start(DecorFilterActivity.class, new Intent());
            // A product with several decors shows their count ("2"); one with a single decor shows
            // that decor's name, followed by producer and a further label.
            assertEquals("Buche hell|2|Nordboden|Classic|Beton grau|2|Nordboden|Modern|Eiche Landhausdiele|Eiche natur (E 101)|Südparkett|Landhaus|Nussbaum dunkel|Nussbaum (N 404)", rows(decors, FLOORS));
            // Back online, a sync brings the rename; waitUntil polls until the first row carries
            // the new name.
            setNetwork(true);
            SyncManager.getInstance(decors).startSyncing();
            waitUntil(() -> rows(decors, FLOORS).startsWith("Buche natur|2|Nordboden|Classic"));
            // a single decor shows its picture once the sync has downloaded it
            downloaded("decor_1_square.png");
            comeBack(decors);
            // Only the single-decor row is checked for its picture; polling covers the time the
            // image takes to load.
            waitUntil(() -> ((ImageView) row(decors, FLOORS, "Eiche Landhausdiele").findViewById(R.id.skirtingProductPreview)).getDrawable() != null);

            search(decors, "Nussbaum");
            // Of the four products only the one row remains.
            assertEquals("Nussbaum dunkel|Nussbaum (N 404)|Südparkett|Landhaus", rows(decors, FLOORS));
            search(decors, null);
            // A single-decor row opens the gallery straight on that decor, whose label drops the
            // bracketed code: "Eiche natur (E 101)" becomes "Eiche natur".
            tapRow(decors, FLOORS, "Eiche Landhausdiele");
            var gallery = (GalleryActivity) follow(decors);
            assertEquals("Eiche natur", decorName(gallery));
            // A row with two decors opens the decor list instead, showing just those two.
            tapRow(decors, FLOORS, "Buche natur");
            assertEquals("Ahorn|Buche (B 202)", rows((DecorListSearchActivity) follow(decors), DECOR_LIST));
        } finally {
            // Restores the old name even after a failed assertion.
            postToStandIn("/stub/change", String.format(renamed, "Buche hell"));
        }
    }

    /**
     * Opens the chooser, checks its options (all producers first, then the two producers), picks
     * one, confirms with the finished item and passes the chooser's result back.
     */
    private static void chooseProducer(Activity decors, String producer) throws Exception {
        touch(decors.findViewById(R.id.selectProducerButton));
        var chooser = (ChooseProducerActivity) follow(decors);
        assertEquals(text(R.string.select_all_producers_label) + "|Nordboden|Südparkett", texts(chooser.findViewById(R.id.producerRadioGroup)));
        tapText(chooser, producer);
        shadowOf(chooser).clickMenuItem(R.id.menuItemFinished);
        result(decors, chooser);
    }

    @Test
    public void aChosenProducerFiltersTheFloorCoverings() throws Exception {
        var decors = start(DecorFilterActivity.class, new Intent());
        chooseProducer(decors, "Südparkett");
        // Only Südparkett's two rows remain, and the button shows the chosen producer.
        assertEquals("Eiche Landhausdiele|Eiche natur (E 101)|Südparkett|Landhaus|Nussbaum dunkel|Nussbaum (N 404)", rows(decors, FLOORS));
        assertEquals("Südparkett", texts(decors.findViewById(R.id.selectProducerButton)));
        // Choosing all producers brings back the full list and the button's default label.
        chooseProducer(decors, text(R.string.select_all_producers_label));
        assertTrue(rows(decors, FLOORS).startsWith("Buche hell"));
        assertEquals(text(R.string.button_label_choose_producer), texts(decors.findViewById(R.id.selectProducerButton)));

        // the search closed and the screen left at once: the bar shown after a delay finds no screen
        Thread.UncaughtExceptionHandler host = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> crashes = new ArrayList<>();
        // Uncaught exceptions from any thread are collected rather than ending the run; the
        // previous handler is restored in finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            search(decors, "Buche");
            ((Toolbar) decors.findViewById(androidx.appcompat.R.id.action_bar)).getMenu().findItem(R.id.menu_item_favorite_search).collapseActionView();
            // No settle between the collapse and leaving, so any work the collapse scheduled runs
            // after the screen is gone.
            leave(decors);
            // Real time, so work delayed on other threads has 300 ms to run and fail.
            Thread.sleep(300);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(host);
        }
        assertEquals(List.of(), crashes);
    }

    @Test
    public void theProducersOfAProductsFloorCoveringsThatASyncBrings() throws Exception {
        // %s takes either a put or a delete of link pd-5-1 between skirting product 5 and decor 1.
        String decor = "{\"locale\": \"de\", \"list\": \"skirtingProductsDecors\", %s}";
        String put = String.format(decor, "\"put\": {\"uuid\": \"pd-5-1\", \"skirtingProductUid\": 5, \"skirtingDecorUid\": 1}");
        setNetwork(true);
        try {
            // Deleting the link first leaves product 5 without floor coverings, so the list starts
            // empty.
            sync(String.format(decor, "\"delete\": \"pd-5-1\""));
            var floors = start(FloorCoveringProductListSearchActivity.class, new Intent().putExtra(FloorCoveringProductListSearchActivity.KEY_PRODUCT_UID, 5));
            assertEquals("", rows(floors, FLOORS));
            // Posting the put and syncing brings the link back, and the list then fills.
            postToStandIn("/stub/change", put);
            SyncManager.getInstance(floors).startSyncing();
            waitUntil(() -> rows(floors, FLOORS).startsWith("Eiche Landhausdiele"));
            touch(floors.findViewById(R.id.selectProducerButton));
            // The chooser offers only the producer of the floor coverings shown: Südparkett.
            assertEquals(text(R.string.select_all_producers_label) + "|Südparkett", texts(follow(floors).findViewById(R.id.producerRadioGroup)));
        } finally {
            // Posted again in finally, so the link exists whatever happened.
            postToStandIn("/stub/change", put);
        }
    }

    @Test
    public void allDecorsSortedSearchedAndOpened() throws Exception {
        var decors = start(DecorFilterActivity.class, new Intent());
        // Page 1 lists all decors in name order.
        swipe(decors.findViewById(R.id.floorProductDecorViewPager), true);
        assertEquals(DECORS, rows(decors, DECOR_LIST));
        // The search matches the bracketed code as well.
        search(decors, "404");
        assertEquals("Nussbaum (N 404)", rows(decors, DECOR_LIST));
        search(decors, null);

        // The gallery holds all seven decors and opens on the tapped one.
        tapRow(decors, DECOR_LIST, "Grau");
        var gallery = (GalleryActivity) follow(decors);
        assertEquals(7, ((ViewPager) gallery.findViewById(R.id.galleryViewPager)).getAdapter().getCount());
        assertEquals("Grau", decorName(gallery));
    }

    @Test
    public void galleryPagesFavoursAndOpensProducts() throws Exception {
        // Online, so the sync downloads the images the gallery pages show.
        setNetwork(true);
        var decors = start(DecorFilterActivity.class, new Intent());
        downloaded("decor_3.png", "decor_7.png", "decor_2.png");
        swipe(decors.findViewById(R.id.floorProductDecorViewPager), true);
        // The gallery starts on Ahorn, the first decor; one swipe gives Anthrazit.
        tapRow(decors, DECOR_LIST, "Ahorn");
        var gallery = (GalleryActivity) follow(decors);
        ViewPager pager = gallery.findViewById(R.id.galleryViewPager);
        View favourite = gallery.findViewById(R.id.favoriteImageView);
        swipe(pager, true);
        assertEquals("Anthrazit", decorName(gallery));
        // the pages on and beside the screen show their decors' images
        for (int i = 0; i < 3; i++) {
            // With Anthrazit at index 1 and the default offscreen limit of one page, pages 0 to 2
            // are the three attached children.
            ImageView image = pager.getChildAt(i).findViewById(R.id.ivDecoreDetail);
            waitUntil(() -> image.getDrawable() != null);
        }
        // The content description reflects the favourite state: after the tap it offers removal;
        // the next decor, not a favourite, offers adding.
        touch(favourite);
        assertEquals(text(R.string.remove_from_favorites), favourite.getContentDescription());
        swipe(pager, true);
        assertEquals("Buche", decorName(gallery));
        assertEquals(text(R.string.add_to_favorites), favourite.getContentDescription());

        touch(gallery.findViewById(R.id.possibleProductsButton));
        var products = (PossibleProductsActivity) follow(gallery);
        // Two products with their heights; SL 40's property grid holds two entries.
        assertEquals("SL 40|40 mm, 60 mm|SL 60|60 mm", rows(products, R.id.listView));
        assertEquals(2, ((AbsListView) row(products, R.id.listView, "SL 40").findViewById(R.id.gvProductProperties)).getAdapter().getCount());
        tapRow(products, R.id.listView, "SL 60");
        // SL 60 opens its detail with product uid 2.
        assertEquals(2, ((ProductDetailActivity) follow(products)).getIntent().getIntExtra(ProductDetailActivity.KEY_PRODUCT_UID, 0));

        // Tapping the pager opens the full-screen gallery; one swipe there and back, and the
        // gallery follows from Buche at index 2 to index 3, Eiche natur.
        touch(pager);
        var full = (GalleryFullScreenActivity) follow(gallery);
        swipe(full.findViewById(R.id.galleryViewPager), true);
        full.onBackPressed();
        result(gallery, full);
        assertEquals(3, pager.getCurrentItem());
        assertEquals("Eiche natur", decorName(gallery));
    }

    @Test
    public void favouritesListProductsAndDecors() throws Exception {
        var floors = start(ProductFloorFilterActivity.class, new Intent());
        shadowOf(floors).clickMenuItem(R.id.menu_show_favorite_button);
        var favourites = (FavoritesActivity) follow(floors);
        ViewPager pager = favourites.findViewById(R.id.favoritesViewPager);
        // Favourites open on page 0, the products, which is empty at first.
        assertEquals(0, pager.getCurrentItem());
        assertEquals(View.VISIBLE, favourites.findViewById(R.id.flEmptyProductList).getVisibility());

        // Product 2 and decor 2 are marked on their own screens, then favourites comes back to
        // show them.
        var detail = start(ProductDetailActivity.class, new Intent().putExtra(ProductDetailActivity.KEY_PRODUCT_UID, 2));
        shadowOf(detail).clickMenuItem(R.id.menu_item_button);
        var gallery = start(GalleryActivity.class, new Intent().putExtra(GalleryActivity.KEY_DECOR_UIDS, new int[]{2}));
        touch(gallery.findViewById(R.id.favoriteImageView));
        comeBack(favourites);

        // SL 60 is product 2, so its detail gets uid 2.
        tapRow(favourites, R.id.favoritesProductsListView, "SL 60");
        assertEquals(2, ((ProductDetailActivity) follow(favourites)).getIntent().getIntExtra(ProductDetailActivity.KEY_PRODUCT_UID, 0));
        // Page 1 lists the favourite decor, which opens in the gallery.
        swipe(pager, true);
        assertEquals("Buche (B 202)", rows(favourites, DECOR_LIST));
        tapRow(favourites, DECOR_LIST, "Buche (B 202)");
        assertEquals("Buche", decorName((GalleryActivity) follow(favourites)));
    }

    @Test
    public void requestSampleHelpLeadsToBrowsing() throws Exception {
        // Each flow: the section label tapped on the help screen, the first-step title its detail
        // must show, and the button that leads on.
        int[][] flows = {{R.string.section_products, R.string.request_sample_help_product_detail_first_step_title, R.string.request_sample_help_product_detail_head_to_the_products},
                {R.string.section_decor, R.string.request_sample_help_decor_detail_first_step_title, R.string.request_sample_help_decor_detail_head_to_the_decors}};
        // Target screens in the same order as the flows.
        Class<?>[] targets = {ProductFloorFilterActivity.class, DecorFilterActivity.class};
        for (int i = 0; i < 2; i++) {
            // A new help screen for each flow, since choosing a section finishes it.
            var help = start(RequestSampleHelpActivity.class, new Intent());
            tapText(help, text(flows[i][0]));
            assertTrue(help.isFinishing());
            Activity detail = follow(help);
            // All visible texts of the detail's window, searched for the three step titles.
            String steps = texts(detail.getWindow().getDecorView());
            for (int step : new int[]{flows[i][1], R.string.request_sample_help_detail_second_step_title, R.string.request_sample_help_detail_third_step_title}) {
                assertTrue(steps.contains(text(step)));
            }
            assertNotNull(((ImageView) detail.findViewById(R.id.firstStepImageView)).getDrawable());
            assertNotNull(((ImageView) detail.findViewById(R.id.secondStepImageView)).getDrawable());
            // The last button finishes the detail and opens the product or decor browsing screen.
            tapText(detail, text(flows[i][2]));
            assertTrue(detail.isFinishing());
            assertEquals(targets[i], follow(detail).getClass());
        }
    }
}
