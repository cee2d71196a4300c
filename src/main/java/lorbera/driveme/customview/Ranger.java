package lorbera.driveme.customview;

import lorbera.driveme.R;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Horizontal strip of day cells used by Home's date dialog. The strip starts at today and runs to
 * the last day of the next month, so a booking can always be made into the next month. Each cell
 * shows the short day name over the day number; the marked cell gets the yellow app colour.
 */
public class Ranger extends HorizontalScrollView {

    /**
     * Called when the user taps a day. month is 1 to 12, as in the dd-MM-yyyy text Home compares
     * it with.
     */
    public interface DayViewOnClickListener {
        void onDaySelected(int day, int month, int year);
    }

    LinearLayout lnr_days;
    /**
     * One entry per cell, in the same order as the cells: {day, month (1-12), year}.
     */
    ArrayList<int[]> days = new ArrayList<int[]>();
    DayViewOnClickListener dayViewOnClickListener;
    /**
     * Index of the marked cell, or -1 when the marked day is not on the strip.
     */
    int selected_position = -1;
    int colorSelected;

    public Ranger(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        colorSelected = ContextCompat.getColor(context, R.color.app_color_yellow);
        lnr_days = new LinearLayout(context);
        lnr_days.setOrientation(LinearLayout.HORIZONTAL);
        addView(lnr_days, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        buildDays();
    }

    /**
     * Adds one cell per day from today up to and including the last day of the next month.
     */
    private void buildDays() {
        Calendar day = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        end.set(Calendar.DAY_OF_MONTH, 1);
        end.add(Calendar.MONTH, 2);
        end.add(Calendar.DAY_OF_MONTH, -1);
        end.set(Calendar.HOUR_OF_DAY, 23);
        end.set(Calendar.MINUTE, 59);
        end.set(Calendar.SECOND, 59);

        SimpleDateFormat dayName = new SimpleDateFormat("EEE", Locale.getDefault());
        float density = getResources().getDisplayMetrics().density;
        int padH = (int) (14 * density);
        int padV = (int) (8 * density);

        while (!day.after(end)) {
            final int position = days.size();
            days.add(new int[]{day.get(Calendar.DAY_OF_MONTH), day.get(Calendar.MONTH) + 1, day.get(Calendar.YEAR)});

            TextView txt_day = new TextView(getContext());
            txt_day.setGravity(Gravity.CENTER);
            txt_day.setPadding(padH, padV, padH, padV);
            txt_day.setText(dayName.format(day.getTime()) + "\n" + day.get(Calendar.DAY_OF_MONTH));
            txt_day.setBackgroundColor(Color.TRANSPARENT);
            txt_day.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    markPosition(position);
                    int[] d = days.get(position);
                    if (dayViewOnClickListener != null)
                        dayViewOnClickListener.onDaySelected(d[0], d[1], d[2]);
                }
            });
            lnr_days.addView(txt_day, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));

            day.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    /**
     * Marks the given day (month 1-12) without calling the listener, and scrolls it into view;
     * with animate the scroll takes durationMs milliseconds.
     */
    public void setSelectedDay(int day, int month, int year, final boolean animate, final long durationMs) {
        int position = -1;
        for (int i = 0; i < days.size(); i++) {
            int[] d = days.get(i);
            if (d[0] == day && d[1] == month && d[2] == year) {
                position = i;
                break;
            }
        }
        markPosition(position);

        if (position < 0)
            return;
        final View cell = lnr_days.getChildAt(position);
        // The cell has no position until the strip is laid out, so the scroll waits for it.
        post(new Runnable() {
            @Override
            public void run() {
                int x = Math.max(0, cell.getLeft() - (getWidth() - cell.getWidth()) / 2);
                if (animate) {
                    ObjectAnimator.ofInt(Ranger.this, "scrollX", x).setDuration(durationMs).start();
                } else {
                    scrollTo(x, 0);
                }
            }
        });
    }

    public void setDayViewOnClickListener(DayViewOnClickListener listener) {
        this.dayViewOnClickListener = listener;
    }

    private void markPosition(int position) {
        selected_position = position;
        for (int i = 0; i < lnr_days.getChildCount(); i++) {
            lnr_days.getChildAt(i).setBackgroundColor(i == position ? colorSelected : Color.TRANSPARENT);
        }
    }
}
