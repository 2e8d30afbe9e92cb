// Stand-in for AndroidPicker (cn.qqtheme.framework), which is not served: only what the app calls.
package cn.qqtheme.framework.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** A plain wheel: a scrolling column of items, at most five rows high; a tapped item becomes the selected one (highlighted) and is reported. */
public class WheelView extends ScrollView {
    private final LinearLayout column;
    private List<String> items = new ArrayList<>();
    private int selected;
    private float textSize = 16;
    private boolean cycleDisable, useWeight;
    private OnItemSelectListener listener;

    public interface OnItemSelectListener { void onSelected(int index); }

    public WheelView(Context context) {
        super(context);
        column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        addView(column);
        setVerticalScrollBarEnabled(false);
    }

    /** Stored only: this column never wraps round. */
    public void setCycleDisable(boolean disable) { cycleDisable = disable; }

    /** Stored only: the picker's layout params decide the width. */
    public void setUseWeight(boolean use) { useWeight = use; }

    /** In sp. */
    public void setTextSize(float size) {
        textSize = size;
        fill();
    }

    public void setItems(List<String> list, int index) {
        items = list;
        selected = index >= 0 && index < list.size() ? index : 0;
        fill();
    }

    public void setItems(List<String> list, String item) { setItems(list, list.indexOf(item)); }

    public void setOnItemSelectListener(OnItemSelectListener itemSelectListener) { listener = itemSelectListener; }

    private void fill() {
        column.removeAllViews();
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < items.size(); i++) {
            final int index = i;
            TextView row = new TextView(getContext());
            row.setText(items.get(i));
            row.setGravity(Gravity.CENTER);
            row.setTextSize(textSize);
            row.setPadding(0, pad, 0, pad);
            row.setTextColor(i == selected ? 0xFF0288CE : 0xFF999999);
            // In this stub only a tap selects a row, and scrolling never changes the selection.
            // AndroidPicker's wheel selects whichever item the scrolling stops on.
            row.setOnClickListener(v -> {
                selected = index;
                fill();
                if (listener != null) listener.onSelected(index);
            });
            column.addView(row);
        }
        post(() -> {
            View row = column.getChildAt(selected);
            if (row != null) scrollTo(0, row.getTop() - (getHeight() - row.getHeight()) / 2);
        });
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (MeasureSpec.getMode(heightSpec) != MeasureSpec.EXACTLY) {
            int rows = (int) (5 * (textSize * getResources().getDisplayMetrics().scaledDensity
                    + 16 * getResources().getDisplayMetrics().density) * 1.2f);
            heightSpec = MeasureSpec.makeMeasureSpec(rows, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthSpec, heightSpec);
    }
}
