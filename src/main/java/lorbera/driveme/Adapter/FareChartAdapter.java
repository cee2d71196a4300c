/*
 * Lists fare chart entries in a ListView, one row per DrivemeEntity with its day fare, night fare
 * and trip type. getView uses a view holder: a row is inflated only when there is no view to
 * reuse. Its text views are looked up once, given the medium Helvetica font and stored as the
 * view's tag. Later binds fetch them from the tag and only replace the text.
 */
package lorbera.driveme.Adapter;

import lorbera.driveme.R;
import lorbera.driveme.pojo.DrivemeEntity;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class FareChartAdapter extends BaseAdapter {


    Context context;
    ArrayList<DrivemeEntity> list;
    ArrayList<DrivemeEntity> values = new ArrayList<DrivemeEntity>();

    private ArrayList<DrivemeEntity> storePerson;
    Typeface type, type2, type3;
    TextView button_submit;
    Integer selected_position = -1;
    String city_id = "";
    CheckBox chckbox_city;

    public FareChartAdapter(Context context, ArrayList<DrivemeEntity> list) {
        this.list = list;
        this.context = context;
        type2 = Typeface.createFromAsset(context.getAssets(), "fontawesome-webfont.ttf");
        // This is the font applied to each row's text views when the holder is built.
        type = Typeface.createFromAsset(context.getAssets(), "HelveticaNeueLTStd-Md.otf");
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the list position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        try {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.list_fare_chart_row, null);
                viewHolder = new ViewHolder();
                try {

                    viewHolder.txt_base_fare_day = (TextView) convertView.findViewById(R.id.txt_base_fare_day);
                    viewHolder.txt_base_fare_day.setTypeface(type);

                    viewHolder.txt_base_fare_night = (TextView) convertView.findViewById(R.id.txt_base_fare_night);
                    viewHolder.txt_base_fare_night.setTypeface(type);

                    viewHolder.txt_travel_type = (TextView) convertView.findViewById(R.id.txt_travel_type);
                    viewHolder.txt_travel_type.setTypeface(type);

                    convertView.setTag(viewHolder);

                } catch (Exception e) {
                    // If the view lookup fails, the new row is returned without a holder tag and
                    // without any text set.
                    return convertView;
                }
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Fares get the rupee sign in front and "/-" after, so a day fare of 250 reads ₹250/-.
            viewHolder.txt_base_fare_day.setText(
                    ("\u20B9") + list.get(position).getBase_fare_day() + "/-");

            viewHolder.txt_base_fare_night.setText(
                    "\u20B9" + list.get(position).getBase_fare_night() + "/-");

            // Code "1" is One way, "2" is Round Trip, and any other value is Outstation.
            if (list.get(position).getTravel_type().equals("1"))
                viewHolder.txt_travel_type.setText("One way");
            else if (list.get(position).getTravel_type().equals("2"))
                viewHolder.txt_travel_type.setText("Round Trip");
            else
                viewHolder.txt_travel_type.setText("Outstation");


        } catch (Exception ex) {

        }
        // Any exception while filling is ignored and the row is still returned, possibly still
        // showing the text of the item it held before.
        return convertView;
    }

    /**
     * Holds a row's views so they are found once per inflated row; getView fills only the two fare
     * fields and the trip type field.
     */
    static class ViewHolder {
        private TextView txt_City_name;
        private TextView txt_base_fare_day;
        private TextView txtDesc;
        private TextView txtTime, txt_travel_type, txt_base_fare_night;
        private ImageView img;
        private Button btnCancel;
        private CheckBox chckbox_city;

    }
}
