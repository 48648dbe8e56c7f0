/*
 * Shows one shop profile and lets the owner edit it, change its main image, and add or delete
 * gallery images. onCreate reads the profile from the launching intent's extras and fills two
 * copies of every field: read-only TextViews and hidden EditTexts. It then starts two GET
 * requests, one for the owner's categories and one for the image gallery, and each rebuilds part
 * of the screen when it finishes. Picking an image stores its file path in url and sets
 * selected_img. Both the profile POST and the gallery-upload POST read these fields, and both send
 * the stored token in a "Token" header. Category ids travel through the shared
 * Constant.register_set_selected_category list: they are filled when categories load, checked
 * before saving, and sent with the save.
 */
package com.sn.SAP;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that both displays and edits one profile; which views are visible depends on whether
 * edit mode has been switched on.
 */
public class EditprofileNew extends Activity {
    Button choose;
    CardView register;
    EditText title_txt,category_txt,des_txt,address_txt,phone_txt,website_txt,city_txt;
    /**
     * Holds the last-known fix found in getCurrentLocation, or stays 0.0 when none is available;
     * Listener updates only log and never change these fields.
     */
    double lat=0.0,lng=0.0;
    private TextView category_view,title_view,description_view,address_view,phone_view,website_view,city_view;
    ProgressDialog progress,pbar;

    RelativeLayout category_rel,image_rel,edit_rel;
    ImageView img,selectedImg;
    /**
     * Replaced by the content URI returned from the image picker in onActivityResult.
     */
    Uri uri = Uri.parse("");
    private final int PICK_IMAGE = 400;
    /**
     * Filled from intent extras in onCreate. id is the profile id: it is sent in the edit request,
     * appended to the category URL, passed to the category screen and used as shop_id for gallery
     * uploads.
     */
    String id="", title_value="", phone="", online="", description="", image="",website="", address="", city="", latitude="", longitude="",title="";
    /**
     * Becomes true after any successful pick and is never reset; MoreImage attaches the file at
     * url, and send_file the one at main_url, only while it is true.
     */
    boolean selected_img = false;
    /**
     * Value of the "token" extra, sent as the "Token" header on every POST.
     */
    String extra_token_val = "";

    /**
     * Filesystem path resolved from the picked image's URI; both upload requests read the file
     * from this path.
     */
    private String url;
    /**
     * Path of the image last picked for the main image; send_file uploads it, never a gallery pick.
     */
    private String main_url;
    Button addimg,sendimg;
    TextView rel_title;
    /**
     * Category names from the owner-category response, joined into category_view by
     * setCategorytxt.
     */
    ArrayList<String> category_title = new ArrayList<>();
    /**
     * One map per gallery image with keys shop_id, shop_image_id, image and create_at; the adapter
     * reads this same list object.
     */
    ArrayList<HashMap<String,String>> ShopImageList = new ArrayList<HashMap<String, String>>();

    /**
     * 0 sends a picked image to the main image view, 1 sends it to the gallery preview. The
     * add-image controls set it to 1 and the main image controls back to 0.
     */
    int addImageFlag=0;
    /**
     * Copy of the "id" extra, used to build the gallery list URL when the screen opens and to
     * reload it after each upload or delete.
     */
    String shopid = "";

    /**
     * Request code that onRequestPermissionsResult matches to recognise this screen's permission
     * request.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    RecyclerView listview;
    RecyclerView.LayoutManager layoutManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editprofilenew);

        // One non-cancelable dialog shared by getOwnerCategoty and LoadAllImages; each dismisses
        // it in onFinish only if it is still showing, so the second request to finish does nothing
        // to it.
        pbar = new ProgressDialog(this);
        pbar.setCancelable(false);
        pbar.setMessage("Loading...");

        selectedImg = (ImageView)findViewById(R.id.selectedImg);

        addimg = (Button)findViewById(R.id.addimage) ;
        sendimg = (Button)findViewById(R.id.sendimage) ;

        // Starts with only the add button showing; onActivityResult swaps it for the send button
        // after a gallery pick, so an upload needs a picked image first.
        addimg.setVisibility(View.VISIBLE);
        sendimg.setVisibility(View.GONE);

        rel_title = (TextView)findViewById(R.id.rel_title);

        listview = (RecyclerView) findViewById(R.id.listview);
        // Horizontal strip for the gallery thumbnails, filled by setAdapter.
        layoutManager = new LinearLayoutManager(getApplicationContext(),LinearLayoutManager.HORIZONTAL,false);
        listview.setLayoutManager(layoutManager);


        // Location lookup starts only when all four permissions in checkPermission are already
        // granted; otherwise the system dialog is shown, and its result may start the lookup
        // later.
        if (checkPermission()) {
            getCurrentLocation();
        } else {
            if (!checkPermission()) {
                requestPermission();
            }
        }

        title_txt = (EditText)findViewById(R.id.title_txt);
        des_txt = (EditText)findViewById(R.id.description_txt);
        category_txt = (EditText)findViewById(R.id.category_txt);
        address_txt = (EditText)findViewById(R.id.address_txt);
        phone_txt = (EditText)findViewById(R.id.phone_txt);
        city_txt = (EditText)findViewById(R.id.city_txt);
        website_txt = (EditText)findViewById(R.id.website_txt);

        edit_rel = (RelativeLayout) findViewById(R.id.edit);

        // Only a stored "type" of 3 shows the edit toggle; any other value, including the default
        // 0, leaves the screen read-only.
        SharedPreferences sharedP = getSharedPreferences("SAP", MODE_PRIVATE);
        int type = sharedP.getInt("type", 0);
        if (type == 3) {
            edit_rel.setVisibility(View.VISIBLE);
        } else {
            edit_rel.setVisibility(View.GONE);
        }

        title_view = (TextView)findViewById(R.id.title_view);
        category_view = (TextView)findViewById(R.id.category_view);
        description_view = (TextView)findViewById(R.id.description_view);
        phone_view = (TextView)findViewById(R.id.phone_view);
        website_view = (TextView)findViewById(R.id.website_view);
        address_view = (TextView)findViewById(R.id.address_view);
        city_view = (TextView)findViewById(R.id.city_view);


        category_rel = (RelativeLayout)findViewById(R.id.category_rel);
        img = (ImageView) findViewById(R.id.img);
        image_rel = (RelativeLayout) findViewById(R.id.image_rel);
        choose = (Button) findViewById(R.id.choose);

        register = (CardView) findViewById(R.id.register);

        // Clicks on the category area do nothing until edit mode sets edit_btn_click. The category
        // screen is started with request code 120 and receives the profile id.
        category_rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (edit_btn_click) {
                    Intent category = new Intent(EditprofileNew.this, EditCategorySelectChipCloud.class);
                    category.putExtra("id", id);
                    startActivityForResult(category, 120);
                }
            }
        });

        SharedPreferences shared = getSharedPreferences("SAP", MODE_PRIVATE);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            Bundle bundle = getIntent().getExtras();
            // The gallery loads only when an "id" extra exists, so shopid and id hold the same
            // value here.
            if (bundle != null && bundle.containsKey("id")) {
                shopid = bundle.getString("id");
                LoadAllImages(Constant.ShopImageListUrl + shopid);
            }


            id  = extras.getString("id");
            title_value  = extras.getString("title");
            phone  = extras.getString("phone");
            online  = extras.getString("online");
            description  = extras.getString("description");
            image  = extras.getString("image");
            website  = extras.getString("website");
            address  = extras.getString("address");
            city  = extras.getString("city");
            latitude  = extras.getString("latitude");
            longitude  = extras.getString("longitude");
            extra_token_val = extras.getString("token");

            // An empty image URL shows the placeholder directly; a URL that fails to load falls
            // back to the same drawable through Picasso's error image.
            if (image.length()>0) {
                Picasso.with(getApplicationContext()).load(image).error(R.drawable.waterfalll).into(img);
            } else {
                img.setImageResource(R.drawable.waterfalll);
            }
            // The editable fields and the read-only views get the same values; edit mode only
            // changes which set is visible.
            title_txt.setText(title_value);
            des_txt.setText(description);
            address_txt.setText(address);
            phone_txt.setText(phone);
            city_txt.setText(city);
            website_txt.setText(website);

            title_view.setText(title_value);
            description_view.setText(description);
            address_view.setText(address);
            phone_view.setText(phone);
            city_view.setText(city);
            website_view.setText(website);
        }

        // Runs even when the intent has no extras; id then keeps its initial empty value and the
        // request goes to the bare category URL.
        getOwnerCategoty(Constant.OwnerCategoryUrl + id);

        shared.getBoolean("login", false);

        choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openChooseImgDialog();
                addImageFlag =0;
            }
        });
        image_rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openChooseImgDialog();
                addImageFlag =0;
            }
        });

        // Setting the flag after the chooser starts still works: the picker result arrives later
        // in onActivityResult, and by then addImageFlag is already set.
        addimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openChooseImgDialog();
                addImageFlag =1;
            }
        });

        selectedImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openChooseImgDialog();
                addImageFlag =1;
            }
        });

        // Uploads the image last picked into the gallery preview, under this profile's id.
        sendimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SendImage(id);
            }
        });


        // Checks run in order: title, then address, then a non-empty shared category-id list, and
        // only the first failure is reported. The text typed in category_txt is passed on, but
        // send_file sends the shared id list in its place.
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String title = title_txt.getText().toString();
                String cat = category_txt.getText().toString();
                String add = address_txt.getText().toString();
                if (title.length()>0) {
                    if (add.length()>0) {
                        if (Constant.register_set_selected_category.size()>0) {
                            String des = des_txt.getText().toString();
                            String city = city_txt.getText().toString();
                            String website = website_txt.getText().toString();
                            String phone = phone_txt.getText().toString();
                            send_file(title,des,cat,add,phone,city,website);
                        } else {
                            toastSetText("Please Select Category");
                        }
                    } else {
                        toastSetText("Please Enter Your Address");
                    }
                } else {
                    toastSetText("Please Enter title");
                }


            }
        });

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Turns on edit mode. It enables category editing, shows the image chooser and save card,
        // and swaps every read-only TextView for its EditText; there is no shown path back to
        // read-only mode.
        edit_rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edit_btn_click = true;
                toastSetText("Now Start Edit");
                choose.setVisibility(View.VISIBLE);
                register.setVisibility(View.VISIBLE);

                title_view.setVisibility(View.GONE);
                description_view.setVisibility(View.GONE);
                phone_view.setVisibility(View.GONE);
                website_view.setVisibility(View.GONE);
                address_view.setVisibility(View.GONE);
                city_view.setVisibility(View.GONE);

                title_txt.setVisibility(View.VISIBLE);
                des_txt.setVisibility(View.VISIBLE);
                address_txt.setVisibility(View.VISIBLE);
                phone_txt.setVisibility(View.VISIBLE);
                city_txt.setVisibility(View.VISIBLE);
                website_txt.setVisibility(View.VISIBLE);

                edit_rel.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Only hands off to MoreImage, which builds the upload request.
     */
    private void SendImage(String Shopid) {
        MoreImage(Shopid);

    }

    /**
     * Becomes true only in the edit_rel click handler and gates the category picker.
     */
    boolean edit_btn_click = false;
    /**
     * The one Listener that getCurrentLocation registers and onDestroy removes.
     */
    LocationListener listener = new Listener();
    /**
     * Registers the Listener on both the network and GPS providers, with a minimum of 1000 ms and 10
     * m between updates. It then reads the network provider's last fix and falls back to GPS when
     * that is null. If neither fine nor coarse location is granted at that point, it returns early
     * and skips the toast.
     */
    private void getCurrentLocation() {
        final LocationManager manager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 10, listener);
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 10, listener);
        Location lastKnownLocation = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (lastKnownLocation == null) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            lastKnownLocation = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        // When a last-known fix exists it is logged and stored in lat/lng; with no fix both stay
        // 0.0.
        if (lastKnownLocation != null) {
            handleLatLng(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude());
            lat = lastKnownLocation.getLatitude();
            lng = lastKnownLocation.getLongitude();
        }
        // Shown on every call that passes the permission check, including calls that already found
        // a fix.
        Toast.makeText(this.getApplicationContext(), "Trying to obtain GPS coordinates. Make sure you have location services on.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows pbar, sends a GET to url, and parses the body into category_title and the shared id
     * list on success. onFinish runs after both success and failure, then dismisses the dialog and
     * writes the names into category_view.
     */
    public void getOwnerCategoty(final String url){
        pbar.show();
        Log.d("request", "loading...");

        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url, null, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String res) {
                if (res!=null){
                    Log.d("request response", res);
                }
                getOwnerCategoryJson(res);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                if (res!=null){
                    Log.d("request error", res);
                }

                if (pbar.isShowing()) {
                    pbar.dismiss();
                }

            }
            // Because this runs after failure too, category_view then shows category_title as it
            // already was, with nothing new added.
            public void onFinish(){
                super.onFinish();
                Log.d("request","finish");
                if (pbar.isShowing()) {
                    pbar.dismiss();
                }
                setCategorytxt();
            }
        });

    }
    /**
     * Relies on List.toString. For example, ["Food", "Cafe"] becomes "[Food, Cafe]", and removing
     * the brackets gives "Food, Cafe"; an empty list gives an empty string.
     */
    private void setCategorytxt() {
        category_view.setText(String.valueOf(category_title).replace("[","").replace("]",""));
    }
    /**
     * Same join as setCategorytxt, but over Constant.selected_category_list.
     */
    private void setSelectedCategorytxt() {
        category_view.setText(String.valueOf(Constant.selected_category_list).replace("[","").replace("]",""));
    }

    /**
     * Clears category_title and Constant.register_set_selected_category first, so bad JSON or a
     * status other than 1 leaves them empty. Each entry in "details" adds its "name" to
     * category_title and its "id", parsed as an int, to the shared id list.
     */
    private void getOwnerCategoryJson(String res) {
        category_title.clear();
        Constant.register_set_selected_category.clear();
        try {
            JSONObject jsonroot = new JSONObject(res);
            int status = jsonroot.getInt("status");
            if (status ==1) {
                JSONArray details = jsonroot.getJSONArray("details");
                for (int i=0; i<details.length();i++){
                    JSONObject innervalue = details.getJSONObject(i);
                    String item_id = innervalue.getString("id");
                    String title = innervalue.getString("name");
                    category_title.add(title);
                    Constant.register_set_selected_category.add(Integer.parseInt(item_id));
                }

                Log.d("OwnerCategory", String.valueOf(Constant.OwnerCategory.size()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only logs the pair as "(lat,lng)"; both the last-known fix and every Listener update pass
     * through here.
     */
    private void handleLatLng(double latitude, double longitude) {
        Log.v("TAG", "("+latitude+","+longitude+")");
    }


    private void openChooseImgDialog() {


        Intent getIntent = new Intent(Intent.ACTION_GET_CONTENT);
        getIntent.setType("image/*");

        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickIntent.setType("image/*");

        Intent chooserIntent = Intent.createChooser(getIntent, "Select Image");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{pickIntent});

        startActivityForResult(chooserIntent, PICK_IMAGE);
    }

    /**
     * The picked image's URI is resolved to a file path for uploading, decoded to a bitmap for
     * preview, and then shown in the view that addImageFlag selects. A cancelled pick shows an
     * error toast and changes no state.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PICK_IMAGE:
                if (resultCode == RESULT_OK) {
                    uri = data.getData();
                    // The path is stored before the bitmap is decoded, so url is set even if
                    // decoding then throws IOException.
                    url = getRealPathFromURI(uri);
                    Log.d("profimg", String.valueOf(url));
                    try {
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), uri);
                        // Flag 1 previews the image in the gallery slot and shows the send button.
                        // Flag 0 previews it as the main image and restores the add button; that
                        // image is uploaded only when the profile is saved.
                        if (addImageFlag ==1) {
                            selectedImg.setImageBitmap(bitmap);
                            selected_img = true;
                            addimg.setVisibility(View.GONE);
                            sendimg.setVisibility(View.VISIBLE);
                        } else {
                            img.setImageBitmap(bitmap);
                            main_url = url;
                            selected_img = true;
                            addimg.setVisibility(View.VISIBLE);
                            sendimg.setVisibility(View.GONE);
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                }
                break;
        }
        if (resultCode == 120) {
            setSelectedCategorytxt();
        }
    }

    /**
     * Queries the MediaStore DATA column for the URI and returns the value from the first row, or
     * null when the provider gives no cursor. The path is what MoreImage and send_file wrap in a
     * File for upload.
     */
    private String getRealPathFromURI(Uri contentUri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        CursorLoader loader = new CursorLoader(this, contentUri, proj, null, null, null);
        Cursor cursor = loader.loadInBackground();
        if (cursor == null) {
            return null;
        }
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String result = cursor.getString(column_index);
        cursor.close();
        return result;
    }

    /**
     * Sends shop_id alone when nothing has been picked. If attaching the file throws, the
     * exception is swallowed and the request still goes out without "image".
     */
    private void MoreImage(String id) {
        RequestParams params = new RequestParams();
        params.put("shop_id",id);
        if(selected_img){
            try {
                params.put("image",new File(url));
            } catch(Exception e) {
            }
        }
        MoreImagePOST(params);

    }
    /**
     * A new non-cancelable dialog is stored in progress and shared with the other POST methods.
     * onSuccess and onFinish both dismiss it, and the isShowing check makes the second dismiss do
     * nothing.
     */
    private void MoreImagePOST(RequestParams params) {
        progress = new ProgressDialog(this);
        progress.setCancelable(false);
        progress.setMessage("Loading...");
        progress.show();

        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Token",extra_token_val);
        client.post(Constant.AddMoreProfileImageUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFinish() {
                super.onFinish();
                Log.d("finish", "finish");
                if (progress.isShowing()) {
                    progress.dismiss();
                }
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // The body is decoded with the platform default charset before JSON parsing.
                String response = new String(bytes);
                Log.d("fileupload_response", response);
                try {
                    moreImageJSON(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (progress.isShowing()) {
                    progress.dismiss();
                }

            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                Toast.makeText(getApplicationContext(), "please check your network connection and try again", Toast.LENGTH_LONG).show();
                if (progress.isShowing()) {
                    progress.dismiss();
                }
            }
        });
    }

    /**
     * Posts shop_image_id with the activity's token field in the header. On status 1 it reloads
     * the gallery and shows a confirmation that leaves the screen open; any other status shows the
     * server message in profileAlert, whose OK button closes the screen.
     */
    private void DeleteImagePOST(String shopimage_id,String extra_token_val) {
        progress = new ProgressDialog(this);
        progress.setCancelable(false);
        progress.setMessage("Loading...");
        progress.show();

        RequestParams params = new RequestParams();
        params.put("shop_image_id",shopimage_id);

        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Token",this.extra_token_val);
        client.post(Constant.DeleteShopImage, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFinish() {
                super.onFinish();
                Log.d("finish", "finish");
                if (progress.isShowing()) {
                    progress.dismiss();
                }
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String response = new String(bytes);
                Log.d("fileupload_response", response);

                if (response != null) {
                    JSONObject jsonobject = null;
                    try {
                        jsonobject = new JSONObject(response);
                        int status = jsonobject.getInt("status");
                        if (status == 1) {
                            LoadAllImages(Constant.ShopImageListUrl + shopid);
                            profileAlertImageUpload("Photo Deleted Successfully");

                        } else {
                            profileAlert("JSON : " + jsonobject.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (progress.isShowing()) {
                    progress.dismiss();
                }

            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                Toast.makeText(getApplicationContext(), "please check your network connection and try again", Toast.LENGTH_LONG).show();
                if (progress.isShowing()) {
                    progress.dismiss();
                }
            }
        });
    }

    /**
     * On status 1 the gallery reloads from the server, so the new image appears as a thumbnail,
     * and the OK button on the notice keeps the screen open. Any other status shows "JSON : " plus
     * the server message, and that dialog's OK button finishes the activity.
     */
    private void moreImageJSON(String response) throws JSONException {
        if(response!=null){

            JSONObject jsonobject = new JSONObject(response);
            int status = jsonobject.getInt("status");
            if(status == 1) {
                LoadAllImages(Constant.ShopImageListUrl + shopid);
                profileAlertImageUpload("Photo Upload Successfully");

            } else {
                profileAlert("JSON : " + jsonobject.getString("message"));
            }
        }
    }

    /**
     * The category ids go as one comma-separated string made from List.toString. For example, ids
     * [3, 7] become "[3, 7]", which is sent as "3, 7" under the key "categoty". The image is
     * attached only after a pick, and a failure to attach it is ignored.
     */
    private void send_file( String title, String description, String category,String address,String phone,String city,String website) {
        RequestParams params = new RequestParams();
        params.put("id",id );
        params.put("title",title);
        params.put("description",description);
        params.put("categoty",String.valueOf(Constant.register_set_selected_category).replace("[","").replace("]",""));
        params.put("address",address);
        params.put("phone",phone);
        params.put("city",city);
        params.put("website",website);

        if(selected_img && main_url != null){
            try {
                params.put("image",new File(main_url));
            } catch(Exception e) {
            }
        }
        posted(params);

    }

    /**
     * Posts the edit form to Constant.EditProfile with the Token header. A network failure shows a
     * toast and keeps the screen open so the user can retry.
     */
    private void posted(RequestParams params) {
        progress = new ProgressDialog(this);
        progress.setCancelable(false);
        progress.setMessage("Loading...");
        progress.show();

        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Token",extra_token_val);
        client.post(Constant.EditProfile, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFinish() {
                super.onFinish();
                Log.d("finish", "finish");
                if (progress.isShowing()) {
                    progress.dismiss();
                }
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String response = new String(bytes);
                Log.d("fileupload_response", response);
                try {
                    get_json(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (progress.isShowing()) {
                    progress.dismiss();
                }

            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                Toast.makeText(getApplicationContext(), "please check your network connection and try again", Toast.LENGTH_LONG).show();
                if (progress.isShowing()) {
                    progress.dismiss();
                }
            }
        });
    }

    /**
     * On status 1 the success dialog is shown and finish() is called at once, so the activity
     * closes without waiting for OK. Otherwise the server's "message" is shown.
     */
    private void get_json(String response) throws JSONException {
        if(response!=null){

            JSONObject jsonobject = new JSONObject(response);
            int status = jsonobject.getInt("status");
            if(status == 1) {
                profileAlert("Profile Updated Successfully");
                finish();
            } else {
                profileAlert("JSON : " + jsonobject.getString("message"));
            }
        }
    }


    /**
     * Uses the Material alert theme from Lollipop on. Its OK button finishes the activity, so
     * every message shown through it ends the screen.
     */
    private void profileAlert(String msg) {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setTitle("")
                .setMessage(msg)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Same dialog as profileAlert, but its OK button only dismisses it, so the user stays on the
     * screen after gallery changes.
     */
    private void profileAlertImageUpload(String msg) {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setTitle("")
                .setMessage(msg)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }


    //---------------------- Permission ---------------------//
    private boolean checkPermission() {
        // True only when coarse and fine location and read and write external storage are all
        // granted; one missing permission makes onCreate request permissions instead of reading
        // location.
        int result = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
        int result1 = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int result2 = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        int result3 = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION);

        return result == PackageManager.PERMISSION_GRANTED && result1 == PackageManager.PERMISSION_GRANTED && result2 == PackageManager.PERMISSION_GRANTED && result3 == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission() {
        // Asks for fine location, read storage and coarse location, in that order;
        // onRequestPermissionsResult reads grantResults by position in this order.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // Starts the location lookup when the first two answers, fine location and read
                // storage, are granted; anything else shows a denial toast.
                if (grantResults.length  > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults.length  > 0 && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults.length  > 0) {
                    getCurrentLocation();
                } else {
                    toastSetText("Permission Denied, You cannot access Current Location."); }
                break;

            default:
                toastSetText("default");
                break;
        }
    }

    /**
     * Location callbacks only forward each update to handleLatLng for logging; provider and status
     * changes are ignored.
     */
    private class Listener implements LocationListener
    {
        public void onLocationChanged(Location location)
        {
            double longitude = location.getLongitude();
            double latitude = location.getLatitude();
            handleLatLng(latitude, longitude);
        }
        public void onProviderDisabled(String provider) {}
        public void onProviderEnabled(String provider) {}
        public void onStatusChanged(String s, int i, Bundle b) {}
    }

    /**
     * Shows a short toast built from the altdialog_toast layout and centred vertically, used for
     * validation and permission messages.
     */
    public void toastSetText(String text){
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.altdialog_toast,(ViewGroup)findViewById(R.id.toast_rl));
        TextView txt = (TextView)layout.findViewById(R.id.toast_txt);
        txt.setText(text);
        Toast tst = new Toast(getApplicationContext());
        tst.setGravity(Gravity.CENTER_VERTICAL,0,0);
        tst.setDuration(Toast.LENGTH_SHORT);
        tst.setView(layout);
        tst.show();
    }

    //--------------------: Profile Image : -------------------//
    public void LoadAllImages(final String url){
        // Shows pbar and sends a GET to url. On success the body is parsed into ShopImageList.
        // onFinish runs after success or failure, dismisses the dialog and rebuilds the adapter,
        // so after a failure the list from the last successful load is shown again.
        pbar.show();
        Log.d("request", "loading...");

        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url, null, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String res) {
                if (res!=null){
                    Log.d("request response", res);
                }
                getShopImageJson(res);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                if (res!=null){
                    Log.d("request error", res);
                }

            }
            public void onFinish(){
                super.onFinish();
                Log.d("request","finish");
                if (pbar.isShowing()) {
                    pbar.dismiss();
                }
                setAdapter();
            }
        });

    }

    /**
     * Clears the list first, so a status other than 1 or bad JSON leaves an empty gallery. Every
     * entry must have all four keys; a missing key throws JSONException, and the list then keeps
     * only the entries added before it. The server's "shop_image" is stored under "image" because
     * the adapter reads that key.
     */
    private void getShopImageJson(String res) {
        ShopImageList.clear();
        try {
            JSONObject jsonroot = new JSONObject(res);
            int status = jsonroot.getInt("status");
            if (status ==1) {
                JSONArray details = jsonroot.getJSONArray("details");
                for (int i=0; i<details.length();i++){
                    JSONObject innervalue = details.getJSONObject(i);
                    HashMap<String,String>map = new HashMap<>();

                    String  shop_id = innervalue.getString("shop_id");
                    String  shop_image_id = innervalue.getString("shop_image_id");
                    String  shop_image = innervalue.getString("shop_image");
                    String  create_at = innervalue.getString("create_at");

                    map.put("shop_id",shop_id);
                    map.put("shop_image_id",shop_image_id);
                    map.put("image",shop_image);
                    map.put("create_at",create_at);

                    ShopImageList.add(map);
                }



            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * With an empty list, the gallery title and strip are hidden. A new adapter is attached every
     * time, so each load or delete redraws the whole strip.
     */
    private void setAdapter() {
        if (ShopImageList.size()>0) {
            rel_title.setVisibility(View.VISIBLE);
            listview.setVisibility(View.VISIBLE);

        } else {
            rel_title.setVisibility(View.GONE);
            listview.setVisibility(View.GONE);
        }
        ShopImageAdapter adapter = new ShopImageAdapter(ShopImageList,getApplicationContext());
        listview.setAdapter(adapter);
    }

    /**
     * Keeps the same list object it is given, so the list must not change between binding and
     * clicking.
     */
    private class ShopImageAdapter extends RecyclerView.Adapter<ShopImageAdapter.MyViewHolder>{
        private final ArrayList<HashMap<String,String>> arrayList;
        Context applicationContext;
        public ShopImageAdapter(ArrayList<HashMap<String, String>> arrayList, Context applicationContext) {
            this.arrayList = arrayList;
            this.applicationContext = applicationContext;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.shopimagewithdelete, parent, false);
            return  new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            // Loads the thumbnail with Picasso; no placeholder or error image is set, so a failed
            // load leaves the view empty.
            String img = arrayList.get(position).get("image");
            if(img.length()>0 && img!=null){
                Picasso.with(getApplicationContext()).load(img).into(holder.img);
            }

            holder.img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The viewer gets a clone of the full gallery list through the shared
                    // Constant.ImageArrayList and the tapped position as "current", so it opens at
                    // the image that was tapped.
                    Intent inten = new Intent(getApplicationContext(),ImageViewer.class);
                    Constant.ImageArrayList.clear();
                    Constant.ImageArrayList = (ArrayList) arrayList.clone();
                    inten.putExtra("current",position);
                    startActivity(inten);
                }
            });

            holder.shopdelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the position captured at bind time to look up that image's
                    // shop_image_id, then calls DeleteImagePOST, which reloads the list on
                    // success.
                    String id = arrayList.get(position).get("shop_image_id");
                    DeleteImagePOST(id,extra_token_val);
                }
            });
        }

        @Override
        public int getItemCount() {
            return arrayList.size();
        }
        public  class  MyViewHolder extends RecyclerView.ViewHolder{
            public ImageView img;
            RelativeLayout shopdelete;

            /**
             * Finds the thumbnail view and the delete area in the shopimagewithdelete row layout.
             */
            public MyViewHolder(View itemView) {
                super(itemView);
                img = (ImageView)itemView.findViewById(R.id.img);
                shopdelete = (RelativeLayout) itemView.findViewById(R.id.shopdelete);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes this activity; the extra finish() call has no
        // further effect.
        super.onBackPressed();
        finish();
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
        ((LocationManager)getSystemService(Context.LOCATION_SERVICE)).removeUpdates(listener);
        if (pbar.isShowing()) {
            pbar.dismiss();
        }
    }
}
