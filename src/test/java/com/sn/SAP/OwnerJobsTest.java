package com.sn.SAP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.android.flexbox.FlexboxLayout;
import com.sn.SAP.Database.DataBaseAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

public class OwnerJobsTest extends AppTest {
    static final String TOKEN = "tok-owner-2";

    /** Logs the owner in and opens the owner's shop list from the drawer. */
    static RecyclerView ownShops() {
        grantLocationAndStorage();
        logIn("owner@shop.example", "owner123", 2);
        HomePage home = follow(HomePage.class);
        tapDrawer(home, "Profile");
        RecyclerView shops = follow(OwnerProFileList.class).findViewById(R.id.totallist);
        waitFor("own shops", () -> rows(shops) == 2);
        return shops;
    }

    static EditprofileNew open(RecyclerView shops, int position) {
        row(shops, position).findViewById(R.id.rootlist).performClick();
        EditprofileNew profile = follow(EditprofileNew.class);
        waitFor("categories", () -> shown(profile, R.id.category_view).length() > 0);
        return profile;
    }

    static EditprofileNew openOwnShop(int position) {
        return open(ownShops(), position);
    }

    static JSONObject ownShop(int position) throws JSONException {
        return api("owner.php", TOKEN).getJSONArray("shops").getJSONObject(position);
    }

    static String categoriesOf(String shopId) throws JSONException {
        JSONArray details = api("ownercategory.php?shopid=" + shopId, null).getJSONArray("details");
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < details.length(); i++) {
            ids.append(i > 0 ? "," : "").append(details.getJSONObject(i).getString("id"));
        }
        return ids.toString();
    }

    static boolean shopsOnline(String online) {
        try {
            JSONArray shops = api("owner.php", TOKEN).getJSONArray("shops");
            for (int i = 0; i < shops.length(); i++) {
                if (!online.equals(shops.getJSONObject(i).getString("online"))) {
                    return false;
                }
            }
            return true;
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    static boolean checked(FlexboxLayout chips, int index) {
        return ((ColorDrawable) chips.getChildAt(index).getBackground()).getColor() == 0xFFA3D4CF;
    }

    @Test
    public void loginChecksIdPasswordTypeThenKeepsTheOwnerAndOpensTheShops() {
        HomePage home = launch();
        tapDrawer(home, "Login");
        LoginPage login = follow(LoginPage.class);
        click(login, R.id.login);
        assertEquals("Please Enter User ID", toast());
        type(login, R.id.id, "owner@shop.example");
        click(login, R.id.login);
        assertEquals("Please Enter Password", toast());
        type(login, R.id.pwd_txt, "wrong");
        click(login, R.id.login);
        assertEquals("Select Any One Option ", toast());
        ((android.widget.Spinner) login.findViewById(R.id.spinner1)).setSelection(2);
        click(login, R.id.login);
        waitFor("the server's answer", () -> alert() != null && alertText(alert()).contains("Invalid Password"));

        type(login, R.id.pwd_txt, "owner123");
        click(login, R.id.login);
        SharedPreferences saved = app().getSharedPreferences("SAP", 0);
        waitFor("the login", () -> saved.getBoolean("login", false));
        assertEquals(3, saved.getInt("type", 0));
        assertEquals(TOKEN, saved.getString("token", ""));
        assertEquals("Omar Khan", saved.getString("name", ""));
        assertEquals(1, new DataBaseAdapter(app()).open().check_profile(TOKEN));
        follow(HomePage.class);
        waitFor("status 1 on the owner's shops", () -> shopsOnline("1"));
        waitFor("the loading dialogs to close", () -> !loading());
    }

    @Test
    public void logoutFromTheDrawerAndFromTheShopListClearsTheLogin() {
        logIn("owner@shop.example", "owner123", 2);
        HomePage home = follow(HomePage.class);
        waitFor("status 1", () -> shopsOnline("1"));
        tapDrawer(home, "Logout");
        assertTrue(alertText(alert()).contains("Are you sure you want to Logout?"));
        answerYes();
        SharedPreferences saved = app().getSharedPreferences("SAP", 0);
        waitFor("the logout", () -> !saved.getBoolean("login", true));
        assertEquals("", saved.getString("token", "x"));
        follow(HomePage.class);
        assertTrue(shopsOnline("0"));

        logIn("owner@shop.example", "owner123", 2);
        waitFor("status 1", () -> shopsOnline("1"));
        OwnerProFileList shops = start(OwnerProFileList.class, new Intent());
        click(shops, R.id.logout);
        answerYes();
        waitFor("the logout", () -> !saved.getBoolean("login", true));
        follow(HomePage.class);
        assertTrue(shopsOnline("0"));
        assertEquals(java.util.Arrays.asList("Home", "Category", "Login", "Rate", "About"),
                openDrawer(launch()));
    }

    @Test
    public void ownShopsOpenReadOnlyProfiles() {
        EditprofileNew profile = openOwnShop(0);
        assertEquals("Fresh Mart", shown(profile, R.id.title_view));
        assertEquals("12 MG Road", shown(profile, R.id.address_view));
        assertEquals("Grocery, Bakery", shown(profile, R.id.category_view));
        assertEquals(View.GONE, profile.findViewById(R.id.title_txt).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.register).getVisibility());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.edit).getVisibility());
        assertFalse(locationListeners().isEmpty());
        destroy(profile);
        assertTrue(locationListeners().isEmpty());
    }

    @Test
    public void editedProfileIsCheckedThenSavedWithANewMainImage() throws JSONException {
        EditprofileNew profile = openOwnShop(0);
        click(profile, R.id.edit);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.title_txt).getVisibility());
        type(profile, R.id.title_txt, "");
        click(profile, R.id.register);
        assertEquals("Please Enter title", toast());
        type(profile, R.id.title_txt, "Fresh Mart Plus");
        type(profile, R.id.address_txt, "");
        click(profile, R.id.register);
        assertEquals("Please Enter Your Address", toast());
        type(profile, R.id.address_txt, "14 MG Road");
        click(profile, R.id.addimage);
        answer(profile, android.app.Activity.RESULT_CANCELED, null);
        click(profile, R.id.choose);
        pickImage(profile);
        assertEquals(View.GONE, profile.findViewById(R.id.sendimage).getVisibility());
        click(profile, R.id.register);
        waitFor("the save", () -> alert() != null && alertText(alert()).contains("Profile Updated Successfully"));
        JSONObject shop = ownShop(0);
        assertEquals("Fresh Mart Plus", shop.getString("title"));
        assertEquals("14 MG Road", shop.getString("address"));
        assertTrue(shop.getString("image").contains("/uploads/"));
        assertEquals("1,2", categoriesOf("1"));
    }

    @Test
    public void categoriesEditedAsChipsAreSavedAndShownExactly() throws JSONException {
        EditprofileNew profile = openOwnShop(0);
        click(profile, R.id.edit);
        click(profile, R.id.category_rel);
        EditCategorySelectChipCloud chips = follow(EditCategorySelectChipCloud.class);
        FlexboxLayout cloud = chips.findViewById(R.id.flexbox);
        waitFor("chips", () -> cloud.getChildCount() == 5);
        assertTrue(checked(cloud, 0) && checked(cloud, 1) && !checked(cloud, 4));
        cloud.getChildAt(1).performClick();
        cloud.getChildAt(4).performClick();
        click(chips, R.id.save);
        waitFor("the categories' save", chips::isFinishing);
        assertEquals("1,5", categoriesOf("1"));
        answer(profile, 120, new Intent());
        assertEquals("Grocery, Clothing", shown(profile, R.id.category_view));
        click(profile, R.id.register);
        waitFor("the save", () -> alert() != null && alertText(alert()).contains("Profile Updated Successfully"));
        assertEquals("1,5", categoriesOf("1"));
    }

    @Test
    public void aSaveSendsOnlyTheCategoriesLeftCheckedOnThatShop() throws JSONException {
        RecyclerView shops = ownShops();
        open(shops, 0);
        EditprofileNew second = open(shops, 1);
        assertEquals("Electronics", shown(second, R.id.category_view));
        click(second, R.id.edit);
        click(second, R.id.register);
        waitFor("the save", () -> alert() != null && alertText(alert()).contains("Profile Updated Successfully"));
        assertEquals("3", categoriesOf("2"));

        second = open(shops, 1);
        click(second, R.id.edit);
        click(second, R.id.category_rel);
        EditCategorySelectChipCloud chips = follow(EditCategorySelectChipCloud.class);
        FlexboxLayout cloud = chips.findViewById(R.id.flexbox);
        waitFor("chips", () -> cloud.getChildCount() == 5);
        cloud.getChildAt(2).performClick();
        click(chips, R.id.back_rel);
        answer(second, 120, new Intent());
        click(second, R.id.register);
        assertEquals("Please Select Category", toast());
    }

    @Test
    public void galleryImagesAreSentListedViewedAndDeleted() throws JSONException {
        EditprofileNew profile = openOwnShop(0);
        RecyclerView gallery = profile.findViewById(R.id.listview);
        waitFor("gallery", () -> rows(gallery) == 2);
        click(profile, R.id.addimage);
        pickImage(profile, CLOUD);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.sendimage).getVisibility());
        click(profile, R.id.selectedImg);
        pickImage(profile);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.sendimage).getVisibility());
        click(profile, R.id.sendimage);
        waitFor("the upload", () -> rows(gallery) == 3);
        assertTrue(alertText(alert()).contains("Photo Upload Successfully"));
        String uploaded = api("listshopimage.php?shop_id=1", null).getJSONArray("details").getJSONObject(2).getString("shop_image");
        assertTrue(uploaded.contains("/uploads/"));

        row(gallery, 2).findViewById(R.id.img).performClick();
        ImageViewer viewer = follow(ImageViewer.class);
        assertEquals(2, ((ViewPager) viewer.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(uploaded, Constant.ImageArrayList.get(2).get("image"));

        row(gallery, 0).findViewById(R.id.shopdelete).performClick();
        waitFor("the delete", () -> rows(gallery) == 2);
        assertTrue(alertText(alert()).contains("Photo Deleted Successfully"));
        assertEquals("2", api("listshopimage.php?shop_id=1", null).getJSONArray("details").getJSONObject(0).getString("shop_image_id"));

        click(profile, R.id.edit);
        click(profile, R.id.register);
        waitFor("the save", () -> alertText(alert()).contains("Profile Updated Successfully"));
        assertFalse(ownShop(0).getString("image").contains("/uploads/"));
    }

    @Test
    public void localProfileTableKeepsOneRowPerTokenAndItsCategory() {
        DataBaseAdapter db = new DataBaseAdapter(app()).open();
        assertEquals(0, db.count());
        db.insert_profile("t1", "Omar", "o@shop.example", "900", "", "", "", "");
        db.insert_profile("t1", "Someone else", "s@shop.example", "901", "", "", "", "");
        db.insert_profile("t2", "Priya", "p@shop.example", "902", "", "", "", "1");
        assertEquals(2, db.count());
        assertEquals(1, db.check_profile("t1"));
        assertEquals(0, db.check_profile("t3"));
        db.updateEntry_profile("t1", "3, 7");
        db.get_category("t1");
        assertEquals(1, Constant.category_list.size());
        assertEquals("3, 7", Constant.category_list.get(0).get("category"));
        assertEquals(1, db.delete_profile("t2"));
        assertEquals(0, db.check_profile("t2"));
        assertEquals(1, db.count());
    }
}
