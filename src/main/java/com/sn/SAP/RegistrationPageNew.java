/*
 * An executive registers a new shop owner: name, email, mobile number and password, checked in
 * that order. They are posted to Constant.Register with the executive's saved token. On status 1
 * the new owner's token is kept in the "SAPRegister" preferences with AddProfile false, until
 * AddprofileNew adds the owner's shop, and AddprofileNew opens; otherwise the server's message is
 * shown.
 */
package com.sn.SAP;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Validation runs in onCreate's click handler; register sends the request, and its handler stores
 * the owner's token for AddprofileNew.
 */
public class RegistrationPageNew extends Activity {
    EditText name_txt, email_txt, mobile_txt, pwd_txt;
    ProgressDialog pbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registrationpage);
        name_txt = (EditText) findViewById(R.id.name);
        email_txt = (EditText) findViewById(R.id.email);
        mobile_txt = (EditText) findViewById(R.id.phone);
        pwd_txt = (EditText) findViewById(R.id.pwd_txt);

        findViewById(R.id.register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = name_txt.getText().toString();
                String email = email_txt.getText().toString();
                String mobile = mobile_txt.getText().toString();
                String pwd = pwd_txt.getText().toString();
                // Only emptiness is checked, and only the first empty field is reported: with
                // everything filled but the password, the toast reads Please Enter Password and
                // nothing is sent.
                if (name.length() > 0) {
                    if (email.length() > 0) {
                        if (mobile.length() > 0) {
                            if (pwd.length() > 0) {
                                register(name, email, mobile, pwd);
                            } else toastSetText("Please Enter Password");
                        } else toastSetText("Please Enter Mobile Number");
                    } else toastSetText("Please Enter Email");
                } else toastSetText("Please Enter Name");
            }
        });

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void register(String name, String email, String mobile, String pwd) {
        // The dialog can't be cancelled; onFinish dismisses it after either outcome.
        pbar = new ProgressDialog(this);
        pbar.setCancelable(false);
        pbar.setMessage("Loading...");
        pbar.show();
        RequestParams params = new RequestParams();
        params.put("name", name);
        params.put("email", email);
        params.put("mobileno", mobile);
        params.put("password", pwd);
        AsyncHttpClient client = new AsyncHttpClient();
        // The Token header carries the logged-in user's token from SAP, or is empty if none is
        // saved.
        client.addHeader("Token", getSharedPreferences("SAP", MODE_PRIVATE).getString("token", ""));
        client.post(Constant.Register, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String res) {
                try {
                    JSONObject jsonroot = new JSONObject(res);
                    if (jsonroot.getInt("status") == 1) {
                        // The owner's token goes to SAPRegister, a file apart from SAP, so the
                        // login kept in SAP stays as it was.
                        SharedPreferences.Editor editor = getSharedPreferences("SAPRegister", MODE_PRIVATE).edit();
                        editor.putString("token", jsonroot.getJSONObject("details").getString("token"));
                        // AddProfile false marks the owner as still without a shop; AddprofileNew
                        // sets it true once the shop is added.
                        editor.putBoolean("AddProfile", false);
                        // commit writes synchronously, so the token is stored before AddprofileNew
                        // reads it when sending.
                        editor.commit();
                        // Finishing before starting AddprofileNew takes this screen off the back
                        // stack, so back from the shop form doesn't return to a registration that
                        // already succeeded.
                        finish();
                        startActivity(new Intent(RegistrationPageNew.this, AddprofileNew.class));
                    } else {
                        // Any other status shows the server's message and keeps the typed fields
                        // for another try.
                        new AlertDialog.Builder(RegistrationPageNew.this).setMessage(jsonroot.getString("message"))
                                .setPositiveButton(android.R.string.yes, null).show();
                    }
                } catch (JSONException e) {
                    // A malformed answer, or one without details.token, is only printed: nothing
                    // is stored and the screen stays.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                // Runs for a non-2xx status or a failed connection; the fields stay filled.
                Toast.makeText(getApplicationContext(), "please check your network connection and try again", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                Log.d("request", "finish");
                // The dialog was shown in register, before the request, so it is there to dismiss.
                if (pbar.isShowing()) {
                    pbar.dismiss();
                }
            }
        });
    }

    /**
     * The same custom toast as AddprofileNew's: the text in altdialog_toast, centred vertically,
     * for the short duration.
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
