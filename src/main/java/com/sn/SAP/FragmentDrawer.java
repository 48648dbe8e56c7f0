/*
 * HomePage's navigation drawer: a list of titles in the order that HomePage's position maps
 * expect for the saved user type (guest, owner, admin or executive), read again from the "SAP"
 * preferences each time the drawer opens. A tap closes the drawer and tells the listener.
 */
package com.sn.SAP;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * setUp must follow onCreateView, because showItems fills listView, and must come before any tap,
 * because the click handler closes mDrawerLayout.
 */
public class FragmentDrawer extends Fragment {

    public interface FragmentDrawerListener {
        void onDrawerItemSelected(View view, int position);
    }

    private ListView listView;
    private DrawerLayout mDrawerLayout;
    private View containerView;
    private FragmentDrawerListener drawerListener;

    public void setDrawerListener(FragmentDrawerListener listener) {
        this.drawerListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(getActivity());
        listView.setBackgroundColor(0xFFFFFFFF);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The drawer closes before the listener runs. The listener gets the raw position,
                // which it must read against the same saved login and type, since the title at a
                // position differs between the lists below.
                mDrawerLayout.closeDrawer(containerView);
                if (drawerListener != null) {
                    drawerListener.onDrawerItemSelected(view, position);
                }
            }
        });
        return listView;
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        containerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.openDrawer(containerView);
            }
        });
        // Titles are rebuilt on every open, so a login or logout since the last open shows without
        // recreating the fragment.
        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                showItems();
            }
        });
        // Fills the list right away, so it isn't empty while the drawer first slides open.
        showItems();
    }

    private void showItems() {
        SharedPreferences login = getActivity().getSharedPreferences("SAP", Context.MODE_PRIVATE);
        boolean isLogin = login.getBoolean("login", false);
        // Type defaults to 0, which falls to the last list even when logged in.
        int usertype = login.getInt("type", 0);
        String[] titles;
        // Position 3 depends on the type: Registration for types 1 and 2 (seven titles) and
        // Profile for type 3 (six titles); with five titles, position 2 is Logout or Login by the
        // login flag.
        if (isLogin && (usertype == 1 || usertype == 2)) {
            titles = new String[]{"Home", "Category", "Logout", "Registration", "Profile", "Rate", "About"};
        } else if (isLogin && usertype == 3) {
            titles = new String[]{"Home", "Category", "Logout", "Profile", "Rate", "About"};
        } else {
            titles = new String[]{"Home", "Category", isLogin ? "Logout" : "Login", "Rate", "About"};
        }
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, titles));
    }
}
