/*
 * Lists city helpline contacts in a RecyclerView, one row per DrivemeEntity with the city, the
 * manager's name and the manager's mobile number. Each bind sets the labelled text and reattaches
 * a click listener on the row. That listener hands the tapped view and its position to the
 * AdapterClickListener from the constructor, which decides what a tap does.
 */
package lorbera.driveme.Adapter;

import lorbera.driveme.Interface.AdapterClickListener;
import lorbera.driveme.R;
import lorbera.driveme.pojo.DrivemeEntity;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class HelpNumberAdapter extends RecyclerView.Adapter<HelpNumberAdapter.HelpNumberHolder> {
    ArrayList<DrivemeEntity> list;
    Context context;

    AdapterClickListener clickListener;
    public HelpNumberAdapter(Context context, ArrayList<DrivemeEntity> list, AdapterClickListener clickListener)
    {
        this.context=context;
        this.list=list;
        this.clickListener=clickListener;
    }
    @Override
    public HelpNumberHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // A row is inflated only for a new holder; reused holders keep their views and get new
        // text on each bind.
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_number,null);

        return new HelpNumberHolder(view);
    }


    @Override
    public void onBindViewHolder(HelpNumberHolder holder, final int position) {
        // City and name get fixed "City: " and "Name: " prefixes, while the mobile number on the
        // next line is shown bare.
        holder.txt_city_name.setText("City: "+list.get(position).getCity_name());
        holder.txt_manager_name.setText("Name: "+list.get(position).getManager_name());
        holder.txt_manager_mobile.setText(list.get(position).getManager_mobile());
        // The position is captured as final at bind time, and the listener receives that index
        // into list.
        holder.relative_row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onAdapterClick(v,position);
            }
        });
    }


    @Override
    public int getItemCount() {
        return list.size();
    }
    public class HelpNumberHolder extends RecyclerView.ViewHolder
    {
        TextView txtRideType,txt_city_name, txt_manager_name,txt_manager_mobile;
        /**
         * Declared as LinearLayout, so the relative_row view in list_row_number must be a
         * LinearLayout for the cast in the constructor to succeed.
         */
        LinearLayout relative_row;
        public HelpNumberHolder(View itemView)
        {
            super(itemView);
            txt_manager_name=(TextView)itemView.findViewById(R.id.txt_manager_name);
            txt_city_name=(TextView) itemView.findViewById(R.id.txt_city_name);
            txt_manager_mobile=(TextView)itemView.findViewById(R.id.txt_manager_mobile);
            relative_row=(LinearLayout) itemView.findViewById(R.id.relative_row);
        }
    }
}
