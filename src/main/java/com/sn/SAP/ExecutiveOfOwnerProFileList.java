/*
 * Shows a list of shops for an executive, parsed from a JSON array passed in the "shops" intent
 * extra into Constant.ExecutiveofOwnerProFileList and bound to a RecyclerView. getExe_pro can
 * instead fetch shops from a URL, sending the stored login token in a "Token" header, and parse
 * them into Constant.ExecutiveProFileList. A logout button asks for confirmation, then calls the
 * status endpoint with "0". Only after that request succeeds does it clear the login preferences
 * and restart HomePage in a fresh task. The class also checks and requests location and storage
 * permissions, and reports outcomes through a custom centred toast.
 */
package com.sn.SAP;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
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
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class ExecutiveOfOwnerProFileList extends Activity {
    RecyclerView totallist;
    ProgressDialog pbar;

    RecyclerView.LayoutManager layoutManager;
    /**
     * Request code for the location permission request; onRequestPermissionsResult handles only
     * this code and toasts "default" for any other.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exc_list);

        totallist = findViewById(R.id.totallist);

        TextView title1 = findViewById(R.id.title);
        // Overrides the title from the shared exc_list layout with the text "Shop List".
        title1.setText("Shop List");

        layoutManager = new LinearLayoutManager(getApplicationContext());
        totallist.setLayoutManager(layoutManager);

        Bundle bundle = getIntent().getExtras();

        if (bundle != null){
            String shopdetails= bundle.getString("shops");
            // Nothing is parsed or shown when the extra is missing, and the empty-list toast from
            // setAdapter is also skipped in that case.
            if (shopdetails != null && shopdetails != "") {
                try {
                    JSONArray jsonArray = new JSONArray(shopdetails);
                    // The shared list is cleared only once the extra parses as a JSON array, so
                    // the previous contents survive an unparsable extra.
                    Constant.ExecutiveofOwnerProFileList.clear();
                    for (int i=0;i<jsonArray.length();i++){
                        JSONObject innervalue = jsonArray.getJSONObject(i);
                        HashMap<String, String> map = new HashMap<>();
                        // All eleven keys are required; a missing one makes getString throw, which
                        // stops the loop, leaves only the earlier shops in the list and skips
                        // setAdapter.
                        String id = innervalue.getString("id");
                        String online = innervalue.getString("online");
                        String title = innervalue.getString("title");
                        String phone = innervalue.getString("phone");
                        String description = innervalue.getString("description");
                        String image = innervalue.getString("image");
                        String website = innervalue.getString("website");
                        String address = innervalue.getString("address");
                        String city = innervalue.getString("city");
                        String latitude = innervalue.getString("latitude");
                        String longitude = innervalue.getString("longitude");

                        map.put("id",id);
                        map.put("title",title);
                        map.put("phone",phone);
                        map.put("online",online);
                        map.put("description",description);
                        map.put("image",image);
                        map.put("website",website);
                        map.put("address",address);
                        map.put("city",city);
                        map.put("latitude",latitude);
                        map.put("longitude",longitude);
                        Constant.ExecutiveofOwnerProFileList.add(map);
                    }
                    setAdapter();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }


        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text passed here becomes the confirmation dialog's title.
                Logout("Shop@Point");
            }
        });

        findViewById(R.id.comman_mail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent gmail = new Intent(Intent.ACTION_VIEW);
                // Opens that package's activity directly by its explicit class name, with no data
                // attached.
                gmail.setClassName("com.google.android.gm", "com.google.android.gm.ConversationListActivityGmail");
                startActivity(gmail);
            }
        });
    }

    public void getExe_pro(String url) {

        SharedPreferences loginPreferences = getSharedPreferences("SAP", Context.MODE_PRIVATE);
        // The token defaults to "" when nobody has logged in, and it is still sent as the "Token"
        // header.
        String mytoken = loginPreferences.getString("token", "");

        pbar = new ProgressDialog(this);
        pbar.setCancelable(false);
        pbar.setMessage("Loading...");
        pbar.show();
        Log.d("request", "loading...");

        final String[] response = {null};
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Token",mytoken);
        client.get(url, null, new TextHttpResponseHandler() {
            // 1. Receive response as Plain Text / String
            @Override
            public void onSuccess(int statusCode, Header[] headers, String res) {
                response[0] = res;
                if (response[0] != null) {
                    Log.d("request response", response[0]);
                }
                // Fills Constant.ExecutiveofOwnerProFileList, which setAdapter shows; parsing
                // reads the "shops" key of the response object, not "details".
                getExe_pro_Json(response[0]);
            }

            // 2. Receive error response as Plain Text / String
            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                response[0] = res;
                if (response[0] != null) {
                    Log.d("request error", response[0]);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                Log.d("request", "finish");
                if (pbar.isShowing()) {
                    pbar.dismiss();
                }
                // onFinish runs after success or failure, so the list is rebound, or the empty
                // toast shown, either way.
                setAdapter();
            }
        });

    }

    private void setAdapter() {
        if (Constant.ExecutiveofOwnerProFileList.size() > 0) {
            // The adapter gets the list object itself, so later changes to the shared list are
            // visible through it.
            totallist.setAdapter(new ExecutiveOfProFileAdapter(getApplicationContext(), Constant.ExecutiveofOwnerProFileList));
        } else {
            toastSetText("Shop List is Empty");
        }
    }

    private void getExe_pro_Json(String respon) {
        // Cleared first, so a non-1 status or a parse error leaves the list empty.
        Constant.ExecutiveofOwnerProFileList.clear();
        try {
            JSONObject jsonroot = new JSONObject(respon);

            int flag = jsonroot.getInt("status");
            // Only status 1 reads the "shops" array; every element must carry the same eleven keys
            // as the intent extra.
            if (flag == 1) {
                JSONArray jsonArray = jsonroot.getJSONArray("shops");
                for (int i=0;i<jsonArray.length();i++){
                    JSONObject innervalue = jsonArray.getJSONObject(i);
                    HashMap<String, String> map = new HashMap<>();
                    String id = innervalue.getString("id");
                    String online = innervalue.getString("online");
                    String title = innervalue.getString("title");
                    String phone = innervalue.getString("phone");
                    String description = innervalue.getString("description");
                    String image = innervalue.getString("image");
                    String website = innervalue.getString("website");
                    String address = innervalue.getString("address");
                    String city = innervalue.getString("city");
                    String latitude = innervalue.getString("latitude");
                    String longitude = innervalue.getString("longitude");

                    map.put("id",id);
                    map.put("title",title);
                    map.put("phone",phone);
                    map.put("online",online);
                    map.put("description",description);
                    map.put("image",image);
                    map.put("website",website);
                    map.put("address",address);
                    map.put("city",city);
                    map.put("latitude",latitude);
                    map.put("longitude",longitude);
                    Constant.ExecutiveofOwnerProFileList.add(map);
                }
                Log.d("arraylist",String.valueOf(Constant.ExecutiveofOwnerProFileList.size()));

            }
        } catch (JSONException e) {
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
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(getApplicationContext(), ACCESS_COARSE_LOCATION);
        int resultwrite = ContextCompat.checkSelfPermission(getApplicationContext(), WRITE_EXTERNAL_STORAGE);
        int resultread = ContextCompat.checkSelfPermission(getApplicationContext(), READ_EXTERNAL_STORAGE);
        int resultfine = ContextCompat.checkSelfPermission(getApplicationContext(), ACCESS_FINE_LOCATION);


        // True only when all four permissions are granted; any one missing makes it false.
        return result == PackageManager.PERMISSION_GRANTED
                && resultwrite == PackageManager.PERMISSION_GRANTED
                && resultread == PackageManager.PERMISSION_GRANTED
                && resultfine == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission() {
        // Asks only for the two location permissions, so the storage checks in checkPermission are
        // not covered by this request.
        ActivityCompat.requestPermissions(this, new String[]{ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION}, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // Only the first result is checked, which belongs to fine location, the first
                // permission in the request array.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if (grantResults.length > 0) {
                    }

                } else {
                    // Shown when the first permission is denied or the result array is empty,
                    // which happens when the request is interrupted.
                    toastSetText("Permission Denied, You cannot access Current Location.");

                }

                break;
            default:
                toastSetText("default");
                break;
        }
    }

    /**
     * Custom Alert Toast
     *
     * @param message pass the message which is used to show in toast.
     */

    public void toastSetText(String message) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.altdialog_toast,
                (ViewGroup) findViewById(R.id.toast_rl));

        // set a message
        TextView txt = layout.findViewById(R.id.toast_txt);
        txt.setText(message);

        Toast tst = new Toast(getApplicationContext());
        tst.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        tst.setDuration(Toast.LENGTH_SHORT);
        tst.setView(layout);
        tst.show();
    }

    private void Logout(String msg) {
        android.support.v7.app.AlertDialog.Builder builder;
        // On API 21 and above, the dialog uses the platform Material alert theme; both build it
        // on the activity, whose window it needs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new android.support.v7.app.AlertDialog.Builder(ExecutiveOfOwnerProFileList.this,android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new android.support.v7.app.AlertDialog.Builder(ExecutiveOfOwnerProFileList.this);
        }
        builder.setTitle(msg)
                .setMessage("Are you sure you want to Logout?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // Sends the status value "0" to the server; local logout happens only in
                        // that request's onSuccess.
                        statusUpdate(Constant.StatusUpdate+"0");
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    // The handler is empty; the dialog closes without any further action.
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();

    }

    private void statusUpdate(String Url) {
        // Read at call time, so the header carries the token that is current when logout is
        // confirmed.
        final SharedPreferences loginPreferences = getSharedPreferences("SAP", Context.MODE_PRIVATE);
        final String mytoken = loginPreferences.getString("token", "");

        pbar = new ProgressDialog(this);
        pbar.setCancelable(false);
        pbar.setMessage("Status Updating...");
        pbar.show();

        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Token",mytoken);
        client.get(Url, null, new AsyncHttpResponseHandler() {
            @Override
            public void onFinish() {
                super.onFinish();
                Log.d("finish","finish");
                if (pbar.isShowing()) {
                    pbar.dismiss();
                }

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Decodes the body with the platform default charset, for logging only; the local
                // logout below runs whatever the body says.
                String response = new String(responseBody);
                Log.d("status response",response);
                if (pbar.isShowing()) {
                    pbar.dismiss();
                }

                SharedPreferences loginPreferences = getSharedPreferences("SAP", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = loginPreferences.edit();
                // Resets every login field to its empty default, so later screens reading "login"
                // see false.
                editor.putInt("type", 0);
                editor.putString("name", "");
                editor.putString("email", "");
                editor.putString("token", "");
                editor.putBoolean("login", false);
                editor.putString("mobileno", "");
                // commit writes synchronously, so the cleared values are stored before HomePage
                // starts and reads them.
                editor.commit();

                finish();
                // Resets HomePage's static page counter before HomePage starts, so it begins at
                // page 1.
                HomePage.pageno = 1;
                Intent gotomain = new Intent(ExecutiveOfOwnerProFileList.this,HomePage.class);
                gotomain.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // NEW_TASK with CLEAR_TASK clears the existing task and starts HomePage as its
                // root, so Back cannot return to the logged-in screens.
                gotomain.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(gotomain);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On network or server failure, the preferences stay untouched and the user
                // remains logged in.
                Toast.makeText(getApplicationContext(), "please check your network connection and try again", Toast.LENGTH_LONG).show();
                if (pbar.isShowing()) {
                    pbar.dismiss();
                }
            }

        });

    }

}
