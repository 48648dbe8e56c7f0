/*
 * Drives the home screen's navigation drawer through three sessions: guest, then executive, then
 * owner. It checks that each login changes the drawer's item list and that tapping an item opens
 * the matching screen or external intent.
 */
package com.sn.SAP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;

import java.util.Arrays;

import org.junit.Test;

public class DrawerTest extends AppTest {

    @Test
    public void drawerShowsTheMenuOfTheUsersTypeAndOpensItsScreens() {
        HomePage home = launch();
        assertEquals(Arrays.asList("Home", "Category", "Login", "Rate", "About"), openDrawer(home));
        tapDrawer(home, "About");
        // Choosing an item must also close the drawer, not only start the next screen.
        assertFalse(((DrawerLayout) home.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
        assertEquals("Shop@Point\nVersion 1.0", shown(follow(About.class), R.id.title));
        tapDrawer(home, "Rate");
        assertEquals("market://details?id=com.sn.SAP", startedAction(Intent.ACTION_VIEW).getDataString());

        logIn("exec@shop.example", "exec123", 1);
        assertEquals(Arrays.asList("Home", "Category", "Logout", "Registration", "Profile", "Rate", "About"),
                openDrawer(home));
        tapDrawer(home, "Registration");
        follow(RegistrationPageNew.class);

        logIn("owner@shop.example", "owner123", 2);
        assertEquals(Arrays.asList("Home", "Category", "Logout", "Profile", "Rate", "About"), openDrawer(home));
        tapDrawer(home, "Profile");
        follow(OwnerProFileList.class);
        // Picking Home from the drawer finishes the current home screen and starts a fresh one
        // instead of staying on it.
        tapDrawer(home, "Home");
        assertTrue(home.isFinishing());
        follow(HomePage.class);
    }
}
