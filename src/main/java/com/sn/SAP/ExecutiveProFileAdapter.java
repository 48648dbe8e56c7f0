/*
 * Shows the same exc_item cards as ExecutiveOfProFileAdapter, but labels the title as a name and
 * the city value as an email, and a tap opens ExecutiveOfOwnerProFileList instead of an edit
 * screen. The RecyclerView drives it through onCreateViewHolder, onBindViewHolder and getItemCount
 * over a list of string maps held by reference. Unlike the edit adapter, no token is added to the
 * Intent.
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
 * Shares the caller's list, so any change made to it needs a notify call on this adapter before it
 * shows.
 */
public class ExecutiveProFileAdapter extends RecyclerView.Adapter<ExecutiveProFileAdapter.MyViewHolder> {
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
     * The passed context is later used to start the next activity, so it must outlive the list.
     */
    public ExecutiveProFileAdapter(Context applicationContext, ArrayList<HashMap<String, String>> profiles) {
        mcontext = applicationContext;
        profileArray = profiles;

    }

    @Override
    public ExecutiveProFileAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.exc_item, parent, false);

        return new ExecutiveProFileAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ExecutiveProFileAdapter.MyViewHolder holder, final int position) {
        holder.id.setText("ID : "+profileArray.get(position).get("id"));
        holder.name.setText("Name : "+profileArray.get(position).get("title"));
        // A missing city key throws here, since length() runs on the value. An empty string hides
        // the line, and a non-empty one shows it again on a recycled card.
        if(profileArray.get(position).get("city").length()>0)
        {
            holder.email.setVisibility(View.VISIBLE);
        }
        else {
            holder.email.setVisibility(View.GONE);
        }
        // The text is set even when the view is GONE, so showing it again needs no rebind.
        holder.email.setText("Email : "+profileArray.get(position).get("city"));
        holder.phoneno.setText("Mobile No : "+profileArray.get(position).get("phone"));

        // Uses the bind-time position to pick which row's values go into the extras.
        holder.rootlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extras below carry every map field the next screen may read; keys absent
                // from the map arrive as null.
                Intent editprofile=new Intent(mcontext,ExecutiveOfOwnerProFileList.class);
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
                // Needed because an application context can only start an activity in a new task.
                editprofile.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mcontext.startActivity(editprofile);
            }
        });


    }

    /**
     * The row count is read straight from the shared list on each call.
     */
    @Override
    public int getItemCount() {
        return profileArray.size();
    }
}
