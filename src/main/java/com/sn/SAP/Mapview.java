/*
 * Shows one shop's details, read from static Constant fields, along with a horizontal strip of
 * that shop's images and a map with a driving route from the device to the shop. onCreate fills
 * the views and, when a "shopid" extra is present, starts LoadAllImages; getShopImageJson fills
 * ShopImageList, and setAdapter runs once the request finishes. Once location permission is
 * granted, getCurrentLocation registers the listener and seeds lat/lng, then setMapview fixes both
 * endpoints and starts GetRouteTask, which fetches the route off the main thread and draws it. The
 * first location fix after a route from (0,0) runs setMapview again. Calls need CALL_PHONE, which
 * is requested on demand and resumed in onRequestPermissionsResult.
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

public class Mapview extends FragmentActivity {

    /**
     * Route endpoints set by setMapview and read by GetRouteTask on its worker thread, so they
     * must be assigned before execute().
     */
    LatLng fromPosition;
    LatLng toPosition;
    /**
     * Replaced on each setMapview call and positioned at toPosition when the route is drawn.
     */
    MarkerOptions markerOptions;
    Location location;
    GoogleMap mGoogleMap;
    ProgressDialog pbar;
    /**
     * Route helper: getDocument fetches a route for two points and a travel mode, and getDirection
     * turns that result into an ordered point list.
     */
    GMapV2GetRouteDirection v2GetRouteDirection;
    /**
     * Written in doInBackground and read in onPostExecute, which AsyncTask runs after it.
     */
    Document document;
    TextView rel_title;
    Button back;
    Drawable drawable;
    /**
     * lat/lng hold the newest fix, and 0.0/0.0 means no fix yet, which Listener checks.
     * destlati/destlongi stay 0.0 when the Constant strings are empty.
     */
    double lat = 0.0, lng = 0.0, destlongi = 0.0, destlati = 0.0;

    LocationManager locManager;
    /**
     * One listener instance is registered with both providers; onDestroy must pass this same
     * object for removeUpdates to unregister it.
     */
    LocationListener mlocListener = new Listener();

    /**
     * Shared with ShopImageAdapter by reference, so clearing or refilling it changes what an
     * existing adapter sees.
     */
    ArrayList<HashMap<String, String>> ShopImageList = new ArrayList<>();

    RecyclerView listview;

    RecyclerView.LayoutManager layoutManager;

    /**
     * The two request codes tell the permission results apart in onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;

    private static final int PERMISSION_REQUEST_CODE_CALL = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mapview);

        // Not cancelable, so it blocks the screen until onFinish or onDestroy dismisses it.
        pbar = new ProgressDialog(Mapview.this);
        pbar.setCancelable(false);
        pbar.setMessage("Loading...");

        rel_title = (TextView) findViewById(R.id.rel_title);
        listview = (RecyclerView) findViewById(R.id.listview);
        layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        listview.setLayoutManager(layoutManager);

        // Without a "shopid" extra no request is made and setAdapter never runs, so the title and
        // list keep the visibility set in the layout.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("shopid")) {
                String shopid = bundle.getString("shopid");
                LoadAllImages(Constant.ShopImageListUrl + shopid);
            }
        }

        back = (Button) findViewById(R.id.map_back);

        ImageView live = (ImageView) findViewById(R.id.map_live_enable);
        ImageView img_view = (ImageView) findViewById(R.id.img_view);

        TextView map_title = (TextView) findViewById(R.id.map_title);
        TextView map_loc = (TextView) findViewById(R.id.map_loc_txt);

        ImageView contimg = (ImageView) findViewById(R.id.cont_img);
        TextView map_phone = (TextView) findViewById(R.id.map_phone_txt);

        ImageView mail_img = (ImageView) findViewById(R.id.mail_img);
        TextView map_mail = (TextView) findViewById(R.id.map_mail_txt);

        TextView website = (TextView) findViewById(R.id.website_txt);
        TextView desc = (TextView) findViewById(R.id.desc_txt);
        TextView address = (TextView) findViewById(R.id.Address_txt);


        // Passes an empty address, so the mail app opens with a blank recipient entry.
        mail_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMail("");
            }
        });

        findViewById(R.id.comman_mail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mailClient = new Intent(Intent.ACTION_VIEW);
                mailClient.setClassName("com.google.android.gm", "com.google.android.gm.ConversationListActivityGmail");
                startActivity(mailClient);
            }
        });

        map_mail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty check is made here; any non-empty text is passed to sendMail as
                // the recipient.
                if (Constant.map_mail.length() > 0) {
                    sendMail(Constant.map_mail);
                } else {
                    toastSetText("Invalid Email ID");
                }
            }
        });


        website.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Constant.website.length() > 0) {
                    Intent webview = new Intent(Mapview.this, Webview.class);
                    webview.putExtra("url", Constant.website);
                    startActivity(webview);
                } else {
                    toastSetText("Invalid Website Link");
                }
            }
        });

        // With CALL_PHONE granted the call is placed at once; otherwise the permission is
        // requested and the call is placed from onRequestPermissionsResult if it is granted.
        contimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

        map_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

        // The string "1" selects the open-store icon; any other value shows the closed icon.
        if (Constant.map_live.equals("1")) {
            live.setImageResource(R.drawable.open_store);
        } else {
            live.setImageResource(R.drawable.close_shop);
        }
        // A non-empty URL is loaded asynchronously, with the same drawable shown on load error; an
        // empty URL shows that drawable directly.
        if (Constant.map_img.length() > 0) {
            Picasso.with(getApplicationContext()).load(Constant.map_img).error(R.drawable.waterfalll).into(img_view);
        } else {
            img_view.setImageResource(R.drawable.waterfalll);
        }
        map_title.setText(Constant.map_title);
        map_loc.setText(Constant.map_loc);
        map_phone.setText(Constant.map_contect);
        map_mail.setText(Constant.map_mail);
        website.setText(Constant.website);
        desc.setText(Constant.desc);
        address.setText(Constant.address);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // checkPermission needs four grants, but requestPermission asks only for the two location
        // permissions. When the request path is taken, the map is built later from
        // onRequestPermissionsResult.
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

    /**
     * Fetches the image list asynchronously. onFinish runs after either success or failure, so the
     * dialog is dismissed and setAdapter runs in both cases. On failure the list keeps whatever it
     * held before, which starts out empty.
     */
    public void LoadAllImages(String url) {

        pbar.show();

        Log.d("request", "loading...");
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url, null, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String res) {

                if (res != null) {

                    Log.d("request response", res);
                }

                getShopImageJson(res);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {

                if (res != null) {

                    Log.d("request error", res);
                }
            }

            @Override
            public void onFinish() {

                super.onFinish();

                Log.d("request", "finish");

                if (pbar.isShowing()) {
                    pbar.dismiss();
                }

                setAdapter();
            }
        });
    }

    /**
     * Expects {"status":1,"details":[{shop_id, shop_image_id, shop_image, create_at}, ...]}; two
     * details entries give two maps. The list is cleared first, so any other status yields an
     * empty list. A missing key throws JSONException, which ends the loop and keeps the entries
     * already added.
     */
    private void getShopImageJson(String respon) {
        ShopImageList.clear();
        try {
            HashMap<String, String> map;
            JSONObject jsonroot = new JSONObject(respon);
            int status_code = jsonroot.getInt("status");
            if (status_code == 1) {
                JSONArray jsonArray = jsonroot.getJSONArray("details");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject innervalue = jsonArray.getJSONObject(i);

                    map = new HashMap<>();

                    String shop_id = innervalue.getString("shop_id");
                    String shop_image_id = innervalue.getString("shop_image_id");
                    String shop_image = innervalue.getString("shop_image");
                    String create_at = innervalue.getString("create_at");

                    map.put("shop_id", shop_id);
                    map.put("shop_image_id", shop_image_id);
                    // Stored under "image" rather than "shop_image", because that is the key
                    // onBindViewHolder reads.
                    map.put("image", shop_image);
                    map.put("create_at", create_at);

                    ShopImageList.add(map);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides both the heading and the strip when there are no images. A new adapter over the same
     * list is set on each call.
     */
    private void setAdapter() {

        if (ShopImageList.size() > 0) {
            rel_title.setVisibility(View.VISIBLE);
            listview.setVisibility(View.VISIBLE);
        } else {
            rel_title.setVisibility(View.GONE);
            listview.setVisibility(View.GONE);
        }

        ShopImageAdapter shopImageAdapter = new ShopImageAdapter(ShopImageList, getApplicationContext());
        listview.setAdapter(shopImageAdapter);
    }

    /**
     * ACTION_CALL dials without user confirmation, so the grant is checked again here; without it,
     * nothing happens and no message is shown. A number of 12345 gives the URI tel:12345.
     */
    private void makePhoneCalls(String number) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + number));

        if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            startActivity(intent);
        }
    }

    private void setMapview() {
        // Going through String and Float narrows each coordinate to float precision: 12.3456789
        // becomes about 12.345679, which shifts the start point slightly.
        float curlant = Float.parseFloat(String.valueOf(lat));
        float curlongi = Float.parseFloat(String.valueOf(lng));
        // An empty string keeps the previous destination value (0.0 at first). Non-numeric text
        // makes parseDouble throw NumberFormatException.
        if (Constant.lati.length() > 0) {
            destlati = Double.parseDouble(Constant.lati);
        }
        if (Constant.longi.length() > 0) {
            destlongi = Double.parseDouble(Constant.longi);
        }

        v2GetRouteDirection = new GMapV2GetRouteDirection();
        SupportMapFragment supportMapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mGoogleMap = supportMapFragment.getMap();

        // Every caller reaches this only after location access is granted or updates are already
        // flowing, and the my-location layer needs that grant.
        mGoogleMap.setMyLocationEnabled(true);
        mGoogleMap.getUiSettings().setZoomControlsEnabled(true);
        mGoogleMap.getUiSettings().setCompassEnabled(true);
        mGoogleMap.getUiSettings().setMyLocationButtonEnabled(true);
        mGoogleMap.getUiSettings().setAllGesturesEnabled(true);
        mGoogleMap.setTrafficEnabled(true);

        LatLng coordinate = new LatLng(curlant, curlongi);
        // The camera is centred on the start point, which is (0,0) until the first fix arrives.
        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(coordinate, 16));

        markerOptions = new MarkerOptions();

        // Both endpoints are captured here; only the first fix after a route from (0,0) asks for a
        // new one.
        fromPosition = new LatLng(curlant, curlongi);
        toPosition = new LatLng(destlati, destlongi);

        // Each call starts its own task, so a first fix arriving from Listener starts a second
        // route request.
        GetRouteTask getRoute = new GetRouteTask();
        getRoute.execute();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Stops location updates so the listener no longer calls setMapview on a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(mlocListener);
        // Dismissed here so the dialog's window is not left attached to a finished activity.
        if (pbar.isShowing()) {
            pbar.dismiss();
        }
    }

    private boolean checkPermissionCalls() {
        int result = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CALL_PHONE);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True only when all four permissions are granted; a single missing one sends onCreate down
     * the request path.
     */
    private boolean checkPermission() {
        int ACCESS_COARSE_LOCATION = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
        int WRITE_EXTERNAL_STORAGE = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int READ_EXTERNAL_STORAGE = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        int ACCESS_FINE_LOCATION = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION);
        return ACCESS_COARSE_LOCATION == PackageManager.PERMISSION_GRANTED && WRITE_EXTERNAL_STORAGE == PackageManager.PERMISSION_GRANTED && READ_EXTERNAL_STORAGE == PackageManager.PERMISSION_GRANTED && ACCESS_FINE_LOCATION == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermissionCalls() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, PERMISSION_REQUEST_CODE_CALL);
    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_REQUEST_CODE);
    }

    /**
     * Only grantResults[0] is checked: fine location for the location request and CALL_PHONE for
     * the call request. An empty array counts as denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if (grantResults.length > 0) {
                        getCurrentLocation();
                        setMapview();
                    }
                } else {
                    toastSetText("Permission Denied, You cannot access Current Location.");
                }
                break;

            case PERMISSION_REQUEST_CODE_CALL:

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (grantResults.length > 0) {
                        // The phone number is checked again because it is read from Constant when
                        // the result arrives.
                        if (Constant.map_contect.length() > 0) {
                            makePhoneCalls(Constant.map_contect);
                        } else {
                            toastSetText("Invalid Phone Number");
                        }
                    }
                } else {
                    toastSetText("Permission Denied, You cannot access Phone Calls");
                }

                break;

            default:
                toastSetText("default");
                break;
        }
    }

    /**
     * onPreExecute and onPostExecute run on the main thread and doInBackground on a worker thread.
     * execute() passes no URLs, and the parameter is not used.
     */
    private class GetRouteTask extends AsyncTask<String, Void, String> {

        private ProgressDialog Dialog;
        String response = "";

        @Override
        protected void onPreExecute() {
            Dialog = new ProgressDialog(Mapview.this);
            Dialog.setMessage("Loading route...");
            Dialog.setCancelable(false);
            Dialog.show();
        }

        @Override
        protected String doInBackground(String... urls) {
            //Get All Route values
            document = v2GetRouteDirection.getDocument(fromPosition, toPosition, "driving");
            // Set whenever getDocument returns without throwing, so onPostExecute always takes the
            // drawing branch.
            response = "Success";
            return response;

        }

        @Override
        protected void onPostExecute(String result) {
            // Clearing first removes the previous polyline and marker, so a redraw after the first
            // fix replaces the old route instead of adding a second one.
            mGoogleMap.clear();
            if (response.equalsIgnoreCase("Success")) {
                ArrayList<LatLng> directionPoint = v2GetRouteDirection.getDirection(document);
                PolylineOptions rectLine = new PolylineOptions().width(10).color(
                        Color.RED);

                // Points are added in the order getDirection returns them, forming one red
                // polyline 10 px wide from start to destination.
                for (int i = 0; i < directionPoint.size(); i++) {
                    rectLine.add(directionPoint.get(i));
                }
                mGoogleMap.addPolyline(rectLine);

                // Draggable, but no drag listener is set here, so moving the marker does not
                // change toPosition or the route.
                markerOptions.position(toPosition);
                markerOptions.draggable(true);
                mGoogleMap.addMarker(markerOptions);

            }
            // Dismissed in every case, because the dialog cannot be cancelled by the user.
            Dialog.dismiss();
        }
    }

    /**
     * Records the newest coordinates. The first fix after a route drawn without one draws the
     * route again from there.
     */
    private class Listener implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            double longitude = location.getLongitude();
            double latitude = location.getLatitude();
            // Must be computed before handleLatLng overwrites lat/lng; after that call it would
            // always be false. Example: with lat=lng=0.0, a fix at (48.1, 11.5) sets first to true
            // and reruns setMapview, while later fixes are only stored.
            boolean first = lat == 0.0 && lng == 0.0;

            handleLatLng(latitude, longitude);
            if (first) {
                setMapview();
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status,
                                    Bundle extras) {
        }

    }

    /**
     * Builds a toast from a custom layout, centred vertically and shown for a short time; it is
     * used for every error and permission message here.
     */
    public void toastSetText(String message) {
        LayoutInflater layoutInflater = getLayoutInflater();

        View viewLayout = layoutInflater.inflate(R.layout.altdialog_toast,
                (ViewGroup) findViewById(R.id.toast_rl));

        // Get TextView id and set text to it
        TextView textView = (TextView) viewLayout.findViewById(R.id.toast_txt);
        textView.setText(message);
        Toast tst = new Toast(getApplicationContext());

        tst.setGravity(Gravity.CENTER_VERTICAL, 0, 0);

        tst.setDuration(Toast.LENGTH_SHORT);
        tst.setView(viewLayout);
        tst.show();

    }

    /**
     * Sends ACTION_SEND typed image/jpg with an empty body. The loop does not break, so the last
     * handler whose package ends in ".gm" or whose class name contains "gmail" wins. If none
     * matches, the intent stays implicit and the system picks a handler.
     */
    private void sendMail(String id) {
        PackageManager pm = getApplicationContext().getPackageManager();

        final Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{id});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Shop@Point");
        emailIntent.setType("image/jpg");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "");
        List<ResolveInfo> matches = pm.queryIntentActivities(emailIntent, 0);
        ResolveInfo best = null;
        // prefer the Gmail app when it is installed
        for (final ResolveInfo info : matches) {
            if (info.activityInfo.packageName.endsWith(".gm")
                    || info.activityInfo.name.toLowerCase().contains("gmail"))
                best = info;
        }
        if (best != null) {
            emailIntent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
        }
        // Needed because the activity is started from the application context rather than from
        // this activity.
        emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplicationContext().startActivity(emailIntent);

    }

    /**
     * Seeds lat/lng from the last known network location, falling back to GPS. Live fixes arrive
     * later through mlocListener. Returns early without a toast when neither location permission
     * is held.
     */
    private void getCurrentLocation() {
        LocationManager mlocManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Updates are requested from both providers, at most once per second and only after 10 m
        // of movement, for the one listener that onDestroy removes.
        mlocManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 10, mlocListener);
        mlocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 10,
                mlocListener);

        Location location = mlocManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

        if (location == null) {
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            location = mlocManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }

        if (location != null) {
            handleLatLng(location.getLatitude(), location.getLongitude());
        } else {
            toastSetText("Trying to obtain GPS coordinates. Make sure you have location services on.");
        }

    }

    /**
     * The only place lat/lng are written; both setMapview and Listener rely on these values.
     */
    private void handleLatLng(double latitude, double longitude) {
        Log.v("TAG", "(" + latitude + "," + longitude + ")");

        lat = latitude;
        lng = longitude;
    }

    /**
     * Binds the shared image maps to thumbnails. A click copies the whole list to
     * Constant.ImageArrayList and opens the viewer at that item.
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
            // attachToRoot is false because RecyclerView attaches item views itself.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.shopimage, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            // The URL comes from the "image" key that getShopImageJson stores. The length check runs
            // before the null check, so a null value would throw first.
            String img = arrayList.get(position).get("image");
            if (img.length() > 0 && img != null) {
                Picasso.with(getApplicationContext()).load(img).into(holder.img);
            }
            // position is captured when the view is bound and passed as "current". clone() is
            // shallow, so the viewer's list shares the same maps.
            holder.img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent inten = new Intent(getApplicationContext(), ImageViewer.class);
                    Constant.ImageArrayList.clear();
                    Constant.ImageArrayList = (ArrayList) arrayList.clone();
                    inten.putExtra("current", position);
                    startActivity(inten);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Reads the shared list's size, so it reflects any clear() that happened after the
            // adapter was set.
            return arrayList.size();
        }

        /**
         * Caches the thumbnail ImageView so binding does not repeat findViewById.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {

            public ImageView img;

            public MyViewHolder(View itemView) {

                super(itemView);
                img = (ImageView) itemView.findViewById(R.id.img);
            }
        }
    }
}
