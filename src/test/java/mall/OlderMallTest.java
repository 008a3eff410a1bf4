/*
 * Robolectric tests for the store screens, run against the live rig's server with a fixed
 * last-known GPS position. Screens are opened from intents that other screens start. Each result
 * is handed back by hand with receiveResult, so every chain of screens only goes on once its
 * result has been passed back. picture writes small PNG files into the cache directory.
 * pickFromAlbum feeds those paths through the album picker and its image selector. fillInGoods
 * uses both to fill in the add-goods form up to publishing, with the description set through the
 * editor page's callback URL. The tests cover opening a store, adding goods, keeping an unchanged
 * description, the map search for a store address and the city picked on the find page.
 */
package mall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.lanmenex.android.ui.activity.MainActivity;
import com.norbenia.projectframe.bean.NetEntity;
import com.selvomex.live.LiveRig;

import com.welnetra.common.home.HomeRig;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import mall.data.StoreAddress;
import mall.imageloader.ImageListActivity;
import mall.ui.activity.AddGoodsActivity;
import mall.ui.activity.DescriptionOfGoodsActivity;
import mall.ui.activity.PublicityImageListActivity;
import mall.ui.activity.MyStoreInfoActivity;
import mall.ui.activity.SearchMapActivity;
import mall.ui.activity.StoreAddressActivity;
import me.nereo.multi_image_selector.MultiImageSelectorActivity;
import mine.ui.activity.OpenStoreActivity;

import static com.selvomex.live.LiveRig.awaitOnMain;
import static com.selvomex.live.LiveRig.open;
import static com.selvomex.live.LiveRig.settle;
import static com.selvomex.live.LiveRig.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older store screens, started as their older callers start them. */
@RunWith(RobolectricTestRunner.class)
public class OlderMallTest {

    /**
     * JUnit makes a new instance per test, so each test gets its own rig, started in setUp.
     */
    private final LiveRig rig = new LiveRig();

    @Before
    public void setUp() throws Exception {
        // Storage is set up only after the rig has started.
        rig.start();
        rig.initStorage();
        // A last known GPS fix, timed now, so screens that ask for the position find one;
        // mapSearchOpensWithoutAPosition clears it to null.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(22.52);
        here.setLongitude(113.94);
        here.setTime(System.currentTimeMillis());
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    /** A store is opened and renamed; a goods item with two pictures and a description is published from the store page. */
    @Test
    public void opensAStoreEditsItAndAddsGoods() throws Exception {
        OpenStoreActivity apply = open(OpenStoreActivity.class, new Intent());
        // The logo opens a picture source list whose first item is the album; idling lets the
        // album pick start before the photo is picked and cropped.
        HomeRig.tap(HomeRig.shownRow(apply.findViewById(mine.R.id.civ_store_logo)));
        HomeRig.tapItem(ShadowAlertDialog.getLatestAlertDialog().getListView(), 0); // album
        shadowOf(Looper.getMainLooper()).idle();
        LiveRig.pickAndCropPhoto(apply);
        // Waiting for the upload toast keeps Apply from being tapped before the logo is uploaded.
        awaitOnMain(() -> "Store picture uploaded".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        ((EditText) apply.findViewById(mine.R.id.et_store_name)).setText("Corner Shop");
        ((EditText) apply.findViewById(mine.R.id.et_store_desc)).setText("Fresh fruit");
        HomeRig.tap(HomeRig.shownRow(withText(apply, "Apply")));
        awaitOnMain(() -> rig.server.shop.storeOf(rig.userId) != null);
        // The stored locate address is the province and city joined with no separator.
        assertEquals("GuangdongShenzhen", rig.server.shop.storeOf(rig.userId).get("locate_address"));

        // The store page: the older main screen's Store tab.
        MainActivity host = open(MainActivity.class, new Intent());
        // The Store tab loads the store asynchronously, so its name is waited for.
        HomeRig.tap(HomeRig.shownRow(withText(host, "Store")));
        awaitOnMain(() -> withText(host, "Corner Shop") != null);

        // Store info -> publicity pictures -> one more picture from the album, saved on the store.
        HomeRig.tap(HomeRig.shownRow(withText(host, "Corner Shop")));
        // The store name row starts the info screen, which is opened from the intent the host
        // started.
        MyStoreInfoActivity infoScreen = open(MyStoreInfoActivity.class, shadowOf(host).getNextStartedActivity());
        HomeRig.tap(HomeRig.shownRow(withText(infoScreen, "Publicity pictures")));
        // The pictures screen is started for a result, so its intent is taken from the for-result
        // queue.
        PublicityImageListActivity pictures = open(PublicityImageListActivity.class, shadowOf(infoScreen).getNextStartedActivityForResult().intent);
        // The add-or-delete image opens the picture source list that pickFromAlbum answers.
        HomeRig.tap(HomeRig.shownRow(pictures.findViewById(R.id.iv_add_or_del)));
        pickFromAlbum(pictures, picture("shop.png"));
        // String.valueOf turns a null banner into "null", which is not empty, so the null check is
        // needed as well.
        awaitOnMain(() -> !String.valueOf(rig.server.shop.storeOf(rig.userId).get("banner")).isEmpty()
                && rig.server.shop.storeOf(rig.userId).get("banner") != null);

        // Add goods -> two pictures from the album, a category, price and stock, a description -> publish.
        AddGoodsActivity goods = fillInGoods(host, picture("a.png"), picture("b.png"));

        // Publishing is done by the caller, since fillInGoods stops just before it.
        HomeRig.tap(HomeRig.shownRow(withText(goods, "Publish")));
        awaitOnMain(() -> !rig.server.live.goodsOf(rig.userId).isEmpty());
        Map<String, Object> item = rig.server.live.goodsOf(rig.userId).get(0);
        assertEquals("Apples", item.get("name"));
        String images = String.valueOf(item.get("images"));
        // The images are stored comma-separated, so "…a.png,…b.png" splits into 2 entries, one per
        // picture.
        assertEquals(2, images.split(",").length);
        assertTrue(images, images.contains("a.png") && images.contains("b.png")); // each picture under its own URL
        assertEquals("Sweet apples", item.get("content"));
        assertEquals("12.5", item.get("goods_price"));
    }

    /** A goods description reopened and confirmed without typing is published as it was, not emptied. */
    @Test
    public void aGoodsDescriptionConfirmedUntouchedKeepsItsText() throws Exception {
        // The store is created straight through the API with an empty callback, skipping the apply
        // screen; the server is then waited on.
        com.welnetra.common.api.ApiClient.getInstance().applyOpenStore("store", "file:///logo.png", "Corner Shop", "Fresh fruit", "Shenzhen", entity -> { });
        awaitOnMain(() -> rig.server.shop.storeOf(rig.userId) != null);
        MainActivity host = open(MainActivity.class, new Intent());
        HomeRig.tap(HomeRig.shownRow(withText(host, "Store")));
        awaitOnMain(() -> withText(host, "Corner Shop") != null);
        // One picture only, so the picture counter reads "1/1".
        AddGoodsActivity goods = fillInGoods(host, picture("a.png"));

        // Opened again to look it over, and confirmed as it is.
        HomeRig.tap(HomeRig.shownRow(withText(goods, "Goods description")));
        // The description screen is started for a result again; it is opened with the saved text
        // and confirmed without any typing.
        org.robolectric.shadows.ShadowActivity.IntentForResult again = shadowOf(goods).getNextStartedActivityForResult();
        DescriptionOfGoodsActivity reopened = open(DescriptionOfGoodsActivity.class, again.intent);
        HomeRig.tap(HomeRig.shownRow(withText(reopened, "OK")));
        // Its result is handed back by hand, as Robolectric does not deliver it on its own.
        shadowOf(goods).receiveResult(again.intent, shadowOf(reopened).getResultCode(), shadowOf(reopened).getResultIntent());

        HomeRig.tap(HomeRig.shownRow(withText(goods, "Publish")));
        awaitOnMain(() -> !rig.server.live.goodsOf(rig.userId).isEmpty());
        // The text typed the first time must survive the untouched second confirm.
        assertEquals("Sweet apples", rig.server.live.goodsOf(rig.userId).get(0).get("content"));
    }

    /** The store address screen searches the map's places and takes the picked one. */
    @Test
    public void storeAddressSearchesTheMap() {
        // The current address is passed in as a serializable extra, and the screen shows its
        // street line.
        StoreAddress current = new StoreAddress();
        current.fromAddress = "GuangdongShenzhen";
        current.address = "Fuzhong 3rd Road";
        StoreAddressActivity address = open(StoreAddressActivity.class, new Intent().putExtra("intent_string", current));
        // The map search is started by a touch at the end of the row that shows the current
        // street.
        LiveRig.touchRowEnd(address, withText(address, "Fuzhong 3rd Road")); // the map search row, beside its words
        org.robolectric.shadows.ShadowActivity.IntentForResult search = shadowOf(address).getNextStartedActivityForResult();
        assertEquals(SearchMapActivity.class.getName(), search.intent.getComponent().getClassName());
        SearchMapActivity map = open(SearchMapActivity.class, search.intent);
        AutoCompleteTextView key = map.findViewById(R.id.base_map_et_key);
        key.setText("Coastal");
        // Firing the search editor action does what the keyboard's search key does.
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        awaitOnMain(() -> withText(map, "Coastal City Mall") != null);
        HomeRig.tap(HomeRig.shownRow(withText(map, "Coastal City Mall")));
        // Lets the work that follows a picked place run before OK is tapped.
        settle(300);
        HomeRig.tap(HomeRig.shownRow(withText(map, "OK")));
        // The map's result is passed back by hand to the address screen.
        shadowOf(address).receiveResult(search.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        // The address screen shows the picked place as province, city, district and street joined
        // with no separators.
        assertTrue(withText(address, "GuangdongShenzhenNanshanWenxin 5th Road") != null);
    }

    /** With no position known, the map search still opens: it says locating failed and searches the address it was given. */
    @Test
    public void mapSearchOpensWithoutAPosition() {
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // A null fix leaves the map with no known position.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        // The city goes in "intent_string" and the text to search for in "Address".
        SearchMapActivity map = open(SearchMapActivity.class, new Intent().putExtra("intent_string", "Shenzhen").putExtra("Address", "Coastal"));
        awaitOnMain(() -> withText(map, "Coastal City Mall") != null);
        // The map still searches the given address and also shows the locate-failure string.
        assertTrue(withText(map, map.getString(R.string.To_locate_failure)) != null);
    }

    /** The find page (the older main screen's Find tab) names its store tabs after the store categories. */
    @Test
    public void theFindStorePageNamesItsTabs() {
        MainActivity host = open(MainActivity.class, new Intent());
        HomeRig.tap(HomeRig.shownRow(withText(host, "Find")));
        // Both category names showing means the tabs were named from the categories the server
        // sent.
        awaitOnMain(() -> withText(host, "Clothing") != null && withText(host, "Home") != null);
    }

    /** A city picked on the find page is the one the page shows when it is opened again. */
    @Test
    public void aCityPickedOnTheFindPageStaysPicked() {
        MainActivity host = open(MainActivity.class, new Intent());
        HomeRig.tap(HomeRig.shownRow(withText(host, "Find")));
        awaitOnMain(() -> withText(host, "Clothing") != null);
        // The address view starts the city picker for a result.
        HomeRig.tap(HomeRig.shownRow(host.findViewById(live.R.id.FindStore_Address)));
        org.robolectric.shadows.ShadowActivity.IntentForResult cities = shadowOf(host).getNextStartedActivityForResult();
        live.ui.activity.CityActivity picker = open(live.ui.activity.CityActivity.class, cities.intent);
        // The picker's content root holds a list as its first child; its first row is picked.
        HomeRig.tapItem((android.widget.ListView) ((android.view.ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0), 0); // Beijing
        shadowOf(host).receiveResult(cities.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("Beijing", ((android.widget.TextView) host.findViewById(live.R.id.FindStore_Address)).getText().toString());

        // A second main screen shows the pick is kept after the first screen, not only in its
        // view.
        MainActivity next = open(MainActivity.class, new Intent());
        HomeRig.tap(HomeRig.shownRow(withText(next, "Find")));
        awaitOnMain(() -> withText(next, "Clothing") != null);
        assertEquals("Beijing", ((android.widget.TextView) next.findViewById(live.R.id.FindStore_Address)).getText().toString());
    }

    /**
     * Opens "Add goods" from the store page and fills it in up to publishing: the given pictures from the album,
     * the name "Apples", the first category, price 12.5, stock 30 and the description "Sweet apples", confirmed.
     */
    private static AddGoodsActivity fillInGoods(MainActivity host, String... pictures) {
        // The store page's Add goods row starts the form, which is opened from the started intent.
        HomeRig.tap(HomeRig.shownRow(withText(host, "Add goods")));
        AddGoodsActivity goods = open(AddGoodsActivity.class, shadowOf(host).getNextStartedActivity());
        HomeRig.tap(HomeRig.shownRow(withText(goods, "Add pictures")));
        pickFromAlbum(goods, pictures);
        // The counter shows the first of n pictures, e.g. "1/2" for two, so it appears once all
        // are loaded.
        awaitOnMain(() -> withText(goods, "1/" + pictures.length) != null);

        ((EditText) goods.findViewById(R.id.etGoodsName)).setText("Apples");
        // rowWith finds the row holding both "Category" and the goods type view; the first
        // category is then picked.
        HomeRig.tap(HomeRig.shownRow(LiveRig.rowWith(goods, "Category", R.id.goodsTypeTv)));
        HomeRig.tapItem(ShadowAlertDialog.getLatestAlertDialog().getListView(), 0);
        // Lets the picked category settle in before the price is typed.
        settle(50);
        ((EditText) goods.findViewById(R.id.etGoodsPrice)).setText("12.5");
        ((EditText) goods.findViewById(R.id.etGoodsStock)).setText("30");

        HomeRig.tap(HomeRig.shownRow(withText(goods, "Goods description")));
        org.robolectric.shadows.ShadowActivity.IntentForResult describe = shadowOf(goods).getNextStartedActivityForResult();
        DescriptionOfGoodsActivity description = open(DescriptionOfGoodsActivity.class, describe.intent);
        WebView editor = description.findViewById(R.id.DescriptionOfGoods_Editor);
        shadowOf(editor).getWebViewClient().shouldOverrideUrlLoading(editor, "re-callback://Sweet%20apples"); // what the editor page sends as the user types
        HomeRig.tap(HomeRig.shownRow(withText(description, "OK")));
        // The confirmed description is handed back to the form by hand.
        shadowOf(goods).receiveResult(describe.intent, shadowOf(description).getResultCode(), shadowOf(description).getResultIntent());
        return goods;
    }

    /** Chooses "album" on the picture source list, and the given pictures in the album pick it starts. */
    private static void pickFromAlbum(Activity screen, String... paths) {
        // Picks the album on the source list already shown; idling lets the album activity be
        // started.
        HomeRig.tapItem(ShadowAlertDialog.getLatestAlertDialog().getListView(), 0); // album
        shadowOf(Looper.getMainLooper()).idle();
        org.robolectric.shadows.ShadowActivity.IntentForResult album = shadowOf(screen).getNextStartedActivityForResult();
        // The album activity starts the multi-image selector for a result as soon as it is set up.
        ImageListActivity picker = Robolectric.buildActivity(ImageListActivity.class, album.intent).setup().get();
        Intent selector = shadowOf(picker).getNextStartedActivityForResult().intent;
        // The selector's answer lists the given paths under its result key, as a user's selection
        // would.
        shadowOf(picker).receiveResult(selector, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                MultiImageSelectorActivity.EXTRA_RESULT, new ArrayList<>(Arrays.asList(paths))));
        // Only the album's result code is passed on, with no data intent.
        shadowOf(screen).receiveResult(album.intent, shadowOf(picker).getResultCode(), null);
    }

    /**
     * Writes a 40 by 40 PNG into the cache directory and returns its path; PNG is lossless, so the
     * quality argument has no effect.
     */
    private static String picture(String name) throws Exception {
        java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (java.io.FileOutputStream o = new java.io.FileOutputStream(file)) {
            android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, o);
        }
        return file.getPath();
    }
}
