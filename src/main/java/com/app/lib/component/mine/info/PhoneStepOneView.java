/*
 * Runs the first step of changing the bound phone number: it shows the stored number masked, sends
 * a verification code to that number, and checks the code the user types. The number is read once
 * from the "userinfo" preferences at construction, and both requests use it. The code button
 * starts a visible countdown on a Timer thread and fires the send request. The next button checks
 * the code, and when the server answers "ok" it hands the returned content string to the listener
 * from setOnNextClickListener, which must be set before that answer arrives.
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
import com.bb.lib.util.SpHelper;
import com.app.lib.framework.SkinManager;
import com.lzy.okgo.model.Response;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

public class PhoneStepOneView extends LinearLayout implements View.OnClickListener {

    /**
     * Seconds left in the code countdown. The Timer thread decrements it on each tick, and the UI
     * thread puts it back to 120 once it reaches zero.
     */
    private int countdown = 120;

    /**
     * Stored number, read in initView. Both requests send it as stored; the screen only shows the
     * masked form.
     */
    private String phone;
    private EditText codeInput;
    private Button nextButton;
    private TextView codeButton;
    /**
     * A new Timer replaces this on every getCode call.
     */
    private Timer countdownTimer;

    private Context context;
    private OnNextClickListener nextListener;

    public PhoneStepOneView(Context context) {
        this(context, null);
    }

    public PhoneStepOneView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // Inflating with this view as root attaches the layout's children to the view itself, so
        // initView can find them through the returned view.
        View view = LayoutInflater.from(context).inflate(AppResources.layout.view_user_phone_step_one, this);
        initView(view);
    }

    private void initView(View view) {
        TextView phoneText = (TextView) view.findViewById(AppResources.id.view_user_phone_step_one_et_phone);
        codeInput = (EditText) view.findViewById(AppResources.id.view_user_phone_step_one_et_code);

        codeButton = (TextView) view.findViewById(AppResources.id.view_user_phone_step_one_tv_code);
        codeButton.setOnClickListener(this);

        nextButton = (Button) view.findViewById(AppResources.id.view_user_phone_step_one_bt_next);
        nextButton.setOnClickListener(this);

        phone = SpHelper.getInstance("userinfo").getString("phone");

        if (!TextUtils.isEmpty(phone)) {
            // An 11-character number keeps its first three and last two characters, e.g.
            // "12345678901" is shown as "123******01".
            phoneText.setText(phone.substring(0, 3) + "******" + phone.substring(9));
        }
        else {
            phoneText.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        // Rapid repeated taps are dropped before any check or request.
        if (AppUtils.isFastClick()) {
            return;
        }

        String code = codeInput.getText().toString().trim();

        if (v.getId() == AppResources.id.view_user_phone_step_one_tv_code) {
            if (AppConfig.networkState <= 0) {
                AppUtils.showToast(context, "网络连接异常，请检查网络设置");
                return;
            }
            // The countdown starts before the request is sent and runs on whatever the request's
            // result.
            getCode();
            sendCode(phone);
        }
        else if (v.getId() == AppResources.id.view_user_phone_step_one_bt_next) {
            if (TextUtils.isEmpty(code)) {
                AppUtils.showToast(context, "请输入验证码");
                return;
            }

            if (AppConfig.networkState <= 0) {
                AppUtils.showToast(context, "网络连接异常，请检查网络设置");
                return;
            }

            verifyCode(phone, code);
        }
    }

    private void getCode() {
        // Clicks stay off until the zero tick turns them back on, so a second countdown cannot
        // start while one runs.
        codeButton.setClickable(false);
        countdownTimer = new Timer();
        // The first run is immediate, then one runs every 1000 ms. Starting from 120, the first
        // tick shows 119, and the 120th tick, about 119 seconds later, shows 0 and resets the
        // button.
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
                // Views may only be changed on the UI thread, so each tick posts its update to the
                // button's queue instead of touching the button from the Timer thread.
                codeButton.post(new Runnable() {
                    @Override
                    public void run() {
                        codeButton.setText("重新获取(" + left + ")");
                        codeButton.setTextColor(getResources().getColor(AppResources.color.hui));

                        if (left == 0) {
                            // The task has already cancelled itself; cancelling the Timer as well
                            // ends its thread.
                            countdownTimer.cancel();

                            codeButton.setText("获取验证码");
                            codeButton.setTextColor(getResources().getColor(AppResources.color.blue));
                            codeButton.setClickable(true);

                            // Restoring 120 here, after the task has stopped, lets the next
                            // getCode run a full countdown.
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
        // Results are delivered on the main thread, so the callbacks can show toasts directly.
        CustomerApi.sendCaptcha(phone).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber<Response<String>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                AppUtils.showToast(context, "网络繁忙,请稍后重试");
                Logger.error("UserPhoneStepOneView", "onError: " + e.getMessage());
            }

            @Override
            public void onNext(Response<String> response) {
                handleResponse(response);
            }

            // Any errmsg other than "ok" is shown as a toast, and a success shows nothing. A body
            // that is not JSON or has no errmsg lands in the catch and is only printed.
            public void handleResponse(Response<String> response) {
                try {
                    JSONObject json = new JSONObject(response.body());
                    Logger.debug("UserPhoneStepOneView", "json: " + json.toString());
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
     * 验证旧手机验证码
     */
    private void verifyCode(String phone, String code) {
        // An "ok" errmsg moves the flow on by passing the response's content field to the listener
        // as a token. Any other errmsg is shown as a toast, and the user stays on this step.
        CustomerApi.validateCaptcha(phone, code).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber<Response<String>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                AppUtils.showToast(getContext(), "网络繁忙,请稍后重试");
                Logger.error("UserPhoneStepOneView", "onError: " + e.getMessage());
            }

            @Override
            public void onNext(Response<String> response) {
                handleResponse(response);
            }

            public void handleResponse(Response<String> response) {
                try {
                    JSONObject json = new JSONObject(response.body());
                    Logger.debug("UserPhoneStepOneView", "json: " + json.toString());

                    if (json.getString("errmsg").equals("ok")) {
                        String token = json.getString("content");
                        nextListener.onNextClick(token);
                    }
                    else {
                        AppUtils.showToast(getContext(), json.getString("errmsg"));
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
        // Two skin colors, each looked up by key with a fixed int passed alongside, make a
        // gradient background together with a 4 dp value converted to pixels. The activity calls
        // this again on every skin change.
        int colorLeft = SkinManager.getColor("ColorTitleLeft", -11029510);
        int colorRight = SkinManager.getColor("ColorTitleRight", -12421660);

        nextButton.setBackground(AppUtils.createGradientDrawable(colorLeft, colorRight, AppUtils.dpToPx(4)));
    }

    /**
     * 设置点击事件
     */
    public void setOnNextClickListener(OnNextClickListener nextListener) {
        this.nextListener = nextListener;
    }

    public interface OnNextClickListener {
        /**
         * Receives the content string from a successful check. The activity keeps it and sends it
         * with the new number in the final bind request.
         */
        void onNextClick(String token);
    }

}
