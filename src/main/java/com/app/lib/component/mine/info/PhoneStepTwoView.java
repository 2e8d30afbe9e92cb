/*
 * Collects the new phone number and its verification code for the second step of changing the
 * bound number. The code button checks the typed number, starts the same 120-second countdown as
 * step one and asks the server to send a code to that number. The next button validates both
 * fields and the network, then passes the number and code to the listener from
 * setOnFinishClickListener. No request is made from here; the activity's listener sends the bind
 * request.
 */
package com.app.lib.component.mine.info;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bb.lib.AppConfig;
import com.bb.lib.AppResources;
import com.bb.lib.api.customer.CustomerApi;
import com.bb.lib.util.AppUtils;
import com.bb.lib.util.Logger;
import com.app.lib.framework.SkinManager;
import com.lzy.okgo.model.Response;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

public class PhoneStepTwoView extends LinearLayout implements View.OnClickListener {
    /**
     * Shared between the Timer thread, which decrements it, and the UI thread, which resets it to
     * 120 at zero.
     */
    private int countdown = 120;

    private EditText phoneInput;
    private EditText codeInput;
    private Button nextButton;
    private TextView codeButton;
    private Timer countdownTimer;

    private Context context;
    private OnFinishClickListener finishListener;

    public PhoneStepTwoView(Context context) {
        this(context, null);
    }

    public PhoneStepTwoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        View view = LayoutInflater.from(context).inflate(AppResources.layout.view_user_phone_step_two, this);
        initView(view);
    }

    private void initView(View view) {
        phoneInput = (EditText) view.findViewById(AppResources.id.view_user_phone_step_two_et_phone);
        codeInput = (EditText) view.findViewById(AppResources.id.view_user_phone_step_two_et_code);

        codeButton = (TextView) view.findViewById(AppResources.id.view_user_phone_step_two_tv_code);
        codeButton.setOnClickListener(this);

        nextButton = (Button) view.findViewById(AppResources.id.view_user_phone_step_two_bt_next);
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (AppUtils.isFastClick()) {
            return;
        }

        // Both fields are read on every click, so the code button also validates the typed number.
        String phone = phoneInput.getText().toString().trim();
        String code = codeInput.getText().toString().trim();

        if (v.getId() == AppResources.id.view_user_phone_step_two_tv_code) {
            if (TextUtils.isEmpty(phone)) {
                AppUtils.showToast(context, "请输入手机号");
                return;
            }
            // The format check is left to AppUtils.isPhoneNumber. An empty value is rejected first
            // with its own message.
            if (!AppUtils.isPhoneNumber(phone)) {
                AppUtils.showToast(context, "手机号格式错误，请重新输入");
                return;
            }
            if (AppConfig.networkState <= 0) {
                AppUtils.showToast(context, "网络连接异常，请检查网络设置");
                return;
            }

            // The countdown starts before the send request and does not depend on its outcome.
            getCode();
            sendCode(phone);
        }
        else if (v.getId() == AppResources.id.view_user_phone_step_two_bt_next) {
            if (TextUtils.isEmpty(phone)) {
                AppUtils.showToast(context, "请输入手机号");
                return;
            }
            if (!AppUtils.isPhoneNumber(phone)) {
                AppUtils.showToast(context, "手机号格式错误，请重新输入");
                return;
            }
            if (TextUtils.isEmpty(code)) {
                AppUtils.showToast(context, "请输入验证码");
                return;
            }
            if (AppConfig.networkState <= 0) {
                AppUtils.showToast(context, "网络连接异常，请检查网络设置");
                return;
            }

            // Checks run in the order number, format, code, network, and only the first failure's
            // toast is shown. When all pass, the values go to the listener unchanged apart from
            // trimming.
            finishListener.onFinishClick(phone, code);
        }
    }

    private void getCode() {
        // Clicks stay off until the zero tick turns them back on, so a running countdown cannot be
        // restarted.
        codeButton.setClickable(false);
        countdownTimer = new Timer();
        // Fires at once and then every second. Counting from 120 down to 0 takes 120 ticks, the
        // last about 119 seconds after the first.
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                countdown--;
                // Each runnable shows the count of its own tick, and the task stops itself at zero,
                // so however late the UI thread runs, zero is seen once and no tick passes it.
                final int left = countdown;
                if (left == 0) {
                    cancel();
                }
                // Posting moves the view update from the Timer thread onto the UI thread.
                codeButton.post(new Runnable() {
                    @Override
                    public void run() {
                        codeButton.setText("重新获取(" + left + ")");
                        codeButton.setTextColor(getResources().getColor(AppResources.color.hui));

                        // Cancelling and resetting happen on the UI thread, in the same runnable
                        // that shows the last tick.
                        if (left == 0) {
                            countdownTimer.cancel();

                            codeButton.setText("获取验证码");
                            codeButton.setTextColor(getResources().getColor(AppResources.color.blue));
                            codeButton.setClickable(true);

                            // Reset only after the task has stopped, so the next countdown starts
                            // again from 120.
                            countdown = 120;
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    /**
     * 获取验证码
     */
    private void sendCode(String phone) {
        // The code is sent to the number typed here, not the stored one, and the callbacks run on
        // the main thread.
        CustomerApi.sendCaptcha(phone).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber<Response<String>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                AppUtils.showToast(context, "网络繁忙,请稍后重试");
                Logger.error("UserPhoneStepTwoView", "onError: " + e.getMessage());
            }

            @Override
            public void onNext(Response<String> response) {
                handleResponse(response);
            }

            // Only an errmsg other than "ok" gives feedback. A parse failure or a missing errmsg
            // is printed and swallowed.
            public void handleResponse(Response<String> response) {
                try {
                    JSONObject json = new JSONObject(response.body());
                    Logger.debug("UserPhoneStepTwoView", "json: " + json.toString());
                    if (!json.getString("errmsg").equals("ok")) {
                        AppUtils.showToast(context, json.getString("errmsg"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 设置按钮背景
     */
    public void applyButtonBackground() {
        // Builds a gradient from two skin colors, each looked up by key with a fixed int
        // alongside, plus a 4 dp value in pixels. It runs at setup and on each skin change.
        int colorLeft = SkinManager.getColor("ColorTitleLeft", -11029510);
        int colorRight = SkinManager.getColor("ColorTitleRight", -12421660);

        nextButton.setBackground(AppUtils.createGradientDrawable(colorLeft, colorRight, AppUtils.dpToPx(4)));
    }

    /**
     * 设置点击事件
     */
    public void setOnFinishClickListener(OnFinishClickListener finishListener) {
        this.finishListener = finishListener;
    }

    public interface OnFinishClickListener {
        /**
         * Receives the trimmed new number and code after all local checks have passed.
         */
        void onFinishClick(String newPhone, String code);
    }

}
