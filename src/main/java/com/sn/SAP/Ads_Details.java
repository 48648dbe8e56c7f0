/*
 * Shows one shop's details for the "shopid" extra and routes to it on a map. Two GET requests run
 * at once: one fills ShopImageList for a horizontal image strip, the other fills the text views
 * and copies phone, website and mail into static fields of Constant. Once the detail response is
 * in, and all four checked permissions are held, the current location is read and GetRouteTask
 * fetches a driving route from it to the shop's coordinates and draws it. The click handlers read
 * the Constant fields, so they only work after the detail response has arrived. Permission results
 * pick up the map setup or the phone call where the request interrupted them.
 */
package com.sn.SAP;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;

/**
 * Both network callbacks, the location listener and GetRouteTask run code that writes these
 * fields, so each method below reads state that another one sets earlier.
 */
public class Ads_Details extends FragmentActivity {

    Button back;
    /**
     * mlocListener is one shared instance, registered for both providers in getCurrentLocation, so
     * the single removeUpdates in onDestroy stops both registrations.
     */
    LocationManager locManager;
    LocationListener mlocListener = new Listener();
    GoogleMap mGoogleMap;
    ProgressDialog pbar;

    TextView map_title, map_loc, map_phone, map_mail, website, desc, address;
    ImageView live, img_view, contimg, mail_img;
    Drawable drawable;
    MarkerOptions markerOptions;
    LatLng fromPosition, toPosition;
    GMapV2GetRouteDirection v2GetRouteDirection;
    Location location;
    /**
     * A value of 0 for both lat and lng means no fix yet; the location listener tests for exactly
     * that pair to detect the first fix.
     */
    double lat = 0, lng = 0;
    double destlongi = 0, destlati = 0;
    /**
     * The two request codes let onRequestPermissionsResult tell the location request apart from
     * the phone-call request.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    private static final int PERMISSION_REQUEST_CODE_CALL = 2;
    Document document;
    /**
     * Destination coordinates as received from the detail response; they stay "" until setValues
     * runs, and setMapview leaves destlati and destlongi at 0 while they are empty.
     */
    String lati1 = "", longi1 = "";

    RecyclerView listview;
    RecyclerView.LayoutManager layoutManager;
    TextView rel_title;
    /**
     * Filled by getShopImageJson, read by setAdapter and handed by reference to each
     * ShopImageAdapter.
     */
    ArrayList<HashMap<String, String>> ShopImageList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mapview);

        pbar = new ProgressDialog(this);
        pbar.setCancelable(false);
        pbar.setMessage("Loading...");

        rel_title = (TextView) findViewById(R.id.rel_title);
        listview = (RecyclerView) findViewById(R.id.listview);
        layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        listview.setLayoutManager(layoutManager);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The image request starts here and the detail request starts further down; both show
            // the same pbar, and whichever finishes first dismisses it for both.
            if ((bundle.containsKey("shopid"))) {
                String shopid = bundle.getString("shopid");
                LoadAllImages(Constant.ShopImageListUrl + shopid);
            }
        }

        back = (Button) findViewById(R.id.map_back);
        live = (ImageView) findViewById(R.id.map_live_enable);
        img_view = (ImageView) findViewById(R.id.img_view);
        map_title = (TextView) findViewById(R.id.map_title);
        map_loc = (TextView) findViewById(R.id.map_loc_txt);
        contimg = (ImageView) findViewById(R.id.cont_img);
        map_phone = (TextView) findViewById(R.id.map_phone_txt);
        mail_img = (ImageView) findViewById(R.id.mail_img);
        map_mail = (TextView) findViewById(R.id.map_mail_txt);
        website = (TextView) findViewById(R.id.website_txt);
        desc = (TextView) findViewById(R.id.desc_txt);
        address = (TextView) findViewById(R.id.Address_txt);

        mail_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendMail("");
            }
        });

        findViewById(R.id.comman_mail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mailClient = new Intent(Intent.ACTION_VIEW);
                mailClient.setClassName("com.google.android.gm", "com.google.android.gm.ConversationListActivityGmail");
                startActivity(mailClient);
            }
        });

        map_mail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Constant.map_mail.length() > 0) {
                    sendMail(Constant.map_mail);
                } else {
                    toastSetText("Invalid Email ID");
                }
            }
        });

        website.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Constant.website.length() > 0) {
                    Intent webview = new Intent(Ads_Details.this, Webview.class);
                    webview.putExtra("url", Constant.website);
                    startActivity(webview);
                } else {
                    toastSetText("Invalid Website Link");
                }
            }
        });

        contimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Constant.map_contect.length() > 0) {
                    // Without CALL_PHONE the call is not placed now; requestPermissionCalls asks
                    // for it and the call is made in onRequestPermissionsResult if the grant
                    // succeeds.
                    if (checkPermissionCalls()) {
                        makePhoneCalls(Constant.map_contect);
                    } else if (!checkPermissionCalls()) {
                        requestPermissionCalls();
                    } else {
                        makePhoneCalls(Constant.map_contect);
                    }
                } else {
                    toastSetText("Invalid Phone Number");
                }
            }
        });

        map_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Constant.map_contect.length() > 0) {
                    if (checkPermissionCalls()) {
                        makePhoneCalls(Constant.map_contect);
                    } else if (!checkPermissionCalls()) {
                        requestPermissionCalls();
                    } else {
                        makePhoneCalls(Constant.map_contect);
                    }
                } else {
                    toastSetText("Invalid Phone Number");
                }
            }
        });

        // Both requests use the same "shopid" value; if the key is missing, getString returns null
        // and the URL ends in "null".
        if (bundle != null && !bundle.equals("")) {
            String id = bundle.getString("shopid");
            LoadAdsDetails(Constant.Offer_details + id);
        }

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * onFinish runs after success or failure, so setAdapter always runs and shows or hides the
     * strip according to whatever ShopImageList holds at that point.
     */
    public void LoadAllImages(String url) {
        pbar.show();
        Log.d("request", "loading...");
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url, null, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int i, Header[] headers, String res) {
                if (res != null)
                    Log.d("request response", res);
                getShopImageJson(res);
            }

            @Override
            public void onFailure(int i, Header[] headers, String res, Throwable throwable) {
                if (res != null)
                    Log.d("request error", res);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                Log.d("request", "finish");
                if (pbar.isShowing())
                    pbar.dismiss();

                setAdapter();
            }
        });
    }

    private void getShopImageJson(String respon) {
        // The list is emptied before parsing, so a response with a status other than 1 leaves it
        // empty and the strip is hidden. A JSON error partway through keeps the entries parsed
        // before it; for example, if entry 3 of 5 lacks "shop_image", entries 1 and 2 stay.
        ShopImageList.clear();
        try {
            JSONObject jsonroot = new JSONObject(respon);
            int status = jsonroot.getInt("status");

            if (status == 1) {
                JSONArray jsonArray = jsonroot.getJSONArray("details");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject innervalue = jsonArray.getJSONObject(i);
                    HashMap<String, String> map = new HashMap<>();
                    String shop_id = innervalue.getString("shop_id");
                    String shop_image_id = innervalue.getString("shop_image_id");
                    String shop_image = innervalue.getString("shop_image");
                    String create_at = innervalue.getString("create_at");

                    map.put("shop_id", shop_id);
                    map.put("shop_image_id", shop_image_id);
                    // The URL is stored under "image", the key that ShopImageAdapter and the
                    // copied Constant.ImageArrayList read.
                    map.put("image", shop_image);
                    map.put("create_at", create_at);

                    ShopImageList.add(map);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setAdapter() {
        // An empty list hides both the title and the RecyclerView rather than showing an empty
        // strip.
        if (ShopImageList.size() > 0) {
            rel_title.setVisibility(View.VISIBLE);
            listview.setVisibility(View.VISIBLE);
        } else {
            rel_title.setVisibility(View.GONE);
            listview.setVisibility(View.GONE);
        }

        // A new adapter is built on every call, bound to the same ShopImageList instance that
        // getShopImageJson fills.
        ShopImageAdapter adapter = new ShopImageAdapter(ShopImageList, getApplicationContext());
        listview.setAdapter(adapter);
    }

    /**
     * Unlike LoadAllImages, this dismisses pbar in onFailure as well as in onFinish; the isShowing
     * check makes the repeated dismiss harmless.
     */
    private void LoadAdsDetails(String url) {
        pbar.show();
        Log.d("request", "loading...");
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url, null, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int i, Header[] headers, String res) {
                if (res != null)
                    Log.d("request response", res);
                getJson(res);
            }

            @Override
            public void onFailure(int i, Header[] headers, String res, Throwable throwable) {
                if (res != null)
                    Log.d("request error", res);
                if (pbar.isShowing())
                    pbar.dismiss();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (pbar.isShowing())
                    pbar.dismiss();
                Log.d("request", "finish");
            }
        });
    }

    private void getJson(String respon) {
        // The dialog is dismissed before parsing, so it is gone even if the JSON is rejected and
        // setValues never runs.
        if (pbar.isShowing())
            pbar.dismiss();
        try {
            // Retrieve the values
            JSONObject jsonroot = new JSONObject(respon);
            int status = jsonroot.getInt("status");

            // Any status other than 1 leaves every view and every Constant field as it was.
            if (status == 1) {
                JSONObject innervalue = jsonroot.getJSONObject("shopdetail");

                String item_id = innervalue.getString("id");
                String title = innervalue.getString("title");
                String description = innervalue.getString("description");
                String image = innervalue.getString("image");
                String city = innervalue.getString("city");
                String lati = innervalue.getString("latitude");
                String longi = innervalue.getString("longitude");
                String phone = innervalue.getString("phone");
                String website = innervalue.getString("website");
                String address = innervalue.getString("address");
                String online = innervalue.getString("online");

                // The mail field is always passed as "", so map_mail shows no text and its tap
                // says "Invalid Email ID".
                setValues(item_id, title, description, image, city, lati, longi, phone, website, address, online, "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs only after a detail response with status 1. It stores the destination for setMapview
     * and the contact values for the click handlers, then fills the views and starts the map.
     */
    private void setValues(String item_id, String title, String description, String image, String city, String lati, String longi, String phone, String website_val, String address_val, String online, String mail) {
        lati1 = lati;
        longi1 = longi;
        // These are static fields, so their values outlive this activity and are the values the
        // next instance starts with until its own response arrives.
        Constant.map_contect = phone;
        Constant.website = website_val;
        Constant.map_mail = mail;
        // Live
        if (online.equals("1")) {
            live.setImageResource(R.drawable.open_store);
        } else {
            live.setImageResource(R.drawable.close_shop);
        }

        // An empty URL skips Picasso and shows the placeholder directly; a URL that fails to load
        // falls back to the same placeholder through error().
        if (image.length() > 0)
            Picasso.with(getApplicationContext()).load(image).error(R.drawable.waterfalll).into(img_view);
        else
            img_view.setImageResource(R.drawable.waterfalll);
        map_title.setText(title);
        map_loc.setText(city);
        map_phone.setText(phone);
        map_mail.setText(mail);
        website.setText(website_val);
        desc.setText(description);
        address.setText(address_val);

        // checkPermission also requires both storage permissions, but requestPermission asks only
        // for the two location ones. So when storage is missing, this takes the request path, and
        // the map is set up from onRequestPermissionsResult once fine location is granted.
        if (checkPermission()) {
            getCurrentLocation();
            setMapview();
        } else if (!checkPermission()) {
            requestPermission();
        } else {
            getCurrentLocation();
            setMapview();
        }
    }

    private void makePhoneCalls(String number) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + number));
        // The permission is checked again here because ACTION_CALL dials straight away and needs
        // CALL_PHONE; without it the method returns without a call or a message.
        if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        startActivity(intent);
    }

    // Map

    private void setMapview() {
        // The double goes through String to float, so the start point keeps only float precision,
        // about seven significant digits; for example, 12.9715987 keeps roughly six decimal
        // places.
        float curlant = Float.parseFloat(String.valueOf(lat));
        float curlongi = Float.parseFloat(String.valueOf(lng));

        // With an empty string the destination keeps its earlier value, 0 before any response, so
        // the route and marker target (0, 0).
        if (lati1.length() > 0)
            destlati = Double.parseDouble(lati1);
        if (longi1.length() > 0)
            destlongi = Double.parseDouble(longi1);

        // A new route helper is built on every call. GetRouteTask reads this field together with
        // fromPosition and toPosition, so all three must be set before execute.
        v2GetRouteDirection = new GMapV2GetRouteDirection();

        SupportMapFragment supportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map fragment must already be in the mapview layout; the map is configured again on
        // every call, which is harmless because each setting is idempotent.
        mGoogleMap = supportMapFragment.getMap();
        mGoogleMap.setMyLocationEnabled(true);
        mGoogleMap.getUiSettings().setZoomControlsEnabled(true);
        mGoogleMap.getUiSettings().setCompassEnabled(true);
        mGoogleMap.getUiSettings().setMyLocationButtonEnabled(true);
        mGoogleMap.getUiSettings().setAllGesturesEnabled(true);
        mGoogleMap.setTrafficEnabled(true);


        // For map
        LatLng coordinate = new LatLng(curlant, curlongi);
        // Zoom 16 centres the camera closely on the start point; this happens before the route
        // arrives, so the camera does not frame the whole route.
        CameraUpdate location = CameraUpdateFactory.newLatLngZoom(coordinate, 16);
        mGoogleMap.animateCamera(location);
        markerOptions = new MarkerOptions();
        fromPosition = new LatLng(curlant, curlongi);
        toPosition = new LatLng(destlati, destlongi);

        // A new task per call; each task clears the map before drawing, so a redraw from the
        // location listener replaces the route rather than adding a second one.
        GetRouteTask getRoute = new GetRouteTask();
        getRoute.execute();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(mlocListener);
        // pbar may still be showing if the activity closes while a request is in flight;
        // dismissing it here releases the window it belongs to.
        if (pbar.isShowing())
            pbar.dismiss();
    }

    private boolean checkPermissionCalls() {
        int result = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CALL_PHONE);
        if (result == PackageManager.PERMISSION_GRANTED) {

            return true;
        } else {

            return false;
        }
    }

    /**
     * True only when all four permissions are granted; one missing grant, storage included,
     * returns false.
     */
    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION);
        int result1 = ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int result2 = ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.READ_EXTERNAL_STORAGE);
        int result3 = ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.ACCESS_FINE_LOCATION);

        if (result == PackageManager.PERMISSION_GRANTED && result1 == PackageManager.PERMISSION_GRANTED && result2 == PackageManager.PERMISSION_GRANTED &&
                result3 == PackageManager.PERMISSION_GRANTED) {

            return true;
        } else {

            return false;
        }
    }

    private void requestPermissionCalls() {
        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CALL_PHONE}, PERMISSION_REQUEST_CODE_CALL);
    }

    private void requestPermission() {
        // The order of this array matters, because onRequestPermissionsResult reads only
        // grantResults[0], which belongs to ACCESS_FINE_LOCATION.
        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // A grant here starts the location and map setup that setValues skipped.
            case PERMISSION_REQUEST_CODE:
                // Only the first result is checked: fine location here, CALL_PHONE for the call
                // request.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults.length > 0) {
                    getCurrentLocation();
                    setMapview();
                } else {
                    // A denial leaves the map without a location or route, while the shop details
                    // and images stay visible.
                    toastSetText("Permission Denied, You cannot access Current Location.");
                }
                break;
            // The call resumes here, reading the number from Constant again.
            case PERMISSION_REQUEST_CODE_CALL:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults.length > 0) {
                    // An empty number still shows the invalid-number message even after the grant.
                    if (Constant.map_contect.length() > 0) {
                        makePhoneCalls(Constant.map_contect);
                    } else {
                        toastSetText("Invalid Phone Number");
                    }
                } else {
                    toastSetText("Permission Denied, You cannot access Phone Calls");
                }
                break;

            default:
                // Reached only for request codes other than the two this activity sends.
                toastSetText("default");
        }
    }

    // Location Listener
    private class Listener implements LocationListener {
        @Override
        public void onLocationChanged(Location loc) {
            double longitude = loc.getLongitude();
            double latitude = loc.getLatitude();
            // This must be computed before handleLatLng, which overwrites lat and lng; afterwards
            // the pair is never (0, 0) again unless a fix reports exactly that.
            boolean first = lat == 0 && lng == 0;
            handleLatLng(latitude, longitude);
            // The first fix after a route drawn without one draws the route again from there.
            if (first)
                setMapview();
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }

    /**
     * Builds a toast from the altdialog_toast layout instead of the default look and centres it
     * vertically; every user message in this activity goes through here.
     */
    public void toastSetText(String message) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.altdialog_toast, (ViewGroup) findViewById(R.id.toast_rl));
        TextView txt = (TextView) layout.findViewById(R.id.toast_txt);
        txt.setText(message);
        Toast tst = new Toast(getApplicationContext());
        tst.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        tst.setDuration(Toast.LENGTH_SHORT);
        tst.setView(layout);
        tst.show();
    }

    // Sending mail, preferring a Gmail client when one is installed

    private void sendMail(String id) {
        PackageManager pm = getApplicationContext().getPackageManager();

        // The mail_img click passes "", so the intent carries one empty recipient and the user
        // fills it in; the map_mail click passes the Constant value.
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{id});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Shop@Point");
        // The MIME type decides which apps queryIntentActivities returns, so only apps that accept
        // image/jpg shares are candidates.
        emailIntent.setType("image/jpg");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "");

        List<ResolveInfo> matches = pm.queryIntentActivities(emailIntent, 0);

        ResolveInfo best = null;
        // When several apps match, the last one that fits is kept; if none fits, the intent stays
        // implicit and the system chooses.
        for (ResolveInfo info : matches)
            if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail"))
                best = info;
        if (best != null)
            emailIntent.setClassName(best.activityInfo.packageName, best.activityInfo.name);

        // The intent is started from the application context, which is not an activity, so
        // FLAG_ACTIVITY_NEW_TASK is needed for the launch.
        emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplicationContext().startActivity(emailIntent);
    }

    // Getting current location
    private void getCurrentLocation() {
        // Called only from setValues and the permission callback, in both cases just before
        // setMapview, so the value it stores in lat and lng becomes the route's start point.
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Both providers report at most every 1000 ms or 10 m to the one listener that onDestroy
        // removes. Later fixes update lat and lng through handleLatLng; only the first fix after
        // a route from (0, 0) redoes the camera and route.
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 10, mlocListener);
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 10, mlocListener);
        // The network provider's cached fix is tried first; the GPS one is read only when that is
        // null.
        Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

        if (location == null) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED) {
                // With neither location permission, it returns before the GPS lookup and shows no
                // message, leaving lat and lng as they were.
                return;
            }
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }

        if (location != null) {
            handleLatLng(location.getLatitude(), location.getLongitude());
        } else {
            // With no last known fix, lat and lng keep their earlier values (0 on first use), and
            // setMapview runs right after this, so the camera and route start from that point
            // until the first fix arrives.
            toastSetText("Trying to obtain GPS coordinates. Make sure you have location services on.");
        }
    }

    // We will handle the latitude and longitude here.
    private void handleLatLng(double latitude, double longitude) {
        // Apart from their initial 0, lat and lng are only ever set here, from getCurrentLocation
        // and from the location listener.
        Log.v("TAG", "(" + latitude + "," + longitude + ")");
        lat = latitude;
        lng = longitude;
    }

    // Fetches the driving route and draws it on the map
    private class GetRouteTask extends AsyncTask<String, Void, String> {

        private ProgressDialog Dialog;
        String response = "";

        @Override
        protected void onPreExecute() {
            Dialog = new ProgressDialog(Ads_Details.this);
            Dialog.setMessage("Loading route...");
            Dialog.setCancelable(false);
            Dialog.show();
        }

        @Override
        protected String doInBackground(String... urls) {
            // The result goes into the activity's document field rather than the return value, and
            // onPostExecute reads that field.
            document = v2GetRouteDirection.getDocument(fromPosition, toPosition, "driving");
            // response is set to "Success" after every getDocument call that returns, so the
            // drawing branch in onPostExecute always runs after it.
            response = "Success";
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            // Clearing first removes the previous route and marker, so repeated runs of setMapview
            // do not stack polylines.
            mGoogleMap.clear();
            if (response.equalsIgnoreCase("Success")) {
                ArrayList<LatLng> directionPoint = v2GetRouteDirection.getDirection(document);
                PolylineOptions rectLine = new PolylineOptions().width(10).color(Color.RED);

                for (int i = 0; i < directionPoint.size(); i++) {
                    rectLine.add(directionPoint.get(i));
                }
                mGoogleMap.addPolyline(rectLine);
                // Only the destination gets a marker; the start point is shown by the my-location
                // layer that setMapview turns on.
                markerOptions.position(toPosition);
                markerOptions.draggable(true);
                mGoogleMap.addMarker(markerOptions);

            }
            // The dialog is dismissed outside the if, so it also closes when nothing is drawn.
            Dialog.dismiss();
        }
    }

    /**
     * Displays one image per entry of the list it is given; the list is the activity's
     * ShopImageList itself, not a copy.
     */
    private class ShopImageAdapter extends RecyclerView.Adapter<ShopImageAdapter.MyViewHolder> {

        private final ArrayList<HashMap<String, String>> arrayList;
        Context applicationContext;

        public ShopImageAdapter(ArrayList<HashMap<String, String>> arrayList, Context applicationContext) {
            this.arrayList = arrayList;
            this.applicationContext = applicationContext;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.shopimage, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            String img = arrayList.get(position).get("image");
            // Only non-empty URLs are loaded; an empty one leaves whatever the recycled view
            // showed before.
            if ((img.length() > 0) && (img != null)) {
                Picasso.with(getApplicationContext()).load(img).into(holder.img);
            }

            holder.img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The viewer gets the images through the static Constant.ImageArrayList
                    // instead of the intent, plus the tapped index as "current"; for example,
                    // tapping the third image sends 2.
                    Intent inten = new Intent(getApplicationContext(), ImageViewer.class);
                    Constant.ImageArrayList.clear();
                    // clone() makes a shallow copy of the list, so later changes to ShopImageList
                    // do not change what the viewer has, although both lists hold the same map
                    // objects.
                    Constant.ImageArrayList = (ArrayList<HashMap<String, String>>) arrayList.clone();
                    inten.putExtra("current", position);
                    startActivity(inten);
                }
            });
        }

        @Override
        public int getItemCount() {
            return arrayList.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public ImageView img;

            public MyViewHolder(View itemView) {
                super(itemView);

                // The shopimage layout must contain an ImageView with id img.
                img = (ImageView) itemView.findViewById(R.id.img);
            }
        }

    }

}
