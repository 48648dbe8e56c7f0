/*
 * Shows every store category as a multi-select chip and records which ones the user checks.
 * onCreate builds the chip cloud and starts a GET for the category list. getCatStoreJson fills
 * Constant.CategoryArray from the reply, and setAdapter, run when the request finishes, adds one
 * chip per entry and pre-checks those whose id is also in Constant.OwnerCategory. As chips toggle,
 * the listener keeps the local id and title lists and the shared
 * Constant.register_set_selected_category in step. Back, save and the system back key all close
 * the screen with result code 110 and an empty Intent.
 */
package com.sn.SAP;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.google.android.flexbox.FlexboxLayout;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import fisk.chipcloud.ChipCloud;
import fisk.chipcloud.ChipCloudConfig;
import fisk.chipcloud.ChipListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategorySelectChipCloud extends AppCompatActivity {

    private static final String TAG = "DemoActivity";

    /**
     * Chips are indexed in the order setAdapter adds them, which is Constant.CategoryArray order,
     * and the listener relies on that to map a chip index back to its category.
     */
    ChipCloud chipCloud;
    /**
     * Each request method replaces this with a new dialog, and onFinish and onDestroy dismiss
     * whichever dialog the field holds at that moment.
     */
    ProgressDialog pbar;

    /**
     * Ids and titles of checked chips sit at matching positions, so the uncheck branch can remove
     * both at one index.
     */
    ArrayList<Integer> category_id =new ArrayList<>();
    ArrayList<String > category_title =new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_origin);

        FlexboxLayout flexboxLayout = (FlexboxLayout) findViewById(R.id.flexbox);

        ChipCloudConfig config = new ChipCloudConfig()
                .selectMode(ChipCloud.SelectMode.multi)
                .checkedChipColor(Color.parseColor("#a3d4cf"))
                .checkedTextColor(Color.parseColor("#ffffff"))
                .uncheckedChipColor(Color.parseColor("#efefef"))
                .uncheckedTextColor(Color.parseColor("#666666"));

        chipCloud = new ChipCloud(this, flexboxLayout, config);

        // The request is asynchronous, so the listener below is set before any chip exists; chips
        // appear only when onFinish calls setAdapter.
        getCategotyStore(Constant.Category_list);
        chipCloud.setListener(new ChipListener() {
            @Override
            public void chipCheckedChange(int index, boolean checked, boolean userClick) {
                if (checked) {
                    // The id is parsed from its string form, e.g. "7" becomes 7, and added both
                    // locally and to the shared list. selected_category_list is pointed at
                    // category_title itself, so later edits to that list show through it.
                    category_id.add(Integer.parseInt(Constant.CategoryArray.get(index).get("id")));
                    category_title.add(Constant.CategoryArray.get(index).get("title"));
                    Constant.register_set_selected_category.add(Integer.parseInt(Constant.CategoryArray.get(index).get("id")));
                    Constant.selected_category_list=category_title;
                } else {
                    // Only the chip index is known here, so the entry is found by matching its
                    // title, and the id and title are then removed at the same position.
                    for (int i=0;i<category_title.size();i++)
                    {
                        if(Constant.CategoryArray.get(index).get("title").equals(category_title.get(i))){
                            category_id.remove(i);
                            category_title.remove(i);
                            // Integer.valueOf makes this call remove(Object), which drops the
                            // first element equal to the id; an int argument would remove by
                            // position instead.
                            Constant.register_set_selected_category.remove(Integer.valueOf(Constant.CategoryArray.get(index).get("id")));
                            Constant.selected_category_list=category_title;
                        }
                    }
                }
            }
        });

        findViewById(R.id.back_rel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Save returns the same result as back; the selections already sit in Constant,
                // written there as chips toggled.
                setResult(110, intent);
                finish();
            }
        });

        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                setResult(110, intent);
                finish();
            }
        });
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
        if (pbar.isShowing()) {
            pbar.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed so it is in place when the activity
        // finishes.
        Intent intent = new Intent();
        setResult(110, intent);
        super.onBackPressed();
        finish();
    }
    /**
     * Same request flow as getCategotyStore, but the reply goes to getOwnerCategoryJson, which
     * fills Constant.OwnerCategory; setAdapter reads that list to pre-check chips.
     */
    public void getOwnerCategoty(String url) {
        pbar = new ProgressDialog(CategorySelectChipCloud.this);
        pbar.setCancelable(false);
        pbar.setMessage("Loading...");
        pbar.show();
        Log.d("request", "loading...");
        AsyncHttpClient HttpClient = new AsyncHttpClient();

        HttpClient.get(url, null, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String res) {
                // called when response HTTP status is "200 OK"
                if (res != null) {
                    Log.d("request response", res);
                }

                getOwnerCategoryJson(res);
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
                // onFinish runs after both success and failure, so the dialog closes and
                // setAdapter runs in either case.
                if (pbar.isShowing()) {
                    pbar.dismiss();
                }
                setAdapter();
            }
        });
    }


    private void getOwnerCategoryJson(String respon){
        // The list is cleared before parsing, so a reply whose status is not 1, or that fails to
        // parse, leaves it empty or holding only the items read before the error.
        Constant.OwnerCategory.clear();
        try {

            JSONObject jsonroot = new JSONObject(respon);
            int status = jsonroot.getInt("status");

            if (status == 1) {
                JSONArray jsonArray = jsonroot.getJSONArray("details");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject innervalue = jsonArray.getJSONObject(i);
                    HashMap<String, String> map = new HashMap<String, String>();

                    String item_id = innervalue.getString("id");
                    String title = innervalue.getString("name");

                    map.put("id", item_id);
                    map.put("title", title);
                    Constant.OwnerCategory.add(map);
                }
                Log.d("OwnerCategory", String.valueOf(Constant.OwnerCategory.size()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public void getCategotyStore(String url) {
        pbar = new ProgressDialog(CategorySelectChipCloud.this);
        pbar.setCancelable(false);
        pbar.setMessage("Loading...");
        pbar.show();
        Log.d("request", "loading...");
        AsyncHttpClient HttpClient = new AsyncHttpClient();

        HttpClient.get(url, null, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String res) {
                // called when response HTTP status is "200 OK"
                if (res != null) {
                    Log.d("request response", res);
                }

                getCatStoreJson(res);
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
                // On failure getCatStoreJson never runs, so CategoryArray keeps its earlier
                // contents, and setAdapter turns those into chips.
                setAdapter();
            }
        });
    }

    private void setAdapter() {
        // Clears the shared selected-id list before pre-checking. Each call appends one chip per
        // CategoryArray entry to whatever chips the cloud already holds.
        Constant.register_set_selected_category.clear();
        Constant.selected_category_list = category_title;
        for(int i=0;i<Constant.CategoryArray.size();i++) {
            chipCloud.addChip("" + Constant.CategoryArray.get(i).get("title"));
            for (int j = 0; j < Constant.OwnerCategory.size(); j++) {
                // Ids are compared as strings, so "5" matches "5" but not "05".
                if (Constant.CategoryArray.get(i).get("id").equals(Constant.OwnerCategory.get(j).get("id"))) {
                    chipCloud.setChecked(i);
                }
            }
        }
    }


    private void getCatStoreJson(String respon){
        // Each reply replaces CategoryArray. An item {"id":"3","name":"Food"} becomes the map
        // {id=3, title=Food}, so the JSON "name" is read under the key "title" everywhere else.
        Constant.CategoryArray.clear();
        try {

            JSONObject jsonroot = new JSONObject(respon);
            int status = jsonroot.getInt("status");

            if (status == 1) {
                JSONArray jsonArray = jsonroot.getJSONArray("details");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject innervalue = jsonArray.getJSONObject(i);
                    HashMap<String, String> map = new HashMap<String, String>();

                    // getString throws when a key is absent, which ends the loop; items added
                    // before that element stay in the list.
                    String item_id = innervalue.getString("id");
                    String title = innervalue.getString("name");

                    map.put("id", item_id);
                    map.put("title", title);
                    Constant.CategoryArray.add(map);
                }
                Log.d("arraylist", String.valueOf(Constant.CategoryArray.size()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
