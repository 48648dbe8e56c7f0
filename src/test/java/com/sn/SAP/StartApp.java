package com.sn.SAP;

import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

import org.junit.Test;

/**
 * Starts the app as its launcher does: the manifest's launcher activity, built in Robolectric
 * against the backend stand-in, and prints what its screen shows. Run: mvn -q test -Dtest=StartApp
 */
public class StartApp extends AppTest {

    @Test
    public void start() {
        HomePage home = launch();
        RecyclerView list = home.findViewById(R.id.recentlist);
        waitFor("the shops", () -> rows(list) > 0);
        System.out.println("== " + home.getClass().getSimpleName() + ", backend stand-in at " + backend.url());
        List<String> shown = texts(home.findViewById(android.R.id.content));
        shown.removeAll(texts(list));
        System.out.println(String.join(" | ", shown));
        for (int i = 0; i < rows(list); i++) {
            View row = row(list, i);
            ImageView online = row.findViewById(R.id.enable);
            boolean open = shadowOf(online.getDrawable()).getCreatedFromResId() == R.drawable.open_store;
            System.out.println("  " + String.join(", ", texts(row)) + (open ? " (open)" : " (closed)"));
        }
    }
}
