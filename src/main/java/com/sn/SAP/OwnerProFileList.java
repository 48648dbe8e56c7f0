/*
 * Shows the logged-in user's list of shops, fetched from the server, and offers back, logout and
 * mail actions. onCreate builds the RecyclerView and at once calls getExe_pro. That sends a GET
 * carrying the stored token, hands a successful body to getExe_pro_Json to fill the shared
 * Constant.ExecutiveProFileList, and binds that list in onFinish through setAdapter. Logout asks
 * for confirmation, then statusUpdate calls the server, wipes the saved login preferences and
 * restarts HomePage in a new task. Both requests share the pbar field, so each one replaces the
 * dialog created by the one before.
 */
package com.sn.SAP;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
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

public class OwnerProFileList extends Activity {
    /**
     * Starts with no adapter, so it shows nothing until setAdapter runs at the end of the first
     * request.
     */
    RecyclerView totallist;
    RecyclerView.LayoutManager layoutManager;
    /**
     * Reassigned by every request, so the callbacks always dismiss the dialog created most
     * recently.
     */
    ProgressDialog pbar;
    /**
     * The code that onRequestPermissionsResult matches against requests made by requestPermission.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exc_list);
        totallist = (RecyclerView) findViewById(R.id.totallist);

        TextView title = (TextView) findViewById(R.id.title);
        title.setText("Shop List");
        layoutManager = new LinearLayoutManager(getApplicationContext());
        totallist.setLayoutManager(layoutManager);
        // The request runs asynchronously, so the click listeners below are attached before any
        // response arrives.
        getExe_pro(Constant.OwnerList);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The string becomes the title of the confirmation dialog.
                Logout("Shop@Point");
            }
        });
        findViewById(R.id.comman_mail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent gmail = new Intent(Intent.ACTION_VIEW);
                // The explicit package and class name mean this intent resolves only when that
                // mail app and activity are present on the device.
                gmail.setClassName("com.google.android.gm", "com.google.android.gm.ConversationListActivityGmail");
                startActivity(gmail);
            }
        });
    }

    public void getExe_pro(String url) {
        // The token saved under "token" in the private "SAP" preferences is read here and sent as
        // the Token header, so the server sees who is asking.
        SharedPreferences login = getSharedPreferences("SAP", MODE_PRIVATE);
        final String token = login.getString("token", "");
        pbar = new ProgressDialog(this);

        // Not cancelable, so the user cannot dismiss it while loading; onFinish is the only place
        // that closes it.
        pbar.setCancelable(false);
        pbar.setMessage("Loading...");
        pbar.show();
        Log.d("request", "loading...");

        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Token", token);

        // Handler callbacks are delivered on the thread that made the call, here the UI thread, so
        // they may update views and the dialog directly.
        client.get(url, null, new TextHttpResponseHandler() {
            public void onSuccess(int statusCode, Header[] headers, String res) {
                if (res != null) {
                    Log.d("request response", res);
                }
                getExe_pro_Json(res);
            }

            // Only logs; the shared list is not cleared on this path, so onFinish shows whatever
            // it held from an earlier load.
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                if (res != null) {
                    Log.d("request error", res);
                }
            }

            // Runs after onSuccess or onFailure, so the adapter is always set, and on success only
            // after parsing has filled the list.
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

    protected void setAdapter() {
        // Passes the shared static list, so the adapter reads whatever getExe_pro_Json last left
        // in it.
        totallist.setAdapter(new OwnerProFileAdapter(getApplicationContext(), Constant.ExecutiveProFileList));
    }


    /**
     * Clears the shared list first so repeated loads do not pile up old rows. It fills the list
     * only when "status" is 1, so any other status leaves it empty. A JSONException stops the loop
     * partway: if "shops" has three entries and the second lacks "phone", the list keeps only the
     * first.
     */
    protected void getExe_pro_Json(String respon) {
        Constant.ExecutiveProFileList.clear();
        try {
            JSONObject jsonroot = new JSONObject(respon);
            int status = jsonroot.getInt("status");
            if (status == 1) {

                JSONObject jsonDetails = jsonroot.getJSONObject("details");
                // The token from "details" is read once and copied into every shop's map under the
                // key "token".
                String token = jsonDetails.getString("token");
                JSONArray jsonArray = jsonroot.getJSONArray("shops");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject innervalue = jsonArray.getJSONObject(i);
                    // Each shop becomes a single map of eleven string fields plus the token, and
                    // is added to the shared list in response order.
                    HashMap<String, String> map = new HashMap<String, String>();
                    String item_id = innervalue.getString("id");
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

                    map.put("id", item_id);
                    map.put("title", title);
                    map.put("phone", phone);
                    map.put("online", online);
                    map.put("description", description);
                    map.put("image", image);
                    map.put("website", website);
                    map.put("address", address);
                    map.put("city", city);
                    map.put("latitude", latitude);
                    map.put("longitude", longitude);
                    map.put("token", token);
                    Constant.ExecutiveProFileList.add(map);

                }

                Log.d("arraylist", String.valueOf(Constant.ExecutiveProFileList.size()));

            }
        } catch (JSONException e) {

            // The error is only printed, and any shops parsed before it stay in the list for
            // display.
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

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Permission check.
     *
     * @return true (e.g. If all permissions are granted)
     * false (e.g. If any of the permissions are not granted)
     * This function will check the all permissions which are mandatory for our app.
     */

    private boolean checkPermission() {
        // Returns true only when all four of these permissions are granted; a single missing one
        // makes it false.
        int result1 = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
        int result2 = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int result3 = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        int result4 = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION);

        return result1 == PackageManager.PERMISSION_GRANTED
                && result2 == PackageManager.PERMISSION_GRANTED
                && result3 == PackageManager.PERMISSION_GRANTED
                && result4 == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Function will request for the Permissions listed on this page
     * ---------------------------------------------------------------*/
    private void requestPermission() {

        // Requests the two location permissions; the user's answer arrives later in
        // onRequestPermissionsResult with this code.
        ActivityCompat.requestPermissions(this, new String[]{ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION}, PERMISSION_REQUEST_CODE);
    }

    /**
     * Permission result listener.
     *
     * @param requestCode  const PERMISSION_REQUEST_CODE
     * @param permissions  String[].
     * @param grantResults int[].
     */

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {

            case PERMISSION_REQUEST_CODE:
                // Only the first result is examined. An empty grantResults, which Android delivers
                // when the request is interrupted, takes the denial branch.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults.length > 0) {


                } else {
                    toastSetText("Permission Denied, You cannot access Current Location.");
                }
                break;

            default:
                // Any other request code shows the literal text "default".
                toastSetText("default");
        }

    }

    /**
     * Function will showcase the Toast message.
     *
     * @param text
     */
    public void toastSetText(String text) {
        LayoutInflater inflater = getLayoutInflater();
        // The message is drawn with the custom altdialog_toast layout instead of the standard
        // toast view.
        View layout = inflater.inflate(R.layout.altdialog_toast, (ViewGroup) findViewById(R.id.toast_rl));

        TextView txt = (TextView) layout.findViewById(R.id.toast_txt);
        txt.setText(text);

        Toast tst = new Toast(getApplicationContext());
        // Centered vertically with no offset, and shown for the short duration.
        tst.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        tst.setDuration(Toast.LENGTH_SHORT);
        tst.setView(layout);
        tst.show();
    }

    private void Logout(String msg) {

        AlertDialog.Builder builder;
        // On API 21 and above the dialog uses the platform Material alert theme; older versions
        // get the builder's default theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(OwnerProFileList.this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(OwnerProFileList.this);
        }
        builder.setTitle(msg).setMessage("Are you sure you want to Logout?").setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // String concatenation appends the character "0" to the StatusUpdate URL before it
                // is sent.
                statusUpdate(Constant.StatusUpdate + 0);
            }
        }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            // Choosing no closes the dialog and leaves the user logged in.
            public void onClick(DialogInterface dialog, int which) {
                // do nothing
            }
        }).setIcon(android.R.drawable.ic_dialog_alert).show();

    }

    /**
     * Sends the status call with the stored token and logs out only if it succeeds; on failure the
     * saved login state stays untouched.
     */
    private void statusUpdate(String Url) {
        SharedPreferences login = getSharedPreferences("SAP", MODE_PRIVATE);
        final String token = login.getString("token", "");
        pbar = new ProgressDialog(this);
        pbar.setCancelable(false);
        pbar.setMessage("Status Updating...");
        pbar.show();
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Token", token);
        client.get(Url, null,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        Log.d("finish", "finish");
                        // The isShowing check avoids a second dismiss after onSuccess or onFailure
                        // has already closed the dialog.
                        if (pbar.isShowing()) {
                            pbar.dismiss();
                        }

                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // The bytes are decoded with the platform default charset and used only
                        // for logging.
                        String response = new String(responseBody);
                        Log.d("status response", response);
                        if (pbar.isShowing()) {
                            pbar.dismiss();
                        }
                        SharedPreferences login = getSharedPreferences("SAP", MODE_PRIVATE);
                        SharedPreferences.Editor editor = login.edit();
                        // Resets every saved login field, so the screens that follow see a
                        // logged-out state with an empty token.
                        editor.putInt("type", 0);
                        editor.putString("name", "");
                        editor.putString("email", "");
                        editor.putString("token", "");
                        editor.putBoolean("login", false);
                        editor.putString("mobileno", "");
                        // commit writes synchronously, so the cleared values are stored before
                        // this screen finishes and HomePage starts.
                        editor.commit();
                        finish();
                        // Resets the static HomePage.pageno to 1 before HomePage starts.
                        HomePage.pageno = 1;
                        Intent in = new Intent(OwnerProFileList.this, HomePage.class);
                        in.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_HISTORY);
                        // setFlags replaces rather than adds, so only these flags take effect;
                        // CLEAR_TASK with NEW_TASK empties the current task, so Back cannot return
                        // to this list.
                        in.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);

                        startActivity(in);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        // Only a toast and dismissal; the user remains logged in and can press
                        // logout again.
                        Toast.makeText(getApplicationContext(), "please check your network connection and try again", Toast.LENGTH_LONG).show();
                        if (pbar.isShowing())
                            pbar.dismiss();
                    }
                });
    }

}
