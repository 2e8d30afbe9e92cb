/*
 * Checks the three inputs in a fixed order, then calls the customer API either to send an SMS code
 * or to register. The code button starts a 120-second countdown before its request. A register
 * request shows a loading message that stays up through the token save and the profile fetch, and
 * done() ends both outcomes of that fetch. Responses are parsed as JSON on the main thread, and
 * only an errmsg of ok counts as success.
 */
package com.bb.lib.component.login;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.app.lib.framework.FlagHolder;
import com.app.lib.framework.FlagHolder2;
import com.app.lib.framework.SkinManager;
import com.bb.lib.AppConfig;
import com.bb.lib.AppResources;
import com.bb.lib.api.customer.CustomerApi;
import com.bb.lib.base.BaseActivity;
import com.bb.lib.util.AppUtils;
import com.bb.lib.util.Logger;
import com.bb.lib.util.SpHelper;
import com.lzy.okgo.model.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Registration: phone, SMS code and password. A new account is logged in at once, as after a
 * login: the token and the profile are stored, the login event is posted and the screen closes.
 */
public class RegistActivity extends BaseActivity implements View.OnClickListener {

    private EditText phoneInput;
    private EditText codeInput;
    private EditText pwdInput;
    /**
     * The get-code button. It is disabled while the countdown runs and re-enabled by onFinish.
     */
    private TextView codeButton;
    /**
     * Kept so onDestroy can cancel it. It is null until the first code request.
     */
    private CountDownTimer countdown;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(AppResources.layout.activity_regist, container, false);
        setTitleText("注册");
        phoneInput = (EditText) view.findViewById(AppResources.id.activity_regist_et_phone);
        codeInput = (EditText) view.findViewById(AppResources.id.activity_regist_et_code);
        pwdInput = (EditText) view.findViewById(AppResources.id.activity_regist_et_pwd);
        codeButton = (TextView) view.findViewById(AppResources.id.activity_regist_tv_code);
        // Colors come from the current skin, with the given values as fallbacks.
        codeButton.setTextColor(SkinManager.getColor("ColorTitleRight", 0xFF4275E4));
        codeButton.setOnClickListener(this);
        Button registButton = (Button) view.findViewById(AppResources.id.activity_regist_bt_regist);
        registButton.setBackground(AppUtils.createGradientDrawable(SkinManager.getColor("ColorTitleLeft", 0xFF57B3FA),
                SkinManager.getColor("ColorTitleRight", 0xFF4275E4), AppUtils.dpToPx(4)));
        registButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Drops taps that come too soon after the previous one, so a double tap cannot send two
        // requests.
        if (AppUtils.isFastClick()) {
            return;
        }
        // Both buttons share this handler. The phone checks below run first for either, and the
        // code button never looks at the code or the password.
        String phone = phoneInput.getText().toString().trim();
        String code = codeInput.getText().toString().trim();
        String pwd = pwdInput.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            AppUtils.showToast(this, "请输入手机号");
        } else if (!AppUtils.isPhoneNumber(phone)) {
            AppUtils.showToast(this, "手机号格式错误，请重新输入");
        } else if (v.getId() == AppResources.id.activity_regist_tv_code) {
            // A networkState of 0 or below means no network, as App sets it.
            if (AppConfig.networkState <= 0) {
                AppUtils.showToast(this, "网络连接异常，请检查网络设置");
            } else {
                // The countdown starts before the request and runs its full 120 s even if the
                // request fails.
                startCountdown();
                // false: a successful code request ends quietly, while errors still show as
                // toasts.
                call(CustomerApi.sendCaptcha(phone), false);
            }
        } else if (TextUtils.isEmpty(code)) {
            AppUtils.showToast(this, "请输入验证码");
        } else if (TextUtils.isEmpty(pwd)) {
            AppUtils.showToast(this, "请输入密码");
        } else if (!AppUtils.isLetterDigit(pwd) || pwd.length() < 6) {
            AppUtils.showToast(this, "密码应为6-12位字符，字母数字组合");
        } else if (AppConfig.networkState <= 0) {
            AppUtils.showToast(this, "网络连接异常，请检查网络设置");
        } else {
            // The loading message stays until an error or done() hides it.
            showLoadingMessage(this, "注册中...");
            call(CustomerApi.register(phone, code, pwd), true);
        }
    }

    private void startCountdown() {
        codeButton.setClickable(false);
        // 120000 ms in total, with one tick per second.
        countdown = new CountDownTimer(120000, 1000) {
            @Override
            public void onTick(long left) {
                // Shows whole seconds left, truncated: 119400 ms shows 119.
                codeButton.setText("重新获取(" + left / 1000 + ")");
            }

            @Override
            public void onFinish() {
                codeButton.setText("获取验证码");
                codeButton.setClickable(true);
            }
        }.start();
    }

    // Sends a request; on "ok" a registration goes on to the profile, anything else shows errmsg.
    private void call(Observable<Response<String>> request, final boolean regist) {
        // The request runs on an IO thread, and its result is handled on the main thread, where
        // views and toasts may be touched.
        request.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response<String>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any network failure ends the loading message and shows a generic busy
                        // toast.
                        hideLoading();
                        AppUtils.showToast(RegistActivity.this, "网络繁忙,请稍后重试");
                        Logger.error("RegistActivity", "onError: " + e.getMessage());
                    }

                    @Override
                    public void onNext(Response<String> response) {
                        try {
                            JSONObject json = new JSONObject(response.body());
                            // A missing errmsg throws JSONException, which the catch below
                            // handles.
                            if (!json.getString("errmsg").equals("ok")) {
                                hideLoading();
                                AppUtils.showToast(RegistActivity.this, json.getString("errmsg"));
                            } else if (regist) {
                                // Login state and token are written before the profile call, so a
                                // failed profile fetch still leaves the new account logged in.
                                SpHelper.getInstance("login").put("isLogin", "yes");
                                SpHelper.getInstance("login").put("token", json.getJSONObject("content").getString("token"));
                                // Loading stays shown here; fetchProfile ends it through done().
                                fetchProfile();
                            }
                        } catch (JSONException e) {
                            // A malformed body hides loading but shows no toast.
                            hideLoading();
                            Logger.error("RegistActivity", e.toString());
                        }
                    }
                });
    }

    private void fetchProfile() {
        CustomerApi.getAuthUser().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response<String>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.error("RegistActivity", "onError: " + e.getMessage());
                        done();
                    }

                    @Override
                    public void onNext(Response<String> response) {
                        try {
                            // Each read below throws if its key is missing, which skips the
                            // remaining stores and both events.
                            JSONObject content = new JSONObject(response.body()).getJSONObject("content");
                            SpHelper userinfo = SpHelper.getInstance("userinfo");
                            userinfo.put("avatarUrl", content.getString("avatarUrl"));
                            userinfo.put("nickName", content.getString("nickName"));
                            userinfo.put("realName", content.getString("realName"));
                            userinfo.put("phone", content.getString("phone"));
                            // The pwd key holds unsetPassword and the auth key holds realNameAuth,
                            // so the stored keys and the response names differ.
                            userinfo.put("pwd", content.getBoolean("unsetPassword"));
                            userinfo.put("auth", content.getBoolean("realNameAuth"));
                            // Posted only after all six values are stored, so receivers can read
                            // them from userinfo.
                            EventBus.getDefault().post(new FlagHolder2(true));
                            EventBus.getDefault().post(new FlagHolder(content.getBoolean("realNameAuth")));
                        } catch (JSONException e) {
                            Logger.error("RegistActivity", e.toString());
                        }
                        // Runs after success and after a parse failure alike. onError also calls
                        // done, so the screen closes with a success toast whether or not the
                        // profile was read.
                        done();
                    }
                });
    }

    /**
     * Shared end of registration. The account exists by now, so success is reported even when the
     * profile step failed.
     */
    private void done() {
        hideLoading();
        AppUtils.showToast(this, "注册成功");
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops ticks from writing to the button after the screen is gone.
        if (countdown != null) {
            countdown.cancel();
        }
    }
}
