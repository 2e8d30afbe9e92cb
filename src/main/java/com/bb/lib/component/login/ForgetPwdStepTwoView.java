/*
 * The second step of password recovery: the user types a new password twice, and the view checks
 * it and hands it on. No request is sent from here; a valid password goes to the SubmitListener
 * set through setOnNextClickListener, which does the submission. Theme colours and the icon come
 * from SkinManager at inflation and again in refreshTheme, and setFinishText lets the host change
 * the button label.
 */
package com.bb.lib.component.login;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bb.lib.AppConfig;
import com.bb.lib.R;
import com.app.lib.framework.SkinManager;
import com.bb.lib.util.AppUtils;
import com.bumptech.glide.Glide;

/**
 * 忘记密码自定义组件-步骤二
 */
public class ForgetPwdStepTwoView extends LinearLayout {
    private ImageView iconView;
    private EditText pwdInput;
    private EditText pwdAgainInput;
    private Button finishButton;
    private Context context;
    private SubmitListener nextListener;

    public ForgetPwdStepTwoView(Context context) {
        this(context, null);
    }

    public ForgetPwdStepTwoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.view_forget_pwd_step_two, this);
        bindViews(view);
    }

    private void bindViews(View view) {
        iconView = (ImageView) view.findViewById(R.id.view_forget_pwd_step_two_iv_icon);
        finishButton = (Button) view.findViewById(R.id.view_forget_pwd_step_two_bt_finish);
        pwdInput = (EditText) view.findViewById(R.id.view_forget_pwd_step_two_et_pwd);
        pwdAgainInput = (EditText) view.findViewById(R.id.view_forget_pwd_step_two_et_pwd_again);

        // The checks run in a fixed order and stop at the first failure, showing a single toast
        // per click.
        finishButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (AppUtils.isFastClick()) return;

                                                // Both entries are trimmed before checking and
                                                // submitting, so "abc123 " becomes "abc123".
                                                String pwd = pwdInput.getText().toString().trim();
                                                String pwdAgain = pwdAgainInput.getText().toString().trim();

                                                if (v.getId() == R.id.view_forget_pwd_step_two_bt_finish) {
                                                    if (TextUtils.isEmpty(pwd)) {
                                                        AppUtils.showToast(context, "请先输入密码");
                                                    } else if (!AppUtils.isLetterDigit(pwd) || pwd.length() < 6) {
                                                        AppUtils.showToast(context, "密码应为6-12位字符，字母数字组合");
                                                    } else if (TextUtils.isEmpty(pwdAgain)) {
                                                        AppUtils.showToast(context, "请重复输入密码");
                                                    } else if (!pwd.equals(pwdAgain)) {
                                                        AppUtils.showToast(context, "您两次输入的密码不一致");
                                                    } else if (AppConfig.networkState <= 0) {
                                                        AppUtils.showToast(context, "网络连接异常，请检查网络设置");
                                                    } else {
                                                        // Needs a listener set beforehand; this is the only
                                                        // place the password leaves the view.
                                                        nextListener.onSubmit(pwd);
                                                    }
                                                }
                                            }
                                        }
        );
        Glide.with(context).load(SkinManager.getImagePath("MineLogin", "iconUrlNor")).
                into(iconView);
        finishButton.setBackground(AppUtils.createGradientDrawable(SkinManager.getColor("ColorTitleLeft", 0xFF57B3FA),
                SkinManager.getColor("ColorTitleRight", 0xFF4275E4),
                AppUtils.dpToPx(4)));
    }

    /**
     * 刷新在此View状态相关的主题
     */
    public void refreshTheme() {
        finishButton.setBackground(AppUtils.createGradientDrawable(SkinManager.getColor("ColorTitleLeft", 0xFF57B3FA),
                SkinManager.getColor("ColorTitleRight", 0xFF4275E4),
                AppUtils.dpToPx(4)));
        Glide.with(context).load(SkinManager.getImagePath("MineLogin", "iconUrlNor")).
                into(iconView);

    }

    /**
     * Lets the host replace the finish button's label.
     */
    public void setFinishText(String text) {
        finishButton.setText(text);
    }

    public void setOnNextClickListener(SubmitListener nextListener) {
        this.nextListener = nextListener;
    }

    public interface SubmitListener {
        void onSubmit(String pwd);
    }
}
