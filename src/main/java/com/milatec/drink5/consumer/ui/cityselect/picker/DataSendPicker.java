/*
 * Builds a two-column confirm popup for choosing a delivery day and a time slot. The constructor
 * builds 31 day labels starting from today, plus one highlight flag per day and per slot given in
 * mytime. makeCenterView then connects a ListView for each column to the inner adapters, whose
 * rows read those flags. Tapping a row moves the single false flag in its list, stores the chosen
 * label in date or time, and redraws that column. On confirm, onSubmit passes the current date and
 * time strings to the listener.
 */
package com.milatec.drink5.consumer.ui.cityselect.picker;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.zero.android.common.util.ListUtils;

import com.milatec.drink5.consumer.R;
import com.milatec.drink5.consumer.ui.cityselect.popup.ConfirmPopup;
import com.milatec.drink5.consumer.ui.cityselect.util.DateUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class DataSendPicker extends ConfirmPopup<View> {

    private OnDatePickListener onDatePickListener;
    protected int cancelTextColor = 0xFF0288CE;
    private Activity activity;
    private ListView list_left;
    private DateAdapter dateAdapter;
    private TimeAdapter timeAdapter;
    private int year,month,day;
    private DecimalFormat df;
    private List<String> dateList = new ArrayList<>();//左侧数据
    private List<Boolean> dateFlags = new ArrayList<>();//左侧变色条件，默认为true
    /**
     * One flag per entry of mytime; the single false entry marks the chosen slot, which is drawn
     * in blue.
     */
    private List<Boolean> timeFlags = new ArrayList<>();
    /**
     * Index of the date row whose flag is false; a row click clears this index before setting the
     * new one.
     */
    private int myPosition = 0;
    private int myTimePosition = 0;
    private String date;
    /**
     * Reported as it stands until a right-hand row is tapped, even though slot 0 starts
     * highlighted.
     */
    private String time = "尽快送达";

    private List<String> timeList;
    private String[] mytime;



    public DataSendPicker(Activity activity,String[] mytime) {
        super(activity);
        this.mytime = mytime;
        this.activity = activity;
        df = new DecimalFormat("00");
        // A fixed-size list backed by mytime, indexed the same way as timeFlags.
        timeList = Arrays.asList(mytime);
        Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH)+1;//从0开始算月
        day = c.get(Calendar.DAY_OF_MONTH);
        //计算当月有多少天
        int daysInMonth = DateUtils.calculateDaysInMonth(year, month);
        //生成从今天起31天的日期
        for (int i = 0; i <= 30; i++) {
            dateFlags.add(true);
            // Row 0 is always the word for today; each later row steps day forward by one.
            if (i == 0) {
                dateList.add("今天");
            } else {
                day++;
                // Within the month the label is MM--dd, e.g. 05--14.
                if (day <= daysInMonth) {
                    dateList.add(df.format(month) + "--" + df.format(day));
                } else {
                    // Past the month's last day the label moves to the 1st of the next month, e.g.
                    // after 04--30 comes 05--01.
                    month++;
                    if (month <= 12) {
                        dateList.add(df.format(month) + "--" + df.format(1));
                    } else {
                        // Past December the label becomes 01--01 and year advances, so a run
                        // reaching 12--31 continues as 01--01, 01--02.
                        dateList.add(df.format(1) + "--" + df.format(1));
                        month = 1;
                        year++;
                    }
                    // day restarts at 1, and the month length is recomputed for the new month and
                    // year before the next step compares against it.
                    day = 1;
                    daysInMonth = DateUtils.calculateDaysInMonth(year, month);
                }
            }
        }
        // The first row starts highlighted, and its label is the date reported until another is tapped.
        dateFlags.set(myPosition, false);
        date = dateList.get(myPosition);

        for (int i = 0; i <= mytime.length - 1; i++) {
            timeFlags.add(true);
        }
        // Marking slot 0 needs mytime to hold at least one entry; with none, set throws
        // IndexOutOfBoundsException.
        timeFlags.set(myTimePosition, false);
    }

    /**dp值转换为像素值*/
    private int dip2px(float dpValue) {
        final float scale = activity.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds half up: 7dp at density 1.5 gives 10.5 + 0.5 = 11.
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    @NonNull
    protected View makeCenterView() {
        View contentView = View.inflate(activity,R.layout.dialog_send_time_select,null);
        list_left = (ListView)contentView.findViewById(R.id.send_time_left);
        list_left.setDivider(null);
        dateAdapter = new DateAdapter(activity);
        list_left.setAdapter(dateAdapter);

        ListView list_right = (ListView)contentView.findViewById(R.id.send_time_rignt);
        list_right.setDivider(null);
        timeAdapter = new TimeAdapter(activity);
        list_right.setAdapter(timeAdapter);
        list_left.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clearing the old index first keeps exactly one false flag; tapping the row that
                // is already chosen clears and sets the same entry.
                dateFlags.set(myPosition,true);
                myPosition = position;
                dateFlags.set(myPosition,false);
                // date follows the tapped row; before any tap it holds the highlighted first row.
                date = dateList.get(position);
                // The redraw rebuilds the visible rows, so the previously chosen row loses its
                // white background.
                dateAdapter.notifyDataSetChanged();
            }
        });
        list_right.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                timeFlags.set(myTimePosition,true);
                myTimePosition = position;
                // Same one-selected rule as the date column; time takes the slot label and
                // replaces its initial text.
                timeFlags.set(position,false);
                time = timeList.get(position);
                timeAdapter.notifyDataSetChanged();
            }
        });

        return contentView;
    }

    @Override
    protected void onSubmit() {
        // super runs first, then the listener gets whatever date and time are held; with no
        // listener nothing is reported.
        super.onSubmit();
        // The stored listener must be an OnYearMonthDayPickListener, since it is cast before the
        // call.
        if (onDatePickListener != null) {
            ((OnYearMonthDayPickListener) onDatePickListener).onDatePicked(date, time);
        }
    }

    public void setOnDatePickListener(OnDatePickListener listener) {
        onDatePickListener = listener;
    }

    /**
     * Receives the day label (today's word or MM--dd) and the slot text when the popup is
     * confirmed.
     */
    public interface OnYearMonthDayPickListener extends OnDatePickListener {
        void onDatePicked(String date, String time);
    }



    //左侧数据
    class DateAdapter extends BaseAdapter{

        Context context;

        public DateAdapter(Context c){
            context = c;
        }

        @Override
        public int getCount() {
            return ListUtils.getSize(dateList);
        }

        @Override
        public Object getItem(int position) {
            return dateList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A fresh row is inflated on every call and the recycled view is ignored, so a row
            // that is no longer chosen shows the layout's own background without an explicit
            // reset.
            View rowView = LayoutInflater.from(context).inflate(R.layout.sendtime_text_left, null);
            TextView tv_left = (TextView)rowView.findViewById(R.id.tv_left);
            tv_left.setText(dateList.get(position));

            // Only the chosen row, whose flag is false, gets a white background.
            if(!dateFlags.get(position)){
                tv_left.setBackgroundColor(Color.WHITE);
            }
            return rowView;
        }
    }

    //右侧数据
    class TimeAdapter extends BaseAdapter{
        Context context;

        public TimeAdapter(Context c){
            context = c;
        }

        @Override
        public int getCount() {
            return ListUtils.getSize(timeList);
        }

        @Override
        public Object getItem(int position) {
            return timeList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            View rowView = LayoutInflater.from(context).inflate(R.layout.sendtime_text_right, null);
            TextView tv_right = (TextView)rowView.findViewById(R.id.tv_right);
            tv_right.setText(timeList.get(position));
            // The chosen slot is blue and all others grey; both colors are set on each call.
            if(!timeFlags.get(position)){
                tv_right.setTextColor(Color.parseColor("#2c82df"));
            }else {
                tv_right.setTextColor(Color.parseColor("#999999"));
            }
            return rowView;
        }
    }
}
