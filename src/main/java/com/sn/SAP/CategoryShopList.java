/*
 * Lists the shops of the category in Constant.cat_id one page at a time and opens a map view for a
 * tapped shop. onCreate requests page pageno. getCategoryidJson appends the reply to the shared
 * Constant.CategoryDetails, advances pageno and rebuilds the adapter. Binding the last row asks
 * for the next page, so scrolling to the end drives the paging. The static pageno outlives the
 * activity and is set back to 1 only by the back button and the back key, and a tap copies the
 * row's fields into Constant before Mapview starts.
 */
package com.sn.SAP;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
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

public class CategoryShopList extends Activity {
    RecyclerView totallist;
    RecyclerView.LayoutManager layoutManager;
    ProgressDialog pbar;
    private static final int PERMISSION_REQUEST_CODE = 1;

    /**
     * Because it is static, the next page number carries over to a new instance unless reset.
     * getCategoryidJson raises it only when the server's reported total is at least this value.
     */
    public static int pageno = 1;
/**
 * Row count at the moment the last page was requested; setAdapter scrolls there so the first new
 * row is in view after the adapter is replaced.
 */
int totalcount=0;
    /** The page that the last row last asked for, so binding that row again asks for no page twice. */
    int requested = 0;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.categoryidlist);

        totallist = (RecyclerView) findViewById(R.id.totallist);
        layoutManager = new LinearLayoutManager(getApplicationContext());
        totallist.setLayoutManager(layoutManager);

        // With cat_id "4" and pageno 1, the URL is Category_id_details followed by "4&page=1".
        getcategoryidStore(Constant.Category_id_details + Constant.cat_id + "&page=" + pageno);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageno = 1;
                finish();
            }
        });
        // Only the request is sent here; the user's answer arrives in onRequestPermissionsResult.
        if (!checkPermission()) {

            if (!checkPermission()) {
                requestPermission();
            }

        }
    }

    public String getcategoryidStore(String url) {
        // The dialog is also kept in a local, so onFinish dismisses the one this call opened even
        // if a later call has replaced pbar.
        final ProgressDialog loading = pbar = new ProgressDialog(CategoryShopList.this);
        pbar.setCancelable(false);
        pbar.setMessage("Loading...");
        pbar.show();
        Log.d("request", "loading...");
        // The request completes after this method returns. response[0] is set only when onSuccess
        // runs, and the list is updated through getCategoryidJson, not through the return value.
        final String[] response = {null};
        AsyncHttpClient HttpClient = new AsyncHttpClient();

        HttpClient.get(url, null, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String res) {
                // called when response HTTP status is "200 OK"
                response[0] = res;

                if (res != null) {
                    Log.d("request response", res);
                }

                getCategoryidJson(res);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                // Clearing the mark lets the last row, when bound again, retry the same page,
                // since requested no longer equals pageno.
                requested = 0;
                if (res != null) {
                    Log.d("request error", res);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                Log.d("request", "finish");
                if (loading.isShowing()) {
                    loading.dismiss();
                }

            }
        });
        return response[0];
    }


    private void setAdapter() {
        // An empty list shows a toast and keeps the current adapter.
        if (Constant.CategoryDetails.size() > 0) {
            // A new adapter over the same shared list is set after each page. Example: page 1
            // brings 10 rows, so pageno becomes 2 and the list scrolls to totalcount 0. Binding
            // row 9 then records 10 and asks for page 2; once that arrives, pageno is 3 and the
            // list scrolls to row 10.
            totallist.setAdapter(new CategoryShopListAdapterInner((Constant.CategoryDetails),getApplicationContext()));
            if (pageno>1){
                totallist.scrollToPosition(totalcount);
            }

        } else
            toastSetText("List is Empty");

    }


    /**
     * Binds each shop map to a row, starts the next page load from the last row and opens Mapview
     * on an image tap. It holds the list by reference, so rows added to CategoryDetails appear in
     * it.
     */
    private class CategoryShopListAdapterInner extends RecyclerView.Adapter<CategoryShopListAdapterInner.MyViewHolder> {

        private final ArrayList<HashMap<String, String>> category_store;
        Context applicationContext;

        public CategoryShopListAdapterInner(ArrayList<HashMap<String, String>> category_store, Context applicationContext) {
            this.category_store = category_store;
            this.applicationContext=applicationContext;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // inflate the layout
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_recentviewitem, parent, false);

            return (new MyViewHolder(itemView));
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            // Only the last row triggers loading, and only once per page value; totalcount records
            // the size so setAdapter can scroll back to this point.
            if(position==category_store.size()-1 && requested != pageno) {
                requested = pageno;
                totalcount=category_store.size();
                getcategoryidStore(Constant.Category_id_details + Constant.cat_id + "&page="+pageno);
            }
            String img_url = category_store.get(position).get("img");
            String title = category_store.get(position).get("title");
            String location = category_store.get(position).get("location");

            // set the data in items

            if (img_url.length() > 0) {
                // An empty URL goes straight to the placeholder; for other URLs the same image is
                // Picasso's fallback when the load fails.
                Picasso.with(applicationContext).load(img_url).error(R.drawable.waterfalll).into(holder.storeimage);
            } else {
                holder.storeimage.setImageResource(R.drawable.waterfalll);
            }


            holder.storename.setText(title);
            holder.location.setText(location);

            // "enable" holds the JSON "online" value; only the string "1" shows the open icon, and
            // anything else shows the closed one.
            if (category_store.get(position).get("enable").equals("1")) {
                holder.enable.setImageResource(R.drawable.open_store);
            } else {
                holder.enable.setImageResource(R.drawable.close_shop);
            }
            holder.storeimage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each detail field is blanked and then set from the tapped row, so Mapview
                    // finds this shop's values in Constant; the shop id also travels as an extra.
                    Constant.map_img = "";
                    Constant.map_title = "";
                    Constant.map_contect = "";
                    Constant.map_mail="";
                    Constant.map_loc = "";
                    Constant.map_live = "";
                    Constant.lati = "";
                    Constant.longi = "";
                    Constant.desc = "";
                    Constant.address = "";
                    Constant.map_img = category_store.get(position).get("img");
                    Constant.map_title = category_store.get(position).get("title");
                    Constant.map_contect = category_store.get(position).get("phone");
                    Constant.map_mail=category_store.get(position).get("email");
                    Constant.map_loc = category_store.get(position).get("location");
                    Constant.map_live = category_store.get(position).get("enable");
                    Constant.lati = category_store.get(position).get("lati");
                    Constant.longi = category_store.get(position).get("longi");
                    Constant.website = category_store.get(position).get("website");
                    Constant.desc = category_store.get(position).get("des");
                    Constant.address = category_store.get(position).get("address");

                    // A missing fine location permission only brings a warning; Mapview starts
                    // either way.
                    if (ActivityCompat.checkSelfPermission(applicationContext, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(applicationContext, "App requires Location permission.\nPlease allow that in the device settings.", Toast.LENGTH_SHORT).show();
                    }
                    Intent detailview = new Intent(applicationContext, Mapview.class);
                    detailview.putExtra("shopid", category_store.get(position).get("id"));
                    // The start goes through the application context rather than an Activity,
                    // which Android allows only with FLAG_ACTIVITY_NEW_TASK.
                    detailview.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    applicationContext.startActivity(detailview);
                }
            });
        }

        @Override
        public int getItemCount() {
            return category_store.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView storeimage;
            ImageView enable;
            TextView storename;
            TextView location;


            public MyViewHolder(View itemView) {
                super(itemView);

                storeimage = (ImageView) itemView.findViewById(R.id.storeimage);
                enable = (ImageView) itemView.findViewById(R.id.enable);
                storename = (TextView) itemView.findViewById(R.id.storename);
                location = (TextView) itemView.findViewById(R.id.location);
            }
        }
    }

    private void getCategoryidJson(String respon) {
        // Only the first page replaces the list; later pages append to it.
        if(pageno==1){
            Constant.CategoryDetails.clear();
        }
        try {

            JSONObject jsonroot = new JSONObject(respon);
            int status = jsonroot.getInt("status");
            // pageinfo is read before status is checked, so a reply without it ends in the catch
            // whatever its status.
            JSONObject pagenojson = jsonroot.getJSONObject("pageinfo");
            int count=pagenojson.getInt("total");

            if (status == 1) {
                // The total is compared with the page being stored. With total 3, pages 1 to 3
                // load and leave pageno at 4, and the reply for page 4 only shows "No More items",
                // leaving pageno and the list unchanged.
                if(count>=pageno) {
                    pageno++;
                    JSONArray jsonArray = jsonroot.getJSONArray("details");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject innervalue = jsonArray.getJSONObject(i);
                        HashMap<String, String> map = new HashMap<String, String>();

                        String item_id = innervalue.getString("id");
                        String title = innervalue.getString("title");
                        String description = innervalue.getString("description");
                        String image = innervalue.getString("image");
                        String city = innervalue.getString("city");
                        // Coordinates are read as doubles and stored as text, e.g. 12.5 becomes
                        // "12.5". getString and getDouble throw on a missing key, which ends the
                        // loop with earlier items kept and setAdapter not called; optString gives
                        // "" for a missing email.
                        double lati = innervalue.getDouble("latitude");
                        double longi = innervalue.getDouble("longitude");
                        String phone = innervalue.getString("phone");
                        String website = innervalue.getString("website");
                        String address = innervalue.getString("address");


                        map.put("id", item_id);
                        map.put("title", title);
                        map.put("des", description);
                        map.put("img", image);
                        map.put("location", city);
                        map.put("lati", "" + lati);
                        map.put("longi", "" + longi);
                        map.put("phone", phone);
                        map.put("website", website);
                        map.put("address", address);
                        map.put("enable", innervalue.getString("online"));
                        map.put("email", innervalue.optString("email"));
                        Constant.CategoryDetails.add(map);
                    }
                    setAdapter();
                }else{
                    toastSetText("No More items");
                }
                Log.d("arraylist", String.valueOf(Constant.CategoryDetails.size()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION);
        int result1 = ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int result2 = ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.READ_EXTERNAL_STORAGE);
        int result3 = ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.ACCESS_FINE_LOCATION);

        // Returns true only if all four permissions are granted, though requestPermission asks for
        // just the two location ones.
        return result == PackageManager.PERMISSION_GRANTED
                && result1 == PackageManager.PERMISSION_GRANTED && result2 == PackageManager.PERMISSION_GRANTED
                && result3 == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission() {

        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_REQUEST_CODE);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // Only the first result, fine location, decides the outcome; any other request
                // code shows the "default" toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                        grantResults.length > 0) {
                    break;
                } else {
                    toastSetText("Permission Denied, You cannot access Current Location.");
                }
                break;
            default:
                toastSetText("default");
                break;
        }
    }

    public void toastSetText(String text) {
        LayoutInflater inflater = getLayoutInflater();
        // The toast uses a custom inflated layout with the text centred vertically.
        View layout = inflater.inflate(R.layout.altdialog_toast, (ViewGroup) findViewById(R.id.toast_rl));

        // set a message
        TextView txt = (TextView) layout.findViewById(R.id.toast_txt);
        txt.setText(text);

        Toast tst = new Toast(getApplicationContext());
        tst.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        tst.setDuration(Toast.LENGTH_SHORT);
        tst.setView(layout);
        tst.show();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // pageno is reset so the next visit starts again at page 1.
        pageno = 1;
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // pbar holds the dialog of the latest request.
        if (pbar.isShowing()) {
            pbar.dismiss();
        }
    }
}
