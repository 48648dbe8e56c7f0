/*
 * An executive's owners: the owner list of OwnerProFileList (its request with the saved token,
 * back, logout and mail), read as the executive's answer, one map per owner with its shops kept
 * as a JSON array string for ExecutiveOfOwnerProFileList.
 */
package com.sn.SAP;

import android.os.Bundle;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExecutiveProFileList extends OwnerProFileList {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.title)).setText("Owner List");
    }

    @Override
    protected void setAdapter() {
        totallist.setAdapter(new ExecutiveProFileAdapter(getApplicationContext(), Constant.ExecutiveProFileList));
    }

    @Override
    protected void getExe_pro_Json(String respon) {
        Constant.ExecutiveProFileList.clear();
        try {
            JSONObject jsonroot = new JSONObject(respon);
            if (jsonroot.getInt("status") == 1) {
                JSONArray owners = jsonroot.getJSONArray("details");
                for (int i = 0; i < owners.length(); i++) {
                    JSONObject owner = owners.getJSONObject(i);
                    HashMap<String, String> map = new HashMap<>();
                    map.put("id", owner.getString("id"));
                    map.put("title", owner.getString("name"));
                    map.put("city", owner.getString("email"));
                    map.put("phone", owner.getString("mobileno"));
                    map.put("shops", owner.getJSONArray("shops").toString());
                    Constant.ExecutiveProFileList.add(map);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
