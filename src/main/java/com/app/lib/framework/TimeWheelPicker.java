/*
 * Provides a wheel picker with an item wheel between two fixed labels, followed by hour and minute
 * wheels unless the mode is MODE_NONE. Hours run from startHour to endHour as padded strings. The
 * minute list is rebuilt for the selected hour, so only the first and last hours are trimmed by
 * startMinute and endMinute. Selections are kept as strings and an index, updated by the wheel
 * listeners and passed to the submit listener. Configuration must come before the base class
 * builds the view through makeCenterView.
 */
package com.app.lib.framework;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TimeWheelPicker extends cn.qqtheme.framework.picker.WheelPicker {

    public static final int MODE_NONE = -1;
    public static final int MODE_24_HOUR = 3;
    public static final int MODE_12_HOUR = 4;
    private static final String LABEL_AFTER = "天";
    private static final String LABEL_BEFORE = "提前";
    private static final String SEPARATOR = ":";

    /**
     * Fixed-size list view over the constructor's array, shown on the first wheel.
     */
    private List<String> items;//事件项

    /**
     * Both lists hold padded strings made by the same fillZero call as the selected values, so
     * indexOf comparisons match.
     */
    private ArrayList<String> hours = new ArrayList<>();
    private ArrayList<String> minutes = new ArrayList<>();
    /**
     * Empty until setDefaultSelection or buildHours sets it. buildHours replaces any value not in
     * the hour list with the first hour.
     */
    private String selectedHour = "";
    private String selectedMinute = "";
    /**
     * Only startMinute has an explicit initializer. The constructor sets startHour for the time mode.
     */
    private int startHour, startMinute = 0;//开始时间，默认从0点开始（12小时制从1点开始）
    /**
     * Only endMinute has an explicit initializer. The constructor sets endHour for the time mode.
     */
    private int endHour, endMinute = 59;//结束时间
    private int timeMode = MODE_24_HOUR;//默认使用24小时制

    private boolean useWeight = false;//是否使用比重
    private int selectedIndex = 0;

    private OnTimeSelectedListener selectListener;
    private OnTimeWheelListener wheelListener;

    /**
     * @param activity 上下文
     * @param items    待选的列表
     * @param timeMode 时间模式
     */
    public TimeWheelPicker(Activity activity, String[] items, int timeMode) {
        super(activity);
        this.items = Arrays.asList(items);
        this.timeMode = timeMode;
        // Without setStartTime/setEndTime the hour wheel spans the whole day: 1~12 or 0~23.
        this.startHour = timeMode == MODE_12_HOUR ? 1 : 0;
        this.endHour = timeMode == MODE_12_HOUR ? 12 : 23;
    }

    /**
     * @return 选中的事件项，如果未选择则是第一个
     */
    public String getSelectedItem() {
        // An empty item array gives an empty string instead of an exception.
        if (items.size() > selectedIndex) {
            return items.get(selectedIndex);
        }
        return "";
    }

    /**
     * 设置默认选中的项
     *
     * @param currentItem   指定选中的序号
     * @param currentHour   默认选中的小时
     * @param currentMinute 默认选中的分钟
     */
    public void setDefaultSelection(int currentItem, int currentHour, int currentMinute) {
        // An out-of-range item index is ignored, and the previous index stays.
        if (currentItem >= 0 && currentItem < items.size()) {
            this.selectedIndex = currentItem;
        }
        if (timeMode != MODE_NONE) {
            // Hour and minute are not range-checked here. buildHours and buildMinutes later
            // replace values missing from their lists with the first entry.
            selectedHour = cn.qqtheme.framework.util.DateUtils.fillZero(currentHour);
            selectedMinute = cn.qqtheme.framework.util.DateUtils.fillZero(currentMinute);
        }
    }

    /**
     * @return 如果未选择时间模式，则返回空字符串。否则返回用户选定的小时
     */
    public String getSelectedHour() {
        if (timeMode != MODE_NONE) {
            return selectedHour;
        } else {
            return "";
        }
    }

    /**
     * @return 如果未选择时间模式，则返回空字符串。否则返回用户选定的分钟
     */
    public String getSelectedMinute() {
        if (timeMode != MODE_NONE) {
            return selectedMinute;
        } else {
            return "";
        }
    }

    public void setUseWeight(boolean useWeight) {
        this.useWeight = useWeight;
    }

    /**
     * @param hour   24小时制为0~23，12小时制为1~12
     * @param minute 00~59
     */
    public void setStartTime(int hour, int minute) {
        if (timeMode == MODE_NONE) {
            throw new IllegalArgumentException("Time mode invalid");
        }
        // Checks shared by both modes: no negative hour and minutes 0 to 59. The mode checks below
        // add the hour bounds.
        boolean invalid = hour < 0 || minute < 0 || minute > 59;
        if (timeMode == MODE_12_HOUR && (hour == 0 || hour > 12)) {
            invalid = true;
        }
        if (timeMode == MODE_24_HOUR && (hour >= 24)) {
            invalid = true;
        }
        if (invalid) {
            throw new IllegalArgumentException("Time out of range");
        }
        // Unlike setEndTime, this does not rebuild the hour list. If setEndTime has already built
        // it, a later start hour does not show, because makeCenterView only builds an empty list.
        startHour = hour;
        startMinute = minute;
    }

    /**
     * @param hour   24小时制为0~23，12小时制为1~12
     * @param minute 00~59
     */
    public void setEndTime(int hour, int minute) {
        if (timeMode == MODE_NONE) {
            throw new IllegalArgumentException("Time mode invalid");
        }
        boolean invalid = hour < 0 || minute < 0 || minute > 59;
        if (timeMode == MODE_12_HOUR && (hour == 0 || hour > 12)) {
            invalid = true;
        }
        if (timeMode == MODE_24_HOUR && (hour >= 24)) {
            invalid = true;
        }
        if (invalid) {
            throw new IllegalArgumentException("Time out of range");
        }
        endHour = hour;
        endMinute = minute;
        // Rebuilds hours now, so setStartTime must come before this call for its start hour to
        // take effect.
        buildHours();
    }

    @Override
    @NonNull
    protected View makeCenterView() {
        // Hours are built before minutes, so selectedHour is a valid entry before buildMinutes
        // reads it.
        if (timeMode != MODE_NONE && hours.size() == 0) {//如果没初始化hours
            cn.qqtheme.framework.util.LogUtils.verbose(this, "init hours before make view");
            buildHours();
        }
        if (timeMode != MODE_NONE && minutes.size() == 0) {//如果没初始化minutes
            cn.qqtheme.framework.util.LogUtils.verbose(this, "init minutes before make view");
            buildMinutes(cn.qqtheme.framework.util.DateUtils.trimZero(selectedHour));
        }
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);

        // Both labels are non-empty constants, so the item wheel always sits between "提前" and "天".
        if (!TextUtils.isEmpty(LABEL_BEFORE)) {
            TextView labelBefore = createLabelView();
            labelBefore.setTextSize(textSize);
            labelBefore.setText(LABEL_BEFORE);
            layout.addView(labelBefore);
        }

        final cn.qqtheme.framework.widget.WheelView dayWheel = createWheelView();
        dayWheel.setCycleDisable(true);
        dayWheel.setUseWeight(useWeight);
        // Width 0 with weight 1 makes each wheel share the leftover row width equally.
        LinearLayout.LayoutParams dayWheelParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        dayWheel.setLayoutParams(dayWheelParams);
        layout.addView(dayWheel);

        if (!TextUtils.isEmpty(LABEL_AFTER)) {
            TextView labelAfter = createLabelView();
            labelAfter.setTextSize(textSize);
            labelAfter.setText(LABEL_AFTER);
            layout.addView(labelAfter);
        }

        final cn.qqtheme.framework.widget.WheelView hourWheel = createWheelView();
        final cn.qqtheme.framework.widget.WheelView minuteWheel = createWheelView();
        hourWheel.setCycleDisable(true);
        minuteWheel.setCycleDisable(true);
        hourWheel.setTextSize(textSize);
        minuteWheel.setTextSize(textSize);
        hourWheel.setUseWeight(useWeight);
        minuteWheel.setUseWeight(useWeight);

        // Starts on selectedIndex, which is 0 unless setDefaultSelection changed it.
        dayWheel.setItems(items, selectedIndex);
        dayWheel.setOnItemSelectListener(new cn.qqtheme.framework.widget.WheelView.OnItemSelectListener() {
            @Override
            public void onSelected(int index) {
                selectedIndex = index;
                if (wheelListener != null) {
                    wheelListener.onItemSelected(selectedIndex, items.get(selectedIndex));
                }
            }
        });

        // In MODE_NONE the hour and minute wheels are created but never added, so only the item
        // wheel and its labels appear.
        if (timeMode != MODE_NONE) {
            LinearLayout.LayoutParams hourWheelParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            hourWheel.setLayoutParams(hourWheelParams);
            hourWheel.setItems(hours, selectedHour);
            hourWheel.setOnItemSelectListener(new cn.qqtheme.framework.widget.WheelView.OnItemSelectListener() {
                @Override
                public void onSelected(int index) {
                    // The hour wheel's indexes match the hours list, which was built before the
                    // wheel was given its items.
                    selectedHour = hours.get(index);
                    if (wheelListener != null) {
                        wheelListener.onHourSelected(index, selectedHour);
                    }
                    cn.qqtheme.framework.util.LogUtils.verbose(this, "change minutes after hour wheeled");
                    // Changing the hour rebuilds the minute range and resets the minute wheel. The
                    // selected minute is kept only if it is still in the new range, and otherwise
                    // it falls to the first minute.
                    buildMinutes(cn.qqtheme.framework.util.DateUtils.trimZero(selectedHour));
                    minuteWheel.setItems(minutes, selectedMinute);
                }
            });
            layout.addView(hourWheel);

            if (!TextUtils.isEmpty(SEPARATOR)) {
                TextView tvSeparator = createLabelView();
                tvSeparator.setTextSize(textSize);
                tvSeparator.setText(SEPARATOR);
                layout.addView(tvSeparator);
            }
            LinearLayout.LayoutParams minuteWheelParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            minuteWheel.setLayoutParams(minuteWheelParams);
            minuteWheel.setItems(minutes, selectedMinute);
            minuteWheel.setOnItemSelectListener(new cn.qqtheme.framework.widget.WheelView.OnItemSelectListener() {
                @Override
                public void onSelected(int index) {
                    selectedMinute = minutes.get(index);
                    if (wheelListener != null) {
                        wheelListener.onMinuteSelected(index, selectedMinute);
                    }
                }
            });
            layout.addView(minuteWheel);
        }
        return layout;
    }

    /**
     * 构造小时列表
     */
    private void buildHours() {
        // The list is rebuilt from scratch on each call. startHour must not exceed endHour, or
        // hours stays empty and get(0) throws.
        hours.clear();
        // Example in 24-hour mode with start 9 and end 11: the list is the padded forms of 9, 10
        // and 11.
        for (int hour = startHour; hour <= endHour; hour++) {
            String hourStr = cn.qqtheme.framework.util.DateUtils.fillZero(hour);
            hours.add(hourStr);
        }
        // A selected hour outside the range, or none at all, is replaced by the first hour.
        if (hours.indexOf(selectedHour) == -1) {//当前选中的时间不在列表内
            selectedHour = hours.get(0);//默认选中第一个
        }
    }

    /**
     * 构造分钟列表
     *
     * @param currentHour 当前选中的小时
     */
    private void buildMinutes(int currentHour) {
        minutes.clear();
        //开始分钟和结束分钟是同一小时
        if (startHour == endHour) {
            //开始分钟大于结束分钟，则互换，保证startMinute恒小于endMinute
            if (startMinute > endMinute) {
                int temp = startMinute;
                startMinute = endMinute;
                endMinute = temp;
            }
            for (int minute = startMinute; minute <= endMinute; minute++) {
                minutes.add(cn.qqtheme.framework.util.DateUtils.fillZero(minute));
            }
        } else if (currentHour == startHour) {//当前选中的是startHour
            for (int minute = startMinute; minute <= 59; minute++) {
                minutes.add(cn.qqtheme.framework.util.DateUtils.fillZero(minute));
            }
        } else if (currentHour == endHour) {//当前选中的为endHour
            for (int minute = 0; minute <= endMinute; minute++) {
                minutes.add(cn.qqtheme.framework.util.DateUtils.fillZero(minute));
            }
        } else {//既不是startHour也不是endHour
            for (int minute = 0; minute <= 59; minute++) {
                minutes.add(cn.qqtheme.framework.util.DateUtils.fillZero(minute));
            }
        }
        // A selected minute outside the new range is replaced by the first minute of that range.
        if (minutes.indexOf(selectedMinute) == -1) {//当前选中的时间不在列表内
            selectedMinute = minutes.get(0);//默认选中第一个
        }
    }

    @Override
    public void onSubmit() {
        // Without a listener, submitting does nothing. In MODE_NONE the hour and minute passed on
        // are empty strings.
        if (selectListener != null) {
            String date = getSelectedItem();
            String hour = getSelectedHour();
            String minute = getSelectedMinute();
            selectListener.onSelected(date, hour, minute);
        }
    }

    public void setOnSelectedListener(OnTimeSelectedListener selectedListener) {
        this.selectListener = selectedListener;
    }

    public void setOnWheelListener(OnTimeWheelListener wheelListener) {
        this.wheelListener = wheelListener;
    }

    public interface OnTimeSelectedListener {
        void onSelected(String date, String hour, String minute);
    }

    public interface OnTimeWheelListener {

        void onItemSelected(int index, String item);

        void onHourSelected(int index, String item);

        void onMinuteSelected(int index, String item);
    }
}
