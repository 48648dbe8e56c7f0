/*
 * Runs the app's home screen: a paged list of recent stores fetched as JSON over HTTP, a
 * navigation drawer whose entries depend on the login state and user type kept in the "SAP"
 * preferences, and shortcuts for search, profile editing and offers. Loading starts in onCreate
 * with page pageno. getLatestStoreJson appends each page to the shared Constant.Latest_store list
 * and rebuilds the adapter, and binding the last row asks for the next page, with the static
 * pageno and the requested field allowing one request per page. Drawer taps go through
 * onDrawerItemSelected to one of three position tables, which open other screens, show dialogs or
 * log out through a status call that clears the stored login. At start the screen also compares
 * the installed version with one scraped from the store page, and asks for location permissions
 * when any of four is missing.
 */
package com.sn.SAP;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;

/**
 * Registered with the drawer fragment in onCreate as its listener, so drawer taps arrive at
 * onDrawerItemSelected.
 */
public class HomePage extends AppCompatActivity implements FragmentDrawer.FragmentDrawerListener {

    private FragmentDrawer drawerFragment;
    private Toolbar mToolbar;
    RecyclerView.LayoutManager layoutManager;
    EditText location_txt;
    EditText item_txt;
    RelativeLayout itemsearch;
    RecyclerView totallist;
    /**
     * Holds the most recently shown progress dialog, assigned by both getLatestStore and
     * statusUpdate; onDestroy dismisses whichever one is held here.
     */
    ProgressDialog pbar;
    /**
     * Next page to fetch, starting at 1 and advanced by getLatestStoreJson after each accepted
     * page. It is static, so it outlives this activity. Every path that restarts the home screen
     * sets it back to 1 first; otherwise the new instance would ask for a later page and would not
     * clear the old list.
     */
    public static int pageno = 1;
    /**
     * Row count just before the last page request. setAdapter scrolls to this index, so a freshly
     * built adapter lands on the first newly added row.
     */
    int totalcount = 0;
    /** The page that the last row last asked for, so binding that row again asks for no page twice. */
    int requested = 0;
    RelativeLayout edit_btn;
    /**
     * Installed versionName, read in onCreate before GetVersionCode starts, so onPostExecute can
     * compare against it.
     */
    String currentVersion = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.homepage);
        mToolbar =(Toolbar) findViewById(R.id.toolbar);                                                        // Start ToolBar part
        mToolbar.setNavigationIcon(R.drawable.location_icon);
        // Hides the soft keyboard if some view already holds focus when the screen is built.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        // Looks up this app's own package to read the installed versionName.
        PackageManager manager = getApplicationContext().getPackageManager();      // Get Current App Package for get Current Version Code
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(getApplicationContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        currentVersion = info.versionName;
        // Runs the store-page scrape off the main thread; the result arrives in onPostExecute,
        // possibly after the list has started loading.
        new GetVersionCode().execute();                         // Current Version and Play Stores Version Check and Display Message

        // checkPermission needs all four permissions granted, while requestPermission asks only
        // for the two location ones.
        if (!checkPermission()) {
            if (!checkPermission()) {
                requestPermission();
            }

        }
        itemsearch = (RelativeLayout)findViewById(R.id.itemsearch);
        item_txt = (EditText)findViewById(R.id.item_txt);
        location_txt = (EditText)findViewById(R.id.location_txt);
        edit_btn = (RelativeLayout) findViewById(R.id.edit_btn);           // Declare an edit Button and Check Store profile add or not , store type
        // The AddProfile flag in the "SAPRegister" preferences defaults to true, so the
        // pending-profile prompt appears only when it has been written as false.
        final SharedPreferences register = getSharedPreferences("SAPRegister", MODE_PRIVATE);

       if(!register.getBoolean("AddProfile",true))
       {
           SharedPreferences shared = getSharedPreferences("SAP", MODE_PRIVATE);
           // Types 0 and 3 never get the prompt; 0 is also the default when no type is stored,
           // which is the logged-out value statusUpdate writes.
           int type = shared.getInt("type",0);
           if (type != 3&&type != 0)
           {
               continueProfile();                             // Continues to Profile i have n't Create by Store Owner or update if its not success
           }
       }
        drawerFragment = (FragmentDrawer)getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        drawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), mToolbar);
        // After setUp, registering this activity as the listener routes item taps to
        // onDrawerItemSelected.
        drawerFragment.setDrawerListener(this);
        mToolbar.setTitleTextColor(Color.parseColor("#FFFFFF"));

        totallist = (RecyclerView)findViewById(R.id.recentlist);

        layoutManager = new LinearLayoutManager(getApplicationContext());                                                       // Set for RecyclerView LinearLayoutManager List View
        totallist.setLayoutManager(layoutManager);

          // First request on this instance; pageno is 1 on a fresh start because every restart
          // path resets it, which also makes getLatestStoreJson clear the previous list.
          getLatestStore(Constant.ShopListPagenation+pageno);

        itemsearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent nearestlocation = new Intent(HomePage.this,NearestShopList.class);
                // The typed item and location go as the "item" and "loc" extras; empty fields are
                // sent as empty strings.
                nearestlocation.putExtra("item",item_txt.getText().toString());
                nearestlocation.putExtra("loc",location_txt.getText().toString());
                startActivity(nearestlocation);
            }
        });
        edit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent editprofile = new Intent(HomePage.this,AddprofileNew.class);           // go to AddprofileNew Activity !!!
                startActivity(editprofile);
            }
        });
        findViewById(R.id.offer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent offer = new Intent(HomePage.this,AdsList.class);                    // go to Offers List Page !!!
                startActivity(offer);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDrawerItemSelected(View view, int position) {

        SharedPreferences login = getSharedPreferences("SAP", MODE_PRIVATE);
        boolean isLogin = login.getBoolean("login", false);
        int usertype = login.getInt("type", 0);               // Get LogIN user Type using method check condition and display LEFT Drawer
        if (isLogin){
            if(usertype == 1||usertype==2)
            {
                show_admin_executive(position);
            } else if(usertype == 3){
                show_owner(position);
            }else {
                user(position);
            }
        } else {
            user(position);
        }
    }

    /**
     * Position 0 reloads the home screen, with pageno reset before finishing so the new instance
     * fetches page 1 and clears the list. Positions above 4 do nothing.
     */
    private void user(int position)
    {
        if (position == 0) {
            pageno = 1;
            finish();
            Intent mainActivity = new Intent(this, HomePage.class);
            startActivity(mainActivity);

        } else if(position == 1){
            category();                                                    // Category
        } else if (position == 2) {                                        // Login_Logout
            SharedPreferences login = getSharedPreferences("SAP", MODE_PRIVATE);
            boolean isLogin = login.getBoolean("login", false);
            if (isLogin){                                                  // Check Login status show logout
                logoutalert(login.getString("name",""));
            }
            else{                                                         // Check Login status show LOGIN
                login();
            }
        } else if (position == 3) {                                     // Rate This App on Play Store
            ratethisapp();
        } else if (position == 4) {
            about();                                                      // About Us Page
        }
    }
    /**
     * Same as the user table but with Profile at position 3, which moves Rate and About down by
     * one; positions above 5 are ignored.
     */
    private void show_owner(int position)
    {
        if (position == 0) {
            pageno = 1;
            finish();
            Intent mainActivity = new Intent(this, HomePage.class);
            startActivity(mainActivity);

        } else if(position == 1){
            category();                                                    // Category
        } else if (position == 2) {                                        // Login_Logout
            SharedPreferences login = getSharedPreferences("SAP", MODE_PRIVATE);
            boolean isLogin = login.getBoolean("login", false);
            if (isLogin){                                                  // Check Login status show logout
                logoutalert(login.getString("name",""));
            }
            else{                                                         // Check Login status show LOGIN
                login();
            }
        } else if (position == 3) {                                     // Profile List show By Position
            profile();
        } else if (position == 4) {                                     // Rate This App on Play Store
            ratethisapp();
        } else if (position == 5) {
            about();                                                      // About Us Page
        }

    }
    /**
     * Admin and executive table, with Register at position 3 and Profile at 4; positions above 6
     * are ignored.
     */
    private void show_admin_executive(int position)
    {
        if (position == 0) {
            pageno = 1;
            finish();
            Intent mainActivity = new Intent(this, HomePage.class);
            startActivity(mainActivity);

        } else if(position == 1){
            category();                                                    // Category
        } else if (position == 2) {
            SharedPreferences login = getSharedPreferences("SAP", MODE_PRIVATE);
            boolean isLogin = login.getBoolean("login", false);
            if (isLogin){                                                  // Check Login status show logout
                logoutalert(login.getString("name",""));
            }
            else{                                                         // Check Login status show LOGIN
                login();
            }
        } else if (position == 3) {
            // Register needs a stored login whose type is 1 or 2; logged-out users get the login
            // prompt instead.
            SharedPreferences login = getSharedPreferences("SAP", MODE_PRIVATE);
            boolean isLogin = login.getBoolean("login", false);
            if(isLogin){                                                        // Check LogIn if true means go to Registration else display Error Msg
                int usertype = login.getInt("type", 0);
                if(usertype == 1||usertype==2) {
                    register();
                } else{
                    init_admin();
                }
            } else {
                init_login();
            }
        } else if (position == 4) {
            profile();                                                      // profile List
        } else if (position == 5) {
            ratethisapp();                                                  // rate this App Link to open Given link on Google Play Stores

        } else if (position == 6) {
            about();
        }
    }
    /**
     * Shows the logout confirmation only when a login is stored; otherwise it does nothing.
     */
    private void Logout() {
        SharedPreferences login = getSharedPreferences("SAP", MODE_PRIVATE);
        boolean isLogin = login.getBoolean("login", false);
        if (isLogin){                                                    // Check Login status show logout
            logoutalert(login.getString("name",""));
        }
    }
    /**
     * Type 2 opens the executive profile list and type 3 the owner list; other logged-in types
     * only get a toast, and logged-out users get the login prompt.
     */
    private void profile()
    {
        SharedPreferences login1 = getSharedPreferences("SAP", MODE_PRIVATE);
        boolean isLogin1 = login1.getBoolean("login", false);
        int usertype1 = login1.getInt("type", 0);
        if(isLogin1) {
            if (usertype1 == 2) {                                      // Check userType Executive got to ExecutiveProFileList Activity
                Intent executive = new Intent(HomePage.this, ExecutiveProFileList.class);
                startActivity(executive);
            } else if (usertype1 == 3) {
                Intent owner = new Intent(HomePage.this, OwnerProFileList.class);
                startActivity(owner);
            } else {
                toastSetText("Coming Soon....");
            }
        } else {
            init_login();
        }
    }

    /**
     * The title is the stored user name, which may be empty. Only Yes acts, by sending status 0 to
     * the server through statusUpdate; No just closes the dialog.
     */
    private void logoutalert(String msg){
        AlertDialog.Builder alert;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            alert = new AlertDialog.Builder(this,android.R.style.Theme_Material_Dialog_Alert);
        }else{
            alert = new AlertDialog.Builder(this);
        }
        alert.setTitle(msg)
                .setMessage("Are you sure you want to Logout?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        statusUpdate(Constant.StatusUpdate+"0");
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {

                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert).show();
    }

    private void statusUpdate(String Url)                                         // Update status on server, then clear login and restart
    {
        SharedPreferences login = getSharedPreferences("SAP", MODE_PRIVATE);
        // The saved token is sent in a Token header; an empty string is sent if none is stored.
        String token = login.getString("token", "");

        // Non-cancelable, so the user cannot act until the request ends. It is dismissed in
        // onFinish and also in both result callbacks, each time guarded by isShowing.
        pbar = new ProgressDialog(HomePage.this);
        pbar.setCancelable(false);
        pbar.setMessage("Status Updating...");
        pbar.show();

        AsyncHttpClient asyn = new AsyncHttpClient();
        asyn.addHeader("Token", token);
        asyn.get(Url,null, new AsyncHttpResponseHandler() {
            @Override
            public void onFinish() {
                super.onFinish();
                Log.d("finish", "finish");
                if(pbar.isShowing()){
                    pbar.dismiss();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String res = new String(response);
                Log.d("status response", res);
                if(pbar.isShowing()){
                    pbar.dismiss();
                }

                // Login state is cleared only after the server call succeeds; type 0 and login
                // false send later drawer taps to the user table.
                SharedPreferences  login = getSharedPreferences("SAP", MODE_PRIVATE);
                SharedPreferences.Editor edit = login.edit();
                edit.putInt("type",0);
                edit.putString("name","");
                edit.putString("email","");
                edit.putString("token","");
                edit.putBoolean("login",false);
                edit.putString("mobileno","");
                // commit writes synchronously, so the new instance started below reads the cleared
                // values.
                edit.commit();
                finish();
                // Reset before the restart so the new home screen loads from page 1.
                pageno = 1;
                Intent intent = new Intent(HomePage.this, HomePage.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // NEW_TASK together with CLEAR_TASK removes the activities already in the task, so
                // the restarted home screen stands alone and Back cannot return to screens opened
                // while logged in.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // On failure the stored login stays untouched, so the user remains logged in.
                Toast.makeText(getApplicationContext(),"please check your network connection and try again",Toast.LENGTH_LONG).show();
                if(pbar.isShowing()){
                    pbar.dismiss();
                }
            }
        }) ;
    }

    /**
     * Only informs the user; its single button just closes the dialog.
     */
    private void init_login(){
        AlertDialog.Builder alert;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alert = new AlertDialog.Builder(this,android.R.style.Theme_Material_Dialog_Alert);
        } else {
            alert = new AlertDialog.Builder(this);
        }
        alert.setTitle("ShopAtPoint")
                .setMessage("Please LogIn after try")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert).show();
    }

    /**
     * Only informs the user; like init_login, its button changes nothing.
     */
    private void init_admin(){
        AlertDialog.Builder alert;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alert = new AlertDialog.Builder(this,android.R.style.Theme_Material_Dialog_Alert);
        } else {
            alert = new AlertDialog.Builder(this);
        }
        alert.setTitle("ShopAtPoint")
                .setMessage("Admin and Executive only")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert).show();
    }
    private void about()
    {
        Intent about = new Intent(HomePage.this,About.class);
        startActivity(about);
    }


    /**
     * Same test as in onCreate: with a pending profile (AddProfile false) and a stored type other
     * than 0 or 3, the user chooses between continuing that profile and registering. Every other
     * case goes straight to registration.
     */
    private void register() {

        final SharedPreferences register = getSharedPreferences("SAPRegister", MODE_PRIVATE);

        if(!register.getBoolean("AddProfile",true))    // continueProfile_cancel Method call continues to Profile i have n't Create by Store Owner or update if its not success
        {
            SharedPreferences shared = getSharedPreferences("SAP", MODE_PRIVATE);
            int type = shared.getInt("type",0);
            if (type != 3&&type !=0)
            {
                continueProfile_cancel();                             // Pending store profile: offer to continue it or cancel to register
            }else {
                Intent register1 = new Intent(HomePage.this, RegistrationPageNew.class);
                startActivity(register1);
            }
        } else {
            Intent register1 = new Intent(HomePage.this, RegistrationPageNew.class);
            startActivity(register1);                                  // Open the Registration page
        }
    }

    private void category()
    {
        Intent itemlist = new Intent(HomePage.this,ItemList.class);                  // Category Page
        startActivity(itemlist);
    }

    /**
     * Tries the store app's market URI first; if no activity handles it, it falls back to the web
     * page for the same package. The flags open the store as its own document, not kept in this
     * app's history.
     */
    private void ratethisapp() {
        Uri uri = Uri.parse("market://details?id="+"com.sn.SAP");                 // Rate this App In Play Stores
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try
        {
            startActivity(goToMarket);
        }
        catch (ActivityNotFoundException e)
        {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + "com.sn.SAP")));
        }
    }

    private void login()
    {
        Intent login = new Intent(HomePage.this,LoginPage.class);
        startActivity(login);
    }

    /**
     * Targets mail apps through ACTION_SEND with type image/jpg, then scans the matching
     * activities for one whose package ends in ".gm" or whose class name contains "gmail". If
     * several match, the last one wins; if none match, the intent stays unpinned and the system
     * resolves it. NEW_TASK is needed because the start goes through the application context, not
     * this activity.
     */
    private void feedback()
    {
        PackageManager pm = getApplicationContext().getPackageManager();                  //  Send feedback by e-mail, preferring Gmail
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {"feedback@mail.example"});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
        emailIntent.setType("image/jpg");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "");
        List<ResolveInfo> matches = pm.queryIntentActivities(emailIntent, 0);
        ResolveInfo best = null;
        for (ResolveInfo info : matches)
            if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail"))
                best = info;
        if (best != null)
            emailIntent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
        emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplicationContext().startActivity(emailIntent);
    }

    public String getLatestStore(String Url)                    // Get latest Stores Details using given url
    {
        // Each call shows its own non-cancelable dialog, which its own onFinish dismisses.
        final ProgressDialog loading = pbar = new ProgressDialog(HomePage.this);
        pbar.setCancelable(false);
        pbar.setMessage("Loading...");
        pbar.show();
        Log.d("request","loading...");
        final String[] response = {null};
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(Url, null, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String res) {

                response[0] = res;
                if(res !=null){
                    Log.d("request response",res);
                }
                // Parsing and pagination happen here, so the list changes only after a page
                // arrives, and pageno advances only when that page is accepted.
                getLatestStoreJson(res);

            }
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                // Clearing requested lets the next binding of the last row ask for the same page
                // again, so a failed page is retried on scroll instead of being skipped.
                requested = 0;
                if(res !=null){
                    Log.d("request error",res);
                }
            }
            @Override
            public void onFinish() {
                super.onFinish();
                Log.d("request", "finish");
                // Uses the dialog captured for this call rather than pbar, which a later request
                // may have replaced.
                if(loading.isShowing()){
                    loading.dismiss();
                }
            }
        });
        return response[0];

    }
    // Adapter called
    private void setAdapter(){

        // Builds a new adapter over the whole list for every page, which starts the view again
        // from the first row; the scroll below moves it to where the new rows begin.
        totallist.setAdapter(new RecentviewAdapterInner(Constant.Latest_store, HomePage.this, getApplicationContext()));
        // Example: after a first page of ten rows, pageno is 2 and totalcount is still 0, so the
        // view stays at the top. After page 2, totalcount is 10, and the view jumps to row 10, the
        // first new one.
        if(pageno>1){
            totallist.scrollToPosition(totalcount);
        }
    }

    // Get Latest Store list Respond Using Json Method
    private void getLatestStoreJson(String respon){
        // Only the first page replaces the list; later pages append. The clear comes before
        // parsing, so a page-1 response that fails to parse still empties the list.
        if(pageno == 1){
            Constant.Latest_store.clear();
        }
        try {
            JSONObject jsonroot = new JSONObject(respon);
            // status, pageinfo and pageinfo.total are all required. A missing key throws, and the
            // catch below only logs it, leaving pageno unchanged.
            int status = jsonroot.getInt("status");
            JSONObject pagenojson = jsonroot.getJSONObject("pageinfo");
            int count = pagenojson.getInt("total");
            if (status==1)
            {
                // total is compared with the page number, so it acts as the page count. Example:
                // with total 3, pages 1 to 3 are accepted and pageno ends at 4; the request for
                // page 4 then fails this test and only shows "No More items".
                if(count>=pageno){
                    // Advanced before the rows are read, so a key missing from a row throws after
                    // this point. The rows already added stay in the list, pageno has moved on,
                    // and no new adapter is set for that page.
                    pageno=pageno+1;
                    JSONArray jsonArray = jsonroot.getJSONArray("details");
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject innervalue = jsonArray.getJSONObject(i);
                        HashMap<String, String> map = new HashMap<>();
                        String item_id = innervalue.getString("id");
                        String title = innervalue.getString("title");
                        String description = innervalue.getString("description");
                        String image = innervalue.getString("image");
                        String city =innervalue.getString("city");
                        String lati = innervalue.getString("latitude");
                        String longi = innervalue.getString("longitude");
                        String phone = innervalue.getString("phone");
                        String website =innervalue.getString("website");
                        String address =innervalue.getString("address");

                        map.put("id",item_id);
                        map.put("title", title);
                        map.put("des",description);
                        map.put("img",image);
                        map.put("location",city);
                        map.put("lati",lati);
                        map.put("longi",longi);
                        map.put("phone",phone);
                        map.put("website",website);
                        map.put("address",address);
                        // The "online" value is stored as "enable", which the adapter compares to
                        // "1" to pick the open or closed icon.
                        map.put("enable",innervalue.getString("online"));
                        // email is the only optional field: optString gives an empty string when
                        // it is absent, while every getString above throws.
                        map.put("email",innervalue.optString("email"));

                        Constant.Latest_store.add(map);                                            // Arraylist maping and display through Adapter
                    }
                    setAdapter();
                }
                   else {
                    // pageno is not advanced here, so requested stays equal to it, and binding the
                    // last row again asks for nothing more.
                    toastSetText("No More items");
                }
              Log.d("arraylist",String.valueOf(Constant.Latest_store.size()));
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Binds rows of Constant.Latest_store. setAdapter passes that same list to the constructor, so
     * getItemCount and the binding read one list.
     */
    private class RecentviewAdapterInner extends RecyclerView.Adapter<RecentviewAdapterInner.MyViewHolder> {

        private final ArrayList<HashMap<String, String>> latest_store;
        private Activity activity;
        Context applicationContext;

        public class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView storeimage;
            TextView storename,location;
            ImageView enable;

            public MyViewHolder(View view) {
                super(view);
                storeimage = (ImageView) view.findViewById(R.id.storeimage);
                enable = (ImageView) view.findViewById(R.id.enable);
                storename = (TextView) view.findViewById(R.id.storename);
                location = (TextView) view.findViewById(R.id.location);
            }
        }
        /**
         * The first Context argument is kept for image loading, the permission check and starting
         * the map screen; setAdapter passes this activity there.
         */
        public RecentviewAdapterInner(ArrayList<HashMap<String, String>> latest_store, Context applicationContext, Context context) {
            this.latest_store = latest_store;
            this.applicationContext = applicationContext;
        }

        @Override
        public RecentviewAdapterInner.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_recentviewitem, parent, false);

            return new RecentviewAdapterInner.MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecentviewAdapterInner.MyViewHolder holder, final int position) {

            // Reaching the last item loads the next page, once
            if(position == Constant.Latest_store.size()-1 && requested != pageno){
                // Binding the last row starts the next page once: requested records the page being
                // asked for, so rebinding the same row does not repeat it. Example: with 10 rows
                // and pageno 2, binding row 9 sets requested to 2 and totalcount to 10, then
                // fetches page 2.
                requested = pageno;
                totalcount = Constant.Latest_store.size();
                getLatestStore(Constant.ShopListPagenation+pageno);
            }

            // Every row map built by getLatestStoreJson has these keys, so the lookups return
            // strings, not null.
            String img_url =Constant.Latest_store.get(position).get("img");
            String title =Constant.Latest_store.get(position).get("title");
            String location =Constant.Latest_store.get(position).get("location");

            // An empty image URL shows the placeholder directly; a URL that fails to load falls
            // back to the same drawable through error().
            if (img_url.length()>0){

                Picasso.with(applicationContext).load(img_url) .error(R.drawable.waterfalll).into(holder.storeimage);
            }else {
                holder.storeimage.setImageResource(R.drawable.waterfalll);
            }
            holder.storename.setText(title);
            holder.location.setText(location);
            if(Constant.Latest_store.get(position).get("enable").equals("1")){
                holder.enable.setImageResource(R.drawable.open_store);
            }
            else {
                holder.enable.setImageResource(R.drawable.close_shop);
            }

            holder.storeimage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    // Each detail field is blanked and then refilled from the tapped row, so
                    // whatever reads the static Constant fields next sees this store's values.
                    Constant.map_img="";
                    Constant.map_title="";
                    Constant.map_contect="";
                    Constant.map_mail="";
                    Constant.map_loc="";
                    Constant.map_live="";
                    Constant.lati="";
                    Constant.longi="";
                    Constant.desc="";
                    Constant.address="";

                    Constant.map_img=Constant.Latest_store.get(position).get("img");
                    Constant.map_title=Constant.Latest_store.get(position).get("title");
                    Constant.map_contect=Constant.Latest_store.get(position).get("phone");
                    Constant.map_mail=Constant.Latest_store.get(position).get("email");
                    Constant.map_loc=Constant.Latest_store.get(position).get("location");
                    Constant.map_live=Constant.Latest_store.get(position).get("enable");
                    Constant.lati=Constant.Latest_store.get(position).get("lati");
                    Constant.longi=Constant.Latest_store.get(position).get("longi");
                    Constant.website=Constant.Latest_store.get(position).get("website");
                    Constant.desc=Constant.Latest_store.get(position).get("des");
                    Constant.address=Constant.Latest_store.get(position).get("address");

                    // Missing fine-location permission only shows a toast; the map screen still
                    // opens.
                    if (ActivityCompat.checkSelfPermission(applicationContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(applicationContext, "App requires Location permission.\nPlease allow that in the device settings.", Toast.LENGTH_SHORT).show();
                    }
                    // NEW_TASK is set because the start goes through the stored Context; the store
                    // id also travels in the shopid extra.
                    Intent detailview = new Intent(applicationContext, Mapview.class);          // go to Map Activity !!!
                    detailview.putExtra("shopid",  Constant.Latest_store.get(position).get("id"));
                    detailview.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    applicationContext.startActivity(detailview);
                }
            });

        }

        @Override
        public int getItemCount() {
            return latest_store.size();
        }
    }
    /**
     * Tags requests sent by requestPermission so onRequestPermissionsResult can recognise their
     * answers.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;

    /**
     * True only if coarse location, fine location, external storage read and external storage
     * write are all granted.
     */
    private boolean checkPermission() {

        int result = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
        int result1 = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int result2 = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        int result3= ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION);

        return result == PackageManager.PERMISSION_GRANTED &&
                result1 == PackageManager.PERMISSION_GRANTED &&
                result2 == PackageManager.PERMISSION_GRANTED &&
                result3 == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for fine and coarse location only; the answer comes back in onRequestPermissionsResult
     * under PERMISSION_REQUEST_CODE.
     */
    private void requestPermission() {
        ActivityCompat.requestPermissions(this,new String[]
                {Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_REQUEST_CODE);

    }
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String permissions[], final int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // Only the first result, fine location, is checked. An empty array, as when the
                // request is interrupted, also counts as denied.
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    toastSetText("Permission Denied, You cannot access Current Location.");
                }
                break;
            default:
                toastSetText("default");
                break;
        }
    }
    /**
     * Inflates the custom toast layout and shows the text centred vertically for the short
     * duration.
     */
    public void toastSetText(String text) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.altdialog_toast,
                (ViewGroup) findViewById(R.id.toast_rl));

        TextView txt = (TextView) layout.findViewById(R.id.toast_txt);
        txt.setText(text);
        Toast tst = new Toast(getApplicationContext());
        tst.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        tst.setDuration(Toast.LENGTH_SHORT);
        tst.setView(layout);
        tst.show();
    }
    /**
     * Shown from onCreate: Yes opens the profile editor, and Skip closes the dialog without
     * touching the stored flags.
     */
    private void continueProfile()
    {
        AlertDialog.Builder alert;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            alert = new AlertDialog.Builder(this,android.R.style.Theme_Material_Dialog_Alert);
        }else{
            alert = new AlertDialog.Builder(this);
        }
        alert.setTitle("")
                .setMessage("Existing owner profile is pending, Do you want continue!")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        Intent editprofile = new Intent(HomePage.this,AddprofileNew.class);
                        startActivity(editprofile);
                    }
                })
                .setNegativeButton("Skip", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert).show();

    }

    // Pending owner profile: continue it, or cancel and go to Registration
    private void continueProfile_cancel()
    {
        // Same prompt as continueProfile, but declining opens registration instead of staying on
        // this screen.
        AlertDialog.Builder alert;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            alert = new AlertDialog.Builder(this,android.R.style.Theme_Material_Dialog_Alert);
        }else{
            alert = new AlertDialog.Builder(this);
        }
        alert.setTitle("")
                .setMessage("Existing owner profile is pending, Do you want continue!")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {

                        Intent editprofile = new Intent(HomePage.this,AddprofileNew.class);
                        startActivity(editprofile);

                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        Intent register = new Intent(HomePage.this,RegistrationPageNew.class);
                        startActivity(register);
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert).show();
    }
    /**
     * Scrapes the store listing page off the main thread for a published version string and, if
     * that version is newer than the installed one, offers to open the store.
     */
    private class GetVersionCode extends AsyncTask<Void, String, String> {

        @Override
        protected String doInBackground(Void... voids) {

            String newVersion = null;
            try {
                // The host defaults to the Play Store but can be replaced through the sap.store
                // system property. Any failure, including a page with no matching div where
                // first() gives null, lands in the empty catch and leaves newVersion null.
                newVersion = Jsoup.connect(System.getProperty("sap.store", "https://play.google.com") + "/store/apps/details?id=com.sn.SAP&hl=en" ).timeout(30000).userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6").referrer("http://www.google.com").get()
                        .select("div[itemprop=softwareVersion]").first().ownText();
            } catch (Exception e) {
            }
            return newVersion;
        }

        @Override
        protected void onPostExecute(String onlineVersion) {
            super.onPostExecute(onlineVersion);
            // A null or empty result skips the comparison and only reaches the log line.
            if (onlineVersion != null && !onlineVersion.isEmpty()) {
                // Versions are compared part by part as numbers, a missing part counting as 0, so
                // "1.3" is newer than "1.2.10". Text that is not a version never prompts.
                String[] crrt = currentVersion.split("\\.");
                String[] online = onlineVersion.split("\\.");
                int newer = 0;
                try {
                    // The loop stops at the first part that differs. Example: "2.1" against an
                    // installed "2.1.0" compares 2 with 2, 1 with 1, then 0 with 0, so newer stays
                    // 0 and no prompt appears.
                    for (int i = 0; newer == 0 && i < Math.max(crrt.length, online.length); i++) {
                        newer = Integer.compare(i < online.length ? Integer.parseInt(online[i]) : 0,
                                i < crrt.length ? Integer.parseInt(crrt[i]) : 0);
                    }
                } catch (NumberFormatException e) {
                    // A part that is not a whole number, such as "2a", cancels the prompt instead
                    // of guessing an order.
                    newer = 0;
                }
                if(newer > 0){
                    AlertDialog alertDialog = new AlertDialog.Builder(HomePage.this)
                            .setTitle("Shop@Point")
                            .setMessage("New Version Available on PlayStore Please Update")
                            .setPositiveButton("UPDATE", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Same store-app-then-web fallback as ratethisapp.
                                    Uri uri = Uri.parse("market://details?id="+"com.sn.SAP");   // Open Play Stores to UpDate our Application
                                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                            Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                    try
                                    {
                                        startActivity(goToMarket);
                                    }
                                    catch (ActivityNotFoundException e)
                                    {
                                        startActivity(new Intent(Intent.ACTION_VIEW,
                                                Uri.parse("http://play.google.com/store/apps/details?id=" + "com.sn.SAP")));
                                    }
                                }
                            })
                            .setNegativeButton("SKIP", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            }).create();
                    alertDialog.show();
                }
            }
            Log.d("update", "Current version " + currentVersion + "playstore version " + onlineVersion);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses only the dialog held in pbar, the one created most recently.
        if (pbar.isShowing()) {
            pbar.dismiss();
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reset after the back press so a later HomePage starts again at page 1.
        pageno = 1;
    }
}
