/*
 * Fetches a category list over HTTP, shows it as tappable cards, and filters it by title as the
 * user types into a search bar that takes the header's place. Data flows from getCategotyStore
 * through getCatStoreJson into two shared static lists in Constant: CategoryArray_full keeps every
 * category, and CategoryArray is what the adapter shows. filter, setAllList and
 * Search_after_setAdapter rebuild CategoryArray in place and notify the adapter, so they depend on
 * the adapter having been attached in onFinish. Tapping a card stores its id in Constant.cat_id
 * and opens CategoryShopList.
 */
package com.sn.SAP;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The header switches between a yellow title bar with a search icon and a white search bar with a
 * text field and a close button.
 */
public class ItemList extends Activity {

    RecyclerView totallist;
    RecyclerView.LayoutManager layoutManager;
    ProgressDialog pbar;
    ItemList.ItemListAdapterInner itemlistadapter;

    ImageView back_btn;
    TextView title_header;
    ImageView searchIcon;
    RelativeLayout edit_search_rel, button_search_rel;
    EditText edit_search;
    RelativeLayout header1;

    /**
     * The permission result handler matches on this code to tell its own request apart from any
     * other.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.itemlist);

        totallist = (RecyclerView) findViewById(R.id.totallist);
        layoutManager = new LinearLayoutManager(getApplicationContext());
        totallist.setLayoutManager(layoutManager);

        // The request is asynchronous, so the list fills and the adapter is attached only later,
        // in the response handler.
        getCategotyStore(Constant.Category_list);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        back_btn = (ImageView) findViewById(R.id.back);
        title_header = (TextView) findViewById(R.id.title_header);
        searchIcon = (ImageView) findViewById(R.id.searchicon);
        title_header.setVisibility(View.VISIBLE);
        searchIcon.setVisibility(View.VISIBLE);
        edit_search_rel = (RelativeLayout) findViewById(R.id.edit_search_rel);
        button_search_rel = (RelativeLayout) findViewById(R.id.button_search_rel);
        edit_search = (EditText) findViewById(R.id.edit_search);
        header1 = (RelativeLayout) findViewById(R.id.header1);

        // The search bar starts hidden, so only the title and search icon show at first.
        edit_search_rel.setVisibility(View.GONE);
        button_search_rel.setVisibility(View.GONE);
        header1.setBackgroundColor(Color.parseColor("#fef126"));

        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search opens only once the fetch has produced rows, whatever the last filter
                // left shown; before that, or after an empty or failed response, a toast is shown
                // instead.
                if (Constant.CategoryArray_full.size() > 0) {
                    back_btn.setImageResource(R.drawable.black_back_btn);
                    header1.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    title_header.setVisibility(View.GONE);
                    searchIcon.setVisibility(View.GONE);
                    edit_search_rel.setVisibility(View.VISIBLE);
                    button_search_rel.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(getApplicationContext(), "Category list is empty!", Toast.LENGTH_SHORT).show();
                }
            }
        });


        edit_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.d("edit_search", edit_search.getText().toString());
                filter(edit_search.getText().toString());
            }
        });

        button_search_rel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                close_searchview();
            }
        });
    }


    /**
     * An empty query restores the full list. Otherwise, titles from CategoryArray_full that
     * contain the query, ignoring case, are copied into temp_array; for example, "ca" matches
     * "Cakes" and "Local Cafe". Rows with a null title are skipped.
     */
    public void filter(String charText) {
        if (charText.length() == 0) {
            setAllList();
        } else {
            // temp_array is emptied first so that matches from the previous keystroke do not pile
            // up.
            Constant.temp_array.clear();
            for (int i = 0; i < Constant.CategoryArray_full.size(); i++) {
                String str = Constant.CategoryArray_full.get(i).get("title");
                if (str != null) {
                    if (str.toLowerCase().contains(charText.toLowerCase()) || str.toUpperCase().contains(charText.toUpperCase())) {

                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("id", Constant.CategoryArray_full.get(i).get("id"));
                        map.put("title", Constant.CategoryArray_full.get(i).get("title"));
                        Constant.temp_array.add(map);
                    }
                }
            }
            Search_after_setAdapter();
        }
    }

    /**
     * Puts the header back as it was but leaves the text and the filtered list unchanged, so the
     * narrowed list stays on screen after closing.
     */
    private void close_searchview() {

        header1.setBackgroundColor(Color.parseColor("#fef126"));
        title_header.setVisibility(View.VISIBLE);
        searchIcon.setVisibility(View.VISIBLE);
        edit_search_rel.setVisibility(View.GONE);
        button_search_rel.setVisibility(View.GONE);
        back_btn.setImageResource(R.drawable.back);

    }

    /**
     * Rewrites CategoryArray in place rather than swapping lists, because the adapter holds a
     * reference to that very list.
     */
    private void Search_after_setAdapter() {
        Constant.CategoryArray.clear();
        for (int i = 0; i < Constant.temp_array.size(); i++) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("id", Constant.temp_array.get(i).get("id"));
            map.put("title", Constant.temp_array.get(i).get("title"));

            Constant.CategoryArray.add(map);
        }

        // Throws if no adapter is attached yet; the search bar only opens once CategoryArray has
        // rows, which are filled in the same response that leads to the adapter being set.
        itemlistadapter.notifyDataSetChanged();
    }


    /**
     * Fresh maps holding only id and title are copied from CategoryArray_full, so the full list
     * never changes while CategoryArray is rebuilt.
     */
    private void setAllList() {
        Constant.CategoryArray.clear();
        for (int i = 0; i < Constant.CategoryArray_full.size(); i++) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("id", Constant.CategoryArray_full.get(i).get("id"));
            map.put("title", Constant.CategoryArray_full.get(i).get("title"));


            Constant.CategoryArray.add(map);
        }
        itemlistadapter.notifyDataSetChanged();
    }

    /**
     * Shows a modal, non-cancelable progress dialog until the request finishes either way. The
     * request sends no parameters.
     */
    public void getCategotyStore(String url){
        pbar = new ProgressDialog(ItemList.this);
        pbar.setCancelable(false);
        pbar.setMessage("Loading...");
        pbar.show();
        Log.d("request","loading...");
        AsyncHttpClient clientCatStore = new AsyncHttpClient();
        clientCatStore.get(url, null, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, String res) {
                // called when response HTTP status is "200 OK"
                if(res!=null){
                    Log.d("request response",res);
                }
                // Parsing runs on every success response, and it clears both lists before reading.
                getCatStoreJson(res);
            }

            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, String res, Throwable t) {
                // called when the request fails
                if(res!=null){
                    Log.d("request error",res);
                }
            }

            // onFinish runs after both success and failure, so the dialog is always dismissed and
            // an adapter is always attached, over an empty list if nothing was parsed.
            @Override
            public void onFinish() {
                super.onFinish();
                Log.d("request","finish");
                if (pbar.isShowing())
                    pbar.dismiss();
                setAdapter();
            }
        });
    }

    /**
     * Each call builds a new adapter over the shared CategoryArray, replacing any earlier one on
     * the RecyclerView.
     */
    private void setAdapter() {
        itemlistadapter = new ItemListAdapterInner(getApplicationContext(), Constant.CategoryArray);
        totallist.setAdapter(itemlistadapter);
    }

    /**
     * Expects a JSON object with an int "status"; only a value of 1 reads the "details" array,
     * whose items each need "id" and "name".
     */
    private void getCatStoreJson(String respon) {
        Constant.CategoryArray.clear();
        Constant.CategoryArray_full.clear();
        try {
            JSONObject jsonroot = new JSONObject(respon);
            int status = jsonroot.getInt("status");
            // Any other status leaves both lists empty, which later makes the search icon show its
            // empty-list toast.
            if (status == 1) {
                JSONArray jsonArray = jsonroot.getJSONArray("details");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject innervalue  = jsonArray.getJSONObject(i);
                    HashMap<String, String> map = new HashMap<String, String>();
                    String item_id = innervalue.getString("id");
                    String title = innervalue.getString("name");
                    map.put("id", item_id);
                    map.put("title", title);

                    // The same map object goes into both lists, but filter and setAllList only
                    // copy from CategoryArray_full and never edit these maps.
                    Constant.CategoryArray.add(map);
                    Constant.CategoryArray_full.add(map);
                }
                Log.d("arraylist", String.valueOf(Constant.CategoryArray.size()));
            }
        } catch (JSONException e) {
            // A parse error stops the loop and keeps whatever rows were added before it.
            e.printStackTrace();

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
        if (pbar.isShowing()) {
            pbar.dismiss();
        }
    }

    /**
     * finish runs after the default back handling, which already closes this activity in the usual
     * case.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Shows a single title per card, and hands the tapped category on through the static
     * Constant.cat_id instead of an Intent extra.
     */
    private class ItemListAdapterInner extends RecyclerView.Adapter<ItemListAdapterInner.MyViewHolder> {
        ArrayList<HashMap<String, String>> ctyArray;
        Context mcontext;

        public ItemListAdapterInner(Context applicationContext, ArrayList<HashMap<String, String>> categoryArray) {
            mcontext = applicationContext;
            ctyArray = categoryArray;
        }

        @Override
        public ItemListAdapterInner.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.itemlistitem, parent, false);

            return new ItemListAdapterInner.MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final ItemListAdapterInner.MyViewHolder ho, final int position) {

            // The id is not displayed; it is only read on tap.
            ho.itemlist.setText(ctyArray.get(position).get("title"));
            ho.rootlist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The id must be stored before CategoryShopList starts, since no extra carries
                    // it there.
                    Constant.cat_id = ctyArray.get(position).get("id");
                    Intent category_details = new Intent(mcontext, CategoryShopList.class);
                    category_details.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mcontext.startActivity(category_details);
                }
            });
        }

        @Override
        public int getItemCount() {
            return ctyArray.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            CardView rootlist;
            TextView itemlist;

            public MyViewHolder(View view) {
                super(view);
                rootlist = (CardView) view.findViewById(R.id.rootlist);
                itemlist = (TextView) view.findViewById(R.id.itemlist);
            }
        }
    }


    /**
     * Returns true only when all four permissions, coarse and fine location plus external storage
     * read and write, are already granted.
     */
    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
        int result1 = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int result2 = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        int result3 = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION);
        return result == PackageManager.PERMISSION_GRANTED && result1 == PackageManager.PERMISSION_GRANTED
                && result2 == PackageManager.PERMISSION_GRANTED && result3 == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * Only the two location permissions are requested, under PERMISSION_REQUEST_CODE.
     */
    private void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_REQUEST_CODE);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // The result is treated as granted when the first permission in the array is
                // granted; nothing is done in that case.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                        && (grantResults.length > 0)) {

                } else {
                    toastSetText("Permission Denied, You cannot access Current Location.");
                }
                break;
            default:
                toastSetText("default");
        }
    }

    /**
     * Shows text in a toast built from the custom altdialog_toast layout, centred vertically.
     */
    public void toastSetText(String text) {
        // Inflate the Layout
        LayoutInflater inflater = getLayoutInflater();
        // The layout's root is found as toast_rl in the current activity layout, and the inflated
        // view is then handed to the toast.
        View layout = inflater.inflate(R.layout.altdialog_toast, (ViewGroup) findViewById(R.id.toast_rl));
        TextView txt = (TextView) layout.findViewById(R.id.toast_txt);
        txt.setText(text);
        Toast tst = new Toast(getApplicationContext());
        tst.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        tst.setDuration(Toast.LENGTH_SHORT);
        tst.setView(layout);
        tst.show();
    }
}
