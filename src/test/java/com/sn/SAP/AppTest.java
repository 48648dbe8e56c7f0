/*
 * Base class for the Robolectric tests of the app's screens, which run against a local test
 * backend. Before each test, freshBackend starts that server once, points the app's sap.backend,
 * sap.maps and sap.store properties at it, and resets its data and the static paging counters.
 * Screens are started through start, which keeps their controllers in screens so that destroy can
 * end them later; waitFor and settle run the main looper while the HTTP threads answer. The other
 * helpers read toasts, alerts, drawer titles and list rows, and answer started activities such as
 * the image chooser, from the Images provider.
 */
package com.sn.SAP;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import backend.Backend;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app's screens under Robolectric against the backend stand-in, which serves the backend,
 * the directions and the store page on this machine and is seeded anew before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Shared by every test in the JVM; only its data is reset between tests.
     */
    static Backend backend;
    /**
     * Images answers this URI with a row holding FILE's path.
     */
    static final String PICKED = "content://test.images/picked/1";
    /** A picture from a provider that gives no cursor for it, as some cloud pickers do. */
    static final String CLOUD = "content://test.images/cloud/1";
    /**
     * Maps each started screen to its controller, so destroy can drive its lifecycle; cleared
     * before each test.
     */
    static final Map<Activity, ActivityController<?>> screens = new HashMap<>();

    @Before
    public void freshBackend() throws IOException {
        // Started only on the first test; later tests reuse the same server.
        if (backend == null) {
            backend = Backend.start(0, Paths.get("stubs", "backend"));
            pointAppAt(backend);
        }
        backend.reset();
        screens.clear();
        // These page counters are statics that outlive a test in the same JVM, so each test is
        // made to start at page 1.
        HomePage.pageno = 1;
        CategoryShopList.pageno = 1;
    }

    static void pointAppAt(Backend server) {
        // All three hosts point at the one server; sap.maps is the host GMapV2GetRouteDirection
        // reads for directions.
        System.setProperty("sap.backend", server.url());
        System.setProperty("sap.maps", server.url());
        System.setProperty("sap.store", server.url());
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until done holds, while the network threads answer. */
    static void waitFor(String what, BooleanSupplier done) {
        // Polls every 10 ms for up to 20 seconds, idling the main looper each round so that
        // callbacks posted by the HTTP threads run; the check comes after the idle, so a condition
        // met by a queued callback passes in the same round.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the app as its launcher does: the manifest's launcher activity. */
    static HomePage launch() {
        // The launch intent is resolved from the manifest, so whichever activity it names is
        // started; the cast fails unless that activity is HomePage.
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        try {
            return (HomePage) start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper for a while, so that a request that was sent has ended. */
    static void settle() {
        // Waits a fixed half second rather than for a condition, for checks that something did not
        // happen.
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup runs create, start, post-create, resume and visible, so the screen is fully shown
        // when this returns.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.put(controller.get(), controller);
        return controller.get();
    }

    /** Closes a screen as Android does when it is left or turned. */
    static void destroy(Activity screen) {
        // The screen must have come from start, since its controller is looked up in screens; the
        // idle lets posted callbacks run after destroy.
        screens.remove(screen).pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<android.location.LocationListener> locationListeners() {
        return shadowOf((LocationManager) app().getSystemService(android.content.Context.LOCATION_SERVICE)).getLocationUpdateListeners();
    }

    /** Whether a loading dialog still covers the screen. */
    static boolean loading() {
        // Only ProgressDialogs that are still showing count, matching the loading dialogs of the
        // app's requests.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof android.app.ProgressDialog && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /** Takes the started intents up to the one for screen and starts that screen as Android would. */
    static <T extends Activity> T follow(Class<T> screen) {
        return start(screen, started(screen.getName()));
    }

    static Intent started(String className) {
        Intent intent;
        // Intents are consumed from the queue: those before the match are dropped and stay unseen
        // by later calls.
        while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(className)) {
                return intent;
            }
        }
        fail(className + " was not started");
        return null;
    }

    static void assertNotStarted(Class<? extends Activity> screen) {
        Intent intent;
        // Drains the whole queue, so no intent started before this call is left for a later check.
        while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
            assertFalse(screen.getSimpleName() + " started", intent.getComponent() != null
                    && intent.getComponent().getClassName().equals(screen.getName()));
        }
    }

    /** Takes the started intents up to the first with action. */
    static Intent startedAction(String action) {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        fail(action + " was not started");
        return null;
    }

    static ListView drawer(HomePage home) {
        // Read fresh on each call; FragmentDrawer gives the ListView a new adapter each time the
        // drawer opens.
        return (ListView) home.getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer).getView();
    }

    /** Opens the drawer from the toolbar, as a person would, and gives its titles. */
    static List<String> openDrawer(HomePage home) {
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        // Clicks each ImageButton in the toolbar, the navigation button among them, which
        // FragmentDrawer.setUp wired to open the drawer.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        frames(home);
        assertTrue("the drawer opens", ((DrawerLayout) home.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
        List<String> titles = new ArrayList<>();
        // Opening reloaded the titles through onDrawerOpened, so they match the current login
        // state.
        for (int i = 0; i < drawer(home).getAdapter().getCount(); i++) {
            titles.add(String.valueOf(drawer(home).getAdapter().getItem(i)));
        }
        return titles;
    }

    static void tapDrawer(HomePage home, String title) {
        ListView list = drawer(home);
        // The position comes from the titles just reloaded, so it matches what HomePage will map
        // it to.
        int position = openDrawer(home).indexOf(title);
        assertTrue(title + " in the drawer", position >= 0);
        // performItemClick calls the list's item listener, which closes the drawer and tells
        // HomePage; frames then lets the close finish.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        frames(home);
    }

    /** Robolectric draws no frames, so the drawer's slide (computed while drawing) is driven here. */
    static void frames(HomePage home) {
        DrawerLayout layout = home.findViewById(R.id.drawer_layout);
        // Sixty 16 ms steps advance the clock by 960 ms, and computeScroll after each step moves
        // the drawer on.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            layout.computeScroll();
        }
    }

    /** Asks the backend stand-in directly, to see what the app left there. */
    static JSONObject api(String path, String token) {
        try {
            // Paths are relative to /api/v1/, so path x is fetched from backend.url() + /api/v1/x;
            // an error status, or a body that isn't a JSON object, fails the test.
            HttpURLConnection connection = (HttpURLConnection) new URL(backend.url() + "/api/v1/" + path).openConnection();
            if (token != null) {
                connection.setRequestProperty("Token", token);
            }
            try (InputStream in = connection.getInputStream()) {
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (IOException | JSONException e) {
            throw new AssertionError(e);
        }
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idles so that the click's immediately posted work runs; network answers need waitFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row at position of a list, laid out and bound. */
    static View row(RecyclerView list, int position) {
        // Scrolls first so the row falls in the bound window, then measures and lays out at a
        // fixed 480 by 800 so the RecyclerView binds rows; an unbound row fails the assert.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    static int rows(RecyclerView list) {
        // A list with no adapter yet, as before its data arrives, counts as zero rows.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The text of the latest toast, custom (altdialog_toast) or plain. */
    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        // Custom toasts, such as toastSetText's, show their text in toast_txt; plain toasts from
        // Toast.makeText are read through ShadowToast.
        TextView custom = toast.getView() == null ? null : (TextView) toast.getView().findViewById(R.id.toast_txt);
        return custom != null ? custom.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /** The latest alert that is showing, or null. */
    static AlertDialog alert() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searches newest first, so of two alerts that are showing, the later one is returned.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof AlertDialog && shown.get(i).isShowing()) {
                return (AlertDialog) shown.get(i);
            }
        }
        return null;
    }

    static String alertText(AlertDialog alert) {
        TextView title = alert.findViewById(android.support.v7.appcompat.R.id.alertTitle);
        TextView message = alert.findViewById(android.R.id.message);
        // Joins title and message with a bar; a missing part is empty, so a message-only alert
        // reads |message.
        return (title == null ? "" : title.getText()) + "|" + (message == null ? "" : message.getText());
    }

    static void press(AlertDialog alert, int button) {
        alert.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void answerYes() {
        AlertDialog alert = alert();
        assertNotNull("an alert", alert);
        press(alert, DialogInterface.BUTTON_POSITIVE);
    }

    /** The texts that a person sees in view, in order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Hidden views drop their whole subtree; the walk is depth first, parent before children,
        // so texts come in layout order.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    static void grantLocationAndStorage() {
        // Granted ahead of time, as AddprofileNew reads the location only when fine location is
        // already granted and never asks for it.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    static void hereAt(double latitude, double longitude) {
        // Uses the network provider, the one AddprofileNew asks first for its last known location.
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) app().getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(here);
    }

    /** Logs in through LoginPage as the app does; spinner position 1 is Executive, 2 is Owner. */
    static void logIn(String email, String password, int spinnerPosition) {
        LoginPage login = start(LoginPage.class, new Intent());
        ((TextView) login.findViewById(R.id.id)).setText(email);
        ((TextView) login.findViewById(R.id.pwd_txt)).setText(password);
        ((android.widget.Spinner) login.findViewById(R.id.spinner1)).setSelection(spinnerPosition);
        // Idles so that the spinner selection is delivered before the login click.
        shadowOf(Looper.getMainLooper()).idle();
        click(login, R.id.login);
        // Login counts as done once the SAP preferences hold login true; a failed login times out
        // here.
        waitFor("login", () -> app().getSharedPreferences("SAP", 0).getBoolean("login", false));
    }

    /** Answers the screen that caller started for a result. */
    static void answer(Activity caller, int resultCode, Intent data) {
        // Takes the caller's next started-for-result intent and answers it with that intent's
        // request code, so onActivityResult sees, for example, PICK_IMAGE for the image chooser.
        Intent request = shadowOf(caller).getNextStartedActivityForResult().intent;
        shadowOf(caller).receiveResult(request, resultCode, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the image chooser that activity started with the test image. */
    static void pickImage(Activity activity) {
        pickImage(activity, PICKED);
    }

    static void pickImage(Activity activity, String picture) {
        // Registers Images under the test.images authority, which PICKED and CLOUD use, before the
        // answer reaches the screen.
        Robolectric.setupContentProvider(Images.class, "test.images");
        answer(activity, Activity.RESULT_OK, new Intent().setData(Uri.parse(picture)));
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String shown(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The gallery that the image chooser answers from: one picture, a file of the stand-in's. */
    public static class Images extends ContentProvider {
        /**
         * Resolved to an absolute path, since the picking screen turns the DATA column into a
         * File.
         */
        static final File FILE = new File("stubs/backend/files/shop-red.png").getAbsoluteFile();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // CLOUD gets no cursor, so AddprofileNew finds no file path while the picture itself
            // still opens through openFile.
            if (uri.toString().equals(CLOUD)) {
                return null;
            }
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{FILE.getPath()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // Every URI opens the same file, read only; this is what
            // MediaStore.Images.Media.getBitmap decodes for the preview.
            return ParcelFileDescriptor.open(FILE, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
