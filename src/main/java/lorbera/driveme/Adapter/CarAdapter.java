/*
 * Shows an array of ItemData as rows with a car name, a car icon taken from a resource id and a
 * radio button. Selection is stored in the ItemData objects, so each bind restores the radio state
 * from isSelected. Tapping a radio marks that item alone as selected, stores its title in the
 * static carname for other code to read, and redraws all rows.
 */
package lorbera.driveme.Adapter;

import lorbera.driveme.R;
import lorbera.driveme.Setter_getter.ItemData;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class CarAdapter extends RecyclerView.Adapter<CarAdapter.ViewHolder> {

    private static RadioButton lastChecked = null;
    private static int lastCheckedPos = 0;
    private ItemData[] itemsData;
    /**
     * Title of the last car whose radio button was tapped; it stays empty until the first tap.
     * Being static, it is shared by every CarAdapter instance and keeps its value after the
     * adapter is gone.
     */
    static public String carname="";

    // Constructor
    public CarAdapter(ItemData[] itemsData) {
        this.itemsData = itemsData;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {

        // create a new view
        View itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_layout, null);
 
        // create ViewHolder
         
        return new ViewHolder(itemLayoutView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder,
                                 final int position) {
 
        // - get data from your itemsData at this position
        // - replace the contents of the view with that itemsData
        viewHolder.txtViewTitle.setText(itemsData[position].getTitle());
        // getImageUrl yields a drawable resource id here, since it is passed to setImageResource.
        viewHolder.imgViewIcon.setImageResource(itemsData[position].getImageUrl());
        // Radio state comes from the model on each bind, so a reused row shows the selection of
        // its new item rather than the old one.
        viewHolder.radio.setChecked(itemsData[position].isSelected());
        viewHolder.rel_layout.setTag(position);

        viewHolder.radio.setTag(position);

        viewHolder.radio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                carname=itemsData[position].getTitle();
                RadioButton cb = (RadioButton) v;

                // Only the tapped item is checked and selected, every other one is cleared, and
                // the rows are rebound so the screen shows that one choice.
                for(int i=0;i<itemsData.length;i++)
                {
                    itemsData[i].isChecked=i==position;
                    itemsData[i].setSelected(i==position);
                }
                // Checked directly as well, so the tapped button shows as checked before the
                // rebind from notifyDataSetChanged runs.
                cb.setChecked(true);
                notifyDataSetChanged();

            }
        });
    }

    // inner class to hold a reference to each item of RecyclerView 
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
 
        public TextView txtViewTitle;
        public ImageView imgViewIcon;
        public RelativeLayout rel_layout;
        public RadioButton radio;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            txtViewTitle = (TextView) itemLayoutView.findViewById(R.id.txt_carname);
            imgViewIcon = (ImageView) itemLayoutView.findViewById(R.id.img_car_icon);
            rel_layout = (RelativeLayout)itemLayoutView.findViewById(R.id.rel_layout);
            radio = (RadioButton) itemLayoutView.findViewById(R.id.radio);
            // The whole row gets this holder as its click listener, but onClick is empty, so only
            // the radio button changes the selection.
            itemLayoutView.setOnClickListener(this);
    
        }

        @Override
        public void onClick(View v) {
        }
    }

    @Override
    public int getItemCount() {
        return itemsData.length;
    }


}
