package lorbera.driveme.Adapter;

import lorbera.driveme.Activity.ChatPage;
import lorbera.driveme.R;
import lorbera.driveme.pojo.DrivemeEntity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Lists the cities with a checkbox each. Only one city is checked at a time (isSelected "true");
 * the submit view given by Select_city opens the chat page for the checked city.
 */
public class SelectCityAdapter extends BaseAdapter {


    Context context;
    ArrayList<DrivemeEntity> list;
    Typeface type, type2;
    TextView button_submit;
    /**
     * Position of the checked city, or -1 while none is checked.
     */
    Integer selected_position = -1;
    String city_id = "";

    public SelectCityAdapter(Context context, ArrayList<DrivemeEntity> list, TextView button_submit) {
        this.list = list;
        this.button_submit = button_submit;
        this.context = context;
        type2 = Typeface.createFromAsset(context.getAssets(), "fontawesome-webfont.ttf");
        type = Typeface.createFromAsset(context.getAssets(), "HelveticaNeueLTStd-Md.otf");

        // Submit opens the chat page with the id of the checked city; with none checked it only
        // shows a toast.
        this.button_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                city_id = "";
                for (int i = 0; i < SelectCityAdapter.this.list.size(); i++) {
                    if ("true".equals(SelectCityAdapter.this.list.get(i).getIsSelected())) {
                        city_id = SelectCityAdapter.this.list.get(i).getCity_id();
                        break;
                    }
                }
                if (city_id.equals("")) {
                    Toast.makeText(SelectCityAdapter.this.context, "Please select a city", Toast.LENGTH_SHORT).show();
                } else {
                    Intent i = new Intent(SelectCityAdapter.this.context, ChatPage.class);
                    i.putExtra("city_id", city_id);
                    SelectCityAdapter.this.context.startActivity(i);
                }
            }
        });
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_select_city_row, null);
            viewHolder = new ViewHolder();
            viewHolder.chckbox_city = (CheckBox) convertView.findViewById(R.id.chckbox_city);
            viewHolder.txt_City_name = (TextView) convertView.findViewById(R.id.txt_City_name);
            viewHolder.txt_City_name.setTypeface(type);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.txt_City_name.setText(list.get(position).getCity_name());
        viewHolder.chckbox_city.setChecked("true".equals(list.get(position).getIsSelected()));

        // The checkbox has already toggled itself when its click arrives; a tap on the rest of the
        // row toggles the city the same way.
        viewHolder.chckbox_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCity(position, viewHolder.chckbox_city.isChecked());
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCity(position, !"true".equals(list.get(position).getIsSelected()));
            }
        });
        return convertView;
    }

    /**
     * Checks the city at position and unchecks all others, or unchecks it when checked is false.
     */
    private void selectCity(int position, boolean checked) {
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setIsSelected("false");
        }
        if (checked) {
            list.get(position).setIsSelected("true");
            selected_position = position;
            city_id = list.get(position).getCity_id();
        } else {
            selected_position = -1;
            city_id = "";
        }
        notifyDataSetChanged();
    }

    static class ViewHolder {
        private TextView txt_City_name;
        private CheckBox chckbox_city;
    }
}
