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

/**
 * Popup with two lists: 31 dates starting today on the left and the caller's time slots on the
 * right. On confirm it reports the chosen date label and time label.
 */
public class DataSendPicker extends ConfirmPopup<View> {

    private OnDatePickListener onDatePickListener;
    protected int cancelTextColor = 0xFF0288CE;
    private Activity activity;
    private ListView list_left;
    private MyAdapter myAdapter;
    private MyAdapter1 myAdapter1;
    private int year,month,day;
    private DecimalFormat df;
    private List<String> list = new ArrayList<>();//左侧数据
    /**
     * false marks the selected row; exactly one entry is false at a time.
     */
    private List<Boolean> list1 = new ArrayList<>();//左侧变色条件，默认为true
    private List<Boolean> listtime1 = new ArrayList<>();
    private int myPosition = 0;
    private int mytimePosition = 0;
    private String data;
    /**
     * Reported as the time if the user confirms without tapping a slot.
     */
    private String time = "尽快送达";

    private List<String> listtime;
    private String[] mytime;



    /**
     * mytime must hold at least one entry, because slot 0 is marked as selected below and an empty
     * array makes that set call throw.
     */
    public DataSendPicker(Activity activity,String[] mytime) {
        super(activity);
        this.mytime = mytime;
        this.activity = activity;
        df = new DecimalFormat("00");
        listtime = Arrays.asList(mytime);
        Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH)+1;//从0开始算月
        day = c.get(Calendar.DAY_OF_MONTH);
        //计算当月有多少天
        int daymonth = DateUtils.calculateDaysInMonth(year, month);
        //生成从今天起31天的日期
        for (int i = 0; i <= 30; i++) {
            list1.add(true);
            if (i == 0) {
                list.add("今天");
            } else {
                day++;
                if (day <= daymonth) {
                    list.add(df.format(month) + "--" + df.format(day));
                } else {
                    month++;
                    if (month <= 12) {
                        list.add(df.format(month) + "--" + df.format(1));
                    } else {
                        // Past December the label wraps to "01--01" and the year advances, so the
                        // next month length uses the new year.
                        list.add(df.format(1) + "--" + df.format(1));
                        month = 1;
                        year++;
                    }
                    day = 1;
                    daymonth = DateUtils.calculateDaysInMonth(year, month);
                }
            }
        }
        // The first row starts highlighted, and its label is the date reported until another is tapped.
        list1.set(myPosition, false);
        data = list.get(myPosition);

        for (int i = 0; i <= mytime.length - 1; i++) {
            listtime1.add(true);
        }
        listtime1.set(mytimePosition, false);
    }

    /**dp值转换为像素值*/
    private int dip2px(float dpValue) {
        final float scale = activity.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    @NonNull
    protected View makeCenterView() {
        View hdadVeiw = View.inflate(activity,R.layout.dialog_send_time_select,null);
        list_left = (ListView)hdadVeiw.findViewById(R.id.send_time_left);
        list_left.setDivider(null);
        myAdapter = new MyAdapter(activity);
        list_left.setAdapter(myAdapter);

        ListView list_right = (ListView)hdadVeiw.findViewById(R.id.send_time_rignt);
        list_right.setDivider(null);
        myAdapter1 = new MyAdapter1(activity);
        list_right.setAdapter(myAdapter1);
        list_left.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clear the old flag before moving the index so only one row stays highlighted.
                list1.set(myPosition,true);
                myPosition = position;
                list1.set(myPosition,false);
                // data follows the tapped row; before any tap it holds the highlighted first row.
                data = list.get(position);
                myAdapter.notifyDataSetChanged();
            }
        });
        list_right.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listtime1.set(mytimePosition,true);
                mytimePosition = position;
                listtime1.set(position,false);
                time = listtime.get(position);
                myAdapter1.notifyDataSetChanged();
            }
        });

        return hdadVeiw;
    }

    @Override
    protected void onSubmit() {
        super.onSubmit();
        // The listener must be an OnYearMonthDayPickListener, or this cast throws.
        if (onDatePickListener != null) {
            ((OnYearMonthDayPickListener) onDatePickListener).onDatePicked(data, time);
        }
    }

    public void setOnDatePickListener(OnDatePickListener listener) {
        onDatePickListener = listener;
    }

    public interface OnYearMonthDayPickListener extends OnDatePickListener {
        void onDatePicked(String date, String time);
    }



    //左侧数据
    class MyAdapter extends BaseAdapter{

        Context context;

        public MyAdapter(Context c){
            context = c;
        }

        @Override
        public int getCount() {
            return ListUtils.getSize(list);
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Each row is inflated fresh, ignoring the recycled view. That is why only the selected
         * row needs a background set; every other row keeps the layout default.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            View hdadVeiw = LayoutInflater.from(context).inflate(R.layout.sendtime_text_left, null);
            TextView tv_left = (TextView)hdadVeiw.findViewById(R.id.tv_left);
            tv_left.setText(list.get(position));

            if(!list1.get(position)){
                tv_left.setBackgroundColor(Color.WHITE);
            }
            return hdadVeiw;
        }
    }

    //右侧数据
    class MyAdapter1 extends BaseAdapter{
        Context context;

        public MyAdapter1(Context c){
            context = c;
        }

        @Override
        public int getCount() {
            return ListUtils.getSize(listtime);
        }

        @Override
        public Object getItem(int position) {
            return listtime.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            View hdadVeiw = LayoutInflater.from(context).inflate(R.layout.sendtime_text_right, null);
            TextView tv_right = (TextView)hdadVeiw.findViewById(R.id.tv_right);
            tv_right.setText(listtime.get(position));
            // Both branches set a color, so the highlight follows the current selection on each
            // redraw.
            if(!listtime1.get(position)){
                tv_right.setTextColor(Color.parseColor("#2c82df"));
            }else {
                tv_right.setTextColor(Color.parseColor("#999999"));
            }
            return hdadVeiw;
        }
    }
}
