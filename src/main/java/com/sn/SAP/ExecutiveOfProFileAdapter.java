/*
 * Shows a list of profile records, each a map of strings, as cards with ID, title, city and mobile
 * number, and opens EditprofileNew when a card is tapped. The RecyclerView calls
 * onCreateViewHolder to inflate exc_item cards, onBindViewHolder to fill a card from the map at
 * that position, and getItemCount for the row count. On a tap, the row's map values are copied
 * into Intent extras, along with a token read from the SAPRegister preferences.
 */
package com.sn.SAP;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds the caller's list by reference rather than a copy, so later changes to it appear only once
 * the caller notifies the adapter.
 */
public class ExecutiveOfProFileAdapter extends RecyclerView.Adapter<ExecutiveOfProFileAdapter.MyViewHolder> {
    ArrayList<HashMap<String, String>> profileArray;
    Context mcontext;
    public class MyViewHolder extends RecyclerView.ViewHolder {
        CardView rootlist;
        TextView id,name,email,phoneno;


        public MyViewHolder(View view) {
            super(view);
            rootlist=(CardView)view.findViewById(R.id.rootlist);
            id=(TextView)view.findViewById(R.id.id);
            name=(TextView)view.findViewById(R.id.name);
            email=(TextView)view.findViewById(R.id.email);
            phoneno=(TextView)view.findViewById(R.id.phone);
        }
    }

    /**
     * The context is used both to read preferences and to start the edit screen.
     */
    public ExecutiveOfProFileAdapter(Context applicationContext, ArrayList<HashMap<String, String>> profiles) {
        mcontext = applicationContext;
        profileArray = profiles;

    }

    @Override
    public ExecutiveOfProFileAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.exc_item, parent, false);

        return new ExecutiveOfProFileAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ExecutiveOfProFileAdapter.MyViewHolder holder, final int position) {
        holder.id.setText("ID : "+profileArray.get(position).get("id"));
        holder.name.setText("Title : "+profileArray.get(position).get("title"));
        // Each map must hold a non-null city, because length() is called on it. Both branches set
        // visibility so that a recycled card does not keep a GONE state from an earlier row.
        if(profileArray.get(position).get("city").length()>0)
        {
            holder.email.setVisibility(View.VISIBLE);
        }
        else {
            holder.email.setVisibility(View.GONE);
        }
        holder.email.setText("City : "+profileArray.get(position).get("city"));
        holder.phoneno.setText("Mobile No : "+profileArray.get(position).get("phone"));

        // The listener keeps the position it was bound with, so the extras come from that row of
        // profileArray when the card is tapped.
        holder.rootlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The token is read at tap time, not bind time, so a token saved after the list
                // appeared is still passed on; an empty string is sent when none is stored.
                String token=mcontext.getSharedPreferences("SAPRegister", Context.MODE_PRIVATE).getString("token", "");
                Intent editprofile=new Intent(mcontext,EditprofileNew.class);
                // Extras reuse the row map's keys, and a key missing from the map is sent as a
                // null extra.
                editprofile.putExtra("id",profileArray.get(position).get("id"));
                editprofile.putExtra("title",profileArray.get(position).get("title"));
                editprofile.putExtra("phone",profileArray.get(position).get("phone"));
                editprofile.putExtra("online",profileArray.get(position).get("online"));
                editprofile.putExtra("description",profileArray.get(position).get("description"));
                editprofile.putExtra("image",profileArray.get(position).get("image"));
                editprofile.putExtra("website",profileArray.get(position).get("website"));
                editprofile.putExtra("address",profileArray.get(position).get("address"));
                editprofile.putExtra("city",profileArray.get(position).get("city"));
                editprofile.putExtra("latitude",profileArray.get(position).get("latitude"));
                editprofile.putExtra("longitude",profileArray.get(position).get("longitude"));
                editprofile.putExtra("shops",profileArray.get(position).get("shops"));
                editprofile.putExtra("token",token);
                // NEW_TASK is required when mcontext is an application context, which cannot start
                // an activity without it.
                editprofile.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mcontext.startActivity(editprofile);
            }
        });


    }

    /**
     * The count follows the list size, so an empty list shows no cards.
     */
    @Override
    public int getItemCount() {
        return profileArray.size();
    }
}
