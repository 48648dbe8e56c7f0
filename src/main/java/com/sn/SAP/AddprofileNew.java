/*
 * Adds the shop of the owner that RegistrationPageNew registered: title, description, the
 * categories picked in CategorySelectChipCloud, address, phone, city, website, the current
 * location when one is known and an optional image. Title, address and categories are checked as
 * EditprofileNew checks them. The form is posted to Constant.add_owner with the owner's token from
 * the "SAPRegister" preferences; on status 1 AddProfile is set true and the screen closes,
 * otherwise the server's message is shown.
 */
package com.sn.SAP;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Its callbacks share state: location is read once in onCreate, while url and selected_img are set
 * by onActivityResult and read later by send_file.
 */
public class AddprofileNew extends Activity {
    EditText title_txt, des_txt, address_txt, phone_txt, city_txt, website_txt;
    TextView category_view;
    ImageView img;
    ProgressDialog progress;
    Location location;
    private String url;
    /**
     * True only once the picked picture has been decoded into the preview; send_file attaches a
     * file only then.
     */
    boolean selected_img = false;
    /**
     * Request code for the image chooser, matched in onActivityResult.
     */
    private final int PICK_IMAGE = 400;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addprofilenew);
        // Clears the category state shared through Constant, so nothing picked on an earlier visit
        // is counted; the register check reads register_set_selected_category, which
        // CategorySelectChipCloud fills.
        Constant.register_set_selected_category.clear();
        Constant.selected_category_list = new ArrayList<>();
        Constant.OwnerCategory.clear();

        title_txt = (EditText) findViewById(R.id.title_txt);
        des_txt = (EditText) findViewById(R.id.description_txt);
        address_txt = (EditText) findViewById(R.id.address_txt);
        phone_txt = (EditText) findViewById(R.id.phone_txt);
        city_txt = (EditText) findViewById(R.id.city_txt);
        website_txt = (EditText) findViewById(R.id.website_txt);
        category_view = (TextView) findViewById(R.id.category_view);
        img = (ImageView) findViewById(R.id.img);

        // The location is taken only if fine location was already granted, since no permission is
        // asked for here; the network provider's last location is tried first and GPS second, and
        // if both are null the form goes without latitude and longitude.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
            location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location == null) {
                location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
        }

        category_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CategorySelectChipCloud fills the Constant category lists; its answer is read in
                // onActivityResult.
                startActivityForResult(new Intent(AddprofileNew.this, CategorySelectChipCloud.class), 110);
            }
        });
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent getIntent = new Intent(Intent.ACTION_GET_CONTENT);
                getIntent.setType("image/*");
                Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                pickIntent.setType("image/*");
                // The chooser offers GET_CONTENT apps and, as an extra option, the gallery's PICK;
                // both answer with a content URI under request code PICK_IMAGE.
                Intent chooserIntent = Intent.createChooser(getIntent, "Select Image");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{pickIntent});
                startActivityForResult(chooserIntent, PICK_IMAGE);
            }
        });
        findViewById(R.id.register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = title_txt.getText().toString();
                String add = address_txt.getText().toString();
                // Fields are checked in the order title, address, category, and only the first
                // missing one is reported; only length is tested, so a title of spaces passes.
                if (title.length() > 0) {
                    if (add.length() > 0) {
                        if (Constant.register_set_selected_category.size() > 0) {
                            send_file(title, add);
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
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            // The DATA column gives a file path, which the upload needs because it sends a File,
            // while the preview is decoded from the URI itself.
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = new CursorLoader(this, uri, proj, null, null, null).loadInBackground();
            // With no cursor, as some providers give, url keeps its earlier value while the
            // preview still shows and selected_img still turns true.
            if (cursor != null) {
                cursor.moveToFirst();
                url = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                cursor.close();
            }
            try {
                img.setImageBitmap(MediaStore.Images.Media.getBitmap(getContentResolver(), uri));
                selected_img = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Refreshes the category line when the category screen answers with result code 110; the
        // brackets of the list's text are stripped, so [Food, Books] shows as Food, Books.
        if (resultCode == 110) {
            category_view.setText(String.valueOf(Constant.selected_category_list).replace("[", "").replace("]", ""));
        }
    }

    private void send_file(String title, String address) {
        RequestParams params = new RequestParams();
        params.put("title", title);
        params.put("description", des_txt.getText().toString());
        // Categories go as one comma-separated string: a collection that prints as [3, 7] is sent
        // as 3, 7.
        params.put("category", String.valueOf(Constant.register_set_selected_category).replace("[", "").replace("]", ""));
        params.put("address", address);
        params.put("phone", phone_txt.getText().toString());
        params.put("city", city_txt.getText().toString());
        params.put("website", website_txt.getText().toString());
        if (location != null) {
            params.put("latitude", String.valueOf(location.getLatitude()));
            params.put("longitude", String.valueOf(location.getLongitude()));
        }
        // RequestParams.put throws when the file can't be found or the path is null; the empty
        // catch then lets the form go without an image instead of stopping it.
        if (selected_img) {
            try {
                params.put("image", new File(url));
            } catch (Exception e) {
            }
        }
        // The dialog can't be cancelled by back or by a tap outside it; onFinish dismisses it
        // after success and failure alike, including when the answer isn't valid JSON.
        progress = new ProgressDialog(this);
        progress.setCancelable(false);
        progress.setMessage("Loading...");
        progress.show();
        // The token is the new owner's, saved by RegistrationPageNew under SAPRegister, not the
        // logged-in executive's in SAP; with none saved, the header is sent empty.
        final SharedPreferences register = getSharedPreferences("SAPRegister", MODE_PRIVATE);
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Token", register.getString("token", ""));
        client.post(Constant.add_owner, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String res) {
                try {
                    JSONObject jsonroot = new JSONObject(res);
                    // Only status 1 counts as added: AddProfile is committed synchronously before
                    // the screen closes, and any other status shows the server's message and
                    // leaves the form filled for another try.
                    if (jsonroot.getInt("status") == 1) {
                        register.edit().putBoolean("AddProfile", true).commit();
                        Toast.makeText(getApplicationContext(), "Profile Added Successfully", Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        new AlertDialog.Builder(AddprofileNew.this).setMessage(jsonroot.getString("message"))
                                .setPositiveButton(android.R.string.yes, null).show();
                    }
                } catch (JSONException e) {
                    // A malformed answer is only printed; nothing is saved and the screen stays
                    // open.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                // Called for a non-2xx status or when no answer arrives; the form stays as it was.
                Toast.makeText(getApplicationContext(), "please check your network connection and try again", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (progress.isShowing()) {
                    progress.dismiss();
                }
            }
        });
    }

    /**
     * Shows the text in the altdialog_toast layout, centred vertically, for the short duration;
     * the tests read it back from toast_txt.
     */
    public void toastSetText(String text) {
        LayoutInflater inflater = getLayoutInflater();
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
