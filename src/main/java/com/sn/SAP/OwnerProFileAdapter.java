/*
 * Turns a list of store maps into cards that show id, title, city and phone, and opens
 * EditprofileNew for the tapped card. The caller supplies the list and the Context used to start
 * the activity, and the adapter reads from that same list for binding and clicks.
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

import static android.content.Intent.FLAG_ACTIVITY_NEW_TASK;

public class OwnerProFileAdapter extends RecyclerView.Adapter<OwnerProFileAdapter.MyViewHolder> {
    Context mcontext;
    ArrayList<HashMap<String, String>> profileArray;
    /**
     * Keeps the list reference it is given, so the caller's later changes to the list appear in
     * this adapter once it is notified.
     */
    public OwnerProFileAdapter(Context applicationContext, ArrayList<HashMap<String, String>> profiles) {
        this.mcontext=applicationContext;
        this.profileArray=profiles;
    }
    @Override
    public  MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.exc_item, parent, false);


        // Each row inflates exc_item, and the holder looks up its four text views and the card
        // once.
        return new OwnerProFileAdapter.MyViewHolder(itemView);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        CardView rootlist;
        TextView id;
        TextView name;
        TextView email;
        TextView phoneno;

        public MyViewHolder(View itemView) {
            super(itemView);
            rootlist = (CardView)itemView.findViewById(R.id.rootlist);
            id=(TextView)itemView.findViewById(R.id.id);
            name =(TextView)itemView.findViewById(R.id.name);
            email = (TextView)itemView.findViewById(R.id.email);
            phoneno = (TextView) itemView.findViewById(R.id.phone);
        }
    }

    /**
     * Adds a fixed label before each value; the view held in email shows the "city" entry.
     */
    @Override
    public void onBindViewHolder(final OwnerProFileAdapter.MyViewHolder holder, final int position) {
        holder.id.setText("ID : "+profileArray.get(position).get("id"));
        holder.name.setText("Title : "+profileArray.get(position).get("title"));
        holder.email.setText("City : "+profileArray.get(position).get("city"));
          holder.phoneno.setText("Mobile No : "+profileArray.get(position).get("phone"));
        // The listener keeps the position given at bind time and reads twelve keys from that row's
        // map into intent extras of the same names; a key absent from the map is passed as null.
        holder.rootlist.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent editprofile = new Intent(mcontext,EditprofileNew.class);
                editprofile.putExtra("id", profileArray.get(position).get("id"));
                editprofile.putExtra("title", profileArray.get(position).get("title"));
                editprofile.putExtra("phone", profileArray.get(position).get("phone"));
                editprofile.putExtra("online",profileArray.get(position).get("online"));
                editprofile.putExtra("description",profileArray.get(position).get("description"));
                editprofile.putExtra("image",profileArray.get(position).get("image"));
                editprofile.putExtra("website",profileArray.get(position).get("website"));
                editprofile.putExtra("address",profileArray.get(position).get("address"));
                editprofile.putExtra("city",profileArray.get(position).get("city"));
                editprofile.putExtra("latitude",profileArray.get(position).get("latitude"));
                editprofile.putExtra("longitude",profileArray.get(position).get("longitude"));
                editprofile.putExtra("token",profileArray.get(position).get("token"));
                // Needed because mcontext may be an application Context, which cannot start an
                // activity without a new task.
                editprofile.setFlags(FLAG_ACTIVITY_NEW_TASK);
                mcontext.startActivity(editprofile);
            }
        });

    }
    @Override
    public int getItemCount() {
        return profileArray.size();
    }
}
