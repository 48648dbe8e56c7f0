/*
 * Covers what a visitor can do without logging in: paging through the latest shops, searching by
 * item and place, and browsing categories. It also opens shop pages with their gallery, route,
 * call and website actions, and shows offers and the store-version prompt. A shop page draws one
 * route on its map from the current location to the shop and registers location listeners, which
 * must be gone once the page is destroyed. One test parses a directions XML document straight into
 * route points.
 */
package com.sn.SAP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import backend.Backend;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.io.ByteArrayInputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class GuestJobsTest extends AppTest {

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Binds a list's last row again, as scrolling back to the end does, and lets what it sends end. */
    static void rebindEnd(RecyclerView list) {
        list.getAdapter().notifyDataSetChanged();
        row(list, rows(list) - 1);
        list.getAdapter().notifyDataSetChanged();
        row(list, rows(list) - 1);
        settle();
    }

    /**
     * Returns the map held by the page's map fragment; the tests read its drawn polylines and
     * markers as plain lists.
     */
    static GoogleMap map(android.support.v4.app.FragmentActivity page) {
        return ((SupportMapFragment) page.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    /** The route drawn on a shop page's map, once it is there. */
    static List<LatLng> route(android.support.v4.app.FragmentActivity page) {
        GoogleMap map = map(page);
        // A shop page is expected to draw exactly one route and one marker; the route's points run
        // from the start position to the shop.
        waitFor("the route", () -> map.polylines.size() == 1);
        assertEquals(1, map.markers.size());
        return map.polylines.get(0).points;
    }

    static void assertNear(double latitude, double longitude, LatLng point) {
        assertEquals(latitude, point.latitude, 1e-4);
        assertEquals(longitude, point.longitude, 1e-4);
    }

    @Test
    public void latestShopsLoadPageByPageUntilNoMoreItems() {
        RecyclerView list = launch().findViewById(R.id.recentlist);
        // The first request fills five rows; rebinding the last row asks for the next page, which
        // adds two, and the end of data is reported by a "No More items" toast.
        waitFor("first page", () -> rows(list) == 5);
        View first = row(list, 0);
        assertEquals("Gadget Hub", text(first, R.id.storename));
        assertEquals("Mysuru", text(first, R.id.location));
        // Row 0's shop shows the closed-shop icon and row 1's the open one.
        assertEquals(R.drawable.close_shop, shadowOf(((android.widget.ImageView) first.findViewById(R.id.enable)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.open_store, shadowOf(((android.widget.ImageView) row(list, 1).findViewById(R.id.enable)).getDrawable()).getCreatedFromResId());
        rebindEnd(list);
        waitFor("second page", () -> rows(list) == 7);
        assertEquals("Fresh Mart", text(row(list, 6), R.id.storename));
        waitFor("the end", () -> "No More items".equals(toast()));
        // Once the end is reached, binding the last row again must not show another toast, add
        // rows or leave a loading dialog open.
        int toasts = ShadowToast.shownToastCount();
        rebindEnd(list);
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals(7, rows(list));
        assertFalse(loading());
    }

    @Test
    public void searchFindsShopsByItemAndPlaceOrSaysNoneFound() {
        HomePage home = launch();
        ((TextView) home.findViewById(R.id.item_txt)).setText("bread");
        ((TextView) home.findViewById(R.id.location_txt)).setText("chennai");
        // The item and place typed on the home screen drive the search; "bread" in "chennai"
        // yields exactly one shop.
        click(home, R.id.itemsearch);
        RecyclerView list = follow(NearestShopList.class).findViewById(R.id.totallist);
        waitFor("results", () -> rows(list) == 1);
        assertEquals("Daily Bread", text(row(list, 0), R.id.storename));
        row(list, 0).findViewById(R.id.storeimage).performClick();
        Mapview page = follow(Mapview.class);
        assertEquals("Daily Bread", text(page.findViewById(android.R.id.content), R.id.map_title));
        click(page, R.id.map_mail_txt);
        // This shop's email is rejected with a toast instead of opening a mail app.
        assertEquals("Invalid Email ID", toast());

        ((TextView) home.findViewById(R.id.item_txt)).setText("bicycle");
        click(home, R.id.itemsearch);
        follow(NearestShopList.class);
        waitFor("no result", () -> "No items Found".equals(toast()));
    }

    @Test
    public void shopPageShowsTheShopItsGalleryAndRouteAndCallsMailsAndBrowses() {
        grantLocationAndStorage();
        RecyclerView list = launch().findViewById(R.id.recentlist);
        waitFor("shops", () -> rows(list) >= 5);
        row(list, 4).findViewById(R.id.storeimage).performClick();
        Mapview page = follow(Mapview.class);
        View screen = page.findViewById(android.R.id.content);
        assertEquals("Daily Bread", text(screen, R.id.map_title));
        assertEquals("Chennai", text(screen, R.id.map_loc_txt));
        assertEquals("8 Anna Salai", text(screen, R.id.Address_txt));
        // Before any location is known the route starts at (0, 0); once hereAt supplies a position
        // the page redraws it from there to the shop.
        assertNear(0, 0, route(page).get(0));
        hereAt(13.0, 80.2);
        // The wait checks the route's first point and not just the count, because a route from the
        // earlier draw already exists.
        waitFor("the route from here", () -> map(page).polylines.size() == 1
                && Math.abs(map(page).polylines.get(0).points.get(0).latitude - 13.0) < 1e-4);
        List<LatLng> route = route(page);
        assertNear(13.0, 80.2, route.get(0));
        assertNear(13.0827, 80.2707, route.get(route.size() - 1));

        click(page, R.id.map_mail_txt);
        assertEquals("Invalid Email ID", toast());

        click(page, R.id.cont_img);
        // The first tap only asks for the call permission; the grant and the result with request
        // code 2 are supplied by hand, after which the page places the call.
        assertTrue(List.of(shadowOf(page).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.CALL_PHONE));
        shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE);
        page.onRequestPermissionsResult(2, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("tel:9000000104", startedAction(Intent.ACTION_CALL).getDataString());

        click(page, R.id.website_txt);
        Webview web = follow(Webview.class);
        assertEquals("http://dailybread.example", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

        RecyclerView gallery = page.findViewById(R.id.listview);
        waitFor("gallery", () -> rows(gallery) == 1);
        row(gallery, 0).performClick();
        ImageViewer viewer = follow(ImageViewer.class);
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.pager)).getAdapter().getCount());
        // The opened image is also found in the static Constant.ImageArrayList.
        assertTrue(Constant.ImageArrayList.get(0).get("image").endsWith("/files/shop-green.png"));
        // Destroying the page must remove the location listeners it registered.
        assertFalse(locationListeners().isEmpty());
        destroy(page);
        assertTrue(locationListeners().isEmpty());
    }

    @Test
    public void categoriesFilterByTheHeaderSearchAndListTheirShops() {
        HomePage home = launch();
        tapDrawer(home, "Category");
        ItemList categories = follow(ItemList.class);
        RecyclerView list = categories.findViewById(R.id.totallist);
        waitFor("categories", () -> rows(list) == 5);
        click(categories, R.id.searchicon);
        assertEquals(View.VISIBLE, categories.findViewById(R.id.edit_search_rel).getVisibility());
        ((TextView) categories.findViewById(R.id.edit_search)).setText("BAK");
        // Filtering is a case-insensitive substring match on category names: "BAK" keeps one, an
        // empty filter restores all five, and "zzz" leaves none.
        assertEquals(1, rows(list));
        ((TextView) categories.findViewById(R.id.edit_search)).setText("");
        assertEquals(5, rows(list));
        ((TextView) categories.findViewById(R.id.edit_search)).setText("zzz");
        assertEquals(0, rows(list));
        // Closing the search with its button and reopening it must show the search field again.
        click(categories, R.id.button_search_rel);
        click(categories, R.id.searchicon);
        assertEquals(View.VISIBLE, categories.findViewById(R.id.edit_search_rel).getVisibility());
        ((TextView) categories.findViewById(R.id.edit_search)).setText("ery");
        assertEquals(2, rows(list));
        assertEquals("Bakery", text(row(list, 1), R.id.itemlist));
        row(list, 1).findViewById(R.id.rootlist).performClick();
        RecyclerView shops = follow(CategoryShopList.class).findViewById(R.id.totallist);
        waitFor("the category's shops", () -> rows(shops) == 2);
        assertEquals("Daily Bread", text(row(shops, 0), R.id.storename));
        assertEquals("Fresh Mart", text(row(shops, 1), R.id.storename));
        waitFor("the end", () -> "No More items".equals(toast()));
        int toasts = ShadowToast.shownToastCount();
        rebindEnd(shops);
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals(2, rows(shops));
        assertFalse(loading());
        row(shops, 1).findViewById(R.id.storeimage).performClick();
        Mapview page = follow(Mapview.class);
        assertEquals("Fresh Mart", text(page.findViewById(android.R.id.content), R.id.map_title));
        click(page, R.id.map_mail_txt);
        assertEquals("Invalid Email ID", toast());
    }

    @Test
    public void offersOpenTheirShopWithGalleryAndRoute() throws Exception {
        grantLocationAndStorage();
        shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE);
        hereAt(13.05, 80.25);
        // A server socket on a free port accepts connections but never answers, so the offers
        // request hangs; destroying the screen while it waits must still dismiss its loading
        // dialog.
        try (ServerSocket silent = new ServerSocket(0)) {
            String offers = Constant.OfferUrl;
            Constant.OfferUrl = "http://127.0.0.1:" + silent.getLocalPort() + "/offers.php";
            destroy(start(AdsList.class, new Intent()));
            // The real offers address is restored before any later screen reads it.
            Constant.OfferUrl = offers;
            assertFalse("the offers' loading dialog outlives its screen", loading());
        }
        HomePage home = launch();
        RecyclerView shops = home.findViewById(R.id.recentlist);
        waitFor("shops", () -> rows(shops) == 5);
        row(shops, 0).findViewById(R.id.storeimage).performClick();
        destroy(follow(Mapview.class));
        click(home, R.id.offer);
        RecyclerView offers = follow(AdsList.class).findViewById(R.id.listview);
        waitFor("offers", () -> rows(offers) == 3);
        // Each entry holds the shop's title, phone number and website; the third shop has no
        // website.
        String[][] expected = {{"Daily Bread", "9000000104", "http://dailybread.example"},
                {"City Pharmacy", "9000000105", "http://citypharmacy.example"}, {"Style Corner", "9000000106", null}};
        for (int i = 0; i < expected.length; i++) {
            String[] shop = expected[i];
            row(offers, i).performClick();
            Ads_Details page = follow(Ads_Details.class);
            waitFor("the shop", () -> shop[0].equals(text(page.findViewById(android.R.id.content), R.id.map_title)));
            click(page, R.id.cont_img);
            assertEquals("tel:" + shop[1], startedAction(Intent.ACTION_CALL).getDataString());
            click(page, R.id.website_txt);
            // A missing website shows a toast instead of opening the web view.
            if (shop[2] == null) {
                assertEquals("Invalid Website Link", toast());
            } else {
                assertEquals(shop[2], shadowOf((WebView) follow(Webview.class).findViewById(R.id.webview)).getLastLoadedUrl());
            }
            // Only the second offer's route is checked, from the position set by hereAt to that
            // shop.
            if (i == 1) {
                List<LatLng> route = route(page);
                assertNear(13.05, 80.25, route.get(0));
                assertNear(13.0604, 80.2496, route.get(route.size() - 1));
            }
            destroy(page);
        }
        assertTrue(locationListeners().isEmpty());
    }

    @Test
    public void updatePromptOnlyWhenTheStoreHasANewerVersion() throws Exception {
        // Each pass seeds a fresh local store backend with one version string: an older one, a
        // non-numeric one and a newer one; only "1.2" must raise the update prompt.
        for (String version : new String[]{"0.9.9", "Varies with device", "1.2"}) {
            Path data = Files.createTempDirectory("store");
            Files.write(data.resolve("seed.txt"), ("version|" + version + "\n").getBytes(StandardCharsets.UTF_8));
            Backend store = Backend.start(0, data);
            // Points the version check at this backend through the sap.store system property.
            System.setProperty("sap.store", store.url());
            // Counting the "update" log entries before launch lets the wait detect that this
            // launch's check has finished.
            int checks = ShadowLog.getLogsForTag("update").size();
            try {
                // The static page counter is reset so each launch starts at page 1.
                HomePage.pageno = 1;
                launch();
                waitFor("the version check", () -> ShadowLog.getLogsForTag("update").size() > checks);
            } finally {
                store.stop();
                // The store is stopped and the app pointed back at the shared backend even if the
                // wait fails.
                pointAppAt(backend);
            }
            AlertDialog shown = alert();
            // The version is the assertion message, so a failure names which store version
            // misbehaved.
            assertEquals(version, version.equals("1.2"), shown != null && alertText(shown).contains("New Version Available on PlayStore Please Update"));
        }
        // The dialog still open after the last pass, for "1.2", is confirmed and must open the
        // store listing.
        press(alert(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.sn.SAP", startedAction(Intent.ACTION_VIEW).getDataString());
    }

    @Test
    public void routePointsFollowEachStepStartPolylineAndEnd() throws Exception {
        // A one-step directions document with a start location, an encoded polyline and an end
        // location.
        String xml = "<DirectionsResponse><route><leg><step><start_location><lat>38.5</lat><lng>-120.2</lng></start_location>"
                + "<polyline><points>_p~iF~ps|U_ulLnnqC_mqNvxq`@</points></polyline>"
                + "<end_location><lat>43.252</lat><lng>-126.453</lng></end_location></step></leg></route></DirectionsResponse>";
        List<LatLng> points = new GMapV2GetRouteDirection().getDirection(DocumentBuilderFactory.newInstance()
                .newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))));
        // Five points in all: index 1 is expected at the step's start, index 3 at its end and
        // index 2 at a polyline point between them.
        assertEquals(5, points.size());
        assertNear(38.5, -120.2, points.get(1));
        assertNear(40.7, -120.95, points.get(2));
        assertNear(43.252, -126.453, points.get(3));
        // A null document yields an empty list instead of an exception.
        assertTrue(new GMapV2GetRouteDirection().getDirection(null).isEmpty());
    }
}
