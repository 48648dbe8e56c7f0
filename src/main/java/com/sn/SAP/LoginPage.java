/*
 * Collects a user ID, password and user type, checks them on the device, and posts them to the
 * login endpoint. A reply whose status is 1 has its details stored in the "SAP" preferences and in
 * the local profile table. The screen then closes, opens the next page for the chosen type, and
 * sends a status update carrying the new token. The spinner listener sets pos_id, and the login
 * click only sends a request once pos_id is nonzero. Both network calls show their progress
 * through the one shared pbar field.
 */
package com.sn.SAP;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.sn.SAP.Database.DataBaseAdapter;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPage extends Activity implements AdapterView.OnItemSelectedListener {
    EditText id,pwd_txt;
    CardView login;
    /**
     * Reassigned by getLoin and statusUpdate; each handler's onFinish dismisses whichever dialog
     * the field points to at that moment.
     */
    ProgressDialog pbar;

    // user type sent to the server: 0 = none selected, 2 = executive, 3 = owner
    int pos_id=0;
    private Uri uri;
    ImageView mImgView;
    private final int PICK_IMAGE = 400;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loginpage);
        id=(EditText)findViewById(R.id.id);
        pwd_txt=(EditText)findViewById(R.id.pwd_txt);
        login=(CardView)findViewById(R.id.login);
        mImgView=(ImageView)findViewById(R.id.imgview);

        Spinner dropdown = (Spinner)findViewById(R.id.spinner1);
        // Index 0 is a placeholder; onItemSelected turns indexes 1 and 2 into the server type
        // codes 2 and 3.
        String[] items = new String[]{"--Select Option--","Executive" ,"Owner"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, items);
        dropdown.setAdapter(adapter);
        dropdown.setOnItemSelectedListener(this);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String id_value=id.getText().toString();
                String pwd_value=pwd_txt.getText().toString();
                // The checks run in order: ID, then password, then type. The first empty or unset
                // value shows a centered toast, and no request is sent.
                if (id_value.length()>0){
                    if (pwd_value.length()>0){
                        // pos_id stays 0 until the spinner reports a selection other than the
                        // placeholder.
                        if(pos_id>0) {
                            getLoin(Constant.Login,id_value,pwd_value,pos_id);
                        }else toastSetText("Select Any One Option ");
                    }else toastSetText("Please Enter Password");
                }else toastSetText("Please Enter User ID");
            }
        });

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
    /**
     * Shows msg as the alert title with an empty body, using the Material alert theme on Lollipop
     * and later; the yes button only closes the dialog.
     */
    private void loginAlert(String msg){
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }

        builder.setTitle(msg).setMessage("")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
        if (position==0)pos_id=0;
        else if (position==1)pos_id=2;
        else if (position==2)pos_id=3;

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Sends email, password and type as form parameters. The post is asynchronous, so all
     * follow-up work happens in the handler callbacks. The one-element array lets the anonymous
     * handler write the body into a local it captures.
     */
    public String getLoin(String Url, final String id_value, String pwd_value, final int pos_id) {

        // Kept apart from pbar, which statusUpdate points at its own dialog before this
        // request's onFinish runs.
        final ProgressDialog loading = pbar = new ProgressDialog(this);
        // The dialog can't be cancelled, so the user waits until onFinish dismisses it.
        pbar.setCancelable(false);
        pbar.setMessage("Loading...");
        pbar.show();
        Log.d("request","loading...");
        final String[] response = {null};
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // The server key is "email" even though the field holds whatever was typed as the user ID.
        params.put("email",id_value);
        params.put("password",pwd_value);
        params.put("type",pos_id);
        client.post(Url,params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String res) {
                response[0] = res;
                if (res!=null) {
                    // the body carries the session token, so only its size is logged
                    Log.d("request response","length " + res.length());
                }
                try {
                    // Expects an integer "status". A value of 1 must come with a "details" object
                    // holding name, email, token and mobileno. Any other status shows the server's
                    // "message" in an alert.
                    JSONObject jsonlist = new JSONObject(res);
                    int status = jsonlist.getInt("status");
                    if (status==1){
                        JSONObject detialjson = jsonlist.getJSONObject("details");
                        // commit() writes synchronously, so the token is already saved when
                        // statusUpdate reads it back from these preferences.
                        SharedPreferences login= getSharedPreferences("SAP",MODE_PRIVATE);
                        SharedPreferences.Editor editor=login.edit();
                        editor.putInt("type",pos_id);
                        editor.putString("name",detialjson.getString("name"));
                        editor.putString("email",detialjson.getString("email"));
                        editor.putString("token",detialjson.getString("token"));
                        editor.putBoolean("login",true);
                        editor.putString("mobileno",detialjson.getString("mobileno"));
                        editor.commit();

                        DataBaseAdapter db=new DataBaseAdapter(getApplicationContext());
                        db.open();
                        // Only the token, name, email and mobile number are known at login; the
                        // remaining four columns get empty strings.
                        db.insert_profile(detialjson.getString("token"),detialjson.getString("name"),detialjson.getString("email"),detialjson.getString("mobileno"),"","","","");
                        // Type 2 (executive) opens registration and type 3 (owner) opens HomePage.
                        // Calling finish() first keeps this screen off the back stack.
                        if (pos_id==1){
                            finish();
                            Intent registerpage = new Intent(LoginPage.this, RegistrationPageNew.class);
                            startActivity(registerpage);
                        }else if(pos_id==2)
                        { finish();
                            Intent registerpage = new Intent(LoginPage.this, RegistrationPageNew.class);
                            startActivity(registerpage);
                        }
                        else if(pos_id==3) {
                            finish();
                            // HomePage reads this static page number, so it is set before the
                            // activity starts.
                            HomePage.pageno=1;
                            Intent intent=new Intent(LoginPage.this,HomePage.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            // The second setFlags call replaces the first one's value. The flags
                            // in effect clear the existing task, so HomePage becomes its root.
                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }
                        // The literal "1" is appended to the status update URL as sent.
                        statusUpdate(Constant.StatusUpdate + "1");
                    }else{
                        loginAlert(jsonlist.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                if (res!=null) {
                    Log.d("request error",res);
                }

            }
            @Override
            public void onFinish() {
                super.onFinish();
                Log.d("request","finish");
                if (loading.isShowing()){
                    loading.dismiss();
                }
            }
        });
        return response[0];
    }

    /**
     * Sends a GET with the saved token in a "Token" header, which is empty if none is stored. It
     * shows its own non-cancellable dialog through pbar.
     */
    private void statusUpdate(String Url) {
        String token= getSharedPreferences("SAP",MODE_PRIVATE).getString("token","");
        pbar = new ProgressDialog(this);
        pbar.setCancelable(false);
        pbar.setMessage("Status Updating...");
        pbar.show();
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Token",token);
        client.get(Url,null, new AsyncHttpResponseHandler() {

            @Override
            public void onFinish() {
                super.onFinish();
                Log.d("finish", "finish");
                // The success and failure callbacks also dismiss the dialog, so the isShowing
                // checks keep the repeated calls harmless.
                if (pbar.isShowing()) pbar.dismiss();
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // The body is decoded with the platform default charset and only logged.
                String response = new String(bytes);
                Log.d("status response", response);
                if(pbar.isShowing())pbar.dismiss();
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // Any failure, whatever the status code, is reported as a network problem.
                Toast.makeText(getApplicationContext(),"please check your network connection and try again",Toast.LENGTH_LONG).show();
                if(pbar.isShowing())pbar.dismiss();
            }
        });
    }

    /**
     * Inflates the custom toast layout, puts the text into toast_txt, and shows it centered
     * vertically for the short duration.
     */
    public void toastSetText(String text)
    {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.altdialog_toast,(ViewGroup) findViewById(R.id.toast_rl));
        TextView txt = (TextView) layout.findViewById(R.id.toast_txt);
        txt.setText(text);
        Toast tst=new Toast(getApplicationContext());
        tst.setGravity(Gravity.CENTER_VERTICAL,0,0);
        tst.setDuration(Toast.LENGTH_SHORT);
        tst.setView(layout);
        tst.show();
    }

    @Override
    public void onBackPressed() {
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
}
