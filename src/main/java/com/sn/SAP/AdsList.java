/*
 * Shows a scrollable list of offer images downloaded from Constant.OfferUrl, and tapping an image
 * opens Ads_Details for that offer's shop. onCreate sets up the progress dialog and the list, then
 * calls LoadAds, which sends an asynchronous GET. On success getOfferJson rebuilds the shared
 * Constant.offer_list from the JSON reply. onFinish runs after either outcome: it hides the dialog
 * and attaches a new adapter, so the screen shows whatever offer_list holds at that moment. The
 * adapter takes both its rows and its count from that same shared list.
 */
package com.sn.SAP;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

public class AdsList extends Activity {

    RecyclerView listview;
    RecyclerView.LayoutManager layoutManager;

    ProgressDialog pbar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adslist);

        pbar=new ProgressDialog(this);
        // The user cannot dismiss the dialog, so it stays up until onFinish dismisses it, however
        // the request ends.
        pbar.setCancelable(false);
        pbar.setMessage("Loading...");

        listview=(RecyclerView)findViewById(R.id.listview);
        layoutManager=new LinearLayoutManager(getApplicationContext());

        listview.setLayoutManager(layoutManager);

        // The offers come only from this fixed URL and load every time the activity is created.
        LoadAds(Constant.OfferUrl);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (pbar.isShowing())
            pbar.dismiss();
    }

    /**
     * Shows the dialog before sending the request. The response handler then fills the list and
     * redraws it through getOfferJson and setAdapter.
     */
    public void LoadAds(String url){
        pbar.show();
        Log.d("request","loading...");
        AsyncHttpClient client=new AsyncHttpClient();
        client.get(url, null, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String res) {
                if (res!=null){
                    Log.d("request response",res);
                }
                getOfferJson(res);
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                 // On failure the response is only logged and offer_list is not touched, so
                 // onFinish redisplays the entries left there by any earlier load.
                 if (res!=null){
                    Log.d("request error",res);

                }
            }

            @Override
            public void onFinish() {
                super.onFinish();

                Log.d("request","finish");
                if (pbar.isShowing())
                    pbar.dismiss();
                // This runs after success and after failure alike, so the adapter is always
                // replaced once per request.
                setAdapter();
            }
        });
    }

    /**
     * Turns a reply such as {"status":1,"details":[...]} into one map per entry, stored under the
     * keys shop_id, offer_id, offer_title, offer_des and offer_img.
     */
    private void getOfferJson(String respon) {
        int status=0;
        // The list is cleared first, so a reply that does not parse, or whose status is not 1,
        // leaves it empty.
        Constant.offer_list.clear();
        try {
            JSONObject jsonroot=new JSONObject(respon);
            status=jsonroot.getInt("status");
            if(status==1){
                JSONArray jsonArray=jsonroot.getJSONArray("details");
                JSONObject innervalue;
                for(int i=0;i<jsonArray.length();i++){
                    // getString throws when a field is missing, which ends the loop early. For
                    // example, with three details where the third lacks offer_image, the list
                    // keeps the first two maps.
                    innervalue=jsonArray.getJSONObject(i);
                    HashMap<String,String> map=new HashMap<>();

                    String shop_id = innervalue.getString("shop_id");
                    String offer_id = innervalue.getString("offer_id");
                    String offer_title = innervalue.getString("offer_title");
                    String offer_description = innervalue.getString("offer_description");
                    String offer_image = innervalue.getString("offer_image");

                    map.put("shop_id",shop_id);
                    map.put("offer_id",offer_id);
                    map.put("offer_title",offer_title);
                    map.put("offer_des",offer_description);
                    map.put("offer_img",offer_image);
                    Constant.offer_list.add(map);
                }
                Log.d("arraylist", String.valueOf(Constant.offer_list.size()));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a short toast centred vertically on screen, using the custom altdialog_toast layout
     * with the given text.
     */
    public void toastSetText(String text){
        LayoutInflater inflater=getLayoutInflater();
        View layout=inflater.inflate(R.layout.altdialog_toast,
                (ViewGroup)findViewById(R.id.toast_rl));

        TextView txt=(TextView)layout.findViewById(R.id.toast_txt);
        txt.setText(text);

        Toast tst=new Toast(getApplicationContext());
        tst.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        tst.setDuration(Toast.LENGTH_SHORT);
        tst.setView(layout);
        tst.show();
    }

    private void setAdapter() {
        // A new adapter is created on each load rather than notifying the existing one. The list
        // it receives is the same object that getOfferJson fills.
        listview.setAdapter(new AdsListAdapterInner(Constant.offer_list,getApplicationContext()));

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Adapter with one image per offer. It holds a reference to the shared offer list rather than
     * its own copy.
     */
    private class AdsListAdapterInner extends RecyclerView.Adapter<AdsListAdapterInner.MyViewHolder> {

        private final ArrayList<HashMap<String, String>> totallist;
        Context applicationContext;

        @Override
        public AdsListAdapterInner.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adsitem, parent, false);

            return new AdsListAdapterInner.MyViewHolder(itemView);
        }
       public AdsListAdapterInner(ArrayList<HashMap<String, String>> offer_store, Context applicationContext) {
            totallist=offer_store;
            this.applicationContext=applicationContext;
        }


        public void onBindViewHolder(MyViewHolder holder, final int position)
        { 
            // Reads from Constant.offer_list directly, which is the same list passed to the
            // constructor as totallist.
            final String ad_url=Constant.offer_list.get(position).get("offer_img");
            // An empty URL is skipped, so Picasso is never asked to load a blank address.
            if (ad_url.length()>0 && ad_url!=null){
                Picasso.with(getApplicationContext()).load(ad_url).into(holder.ads);
            }

            holder.ads.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent inten = new Intent(getApplicationContext(),
                            Ads_Details.class);
                    // Sends only the shop id, under the extra key "shopid", taken from the row at
                    // this position.
                    inten.putExtra("shopid", Constant.offer_list.get(position)
                            .get("shop_id"));
                    startActivity(inten);
                }
            });
        }

        @Override
        public int getItemCount() {
            return totallist.size();
        }


        public class MyViewHolder extends RecyclerView.ViewHolder {
            public ImageView ads;

            public MyViewHolder(View itemView) {
                super(itemView);
                ads=(ImageView)itemView.findViewById(R.id.ads);
            }
        }
    }
}
