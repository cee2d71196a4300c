/*
 * Feeds a ListView with chat messages held as DrivemeEntity items, one row per message with its
 * text and date in the font from the hl.ttf asset. getView inflates a new row on each call and
 * picks the layout by sender: messages whose sent_by equals USER, ignoring case, use the receiver
 * layout, and all others use the sender layout.
 */
package lorbera.driveme.Adapter;

import lorbera.driveme.R;
import lorbera.driveme.pojo.DrivemeEntity;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

public class ChatPageAdapter extends BaseAdapter {


    String stdrd, divsn, school_id, roll_no, teacher_id;
    /**
     * These hold the views of the most recently built row; each getView call overwrites them.
     */
    TextView txtstd_name, txtstd_class, txtparentname, txtDate, txtName, txtChat;
    Button finalsubmit;

    ArrayList<DrivemeEntity> list;
    Context context;
    Cursor c;
    String myid2;
    String strg4, strg5;
    String idValues = "";
    Typeface mt;

    public ChatPageAdapter(Context context, ArrayList<DrivemeEntity> list) {
        this.list = list;
        this.context = context;
        // Loaded once here and applied to the text views of every row, so the asset is not read
        // again on each getView.
        mt = Typeface.createFromAsset(context.getAssets(), "hl.ttf");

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
        // Every row reports id 0, so row ids cannot tell messages apart.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The type alternates between even and odd positions, not by sender; since getView never
        // reuses convertView, it does not choose the layout.
        return position % 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = null;

        LayoutInflater inflter = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (list.get(position).getSent_by().equalsIgnoreCase("USER")) {
            view = inflter.inflate(R.layout.chat_row_receiver, null,
                    true);

            txtChat = (TextView) view.findViewById(R.id.txtChat);
            txtDate = (TextView) view.findViewById(R.id.txtDate);
            txtDate.setText(list.get(position).getDate());
            txtChat.setText(list.get(position).getMessage());
            txtChat.setTypeface(mt);
            txtDate.setTypeface(mt);
        } else {
            view = inflter.inflate(R.layout.chat_row_sender, null,
                    true);
            // The sender layout also has a name view, which gets only the font here and no text.
            txtName = (TextView) view.findViewById(R.id.txtName);
            txtChat = (TextView) view.findViewById(R.id.txtChat);
            txtDate = (TextView) view.findViewById(R.id.txtDate);
            txtDate.setText(list.get(position).getDate());
            txtChat.setText(list.get(position).getMessage());
            txtChat.setTypeface(mt);
            txtName.setTypeface(mt);
            txtDate.setTypeface(mt);
        }



        return view;
    }
}
