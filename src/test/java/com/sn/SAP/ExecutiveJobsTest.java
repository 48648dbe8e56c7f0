/*
 * Exercises an executive account: logging in, registering an owner, completing that owner's
 * pending shop, and browsing owners and their shops. The helpers seed the "SAP" preferences with a
 * saved session and read "SAPRegister". In "SAPRegister", "AddProfile" is false while a registered
 * owner still needs a shop and true once the shop is saved. After the screens finish, the server's
 * records are checked through api().
 */
package com.sn.SAP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.android.flexbox.FlexboxLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

public class ExecutiveJobsTest extends AppTest {

    /**
     * The "AddProfile" key is absent here until a registration succeeds, which is why the first
     * test waits for it to appear.
     */
    static SharedPreferences registered() {
        return app().getSharedPreferences("SAPRegister", 0);
    }

    /**
     * Types all four fields and submits in one step, so each call is one submit attempt; an empty
     * string leaves that field blank to trigger its validation toast.
     */
    static void fill(RegistrationPageNew page, String name, String email, String mobile, String password) {
        type(page, R.id.name, name);
        type(page, R.id.email, email);
        type(page, R.id.phone, mobile);
        type(page, R.id.pwd_txt, password);
        click(page, R.id.register);
    }

    /**
     * Writes a logged-in session straight into preferences so a screen can start without the login
     * flow; type 2 gets the pending-profile prompt and type 3 does not.
     */
    static void savedLogin(int type) {
        app().getSharedPreferences("SAP", 0).edit().putBoolean("login", true).putInt("type", type)
                .putString("token", "tok-exec-1").commit();
    }

    @Test
    public void executiveRegistersAnOwnerThenAddsTheOwnersShopAndFindsThem() throws JSONException {
        grantLocationAndStorage();
        hereAt(12.97, 77.59);
        HomePage home = launch();
        tapDrawer(home, "Login");
        LoginPage login = follow(LoginPage.class);
        type(login, R.id.id, "exec@shop.example");
        type(login, R.id.pwd_txt, "exec123");
        ((android.widget.Spinner) login.findViewById(R.id.spinner1)).setSelection(1);
        click(login, R.id.login);
        // Spinner position 1 is chosen and the stored session type becomes 2, so waiting for that
        // value tells the test the login finished.
        waitFor("the login", () -> app().getSharedPreferences("SAP", 0).getInt("type", 0) == 2);

        RegistrationPageNew register = follow(RegistrationPageNew.class);
        fill(register, "Ravi Kumar", "owner@shop.example", "9000000009", "");
        assertEquals("Please Enter Password", toast());
        fill(register, "Ravi Kumar", "owner@shop.example", "9000000009", "ravi123");
        waitFor("the server's answer", () -> alert() != null && alertText(alert()).contains("Email ID already registered"));
        fill(register, "Ravi Kumar", "ravi@shop.example", "9000000009", "ravi123");
        waitFor("the registration", () -> registered().contains("AddProfile"));
        // The default true means this passes only if false is really stored, i.e. the owner's shop
        // is still pending.
        assertFalse(registered().getBoolean("AddProfile", true));

        // Backing out of the shop form leaves the profile pending, which is what makes the home
        // screen offer it again.
        click(follow(AddprofileNew.class), R.id.back);
        tapDrawer(home, "Home");
        home = follow(HomePage.class);
        assertTrue(alertText(alert()).contains("Existing owner profile is pending"));
        answerYes();
        AddprofileNew shop = follow(AddprofileNew.class);
        type(shop, R.id.title_txt, "Ravi Textiles");
        type(shop, R.id.address_txt, "7 Church Street");
        type(shop, R.id.city_txt, "Bengaluru");
        click(shop, R.id.register);
        assertEquals("Please Select Category", toast());
        click(shop, R.id.category_view);
        CategorySelectChipCloud chips = follow(CategorySelectChipCloud.class);
        FlexboxLayout cloud = chips.findViewById(R.id.flexbox);
        waitFor("chips", () -> cloud.getChildCount() == 5);
        // Taps chips 0, 4, 2, 4: chip 4 is toggled on and off again, leaving chips 0 and 2
        // selected, shown as "Grocery, Electronics" and stored as category ids "1,3".
        cloud.getChildAt(0).performClick();
        cloud.getChildAt(4).performClick();
        cloud.getChildAt(2).performClick();
        cloud.getChildAt(4).performClick();
        click(chips, R.id.save);
        // The chip screen's result is delivered by hand with request code 110 and an empty intent,
        // so the categories shown next cannot come from this intent's extras.
        answer(shop, 110, new Intent());
        assertEquals("Grocery, Electronics", shown(shop, R.id.category_view));
        click(shop, R.id.img);
        pickImage(shop);
        click(shop, R.id.register);
        waitFor("the shop's save", () -> registered().getBoolean("AddProfile", false));
        // Saving the shop flips "AddProfile" to true, and the form closes itself.
        assertTrue(shop.isFinishing());

        JSONArray owners = api("owner.php", "tok-exec-1").getJSONArray("details");
        // The new owner is the last entry of the owner list; its first shop must carry the
        // position set by hereAt and an uploaded image path.
        JSONObject added = owners.getJSONObject(owners.length() - 1).getJSONArray("shops").getJSONObject(0);
        assertEquals(12.97, added.getDouble("latitude"), 1e-6);
        assertEquals(77.59, added.getDouble("longitude"), 1e-6);
        assertTrue(added.getString("image").contains("/uploads/"));
        assertEquals("1,3", OwnerJobsTest.categoriesOf(added.getString("id")));

        tapDrawer(home, "Profile");
        RecyclerView list = follow(ExecutiveProFileList.class).findViewById(R.id.totallist);
        // The executive's owner list grows to three rows, with the new owner in the last one.
        waitFor("owners", () -> rows(list) == 3);
        View ravi = row(list, 2);
        assertEquals("Email : ravi@shop.example", ((android.widget.TextView) ravi.findViewById(R.id.email)).getText().toString());
        ravi.findViewById(R.id.rootlist).performClick();
        RecyclerView shops = follow(ExecutiveOfOwnerProFileList.class).findViewById(R.id.totallist);
        assertEquals("Title : Ravi Textiles", ((android.widget.TextView) row(shops, 0).findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void registrationChecksNameEmailMobileAndPasswordInOrder() {
        savedLogin(2);
        RegistrationPageNew register = start(RegistrationPageNew.class, new Intent());
        fill(register, "", "a@shop.example", "900", "pw");
        assertEquals("Please Enter Name", toast());
        fill(register, "Ravi", "", "900", "pw");
        assertEquals("Please Enter Email", toast());
        fill(register, "Ravi", "a@shop.example", "", "pw");
        assertEquals("Please Enter Mobile Number", toast());
        fill(register, "Ravi", "a@shop.example", "900", "");
        assertEquals("Please Enter Password", toast());
    }

    @Test
    public void homeOffersAPendingProfileToExecutivesOnly() {
        // Seeds "AddProfile" as false, as if an earlier registration had left a shop pending.
        registered().edit().putBoolean("AddProfile", false).commit();
        savedLogin(2);
        HomePage home = launch();
        assertTrue(alertText(alert()).contains("Existing owner profile is pending"));
        // Declining must not open the shop form; the same prompt then appears on the drawer's
        // Registration item, and declining there still leads to the registration screen.
        press(alert(), DialogInterface.BUTTON_NEGATIVE);
        assertNotStarted(AddprofileNew.class);
        tapDrawer(home, "Registration");
        press(alert(), DialogInterface.BUTTON_NEGATIVE);
        follow(RegistrationPageNew.class);

        // With session type 3 the same pending flag raises no prompt.
        savedLogin(3);
        launch();
        assertNull(alert());
    }

    @Test
    public void executiveBrowsesOwnersTheirShopsAndAProfileThenLogsOut() {
        logIn("exec@shop.example", "exec123", 1);
        HomePage home = launch();
        tapDrawer(home, "Profile");
        ExecutiveProFileList owners = follow(ExecutiveProFileList.class);
        assertEquals("Owner List", shown(owners, R.id.title));
        RecyclerView list = owners.findViewById(R.id.totallist);
        waitFor("owners", () -> rows(list) == 2);
        View omar = row(list, 0);
        assertEquals("Name : Omar Khan", ((android.widget.TextView) omar.findViewById(R.id.name)).getText().toString());
        assertEquals("Email : owner@shop.example", ((android.widget.TextView) omar.findViewById(R.id.email)).getText().toString());
        omar.findViewById(R.id.rootlist).performClick();

        ExecutiveOfOwnerProFileList shops = follow(ExecutiveOfOwnerProFileList.class);
        RecyclerView shopList = shops.findViewById(R.id.totallist);
        assertEquals(2, rows(shopList));
        row(shopList, 0).findViewById(R.id.rootlist).performClick();
        EditprofileNew profile = follow(EditprofileNew.class);
        assertEquals("Fresh Mart", shown(profile, R.id.title_view));
        // An executive sees an owner's shop read-only: the edit control is hidden.
        assertEquals(View.GONE, profile.findViewById(R.id.edit).getVisibility());

        click(shops, R.id.logout);
        answerYes();
        // The default true makes the wait end only once a false "login" flag is actually stored.
        waitFor("the logout", () -> !app().getSharedPreferences("SAP", 0).getBoolean("login", true));
        follow(HomePage.class);
    }
}
