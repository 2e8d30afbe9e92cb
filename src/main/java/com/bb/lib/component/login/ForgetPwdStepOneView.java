/*
 * A two-input form for the first step of password recovery: the user enters a phone number,
 * requests an SMS code and then submits the number and code together. Both buttons route through
 * onClick, which checks the inputs and network state before calling the server through
 * CustomerApi. A code request starts a shared Timer that counts down on the code button and
 * cancels itself at zero. A successful validation hands the phone number and the server's content
 * string to the VerifyListener set through setOnNextClickListener.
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
import android.widget.TextView;

import com.bb.lib.AppConfig;
import com.bb.lib.R;
import com.app.lib.framework.SkinManager;
import com.bb.lib.api.customer.CustomerApi;
import com.bb.lib.util.AppUtils;
import com.bb.lib.util.Logger;
import com.bumptech.glide.Glide;
import com.lzy.okgo.model.Response;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;

/**
 * 忘记密码自定义组件-步骤一
 */
public class ForgetPwdStepOneView extends LinearLayout implements View.OnClickListener {
    private ImageView iconView;
    private EditText phoneInput;
    private EditText codeInput;
    private TextView codeButton;
    private Button nextButton;
    /**
     * Created anew by each getCode call; onDetachedFromWindow cancels the latest one.
     */
    private Timer timer;
    /**
     * Seconds left before a new code may be requested; lowered on the timer thread and put back to
     * 120 only when it reaches 0.
     */
    private int countdown = 120;
    private Context context;
    /**
     * Receives the result of a successful validation.
     */
    private VerifyListener nextListener;

    public ForgetPwdStepOneView(Context context) {
        this(context, null);
    }

    public ForgetPwdStepOneView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.view_forget_pwd_step_one, this);
        bindViews(view);
    }

    private void bindViews(View view) {
        iconView = (ImageView) view.findViewById(R.id.view_forget_pwd_step_one_iv_icon);
        phoneInput = (EditText) view.findViewById(R.id.view_forget_pwd_step_one_et_phone);
        codeInput = (EditText) view.findViewById(R.id.view_forget_pwd_step_one_et_code);
        codeButton = (TextView) view.findViewById(R.id.view_forget_pwd_step_one_tv_code);
        nextButton = (Button) view.findViewById(R.id.view_forget_pwd_step_one_bt_next);

        Glide.with(context).load(SkinManager.getImagePath("MineLogin", "iconUrlNor")).into(iconView);

        codeButton.setTextColor(SkinManager.getColor("ColorTitleRight", 0xFF4275E4));
        codeButton.setOnClickListener(this);

        nextButton.setBackground(AppUtils.createGradientDrawable(SkinManager.getColor("ColorTitleLeft", 0xFF57B3FA),
                SkinManager.getColor("ColorTitleRight", 0xFF4275E4),
                AppUtils.dpToPx(4)));
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Drops clicks that come too fast, for both buttons, before any input is read.
        if (AppUtils.isFastClick()) return;

        String phone = phoneInput.getText().toString().trim();
        String code = codeInput.getText().toString().trim();

        if (v.getId() == R.id.view_forget_pwd_step_one_tv_code) {
            if (TextUtils.isEmpty(phone)) {
                AppUtils.showToast(getContext(), "请输入手机号");
            } else if (!AppUtils.isPhoneNumber(phone)) {
                AppUtils.showToast(getContext(), "手机号格式错误，请重新输入");
            } else if (AppConfig.networkState <= 0) {
                AppUtils.showToast(context, "网络连接异常，请检查网络设置");
            } else {
                // The countdown starts before the request, so the button stays locked whatever the
                // request's outcome.
                getCode();
                sendCode(phone);
            }
        } else if (v.getId() == R.id.view_forget_pwd_step_one_bt_next) {
            if (TextUtils.isEmpty(phone)) {
                AppUtils.showToast(getContext(), "请输入手机号");
            } else if (!AppUtils.isPhoneNumber(phone)) {
                AppUtils.showToast(getContext(), "手机号格式错误，请重新输入");
            } else if (TextUtils.isEmpty(code)) {
                AppUtils.showToast(getContext(), "请输入验证码");
            } else if (AppConfig.networkState <= 0) {
                AppUtils.showToast(context, "网络连接异常，请检查网络设置");
            } else {
                submitPhoneAndCode(phone, code);
            }
        }

    }

    /**
     * Locks the code button and ticks once per second, starting at once, so the label begins at
     * 119. The 119th tick brings countdown to 0, cancels the timer, restores the label and colour,
     * unlocks the button and resets countdown to 120 for the next request.
     */
    private void getCode() {
        //倒计时
        codeButton.setClickable(false);

        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                countdown--;
                // The TimerTask runs off the main thread, so the view update is posted back to it.
                codeButton.post(new Runnable() {
                    @Override
                    public void run() {
                        codeButton.setText("重新获取(" + countdown + ")");
                        codeButton.setTextColor(getResources().getColor(R.color.hui));
                        if (countdown == 0) {
                            timer.cancel();
                            codeButton.setText("获取验证码");
                            codeButton.setTextColor(getResources().getColor(R.color.blue));
                            codeButton.setClickable(true);
                            countdown = 120;
                        }
                    }
                });
            }
        }, 0, 1000);

    }

    /**
     * 请求发送验证码到手机
     *
     * @param phone 电话号码
     */
    private void sendCode(final String phone) {

        // Results are observed on the main thread because the handlers show toasts.
        CustomerApi.sendCaptcha(phone)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppUtils.showToast(getContext(), "网络繁忙,请稍后重试");
                        Logger.error("ForgetPwdStepOneView", "onError: " + e.getMessage());
                    }

                    @Override
                    public void onNext(Object o) {
                        // The observable is raw, so each item is cast to the string response it is
                        // expected to carry.
                        handleResponse((Response<String>) o);
                    }

                    private void handleResponse(Response<String> response) {
                        try {
                            JSONObject json = new JSONObject(response.body());
                            Logger.debug("ForgetPwdStepOneView", "json: " + json.toString());
                            // An errmsg of "ok" means the code was sent, and nothing is shown; any
                            // other errmsg is shown to the user as it is.
                            if (!json.getString("errmsg").equals("ok")) {
                                AppUtils.showToast(getContext(), json.getString("errmsg"));
                            }

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 提交电话号码和验证码
     *
     * @param phone 手机号
     * @param code  验证码
     */
    private void submitPhoneAndCode(final String phone, String code) {
        CustomerApi.validateCaptcha(phone, code)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppUtils.showToast(getContext(), "网络繁忙,请稍后重试");
                        Logger.error("ForgetPwdStepOneView", "onError: " + e.getMessage());
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResponse((Response<String>) o);
                    }

                    private void handleResponse(Response<String> response) {
                        try {
                            JSONObject json = new JSONObject(response.body());
                            Logger.debug("ForgetPwdStepOneView", "json: " + json.toString());
                            // Only an "ok" reply moves the flow on, passing the phone number and
                            // the response's content string to the listener.
                            if (json.getString("errmsg").equals("ok")) {
                                nextListener.onVerified(phone, json.getString("content"));
                            } else {
                                AppUtils.showToast(getContext(), json.getString("errmsg"));
                            }

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 刷新在此View状态相关的主题
     */
    public void refreshTheme() {
        codeButton.setTextColor(SkinManager.getColor("ColorTitleRight", 0xFF4275E4));
        nextButton.setBackground(AppUtils.createGradientDrawable(SkinManager.getColor("ColorTitleLeft", 0xFF57B3FA),
                SkinManager.getColor("ColorTitleRight", 0xFF4275E4),
                AppUtils.dpToPx(4)));

        Glide.with(context).load(SkinManager.getImagePath("MineLogin", "iconUrlNor")).into(iconView);
    }

    // The view leaves the window when step two replaces it or the screen closes; the countdown
    // ends with it.
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Must be set before the next button succeeds, because a verified reply calls this listener
     * directly.
     */
    public void setOnNextClickListener(VerifyListener nextListener) {
        this.nextListener = nextListener;
    }

    public interface VerifyListener {
        void onVerified(String phone, String code);
    }
}
