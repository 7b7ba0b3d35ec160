/*
 * Shows the detail page of one skirting product whose uid and name arrive as intent extras.
 * onCreate builds the views, buttons and favorites manager, then loads the product through
 * SkirtingProductManager. The result arrives on the main thread and fills the banner and
 * description. It then starts three more loads, for decors, properties and floor-covering
 * relations, and each of these hides its section when nothing comes back. The favorite menu item
 * toggles the uid in the shared FavoritesManager, and onStop persists the change; a share sheet
 * offers dialing, a recommendation mail and a sample request behind a logged-in check. When the
 * assets-downloaded event arrives, the banner and decor grid are drawn again.
 */
package de.qualadex.qualadex.activities.product;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;

import de.qualadex.qualadex.R;
import de.qualadex.qualadex.activities.BaseDoellkenActivity;
import de.qualadex.qualadex.activities.DoellkenWebViewActivity;
import de.qualadex.qualadex.activities.FloorCoveringProductListSearchActivity;
import de.qualadex.qualadex.activities.decor.DecorListSearchActivity;
import de.qualadex.qualadex.adapter.ProductPropertyAdapter;
import de.qualadex.qualadex.dialogs.InformationDialog;
import de.qualadex.qualadex.events.OnAllAssetsDownloadedEvent;
import de.qualadex.qualadex.logging.TDLog;
import de.qualadex.qualadex.manager.AppUserRegistrationInformationManager;
import de.qualadex.qualadex.manager.FavoritesManager;
import de.qualadex.qualadex.manager.FloorCoveringProductManager;
import de.qualadex.qualadex.manager.SkirtingDecorManager;
import de.qualadex.qualadex.manager.SkirtingProductManager;
import de.qualadex.qualadex.manager.SkirtingProductPropertyManager;
import de.qualadex.qualadex.manager.TrackingManager;
import de.qualadex.qualadex.manager.UserInformationManager;
import de.qualadex.qualadex.model.doellken.AppUser;
import de.qualadex.qualadex.model.doellken.AppUserRegistrationInformation;
import de.qualadex.qualadex.model.doellken.entities.SkirtingDecor;
import de.qualadex.qualadex.model.doellken.entities.SkirtingProduct;
import de.qualadex.qualadex.model.doellken.entities.SkirtingProductProperty;
import de.qualadex.qualadex.model.doellken.relations.FloorCoveringProductFloorCoveringProducerCollectionRelation;
import de.qualadex.qualadex.model.doellken.relations.SkirtingProductSkirtingProductImageRelation;
import de.qualadex.qualadex.network.util.UrlBuilder;
import de.qualadex.qualadex.util.ContentHelper;
import de.qualadex.qualadex.util.SkirtingProductPropertyUtil;
import de.qualadex.qualadex.util.html.CustomTagHandler;
import de.qualadex.qualadex.util.networking.NetworkingHelper;
import de.qualadex.qualadex.util.storage.StorageHelper;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class ProductDetailActivity extends BaseDoellkenActivity {

    /**
     * Intent extra holding the product uid. The product load, the menu's favorite state, tracking
     * and the show-all and floor-covering buttons all read the uid from the intent, not from the
     * loaded product, so they can run before the product arrives.
     */
    public static final String KEY_PRODUCT_UID = "product_uid";
    /**
     * Intent extra with the product name, used for the action bar title, for tracking and for the
     * decor list before the product itself has loaded.
     */
    public static final String KEY_PRODUCT_NAME = "product_name";

    /**
     * Assigned only in the product subscription's onNext and null until then, so every caller of
     * getProduct must handle null or run after that callback.
     */
    private SkirtingProduct product;
    /**
     * Replaced wholesale by each decor onNext and holds at most the six decors requested. It
     * starts empty, so initGridLayout hides the decor section when it runs before the decors
     * arrive, for example from onEvent.
     */
    private List<SkirtingDecor> decors = new ArrayList<>();
    private TextView descriptionTextView;
    private View decorContainer;
    private GridView propertiesGridView;
    private ProductPropertyAdapter propertiesAdapter;
    private Button buttonShowAll;
    private View.OnClickListener onShowAllClickListener;
    /**
     * Each Subscription field is cancelled by its own unsubscribe method before the next subscribe
     * call stores a new one, so at most one request of each kind is live at a time.
     */
    private Subscription decorSubscription;
    private FavoritesManager favoritesManager;
    private Subscription productSubscription;
    @SuppressWarnings("FieldCanBeLocal")
    private Subscription propertiesSubscription;
    private View.OnClickListener onSelectFPClickListener;
    private Subscription floorCoveringProductFloorCoveringProducerCollectionRelationSubscription;
    private CardView cardViewButtonSelectFP;
    private CardView cardViewButtonRequestSample;

    /**
     * The outline icon offers adding and is shown while the product is not a favorite; the filled
     * icon offers removal and is shown while it is.
     */
    public final static int BUTTON_ICON_ADD = R.drawable.icon_favorite_outline;
    public final static int BUTTON_ICON_REMOVE = R.drawable.icon_favorite;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_skirting_product_detail, menu);
        MenuItemImpl menuItem = null;
        // Casting to MenuBuilder gives access to getActionItems, which lists only the items shown
        // in the action bar. If the favorite item sits in the overflow, menuItem stays null and
        // its icon and title keep their menu XML defaults.
        MenuBuilder menuBuilder = (MenuBuilder) menu;
        for(MenuItemImpl actionItem : menuBuilder.getActionItems()) {
            if(actionItem.getItemId() == R.id.menu_item_button) {
                menuItem = actionItem;
            }
        }

        if(menuItem != null) {
            // Reads the uid from the intent, since the menu can be built before the product has
            // loaded.
            Integer currentProductUid = this.getIntent().getIntExtra(KEY_PRODUCT_UID, -1);
            // favoritesManager is set by init during onCreate. A missing extra yields uid -1,
            // which is looked up like any other uid.
            if (this.favoritesManager.isSkirtingProductUidFavored(currentProductUid)) {
                menuItem.setIcon(BUTTON_ICON_REMOVE);
                menuItem.setTitle(getString(R.string.remove_from_favorites));
            } else {
                menuItem.setIcon(BUTTON_ICON_ADD);
                menuItem.setTitle(getString(R.string.add_to_favorites));
            }
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);
        // init has to run before subscribeForProduct: it attaches the grid adapter and buttons
        // that the product callbacks later update, and it sets favoritesManager, which the menu
        // and onStop use.
        init();
        this.subscribeForProduct();
    }


    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (item.getItemId() == R.id.menu_item_button) {
            // The toggle updates only the manager and this menu item. The change is persisted when
            // onStop calls commitContent. Before the product has loaded there is nothing to toggle.
            if (product == null) {
                return true;
            }
            // Asks the manager for the current state, then flips both the stored uid and the
            // item's icon and title so they match what onCreateOptionsMenu would show on a
            // rebuild.
            if (favoritesManager.isSkirtingProductUidFavored(product.getUid())) {
                this.favoritesManager.removeUidFromSkirtingProductFavorites(product.getUid());
                item.setIcon(BUTTON_ICON_ADD);
                item.setTitle(getString(R.string.add_to_favorites));
            } else {
                this.favoritesManager.addUidToSkirtingProductFavorites(product.getUid());
                item.setIcon(BUTTON_ICON_REMOVE);
                item.setTitle(getString(R.string.remove_from_favorites));
            }
            return true;
        } else if(item.getItemId() == R.id.menu_share_button) {
            openShareBottomSheet();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Falls back to -1 when the extra is missing, so tracking then sends "-1" as the id; the
        // name may be null.
        int productId = this.getIntent().getIntExtra(KEY_PRODUCT_UID, -1);
        String productName= getIntent().getStringExtra(ProductDetailActivity.KEY_PRODUCT_NAME);

        // Tracking
        TrackingManager trackingManager = TrackingManager.getInstance(this);
        // Runs on every resume, so coming back from another screen is tracked as a further
        // impression.
        trackingManager.trackSkirtingProductDetailPageImpression(productName, String.valueOf(productId));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Persists the favorite toggles made since the last stop; until then they exist only in
        // the shared manager instance.
        this.favoritesManager.commitContent();
    }

    private void openShareBottomSheet() {
        View view = getLayoutInflater().inflate(R.layout.share_bottom_sheet, null);
        TextView tvShareCallButton = (TextView) view.findViewById(R.id.tvShareCallButton);
        TextView tvShareMailButton = (TextView) view.findViewById(R.id.tvShareMailButton);
        TextView tvRequestSampleButton = (TextView) view.findViewById(R.id.tvRequestSampleButton);

        // Hides the sample-request entry under the same ContentHelper rule that init applies to
        // the card button, so both entry points are shown together or not at all.
        if(!ContentHelper.shouldDisplayContent(ContentHelper.Content.SampleRequest)) {
            tvRequestSampleButton.setVisibility(View.GONE);
        }

        // A plain Dialog in the sheet style, stretched to full width and pinned to the bottom of
        // the window, acts as a bottom sheet. It is cancelable, so back or a tap outside closes
        // it.
        final Dialog mBottomSheetDialog = new Dialog(this, R.style.MaterialDialogSheet);
        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.setCancelable(true);
        mBottomSheetDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);
        mBottomSheetDialog.show();

        // Every option dismisses the sheet before starting its action, so the sheet does not stay
        // open behind the dialer, the mail app or the sample page.
        tvShareCallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
                TDLog.i("open Call dialog");
                callDoellken();
            }
        });

        tvShareMailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
                TDLog.i("open Mail dialog");

                sendProductRecommendationMail();
            }
        });

        tvRequestSampleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
                requestSample();
            }
        });
    }

    /**
     * Shows an alert titled with the number: the positive button dials through the same method as
     * the share sheet, and the negative button only dismisses.
     */
    private void showCallDialog() {
        String dialogTitle =  "+49 30 12345678";
        String dialogPositivButton = getResources().getString(R.string.dialog_share_call_positive_button);
        String dialogNegativButton = getResources().getString(R.string.dialog_share_call_negative_button);


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(dialogTitle)
                .setPositiveButton(dialogPositivButton, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        callDoellken();
                    }
                })
                .setNegativeButton(dialogNegativButton, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();

    }

    private void callDoellken() {
        String dialNumber = "+49 30 12345678";
        String uri = "tel:" + dialNumber;
        // ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to
        // the user, so no call permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(uri));
        startActivity(intent);
    }

    private void sendProductRecommendationMail() {
        // The mail is built from the loaded product, so a tap before the product arrives does
        // nothing.
        if (product == null) {
            return;
        }
        String emailSubject = product.getName();

        String productTitle = "<h1>" + product.getName() + "</h1>";
        String productDescription = this.getModifiedSkirtingProductDescriptionText(product);
        // The name becomes an h1 heading followed by the converted description. Html.fromHtml with
        // CustomTagHandler then turns this into styled text for EXTRA_TEXT.
        String emailBody = productTitle + productDescription;

        // ACTION_SENDTO with a bare mailto: URI limits the handlers to mail apps and leaves the
        // recipient empty for the user to fill in.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
        intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(emailBody, null, new CustomTagHandler()));

        // resolveActivity returns null when no app handles the intent. Checking first avoids the
        // ActivityNotFoundException that startActivity would throw and shows an explanatory dialog
        // instead.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            String messageTitle = getString(R.string.dialog_no_mail_app_installed_title);
            String messageText = getString(R.string.dialog_no_mail_app_installed_recommendation_message);
            InformationDialog dialog = new InformationDialog();
            dialog.setTitle(messageTitle);
            dialog.setMessage(messageText);
            dialog.show(getSupportFragmentManager(), InformationDialog.class.getSimpleName());
        }
    }

    /**
     * Clears the field only when the subscription was still active; a finished one stays
     * referenced until the next subscribe replaces it.
     */
    private void unsubscribeForProperties() {
        if (propertiesSubscription != null && !propertiesSubscription.isUnsubscribed()) {
            propertiesSubscription.unsubscribe();
            propertiesSubscription = null;
        }
    }


    /**
     * Reads getProduct().getUid(), so it may only run once the product is set; the product onNext
     * is its only caller.
     */
    private void subscribeForProperties() {
        this.unsubscribeForProperties();
        Subscriber<List<SkirtingProductProperty>> subscriber = new Subscriber<List<SkirtingProductProperty>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(List<SkirtingProductProperty> skirtingProductProperties) {

                List<SkirtingProductProperty> filteredSkirtingProductProperties = new ArrayList<>();
                SkirtingProductPropertyUtil util = SkirtingProductPropertyUtil.getInstance();
                // Keeps only the properties for which SkirtingProductPropertyUtil has a drawable.
                // For example, five properties with drawables for three of them leave three grid
                // cells.
                for(SkirtingProductProperty property : skirtingProductProperties) {
                    if(util.hasPropertyDrawable(property)) {
                        filteredSkirtingProductProperties.add(property);
                    }
                }

                getPropertiesAdapter().setProperties(filteredSkirtingProductProperties);
                // Hides the whole llfunction section when no property passes the filter, which
                // includes the case where the manager returns an empty list.
                if(filteredSkirtingProductProperties.size() < 1) {
                    findViewById(R.id.llfunction).setVisibility(View.GONE);
                }
            }
        };
        // The manager loads on its own thread. observeOn moves onNext to the main thread, so the
        // callback can touch the adapter and views.
        this.propertiesSubscription = SkirtingProductPropertyManager.getInstance()
                .getSkirtingPropertyForProductUidThreaded(this.getProduct().getUid())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Only decides whether the floor-covering card stays visible: initButtons shows it, and this
     * callback hides it when the query returns no relation. The query gets null for its first two
     * arguments and the product uid as the third.
     */
    private void subscribeForFloorCoveringProductFloorCoveringProducerCollectionRelations() {
        this.unsubscribeFloorCoveringProductFloorCoveringProducerCollectionRelationSubscription();
        Subscriber<List<FloorCoveringProductFloorCoveringProducerCollectionRelation>> subscriber = new Subscriber<List<FloorCoveringProductFloorCoveringProducerCollectionRelation>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(List<FloorCoveringProductFloorCoveringProducerCollectionRelation> relations) {
                if(relations.size() < 1) {
                    getCardViewButtonSelectFP().setVisibility(View.GONE);
                }
            }
        };
        this.floorCoveringProductFloorCoveringProducerCollectionRelationSubscription = FloorCoveringProductManager
                .getInstance()
                .getAllFloorCoveringProductProducerCollectionsThreaded(null, null, this.getProduct().getUid())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    private void unsubscribeFloorCoveringProductFloorCoveringProducerCollectionRelationSubscription() {
        if (this.floorCoveringProductFloorCoveringProducerCollectionRelationSubscription != null && !this.floorCoveringProductFloorCoveringProducerCollectionRelationSubscription.isUnsubscribed()) {
            this.floorCoveringProductFloorCoveringProducerCollectionRelationSubscription.unsubscribe();
            this.floorCoveringProductFloorCoveringProducerCollectionRelationSubscription = null;
        }
    }

    private void unsubscribeDecorSubscription() {
        if (decorSubscription != null && !decorSubscription.isUnsubscribed()) {
            decorSubscription.unsubscribe();
            decorSubscription = null;
        }
    }

    /**
     * Asks for at most six decors, which matches the six fixed slots filled by initGridLayout.
     */
    private void subscribeForDecors() {
        this.unsubscribeDecorSubscription();
        Integer decorLimit = new Integer(6);
        Subscriber<List<SkirtingDecor>> subscriber = new Subscriber<List<SkirtingDecor>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(List<SkirtingDecor> skirtingDecors) {
                // The grid is drawn only from this field, so the field has to be replaced before
                // initGridLayout runs.
                decors = skirtingDecors;
                initGridLayout();
            }
        };

        this.decorSubscription = SkirtingDecorManager.getInstance()
                .getDecorsForSkirtingProductThreaded(this.getProduct(), decorLimit, false)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    private void unsubscribeForProduct() {
        if (productSubscription != null && !productSubscription.isUnsubscribed()) {
            productSubscription.unsubscribe();
            productSubscription = null;
        }
    }

    private void subscribeForProduct() {
        this.unsubscribeForProduct();
        // -1337 marks a missing extra, unlike the -1 default used by the menu and tracking.
        // Without a uid nothing loads and product stays null, so the description, decors and
        // properties stay empty.
        int productId = this.getIntent().getIntExtra(KEY_PRODUCT_UID, -1337);

        if (productId == -1337) {
            TDLog.w("No product uid given.");
            return;
        }

        Subscriber<SkirtingProduct> subscriber = new Subscriber<SkirtingProduct>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(SkirtingProduct skirtingProduct) {
                // product must be set before the calls below. initBanner returns early on null,
                // and the three follow-up subscriptions call getProduct().getUid(), which would
                // throw on null.
                product = skirtingProduct;

                initBanner();

                String newDescriptionText = getModifiedSkirtingProductDescriptionText(skirtingProduct);
                Spanned descriptionHtml = Html.fromHtml(newDescriptionText, null, new CustomTagHandler());

                getDescriptionTextView().setText(descriptionHtml);
                subscribeForDecors();
                subscribeForProperties();
                subscribeForFloorCoveringProductFloorCoveringProducerCollectionRelations();
            }
        };

        SkirtingProductManager manager = SkirtingProductManager.getInstance();
        productSubscription = manager.getSkirtingProductByUidThreaded(productId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Replaces each \r and each \n separately, so a \r\n line end becomes two br tags, and turns
     * anchor tags into span tags so the text renders without links. Example: "A\r\n<a
     * href=x>B</a>" becomes "A<br><br><span href=x>B</span>".
     */
    private String getModifiedSkirtingProductDescriptionText(SkirtingProduct product) {
        String descriptionText = product.getDescriptionText();
        return descriptionText.replaceAll("(\r|\n)", "<br>").replaceAll("(<a)", "<span").replaceAll("(</a>)", "</span>");
    }

    private void init() {
        initActionBar();
        initPropertiesGridView();
        initButtons();
        initFavoritesManager();

        // Hides the sample-request card when ContentHelper says sample requests should not be
        // shown; initButtons still attaches its listener.
        if(!ContentHelper.shouldDisplayContent(ContentHelper.Content.SampleRequest)) {
            findViewById(R.id.cvButtonRequestSample).setVisibility(View.GONE);
        }
    }

    private void initFavoritesManager() {
        // FavoritesManager is a shared singleton, and it is initialized with the application
        // context on each onCreate.
        this.favoritesManager = FavoritesManager.getInstance();
        this.favoritesManager.initialize(getApplicationContext());
    }

    private void initBanner() {

        // Called from the product onNext and from onEvent; onEvent can fire before the product has
        // loaded.
        if(getProduct() == null){
            return;
        }

        try {
            ImageView productImage = (ImageView)findViewById(R.id.ivProduct);
            SkirtingProductManager skirtingProductManager = SkirtingProductManager.getInstance();
            // Looks up the product's image relation of type "detail" and resolves its local
            // download path. Any exception here, including a missing relation, is printed and
            // leaves the image view unchanged.
            SkirtingProductSkirtingProductImageRelation detailImageRelation = skirtingProductManager.getImageRelationForProductAndType(this.product, "detail");
            Uri imageFile = StorageHelper.getFilePathForDownloadsModel(this.getApplicationContext(), detailImageRelation, detailImageRelation.getUrl());

            // Picasso loads asynchronously into the view, using the application context.
            Picasso.with(this.getApplicationContext()).load(imageFile).into(productImage);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void initPropertiesGridView() {
        ProductPropertyAdapter adapter = getPropertiesAdapter();
        GridView gridView = getPropertiesGridView();
        gridView.setAdapter(adapter);

        // Every cell opens the same characteristics list with no extras, whichever property was
        // tapped.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long ID) {

                Intent characteristicsIntent = new Intent(ProductDetailActivity.this, CharacteristicsListActivity.class);
                startActivity(characteristicsIntent);
            }
        });
    }

    private void initActionBar() {
        // The title comes from the intent, so it is shown before the product has loaded.
        String title = getIntent().getStringExtra(ProductDetailActivity.KEY_PRODUCT_NAME);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(title);
    }

    private void initGridLayout() {

        // Hides the decor section while the list is null or empty, for example when onEvent runs
        // before the decors arrive; the else branch shows it again on a later call.
        if (this.decors == null || this.decors.isEmpty()) {
            getDecorContainer().setVisibility(View.GONE);
        } else {
            getDecorContainer().setVisibility(View.VISIBLE);
            int decorCount = this.decors.size();

            // Fills six fixed slots and skips any slot whose root view is not found. With four
            // decors, slots 0 to 3 get an image and a name, and slots 4 and 5 have both views
            // hidden.
            for (int i = 0; i < 6; ++i) {
                View decorLayout = getDecorRootViewAtPosition(i);

                if (decorLayout == null) {
                    continue;
                }

                ImageView ivDecore = (ImageView) decorLayout.findViewById(R.id.ivDecore);
                TextView tvDecorName = (TextView) decorLayout.findViewById(R.id.tvName);

                if (decorCount > i) {

                    SkirtingDecor decor = this.decors.get(i);
                    // The square thumbnail is resolved to its local download path, and Glide
                    // cross-fades it into the slot.
                    Uri file = StorageHelper.getFilePathForDownloadsModel(this, decor, decor.getQuadratThumbnailImageUrl());
                    Glide.with(this).load(file).crossFade().into(ivDecore);

                    tvDecorName.setText(decor.getDisplayName());
                } else {
                    ivDecore.setVisibility(View.GONE);
                    tvDecorName.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Maps positions 0 to 5 to the six decor slots in the layout; any other position gives null,
     * which initGridLayout skips.
     */
    private View getDecorRootViewAtPosition(int position) {
        switch (position) {
            case 0:
                return findViewById(R.id.decor1RootView);
            case 1:
                return findViewById(R.id.decor2RootView);
            case 2:
                return findViewById(R.id.decor3RootView);
            case 3:
                return findViewById(R.id.decor4RootView);
            case 4:
                return findViewById(R.id.decor5RootView);
            case 5:
                return findViewById(R.id.decor6RootView);
            default: {
                return null;
            }
        }
    }

    private void initButtons() {
        getButtonShowAll().setOnClickListener(getOnShowAllClickListener());
        getCardViewButtonSelectFP().setOnClickListener(getOnSelectFPClickListener());
        // The card starts visible; the floor-covering relation callback hides it when the product
        // has no relations.
        getCardViewButtonSelectFP().setVisibility(View.VISIBLE);
        getCardViewRequestSample().setOnClickListener(getRequestSampleClickListener());
    }

    /**
     * Lazily caches the view lookup. If the view is not found, the field stays null and the lookup
     * runs again on the next call.
     */
    public CardView getCardViewButtonSelectFP() {
        if(cardViewButtonSelectFP == null) {
            cardViewButtonSelectFP = (CardView) findViewById(R.id.cvButtonSelectFloorCoveringProduct);
        }
        return cardViewButtonSelectFP;
    }

    public CardView getCardViewRequestSample() {
        if(cardViewButtonRequestSample == null) {
            cardViewButtonRequestSample = (CardView) findViewById(R.id.cvButtonRequestSample);
        }
        return cardViewButtonRequestSample;
    }
    public View.OnClickListener getOnSelectFPClickListener() {
        if(onSelectFPClickListener == null) {
            onSelectFPClickListener =  new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the uid from the intent, so the button works before the product loads,
                    // and stops with a warning when the extra is missing.
                    Intent intent = getIntent();
                    if (intent == null) return;

                    int productUid = intent.getIntExtra(KEY_PRODUCT_UID, -1337);

                    if (productUid == -1337) {
                        TDLog.w("No product uid given.");
                        return;
                    }
                    Intent fprIntent = new Intent(ProductDetailActivity.this, FloorCoveringProductListSearchActivity.class);
                    fprIntent.putExtra("KEY_PRODUCT_UID", productUid);
                    startActivity(fprIntent);
                }
            };
        }
        return onSelectFPClickListener;
    }

    /**
     * Returns a new listener on every call, unlike the cached getters; initButtons is the only
     * caller.
     */
    private View.OnClickListener getRequestSampleClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestSample();
            }
        };
    }

    /**
     * The body runs only inside the logged-in callback. Apart from the no-network dialog, a
     * missing registration or app user, or a product not loaded yet, ends it silently.
     */
    private void requestSample() {
        UserInformationManager userInformationManager = UserInformationManager.getInstance(this);
        userInformationManager.performLoggedInAction(new UserInformationManager.UserLoggedInListener() {
            @Override
            public void userIsLoggedIn() {
                // The network is checked only after login succeeds. Without a connection a dialog
                // appears and no page opens.
                if (!NetworkingHelper.haveNetworkConnection(ProductDetailActivity.this)) {
                    showNoInternetConnectionDialog();
                    return;
                }
                AppUserRegistrationInformationManager appInformationManager = AppUserRegistrationInformationManager.getInstance(ProductDetailActivity.this.getApplicationContext());
                AppUserRegistrationInformation appUserRegistrationInformation = appInformationManager.readAppUserRegistrationInformation();
                if (appUserRegistrationInformation == null) {
                    return;
                }
                AppUser appUser = appUserRegistrationInformation.getAppUser();
                if (appUser == null || getProduct() == null) {
                    return;
                }
                String userId = appUser.getUuid();

                // Builds a path from the product uid and the user's uuid before localizing it. For
                // example, uid 42 and uuid "u1" give "requestsample/product/42/u1/index.html".
                String url = UrlBuilder.buildLocalizedUrl("requestsample/product/" + getProduct().getUid() + "/" + userId + "/index.html");
                Intent intent = new Intent(getApplicationContext(), DoellkenWebViewActivity.class);

                // Turns off back and forward navigation in the web view and passes the page url
                // and the request-sample title.
                intent.putExtra("navigationBackandForward", false);
                String title = getString(R.string.webview_title_request_sample);
                intent.putExtra("url", url);
                intent.putExtra("title", title);
                startActivity(intent);
            }
        });
    }

    private Button getButtonShowAll() {
        if (buttonShowAll == null) {
            buttonShowAll = (Button) findViewById(R.id.buttonShowAll);
        }
        return buttonShowAll;
    }

    /**
     * Like the floor-covering button, this takes the uid and name from the intent. The action bar
     * title extra is added only once the product has loaded, so a tap before that omits it.
     */
    public View.OnClickListener getOnShowAllClickListener() {
        if (onShowAllClickListener == null) {
            onShowAllClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = getIntent();
                    if (intent == null) {
                        return;
                    }

                    int productUid = intent.getIntExtra(KEY_PRODUCT_UID, -1337);
                    String productName = intent.getStringExtra(KEY_PRODUCT_NAME);

                    if (productUid == -1337) {
                        TDLog.w("No product uid given.");
                        return;
                    }

                    Intent showAllIntent = new Intent(ProductDetailActivity.this, DecorListSearchActivity.class);
                    if (getProduct() != null) {
                        showAllIntent.putExtra("KEY_ACTIONBAR_TITLE", getProduct().getName());
                    }
                    showAllIntent.putExtra("KEY_SKIRTING_PRODUCT_UID", productUid);
                    showAllIntent.putExtra("KEY_SKIRTING_PRODUCT_NAME", productName);
                    showAllIntent.putExtra("KEY_PRODUCT_TYPE", DecorListSearchActivity.PRODUCT_TYPE_SKIRTING_PRODUCT);
                    startActivity(showAllIntent);
                }
            };
        }
        return onShowAllClickListener;
    }

    private TextView getDescriptionTextView() {
        if (descriptionTextView == null) {
            descriptionTextView = (TextView) findViewById(R.id.tvDescription);
        }
        return descriptionTextView;
    }

    /**
     * Null until the product subscription delivers; callers inside callbacks check for null before
     * use.
     */
    public SkirtingProduct getProduct() {
        return product;
    }

    /**
     * Unlike the other view getters, this one does not cache and looks the view up on every call.
     */
    private View getDecorContainer() {
        return findViewById(R.id.decorContainer);
    }

    private GridView getPropertiesGridView() {
        if (propertiesGridView == null) {
            propertiesGridView = (GridView) findViewById(R.id.gvProductProperties);
        }
        return propertiesGridView;
    }

    /**
     * Creates one adapter lazily and shares it between initPropertiesGridView and the properties
     * onNext, so setProperties updates the grid it is already attached to.
     */
    private ProductPropertyAdapter getPropertiesAdapter() {
        if (propertiesAdapter == null) {
            propertiesAdapter = new ProductPropertyAdapter();
            propertiesAdapter.setInflater(LayoutInflater.from(this.getApplicationContext()));
            propertiesAdapter.setResources(getResources());
        }
        return propertiesAdapter;
    }


    /**
     * When all assets have downloaded, redraws the banner and decor grid so their image paths are
     * resolved again; initBanner does nothing while the product is null.
     */
    @Override
    public void onEvent(OnAllAssetsDownloadedEvent event) {
        initBanner();
        initGridLayout();
    }
}
