/*
 * Binds a list of ride bookings into RecyclerView rows showing date and time, pickup and drop
 * addresses, trip type, car type, a colour-coded status label, fare, driver name and a round
 * driver photo. onBindViewHolder reads each BookingStatusListModel by position and turns its
 * coordinates into address text through getAddress and the platform Geocoder. The status code then
 * decides which of the date, time, fare, address and payment-pending views are visible. Taps on
 * the row and on the pending label both go to the AdapterClickListener given to the constructor,
 * along with the bound position, so the listener tells them apart by the view it receives.
 */
package lorbera.driveme.Adapter;

import lorbera.driveme.Constant_url.Constant_url;
import lorbera.driveme.Interface.AdapterClickListener;
import lorbera.driveme.R;
import lorbera.driveme.customview.CircleTransform;
import lorbera.driveme.pojo.BookingStatusListModel;

import android.content.Context;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BookingStatusAdapter  extends RecyclerView.Adapter<BookingStatusAdapter.BookingStatusHolder> {
    /**
     * Backing data read by position on every bind; the adapter keeps the caller's list reference,
     * so changes to it show only after the caller notifies the adapter.
     */
    ArrayList<BookingStatusListModel> list;
    /**
     * Used both to build the Geocoder in getAddress and to start Picasso image loads.
     */
    Context context;

    AdapterClickListener clickListener;
    public BookingStatusAdapter(Context context, ArrayList<BookingStatusListModel> list, AdapterClickListener clickListener)
    {
        this.context=context;
        this.list=list;
        this.clickListener=clickListener;
    }
    @Override
    public BookingStatusHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // A row is inflated only when a new holder is created; RecyclerView then reuses holders
        // for other positions, which is why each bind must reset every view it may change.
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.row_new_driver_booking,null);

        return new BookingStatusHolder(view);
    }


    @Override
    public void onBindViewHolder(BookingStatusHolder holder, final int position) {
        try{
            // Cleared first, so a row whose coordinates fail below shows no addresses rather than
            // those of the row this holder showed before.
            holder.txt_source.setText("");
            holder.txt_destination.setText("");
            // throws when no date is set, which falls back to the plain date text; otherwise the
            // date part is what the rows that show txtDate display
            holder.txtDate.setText(list.get(position).date.split(" ")[0]);
            holder.txtDate.setVisibility(View.GONE);
            // The time is prefixed with "@ ", so a booking_time of 10:30 shows as "@ 10:30";
            // statuses 5 and 6 later replace it with the start time.
            holder.txtTime.setText("@ "+list.get(position).booking_time);
            holder.txtTime.setVisibility(View.VISIBLE);
            // Double.valueOf throws on a missing or non-numeric coordinate, which jumps to the
            // catch with both addresses left blank; the destination is looked up only after the
            // pickup lookup succeeded.
            holder.txt_source.setText(getAddress(Double.valueOf(list.get(position).pickup_lat),Double.valueOf(list.get(position).pickup_log)));
            holder.txt_destination.setText(getAddress( Double.valueOf(list.get(position).destination_lat),Double.valueOf(list.get(position).destination_log)));
        }catch (Exception e)
        {
            // Any failure in the try lands here, not only a missing date: the full date string is
            // shown and the time hidden, though every status branch below sets the date and time
            // visibility again.
            holder.txtDate.setText(list.get(position).date);
            holder.txtTime.setVisibility(View.GONE);
        }



        // Trip type codes "1" and "2" map to their labels; every other value is shown as
        // OUTSTATION.
        if(list.get(position).travel_type.equals("1"))
        {
            holder.txtRideStatus.setText("One Way");
        }else if(list.get(position).travel_type.equals("2"))
        {
            holder.txtRideStatus.setText("Round Trip");
        }else
        {
            holder.txtRideStatus.setText("OUTSTATION");
        }

        holder.txtcar_Type.setText(list.get(position).car_type);

        // Reset to visible on each bind, because the cancelled branch hides it and a reused holder
        // would otherwise keep the address block hidden.
        holder.lnr_address.setVisibility(View.VISIBLE);
        // Each status branch sets the label, its colour and the visibility of date, time, fare and
        // the pending label, so a recycled row never keeps another status's layout. For example,
        // status "5" shows "On " plus start_time and the real fare, while "1" shows a fare of ₹0.
        if(list.get(position).status.equals("1"))//assigned
        {
            holder.txtRideType.setText("Assigned");
            holder.txtRideType.setTextColor(Color.parseColor("#4CAF50"));
            holder.txtPending.setVisibility(View.GONE);
            holder.txtDate.setVisibility(View.VISIBLE);
            holder.txtTime.setVisibility(View.VISIBLE);
            holder.txtfare.setVisibility(View.VISIBLE);
            holder.txtfare.setText("₹"+0);
            holder.txtdriver_name.setText(list.get(position).name);

        }else if(list.get(position).status.equals("0")||list.get(position).status.equals("3"))//pending
        {
            holder.txtRideType.setText("Assigning");
            holder.txtRideType.setTextColor(Color.parseColor("#F44336"));
            holder.txtPending.setVisibility(View.GONE);
            holder.txtDate.setVisibility(View.VISIBLE);
            holder.txtTime.setVisibility(View.VISIBLE);
            holder.txtfare.setVisibility(View.VISIBLE);
            holder.txtfare.setText("₹"+0);
            holder.txtdriver_name.setText("N.A");

        }else if(list.get(position).status.equals("2"))//cancelled
        {
            holder.txtRideType.setText("Cancelled");
            holder.txtRideType.setTextColor(Color.parseColor("#FF0000"));
            holder.txtPending.setVisibility(View.GONE);
            holder.txtDate.setVisibility(View.GONE);
            holder.txtTime.setVisibility(View.VISIBLE);
            holder.txtfare.setVisibility(View.VISIBLE);
            holder.lnr_address.setVisibility(View.GONE);
            holder.txtfare.setText("₹"+0);
            holder.txtdriver_name.setText("N.A");

        }else if(list.get(position).status.equals("5"))//completed
        {
            holder.txtRideType.setText("Completed");
            holder.txtRideType.setTextColor(Color.parseColor("#00A6E3"));
            holder.txtTime.setText("On "+list.get(position).start_time);
            holder.txtPending.setVisibility(View.GONE);
            holder.txtDate.setVisibility(View.GONE);
            holder.txtTime.setVisibility(View.VISIBLE);
            holder.txtfare.setVisibility(View.VISIBLE);
            holder.txtfare.setText("₹"+list.get(position).fare);
            holder.txtdriver_name.setText(list.get(position).name);

        }else if(list.get(position).status.equals("6"))//completed, payment pending
        {
            holder.txtRideType.setText("Completed");
            holder.txtRideType.setTextColor(Color.parseColor("#00A6E3"));
            // Status "6" is the only branch that shows txtPending, whose tap is reported to the
            // click listener below.
            holder.txtPending.setVisibility(View.VISIBLE);
            holder.txtDate.setVisibility(View.GONE);
            holder.txtTime.setVisibility(View.VISIBLE);
            holder.txtTime.setText("On "+list.get(position).start_time);
            holder.txtfare.setVisibility(View.VISIBLE);
            holder.txtfare.setText("₹"+list.get(position).fare);
            holder.txtdriver_name.setText(list.get(position).name);

        }else if(list.get(position).status.equals("4"))//started
        {
            holder.txtRideType.setText("Started");
            holder.txtRideType.setTextColor(Color.parseColor("#4CAF50"));

            holder.txtPending.setVisibility(View.GONE);
            holder.txtDate.setVisibility(View.VISIBLE);
            holder.txtTime.setVisibility(View.VISIBLE);
            holder.txtfare.setVisibility(View.VISIBLE);
            holder.txtfare.setText("₹"+list.get(position).fare);
            holder.txtdriver_name.setText(list.get(position).name);

        }
        else //cancel
        {
            // Any status code not matched above ends here and hides date, time and fare
            // altogether.
            holder.txtRideType.setText("Cancel");
            holder.txtRideType.setTextColor(Color.parseColor("#797980"));
            holder.txtDate.setVisibility(View.GONE);
            holder.txtTime.setVisibility(View.GONE);
            holder.txtfare.setVisibility(View.GONE);
            holder.txtPending.setVisibility(View.GONE);
            holder.txtfare.setText("₹"+0);
            holder.txtdriver_name.setText("N.A");

        }


        // The photo URL is the driver image base path plus user_img. If the load fails, Picasso
        // shows the ic_person drawable, and CircleTransform crops the result before it goes into
        // the image view.
        Picasso.with(context).load(Constant_url.IMAGE_PATH_DRIVER+list.get(position).user_img).error(R.drawable.ic_person).transform(new CircleTransform()).into(holder.imgUserProfile);
        // Listeners are reattached on every bind so they capture this bind's position; the
        // receiver gets the tapped view to know whether the row or the pending label was hit.
        holder.relativeRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onAdapterClick(v,position);
            }
        });
        holder.txtPending.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onAdapterClick(v,position);
            }
        });
    }

    /**
     * Reverse-geocodes one point into "address line, city, state, country" using only the first
     * result. With no result or an IOException every part stays empty and the text is just ", , ,
     * "; a part the Address lacks comes back null and is joined as the word null.
     */
    public String getAddress(double latitude,double longitude)
    {
        String address="", city="", state="", country="";

        Geocoder geocoder= new Geocoder(context, Locale.getDefault());
        List<Address> addresses = null;
        try {
            addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if(addresses.size() > 0) {

                address= addresses.get(0).getAddressLine(0);
                city= addresses.get(0).getLocality();
                state= addresses.get(0).getAdminArea();
                country= addresses.get(0).getCountryName();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

         return address+", "+city+", "+state+", "+country;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
    /**
     * Looks up each row view once when the holder is created, so binds only set text, colours and
     * visibility.
     */
    public class BookingStatusHolder extends RecyclerView.ViewHolder
    {
        TextView txtRideStatus,txtcar_Type, txtRideType,txtDate,txtTime,txtdriver_name,txtfare,txtstartTime, txtendTime,txt_source,txt_destination,txtPending;
        ImageView imgUserProfile;
        RelativeLayout relativeRow,rel_bottom;
        LinearLayout lnr_address;
        public BookingStatusHolder(View itemView)
        {

            super(itemView);
            imgUserProfile=(ImageView)itemView.findViewById(R.id.imgUserProfile);
            txtfare=(TextView) itemView.findViewById(R.id.txtfare);
            txtcar_Type=(TextView) itemView.findViewById(R.id.txtcar_Type);
            txtDate=(TextView) itemView.findViewById(R.id.txtDate);
            txtTime=(TextView) itemView.findViewById(R.id.txtTime);
            txtRideStatus=(TextView) itemView.findViewById(R.id.txtRideStatus);
            txtRideType=(TextView) itemView.findViewById(R.id.txtRideType);
            txtPending=(TextView) itemView.findViewById(R.id.txtPending);
            txtdriver_name=(TextView) itemView.findViewById(R.id.txtdriver_name);
            txt_source=(TextView) itemView.findViewById(R.id.txt_source);
            txt_destination=(TextView) itemView.findViewById(R.id.txt_destination);
            relativeRow=(RelativeLayout) itemView.findViewById(R.id.relativeRow);
            rel_bottom=(RelativeLayout) itemView.findViewById(R.id.rel_bottom);
            lnr_address=(LinearLayout) itemView.findViewById(R.id.lnr_address);

        }
    }
}
