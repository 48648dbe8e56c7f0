/*
 * Lets a shop owner edit their shop's categories as a multi-select cloud of chips, then saves the
 * selection to the server. Loading takes two chained GET requests. The owner's current categories
 * are fetched first into Constant.OwnerCategory, and that request's onFinish then fetches the full
 * category list into Constant.CategoryArray. The second request's onFinish builds the chips and
 * pre-checks the owner's ones. The chip listener and the save button share the selection state:
 * the parallel lists category_id and category_title, plus Constant.register_set_selected_category,
 * which save turns into the category query parameter.
 */
package com.sn.SAP;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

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

public class EditCategorySelectChipCloud extends AppCompatActivity {

    private static final String TAG = "DemoActivity";
    /**
     * Parallel to category_title: entry k of each list belongs to the same category, so any add or
     * remove must touch both lists at the same position.
     */
    ArrayList<Integer> category_id = new ArrayList<>();
    ArrayList<String> category_title = new ArrayList<>();
    ChipCloud chipCloud;
    ProgressDialog pbar,pbar_update;
    /**
     * Stays "" when the activity is started without extras, so the owner and save URLs then end
     * right after their constant prefixes.
     */
    String shopid = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_origin);

        // The "id" extra is the shop id and is appended to both the load and the save URLs.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            shopid = extras.getString("id");
        }

        /**
         *Assigning Id for views and cliking the events
         */
        FlexboxLayout flexbox = findViewById(R.id.flexbox);

        /**
         * Setting Chip Cloud
         */
        ChipCloudConfig config = new ChipCloudConfig()
                .selectMode(ChipCloud.SelectMode.multi)
                .checkedChipColor(Color.parseColor("#a3d4cf"))
                .checkedTextColor(Color.parseColor("#ffffff"))
                .uncheckedChipColor(Color.parseColor("#efefef"))
                .uncheckedTextColor(Color.parseColor("#666666"));

        // Chips are added later by setAdapter, once both requests have finished; until then the
        // cloud is empty.
        chipCloud = new ChipCloud(this, flexbox, config);

        // Starts the load chain; the full category list is requested only from this call's
        // onFinish, so OwnerCategory is filled before setAdapter compares against it.
        getOwnerCategoty(Constant.OwnerCategoryUrl+shopid);

        /**
         *For get current Click and pass to Chip Cloud
         */
        chipCloud.setListener(new ChipListener() {

            @Override
            public void chipCheckedChange(int index, boolean checked, boolean userClick) {
                // index is the chip's position, which equals the position in
                // Constant.CategoryArray because setAdapter adds one chip per entry in that list's
                // order.
                if (checked) {
                    category_id.add(Integer.parseInt(Constant.CategoryArray.get(index).get("id")));
                    category_title.add(Constant.CategoryArray.get(index).get("title"));
                    Constant.register_set_selected_category.add(Integer.parseInt(Constant.CategoryArray.get(index).get("id")));
                    // Assigns the same list object rather than a copy, so later changes to
                    // category_title are also seen through Constant.selected_category_list.
                    Constant.selected_category_list = category_title;
                }
                else{
                    // On uncheck, searches category_title for the chip's title and removes the
                    // entry at the matching position from both parallel lists, keeping them
                    // aligned.
                    for(int i=0;i<category_title.size() ;i++ ){
                        if(Constant.CategoryArray.get(index).get("title").equals(category_title.get(i))){
                            category_id.remove(i);
                            category_title.remove(i);
                            Constant.register_set_selected_category.remove(Integer.valueOf(Constant.CategoryArray.get(index).get("id")));
                            Constant.selected_category_list = category_title;
                        }
                    }
                }
            }
        });

        findViewById(R.id.back_rel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent bck_intent = new Intent();
                // Returns result code 120 with an empty intent to the caller; onBackPressed and a
                // completed save return the same code.
                setResult(120,bck_intent);
                finish();
            }
        });

        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ArrayList.toString gives "[3, 7]", and stripping the brackets leaves "3, 7", so
                // the request ends with "&category=3, 7"; an empty selection gives "&category=".
                UpdateOwnerCategory(Constant.SetOwnerCategory+shopid+"&category="+String.valueOf(Constant.register_set_selected_category).replace("[","").replace("]",""));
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
        Intent bck_intent = new Intent();
        setResult(120,bck_intent);
        super.onBackPressed();
        finish();
    }

    /**
     *Get the Category of Current Owner ie:- what are the category is current viewing..
     */

    public void getOwnerCategoty(String url) {
        // Not cancelable, so the user cannot act on the screen until the chain dismisses it,
        // either on failure here or in getCategotyStore's onFinish.
        pbar = new ProgressDialog(EditCategorySelectChipCloud.this);
        pbar.setCancelable(false);
        pbar.setMessage("Loading...");
        pbar.show();
        Log.d("request", "loading...");

        // A one-element array lets the anonymous handler assign to a local captured from the
        // enclosing method.
        final String[] response = {null};
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url, null, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String res) {
                response[0] = res;
                if (response[0] != null) {
                    Log.d("request response", response[0]);
                }
                // Runs before onFinish, so the owner's categories are parsed before the second
                // request starts.
                getOwnerCategoryJson(response[0]);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                response[0] = res;
                if (response[0] != null) {
                    Log.d("request error", response[0]);
                }
                // Dismisses on failure, but onFinish still starts the category request; that
                // request shows no dialog of its own and later tries to dismiss this same one.
                if (pbar.isShowing()) {
                    pbar.dismiss();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                Log.d("request", "finish");
                // onFinish runs after both success and failure, so the full list is always
                // requested; on failure OwnerCategory stays at whatever it last held, and no chips
                // are pre-checked if it is empty.
                getCategotyStore(Constant.Category_list);

            }
        });

    }

    /**
     *Get the Category of Current Owner Json ie:- what are the category is current viewing..
     */

    private void getOwnerCategoryJson(String respon) {
        // Cleared before parsing, so a status other than 1 or a parse error leaves the list empty
        // rather than stale.
        Constant.OwnerCategory.clear();

        try {
            JSONObject jsonroot = new JSONObject(respon);

            int flag = jsonroot.getInt("status");
            // Only status 1 reads "details"; each element must have "id" and "name", or getString
            // throws and the remaining elements are skipped.
            if (flag == 1) {
                JSONArray jsonObject = jsonroot.getJSONArray("details");
                for (int i=0;i<jsonObject.length();i++) {
                    JSONObject Object = jsonObject.getJSONObject(i);
                    HashMap<String, String> map = new HashMap<>();
                    String id = Object.getString("id");
                    String name = Object.getString("name");
                    map.put("id", id);
                    map.put("title", name);
                    Constant.OwnerCategory.add(map);
                }
                Log.d("OwnerCategory",String.valueOf(Constant.OwnerCategory.size()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     *Set Updated Category to owner Profile
     */

    public void UpdateOwnerCategory(String url) {
        Log.d("UpdateOwnerCategory",url);
        pbar_update = new ProgressDialog(EditCategorySelectChipCloud.this);
        pbar_update.setCancelable(false);
        pbar_update.setMessage("Loading...");
        pbar_update.show();
        Log.d("request", "loading...");

        final String[] response = {null};
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url, null, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String res) {
                response[0] = res;
                if (response[0] != null) {
                    Log.d("request response", response[0]);
                }
                UpdateOwnerCategoryJson(response[0]);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                response[0] = res;
                if (response[0] != null) {
                    Log.d("request error", response[0]);
                }
                if (pbar_update.isShowing()) {
                    pbar_update.dismiss();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                Log.d("request", "finish");
                if (pbar_update.isShowing()) {
                    pbar_update.dismiss();
                }
            }
        });

    }

    /**
     * Both branches show the server's "message"; the activity then closes with result 120. A JSON
     * error is caught and logged, so the activity stays open, and onFinish still dismisses the
     * dialog.
     */
    private void UpdateOwnerCategoryJson(String respon) {
        Constant.OwnerCategory.clear();

        try {
            JSONObject jsonroot = new JSONObject(respon);

            int flag = jsonroot.getInt("status");
            if (flag == 1) {
                toastSetText(jsonroot.getString("message"));
            }else {
                toastSetText(jsonroot.getString("message"));
            }
            Intent bck_intent = new Intent();
            setResult(120,bck_intent);
            finish();
            finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Custom Alert Toast
     * @param message pass the message which is used to show in toast.
     */

    public void toastSetText( String message) {
        LayoutInflater inflater = getLayoutInflater();
        // findViewById looks for toast_rl in this activity's views; if it is absent, the root is
        // null and the custom toast layout is inflated without a parent.
        View layout = inflater.inflate(R.layout.altdialog_toast,
                (ViewGroup) findViewById(R.id.toast_rl));

        // set a message
        TextView txt = layout.findViewById(R.id.toast_txt);
        txt.setText(message);

        Toast tst = new Toast(getApplicationContext());
        // Centres the toast vertically with no offset.
        tst.setGravity(Gravity.CENTER_VERTICAL , 0, 0);
        tst.setDuration(Toast.LENGTH_SHORT);
        tst.setView(layout);
        tst.show();
    }

    /**
     *Get the all list of Category ie:- Store categories
     */

    public void getCategotyStore(String url) {
        Log.d("request","loading...");

        final String[] response = {null};
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url, null, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String res) {
                response[0] = res;
                if (response[0]!=null){
                    Log.d("request response",response[0]);
                }
                getCatStoreJson(response[0]);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                response[0] = res;
                if (response[0]!=null){
                    Log.d("request error",response[0]);
                }
                if (pbar.isShowing()) {
                    pbar.dismiss();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                Log.d("request","finish");
                // The shared pbar was created in getOwnerCategoty, so this dismisses the dialog
                // opened for the whole two-request chain.
                if (pbar.isShowing()) {
                    pbar.dismiss();
                }
                // Called after success or failure; if the list request failed, CategoryArray holds
                // whatever it held before and may produce no chips.
                setAdapter();
            }
        });

    }

    /**
     * Adds a chip per category and checks it when its id appears in OwnerCategory. For example,
     * categories with ids 1, 2, 3 and an owner with 2 give three chips, with chip 1 checked and 2
     * added to all three selection lists.
     */
    private void setAdapter() {
        Constant.register_set_selected_category.clear();
        Constant.selected_category_list = category_title;
        for (int i = 0; i < Constant.CategoryArray.size(); i++) {
            // Prefixing "" turns a missing title into the text "null" instead of passing null to
            // addChip.
            chipCloud.addChip(""+Constant.CategoryArray.get(i).get("title"));
            // Pre-check the chips of categories the owner already has
            for(int j = 0; j < Constant.OwnerCategory.size(); j++){
                // Ids are compared as strings from the two JSON responses, so "02" and "2" would
                // not match.
                if (Constant.CategoryArray.get(i).get("id").equals(Constant.OwnerCategory.get(j).get("id"))){
                    category_id.add(Integer.parseInt(Constant.CategoryArray.get(i).get("id")));
                    category_title.add(Constant.CategoryArray.get(i).get("title"));
                    Constant.register_set_selected_category.add(Integer.parseInt(Constant.CategoryArray.get(i).get("id")));
                    chipCloud.setChecked(i);
                }
            }
        }



    }

    private void getCatStoreJson(String respon) {

        // Cleared first, so a failed or non-1 response leaves no categories and therefore no
        // chips.
        Constant.CategoryArray.clear();

        try {
            JSONObject jsonroot = new JSONObject(respon);

            int flag = jsonroot.getInt("status");
            // Same shape as the owner response: a "details" array of objects with "id" and "name",
            // stored under the keys "id" and "title" that the chip code reads.
            if (flag==1){
                JSONArray jsonObject = jsonroot.getJSONArray("details");
                for (int i = 0;i< jsonObject.length();i++) {
                    JSONObject Object = jsonObject.getJSONObject(i);
                    HashMap<String, String> map = new HashMap<>();
                    String id = Object.getString("id");
                    String name = Object.getString("name");
                    map.put("id",id);
                    map.put("title",name);
                    Constant.CategoryArray.add(map);
                }
                Log.d("arraylist",String.valueOf(Constant.CategoryArray.size()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
