/*
 * Compound view that inflates its own layout into itself, shows a masked phone number and an image
 * loaded from a URL, and passes clicks on its button to a listener the host sets. The host must
 * call setOnChangeClickListener before the button can be pressed, and can call updateBackground to
 * repaint the button from the current skin colors.
 */
package com.app.lib.component.mine.info;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bb.lib.AppResources;
import com.bb.lib.util.AppUtils;
import com.app.lib.framework.SkinManager;
import com.bumptech.glide.Glide;

public class UserPhoneView extends LinearLayout {

    private Context context;
    private OnChangeClickListener onChangeClickListener;
    private TextView tvPhone;
    private ImageView ivIcon;
    private Button btChange;

    public UserPhoneView(Context context) {
        this(context, null);
    }

    public UserPhoneView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // Using this view as the inflate root attaches the layout's views directly under it, which
        // is why initViews can then find them by id.
        initViews(LayoutInflater.from(context).inflate(AppResources.layout.view_user_phone, this));
    }

    private void initViews(View view) {
        tvPhone = (TextView) view.findViewById(AppResources.id.view_user_phone_tv_phone);
        ivIcon = (ImageView) view.findViewById(AppResources.id.view_user_phone_iv_phone);
        btChange = (Button) view.findViewById(AppResources.id.view_user_phone_bt_change);
        btChange.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rapid repeat taps are dropped. The listener is called without a null check, so
                // it must already be set.
                if (!AppUtils.isFastClick()) {
                    onChangeClickListener.onChange();
                }
            }
        });
    }

    /**
     * Keeps the first three characters and everything from index 9 on, with six stars between:
     * "13812345678" gives "138******78". The input must be non-null and at least 9 characters
     * long, or substring throws.
     */
    public void setPhoneNum(String phoneNum) {
        String start = phoneNum.substring(0, 3);
        String end = phoneNum.substring(9);
        tvPhone.setText(start + "******" + end);
    }

    public void setIcon(String url) {
        Glide.with(context).load(url).into(ivIcon);
    }

    public void updateBackground() {
        // The gradient runs from the skin's left title color to its right title color, falls back
        // to fixed values, and has 4 dp corners.
        btChange.setBackground(AppUtils.createGradientDrawable(SkinManager.getColor("ColorTitleLeft", -11029510), SkinManager.getColor("ColorTitleRight", -12421660), AppUtils.dpToPx(4)));
    }

    public void setOnChangeClickListener(OnChangeClickListener onChangeClickListener) {
        this.onChangeClickListener = onChangeClickListener;
    }

    public interface OnChangeClickListener {
        void onChange();
    }
}
