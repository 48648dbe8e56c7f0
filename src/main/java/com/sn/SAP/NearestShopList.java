/*
 * Shows a scrolling list of stores returned by one HTTP query built from the "item" and "loc"
 * intent extras. onCreate fires getnearestStore, whose callback passes the response body to
 * getStoreJson; that method parses it into maps in the shared Constant.Nrarest_store list and
 * attaches a fresh RecentviewAdapterInner. Tapping a row's image copies that row's fields into
 * Constant's static map_* and related fields before opening Mapview with the row's id. Location
 * permission is checked at startup, and only a denial triggers user feedback.
 */
package com.sn.SAP;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.Intent.FLAG_ACTIVITY_NEW_TASK;

public class NearestShopList extends Activity  {
    RecyclerView totallist;
    RecyclerView.LayoutManager layoutManager;
    /**
     * Request code matched in onRequestPermissionsResult; any other code falls to the "default"
     * toast.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    int totalcount=0;
    ProgressDialog pbar;
    /**
     * Public and static, so other code can change it; getStoreJson only checks whether it equals 1
     * to decide between replacing and appending list entries.
     */
    public static  int pageno=1;
    String item="";
    String loc="";
    /**
     * Sets up the list before the request is sent, so getStoreJson always finds totallist ready
     * when it attaches the adapter; the permission check runs after the request has started and
     * does not block it.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nearestshoplist);
        Bundle extras = getIntent().getExtras();
        // Without extras, item and loc stay "", so the query ends in "&location=" with empty
        // values.
        if (extras != null) {
            item = extras.getString("item");
	    loc = extras.getString("loc");
        }
        totallist= (RecyclerView)findViewById(R.id.totallist);
        layoutManager = new LinearLayoutManager(getApplicationContext());
        totallist.setLayoutManager(layoutManager);
        // Both values are URL-encoded, e.g. item "shoes & bags" and loc "Pune" give
        // Constant.ItemAndCategoryBased + "shoes%20%26%20bags&location=Pune".
        getnearestStore(Constant.ItemAndCategoryBased +Uri.encode(item)+ "&location="+Uri.encode(loc));
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // checkPermission needs all four permissions, so missing any one of them triggers the
        // request for the two location permissions.
        if (!checkPermission()) {
            if (!checkPermission()) {
                requestPermission();
            }
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (pbar.isShowing())
            pbar.dismiss();
    }

    /**
     * Shows a non-cancelable progress dialog, then issues an asynchronous GET; results arrive on
     * the callbacks, not through the return value.
     */
    public String getnearestStore(final String url){
        pbar = new ProgressDialog(this);
        pbar.setCancelable(false);
        pbar.setMessage("Loading...");
        pbar.show();

        Log.d("request","loading...");
        // A one-element array lets the anonymous handler write a value that the enclosing method
        // can still read.
        final String[] response = {null};
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url,null, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                // Failures are only logged; the list is left as it was and no message is shown.
                if (res != null) Log.d("request error",res);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String res) {
                response[0] = res;
                if (res != null) Log.d("request response",res);
                getStoreJson(res);
            }
            @Override
            public void onFinish() {
                super.onFinish();
                Log.d("request","finish");
                if( pbar.isShowing()){

                    pbar.dismiss();
                }
            }
        });
        return response[0];
    }
    /**
     * Builds a new adapter on every parse; it wraps the shared Constant.Nrarest_store list itself,
     * so later changes to that list appear in this adapter.
     */
    private void setAdapter(){
        RecentviewAdapterInner recentviewAdapter=new RecentviewAdapterInner(Constant.Nrarest_store,getApplicationContext(),getApplicationContext());
        totallist.setAdapter(recentviewAdapter);
    }
    /**
     * Turns a JSON body with "status" and a "details" array into one HashMap per store, renaming
     * some keys on the way: "description" becomes "des", "image" becomes "img", "city" becomes
     * "location", "latitude" and "longitude" become "lati" and "longi", and "online" becomes
     * "enable".
     */
    private void getStoreJson(String respon) {
        // Page 1 starts a fresh list; any other pageno value appends to whatever the list already
        // holds.
        if(pageno==1){
            Constant.Nrarest_store.clear();
        }
        try {
            JSONObject jsonroot = new JSONObject(respon);
            int status =jsonroot.getInt("status");
            // Any status other than 1 shows "No items Found" and leaves the list and adapter
            // untouched.
            if(status==1){
                JSONArray jsonArray =jsonroot.getJSONArray("details");
                for(int i=0;i<jsonArray.length();i++){
                    JSONObject innervalue = jsonArray.getJSONObject(i);
                    HashMap<String, String> map=new HashMap<>();
                    // getString throws JSONException when a key is absent, so a store missing any
                    // of these eleven fields ends the loop; stores added before it stay in the
                    // list, but setAdapter is not reached.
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
                    map.put("id",item_id);
                    map.put("title",title);
                    map.put("des",description);
                    map.put("img",image);
                    map.put("location",city);
                    map.put("lati",lati);
                    map.put("longi",longi);
                    map.put("phone",phone);
                    map.put("website",website);
                    map.put("address",address);
                    map.put("enable",innervalue.getString("online"));
                    map.put("email",innervalue.optString("email"));
                    Constant.Nrarest_store.add(map);
                }

                // Reached only after every entry parsed, so the adapter is attached once per
                // successful response.
                setAdapter();
                Log.d("arraylist", String.valueOf(Constant.Nrarest_store.size()));
            }else{
                toastSetText("No items Found");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when coarse location, fine location, and external storage read and write
     * are all granted.
     */
    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(getApplicationContext(), ACCESS_COARSE_LOCATION);
        int result1 = ContextCompat.checkSelfPermission(getApplicationContext(), WRITE_EXTERNAL_STORAGE);
        int result2 = ContextCompat.checkSelfPermission(getApplicationContext(), READ_EXTERNAL_STORAGE);
        int result3 = ContextCompat.checkSelfPermission(getApplicationContext(), ACCESS_FINE_LOCATION);
        return result == PackageManager.PERMISSION_GRANTED && result1 == PackageManager.PERMISSION_GRANTED && result2 == PackageManager.PERMISSION_GRANTED&& result3 == PackageManager.PERMISSION_GRANTED;

    }
    /**
     * Asks only for the two location permissions; the result comes back in
     * onRequestPermissionsResult with PERMISSION_REQUEST_CODE.
     */
    private void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]
                {ACCESS_FINE_LOCATION,ACCESS_COARSE_LOCATION}, PERMISSION_REQUEST_CODE);
    }
    /**
     * Judges the outcome by grantResults[0] alone, which matches ACCESS_FINE_LOCATION, the first
     * entry in the request; an empty result array, as when the dialog is interrupted, is also
     * treated as a denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {

            case PERMISSION_REQUEST_CODE:

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (grantResults.length > 0) {

                    }

                } else {
                    toastSetText("Permission Denied, You cannot access Current Location.");

                }
                break;

            default:
                toastSetText("default");
                break;
        }
    }
    /**
     * Shows the message in the custom altdialog_toast layout, centered vertically, for the short
     * duration.
     */
    public void toastSetText(String text) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.altdialog_toast,(ViewGroup) findViewById(R.id.toast_rl));
        TextView txt = (TextView) layout.findViewById(R.id.toast_txt);
        txt.setText(text);
        Toast tst = new Toast(getApplicationContext());
        tst.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        tst.setDuration(Toast.LENGTH_SHORT);
        tst.setView(layout);
        tst.show();
    }
    /**
     * Binds each store map to a row showing image, title, city and open or closed icon, and routes
     * taps on the image to Mapview.
     */
    private class RecentviewAdapterInner extends RecyclerView.Adapter<RecentviewAdapterInner.MyViewHolder>{
        Context applicationContext;
        private final  ArrayList<HashMap<String, String>> neareste_store;
        private Activity activity;

        /**
         * The third argument is not stored, and activity is never assigned here.
         */
        public RecentviewAdapterInner(ArrayList<HashMap<String, String>> neareste_store, Context applicationContext, Context context) {
            this.neareste_store = neareste_store;
            this.applicationContext = applicationContext;

        }
        @Override
        public  MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_recentviewitem, parent, false);


            return new NearestShopList.RecentviewAdapterInner.MyViewHolder(itemView);
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {

            ImageView storeimage;
            ImageView enable;
            TextView storename;
            TextView location;

            public MyViewHolder(View itemView) {
                super(itemView);
                storeimage=(ImageView)itemView.findViewById(R.id.storeimage);
                enable=(ImageView)itemView.findViewById(R.id.enable);
                storename=(TextView)itemView.findViewById(R.id.storename);
                location=(TextView)itemView.findViewById(R.id.location);
            }
        }

        @Override
        public void onBindViewHolder(final NearestShopList.RecentviewAdapterInner.MyViewHolder holder, final int position) {
            if(position == neareste_store.size() -1){

            }
            // These maps come from getStoreJson, so "img", "title", "location" and "enable" are
            // always present in them.
            final String img_url=neareste_store.get(position).get("img");
            final String title=neareste_store.get(position).get("title");

            final  String location=neareste_store.get(position).get("location");

            // An empty image URL shows the fallback drawable directly; a non-empty URL loads
            // through Picasso, which falls back to the same drawable on error.
            if(img_url.length()>0){
                Picasso.with(applicationContext)
                        .load(img_url)
                        .error(R.drawable.waterfalll)
                        .into(holder.storeimage);
            }else{
                holder.storeimage.setImageResource(R.drawable.waterfalll);
            }

            holder.storename.setText(title);
            holder.location.setText(location);
            // An "online" value of exactly "1" shows the open icon; any other string, such as "0",
            // shows the closed one.
            if(neareste_store.get(position).get("enable").equals("1")){
                holder.enable.setImageResource(R.drawable.open_store);
            }else{
                holder.enable.setImageResource(R.drawable.close_shop);
            }

            holder.storeimage.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {

                    // Each field is blanked before being set from the tapped row, so Mapview reads
                    // only this row's values through Constant.
                    Constant.map_img ="";
                    Constant.map_title ="";
                    Constant.map_contect = "";
                    Constant.map_mail = "";
                    Constant.map_loc = "";
                    Constant.map_live = "";
                    Constant.lati = "";
                    Constant.longi= "";
                    Constant.desc ="";
                    Constant.address = "";
                    Constant.map_img = neareste_store.get(position).get("img");
                    Constant.map_title= neareste_store.get(position).get("title");
                    Constant.map_contect= neareste_store.get(position).get("phone");
                    Constant.map_mail = neareste_store.get(position).get("email");
                    Constant.map_loc = neareste_store.get(position).get("location");
                    Constant.map_live = neareste_store.get(position).get("enable");
                    Constant.lati = neareste_store.get(position).get("lati");
                    Constant.longi = neareste_store.get(position).get("longi");
                    Constant.website = neareste_store.get(position).get("website");
                    Constant.desc = neareste_store.get(position).get("des");
                    Constant.address = neareste_store.get(position).get("address");
                    // A missing fine-location grant only produces a toast; Mapview still opens.
                    if (ActivityCompat.checkSelfPermission(applicationContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(applicationContext,"App requires Location permission.\n" +
                                "Please allow that in the device settings.",Toast.LENGTH_SHORT).show();
                    }
                    Intent detailview = new Intent(applicationContext,Mapview.class);
                    detailview.putExtra("shopid", neareste_store.get(position).get("id"));
                    // Required because the activity is started from an application Context rather
                    // than from an Activity.
                    detailview.setFlags(FLAG_ACTIVITY_NEW_TASK);
                    applicationContext.startActivity(detailview);

                }
            });
        }

        @Override
        public int getItemCount() {
            return neareste_store.size();
        }
    }


}
