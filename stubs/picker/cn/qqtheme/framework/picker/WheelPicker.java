// Stand-in for AndroidPicker (cn.qqtheme.framework), which is not served: only what the app calls.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.qqtheme.framework.widget.WheelView;

/** A dialog at the bottom of the screen: a bar with 取消 (cancel) and 确定 (OK) over the subclass's centre view; OK calls onSubmit. */
public abstract class WheelPicker {
    protected Activity activity;
    /** In sp. */
    protected int textSize = 16;
    private Dialog dialog;

    public WheelPicker(Activity activity) { this.activity = activity; }

    @NonNull
    protected abstract View makeCenterView();

    protected abstract void onSubmit();

    protected TextView createLabelView() {
        TextView label = new TextView(activity);
        label.setTextColor(0xFF0288CE);
        label.setTextSize(textSize);
        return label;
    }

    protected WheelView createWheelView() {
        WheelView wheel = new WheelView(activity);
        wheel.setTextSize(textSize);
        return wheel;
    }

    /**
     * Each call builds a new Dialog and view tree, calling makeCenterView again. AndroidPicker's
     * popup prepares its views once and reuses them on later shows.
     */
    public void show() {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout bar = new LinearLayout(activity);
        TextView cancel = button("取消", Gravity.LEFT);
        cancel.setOnClickListener(v -> dismiss());
        TextView ok = button("确定", Gravity.RIGHT);
        ok.setOnClickListener(v -> {
            dismiss();
            onSubmit();
        });
        bar.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(ok, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(bar);
        root.addView(makeCenterView());
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    public void dismiss() { if (dialog != null) dialog.dismiss(); }

    private TextView button(String text, int gravity) {
        TextView view = new TextView(activity);
        int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        view.setGravity(gravity);
        view.setText(text);
        view.setTextColor(0xFF0288CE);
        view.setTextSize(textSize);
        return view;
    }
}
