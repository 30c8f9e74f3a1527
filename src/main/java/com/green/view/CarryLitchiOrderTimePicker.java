/*
 * Drives a day-picker panel inside an existing view hierarchy. One wheel lists upcoming days, and
 * on confirm the chosen day's date text is written into a label. Callers build it with the root
 * view and call init once; init finds the views, fills the wheel and attaches listeners in that
 * order. After that, toggle shows or hides the panel, and either button hides it again. mDaylist
 * and the wheel adapter are filled in the same order, so a wheel index maps directly to a
 * SelectDay.
 */
package com.green.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.green.carrycirida.R;
import com.green.carrycirida.adapter.WheelTextAdapter;
import com.green.utils.DateUtil;
import com.green.utils.LogUtil;

import java.util.ArrayList;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

public class CarryLitchiOrderTimePicker implements View.OnClickListener {
    WheelView mWheelViewDay;

    public View mLayoutTimePicker;

    WheelTextAdapter adapterDay;

    ArrayList<SelectDay> mDaylist = new ArrayList<SelectDay>();

    /**
     * Only index 0 is written: the wheel position when a scroll starts and when it ends.
     */
    private int[] mLastSelectedItems = new int[3];

    TextView mLabelTextTime;

    public View mBtnTimeCancel;
    public View mBtnTimeConfirm;
    private SelectDay mToday;
    private Context mContext;
    /**
     * Exclusive upper bound of the day offsets generated in prepareDayList.
     */
    private final int sDayCount = 50;
    public View mRootView;

    public CarryLitchiOrderTimePicker(Context context, View view) {
        mContext = context;
        mRootView = view;
    }

    public void init() {
        initView();
        initTimeWheel();
        initListener();
    }

    public void initView() {
        mWheelViewDay = (WheelView) mRootView.findViewById(R.id.wheel_view_day);
        mLayoutTimePicker = mRootView.findViewById(R.id.layout_time_picker);
        mLabelTextTime = (TextView) mRootView.findViewById(R.id.get_goods_time);
        mBtnTimeCancel = mRootView.findViewById(R.id.btn_time_cancel);
        mBtnTimeConfirm = mRootView.findViewById(R.id.btn_time_confirm);
    }

    private void prepareDayList() {
        // Offsets run from 2 to 49, giving 48 entries. The first entry, offset 2, gets the
        // day-after-tomorrow label; the rest use date parts.
        for (int i = 2; i < sDayCount; i++) {
            SelectDay sday = new SelectDay();
            // The long literals keep the product from overflowing int. At i = 49 it is 49 ×
            // 86,400,000 = 4,233,600,000 ms, which is above the int maximum of 2,147,483,647.
            sday.time = System.currentTimeMillis() + i * 24L * 60L * 60L * 1000L;
            sday.details = DateUtil.getYearMonthDay(sday.time);
            if (i == 0) {
                sday.displayName = mContext.getString(R.string.today);
            } else if (i == 1) {
                sday.displayName = mContext.getString(R.string.tomorrow);
            } else if (i == 2) {
                sday.displayName = mContext.getString(R.string.the_day_after_tomorrow);
            } else {
                // Concatenates elements 1 and 2 of the array DateUtil returns.
                sday.displayName = sday.details[1] + sday.details[2];
            }
            LogUtil.d("carry_wheel","display is " + sday.displayName);
            mDaylist.add(sday);

            if (i == 0) {
                mToday = sday;
            }
        }
    }

    private void initTimeWheel() {
        prepareDayList();
        mWheelViewDay.setSoundEffectsEnabled(true);
        final ArrayList<String> list1 = new ArrayList<String>();
        // Display names are copied in list order, so wheel item n is mDaylist entry n.
        for (int i = 0; i < mDaylist.size(); i++) {
            list1.add(mDaylist.get(i).displayName);
        }
        adapterDay = new WheelTextAdapter(mContext);
        adapterDay.setData(list1);
        mWheelViewDay.setViewAdapter(adapterDay);

        // Resets the scroll-tracking slots so a fresh wheel starts from item 0.
        mLastSelectedItems[0] = 0;
        mLastSelectedItems[1] = 0;
        mLastSelectedItems[2] = 0;
    }

    private void initListener() {
        // empty listener to prevent click to close popup view
        mLayoutTimePicker.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        mWheelViewDay.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {

                mLastSelectedItems[0] = wheel.getCurrentItem();
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                if (mLastSelectedItems[0] != wheel.getCurrentItem()) {
                    int selectedItem = wheel.getCurrentItem();
                    mLastSelectedItems[0] = selectedItem;
                }
            }
        });
        mBtnTimeCancel.setOnClickListener(this);
        mBtnTimeConfirm.setOnClickListener(this);

    }

    public void release() {
        mContext = null;
        mRootView = null;
    }

    public void toggle() {
        // Only GONE counts as hidden here; INVISIBLE is treated as showing and becomes GONE.
        if (mLayoutTimePicker.getVisibility() == View.GONE) {
            mLayoutTimePicker.setVisibility(View.VISIBLE);
        } else {
            mLayoutTimePicker.setVisibility(View.GONE);
        }
    }

    public boolean isShown() {
        // Unlike toggle's check, View.isShown also returns false when any ancestor is not visible.
        return mLayoutTimePicker.isShown();
    }

    @Override
    public void onClick(View view) {

        int viewId = view.getId();
        // The panel flips before branching, so a click on either button hides an open panel.
        toggle();

        if (viewId == R.id.btn_time_cancel) {
            // do nothing
        } else if (viewId == R.id.btn_time_confirm) {
            // update label
            int day = mWheelViewDay.getCurrentItem();

            // The index is always within range because the adapter was built from mDaylist.
            SelectDay sday = mDaylist.get(day);

            int hour = 8;
            int min = 0;
            String result = buildDateResult(sday,hour,min);

            mLabelTextTime.setText(result);
        }
    }

    private String buildDateResult(SelectDay sday, int hour, int min) {

        // Joins elements 0 to 2 of the day's date parts and removes every space from the result.
        String result = sday.details[0] + sday.details[1] + sday.details[2];
        return result.replace(" ","");
    }

    public class SelectDay {
        public long time;
        public String displayName;
        public String[] details;
    }
}
